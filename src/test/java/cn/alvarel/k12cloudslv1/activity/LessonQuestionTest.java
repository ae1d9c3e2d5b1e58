/*
 * Checks one question of the downloaded lesson: it is opened through the question page's script
 * bridge, issued to the class, and answered by three clickers that the PC reports. The test then
 * reads the statistics screen and the answers stored in the database. It builds on PcSession:
 * connected(), then downloadedLesson(), then questionPage(), then stored().
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** One question of the lesson projected, issued and answered, reached from the lesson's 题目 segment. */
@RunWith(RobolectricTestRunner.class)
public class LessonQuestionTest extends PcSession {

    @Test
    public void lessonQuestionIsAnsweredOnThePc() throws Exception {
        connected();
        // Queued before the lesson opens, one line per student: a number and a letter. These
        // become the three answers the statistics count once the question is issued.
        pc.input("01 C\n02 A\n03 C"); // the students' clickers
        Activity lesson = downloadedLesson();

        // Calls the bridge method onItemClick with the question id, as a tap on the page would.
        questionPage(lesson, "onItemClick", "q-0004"); // a tap on the question of 第1课时
        final Activity question = Host.next(lesson);
        assertTrue(Host.texts(question).containsAll(Arrays.asList("题目投屏", "解析投屏", "统计投屏")));

        // issued: each student's answer from the PC shows in the statistics and is stored
        question.findViewById(R.id.tab_topbar_right).performClick();
        // Only the start and end of the issue body are compared; the text between them is not
        // checked.
        String issued = sent("14");
        assertTrue(issued, issued.startsWith("{\"cmd\":0,\"course\":2,")
                && issued.endsWith("\"questions\":[{\"bnum\":0,\"snum\":1,\"type\":0}],\"cType\":0}"));
        // The end button reads 结束(3/3) once all three answers are in.
        Host.waitUntil("three answers", () -> Host.texts(question).contains("结束(3/3)"));
        List<String> stats = Host.texts(question);
        // Two of the three answers are marked right (the C answers, which store 1 below), so the
        // rate is 2/3, shown as 66.7%.
        assertEquals("66.7%", stats.get(stats.indexOf("正确率：") + 1));
        // The four texts after "A" are the option, the students who chose it, their count and
        // their share: 1 of 3 gives 33.3%.
        assertEquals(Arrays.asList("A", "赵小红", "1", "33.3%"), stats.subList(stats.indexOf("A"), stats.indexOf("A") + 4));
        assertEquals(Arrays.asList("C", "王小明、钱小刚", "2", "66.7%"), stats.subList(stats.indexOf("C"), stats.indexOf("C") + 4));
        // stored() writes number, answer and right flag for each student, sorted by number, so 01
        // C right, 02 A wrong, 03 C right.
        assertEquals("01C1 02A0 03C1 ", stored("q-0004"));
    }
}
