/*
 * Runs an over-the-air firmware update for one device, the first in the given collection, as a
 * state machine over the inherited handler states. Init, continue/data and end transactions are
 * answered through processTransactionResponse, and acknowledgements of interval-sent data arrive
 * as events in processEventResponse. Each accepted answer moves the shared currentAddress to the
 * address the device expects next, then calls performNextStep to choose the next send. Backend
 * notifications count errors per device ID and retry or abort. The update aborts once a device's
 * error count exceeds MAX_ERRORS or it falls too far behind.
 */
package de.eq3.cbcs.server.core.otau.handler;

import de.eq3.cbcs.devicedescription.DeviceType;
import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameFactory;
import de.eq3.cbcs.protocol.hmip.application.otau.OTAUFrame;
import de.eq3.cbcs.protocol.hmip.networkmanagement.ListenerMode;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.otau.util.FirmwareImage;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BaseNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceChannelParameterNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceNotificationDTO;

import java.util.Collection;

import org.vertx.java.core.Vertx;
import org.vertx.java.core.json.JsonObject;

/**
 * Update handler for a single target device whose frames carry the permanent-listener mode, sent
 * either in transactions or as interval data.
 */
public class PermanentListenerUnicastHandler extends AbstractUpdateHandler {

	private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(PermanentListenerUnicastHandler.class);

	/**
	 * Every send in this class targets only this device. Any further devices in the collection are
	 * not addressed by this class's send methods.
	 */
	protected final HMIPDevice device;

	public PermanentListenerUnicastHandler(final Vertx vertx, final ShareableHMIPAccessPoint accessPoint, final FirmwareImage firmwareImage, final DeviceType deviceType, final Byte updateId,
			Collection<HMIPDevice> devices) {
		super(vertx, accessPoint, firmwareImage, deviceType, updateId, devices);
		// An empty collection makes iterator().next() throw NoSuchElementException, so at least
		// one device is required.
		this.device = devices.iterator().next();
	}

	@Override
	protected void processEventResponse(HMIPDevice hmipDevice, OTAUFrame frame) {
		// received an Answer but no transaction
		switch (frame.getAnswer().getStatusType()) {
			case ACK:
				// Integer division turns the byte address into a chunk index, so progress is
				// logged only every 100th chunk. For example, with 64-byte chunks an address of
				// 6400 is chunk 100 and gets logged, while 6464 does not.
				if ((currentAddress / firmwareImage.getChunkSize()) % 100 == 0) {
					logger.debug("AP {}: Event: Device {} acknowledged update frame(s). Current {} - next Expected {} of image size {}", accessPoint.getID(), hmipDevice.getID(), currentAddress,
							frame.getAnswer().getExpectedImageDataAddress(), firmwareImage.getImageDataSize());
				}

				// The device's expected address is taken as the new position. Past the firmware
				// size it is clamped and the update moves to END. For example, with size 1000 and
				// expected 1024, currentAddress becomes 1000.
				this.currentAddress = frame.getAnswer().getExpectedImageDataAddress();
				if (this.currentAddress >= this.firmwareImage.getFirmwareSize()) {
					this.currentAddress = this.firmwareImage.getFirmwareSize();
					this.performNextStep(HandlerState.END);
					return;
				}

				// The step is triggered only on entry into SENDING, so that an ACK arriving
				// mid-stream does not start a further step.
				if (this.getHandlerState() != HandlerState.SENDING) {
					this.performNextStep(HandlerState.SENDING);
				}

				break;

			case NAK_MISSING_UPDATE_FRAME:
				logger.debug("AP {}: Event: Device {} missed update frame(s). Current {} - next Expected {} of image size {}", accessPoint.getID(), hmipDevice.getID(), currentAddress,
						frame.getAnswer().getExpectedImageDataAddress(), firmwareImage.getImageDataSize());

				incrementInternalErrorCounter(hmipDevice.getID());
				// This is how many bytes the device lags behind what was sent. For example,
				// current 2048 and expected 1920 give 128. If tolerableRepeatBytes is 256 and the
				// error count is still within MAX_ERRORS, sending rewinds to 1920; otherwise the
				// update aborts. A negative value, where the device is ahead, always passes the
				// first test.
				int bytesBehind = (this.currentAddress - frame.getAnswer().getExpectedImageDataAddress());
				if ((bytesBehind <= this.tolerableRepeatBytes) && (getInternalErrorCounter(hmipDevice.getID()) <= MAX_ERRORS)) {
					this.currentAddress = frame.getAnswer().getExpectedImageDataAddress();
					this.performNextStep(HandlerState.SENDING);
				} else {
					this.abort();
				}

				break;

			default:
				logger.debug("AP {}: Event: Unhandled response - {}", this.accessPoint.getID(), frame.getAnswer().getStatusType());
				this.performNextStep(HandlerState.UNKNOWN);
				break;
		}

	}

