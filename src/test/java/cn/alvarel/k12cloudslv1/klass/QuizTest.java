/*
 * Runs a quick quiz end to end in a connected class, using the helpers of InClass. It builds a
 * two-question quiz and passes the page's result to the WebView bridge from another thread. It
 * then collects three students' answers from the PC, checks the scores stored in the database, and
 * drives the report pages' JavaScript bridges, checking the scripts they are given, the personal
 * report and the capture sent to the PC. page() and script() read from Robolectric's WebView
 * shadow: the bridge registered as "android" and the last evaluated JavaScript.
 */
package cn.alvarel.k12cloudslv1.klass;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.activity.CameraMainActivity_;
import cn.alvarel.k12cloudslv1.activity.FastNewLianXiWebViewActivity;
import cn.alvarel.k12cloudslv1.activity.StudentAnalysisActivity_;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.studentanswer.StudentAnswerModel;
import cn.alvarel.k12cloudslv1.widget.AnalysisReportWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A quick quiz scored per student; its report, a student's report, the report shown on the PC. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest extends InClass {

    @Test
    public void quickQuizIsScoredPerStudentAndReported() throws Exception {
        Activity home = home();
        connect(home);
        Activity klass = openClass(home, 0, 2);

        // 新建 → 快速自建测验; on the page 对 (2 points) and AC (4 points, 2 for a missed choice)
        tap((RecyclerView) klass.findViewById(R.id.rlvRightView), 0);
        popupRow(1);
        Activity build = Host.next(klass);
        // The question-type list is the second child (index 1) of the fast_new_ceyan_view group;
        // two types are dropped onto it.
        RecyclerView structure = (RecyclerView) ((ViewGroup) build.findViewById(R.id.fast_new_ceyan_view)).getChildAt(1);
        dropType(structure, 0);
        dropType(structure, 1);
        build.findViewById(R.id.fast_new_next).performClick();
        Activity page = Host.next(build);
        page.findViewById(R.id.fast_new_finish).performClick();
        // The quiz page registers its bridge under "AndroidFast", unlike the report pages'
        // "android".
        final FastNewLianXiWebViewActivity.JsBridge bridge = (FastNewLianXiWebViewActivity.JsBridge)
                shadowOf((WebView) page.findViewById(R.id.fast_new_webview)).getJavascriptInterface("AndroidFast");
        Thread webViewThread = new Thread(new Runnable() { // the page calls its bridge on the WebView's own thread
            @Override
            public void run() {
                // A 2-point true/false question and a 4-point choice question (answer AC, 2 points
                // for a missed choice) make the 6-point total checked below.
                bridge.setResult("{\"title\":\"第一次测验\",\"list\":[{\"title\":\"判断题\",\"list\":[{\"type\":1,\"answer\":\"1\",\"options\":\"1\",\"fraction\":2,\"mscore\":0}]},"
                        + "{\"title\":\"选择题\",\"list\":[{\"type\":0,\"answer\":\"AC\",\"options\":\"ABCD\",\"fraction\":4,\"mscore\":2}]}]}");
            }
        });
        webViewThread.start();
        // join() makes sure setResult has finished before the main looper is idled.
        webViewThread.join();
        Host.idle(0);
        press(DialogInterface.BUTTON_NEGATIVE);
        shows(klass, "第一次测验(共2题，总分为6分)");
        // the answer pictures' grid offers its add cell, which opens the camera
        View answerRow = Host.row((RecyclerView) klass.findViewById(R.id.fast_left_content), 3);
        Host.clickRow((RecyclerView) answerRow.findViewById(R.id.fast_left_answer), 0);
        assertEquals(CameraMainActivity_.class.getName(), shadowOf(klass).getNextStartedActivity().getComponent().getClassName());

        // 01 all right, 02 wrong and a missed choice, 03 right and wrong
        Object[] collected = collect(klass, klass.findViewById(R.id.fast_bottom_1), "01 Y A,C\n02 N A\n03 Y B");
        // The true/false question is sent as type 2 and the choice question as type 1.
        assertTrue(((String) collected[0]).contains("\"questions\":[{\"bnum\":1,\"snum\":1,\"type\":2},{\"bnum\":2,\"snum\":2,\"type\":1}]"));
        // Question 1: two of three are right, giving 66.7%. Question 2 scores 4, 2 and 0 of 4
        // points, which comes to 50.0%.
        shows((Activity) collected[1], "1、", "66.7%", "2、", "50.0%");
        List<String> stored = new ArrayList<>();
        for (StudentAnswerModel a : DbUtil.getStudentAnswerService().queryAll()) {
            stored.add(a.getSequence_no() + a.getStu_answer() + "=" + a.getScore());
        }
        // Sorted so the order of the database rows does not matter; each student has one row per
        // question.
        Collections.sort(stored);
        assertEquals("[01AC=4, 01Y=2.0, 02A=2, 02N=0.0, 03B=0.0, 03Y=2.0]", stored.toString());

        // 答案解析 opens the quiz report; its pages run no script here, so the test calls their bridge
        klass.findViewById(R.id.fast_new_layout).findViewById(R.id.tvAnswerAnaly).performClick();
        final Activity report = Host.next(klass);
        for (int id : new int[]{R.id.web_1, R.id.web_2, R.id.web_3, R.id.web_1_1}) {
            // Every page is told its load finished, since nothing else would call the bridge.
            page(report, id).jsLoadComplete();
        }
        until("the score table", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return script(report, R.id.web_2) != null;
            }
        });
        // Totals: student 01 gets 2 + 4 = 6, student 02 gets 0 + 2 = 2, and student 03 gets 2 + 0
        // = 2.
        assertEquals("get_score_table('[{\"sequence_no\":\"01\",\"studentName\":\"王小明\",\"spModel\":null,\"student_score\":\"6.0\"},"
                + "{\"sequence_no\":\"02\",\"studentName\":\"赵小红\",\"spModel\":null,\"student_score\":\"2.0\"},"
                + "{\"sequence_no\":\"03\",\"studentName\":\"钱小刚\",\"spModel\":null,\"student_score\":\"2.0\"}]')", script(report, R.id.web_2));
        // The class score 3.33 is the 10 points over 3 students.
        assertTrue(script(report, R.id.web_1).contains("\"class_score\":\"3.33\""));
        assertTrue(script(report, R.id.web_1).contains("\"q_size\":\"2\",\"s_size\":\"3\",\"pass_size\":\"1\""));
        assertTrue(script(report, R.id.web_3).contains("\"questionNum\":\"1\",\"defenRate\":\"66.7%\""));
        // The "\A" delimiter makes the Scanner return the whole asset as one token.
        String html = new java.util.Scanner(report.getAssets().open("report/report.html"), "UTF-8").useDelimiter("\\A").next();
        for (int id : new int[]{R.id.web_1, R.id.web_2, R.id.web_3}) { // each page has the function it is given
            // The function name is the text before the first "(" of the evaluated script.
            assertTrue(script(report, id), html.contains("function " + script(report, id).split("\\(")[0] + "("));
        }

        // a student's row opens the personal report
        page(report, R.id.web_2).onStudentItemClick("01");
        Host.idle(0);
        Activity student = Host.next(report);
        assertEquals(StudentAnalysisActivity_.class, student.getClass());
        assertTrue(student.getIntent().getStringExtra("result_json").contains("\"student_name\":\"王小明\",\"student_no\":\"01\""));

        // 投屏: the capture page hands back its image, which goes to the PC and is shown there
        page(report, R.id.web_1).viewComplete(0);
        Host.idle(0);
        report.findViewById(R.id.ivTopRight).performClick();
        assertEquals("get_img('statistics,rank,segment,score,paper','2.4')", script(report, R.id.web_1_1));
        // Hands back one data URL as the captured image.
        page(report, R.id.web_1_1).viewCapture(new String[]{"data:image/png;base64,"
                + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="});
        Host.waitForNext(report);
        // The message under "15" must appear inside the one under "02", next to view_capture.
        String sent = toPc("02");
        assertTrue(sent, sent.contains("view_capture"));
        assertTrue(sent.contains(toPc("15")));
    }

    private static AnalysisReportWebView.JsBridge page(Activity report, int id) {
        return (AnalysisReportWebView.JsBridge) shadowOf((WebView) report.findViewById(id)).getJavascriptInterface("android");
    }

    private static String script(Activity report, int id) {
        return shadowOf((WebView) report.findViewById(id)).getLastEvaluatedJavascript();
    }
}
