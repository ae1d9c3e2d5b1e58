/*
 * Binds OnlineNameListActivity to its layout and intent extras. onCreate puts its own notifier in
 * place, registers itself as the view listener and reads extras through loadStudents before the
 * base onCreate runs, then sets the layout. Each setContentView overload notifies the listener.
 * onViewChanged then fills the title, back, list and list-title fields, attaches the refresh
 * handler and calls initViews. setIntent re-runs the extras step, and the nested builder makes an
 * intent aimed at this class and starts it from a fragment, an activity or a plain context.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.IconTextView;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OnlineNameListActivity_ extends OnlineNameListActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value returned here is passed back to replaceNotifier right after super.onCreate, so the swap
        // covers only initAnnotations and the base onCreate.
        OnViewChangedNotifier previousOEInjector = OnViewChangedNotifier.replaceNotifier(injector);
        initAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousOEInjector);
        setContentView(R.layout.activity_online_name_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void initAnnotations(Bundle savedInstanceState) {
        // This runs while injector is the current notifier, so the registration lands on injector
        // rather than on whatever notifier was current before onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        loadStudents();
    }

    @Override
    public void setContentView(int resId) {
        super.setContentView(resId);
        // Passed on only after super.setContentView, so lookups through internalFindViewById(id) find the inflated
        // views. Every overload keeps this order.
        injector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged((HasViews) this);
    }

    public static OnlineNameListIntentBuilder intentBuilder(Context context) {
        return new OnlineNameListIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All four fields are assigned before initViews is called below, so initViews can rely on
        // them. An id missing from the layout leaves its field null.
        topBarTitle = (TextView) hasViews.internalFindViewById(R.id.normal_topbar_title);
        topBarBack = (IconTextView) hasViews.internalFindViewById(R.id.normal_topbar_back);
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.online_name_list_recycler);
        listTitle = (TextView) hasViews.internalFindViewById(R.id.online_name_list_title);
        {
            View view = hasViews.internalFindViewById(R.id.online_refresh);
            // The refresh handler is attached only when the layout contains that id. Without it
            // the screen simply has no refresh action.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OnlineNameListActivity_.this.onRefreshClick(view);
                    }
                });
            }
        }
        initViews();
    }

    private void loadStudents() {
        {
            Bundle extras_ = getIntent().getExtras();
            if (extras_ != null) {
            }
        }
        // readExtras runs at creation and again on each setIntent, so it reads whichever intent is
        // current at that moment.
        readExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // super.setIntent stores the new intent first, so getIntent inside loadStudents returns
        // the new one and the extras are re-read from it.
        loadStudents();
    }

    public static class OnlineNameListIntentBuilder extends org.androidannotations.api.builder.ActivityIntentBuilder<OnlineNameListIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public OnlineNameListIntentBuilder(Context context) {
            super(context, OnlineNameListActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launch target is picked in this order: support fragment, then framework
            // fragment, then the context. A context that is not an Activity cannot receive a
            // result, so that path starts the activity plainly and requestCode is not used.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }

            return new PostActivityStarter(context);
        }

    }

}
