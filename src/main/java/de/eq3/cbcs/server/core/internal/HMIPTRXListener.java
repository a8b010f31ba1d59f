/*
 * Forwards each received HomeMatic IP frame to "rf.in.hmip" as an IncomingFrameDTO, the same way
 * HMIPAdapterFrameReceivedListener does. Its trace line shows only the frame type, without the
 * access point ID or a hex dump.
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
import de.eq3.cbcs.util.core.InvalidParameterLengthException;

import org.vertx.java.core.eventbus.EventBus;

public class HMIPTRXListener implements IProtocolFrameReceivedEventListener {

	private static IEQ3Logger	logger	=	EQ3LoggerFactory.getLogger(HMIPTRXListener.class);
	private EventBus			eventBus;
	
	public HMIPTRXListener(EventBus eventBus){
		this.eventBus = eventBus;
	}

	@Override
	public void frameReceived(Object sender, ProtocolFrameReceivedEventArgs e) 
	{
		byte[] data = e.getFrame().getData();
		// Parsing runs only when trace is enabled and only feeds the log. A frame that fails to
		// parse is logged and still forwarded.
		if (logger.isTraceEnabled()){
			try {
				IHomeMaticIPFrame frame = HomeMaticIPFrameFactory.parseFrameData(data);
				logger.trace("HM /IP Frame received Frametype: " + frame.getFrameType());
			} catch (InvalidEnumValueException e1) {
				logger.trace("HM /IP Frame received with parsing error", e1);
			} catch (InvalidParameterLengthException e1) {
				logger.trace("HM /IP Frame received with parsing error", e1);
			}
		}
		int rssiAsInt	=	e.getFrame().getRssi();
		// The receive date goes in as epoch milliseconds and the RSSI as an int. send then
		// delivers the DTO to a single handler on the address.
		IncomingFrameDTO	frameDTO	= new IncomingFrameDTO(e.getAccessPointId(), data,e.getReceivDate().getTime(),rssiAsInt);
		eventBus.send("rf.in.hmip", frameDTO.toJson());

	}
}
