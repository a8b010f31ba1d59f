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
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for a radio access point and the devices in its radio range (a device), not part of
 * the product. It speaks the line protocol of the comm-adapter replacement
 * (de.eq3.cbcs.lib.hmiptrxcommadapter.HMIPTRXCommAdapter).
 *
 * PORT DEVICEFILE: a TCP server on 127.0.0.1:PORT for one server connection at a time. The file
 * holds "ACCESSPOINT ID" and one device a line: "SGTIN ADDRESS MANUFACTURER DEVICETYPE
 * FIRMWAREVERSION LISTENERMODE". It answers the coprocessor commands from its own state and
 * prints each line it receives.
 */
public class AccessPointStandIn {

    /** A device in the access point's radio range. */
    static class Device {
        final String sgtin;
        final String address;
        int firmwareVersion;

        Device(String[] fields) {
            sgtin = fields[0];
            address = fields[1];
            firmwareVersion = Integer.parseInt(fields[4]);
        }
    }

    private String id;
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Set<String> linkPartners = new LinkedHashSet<>();
    private int framesSent;
    private PrintWriter out;

    public AccessPointStandIn(String deviceFile) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(deviceFile, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split("\\s+");
                if (line.trim().isEmpty() || fields[0].startsWith("#")) {
                    continue;
                }
                if (fields[0].equals("ACCESSPOINT")) {
                    id = fields[1];
                } else {
                    Device device = new Device(fields);
                    devices.put(device.address, device);
                }
            }
        }
    }

    public static void main(String[] args) throws IOException {
        final AccessPointStandIn accessPoint = new AccessPointStandIn(args[1]);
        final ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 1, InetAddress.getLoopbackAddress());
        System.out.println("access point " + accessPoint.id + " on port " + server.getLocalPort());
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                String line;
                while ((line = in.readLine()) != null) {
                    accessPoint.typed(line.trim().split("\\s+"));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        console.setDaemon(true);
        console.start();
        accessPoint.serve(server);
    }

    /**
     * Serves one connection after the other.
     */
    public void serve(ServerSocket server) throws IOException {
        while (true) {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                synchronized (this) {
                    out = new PrintWriter(socket.getOutputStream(), true);
                    send("HELLO " + id);
                }
                String line;
                while ((line = in.readLine()) != null) {
                    System.out.println("received " + line);
                    received(line.trim().split("\\s+"));
                }
            } catch (IOException e) {
                System.out.println("connection ended: " + e.getMessage());
            }
            synchronized (this) {
                out = null;
            }
        }
    }

    synchronized void send(String line) {
        if (out != null) {
            out.println(line);
        }
    }

    /**
     * "TRANSACTION COMMAND [ARGUMENTS]" from the server.
     */
    synchronized void received(String[] words) {
        String transaction = words[0];
        switch (words[1]) {
        case "DUTYCYCLE":
            send("RSP " + transaction + " ACK DUTYCYCLE " + framesSent * 0.5f);
            break;
        case "DEFAULTIP":
            send("RSP " + transaction + " ACK DEFAULTIP " + Integer.parseInt(id.substring(id.length() - 6), 16));
            break;
        case "RESET":
            linkPartners.clear();
            send("RSP " + transaction + " ACK");
            break;
        case "LINKPARTNER":
            linkPartners.add(words[2]);
            System.out.println("link partners " + linkPartners);
            send("RSP " + transaction + " ACK");
            break;
        default:
            send("RSP " + transaction + " NAK");
            break;
        }
    }

    /**
     * A line typed on standard input.
     */
    synchronized void typed(String[] words) {
        System.out.println("unknown input " + String.join(" ", words));
    }
}
