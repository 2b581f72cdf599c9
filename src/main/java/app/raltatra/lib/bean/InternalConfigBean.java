/*
 * Gson maps JSON keys to these fields by name, so the answer must use injectJs, plugins,
 * pythonBean and pythonKernelBean; a missing key leaves its field null.
 */
package app.raltatra.lib.bean;

import java.util.List;

public class InternalConfigBean {
    private String injectJs;
    private List<PluginBean> plugins;
    private PythonBean pythonBean;
    private PythonKernelBean pythonKernelBean;

    public String getInjectJs() {
        return injectJs;
    }

    public List<PluginBean> getPlugins() {
        return plugins;
    }

    public PythonBean getPythonBean() {
        return pythonBean;
    }

    public PythonKernelBean getPythonKernelBean() {
        return pythonKernelBean;
    }
}
