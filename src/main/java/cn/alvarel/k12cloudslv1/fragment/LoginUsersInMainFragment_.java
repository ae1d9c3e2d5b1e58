/*
 * Generated subclass that binds the base fragment's view fields. It inflates the layout, registers
 * itself with a notifier during onCreate, and when onViewCreated fires, looks up each @ViewById id
 * in the root view. Because onViewCreated runs before onActivityCreated, the fields are already
 * set when the base class uses them, and onDestroyView clears them again.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;

import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginUsersInMainFragment_ extends LoginUsersInMainFragment implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes the registration in initInjection attach to
        // it rather than to whatever notifier was active. The previous notifier is restored
        // afterwards, so outer injections continue unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, instead of throwing.
        return ((rootView == null) ? null : ((T) rootView.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating the fragment's layout when the base class supplies no view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_login_users_in_main, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A fragment can outlive its view, for example on the back stack. Clearing the root and
        // every bound view keeps the fragment from holding on to a destroyed hierarchy.
        rootView = null;
        usersRecycler = null;
        avatarView = null;
        nameText = null;
        kidText = null;
        backText = null;
        settingText = null;
        checkUpdateText = null;
        exitLoginButton = null;
        versionText = null;
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, which fills the fields by looking them up in the rootView stored in
        // onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        usersRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.dialog_users_recycle));
        avatarView = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.dialog_users_img));
        nameText = ((TextView) hasViews.internalFindViewById(R.id.dialog_users_name));
        kidText = ((TextView) hasViews.internalFindViewById(R.id.dialog_users_kid));
        backText = ((TextView) hasViews.internalFindViewById(R.id.dialog_users_back));
        settingText = ((TextView) hasViews.internalFindViewById(R.id.dialog_users_setting));
        checkUpdateText = ((TextView) hasViews.internalFindViewById(R.id.check_update));
        exitLoginButton = ((Button) hasViews.internalFindViewById(R.id.dialog_main_exitlogin));
        versionText = ((TextView) hasViews.internalFindViewById(R.id.dialog_users_version_app));
    }
}
