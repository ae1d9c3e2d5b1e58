/*
 * Shares one Toast: getInstance builds it from the first context given, and the static showMessage
 * and cancel reuse it, so a new message replaces the text rather than queuing another toast.
 * showMessage does nothing before getInstance has run or for an empty message.
 */
package cn.alvarel.k12cloudslv1.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 单例Toast
 */

public class SingleToast {
    public static Toast toast;
    private static volatile SingleToast instance = null;
    public static SingleToast getInstance(Context context) {
        if (instance == null) {
            synchronized (SingleToast.class) {
                if (instance == null) {
                    instance = new SingleToast(context);
                }
            }
        }

        return instance;
    }

    private SingleToast(Context context) {
        toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Toast.setText needs the standard message view, so the view of a makeText toast is
        // borrowed.
        toast.setView(Toast.makeText(context,"",Toast.LENGTH_SHORT).getView());
    }

    public static void showMessage(String message){
        if(toast != null && !TextUtils.isEmpty(message)){
            toast.setText(message);
            toast.show();
        }
    }

    public static void cancel(){
        if(toast != null){
            toast.cancel();
        }
    }
}
