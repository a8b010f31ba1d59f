/*
 * Channel notification that carries an ordered list of link partners, and the class
 * getNotificationDTO uses for RESPONSE_LINK_LIST. The partners go to JSON as the array
 * "list.link". Each element is written by LinkPartnerDTO.toJson and read back by
 * LinkPartnerDTO.init. An ArrayList keeps the partners in array order, so the order survives a
 * round trip.
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

import de.eq3.cbcs.vertx.eventbus.dto.objects.LinkPartnerDTO;

import java.util.ArrayList;
import java.util.Collection;

import org.vertx.java.core.json.JsonArray;
import org.vertx.java.core.json.JsonObject;

public class DeviceChannelLinksNotificationDTO extends DeviceChannelNotificationDTO {

    /**
     * Starts as an empty list so toJson works after the no-arg constructor.
     */
    private Collection<LinkPartnerDTO> linkPartnerDTOs = new ArrayList<LinkPartnerDTO>();

    public DeviceChannelLinksNotificationDTO() {
    }

    public DeviceChannelLinksNotificationDTO(String accessPointId, String deviceId, int channelIndex, String callerId, int requestId, BackendNotificationType notificationType,
                                             Collection<LinkPartnerDTO> linkPartnerDTOs) {
        super(accessPointId, deviceId, channelIndex, callerId, requestId, notificationType);
        // Keeps the caller's collection itself, so later changes the caller makes to it show up in
        // this DTO and its JSON.
        this.linkPartnerDTOs = linkPartnerDTOs;
    }

    public Collection<LinkPartnerDTO> getLinkPartnerDTOs() {
        return linkPartnerDTOs;
    }

    public void setLinkPartnerDTOs(Collection<LinkPartnerDTO> linkPartnerDTOs) {
        this.linkPartnerDTOs = linkPartnerDTOs;
    }

    @Override
    public void init(JsonObject json) {
        super.init(json);
        JsonArray linkPartner = json.getArray("list.link");
        // When "list.link" is absent, the existing collection is kept, and it is empty after the
        // no-arg constructor.
        if (linkPartner != null) {
            // A new list replaces the old one, so partners from an earlier init or from the
            // constructor do not pile up.
            linkPartnerDTOs = new ArrayList<LinkPartnerDTO>();
            for (int i = 0; i < linkPartner.size(); i++) {
                // Every array element must be a JSON object, since each is cast to JsonObject
                // before it is parsed.
                JsonObject device = (JsonObject) linkPartner.get(i);
                LinkPartnerDTO linkPartnerDTO = new LinkPartnerDTO();
                linkPartnerDTO.init(device);
                linkPartnerDTOs.add(linkPartnerDTO);
            }
        }
    }

    @Override
    public JsonObject toJson() {
        JsonObject jsonObject = super.toJson();
        JsonArray linkPartner = new JsonArray();
        // This requires a non-null collection, which only the full constructor can leave out.
        for (LinkPartnerDTO linkPartnerDTO : linkPartnerDTOs) {
            linkPartner.add(linkPartnerDTO.toJson());
        }
        // The array is written even when it has no elements, so "list.link" is always present in
        // the output.
        jsonObject.putArray("list.link", linkPartner);
        return jsonObject;
    }

}
