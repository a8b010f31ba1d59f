package standin;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * Stand-in for a light gateway (a device), not part of the product.
 *
 * LIGHTSFILE [ADDRESS [PORT [ID]]]: announces "Lightify-ID" on _http._tcp.local. by mDNS on ADDRESS
 * (default 127.0.0.1), serves the line protocol of the se.m7n.lightify stand-in on ADDRESS:PORT
 * (default 4000), keeps the lights of the file (one per line: "ADDRESS TYPE NAME", ADDRESS as 8
 * hex pairs joined by ':') and prints each change it applies.
 */
public class LightGatewayStandIn {

    /** Light address to "name", "type", and the state values. */
    private final Map<String, Map<String, String>> lights = new LinkedHashMap<String, Map<String, String>>();

    public LightGatewayStandIn(String lightsFile) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(lightsFile))) {
            for (String line; (line = reader.readLine()) != null;) {
                String[] words = line.trim().split("\\s+", 3);
                if (words.length == 3 && !words[0].startsWith("#")) {
                    Map<String, String> light = new LinkedHashMap<String, String>();
                    light.put("type", words[1]);
                    light.put("name", words[2]);
                    lights.put(words[0], light);
                }
            }
        }
    }

    /**
     * Answers one request line.
     */
    protected synchronized String answer(String request) {
        String[] words = request.trim().split("\\s+");
        if (words[0].equals("LIGHTS")) {
            StringBuilder answer = new StringBuilder();
            for (Map.Entry<String, Map<String, String>> light : lights.entrySet()) {
                answer.append("LIGHT ").append(light.getKey()).append(' ').append(light.getValue().get("type")).append(' ')
                        .append(light.getValue().get("name")).append('\n');
            }
            return answer.append("END").toString();
        }
        if (words[0].equals("GROUPS")) {
            // Groups are never reported: the answer is END alone, whatever the lights file holds,
            // unlike a real light gateway, which lists the groups set up on it.
            return "END";
        }
        Map<String, String> light = words.length > 2 ? lights.get(words[1]) : null;
        if (light == null) {
            return "ERROR unknown request or light: " + request;
        }
        String change;
        switch (words[0]) {
        case "ONOFF":
            change = "on " + words[2].equals("1");
            break;
        case "LUM":
            change = "luminance " + words[2];
            break;
        case "TEMP":
            change = "temperature " + words[2];
            break;
        case "RGB":
            change = "rgb " + words[2] + "," + words[3] + "," + words[4];
            break;
        default:
            return "ERROR unknown request: " + request;
        }
        String[] keyValue = change.split(" ", 2);
        light.put(keyValue[0], keyValue[1]);
        System.out.println("applied to " + words[1] + " (" + light.get("name") + "): " + change);
        return "OK";
    }

    public void serve(InetAddress address, int port) throws IOException {
        final ServerSocket server = new ServerSocket(port, 50, address);
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    final Socket socket = server.accept();
                    new Thread(() -> {
                        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                                PrintWriter out = new PrintWriter(socket.getOutputStream(), true)) {
                            for (String line; (line = in.readLine()) != null;) {
                                out.println(answer(line));
                            }
                        } catch (IOException e) {
                            // the client went away
                        }
                    }).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "light-gateway");
        acceptor.start();
    }

    public static JmDNS announce(InetAddress address, int port, String id) throws IOException {
        JmDNS jmdns = JmDNS.create(address);
        jmdns.registerService(ServiceInfo.create("_http._tcp.local.", "Lightify-" + id, port, ""));
        return jmdns;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.out.println("usage: LIGHTSFILE [ADDRESS [PORT [ID]]]");
            return;
        }
        InetAddress address = InetAddress.getByName(args.length > 1 ? args[1] : "127.0.0.1");
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 4000;
        String id = args.length > 3 ? args[3] : "0a1b2c";
        LightGatewayStandIn gateway = new LightGatewayStandIn(args[0]);
        gateway.serve(address, port);
        announce(address, port, id);
        System.out.println("light gateway stand-in Lightify-" + id + " on " + address.getHostAddress() + ":" + port + " with "
                + gateway.lights.keySet());
    }
}
