/*
 * Checks a guided lesson in class. It is downloaded under 导学预习 and opened under 导学, first on its
 * courseware side, where a picture opens TuyaActivity_ and its file goes to the PC. Then it is
 * switched to the questions side, where one question is issued to three clickers and collected.
 * The second issue must still be a single choice, so the first issue's end message is read off
 * before the second is looked for.
 */
package cn.alvarel.k12cloudslv1.klass;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.activity.TuyaActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A downloaded guided lesson in class: its picture shows on the PC, its question collects answers. */
@RunWith(RobolectricTestRunner.class)
public class GuidedTest extends InClass {

    @Test
    public void downloadedLessonIsProjectedAndAnswered() throws Exception {
        Activity home = home();
        connect(home);

        // 备课资源 → 导学预习: the lesson 天地人 is downloaded
        Activity prep = prepare(home, 3);
        Host.row(rows(prep, R.id.daoxue_index_right_rv), 0).findViewById(R.id.item_daoxue_resource_right).performClick();
        shows(prep, "第1课 天地人", "删除");

        // in class, 导学: the topic, its lesson, the lesson's picture
        Activity klass = openClass(home, 0, 4);
        RecyclerView topics = rows(klass, R.id.daoxue_special_recycler);
        Host.row(topics, 0).findViewById(R.id.rl_daoxue_title).performClick();
        // The topic's nested lesson list appears only after the tap's posted work runs.
        Host.idle(0);
        Host.clickRow((RecyclerView) Host.row(topics, 0).findViewById(R.id.item_daoxue_recycler), 0);
        assertTrue(Host.texts(klass).contains("天地人 识字图"));
        View left = (View) klass.findViewById(R.id.daoxue_kejian_recycler).getParent();
        // 课件 is selected at start: the questions and their bar wait behind 习题
        assertEquals(View.GONE, left.findViewById(R.id.daoxue_xiti_recycler).getVisibility());
        assertEquals(View.GONE, left.findViewById(R.id.bottomLayout).getVisibility());
        Host.clickRow(rows(klass, R.id.daoxue_kejian_recycler), 0);
        assertEquals(TuyaActivity_.class, Host.next(klass).getClass());
        String picture = new com.google.gson.JsonParser().parse(toPc("02")).getAsJsonObject().get("FileName").getAsString();
        assertTrue(picture.endsWith("counting.jpg"));
        assertEquals(picture, toPc("15"));

        // 习题 (the right half of the segment): the questions alone
        Host.tapRightHalf(left.findViewById(R.id.segmentLayout));
        assertEquals(View.GONE, klass.findViewById(R.id.daoxue_kejian_recycler).getVisibility());
        until("the questions", () -> Host.texts(klass).toString().contains("1、, “天”字有几画？"));

        // 客观题: the question goes to the clickers, two of three answer right
        Object[] collected = collect(klass, klass.findViewById(R.id.tvKeguan), "01 C\n02 B\n03 C");
        // The guided question goes out with bnum 0, where exercises number from 1.
        assertTrue(((String) collected[0]).contains("\"questions\":[{\"bnum\":0,\"snum\":1,\"type\":0}]"));
        shows((Activity) collected[1], "1、", "66.7%");

        // 客观题 again, once the lesson shows the rate: still a single choice
        shows(klass, "66.7%");
        // Reads the end message of the first collection so that the next toPc returns the new
        // issue rather than that end.
        toPc("14"); // the end of the first
        klass.findViewById(R.id.tvKeguan).performClick();
        Host.waitForNext(klass).findViewById(R.id.tvCollect).performClick();
        String again = toPc("14");
        // The second issue must carry type 0, a single choice, again.
        assertTrue(again, again.contains("\"type\":0}"));
    }
}
