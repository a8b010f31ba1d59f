/*
 * Callbacks through which the bridge handler reports light events, each passing the gateway
 * connection and the light.
 */
package de.eq3.esh.binding.lightify.handler;

import se.m7n.lightify.Connection;
import se.m7n.lightify.Light;

public interface LightStatusListener {
	void onLightStateChanged(Connection lightifyConnection, Light light);
	void onLightRemoved(Connection lightifyConnection, Light light);
	void onLightAdded(Connection lightifyConnection, Light light);

}
