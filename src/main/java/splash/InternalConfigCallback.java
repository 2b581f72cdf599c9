/*
 * HTTP callback for the internal-config request; on success it stores the bean in the
 * InternalConfig singleton, whose inject script and plugin list SplashLaunchTask later reads.
 */
package splash;

import android.util.Log;

import app.raltatra.lib.InternalConfig;
import app.raltatra.lib.bean.BaseResult;
import app.raltatra.lib.bean.InternalConfigBean;
import app.raltatra.lib.http.AceOkHttp;

public final class InternalConfigCallback extends AceOkHttp.RequestCallBackWithType<InternalConfigBean> {
    @Override
    public void onResponse(BaseResult<InternalConfigBean> result) {
        InternalConfig.getInstance().save(result.getResult());
        Log.d("SplashActivity", "requestInternalConfig Success!");
    }

    @Override
    public void onFailure(Throwable e) {
        e.printStackTrace();
    }
}
