/*
 * Feeds a ListView of albums. Each row shows the cover loaded from a local file, the album name
 * and its photo count, and the selected row is painted dark gray. The adapter reads the caller's
 * list directly, so changes to that list show only after notifyDataSetChanged, which
 * setSelectedIndex calls itself.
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
 * 相册弹窗的列表：封面、相册名与图片数，当前相册高亮。
 */
public class AlbumListAdapter extends BaseAdapter {

    private Activity activity;
    private List<Album> albums;
    /**
     * Starts at 0, so the first album is highlighted until setSelectedIndex is called; an index
     * outside the list highlights no row.
     */
    private int selectedIndex = 0;

    public AlbumListAdapter(Activity activity, List<Album> albums) {
        this.activity = activity;
        this.albums = albums;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Album getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled row is offered; every field below is rebound on each
            // call, including the background.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_album, parent, false);
        }
        Album album = albums.get(position);
        SimpleDraweeView cover = (SimpleDraweeView) convertView.findViewById(R.id.iv_album_cover);
        if (album.getCoverPath() != null) {
            // coverPath is a filesystem path, so the file scheme is prefixed before handing it to
            // the image loader.
            Utils.loadImageAuto(cover, "file://" + album.getCoverPath());
        }
        ((TextView) convertView.findViewById(R.id.tv_album_name)).setText(album.getName());
        ((TextView) convertView.findViewById(R.id.tv_album_count)).setText(String.valueOf(album.getPhotos().size()));
        // The background is set on every bind, so a recycled row never keeps the highlight of the
        // row it showed before.
        convertView.setBackgroundColor(position == selectedIndex ? Color.DKGRAY : Color.TRANSPARENT);
        return convertView;
    }
}
