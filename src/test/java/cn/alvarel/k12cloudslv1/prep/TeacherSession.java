/*
 * Base class for the preparation tests. Each test runs under Robolectric in a landscape 1280 by
 * 800 configuration, with a SchoolServer started before it and stopped after. The server writes
 * received uploads into a fresh temporary directory. Subclasses drive the app through Host from
 * login to the home screen, then use these helpers to tap rows, read their texts and wait, so the
 * app's main thread and background threads advance between checks. task() writes upload tasks and
 * answers straight to the database, bypassing the screens.
 */
package cn.alvarel.k12cloudslv1.prep;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.studentanswer.StudentAnswerModel;
import cn.alvarel.k12cloudslv1.db.uploadtask.UploadTaskModel;
import cn.alvarel.k12cloudslv1.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.SchoolServer;


/** Zhang San (two schools) at the school server stand-in, and list helpers for his screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public abstract class TeacherSession {

    /**
     * Started anew by startServer for every test and stopped by stopServer; tests read what it
     * kept through kept().
     */
    protected SchoolServer server;
    /**
     * Temporary directory handed to the server. kept() reads records.json from it, and tests count
     * the files under its files subfolder.
     */
    protected File uploads;

    @Before
    public void startServer() throws Exception {
        uploads = Files.createTempDirectory("uploads").toFile();
        // Ports 80 and 443 are fixed, so the server has to be stopped after each test before the
        // next one can start it.
        server = SchoolServer.start(80, 443, uploads);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** What the server kept of the uploads (records.json). */
    protected String kept() throws Exception {
        File records = new File(uploads, "records.json");
        // Returns an empty string when nothing was uploaded, so contains checks fail instead of
        // throwing.
        return records.exists() ? new String(Files.readAllBytes(records.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** An upload task of today (数学) for the class, with answers of student 501 judged as given. */
    protected static UploadTaskModel task(int module, int classId, String plan, Integer... rights) {
        // The task is saved first, then its answers. Nothing here ties them together except the
        // shared class id, module, course 2 and the value 701.
        UploadTaskModel task = new UploadTaskModel();
        task.setModule_id(module);
        task.setHave_upload(false);
        task.setCreate_time(Utils.getCurrentDate());
        task.setTask_name("课堂记录 " + classId);
        task.setClass_id(classId);
        task.setCourse_id(2);
        task.setKetang_uuid("701");
        task.setPlan_id(plan);
        DbUtil.getUploadTaskService().saveOrUpdate(task);
        // No values means a task without answers; two values save two rows for the same student
        // and question.
        for (Integer right : rights) {
            DbUtil.getStudentAnswerService().saveOrUpdate(new StudentAnswerModel(null, "q1", "701", classId, module, 2, 0, 0,
                    Utils.getCurrentDate(), "01", "501", "st501", "B", right, "5"));
        }
        return task;
    }

    /** Logs in as zhangsan, picks 第一实验小学 and returns the home screen once its tiles show. */
    public static Activity home() throws Exception {
        Activity login = Host.firstRunToLogin();
        Activity home = Host.pickSchool(login, Host.logIn(login, "zhangsan", "123456"), 0);
        // Home counts as ready only once its resource list has three rows, so callers can tap any
        // tile right away.
        waitRows((RecyclerView) home.findViewById(R.id.main_beike_resource_rv), 3);
        return home;
    }

    /** Taps the home screen's 备课资源 tile (语文, 数学, 考试) and returns the screen it opens. */
    protected static Activity tile(Activity home, int position) throws Exception {
        Host.clickRow((RecyclerView) home.findViewById(R.id.main_beike_resource_rv), position);
        // Returns the activity the tap started rather than home.
        return Host.waitForNext(home);
    }

    /** Lets the main thread and the app's threads run for the given time. */
    protected static void settle(long millis) throws Exception {
        // Each pass idles the app, then sleeps 20 ms so background threads get real time. The loop
        // runs for at least the given number of milliseconds.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            Host.idle(100);
        }
    }

    /** Waits for the condition while the app's clock moves on too (for its delayed posts). */
    protected static void until(String what, Callable<Boolean> condition) throws Exception {
        // Idling before each check lets posted and delayed main-thread work run; a condition that
        // depends on that work would otherwise never become true.
        Host.waitUntil(what, () -> {
            Host.idle(50);
            return condition.call();
        });
    }

    protected static void waitRows(RecyclerView list, int count) throws Exception {
        // A missing adapter counts as not ready. Reaching the count or more ends the wait.
        until(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= count);
    }


    /** Taps the view with the id in the row at the position. */
    protected static void tap(RecyclerView list, int position, int id) {
        Host.row(list, position).findViewById(id).performClick();
        // Idles once so work posted by the click runs before the caller checks anything.
        Host.idle(0);
    }

    protected static String rowText(RecyclerView list, int position) {
        // The row's visible texts in tree order, in list form, for example [课堂记录 12, 课堂, 上传].
        return texts(Host.row(list, position)).toString();
    }

    /** The list of the dialog on top (a popup's list), or null. */
    protected static RecyclerView popupList() {
        List<View> lists = new ArrayList<>();
        // Searches the latest dialog's whole decor view and returns the first visible RecyclerView
        // met in depth-first order.
        walk(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), lists, RecyclerView.class);
        return lists.isEmpty() ? null : (RecyclerView) lists.get(0);
    }

    /** The texts shown in the view's tree (a row, a dialog). */
    public static List<String> texts(View view) {
        List<View> views = new ArrayList<>();
        walk(view, views, TextView.class);
        List<String> texts = new ArrayList<>();
        for (View text : views) {
            // walk collects depth-first, so the texts come out in the order of the view tree.
            texts.add(((TextView) text).getText().toString());
        }
        return texts;
    }

    private static void walk(View view, List<View> found, Class<?> type) {
        // A hidden view is not collected, but its children are still walked and collected if they
        // are visible themselves.
        if (view.getVisibility() == View.VISIBLE && type.isInstance(view)) {
            found.add(view);
        }
        // For a view that is not a ViewGroup the loop ends at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            walk(((ViewGroup) view).getChildAt(i), found, type);
        }
    }
}
