/*
 * Keeps one access point's duty cycle value current by asking the backend for it over the Vert.x
 * event bus. The constructor starts a periodic timer that sends a COPROCESSOR_GET_DUTY_CYCLE
 * command to "backend.command.hmip". When the adapter reports a duty cycle change, dutyCycleEvent
 * stores the value on the shared access point entry and sends the same command again. Every
 * command carries one caller ID shared by all instances, plus a random request ID.
 */
package de.eq3.cbcs.server.core.internal;

import de.eq3.cbcs.lib.communicationadapter.IDutyCycleEventListener;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.util.core.ServiceProperties;
import de.eq3.cbcs.vertx.eventbus.dto.command.AccessPointCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.command.BackendCommandType;

import java.util.Random;
import java.util.UUID;

import org.vertx.java.core.Handler;
import org.vertx.java.core.Vertx;
import org.vertx.java.core.shareddata.ConcurrentSharedMap;

/**
 * Will be called on access point duty cycle change
 */
public class HMIPAdapterDutyCycleEventListener implements IDutyCycleEventListener {

  /**
   * Generated once when the class loads, so every listener in this JVM sends commands under the
   * same caller ID.
   */
  private static final String CALLER_ID = UUID.randomUUID().toString();
  private final Vertx vertx;
  private final String accessPointId;
  /**
   * Used when the property is absent: 5 * 60 * 1000 = 300000 ms.
   */
  private final int DEFAULT_TIMEOUT = 5 * 60 * 1000; // 5 min as ms
  private long timerId;
  private static Random reqRandom = new Random();

  public HMIPAdapterDutyCycleEventListener(Vertx vertx, String accessPointId) {
    this.vertx = vertx;
    this.accessPointId = accessPointId;
    int time = ServiceProperties.getInt("Adapter.DutyCyclePeriod", DEFAULT_TIMEOUT);
    // A configured period of 0 turns polling off, and timerId then keeps its default of 0.
    if (time != 0) {
      timerId = vertx.setPeriodic(time, new Handler<Long>() {

        @Override
        public void handle(Long timerID) {
          AccessPointCommandDTO commandDTO =
              new AccessPointCommandDTO(accessPointId, CALLER_ID, nextRequestID(), BackendCommandType.COPROCESSOR_GET_DUTY_CYCLE);
          vertx.eventBus().send("backend.command.hmip", commandDTO.toJson());

        };

      });
    }
  }

  @Override
  public void dutyCycleEvent(float dutyCycle, boolean dutyCycleRising) {
    ConcurrentSharedMap<String, ShareableHMIPAccessPoint> accessPointMap =
        vertx.sharedData().getMap("devicemanagement.hmip.accesspoints");
    // Expects the access point to be registered in the shared map under this ID before any duty
    // cycle event arrives.
    ShareableHMIPAccessPoint accessPoint = accessPointMap.get(this.accessPointId);
    accessPoint.setDutyCycle(dutyCycle);
    AccessPointCommandDTO commandDTO =
        new AccessPointCommandDTO(accessPointId, CALLER_ID, nextRequestID(), BackendCommandType.COPROCESSOR_GET_DUTY_CYCLE);
    vertx.eventBus().send("backend.command.hmip", commandDTO.toJson());

  }

  public static int nextRequestID() {
    // Returns a value from 0 to Integer.MAX_VALUE - 1. Request IDs are random rather than counted,
    // so two commands can get the same one.
    return reqRandom.nextInt(Integer.MAX_VALUE);
  }

}
