/*
 * Relays inclusion requests from the event bus to a key server operation and turns each answer
 * into an inclusion response. handle builds the request DTO from the message and starts one
 * KeyServerOperation per message, with this verticle as its observer. The operation later calls
 * update with a container that holds the key server's JSON reply and the original request, which
 * lets the response be tied to the request it answers.
 */
package de.eq3.cbcs.server.core.vertx;

import de.eq3.cbcs.server.core.vertx.dto.InclusionKeyServerRequestDTO;
import de.eq3.cbcs.server.core.vertx.dto.InclusionKeyServerResponseDTO;
import de.eq3.cbcs.server.core.vertx.keyserver.KeyServerOperation;
import de.eq3.cbcs.server.core.vertx.keyserver.KeyServerReplyAndInclusionDataContainer;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.vertx.contract.WaitForCondition;

import java.util.Observable;
import java.util.Observer;

import org.vertx.java.core.Handler;
import org.vertx.java.core.eventbus.Message;
import org.vertx.java.core.json.JsonObject;
import org.vertx.java.platform.Verticle;

/**
 * Asks the key server for each inclusion request on "keyserver.out.hmip" and sends its answer,
 * accepted with the joining device's key material or rejected, on "keyserver.in.hmip".
 */
@WaitForCondition("persistent.data.loaded")
public class KeyServerBridge extends Verticle implements Handler<Message<JsonObject>>, Observer {

    @Override
    public void start() {
        // The verticle itself is the handler, so every message on this address reaches handle.
        vertx.eventBus().registerHandler("keyserver.out.hmip", this);
    }

    @Override
    public void handle(Message<JsonObject> message) {
        InclusionKeyServerRequestDTO request = new InclusionKeyServerRequestDTO();
        request.init(message.body());
        // The request DTO is also passed as the last argument so it comes back inside the reply
        // container in update. Each message gets its own operation.
        new KeyServerOperation(vertx, this).execute(request.getAccessPointId(), request.getAccessPointNonce(), request.getJoiningDeviceSgtin(),
                request.getJoiningDeviceNonce(), request.getJoiningDeviceMic(), request.getEncryptedNetworkKey(), request.getNetworkKeyMic(),
                request.getManufacturerFirmwareVersion(), request);
    }

    @Override
    public void update(Observable operation, Object arg) {
        // The cast relies on the operation notifying with this container type; any other argument
        // throws ClassCastException.
        KeyServerReplyAndInclusionDataContainer container = (KeyServerReplyAndInclusionDataContainer) arg;
        JsonObject reply = container.getKeyServerReply();
        InclusionKeyServerRequestDTO request = container.getInclusionRequest();
        InclusionKeyServerResponseDTO response;
        // If any one of the three fields is missing, the response is the rejection built from the
        // request alone. For example, a reply with jdEncNWK and nonceKS but no jdEncNWKMIC is
        // rejected.
        if (reply.getString("jdEncNWK") == null || reply.getString("jdEncNWKMIC") == null || reply.getString("nonceKS") == null) {
            response = new InclusionKeyServerResponseDTO(request);
        } else {
            // The last argument is true only when the request carries a joining device key.
            response = new InclusionKeyServerResponseDTO(request, ByteArrayUtils.getBytes(reply.getString("jdEncNWK")),
                    ByteArrayUtils.getBytes(reply.getString("jdEncNWKMIC")), ByteArrayUtils.getBytes(reply.getString("nonceKS")),
                    request.getJoiningDeviceKey() != null);
        }
        // The response is sent, not published, so one receiver on the address gets it.
        vertx.eventBus().send("keyserver.in.hmip", response.toJson());
    }
}
