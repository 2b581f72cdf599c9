/*
 * Stream helpers built on one copy loop with a 64 KiB buffer. Writing copies a stream into a file;
 * reading copies it into memory and decodes it as UTF-8. These methods close every stream passed
 * to them, even on failure, so callers cannot reuse it.
 */
package app.raltatra.lib.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    public static void writeToFile(byte[] data, File file) throws IOException {
        writeToFile(new ByteArrayInputStream(data), file);
    }

    // Replaces the file with the stream's content, and closes the stream.
    public static void writeToFile(InputStream in, File file) throws IOException {
        // FileOutputStream truncates an existing file and needs the parent folder to exist;
        // nothing here creates that folder.
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            copy(input, out);
        }
    }

    public static String readToString(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(input, out);
            // Bytes are decoded only after all have been read, so a multi-byte UTF-8 character
            // split across two reads still decodes whole.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    public static String readToString(String path) throws IOException {
        // The stream opened here is closed by the other readToString.
        return readToString(new FileInputStream(path));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[64 * 1024];
        int read;
        while ((read = in.read(buf)) != -1) {
            out.write(buf, 0, read);
        }
    }

    // Removes a file, or a folder with all it holds.
    public static void deleteDir(File file) {
        // listFiles returns null for a plain file or a folder that cannot be read, which ends the
        // recursion. Children are removed first because delete fails on a folder that is not
        // empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        file.delete();
    }

    public static void deleteDir(String path) {
        deleteDir(new File(path));
    }
}
