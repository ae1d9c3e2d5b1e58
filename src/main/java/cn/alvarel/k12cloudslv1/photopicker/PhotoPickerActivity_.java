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
    implements org.androidannotations.api.b.a, org.androidannotations.api.b.b
{

    private final org.androidannotations.api.b.c onViewChangedNotifier_ = new org.androidannotations.api.b.c();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous value is put back after super.onCreate, so the swap covers only init_ and
        // the parent's onCreate.
        org.androidannotations.api.b.c previousNotifier = org.androidannotations.api.b.c.a(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.b.c.a(previousNotifier);
    }

    @Override
    public <T extends View> T b(int id) {
        // Returns null before onCreateView or after onDestroyView, so every lookup result is
        // null-checked.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Uses the layout from the class annotation when the parent supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.activity_photo_picker, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clears view references because the retained instance outlives its views. A later view
        // gets rebound in onViewCreated.
        super.onDestroyView();
        contentView_ = null;
        photoRecyclerView = null;
        albumTextView = null;
        previewTextView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // 注册为视图变化监听器
        org.androidannotations.api.b.c.a((org.androidannotations.api.b.b) this);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs in onViewCreated, before onActivityCreated, so initViews already sees bound
        // views.
        onViewChangedNotifier_.a((org.androidannotations.api.b.a) this);
    }

    @Override
    public void a(org.androidannotations.api.b.a hasViews) {
        photoRecyclerView = (RecyclerView) hasViews.b(R.id.rv_photos);
        albumTextView = (TextView) hasViews.b(R.id.tv_album_ar);
        previewTextView = (TextView) hasViews.b(R.id.tv_preview);
        View view_topbar_right_icon = hasViews.b(R.id.topbar_right_icon);
        // Each bound view forwards clicks to onTopBarClick. Ids missing from the layout stay null
        // and get no listener.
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
