/*
 * Drives the pad app's update flow under Robolectric against the school server started through
 * Session. Each test builds a versions list with versions(), starts the server with it, and
 * follows the app through the offer dialogs and the download into external storage. It then checks
 * what comes next: the installer intent, the home screen, or the push of the PC program to a
 * classroom PC. downloaded() polls until the app has written the file, and served() reads the
 * bytes the server offers, so the two are compared byte for byte. stop() runs after every test;
 * each test assigns server first, so stop() does not check it for null.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.service.ApkDownLoadService;
import cn.alvarel.k12cloudslv1.service.SocketService;
import cn.alvarel.k12cloudslv1.utils.SharedPrefUtils;

import com.google.zxing.integration.android.IntentIntegrator;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubs.pc.ClassroomPc;
import stubs.server.SchoolServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pad app's update (mandatory, optional), the PC program's download and its push to the PC. */
@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest {

    /**
     * MIME type of an Android package; the mandatory test expects the installer intent to carry
     * it.
     */
    private static final String APK = "application/vnd.android.package-archive";

    private SchoolServer server;
    /**
     * Only the PC test starts one, which is why stop() checks it for null.
     */
    private ClassroomPc pc;

    @After
    public void stop() {
        // The PC test clears this static flag before it connects; it is set back after every test.
        SocketService.manuallyStopped = true;
        if (pc != null) {
            pc.stop();
        }
        server.stop();
    }

    /** The server's versions: the pad app's number (this one is 1) and mandatory flag, the PC program's version. */
    private static String versions(int padNumber, int padMandatory, String pcVersion) {
        // Builds two entries: id 3 is the pad app (install/k12pad.apk) and id 5 is the PC program
        // (install/k12pc.exe, number 2, never mandatory). For example, versions(2, 1, "1.0.0")
        // offers pad number 2 against the installed 1 and marks it mandatory.
        return "{\"list\": [{\"id\": 3, \"version\": \"2.0\", \"number\": " + padNumber + ", \"file\": \"install/k12pad.apk\", \"mandatory\": "
                + padMandatory + "}, {\"id\": 5, \"version\": \"" + pcVersion + "\", \"number\": 2, \"file\": \"install/k12pc.exe\", \"mandatory\": 0}]}";
    }

    private static byte[] served(String name) throws Exception {
        // Reads relative to the working directory, from the folder the server serves its install
        // files from.
        return Files.readAllBytes(new File("stubs/server/data/files/install", name).toPath());
    }

    /** The one file in the app's download folder (<ext>/ExampleApp/file), waited for. */
    private static File downloaded(final String suffix) throws Exception {
        final File folder = new File(android.os.Environment.getExternalStorageDirectory(), "ExampleApp/file");
        // The condition needs exactly one file with the suffix and a length above zero, so a file
        // that is created but still empty does not end the wait.
        Host.waitUntil("a download", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                File[] files = folder.listFiles();
                return files != null && files.length == 1 && files[0].getName().endsWith(suffix) && files[0].length() > 0;
            }
        });
        // Lists the folder again after the wait; the condition above guarantees index 0 is the
        // only file.
        return folder.listFiles()[0];
    }

    @Test
    public void aMandatoryUpdateDownloadsTheAppAndOpensTheInstaller() throws Exception {
        // versions(2, 1, ...) makes the offer newer and mandatory.
        server = Session.server(versions(2, 1, "1.0.0"), 0); // the check and the download go over https alone
        Activity login = Host.firstRunToLogin();
        AlertDialog offer = Host.waitForAlert();
        // The mandatory offer's negative button reads "退出"; the optional test below expects "取消"
        // instead.
        assertEquals("退出", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File apk = downloaded(".apk");
        assertTrue(apk.getName().startsWith(login.getString(R.string.app_name)));
        assertArrayEquals(served("k12pad.apk"), Files.readAllBytes(apk.toPath()));
        // Gives the install step posted after the download time to run before the started activity
        // is read.
        Host.idle(500);
        Intent install = shadowOf(login).getNextStartedActivity();
        assertEquals(APK, install.getType());
    }

    @Test
    public void anOptionalUpdateDownloadsInTheServiceAndTheLoginGoesOn() throws Exception {
        // Mandatory 0 makes the offer optional; with no port given, http stays on 80.
        server = Session.server(versions(2, 0, "1.0.0"));
        Activity login = Host.firstRunToLogin();
        Host.waitForAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 取消 on opening
        // Logs in with the second account by filling both fields and tapping the login view.
        Session.type(login, "lisi", "654321");
        login.findViewById(R.id.tvLogin).performClick();
        Host.waitForAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // the PC program
        Host.idle(0);
        // After the PC program is declined, the pad app is offered again as optional.
        AlertDialog offer = Host.waitForAlert();
        assertEquals("取消", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        // Accepting starts ApkDownLoadService instead of downloading in the activity; the intent
        // is read from the application's list of started services.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ApkDownLoadService.class.getName(), download.getComponent().getClassName());
        // Android runs the service's intent on its worker
        Robolectric.buildIntentService(ApkDownLoadService.class, download).create().handleIntent();
        File apk = downloaded(".apk");
        // The file name is the app name followed by "--"; the name doubles as the failure message.
        assertTrue(apk.getName(), apk.getName().startsWith(login.getString(R.string.app_name) + "--"));
        assertArrayEquals(served("k12pad.apk"), Files.readAllBytes(apk.toPath()));
        Activity home = Host.waitForNext(login);
        assertEquals(MainActivity_.class, home.getClass());

        // the account menu's 检查更新 offers the pad app too
        Session.waitForText(home, "李四");
        home.findViewById(R.id.main_user_icon).performClick();
        Activity menu = Host.next(home);
        menu.findViewById(R.id.check_update).performClick();
        AlertDialog again = Host.waitForAlert();
        assertEquals("发现新版本,版本号:2.0", ((TextView) again.findViewById(android.R.id.message)).getText().toString());
        // a menu closed before the answer comes takes it without a fault
        again.dismiss();
        menu.findViewById(R.id.check_update).performClick();
        // finish() is followed by callActivityOnDestroy, so the menu is destroyed while the update
        // check is still in flight.
        menu.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(menu);
        // 25 rounds of 20 ms give the answer about half a second. The test has no assertion here
        // and passes as long as nothing throws while the looper runs.
        for (int i = 0; i < 25; i++) { // the answer comes from the network's thread
            Thread.sleep(20);
            Host.idle(0);
        }
    }

    @Test
    public void thePcProgramIsDownloadedAndPushedToTheConnectedPc() throws Exception {
        // Mandatory 0 and PC version 1.1.0, so after login only the PC program is offered.
        server = Session.server(versions(0, 0, "1.1.0")); // the pad app installed is newer than the server's
        Activity login = Host.firstRunToLogin();
        Session.type(login, "lisi", "654321");
        login.findViewById(R.id.tvLogin).performClick();
        // Accepts the PC program's offer, which starts the .exe download.
        Host.waitForAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File exe = downloaded(".exe");
        assertArrayEquals(served("k12pc.exe"), Files.readAllBytes(exe.toPath()));
        Host.idle(500);
        final Activity home = Host.waitForNext(login);
        Session.waitForText(home, "李四");
        // The app stores the downloaded path under pc_exe_path and the version entry as JSON under
        // pc_version.
        assertEquals(exe.getPath(), SharedPrefUtils.getString(home, "pc_exe_path", ""));
        assertEquals("1.1.0", new JSONObject(SharedPrefUtils.getString(home, "pc_version", "")).getString("version"));
        home.findViewById(R.id.main_user_icon).performClick();
        Host.next(home).findViewById(R.id.check_update).performClick(); // offers no older app
        Host.waitUntil("无新版本可用", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "无新版本可用".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // Starts the classroom PC on port 0 with its own temporary folder.
        pc = ClassroomPc.start(0, Files.createTempDirectory("pc").toFile());
        SocketService.manuallyStopped = false;
        home.findViewById(R.id.main_user_zxing).performClick();
        ShadowActivity.IntentForResult scan;
        // The zxing button may start other activities first; they are skipped until the one with
        // IntentIntegrator's request code.
        do {
            scan = shadowOf(home).getNextStartedActivityForResult();
        } while (scan.requestCode != IntentIntegrator.REQUEST_CODE);
        // Hands back a scan of the PC's QR text under SCAN_RESULT, as a scanner would.
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", pc.qrText()));
        // Robolectric does not run started services, so the SocketService is built and created
        // from its intent by hand.
        Robolectric.buildService(SocketService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
        Session.waitForText(home, "已连接");
        final AlertDialog upgrade = Host.waitForAlert();
        assertEquals("升级", upgrade.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        // The latest dialog right after the upgrade click is taken as the wait dialog; the test
        // then waits until it closes.
        final Dialog wait = ShadowDialog.getLatestDialog();
        Host.waitUntil("the wait dialog to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !wait.isShowing();
            }
        });
        // The PC's message under "35" must carry, as FileName, the name of the .exe downloaded
        // above.
        String installed = pc.waitFor("35", 5000);
        assertNotNull("the pad tells the PC to install", installed);
        assertEquals(exe.getName(), new JSONObject(installed).getString("FileName"));
        // The first message the PC received must mention version 1.1.0.
        assertTrue(pc.received().toString(), pc.received().get(0).contains("1.1.0"));
    }
}
