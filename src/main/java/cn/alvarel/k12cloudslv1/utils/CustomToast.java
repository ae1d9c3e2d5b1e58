/*
 * Builds a Toast centered on screen whose view is inflated from layoutId, with the TextView
 * R.id.toast_msg showing the text; show() then displays it. The layout must contain that id, or
 * setText fails on a null view.
 */
package cn.alvarel.k12cloudslv1.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.k12cloudslv1.R;

/**
 * 自定义toast
 */
public class CustomToast {
    private Toast toast;

    private Handler handler = new Handler();

    private TextView messageView;

    private String message;

    private boolean enabled = true;

    /**
     * Silences the lint check that setDuration takes a Toast LENGTH constant, since 5 * 1000 is
     * passed.
     */
    @SuppressLint("WrongConstant")
    public CustomToast(Context context, int layoutId, String text) {
        message = text;
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
        messageView = (TextView) view.findViewById(R.id.toast_msg);
        messageView.setText(text);

        Log.i("ToastUtil", "Toast start...");

        if (toast != null) {
            toast.cancel();
        } else {
            toast = new Toast(context);
            Log.i("ToastUtil", "Toast create...");
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(5 * 1000);
        toast.setView(view);
    }

    /**
     * 显示Toast
     */
    public void show() {

        toast.show();
        Log.i("ToastUtil", "Toast show...");
    }

}
