package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.studentanswer.StudentAnswerModel;
import cn.alvarel.k12cloudslv1.db.studentanswer.StudentAnswerModelDao;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19 (one question of the lesson projected, issued and answered), reached from J20's 题目 segment. */
@RunWith(RobolectricTestRunner.class)
public class LessonQuestionTest extends PcSession {

    @Test
    public void lessonQuestionIsAnsweredOnThePc() throws Exception {
        connected();
        pc.input("01 C\n02 A\n03 C"); // the students' clickers
        Activity lesson = downloadedLesson();

        // the 题目 segment lists the lesson's question period; a tap on its question projects it
        View segments = lesson.findViewById(R.id.segmentLayout);
        layOut(lesson);
        touch(segments, MotionEvent.ACTION_DOWN, segments.getWidth() * 3 / 4, 5);
        touch(segments, MotionEvent.ACTION_UP, segments.getWidth() * 3 / 4, 5);
        Host.idle(0);
        layOut(lesson);
        assertTrue(Host.texts(lesson).contains("第1课时"));
        WebView page = (WebView) ((ViewGroup) lesson.findViewById(R.id.leftTiMuRecycler)).getChildAt(0);
        Object bridge = shadowOf(page).getJavascriptInterface("android");
        Method tap = bridge.getClass().getMethod("onItemClick", String.class); // the page's script on a tap
        tap.setAccessible(true);
        tap.invoke(bridge, "q-0004");
        Host.idle(0);
        final Activity question = Host.next(lesson);
        assertTrue(Host.texts(question).containsAll(Arrays.asList("题目投屏", "解析投屏", "统计投屏")));

        // issued: each student's answer from the PC shows in the statistics and is stored
        question.findViewById(R.id.tab_topbar_right).performClick();
        String issued = sent("14");
        assertTrue(issued, issued.startsWith("{\"cmd\":0,\"course\":2,")
                && issued.endsWith("\"questions\":[{\"bnum\":0,\"snum\":1,\"type\":0}],\"cType\":0}"));
        Host.waitUntil("three answers", () -> Host.texts(question).contains("结束(3/3)"));
        List<String> stats = Host.texts(question);
        assertEquals("66.7%", stats.get(stats.indexOf("正确率：") + 1));
        assertEquals(Arrays.asList("A", "赵小红", "1", "33.3%"), stats.subList(stats.indexOf("A"), stats.indexOf("A") + 4));
        assertEquals(Arrays.asList("C", "王小明、钱小刚", "2", "66.7%"), stats.subList(stats.indexOf("C"), stats.indexOf("C") + 4));
        StringBuilder stored = new StringBuilder();
        for (StudentAnswerModel answer : DbUtil.getStudentAnswerService().queryBuilder()
                .where(StudentAnswerModelDao.Properties.Uuid.eq("q-0004")).orderAsc(StudentAnswerModelDao.Properties.Sequence_no).list()) {
            stored.append(answer.getSequence_no()).append(answer.getStu_answer()).append(answer.getRight()).append(' ');
        }
        assertEquals("01C1 02A0 03C1 ", stored.toString());
    }
}
