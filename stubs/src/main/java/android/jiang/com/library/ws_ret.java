package android.jiang.com.library;

import com.google.gson.annotations.Expose;

/**
 * Replacement for the unserved library android.jiang.com.library (an OkHttp wrapper):
 * the status and message of a call, handed to onFail/onNoData (and parsed like a model when a
 * callback asks for it as its result type).
 */
public class ws_ret {

    @Expose
    private int status;
    @Expose
    private String msg;

    public ws_ret(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return status + " " + msg;
    }
}
