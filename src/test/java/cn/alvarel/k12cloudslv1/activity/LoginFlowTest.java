package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.response.RegionModel;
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
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-5: first run, region, login (one school, two schools, wrong password, empty fields), saved accounts, terms. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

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

    @Test
    public void firstRunWithPermissionsDeniedGoesOnToTheRegionListAndLogin() throws Exception {
        Activity splash = Host.launch();
        Host.answerPermissions(splash, false);
        AlertDialog denied = (AlertDialog) Host.waitForDialog(null);
        denied.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle(2000);
        Activity guide = Host.next(splash);
        assertEquals(K12GuideActivity_.class, guide.getClass());
        ViewPager pager = guide.findViewById(R.id.viewPager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        Host.idle(0);
        View start = guide.findViewById(R.id.k12_start_app);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        final Activity regions = Host.next(guide);
        final RecyclerView list = regions.findViewById(R.id.region_select_rv);
        Host.waitUntil("the regions", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
        // route.json lists 本地, 测试 and a region with status 0, which is dropped
        assertEquals(2, list.getAdapter().getItemCount());
        Host.clickRow(list, 1);
        Activity login = Host.next(regions);
        assertEquals(LoginActivity_.class, login.getClass());
        Host.answerPermissions(login, true);
        assertFalse(SharedPrefUtils.getBoolean(login, "first_use_app_key", true));
        List<RegionModel> stored = RegionManager.getInstance().loadRegions(login);
        assertEquals("测试", RegionManager.getInstance().getCurrentRegion(login).getRegionName());
        assertTrue(stored.get(1).isChecked());
        assertTrue(Host.texts(login).contains("测试"));
        // login goes to the picked region's router (test.approute.example)
        assertEquals(MainActivity_.class, Host.logIn(login, "lisi", "654321").getClass());
    }

    @Test
    public void loginIsRefusedForEmptyFieldsAndAWrongPassword() throws Exception {
        Activity login = Host.firstRunToLogin();
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.etUserName)).setText("lisi");
        login.findViewById(R.id.tvLogin).performClick();
        Host.idle(500);
        assertEquals("an empty password asks nothing of the server", before, ShadowDialog.getLatestDialog());
        assertTrue(login.findViewById(R.id.etPassWord).hasFocus());

        ((EditText) login.findViewById(R.id.etPassWord)).setText("000000");
        login.findViewById(R.id.tvLogin).performClick();
        Host.waitForAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.waitUntil("the server's answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "账号或密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aTeacherOfTwoSchoolsPicksOne() throws Exception {
        Activity login = Host.firstRunToLogin();
        Activity chooser = Host.logIn(login, "zhangsan", "123456");
        assertEquals(DialogActivity_.class, chooser.getClass());
        assertTrue(Host.texts(chooser).contains("第二实验中学"));
        Host.clickRow((RecyclerView) chooser.findViewById(R.id.dialog_users_recycle), 1);
        assertTrue(chooser.isFinishing());
        shadowOf(login).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());
        Activity home = Host.waitForNext(login);
        assertEquals(MainActivity_.class, home.getClass());
        assertEquals("s1002", UserAccountManager.getInstance().getLoginAccount(home).getRelationListEntity().getSchool_code());
        Session.waitForText(home, "第二实验中学");
        assertTrue(Host.texts(home).contains("英语"));
    }

    @Test
    public void aSavedAccountEntersWithoutTheNetworkAndCanBeDeleted() throws Exception {
        Activity home = Host.logIn(Host.firstRunToLogin(), "lisi", "654321");
        Session.waitForText(home, "李四");
        String kid = UserAccountManager.getInstance().getLoginAccount(home).getKid();
        File db = home.getDatabasePath(kid + "s1001.db");
        assertTrue(db.exists());
        File folder = new File(AppFileManager.getInstance().resolvePath("303"));
        assertTrue(folder.isDirectory());
        server.stop();

        Activity login = Session.open(LoginActivity_.class);
        login.findViewById(R.id.input_arrow).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView accounts = popup.getContentView().findViewById(R.id.rvLoginDownpull);
        assertEquals(1, accounts.getAdapter().getItemCount());
        Host.clickRow(accounts, 0);
        Activity again = Host.next(login);
        assertEquals(MainActivity_.class, again.getClass());
        Session.waitForText(again, "李四");

        login.findViewById(R.id.input_arrow).performClick();
        accounts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rvLoginDownpull);
        Host.clickRow(accounts, 0);
        Dialog seen = ShadowDialog.getLatestDialog();
        accounts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.input_selectitem_delete).performClick();
        ((AlertDialog) Host.waitForDialog(seen)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitUntil("the account to go", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserAccountManager.getInstance().getAccounts(RuntimeEnvironment.getApplication()).isEmpty();
            }
        });
        assertFalse(db.exists());
        assertFalse(folder.exists());
    }

    @Test
    public void theTermsOfUseShowTheirPage() throws Exception {
        Activity login = Host.firstRunToLogin();
        login.findViewById(R.id.tvShiyongtiaokuan).performClick();
        Activity terms = Host.next(login);
        assertEquals(DialogActivity_.class, terms.getClass());
        WebView page = terms.findViewById(R.id.fragment_tiaokuan_webview);
        assertEquals("file:///android_asset/app_privacy.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(RuntimeEnvironment.getApplication().getAssets().list("").length > 0);
    }
}
