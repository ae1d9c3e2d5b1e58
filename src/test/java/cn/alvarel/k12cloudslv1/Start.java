package cn.alvarel.k12cloudslv1;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: runs the app in its host (Robolectric) as a user starts it. It taps the launcher,
 * allows the permissions the splash asks for, lets the splash's timer run, then prints which
 * activity shows and the texts on it and saves the screen to target/start.png.
 * Run: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class Start {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Robolectric leaves threads running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Activity activity = Host.launch();
        show(activity);
        Host.answerPermissions(activity, true);
        Host.idle(2000);
        Activity next;
        while ((next = Host.next(activity)) != null) {
            activity = next;
            show(activity);
        }
        File png = new File("target/start.png");
        Host.screenshot(activity, png);
        System.out.println("screen saved: " + png.getAbsolutePath());
    }

    private static void show(Activity activity) {
        System.out.println("showing: " + activity.getClass().getName() + " " + Host.texts(activity));
    }
}
