/*
 * Unpacks a tar with Commons Compress, creating folders as the entries name them and overwriting
 * existing files.
 */
package app.raltatra.proxy.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.io.IOUtils;

public class TarUtils {
    // Unpacks every entry of the tar under dstDir.
    public static void dearchive(String tarPath, String dstDir) throws IOException {
        try (TarArchiveInputStream in = new TarArchiveInputStream(new FileInputStream(tarPath))) {
            TarArchiveEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dstDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // A parent folder is made for every file, because an archive may list a file
                // before its folder or leave the folder out.
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // The tar stream reports end of data at the end of the current entry, so this
                    // copies only this entry's bytes.
                    IOUtils.copy(in, out);
                }
            }
        }
    }
}
