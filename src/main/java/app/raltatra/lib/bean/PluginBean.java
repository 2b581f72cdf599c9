/*
 * One plugin entry of the internal configuration, filled by Gson. Missing flags stay false, so
 * {"pluginKey":"broken","main":true} leaves callApplication false.
 */
package app.raltatra.lib.bean;

public class PluginBean {
    private String pluginKey;
    private boolean main;
    private boolean callApplication;

    public String getPluginKey() {
        return pluginKey;
    }

    public boolean isMain() {
        return main;
    }

    public boolean isCallApplication() {
        return callApplication;
    }

    @Override
    public String toString() {
        return "PluginBean{pluginKey=" + pluginKey + ", main=" + main + ", callApplication=" + callApplication + "}";
    }
}