	@Override
	protected void processTransactionResponse(HMIPDevice hmipDevice, OTAUFrame frame) {

		// Answers are dispatched first on the handler's own state, then on which frame type was
		// answered, then on the status. Any combination not listed leads to UNKNOWN.
		switch (this.getHandlerState()) {
			case INITIALISING:
				// Expecting: UPDATE_INIT with Ack

				switch (frame.getAnswer().getAnswerToFrameType()) {
					case UPDATE_INIT:

						switch (frame.getAnswer().getStatusType()) {
							case ACK:
								logger.debug("AP {}: Transaction: Device {} acknowledged init. Current {} - next Expected {} of image size {}", accessPoint.getID(), hmipDevice.getID(),
										currentAddress, frame.getAnswer().getExpectedImageDataAddress(), firmwareImage.getImageDataSize());
								// The device reports where it wants data to start, which may be
								// non-zero even though sendInit resets the address to 0.
								this.currentAddress = frame.getAnswer().getExpectedImageDataAddress();
								this.performNextStep(HandlerState.SEND);
								break;

							default:
								logger.debug("AP {}: Transaction: State {} got unhandled response: {}", this.accessPoint.getID(), this.getHandlerState(), frame.getAnswer().getStatusType());
								this.performNextStep(HandlerState.UNKNOWN);
								break;
						}
						break;
					default:
						logger.debug("AP {}: Transaction: State {} got unhandled answer to frametype: {}", this.accessPoint.getID(), this.getHandlerState(),
								frame.getAnswer().getAnswerToFrameType());
						this.performNextStep(HandlerState.UNKNOWN);
						break;
				}
				break;
			case CONTINUING:
				// Expecting: UPDATE_DATA or UPDATE_CONTINUE with Ack / NAK
				// Missing

				switch (frame.getAnswer().getAnswerToFrameType()) {
					case UPDATE_DATA:
					case UPDATE_CONTINUE:

						switch (frame.getAnswer().getStatusType()) {
							case ACK:
								logger.debug("AP {}: Transaction: Device {} acknowledged continue. Current {} - next Expected {} of image size {}", accessPoint.getID(), hmipDevice.getID(),
										currentAddress, frame.getAnswer().getExpectedImageDataAddress(), firmwareImage.getImageDataSize());
								// A plain ACK only advances the position. The next frame is sent
								// by the SEND step after the inner switch.
								this.currentAddress = frame.getAnswer().getExpectedImageDataAddress();
								break;

							case NAK_MISSING_UPDATE_FRAME:
								logger.debug("AP {}: Transaction: Device {} missed update frame(s). Current {} - next Expected {} of image size {}", accessPoint.getID(), hmipDevice.getID(),
										currentAddress, frame.getAnswer().getExpectedImageDataAddress(), firmwareImage.getImageDataSize());

								// The same lag check as for events applies. Here, though, a
								// tolerated rewind falls through to the shared SEND step instead
								// of switching to SENDING.
								incrementInternalErrorCounter(hmipDevice.getID());
								int bytesBehind = (this.currentAddress - frame.getAnswer().getExpectedImageDataAddress());
								if ((bytesBehind <= this.tolerableRepeatBytes) && (getInternalErrorCounter(hmipDevice.getID()) <= MAX_ERRORS)) {
									this.currentAddress = frame.getAnswer().getExpectedImageDataAddress();
								} else {
									this.abort();
									return;
								}
								break;

							case NAK:
								logger.debug("AP {}: Transaction: Device {} cannot continue update. Expected {}", accessPoint.getID(), hmipDevice.getID(), frame.getAnswer()
										.getExpectedImageDataAddress());
								incrementInternalErrorCounter(hmipDevice.getID());

								// A full restart from INIT is allowed only while little has been
								// sent. For example, with tolerableRepeatBytes 256, a NAK at
								// address 200 restarts, while one at 4096 aborts. It also needs
								// the error count within MAX_ERRORS.
								if ((this.currentAddress <= this.tolerableRepeatBytes) && (getInternalErrorCounter(hmipDevice.getID()) <= MAX_ERRORS)) {
									this.performNextStep(HandlerState.INIT);
								} else {
									this.abort();
								}
								return;

							default:
								logger.debug("AP {}: Transaction: State {} got unhandled response: {}", this.accessPoint.getID(), this.getHandlerState(), frame.getAnswer().getStatusType());
								this.performNextStep(HandlerState.UNKNOWN);
								return;
						}

						// This is reached only after an ACK or a tolerated missing-frame NAK.
						// Every other status has already returned.
						this.performNextStep(HandlerState.SEND);
						return;

					default:
						logger.debug("AP {}: Transaction: State {} got unhandled answer to frametype: {}", this.accessPoint.getID(), this.getHandlerState(),
								frame.getAnswer().getAnswerToFrameType());
						this.performNextStep(HandlerState.UNKNOWN);
						break;
				}
				break;
			case END:
			case ENDING:
				// Expecting: UPDATE_END with Ack / NAK
				switch (frame.getAnswer().getAnswerToFrameType()) {
					case UPDATE_END:

						switch (frame.getAnswer().getStatusType()) {
							case ACK:
								logger.debug("AP {}: Transaction: Device {} acknowledged end. Current {} - next Expected {}", accessPoint.getID(), hmipDevice.getID(), currentAddress,
										frame.getAnswer().getExpectedImageDataAddress());
								this.performNextStep(HandlerState.DONE);
								break;

							case NAK_MISSING_UPDATE_FRAME:
								logger.debug("AP {}: Transaction: Device {} missed update frame(s). Current {} - next Expected {}", accessPoint.getID(), hmipDevice.getID(), currentAddress,
										frame.getAnswer().getExpectedImageDataAddress());
								incrementInternalErrorCounter(hmipDevice.getID());
								// At the end stage the device's expected address is accepted
								// without the lag check. The error counter is raised but not
								// compared against MAX_ERRORS before continuing.
								this.currentAddress = frame.getAnswer().getExpectedImageDataAddress();
								this.performNextStep(HandlerState.CONTINUE);
								break;

							case NAK:
								logger.debug("AP {}: Transaction: Device {} cannot end update. next Expected {}", accessPoint.getID(), hmipDevice.getID(), frame.getAnswer()
										.getExpectedImageDataAddress());
								incrementInternalErrorCounter(hmipDevice.getID());
								// The same restart rule as in the continue stage applies:
								// re-initialise only if currentAddress is within
								// tolerableRepeatBytes, otherwise abort.
								if ((this.currentAddress <= this.tolerableRepeatBytes) && (getInternalErrorCounter(hmipDevice.getID()) <= MAX_ERRORS)) {
									this.performNextStep(HandlerState.INIT);
								} else {
									this.abort();
								}

								break;

							default:
								logger.debug("AP {}: Transaction: State {} got unhandled response: {}", this.accessPoint.getID(), this.getHandlerState(), frame.getAnswer().getStatusType());
								this.performNextStep(HandlerState.UNKNOWN);
								break;
						}
						break;
					default:
						logger.debug("AP {}: Transaction: State {} got unhandled answer to frametype: {}", this.accessPoint.getID(), this.getHandlerState(),
								frame.getAnswer().getAnswerToFrameType());
						this.performNextStep(HandlerState.UNKNOWN);
						break;
				}

				break;
			default:
				// Responses arriving in states such as SENDING or DONE are not expected as
				// transactions and are mapped to UNKNOWN.
				logger.debug("AP {}: Transaction: State {} no transaction response expected in this state {} {}", this.accessPoint.getID(), this.getHandlerState(),
						frame.getAnswer().getAnswerToFrameType(), frame.getAnswer().getStatusType());
				this.performNextStep(HandlerState.UNKNOWN);
				break;

		}
	}

