/*
 * A photo-picker fragment that loads albums from the media store into one shared list, shows the
 * current album's photos in a grid and the album names in a drop-down popup, and counts the
 * selection against a maximum taken from its arguments. Both adapters wrap that same list, so
 * refilling it and notifying both keeps the grid and popup in step. Loading waits for read-storage
 * permission, granted either before onCreate or later in onRequestPermissionsResult. A camera tile
 * starts a capture whose file is decoded and rotated on an IO thread and handed back on the main
 * thread. The preview button either returns the selected paths to the caller or opens a casting
 * screen, depending on the enter type.
 */
package cn.alvarel.k12cloudslv1.photopicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.k12cloudslv1.BaseIndexFragment;
import cn.alvarel.k12cloudslv1.K12Application;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.activity.CameraMainActivity;
import cn.alvarel.k12cloudslv1.activity.ToupingJiugongActivity_;
import cn.alvarel.k12cloudslv1.activity.TuyaActivity_;
import cn.alvarel.k12cloudslv1.event.ResultBundle;
import cn.alvarel.k12cloudslv1.utils.DeviceChecker;
import cn.alvarel.k12cloudslv1.utils.DisplayUtil;
import cn.alvarel.k12cloudslv1.utils.AppFileManager;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.activity_photo_picker)
public class PhotoPickerActivity extends BaseIndexFragment {
    /**
     * MAX_TAG and PHOTOS_ENTER_TYPE are argument keys written by newInstance and read in onCreate;
     * SELECTED_PHOTOS is the result extra key used by finishWithSelection.
     */
    public static final String MAX_TAG = "MAX_COUNT";
    public static final String SELECTED_PHOTOS = "SELECTED_PHOTOS";
    private static final int REQUEST_CAMERA = 1;
    public static final String PHOTOS_ENTER_TYPE = "enter_type";

    private static final int REQUEST_READ_STORAGE = 100;

    /**
     * A value of 1 or less switches selection to single-pick mode; above 1 it caps how many photos
     * can be checked.
     */
    private int maxCount = 0;
    /**
     * Above 0 the preview button returns the selection to the caller; 0 sends the selection to the
     * casting screens.
     */
    private int enterType = 0;
    /**
     * Holds albums, not single photos, and is the list both adapters were built over; it is
     * refilled in place and set to null in onDestroy.
     */
    private List<Album> photos;
    private PhotoGridAdapter photoAdapter;
    private AlbumListAdapter albumAdapter;
    private PhotoCaptureHelper captureHelper;

    private View albumView;
    private PopupWindow albumPopup;
    private ListView albumListView;

    @ViewById(R.id.rv_photos) RecyclerView photoRecyclerView;
    @ViewById(R.id.tv_album_ar) TextView albumTextView;
    @ViewById(R.id.tv_preview) TextView previewTextView;

