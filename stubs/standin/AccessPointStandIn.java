package standin;

import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrame;
import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameHeader;
import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameType;
import de.eq3.cbcs.protocol.hmip.application.otau.OTAUFrame;
import de.eq3.cbcs.protocol.hmip.networkmanagement.ListenerMode;
import de.eq3.cbcs.util.core.ByteArrayUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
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
 * FIRMWAREVERSION LISTENERMODE". It answers the coprocessor commands from its own state,
 * acknowledges frames to its devices (routed, then the device's answer where one is expected),
 * and prints each line it receives. Typed lines: "busy" (one more command is answered BUSY),
 * "mute" / "unmute" (answer nothing), "silent ADDRESS" / "answer ADDRESS" (a device stops or
 * starts answering), "cyclic ADDRESS" (the device sends its cyclic info), "press ADDRESS
 * CHANNEL short|long" (a key of the device is pressed), "include ADDRESS" (the device asks to be
 * included; the server's acceptance gives it its new address), "status ADDRESS CHANNEL KEY VALUE"
 * (the device reports a value), "miss ADDRESS" (the device misses the next update data frame).
 * Its devices answer firmware update frames and take the new version at the update's end. Its
 * key material is derived from its ID; a network key the server restores to it ("RESTORE") is
 * its own from then on.
 */
public class AccessPointStandIn {

    /** A device in the access point's radio range. */
    static class Device {
        final String sgtin;
        String address;
        final int manufacturerCode;
        final int deviceType;
        int firmwareVersion;
        final ListenerMode listenerMode;
        /** The firmware update under way: the version, the next image address, a frame to miss. */
        int updateVersion;
        int updateAddress;
        boolean missNext;

        Device(String[] fields) {
            sgtin = fields[0];
            address = fields[1];
            manufacturerCode = Integer.parseInt(fields[2]);
            deviceType = Integer.parseInt(fields[3]);
            firmwareVersion = Integer.parseInt(fields[4]);
            listenerMode = ListenerMode.valueOf(fields[5]);
        }
    }

    /** The access point's own radio address. */
    static final byte[] ADDRESS = new byte[3];

    private String id;
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Set<String> linkPartners = new LinkedHashSet<>();
    private final Set<String> silent = new LinkedHashSet<>();
    private int framesSent;
    private int busyCount;
    /** The encrypted network key it introduces itself with: encNwk2 micNwk2 micNwk nonceNwk nonceNwk2 otk. */
    private String networkKey;
    private boolean muted;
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
        networkKey = derive("encNwk2", 16) + " " + derive("micNwk2", 4) + " " + derive("micNwk", 4) + " " + derive("nonceNwk", 4) + " "
                + derive("nonceNwk2", 4) + " " + derive("otk", 16);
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
                    // its network key, encrypted for a backup (encNwk2, micNwk2, micNwk, nonceNwk,
                    // nonceNwk2, otk), then its nonce and MIC
                    send("HELLO " + id + " " + networkKey + " " + derive("nonce", 4) + " " + derive("mic", 4));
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
     * "TRANSACTION COMMAND [ARGUMENTS]" or "RESTORE KEYFIELDS..." from the server.
     */
    synchronized void received(String[] words) {
        String transaction = words[0];
        if (muted) {
            return;
        }
        if (words[0].equals("RESTORE")) {
            networkKey = String.join(" ", Arrays.copyOfRange(words, 1, words.length));
            System.out.println("network key restored " + networkKey);
            send("RESTORED");
            return;
        }
        if (busyCount > 0) {
            busyCount--;
            send("RSP " + transaction + " BUSY");
            return;
        }
        switch (words[1]) {
        case "FRAME":
            frame(transaction, ByteArrayUtils.getBytes(words[2]), Boolean.parseBoolean(words[3]));
            break;
        case "OTAUFRAME":
            // taken for the update interval, sent, then answered by the device as an event
            send("RSP " + transaction + " ACK");
            send("OTAU ACK");
            update(ByteArrayUtils.getBytes(words[2]));
            break;
        case "DUTYCYCLE":
            send("RSP " + transaction + " ACK DUTYCYCLE " + framesSent * 0.5f);
            break;
        case "DEFAULTIP":
            send("RSP " + transaction + " ACK DEFAULTIP " + Integer.parseInt(id.substring(id.length() - 6), 16));
            break;
        case "INCLUSIONDATA":
            send("RSP " + transaction + " ACK INCLUSIONDATA " + derive("apEncMic" + words[2], 4) + " " + derive("apEncNwk" + words[2], 16) + " "
                    + derive("otkEncMic" + words[2], 4) + " " + derive("otkAP" + words[2], 16) + " " + derive("nonceAP" + words[2], 4));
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
     * A frame to a device: NO_REPLY when the device is unknown or silent; else ACK, or, where an
     * answer is expected, ROUTED and then the device's acknowledgement (the routing table for a
     * table request, after ACK).
     */
    private void frame(String transaction, byte[] data, boolean answerExpected) {
        framesSent++;
        send("DUTYCYCLE " + framesSent * 0.5f + " true");
        Device device = devices.get(ByteArrayUtils.getHexString(Arrays.copyOfRange(data, 4, 7)));
        if (device == null || silent.contains(device.address)) {
            send("RSP " + transaction + " NO_REPLY");
        } else if (!answerExpected) {
            send("RSP " + transaction + " ACK");
            if (data[0] == HomeMaticIPFrameType.HMIP_NM_DEVICE_INCLUSION_ACCEPT.getValue()) {
                devices.remove(device.address);
                device.address = ByteArrayUtils.getHexString(Arrays.copyOfRange(data, 10, 13));
                devices.put(device.address, device);
                System.out.println("included " + device.sgtin + " as " + device.address);
            }
        } else if (data[0] == HomeMaticIPFrameType.HMIP_APP_OTAU.getValue()) {
            send("RSP " + transaction + " ROUTED");
            update(data);
        } else if (data[0] == HomeMaticIPFrameType.HMIP_RM_ROUTING_TABLE_REQUEST.getValue()) {
            send("RSP " + transaction + " ACK");
            ByteArrayOutputStream table = new ByteArrayOutputStream();
            for (Device other : devices.values()) {
                if (other != device) {
                    table.writeBytes(ByteArrayUtils.getBytes(other.address));
                    table.write(-60);
                }
            }
            fromDevice(device, HomeMaticIPFrameType.HMIP_RM_ROUTING_TABLE_RESPONSE, table.toByteArray());
        } else {
            send("RSP " + transaction + " ROUTED");
            fromDevice(device, HomeMaticIPFrameType.HMIP_APP_ACK, new byte[] {0});
        }
    }

    /**
     * A device's answer to a firmware update frame: init starts at address 0 with the version of
     * its data, data is taken when it is the next expected (but once missed after "miss"), end
     * makes the version the device's own.
     */
    private void update(byte[] data) {
        Device device = devices.get(ByteArrayUtils.getHexString(Arrays.copyOfRange(data, 4, 7)));
        if (device == null) {
            return;
        }
        OTAUFrame request = new OTAUFrame(new HomeMaticIPFrameHeader(ADDRESS, ADDRESS, ADDRESS), Arrays.copyOfRange(data, HomeMaticIPFrame.HEADER_LENGTH, data.length));
        OTAUFrame.OTAUStatusType status = OTAUFrame.OTAUStatusType.ACK;
        switch (request.getOtauFrameType()) {
        case UPDATE_INIT:
            device.updateVersion = Integer.parseInt(ByteArrayUtils.getHexString(request.getImageData()), 16);
            device.updateAddress = 0;
            break;
        case UPDATE_DATA:
            if (device.missNext || request.getAddress() != device.updateAddress) {
                device.missNext = false;
                status = OTAUFrame.OTAUStatusType.NAK_MISSING_UPDATE_FRAME;
                System.out.println("missed update data at " + request.getAddress());
            } else {
                device.updateAddress += request.getImageData().length;
            }
            break;
        case UPDATE_END:
            device.firmwareVersion = device.updateVersion;
            System.out.println("firmware of " + device.sgtin + " is now " + Integer.toHexString(device.firmwareVersion));
            break;
        default:
            break;
        }
        byte[] address = ByteArrayUtils.getBytes(device.address);
        send("FRAME " + ByteArrayUtils.getHexString(new OTAUFrame(new HomeMaticIPFrameHeader(address, ADDRESS, address),
                new OTAUFrame.OTAUAnswer(request.getOtauFrameType(), status, device.updateAddress)).getData()) + " -50");
    }

    /**
     * Key material of this access point: hex of the first bytes of a digest of its ID and the
     * name.
     */
    String derive(String name, int length) {
        try {
            return ByteArrayUtils.getHexString(Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest((id + name).getBytes(StandardCharsets.UTF_8)), length));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sends a frame of the device to the server.
     */
    void fromDevice(Device device, HomeMaticIPFrameType type, byte[] payload) {
        byte[] address = ByteArrayUtils.getBytes(device.address);
        send("FRAME " + ByteArrayUtils.getHexString(new HomeMaticIPFrame(type, new HomeMaticIPFrameHeader(address, ADDRESS, address), payload).getData()) + " -50");
    }

    /**
     * A line typed on standard input.
     */
    public synchronized void typed(String[] words) {
        Device device = words.length > 1 ? devices.get(words[1]) : null;
        switch (words[0]) {
        case "busy":
            busyCount++;
            break;
        case "mute":
        case "unmute":
            muted = words[0].equals("mute");
            break;
        case "silent":
        case "answer":
            if (words[0].equals("silent")) {
                silent.add(words[1]);
            } else {
                silent.remove(words[1]);
            }
            break;
        case "press":
            if (device != null) {
                // channel, then the central command code: 3 for a short, 4 for a long press
                fromDevice(device, HomeMaticIPFrameType.HMIP_APP_CENTRAL_COMMAND, new byte[] {Byte.parseByte(words[2]), (byte) (words[3].equals("long") ? 4 : 3)});
            }
            break;
        case "include":
            if (device != null) {
                ByteArrayOutputStream request = new ByteArrayOutputStream();
                request.writeBytes(ByteArrayUtils.getBytes(device.sgtin));
                request.writeBytes(ByteArrayUtils.getBytes(derive("nonce" + device.sgtin, 4)));
                request.writeBytes(ByteArrayUtils.getBytes(derive("mic" + device.sgtin, 4)));
                request.write(device.listenerMode.ordinal());
                request.writeBytes(ByteArrayUtils.getBytes(String.format("%08X%04X%04X", device.firmwareVersion, device.manufacturerCode, device.deviceType)));
                fromDevice(device, HomeMaticIPFrameType.HMIP_NM_DEVICE_INCLUSION_REQUEST, request.toByteArray());
            }
            break;
        case "miss":
            if (device != null) {
                device.missNext = true;
            }
            break;
        case "status":
            if (device != null) {
                ByteArrayOutputStream status = new ByteArrayOutputStream();
                status.write(Integer.parseInt(words[2]));
                status.writeBytes((words[3] + "=" + words[4]).getBytes(StandardCharsets.UTF_8));
                fromDevice(device, HomeMaticIPFrameType.HMIP_APP_STATUS, status.toByteArray());
            }
            break;
        case "cyclic":
            if (device != null) {
                fromDevice(device, HomeMaticIPFrameType.HMIP_APP_CYCLIC_INFO, new byte[0]);
            }
            break;
        default:
            System.out.println("unknown input " + String.join(" ", words));
            return;
        }
        System.out.println("ok " + String.join(" ", words));
    }
}
