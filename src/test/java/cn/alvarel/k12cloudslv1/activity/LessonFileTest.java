/*
 * Checks the three files of a downloaded lesson end to end: a document, a picture and an audio
 * file are opened from the class screen, and the JSON bodies the PC receives under each command
 * code are compared. It then opens the tools screen and closes the document still listed there.
 * connected() must run before downloadedLesson(), because it sets the home screen that
 * downloadedLesson() starts from. Each sent(cc) call takes the next body queued under that code,
 * so the assertions must follow the app's send order.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The lesson by course standard in the class's 课堂 section, its files on the PC, and the tools that list them. */
@RunWith(RobolectricTestRunner.class)
public class LessonFileTest extends PcSession {

    @Test
    public void lessonFilesShowOnThePc() throws Exception {
        // Sets home; downloadedLesson below reads it, so this call has to come first.
        connected();
        Activity lesson = downloadedLesson();
        assertTrue(Host.texts(lesson).containsAll(Arrays.asList("天地人 课件", "天地人 挂图", "天地人 朗读")));
        final RecyclerView files = lesson.findViewById(R.id.leftKeJianRecycler);

        // a document: the file goes to the PC, its page images come back, a page change is sent
        Host.clickRow(files, 0);
        final Activity doc = Host.next(lesson);
        // sent consumes one body per call, so adding or dropping a sent("02") here would shift
        // every later comparison under that code.
        assertEquals("{\"FileName\":\"tiandiren.pdf\",\"UUID\":\"r-0004\",\"FileSize\":854,\"Name\":\"天地人 课件\"}", sent("02"));
        final RecyclerView pages = doc.findViewById(R.id.image_navi_rv);
        // The document has two page images, so the navigation list must reach exactly two items.
        Host.waitUntil("the page images", () -> pages.getAdapter() != null && pages.getAdapter().getItemCount() == 2);
        // Two identical page-1 bodies arrive under 06; both must be consumed before the
        // page-change body can be read.
        assertEquals("{\"FileName\":\"tiandiren.pdf\",\"NumImage\":1,\"OnOff\":1}", sent("06"));
        assertEquals("{\"FileName\":\"tiandiren.pdf\",\"NumImage\":1,\"OnOff\":1}", sent("06")); // the pages are shown
        Thread.sleep(300); // the teacher looks at the page first
        doc.findViewById(R.id.img_advace_btn).performClick();
        // The key order differs from the earlier page-1 body, and the whole string is compared, so
        // this assertion depends on the order in which the app writes its keys.
        assertEquals("{\"FileName\":\"tiandiren.pdf\",\"OnOff\":1,\"NumImage\":2}", sent("06"));
        leave(doc);
        // Leaving the document sends the same file name with OnOff -1.
        assertEquals("{\"FileName\":\"tiandiren.pdf\",\"OnOff\":-1}", sent("06"));

        // a picture: shown on the PC and annotated there
        Host.clickRow(files, 1);
        Activity picture = Host.next(lesson);
        // Only the suffix of the picture's file name is fixed, so the name is read from the 02
        // body and that value is used for the 15 and 16 checks.
        String name = new JSONObject(sent("02")).getString("FileName");
        assertTrue(name.endsWith("_counting.jpg"));
        assertEquals(name, sent("15"));
        picture.findViewById(R.id.icon_edit).performClick();
        View canvas = picture.findViewById(R.id.canvas_view);
        // A down, move and up stroke on the canvas, drawn after the edit icon has switched to
        // annotation.
        touch(canvas, MotionEvent.ACTION_DOWN, 40, 40);
        touch(canvas, MotionEvent.ACTION_MOVE, 80, 60);
        touch(canvas, MotionEvent.ACTION_UP, 80, 60);
        // The stroke can be sent more than once, so last() drains the repeats; the final body
        // carries two points.
        assertEquals(2, new JSONObject(last("24")).getJSONArray("points").length());
        leave(picture);
        assertEquals(name, sent("16"));

        // audio: the PC fetches it from the pad and plays it, and reports its length
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(0, 0)); // the pad cannot tell its length
        Host.clickRow(files, 2);
        Activity audio = Host.next(lesson);
        // The 02 path is not used for audio; the PC is given a download path under command 42
        // instead.
        String path = new JSONObject(sent("42")).getString("path");
        int size = 0;
        // The path is reported with the wildcard host, so the host is rewritten to loopback before
        // it is opened; the loop counts the bytes one read at a time.
        try (InputStream in = new URL(path.replace("0.0.0.0", "127.0.0.1")).openStream()) { // the PC fetches it from the pad (this machine)
            while (in.read() >= 0) {
                size++;
            }
        }
        // The 844 counted bytes must equal the size of the audio file the pad serves.
        assertEquals(844, size);
        Host.idle(500);
        // idle lets the play command go out, and last takes the final 10 body, which must contain
        // the Play key with Value 1.
        assertTrue(last("10").contains("{\"Key\":\"Play\",\"Value\":1}"));
        // the seek bar and the end time follow the length the PC reports (60 s)
        Host.waitUntil("the length on the seek bar", () -> ((SeekBar) audio.findViewById(R.id.video_seekbar_top)).getMax() == 60000);

        // the class's floating button opens the tools, which list the files open on the PC
        lesson.findViewById(R.id.id_float_action_bar).performClick();
        Activity tools = Host.next(lesson);
        RecyclerView open = tools.findViewById(R.id.task_recycler);
        // RecyclerView binds its view holders only during layout, so without this
        // findViewHolderForAdapterPosition(0) below would return null.
        layOut(tools);
        assertTrue(Host.texts(tools).containsAll(Arrays.asList("课堂任务", "天地人 课件", "随机选人", "计时器")));
        // Exactly one open file is listed, and its name is among the texts checked above.
        assertEquals(1, open.getAdapter().getItemCount());
        open.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.task_close).performClick(); // closes it on the PC
        // Closing the row sends OnOff -1 for the document and removes the row from the adapter.
        assertEquals("{\"FileName\":\"tiandiren.pdf\",\"OnOff\":-1}", sent("06"));
        assertEquals(0, open.getAdapter().getItemCount());
    }

    /** The last body the PC got under the command once the pad stops sending it. */
    private String last(String cc) throws Exception {
        // sent waits for at least one body, so last() fails if nothing is ever sent under the
        // code.
        String body = sent(cc);
        // Keeps replacing body while another one arrives within 500 ms and stops when waitFor
        // returns null. For example, with bodies a, b and c queued, the result is c, after one
        // quiet 500 ms wait.
        for (String next; (next = pc.waitFor(cc, 500)) != null; ) {
            body = next;
        }
        return body;
    }

}
