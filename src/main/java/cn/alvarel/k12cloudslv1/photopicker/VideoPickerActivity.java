/*
 * Fragment that lists the device's videos by album in a grid, lets the user pick up to maxCount of
 * them, record a new one, and open the first selection for playback. onCreate builds a single
 * folders list shared by both the grid adapter and the album list adapter, then loads directories
 * through MediaStoreHelper once read permission is held. The camera tile starts either the system
 * video capture (request 124) or CameraActivity (request 123). Either result is sent for a media
 * scan and then put at the front of the first album after a short delay. The host activity must be
 * a CameraMainActivity, whose done button text and state track the selection count.
 */
package cn.alvarel.k12cloudslv1.photopicker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.k12cloudslv1.BaseIndexFragment;
import cn.alvarel.k12cloudslv1.K12Application;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.activity.CameraActivity;
import cn.alvarel.k12cloudslv1.activity.CameraMainActivity;
import cn.alvarel.k12cloudslv1.activity.VideoPlayActivity_;
import cn.alvarel.k12cloudslv1.utils.DisplayUtil;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.utils.AppFileManager;

import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.activity_photo_picker)
public class VideoPickerActivity extends BaseIndexFragment{

	@ViewById(R.id.rv_photos)
	RecyclerView recyclerView;
	@ViewById(R.id.tv_album_ar)
	TextView albumButton;
	@ViewById(R.id.tv_preview)
	TextView previewButton;

	private VideoGirdAdapter videoAdapter;
	private VideoDirectoryListAdapter albumAdapter;

	/**
	 * One list instance shared with both adapters, so it is cleared and refilled in place rather
	 * than replaced.
	 */
	private List<VideoDirectory> folders;

	private View albumView;
	private PopupWindow albumPopup;
	private ListView albumList;

	private Uri videoUri;
	private String videoPath;

	/**
	 * Read from the MAX_COUNT argument; a value of 1 switches selection to single-choice mode.
	 */
	private int maxCount = 1;

	/**
	 * Holds the path of every loaded video, not only selected ones, and is used by addVideo to
	 * skip paths already listed.
	 */
	private List<String> selectedPaths = new ArrayList<>();

