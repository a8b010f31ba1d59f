/*
 * Finds a Lightify gateway through mDNS and reports it as a bridge discovery result. startScan
 * first picks the local interface by connecting a UDP socket to an outside address and reading the
 * socket's local address. It then runs JmDNS on that address for the scan timeout, while the
 * listener records each resolved service whose name starts with "Lightify-". At most one result is
 * reported per scan, built from the service name and its first URL.
 */
package de.eq3.esh.binding.lightify.internal.discovery;

import de.eq3.cbcs.util.core.ServiceProperties;
import de.eq3.esh.binding.lightify.LightifyBindingConstants;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

import org.eclipse.smarthome.config.discovery.AbstractDiscoveryService;
import org.eclipse.smarthome.config.discovery.DiscoveryResult;
import org.eclipse.smarthome.config.discovery.DiscoveryResultBuilder;
import org.eclipse.smarthome.core.thing.ThingTypeUID;
import org.eclipse.smarthome.core.thing.ThingUID;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LightifyGatewayDiscovery extends AbstractDiscoveryService {
	private Logger logger = LoggerFactory.getLogger(LightifyGatewayDiscovery.class);
	/**
	 * Every HTTP service is browsed; the listener narrows them down by name.
	 */
	private static String type = "_http._tcp.local.";
	/**
	 * Setting (service properties, else system property) of the address the UDP socket connects
	 * to; 8.8.8.8 when unset.
	 */
	public static final String DISCOVERY_ADDRESS_KEY = "Lightify.DiscoveryAddress";

	public LightifyGatewayDiscovery() {
		// The 10-second scan timeout is also how long startScan sleeps while JmDNS listens.
		super(new HashSet<ThingTypeUID>(Arrays.asList(LightifyBindingConstants.THING_TYPE_BRIDGE)), 10);
	}

	@Override
	protected void startScan() {
		InetAddress addr = null;

		try  {
			// The system property overrides the default, and service properties override both once
			// they are initialized.
			String discoveryAddress = System.getProperty(DISCOVERY_ADDRESS_KEY, "8.8.8.8");
			if (ServiceProperties.isInitialized()) {
				discoveryAddress = ServiceProperties.get(DISCOVERY_ADDRESS_KEY, discoveryAddress);
			}
			try(final DatagramSocket socket = new DatagramSocket()){
                        // Connecting a UDP socket sends no packet; it only makes the OS choose a
                        // route, so the local address is the interface that would reach
                        // discoveryAddress.
                        socket.connect(InetAddress.getByName(discoveryAddress), 10002);
                        String ip = socket.getLocalAddress().getHostAddress();
                        logger.debug("Use DatagramSocket {}", ip);
                        addr = InetAddress.getByName(ip);
			}
			if (addr != null) {
				JmDNS jmdns = JmDNS.create(addr);
				SampleListener listener = new SampleListener();
				try {
					jmdns.addServiceListener(type, listener);
					// Resolutions arrive on JmDNS threads during this sleep. Closing afterwards, also
					// after an interrupt, stops further updates before the listener is read.
					Thread.sleep(getScanTimeout() * 1000);
				} finally {
					jmdns.close();
				}
				// The listener keeps only the last matching service, so with several gateways only
				// the last one resolved is reported.
				if (listener.getName() != null) {
					Map<String, Object> properties = new HashMap<>(2);
					properties.put("uRL", listener.getURL());
					// The mDNS service name serves as the serial number, the thing id and the
					// label.
					properties.put("serialNumber", listener.getName());
					DiscoveryResult build = DiscoveryResultBuilder
							.create(new ThingUID(LightifyBindingConstants.THING_TYPE_BRIDGE, listener.getName()))
							.withLabel(listener.getName()).withProperties(properties).build();
					thingDiscovered(build);
				}
			}
		} catch (UnknownHostException e) {
			// Lookup and socket errors end the scan with no result.
			System.out.println(e.getMessage());
		} catch (IOException e) {
			System.out.println(e.getMessage());
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Restores the interrupt flag cleared by the caught exception.
			Thread.currentThread().interrupt();
		}
	}

	private static class SampleListener implements ServiceListener {
		String bridgeName = null;
		String bridgeURL = null;

		@Override
		public void serviceAdded(ServiceEvent event) {
		}

		@Override
		public void serviceRemoved(ServiceEvent event) {
		}

		@Override
		public void serviceResolved(ServiceEvent event) {
			if (event.getName().startsWith("Lightify-")) {
				this.bridgeName = event.getName();
				// Only the first URL of the resolved service is kept.
				this.bridgeURL = event.getInfo().getURLs()[0];
			}
		}

		public String getName() {
			return bridgeName;
		}

		public String getURL() {
			return bridgeURL;
		}
	}
}
