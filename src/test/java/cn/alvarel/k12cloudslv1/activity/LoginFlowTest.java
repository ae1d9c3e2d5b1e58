package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;

import cn.alvarel.k12cloudslv1.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

import stubs.server.SchoolServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    private SchoolServer server;

    @Before
    public void startServer() throws Exception {
        server = SchoolServer.start(80, 443, Files.createTempDirectory("uploads").toFile());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void regionThenLoginReachesHome() throws Exception {
        Activity login = Host.firstRunToLogin();
        assertEquals(LoginActivity_.class, login.getClass());
        Activity home = Host.logIn(login, "lisi", "654321");
        assertEquals(MainActivity_.class, home.getClass());
    }
}
