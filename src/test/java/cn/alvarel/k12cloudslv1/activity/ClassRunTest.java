/*
 * Runs one class session against a ClassroomPc through the helpers inherited from PcSession. The
 * test opens the class and checks the roster the app sends. It then clicks through all five lesson
 * sections and edits a clicker serial in the online roster. Next it stops the PC and waits for the
 * reconnect screen, restarts the PC on the same port, and ends the class. The steps share the one
 * lesson activity and the `pc` field, so their order matters: the restart replaces `pc` before the
 * final exit sends its message.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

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

/** A class run on the PC, with its roster; the reconnect screen when the PC goes away during it. */
@RunWith(RobolectricTestRunner.class)
public class ClassRunTest extends PcSession {

    @Test
    public void classSendsRosterOpensSectionsReconnectsAndEnds() throws Exception {
        connected();
        Activity lesson = openClass(0);
        assertTrue(Host.texts(lesson).contains("一年级1班 语文(部编版)"));
        // The roster for the opened class is expected under code 03 right after opening, with the
        // class name and each student's number and clicker serial.
        assertEquals("{\"cName\":\"一年级1班\",\"students\":[{\"name\":\"王小明\",\"sNumber\":\"01\",\"sn\":\"C0000501\"},"
                + "{\"name\":\"赵小红\",\"sNumber\":\"02\",\"sn\":\"C0000502\"},{\"name\":\"钱小刚\",\"sNumber\":\"03\",\"sn\":\"C0000503\"}]}", sent("03"));

        RecyclerView nav = lesson.findViewById(R.id.right_nav_rv);
        List<Class<?>> sections = Arrays.<Class<?>>asList(KeTangMainFragment_.class, LianXiMainFragment_.class,
                CeYanMainFragment_.class, XitiMainFragment_.class, DaoXueMainFragment_.class);
        // Walks the navigation rows from last to first. After each click and a short idle, the
        // loop checks that exactly one of the five fragment classes, the one for that row, is
        // visible.
        for (int i = sections.size() - 1; i >= 0; i--) {
            Host.clickRow(nav, i);
            Host.idle(100);
            List<Class<?>> shown = shown((FragmentActivity) lesson);
            for (Class<?> section : sections) {
                // The simple name is the failure message, so a mismatch names the section that was
                // wrongly shown or hidden.
                assertEquals(section.getSimpleName(), section == sections.get(i), shown.contains(section));
            }
        }

        // the roster shows who is online by the PC's 34 answer; a new clicker is bound by 38
        lesson.findViewById(R.id.normal_topbar_righttext).performClick();
        final Activity roster = Host.next(lesson);
        // Opening the roster must send code 34 with an empty body.
        assertEquals("", sent("34"));
        final TextView title = roster.findViewById(R.id.online_name_list_title);
        Host.waitUntil("the roster", () -> spaced(title).endsWith("共3人 在线：3 人 离线： 0 人 "));
        pc.input("send 34 03"); // 03's clicker went off
        Host.waitUntil("03 offline", () -> spaced(title).endsWith("共3人 在线：2 人 离线： 1 人 "));
        // The roster's rows are only bound once laid out; without this, Host.texts and
        // findViewHolderForAdapterPosition would miss them.
        layOut(roster);
        List<String> rows = Host.texts(roster);
        // Takes the four texts that follow and include "03" in the row order: number, name,
        // serial, and the offline label.
        assertEquals(Arrays.asList("03", "钱小刚", "C0000503", "离线"), rows.subList(rows.indexOf("03"), rows.indexOf("03") + 4));
        RecyclerView students = roster.findViewById(R.id.online_name_list_recycler);
        ((EditText) students.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_online_sn)).setText("C0000599");
        roster.onBackPressed();
        ((AlertDialog) Host.waitForDialog(null)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("{\"sNumber\":\"03\",\"sn\":\"C0000599\"}", sent("38"));
        assertTrue(roster.isFinishing());

        // the PC goes away: after five failed tries the reconnect screen shows, and the tries go on
        int port = pc.port();
        pc.stop();
        // Polls for at most 30 rounds of two idle seconds plus a 50 ms sleep, stopping as soon as
        // the application has a started activity waiting.
        for (int i = 0; i < 30 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            Host.idle(2000);
            Thread.sleep(50);
        }
        // Robolectric only records the started intent, so Host.start is needed to actually create
        // the reconnect activity.
        Activity reconnect = Host.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(KetangConnectActivity_.class, reconnect.getClass());
        // The new ClassroomPc uses the old port and folder, so the app's continuing tries can
        // reach it without any change on its side.
        pc = ClassroomPc.start(port, dir);
        // Gives the reconnect screen up to ten rounds to show the connected text before the
        // assertion below checks it.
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
        // Confirming the exit dialog must send code 97, whose body includes ClassOverTime, and
        // finish the lesson.
        assertTrue(sent("97").contains("ClassOverTime"));
        assertTrue(lesson.isFinishing());
    }

    private static String spaced(TextView text) {
        return text.getText().toString().replace('\u00a0', ' ').replaceAll(" +", " ");
    }

    /**
     * Collects the class of every fragment the support manager holds that is currently visible.
     * Hidden fragments stay attached, so checking visibility is what tells the sections apart.
     */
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
