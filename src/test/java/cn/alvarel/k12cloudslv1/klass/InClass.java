/*
 * Base class for the in-class tests. Before each test it mounts external storage and starts
 * SchoolServer and ClassroomPc on temporary folders. After each test it stops the socket service
 * and disconnects the shared socket client, then stops the PC and the server. Its helpers drive
 * the UI through Host: they log in, connect by QR, open classes and preparation tabs, and issue
 * and collect answers. They also tap lists, drop question types and handle alerts. Most waits go
 * through until, which runs the app's clock 50 ms on each poll, so work the app posts with a delay
 * still happens while a test waits.
 */
package cn.alvarel.k12cloudslv1.klass;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.service.SocketService;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubs.pc.ClassroomPc;
import stubs.server.SchoolServer;

import static org.robolectric.Shadows.shadowOf;

/** The in-class tests' set-up: the school server and PC stand-ins, lisi logged in, the pad connected by QR, a class open. */
public abstract class InClass {

    protected SchoolServer server;
    protected ClassroomPc pc;
    /**
     * Shared between startForResult and returnResult: the first sets it and the second hands the
     * result to it, so they must be called in that order.
     */
    private static ShadowActivity.IntentForResult pending;

    @Before
    public void startStandIns() throws Exception {
        // Without mounted storage the app's download folder is not available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the pad's storage
        // Each test gets fresh, empty temporary folders, so nothing uploaded in one test is seen
        // by the next.
        server = SchoolServer.start(80, 443, Files.createTempDirectory("uploads").toFile());
        pc = ClassroomPc.start(0, Files.createTempDirectory("pc").toFile());
    }

    @After
    public void stopStandIns() {
        // The flag is set before the client disconnects; SocketSender is reached through
        // getInstance, so its client is shared across tests and has to be disconnected here.
        SocketService.manuallyStopped = true;
        SocketSender.getInstance().getSocketClient().disconnect();
        pc.stop();
        server.stop();
    }

    /** Logs lisi in (declining the PC program's update) and returns the home screen. */
    protected Activity home() throws Exception {
        return Host.logIn(Host.firstRunToLogin(), "lisi", "654321");
    }

