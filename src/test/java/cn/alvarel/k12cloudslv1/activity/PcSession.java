/*
 * Base class for the tests that talk to the classroom PC. Before each test it starts the school
 * server and the PC in one shared temporary folder, and stops both after. connected() logs in and
 * connects through the manual tab, sets home and drops the login body; openClass(),
 * downloadedLesson() and questionPage() build on that home screen in that order. sent() reads what
 * the PC received next under a command, and the other helpers drive layout, touches, the back key
 * and stored answers.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.studentanswer.StudentAnswerModel;
import cn.alvarel.k12cloudslv1.db.studentanswer.StudentAnswerModelDao;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Collections;

import stubs.pc.ClassroomPc;
import stubs.server.SchoolServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' common start with the classroom PC: both stand-ins on loopback, the teacher logged in
 * and connected to the PC by its address (the manual tab), a class opened from its home tile.
 */
public abstract class PcSession {

    /**
     * One server per test, started on ports 80 and 443 with dir for its files.
     */
    protected SchoolServer server;
    protected ClassroomPc pc;
    /**
     * The temporary folder the server and the PC are both started with.
     */
    protected File dir;
    /**
     * Null until connected() runs; openClass and downloadedLesson read it.
     */
    protected Activity home;

    @Before
    public void startStandIns() throws Exception {
        dir = Files.createTempDirectory("pc").toFile();
        server = SchoolServer.start(80, 443, dir);
        // Started with 0; tests read the ports back through pc.port() and pc.lport() rather than
        // fixing them.
        pc = ClassroomPc.start(0, dir);
    }

    @After
    public void stopStandIns() {
        // The PC is stopped before the server.
        pc.stop();
        server.stop();
    }

