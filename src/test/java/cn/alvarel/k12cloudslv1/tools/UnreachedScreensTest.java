/*
 * Starts each screen from an explicit intent, after checking that the manifest registers it, and
 * waits until the screen shows the texts expected from the connected Classroom or from data the
 * test sets. Some screens also get a check of what the PC received or of how a button acts. One
 * Classroom serves all the screens in order and is closed in finally, so messages from one screen
 * may be read by a later check.
 */
package cn.alvarel.k12cloudslv1.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.fragment.KaoShiIndexFragment;
import cn.alvarel.k12cloudslv1.fragment.LianXiIndexFragment;
import cn.alvarel.k12cloudslv1.response.KaoShiExplainModel;
import cn.alvarel.k12cloudslv1.response.LianXiExplainModel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screens that nothing in the app navigates to: each is registered, opens on its layout when
 * started by its intent and does what its code does with the data given (class 11 of lisi, the
 * connected PC).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class UnreachedScreensTest {

    /** The intent for the screen of that name, which the manifest registers. */
    private static Intent intent(String screen) throws Exception {
        // Names with ZhanTai live in the live package and the others in activity, each with a
        // trailing _; for example, ZhanTaiActivity becomes
        // cn.alvarel.k12cloudslv1.live.ZhanTaiActivity_.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "cn.alvarel.k12cloudslv1."
                + (screen.contains("ZhanTai") ? "live." : "activity.") + screen + "_");
        // getActivityInfo throws NameNotFoundException when the manifest lacks the activity, which
        // fails the test here, before the screen is started.
        assertNotNull(screen, RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(intent.getComponent(), PackageManager.GET_META_DATA));
        // Every screen gets class 11 and course 1; callers add the extras their screen needs.
        return intent.putExtra("class_id", 11).putExtra("course_id", 1);
    }

    /**
     * Starts the screen and waits until all the texts show; with no texts it returns at once.
     */
    private static Activity shows(Intent intent, final String... texts) throws Exception {
        final Activity screen = Host.start(intent);
        try {
            Host.waitUntil(Arrays.toString(texts), new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return Host.texts(screen).containsAll(Arrays.asList(texts));
                }
            });
        } catch (AssertionError e) {
            // On a timeout, the failure lists every text the screen does show, so a changed label
            // is easy to spot.
            throw new AssertionError(screen.getClass().getSimpleName() + " shows " + Host.texts(screen), e);
        }
        return screen;
    }

    @Test
    public void eachOpensOnItsLayoutWithItsData() throws Exception {
        Classroom room = new Classroom().connected();
        try {
            // The connect screens must show the PC's actual port.
            String port = String.valueOf(room.pc.port());
            shows(intent("RecyclerViewDemoActivity"), "加载", "内容", "错误", "空");
            shows(intent("TableDemoActivity"), "12", "23");
            shows(intent("ChartLayoutTestActivity"), "刷新", "截图", "批注", "投屏");
            shows(intent("ShoudongConnectActivity"), "手动连接", "127.0.0.1", port);
            shows(intent("KetangConnectActivity"), "互动大屏", "127.0.0.1", port);
            shows(intent("KeTangAnalyActivity").putExtra("module_id", 1), "正确率", "王小明", "赵小红", "钱小刚");
            shows(intent("CeYanAnalyActivity").putExtra("module_id", 6), "平均分：", "王小明", "钱小刚");

            Gson gson = new Gson();
            // The exam preview reads this static field, so it is set before the screen starts. The
            // expected 5.0, 0.0 and 50.0% come from the scores 5 and 0 and the correct value 50
            // given here.
            KaoShiIndexFragment.currentExplainData = gson.fromJson("{\"question_list\":[{\"item_list\":"
                    + "[{\"item_id\":\"1\",\"inumber\":1,\"score\":\"5\",\"correct\":\"50\"}]}],\"student_list\":["
                    + "{\"student_id\":501,\"status\":0,\"answers\":[{\"item_id\":\"1\",\"answer\":\"A\",\"score\":\"5\"}]},"
                    + "{\"student_id\":502,\"status\":0,\"answers\":[{\"item_id\":\"1\",\"answer\":\"B\",\"score\":\"0\"}]}]}",
                    KaoShiExplainModel.DataEntity.class);
            shows(intent("KaoShiPreviewActivity").putExtra("exam_paper_id", 701), "王小明", "5.0", "赵小红", "0.0", "50.0%");
            // The exercise preview reads this static field in the same way; 1、, the title and 50%
            // come from its single item.
            LianXiIndexFragment.explainData = gson.fromJson("{\"item_list\":[{\"item_id\":1,\"number\":1,\"title\":\"天地人\","
                    + "\"correct\":\"50\",\"question_type\":1,\"answer\":\"A\"}],\"student_list\":["
                    + "{\"student_id\":501,\"status\":0,\"answers\":[{\"item_id\":1,\"answer\":\"A\",\"if_right\":1}]}]}",
                    LianXiExplainModel.DataBean.class);
            shows(intent("LianXiPreviewActivity").putExtra("exercise_id", 602), "1、", "天地人", "50%");

            shows(intent("StudentNameListActivity").putExtra("class_name", "一年级1班"), "一年级1班  学生名单");
            // The name list asks the PC for its offline students with an empty 34.
            assertEquals("", room.pcGot("34")); // asks the PC who is offline

            Bundle lesson = new Bundle();
            lesson.putInt("class_id", 11);
            // The bundle carries class 11 again, since RandomActivity reads its class from
            // bundle_extra.
            Activity random = shows(intent("RandomActivity").putExtra("bundle_extra", lesson));
            random.findViewById(R.id.start).performClick();
            // Start sends 19 with Flag S, one student and IsShow 1, and shows the result view.
            assertEquals("{\"Flag\":\"S\",\"RandomQuantity\":1,\"IsShow\":1}", room.pcGot("19"));
            assertEquals(View.VISIBLE, random.findViewById(R.id.isShow_2).getVisibility());
            // 指定抽查: refused while the round runs, taken once it is stopped
            Host.tapRightHalf(random.findViewById(R.id.segmentLayout));
            // Stop must come between the two taps; only the second tap may switch the segment and
            // show tvStart.
            random.findViewById(R.id.stop).performClick();
            Host.tapRightHalf(random.findViewById(R.id.segmentLayout));
            assertTrue(random.findViewById(R.id.tvStart).isShown());

            // Opening this older document camera screen must also send 23 with O.
            shows(intent("ZhanTaiActivity"));
            assertEquals("O", room.pcGot("23"));

            Activity web = shows(intent("WebViewActivity").putExtra("url", "web.example/l_case/pad_preview")
                    .putExtra("title", "导学预习"), "关闭"); // the page's own title shows once it is received
            WebView page = web.findViewById(R.id.webview);
            assertEquals("http://web.example/l_case/pad_preview", shadowOf(page).getLastLoadedUrl());
            shows(intent("WjdcPreviewActivity").putExtra("title", "课堂听讲情况调查").putExtra("preview_id", "1"),
                    "课堂听讲情况调查");
        } finally {
            room.close();
        }
    }
}
