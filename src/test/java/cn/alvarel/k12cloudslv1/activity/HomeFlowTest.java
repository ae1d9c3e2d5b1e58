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

/** Jobs 8-10: the home screen, the account menu, re-login after the server answers 403. */
@RunWith(RobolectricTestRunner.class)
public class HomeFlowTest {

    private SchoolServer server;

    @Before
    public void startServer() throws Exception {
        Session.forget();
        server = Session.server(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** zhangsan logs in and picks the school at the given row. */
    private static Activity zhangsan(int school) throws Exception {
        Activity login = Host.firstRunToLogin();
        Activity chooser = Host.logIn(login, "zhangsan", "123456");
        Host.clickRow((RecyclerView) chooser.findViewById(R.id.dialog_users_recycle), school);
        shadowOf(login).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        return Host.waitForNext(login);
    }

    @Test
    public void homeShowsTheTeacherSubjectsClassesAndStoresTheStudents() throws Exception {
        Activity home = zhangsan(0);
        Session.waitForText(home, "张三");
        List<String> texts = Host.texts(home);
        assertTrue(texts.contains("第一实验小学"));
        assertTrue(texts.contains("未连接"));
        // class 11 teaches 数学 and 语文, class 12 数学: two subjects (by course id) and 考试
        RecyclerView subjects = home.findViewById(R.id.main_beike_resource_rv);
        assertEquals(Arrays.asList("语文", "数学", "考试"), titles(subjects, R.id.item_beike_title));
        RecyclerView classes = home.findViewById(R.id.main_hudong_ketang_rv);
        assertEquals(Arrays.asList("一年级1班", "一年级1班", "一年级2班"), titles(classes, R.id.item_hudong_class));
        assertEquals(Arrays.asList("数学(人教版)", "语文(部编版)", "数学(人教版)"), titles(classes, R.id.item_hudong_xueke));
        Host.waitUntil("the students", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DbUtil.getStudentService().count() == 5;
            }
        });
        StudentDbModel first = DbUtil.getStudentService().query(" where STUDENT_ID=?", "501").get(0);
        assertEquals(11, first.getClass_id());
        assertEquals("01", first.getSequence_no());
        assertEquals("C0000501", first.getDevice_sn());
    }

    private static List<String> titles(RecyclerView list, int id) {
        Host.clickRow(list, 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString());
        }
        return titles;
    }

    @Test
    public void theAccountMenuStoresTheSettingSwitchesSchoolAndLogsOut() throws Exception {
        Activity home = zhangsan(0);
        Session.waitForText(home, "张三");
        home.findViewById(R.id.main_user_icon).performClick();
        Activity menu = Host.next(home);
        assertEquals(DialogActivity_.class, menu.getClass());
        assertTrue(Host.texts(menu).contains("Kid:100001"));

        menu.findViewById(R.id.dialog_users_setting).performClick();
        Activity settings = Host.next(menu);
        CompoundButton hardware = settings.findViewById(R.id.graphics_switch_btn);
        assertTrue(hardware.isChecked());
        hardware.performClick();
        assertFalse(SharedPrefUtils.getBoolean(settings, "IS_CLOSE_HARDWARE", true));

        RecyclerView schools = menu.findViewById(R.id.dialog_users_recycle);
        Host.clickRow(schools, 1);
        Activity login = Host.next(menu);
        assertEquals(LoginActivity_.class, login.getClass());
        Activity other = Host.waitForNext(login);
        assertEquals(MainActivity_.class, other.getClass());
        assertEquals("s1002", HttpRequestFactory.getSchoolCode(other));
        Session.waitForText(other, "第二实验中学");

        other.findViewById(R.id.main_user_icon).performClick();
        menu = Host.next(other);
        menu.findViewById(R.id.dialog_main_exitlogin).performClick();
        Host.waitForAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), next.getComponent().getClassName());
        assertNull(SharedPrefUtils.getObject(menu, "user_account_logined_info"));
        assertFalse("the saved accounts stay", UserAccountManager.getInstance().getAccounts(menu).isEmpty());
    }

    @Test
    public void anExpiredTokenAsksForThePasswordAndLogsInAgain() throws Exception {
        final Activity home = Host.logIn(Host.firstRunToLogin(), "lisi", "654321");
        Session.waitForText(home, "李四");
        String token = HttpRequestFactory.getSchoolToken(home);
        server.expireTokens();
        RecyclerView subjects = home.findViewById(R.id.main_beike_resource_rv);
        Host.clickRow(subjects, 0);
        Host.next(home);
        Host.waitUntil("the re-login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(home).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(ReloginActivity.class.getName());
            }
        });
        final Activity relogin = Host.next(home);
        assertTrue(Host.texts(relogin).contains("kid:100002"));
        // the saved password is filled in and sent after 500 ms
        Host.idle(500);
        Host.waitUntil("the new login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return relogin.isFinishing();
            }
        });
        assertNotEquals(token, HttpRequestFactory.getSchoolToken(home));
    }
}
