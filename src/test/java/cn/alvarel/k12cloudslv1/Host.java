/*
 * Drives the app inside Robolectric the way a user and the device would. It clears the app's
 * static state, starts the launcher activity, answers permission prompts, advances the main
 * looper's clock, follows the activities each screen starts and hands results back, runs started
 * services, and reads or draws a window. The flow helpers chain these in the app's order, each
 * taking the screen the previous one returned. There are two kinds of waiting: idle runs the main
 * looper up to a given virtual time, while waitUntil and next also give real time to the app's
 * background threads.
 */
package cn.alvarel.k12cloudslv1;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.db.DbCore;
import cn.alvarel.k12cloudslv1.service.SocketService;
import cn.alvarel.k12cloudslv1.utils.RegionManager;
import cn.alvarel.k12cloudslv1.utils.SharedPrefUtils;
import cn.alvarel.k12cloudslv1.utils.UserAccountManager;

import com.google.zxing.integration.android.IntentIntegrator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a user and the device do around the app in its host (Robolectric): start the launcher,
 * answer permission requests, let time pass, follow the screens the app opens, read and save the
 * screen. Used by the start class and the tests.
 */
public final class Host {

    /**
     * The action and extras of the intent Android starts for a permission request made through a
     * fragment, compared as plain strings.
     */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    private Host() {
    }

    /** Told of each screen that firstRunToLogin passes (the start prints them). */
    public static Consumer<Activity> onScreen = activity -> { };

    /**
     * A first run up to the login screen: the launcher, "allow", the splash's 2 s, the guide's start
     * button, the region list from the server, its first region.
     */
    public static Activity firstRunToLogin() throws Exception {
        Activity splash = launch();
        onScreen.accept(splash);
        answerPermissions(splash, true);
        // Advances the looper's virtual clock by 2000 ms, so that tasks the splash posted with
        // that delay run.
        idle(2000);
        Activity guide = next(splash);
        onScreen.accept(guide);
        guide.findViewById(R.id.k12_start_app).performClick();
        Activity regions = next(guide);
        final RecyclerView list = regions.findViewById(R.id.region_select_rv);
        // The regions come from the server on a background thread, so the list is polled in real
        // time until it has a row.
        waitUntil("the region list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
        onScreen.accept(regions);
        clickRow(list, 0);
        // Returns null when choosing the region starts no screen within half a second.
        return next(regions);
    }

    /**
     * Types the account and password on the login screen and taps login; the offer of a newer PC
     * program is declined. Returns the home screen.
     */
    public static Activity logIn(Activity login, String account, String password) throws Exception {
        ((EditText) login.findViewById(R.id.etUserName)).setText(account);
        ((EditText) login.findViewById(R.id.etPassWord)).setText(password);
        login.findViewById(R.id.tvLogin).performClick();
        waitForAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        return waitForNext(login);
    }

    /** Taps the school at the row of the school choice that the login opened; returns the home screen. */
    public static Activity pickSchool(Activity login, Activity schools, int row) throws Exception {
        clickRow((RecyclerView) schools.findViewById(R.id.dialog_users_recycle), row);
        // Robolectric does not hand a finished activity's result back by itself, so the school
        // screen's result code and data are passed to the login's onActivityResult here.
        shadowOf(login).receiveResult(schools.getIntent(), shadowOf(schools).getResultCode(), shadowOf(schools).getResultIntent());
        return waitForNext(login);
    }

    /** Waits until an AlertDialog shows (a progress dialog may show before it), and returns it. */
    public static AlertDialog waitForAlert() throws Exception {
        waitUntil("an alert", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // A ProgressDialog is a framework AlertDialog rather than this support one, so the
                // check passes over it.
                return dialog instanceof AlertDialog && dialog.isShowing();
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Starts the activity that the manifest names as launcher, as a tap on the app's icon does, in a
     * new app process.
     */
    public static Activity launch() throws Exception {
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent names the manifest's launcher activity explicitly, which start needs
        // in order to find the class.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /**
     * A new app process: Robolectric gives each test a new application, but the app's singletons
     * and caches live in static fields that would carry the last test's preferences, login and
     * database over (they are read again from the stored ones).
     */
    public static void newProcess() throws Exception {
        // Each named field must exist on its class and be static and not final, or the reflection
        // throws and the run stops.
        forget(SharedPrefUtils.class, "prefs");
        forget(UserAccountManager.class, "instance");
        forget(RegionManager.class, "currentRegion");
        forget(RegionManager.class, "regions");
        forget(DbCore.class, "daoSession");
        forget(DbCore.class, "helper");
    }

    private static void forget(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null receiver addresses the static field.
        field.set(null, null);
    }

    public static Activity start(Intent intent) throws Exception {
        onWifi();
        // The pad's external storage (the app's folder ExampleApp) is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The intent must name its component; the class is loaded by that name, and setup takes it
        // through create, start, resume and visible.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The pad is on the classroom's WiFi. */
    private static void onWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = connectivity.getActiveNetworkInfo();
        // An active WiFi connection is left as it is; otherwise a connected, available WiFi
        // network replaces it.
        if (active == null || active.getType() != ConnectivityManager.TYPE_WIFI) {
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        }
    }

    /**
     * Answers the activity's pending permission request as a user tapping "allow" (or "deny")
     * would: one made by the activity itself, or one made by a fragment of it (which Android sends
     * as a request intent for a result).
     */
    public static boolean answerPermissions(Activity activity, boolean allow) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult fromFragment = shadow.peekNextStartedActivityForResult();
        String[] names;
        // A request made through a fragment is recorded twice, as a start for result and as a
        // plain start, so both records are taken off their queues; otherwise next and waitForNext
        // would treat it as a new screen.
        if (fromFragment != null && REQUEST_PERMISSIONS.equals(fromFragment.intent.getAction())) {
            shadow.getNextStartedActivityForResult();
            shadow.getNextStartedActivity();
            names = fromFragment.intent.getStringArrayExtra(PERMISSION_NAMES);
        } else if (shadow.getLastRequestedPermission() != null) {
            fromFragment = null;
            names = shadow.getLastRequestedPermission().requestedPermissions;
        } else {
            // With no pending request nothing is answered, and false tells the caller so.
            return false;
        }
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            // Granting the permissions in the application as well makes later permission checks
            // pass, not only this callback.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        if (fromFragment != null) {
            shadow.receiveResult(fromFragment.intent, Activity.RESULT_OK,
                    new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results));
        } else {
            // The activity's own request is answered with its request code, as the system's
            // callback would be.
            activity.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode, names, results);
        }
        // Runs what the app posted while handling the answer.
        idle(0);
        return true;
    }

