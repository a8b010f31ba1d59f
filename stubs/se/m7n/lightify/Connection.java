/*
 * Stand-in for the light gateway client library (not served by any registry here), written from
 * its callers in this project: only the members they use. It speaks the plain line protocol of
 * standin.LightGatewayStandIn, not the protocol of a real gateway.
 */
package se.m7n.lightify;

import de.eq3.cbcs.util.core.ServiceProperties;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A TCP connection to the gateway, at the port of setting "Lightify.GatewayPort" (service
 * properties, else system property, else 4000). Each request is one line; the gateway answers
 * "OK", "ERROR text", or lines ending with "END".
 */
public class Connection {

    public static final String GATEWAY_PORT_KEY = "Lightify.GatewayPort";

    private final Socket socket;
    private final BufferedReader in;
    private final PrintWriter out;
    private HashMap<Light.Address, Light> lights = new HashMap<Light.Address, Light>();
    private List<String> groups = new ArrayList<String>();

    public Connection(InetAddress gateway) throws IOException {
        String port = System.getProperty(GATEWAY_PORT_KEY, "4000");
        if (ServiceProperties.isInitialized()) {
            port = ServiceProperties.get(GATEWAY_PORT_KEY, port);
        }
        socket = new Socket(gateway, Integer.parseInt(port.trim()));
        socket.setSoTimeout(5000);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        out = new PrintWriter(socket.getOutputStream(), true);
    }

    private synchronized List<String> request(String line) throws IOException {
        out.println(line);
        List<String> answer = new ArrayList<String>();
        for (String reply; (reply = in.readLine()) != null;) {
            if (reply.equals("END") || reply.equals("OK")) {
                return answer;
            }
            if (reply.startsWith("ERROR")) {
                throw new IOException("Gateway: " + reply);
            }
            answer.add(reply);
        }
        throw new IOException("Gateway closed the connection");
    }

    void command(String line) throws IOException {
        request(line);
    }

    /**
     * Reads address, type and name of every light: "LIGHT address type name".
     */
    public void updateAllLightStatus() throws IOException {
        HashMap<Light.Address, Light> read = new HashMap<Light.Address, Light>();
        for (String line : request("LIGHTS")) {
            String[] words = line.split(" ", 4);
            Light.Address address = Light.Address.parse(words[1]);
            read.put(address, new Light(this, address, Integer.parseInt(words[2]), words.length > 3 ? words[3] : ""));
        }
        lights = read;
    }

    /**
     * Reads the names of the gateway's groups: "GROUP id name".
     */
    public void updateGroupList() throws IOException {
        groups = request("GROUPS");
    }

    public HashMap<Light.Address, Light> lights() {
        return lights;
    }

    /**
     * The light whose address, without its separators and in lower case, is the given one; null
     * if none.
     */
    public Light lightByAddress(String address) {
        for (Light light : lights.values()) {
            if (light.addr().toString().replaceAll("[^a-zA-Z0-9_]", "").toLowerCase().equals(address)) {
                return light;
            }
        }
        return null;
    }
}
