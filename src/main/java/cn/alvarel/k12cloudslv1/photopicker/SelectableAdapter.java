/*
 * Base adapter that keeps a list of albums, the index of the album on show, and the list of
 * selected photos, on top of a RecyclerView adapter. Selection is kept as a plain list, so
 * membership, adding and removing all rely on Photo equality, and a toggle either removes a
 * present photo or appends an absent one.
 */
package cn.alvarel.k12cloudslv1.photopicker;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

	public int currentFolder = 0;
	protected List<Album> folders = new ArrayList<>();
	protected List<Photo> selectedItems = new ArrayList<>();

	private static final String TAG = SelectableAdapter.class.getSimpleName();

	/**
	 * 判断照片是否选中
	 */
	public boolean isSelected(Photo photo) {
		return getSelectedItems().contains(photo);
	}

	/**
	 * 切换选中照片状态
	 */
	public void toggleSelection(Photo photo) {
		if (selectedItems.contains(photo)) {
			selectedItems.remove(photo);
		} else {
			selectedItems.add(photo);
		}
	}

	/**
	 * 获取选中的照片数
	 */
	public int getSelectedCount(){
		return selectedItems.size();
	}

	/**
	 * 设置当前选中专辑
	 */
	public void setCurrentFolder(int currentFolder) {
		this.currentFolder = currentFolder;
	}

	/**
	 * 获取当前专辑的照片
	 */
	public List<Photo> getCurrentItems() {
		// Precondition: currentFolder must index an existing album, so this cannot be called
		// before folders holds at least one entry.
		return folders.get(currentFolder).getPhotos();
	}

	public List<Photo> getSelectedItems(){
		return selectedItems;
	}
}
