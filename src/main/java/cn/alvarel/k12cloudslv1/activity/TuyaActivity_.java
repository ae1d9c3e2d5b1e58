/*
 * Subclasses TuyaActivity to bind its views and click handlers by resource id, and to build
 * intents that open it. onCreate installs this instance's OnViewChangedNotifier, registers the
 * activity as a listener, runs the superclass onCreate, restores the previous notifier, and then
 * sets the activity_tuya layout. Each setContentView overload forwards to the superclass and then
 * notifies listeners. That is how onViewChanged runs once the layout exists: it fills the
 * inherited view fields, routes every click to onToolClick, and finally calls initViews.
 * IntentBuilder chooses how to launch from the fragment or context it was created with.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.BadgeView;
import cn.alvarel.k12cloudslv1.widget.IconTextView;
import cn.alvarel.k12cloudslv1.widget.canvasview.PinchZoomCanvasView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TuyaActivity_
    extends TuyaActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered while this activity's onCreate runs. Calling
     * notifyViewChanged on it is what triggers onViewChanged after a layout is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier the current one, so the registration in injectHelper lands on it
        // rather than on whatever notifier was active. The old one is kept and put back after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectHelper(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, after the listener is registered. The overridden setContentView
        // can then fire onViewChanged, which fills the view fields before initViews runs.
        setContentView(R.layout.activity_tuya);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the type the caller expects. An id that is not in the layout yields
        // null.
        return ((T) findViewById(id));
    }

    private void injectHelper(Bundle savedInstanceState) {
        // Registers this activity with whichever notifier is current, which onCreate has just set
        // to onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the superclass call ensures the views exist when onViewChanged looks
        // them up. The same ordering holds in the two other overloads.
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

    public static TuyaActivity_.IntentBuilder intentBuilder(Context context) {
        return new TuyaActivity_.IntentBuilder(context);
    }

    /**
     * Launches from a support fragment, so startForResult delivers the result to that fragment
     * instead of its activity.
     */
    public static TuyaActivity_.IntentBuilder intentBuilder(android.support.v4.app.Fragment supportFragment) {
        return new TuyaActivity_.IntentBuilder(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fills the superclass fields by id. An id absent from the current layout leaves its field
        // null, and these assignments do not check for that, unlike the listener blocks below.
        canvasView = ((PinchZoomCanvasView) hasViews.internalFindViewById(R.id.canvas_view));
        closeView = ((TextView) hasViews.internalFindViewById(R.id.close));
        editIcon = ((BadgeView) hasViews.internalFindViewById(R.id.icon_edit));
        editLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.edit_layout));
        rootLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.root_layout));
        penIcon = ((BadgeView) hasViews.internalFindViewById(R.id.icon_pen));
        rectangleIcon = ((BadgeView) hasViews.internalFindViewById(R.id.icon_rectangle));
        resetIcon = ((BadgeView) hasViews.internalFindViewById(R.id.icon_reset));
        undoIcon = ((BadgeView) hasViews.internalFindViewById(R.id.icon_undo));
        rotationIcon = ((BadgeView) hasViews.internalFindViewById(R.id.icon_rotation));
        moveIcon = ((BadgeView) hasViews.internalFindViewById(R.id.icon_move));
        colorIcon = ((BadgeView) hasViews.internalFindViewById(R.id.icon_color));
        moreTaskIcon = ((IconTextView) hasViews.internalFindViewById(R.id.icon_more_task));
        {
            // Each block fetches the view again and attaches a listener only when the view exists.
            // All ten click targets (close and the nine icon views) forward to onToolClick, which
            // receives the clicked view.
            View view = hasViews.internalFindViewById(R.id.close);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TuyaActivity_.this.onToolClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.icon_edit);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TuyaActivity_.this.onToolClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.icon_pen);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TuyaActivity_.this.onToolClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.icon_rectangle);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TuyaActivity_.this.onToolClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.icon_undo);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TuyaActivity_.this.onToolClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.icon_reset);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TuyaActivity_.this.onToolClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.icon_move);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TuyaActivity_.this.onToolClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.icon_rotation);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TuyaActivity_.this.onToolClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.icon_more_task);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TuyaActivity_.this.onToolClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.icon_color);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TuyaActivity_.this.onToolClick(view);
                    }

                }
                );
            }
        }
        // Runs last, so initViews sees every field assigned and every listener attached.
        initViews();
    }

    /**
     * Builds the intent for TuyaActivity_, with extras added through the inherited builder
     * methods. TuyaPagerActivity uses it as intentBuilder(this).extra(...).start().
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<TuyaActivity_.IntentBuilder>
    {

        private android.app.Fragment appFragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, TuyaActivity_.class);
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            // Takes the context from the fragment's current activity, so the fragment must be
            // attached when the builder is created.
            super(fragment.getActivity(), TuyaActivity_.class);
            supportFragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Chooses the launcher in priority order: support fragment, then framework fragment,
            // then the context itself. The support-fragment path passes no options bundle, so
            // lastOptions is not used there.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (appFragment!= null) {
                    appFragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // Only an Activity can receive a result. Any other context, such as an
                    // application context, just starts the activity, and requestCode has no
                    // effect.
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent , requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Wraps the launching context for any follow-up call the caller chains after starting.
            return new PostActivityStarter(context);
        }

    }

}
