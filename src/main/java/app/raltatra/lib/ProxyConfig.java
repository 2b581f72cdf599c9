/*
 * Stores a proxy configuration as a JSON string in an MMKV store opened in multi-process mode, and
 * rebuilds a ProxyConfigBean from it on demand. Each getter reloads and reparses the stored
 * string, so it reflects the latest save.
 */
package app.raltatra.lib;

import app.raltatra.lib.bean.CProxyBean;
import app.raltatra.lib.bean.ProxyConfigBean;
import app.raltatra.lib.bean.VProxyBean;
import app.raltatra.lib.utils.GsonUtils;

import com.tencent.mmkv.MMKV;

public class ProxyConfig implements IStorage {

    private final MMKV mProxyConfig;

    public static final int TYPE_AUTO = 0;
    public static final int TYPE_PROXY = 1;
    public static final int TYPE_CF = 2;

    /**
     * The holder class creates the shared instance only when getInstance first touches it, and JVM
     * class initialization makes that happen once.
     */
    public static final class InstanceHolder {
        static final ProxyConfig instance = new ProxyConfig();

        private InstanceHolder() {}
    }

    public static ProxyConfig getInstance() {
        return InstanceHolder.instance;
    }

    public ProxyConfig() {
        mProxyConfig = MMKV.mmkvWithID(c.a_2.B(new byte[]{}, new byte[]{}),
                MMKV.MULTI_PROCESS_MODE);
    }

    /**
     * Parses the stored JSON on every call, so a caller needing several fields can call loadBean
     * once instead.
     */
    public CProxyBean getCProxyBean() {
        return loadBean().getCProxyBean();
    }

    public int getType() {
        return loadBean().getType();
    }

    public VProxyBean getVProxyBean() {
        return loadBean().getVProxyBean();
    }

    @Override
    public String getContent() {
        return mProxyConfig.getString(c.a_2.B(new byte[]{}, new byte[]{}), null);
    }

    // Falls back to an empty config when nothing has been stored yet
    public ProxyConfigBean loadBean() {
        String json = mProxyConfig.getString(c.a_2.B(new byte[]{}, new byte[]{}), null);
        ProxyConfigBean bean;
        if (json != null) {
            bean = GsonUtils.getInstance().fromJson(json, ProxyConfigBean.class);
        } else {
            bean = new ProxyConfigBean();
        }
        return bean;
    }

    @Override
    public Object load() {
        return loadBean();
    }

    public void save(ProxyConfigBean bean) {
        String json = GsonUtils.getInstance().toJson(bean);
        mProxyConfig.putString(c.a_2.B(new byte[]{}, new byte[]{}), json);
    }

    @Override
    public void save(Object bean) {
        // The cast throws ClassCastException for any other type, so IStorage callers must pass a
        // ProxyConfigBean.
        save((ProxyConfigBean)bean);
    }

    @Override
    public void saveContent(String content) {
        // Writes the string as given without checking it; it is only parsed later, by loadBean.
        mProxyConfig.putString(c.a_2.B(new byte[]{}, new byte[]{}), content);
    }

}
