/*
 * Binds the views of the classroom main screen, including a tree list, a question web view, a
 * resource list, a segment control, a lesson list and a bottom bar, to KeTangMainFragment's
 * fields. It also wires two answer views to onViewClick. onCreate registers this fragment on a
 * private notifier, onCreateView supplies the root view, and onViewCreated makes the notifier call
 * onViewChanged, which resolves every id against that root. onDestroyView clears the root and all
 * bound fields so each new view creation starts from fresh lookups.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.widget.MultiRecyclerView;
import cn.alvarel.k12cloudslv1.widget.WebEmptyView;

import com.sevenheaven.segmentcontrol.SegmentControl;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KeTangMainFragment_
    extends KeTangMainFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in onViewChangedNotifier_ means bindViewHelper and anything super.onCreate
        // registers end up on this instance's notifier, which onViewCreated later fires; the old
        // notifier is put back so it is unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        bindViewHelper(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Between onDestroyView and the next onCreateView rootView is null, so any lookup in that
        // window returns null instead of searching a detached tree.
        if (rootView == null) {
            return null;
        }
        return ((T) rootView.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to fragment_ketang_main only when super.onCreateView returns null; the view
        // is not attached here because the fragment container does that.
        if (rootView == null) {
            rootView = inflater.inflate(cn.alvarel.k12cloudslv1.R.layout.fragment_ketang_main, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The two answer views are not stored in fields, so only the listeners set on them go away
        // with the old view tree.
        rootView = null;
        rightTree = null;
        questionWebView = null;
        resourceList = null;
        segmentControl = null;
        bottomTitle = null;
        keshiList = null;
        bottomIndicator = null;
        bottomLayout = null;
    }

    private void bindViewHelper(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // onViewChanged is reached only through this call, so the superclass's onViewCreated sees
        // the fields still null on first creation.
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are located by id on rootView; an id missing from the layout leaves the matching
        // field null.
        rightTree = ((MultiRecyclerView) hasViews.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.rlvRightTree));
        questionWebView = ((WebEmptyView) hasViews.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.leftTiMuRecycler));
        resourceList = ((MultiRecyclerView) hasViews.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.leftKeJianRecycler));
        segmentControl = ((SegmentControl) hasViews.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.segmentLayout));
        bottomTitle = ((TextView) hasViews.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.ketang_index_left_bottom_title));
        keshiList = ((RecyclerView) hasViews.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.rlvKeShi));
        bottomIndicator = ((TextView) hasViews.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.ketang_index_left_bottom_indicator));
        bottomLayout = ((LinearLayout) hasViews.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.ketang_index_left_bottom));
        // These two views are only looked up to attach click listeners and are not kept.
        View view_tvAnswerAnaly = hasViews.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.tvAnswerAnaly);
        View view_tvAnswerStatistic = hasViews.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.tvAnswerStatistic);
        // The null check lets a layout without tvAnswerAnaly skip the listener instead of
        // crashing.
        if (view_tvAnswerAnaly!= null) {
            view_tvAnswerAnaly.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Both answer views call the same handler. onViewClick has to tell them
                    // apart by the view it receives.
                    KeTangMainFragment_.this.onViewClick(view);
                }

            });
        }
        // Same guard for tvAnswerStatistic; both listeners pass the tapped view straight through.
        if (view_tvAnswerStatistic!= null) {
            view_tvAnswerStatistic.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    KeTangMainFragment_.this.onViewClick(view);
                }

            });
        }
    }

}
