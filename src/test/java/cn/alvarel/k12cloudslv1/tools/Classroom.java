/*
 * Sets up a lesson for the tool tests. The constructor clears the app's static preferences and
 * starts a SchoolServer and a ClassroomPc. connected() logs in, waits for the class list and scans
 * the PC's code. tool() walks from the first class through its menu to a tool's screen, and pcGot
 * waits for the PC's next body of a command while the pad's main thread keeps running. close()
 * must follow every use: it drops the socket without reconnecting, resets the static state the pad
 * keeps across tests, then stops both servers.
 */
package cn.alvarel.k12cloudslv1.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.activity.MainActivity;
import cn.alvarel.k12cloudslv1.service.SocketService;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.utils.SharedPrefUtils;
import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubs.pc.ClassroomPc;
import stubs.server.SchoolServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * A lesson as the teacher starts it: the school server and classroom PC stand-ins on loopback,
 * login as lisi (classes 11 and 12), the PC connected by scanning its QR code, the first class.
 */
final class Classroom {

    /**
     * Started by the constructor with a fresh temporary upload folder and stopped only in close.
     */
    final SchoolServer server;
    final ClassroomPc pc;
    /**
     * Temporary folder the PC is started with.
     */
    final File pcFolder;
    /**
     * Set by connected(), which must therefore run before tool().
     */
    private Activity home;
    /**
     * Opened on the first tool() call and reused, so every later tool starts from the same lesson
     * screen.
     */
    private Activity lesson;

    Classroom() throws Exception {
        // The app keeps its preferences in a static, which outlives a test's application.
        ReflectionHelpers.setStaticField(SharedPrefUtils.class, "prefs", null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = SchoolServer.start(80, 443, Files.createTempDirectory("uploads").toFile());
        pcFolder = Files.createTempDirectory("pc").toFile();
        pc = ClassroomPc.start(0, pcFolder);
    }

    Classroom connected() throws Exception {
        try {
            home = Host.logIn(Host.firstRunToLogin(), "lisi", "654321");
            final RecyclerView classes = home.findViewById(R.id.main_hudong_ketang_rv);
            Host.waitUntil("the classes", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return classes.getAdapter() != null && classes.getAdapter().getItemCount() > 0;
                }
            });
            Host.scanPc(home, pc.qrText());
            return this;
        } catch (Throwable e) {
            close();
            throw e;
        }
    }

    /** Opens the first class, then its tools menu, taps the tool titled so and opens what it starts. */
    Activity tool(String title) throws Exception {
        return toolScreen(title).get();
    }

    ActivityController<? extends Activity> toolScreen(String title) throws Exception {
        if (lesson == null) {
            Host.clickRow((RecyclerView) home.findViewById(R.id.main_hudong_ketang_rv), 0);
            lesson = Host.next(home);
        }
        // The floating bar opens the tools menu, a new menu screen on every call.
        lesson.findViewById(R.id.id_float_action_bar).performClick();
        Activity menu = Host.next(lesson);
        RecyclerView grid = menu.findViewById(R.id.tools_recycler);
        // Measured at most 1280 by 800 and laid out so each position has a view holder;
        // findViewHolderForAdapterPosition returns null for rows not laid out.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, grid.getMeasuredWidth(), grid.getMeasuredHeight());
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            TextView name = grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_tools_nav_name);
            if (title.equals(name.getText().toString())) {
                Host.clickRow(grid, i);
                // The tool's intent is taken from what the menu started. Robolectric then builds
                // that activity and runs setup, so the caller gets it created and resumed.
                Intent next = shadowOf(menu).getNextStartedActivity();
                return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            }
        }
        // Reached only when no row's name matches the title.
        throw new AssertionError("no tool " + title);
    }

    /** Drags a number picker by rows, as a finger does (up: higher values). */
    static void turn(NumberPickerView picker, int rows) {
        // A row is a third of the picker's height. The finger moves from y 500 by rows times that,
        // so a negative count drags down.
        float row = picker.getHeight() / 3f;
        picker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 500, 0));
        picker.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 500 - rows * row, 0));
        picker.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, 500 - rows * row, 0));
    }

    /** Body of the next command cc the PC receives; the pad's main thread runs meanwhile. */
    String pcGot(final String cc) throws Exception {
        // A one-slot array lets the anonymous Callable hand back the body it found.
        final String[] body = new String[1];
        Host.waitUntil("the PC to get " + cc, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Each check waits up to 50 ms on the PC, and a null result lets Host.waitUntil
                // try again.
                body[0] = pc.waitFor(cc, 50);
                return body[0] != null;
            }
        });
        return body[0];
    }

    static JsonObject json(String text) {
        // The parsed object's equals compares content, not text, so key order in a body does not
        // matter.
        return new JsonParser().parse(text).getAsJsonObject();
    }

    /**
     * Ends the connection and the stand-ins. The pad's socket, its service intent and callback
     * are statics of the process: the connection's last event is handled while nothing may
     * reconnect, and the next test's pad starts them anew.
     */
    void close() {
        // Set before reconnect is called and cleared only after the connection is gone and its
        // event handled.
        SocketService.manuallyStopped = true;
        SocketSender.getInstance().reconnect();
        try {
            long end = System.currentTimeMillis() + 5000;
            // Polls the client's private connection field for up to 5 seconds until it is null,
            // then sleeps 50 ms more for its last event.
            while (ReflectionHelpers.getField(SocketSender.getInstance().getSocketClient(), "connection") != null
                    && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Runs the main-thread work of that last event before the statics are cleared.
        Host.idle(0);
        // With these cleared, the next test's pad builds its sender and service intent again and
        // logs in from scratch.
        SocketSender.instance = null;
        MainActivity.socketServiceIntent = null;
        SocketService.manuallyStopped = false;
        SocketService.needsLogin = true;
        SocketService.connected = false;
        // Cleared again so the next test's application starts with no preferences from this one.
        ReflectionHelpers.setStaticField(SharedPrefUtils.class, "prefs", null);
        // The PC and server are stopped last, after the pad has let go of the connection.
        pc.stop();
        server.stop();
    }
}
