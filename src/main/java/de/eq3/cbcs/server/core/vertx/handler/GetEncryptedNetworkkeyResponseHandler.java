package de.eq3.cbcs.server.core.vertx.handler;

import de.eq3.cbcs.devicemanagement.AccessPointNetworkKeyExchangeState;
import de.eq3.cbcs.devicemanagement.HMIPAccessPoint;
import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.lib.hmiptrxcommadapter.EncryptedNetworkKey;
import de.eq3.cbcs.server.core.devicemanagement.ShareableAccessPointBlackListItem;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.vertx.dto.InclusionKeyServerRequestDTO;
import de.eq3.cbcs.server.core.vertx.dto.persistence.AccessPointNetworkKeyExchangeDTO;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceAccessPointCommandDTO;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceAccessPointNetworkKeyExchangeCommandDTO;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceCommandType;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceDeviceCommandDTO;
import de.eq3.cbcs.server.core.vertx.keyserver.AccessPointExchangeMetaData;
import de.eq3.cbcs.server.core.vertx.keyserver.KeyServerOperation;
import de.eq3.cbcs.server.core.vertx.keyserver.KeyServerReplyAndInclusionDataContainer;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.vertx.eventbus.dto.notification.AccessPointExchangeNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.vertx.java.core.Handler;
import org.vertx.java.core.Vertx;
import org.vertx.java.core.eventbus.Message;
import org.vertx.java.core.eventbus.ReplyException;
import org.vertx.java.core.json.JsonObject;
import org.vertx.java.core.shareddata.ConcurrentSharedMap;

/**
 * A handler class to handle the response an access point respond, when the network key should be read.
 * 
 */
public class GetEncryptedNetworkkeyResponseHandler implements Handler<Message<JsonObject>>, Observer {

    private final Vertx vertx;
    private final HMIPAccessPoint oldAccessPoint;
    private final HMIPAccessPoint newAccessPoint;

    private final String callerID;
    private final int requestID;

    private EncryptedNetworkKey encryptedNetworkKey;

    // contains the last network key exchange data for access point
    private final ConcurrentSharedMap<String, AccessPointExchangeMetaData> accessPointExchangeMetadatas;

    // contains the map of blackListed access points
    private final ConcurrentSharedMap<String, ShareableAccessPointBlackListItem> blackListAccessPoints;

    /**
     * Counts persistence answers; when it reaches expectedPersistenceCounter the exchange is
     * reported as successful.
     */
    private int persistenceCounter = 0;
    private int expectedPersistenceCounter = 0;
    private boolean persistenceFailed = false;

    public GetEncryptedNetworkkeyResponseHandler(Vertx vertx, HMIPAccessPoint oldAccessPoint, HMIPAccessPoint newAccessPoint,
            String callerID, int requestID) {

        this.vertx = vertx;
        this.oldAccessPoint = oldAccessPoint;
        this.newAccessPoint = newAccessPoint;
        this.callerID = callerID;
        this.requestID = requestID;

        this.accessPointExchangeMetadatas = vertx.sharedData().getMap("server.hmip.core.access.point.exchange.metadata");
        this.blackListAccessPoints = vertx.sharedData().getMap("server.hmip.core.access.point.blacklist");
    }

    // persistence response handler
    private Handler<Message<JsonObject>> persistenceResponseHandler = new Handler<Message<JsonObject>>() {

        // The outcome is only reported after the count is reached. Answers arriving after that also
        // pass the >= test, so each one repeats the notification and the blacklist cleanup.
        @Override
        public void handle(Message<JsonObject> event) {
            // count the answers of the persistence service until all operations are handled

            persistenceCounter++;
            // a failed persistence command answers with a ReplyException as its body
            persistenceFailed |= ((Object) event.body()) instanceof ReplyException;

            if (persistenceCounter >= expectedPersistenceCounter && persistenceFailed) {
                sendBackendNAKResponseObject();
            } else if (persistenceCounter >= expectedPersistenceCounter) {
                // now all data is stored, a final response could be send
                AccessPointExchangeNotificationDTO notification = new AccessPointExchangeNotificationDTO(oldAccessPoint.getID(),
                        callerID, requestID, BackendNotificationType.RESPONSE_ACCESSPOINT_EXCHANGE_SUCCESSFULL, newAccessPoint.getID());

                vertx.eventBus().publish("backend.notification.hmip", notification.toJson());

                // remove the old access point from blacklist
                if (blackListAccessPoints.containsKey(oldAccessPoint.getID())) {

                    // Pending blacklist timers are cancelled before the entry is removed, so
                    // AccessPointBlackListTimeoutHandler does not fire later for a finished
                    // exchange.
                    if (blackListAccessPoints.get(oldAccessPoint.getID()).getTimerId() != 0) {
                        vertx.cancelTimer(blackListAccessPoints.get(oldAccessPoint.getID()).getTimerId());
                    }
                    blackListAccessPoints.remove(oldAccessPoint.getID());

                }

                // remove also the new access point from blacklist
                if (blackListAccessPoints.containsKey(newAccessPoint.getID())) {
                    if (blackListAccessPoints.get(newAccessPoint.getID()).getTimerId() != 0) {
                        vertx.cancelTimer(blackListAccessPoints.get(newAccessPoint.getID()).getTimerId());
                    }
                    blackListAccessPoints.remove(newAccessPoint.getID());
                }
            }
        }
    };

