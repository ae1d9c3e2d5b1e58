/*
 * Subclass of RecordPCScreenActivity that binds the parent's view fields once a content view is
 * set, and offers an intent builder for launching the screen. During onCreate it briefly installs
 * its own OnViewChangedNotifier as the current one, registers itself there, runs the parent's
 * onCreate, restores the previous notifier and then sets the record screen layout. Every
 * setContentView overload notifies listeners. That notification reaches onViewChanged, which looks
 * up eleven views into the parent's fields and then calls initViews.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.IconTextView;

public final class RecordPCScreenActivity_
    extends RecordPCScreenActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Owned by this activity; only the setContentView overloads below fire it, so view binding
     * happens exactly when a layout is set.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must wrap both the listener registration and super.onCreate, so that
        // registration made there lands in this activity's notifier and not in whichever one was
        // current before.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        restoreInstanceState(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier before setContentView keeps other objects' registrations
        // separate, because notifyViewChanged is called on the field directly.
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the parent's onCreate has finished, so initViews (via
        // onViewChanged) runs only after that setup.
        setContentView(R.layout.activity_record_pcscreen);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong target type surfaces as a ClassCastException where the caller
        // assigns the result, not here.
        return ((T) findViewById(id));
    }

    private void restoreInstanceState(Bundle savedInstanceState) {
        // Runs while onViewChangedNotifier_ is the current notifier (see onCreate), so this
        // activity becomes its listener.
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(((org.androidannotations.api.view.OnViewChangedListener) this));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notify only after super.setContentView, so the looked-up views exist; the other two
        // overloads follow the same order.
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

    public static RecordPCScreenActivity_.RecordPCScreenIntentBuilder getIntentBuilder(Context context) {
        return new RecordPCScreenActivity_.RecordPCScreenIntentBuilder(context);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // Fills the parent's fields by id; an id missing from the layout leaves its field null
        // without any error here.
        historyLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.record_history_layout));
        historyRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.record_history));
        stateButton = ((Button) hasViews.internalFindViewById(R.id.record_state));
        finishButton = ((Button) hasViews.internalFindViewById(R.id.record_finish));
        countdownView = ((TextView) hasViews.internalFindViewById(R.id.record_countdown));
        normalCenterLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.record_center_normal));
        timerCenterLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.record_center_timer));
        timerText = ((TextView) hasViews.internalFindViewById(R.id.record_timer_tv));
        editText = ((TextView) hasViews.internalFindViewById(R.id.record_edit_tv));
        backIcon = ((IconTextView) hasViews.internalFindViewById(R.id.record_back));
        socketStateText = ((TextView) hasViews.internalFindViewById(R.id.socket_state));
        // Called last so initViews can rely on all eleven fields having been assigned.
        initViews();
    }

    public static class RecordPCScreenIntentBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<RecordPCScreenActivity_.RecordPCScreenIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public RecordPCScreenIntentBuilder(Context context) {
            super(context, RecordPCScreenActivity_.class);
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            // Launch target is chosen in order: support fragment, platform fragment, the context
            // as an Activity, then a plain context. The support fragment path passes no options,
            // and the plain context path starts without a result, so requestCode is not used
            // there.
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new org.androidannotations.api.builder.PostActivityStarter(context);
        }

    }

}
