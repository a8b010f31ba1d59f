/*
 * Recomputes a device's cyclic-info watchdog timeout when its channel 0 configuration changes, and
 * stores it on the shared device object. When all four cyclic parameters come with the change, the
 * timeout is computed from them at once. Otherwise the full device configuration is requested from
 * persistence over the event bus, and the reply handler computes it. A reply that lacks a value,
 * or that fails, triggers one retry after 60 seconds. A second failure gives up.
 */
package de.eq3.cbcs.server.core.devicemanagement;

import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.hmipcommand.AbstractObjectModelCommand;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceCommandType;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceDeviceChannelCommandDTO;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import java.util.Map;

import org.vertx.java.core.Handler;
import org.vertx.java.core.Vertx;
import org.vertx.java.core.eventbus.Message;
import org.vertx.java.core.json.JsonObject;

public class CyclicTimeoutUpdateCommand extends AbstractObjectModelCommand {

	private static IEQ3Logger log = EQ3LoggerFactory.getLogger(CyclicTimeoutUpdateCommand.class);
	protected final String deviceID;
	private final Vertx vertx;
	private final int channelIndex;
	private final Map<String, Object> changedConfigParams;
	/**
	 * Limits retries to one per command instance. The flag is shared by the first reply handler
	 * and any handler created by the retry.
	 */
	private boolean persistenceRequestRetried = false;

	public CyclicTimeoutUpdateCommand(Vertx vertx, final String deviceID, final int channelIndex,
			Map<String, Object> changedConfigParams) {
		this.vertx = vertx;
		this.deviceID = deviceID;
		this.channelIndex = channelIndex;
		this.changedConfigParams = changedConfigParams;
	}

	@Override
	public boolean executeCommand() {
		final Map<String, IDevice> devMap = vertx.sharedData().getMap("devicemanagement.hmip.devices");
		// Only channel 0 holds the cyclic parameters, so other channels count as handled without
		// doing anything.
		if (channelIndex != 0) {
			// only update device on channel 0
			return true;
		}

		final IDevice dev = devMap.get(deviceID);
		if (dev != null) {
			// A change that touches none of the four cyclic parameters leaves the timeout as it
			// is.
			if (changedConfigParams.containsKey("CYCLIC_INFO_MSG")
					|| changedConfigParams.containsKey("CYCLIC_INFO_MSG_DIS")
					|| changedConfigParams.containsKey("CYCLIC_INFO_MSG_DIS_UNCHANGED")
					|| changedConfigParams.containsKey("CYCLIC_INFO_MSG_OVERDUE_THRESHOLD")) {
				/*
				 * we need to recalculate the timeout interval for the watchdog
				 * scheduler
				 */

				boolean updatePerformed = tryImmediateTimerUpdate(changedConfigParams, deviceID);
				if (updatePerformed == false)
					sendConfigurationDataRequest(deviceID);
			}
		}

		return true;
	}

	/**
	 * Returns false when the changed values alone cannot give a timeout: a value is missing or is
	 * not a Number, which the catch turns into false. The caller then asks persistence for the
	 * full configuration.
	 */
	private boolean tryImmediateTimerUpdate(Map<String, Object> params, String deviceID) {
		try {
			/* try by just using the changed params */
			Number active = (Number) params.get("CYCLIC_INFO_MSG");
			Number dis = (Number) params.get("CYCLIC_INFO_MSG_DIS");
			Number disUnchanged = (Number) params.get("CYCLIC_INFO_MSG_DIS_UNCHANGED");
			Number overdueThreshold = (Number) params.get("CYCLIC_INFO_MSG_OVERDUE_THRESHOLD");

			if (active == null || dis == null || disUnchanged == null || overdueThreshold == null)
				return false; /* not all values sent with the message */

			IDevice device = (IDevice) vertx.sharedData().getMap("devicemanagement.hmip.devices").get(deviceID);
			if (device != null)
				device.setCyclicTimeoutInterval(calculateTimeout(
						active.intValue(),
						dis.intValue(),
						disUnchanged.intValue(),
						overdueThreshold.intValue()));

			// Also returns true when the device is no longer in the shared map. In that case no
			// persistence request follows.
			return true;
		} catch (Exception e) {
			log.debug("Caught exception on timer update. Switching to Plan-B");
			return false;
		}
	}

	protected void sendConfigurationDataRequest(String deviceID) {
		final PersistenceDeviceChannelCommandDTO commandDTO = new PersistenceDeviceChannelCommandDTO(
				PersistenceCommandType.PERSISTENCE_COMMAND_LOAD_DEVICE_CONFIGURATION, deviceID, 0);
		// The reply is handled asynchronously by GetConfigurationResponseHandler. executeCommand
		// has already returned true by then.
		vertx.eventBus().send("persistence.hmip", commandDTO.toJson(), new GetConfigurationResponseHandler(deviceID));
	}