    @Override
    public void handle(Message<JsonObject> responseMessage) {
        // read the response into a DTO object
        AccessPointNetworkKeyExchangeDTO keyExchangeDTO = new AccessPointNetworkKeyExchangeDTO();
        // The response body of the access point carries the encrypted network key read by
        // keyExchangeDTO.
        keyExchangeDTO.init(responseMessage.body());

        // extract network key
        this.encryptedNetworkKey = keyExchangeDTO.getEncryptedNetworkKey();

        // the new access point must have exchange metadata
        if (this.accessPointExchangeMetadatas.containsKey(this.newAccessPoint.getID())) {
            // this access point was found (normal situation)
            AccessPointExchangeMetaData exchangeMetaData = this.accessPointExchangeMetadatas.get(this.newAccessPoint.getID());

            // create a DTO to send an Encrypted Network Key to another keyserver
            InclusionKeyServerRequestDTO requestDTO = new InclusionKeyServerRequestDTO(this.oldAccessPoint.getID(),
                    ByteArrayUtils.getBytes(this.newAccessPoint.getID()), exchangeMetaData.getNonce(), exchangeMetaData.getMic(),
                    this.encryptedNetworkKey.getMicNwk2(), this.encryptedNetworkKey.getEncNwk2(), this.encryptedNetworkKey.getMicNwk(),
                    this.encryptedNetworkKey.getOtk(), this.encryptedNetworkKey.getNonceNwk2(), new byte[3], new byte[3],
                    (byte) 0, 0, 1);

            // This handler passes itself as the observer; the key server result arrives later in
            // update.
            KeyServerOperation keyServerOperation = new KeyServerOperation(vertx, this);
            keyServerOperation.execute(requestDTO.getAccessPointId(), requestDTO.getAccessPointNonce(), requestDTO.getJoiningDeviceSgtin(),
                    requestDTO.getJoiningDeviceNonce(), requestDTO.getJoiningDeviceMic(), requestDTO.getEncryptedNetworkKey(),
                    requestDTO.getNetworkKeyMic(), requestDTO.getManufacturerFirmwareVersion(), requestDTO);
        } else {
            // no exchange metadata is known for this access point
            sendBackendNAKResponseObject();
        }
    }

