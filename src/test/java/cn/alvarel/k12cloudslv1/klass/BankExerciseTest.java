package cn.alvarel.k12cloudslv1.klass;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/** Job 21: an exercise chosen from a downloaded question-bank package (ChoiceXiTiActivity), issued and collected. */
@RunWith(RobolectricTestRunner.class)
public class BankExerciseTest extends InClass {

    @Test
    public void exerciseFromTheQuestionBankIsIssuedAndCollected() throws Exception {
        Activity home = home();
        connect(home);

        // 备课资源 → 习题库: the package 识字 专题练习 is downloaded
        final Activity prep = prepare(home, 1);
        row(rows(prep, R.id.xitiku_index_left_rv), 0).findViewById(R.id.item_resource_right2).performClick();
        until("the package", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.texts(prep).containsAll(Arrays.asList("识字 专题练习", "删除"));
            }
        });

        // in class, 练习 → 新建 → 从习题库选择 → 确定, default title
        final Activity klass = openClass(home, 0, 1);
        tap((RecyclerView) klass.findViewById(R.id.rlvRightView), 0);
        popupRow(0);
        Activity choice = Host.next(klass);
        choice.findViewById(R.id.normal_topbar_righttext).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.texts(klass).toString(), Host.texts(klass).contains("识字 专题练习"));

        // 客观题: issued, answered, ended
        pc.input("01 B Y\n02 A Y\n03 B N");
        klass.findViewById(R.id.tvKeguan).performClick();
        final Activity collect = Host.waitForNext(klass);
        collect.findViewById(R.id.tvCollect).performClick();
        assertTrue(toPc("14").contains("\"questions\":[{\"bnum\":1,\"snum\":1,\"type\":0},{\"bnum\":2,\"snum\":2,\"type\":2}]"));
        until("three answers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) collect.findViewById(R.id.tvCollect)).getText().toString().endsWith("(3/3)");
            }
        });
        collect.findViewById(R.id.tvCollect).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        final Activity stats = Host.waitForNext(collect);
        until("the accuracy per question", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.texts(stats).containsAll(Arrays.asList("1、", "66.7%", "2、"));
            }
        });
    }
}
