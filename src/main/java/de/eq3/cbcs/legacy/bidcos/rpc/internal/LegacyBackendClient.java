/*
 * Proxy for one legacy backend interface. The constructor builds an XML-RPC HTTP client for
 * IBackendApi at the given URL and encoding. Every IBackendApi method forwards its call to that
 * client unchanged, and all of them except multicall log the call at trace level first. The
 * interface ID and URL are kept for InterfaceInitializer, which persists them, and callers can
 * raise, read and reset a retry counter. Implementing Shareable lets instances be stored in Vert.x
 * shared data.
 */
package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import de.eq3.cbcs.legacy.bidcos.rpc.IBackendApi;
import de.eq3.cbcs.legacy.bidcos.rpc.VertxRpcFactory;
import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;
import de.eq3.cbcs.legacy.communication.rpc.RpcType;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcRequest;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import org.vertx.java.core.shareddata.Shareable;

/**
 * Client for XML/RPC.
 * 
 */
public class LegacyBackendClient implements IBackendApi, Shareable {
	private static final IEQ3Logger log = EQ3LoggerFactory
			.getLogger(LegacyBackendClient.class);

	private final IBackendApi client;
	/**
	 * Starts at 0 and changes only through incRetryCount and resetRetryCount. This class does not
	 * act on its value itself.
	 */
	private int retryCounter;
	private final String interfaceID;
	private final String httpURL;

	public LegacyBackendClient(String encoding, String interfaceID,
			String httpURL) {
		// The proxy and URL are final, so pointing at a different URL needs a new
		// LegacyBackendClient.
		this.client = VertxRpcFactory.httpClient(RpcType.XmlRpc,
				IBackendApi.class, httpURL, encoding);

		this.retryCounter = 0;
		this.interfaceID = interfaceID;
		this.httpURL = httpURL;
	}

	public String getInterfaceID() {
		return interfaceID;
	}

	public String getHttpURL() {
		return httpURL;
	}

	public void incRetryCount() {
		this.retryCounter++;
	}

	public int getRetryCount() {
		return this.retryCounter;
	}

	public void resetRetryCount() {
		this.retryCounter = 0;
	}

	@Override
	public void event(String interfaceId, String address, String valueKey,
			Object value) {
		// The isTraceEnabled guard skips building the log string, including the value's toString,
		// when tracing is off.
		if (log.isTraceEnabled()) {
			log.trace("Call " + interfaceId + " with event " + address + " "
					+ valueKey + " = " + value);
		}
		client.event(interfaceId, address, valueKey, value);
	}

	@Override
	public DeviceDescription[] listDevices(String interfaceId) {
		if (log.isTraceEnabled()) {
			log.trace("Call " + interfaceId + " with listDevices");
		}
		return client.listDevices(interfaceId);
	}

	@Override
	public void newDevices(String interfaceId,
			DeviceDescription[] deviceDescriptions) {
		if (log.isTraceEnabled()) {
			// Only the number of descriptions is traced, not their content.
			log.trace("Call " + interfaceId + " with newDevices "
					+ deviceDescriptions.length);
		}
		client.newDevices(interfaceId, deviceDescriptions);
	}

	@Override
	public void deleteDevices(String interfaceId, String[] addresses) {
		if (log.isTraceEnabled()) {
			log.trace("Call " + interfaceId + " with deleteDevices "
					+ addresses.length);
		}
		client.deleteDevices(interfaceId, addresses);
	}

	@Override
	public void updateDevice(String interfaceId, String address, int hint) {
		if (log.isTraceEnabled()) {
			log.trace("Call " + interfaceId + " with updateDevice " + address);
		}
		client.updateDevice(interfaceId, address, hint);
	}

	@Override
	public void replaceDevice(String interfaceId, String oldDevice,
			String newDevice) {
		if (log.isTraceEnabled()) {
			log.trace("Call " + interfaceId + " with replaceDevice "
					+ oldDevice + " -> " + newDevice);
		}
		client.replaceDevice(interfaceId, oldDevice, newDevice);
	}

	@Override
	public void readdedDevice(String interfaceId, String[] addresses) {
		if (log.isTraceEnabled()) {
			log.trace("Call " + interfaceId + " with readdedDevice "
					+ addresses.length);
		}
		client.readdedDevice(interfaceId, addresses);
	}

	@Override
	public Object[] multicall(RpcRequest[] requests) {
		// Forwarded without a trace line, unlike the other calls; the proxy's result array is
		// returned as is.
		return client.multicall(requests);
	}

	@Override
	public void firmwareUpdateStatusChanged(String interfaceId,
			String address, int status) {
		if (log.isTraceEnabled()) {
			log.trace("Call " + interfaceId
					+ " with firmwareUpdateStatusChanged " + address);
		}
		client.firmwareUpdateStatusChanged(interfaceId, address, status);
	}
}
