/*
 * Concrete subclass of CountTimeActivity that binds its views and click handlers. onCreate
 * registers the instance as an OnViewChangedListener while its own notifier is installed, then
 * sets the layout. Every setContentView overload fires that notifier, which calls onViewChanged to
 * look up each view, attach clicks to onButtonClick and finally run initViews. The nested builder
 * creates the Intent that opens this class.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;
import cn.alvarel.k12cloudslv1.widget.switchbutton.SwitchButton;

public final class CountTimeActivity_
    extends CountTimeActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Notifier owned by this instance. It holds the listener registered in init_ and is told about
     * every content change.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in only around super.onCreate, so the registration made
        // in init_ lands on this instance's notifier. The previous notifier is then restored.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after onCreate triggers onViewChanged, so the views are bound and
        // initViews runs only from this point on.
        setContentView(cn.alvarel.k12cloudslv1.R.layout.actiivty_count_time);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The lookup that onViewChanged uses for every field.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(((org.androidannotations.api.view.OnViewChangedListener) this));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the layout is in place, so a later setContentView call
        // binds the fields again and runs initViews again.
        onViewChangedNotifier_.notifyViewChanged(((org.androidannotations.api.view.HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(((org.androidannotations.api.view.HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(((org.androidannotations.api.view.HasViews) this));
    }

    /**
     * Entry point for opening this screen from any Context.
     */
    public static CountTimeActivityIntentBuilder intent(Context context) {
        return new CountTimeActivityIntentBuilder(context);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        title = ((TextView) hasViews.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.normal_topbar_title));
        selectTimeLayout = ((RelativeLayout) hasViews.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.select_time_lt));
        minutePicker = ((NumberPickerView) hasViews.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.min_wheelview));
        secondPicker = ((NumberPickerView) hasViews.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.second_wheelview));
        countTimeText = ((TextView) hasViews.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.count_time_tv));
        finishButton = ((Button) hasViews.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.count_time_finish_btn));
        startButton = ((Button) hasViews.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.start_count_btn));
        pcScreenVisibleSwitch = ((SwitchButton) hasViews.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.pc_screen_visible_switch_btn));
        // A view missing from the layout is skipped, and no click listener is attached for it.
        View view_normal_topbar_back = hasViews.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.normal_topbar_back);
        if (view_normal_topbar_back!= null) {
            view_normal_topbar_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CountTimeActivity_.this.onButtonClick(view);
                }

            }
            );
        }
        if (finishButton!= null) {
            finishButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CountTimeActivity_.this.onButtonClick(view);
                }

            }
            );
        }
        if (startButton!= null) {
            startButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CountTimeActivity_.this.onButtonClick(view);
                }

            }
            );
        }
        // Runs last, after every field is assigned, because initViews reads the pickers, buttons
        // and switch.
        initViews();
    }

    /**
     * startForResult picks the launcher in this order: support fragment, framework fragment, then
     * the context.
     */
    public static class CountTimeActivityIntentBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<CountTimeActivityIntentBuilder>
    {

        private android.support.v4.app.Fragment fragment;
        private android.app.Fragment fragment_;

        public CountTimeActivityIntentBuilder(Context context) {
            super(context, CountTimeActivity_.class);
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // An Activity context starts for a result through ActivityCompat. Any other
                    // context falls back to startActivity, which drops the request code, so no
                    // result is delivered.
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new org.androidannotations.api.builder.PostActivityStarter(context);
        }

    }

}
