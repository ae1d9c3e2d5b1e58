/*
 * Shows a list of resources as an 8-column grid, where each cell shows the resource's title and a
 * file-type icon, and opens a viewer when a cell is tapped. newInstance stores the list in the
 * arguments bundle, and onCreate reads it back into resourceList. onActivityCreated then calls
 * updateView, which needs recyclerView to be bound from the layout by that point. A tap goes
 * through openResource, which chooses the picture viewer, the video/audio viewer or a toast from
 * the item's file_type.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import cn.alvarel.k12cloudslv1.BaseSocketFragment;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.activity.VideoActivity_;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.photopicker.PhotoPagerActivity_;
import cn.alvarel.k12cloudslv1.response.DaoXueDetailModel;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.widget.MultiRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_daoxue_preview_left)
public class DaoXuePreviewLeftFragment extends BaseSocketFragment {

    @ViewById(R.id.daoxue_preview_kejian_recycler)
    MultiRecyclerView recyclerView;
    private BaseAdapter adapter;
    private List<DaoXueDetailModel.DataBean.ResourceListBean> resourceList;

    /**
     * Returns the DaoXuePreviewLeftFragment_ subclass because that class binds recyclerView. The
     * cast to Serializable throws ClassCastException if the given list's class is not
     * Serializable.
     */
    public static DaoXuePreviewLeftFragment_ newInstance(List<DaoXueDetailModel.DataBean.ResourceListBean> resourceList) {
        Bundle args = new Bundle();
        DaoXuePreviewLeftFragment_ fragment = new DaoXuePreviewLeftFragment_();
        args.putSerializable("daoxue_resource", (Serializable) resourceList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the same "daoxue_resource" key that newInstance writes. getArguments is only set
        // when the fragment was built through newInstance.
        resourceList = (List<DaoXueDetailModel.DataBean.ResourceListBean>) getArguments().getSerializable("daoxue_resource");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateView();
    }

    private void updateView() {
        // A null or empty list switches the view to the EMPTY state and leaves the adapter unset.
        if (resourceList == null || resourceList.size() == 0) {
            recyclerView.setViewState(MultiRecyclerView.ViewState.EMPTY);
            return;
        }
        // On later calls the adapter already exists and reads resourceList directly, so a notify
        // is enough to redraw.
        if (adapter != null) {
            recyclerView.setViewState(MultiRecyclerView.ViewState.CONTENT);
            adapter.notifyDataSetChanged();
        } else {
            adapter = new BaseAdapter() {
                @Override
                public void onBindItem(BaseViewHolder holder, int position) {
                    // The icon drawable comes from the resource id that Utils.getFileIconResByType
                    // maps from the item's file_type string.
                    holder.setText(R.id.tvName, resourceList.get(position).getTitle())
                            .setBackground(R.id.imgIcon, ContextCompat.getDrawable(getActivity(), Utils.getFileIconResByType(resourceList.get(position).getFile_type())));
                }

                @Override
                public int getViewType(int position) {
                    return R.layout.item_ketang_left_kejian_layout;
                }

                @Override
                public boolean isClickEnabled() {
                    return true;
                }

                @Override
                public int getItemCount() {
                    return resourceList.size();
                }

                @Override
                public void onItemClick(View view, int position) {
                    openResource(position);
                }
            };
            // Load-more is turned off because the whole list comes from the arguments. The grid
            // uses 8 columns.
            recyclerView.setLoadMoreEnabled(false);
            recyclerView.setup(new GridLayoutManager(getActivity(), 8), adapter, true);
            recyclerView.setViewState(MultiRecyclerView.ViewState.CONTENT);
        }
    }

    private void openResource(int position) {
        DaoXueDetailModel.DataBean.ResourceListBean bean = resourceList.get(position);
        // For a "picture", the photo pager receives a one-element URL list, so the start position
        // is always 0.
        if (bean.getFile_type().equals("picture")) {
            ArrayList<String> urls = new ArrayList<>();
            urls.add(bean.getFile_key());
            PhotoPagerActivity_.intentBuilder(this)
                    .extra("files", urls)
                    .extra("position", 0)
                    .start();
        } else if (bean.getFile_type().equals("video") || bean.getFile_type().equals("audio")) {
            VideoActivity_.intentBuilder(this)
                    .extra("url", bean.getFile_key())
                    .extra("title", bean.getTitle())
                    .extra("type", new Integer(Utils.getFileIconResByType(resourceList.get(position).getFile_type())))
                    .start();
        } else {
            // Any other file_type shows a toast saying that preview of this file type is not yet
            // supported.
            showToast("暂不支持该类型文件预览");
        }
    }
}
