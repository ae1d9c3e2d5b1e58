package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.db.DbCore;
import cn.alvarel.k12cloudslv1.utils.RegionManager;
import cn.alvarel.k12cloudslv1.utils.SharedPrefUtils;
import cn.alvarel.k12cloudslv1.utils.UserAccountManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import stubs.server.SchoolServer;

import static org.robolectric.Shadows.shadowOf;

/** What the login and home tests share: a fresh app process, the school server, waiting for a text. */
final class Session {

    private Session() {
    }

    /**
     * A new app process: Robolectric gives each test a new application, but the app's singletons
     * and caches live in static fields that would carry the last test's login, preferences and
     * database over.
     */
    static void forget() throws Exception {
        set(SharedPrefUtils.class, "prefs", null);
        set(UserAccountManager.class, "instance", null);
        set(RegionManager.class, "currentRegion", null);
        set(RegionManager.class, "regions", null);
        set(DbCore.class, "daoSession", null);
        set(DbCore.class, "helper", null);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Starts the school server; versions, when given, replaces its versions.json (the data is
     * copied to a temporary folder first).
     */
    static SchoolServer server(String versions) throws Exception {
        File uploads = Files.createTempDirectory("uploads").toFile();
        if (versions == null) {
            return SchoolServer.start(80, 443, uploads);
        }
        final Path from = Paths.get("stubs/server");
        final Path to = Files.createTempDirectory("server");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        Files.write(to.resolve("data/versions.json"), versions.getBytes(StandardCharsets.UTF_8));
        return SchoolServer.start(to.resolve("data").toFile(), uploads, 80, 443);
    }

    static Activity open(Class<? extends Activity> type) throws Exception {
        return Host.start(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** zhangsan logs in and picks the school at the given row of the school dialog. */
    static Activity zhangsan(int school) throws Exception {
        Activity login = Host.firstRunToLogin();
        Activity chooser = Host.logIn(login, "zhangsan", "123456");
        Host.clickRow((RecyclerView) chooser.findViewById(R.id.dialog_users_recycle), school);
        shadowOf(login).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        return Host.waitForNext(login);
    }

    static void type(Activity login, String account, String password) {
        ((EditText) login.findViewById(R.id.etUserName)).setText(account);
        ((EditText) login.findViewById(R.id.etPassWord)).setText(password);
    }

    /** The row of a list, laid out as the screen shows it. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void waitForText(final Activity activity, final String text) throws Exception {
        Host.waitUntil("\"" + text + "\" on " + activity.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.texts(activity).contains(text);
            }
        });
    }
}
