package de.eq3.cbcs.server.core.vertx.keyserver;

import de.eq3.cbcs.server.core.vertx.dto.InclusionKeyServerRequestDTO;

/**
 * A call of the key server for the key material of a joining device or access point.
 */
public interface KeyServerInterfaceDefinition {

    /**
     * Nothing is returned, so an implementation reports its outcome by other means.
     */
    void execute(String accessPointID, byte[] accessPointNonce, byte[] joiningDeviceID, byte[] joiningDeviceNonce, byte[] joiningDeviceMIC,
            byte[] networkKeyEncrypted, byte[] networkKeyMIC, int firmwareVersion, InclusionKeyServerRequestDTO requestDTO);
}
