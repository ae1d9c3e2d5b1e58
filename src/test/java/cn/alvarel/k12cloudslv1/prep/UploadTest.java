/*
 * Runs the upload flow end to end. Two classroom recording tasks are written the way the recorder
 * stores them, and the upload popup opened from home lists them under a header row. One is
 * uploaded by its row button, then the rest with the header's upload-all. Each step is checked
 * against the server's records, the files it received, the popup's rows, the home badge count and
 * whether the local recordings remain.
 */
package cn.alvarel.k12cloudslv1.prep;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.response.RecordTaskKeTangModel;
import cn.alvarel.k12cloudslv1.utils.AppFileManager;
import cn.alvarel.k12cloudslv1.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Two class recordings kept for upload; one uploaded, then 全部上传. */
public class UploadTest extends TeacherSession {

    /** A class recording kept for upload, as the screen recorder stores it. */
    private static File record(int classId) throws Exception {
        // The recording sits in the app's record directory, named by class id, with three bytes of
        // content.
        File video = new File(AppFileManager.getInstance().getRecordDir(RuntimeEnvironment.getApplication()), classId + ".mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        RecordTaskKeTangModel plan = new RecordTaskKeTangModel();
        plan.getRecord_paths().add(video.getPath());
        // Module 1 with a plan whose record paths hold this file's path ties the task to the
        // recording.
        task(1, classId, Utils.getGson().toJson(plan));
        return video;
    }

    @Test
    public void uploadOneThenAll() throws Exception {
        Activity home = home();
        File one = record(11);
        File two = record(12);
        home.findViewById(R.id.main_user_upload_layout).performClick();
        until("the upload popup", () -> ShadowDialog.getLatestDialog() != null && popupList() != null);
        RecyclerView list = popupList();
        // Three rows: a header at position 0, then one per recording, with class 12 last.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("[课堂记录 12, 课堂, 上传]", rowText(list, 2));

        // A single upload makes two server calls, the shard upload of the file and the lesson
        // record, so records.json then holds both k12url values.
        tap(list, 1, R.id.item_dialog_main_upload_btn);
        until("one uploaded", () -> list.getAdapter().getItemCount() == 2);
        String kept = kept();
        assertTrue(kept, kept.contains("\"k12url\":\"shard_upload\"") && kept.contains("\"k12url\":\"teaching/resource/upload_lesson\""));
        assertEquals(1, new File(uploads, "files").list().length);
        assertEquals("1", ((TextView) home.findViewById(R.id.main_user_upload_count)).getText().toString());

        tap(list, 0, R.id.item_dialog_main_upload_all);
        until("all uploaded", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(2, new File(uploads, "files").list().length);
        // Two calls per recording make four k12url entries. Splitting on the key yields one piece
        // more than there are matches, hence the minus one.
        assertEquals(4, kept().split("\"k12url\"").length - 1);
        // Uploaded recordings are removed from the device.
        assertFalse(one.exists() || two.exists());
        // The badge counts tasks still waiting: 1 after the first upload, 0 at the end.
        assertEquals("0", ((TextView) home.findViewById(R.id.main_user_upload_count)).getText().toString());
    }
}