	private class GetConfigurationResponseHandler implements Handler<Message<JsonObject>> {

		private final String deviceID;

		public GetConfigurationResponseHandler(String deviceID) {
			this.deviceID = deviceID;
		}

		@Override
		public void handle(Message<JsonObject> event) {
			try {
				// A null reply or body ends the handling without a retry, unlike a missing value
				// below.
				if (event == null || event.body() == null) {
					if (log.isDebugEnabled()) {
						log.debug("Received null event or body from persistence.");
					}
					return;
				}
				Map<String, Object> configValuesMap = event.body().toMap();
				Number value = (Number) configValuesMap.get("CYCLIC_INFO_MSG");
				if (value == null) {
					if (log.isTraceEnabled()) {
						log.trace("No value for parameter CYCLIC_INFO_MSG. Skipping cyclic timeout calculation.");
					}
					scheduleConfigurationDataRequestRetry();
					return;
				}
				int active = value.intValue();
				value = (Number) configValuesMap.get("CYCLIC_INFO_MSG_DIS");
				if (value == null) {
					if (log.isTraceEnabled()) {
						log.trace("No value for parameter CYCLIC_INFO_MSG_DIS. Skipping cyclic timeout calculation.");
					}
					scheduleConfigurationDataRequestRetry();
					return;
				}
				int dis = value.intValue();
				value = (Number) configValuesMap.get("CYCLIC_INFO_MSG_DIS_UNCHANGED");
				if (value == null) {
					if (log.isTraceEnabled()) {
						log.trace("No value for parameter CYCLIC_INFO_MSG_DIS_UNCHANGED. Skipping cyclic timeout calculation.");
					}
					scheduleConfigurationDataRequestRetry();
					return;
				}
				int disUnchanged = value.intValue();
				value = (Number) configValuesMap.get("CYCLIC_INFO_MSG_OVERDUE_THRESHOLD");
				if (value == null) {
					if (log.isTraceEnabled()) {
						log.trace("No value for parameter CYCLIC_INFO_MSG_OVERDUE_THRESHOLD. Skipping cyclic timeout calculation.");
					}
					scheduleConfigurationDataRequestRetry();
					return;
				}
				int overdueThreshold = value.intValue();
				// The values are read in order, and the first missing one stops the calculation
				// and schedules the retry.
				long timeout = calculateTimeout(active, dis, disUnchanged, overdueThreshold);
				final IDevice dev = (IDevice) vertx.sharedData().getMap("devicemanagement.hmip.devices").get(deviceID);
				if (dev != null)
					dev.setCyclicTimeoutInterval(timeout);
			} catch (Exception e) {
				if (log.isDebugEnabled()) {
					log.debug("Caught exception on timer update.", e);
				}
				scheduleConfigurationDataRequestRetry();
			}
		}

	}

	private long calculateTimeout(int active, int dis, int disUnchanged, int overdueThreshold) {
		long timeout = 0L;
		if (active != 0) {
			// The three factors are multiplied in int before the result is widened to long, so the
			// product must fit in int. With dis=2, disUnchanged=1 and overdueThreshold=0 the
			// product is 3*2*1=6, and 6*184,000 = 1,104,000 ms, or 1104 s. When active is 0, the
			// result stays 0, which turns the watchdog off.
			timeout = (dis + 1) * (disUnchanged + 1) * (overdueThreshold + 1);
			timeout *= 184000L;
		}
		if (log.isTraceEnabled()) {
			log.trace("CyclicTimeoutUpdateCommand: Calculated timeout is [s]:" + timeout / 1000);
		}
		return timeout;
	}

	private void scheduleConfigurationDataRequestRetry() {
		if (persistenceRequestRetried) {
			if (log.isTraceEnabled()) {
				log.trace("Requesting configuration data from persistence failed again. Aborting.");
			}
			return;
		}
		persistenceRequestRetried = true;
		// The retry waits on its own plain thread for 60 seconds and then resends the request. An
		// interrupt during the wait cancels the retry.
		Thread waitWatchdogThread = new Thread() {
			public void run() {
				try {
					Thread.sleep(60000L);
					sendConfigurationDataRequest(deviceID);
				} catch (InterruptedException e) {
					if (log.isTraceEnabled()) {
						log.trace("Caught exception while waiting for configuration data request retry.", e);
					}
				}
			}
		};
        waitWatchdogThread.start();
	}
}
