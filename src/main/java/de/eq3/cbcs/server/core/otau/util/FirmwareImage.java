package de.eq3.cbcs.server.core.otau.util;

import de.eq3.cbcs.firmware.common.EncryptedFirmware;
import de.eq3.cbcs.firmware.common.FirmwarePage;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.vertx.java.core.shareddata.Shareable;

/**
 * The image a device is updated with: the pages of an encrypted firmware file, each followed by
 * its MAC, as the file holds them (the device decodes them). It is sent in chunks.
 */
public class FirmwareImage implements Shareable {

    /**
     * Bytes per chunk; the update handlers tolerate four chunks of repeats.
     */
    public static final int CHUNK_SIZE = 64;

    private final byte[] image;
    private final int imageDataSize;
    private final int version;

    public FirmwareImage(EncryptedFirmware firmware) {
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        int imageDataSize = 0;
        for (FirmwarePage page : firmware.getFirmwarePages()) {
            image.writeBytes(page.getPageData());
            image.writeBytes(page.getPageMAC());
            // Counts page data only, so the image is longer than imageDataSize by the total length
            // of all MACs.
            imageDataSize += page.getPageData().length;
        }
        this.image = image.toByteArray();
        this.imageDataSize = imageDataSize;
        // Major, minor and patch take one byte each, so 1.2.3 gives 0x010203. A part above 255
        // would spill into the next field.
        this.version = (firmware.getVersionMajor() << 16) | (firmware.getVersionMinor() << 8) | firmware.getVersionPatch();
    }

    public int getChunkSize() {
        return CHUNK_SIZE;
    }

    /**
     * The bytes of firmware the pages hold, without their MACs.
     */
    public int getImageDataSize() {
        return imageDataSize;
    }

    /**
     * The bytes sent in all.
     */
    public int getFirmwareSize() {
        return image.length;
    }

    /**
     * The chunk from the address on, shorter at the end of the image.
     */
    public byte[] getImageChunk(int address) {
        // The last chunk is shorter: with 150 bytes, address 128 gives 22 bytes. An address equal
        // to the length gives an empty chunk; beyond it throws.
        return Arrays.copyOfRange(image, address, Math.min(address + CHUNK_SIZE, image.length));
    }

    /**
     * The firmware version, major.minor.patch as 0xMMmmpp.
     */
    public int getVersion() {
        return version;
    }
}
