/*
 * Forwards every HomeMatic IP frame the adapter receives to the "rf.in.hmip" event bus address.
 * Each frame goes out as an IncomingFrameDTO carrying the access point ID, the raw bytes, the
 * receive time and the RSSI. The frame is parsed only for trace logging, so a frame that fails to
 * parse is still forwarded unchanged.
 */
package de.eq3.cbcs.server.core.internal;

import de.eq3.cbcs.lib.communicationadapter.IProtocolFrameReceivedEventListener;
import de.eq3.cbcs.lib.communicationadapter.ProtocolFrameReceivedEventArgs;
import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameFactory;
import de.eq3.cbcs.protocol.hmip.IHomeMaticIPFrame;
import de.eq3.cbcs.protocol.hmip.InvalidEnumValueException;
import de.eq3.cbcs.server.core.vertx.dto.IncomingFrameDTO;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.util.core.InvalidParameterLengthException;

import org.vertx.java.core.eventbus.EventBus;

/**
 * Will be called on frame received events
 */
public class HMIPAdapterFrameReceivedListener implements IProtocolFrameReceivedEventListener {

  private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(HMIPAdapterFrameReceivedListener.class);
  private EventBus eventBus;

  public HMIPAdapterFrameReceivedListener(EventBus eventBus) {
    this.eventBus = eventBus;
  }

  @Override
  public void frameReceived(Object sender, ProtocolFrameReceivedEventArgs e) {
    byte[] data = e.getFrame().getData();
    // The frame is parsed only to log its type and hex dump. Skipping this when trace is off
    // avoids parsing every frame.
    if (logger.isTraceEnabled()) {
      try {
        IHomeMaticIPFrame frame = HomeMaticIPFrameFactory.parseFrameData(data);
        logger.trace("AP {}: HM /IP Frame received Frametype: {} {}", e.getAccessPointId(), frame.getFrameType(),
            ByteArrayUtils.getHexString(data));
      } catch (InvalidEnumValueException e1) {
        // Parse errors are logged and swallowed, so a malformed frame still reaches the forwarding
        // step below.
        logger.trace("HM /IP Frame received with parsing error", e1);
      } catch (InvalidParameterLengthException e1) {
        logger.trace("HM /IP Frame received with parsing error", e1);
      }
    }
    int rssiAsInt = e.getFrame().getRssi();
    // getTime() turns the receive date into epoch milliseconds for the DTO.
    IncomingFrameDTO frameDTO = new IncomingFrameDTO(e.getAccessPointId(), data, e.getReceivDate().getTime(), rssiAsInt);
    // send delivers to one handler registered on the address, while publish would reach all of
    // them.
    eventBus.send("rf.in.hmip", frameDTO.toJson());

  }
}