    /**
     * Receives the key server result. A reply missing any of jdEncNWK, jdEncNWKMIC or nonceKS is
     * treated as a failed exchange.
     */
    @Override
    public void update(Observable o, Object arg) {
        // the result from the key server is available, bring the keys to the new access point
        KeyServerReplyAndInclusionDataContainer container = (KeyServerReplyAndInclusionDataContainer) arg;
        final JsonObject keyServerReply = container.getKeyServerReply();

        // check for error in the reply
        boolean isError = keyServerReply.getString("jdEncNWK") == null ? true : false;
        isError |= keyServerReply.getString("jdEncNWKMIC") == null ? true : false;
        isError |= keyServerReply.getString("nonceKS") == null ? true : false;

        if (isError) {
            // there is an error during the key exchange with another keyserver
            this.sendBackendNAKResponseObject();
        } else {
            // extract the keys from the reply
            byte[] jdEncNWK = ByteArrayUtils.getBytes(keyServerReply.getString("jdEncNWK"));
            byte[] jdEncNWKMIC = ByteArrayUtils.getBytes(keyServerReply.getString("jdEncNWKMIC"));
            byte[] nonceKS = ByteArrayUtils.getBytes(keyServerReply.getString("nonceKS"));

            // change the exchange state for new access point
            this.newAccessPoint.setNwkExchangeState(AccessPointNetworkKeyExchangeState.RESTORE_NEEDED);

            // save the new access point data to persistence service
            // store the ap and the devices to the new aceess point
            // the first step is to store the new encrypted networkkey with the new access point id
            this.encryptedNetworkKey.setEncNwk2(jdEncNWK);
            // The key server values replace the nwk2 fields, so the stored key belongs to the new
            // access point.
            this.encryptedNetworkKey.setMicNwk2(jdEncNWKMIC);
            this.encryptedNetworkKey.setNonceNwk2(nonceKS);

            // The expected answers are one for the key, one per device and two for the save and
            // delete of the access points; with 3 devices that is 1 + 3 + 2 = 6. The count must be
            // fixed before the first send, or early answers could reach a lower target too soon.
            this.expectedPersistenceCounter = 1;
            // The device count is taken before the loop below empties the old device map.
            this.expectedPersistenceCounter += this.oldAccessPoint.getDeviceMap().size();

            // two times because of one store command of the new AP and one delete command of the old AP
            this.expectedPersistenceCounter += 2;

            PersistenceAccessPointNetworkKeyExchangeCommandDTO storeKeyCommandDTO = new PersistenceAccessPointNetworkKeyExchangeCommandDTO(
                    PersistenceCommandType.PERSISTENCE_COMMAND_SAVE_NETWORK_KEY_EXCHANGE_DATA, this.newAccessPoint.getID(),
                    new AccessPointNetworkKeyExchangeDTO(this.encryptedNetworkKey));

            this.vertx.eventBus().send("persistence.hmip", storeKeyCommandDTO.toJson(),
                    persistenceResponseHandler);

            // store the devices
            List<HMIPDevice> devices = new ArrayList<HMIPDevice>(this.oldAccessPoint.getDeviceMap().values());

            // The devices are iterated over a copied list because the loop removes them from the
            // old map.
            for (HMIPDevice device : devices) {
                this.oldAccessPoint.getDeviceMap().remove(device.getAddress());
                this.newAccessPoint.addDevice(device);

                PersistenceDeviceCommandDTO commandDTO = new PersistenceDeviceCommandDTO(
                        PersistenceCommandType.PERSISTENCE_COMMAND_SAVE_DEVICE, device.getID());

                this.vertx.eventBus().send("persistence.hmip", commandDTO.toJson(),
                        persistenceResponseHandler);
            }

            // The new access point keeps the address and first connect time of the old one before
            // it is saved.
            this.newAccessPoint.setAddress(this.oldAccessPoint.getAddress());
            this.newAccessPoint.setFirstConnectTimestamp(this.oldAccessPoint.getFirstConnectTimestamp());

            // store new access point
            PersistenceAccessPointCommandDTO saveCommandDTO = new PersistenceAccessPointCommandDTO(
                    PersistenceCommandType.PERSISTENCE_COMMAND_SAVE_ACESS_POINT, this.newAccessPoint.getID());

            this.vertx.eventBus().send("persistence.hmip", saveCommandDTO.toJson(),
                    persistenceResponseHandler);

            // The old access point record is deleted only after the save commands for the new one
            // have been sent.
            PersistenceAccessPointCommandDTO deleteCommandDTO = new PersistenceAccessPointCommandDTO(
                    PersistenceCommandType.PERSISTENCE_COMMAND_DELETE_ACESS_POINT, this.oldAccessPoint.getID());

            this.vertx.eventBus().send("persistence.hmip", deleteCommandDTO.toJson(),
                    persistenceResponseHandler);

            // delete the old ap from map
            ConcurrentSharedMap<String, ShareableHMIPAccessPoint> accessPointMap = this.vertx.sharedData().getMap(
                    "devicemanagement.hmip.accesspoints");
            // The old access point is removed from the shared map at once, without waiting for the
            // persistence answers.
            accessPointMap.remove(this.oldAccessPoint.getID());
        }
    }

    // private helper methode to remove the access point from black list an send negative response
    private void sendBackendNAKResponseObject() {
        // remove the old access point from blacklist
        if (this.blackListAccessPoints.containsKey(oldAccessPoint.getID())) {
            // The timer is cancelled before the entry is removed, so no late timeout fires for an
            // exchange that has already been rejected.
            if (this.blackListAccessPoints.get(oldAccessPoint.getID()).getTimerId() != 0) {
                this.vertx.cancelTimer(this.blackListAccessPoints.get(oldAccessPoint.getID()).getTimerId());
            }
            this.blackListAccessPoints.remove(oldAccessPoint.getID());
        }

        // remove also the new access point from blacklist
        if (this.blackListAccessPoints.containsKey(newAccessPoint.getID())) {
            if (this.blackListAccessPoints.get(newAccessPoint.getID()).getTimerId() != 0) {
                this.vertx.cancelTimer(this.blackListAccessPoints.get(newAccessPoint.getID()).getTimerId());
            }
            this.blackListAccessPoints.remove(newAccessPoint.getID());
        }

        // send a response back the exchange process was not successfull
        AccessPointExchangeNotificationDTO notification = new AccessPointExchangeNotificationDTO(oldAccessPoint.getID(), callerID,
                requestID, BackendNotificationType.RESPONSE_ACCESSPOINT_EXCHANGE_REJECTED, newAccessPoint.getID());
        // The rejected notification is published with the ids of both access points and the
        // original request id, so the caller can match it to its request.
        this.vertx.eventBus().publish("backend.notification.hmip", notification.toJson());
    }
}
