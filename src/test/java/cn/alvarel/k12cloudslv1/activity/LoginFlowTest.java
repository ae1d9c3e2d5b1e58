/*
 * Drives the login screens against the school server started before each test and stopped after
 * it. The tests cover: the first run with permissions denied, through the guide and the region
 * list; an empty field and a wrong password; a teacher of two schools picking one and deleting a
 * saved account; entering with a saved account while the server is down; and the terms page. Saved
 * accounts are reached through the popup that the arrow beside the account field opens; accounts()
 * reads the application's latest popup, so it must be called right after that tap.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.utils.AppFileManager;
import cn.alvarel.k12cloudslv1.utils.RegionManager;
import cn.alvarel.k12cloudslv1.utils.SharedPrefUtils;
import cn.alvarel.k12cloudslv1.utils.UserAccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import stubs.server.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First run, region, login (one school, two schools, wrong password, empty fields), saved accounts, terms. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    /**
     * A new server is created for each test; one test stops it early, and stopServer stops it
     * again at the end.
     */
    private SchoolServer server;

    @Before
    public void startServer() throws Exception {
        // null keeps the server's own versions data.
        server = Session.server(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void firstRunWithPermissionsDeniedGoesOnToTheRegionListAndLogin() throws Exception {
        Activity splash = Host.launch();
        Host.answerPermissions(splash, false);
        // The alert that follows the denied permissions is dismissed with its negative button.
        Host.waitForAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 稍后尝试
        Host.idle(2000);
        Activity guide = Host.next(splash);
        ViewPager pager = guide.findViewById(R.id.viewPager);
        // Page index 3 is where the start button must be visible; it is reached without animation.
        pager.setCurrentItem(3, false);
        Host.idle(0);
        View start = guide.findViewById(R.id.k12_start_app);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        Activity regions = Host.next(guide);
        final RecyclerView list = regions.findViewById(R.id.region_select_rv);
        Host.waitUntil("the regions", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
        // route.json lists 本地, 测试 and a region with status 0, which is dropped
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 1 is 测试 in the two-row list, and the router asserted below is the one for that
        // region.
        Host.clickRow(list, 1);
        Activity login = Host.next(regions);
        Host.answerPermissions(login, true);
        // Leaving the first run clears the first-use flag, which defaults to true when it is
        // absent.
        assertFalse(SharedPrefUtils.getBoolean(login, "first_use_app_key", true));
        assertEquals("http://test.approute.example/api/route", RegionManager.getInstance().getCurrentRegion(login).getRouter());
        assertTrue(Host.texts(login).contains("测试"));
        // the login goes to the picked region's router, test.approute.example
        assertEquals(MainActivity_.class, Host.logIn(login, "lisi", "654321").getClass());
    }

    @Test
    public void loginIsRefusedForAnEmptyFieldAndAWrongPassword() throws Exception {
        Activity login = Host.firstRunToLogin();
        // The latest dialog is recorded so the test can show that an empty password opens no new
        // dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        Session.type(login, "lisi", "");
        login.findViewById(R.id.tvLogin).performClick();
        Host.idle(500);
        assertEquals("nothing is asked of the server", before, ShadowDialog.getLatestDialog());
        // The empty password field takes the focus instead.
        assertTrue(login.findViewById(R.id.etPassWord).hasFocus());

        Session.type(login, "lisi", "000000");
        login.findViewById(R.id.tvLogin).performClick();
        // A dialog does appear for the wrong password; its negative button is pressed before the
        // server's refusal arrives as a toast.
        Host.waitForAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.waitUntil("the server's answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "账号或密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A refused login starts no activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aTeacherOfTwoSchoolsPicksOne() throws Exception {
        // Row 1 of the school dialog is the school whose code is s1002, and its name and subject
        // then show on home.
        Activity home = Session.zhangsan(1);
        assertEquals("s1002", UserAccountManager.getInstance().getLoginAccount(home).getRelationListEntity().getSchool_code());
        Session.waitForText(home, "第二实验中学");
        assertTrue(Host.texts(home).contains("英语"));

        // he enters 第一实验小学 too, then deletes that account: the other stays
        Session.zhangsan(Host.start(new Intent(home, LoginActivity_.class)), 0);
        Activity login = Host.start(new Intent(home, LoginActivity_.class));
        login.findViewById(R.id.input_arrow).performClick();
        // The dialog shown before the delete tap, so waitForDialog returns the new confirmation
        // dialog.
        Dialog seen = ShadowDialog.getLatestDialog();
        // Row 1 of the popup is the account just added for the other school.
        View second = Host.row(accounts(), 1);
        assertTrue(((TextView) second.findViewById(R.id.input_selectitem_account)).getText().toString().endsWith("第一实验小学"));
        second.findViewById(R.id.input_selectitem_delete).performClick();
        ((AlertDialog) Host.waitForDialog(seen)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion runs asynchronously, so the test waits until the account store holds one
        // account.
        Host.waitUntil("the account to go", () -> UserAccountManager.getInstance().getAccounts(RuntimeEnvironment.getApplication()).size() == 1);
        assertEquals("s1002", UserAccountManager.getInstance().getAccounts(login).get(0).getRelationListEntity().getSchool_code());
    }

    @Test
    public void aSavedAccountEntersWithoutTheNetworkAndCanBeDeleted() throws Exception {
        Activity home = Host.logIn(Host.firstRunToLogin(), "lisi", "654321");
        Session.waitForText(home, "李四");
        // Both the account's database and its folder must exist before the delete, so their
        // removal can be checked at the end.
        File db = home.getDatabasePath("100002s1001.db");
        File folder = new File(AppFileManager.getInstance().resolvePath("303"));
        assertTrue(db.exists() && folder.isDirectory());
        // With the server stopped, the next login can only succeed from the saved account.
        server.stop();

        Activity login = Host.start(new Intent(home, LoginActivity_.class));
        login.findViewById(R.id.input_arrow).performClick();
        Host.clickRow(accounts(), 0);
        Activity again = Host.next(login);
        assertEquals(MainActivity_.class, again.getClass());
        Session.waitForText(again, "李四");

        // The login screen is still there behind the home screen, so its popup is opened again for
        // the delete.
        login.findViewById(R.id.input_arrow).performClick();
        Dialog seen = ShadowDialog.getLatestDialog();
        Host.row(accounts(), 0).findViewById(R.id.input_selectitem_delete).performClick();
        ((AlertDialog) Host.waitForDialog(seen)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitUntil("the account to go", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserAccountManager.getInstance().getAccounts(RuntimeEnvironment.getApplication()).isEmpty();
            }
        });
        // Deleting the last account removes its database and its folder too.
        assertFalse(db.exists() || folder.exists());
    }

    /**
     * Reads the most recent popup window of the application, so a later popup would be returned
     * instead of the account list.
     */
    private static RecyclerView accounts() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(R.id.rvLoginDownpull);
    }

    @Test
    public void theTermsOfUseShowTheirPage() throws Exception {
        Activity login = Host.firstRunToLogin();
        login.findViewById(R.id.tvShiyongtiaokuan).performClick();
        Activity terms = Host.next(login);
        WebView page = terms.findViewById(R.id.fragment_tiaokuan_webview);
        assertEquals("file:///android_asset/app_privacy.html", shadowOf(page).getLastLoadedUrl());
        // Opening the asset throws if the file is absent, so the loaded URL is shown to point at a
        // real page.
        terms.getAssets().open("app_privacy.html").close();
    }
}
