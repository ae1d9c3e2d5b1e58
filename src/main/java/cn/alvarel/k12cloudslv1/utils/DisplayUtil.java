/*
 * Screen helpers: dp and px conversion, screen size checks, and turning image paths into loadable
 * URLs or Uris. getImageUrl converts dp sizes to px and passes them to buildImageUrl, which adds a
 * resize query only to relative paths. toUri sends absolute file paths around that logic.
 */
package cn.alvarel.k12cloudslv1.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.WindowManager;

import java.io.File;

public class DisplayUtil {

	public static int dpToPx(Context context, float dp) {

		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values to nearest: density 2.0 and 10.3 dp
		// give 21.1, so 21 px.
		return (int) (dp * scale + 0.5f);
	}

	public static int pxToDp(Context context, float px) {

		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (px / scale + 0.5f);
	}

	//屏幕宽度 高度
	public static int[] getScreenSize(Activity activity) {

		int[] size = new int[2];
		WindowManager manager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		size[0] = manager.getDefaultDisplay().getWidth();
		size[1] = manager.getDefaultDisplay().getHeight();
		return size;
	}

	/**
	 * 判断是否大屏幕
	 *
	 * @param activity
	 *
	 * @return 屏幕像素总数大于等于2211840返回true
	 */
	public static boolean isLargeScreen(Activity activity) {

		int[] screenSize = getScreenSize(activity);
		// Width times height is the same in either orientation, so rotating does not change the
		// result.
		int    area          = screenSize[0] * screenSize[1];
		return area >= 2211840;
	}

	public static String getImageUrl(Context context, String url) {

		// Sizes of 0 mean no resize query is appended.
		return getImageUrl(context, url, 0, 0, IMGTYPE.WH);
	}

	/**
	 * 获取图片url
	 */
	public static String getImageUrl(Context context, String url, int width, int height, IMGTYPE type) {

		return buildImageUrl(context, url, dpToPx(context, width), dpToPx(context, height), type);
	}

	public static String buildImageUrl(Context context, String url, int width, int height, IMGTYPE type) {

		// An empty or null url becomes a fixed placeholder address rather than null.
		if (TextUtils.isEmpty(url)) {    //url为空
			url = "http://error";
		}
		else if (url.startsWith("/storage/")) {    //url为文件路径
			url = "file://" + url;
		}
		else if (!url.startsWith("file://") && !url.startsWith("http://") && !url.startsWith("https://")) {    //url无协议头
			// Relative paths get the prefix from HttpRequestFactory.getFileUrl. A resize query is
			// added only when width is positive, and WH and MAX_WH also need a positive height.
			// Example: a.jpg with WH, 200 and 100 px gives the prefix plus
			// a.jpg?imageView2/1/w/200/h/100/interlace/1.
			String     urlPrefix = HttpRequestFactory.getFileUrl(context);
			StringBuffer sb        = new StringBuffer(urlPrefix).append(url);
			if (width > 0) {

				switch (type) {

					case WH:
						if (height > 0) {

							sb.append("?imageView2/1/w/").append(width).append("/h/").append(height)
							  .append("/interlace/1");
						}
						break;

					case MAX_WH:
						if (height > 0) {
							sb.append("?imageView2/2/w/").append(width).append("/h/").append(height)
							  .append
									  ("/interlace/1");
						}
						break;

					case MAX_W_SCALE:
						sb.append("?imageView2/2/w/").append(width).append("/interlace/1");
						break;
				}
			}
			LogUtil.logVerbose("image url = " + sb.toString());
			url = sb.toString();
		}

		return url;
	}

	/**
	 * 图片地址转 Uri：本地绝对路径转 file:// ，其余按 getImageUrl 补全为可访问的地址
	 */
	public static Uri toUri(Context context, String path) {

		// Every path starting with / takes this branch, so the /storage/ case in buildImageUrl is
		// never reached from here.
		if (!TextUtils.isEmpty(path) && path.startsWith("/")) {
			return Uri.fromFile(new File(path));
		}
		return Uri.parse(getImageUrl(context, path));
	}

	/**
	 * 有能处理录像请求的相机应用时用系统相机录像，否则用应用自带的拍摄页面
	 */
	public static boolean shouldUseSystemCamera(Activity activity) {

		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// resolveActivity returns null when no installed activity handles the video capture
		// intent.
		return intent.resolveActivity(activity.getPackageManager()) != null;
	}

	public enum IMGTYPE {
		WH, MAX_WH, MAX_W_SCALE
	}
}
