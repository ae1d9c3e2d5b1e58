package cn.alvarel.k12cloudslv1.prep;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.SchoolServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Zhang San (two schools) logs in, picks his first school and gets to the home screen, with the
 * school server stand-in on loopback; plus list helpers for the preparation screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public abstract class TeacherSession {

    protected SchoolServer server;
    protected File uploads;

    @Before
    public void startServer() throws Exception {
        uploads = Files.createTempDirectory("uploads").toFile();
        server = SchoolServer.start(80, 443, uploads);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in as zhangsan, picks 第一实验小学 and returns the home screen once its tiles show. */
    protected static Activity home() throws Exception {
        final Activity login = Host.firstRunToLogin();
        ((EditText) login.findViewById(R.id.etUserName)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.etPassWord)).setText("123456");
        login.findViewById(R.id.tvLogin).performClick();
        Dialog dialog = Host.waitForDialog(null);
        while (!(dialog instanceof AlertDialog)) {
            dialog = Host.waitForDialog(dialog);
        }
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.waitUntil("the school choice", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivityForResult() != null
                        && shadowOf(login).peekNextStartedActivity() != null
                        && shadowOf(login).peekNextStartedActivity().getComponent().getClassName().endsWith("DialogActivity_");
            }
        });
        ShadowActivity.IntentForResult pick;
        do {
            pick = shadowOf(login).getNextStartedActivityForResult();
        } while (!pick.intent.getComponent().getClassName().endsWith("DialogActivity_"));
        shadowOf(login).getNextStartedActivity();
        Activity schools = Host.start(pick.intent);
        Host.clickRow((RecyclerView) schools.findViewById(R.id.dialog_users_recycle), 0);
        shadowOf(login).receiveResult(pick.intent, shadowOf(schools).getResultCode(), shadowOf(schools).getResultIntent());
        Activity home = Host.waitForNext(login);
        waitRows((RecyclerView) home.findViewById(R.id.main_beike_resource_rv), 3);
        return home;
    }

    /** Taps the home screen's 备课资源 tile at the position (语文, 数学, 考试) and returns the screen it opens. */
    protected static Activity tile(Activity home, int position) throws Exception {
        Host.clickRow((RecyclerView) home.findViewById(R.id.main_beike_resource_rv), position);
        return Host.waitForNext(home);
    }

    /** Lets the main thread and the app's threads run for the given time. */
    protected static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Host.idle(100);
            Thread.sleep(20);
        }
    }

    /** Waits for the condition while the app's clock moves on too (for its delayed posts). */
    protected static void until(String what, final Callable<Boolean> condition) throws Exception {
        Host.waitUntil(what, () -> {
            Host.idle(50);
            return condition.call();
        });
    }

    protected static void waitRows(final RecyclerView list, final int count) throws Exception {
        Host.waitUntil(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() >= count;
            }
        });
    }

    /** The row's view at the position, laid out. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the view with the id in the row at the position. */
    protected static void tap(RecyclerView list, int position, int id) {
        row(list, position).findViewById(id).performClick();
        Host.idle(0);
    }

    /** The first list in the view's tree (a popup's list). */
    protected static RecyclerView listIn(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = listIn(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String rowText(RecyclerView list, int position) {
        return texts(row(list, position)).toString();
    }

    /** The texts shown in the view's tree (a row, a dialog). */
    protected static List<String> texts(View view) {
        List<String> texts = new java.util.ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() == View.VISIBLE && view instanceof android.widget.TextView) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
