/*
 * Binds WJDCFragment's view fields. onCreate registers this object on a private notifier, and
 * onCreateView inflates fragment_wjdc and keeps the root. onViewCreated then fires the notifier so
 * onViewChanged looks each field up by id, and onDestroyView clears the root and every bound
 * field. Views are therefore usable from onViewCreated until onDestroyView.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;

import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WJDCFragment_ extends WJDCFragment implements HasViews, OnViewChangedListener {

    private View rootView;
    private final OnViewChangedNotifier viewRegistry = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The private notifier is current only while registering and while super.onCreate runs, so
        // the listener attaches to viewRegistry. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousRegistry = OnViewChangedNotifier.replaceNotifier(viewRegistry);
        registerCallbacks(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousRegistry);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return (rootView == null) ? null : (T)rootView.findViewById(id);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Falls back to inflating fragment_wjdc when the superclass supplies no view.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_wjdc, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the view fields are null, so request callbacks that arrive later and touch
        // views find null.
        rootView = null;
        topLayout = null;
        avatarImage = null;
        nameText = null;
        leftRecycler = null;
        rightRecycler = null;
        contentLayout = null;
    }

    private void registerCallbacks(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens here, before onActivityCreated starts the first load.
        viewRegistry.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        topLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.top_linear);
        avatarImage = (SimpleDraweeView) hasViews.internalFindViewById(R.id.img);
        nameText = (TextView) hasViews.internalFindViewById(R.id.name);
        leftRecycler = (RecyclerView) hasViews.internalFindViewById(R.id.recycler_left);
        rightRecycler = (RecyclerView) hasViews.internalFindViewById(R.id.recycler_right);
        contentLayout = (LinearLayout) hasViews.internalFindViewById(R.id.content);
    }
}