    public static PhotoPickerActivity newInstance(int count, int type) {
        PhotoPickerActivity fragment = new PhotoPickerActivity_();
        Bundle bundle = new Bundle();
        bundle.putInt(MAX_TAG, count);
        bundle.putInt(PHOTOS_ENTER_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected void lazyLoad() {
        if (getActivity() instanceof CameraMainActivity) {
            ((CameraMainActivity) getActivity()).setDoneText(getString(R.string.done_with_count, getSelectedPhotos().size(), maxCount));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps the loaded albums and the capture helper when the host
        // activity is recreated.
        setRetainInstance(true);
        maxCount = getArguments().getInt(MAX_TAG);
        enterType = getArguments().getInt(PHOTOS_ENTER_TYPE);
        photos = new ArrayList<>();
        photoAdapter = new PhotoGridAdapter(getActivity(), photos);
        albumAdapter = new AlbumListAdapter(getActivity(), photos);

        // Without the permission, loading is deferred until onRequestPermissionsResult reports a
        // grant.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE);
        } else {
            loadPhotos();
        }

        captureHelper = new PhotoCaptureHelper(getActivity());
    }

    private void loadPhotos() {
        // The album callback clears and refills the existing list instead of replacing it, so both
        // adapters keep seeing the same object; per-photo results are ignored.
        MediaStoreHelper.loadPhotoDirectories(this, new Bundle(), new MediaStoreHelper.PhotoDirectoryCallback() {
            @Override
            public void onDirectoriesLoaded(List<Album> albums) {
                photos.clear();
                photos.addAll(albums);
                photoAdapter.notifyDataSetChanged();
                albumAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPhotosLoaded(List<Photo> photos) {

            }
        });
    }

    /**
     * Views are set up here because the generated subclass injects them during onViewCreated,
     * which runs earlier.
     */
    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }


    void initViews() {
        if (enterType > 0) {
            previewTextView.setVisibility(View.VISIBLE);
            previewTextView.setText("完成");
        } else {
            previewTextView.setText("投屏");
            previewTextView.setVisibility(View.VISIBLE);
        }


        ((CameraMainActivity) getActivity()).setDoneText(getString(R.string.done_with_count, 0, maxCount));
        int[] screens = DisplayUtil.getScreenSize(getActivity());
        // The column count is the integer quotient of screens[0] by the pixel size of 135dp; a
        // quotient of 2.6 gives 2 columns.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), screens[0] / DisplayUtil.dpToPx(getActivity(), 135.0F));
        photoRecyclerView.setLayoutManager(layoutManager);
        photoRecyclerView.setAdapter(photoAdapter);
        photoRecyclerView.setItemAnimator(new DefaultItemAnimator());

        photoAdapter.setCameraClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                try {
                    // Any failure while building or starting the capture intent is printed and
                    // swallowed, so tapping the tile then does nothing.
                    Intent intent = captureHelper.createCaptureIntent();
                    startActivityForResult(intent, REQUEST_CAMERA);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        photoAdapter.setSelectListener(new PhotoSelectListener() {
            @Override
            public boolean onSelectionChanged(int position, Video item, boolean isCheck, int selectedItemCount) {
                // Returning false vetoes the change, so video items can never be selected here.
                return false;
            }

            @Override
            public boolean onSelectionChanged(int position, Photo item, boolean isCheck, int selectedItemCount) {
                // The incoming count is adjusted for the tap itself: a checked item being tapped
                // is removed (minus 1), an unchecked one is added (plus 1). With 2 selected,
                // tapping a new photo gives 3.
                selectedItemCount += isCheck ? -1 : 1;

                ((CameraMainActivity) getActivity()).getDoneTextView().setEnabled(selectedItemCount > 0);

                // With maxCount 9 and 9 already selected, a tenth tap gives 10, shows the limit
                // toast and is refused.
                if (maxCount > 1 && selectedItemCount > maxCount) {
                    showToast(getString(R.string.over_max_count_tips, maxCount), Toast.LENGTH_LONG);
                    return false;
                }

                // In single-pick mode a tap on a new photo clears the list from getSelectedItems
                // and redraws the grid; the displayed count is capped at 1, so 1 selected plus a
                // new tap shows 1, not 2.
                if (maxCount <= 1) {
                    List<Photo> photos = photoAdapter.getSelectedItems();

                    if (!photos.contains(item)) {
                        photos.clear();
                        photoAdapter.notifyDataSetChanged();
                    }

                    ((CameraMainActivity) getActivity()).setDoneText(getString(R.string.done_with_count, selectedItemCount > 1 ? 1 : selectedItemCount, maxCount));
                } else {
                    ((CameraMainActivity) getActivity()).setDoneText(getString(R.string.done_with_count, selectedItemCount, maxCount));
                }

                return true;
            }
        });

        initAlbumPopup();


    }

    private void initAlbumPopup() {
        albumView = LayoutInflater.from(getActivity()).inflate(R.layout.album_listview, null);
        // The popup height is the first-indexed screen size entry minus twice the topbar_height
        // dimension.
        albumPopup = new PopupWindow(albumView, ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.getScreenSize(getActivity())[1] - getResources().getDimensionPixelOffset(R.dimen.topbar_height) - getResources().getDimensionPixelOffset(R.dimen.topbar_height));
        albumListView = (ListView) albumView.findViewById(R.id.lv_ablum_ar);
        albumListView.setAdapter(albumAdapter);
        albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dismissAlbumPopup();
                Album album = photos.get(i);
                albumTextView.setText(album.getName());
                photoAdapter.setCurrentFolder(i);
                photoAdapter.notifyDataSetChanged();
                albumAdapter.setSelectedIndex(i);
            }
        });
    }

