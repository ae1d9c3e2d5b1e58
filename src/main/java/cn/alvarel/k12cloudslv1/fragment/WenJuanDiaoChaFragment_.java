/*
 * Subclass that creates the fragment_wenjuan_diaocha view, binds its view fields and click
 * handlers, and then hands control to setupViews. onCreate registers this object with a private
 * OnViewChangedNotifier. onCreateView stores the root view, and onViewCreated then fires the
 * notifier, which calls onViewChanged. onViewChanged resolves every id through
 * internalFindViewById against that root. onDestroyView drops the root and every bound view, so
 * the next view creation starts from nulls and repeats the same lookup.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.AnalysisReportWebView;
import cn.alvarel.k12cloudslv1.widget.IconTextView;
import cn.alvarel.k12cloudslv1.widget.removeitemrecyclerview.ItemRemoveRecyclerView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WenJuanDiaoChaFragment_
    extends WenJuanDiaoChaFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root of the current view hierarchy. It is null before onCreateView and after onDestroyView,
     * which is why internalFindViewById returns null outside that window.
     */
    private View rootView;
    /**
     * Per-instance notifier that holds the listener registered during onCreate; onViewCreated
     * fires it.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped for this instance's one, so the registration in
        // initAnnotations lands on viewHelper. The previous notifier is restored once
        // super.onCreate returns.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        initAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // With no hierarchy to search, every lookup yields null, and the null checks in
        // onViewChanged then skip listener setup.
        if (rootView == null) {
            return null;
        }
        return ((T) rootView.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes precedence. The layout is inflated only when
        // that returns null, with attachToRoot false because a fragment's view is attached by its
        // container.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_wenjuan_diaocha, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Superclass teardown runs first, while the fields still point at the views. Every
        // reference is then cleared so the destroyed hierarchy is not kept reachable from the
        // fragment.
        super.onDestroyView();
        rootView = null;
        leftRecycler = null;
        tallLayout = null;
        tpResultView = null;
        toupingButton = null;
        rightRecycler = null;
        addButton = null;
        finishButton = null;
        finishAndToupingButton = null;
        titleView = null;
        xiafaButton = null;
        backButton = null;
        leftContent = null;
        reportWebView = null;
        leftScroll = null;
    }

    private void initAnnotations(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(((OnViewChangedListener) this));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Fires only after super.onViewCreated, when rootView is already set, so the lookups in
        // onViewChanged find the inflated views.
        super.onViewCreated(view, savedInstanceState);
        viewHelper.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each id is resolved with an unchecked cast. A missing id gives null rather than an
        // exception, but a view of another type fails here with ClassCastException.
        leftRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.left_recycler));
        tallLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.linear_tall));
        tpResultView = ((TextView) hasViews.internalFindViewById(R.id.tv_tp_result));
        toupingButton = ((TextView) hasViews.internalFindViewById(R.id.btn_touping));
        rightRecycler = ((ItemRemoveRecyclerView) hasViews.internalFindViewById(R.id.right_recycler));
        addButton = ((IconTextView) hasViews.internalFindViewById(R.id.tv_add));
        finishButton = ((TextView) hasViews.internalFindViewById(R.id.tv_finish));
        finishAndToupingButton = ((TextView) hasViews.internalFindViewById(R.id.tv_finishAndtouping));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.tv_title));
        xiafaButton = ((TextView) hasViews.internalFindViewById(R.id.btn_xiafa));
        backButton = ((IconTextView) hasViews.internalFindViewById(R.id.normal_topbar_back));
        leftContent = ((LinearLayout) hasViews.internalFindViewById(R.id.left_content));
        reportWebView = ((AnalysisReportWebView) hasViews.internalFindViewById(R.id.webView));
        leftScroll = ((ScrollView) hasViews.internalFindViewById(R.id.leftScroll));
        // All six buttons route to the same onClickButton, which receives the clicked view and can
        // tell them apart by it. The layouts, recyclers, web view and scroll view get no listener.
        if (addButton!= null) {
            addButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onClickButton(view);
                }

            }
            );
        }
        if (toupingButton!= null) {
            toupingButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onClickButton(view);
                }

            }
            );
        }
        if (finishButton!= null) {
            finishButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onClickButton(view);
                }

            }
            );
        }
        if (finishAndToupingButton!= null) {
            finishAndToupingButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onClickButton(view);
                }

            }
            );
        }
        if (backButton!= null) {
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onClickButton(view);
                }

            }
            );
        }
        if (xiafaButton!= null) {
            xiafaButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onClickButton(view);
                }

            }
            );
        }
        // Runs last, so setupViews sees every field above already assigned.
        setupViews();
    }

}
