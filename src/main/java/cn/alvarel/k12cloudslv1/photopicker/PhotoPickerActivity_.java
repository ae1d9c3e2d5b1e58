/*
 * The generated subclass that newInstance creates: during onCreate it registers itself as a
 * view-change listener, it inflates activity_photo_picker if the base class supplies no view, and
 * after onViewCreated it looks up the three injected views and routes their clicks to
 * onTopBarClick.
 */
package cn.alvarel.k12cloudslv1.photopicker;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;

public final class PhotoPickerActivity_
    extends PhotoPickerActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped only around init_ and super.onCreate, so the registration lands
        // on this fragment's notifier and the previous one is put back.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView this returns null, so view lookups in
        // onViewChanged find nothing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container.
            contentView_ = inflater.inflate(R.layout.activity_photo_picker, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Because the instance is retained, view references are dropped here so they do not
        // outlive the destroyed view.
        contentView_ = null;
        photoRecyclerView = null;
        albumTextView = null;
        previewTextView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // 注册为视图变化监听器
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists and before onActivityCreated, so initViews sees the injected
        // fields.
        onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        photoRecyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.rv_photos);
        albumTextView = (TextView) hasViews.internalFindViewById(R.id.tv_album_ar);
        previewTextView = (TextView) hasViews.internalFindViewById(R.id.tv_preview);
        View view_topbar_right_icon = hasViews.internalFindViewById(R.id.topbar_right_icon);
        // Each listener is attached only when its view was found; a missing id is skipped
        // silently.
        if (albumTextView!= null) {
            albumTextView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onTopBarClick(view);
                }

            }
            );
        }
        if (view_topbar_right_icon!= null) {
            view_topbar_right_icon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onTopBarClick(view);
                }

            }
            );
        }
        if (previewTextView!= null) {
            previewTextView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onTopBarClick(view);
                }

            }
            );
        }
    }

}
