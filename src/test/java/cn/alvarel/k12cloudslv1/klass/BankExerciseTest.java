/*
 * Follows an exercise from a question-bank package into class and through collection. The package
 * is downloaded under 习题库 and the class's new-exercise popup picks it from the bank. The helpers
 * in InClass then issue it as objective questions, let three clickers answer and open the
 * statistics. The test checks the issued question list and the statistics screen.
 */
package cn.alvarel.k12cloudslv1.klass;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** An exercise chosen from a downloaded question-bank package (ChoiceXiTiActivity), issued and collected. */
@RunWith(RobolectricTestRunner.class)
public class BankExerciseTest extends InClass {

    @Test
    public void exerciseFromTheQuestionBankIsIssuedAndCollected() throws Exception {
        Activity home = home();
        connect(home);
        // Tab 1 of the preparation screen is 习题库.
        Activity prep = prepare(home, 1); // 习题库: the package 识字 专题练习 is downloaded
        Host.row(rows(prep, R.id.xitiku_index_left_rv), 0).findViewById(R.id.item_resource_right2).performClick();
        shows(prep, "识字 专题练习", "删除");

        // in class, 练习 → 新建 → 从习题库选择 → 确定 (default title), then 客观题
        Activity klass = openClass(home, 0, 1);
        tap((RecyclerView) klass.findViewById(R.id.rlvRightView), 0);
        // Row 0 of the popup is 从习题库选择.
        popupRow(0);
        Host.next(klass).findViewById(R.id.normal_topbar_righttext).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.texts(klass).contains("识字 专题练习"));
        // One line per clicker, its number then an answer to each question, so three lines give
        // the (3/3) that collect waits for.
        Object[] collected = collect(klass, klass.findViewById(R.id.tvKeguan), "01 B Y\n02 A Y\n03 B N");
        assertTrue(((String) collected[0]).contains("\"questions\":[{\"bnum\":1,\"snum\":1,\"type\":0},{\"bnum\":2,\"snum\":2,\"type\":2}]"));
        // 66.7% is two of the three clickers right on a question.
        shows((Activity) collected[1], "1、", "66.7%", "2、");
    }
}
