/*
 * AndroidAnnotations subclass that supplies the LoginUsersFragment view and binds its five widget
 * fields. In onCreate it registers itself on its own notifier, and onCreateView keeps the root
 * view, inflating the default layout if needed. onViewCreated calls onViewChanged, which looks up
 * the widgets before onActivityCreated uses them. onDestroyView clears every reference again.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginUsersFragment_
        extends LoginUsersFragment
        implements HasViews, OnViewChangedListener {

    private View rootView;

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier comes back after super.onCreate, so only this fragment's
        // registration uses viewNotifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
        initAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups give null when the view does not exist yet or has already been destroyed.
        return (this.rootView == null ? null : (T) this.rootView.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // Used only when the base class creates no view. Attaching is left to the fragment
            // manager.
            rootView = inflater.inflate(R.layout.fragment_login_users, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clears the widget fields after the view is gone so they do not hold it in memory. They
        // are bound again on the next onViewCreated.
        super.onDestroyView();
        rootView = null;
        usersRecycler = null;
        avatarImage = null;
        nameText = null;
        kidText = null;
        backButton = null;
    }

    private void initAnnotations(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fields are bound after super.onViewCreated and before onActivityCreated, where the
        // parent reads them.
        this.viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If an id is missing from the layout, its field stays null, and the parent's
        // onActivityCreated would then fail on it.
        usersRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.dialog_users_recycle));
        avatarImage = ((ImageView) hasViews.internalFindViewById(R.id.dialog_users_img));
        nameText = ((TextView) hasViews.internalFindViewById(R.id.dialog_users_name));
        kidText = ((TextView) hasViews.internalFindViewById(R.id.dialog_users_kid));
        backButton = ((TextView) hasViews.internalFindViewById(R.id.dialog_users_back));
    }

}
