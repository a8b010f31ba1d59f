package de.eq3.cbcs.hmipcommand;

/**
 * Makes a device a link partner of the access point's coprocessor.
 */
public class AddLinkPartnerCommand implements ICommand {

    private final byte[] ipAddress;

    public AddLinkPartnerCommand(byte[] ipAddress) {
        // The array is kept and returned as given, not copied.
        this.ipAddress = ipAddress;
    }

    public byte[] getIpAddress() {
        return ipAddress;
    }
}
