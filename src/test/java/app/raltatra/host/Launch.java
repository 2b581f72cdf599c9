package app.raltatra.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        loopUntil(() -> shadowOf(app).peekNextStartedActivity() != null
                || ShadowAlertDialog.getLatestAlertDialog() != null, 90_000);
        return activity;
    }

    public static void loopUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Copies a folder of sample answers, so that a test can change some of them. */
    public static File answers(String sample) throws Exception {
        File copy = Files.createTempDirectory("answers").toFile();
        File from = new File("stubs", sample);
        try (var paths = Files.walk(from.toPath())) {
            for (var path : (Iterable<java.nio.file.Path>) paths::iterator) {
                Files.copy(path, copy.toPath().resolve(from.toPath().relativize(path).toString()),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return copy;
    }

    /** stubs/host_server.py on the port of the app's host setting; its output is kept. */
    public static final class Server implements AutoCloseable {
        private final Process process;
        private final List<String> lines = new ArrayList<>();

        public Server(File folder) {
            String host = RuntimeEnvironment.getApplication().getString(R.string.host);
            try {
                process = new ProcessBuilder("python3", "stubs/host_server.py", folder.getPath(),
                        String.valueOf(URI.create(host).getPort())).redirectErrorStream(true).start();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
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
            awaitLine("serving");
        }

        /** Waits up to 20 s for a line holding text. */
        public void awaitLine(String text) {
            loopUntil(() -> {
                synchronized (lines) {
                    return lines.stream().anyMatch(line -> line.contains(text));
                }
            }, 20_000);
        }

        @Override
        public void close() throws Exception {
            process.destroy();
            process.waitFor();
        }
    }
}