	/**
	 * Returns the subclass that binds the annotated views and clicks, with the limit stored under
	 * MAX_COUNT.
	 */
	public static VideoPickerActivity newInstance(int maxCount) {
		VideoPickerActivity_ fragment = new VideoPickerActivity_();
		Bundle bundle = new Bundle();
		bundle.putInt("MAX_COUNT",maxCount);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void lazyLoad() {
		if (getActivity() instanceof CameraMainActivity) {
			int selectedCount = videoAdapter.getSelectedVideos() == null ? 0 : videoAdapter.getSelectedVideos().size();
			((CameraMainActivity) getActivity()).setDoneText(
					getString(R.string.done_with_count, selectedCount, maxCount));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		maxCount = getArguments().getInt("MAX_COUNT");
		setRetainInstance(true);

		folders = new ArrayList<>();
		videoAdapter = new VideoGirdAdapter(getActivity(), folders);
		albumAdapter = new VideoDirectoryListAdapter(getActivity(), folders);
		// Request code 100 here is matched in onRequestPermissionsResult, which loads the videos
		// once the permission is granted.
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
		} else {
			loadVideos();
		}
	}

	private void loadVideos() {

		MediaStoreHelper.loadVideoDirectories(this, new Bundle(), new MediaStoreHelper.VideoDirectoryCallback() {
			@Override
			public void onDirectoriesLoaded(List<VideoDirectory> result) {
				// Both lists are cleared before refilling, so a repeated load replaces rather than
				// appends.
				selectedPaths.clear();
				folders.clear();

				folders.addAll(result);
				videoAdapter.notifyDataSetChanged();
				albumAdapter.notifyDataSetChanged();

				// Albums with a null or empty video list are skipped; every other video path is
				// recorded so that duplicates can be recognised later.
				if (result != null && result.size() != 0) {
					for (int i = 0; i < result.size(); i++) {
						if (result.get(i).getVideos() == null || result.get(i).getVideos().size() == 0) {
							continue;
						}
						for (int j = 0; j < result.get(i).getVideos().size(); j++) {
							selectedPaths.add(result.get(i).getVideos().get(j).getPath());
						}
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupViews();
	}

	/**
	 * Runs from onActivityCreated, which follows onViewCreated, so the annotated view fields are
	 * already bound here.
	 */
	void setupViews() {
		previewButton.setVisibility(View.VISIBLE);
		albumButton.setText(getResources().getText(R.string.recent_video));

		((CameraMainActivity)getActivity()).setDoneText(
				getString(R.string.done_with_count, 0, maxCount));

		int[] phoneSize = DisplayUtil.getScreenSize(getActivity());
		// Column count is screen width divided by the pixel width of 135dp, rounded down; for
		// example 1080 px at density 3 gives 1080 / 405 = 2 columns.
		GridLayoutManager manager = new GridLayoutManager(getActivity(), phoneSize[0] / DisplayUtil.dpToPx(getActivity(), 135));

		recyclerView.setLayoutManager(manager);
		recyclerView.setAdapter(videoAdapter);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		videoAdapter.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					if (DisplayUtil.shouldUseSystemCamera(getActivity())){
						Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

						try {
							// From API 24 on, a content URI from the app's FileProvider is used;
							// older versions pass a plain file URI.
							if (Build.VERSION.SDK_INT > 23) {
								videoUri = android.support.v4.content.FileProvider.getUriForFile(getActivity(),
										getActivity().getApplicationContext().getPackageName() + ".fileprovider",
										createVideoFile());
							} else {
								videoUri=Uri.fromFile(createVideoFile());
							}
						}catch (Exception e) {
							e.printStackTrace();
						}

						takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT
								, videoUri);
						takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,
								61);//1:高质量  0：低质量
						takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT,
								60);//限制录像时长 单位s

						// 104857600 bytes is 100 × 1024 × 1024, that is 100 MiB; the duration
						// limit above is 60 seconds.
						takeVideoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 104857600);//限制录像大小100m
						startActivityForResult(takeVideoIntent,124);
					} else {
						Intent intent=new Intent(getActivity(), CameraActivity.class);

						startActivityForResult(intent,123);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		videoAdapter.setSelectionListener(new PhotoSelectListener() {
			@Override
			public boolean onSelectionChanged(int position, Photo photo, boolean isCurrentSelected, int currentSelectedCount) {
				return false;
			}

			@Override
			public boolean onSelectionChanged(int position, Video video, boolean isCurrentSelected, int currentSelectedCount) {
				// The count the selection would have after this tap: one less if the video is
				// being deselected, one more if it is being selected.
				int selectedCount =  isCurrentSelected ? --currentSelectedCount : ++currentSelectedCount;
				((CameraMainActivity)getActivity()).getDoneTextView().setEnabled(selectedCount > 0);

				// The cap applies only when maxCount is above 1; for example with maxCount 3 and 3
				// already chosen, selecting a fourth gives 4 and is refused.
				if (selectedCount > maxCount && maxCount > 1) {
					showToast(getString(R.string.over_max_count_video_tips,maxCount),Toast.LENGTH_LONG);
					return false;
				} else {
					// The 200 MB size check runs on deselection as well as selection, since it
					// follows the count check with no condition on isCurrentSelected.
					if (Utils.bytesToMegabytes(video.getSize()) > 200) {
						showToast(getString(R.string.over_max_size_video_tips), Toast.LENGTH_LONG);
						return false;
					} else {
						if (maxCount > 1) {
							((CameraMainActivity) getActivity()).setDoneText(getString(R.string.done_with_count, selectedCount, maxCount));
						} else {
							// Single-choice mode: tapping a video other than the selected one
							// clears the list first, so the adapter's toggle then leaves only the
							// new video; the shown count is capped at 1.
							List<Video> selectedVideos = videoAdapter.getSelectedVideos();
							if (!selectedVideos.contains(video)) {
								selectedVideos.clear();
								videoAdapter.notifyDataSetChanged();
							}
							((CameraMainActivity) getActivity()).setDoneText(getString(R.string.done_with_count, selectedCount > 1 ? 1 : selectedCount, maxCount));
						}
					}
				}
				return true;
			}
		});

		setupAlbumPopup();
	}

	private File createVideoFile(){
		// The timestamp in milliseconds makes the name unique per capture; the path is kept in
		// videoPath for onActivityResult to use.
		String videoFileName="video_"+String.valueOf(System.currentTimeMillis());
		videoPath= AppFileManager.getInstance().getExternalPhotoDir().toString()+ File.separator
				+ videoFileName +".mp4";
		File file=new File(videoPath);
		return file;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request 124 is the system capture, whose output went to videoPath; request 123 with
		// result code 101 is CameraActivity returning a path under videoUrl.
		if(requestCode==124&&resultCode==android.app.Activity.RESULT_OK){

			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			mediaScanIntent.setData(videoUri);
			getActivity().sendBroadcast(mediaScanIntent);

			// The video is added 800 ms later on the main thread; binding to DESTROY drops the
			// timer if the fragment is destroyed first.
			io.reactivex.Observable.timer(800, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).compose(this.<Long>bindUntilEvent(FragmentEvent.DESTROY)).subscribe(new Consumer<Long>() {
				@Override
				public void accept(Long result) throws Exception {
					addVideo(videoPath);
				}

			});
		}
		else if(requestCode==123&&resultCode==101){

			final String fileUrl =data.getExtras().getString("videoUrl");
			if (TextUtils.isEmpty(fileUrl)) {
				return;
			}

			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			mediaScanIntent.setData(Uri.fromFile(new File(fileUrl)));
			getActivity().sendBroadcast(mediaScanIntent);

			io.reactivex.Observable.timer(800, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).compose(this.<Long>bindUntilEvent(FragmentEvent.DESTROY)).subscribe(new Consumer<Long>() {
				@Override
				public void accept(Long result) throws Exception {
					addVideo(fileUrl);
				}

			});

		}
	}

	/**
	 * Puts a new Video at the head of the first album, so at least one album must be loaded. When
	 * selectedPaths is empty the video is always added; otherwise a path that was already loaded
	 * is ignored.
	 */
	private void addVideo(String fileUrl) {
		if (selectedPaths.isEmpty()) {
			Video video = new Video(generateRandomId(8), fileUrl,1000,10,Utils.getFileName(fileUrl));
			folders.get(0).getVideos().add(0,video);
			videoAdapter.notifyDataSetChanged();
			albumAdapter.notifyDataSetChanged();
		} else {
			if (selectedPaths.contains(fileUrl)) {
				return;
			} else {
				Video video = new Video(generateRandomId(8), fileUrl,1000,10,Utils.getFileName(fileUrl));
				folders.get(0).getVideos().add(0,video);
				videoAdapter.notifyDataSetChanged();
				albumAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Builds a decimal number from length random digits; with 8 digits the value is at most
	 * 99999999, which fits in an int, and leading zeros vanish when parsed.
	 */
	private int generateRandomId(int length) {
		StringBuilder val = new StringBuilder();
		Random random = new Random();
		for (int i = 0; i < length; i++) {
			val.append(random.nextInt(10));
		}
		return Integer.parseInt(val.toString());
	}

	private void setupAlbumPopup() {
		albumView = LayoutInflater.from(getActivity()).inflate(R.layout.album_listview, null);
		// The popup height is the screen height minus two top bar heights.
		albumPopup = new PopupWindow(albumView, WindowManager.LayoutParams.MATCH_PARENT, DisplayUtil.getScreenSize(getActivity())[1]
				- getResources().getDimensionPixelOffset(R.dimen.topbar_height)
				- getResources().getDimensionPixelOffset(R.dimen.topbar_height));
		albumList = (ListView) albumView.findViewById(R.id.lv_ablum_ar);
		albumList.setAdapter(albumAdapter);
		albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// Picking an album hides the popup, shows the album name, switches the grid to
				// that folder and marks the row as selected in the list.
				hideAlbumPopup();
				VideoDirectory album = folders.get(position);
				albumButton.setText(album.getName());
				videoAdapter.setCurrentFolder(position);
				videoAdapter.notifyDataSetChanged();

				albumAdapter.setSelectedPosition(position);
			}
		});
	}

	private void showAlbumPopup() {
		albumPopup.setFocusable(true);
		albumPopup.setTouchable(true);
		albumPopup.setOutsideTouchable(false);
		albumPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		albumPopup.showAsDropDown(albumButton,0,0);
	}

	private void hideAlbumPopup() {
		albumPopup.dismiss();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Click({R.id.tv_album_ar, R.id.tv_preview})
	void onPickerClick(View view) {
		switch (view.getId()) {
			case R.id.tv_album_ar:
				if (albumPopup.isShowing()) {
					hideAlbumPopup();
				} else {
					showAlbumPopup();
				}
				break;
			case R.id.tv_preview:
				// Preview uses only the first selected video; its path doubles as the key into the
				// application's task, count and cache maps.
				if (videoAdapter.getSelectedVideos() != null && videoAdapter.getSelectedVideos().size() != 0) {
					((CameraMainActivity)getActivity()).stopVideoRecord();
					String uuId;
					int progress=0;
					boolean isPassedChecked;
					uuId = videoAdapter.getSelectedVideos().get(0).getPath();

					// A pending task gives its elapsed value as the start position, or 0 once it
					// is finished, and is then stopped and removed from the map; if there is no
					// task, a stored count is used instead.
					if ( K12Application.getInstance().taskMap.get(uuId)!=null ) {
						// 如果上传文件在任务队列中,则判断该队列中的该任务是上传任务,还是上传完成资源检查的任务
						if ( K12Application.getInstance().taskMap.get(uuId).isFinished() ) {
							progress=0;
						} else {
							progress = (int) K12Application.getInstance().taskMap.get(uuId).getElapsed();
						}

						K12Application.getInstance().taskMap.get(uuId).stop();
						K12Application.getInstance().taskMap.remove(uuId);
					} else if ( K12Application.getInstance().countMap.containsKey(uuId) ) {
						progress =  K12Application.getInstance().countMap.get(uuId);
					}
					// The video counts as passed when the cache map holds a non-empty value for
					// its key.
					isPassedChecked=!TextUtils.isEmpty(K12Application.getInstance().cacheMap.get(uuId));

					VideoPlayActivity_.intentBuilder(this).
							extra("folderPath",	videoAdapter.getSelectedVideos().get(0).getPath()).
							extra("clickFileName",videoAdapter.getSelectedVideos().get(0).getName()).
							extra("clickName",videoAdapter.getSelectedVideos().get(0).getName()).
							extra("uuid",	uuId).
							extra("type", 6).
							extra("position",	progress).
							extra("isPassed", isPassedChecked).
							start();
				} else {
					showToast("请选择视频", Toast.LENGTH_LONG);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 100) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				loadVideos();
			} else {
				showToast("权限被禁止", Toast.LENGTH_SHORT);
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private void showToast(String text, int length) {
		Toast.makeText(getActivity(), text, length).show();
	}

	@Override
	public void onDestroy() {
		// Clearing the recorded paths here means addVideo sees an empty list if the retained
		// instance loads again.
		selectedPaths.clear();
		super.onDestroy();
	}
}
