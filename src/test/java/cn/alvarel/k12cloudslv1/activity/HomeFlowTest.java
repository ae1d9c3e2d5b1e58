/*
 * Tests the home screen, the account menu and re-login against a SchoolServer that each test
 * starts before it runs and stops after it. Session.zhangsan logs in and returns the home activity
 * of the school at the given index. The tests then go through Host to click rows, follow the
 * activities Robolectric records as started, and wait for background work. The checks read the
 * screen texts and also the app's database, shared preferences, request tokens and saved accounts,
 * so each test proves what the app stores as well as what it shows.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.student.StudentDbModel;
import cn.alvarel.k12cloudslv1.utils.HttpRequestFactory;
import cn.alvarel.k12cloudslv1.utils.SharedPrefUtils;
import cn.alvarel.k12cloudslv1.utils.UserAccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen, the account menu, re-login after the server answers 403. */
@RunWith(RobolectricTestRunner.class)
public class HomeFlowTest {

    /**
     * A fresh server per test keeps state such as the expired tokens from reaching the other
     * tests.
     */
    private SchoolServer server;

    @Before
    public void startServer() throws Exception {
        server = Session.server(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void homeShowsTheTeacherSubjectsClassesAndStoresTheStudents() throws Exception {
        Activity home = Session.zhangsan(0);
        Session.waitForText(home, "张三");
        assertTrue(Host.texts(home).containsAll(Arrays.asList("第一实验小学", "未连接")));
        // class 11 teaches 数学 and 语文, class 12 数学: two subjects (by course id) and 考试
        RecyclerView subjects = home.findViewById(R.id.main_beike_resource_rv);
        // The subject list is grouped by course, not by class, so the two classes give two subject
        // rows plus the fixed exam row.
        assertEquals(Arrays.asList("语文", "数学", "考试"), titles(subjects, R.id.item_beike_title));
        RecyclerView classes = home.findViewById(R.id.main_hudong_ketang_rv);
        // The class list has one row per class and subject pair, so class 11 appears twice; the
        // subject labels below must follow that same order.
        assertEquals(Arrays.asList("一年级1班", "一年级1班", "一年级2班"), titles(classes, R.id.item_hudong_class));
        assertEquals(Arrays.asList("数学(人教版)", "语文(部编版)", "数学(人教版)"), titles(classes, R.id.item_hudong_xueke));
        // Students are stored in the background after the home screen loads, so the test waits
        // until the count reaches 5 before querying.
        Host.waitUntil("the students", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DbUtil.getStudentService().count() == 5;
            }
        });
        // Student 501 is read back to check that the class id, seat number and clicker serial from
        // the server were stored.
        StudentDbModel first = DbUtil.getStudentService().query(" where STUDENT_ID=?", "501").get(0);
        assertEquals(11, first.getClass_id());
        assertEquals("01", first.getSequence_no());
        assertEquals("C0000501", first.getDevice_sn());
    }

    /**
     * Reads the text view with the given id from every adapter position, through Host.row so that
     * rows off screen are bound too.
     */
    private static List<String> titles(RecyclerView list, int id) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) Host.row(list, i).findViewById(id)).getText().toString());
        }
        return titles;
    }

    @Test
    public void theAccountMenuStoresTheSettingSwitchesSchoolAndLogsOut() throws Exception {
        Activity home = Session.zhangsan(0);
        Session.waitForText(home, "张三");
        home.findViewById(R.id.main_user_icon).performClick();
        Activity menu = Host.next(home);
        assertTrue(Host.texts(menu).contains("Kid:100001"));

        menu.findViewById(R.id.dialog_users_setting).performClick();
        Activity settings = Host.next(menu);
        CompoundButton hardware = settings.findViewById(R.id.graphics_switch_btn);
        // The switch starts on. Clicking it must store false, and because the read passes true as
        // its default, the check fails if nothing was written.
        assertTrue(hardware.isChecked());
        hardware.performClick();
        assertFalse(SharedPrefUtils.getBoolean(settings, "IS_CLOSE_HARDWARE", true));

        // Row 1 of the account list is the second school. The activity started from the menu then
        // starts the home screen of school s1002.
        Host.clickRow((RecyclerView) menu.findViewById(R.id.dialog_users_recycle), 1);
        Activity other = Host.waitForNext(Host.next(menu));
        assertEquals("s1002", HttpRequestFactory.getSchoolCode(other));
        Session.waitForText(other, "第二实验中学");

        other.findViewById(R.id.main_user_icon).performClick();
        menu = Host.next(other);
        menu.findViewById(R.id.dialog_main_exitlogin).performClick();
        // Confirming the logout opens the login activity and clears the logged-in record. The list
        // of saved accounts is kept.
        Host.waitForAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), next.getComponent().getClassName());
        assertNull(SharedPrefUtils.getObject(menu, "user_account_logined_info"));
        assertFalse("the saved accounts stay", UserAccountManager.getInstance().getAccounts(menu).isEmpty());
    }

    @Test
    public void anExpiredTokenAsksForThePasswordAndLogsInAgain() throws Exception {
        // a teacher of two schools, in the second: the re-login takes the same school again
        final Activity home = Session.zhangsan(1);
        Session.waitForText(home, "第二实验中学");
        String token = HttpRequestFactory.getSchoolToken(home);
        // From here on the server refuses the old token. Opening the first subject makes a request
        // that gets the 403.
        server.expireTokens();
        Host.clickRow((RecyclerView) home.findViewById(R.id.main_beike_resource_rv), 0);
        Host.next(home);
        // The re-login screen is started from home only after the failing request returns, so the
        // test polls for it instead of reading it at once.
        Host.waitUntil("the re-login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(home).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(ReloginActivity.class.getName());
            }
        });
        final Activity relogin = Host.next(home);
        // The re-login screen shows the account's kid in lower case.
        assertTrue(Host.texts(relogin).contains("kid:100001"));
        // the saved password is filled in and sent after 500 ms
        Host.idle(500);
        // A finishing re-login activity marks a successful new login, which the checks below
        // confirm: a new token, the same school code and the second school's user id.
        Host.waitUntil("the new login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return relogin.isFinishing();
            }
        });
        assertNotEquals(token, HttpRequestFactory.getSchoolToken(home));
        assertEquals("s1002", HttpRequestFactory.getSchoolCode(home));
        assertEquals("u2002", UserAccountManager.getInstance().getLoginAccount(home).getRelationListEntity().getUser_id());
    }
}
