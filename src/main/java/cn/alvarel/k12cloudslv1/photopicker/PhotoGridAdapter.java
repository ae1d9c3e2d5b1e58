/*
 * Backs a RecyclerView photo grid for the current folder, optionally led by a camera tile, and
 * tracks which photos are selected. getItemViewType marks each position as the camera (100) or a
 * photo (101). onCreateViewHolder and onBindViewHolder forward to the photo-specific methods,
 * which wire up the camera click or the selection toggle. The folder list, current folder index
 * and selection state are inherited from SelectableAdapter.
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

public class PhotoGridAdapter extends SelectableAdapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;

    private PhotoSelectListener selectListener = null;
    private PhotoItemListener itemListener = null;
    private View.OnClickListener cameraClickListener = null;

    /**
     * The camera tile appears only when this is true and folder index 0 is current.
     */
    private boolean showCamera = true;


    public PhotoGridAdapter(Context context, List<Album> directories) {
        this.folders = directories;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }



    // 100: camera item, 101: photo item
    @Override
    public int getItemViewType(int position) {
        return isCameraShown() && position == 0 ? 100 : 101;
    }

    public PhotoViewHolder onCreatePhotoViewHolder(final ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_photoselector, parent, false);
        PhotoViewHolder photoHolder = new PhotoViewHolder(view);
        // Camera tiles hide the check mark and center the icon. The click is forwarded to
        // cameraClickListener at click time, so a listener set after the holder is created still
        // works.
        if (viewType == 100) {
            photoHolder.checkBox.setVisibility(View.GONE);
            photoHolder.photoView.setScaleType(ImageView.ScaleType.CENTER);
            photoHolder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cameraClickListener != null) {
                        cameraClickListener.onClick(v);
                    }
                }
            });
        }
        return photoHolder;
    }

    public void bindPhotoViewHolder( PhotoViewHolder holder, final int position) {
        final int vt = getItemViewType(position);
        if (vt == 101) {
            List<Photo> photos = getCurrentItems();
            Photo photo;
            // With the camera tile at position 0, photos shift by one: with 5 photos the grid has
            // 6 items, and position 3 shows photo index 2.
            if (isCameraShown()) {
                photo = photos.get(position - 1);
            } else {
                photo = photos.get(position);
            }

            Utils.loadImageAuto(holder.photoView,"file://"+photo.getPath());

            // isSelected is captured at bind time; notifyItemChanged below rebinds this position,
            // so the next click sees the updated state.
            final boolean isSelected = isSelected(photo);

            holder.checkBox.setSelected(isSelected);
            holder.photoView.setSelected(isSelected);

            holder.rootView.setClickable(true);
            final Photo finalPhoto = photo;
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean canChecked = true;

                    if (selectListener != null) {
                        // The listener receives the position, the photo, its selection state
                        // before the toggle and the current selected count; returning false
                        // cancels the toggle.
                        canChecked = selectListener.onSelectionChanged(position, finalPhoto, isSelected, getSelectedItems().size());
                    }

                    if (canChecked) {
                        toggleSelection(finalPhoto);
                        notifyItemChanged(position);
                    }
                }
            });
        } else {
            holder.photoView.setImageResource(R.drawable.camera);
        }
    }

    @Override
    public int getItemCount() {
        // An empty folder list yields zero photos without calling getCurrentItems. The camera tile
        // is still counted, so an empty grid with the camera shown has one item.
        int photosCount = folders.size() == 0 ? 0 : getCurrentItems().size();

        return isCameraShown() ? photosCount + 1 : photosCount;
    }

    public void setSelectListener(PhotoSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setCameraClickListener(View.OnClickListener cameraClickListener) {
        this.cameraClickListener = cameraClickListener;
    }

    /**
     * Paths follow the iteration order of the inherited selectedItems collection.
     */
    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> paths = new ArrayList<>(getSelectedCount());
        for (Photo photo : selectedItems) {
            paths.add(photo.getPath());
        }
        return paths;
    }

    public boolean isCameraShown() {
        return showCamera && (currentFolder == 0);
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView photoView;
        private ImageView checkBox;
        private RelativeLayout rootView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = (SimpleDraweeView) itemView.findViewById(R.id.iv_photo);
            checkBox = (ImageView) itemView.findViewById(R.id.cb_photo);
            rootView = (RelativeLayout) itemView.findViewById(R.id.iv_root);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhotoViewHolder((PhotoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreatePhotoViewHolder(parent, viewType);
    }

}
