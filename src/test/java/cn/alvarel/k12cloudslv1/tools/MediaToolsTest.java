package cn.alvarel.k12cloudslv1.tools;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.activity.CameraMainActivity_;
import cn.alvarel.k12cloudslv1.activity.RecordPCScreenActivity_;
import cn.alvarel.k12cloudslv1.activity.ToupingJiugongActivity_;
import cn.alvarel.k12cloudslv1.activity.TuyaActivity_;
import cn.alvarel.k12cloudslv1.activity.VideoActivity_;
import cn.alvarel.k12cloudslv1.activity.VideoPlayActivity_;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.uploadtask.UploadTaskModel;
import cn.alvarel.k12cloudslv1.live.NewZhanTaiActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tools of the class screen's menu that show or record pictures and videos. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MediaToolsTest {

    private Classroom room;

    @Before
    public void connect() throws Exception {
        room = new Classroom().connected();
    }

    @After
    public void close() {
        if (room != null) {
            room.close();
        }
    }

    @Test
    public void pcScreenRecordingIsSavedListedAndQueued() throws Exception {
        final Activity recorder = room.tool("录屏模式");
        assertEquals(RecordPCScreenActivity_.class, recorder.getClass());
        recorder.findViewById(R.id.record_state).performClick();
        assertEquals("{\"Flag\":1}", room.pcGot("36"));
        Host.idle(4000); // the count-down before recording
        Thread.sleep(10500); // at least 10 s are recorded
        Host.idle(0);
        recorder.findViewById(R.id.record_finish).performClick();
        AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("{\"Flag\":4}", room.pcGot("36"));
        final RecyclerView history = recorder.findViewById(R.id.record_history);
        Host.waitUntil("the recording in the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Host.idle(500);
                return history.getAdapter() != null && history.getAdapter().getItemCount() == 1;
            }
        });
        Host.clickRow(history, 0);
        String name = ((TextView) history.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.record_history_title)).getText().toString();
        File saved = new File(cn.alvarel.k12cloudslv1.activity.RecordPCScreenActivity.buildRecordDir(recorder), name);
        assertEquals(100000, saved.length());
        List<UploadTaskModel> queued = DbUtil.getUploadTaskService().queryBuilder().list();
        assertTrue(queued.get(queued.size() - 1).getPlan_id(), queued.get(queued.size() - 1).getPlan_id().contains(saved.getPath()));
        history.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.record_history_play_img).performClick();
        Intent play = shadowOf(recorder).getNextStartedActivity();
        assertEquals(VideoActivity_.class.getName(), play.getComponent().getClassName());
        assertEquals("file://" + saved.getPath(), play.getStringExtra("url"));
    }
}
