/*
 * Runs GET requests on the caller's thread through the shared client and hands the result to a
 * typed callback. A callback subclass fixes its result type once, when it is constructed, by
 * reading its own generic superclass. get then parses the body as BaseResult of that type and
 * calls onFailure or onResponse, both on the calling thread and before get returns.
 */
package app.raltatra.lib.http;

import app.raltatra.lib.bean.BaseResult;
import app.raltatra.lib.utils.GsonUtils;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Request;
import okhttp3.Response;

/** Synchronous requests to the app's server. */
public class AceOkHttp {
    private static final AceOkHttp sInstance = new AceOkHttp();

    public static AceOkHttp getInstance() {
        return sInstance;
    }

    /**
     * Returns the body, or null when the request fails or the server answers with an error code.
     * A callback, when given, gets the body parsed as BaseResult of its type argument, or the
     * failure.
     */
    public <T> String get(String url, RequestCallBackWithType<T> callBack) {
        String body;
        BaseResult<T> result = null;
        Request request = new Request.Builder().url(url).build();
        try (Response response = SharedOkhttp.getInstance().getDefaultClient().newCall(request).execute()) {
            // An error code becomes an IOException so it takes the same path as a network failure;
            // a 404, for example, reaches onFailure as "HTTP 404 for " followed by the URL.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            body = response.body().string();
            if (callBack != null) {
                // Parsing happens inside the try, so malformed JSON also ends in onFailure. An
                // empty body makes Gson return null, which onResponse then receives.
                result = GsonUtils.getInstance().fromJson(body, callBack.resultType);
            }
        } catch (IOException | JsonParseException e) {
            if (callBack != null) {
                callBack.onFailure(e);
            }
            return null;
        }
        // onResponse runs after the response is closed and outside the try, so an exception it
        // throws is not passed to onFailure; it goes to the caller.
        if (callBack != null) {
            callBack.onResponse(result);
        }
        return body;
    }

    /**
     * The concrete class must extend this one directly with a concrete type argument: extends
     * RequestCallBackWithType<BaseConfigBean> gives BaseResult<BaseConfigBean>. A class that
     * extends it raw fails with ClassCastException when constructed.
     */
    public abstract static class RequestCallBackWithType<T> {
        // BaseResult<T>, with T read from the subclass's type argument.
        final Type resultType = TypeToken.getParameterized(BaseResult.class,
                ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]).getType();

        public abstract void onResponse(BaseResult<T> result);

        public abstract void onFailure(Throwable e);
    }
}
