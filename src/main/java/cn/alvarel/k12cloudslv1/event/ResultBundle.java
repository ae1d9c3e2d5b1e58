/*
 * Pairs an integer result code with an optional Bundle of extras. Extras stays null when the
 * one-argument constructor is used.
 */
package cn.alvarel.k12cloudslv1.event;

import android.os.Bundle;

public class ResultBundle {
    private int code;
    private Bundle extras;

    public ResultBundle(int code) {
        this.code = code;
    }

    public ResultBundle(int code, Bundle extras) {
        this.code = code;
        this.extras = extras;
    }

    public int getCode() {
        return code;
    }

    public Bundle getExtras() {
        return extras;
    }
}
