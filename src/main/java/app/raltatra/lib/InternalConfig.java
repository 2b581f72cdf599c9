/*
 * Works like AppConfig, but with its own MMKV store and key. The whole internal configuration is
 * one JSON string that each getter parses afresh, so a save made through another process shows on
 * the next read. Two getters called in a row parse separately, so they can see different saves.
 */
package app.raltatra.lib;

import app.raltatra.lib.bean.InternalConfigBean;
import app.raltatra.lib.bean.PluginBean;
import app.raltatra.lib.bean.PythonBean;
import app.raltatra.lib.bean.PythonKernelBean;
import app.raltatra.lib.utils.GsonUtils;

import com.tencent.mmkv.MMKV;

import java.util.List;

/** The internal configuration (/a/i): plugins, injected JS and proxy versions, kept as JSON in MMKV. */
public class InternalConfig {

    private static final InternalConfig sInstance = new InternalConfig();
    private final MMKV mInternalConfig = MMKV.mmkvWithID("internal_config", MMKV.MULTI_PROCESS_MODE);

    public static InternalConfig getInstance() {
        return sInstance;
    }

    // Falls back to an empty config when nothing has been stored yet
    private InternalConfigBean loadBean() {
        String json = mInternalConfig.getString("internal_config", null);
        // With nothing stored, every getter returns null, and getPlugins returns null rather than
        // an empty list.
        return json != null ? GsonUtils.getInstance().fromJson(json, InternalConfigBean.class) : new InternalConfigBean();
    }

    public void save(InternalConfigBean bean) {
        mInternalConfig.putString("internal_config", GsonUtils.getInstance().toJson(bean));
    }

    public List<PluginBean> getPlugins() {
        return loadBean().getPlugins();
    }

    public String getInjectJs() {
        return loadBean().getInjectJs();
    }

    public PythonBean getPythonBean() {
        return loadBean().getPythonBean();
    }

    public PythonKernelBean getPythonKernelBean() {
        return loadBean().getPythonKernelBean();
    }
}
