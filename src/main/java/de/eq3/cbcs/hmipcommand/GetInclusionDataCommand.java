package de.eq3.cbcs.hmipcommand;

import de.eq3.cbcs.protocol.hmip.networkmanagement.DeviceInclusionRequestFrame;

/**
 * Asks the access point for the key material to include the device that sent the request, under
 * the new address it is to get.
 */
public class GetInclusionDataCommand implements ICommand {

    private final DeviceInclusionRequestFrame inclusionRequest;
    /**
     * The array passed in is kept and handed out by getNewDeviceAddress; writing to either changes
     * the command.
     */
    private final byte[] newDeviceAddress;

    public GetInclusionDataCommand(DeviceInclusionRequestFrame inclusionRequest, byte[] newDeviceAddress) {
        this.inclusionRequest = inclusionRequest;
        this.newDeviceAddress = newDeviceAddress;
    }

    public DeviceInclusionRequestFrame getInclusionRequest() {
        return inclusionRequest;
    }

    public byte[] getNewDeviceAddress() {
        return newDeviceAddress;
    }
}
