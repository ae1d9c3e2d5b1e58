/*
 * Cursor loader over the external MediaStore files table that returns only video rows with a
 * positive size, newest first by date taken. It reads id, path, bucket id and name, display name,
 * date added, duration and size for each row.
 */
package cn.alvarel.k12cloudslv1.photopicker;

import android.content.Context;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

public class VideoDirectoryLoader extends CursorLoader {

	final String[] projection = {
			MediaStore.Files.FileColumns._ID,
			MediaStore.Files.FileColumns.DATA,
			MediaStore.Video.VideoColumns.BUCKET_ID,
			MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
			MediaStore.Files.FileColumns.DISPLAY_NAME,
			MediaStore.Files.FileColumns.DATE_ADDED,
			MediaStore.Video.VideoColumns.DURATION,
			MediaStore.Files.FileColumns.SIZE
	};

	public VideoDirectoryLoader(Context context) {
		super(context);

		// The projection field is initialised before this constructor body runs, so it is already
		// filled when handed to the loader here.
		setProjection(projection);
		setUri(MediaStore.Files.getContentUri("external"));
		setSortOrder(MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC");
		// The single placeholder is bound to MEDIA_TYPE_VIDEO by the selection args below, and the
		// size clause drops zero-byte entries.
		setSelection(MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
				+ " AND " + MediaStore.Files.FileColumns.SIZE + ">0");
		setSelectionArgs(new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)});
	}
}
