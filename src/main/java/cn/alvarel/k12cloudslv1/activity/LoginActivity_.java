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

import org.androidannotations.api.a.d;
import org.androidannotations.api.b.a;
import org.androidannotations.api.b.b;
import org.androidannotations.api.b.c;

public final class LoginActivity_ extends LoginActivity implements a, b {
    private final c annotationHelper = new c();

    /**
     * Injection runs before super.onCreate. setContentView comes afterwards, and each overload
     * calls annotationHelper.a(this).
     */
    public void onCreate(Bundle savedInstanceState) {
        // c.a receives annotationHelper here and gets the returned value back after
        // super.onCreate, so this pairing covers only that call.
        c previousValue = c.a(this.annotationHelper);
        this.initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        c.a(previousValue);
        this.setContentView(R.layout.activity_login);
    }

    public <T extends View> T b(int id) {
        return this.findViewById(id);
    }

    private void initInjection(Bundle savedInstanceState) {
        c.a((b) this);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.annotationHelper.a((a) this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.annotationHelper.a((a) this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        this.annotationHelper.a((a) this);
    }

    public static LoginActivity_.LoginIntentBuilder builder(Context context) {
        return new LoginActivity_.LoginIntentBuilder(context);
    }

    /**
     * All view fields are assigned before initViews is called last. findViewById returns null for
     * ids absent from the layout, which is why each listener below is null-checked.
     */
    public void a(a finder) {
        this.userNameInput = (EditText) finder.b(R.id.etUserName);
        this.passwordInput = (EditText) finder.b(R.id.etPassWord);
        this.agreementText = (TextView) finder.b(R.id.tvShiyongtiaokuan);
        this.inputLayout = (LinearLayout) finder.b(R.id.input_layout);
        this.inputArrow = (ImageButton) finder.b(R.id.input_arrow);
        this.inputArrowLayout = (RelativeLayout) finder.b(R.id.input_arrow_layout);
        this.versionNameText = (TextView) finder.b(R.id.version_name);
        this.regionLayout = (LinearLayout) finder.b(R.id.login_select_region);
        this.regionNameText = (TextView) finder.b(R.id.login_select_region_name);
        // tvLogin is not kept in a field, only its listener is attached. All four clickable views
        // share onViewClicked, which receives the clicked view.
        View view = finder.b(R.id.tvLogin);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    LoginActivity_.this.onViewClicked(view);
                }
            });
        }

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

        this.initViews();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled here. Any other code gets just the super call.
        switch (requestCode) {
            case 1:
                // A null result intent, or one with no extras, becomes an empty Bundle. getInt
                // then returns 0, so position 0 is passed.
                Bundle extras = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
                int position = extras.getInt("position");
                // The result code is passed through unchanged, including a cancelled result.
                this.onRelationPicked(resultCode, position);
            default:
        }
    }

    public static class LoginIntentBuilder extends org.androidannotations.api.a.a<LoginActivity_.LoginIntentBuilder> {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public LoginIntentBuilder(Context context) {
            super(context, LoginActivity_.class);
        }

        /**
         * The first available starter is used, in this order: support fragment, platform fragment,
         * then b when it is an Activity. Only these three carry the request code.
         */
        public d a(int requestCode) {
            if (this.supportFragment != null) {
                this.supportFragment.startActivityForResult(this.c, requestCode);
            } else if (this.fragment != null) {
                this.fragment.startActivityForResult(this.c, requestCode, this.a);
            } else if (this.b instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) this.b, this.c, requestCode, this.a);
            } else {
                // Plain startActivity takes no request code, so no result returns to
                // onActivityResult on this path.
                this.b.startActivity(this.c, this.a);
            }

            return new d(this.b);
        }
    }
}
