package android.jiang.com.library.callback;

import android.jiang.com.library.ws_ret;

import okhttp3.Response;

/**
 * Replacement for the unserved library android.jiang.com.library (an OkHttp wrapper):
 * the callback of a request. T, the type argument a subclass gives, is the type the response
 * body is parsed into (String keeps the body text). OkHttpRequest calls, in this order:
 * onBefore (calling thread), onFinishResponse (worker thread, before the body is read), then on
 * the main thread one of onSuccess / onNoData / onFail, and last onAfter.
 */
public abstract class HttpCallBack<T> {

    public void onBefore() {
    }

    public void onAfter() {
    }

    public void onFinishResponse(Response response) {
    }

    public abstract void onSuccess(T result);

    public abstract void onFail(ws_ret result);

    public void onNoData(ws_ret result) {
    }

    /** Download progress in percent (0..100). */
    public void onProgress(long progress) {
    }
}
