package cn.alvarel.k12cloudslv1.tools;

import android.app.Activity;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.activity.MainActivity;
import cn.alvarel.k12cloudslv1.service.SocketService;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.utils.SharedPrefUtils;
import com.vilyever.socketclient.SocketClient;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubs.pc.ClassroomPc;
import stubs.server.SchoolServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * A lesson as the teacher starts it: the school server and the classroom PC stand-ins on
 * loopback, login as lisi, the PC connected by its QR code, the first class opened.
 */
final class Classroom {

    final SchoolServer server;
    final ClassroomPc pc;
    final File pcFolder;
    Activity home;
    Activity lesson;

    Classroom() throws Exception {
        // The app keeps its preferences object in a static, which outlives the test's application.
        java.lang.reflect.Field prefs = SharedPrefUtils.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = SchoolServer.start(80, 443, Files.createTempDirectory("uploads").toFile());
        try {
            pcFolder = Files.createTempDirectory("pc").toFile();
            pc = ClassroomPc.start(0, pcFolder);
        } catch (Exception e) {
            server.stop();
            throw e;
        }
    }

    /** Logs in and connects the PC by scanning its QR code on the home screen. */
    Classroom connected() throws Exception {
        try {
            return connect();
        } catch (Throwable e) {
            close();
            throw e;
        }
    }

    private Classroom connect() throws Exception {
        Activity login = Host.firstRunToLogin();
        ((EditText) login.findViewById(R.id.etUserName)).setText("lisi");
        ((EditText) login.findViewById(R.id.etPassWord)).setText("654321");
        login.findViewById(R.id.tvLogin).performClick();
        Host.waitUntil("the offer of a newer PC program", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        home = Host.waitForNext(login);
        final RecyclerView classes = home.findViewById(R.id.main_hudong_ketang_rv);
        Host.waitUntil("the classes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return classes.getAdapter() != null && classes.getAdapter().getItemCount() > 0;
            }
        });
        home.findViewById(R.id.main_user_zxing).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", pc.qrText()));
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(SocketService.class.getName())) {
                Robolectric.buildService(SocketService.class, started).create().startCommand(0, 1);
            }
        }
        Host.waitUntil("the PC connection", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SocketSender.getInstance().isConnected();
            }
        });
        return this;
    }

    /** Opens the first class of the home screen and returns its tools menu. */
    Activity tools() throws Exception {
        if (lesson == null) {
            Host.clickRow((RecyclerView) home.findViewById(R.id.main_hudong_ketang_rv), 0);
            lesson = Host.next(home);
        }
        lesson.findViewById(R.id.id_float_action_bar).performClick();
        return Host.next(lesson);
    }

    /** Taps the tool of the tools menu that has the given title and returns the screen it opens. */
    Activity tool(String title) throws Exception {
        return toolScreen(title).get();
    }

    /** The same, with the screen's lifecycle for the test to drive. */
    ActivityController<? extends Activity> toolScreen(String title) throws Exception {
        Activity menu = tools();
        RecyclerView grid = menu.findViewById(R.id.tools_recycler);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, grid.getMeasuredWidth(), grid.getMeasuredHeight());
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View item = grid.findViewHolderForAdapterPosition(i).itemView;
            if (title.equals(((TextView) item.findViewById(R.id.item_tools_nav_name)).getText().toString())) {
                Host.clickRow(grid, i);
                Intent next = shadowOf(menu).getNextStartedActivity();
                return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            }
        }
        throw new AssertionError("no tool " + title);
    }

    /** Turns a number picker by the given number of rows, as a finger drags it (up: higher values). */
    static void turn(NumberPickerView picker, int rows) {
        float row = picker.getHeight() > 0 ? picker.getHeight() / 3f
                : 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, picker.getResources().getDisplayMetrics());
        picker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 500, 0));
        picker.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 500 - rows * row, 0));
        picker.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, 500 - rows * row, 0));
    }

    /** Body of the next command cc the PC receives, failing after 10 s (the main thread keeps running). */
    String pcGot(final String cc) throws Exception {
        final String[] body = new String[1];
        Host.waitUntil("the PC to get " + cc, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                body[0] = pc.waitFor(cc, 50);
                return body[0] != null;
            }
        });
        return body[0];
    }

    /** Ends the lesson's connection (the pad's socket is one per process) and the stand-ins. */
    void close() {
        // The connection ends while nothing may reconnect, and its last event is handled before
        // the next test's pad makes a socket of its own.
        SocketService.manuallyStopped = true;
        SocketSender.getInstance().reconnect();
        try {
            java.lang.reflect.Field connection = SocketClient.class.getDeclaredField("connection");
            connection.setAccessible(true);
            long end = System.currentTimeMillis() + 5000;
            while (connection.get(SocketSender.getInstance().getSocketClient()) != null && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            Thread.sleep(50);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Host.idle(0);
        SocketSender.instance = null;
        MainActivity.socketServiceIntent = null;
        SocketService.manuallyStopped = false;
        SocketService.needsLogin = true;
        SocketService.connected = false;
        pc.stop();
        server.stop();
    }

    static File file(File dir, String name, byte[] data) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), data);
        return file;
    }
}
