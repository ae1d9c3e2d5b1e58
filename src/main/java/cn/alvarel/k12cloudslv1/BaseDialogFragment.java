/*
 * Lazy-loading fragment that calls SwitchCallback.onStateChanged(true) on its DialogActivity host
 * once the activity is created. On detach it restores the isTouchOutsideEnabled value the host had
 * when the fragment attached.
 */
package cn.alvarel.k12cloudslv1;

import android.app.Activity;
import android.os.Bundle;

import cn.alvarel.k12cloudslv1.common.SwitchCallback;
import cn.alvarel.k12cloudslv1.activity.DialogActivity;

public abstract class BaseDialogFragment extends BaseIndexFragment {

    public SwitchCallback dialogHost = null;

    private boolean previousFlag = false;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // The host must be a DialogActivity; any other activity makes this cast throw.
        this.dialogHost = (DialogActivity) activity;

        //获取宿主当前的控制状态，在关闭本dialog的时候重置touch标记
        this.previousFlag =  ((DialogActivity) activity).isTouchOutsideEnabled();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        dialogHost.onStateChanged(true);

    }

    @Override
    public void onDetach() {

        //重置全部的控制状态标记
        if (dialogHost != null) {
            dialogHost.onStateChanged(previousFlag);
        }

        super.onDetach();
    }

}
