/*
 * Filled by Gson from the internal configuration. Once the urls list is turned into an array, its
 * fields match what DownloadUtils.downloadFile takes.
 */
package app.raltatra.lib.bean;

import java.util.List;

/** A proxy archive the server offers: its version, the URLs to try in order and its MD5. */
public class PythonBean {
    private String version;
    private List<String> urls;
    private String md5;

    public String getVersion() {
        return version;
    }

    public List<String> getUrls() {
        return urls;
    }

    public String getMd5() {
        return md5;
    }
}
