/*
 * Subclass that connects VideoPickerActivity's annotated fields and click handler to the inflated
 * layout. onCreate registers this fragment with its own view-change notifier for the duration of
 * the parent's onCreate, then restores the previous one. onCreateView inflates the picker layout
 * when the parent supplies no view. onViewCreated then fires the notifier, and onViewChanged looks
 * up the grid, album button and preview button and routes both buttons' clicks to onPickerClick.
 * onDestroyView clears these references so no stale views outlive the view.
 */
package cn.alvarel.k12cloudslv1.photopicker;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoPickerActivity_
		extends VideoPickerActivity
		implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	private View contentView_;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The swap makes the registration in init_ go to this instance's notifier; the previous
		// notifier is restored afterward so other instances are not affected.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Lookups return null until onCreateView has stored the content view, and again after
		// onDestroyView clears it.
		return (contentView_ == null) ? null : ((T) contentView_.findViewById(id));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.activity_photo_picker, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		contentView_ = null;
		recyclerView = null;
		albumButton = null;
		previewButton = null;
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
		// Each view is found by id in the content view; a missing button simply gets no click
		// listener because of the null checks below.
		recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_photos));

		albumButton = ((TextView) hasViews.internalFindViewById(R.id.tv_album_ar));
		previewButton = ((TextView) hasViews.internalFindViewById(R.id.tv_preview));

		if (albumButton != null) {
			albumButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					VideoPickerActivity_.this.onPickerClick(view);
				}
			});
		}
		if (previewButton != null) {
			previewButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					VideoPickerActivity_.this.onPickerClick(view);
				}
			});
		}
	}
}
