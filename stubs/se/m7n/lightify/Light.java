/*
 * Stand-in for the light gateway client library (not served by any registry here), written from
 * its callers in this project: only the members they use. It speaks the plain line protocol of
 * standin.LightGatewayStandIn, not the protocol of a real gateway.
 */
package se.m7n.lightify;

import java.io.IOException;
import java.util.Arrays;

/** A light paired with the gateway and its last known state. */
public class Light {

    /** The radio address of a light: 8 bytes, written as hex pairs joined by ':'. */
    public static class Address {
        private final byte[] bytes;

        public Address(byte[] bytes) {
            this.bytes = bytes.clone();
        }

        static Address parse(String text) {
            String[] pairs = text.split(":");
            byte[] bytes = new byte[pairs.length];
            for (int i = 0; i < pairs.length; i++) {
                bytes[i] = (byte) Integer.parseInt(pairs[i], 16);
            }
            return new Address(bytes);
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Address && Arrays.equals(bytes, ((Address) other).bytes);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(bytes);
        }

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder();
            for (byte b : bytes) {
                text.append(text.length() == 0 ? "" : ":").append(String.format("%02X", b & 0xFF));
            }
            return text.toString();
        }
    }

    private final Connection connection;
    private final Address address;
    private final int type;
    private final String name;

    Light(Connection connection, Address address, int type, String name) {
        this.connection = connection;
        this.address = address;
        this.type = type;
        this.name = name;
    }

    public String name() {
        return name;
    }

    public Address addr() {
        return address;
    }

    public int type() {
        return type;
    }

    public void setOnOff(boolean on) throws IOException {
        connection.command("ONOFF " + address + " " + (on ? 1 : 0));
    }

    public void setLuminance(byte luminance, short time) throws IOException {
        connection.command("LUM " + address + " " + luminance + " " + time);
    }

    public void setTemperature(short kelvin, short time) throws IOException {
        connection.command("TEMP " + address + " " + kelvin + " " + time);
    }

    public void setRgb(byte red, byte green, byte blue, short time) throws IOException {
        connection.command("RGB " + address + " " + (red & 0xFF) + " " + (green & 0xFF) + " " + (blue & 0xFF) + " " + time);
    }
}