	@Override
	protected OTAUFrame createDataFrame(final HMIPDevice device) {
		// The frame carries the device's address bytes, the next application sequence number, this
		// update's id, and the image chunk starting at currentAddress. Resending after a rewind
		// therefore only requires changing currentAddress.
		return HomeMaticIPFrameFactory.createOtauUpdateDataFrame(new byte[3], ByteArrayUtils.getBytes(device.getAddress()), false, accessPoint.getApplicationSequenceNumber(), updateId,
				false, currentAddress, firmwareImage.getImageChunk(currentAddress), ListenerMode.PERMANENT_LISTENER, true);
	}

	@Override
	protected void processBackendNotificationHandlerImplementation(final BaseNotificationDTO baseNotification, final JsonObject rawNotification) {
		DeviceNotificationDTO deviceDTO;

		switch (baseNotification.getNotificationType()) {
			case RESPONSE_ACK:
				switch (this.getHandlerState()) {
					case SENDING:
						// An ACK from the interval sender marks the interval transaction as
						// queued. The interval sender is recognised by the
						// "otau.interval.response" caller and request id -1. The state change
						// happens only while in SENDING.
						if (baseNotification.getCallerId().equals("otau.interval.response") && (baseNotification.getRequestId() == -1)) {
							this.setHandlerState(HandlerState.SENDING_QUEUED);
						}
						break;
					default:
						break;

				}
				break;

			case UNREACH:
				deviceDTO = new DeviceNotificationDTO();
				deviceDTO.init(rawNotification);
				// An unreachable notice with no device ID is ignored unless it came from the
				// interval sender. In that case it is attributed to this handler's device.
				if ((deviceDTO.getDeviceId() == null) && !((baseNotification.getCallerId().equals("otau.interval.response")) && (baseNotification.getRequestId() == -1))) {
					logger.debug("AP {}: Backend Notification: Any device is unreachable", this.accessPoint.getID());
					return;
				}

				String deviceId = deviceDTO.getDeviceId();
				if (deviceId == null) {
					deviceId = this.device.getID();
				}

				logger.debug("AP {}: Backend Notification: Device {} is unreachable", this.accessPoint.getID(), deviceId);

				// Errors are counted per device ID, and more than MAX_ERRORS aborts before any
				// retry is attempted.
				incrementInternalErrorCounter(deviceId);
				if (getInternalErrorCounter(deviceId) > MAX_ERRORS) {
					this.abort();
					return;
				}

				// The step that was in progress is retried. INITIALISING goes back to INIT, ENDING
				// goes back to END, and CONTINUING as well as every other state, including
				// sending, goes to CONTINUING.
				switch (this.getHandlerState()) {
					case INITIALISING:
						this.performNextStep(HandlerState.INIT);
						break;
					case CONTINUING:
						this.performNextStep(HandlerState.CONTINUING);
						break;
					case ENDING:
						this.performNextStep(HandlerState.END);
						break;
					default:
						this.performNextStep(HandlerState.CONTINUING);
						break;
				}

				break;

			case DEVICE_EXCLUDED:
				deviceDTO = new DeviceNotificationDTO();
				deviceDTO.init(rawNotification);
				// Any notice carrying a device ID aborts the update; the ID is not compared with
				// this handler's device. A notice without an ID is only logged.
				if (deviceDTO.getDeviceId() != null) {
					logger.debug("AP {}: Backend Notification: Device {} was excluded", this.accessPoint.getID(), deviceDTO.getDeviceId());
					this.abort();
				} else {
					logger.debug("AP {}: Backend Notification: Device {} was excluded", this.accessPoint.getID(), "UNKNOWN");
				}
				break;

			// Timeouts are only logged here and leave the state unchanged.
			case TIMEOUT:
				logger.debug("AP {}: Backend Notification: TIMEOUT. Caller {} Request {}", this.accessPoint.getID(), baseNotification.getCallerId(), baseNotification.getRequestId());
				break;

			case UNKNOWN_PARAMETER:
				DeviceChannelParameterNotificationDTO deviceCPNDTO = new DeviceChannelParameterNotificationDTO();
				deviceCPNDTO.init(rawNotification);

				// With no break, execution continues into the default branch after this log line,
				// so the notification is logged again as unhandled.
				logger.debug("AP {}: Backend Notification: Got {} for Device {} : {} - {}", this.accessPoint.getID(), baseNotification.getNotificationType(), deviceCPNDTO.getDeviceId(),
						deviceCPNDTO.getChannelIndex(), deviceCPNDTO.getParameterName());
			default:
				logger.debug("AP {}: Backend Notification: Got unhandled Notification: {}", this.accessPoint.getID(), baseNotification.getNotificationType());
				break;

		}
	}

