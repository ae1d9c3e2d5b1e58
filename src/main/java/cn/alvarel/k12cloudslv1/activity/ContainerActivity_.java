/*
 * The concrete class that ContainerActivity is started as. onCreate registers it on its own
 * notifier and runs super.onCreate. Setting the layout then makes the notifier call onViewChanged,
 * which only runs initViews because no views are bound into fields. IntentBuilder_ builds intents
 * aimed at this subclass.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.k12cloudslv1.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that runs initViews once the layout is set. It is the class the intent builder starts.
 */
public final class ContainerActivity_
    extends ContainerActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Private to this instance. Each setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener is registered on this instance's notifier while it is current. The previous
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Only registers the listener. The parent reads its bundle later, inside initViews.
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, which calls initViews. The fragment is
        // therefore added during onCreate.
        setContentView(R.layout.activity_container);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast. The caller's target type must match the view found.
        return ((T) findViewById(id));
    }

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload notifies after the parent sets the content, so initViews runs after every
        // content change. The fragment-manager check in showFragmentForType stops a second add.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Only a Context entry point exists, so a fragment passes its host activity.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews provider) {
        // initViews works from the intent and the fragment manager, so nothing is looked up
        // through the provider.
        initViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * startForResult tries these two fragments in turn before the context. Both stay null for
         * a builder made from a Context.
         */
        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, ContainerActivity_.class);
        }

        /**
         * Preference order is support fragment, then platform fragment, then Activity context. A
         * non-Activity context starts without a result.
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
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The same context is wrapped for calls made after the start.
            return new PostActivityStarter(context);
        }

    }

}
