package cn.alvarel.k12cloudslv1.prep;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.uploadtask.UploadTaskModel;
import cn.alvarel.k12cloudslv1.response.RecordTaskKeTangModel;
import cn.alvarel.k12cloudslv1.utils.AppFileManager;
import cn.alvarel.k12cloudslv1.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 38: two class recordings kept for upload; one uploaded, then 全部上传. */
public class UploadTest extends TeacherSession {

    /** A class recording kept for upload, as the screen recorder stores it. */
    private static File record(int classId) throws Exception {
        File video = new File(AppFileManager.getInstance().getRecordDir(RuntimeEnvironment.getApplication()), classId + ".mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), ("video of class " + classId).getBytes(StandardCharsets.UTF_8));
        RecordTaskKeTangModel plan = new RecordTaskKeTangModel();
        plan.getRecord_paths().add(video.getPath());
        UploadTaskModel task = new UploadTaskModel();
        task.setModule_id(1);
        task.setPress_id(0);
        task.setHave_upload(false);
        task.setCreate_time(Utils.getCurrentDate());
        task.setTask_name("课堂记录 " + Utils.getCurrentDate());
        task.setClass_id(classId);
        task.setCourse_id(2);
        task.setBook_id(0);
        task.setKetang_uuid("1");
        task.setPlan_id(Utils.getGson().toJson(plan));
        DbUtil.getUploadTaskService().saveOrUpdate(task);
        return video;
    }

    private String kept() throws Exception {
        File records = new File(uploads, "records.json");
        return records.exists() ? new String(Files.readAllBytes(records.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void uploadOneThenAll() throws Exception {
        final Activity home = home();
        File one = record(11);
        File two = record(12);
        home.findViewById(R.id.main_user_upload_layout).performClick();
        until("the upload popup", () -> ShadowDialog.getLatestDialog() != null
                && listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
        final RecyclerView list = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("[课堂记录 " + Utils.getCurrentDate() + ", 课堂, 上传]", rowText(list, 2));

        tap(list, 1, R.id.item_dialog_main_upload_btn);
        until("one uploaded", () -> list.getAdapter().getItemCount() == 2);
        String kept = kept();
        assertTrue(kept, kept.contains("\"k12url\":\"shard_upload\"") && kept.contains("\"k12url\":\"teaching/resource/upload_lesson\""));
        assertEquals(1, new File(uploads, "files").list().length);
        assertEquals("1", ((TextView) home.findViewById(R.id.main_user_upload_count)).getText().toString());

        tap(list, 0, R.id.item_dialog_main_upload_all);
        until("all uploaded", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(2, new File(uploads, "files").list().length);
        assertEquals(4, kept().split("\"k12url\"").length - 1);
        assertFalse(one.exists() || two.exists());
        assertEquals("0", ((TextView) home.findViewById(R.id.main_user_upload_count)).getText().toString());
    }
}
