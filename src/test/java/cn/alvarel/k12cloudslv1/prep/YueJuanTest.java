/*
 * Drives an exam's marking with a ClassroomPc. The pad scans the PC's QR code, downloads the first
 * exam of the third tile, and collects the objective answers the PC feeds in for two of the
 * class's three students. The test checks the commands the PC received in order, the 2/3 progress
 * and the rates the marking screen shows once collecting ends. The PC is stopped in finally even
 * when a step fails.
 */
package cn.alvarel.k12cloudslv1.prep;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.activity.CollectAnswerActivity_;
import cn.alvarel.k12cloudslv1.db.DbUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;

import stubs.pc.ClassroomPc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 考试 → an exam of 一年级1班 downloaded, its objective answers collected through the PC. */
public class YueJuanTest extends TeacherSession {

    @Test
    public void downloadCollectAndMark() throws Exception {
        // Port 0 as given, with a fresh temporary folder; the pad reaches the PC through the text
        // of its QR code.
        ClassroomPc pc = ClassroomPc.start(0, Files.createTempDirectory("pc").toFile());
        try {
            Activity home = home();
            // the teacher scans the PC's QR code; the system starts the socket service
            Host.scanPc(home, pc.qrText());
            // The PC's first received message is the login, so nothing goes on until it arrives.
            until("the PC login", () -> !pc.received().isEmpty());

            Activity marking = tile(home, 2);
            RecyclerView exams = marking.findViewById(R.id.left_paper_rv);
            waitRows(exams, 1);
            assertEquals("[第一单元测验, 下载]", rowText(exams, 0));
            // The class has three students, which is why collecting shows 2/3 once two have
            // answered.
            assertEquals(3, DbUtil.getSchoolStudentService().query(" where class_id=? ", "11").size());
            tap(exams, 0, R.id.item_resource_right2);
            until("the exam downloaded", () -> Host.texts(marking).contains("客观题答案"));
            assertEquals(1, DbUtil.getYueJuanService().queryAll().size());

            // Queued on the PC before collecting starts: two lines, each a student number followed
            // by answers. The third student gives none.
            pc.input("01 B C Y\n02 A C N\n");
            marking.findViewById(R.id.tv_keguan_answer).performClick();
            Activity collect = Host.waitForNext(marking);
            assertEquals(CollectAnswerActivity_.class, collect.getClass());
            collect.findViewById(R.id.tvCollect).performClick();
            until("two students' answers", () -> Host.texts(collect).contains("结束答题(2/3)"));
            // Message 0 is the login, message 1 the roster under command 03, and message 2 the
            // start of answering under 14.
            assertTrue(pc.received().get(1).startsWith("03 {\"cName\":\"考试\",\"students\":[{")); // the roster, on a first visit
            assertTrue(pc.received().get(2).startsWith("14 {\"cmd\":2,"));
            // A second tap ends collecting. The confirmation must be accepted before the results
            // reach the marking screen.
            collect.findViewById(R.id.tvCollect).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // From the two queued lines the screen shows a 50.0% rate for one question and 100.0%
            // for the other.
            until("the rates on the marking screen", () -> Host.texts(marking).toString().contains("得分率, 50.0%, 2、, A,B,C,D(5分), 得分率, 100.0%"));
        } finally {
            pc.stop();
        }
    }
}
