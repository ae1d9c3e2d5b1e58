/*
 * Saves a received zip on a worker thread and unpacks it. run looks up the target directory under
 * key in the application's string map, merges the chunk list in order, writes it and unzips it
 * there. It reports the extracted folder through SaveCallback on SocketSender's main-thread
 * handler. On success the key moves from the string map to cacheMap with the extracted path.
 * setCallback must be called before run, because every outcome calls the callback.
 */
package cn.alvarel.k12cloudslv1.socketsender;

import android.content.Context;
import android.util.Log;

import cn.alvarel.k12cloudslv1.K12Application;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Socket接收后台线程，用于接收缓存和保存文件
 */
public class SocketFileReceiver extends SocketTask implements Runnable {

	private Context context;
	private SaveCallback callback;
	private String fileName;
	private List<byte[]> chunks;
	private File savedFile;
	private String filePath;
	private String key;

	public SocketFileReceiver(Context context, String filename, List<byte[]> chunks, String key) {

		this.context = context;
		this.fileName = filename;
		this.chunks = chunks;
		this.key = key;
	}

	public void run() {

		try {
			// A missing key gives a null path; new File(null) then throws and the failure goes to
			// onError.
			filePath = K12Application.getInstance().getStringMap().get(key);
			LogUtil.logVerbose("SocketReceiverfilepath = " + filePath + " filename = " + fileName  );

			// filePath is joined to fileName directly, so the stored path must end with a
			// separator for this check to pass.
			if (!isInsideDir(new File(filePath), new File(filePath + fileName))) {
				throw new IOException("invalid file name: " + fileName);
			}
			savedFile = Utils.writeBytesToFile(mergeChunks(), filePath + fileName);
			if (savedFile.exists() && savedFile.isFile()) {

				Log.i("SocketReceiver", "create file success");
				final String dirName = Utils.unzipFile(filePath + fileName,
						filePath);

				// mkdir creates .nomedia as a directory inside the extracted folder.
				final File file = new File(filePath + dirName + "/.nomedia");
				if (!file.exists()) {
					file.mkdir();
				}
				SocketSender.getInstance().mainHandler.post(new Runnable() {

					public void run() {

						callback.onSuccess(filePath + dirName, key);

					}
				});

				// These map updates run on this thread after the post, so onSuccess may run before
				// or after them.
				K12Application.getInstance().getStringMap().remove(key);

				K12Application.getInstance().cacheMap.put(key, filePath + dirName);

			} else {

				Log.i("SocketReceiver", "create file fail");
				SocketSender.getInstance().mainHandler.post(new Runnable() {

					public void run() {
						callback.onError(new Exception("保存文件出错"));
					}
				});

			}
		} catch (Exception e) {

			e.printStackTrace();
			SocketSender.getInstance().mainHandler.post(new Runnable() {

				public void run() {
					callback.onError(new Exception("保存文件出错"));
				}
			});

		} finally {

			if (savedFile != null) {
				// deleteOnExit only schedules the zip's removal for when the VM exits.
				savedFile.deleteOnExit();
			}
		}

	}

	private static boolean isInsideDir(File dir, File target) throws IOException {

		String dirPath = dir.getCanonicalPath();
		if (!dirPath.endsWith(File.separator)) {
			dirPath = dirPath + File.separator;
		}
		return target.getCanonicalPath().startsWith(dirPath);
	}

	/**
	 * Example: chunks of 3 and 2 bytes give a 5-byte array, with the second chunk copied at offset
	 * 3.
	 */
	private byte[] mergeChunks() {

		// 合并数据块
		int allLength = 0;
		for (int i = 0; i < chunks.size(); i++) {

			allLength += chunks.get(i).length;
		}
		Log.i("SocketReceiver", "alllength = " + allLength);
		byte[] desbytes = new byte[allLength];
		int destpos = 0;
		for (int i = 0; i < chunks.size(); i++) {

			System.arraycopy(chunks.get(i), 0, desbytes, destpos, chunks.get(i).length);
			destpos += chunks.get(i).length;
		}
		Log.i("SocketReceiver", "desbytes length = " + desbytes.length);
		return desbytes;
	}

	/**
	 * 设置回调
	 */
	public void setCallback(SaveCallback callback) {

		this.callback = callback;
	}

	/**
	 * 保存文件回调
	 */
	public interface SaveCallback {

		void onSuccess(String filename, String key);

		void onError(Throwable e);
	}
}
