/*
 * Attaches view lookups, click routing and result handling for this screen to LoginActivity.
 * onCreate installs annotationHelper, registers this activity with it before super.onCreate, then
 * restores the previous notifier and inflates the layout. Each setContentView overload notifies
 * annotationHelper, which calls onViewChanged to bind fields, attach click listeners and call
 * initViews. onActivityResult turns a result for request code 1 into an onRelationPicked call, and
 * LoginIntentBuilder makes intents aimed at this class and starts them for a result when a
 * fragment or Activity can do so.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginActivity_ extends LoginActivity implements HasViews, OnViewChangedListener {
    /**
     * Held per instance so the notify calls below reach only this activity's onViewChanged,
     * whatever notifier is current globally.
     */
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    /**
     * Injection runs before super.onCreate. setContentView comes afterwards, and each overload
     * calls annotationHelper.notifyViewChanged(this).
     */
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier receives annotationHelper here and gets the returned value back after
        // super.onCreate, so this pairing covers only that call.
        OnViewChangedNotifier previousValue = OnViewChangedNotifier.replaceNotifier(this.annotationHelper);
        // Registration is static and lands on the notifier current at this moment, which the
        // preceding replaceNotifier call has made annotationHelper.
        this.initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousValue);
        // Runs after the previous notifier is restored; the overrides notify annotationHelper
        // directly, so binding does not depend on which notifier is current globally.
        this.setContentView(R.layout.activity_login);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Meets the HasViews contract; onViewChanged looks every id up through this, so the search
        // covers the content view set just before.
        return this.findViewById(id);
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.annotationHelper.notifyViewChanged((HasViews) this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.annotationHelper.notifyViewChanged((HasViews) this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        this.annotationHelper.notifyViewChanged((HasViews) this);
    }

    /**
     * Intents from this builder name LoginActivity_ rather than LoginActivity, so the started
     * screen goes through the binding and result handling in this class.
     */
    public static LoginActivity_.LoginIntentBuilder builder(Context context) {
        return new LoginActivity_.LoginIntentBuilder(context);
    }

    public void onViewChanged(HasViews finder) {
        // Each lookup yields null when the id is not in activity_login, leaving that field null.
        this.userNameInput = (EditText) finder.internalFindViewById(R.id.etUserName);
        this.passwordInput = (EditText) finder.internalFindViewById(R.id.etPassWord);
        this.agreementText = (TextView) finder.internalFindViewById(R.id.tvShiyongtiaokuan);
        this.inputLayout = (LinearLayout) finder.internalFindViewById(R.id.input_layout);
        this.inputArrow = (ImageButton) finder.internalFindViewById(R.id.input_arrow);
        this.inputArrowLayout = (RelativeLayout) finder.internalFindViewById(R.id.input_arrow_layout);
        this.versionNameText = (TextView) finder.internalFindViewById(R.id.version_name);
        this.regionLayout = (LinearLayout) finder.internalFindViewById(R.id.login_select_region);
        this.regionNameText = (TextView) finder.internalFindViewById(R.id.login_select_region_name);
        // The login button is not stored; it and the three views below all forward to
        // onViewClicked, which receives the clicked view as its argument.
        View view = finder.internalFindViewById(R.id.tvLogin);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    LoginActivity_.this.onViewClicked(view);
                }
            });
        }

        // The null check means a missing agreement view just leaves the field null with no
        // listener, instead of throwing here.
        if (this.agreementText != null) {
            this.agreementText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    LoginActivity_.this.onViewClicked(view);
                }
            });
        }

        if (this.inputArrowLayout != null) {
            this.inputArrowLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    LoginActivity_.this.onViewClicked(view);
                }
            });
        }

        if (this.inputArrow != null) {
            this.inputArrow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    LoginActivity_.this.onViewClicked(view);
                }
            });
        }

        // Called after every field and listener above is in place.
        this.initViews();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled; any other code passes through with nothing done beyond
        // the super call.
        switch (requestCode) {
            case 1:
                // A null intent or one with no extras becomes an empty Bundle, so getInt returns
                // its default 0 instead of throwing; a result sent with no data therefore gives
                // onRelationPicked(resultCode, 0).
                Bundle extras = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
                int position = extras.getInt("position");
                // resultCode is passed on as received, so onRelationPicked also sees cancelled
                // results and has to decide what they mean.
                this.onRelationPicked(resultCode, position);
            default:
        }
    }

    public static class LoginIntentBuilder extends org.androidannotations.api.builder.ActivityIntentBuilder<LoginActivity_.LoginIntentBuilder> {
        /**
         * Checked first in startForResult; its branch is the only one that passes no options
         * bundle.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public LoginIntentBuilder(Context context) {
            super(context, LoginActivity_.class);
        }

        /**
         * The first available starter is used, in this order: support fragment, platform fragment,
         * then the context when it is an Activity. Only these three carry the request code.
         */
        public PostActivityStarter startForResult(int requestCode) {
            if (this.supportFragment != null) {
                this.supportFragment.startActivityForResult(this.intent, requestCode);
            } else if (this.fragment != null) {
                this.fragment.startActivityForResult(this.intent, requestCode, this.lastOptions);
            } else if (this.context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) this.context, this.intent, requestCode, this.lastOptions);
            } else {
                // Started this way nothing comes back to onActivityResult; only the intent and
                // lastOptions are used.
                this.context.startActivity(this.intent, this.lastOptions);
            }

            // Returned from every branch and always wraps the builder's context, even when a
            // fragment did the starting.
            return new PostActivityStarter(this.context);
        }
    }
}