    /** Scans the PC's QR code on the home screen (the scanner hands back its text) and waits until the pad is connected. */
    protected void connect(final Activity home) throws Exception {
        // The scan button gets its listener only after the home screen finishes loading; scanning
        // earlier would not start the scanner.
        until("the scan button", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.main_user_zxing).hasOnClickListeners();
            }
        });
        Host.scanPc(home, pc.qrText());
    }

    /** Taps the class at the given row of 互动课堂, then the side row (0 课堂, 1 练习, 2 测验, 3 习题讲解, 4 导学; -1 none). */
    protected Activity openClass(Activity home, int klass, int row) throws Exception {
        Host.clickRow(rows(home, R.id.main_hudong_ketang_rv), klass);
        Activity inClass = Host.next(home);
        // A negative row leaves the class on its opening section.
        if (row >= 0) {
            Host.clickRow((RecyclerView) inClass.findViewById(R.id.right_nav_rv), row);
        }
        return inClass;
    }

    /** Taps the first subject of 备课资源, then the tab (0 课堂互动, 1 习题库, 2 习题讲解, 3 导学预习). */
    protected Activity prepare(Activity home, int tab) throws Exception {
        Host.clickRow(rows(home, R.id.main_beike_resource_rv), 0);
        Activity prep = Host.next(home);
        Host.clickRow((RecyclerView) prep.findViewById(R.id.left_nav_rv), tab);
        return prep;
    }

    /**
     * Taps the button that issues the questions, 收取 on the collecting screen, lets the PC's clickers give the
     * answers, then 结束 and 确定. Returns the body of the 14 that issued the questions and the statistics screen.
     */
    protected Object[] collect(Activity from, View issue, String answers) throws Exception {
        // The answers are queued on the PC before the issue, so the clickers can give them as soon
        // as collection starts.
        pc.input(answers);
        issue.performClick();
        final Activity collect = Host.waitForNext(from);
        collect.findViewById(R.id.tvCollect).performClick();
        // The 14 that issued the questions is read here, before the later end message can come
        // after it.
        String issued = toPc("14");
        until("the answers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The button's count reaches (3/3) once three clickers answered, so answers must
                // hold three lines.
                return ((TextView) collect.findViewById(R.id.tvCollect)).getText().toString().endsWith("(3/3)");
            }
        });
        // The second tap on the same button ends the collection, and 确定 then confirms it in the
        // alert.
        collect.findViewById(R.id.tvCollect).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        return new Object[]{issued, Host.waitForNext(collect)};
    }

    /** Waits until the screen shows all the texts. */
    protected static void shows(final Activity screen, final String... texts) throws Exception {
        until("texts " + java.util.Arrays.toString(texts), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // containsAll needs whole equal entries, so each text must be the full text of one
                // view and not a part of one.
                return Host.texts(screen).containsAll(java.util.Arrays.asList(texts));
            }
        });
    }

    /** Waits until the list with the given id shows rows. */
    protected static RecyclerView rows(final Activity activity, final int id) throws Exception {
        until("the rows of " + activity.getResources().getResourceEntryName(id), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Passes only once the view exists, has an adapter and that adapter has at least
                // one item.
                RecyclerView list = activity.findViewById(id);
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
        // Looked up again because the wait's result is only a yes or no.
        return activity.findViewById(id);
    }


    /** Taps a row of a list that takes taps from its touch events (a finger down and up on it). */
    protected static void tap(RecyclerView list, int position) {
        View row = Host.row(list, position);
        // The row's left and top are relative to the list, so this is the row's centre in the
        // list's own coordinates.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, so the list reads it as a tap, not
        // a move.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.idle(0);
    }

    /** Drags a question type from the palette of a quick-build screen into its list, as the teacher's finger does. */
    protected static void dropType(RecyclerView list, int type) {
        int[] actions = {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP};
        for (int action : actions) {
            // Every event falls 10 px from the left and 2 px above the list's bottom, with the
            // type carried in the event; only the drop reports true as its result.
            list.dispatchDragEvent(DragEvent.obtain(action, 10, list.getHeight() - 2, 0, 0, 0, type, null, null, null, null,
                    action == DragEvent.ACTION_DROP));
        }
        Host.idle(0);
    }

    /** Taps a row of the list in the popup that shows last. */
    protected static void popupRow(int position) {
        // Searches the latest dialog's whole view tree and takes the first RecyclerView found.
        Host.clickRow(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class), position);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first: a view that matches is returned before its children are searched, and null
        // means none under it matched.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Starts the screen the given one started for a result; returnResult hands its result back as Android does. */
    protected static Activity startForResult(Activity from, Class<?> screen) throws Exception {
        return Host.start(startedForResult(from, screen.getName()).intent);
    }

    private static ShadowActivity.IntentForResult startedForResult(Activity from, String screen) {
        do { // the starts before it are behind us
            // Both queues record the same start, so the plain one is emptied up to this intent as
            // well; the loop compares references.
            pending = shadowOf(from).getNextStartedActivityForResult();
        } while (!pending.intent.getComponent().getClassName().equals(screen));
        while (shadowOf(from).getNextStartedActivity() != pending.intent) {
            // the same start, as a plain one
        }
        return pending;
    }

    protected static void returnResult(Activity from, Activity finished) {
        // Uses the code and intent that the finished screen set, then runs the tasks the result
        // posts.
        shadowOf(from).receiveResult(pending.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        Host.idle(0);
    }

    /** As Host.waitUntil, while the app's clock runs on too (for what the app posts with a delay). */
    protected static void until(String what, final Callable<Boolean> condition) throws Exception {
        Host.waitUntil(what, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Each poll runs the app's clock 50 ms before testing the condition.
                Host.idle(50);
                return condition.call();
            }
        });
    }

    /** The body of the next message cc that the PC gets, while the app goes on. */
    protected String toPc(final String cc) throws Exception {
        // A one-element array lets the anonymous class hand the body out.
        final String[] body = new String[1];
        until("PC message " + cc, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Each poll waits only briefly on the PC and lets until advance the app between
                // tries, so the app keeps producing messages.
                return (body[0] = pc.waitFor(cc, 1)) != null;
            }
        });
        return body[0];
    }

    /** The alert (not a progress dialog) that shows. */
    protected static Dialog alert() throws Exception {
        Host.waitUntil("an alert", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // && binds tighter than ||, so support alerts match and framework alerts match
                // unless they are a ProgressDialog, which extends the framework AlertDialog;
                // either way the dialog must be showing.
                return (d instanceof AlertDialog || d instanceof android.app.AlertDialog && !(d instanceof ProgressDialog))
                        && d.isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of the alert that shows. */
    protected static void press(int which) throws Exception {
        Dialog d = alert();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : ((android.app.AlertDialog) d).getButton(which)).performClick();
        Host.idle(0);
    }
}
