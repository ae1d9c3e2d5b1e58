package cn.alvarel.k12cloudslv1.klass;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.service.SocketService;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubs.pc.ClassroomPc;
import stubs.server.SchoolServer;

import static org.robolectric.Shadows.shadowOf;

/** A teacher of this tests: the school server and the PC stand-ins, logged in, connected by QR, in a class. */
public abstract class InClass {

    protected SchoolServer server;
    protected ClassroomPc pc;
    protected File uploads;

    @Before
    public void startStandIns() throws Exception {
        uploads = Files.createTempDirectory("uploads").toFile();
        server = SchoolServer.start(80, 443, uploads);
        pc = ClassroomPc.start(0, Files.createTempDirectory("pc").toFile());
    }

    @After
    public void stopStandIns() {
        SocketService.manuallyStopped = true;
        SocketSender.getInstance().getSocketClient().disconnect();
        pc.stop();
        server.stop();
    }

    /** Logs lisi in (declining the PC program's update) and returns the home screen. */
    protected Activity home() throws Exception {
        Activity login = Host.firstRunToLogin();
        ((EditText) login.findViewById(R.id.etUserName)).setText("lisi");
        ((EditText) login.findViewById(R.id.etPassWord)).setText("654321");
        login.findViewById(R.id.tvLogin).performClick();
        alert(null).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        return Host.waitForNext(login);
    }

    /** Scans the PC's QR code on the home screen and waits until the pad is connected. */
    protected void connect(final Activity home) throws Exception {
        Host.waitUntil("the scan button", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.main_user_zxing).hasOnClickListeners();
            }
        });
        home.findViewById(R.id.main_user_zxing).performClick();
        Intent scan;
        do { // the scanner's request comes after those the home screen made before
            scan = shadowOf(home).getNextStartedActivityForResult().intent;
        } while (!"com.google.zxing.client.android.SCAN".equals(scan.getAction()));
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", pc.qrText()));
        Application app = RuntimeEnvironment.getApplication();
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SocketService.class, service).create().startCommand(0, 1);
        Host.waitUntil("the PC connection", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.texts(home).contains("已连接");
            }
        });
    }

    /** Taps the class at the given row of 互动课堂 and then the side row (1 课堂, 2 练习, 3 测验, 4 习题讲解, 5 导学). */
    protected Activity openClass(Activity home, int klass, int row) throws Exception {
        final RecyclerView classes = home.findViewById(R.id.main_hudong_ketang_rv);
        Host.waitUntil("the classes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return classes.getAdapter() != null && classes.getAdapter().getItemCount() > 0;
            }
        });
        Host.clickRow(classes, klass);
        Activity inClass = Host.next(home);
        if (row > 0) {
            Host.clickRow((RecyclerView) inClass.findViewById(R.id.right_nav_rv), row);
        }
        return inClass;
    }

    /** Waits for an AlertDialog (not a progress dialog) other than the given one. */
    protected static AlertDialog alert(final Dialog seen) throws Exception {
        Host.waitUntil("an alert", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof AlertDialog && d != seen && d.isShowing();
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