	@Override
	protected void sendEnd(boolean force) {
		// The state is set before the transaction starts, so the answer is routed to the
		// END/ENDING branch of processTransactionResponse.
		this.setHandlerState(HandlerState.ENDING);

		OTAUFrame frame = this.createEndFrame(this.device);
		this.createAndStartTransaction(frame, this.device);
	}

	@Override
	protected void sendContinue(boolean force) {
		this.setHandlerState(HandlerState.CONTINUING);
		OTAUFrame frame = null;
		// A permanent listener continues by receiving the data frame at currentAddress again.
		// Other listener modes get a separate continue frame. Both answers are handled under
		// CONTINUING.
		if (this.device.getListenerMode() == ListenerMode.PERMANENT_LISTENER) {
			frame = this.createDataFrame(this.device);
		} else {
			frame = this.createContinueFrame(this.device);
		}
		this.createAndStartTransaction(frame, this.device);
	}

	@Override
	protected void sendInit(boolean force) {
		this.setHandlerState(HandlerState.INITIALISING);
		// The position is reset before init so that the device's ACK supplies the real starting
		// address.
		this.currentAddress = 0;
		OTAUFrame frame = this.createInitFrame(this.device);
		this.createAndStartTransaction(frame, this.device);
	}

	@Override
	protected void sendData(boolean start) {
		// Entering SENDING from any other state forces a fresh start of the interval transaction,
		// whatever the caller passed.
		if (this.getHandlerState() != HandlerState.SENDING) {
			start = true;
			this.setHandlerState(HandlerState.SENDING);
		}

		// Both branches build the same data frame at currentAddress and differ only in the start
		// flag passed to the interval transaction.
		if (start) {
			OTAUFrame frame = this.createDataFrame(device);
			this.createAndStartOtauIntervalTransaction(frame, true);
		} else {
			OTAUFrame frame = this.createDataFrame(device);
			this.createAndStartOtauIntervalTransaction(frame, false);
		}
	}

	@Override
	protected void resolveUnknown() {
		// An unknown state is resolved by a continue step, which resends from currentAddress.
		this.performNextStep(HandlerState.CONTINUE);
	}

}
