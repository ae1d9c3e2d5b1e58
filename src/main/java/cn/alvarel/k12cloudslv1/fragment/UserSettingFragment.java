/*
 * Settings dialog with a back button and a switch that shows and stores a "hardware closed"
 * preference through Utils. onActivityCreated closes through dialogHost on back, then sets the
 * switch from the stored value before it attaches the change listener.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseDialogFragment;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.widget.switchbutton.SwitchButton;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_user_setting_layout)
public class UserSettingFragment extends BaseDialogFragment {


    public static UserSettingFragment newInstance() {
        Bundle args = new Bundle();
        UserSettingFragment_ fragment = new UserSettingFragment_();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Bound by UserSettingFragment_ once the view exists.
     */
    @ViewById(R.id.tvBack)
    TextView backButton;

    @ViewById(R.id.graphics_switch_btn)
    SwitchButton graphicsSwitch;

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHost.popOrFinish();
            }
        });
        // Set before the listener is attached, so this initial state is never written back as a
        // change.
        graphicsSwitch.setChecked(Utils.isHardwareClosed(getActivity()));
        graphicsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is stored at once; checked means hardware closed.
                Utils.setHardwareClosed(getActivity(),isChecked);
            }
        });
    }

}
