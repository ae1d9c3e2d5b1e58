package cn.alvarel.k12cloudslv1.klass;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.os.Environment;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.service.SocketService;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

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
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the pad's storage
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
        press(DialogInterface.BUTTON_NEGATIVE);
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
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the screens started so far (this one included) are behind us
        }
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

    /** Taps the first subject of 备课资源 and then the tab of the preparation screen (0 课堂互动, 1 习题库, 2 习题讲解, 3 导学预习). */
    protected Activity prepare(Activity home, int tab) throws Exception {
        final RecyclerView subjects = home.findViewById(R.id.main_beike_resource_rv);
        until("the subjects", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return subjects.getAdapter() != null && subjects.getAdapter().getItemCount() > 0;
            }
        });
        Host.clickRow(subjects, 0);
        Activity prep = Host.next(home);
        Host.clickRow((RecyclerView) prep.findViewById(R.id.left_nav_rv), tab);
        return prep;
    }

    /** Waits until the list with the given id shows rows. */
    protected static RecyclerView rows(final Activity activity, final int id) throws Exception {
        until("the rows of " + activity.getResources().getResourceEntryName(id), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = activity.findViewById(id);
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
        return activity.findViewById(id);
    }

    /** The view of a row of a list, laid out as on the screen. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the class at the given row of 互动课堂 and then the side row (0 课堂, 1 练习, 2 测验, 3 习题讲解, 4 导学). */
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
        if (row >= 0) {
            Host.clickRow((RecyclerView) inClass.findViewById(R.id.right_nav_rv), row);
        }
        return inClass;
    }

    /** Drags a question type from the palette into the list, as the teacher's finger does. */
    protected static void dropType(RecyclerView list, int type) {
        list.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DRAG_STARTED, 0, 0, 0, 0, 0, type, null, null, null, null, false));
        list.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DRAG_LOCATION, 10, list.getHeight() - 2, 0, 0, 0, type, null, null, null, null, false));
        list.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DROP, 10, list.getHeight() - 2, 0, 0, 0, type, null, null, null, null, true));
        Host.idle(0);
    }

    /** Taps a row of a list that takes taps from its touch events (a finger down and up on it). */
    protected static void tap(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.idle(0);
    }

    /** Taps a row of the list in the popup that shows last. */
    protected static void popupRow(int position) throws Exception {
        Dialog popup = ShadowDialog.getLatestDialog();
        Host.clickRow(find(popup.getWindow().getDecorView(), RecyclerView.class), position);
    }

    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts the screen the given one started; when it finishes, its result goes back as Android hands it. */
    protected static Activity startForResult(Activity from, Class<?> screen) throws Exception {
        do {
            pending = shadowOf(from).getNextStartedActivityForResult();
        } while (!pending.intent.getComponent().getClassName().equals(screen.getName()));
        while (shadowOf(from).getNextStartedActivity() != pending.intent) {
            // the same start, as a plain one
        }
        return Host.start(pending.intent);
    }

    private static ShadowActivity.IntentForResult pending;

    protected static void returnResult(Activity from, Activity finished) {
        shadowOf(from).receiveResult(pending.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        Host.idle(0);
    }

    /** As Host.waitUntil, while the app's clock runs on too (for what the app posts with a delay). */
    protected static void until(String what, final Callable<Boolean> condition) throws Exception {
        Host.waitUntil(what, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Host.idle(50);
                return condition.call();
            }
        });
    }

    /** The body of the next message cc that the PC gets, while the app goes on. */
    protected String toPc(final String cc) throws Exception {
        final String[] body = new String[1];
        Host.waitUntil("PC message " + cc, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return (body[0] = pc.waitFor(cc, 1)) != null;
            }
        });
        return body[0];
    }

    /** Waits for an alert (not a progress dialog) other than the given one. */
    protected static Dialog alert(final Dialog seen) throws Exception {
        Host.waitUntil("an alert", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return (d instanceof AlertDialog || d instanceof android.app.AlertDialog && !(d instanceof ProgressDialog))
                        && d != seen && d.isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of the alert that shows. */
    protected static void press(int which) throws Exception {
        Dialog d = alert(null);
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : ((android.app.AlertDialog) d).getButton(which)).performClick();
        Host.idle(0);
    }
}
