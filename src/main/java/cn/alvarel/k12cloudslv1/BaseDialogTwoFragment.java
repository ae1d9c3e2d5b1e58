/*
 * Base for dialog fragments with a titleless window sized to half the screen width and 80% of its
 * height. Subclasses supply getLayoutId and loadData. The hooks run in this order: onPrepare in
 * onCreate, onContentViewCreated in onCreateView, loadData in onActivityCreated, then sizing in
 * onStart. The inflated view is kept when the fragment's view is created again.
 */
package cn.alvarel.k12cloudslv1;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.alvarel.k12cloudslv1.rxsupport.RxDialogFragment;
import cn.alvarel.k12cloudslv1.utils.SingleToast;

public abstract class BaseDialogTwoFragment extends RxDialogFragment {

    public View contentView;

    public ProgressDialog progressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        onPrepare();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // 去掉dialog的标题栏
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Inflated only the first time; later onCreateView calls reuse the same view, so its state
        // carries over.
        if (contentView == null) {
            contentView = inflater.inflate(getLayoutId(), container, false);
        }

        // A reused view may still sit in its previous container, and a view cannot have two
        // parents, so it is detached first.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }

        // 所有view创建完毕时
        onContentViewCreated(contentView);

        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 动态设置对话框的大小
        // 获取屏幕的宽和高
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // 设置dialog的长宽
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.5), (int) (dm.heightPixels * 0.8));
        }
    }

    /**
     * 所有contentView的view创建以后
     */
    public void onContentViewCreated(View contentView) {

    }

    /**
     * onCreate 时调用一次
     */
    @UiThread
    public void onPrepare() {

    }

    public abstract @LayoutRes
    int getLayoutId();

    @UiThread
    public abstract void loadData();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadData();

    }

    /**
     * Unchecked cast: the type the caller assigns to decides E, and a mismatch throws
     * ClassCastException at that assignment.
     */
    public final <E extends View> E findView(View contentView, int id) {

        return (E) contentView.findViewById(id);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {

        SingleToast.cancel();

        dismissProgressDialog();

        super.onDestroy();
    }

}
