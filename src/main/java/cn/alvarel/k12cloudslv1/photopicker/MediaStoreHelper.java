/*
 * Reads the device's photos or videos through a support-library loader and groups the cursor rows
 * into folders for a picker. Each public load method registers loader id 0 on the fragment with a
 * PhotoDirLoaderCallbacks. Its type value picks the query: 1 gives photos, anything else gives
 * videos. When the cursor arrives, handleCursor adds each row to its bucket's folder and to an
 * "ALL" folder that goes first in the list. Photo results deliver both the folder list and the
 * flat photo list; video results deliver only the folders.
 */
package cn.alvarel.k12cloudslv1.photopicker;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import cn.alvarel.k12cloudslv1.R;

import java.util.ArrayList;
import java.util.List;

public class MediaStoreHelper {

    /**
     * Receives photo results in one pass: the folder list first, then the photos of the leading
     * ALL folder.
     */
    public interface PhotoDirectoryCallback {
        void onDirectoriesLoaded(List<Album>directories);
        void onPhotosLoaded(List<Photo>photos);
    }

    public interface VideoDirectoryCallback {
        void onDirectoriesLoaded(List<VideoDirectory>directories);
    }

    // loader type 1: photos
    public static void loadPhotoDirectories(Fragment fragment, Bundle args,
                                            PhotoDirectoryCallback loaderResultCallback) {
        // initLoader reuses an existing loader with the same id on this fragment's LoaderManager,
        // so a later call hands the new callbacks that loader's result instead of starting a fresh
        // query.
        fragment.getLoaderManager()
                .initLoader(0, args, new
                        PhotoDirLoaderCallbacks(fragment.getActivity(), loaderResultCallback, 1));
    }

    // loader type 3: videos
    public static void loadVideoDirectories(Fragment fragment, Bundle args,
                                            VideoDirectoryCallback loaderResultCallback) {
        fragment.getLoaderManager()
                .initLoader(0, args, new
                        PhotoDirLoaderCallbacks(fragment.getActivity(), loaderResultCallback, 3));
    }


    /**
     * Holds either a photo or a video callback, depending on which constructor is used, and leaves
     * the other field null. The type flag decides both which loader is built and which branch
     * handleCursor runs.
     */
    static class PhotoDirLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        private Context context;
        private PhotoDirectoryCallback photoCallback;
        private VideoDirectoryCallback videoCallback;
        private int type;

        public PhotoDirLoaderCallbacks(Context context, PhotoDirectoryCallback
                resultCallback, int type) {
            this.context = context;
            this.photoCallback = resultCallback;
            this.type = type;
        }

        public PhotoDirLoaderCallbacks(Context context, VideoDirectoryCallback
                resultCallback, int type) {
            this.context = context;
            this.videoCallback = resultCallback;
            this.type = type;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // For type 1, args must not be null because SHOW_GIF is read from it; the flag
            // defaults to false when the key is missing. Any type other than 1 gets the video
            // loader.
            return type == 1 ? new PhotoDirectoryLoader(context, args.getBoolean("SHOW_GIF", false)) :
                    new VideoDirectoryLoader(context);
        }


        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            handleCursor(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

       public void handleCursor(Loader<Cursor> loader, Cursor data){
           if (data != null) {
               if(type==1) {
                   List<Album> directories = new ArrayList<>();
                   Album allPhotosDir = new Album();
                   allPhotosDir.setName(context.getString(R.string.recent_photos));
                   allPhotosDir.setBucketId("ALL");

                   // Rows are read from the cursor's current position onward. Each row goes into
                   // its bucket folder and also into the ALL folder.
                   while (data.moveToNext()) {
                       addPhotoFromCursor(data, directories, allPhotosDir);
                   }

                   // The ALL folder's cover is the first path it received, which is the first
                   // readable row in cursor order. With no rows it has no cover but is still
                   // inserted.
                   if (allPhotosDir.getPhotoPaths().size() > 0) {
                       allPhotosDir.setCoverPath(allPhotosDir.getPhotoPaths().get(0));
                   }
                   // Inserting at index 0 only after the loop keeps ALL out of the contains and
                   // indexOf lookups made while grouping, and puts it first for the picker.
                   directories.add(0, allPhotosDir);

                   if (photoCallback != null) {
                       photoCallback.onDirectoriesLoaded(directories);
                       photoCallback.onPhotosLoaded(allPhotosDir.getPhotos());
                   }
               }else {
                   List<VideoDirectory> directories = new ArrayList<>();
                   VideoDirectory allPhotosDir = new VideoDirectory();
                   allPhotosDir.setName(context.getString(R.string.recent_video));
                   allPhotosDir.setBucketId("ALL");

                   while (data.moveToNext()) {
                       addVideoFromCursor(data, directories, allPhotosDir);
                   }
                   if (allPhotosDir.getVideoPaths().size() > 0) {
                       allPhotosDir.setCoverPath(allPhotosDir.getVideoPaths().get(0));
                   }

                   directories.add(0, allPhotosDir);

                   if (videoCallback != null) {
                       videoCallback.onDirectoriesLoaded(directories);
                   }
               }
            }
        }
    }


    private static void addVideoFromCursor(Cursor cursor, List<VideoDirectory> directories,
                                           VideoDirectory allVideosDir) {
        try {
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
            String bucketId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID));
            String bucketName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
            String videoName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
            Long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
            Long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));

            // A throwaway folder built from the row's bucket id and name serves as the lookup key.
            // Whether it matches an existing entry depends on VideoDirectory's equals, which both
            // contains and indexOf use.
            VideoDirectory directory = new VideoDirectory();
            directory.setBucketId(bucketId);
            directory.setName(bucketName);

            if (!directories.contains(directory)) {
                // Only the first row seen for a bucket sets the folder's cover path and date
                // added; later rows of that bucket only append videos.
                directory.setCoverPath(path);
                directory.addVideo(id, path, duration, size, bucketName);
                directory.setDateAdded(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore
                        .Video.VideoColumns.DATE_ADDED)));
                directories.add(directory);
            } else {
                directories.get(directories.indexOf(directory)).addVideo(id, path, duration, size, videoName);
            }

            allVideosDir.addVideo(id, path, duration, size, videoName);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Photo counterpart of addVideoFromCursor. Example: rows (bucket A, a1), (bucket B, b1),
     * (bucket A, a2) give [A:{a1,a2}, B:{b1}] with covers a1 and b1, while ALL holds a1, b1, a2.
     */
    private static void addPhotoFromCursor(Cursor cursor, List<Album> directories,
                                           Album allPhotosDir) {
        try {
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            String bucketId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
            String bucketName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

            Album photoDirectory = new Album();
            photoDirectory.setBucketId(bucketId);
            photoDirectory.setName(bucketName);

            if (!directories.contains(photoDirectory)) {
                photoDirectory.setCoverPath(path);
                photoDirectory.addPhoto(id, path);
                // DATE_ADDED is read only here, after addPhoto. If that column is absent, the
                // throw comes before the folder is added to the list, so the bucket's first row is
                // dropped and a later row of the same bucket tries again.
                photoDirectory.setDateAdded(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED)));
                directories.add(photoDirectory);
            } else {
                directories.get(directories.indexOf(photoDirectory)).addPhoto(id, path);
            }

            allPhotosDir.addPhoto(id, path);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

}
