/*
 * Follows one question's answers from the PC through collection to statistics in a single lesson.
 * The answers are queued before the lesson opens. The test ticks question q-0004 and runs collect,
 * collect again and end, checking the command number each sends under code 14. It then reads the
 * abnormal-answer dialog, the stored answers and the right rate in the database, and the chart and
 * answer page the statistics screen sends. Each step acts on the screen the one before it opened,
 * so the order cannot change.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.questioncollect.QuestionCollectModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The lesson's answers collected from the PC, and their statistics sent to the PC. */
@RunWith(RobolectricTestRunner.class)
public class CollectAnswerTest extends PcSession {

    @Test
    public void answersAreCollectedCheckedCountedAndShown() throws Exception {
        connected();
        pc.input("01 C\n02:02 A\n07:09 D"); // clicker 07 answers for an unknown number 09
        Activity lesson = downloadedLesson();
        questionPage(lesson, "onComplete", "q-0004"); // 收取 with the question ticked
        final Activity collect = Host.waitForNext(lesson);

        // 收取: the paper goes to the PC, which sends each clicker's answer
        collect.findViewById(R.id.tvCollect).performClick();
        // Collecting sends command 2. Of the three queued answers only 01 and 02 count, because 09
        // is no student of the class, which gives 2 of 3.
        assertTrue(sent("14").startsWith("{\"cmd\":2,"));
        final TextView button = collect.findViewById(R.id.tvCollect);
        Host.waitUntil("two answers", () -> "结束答题(2/3)".equals(button.getText().toString()));
        pc.input("03:02 B"); // clicker 03 answers for 02, who has answered
        // The short sleep lets the late answer arrive, and idle(0) handles it before collect again
        // is clicked.
        Thread.sleep(300);
        Host.idle(0);

        // collect again: the PC's 39 batch replays them; its repeats are no new abnormal entries
        collect.findViewById(R.id.tvCollectAgain).performClick();
        // Collecting again sends command 4, and code 39 then carries the paper, whose body starts
        // with its name.
        assertTrue(sent("14").startsWith("{\"cmd\":4,"));
        assertTrue(sent("39").startsWith("语文")); // the paper's name
        pc.input("03 C");
        Host.waitUntil("three answers", () -> "结束答题(3/3)".equals(button.getText().toString()));

        // end: the abnormal numbers are listed
        button.performClick();
        ((AlertDialog) Host.waitForDialog(null)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Ending sends command 6 after the confirm dialog, and the abnormal list opens as a dialog
        // fragment tagged "dialog".
        assertTrue(sent("14").startsWith("{\"cmd\":6,"));
        Host.waitUntil("the abnormal answers", () -> ((FragmentActivity) collect).getSupportFragmentManager().findFragmentByTag("dialog") != null);
        View errors = ((DialogFragment) ((FragmentActivity) collect).getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().getWindow().getDecorView();
        RecyclerView rows = errors.findViewById(R.id.yichang_name_recycler);
        // The dialog's list is measured and laid out by hand at 1000 by up to 800 pixels, so its
        // view holders exist to be read.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1000, 800);
        List<String> abnormal = new ArrayList<>();
        // Starts at adapter position 1, so position 0 is left out of the compared rows. Each of
        // the other rows gives its number, two names and reason.
        for (int r = 1; r < rows.getAdapter().getItemCount(); r++) {
            ViewGroup row = (ViewGroup) rows.findViewHolderForAdapterPosition(r).itemView;
            abnormal.add(text(row, R.id.number) + " " + text(row, R.id.pigai) + " " + text(row, R.id.beipigai) + " " + text(row, R.id.reson));
        }
        assertEquals(Arrays.asList("02 赵小红 赵小红 重复学号", "02 钱小刚 赵小红 重复学号", "09 -- -- 学号不存在"), abnormal);

        // stored, and counted: 2 of 3 right
        assertEquals("01C1 02A0 03C1 ", stored("q-0004"));
        List<QuestionCollectModel> rates = DbUtil.getQuestionCollectService().queryBuilder().list();
        assertEquals(1, rates.size());
        // 2 right of 3 is 0.6667, stored as the text 66.7%.
        assertEquals("66.7%", rates.get(0).getRight_rate());

        // the statistics screen shows the rate and sends the chart (26) and the answer page (20)
        errors.findViewById(R.id.tvNot).performClick();
        Host.idle(0);
        final Activity stats = Host.next(collect);
        // The layout is done again on every poll so rows bound since the last try become visible
        // to Host.texts.
        Host.waitUntil("the rates", () -> {
            layOut(stats);
            return Host.texts(stats).contains("66.7%");
        });
        stats.findViewById(R.id.tvTouping).performClick();
        // The chart for one question sends its rate rounded to three places, 0.667, as question 1.
        assertEquals("{\"QuestionAccuracy\":[{\"QNumber\":\"1\",\"Accur\":0.667}],\"Flag\":\"1\",\"Type\":\"1\",\"QuestionName\":\"\"}", sent("26"));
        stats.findViewById(R.id.daan_touping).performClick();
        String answerPage = sent("20");
        // The failure message is the whole page, and the page must be HTML that lists answer C for
        // question 1.
        assertTrue(answerPage, answerPage.startsWith("{\"cmd\":0,\"content\":\"<html>") && answerPage.contains("1.C"));
    }

    /**
     * Reads the text of the TextView with the given id inside one abnormal-list row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
