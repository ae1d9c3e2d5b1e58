/*
 * A subclass of CollectAnswerActivity that intents target. onCreate registers it on its own
 * notifier and reads the extras before super.onCreate. Setting the layout then triggers
 * onViewChanged, which binds the tag layout, the top bar, the two collect buttons and the remind
 * layout, routes four clickable views to onButtonClick, and calls initViews. setIntent re-reads
 * the extras when the intent changes. IntentBuilder_ starts the activity from a Context or a
 * support fragment.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.IconTextView;
import cn.alvarel.k12cloudslv1.widget.flowlayout.TagFlowLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the views and button clicks of CollectAnswerActivity, reads its extras, and supplies the
 * intent builder that starts it.
 */
public final class CollectAnswerActivity_
    extends CollectAnswerActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Fired by every setContentView overload below, so views are rebound after each content
     * change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in so the registration inside init_ lands on this instance. The previous
        // notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The ids, names and send body are loaded before the parent's onCreate and before any view
        // is bound.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This layout call is what causes onViewChanged, so views are bound only from here on.
        setContentView(R.layout.activity_collect_answer);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // No type check happens here. A wrong target type fails at the caller's cast.
        return ((T) findViewById(id));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the parent call means the lookups find the new views.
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

    public static CollectAnswerActivity_.IntentBuilder_ intent(Context context) {
        return new CollectAnswerActivity_.IntentBuilder_(context);
    }

    /**
     * The fragment's host activity becomes the context, and the fragment is kept so it can receive
     * the result.
     */
    public static CollectAnswerActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new CollectAnswerActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A failed lookup gives a null field. Listeners are added only to non-null views.
        this.collectTagLayout = ((TagFlowLayout) hasViews.internalFindViewById(R.id.rlvCollect));
        this.backButton = ((IconTextView) hasViews.internalFindViewById(R.id.normal_topbar_back));
        this.titleView = ((TextView) hasViews.internalFindViewById(R.id.normal_topbar_title));
        this.collectButton = ((TextView) hasViews.internalFindViewById(R.id.tvCollect));
        this.collectAgainButton = ((TextView) hasViews.internalFindViewById(R.id.tvCollectAgain));
        this.remindLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_remind));
        // The close view is not kept in a field; only its click is routed to onButtonClick.
        View close = hasViews.internalFindViewById(R.id.close);
        // The close view, back button and both collect buttons share one handler, and
        // onButtonClick receives the clicked view.
        View[] clickViews = new View[] {close, this.backButton, this.collectButton, this.collectAgainButton};
        for (View clickView : clickViews) {
            if (clickView!= null) {
                clickView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        CollectAnswerActivity_.this.onButtonClick(view);
                    }
                }
                );
            }
        }
        // initViews runs once the fields and listeners are set.
        initViews();
    }

    private void injectExtras_() {
        // readExtras reads the class, module, course, press and book ids, the names, uuid and send
        // body from the intent's extras, so it runs only when there are extras.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            readExtras();
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Only the extras are refreshed; views and listeners stay as they were bound. If the new
        // intent has no extras, the earlier values remain.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CollectAnswerActivity_.IntentBuilder_>
    {

        /**
         * Set only through the fragment constructor. It stays null for a Context builder.
         */
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CollectAnswerActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), CollectAnswerActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Checked in order: support fragment, then an Activity context with options, then a
            // plain start with no result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }
            // Built on the same context for calls made after the start.
            return new PostActivityStarter(context);
        }

    }

}
