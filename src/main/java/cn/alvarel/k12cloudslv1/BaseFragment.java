/*
 * Base fragment that keeps one replaceable ProgressDialog on its activity and dismisses it, along
 * with any SingleToast, in onDestroy. It also offers toast and socket-state helpers.
 */
package cn.alvarel.k12cloudslv1;

import android.app.ProgressDialog;
import android.support.annotation.UiThread;

import cn.alvarel.k12cloudslv1.rxsupport.RxFragment;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.utils.SingleToast;

public class BaseFragment extends RxFragment {


    public ProgressDialog progressDialog;

    public void showProgress(String title, String msg) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Needs an attached activity, since getActivity() supplies the dialog's context; the
        // dialog is indeterminate and can be cancelled by the back key but not by an outside
        // touch.
        progressDialog = ProgressDialog.show(getActivity(), title, msg, true, false);
        progressDialog.setCancelable(true);// 设置进度条是否可以按退回键取消
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Like showProgress with an empty title, except the caller decides whether the back key can
     * cancel it.
     */
    public void showProgressCancelable(String msg, boolean isCancelable) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(getActivity(), "", msg, true, false);
        progressDialog.setCancelable(isCancelable);// 设置进度条是否可以按退回键取消
        progressDialog.setCanceledOnTouchOutside(false);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {

        // Done before super.onDestroy so the toast and dialog do not outlive the fragment.
        SingleToast.cancel();

        dismissProgressDialog();

        super.onDestroy();

    }

    public void showWaitingDialog() {
        showProgress("", getString(R.string.action_waiting));
    }

    @UiThread
    public void showToast(String msg) {

        SingleToast.showMessage(msg);

    }

    public boolean isSocketConnected() {
        return SocketSender.getInstance().isConnected();
    }
}
