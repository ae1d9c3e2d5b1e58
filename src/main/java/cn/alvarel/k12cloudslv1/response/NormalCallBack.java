/*
 * Abstract adapter over HttpCallBack. It gives empty bodies to onBefore, onAfter, onFinishResponse
 * and onNoData, and leaves onSuccess and onFail abstract, so a subclass must implement only those
 * two and can override the rest when needed.
 */
package cn.alvarel.k12cloudslv1.response;

import android.jiang.com.library.callback.HttpCallBack;
import android.jiang.com.library.ws_ret;

import okhttp3.Response;

public abstract class NormalCallBack<Z> extends HttpCallBack<Z> {

    @Override
    public void onBefore() {

    }

    @Override
    public void onAfter() {

    }

    @Override
    public void onFinishResponse(Response response) {

    }


    // 业务信息
    @Override
    public abstract void onSuccess(Z obj);

    /**
     * Stays abstract, so every concrete subclass must handle failures through the ws_ret result.
     */
    @Override
    public abstract void onFail(ws_ret result);

    /**
     * Empty: a no-data result is ignored unless a subclass overrides this.
     */
    @Override
    public void onNoData(ws_ret result) {

    }
}
