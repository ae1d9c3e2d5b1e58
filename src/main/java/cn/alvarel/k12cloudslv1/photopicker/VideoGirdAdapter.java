/*
 * Grid adapter for picking videos from one album, with a camera tile fixed at the top. Position 0
 * is always the camera tile (view type 100), and position n shows video n - 1 of the current
 * folder (view type 101). A tap on the camera tile is passed to the click listener. A tap on a
 * video first asks the selection listener, and the selection changes only when it answers true.
 * The folder list is passed in by the caller and read here, so that caller's later changes show on
 * the next notify.
 */
package cn.alvarel.k12cloudslv1.photopicker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.utils.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class VideoGirdAdapter extends RecyclerView.Adapter {

	private Context context;
	private List<VideoDirectory> folders;
	public int currentFolder = 0;

	private List<Video> selectedVideos = new ArrayList<>();
	private View.OnClickListener clickListener = null;
	private PhotoSelectListener selectionListener;

	public VideoGirdAdapter(Context context, List<VideoDirectory> folders) {
		this.context = context;
		this.folders = folders;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public VideoHolder createVideoHolder(ViewGroup parent, int viewType) {

		View view = LayoutInflater.from(context).inflate(R.layout.item_photoselector, parent, false);
		final VideoHolder viewHolder = new VideoHolder(view);
		// Only the camera tile hides the check mark and gets a thumbnail click listener; video
		// tiles get their root click handler in bindItem instead.
		if (viewType == 100) {
			viewHolder.checkBox.setVisibility(View.GONE);
			viewHolder.thumbnail.setScaleType(ImageView.ScaleType.CENTER);
			viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (clickListener != null) {
						clickListener.onClick(view);
					}
				}
			});
		}
		return viewHolder;
	}

	public void bindItem(final VideoHolder holder, final int position) {
		if (getItemViewType(position) == 101) {
			// The offset of one skips the camera tile, so grid position 1 maps to the first video.
			final Video video = getCurrentVideos().get(position - 1);

			Utils.loadImageAuto(holder.thumbnail,
					"file://" + video.getPath());

			// selected is captured at bind time, so the click handler below reports the state as
			// it was when bound; notifyItemChanged rebinds the item so the next click sees the new
			// state.
			final boolean selected = isSelected(video);
			holder.checkBox.setSelected(selected);
			holder.thumbnail.setSelected(selected);
			holder.rootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					boolean callbackResult = true;
					if (selectionListener != null) {
						// The listener gets the selection count before the toggle and may return
						// false to veto it.
						callbackResult = selectionListener.onSelectionChanged(position, video, selected, VideoGirdAdapter.this.getSelectedVideos().size());
					}
					if (callbackResult){
						toggleSelection(video);
						notifyItemChanged(position);
					}
				}
			});
		} else {
			// 列表首项
			holder.thumbnail.setImageResource(R.drawable.camera);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createVideoHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		bindItem((VideoHolder) holder, position);
	}

	@Override
	public int getItemCount() {
		// An empty folder list still yields one item, the camera tile; otherwise, for example, 5
		// videos in the current folder give 6 items.
		int count = folders.size() == 0 ? 1 : getCurrentVideos().size() + 1;
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 100 : 101;
	}

	public void setCurrentFolder(int currentFolder) {
		this.currentFolder = currentFolder;
	}

	public List<Video> getCurrentVideos() {
		return folders.get(currentFolder).getVideos();
	}

	public void setSelectionListener(PhotoSelectListener selectionListener){
		this.selectionListener = selectionListener;
	}

	/**
	 * 判断视频是否选中
	 */
	public boolean isSelected(Video video) {
		return getSelectedVideos().contains(video);
	}

	public List<Video> getSelectedVideos(){
		return selectedVideos;
	}

	/**
	 * 切换选中视频状态
	 */
	public void toggleSelection(Video video) {
		if (selectedVideos.contains(video)) {
			selectedVideos.remove(video);
		} else {
			selectedVideos.add(video);
		}
	}

	/**
	 * Holds the thumbnail, check mark and root layout of one grid cell, looked up once by id when
	 * the view is inflated.
	 */
	public static class VideoHolder extends RecyclerView.ViewHolder {
		private SimpleDraweeView thumbnail;
		private RelativeLayout rootLayout;
		private ImageView checkBox;

		public VideoHolder(View view) {
			super(view);

			thumbnail = (SimpleDraweeView) view.findViewById(R.id.iv_photo);
			checkBox = (ImageView) view.findViewById(R.id.cb_photo);
			rootLayout = (RelativeLayout) view.findViewById(R.id.iv_root);
		}
	}

}
