/*
 * Tests start a Server on a folder of answers, often an editable copy made by answers, and then
 * call start. start creates SplashActivity and keeps the main looper turning until the launch has
 * an outcome. Under Robolectric, work posted to the main looper runs only when the looper is
 * idled, so every wait here goes through loopUntil. loopUntil idles the looper between checks, so
 * the app's background threads can hand steps to the main thread. awaitIdle waits until the
 * executor and the HTTP client have no work left.
 */
package app.raltatra.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.raltatra.lib.http.SharedOkhttp;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app's SplashActivity and the server stand-in, and waits as the main looper turns. */
public final class Launch {

    private Launch() {
    }

    /** Builds SplashActivity and turns the main looper until a plugin is started or a dialog shows. */
    public static SplashActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        // The installer's part on a device: the folder of the native libraries.
        app.getApplicationInfo().nativeLibraryDir = new File("stubs/lib").getAbsolutePath();
        // setup runs create, start and resume, so by the time it returns onCreate has already put
        // both launch jobs on the executor.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Either a started activity or any alert dialog ends the wait. peek leaves the intent
        // queued, so the test can still take it with getNextStartedActivity.
        loopUntil(() -> shadowOf(app).peekNextStartedActivity() != null
                || ShadowAlertDialog.getLatestAlertDialog() != null, 90_000);
        return activity;
    }

    /** Turns the main looper until the app's executor and its HTTP calls are done. */
    public static void awaitIdle() {
        // The cast holds because newCachedThreadPool returns a ThreadPoolExecutor.
        // runningCallsCount counts synchronous execute calls as well as enqueued ones such as
        // sendEvent.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) HostApplication.application.executor;
        loopUntil(() -> executor.getActiveCount() == 0
                && SharedOkhttp.getInstance().getDefaultClient().dispatcher().runningCallsCount() == 0, 60_000);
    }

    public static void loopUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before each idle, so a condition that is already true returns
        // at once without turning the looper.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs every task now due on the main looper, such as steps the launch threads posted
            // to the handler.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The pause gives background threads time to progress between checks.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Copies a folder of sample answers, so that a test can change some of them. */
    public static File answers(String sample) throws IOException {
        Path from = Path.of("stubs", sample);
        Path copy = Files.createTempDirectory("answers");
        try (Stream<Path> paths = Files.walk(from)) {
            // Files.walk yields the root first and each folder before its contents, so every
            // folder exists in the copy before its files arrive. The root maps to the copy itself,
            // an empty folder that REPLACE_EXISTING is allowed to replace.
            for (Path path : (Iterable<Path>) paths::iterator) {
                Files.copy(path, copy.resolve(from.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return copy.toFile();
    }

    /** stubs/host_server.py on the port of the app's host setting; its output is kept. */
    public static final class Server implements AutoCloseable {
        private final Process process;
        private final List<String> lines = new ArrayList<>();

        /**
         * The port passed to the script comes from the host setting's URL, which must name its
         * port explicitly; otherwise URI.getPort returns -1.
         */
        public Server(File folder) {
            String host = RuntimeEnvironment.getApplication().getString(R.string.host);
            try {
                process = new ProcessBuilder("python3", "stubs/host_server.py", folder.getPath(),
                        String.valueOf(URI.create(host).getPort())).redirectErrorStream(true).start();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // A daemon thread drains the output, so the server never stalls on a full pipe and the
            // thread does not keep the test JVM alive. lines is guarded by its own lock because
            // awaitLine reads it from the test thread.
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        System.out.println("server: " + line);
                        synchronized (lines) {
                            lines.add(line);
                        }
                    }
                } catch (Exception ignored) {
                }
            });
            reader.setDaemon(true);
            reader.start();
            // Waits for the server's ready line, so the app's first request does not arrive before
            // the server listens.
            awaitLine("serving");
        }

        /** Waits up to 20 s for a line holding text. */
        public void awaitLine(String text) {
            loopUntil(() -> {
                synchronized (lines) {
                    // Searches every line seen so far, so a line printed before this call still
                    // counts.
                    return lines.stream().anyMatch(line -> line.contains(text));
                }
            }, 20_000);
        }

        @Override
        public void close() throws Exception {
            // Waiting for the process to exit frees its port before the next test starts a server
            // on it.
            process.destroy();
            process.waitFor();
        }
    }
}
