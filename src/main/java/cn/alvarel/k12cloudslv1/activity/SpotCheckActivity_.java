package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.k12cloudslv1.R;

import org.androidannotations.api.a.d;
import org.androidannotations.api.b.b;
import org.androidannotations.api.b.c;

/**
 * 随机点名界面.
 *
 */
public final class SpotCheckActivity_ extends SpotCheckActivity
    implements org.androidannotations.api.b.a, b
{

    /**
     * Held for the activity's whole life; each setContentView overload below passes this activity
     * to it once the layout is in place.
     */
    private final c onViewChangedNotifier_ = new c();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // previousNotifier is put back right after super.onCreate, so the swap covers only init_
        // and the superclass onCreate.
        c previousNotifier = c.a(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        c.a(previousNotifier);
        // The layout is set only after super.onCreate returns, so findViewById, and with it b,
        // finds no views before this line.
        setContentView(R.layout.activity_randon);
    }

    @Override
    public <T extends View> T b(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        c.a((b) this);
        // Extras are read before super.onCreate, so fields filled by readExtras are already set
        // while it runs.
        readIntentExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.a((org.androidannotations.api.b.a) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.a((org.androidannotations.api.b.a) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.a((org.androidannotations.api.b.a) this);
    }

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public void a(org.androidannotations.api.b.a hasViews) {
        topbarIcon = hasViews.b(R.id.topbar_left_icon);
        randomButton = hasViews.b(R.id.Btn_random);
        specifiedButton = hasViews.b(R.id.Btn_zhiding);
        showOnIcon = hasViews.b( R.id.isShow);
        showOffIcon = hasViews.b(R.id.isShow_2);
        if (specifiedButton!= null) {
            specifiedButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SpotCheckActivity_.this.onButtonClick(view);
                    }

                });
        }
        if (randomButton!= null) {
            randomButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SpotCheckActivity_.this.onButtonClick(view);
                    }

                });
        }
        initViews();
    }

    /**
     * readExtras runs whether or not the intent carries extras; the check on extras_ has an empty
     * body.
     */
    private void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
        }
        readExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readIntentExtras();
    }

    public static class IntentBuilder
        extends org.androidannotations.api.a.a< SpotCheckActivity_.IntentBuilder >
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, SpotCheckActivity_.class);
        }

        @Override
        public d a(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(c, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(c, requestCode, a);
                } else {
                    if (b instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) b), c, requestCode, a);
                    } else {
                        b.startActivity(c, a);
                    }
                }
            }
            return new d(b);
        }

    }

}
