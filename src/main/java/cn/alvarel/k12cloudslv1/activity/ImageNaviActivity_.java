/*
 * Binds the image navigation screen to its layout. onCreate registers the activity with a private
 * notifier, runs the parent's onCreate, then sets the layout. The resulting onViewChanged callback
 * fills eleven parent fields: top bar, image view, badge, thumbnail list, buttons, icons and
 * texts. It then routes clicks on six of them to one handler and finally calls initViews. The
 * nested builder starts the screen from a context and can ask for a result.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.BadgeView;
import cn.alvarel.k12cloudslv1.widget.IconTextView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImageNaviActivity_ extends ImageNaviActivity implements HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this activity. setContentView fires it, and it calls back onViewChanged on
     * the listener registered in injectExtras.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in injectExtras goes to whichever notifier is current, so this one is
        // installed first and the previous one restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewInjector);
        injectExtras(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers the notifier, so every field below is bound before
        // onCreate returns.
        setContentView(R.layout.activity_image_navigation);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's type; an id absent from the current layout yields null.
        return ((T) findViewById(id));
    }

    private void injectExtras(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(((OnViewChangedListener) this));
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        viewInjector.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged(((HasViews) this));
    }

    public static ImageNaviActivity_.IntentBuilder intentBuilder(Context context) {
        return new ImageNaviActivity_.IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Each lookup depends on the ids existing in the layout that was just set; missing ones
        // leave the field null.
        super.topBar = ((RelativeLayout) finder.internalFindViewById(R.id.image_navi_topbar));
        super.naviImage = ((SimpleDraweeView) finder.internalFindViewById(R.id.image_navi_dv));
        super.editBadge = ((BadgeView) finder.internalFindViewById(R.id.icon_edit_tv));
        super.thumbnailList = ((RecyclerView) finder.internalFindViewById(R.id.image_navi_rv));
        super.backButton = ((Button) finder.internalFindViewById(R.id.img_back_btn));
        super.advanceButton = ((Button) finder.internalFindViewById(R.id.img_advace_btn));
        super.titleBackIcon = ((IconTextView) finder.internalFindViewById(R.id.normal_topbar_back));
        super.actionBarIcon = ((IconTextView) finder.internalFindViewById(R.id.imagenavi_action_bar));
        super.titleText = ((TextView) finder.internalFindViewById(R.id.normal_topbar_title));
        super.rightText = ((TextView) finder.internalFindViewById(R.id.normal_topbar_righttext));
        super.upDownIcon = ((IconTextView) finder.internalFindViewById(R.id.up_down_tv));
        // Listeners are attached only to views that were found. A null field is skipped instead of
        // causing a NullPointerException.
        if (editBadge!= null) {
            editBadge.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // All six listeners pass the clicked view to the same onViewClicked, which
                    // receives the view and can tell the sources apart by it.
                    ImageNaviActivity_.this.onViewClicked(view);
                }

            });
        }
        if (backButton!= null) {
            backButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ImageNaviActivity_.this.onViewClicked(view);
                }

            });
        }
        if (advanceButton!= null) {
            advanceButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ImageNaviActivity_.this.onViewClicked(view);
                }

            });
        }
        if (titleBackIcon!= null) {
            titleBackIcon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ImageNaviActivity_.this.onViewClicked(view);
                }

            });
        }
        if (actionBarIcon!= null) {
            actionBarIcon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ImageNaviActivity_.this.onViewClicked(view);
                }

            });
        }
        if (upDownIcon!= null) {
            upDownIcon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ImageNaviActivity_.this.onViewClicked(view);
                }

            });
        }
        // Called after all fields and listeners are in place, so initViews can use any of them.
        initViews();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<ImageNaviActivity_.IntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        /**
         * The given context is used both to build the intent and as the fallback launcher in
         * startForResult.
         */
        public IntentBuilder(Context context) {
            super(context, ImageNaviActivity_.class);
        }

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
            // Wraps the same context so the caller can chain further calls after starting.
            return new PostActivityStarter(context);
        }

    }

}
