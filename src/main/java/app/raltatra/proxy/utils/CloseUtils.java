/*
 * Only IOException is swallowed, so an earlier exception in the caller is not replaced by a close
 * error; runtime exceptions still propagate.
 */
package app.raltatra.proxy.utils;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtils {
    // Closes quietly: null and failures are ignored.
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
