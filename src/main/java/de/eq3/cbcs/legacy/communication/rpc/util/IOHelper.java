package de.eq3.cbcs.legacy.communication.rpc.util;

import java.io.Closeable;
import java.io.IOException;

public class IOHelper {

    /**
     * Closes the stream, ignoring a failure to do so.
     */
    public static void safeClose(Closeable closeable) {
        try {
            // A stream that was never opened can be passed as null.
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // nothing left to do with a stream that cannot be closed
        }
    }
}
