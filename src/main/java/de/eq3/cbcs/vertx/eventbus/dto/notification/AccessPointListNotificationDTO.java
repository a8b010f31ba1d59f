/*
 * Carries a list of access points in a notification that is not tied to one access point, so it
 * extends the base notification directly and has no "accesspoint.id". The list maps to a JSON
 * array under "list.accesspoint": init creates one AccessPointDTO per element and lets it fill
 * itself, and toJson collects each entry's own JSON in iteration order.
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

import de.eq3.cbcs.vertx.eventbus.dto.objects.AccessPointDTO;

import java.util.ArrayList;
import java.util.Collection;

import org.vertx.java.core.json.JsonArray;
import org.vertx.java.core.json.JsonObject;

public class AccessPointListNotificationDTO extends BaseNotificationDTO {

    /**
     * Null until a constructor, the setter or init with the array present sets it; toJson needs it
     * non-null.
     */
    private Collection<AccessPointDTO> accessPointDTOs;

    public AccessPointListNotificationDTO() {
    }

    public AccessPointListNotificationDTO(final String callerId, int requestId, final BackendNotificationType notificationType,
            final Collection<AccessPointDTO> accessPointDTOs) {
        super(callerId, requestId, notificationType);
        this.accessPointDTOs = accessPointDTOs;
    }

    public Collection<AccessPointDTO> getAccessPointDTOs() {
        return this.accessPointDTOs;
    }

    public void setAccessPointDTOs(final Collection<AccessPointDTO> accessPointDTOs) {
        this.accessPointDTOs = accessPointDTOs;
    }

    @Override
    public void init(final JsonObject json) {
        super.init(json);
        final JsonArray accessPoints = json.getArray("list.accesspoint");
        // A missing array keeps any earlier collection, while an empty array gives an empty list.
        if (accessPoints != null) {
            accessPointDTOs = new ArrayList<AccessPointDTO>();
            for (int i = 0; i < accessPoints.size(); i++) {
                // Each element must be a JSON object because it is cast.
                final JsonObject device = (JsonObject) accessPoints.get(i);
                // init object
                final AccessPointDTO accessPointDTO = new AccessPointDTO();
                accessPointDTO.init(device);
                accessPointDTOs.add(accessPointDTO);
            }
        }
    }

    @Override
    public JsonObject toJson() {
        final JsonObject jsonObject = super.toJson();
        final JsonArray accessPoints = new JsonArray();
        for (final AccessPointDTO accessPoint : accessPointDTOs) {
            accessPoints.add(accessPoint.toJson());
        }
        // Written even when the collection is empty, as an empty array.
        jsonObject.putArray("list.accesspoint", accessPoints);
        return jsonObject;
    }

}
