/*
 * Subclass that binds the views, click handlers and extras of DatiStatisticActivity in a fixed
 * order. onCreate installs its own notifier, registers itself and reads the extras before
 * super.onCreate runs, then restores the previous notifier. setContentView then fires
 * onViewChanged, which looks up the views, attaches onTypeClick to both type buttons and finally
 * calls initViews. setIntent reads the extras again, and the nested builder starts the screen for
 * a result from a support fragment, a framework fragment or a context.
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
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.IconTextView;
import cn.alvarel.k12cloudslv1.widget.flowlayout.TagFlowLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DatiStatisticActivity_
    extends DatiStatisticActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier only around super.onCreate makes the registration in
        // injectDependencies target this instance's notifier; the old one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Calling this after super.onCreate triggers onViewChanged, so the views are bound and
        // initViews runs only once the extras have been read.
        setContentView(R.layout.activity_dati_statistic);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to whatever view type the caller expects; a wrong type fails when the
        // result is used.
        return ((T) findViewById(id));
    }

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
    }

    /**
     * Each setContentView overload re-runs onViewChanged, so replacing the layout rebinds the
     * fields and calls initViews again.
     */
    @Override
    public void setContentView(int layoutResID) {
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

    public static DatiStatisticActivityBuilder intentBuilder(Context context) {
        return new DatiStatisticActivityBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews provider) {
        // The fields must be assigned before initViews, which uses backButton, titleView and
        // flowLayout right away.
        flowLayout = ((TagFlowLayout) provider.internalFindViewById(R.id.flowlayout));
        backButton = ((IconTextView) provider.internalFindViewById(R.id.normal_topbar_back));
        titleView = ((TextView) provider.internalFindViewById(R.id.normal_topbar_title));
        {
            View view = provider.internalFindViewById(R.id.tvZhuguan);
            View view_keguan = provider.internalFindViewById(R.id.tvKeguan);
            // Listeners are attached only to buttons present in the layout; both route to
            // onTypeClick, which switches on the view id.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        DatiStatisticActivity_.this.onTypeClick(view);
                    }

                }
                );
            }
            if (view_keguan != null) {
                view_keguan.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        DatiStatisticActivity_.this.onTypeClick(view);
                    }

                }
                );
            }
        }
        // Runs last, after every field and listener is in place.
        initViews();
    }

    /**
     * Reads the extras into the parent's fields through readExtras; this runs before
     * super.onCreate and again on each setIntent.
     */
    private void injectExtras() {
        if (getIntent().getExtras()!= null) {
        }
        readExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        // The new intent is set first so readExtras reads its extras rather than the old ones.
        super.setIntent(newIntent);
        injectExtras();
    }

    public static class DatiStatisticActivityBuilder
        extends ActivityIntentBuilder<DatiStatisticActivityBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public DatiStatisticActivityBuilder(Context context) {
            super(context, DatiStatisticActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries the support fragment first, then the framework fragment, then an Activity
            // context through ActivityCompat. Any other context uses plain startActivity, which
            // gives no result.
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
            return new PostActivityStarter(context);
        }

    }

}
