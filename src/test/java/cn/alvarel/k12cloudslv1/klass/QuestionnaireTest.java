/*
 * Runs the questionnaire flow through real activities, using the class-session helpers inherited
 * from InClass. It opens a class, reaches the tools page and builds a single-choice question with
 * two options. It then feeds clicker answers through pc and checks the messages read back with
 * toPc. The same btn_touping button first starts the survey and, after tv_finish, projects the
 * chart, so the order start, finish, project matters. Finally the survey is reopened from its
 * saved database row.
 */
package cn.alvarel.k12cloudslv1.klass;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.activity.WjdcAnalysisActivity_;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.wjdc.WJDCModel;
import cn.alvarel.k12cloudslv1.widget.AnalysisReportWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A questionnaire made in class (tools → 问卷调查), answered on the clickers, counted, kept and its chart sent to the PC. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest extends InClass {

    @Test
    public void madeQuestionnaireIsAnsweredCountedAndProjected() throws Exception {
        Activity home = home();
        connect(home);
        Activity klass = openClass(home, 0, -1);
        klass.findViewById(R.id.id_float_action_bar).performClick();
        Activity tools = Host.next(klass);
        Host.clickRow((RecyclerView) tools.findViewById(R.id.tools_recycler), 1);
        Activity survey = Host.next(tools);

        // + → 自定义: title, options 多 and 少, 单选, 完成
        survey.findViewById(R.id.tv_add).performClick();
        // The add button opens a popup rather than an activity, so its entry is reached through
        // the application's latest popup window.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.add_situation).performClick();
        Activity create = Host.next(survey);
        RecyclerView form = create.findViewById(R.id.wenjuan_dialog_recyclee);
        Host.clickRow(form, 0);
        ((EditText) form.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.wenjuan_dialog_edit)).setText("今天的作业多吗");
        RecyclerView options = form.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.wenjuan_dialog_recycle);
        ((EditText) options.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_wenjuan_list_edit)).setText("多");
        ((EditText) options.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_wenjuan_list_edit)).setText("少");
        Host.clickRow((RecyclerView) form.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.wenjuan_dialog_recycle), 0);
        create.findViewById(R.id.wenjuan_dialog_wancheng).performClick();
        // Runs the posted work so the survey page already shows the new question when it is
        // checked.
        Host.idle(0);
        shows(survey, "今天的作业多吗", "A", "多", "B", "少", "开始");

        // 开始: the statistics are captured and shown on the PC, the question goes to the clickers
        pc.input("01 A\n02 B\n03 A");
        survey.findViewById(R.id.btn_touping).performClick();
        // The file name in the "02" message must come back unchanged in the "15" message and,
        // after tv_finish, in the "16" message.
        String capture = new com.google.gson.JsonParser().parse(toPc("02")).getAsJsonObject().get("FileName").getAsString();
        assertEquals(capture, toPc("15"));
        assertEquals("{\"check\":0,\"cmd\":0,\"name\":\"今天的作业多吗\",\"questions\":[{\"content\":\"今天的作业多吗\",\"number\":\"1\",\"type\":0}],\"UFlag\":0}",
                toPc("14"));
        // The counts follow the queued answers: A twice, B once, and 3 of 3 submitted.
        shows(survey, "多", "2", "少", "1", "已提交3/3人");

        // 结束, then 投屏 sends the counts as the chart
        survey.findViewById(R.id.tv_finish).performClick();
        assertEquals(capture, toPc("16"));
        // The "14" message goes out again, this time with cmd 6 rather than the 0 used to start.
        assertTrue(toPc("14").contains("\"cmd\":6"));
        survey.findViewById(R.id.btn_touping).performClick();
        // Accur holds raw counts keyed by option letter, not percentages.
        assertEquals("{\"QuestionAccuracy\":[{\"QNumber\":\"A\",\"Accur\":2},{\"QNumber\":\"B\",\"Accur\":1}],\"Flag\":\"0\",\"Type\":\"2\",\"QuestionName\":\"今天的作业多吗\"}",
                toPc("26"));
        List<WJDCModel> kept = DbUtil.getWJDCService().queryAll();
        assertEquals(1, kept.size());
        assertTrue(kept.get(0).getOutcontent(), kept.get(0).getOutcontent().contains("\"tiJiaoNum\":3"));

        // opened again, the kept questionnaire loads once the page is ready; the page's 问卷分析 opens the analysis
        Host.clickRow((RecyclerView) tools.findViewById(R.id.tools_recycler), 1);
        Activity again = Host.next(tools);
        // The reopened page shows the kept questionnaire only after jsLoadComplete, so the test
        // calls it through the bridge registered as "android".
        AnalysisReportWebView.JsBridge page = (AnalysisReportWebView.JsBridge) shadowOf((WebView) again.findViewById(R.id.webView)).getJavascriptInterface("android");
        page.jsLoadComplete();
        shows(again, "今天的作业多吗", "多", "2", "少", "1");
        page.onAnalysisClick();
        assertEquals(WjdcAnalysisActivity_.class, Host.waitForNext(again).getClass());
    }
}
