/*
 * Checks an exam's explanation view against marking records placed on the school server
 * beforehand. The test writes a marked-sheet record into the server's upload folder and restarts
 * the server on that folder. It logs in with TeacherSession's account, downloads one exercise and
 * two exams, and opens the class's 讲解 section. There it checks the counts, rates and point values
 * shown, and that opening a question sends the same file name to the PC in its 02 and 15 messages.
 */
package cn.alvarel.k12cloudslv1.klass;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.activity.KeTangOneQuestionActivity_;
import cn.alvarel.k12cloudslv1.prep.TeacherSession;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stubs.server.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A downloaded exam lists in its class under 考试 with its rates; its question opens and its statistics show on the PC. */
@RunWith(RobolectricTestRunner.class)
public class ExplainExamTest extends InClass {

    @Test
    public void downloadedExamIsExplainedAndProjected() throws Exception {
        // the school server as it stands once 一年级1班's sheets of the exam are marked: 01 has question 1 right, 02 wrong
        JsonObject marking = new JsonObject();
        marking.addProperty("marking_id", "701");
        marking.addProperty("class_id", "11");
        marking.addProperty("json_data", "[{'student_id':501,'attend':0,'details':[{'item_id':'7011','answer':'B','judge':1,'score':'5'}]},"
                + "{'student_id':502,'attend':0,'details':[{'item_id':'7011','answer':'A','judge':0,'score':'0'}]}]".replace('\'', '"'));
        JsonObject record = new JsonObject();
        record.addProperty("k12url", "exam/upload_lesson_optional_web");
        record.add("params", marking);
        // Stopped before records.json is written and restarted on the same upload folder, so the
        // new server starts from that record.
        server.stop();
        Files.write(new File(server.getUploadDir(), "records.json").toPath(), ("[" + record + "]").getBytes("UTF-8"));
        server = SchoolServer.start(80, 443, server.getUploadDir());

        Activity home = TeacherSession.home(); // zhangsan at 第一实验小学: his 数学 has the exam
        connect(home);

        // 备课资源 数学 → 习题讲解: the first class's exercise and exam are downloaded
        Host.clickRow(rows(home, R.id.main_beike_resource_rv), 1);
        Activity prep = Host.next(home);
        // Tab 2 is 习题讲解.
        Host.clickRow((RecyclerView) prep.findViewById(R.id.left_nav_rv), 2);
        Host.row(rows(prep, R.id.recycler_lianxi), 0).findViewById(R.id.item_lianxi_resource_right).performClick();
        shows(prep, "1.1 数一数 课堂练习", "删除");
        Host.idle(1000); // taps are taken again 500 ms after a download
        Host.tapRightHalf(((View) prep.findViewById(R.id.recycler_lianxi).getParent()).findViewById(R.id.segmentLayout)); // 考试
        Host.row(rows(prep, R.id.recycler_kaoshi), 0).findViewById(R.id.item_lianxi_resource_right).performClick();
        // A row shows 删除 once its download is done, so this waits for the first exam before
        // tapping the second.
        until("the exam downloaded", () -> TeacherSession.texts(Host.row(rows(prep, R.id.recycler_kaoshi), 0)).contains("删除"));
        Host.idle(1000);
        Host.row(rows(prep, R.id.recycler_kaoshi), 1).findViewById(R.id.item_lianxi_resource_right).performClick();
        until("the second exam downloaded", () -> TeacherSession.texts(Host.row(rows(prep, R.id.recycler_kaoshi), 1)).contains("删除"));

        // in class, 讲解 → 考试 (the right half of its segment): the rate of the exam's first question, the question, 统计投屏
        final Activity klass = openClass(home, 0, 3);
        until("the 讲解 section", () -> klass.findViewById(R.id.recycler) != null);
        // 练习: the exercise's true/false question 2 counts its answers as 选对 and 选错
        Host.clickRow(rows(klass, R.id.recycler), 0);
        Host.clickRow(rows(klass, R.id.lianxi_recycler), 1);
        shows(Host.next(klass), "选对"); // its first row (选错 below it is off this small screen)
        Host.tapRightHalf(((View) klass.findViewById(R.id.recycler).getParent()).findViewById(R.id.segmentLayout));
        RecyclerView items = Host.row(rows(klass, R.id.kaoshi_recycler), 0).findViewById(R.id.item_xiti_recycler);
        // 5 points out of the 10 possible for the two sheets gives the 50% rate.
        assertTrue(TeacherSession.texts(Host.row(items, 0)).toString().endsWith("(5分), 得分率, 50%]"));
        Host.clickRow(items, 0);
        Activity question = Host.next(klass);
        assertEquals(KeTangOneQuestionActivity_.class, question.getClass());
        ((ViewGroup) question.findViewById(R.id.topMenuLayout)).getChildAt(2).performClick();
        // The body of message 02 is JSON with the file name; the 15 that follows must carry that
        // same name.
        String image = new com.google.gson.JsonParser().parse(toPc("02")).getAsJsonObject().get("FileName").getAsString();
        assertEquals(image, toPc("15"));

        // the second exam: its optional item (2.5 points, 2 of 3 to do) counts 5
        Host.clickRow(rows(klass, R.id.recycler), 1);
        until("the second exam", () -> TeacherSession.texts(Host.row(rows(klass, R.id.kaoshi_recycler), 0)).toString().contains("选做题"));
        RecyclerView optional = Host.row(rows(klass, R.id.kaoshi_recycler), 0).findViewById(R.id.item_xiti_recycler);
        String item = TeacherSession.texts(Host.row(optional, 0)).toString();
        // 2.5 points for each of the 2 items to be done gives 5.0.
        assertTrue(item, item.contains("(5.0分)"));
    }
}
