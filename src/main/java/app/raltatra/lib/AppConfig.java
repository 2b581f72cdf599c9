/*
 * Keeps the base configuration as one JSON string under a fixed key in a multi-process MMKV store.
 * Every getter parses the whole string again, so a value saved through another process with the
 * same ID shows on the next call, at the cost of one parse per read.
 */
package app.raltatra.lib;

import app.raltatra.lib.bean.BaseConfigBean;
import app.raltatra.lib.utils.GsonUtils;

import com.tencent.mmkv.MMKV;

/** The base configuration (/a/c), kept as JSON in MMKV. */
public class AppConfig {

    private static final AppConfig sInstance = new AppConfig();
    private final MMKV mAppConfig = MMKV.mmkvWithID("app_config", MMKV.MULTI_PROCESS_MODE);

    public static AppConfig getInstance() {
        return sInstance;
    }

    // Falls back to an empty config when nothing has been stored yet
    private BaseConfigBean loadBean() {
        String json = mAppConfig.getString("base_config", null);
        // Gson leaves fields that are absent from the JSON at their defaults; for example
        // {"appId":"saved"} gives webUrl null and proxy false.
        return json != null ? GsonUtils.getInstance().fromJson(json, BaseConfigBean.class) : new BaseConfigBean();
    }

    public void save(BaseConfigBean bean) {
        // Replaces the whole stored config; nothing is merged with the config stored before.
        mAppConfig.putString("base_config", GsonUtils.getInstance().toJson(bean));
    }

    public String getAppId() {
        return loadBean().getAppId();
    }

    public String getWebUrl() {
        return loadBean().getWebUrl();
    }

    public boolean isProxy() {
        return loadBean().isProxy();
    }
}
