/*
 * Writes one received recording file chunk by chunk into the record directory and reports progress
 * to RecordPCScreenActivity. The constructor creates the directory and opens the stream; each
 * write appends a whole array and closes the stream when its chunk number equals the total. A
 * failure reports progress 0 for the file name.
 */
package cn.alvarel.k12cloudslv1.utils;

import android.content.Context;

import cn.alvarel.k12cloudslv1.activity.RecordPCScreenActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecordFileWriter {
    private String fileName;
    private FileOutputStream outputStream;

    /**
     * The file name is appended directly to the directory string; if opening fails the stream
     * stays null, so later writes and close do nothing.
     */
    public RecordFileWriter(Context context, String filename) {
        try {
            fileName = filename;
            File file = new File(RecordPCScreenActivity.buildRecordDir(context));
            if (!file.exists()) {
                file.mkdirs();
            }
            outputStream = new FileOutputStream(RecordPCScreenActivity.buildRecordDir(context) + filename);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            RecordPCScreenActivity.getInstance().updateProgress(0, 0, fileName);
        }
    }

    /**
     * number and total drive only progress and the auto-close; the whole array b is written each
     * time.
     */
    public void write(byte b[], int number, int total) {
        if (outputStream == null) {
            return;
        }
        try {
            outputStream.write(b);
            if (RecordPCScreenActivity.getInstance() != null) {
                LogUtil.logVerbose("number = " + number + "   " + total);
                RecordPCScreenActivity.getInstance().updateProgress(number, total, fileName);
            }
            if (number == total) {
                close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            RecordPCScreenActivity.getInstance().updateProgress(0, total, fileName);
        }
    }

    public void close() {
        if (outputStream != null) {
            try {
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