    private void showAlbumPopup() {
        // The background is set before each showing; the popup is focusable and dismisses on
        // outside touches.
        albumPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.black)));
        albumPopup.setFocusable(true);
        albumPopup.setTouchable(true);
        albumPopup.setOutsideTouchable(true);
        albumPopup.showAsDropDown(albumTextView,0,0);
    }

    private void dismissAlbumPopup() {
        albumPopup.dismiss();
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            // The helper is rebuilt if missing before its capture path is read.
            if (captureHelper == null) {
                FragmentActivity activity = getActivity();
                captureHelper = new PhotoCaptureHelper(activity);
            }

            // The captured file is processed only after at least one album has loaded.
            if (photos.size() > 0) {
                final String capturePath = captureHelper.getCapturePath();
                Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(io.reactivex.ObservableEmitter<String> e) {
                        try {
                            String photoName = "PressJPEG_";

                            // Produces a name of the form PressJPEG_ plus a yyyyMMdd_HHmmss
                            // timestamp plus .jpg, saved in the public Pictures directory.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                            photoName+= dateFormat.format(new Date())+".jpg";
                            String newFilename = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                            // 等待拍摄的图片文件可以被解码
                            long lastLength = -1;
                            while(BitmapFactory.decodeFile(capturePath) == null){
                                // Each failed decode waits one second before trying again. The
                                // loop ends once decoding succeeds, the sleep is interrupted, or
                                // the file stops growing without becoming decodable; those
                                // exceptions reach onError.
                                long length = new File(capturePath).length();
                                // On the first pass lastLength is -1, which no file length equals;
                                // if the file is 0 bytes on two passes one second apart, the loop
                                // throws instead of waiting forever.
                                if (length == lastLength) {
                                    throw new java.io.IOException("Captured image could not be decoded: " + capturePath);
                                }
                                lastLength = length;
                                Thread.sleep(1000);
                            }
                            // The returned path may differ from capturePath, and
                            // handleCapturedPhoto compares them to decide whether the original
                            // capture can be removed.
                            String finalStr = Utils.rotateImage(capturePath,newFilename,photoName);
                            LogUtil.logVerbose("result:" + finalStr);

                            e.onNext(finalStr);
                            e.onComplete();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            e.onError(ex);
                        }
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Observer() {
                            @Override
                            public void onSubscribe(io.reactivex.disposables.Disposable d) {

                            }

                            @Override
                            public void onNext(Object result) {
                                handleCapturedPhoto((String)result);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Errors from the background work, including the undecodable-file
                                // IOException, surface only as a short toast with their message.
                                showToast(e.getMessage(), Toast.LENGTH_SHORT);
                            }

                            @Override
                            public void onComplete() {
                            }

                            private void handleCapturedPhoto(String result) {
                                // A different result means the rotated copy exists elsewhere, so
                                // the original capture is cleared; when the same path comes back,
                                // it is cleared only on devices flagged by DeviceChecker that also
                                // have a DCIM/Camera directory.
                                if (!result.equals(capturePath)) {
                                    AppFileManager.getInstance().clearPath(capturePath);
                                }else{
                                    File cameraFile = new File(Environment.getExternalStorageDirectory()+"/DCIM/Camera");
                                    if (cameraFile.exists()
                                            && cameraFile.isDirectory()) {
                                        if (DeviceChecker.isSpecialDevice()){
                                            AppFileManager.getInstance().clearPath(capturePath);
                                        }
                                    }

                                }
                                captureHelper.onCaptured(result);
                            }
                        });

            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The helper's capture state is saved with the fragment and restored in
        // onViewStateRestored, where the bundle may be null.
        captureHelper.saveState(outState);
        super.onSaveInstanceState(outState);
    }


    @Override public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        captureHelper.restoreState(savedInstanceState);
        super.onViewStateRestored(savedInstanceState);
    }

    public ArrayList<String> getSelectedPhotos() {
        return photoAdapter.getSelectedPaths();
    }

    /**
     * The generated subclass routes clicks on these three ids here; topbar_right_icon reaches the
     * default branch and does nothing.
     */
    @Click({R.id.tv_album_ar, R.id.tv_preview, R.id.topbar_right_icon})
    void onTopBarClick(View view) {
        switch (view.getId()) {
            case R.id.tv_album_ar:
                if(albumPopup.isShowing()){
                    dismissAlbumPopup();
                }else{
                    showAlbumPopup();
                }
                break;
            case R.id.tv_preview:
                if(enterType > 0){
                    finishWithSelection();
                }else{ // 普通图片的投屏
                    if(getSelectedPhotos() != null && getSelectedPhotos().size() != 0) {
                        ((CameraMainActivity) getActivity()).stopVideoRecord();
                        org.greenrobot.eventbus.EventBus.getDefault().post(new ResultBundle(301));
                        ArrayList<String> berforePhotoUri = new ArrayList<>();
                        for (int j = 0; j < getSelectedPhotos().size(); j++) {
                            berforePhotoUri.add("file://"+getSelectedPhotos().get(j));
                        }
                        // A single photo opens the drawing screen, posting the file unless its URI
                        // is already among the application's pending keys, in which case only the
                        // file name is posted; two or more open the grid casting screen.
                        if(berforePhotoUri.size() == 1){
                            boolean isNeedPost = true;
                            if(K12Application.getInstance().pendingKeys.contains((berforePhotoUri.get(0)))){
                                isNeedPost = false;
                            }
                            TuyaActivity_.intentBuilder(this)
                                    .extra("files",berforePhotoUri.get(0))
                                    .extra("from",5)
                                    .extra("resource_type", 0)
                                    .extra("post_file", isNeedPost)
                                    .extra("post_file_name", ! isNeedPost)
                                    .start();
                        }else{
                            // 打开投屏九宫格
                            ToupingJiugongActivity_
                                    .createIntentBuilder(this)
                                    .extra("files",berforePhotoUri)
                                    .start();
                        }

                    }else{
                        showToast("请选择图片", Toast.LENGTH_LONG);
                    }
                }



                break;
            default:
                break;
        }
    }

    /**
     * Only reached when enterType is above 0; on success the host activity finishes with RESULT_OK
     * and the path list under SELECTED_PHOTOS.
     */
    private void finishWithSelection() {
        if (enterType == 0) {
            return;
        }
        if(getSelectedPhotos() != null && getSelectedPhotos().size() != 0) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra(PhotoPickerActivity.SELECTED_PHOTOS, getSelectedPhotos());
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }else{
            showToast("请选择图片", Toast.LENGTH_LONG);
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_READ_STORAGE) {
            // Only the first grant result is checked, since the request asked for one permission.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadPhotos();
            } else {
                showToast("权限被禁止", Toast.LENGTH_SHORT);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void showToast(String msg, int length) {
        Toast.makeText(getActivity(), msg, length).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Empties each album's photo and selection lists and drops the list itself once the
        // fragment is destroyed.
        if(photos != null) {
            for (Album album : photos) {
                album.getPhotos().clear();
                album.getSelected().clear();
                album.setPhotos(null);
            }
            photos.clear();
            photos = null;
        }
    }
}