    /** Logs in as lisi and connects to the PC by typing its address on the connect screen's manual tab. */
    protected Activity connected() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the pad's storage
        home = Host.logIn(Host.firstRunToLogin(), "lisi", "654321");
        home.findViewById(R.id.connect_layout).performClick();
        Activity connect = Host.next(home);
        connect.findViewById(R.id.connect_shoudong_tab).performClick();
        ((EditText) connect.findViewById(R.id.fragment_connect_ip_ed)).setText("127.0.0.1");
        ((EditText) connect.findViewById(R.id.fragment_connect_port_ed)).setText(String.valueOf(pc.port()));
        ((EditText) connect.findViewById(R.id.fragment_connect_lport_ed)).setText(String.valueOf(pc.lport()));
        connect.findViewById(R.id.fragment_connect_btn).performClick();
        // The service started by the connect button runs only when the test runs it.
        Host.runStartedServices();
        final TextView status = home.findViewById(R.id.connect_status_tv);
        Host.waitUntil("已连接", () -> "已连接".equals(status.getText().toString()));
        // The login body under 01 is consumed here, so the tests' own sent calls start after it.
        sent("01");
        return home;
    }

    /** Taps the home tile of the class at the position; returns the class screen. */
    protected Activity openClass(int position) throws Exception {
        final RecyclerView classes = home.findViewById(R.id.main_hudong_ketang_rv);
        // The wait needs more tiles than position, so a tile exists at that index before it is
        // tapped.
        Host.waitUntil("the class tiles", () -> classes.getAdapter() != null && classes.getAdapter().getItemCount() > position);
        Host.clickRow(classes, position);
        return Host.next(home);
    }

    /** Lays the screen out at the pad's size, as drawing it would. */
    protected static void layOut(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Measures and lays out at exactly 1280 by 800, giving views real widths and letting
        // RecyclerView create view holders that the tests look up.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1280, 800);
    }

    /** The back key on the screen; when it finishes, the rest of its life runs as Android runs it. */
    protected static void leave(Activity activity) {
        // A back press may leave the activity open, as the picture and audio screens allow.
        activity.onBackPressed();
        Host.idle(0);
        // Only a finishing activity is paused, stopped and destroyed, in that order, so the work
        // in those callbacks runs before the caller reads the PC's next body.
        if (activity.isFinishing()) {
            Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
            instrumentation.callActivityOnPause(activity);
            instrumentation.callActivityOnStop(activity);
            instrumentation.callActivityOnDestroy(activity);
        }
    }

    /** What the PC got next under the command, waiting for it while the app runs. */
    protected String sent(final String cc) throws Exception {
        // The one-element array lets the lambda hand the body back out.
        final String[] body = new String[1];
        // waitFor with 0 is polled inside waitUntil, and the first non-null body ends the wait.
        Host.waitUntil("the PC to get " + cc, () -> (body[0] = pc.waitFor(cc, 0)) != null);
        return body[0];
    }

    protected static void touch(View view, int action, float x, float y) {
        // The down time and the event time are the same instant; meta state 0 means no modifier
        // keys.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** The download of the lesson of 1.1 天地人, then the class's 课堂 section with 1.1 picked. */
    protected Activity downloadedLesson() throws Exception {
        final RecyclerView subjects = home.findViewById(R.id.main_beike_resource_rv);
        Host.waitUntil("the subjects", () -> subjects.getAdapter() != null && subjects.getAdapter().getItemCount() > 0);
        Host.clickRow(subjects, 0);
        final Activity prep = Host.next(home);
        final RecyclerView tree = prep.findViewById(R.id.ketang_index_left_rv);
        Host.waitUntil("the course standards", () -> tree.getAdapter() != null && tree.getAdapter().getItemCount() > 0);
        // Row 0 and then row 1 of the standards tree are tapped, which picks the 1.1 lesson.
        Host.clickRow(tree, 0);
        Host.clickRow(tree, 1);
        final RecyclerView right = prep.findViewById(R.id.ketang_index_right_rv);
        // The lesson list has five rows; the loop below downloads rows 1 to 4.
        Host.waitUntil("the lesson", () -> right.getAdapter() != null && right.getAdapter().getItemCount() == 5);
        // For each row i, row 0 is tapped before that row's download button. The wait ends when
        // "删除" appears i times, so after the fourth download four delete labels show.
        for (int i = 1; i < right.getAdapter().getItemCount(); i++) {
            Host.clickRow(right, 0);
            right.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_resource_right3).performClick();
            final int downloaded = i;
            Host.waitUntil("download " + i, () -> Collections.frequency(Host.texts(prep), "删除") == downloaded);
        }
        // The preparation screen is closed before the class tile on home is tapped.
        prep.finish();
        Activity lesson = openClass(0);
        final RecyclerView standards = lesson.findViewById(R.id.rlvRightTree);
        Host.waitUntil("the lesson's standards", () -> standards.getAdapter() != null && standards.getAdapter().getItemCount() > 0);
        Host.clickRow(standards, 0);
        // The same two rows in the class's tree pick 1.1 there too.
        Host.clickRow(standards, 1);
        return lesson;
    }

    /** The 课堂 section's 题目 segment, then the call its question page's script makes on a tap. */
    protected static void questionPage(Activity lesson, String call, String uuids) throws Exception {
        View segments = lesson.findViewById(R.id.segmentLayout);
        // Layout first, so the segment bar has a width; the tap lands three quarters along it, 5
        // pixels from the top.
        layOut(lesson);
        touch(segments, MotionEvent.ACTION_DOWN, segments.getWidth() * 3 / 4, 5);
        touch(segments, MotionEvent.ACTION_UP, segments.getWidth() * 3 / 4, 5);
        Host.idle(0);
        // The segment switch changes the content, so the screen is laid out again before its texts
        // and children are read.
        layOut(lesson);
        assertTrue(Host.texts(lesson).contains("第1课时"));
        // The question page is the first child of the question list and must be a WebView.
        WebView page = (WebView) ((ViewGroup) lesson.findViewById(R.id.leftTiMuRecycler)).getChildAt(0);
        // The page's script bridge is registered under the name "android"; the named one-String
        // method is called reflectively with the given ids.
        Object bridge = shadowOf(page).getJavascriptInterface("android");
        Method method = bridge.getClass().getMethod(call, String.class);
        method.setAccessible(true);
        method.invoke(bridge, uuids);
        Host.idle(0);
    }

    /** The stored answers to the question: number, answer, right (1) or not (0). */
    protected static String stored(String uuid) {
        StringBuilder stored = new StringBuilder();
        // Answers for the id, sorted by sequence number; each is appended as number, answer and
        // right flag, then a space. For example, answer C by student 01, marked right, gives "01C1
        // ".
        for (StudentAnswerModel answer : DbUtil.getStudentAnswerService().queryBuilder()
                .where(StudentAnswerModelDao.Properties.Uuid.eq(uuid)).orderAsc(StudentAnswerModelDao.Properties.Sequence_no).list()) {
            stored.append(answer.getSequence_no()).append(answer.getStu_answer()).append(answer.getRight()).append(' ');
        }
        return stored.toString();
    }
}
