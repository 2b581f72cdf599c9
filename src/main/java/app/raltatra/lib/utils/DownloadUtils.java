/*
 * Every attempt writes to the same path, so each try replaces the previous file. A file already at
 * the path is overwritten by the first download and removed by any attempt that fails. The MD5 is
 * computed by streaming the written file through MessageDigest, not from memory.
 */
package app.raltatra.lib.utils;

import android.util.Log;

import app.raltatra.lib.http.SharedOkhttp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtils {

    /**
     * Tries the URLs in order and keeps the first download whose MD5 matches. Returns path, or
     * null when none matched; a download that failed or did not match is removed.
     */
    public static String downloadFile(String[] urls, String path, String md5) {
        File file = new File(path);
        for (String url : urls) {
            Request request = new Request.Builder().url(url).build();
            try (Response response = SharedOkhttp.getInstance().getDefaultClient().newCall(request).execute()) {
                // A non-2xx answer writes nothing, but the delete below still runs and removes any
                // file already at the path.
                if (response.isSuccessful()) {
                    FileUtils.writeToFile(response.body().byteStream(), file);
                    // With a null md5 no download is ever kept, so every URL is tried and null is
                    // returned. The comparison ignores case, so an upper-case hex value from the
                    // server matches.
                    if (md5 != null && md5.equalsIgnoreCase(md5Of(file))) {
                        return path;
                    }
                    Log.d("DownloadUtils", "MD5 mismatch: " + url);
                }
            } catch (IOException e) {
                Log.d("DownloadUtils", "download failed: " + url, e);
            }
            file.delete();
        }
        return null;
    }

    private static String md5Of(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[64 * 1024];
            int read;
            while ((read = in.read(buf)) != -1) {
                digest.update(buf, 0, read);
            }
            // %032x keeps leading zeros, so a digest starting with byte 0x0f gives "0f…" rather
            // than "f…". BigInteger(1, …) treats the bytes as a non-negative number.
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
