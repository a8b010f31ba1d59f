/*
 * Helpers for tests: finding a free local port and writing text into a file in a temporary folder.
 */
package de.eq3.ccu;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;

import org.junit.rules.TemporaryFolder;

/**
 * Free ports and small files for the tests.
 */
public class TestFiles {

    public static int freePort() throws IOException {
        // Binding to port 0 lets the system pick a free port; the socket closes on return and
        // leaves only the number for the caller.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public static File write(TemporaryFolder folder, String name, String content) throws IOException {
        File file = folder.newFile(name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(content);
        }
        return file;
    }
}
