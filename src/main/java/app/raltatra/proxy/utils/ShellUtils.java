/*
 * Runs shell scripts in the folder given to init. Before init the folder is null, which
 * ProcessBuilder treats as the working directory of the app's own process.
 */
package app.raltatra.proxy.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class ShellUtils {
    private static File sWorkDir;

    public static void init(String workDir) {
        sWorkDir = new File(workDir);
    }

    /**
     * Runs the script with sh in the work folder, logs each line it prints and returns its exit
     * code when it ends. Standard input stays the app's, so what the script starts can end with
     * the app.
     */
    public static int exec(String script) throws IOException, InterruptedException {
        Process process = new ProcessBuilder("sh", "-c", script)
                .directory(sWorkDir)
                .redirectInput(ProcessBuilder.Redirect.INHERIT)
                .redirectErrorStream(true)
                .start();
        // Standard error is merged into this one stream, and the stream is read to its end before
        // waitFor, so the script never stalls on a full output pipe while this thread waits.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                Log.d("ShellUtils", line);
            }
        }
        return process.waitFor();
    }
}