    /** Lets the main thread run what is due within the given time. */
    public static void idle(long millis) {
        // The looper's clock advances by millis and every task due by then runs: idle(2000) runs a
        // task posted 2000 ms ahead, idle(0) only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets the main thread run, and the app's background threads (network, database) work, until
     * the condition holds; fails after 10 s.
     */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs what is due on the main thread without moving its clock, so results posted from
            // background threads arrive; the 20 ms sleep gives those threads real time.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // The message names what was awaited, for example "waited in vain for the region
                // list".
                throw new AssertionError("waited in vain for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Waits until a dialog other than the given one shows, and returns it. */
    public static Dialog waitForDialog(final Dialog seen) throws Exception {
        waitUntil("a dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Passing null for seen accepts any showing dialog.
                return dialog != null && dialog != seen && dialog.isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until the activity starts another one, and starts that one. */
    public static Activity waitForNext(final Activity from) throws Exception {
        waitUntil("the screen after " + from.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        // Same as next, but only after waiting up to 10 s instead of half a second.
        return next(from);
    }

    /** A finger down and up on the right half of the view (the second label of a two-part segment control). */
    public static void tapRightHalf(View view) {
        long now = SystemClock.uptimeMillis();
        // x is three quarters of the width, which is 150 on a 200 px view; y is 5 px from the top.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() * 3 / 4f, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, view.getWidth() * 3 / 4f, 5, 0));
        // A View performs its click through a task it posts after ACTION_UP, so the looper must
        // run for the click to happen.
        idle(0);
    }

    /** Taps the row of a list at the given position. */
    public static void clickRow(RecyclerView list, int position) {
        row(list, position).performClick();
        // Runs the tasks the click posted.
        idle(0);
    }

    /** The row's view at the position, laid out. */
    public static View row(RecyclerView list, int position) {
        // Lays the list out within at most 1280 by 4000 px so that holders exist; the position
        // must be one whose row is laid out within that height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Taps 扫码 on the home screen and hands the PC's QR text back as the scanner does; the system
     * starts the socket service the app asks for. Waits until the pad shows itself connected.
     */
    public static void scanPc(final Activity home, String qrText) throws Exception {
        home.findViewById(R.id.main_user_zxing).performClick();
        ShadowActivity.IntentForResult scan;
        do { // the starts before it are behind us
            scan = shadowOf(home).getNextStartedActivityForResult();
        } while (scan.requestCode != IntentIntegrator.REQUEST_CODE);
        Intent plain;
        // Plain start records are dropped up to and including the scanner's own, compared by
        // identity, so that next will not start the scanner screen.
        while ((plain = shadowOf(home).getNextStartedActivity()) != null && plain != scan.intent) {
            // the same start, as a plain one
        }
        // The result carries the scanned text under the extra key the zxing integration reads.
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", qrText));
        Intent service;
        // Only the socket service is created and started; other queued service starts are taken
        // off the queue and not run.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(SocketService.class.getName())) {
                Robolectric.buildService(SocketService.class, service).create().startCommand(0, 1);
            }
        }
        // Looks for a text exactly equal to 已连接 anywhere in the home window.
        waitUntil("the PC connection", () -> texts(home).contains("已连接"));
    }

    /** Runs the services the app asked to start, as Android does: each is created and given its start command. */
    public static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // Each intent must name its class; flags 0 and start id 1 are passed as for a first
            // start.
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    /**
     * Starts the activity that the given one asked to start last, or returns null when there is none
     * once the main thread has run what the app's threads handed it for half a second (the clock
     * stands still meanwhile).
     */
    public static Activity next(Activity from) throws Exception {
        long end = System.currentTimeMillis() + 500;
        // Only due tasks run while polling, so work posted with a delay does not run here.
        while (shadowOf(from).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** The texts that the activity's window shows, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // INVISIBLE and GONE views are skipped together with everything inside them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels and typed text are included;
        // empty texts are not.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // A window that is not laid out yet has width 0; it is then measured and laid out at 1280
        // by 800 before drawing.
        int width = decor.getWidth() > 0 ? decor.getWidth() : 1280;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 800;
        if (decor.getWidth() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The file's path must include a parent directory; any missing directories are created.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect; try-with-resources closes the
            // stream.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
