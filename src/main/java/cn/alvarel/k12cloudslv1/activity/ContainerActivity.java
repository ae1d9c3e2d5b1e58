/*
 * After the layout is in place, initViews reads the launch bundle and then picks and adds the
 * fragment. Later, onBackPressed defers to whatever callback the hosted fragment has registered.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.fragment.WenJuanDiaoChaFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * Full-screen host of one fragment, chosen by bundle_type in the "bundle_extra" bundle, which is
 * also handed to the fragment as its arguments. A hosted fragment can take over the back key.
 */
@EActivity(R.layout.activity_container)
public class ContainerActivity extends BaseActivity {

    /**
     * 返回键交给所承载的页面处理
     */
    public interface BackPressedCallback {
        /**
         * Runs instead of the default back handling, so the implementer decides whether the screen
         * closes.
         */
        void onBack();
    }

    private Bundle extraBundle;
    /**
     * Only one callback is kept. Setting another replaces it, and setting null brings back the
     * default back behaviour.
     */
    private BackPressedCallback backPressedCallback;

    @AfterViews
    void initViews() {
        readExtras();
        showFragmentForType();
    }

    private void readExtras() {
        // Null when the intent has no bundle under that key, which showFragmentForType treats as
        // nothing to show.
        extraBundle = getIntent().getBundleExtra("bundle_extra");
    }

    /**
     * Type 1000 is the questionnaire. Another type, or no bundle, adds nothing. A fragment already
     * restored by the fragment manager is not added twice.
     */
    private void showFragmentForType() {
        if (extraBundle == null || getSupportFragmentManager().findFragmentById(R.id.id_content) != null) {
            return;
        }
        Fragment fragment = null;
        // getInt gives 0 for a missing bundle_type, which matches no case.
        switch (extraBundle.getInt("bundle_type")) {
            case 1000:
                fragment = WenJuanDiaoChaFragment.newInstance();
                break;
        }
        if (fragment == null) {
            return;
        }
        // The whole extra bundle becomes the fragment's arguments, so everything the caller put in
        // it reaches the fragment.
        fragment.setArguments(extraBundle);
        getSupportFragmentManager().beginTransaction().add(R.id.id_content, fragment).commit();
    }

    public void setBackPressedCallback(BackPressedCallback backPressedCallback) {
        this.backPressedCallback = backPressedCallback;
    }

    @Override
    public void onBackPressed() {
        if (backPressedCallback != null) {
            backPressedCallback.onBack();
        } else {
            super.onBackPressed();
        }
    }
}
