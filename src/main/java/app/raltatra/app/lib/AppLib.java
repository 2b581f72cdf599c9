/*
 * Reports an event to the app's server without waiting for the answer. The name and payload are
 * wrapped in a JSON object, serialized with the shared Gson and posted through the shared OkHttp
 * client. HostLib.init must have run before this, because the URL is built from its host.
 */
package app.raltatra.app.lib;

import android.util.Log;

import app.raltatra.lib.HostLib;
import app.raltatra.lib.http.SharedOkhttp;
import app.raltatra.lib.utils.GsonUtils;

import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AppLib {

    /** Posts {"name":..,"payload":..} to the server's /a/e; returns at once, a failure is only logged. */
    public static void sendEvent(String name, String payload) {
        JsonObject event = new JsonObject();
        event.addProperty("name", name);
        event.addProperty("payload", payload);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), GsonUtils.getInstance().toJson(event));
        Request request = new Request.Builder().url(HostLib.getHost() + "/a/e").post(body).build();
        // The callback runs on one of OkHttp's dispatcher threads, not on the caller's thread.
        SharedOkhttp.getInstance().getDefaultClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("AppLib", "sendEvent " + name + " failed", e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The response is closed without being read, which gives its connection back to
                // the client's pool; nothing in the answer is used.
                response.close();
            }
        });
    }
}
