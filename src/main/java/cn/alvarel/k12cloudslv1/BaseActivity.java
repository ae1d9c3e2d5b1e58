/*
 * Base activity that adds itself to the ActivityStackManager on create and removes itself on
 * destroy, keeps one replaceable ProgressDialog and sends toasts through SingleToast. Touch
 * dispatch drops rapid repeated presses that ClickFilter flags. While touchEnabled is true, it
 * also hides the soft keyboard when a press lands outside the focused EditText. Dialog fragments
 * are shown under their own tag, or under their class name when they have none.
 */
package cn.alvarel.k12cloudslv1;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.alvarel.k12cloudslv1.rxsupport.RxAppCompatActivity;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.utils.ClickFilter;
import cn.alvarel.k12cloudslv1.utils.SingleToast;

public class BaseActivity extends RxAppCompatActivity {

    /**
     * Holds at most one dialog: showProgress dismisses the old one before replacing it, and
     * onDestroy dismisses whatever is still showing.
     */
    public ProgressDialog progressDialog;

    /** 触摸或点击其他地方是否收起键盘 */
    private boolean touchEnabled = true;

    public boolean getTouchEnabled() {
        return touchEnabled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //向任务栈管理器添加新的activity
        ActivityStackManager.getInstance().pushActivity(this);

    }

    @Override
    protected void onDestroy() {

        // Cleared before super.onDestroy so a pending toast and the dialog do not outlive this
        // window.
        SingleToast.cancel();

        dismissProgressDialog();

        super.onDestroy();

        //删除需要销毁的activity
        ActivityStackManager.getInstance().removeActivity(this);

    }

    public void showProgress(String title, String msg) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Created indeterminate and non-cancelable, then made cancelable by the back key but never
        // by a touch outside.
        progressDialog = ProgressDialog.show(this, title, msg, true, false);
        progressDialog.setCancelable(true);// 设置进度条是否可以按退回键取消
        progressDialog.setCanceledOnTouchOutside(false);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showWaitingDialog() {
        showProgress("", getString(R.string.action_waiting));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is inspected; move and up events always go straight to super.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            // 过滤快速连续的按下
            if (ClickFilter.isFastDoubleClick()) {
                // Returning true consumes the press without passing it to super, so no view
                // receives it.
                return true;
            }

            // 不需要收起键盘
            if (!getTouchEnabled()) {
                return super.dispatchTouchEvent(ev);
            }
            // Focus is read before dispatch, so the check uses the view that held focus before
            // this press.
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the view is an EditText and the press falls outside its window
     * rectangle; a null or non-EditText view gives false. The bounds are strict, so a press
     * exactly on an edge counts as outside. Example: an EditText at (100, 200) sized 300x50 spans
     * x 100..400 and y 200..250, so (150, 220) gives false and (50, 220) gives true.
     */
    private boolean isTouchOutsideEditText(View view, MotionEvent event) {
        boolean result = false;
        if (view != null && view instanceof EditText) {
            int[] l = { 0, 0 };
            view.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // click EditText while keyboard is shown.
            } else {
                result = true;
            }
        }
        return result;
    }

    private void hideKeyboard(IBinder token) {
        // A null token, as from a detached view, skips the call; HIDE_NOT_ALWAYS leaves the
        // keyboard up if the user opened it explicitly.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @UiThread
    public void showToast(String msg) {

        SingleToast.showMessage(msg);

    }

    public boolean isSocketConnected() {
        return SocketSender.getInstance().isConnected();
    }

    /**
     * 显示 对话框
     *
     * @param options 对话框，没有 tag 时以类名作为 tag
     */
    public void showDialog(BaseDialogTwoFragment options) {
        String tag;
        // With no tag set, every instance of one dialog class shares its simple class name as the
        // tag.
        if (options.getTag() != null) {
            tag = options.getTag();
        } else {
            tag = options.getClass().getSimpleName();
        }
        showDialogWithTag(options, tag);
    }

    /**
     * 显示 对话框
     *
     * @param options 对话框
     * @param tag     对话框 tag
     */
    public void showDialogWithTag(BaseDialogTwoFragment options, String tag) {
        options.show(getFragmentManager(), tag);
    }

}
