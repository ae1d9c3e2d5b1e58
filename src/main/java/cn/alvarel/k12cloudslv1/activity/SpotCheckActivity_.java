/*
 * Hooks the spot-check screen into the view lifecycle. onCreate reads the launch extras and
 * inflates activity_randon. The view-change notification that follows fills the view fields,
 * points both pick buttons at onButtonClick and then calls initViews. Because extras are read
 * before the layout exists, initViews can rely on whatever readExtras stored. IntentBuilder starts
 * the screen from a support fragment, a platform fragment, an Activity or a plain Context.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.k12cloudslv1.R;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * 随机点名界面.
 *
 */
public final class SpotCheckActivity_ extends SpotCheckActivity
    implements org.androidannotations.api.view.HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance. Each setContentView overload fires it, so onViewChanged
     * looks the view fields up again against whatever content is now installed.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static register call in init_ attaches to whichever notifier is current. This
        // activity's notifier is swapped in first so registration lands on it, and the previous
        // one is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here fires onViewChanged, so view lookup and initViews always run after init_
        // has already read the extras.
        setContentView(R.layout.activity_randon);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookup used by onViewChanged. The generic return lets each typed field be assigned
        // without a cast, and an id missing from the layout yields null.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        readIntentExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notify only after the superclass has installed the content, so the lookups in
        // onViewChanged see the new view tree.
        onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        backIcon = hasViews.internalFindViewById(R.id.topbar_left_icon);
        btnRandom = hasViews.internalFindViewById(R.id.Btn_random);
        btnZhiding = hasViews.internalFindViewById(R.id.Btn_zhiding);
        isShow = hasViews.internalFindViewById( R.id.isShow);
        isShow2 = hasViews.internalFindViewById(R.id.isShow_2);
        // A layout without this id leaves the field null, and the button then gets no click
        // handler instead of failing.
        if (btnZhiding!= null) {
            btnZhiding.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SpotCheckActivity_.this.onButtonClick(view);
                    }

                });
        }
        if (btnRandom!= null) {
            btnRandom.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SpotCheckActivity_.this.onButtonClick(view);
                    }

                });
        }
        // Runs after every field above is assigned, so initViews can use all of them.
        initViews();
    }

    private void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
        }
        // readExtras runs whether or not the intent carries an extras bundle.
        readExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replacement intent re-runs readExtras so later reads see its values. The views are not
        // looked up again.
        super.setIntent(newIntent);
        readIntentExtras();
    }

    public static class IntentBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder< SpotCheckActivity_.IntentBuilder >
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, SpotCheckActivity_.class);
        }

        /**
         * Launcher priority is a support fragment, then a platform fragment, then an Activity
         * context through ActivityCompat. The support-fragment call does not pass lastOptions.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so this falls back to a
                        // plain start and requestCode goes unused.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
