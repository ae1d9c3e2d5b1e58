/*
 * Binds TiaokuanWebviewFragment's web view field and wires its close control to onCloseClicked.
 * onCreate installs this instance's notifier while init_ registers the instance as a listener,
 * then restores the previous one. onViewCreated fires the notifier, and onViewChanged then finds
 * the views in contentView_. onCreateView falls back to inflating fragment_tiaokuan_webview when
 * the parent returns no view, and onDestroyView releases both the root view and webView.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.ProgressWebView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TiaokuanWebviewFragment_
    extends TiaokuanWebviewFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registration in init_ must happen while this notifier is installed, so it
        // sits between the two replace calls.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int viewId) {
        // Returns null once the view is destroyed or before it exists.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(viewId));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_tiaokuan_webview, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // webView stays null until a new view is created and bound again.
        webView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        webView = ((ProgressWebView) hasViews.internalFindViewById(R.id.fragment_tiaokuan_webview));
        // The close view has no field of its own; if the layout lacks Tclose, no listener is set
        // and onCloseClicked is never reached.
        View view_close = hasViews.internalFindViewById(R.id.Tclose);
        if (view_close!= null) {
            view_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCloseClicked();
                }
            });
        }
    }

}
