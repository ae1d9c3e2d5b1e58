/*
 * Writes a file received over the socket into the record directory, on a worker thread. run checks
 * that the name stays inside that directory. It then takes totalCount byte arrays from the shared
 * SocketSender send queue and appends them in arrival order. The result goes to ReceiveCallback
 * through SocketSender's main-thread handler, and the queue is cleared afterwards so leftover
 * arrays do not reach the next transfer.
 */
package cn.alvarel.k12cloudslv1.socketsender;

import android.content.Context;

import cn.alvarel.k12cloudslv1.activity.RecordPCScreenActivity;
import cn.alvarel.k12cloudslv1.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileReceiveTask extends SocketTask implements Runnable {

	private       int      totalCount;
	/**
	 * Counts the arrays written so far; the loop ends once it reaches totalCount.
	 */
	public        int      receivedCount;
	private       Context  context;
	private       String   fileName;
	private OutputStream outputStream;
	private ReceiveCallback callback;

	public FileReceiveTask(Context context, String fileName, int totalCount, ReceiveCallback callback) {
		this.context = context;
		this.fileName = fileName;
		this.totalCount = totalCount;
		this.callback = callback;
	}

	@Override
	public void run() {

		File dir = new File(RecordPCScreenActivity.buildRecordDir(context));
		if (!dir.exists()) {

			dir.mkdirs();
		}

		// The path is built by plain concatenation, so buildRecordDir must return a path ending in
		// a separator, or isInsideDir rejects the file.
		final String filePath = RecordPCScreenActivity.buildRecordDir(context) + fileName;
		try {
			if (!isInsideDir(dir, new File(filePath))) {
				throw new IOException("invalid file name: " + fileName);
			}
			outputStream = new FileOutputStream(filePath);
			// take blocks until an array arrives, and an interrupt during that wait throws into
			// the onError path. With totalCount 0 the loop is skipped and an empty file is
			// reported as success.
			while (receivedCount < totalCount && !Thread.interrupted()) {

				byte[] databyte = SocketSender.getInstance().getSendQueue().take();

				if (databyte != null) {

					LogUtil.logVerbose("SubsetpReceive receiveCount = " + receivedCount + " totalcount = " + totalCount);
					LogUtil.logVerbose("SubsetpReceive databyte length = " + databyte.length);
					receivedCount++;
					outputStream.write(databyte);

				}
				else {

					break;
				}

			}
			LogUtil.logVerbose("over");

			SocketSender.getInstance().mainHandler.post(new Runnable() {

				public void run() {
					LogUtil.logVerbose("SubsetpReceive filePath = " + filePath);
					callback.onSuccess(filePath);
					SocketSender.getInstance().getSendQueue().clear();

				}
			});
		}
		catch (Exception e) {

			e.printStackTrace();
			SocketSender.getInstance().mainHandler.post(new Runnable() {

				public void run() {

					LogUtil.logVerbose("SubsetpReceive文件保存失败");
					callback.onError(new Exception("文件保存失败"));
					SocketSender.getInstance().getSendQueue().clear();

				}
			});

		}
		finally {

			SocketSender.getInstance().getSendQueue().clear();
			if (outputStream != null) {

				try {
					outputStream.flush();
					outputStream.close();

				}
				catch (IOException e) {

					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Compares canonical paths, so ".." segments are resolved. The added separator stops /rec2/x
	 * from matching directory /rec. Example: dir /rec with name ../a resolves to /a and fails.
	 */
	private static boolean isInsideDir(File dir, File target) throws IOException {

		String dirPath = dir.getCanonicalPath();
		if (!dirPath.endsWith(File.separator)) {
			dirPath = dirPath + File.separator;
		}
		return target.getCanonicalPath().startsWith(dirPath);
	}

	public interface ReceiveCallback{

		void onSuccess(String filePath);

		void onError(Throwable e);
	}
}
