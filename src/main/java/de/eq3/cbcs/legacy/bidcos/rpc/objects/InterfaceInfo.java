/*
 * A holder for one radio interface as listBidcosInterfaces returns it. Fields are set one by one
 * and have no getters, so they are read only when the RPC layer turns the object into a struct.
 */
package de.eq3.cbcs.legacy.bidcos.rpc.objects;

/**
 * The description of a radio interface, sent as a struct of its fields in upper snake case.
 */
public class InterfaceInfo {

    private String address;
    /**
     * Unset booleans are false and unset ints are 0, so an info with only an address reports a
     * disconnected, non-default interface.
     */
    private boolean defaultInterface;
    private boolean connected;
    private int dutyCycle;
    private String type;
    private String description;
    private String firmwareVersion;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDefaultInterface(boolean defaultInterface) {
        this.defaultInterface = defaultInterface;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setDutyCycle(int dutyCycle) {
        this.dutyCycle = dutyCycle;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }
}
