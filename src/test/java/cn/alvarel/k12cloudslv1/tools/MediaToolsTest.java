/*
 * Drives three media tools from the class's tool menu against a connected Classroom under
 * Robolectric, checking both what each screen does and what the PC side received. Each test gets a
 * fresh Classroom in connect, and close shuts it afterwards. The tests open a tool in one of two
 * ways: tool hands back the started activity, while toolScreen hands back a controller whose
 * lifecycle the test drives itself. The picker test installs Media as the device's media store and
 * fills its static rows before opening the camera tool, so the app lists only the pictures and
 * video the test wrote. The helpers page and tiles then find the visible picker page and wait for
 * its grid.
 */
package cn.alvarel.k12cloudslv1.tools;

import android.Manifest;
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
import cn.alvarel.k12cloudslv1.activity.RecordPCScreenActivity;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tools of the class's menu that show or record pictures and videos. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MediaToolsTest {

    /**
     * Set anew for every test; shared by the tests and by close.
     */
    private Classroom room;

    /**
     * Runs before each test, so no test sees PC messages or state left by another.
     */
    @Before
    public void connect() throws Exception {
        room = new Classroom().connected();
    }

    /**
     * Runs even when a test fails; the null check covers a connect that threw before room was set.
     */
    @After
    public void close() {
        if (room != null) {
            room.close();
        }
    }

    @Test
    public void pcScreenRecordingIsSavedListedAndQueued() throws Exception {
        // The tool is picked by its menu label; the class check proves the label opened the PC
        // screen recorder.
        Activity recorder = room.tool("录屏模式");
        assertEquals(RecordPCScreenActivity_.class, recorder.getClass());
        recorder.findViewById(R.id.record_state).performClick();
        // Starting must tell the PC at once with a 36 whose Flag is 1; the stub PC only treats a
        // later Flag 4 as a save after this.
        assertEquals("{\"Flag\":1}", room.pcGot("36"));
        Host.idle(4000); // the count-down before recording
        Thread.sleep(10500); // at least 10 s are recorded
        Host.idle(0);
        // Finishing asks through a dialog, and the test clicks the latest dialog Robolectric has
        // seen, so no other dialog may open between the finish click and the save.
        recorder.findViewById(R.id.record_finish).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 保存
        // Saving sends Flag 4. Because Flag 1 came first, the stub PC answers with its recording
        // as 37, which is what fills the history list below.
        assertEquals("{\"Flag\":4}", room.pcGot("36"));
        final RecyclerView history = recorder.findViewById(R.id.record_history);
        // Polls until the history list holds exactly one recording; the adapter can still be null
        // before the list is first filled, hence the null check.
        Host.waitUntil("the recording in the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Host.idle(500);
                return history.getAdapter() != null && history.getAdapter().getItemCount() == 1;
            }
        });
        Host.clickRow(history, 0);
        View row = history.findViewHolderForAdapterPosition(0).itemView;
        String name = ((TextView) row.findViewById(R.id.record_history_title)).getText().toString();
        // The file is found from the recorder's own record directory and the title shown in the
        // row, so the title must be the bare file name.
        File saved = new File(RecordPCScreenActivity.buildRecordDir(recorder), name);
        // 100000 matches the placeholder that ClassroomPc.sendRecording builds and sends as 37, so
        // the whole recording arrived and was written unchanged.
        assertEquals(100000, saved.length());
        // Saving also queues an upload: the newest row of the upload task table must carry the
        // saved path in its plan_id.
        List<UploadTaskModel> queued = DbUtil.getUploadTaskService().queryBuilder().list();
        assertTrue(queued.get(queued.size() - 1).getPlan_id().contains(saved.getPath()));
        // The play icon must start VideoActivity_ rather than play in place;
        // getNextStartedActivity reads the intent Robolectric recorded.
        row.findViewById(R.id.record_history_play_img).performClick();
        Intent play = shadowOf(recorder).getNextStartedActivity();
        assertEquals(VideoActivity_.class.getName(), play.getComponent().getClassName());
        assertEquals("file://" + saved.getPath(), play.getStringExtra("url"));
    }

    /** The device's media store with the pictures and videos given to it. */
    public static class Media extends ContentProvider {
        /**
         * Static because the app reaches the provider only through the resolver; tests must clear
         * them before adding rows, as earlier rows would otherwise stay.
         */
        static final List<Object[]> images = new ArrayList<>();
        static final List<Object[]> videos = new ArrayList<>();

        /**
         * Chooses the image or the video columns by whether the URI path contains images. It
         * ignores the projection, selection, arguments and order, so every stored row comes back
         * in the order it was added.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            boolean image = uri.getPath().contains("images");
            MatrixCursor cursor = new MatrixCursor(image
                    ? new String[]{"_id", "_data", "bucket_id", "bucket_display_name", "date_added"}
                    : new String[]{"_id", "_data", "bucket_id", "bucket_display_name", "_display_name", "date_added", "duration", "_size"});
            // Each row must give its values in the column order above; the lengths must match or
            // MatrixCursor.addRow throws.
            for (Object[] row : image ? images : videos) {
                cursor.addRow(row);
            }
            return cursor;
        }

        // @formatter:off
        @Override public boolean onCreate() { return true; }
        /**
         * Writes are no-ops: insert gives null and delete and update report 0 rows, so nothing the
         * app stores changes the lists.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        // @formatter:on
    }

    /** The picker page that shows. */
    private static View page(Activity camera) {
        // Keeps the last visible fragment's view, and null when none is visible, in which case the
        // callers' findViewById throws.
        View page = null;
        for (Fragment fragment : ((FragmentActivity) camera).getSupportFragmentManager().getFragments()) {
            page = fragment.isVisible() ? fragment.getView() : page;
        }
        return page;
    }

    /** Its tiles, once the media store has given them. */
    private static RecyclerView tiles(Activity camera, final int count) throws Exception {
        final RecyclerView grid = page(camera).findViewById(R.id.rv_photos);
        // Waits for the exact count, not a minimum, so an extra or missing media row fails here
        // with the count in the message.
        Host.waitUntil(count + " tiles", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getItemCount() == count;
            }
        });
        return grid;
    }

    @Test
    public void photosGoToThePcAndAVideoPlays() throws Exception {
        // Files go under the public DCIM folder, and each row's _data points at them, so the app
        // can read the bytes it sends to the PC.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        pictures.mkdirs();
        // Clears rows left by an earlier run, since the lists are static.
        Media.images.clear();
        for (int i = 1; i <= 3; i++) {
            File photo = new File(pictures, "photo" + i + ".png");
            // Five bytes each, the last one i, so the three files differ in content.
            Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', (byte) i});
            // Values follow the image columns: _id i, the path, bucket id and name, and date_added
            // 1000 + i.
            Media.images.add(new Object[]{i, photo.getPath(), "dcim", "DCIM", 1000 + i});
        }
        File clip = new File(pictures, "clip.mp4");
        Files.write(clip.toPath(), new byte[2048]);
        Media.videos.clear();
        // Follows the video columns; duration 5000 and size 2048 agree with the media info below
        // and the 2048 bytes written.
        Media.videos.add(new Object[]{9, clip.getPath(), "dcim", "DCIM", "clip.mp4", 1000, 5000, 2048});
        // Robolectric's media player needs media info registered for a data source; this gives the
        // clip 5000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Registers Media under the media store authority, so the app's MediaStore queries reach
        // these rows.
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        // Android grants reading storage with the storage group the splash asked for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        Activity camera = room.tool("随手拍");
        assertEquals(CameraMainActivity_.class, camera.getClass());
        RecyclerView photos = tiles(camera, 4); // the camera tile, then the pictures
        Host.clickRow(photos, 1);
        Host.clickRow(photos, 2);
        // With two pictures picked, the preview button must open the grid screen and send both
        // files (02), then list them for the PC (15).
        page(camera).findViewById(R.id.tv_preview).performClick(); // 投屏
        assertEquals(ToupingJiugongActivity_.class, Host.next(camera).getClass());
        assertTrue(room.pcGot("02").contains("photo1.png"));
        assertTrue(room.pcGot("02").contains("photo2.png"));
        // The 15 body joins the sent names with |, in the order the tiles were picked.
        assertEquals("photo1.png|photo2.png", room.pcGot("15"));
        // The PC side stored the file in its folder, so the whole file arrived.
        assertTrue(new File(room.pcFolder, "photo2.png").exists());

        // Clicking rows 1 to 3 leaves only photo3 picked, and with one picture the same button
        // opens the annotation screen instead.
        for (int row = 1; row <= 3; row++) { // one new picture instead of the two
            Host.clickRow(photos, row);
        }
        page(camera).findViewById(R.id.tv_preview).performClick();
        assertEquals(TuyaActivity_.class, Host.next(camera).getClass());
        // A single picture is sent under a name built from its full path: the leading slash is
        // dropped and each slash becomes _. For example, /a/DCIM gives _a_DCIM_photo3.png.
        String annotated = "_" + pictures.getPath().substring(1).replace('/', '_') + "_photo3.png"; // named by its path
        assertTrue(room.pcGot("02").contains(annotated));
        assertEquals(annotated, room.pcGot("15"));

        View segments = camera.findViewById(R.id.segmentLayout);
        // A down and an up at one point one pixel inside the right edge form a tap on the
        // right-hand segment; Host.idle(0) then runs what that tap queued.
        segments.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, segments.getWidth() - 1, 1, 0));
        segments.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, segments.getWidth() - 1, 1, 0)); // 视频
        Host.idle(0);
        // Two tiles: the camera tile, then the one video row.
        RecyclerView videos = tiles(camera, 2);
        Host.clickRow(videos, 1);
        page(camera).findViewById(R.id.tv_preview).performClick();
        // Playing a video sends 42, whose path must end with the clip's own path.
        final Activity player = Host.next(camera);
        assertEquals(VideoPlayActivity_.class, player.getClass());
        assertTrue(Classroom.json(room.pcGot("42")).get("path").getAsString().endsWith(":65512" + clip.getPath()));
        // The seek bar moves only once playback has started, which the registered media info makes
        // possible.
        Host.waitUntil("the video to play", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Host.idle(200);
                return ((SeekBar) player.findViewById(R.id.video_seekbar_top)).getProgress() > 0;
            }
        });
    }

    @Test
    public void documentCameraRecordsWhileThePcShowsIt() throws Exception {
        // The controller lets the test drive pause, stop and destroy itself after the close click.
        ActivityController<? extends Activity> screen = room.toolScreen("实物展台");
        Activity live = screen.get();
        assertEquals(NewZhanTaiActivity_.class, live.getClass());
        // Opening the document camera must send 23 with O at once.
        assertEquals("O", room.pcGot("23"));
        // Reads the private recorder and its MediaRecorder by field name, so renaming either field
        // breaks this test.
        MediaRecorder recording = ReflectionHelpers.getField(ReflectionHelpers.getField(live, "recorder"), "mediaRecorder");
        ShadowMediaRecorder shadow = shadowOf(recording);
        // The recorder must write to the activity's own outputPath and already be recording while
        // the screen shows.
        assertEquals(ReflectionHelpers.getField(live, "outputPath"), shadow.getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        // The close button only finishes the activity; Robolectric does not run the later
        // lifecycle by itself, so the test drives it down.
        live.findViewById(R.id.icon_close).performClick();
        assertTrue(live.isFinishing());
        screen.pause().stop().destroy();
        // C on 23 and the recorder's release come only after destroy.
        assertEquals("C", room.pcGot("23"));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
    }
}
