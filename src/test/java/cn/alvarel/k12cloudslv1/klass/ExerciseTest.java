/*
 * Walks a quick-built exercise through its whole life in class. Question types are dragged into
 * the build list, and the page's result is handed in through its JavaScript bridge, because no
 * script runs. The exercise is issued, and three clickers answer. The test checks the rates on
 * screen and the answers stored in the database, then opens the report, whose web views receive
 * the computed tables. Last, the exercise is saved to the template library and imported again
 * under a new title, using startForResult and returnResult in that order.
 */
package cn.alvarel.k12cloudslv1.klass;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.activity.FastNewLianXiWebViewActivity;
import cn.alvarel.k12cloudslv1.activity.FastTemplateActivity_;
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

/** An exercise built quickly, issued, collected, marked, stored and reported, kept as a template and built again. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseTest extends InClass {

    @Test
    public void quickExerciseIsMarkedStoredAndKeptAsTemplate() throws Exception {
        Activity home = home();
        connect(home);
        Activity klass = openClass(home, 0, 1);

        // 新建 → 快速自建练习: a choice and a true/false question dragged in (they list 一、判断题 二、选择题), 下一步
        tap((RecyclerView) klass.findViewById(R.id.rlvRightView), 0);
        popupRow(1);
        Activity build = Host.next(klass);
        // The structure list is the second child of the build view; the drops below land in it.
        RecyclerView structure = (RecyclerView) ((ViewGroup) build.findViewById(R.id.fast_new_lianxi_view)).getChildAt(1);
        dropType(structure, 0);
        dropType(structure, 1);
        assertTrue(Host.texts(build).contains("共2题"));
        build.findViewById(R.id.fast_new_next).performClick();
        // the page (no script runs here): the teacher sets 对 and B and taps 完成, the page answers through AndroidFast
        Activity page = Host.next(build);
        page.findViewById(R.id.fast_new_finish).performClick();
        ((FastNewLianXiWebViewActivity.JsBridge) shadowOf((WebView) page.findViewById(R.id.fast_new_webview))
                .getJavascriptInterface("AndroidFast"))
                .setResult("{\"title\":\"第一课练习\",\"list\":[{\"title\":\"判断题\",\"list\":[{\"type\":1,\"answer\":\"1\",\"options\":2}]},"
                        + "{\"title\":\"选择题\",\"list\":[{\"type\":0,\"answer\":\"B\",\"options\":4}]}]}");
        press(DialogInterface.BUTTON_NEGATIVE); // no answer pictures
        shows(klass, "第一课练习(共2题)");

        // 保存为客观题 issues it; 01 right twice, 02 wrong twice, 03 an unknown true/false answer
        Object[] collected = collect(klass, klass.findViewById(R.id.fast_bottom_1), "01 Y B\n02 N A\n03 A B");
        // The true/false question goes out with type 2 and the choice with type 0, though the page
        // gave them 1 and 0.
        assertTrue(((String) collected[0]).contains("\"questions\":[{\"bnum\":1,\"snum\":1,\"type\":2},{\"bnum\":2,\"snum\":2,\"type\":0}]"));
        // The next 14 ends the collection and carries no questions.
        assertEquals("{\"cmd\":6,\"course\":0,\"name\":null,\"questions\":null,\"cType\":0}", toPc("14"));
        shows((Activity) collected[1], "1、", "33.3%", "2、", "66.7%");
        List<String> stored = new ArrayList<>();
        for (StudentAnswerModel a : DbUtil.getStudentAnswerService().queryAll()) {
            stored.add(a.getSequence_no() + a.getStu_answer() + a.getRight() + "/" + a.getModule_id());
        }
        // Rows are saved on several threads in any order, so they are sorted before the
        // comparison; the digit after each answer is 1 when it is right.
        Collections.sort(stored);
        assertEquals("[01B1/10, 01Y1/10, 02A0/10, 02N0/10, 03A0/10, 03B1/10]", stored.toString());

        // 答案解析 opens the practice report on what is stored; its page hands over once loaded
        klass.findViewById(R.id.fast_new_layout).findViewById(R.id.tvAnswerAnaly).performClick();
        final Activity report = Host.next(klass);
        ((AnalysisReportWebView.JsBridge) shadowOf((WebView) report.findViewById(R.id.xiti_webview))
                .getJavascriptInterface("android")).jsLoadComplete();
        // The score table is filled only after the report's page reports loaded, so the test polls
        // for its evaluated script.
        until("the score table", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf((WebView) report.findViewById(R.id.score_webview)).getLastEvaluatedJavascript() != null;
            }
        });
        String scores = shadowOf((WebView) report.findViewById(R.id.score_webview)).getLastEvaluatedJavascript();
        // Each student's rate is his right answers out of two: 2, 1 and 0 give 100.0%, 50.0% and
        // 0%.
        assertTrue(scores, scores.matches(".*王小明.*\"100.0%\".*钱小刚.*\"50.0%\".*赵小红.*\"0%\".*"));
        String analysis = shadowOf((WebView) report.findViewById(R.id.xiti_webview)).getLastEvaluatedJavascript();
        // 50.0% overall is 3 right of the 6 answers.
        assertTrue(analysis, analysis.startsWith("get_analysis_report({\"all_rate\":\"50.0%\""));
        // the pad stores each student's answers on its own thread, so the wrong students come in either order
        assertTrue(analysis, analysis.contains("33.3%") && analysis.matches("(?s).*(赵小红、钱小刚|钱小刚、赵小红).*"));

        // its title row → 添加至模板库; 新建 → 从模板库导入 → 确定 with a new title
        Host.clickRow((RecyclerView) klass.findViewById(R.id.fast_left_content), 0);
        // Row 1 of the title row's popup is 添加至模板库; saving is asynchronous, hence the wait on the
        // template count.
        popupRow(1);
        until("the template", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DbUtil.getTemplateService().count() == 1;
            }
        });
        tap((RecyclerView) klass.findViewById(R.id.rlvRightView), 0);
        // Row 2 of the new-exercise popup is 从模板库导入.
        popupRow(2);
        Activity templates = startForResult(klass, FastTemplateActivity_.class);
        assertTrue(Host.texts(templates).contains("第一课练习(共2题)"));
        templates.findViewById(R.id.fast_bottom_2).performClick();
        ((TextView) alert().findViewById(R.id.template_title_str)).setText("第二课练习");
        press(DialogInterface.BUTTON_POSITIVE);
        // Must follow startForResult, whose pending intent carries the template back to the class.
        returnResult(klass, templates);
        shows(klass, "第二课练习(共2题)");
    }
}
