/*
 * Extends TimelySelectTypeActivity with AndroidAnnotations view binding and an intent builder.
 * onCreate registers the activity on its own notifier, runs the parent's onCreate and then sets
 * activity_timely_select_type. Any setContentView overload fires onViewChanged, which fills the
 * three view fields, wires the send button to onSendClick and calls initViews. The nested builder
 * targets this class and chooses how startForResult launches it.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.IconTextView;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TimelySelectTypeActivity_ extends TimelySelectTypeActivity implements org.androidannotations.api.view.HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        // init_ must run while onViewChangedNotifier_ is the current notifier; otherwise the
        // registration would land on the notifier installed before.
        init_(savedInstanceState);
        // The parent's onCreate reads the class_id extra here, before any view exists.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the swap still notifies this activity, because setContentView
        // calls notifyViewChanged on the instance field. View lookup, the send click wiring and
        // initViews therefore all happen after class_id has been read.
        setContentView(R.layout.activity_timely_select_type);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    public static TimelySelectTypeActivity_.TimelySelectTypeActivityBuilder_ intentBuilder_(Context context) {
        return new TimelySelectTypeActivity_.TimelySelectTypeActivityBuilder_(context);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // Each lookup yields null for an id that is missing from the layout. The send listener is
        // attached only when its view exists.
        backButton = (IconTextView) hasViews.internalFindViewById(R.id.normal_topbar_back);
        titleView = (TextView) hasViews.internalFindViewById(R.id.normal_topbar_title);
        questionList = (RecyclerView) hasViews.internalFindViewById(R.id.rlvQuestionType);
        View view_sendQuestion = hasViews.internalFindViewById(R.id.sendQuestion);
        if (view_sendQuestion != null) {
            view_sendQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSendClick(view);
                }
            });
        }
        // initViews runs after the fields are assigned, because it sets text on backButton and
        // titleView and fills questionList.
        initViews();
    }

    /**
     * Builds intents for this activity. The fragment fields choose the starter used in
     * startForResult.
     */
    public static class TimelySelectTypeActivityBuilder_ extends org.androidannotations.api.builder.ActivityIntentBuilder<TimelySelectTypeActivityBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public TimelySelectTypeActivityBuilder_(Context context) {
            super(context, TimelySelectTypeActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries the support fragment first, then the platform fragment, then the context. A
            // non-Activity context falls back to startActivity, so no result comes back and
            // requestCode goes unused.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(this.intent, requestCode);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(this.intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

    }
}
