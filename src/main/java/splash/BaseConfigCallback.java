/*
 * HTTP callback for the base-config request that hands the returned bean to the AppConfig
 * singleton on success and prints the error on failure.
 */
package splash;

import android.util.Log;

import app.raltatra.lib.AppConfig;
import app.raltatra.lib.bean.BaseConfigBean;
import app.raltatra.lib.bean.BaseResult;
import app.raltatra.lib.http.AceOkHttp;

public final class BaseConfigCallback extends AceOkHttp.RequestCallBackWithType<BaseConfigBean> {
    @Override
    public void onResponse(BaseResult<BaseConfigBean> result) {
        AppConfig.getInstance().save(result.getResult());
        Log.d("SplashActivity", "requestBaseConfig Success!");
    }

    @Override
    public void onFailure(Throwable e) {
        // Nothing is saved on failure, so AppConfig keeps whatever it already held.
        e.printStackTrace();
    }
}
