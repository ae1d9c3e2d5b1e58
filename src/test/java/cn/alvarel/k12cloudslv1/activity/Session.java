package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import stubs.server.SchoolServer;

/** What the login, update and home tests share: the school server, the login of a teacher of two schools, rows, texts. */
final class Session {

    private Session() {
    }

    /** Starts the school server; versions, when given, stands in for its versions.json. */
    static SchoolServer server(String versions) throws Exception {
        return server(versions, 80);
    }

    /** The same with its http on httpPort (0: a free port), so that only https answers on the usual ports. */
    static SchoolServer server(String versions, int httpPort) throws Exception {
        File uploads = Files.createTempDirectory("uploads").toFile();
        if (versions == null) {
            return SchoolServer.start(httpPort, 443, uploads);
        }
        Path to = Files.createTempDirectory("server");
        Files.createSymbolicLink(to.resolve("tls"), Paths.get("stubs/server/tls").toAbsolutePath());
        Path data = Files.createDirectory(to.resolve("data"));
        for (File f : new File("stubs/server/data").listFiles()) {
            if (!f.getName().equals("versions.json")) {
                Files.createSymbolicLink(data.resolve(f.getName()), f.toPath().toAbsolutePath());
            }
        }
        Files.write(data.resolve("versions.json"), versions.getBytes(StandardCharsets.UTF_8));
        return SchoolServer.start(data.toFile(), uploads, httpPort, 443);
    }

    /** zhangsan logs in and picks the school at the given row of the school dialog. */
    static Activity zhangsan(int school) throws Exception {
        return zhangsan(Host.firstRunToLogin(), school);
    }

    static Activity zhangsan(Activity login, int school) throws Exception {
        return Host.pickSchool(login, Host.logIn(login, "zhangsan", "123456"), school);
    }

    static void type(Activity login, String account, String password) {
        ((EditText) login.findViewById(R.id.etUserName)).setText(account);
        ((EditText) login.findViewById(R.id.etPassWord)).setText(password);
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
