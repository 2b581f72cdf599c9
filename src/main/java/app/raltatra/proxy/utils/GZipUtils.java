/*
 * Inflates a gzip file into dst in one pass and overwrites dst. writeToFile closes the GZIP
 * stream, which also closes the file it reads.
 */
package app.raltatra.proxy.utils;

import app.raltatra.lib.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class GZipUtils {
    public static void decompress(String src, String dst) throws IOException {
        FileUtils.writeToFile(new GZIPInputStream(new FileInputStream(src)), new File(dst));
    }
}
