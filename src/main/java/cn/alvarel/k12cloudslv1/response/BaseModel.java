/*
 * Read-only holder of the server envelope, where the type argument T decides what data becomes. A
 * missing key leaves status at 0 and msg and data as null.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

/**
 * The server's envelope: {"status": 200, "msg": "...", "data": T}.
 */
public class BaseModel<T> {
    @Expose private int status;
    @Expose private String msg;
    @Expose private T data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
