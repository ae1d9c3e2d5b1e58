/*
 * Subclass of ShoudongConnectActivity that binds its annotated views and clicks. onCreate installs
 * this instance's view-change notifier and calls super.onCreate with it active, then restores the
 * previous notifier and sets the layout. Each setContentView overload fires the notifier, which
 * calls onViewChanged. That method looks up every field by id and routes the connect, disconnect
 * and back clicks to onButtonClick. Only then does it call initViews, so initViews always runs
 * with the views in place.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.IconTextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShoudongConnectActivity_
    extends ShoudongConnectActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_shoudong_connect);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers this activity as the listener on whichever notifier is active, which at this
        // point is onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content-view change re-runs onViewChanged, which re-binds the fields and runs
        // initViews again.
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        topbarTitle = ((TextView) hasViews.internalFindViewById(R.id.normal_topbar_title));
        allLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.shoudong_connect_all_lt));
        backIcon = ((IconTextView) hasViews.internalFindViewById(R.id.normal_topbar_back));
        connectLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.shoudong_connect_lt));
        ipEdit = ((EditText) hasViews.internalFindViewById(R.id.shoudong_connect_ip_ed));
        portEdit = ((EditText) hasViews.internalFindViewById(R.id.shoudong_connect_port_ed));
        lportEdit = ((EditText) hasViews.internalFindViewById(R.id.shoudong_connect_lport_ed));
        connectButton = ((Button) hasViews.internalFindViewById(R.id.shoudong_connect_btn));
        disconnectLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.shoudong_disconnect_lt));
        ipText = ((TextView) hasViews.internalFindViewById(R.id.shoudong_connect_ip_tv));
        portText = ((TextView) hasViews.internalFindViewById(R.id.shoudong_connect_port_TV));
        lportText = ((TextView) hasViews.internalFindViewById(R.id.shoudong_connect_lport_tv));
        disconnectButton = ((Button) hasViews.internalFindViewById(R.id.shoudong_disconnect_btn));
        // Each listener is attached only if its view exists in the current layout; all three
        // forward to the same onButtonClick switch.
        if (connectButton!= null) {
            connectButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ShoudongConnectActivity_.this.onButtonClick(view);
                }
            });
        }
        if (disconnectButton!= null) {
            disconnectButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ShoudongConnectActivity_.this.onButtonClick(view);
                }
            });
        }
        if (backIcon!= null) {
            backIcon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ShoudongConnectActivity_.this.onButtonClick(view);
                }
            });
        }
        // Called after binding, so initViews sees non-null views whenever the layout contains
        // them.
        this.initViews();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type must match the view's real class, or a
        // ClassCastException is thrown where the result is used.
        return ((T) findViewById(id));
    }

}
