/*
 * Generated subclass that connects ShoudongConnectFragment's fields to its layout. onCreate
 * registers the instance with its own notifier, and onCreateView inflates the layout when the base
 * class returns no view. onViewCreated fires the notifier, which calls onViewChanged to look up
 * the three text fields and the button and to route button clicks to onConnectClick. onDestroyView
 * drops every view reference.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.alvarel.k12cloudslv1.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShoudongConnectFragment_
        extends ShoudongConnectFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this instance's one only while registering, so the
        // listener lands on onViewChangedNotifier_; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerAaHelper(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no view exists, that is before onCreateView or after onDestroyView.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_shoudong_connect, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets the destroyed view hierarchy be collected while the fragment
        // instance itself lives on.
        contentView_ = null;
        ipEdit = null;
        portEdit = null;
        lportEdit = null;
        connectButton = null;
    }

    private void registerAaHelper(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ipEdit = ((EditText) hasViews.internalFindViewById(R.id.fragment_connect_ip_ed));
        portEdit = ((EditText) hasViews.internalFindViewById(R.id.fragment_connect_port_ed));
        lportEdit = ((EditText) hasViews.internalFindViewById(R.id.fragment_connect_lport_ed));
        connectButton = ((Button) hasViews.internalFindViewById(R.id.fragment_connect_btn));
        // The click listener is attached only if the layout actually contains the button.
        if (connectButton != null) {
            connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShoudongConnectFragment_.this.onConnectClick(view);
                }
            });
        }
    }

}
