/*
 * Configures a CursorLoader whose cursor has one row per image with id, file path, bucket id,
 * bucket name and date added, which is what grouping images into albums by bucket needs.
 */
package cn.alvarel.k12cloudslv1.photopicker;

import android.content.Context;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

/**
 * Reads the external image table, newest first. GIFs are left out unless showGif is true.
 */
public class PhotoDirectoryLoader extends CursorLoader {

	/**
	 * This order is the cursor's column order, which callers reading columns by index rely on.
	 */
	final String[] projection = {
			MediaStore.Images.Media._ID,
			MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.BUCKET_ID,
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
			MediaStore.Images.Media.DATE_ADDED
	};

	public PhotoDirectoryLoader(Context context, boolean showGif) {
		super(context);

		setProjection(projection);
		setUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		setSortOrder(MediaStore.Images.Media.DATE_ADDED + " DESC");
		// Three MIME placeholders joined by or; the argument arrays below fill them in the same
		// order.
		String selection = MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or "
				+ MediaStore.Images.Media.MIME_TYPE + "=?";
		if (showGif) {
			// Adds a fourth placeholder, and image/gif fills it as the fourth argument.
			setSelection(selection + " or " + MediaStore.Images.Media.MIME_TYPE + "=?");
			setSelectionArgs(new String[]{"image/jpeg", "image/png", "image/jpg", "image/gif"});
		} else {
			setSelection(selection);
			setSelectionArgs(new String[]{"image/jpeg", "image/png", "image/jpg"});
		}
	}
}
