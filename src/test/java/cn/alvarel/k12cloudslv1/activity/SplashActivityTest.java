/*
 * Launches the app on a first run, grants its permissions and checks that the splash screen moves
 * to the guide only once two seconds of app clock have passed, finishing itself as it goes.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;

import cn.alvarel.k12cloudslv1.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstRunGoesFromSplashToGuide() throws Exception {
        Activity splash = Host.launch();
        assertEquals(SplashActivity_.class, splash.getClass());
        assertTrue(Host.answerPermissions(splash, true));
        Host.idle(1000);
        assertNull("the splash waits its 2 s", Host.next(splash));
        // The second 1000 ms brings the app clock to 2000 ms, so the guide should have been
        // started by now.
        Host.idle(1000);
        assertEquals(K12GuideActivity_.class, Host.next(splash).getClass());
        assertTrue(splash.isFinishing());
    }
}
