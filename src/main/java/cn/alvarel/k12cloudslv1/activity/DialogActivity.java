/*
 * Hosts one dialog-style fragment inside a window sized to part of the screen. The fragment is
 * chosen by the "bundle_type" int in the "bundle_extra" bundle. initViews reuses a fragment
 * already in the container, and otherwise adds the chosen one on the back stack. Back and
 * popOrFinish share one path: pop while more than one entry is stacked, otherwise finish.
 * Fragments report open or closed state through onStateChanged, which switches whether a tap
 * outside the window closes it.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.BaseDialogFragment;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.common.SwitchCallback;
import cn.alvarel.k12cloudslv1.fragment.LoginUsersFragment_;
import cn.alvarel.k12cloudslv1.fragment.LoginUsersInMainFragment_;
import cn.alvarel.k12cloudslv1.fragment.TiaokuanWebviewFragment_;
import cn.alvarel.k12cloudslv1.fragment.UserSettingFragment_;
import cn.alvarel.k12cloudslv1.fragment.WenjuanXinzengFragment_;
import cn.alvarel.k12cloudslv1.response.RelationModel;
import cn.alvarel.k12cloudslv1.utils.DisplayUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_dialog)
public class DialogActivity extends BaseActivity implements SwitchCallback {

    /**
     * Stays null when the intent has no "bundle_extra", and showFragmentForType reads from it
     * directly.
     */
    private Bundle extraBundle;
    private FragmentManager fragmentManager;
    private BaseDialogFragment dialogFragment;
    private RelationModel relationModel;
    private boolean touchOutsideEnabled = false;

    @ViewById(R.id.dialog_root)
    LinearLayout rootLayout;

    @AfterViews
    void initViews() {
        readExtras();
        fragmentManager = getSupportFragmentManager();
        // After the activity is recreated the fragment manager restores the earlier fragment, so
        // it is reused instead of adding a second one on top.
        if (fragmentManager.findFragmentById(R.id.id_content) instanceof BaseDialogFragment) {
            dialogFragment = (BaseDialogFragment)fragmentManager.findFragmentById(R.id.id_content);
            return;
        }
        showFragmentForType();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        adjustLayoutSize();
    }

    private void showFragmentForType() {
        // Types 101 to 105 each map to one fragment; any other value leaves fragment null, and
        // addFragment then adds nothing.
        int bundleType = extraBundle.getInt("bundle_type");
        // Only the 102 fragment uses this model.
        relationModel = (RelationModel)extraBundle.getSerializable("bundle_model");
        BaseDialogFragment fragment = null;

        switch (bundleType) {
            case 101:
                fragment = TiaokuanWebviewFragment_.newInstance();
                break;

            case 102:
                fragment = LoginUsersFragment_.newInstance(relationModel);
                break;

            case 103:
                fragment = WenjuanXinzengFragment_.newInstance();
                break;

            case 104:
                fragment = LoginUsersInMainFragment_.newInstance();
                break;

            case 105:
                fragment = UserSettingFragment_.newInstance();
                break;
        }
        addFragment(fragment);
    }

    private void addFragment(BaseDialogFragment fragment) {
        if (fragment == null) {
            return;
        }

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.id_content, fragment);
        // Even the first fragment goes on the back stack, so the count is 1 while only it is
        // shown.
        transaction.addToBackStack(null);
        transaction.commit();
        dialogFragment = fragment;
    }

    @Override
    public void popOrFinish() {
        // With exactly one entry, popping would leave an empty container, so the activity finishes
        // instead. Two or more entries pop back to the previous fragment.
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void finishDialog() {
        finish();
    }

    @Override
    public void onStateChanged(boolean isOpen) {
        // Kept in a field so isTouchOutsideEnabled can report the value last passed to
        // setFinishOnTouchOutside.
        touchOutsideEnabled = isOpen;
        setFinishOnTouchOutside(isOpen); //设置外部点击可退出
    }

    private void readExtras() {
        extraBundle = getIntent().getBundleExtra("bundle_extra");
    }

    /**
     * Back goes through the same pop-or-finish path as popOrFinish.
     */
    @Override
    public void onBackPressed() {
        popOrFinish();
    }

    private void adjustLayoutSize() {
        // The cast assumes rootLayout sits directly in a FrameLayout.
        FrameLayout.LayoutParams ll = (FrameLayout.LayoutParams)rootLayout.getLayoutParams();
        int[] size = DisplayUtil.getScreenSize(this);
        // Width is half of the first screen dimension and height 80% of the second, truncated:
        // {1920, 1200} gives 960 by 960.
        ll.width = (int)(size[0] * 0.5);
        ll.height = (int)(size[1] * 0.8);
        rootLayout.setLayoutParams(ll);
    }

    /**
     * 获取外部点击是否可退出的参数
     */
    public boolean isTouchOutsideEnabled() {
        return touchOutsideEnabled;
    }
}
