/*
 * Binds VideoDirectory rows into the album row layout. Each row shows the cover from a local file,
 * the directory name and its video count, and the row at selectedPosition is drawn dark gray. The
 * adapter reads the caller's list directly, so changes to that list appear only after
 * notifyDataSetChanged, which setSelectedPosition triggers itself.
 */
package cn.alvarel.k12cloudslv1.photopicker;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.utils.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 视频目录弹窗的列表：封面、目录名与视频数，当前目录高亮。
 */
public class VideoDirectoryListAdapter extends BaseAdapter {

    private Activity activity;
    private List<VideoDirectory> directories;
    /**
     * Defaults to 0, so the first directory is highlighted before any selection; a position
     * outside the list highlights no row.
     */
    private int selectedPosition = 0;

    public VideoDirectoryListAdapter(Activity activity, List<VideoDirectory> directories) {
        this.activity = activity;
        this.directories = directories;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return directories.size();
    }

    @Override
    public VideoDirectory getItem(int position) {
        return directories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Reuses the item_album layout and view ids of the photo album list.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_album, parent, false);
        }
        VideoDirectory directory = directories.get(position);
        SimpleDraweeView cover = (SimpleDraweeView) convertView.findViewById(R.id.iv_album_cover);
        if (directory.getCoverPath() != null) {
            // coverPath is a filesystem path, so the file scheme is prefixed for the image loader.
            Utils.loadImageAuto(cover, "file://" + directory.getCoverPath());
        }
        ((TextView) convertView.findViewById(R.id.tv_album_name)).setText(directory.getName());
        ((TextView) convertView.findViewById(R.id.tv_album_count)).setText(String.valueOf(directory.getVideos().size()));
        // The background is set on every bind, which clears the highlight on recycled rows.
        convertView.setBackgroundColor(position == selectedPosition ? Color.DKGRAY : Color.TRANSPARENT);
        return convertView;
    }
}
