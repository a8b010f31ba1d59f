/*
 * Turns the reply to a configuration read into a backend notification. The handler is built with
 * the request's context (access point, device, channel, caller and request id) and holds it
 * unchanged. When the reply message arrives, it wraps the reply body in a config-data response
 * notification and publishes it.
 */
package de.eq3.cbcs.server.core.vertx.handler;

import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceChannelValuesNotificationDTO;

import org.vertx.java.core.Handler;
import org.vertx.java.core.Vertx;
import org.vertx.java.core.eventbus.Message;
import org.vertx.java.core.json.JsonObject;

/**
 * A handler class to handle the response an access point or an device returns, when the information
 * to be retrieved is configuration data.
 * 
 */
public class GetConfigurationResponseHandler implements Handler<Message<JsonObject>> {

   private final Vertx vertx;

   private final String accessPointID;
   private final String deviceID;
   private final int channelIndex;
   /**
    * The caller and request ids are copied into the notification so the receiver can match it to
    * its own request.
    */
   private final String callerID;
   private final int requestID;

   public GetConfigurationResponseHandler(Vertx vertx, String accessPointID, String deviceID, int channelIndex, String callerID,
         int requestID) {

      this.vertx = vertx;
      this.accessPointID = accessPointID;
      this.deviceID = deviceID;
      this.channelIndex = channelIndex;
      this.callerID = callerID;
      this.requestID = requestID;
   }

   @Override
   public void handle(Message<JsonObject> responseMessage) {

      // The reply body is passed on as a map via toMap, so the reply's fields reach the
      // notification without being read or checked here.
      DeviceChannelValuesNotificationDTO notification = new DeviceChannelValuesNotificationDTO(this.accessPointID, this.deviceID,
            this.channelIndex, this.callerID, this.requestID, BackendNotificationType.RESPONSE_CONFIG_DATA, responseMessage.body()
                  .toMap());

      // Publish rather than send: every subscriber on this address receives the notification, and
      // no reply is expected.
      this.vertx.eventBus().publish("backend.notification.hmip", notification.toJson());
   }
}
