package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.fragment.CeYanMainFragment_;
import cn.alvarel.k12cloudslv1.fragment.DaoXueMainFragment_;
import cn.alvarel.k12cloudslv1.fragment.KeTangMainFragment_;
import cn.alvarel.k12cloudslv1.fragment.LianXiMainFragment_;
import cn.alvarel.k12cloudslv1.fragment.XitiMainFragment_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.pc.ClassroomPc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17: a class run on the PC; J11's reconnect screen when the PC goes away during it. */
@RunWith(RobolectricTestRunner.class)
public class ClassRunTest extends PcSession {

    @Test
    public void classSendsRosterOpensSectionsReconnectsAndEnds() throws Exception {
        connected();
        Activity lesson = openClass(0);
        assertTrue(Host.texts(lesson).contains("一年级一年级1班 语文(部编版)"));
        assertEquals("{\"cName\":\"一年级一年级1班\",\"students\":[{\"name\":\"王小明\",\"sNumber\":\"01\",\"sn\":\"C0000501\"},"
                + "{\"name\":\"赵小红\",\"sNumber\":\"02\",\"sn\":\"C0000502\"},{\"name\":\"钱小刚\",\"sNumber\":\"03\",\"sn\":\"C0000503\"}]}", sent("03"));

        RecyclerView nav = lesson.findViewById(R.id.right_nav_rv);
        List<Class<?>> sections = Arrays.<Class<?>>asList(KeTangMainFragment_.class, LianXiMainFragment_.class,
                CeYanMainFragment_.class, XitiMainFragment_.class, DaoXueMainFragment_.class);
        for (int i = sections.size() - 1; i >= 0; i--) {
            Host.clickRow(nav, i);
            Host.idle(100);
            List<Class<?>> shown = shown((FragmentActivity) lesson);
            for (Class<?> section : sections) {
                assertEquals(section.getSimpleName(), section == sections.get(i), shown.contains(section));
            }
        }

        // the PC goes away: after five failed tries the reconnect screen shows, and the tries go on
        int port = pc.port();
        pc.stop();
        for (int i = 0; i < 30 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            Host.idle(2000);
            Thread.sleep(50);
        }
        Activity reconnect = Host.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(KetangConnectActivity_.class, reconnect.getClass());
        pc = ClassroomPc.start(port, dir);
        for (int i = 0; i < 10 && !Host.texts(reconnect).contains("互动大屏已连接"); i++) {
            Host.idle(2000);
            Thread.sleep(300);
        }
        assertTrue(Host.texts(reconnect).contains("互动大屏已连接"));
        reconnect.finish();

        // exit ends the class on the PC
        lesson.onBackPressed();
        AlertDialog exit = (AlertDialog) Host.waitForDialog(null);
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(sent("97").contains("ClassOverTime"));
        assertTrue(lesson.isFinishing());
    }

    private static List<Class<?>> shown(FragmentActivity activity) {
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                shown.add(fragment.getClass());
            }
        }
        return shown;
    }
}
