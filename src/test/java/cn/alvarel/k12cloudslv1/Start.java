/*
 * Drives the whole first run of the app in one Robolectric test that main starts through JUnit.
 * The run first tries to start a SchoolServer in-process. It then registers a screen callback on
 * Host, walks from the launcher to the login screen, logs in, and waits for the home screen's
 * class list before saving a screenshot. A server this run started is stopped in the finally
 * block. A failure still ends the process with exit code 1.
 */
package cn.alvarel.k12cloudslv1;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import cn.alvarel.k12cloudslv1.activity.DialogActivity_;
import cn.alvarel.k12cloudslv1.activity.K12GuideActivity_;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubs.server.SchoolServer;

/**
 * The start: runs the app in its host (Robolectric) as a user starts it. It taps the launcher,
 * allows the permissions the splash asks for, lets the splash's timer run, taps the guide's start
 * button, picks the first region of the school server's list and logs in with the account given
 * (default lisi / 654321; the first school of an account of several), printing each activity that
 * shows with its texts; the guide is saved to target/guide.png and the last screen to target/start.png. The school server stand-in is started in-process unless one already
 * runs. Run: mvn -q test-compile exec:exec@start [-Daccount=... -Dpassword=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class Start {

    public static void main(String[] args) {
        // Set before JUnitCore starts the runner, since Robolectric reads this property when it
        // sets up its class loading.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Runs only this class; each failure's stack trace is printed because JUnitCore itself
        // reports nothing to the console.
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Robolectric leaves threads running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Read once when the class loads, so -Daccount and -Dpassword must be given on the command
     * line; without them the run logs in as lisi with 654321.
     */
    private static String account = System.getProperty("account", "lisi");
    private static String password = System.getProperty("password", "654321");

    @Test
    public void run() throws Exception {
        SchoolServer server = null;
        try {
            // Ports 80 and 443 with a fresh temporary upload folder; an IOException here is taken
            // to mean a server already holds the ports, and server stays null so the finally block
            // leaves that server running.
            server = SchoolServer.start(80, 443, Files.createTempDirectory("uploads").toFile());
        } catch (IOException alreadyRunning) {
            System.out.println("using the school server that runs already");
        }
        // Registered before the first screen opens, so every activity Host reports is printed, and
        // the guide activity is also saved as target/guide.png.
        Host.onScreen = activity -> {
            show(activity);
            if (activity instanceof K12GuideActivity_) {
                save(activity, new File("target/guide.png"));
            }
        };
        try {
            Activity login = Host.firstRunToLogin();
            show(login);
            Activity next = Host.logIn(login, account, password);
            if (next instanceof DialogActivity_) { // an account of several schools: the first, as a user picks
                show(next);
                // Index 0 chooses the first school in the dialog's list, and the result replaces
                // next as the screen to wait on.
                next = Host.pickSchool(login, next, 0);
            }
            final Activity home = next;
            // The home screen fills its class list after a server reply, so the adapter may be
            // null or empty at first; the wait ends only when at least one row is present.
            Host.waitUntil("the teacher's subjects and classes", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    RecyclerView classes = home.findViewById(R.id.main_hudong_ketang_rv);
                    return classes.getAdapter() != null && classes.getAdapter().getItemCount() > 0;
                }
            });
            // Two more seconds of main-looper time let the remaining loads settle before the final
            // texts are printed and the screenshot is taken.
            Host.idle(2000);
            show(home);
            save(home, new File("target/start.png"));
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    /**
     * Wraps any screenshot failure in an unchecked exception so the test fails at once, with the
     * cause kept; the path is printed only after a successful save.
     */
    private static void save(Activity activity, File png) {
        try {
            Host.screenshot(activity, png);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.out.println("screen saved: " + png.getAbsolutePath());
    }

    private static void show(Activity activity) {
        // Prints the activity's full class name followed by every text Host finds on it.
        System.out.println("showing: " + activity.getClass().getName() + " " + Host.texts(activity));
    }
}
