/*
 * Carries firmware information for an access point: whether an update is available and a pack
 * version string, both added to the access point notification JSON. init reads them after the
 * parent fields, and toJson writes them into the object the parent has built.
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

import org.vertx.java.core.json.JsonObject;

public class AccessPointFirmwareInformationNotificationDTO extends AccessPointNotificationDTO {

    /**
     * False both for a new object and for a message without "accesspoint.update.available".
     */
    private boolean updateAvailable;
    private String packVersion;

    public AccessPointFirmwareInformationNotificationDTO() {
    }

    public AccessPointFirmwareInformationNotificationDTO(final String accessPointId, final String callerId, int requestId, final BackendNotificationType notificationType,
            final boolean updateAvailable, final String packVersion) {
        super(accessPointId, callerId, requestId, notificationType);
        this.updateAvailable = updateAvailable;
        this.packVersion = packVersion;
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public void setUpdateAvailable(boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
    }

    public String getPackVersion() {
        return packVersion;
    }

    public void setPackVersion(String packVersion) {
        this.packVersion = packVersion;
    }

    @Override
    public void init(JsonObject json) {
        super.init(json);
        this.updateAvailable = json.getBoolean("accesspoint.update.available", false);
        // No default is given, so a missing version stays null.
        this.packVersion = json.getString("accesspoint.pack.version");
    }

    @Override
    public JsonObject toJson() {
        final JsonObject jsonObject = super.toJson();
        // The keys match those read by init, so a round trip restores both fields.
        jsonObject.putValue("accesspoint.update.available", this.updateAvailable);
        jsonObject.putValue("accesspoint.pack.version", this.packVersion);
        return jsonObject;
    }

}
