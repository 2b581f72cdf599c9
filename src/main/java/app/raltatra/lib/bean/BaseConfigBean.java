/*
 * Gson fills these fields by name from the stored /a/c result; a missing key leaves its field null
 * or false.
 */
package app.raltatra.lib.bean;

public class BaseConfigBean {
    private String appId;
    private String webUrl;
    private boolean proxy;

    public String getAppId() {
        return appId;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public boolean isProxy() {
        return proxy;
    }
}
