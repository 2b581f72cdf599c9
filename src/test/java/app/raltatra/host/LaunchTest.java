package app.raltatra.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import app.raltatra.lib.AppConfig;
import app.raltatra.lib.InternalConfig;
import app.raltatra.lib.bean.BaseConfigBean;
import app.raltatra.lib.bean.InternalConfigBean;
import app.raltatra.lib.utils.GsonUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import plugin.PluginInstaller;
import top.drararen.shadow.BlackShadow;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private static final String WEB_ACTIVITY = "app.raltatra.app.view.WebActivity";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launchStartsTheBundledPluginAndItsApplicationReachesTheServer() throws Exception {
        // try-with-resources stops the server even when an assertion fails, freeing its port for
        // the next test.
        try (Launch.Server server = new Launch.Server(new File("stubs/answers"))) {
            Launch.start();
            // Takes the first started intent, which must be the plugin's WebActivity.
            assertEquals(WEB_ACTIVITY, shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertEquals("sample-app", AppConfig.getInstance().getAppId());
            // Both names must appear in the server output. Their order is not checked, since each
            // search covers all lines seen so far.
            server.awaitLine("plugin_empty_attach_base_context");
            server.awaitLine("plugin_empty_on_create");
        }
    }

    @Test
    public void serverDownKeepsTheSavedConfigsAndLaunchGoesOn() {
        // No server runs in this test, so both requests fail and the values saved here must
        // survive the launch.
        AppConfig.getInstance().save(GsonUtils.getInstance().fromJson("{\"appId\":\"saved\"}", BaseConfigBean.class));
        InternalConfig.getInstance().save(GsonUtils.getInstance().fromJson("{\"injectJs\":\"saved\"}", InternalConfigBean.class));
        Launch.start();
        assertEquals("saved", AppConfig.getInstance().getAppId());
        assertEquals("saved", InternalConfig.getInstance().getInjectJs());
        assertEquals(WEB_ACTIVITY, shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainPluginThatCannotLaunchIsFlaggedAndTheBundledOneIsReinstalledAndLaunched() throws Exception {
        File answers = Launch.answers("answers");
        // The edited internal config lists a single main plugin, broken.
        Files.writeString(new File(answers, "a/i").toPath(), "{\"status\":1,\"result\":{\"plugins\":"
                + "[{\"pluginKey\":\"broken\",\"main\":true}]}}");
        File apk = new File(app.getCacheDir(), "broken.apk");
        Files.copy(app.getAssets().open("plugin"), apk.toPath());
        Intent launcher = new Intent().setClassName(app, "app.raltatra.app.view.Missing")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // broken is installed from the bundled plugin APK, but with a launcher intent to an
        // activity that does not exist.
        BlackShadow.get().installPlugin("broken", apk, new String[0], launcher);
        // With this on, Robolectric throws ActivityNotFoundException for an intent that no
        // registered activity resolves. Launching broken therefore fails, while WebActivity, added
        // next, resolves.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(app, WEB_ACTIVITY));

        try (Launch.Server server = new Launch.Server(answers)) {
            Launch.start();
        }
        // The server is already closed here; all three checks read state the launch left inside
        // the app.
        assertTrue(PluginInstaller.InstanceHolder.instance.prefs.getBoolean("broken_1", false));
        // Exactly two, so an extra install or a missing one fails the test.
        assertEquals(2, ShadowLog.getLogsForTag("PluginManager").stream()
                .filter(log -> log.msg.startsWith("安装结果")).count());
        assertEquals(WEB_ACTIVITY, shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
