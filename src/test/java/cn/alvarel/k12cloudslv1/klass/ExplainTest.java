/*
 * Downloads an exercise under 习题讲解 and opens it in class under 讲解. Opening its question starts
 * KeTangOneQuestionActivity_, and the third button of that screen's top menu sends the statistics
 * to the PC. The test checks that the file named in the PC's 02 message is the one sent in 15.
 */
package cn.alvarel.k12cloudslv1.klass;

import android.app.Activity;
import android.view.ViewGroup;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.activity.KeTangOneQuestionActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An exercise downloaded for explaining lists in its class; its question opens and its statistics show on the PC. */
@RunWith(RobolectricTestRunner.class)
public class ExplainTest extends InClass {

    @Test
    public void downloadedExerciseIsExplainedAndProjected() throws Exception {
        Activity home = home();
        connect(home);

        // 备课资源 → 习题讲解: the first class's exercise is downloaded
        Activity prep = prepare(home, 2);
        Host.row(rows(prep, R.id.recycler_lianxi), 0).findViewById(R.id.item_lianxi_resource_right).performClick();
        shows(prep, "1.1 天地人 识字练习", "删除");

        // in class, 讲解: the exercise, its question, 统计投屏
        Activity klass = openClass(home, 0, 3);
        Host.clickRow(rows(klass, R.id.recycler), 0);
        Host.clickRow(rows(klass, R.id.lianxi_recycler), 0);
        // The question's text is on the class screen before its own screen is taken.
        assertTrue(Host.texts(klass).toString().contains("“天”字有几画？"));
        Activity question = Host.next(klass);
        assertEquals(KeTangOneQuestionActivity_.class, question.getClass());
        ((ViewGroup) question.findViewById(R.id.topMenuLayout)).getChildAt(2).performClick();
        String image = new com.google.gson.JsonParser().parse(toPc("02")).getAsJsonObject().get("FileName").getAsString();
        // The 15 must carry the file name that the 02 before it carried in its JSON.
        assertEquals(image, toPc("15"));
    }
}
