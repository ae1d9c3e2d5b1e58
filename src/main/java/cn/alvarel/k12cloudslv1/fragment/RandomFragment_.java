/*
 * Subclass created by RandomFragment.newInstance that fills in the annotated view fields and
 * routes clicks to onControlClick. onCreate registers this instance with its own notifier.
 * onCreateView inflates fragment_random when the parent returns no view, and onViewCreated fires
 * the notifier so that onViewChanged looks up the views and attaches click listeners.
 * onDestroyView drops every view reference.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;
import cn.alvarel.k12cloudslv1.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RandomFragment_
        extends RandomFragment
        implements HasViews, OnViewChangedListener {

    private View rootView;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only for the duration of injectState, so the registration
        // lands on this instance's notifier, and then the previous notifier is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view exists or after it is destroyed.
        if (rootView == null) {
            return null;
        }
        return (T) rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // Inflates with attachToRoot false because the fragment framework attaches the
            // returned view itself.
            rootView = inflater.inflate(R.layout.fragment_random, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the references so the fragment holds no destroyed views until the next
        // onCreateView.
        rootView = null;
        picker = null;
        startButton = null;
        stopButton = null;
        continueButton = null;
    }

    private void injectState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs before onActivityCreated, so picker is already set when
        // RandomFragment.setupPicker uses it.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        picker = (NumberPickerView) hasViews.internalFindViewById(R.id.picker);
        startButton = (Button) hasViews.internalFindViewById(R.id.start);
        stopButton = (Button) hasViews.internalFindViewById(R.id.stop);
        continueButton = (Button) hasViews.internalFindViewById(R.id.Continue);
        // The more-task button has no field, so its listener is attached through this local
        // reference only.
        View view_btn_more_task = hasViews.internalFindViewById(R.id.btn_more_task);

        // Each view is checked for null so a layout without one of these ids still binds the rest.
        if (startButton != null) {
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RandomFragment_.this.onControlClick(view);
                }
            });
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RandomFragment_.this.onControlClick(view);
                }
            });
        }
        if (continueButton != null) {
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RandomFragment_.this.onControlClick(view);
                }
            });
        }
        if (view_btn_more_task != null) {
            view_btn_more_task.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RandomFragment_.this.onControlClick(view);
                }
            });
        }
    }
}
