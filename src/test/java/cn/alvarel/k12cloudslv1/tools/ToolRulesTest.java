/*
 * Checks two pieces of logic without any screen: the count-down timer's ticks, published on
 * CountTimeActivity.countTimeSubject, and the NV21 frame rotations of Nv21Rotator, traced on small
 * frames.
 */
package cn.alvarel.k12cloudslv1.tools;

import cn.alvarel.k12cloudslv1.activity.CountTimeActivity;
import cn.alvarel.k12cloudslv1.live.Nv21Rotator;
import cn.alvarel.k12cloudslv1.utils.CountTimeUtils;

import io.reactivex.subjects.PublishSubject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.functions.Consumer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Rules the tools rest on: the timer's count-down and the camera frame rotation. */
@RunWith(RobolectricTestRunner.class)
public class ToolRulesTest {

    @Test
    public void timerBorrowsAMinuteAndFinishesAtZero() throws Exception {
        final List<String> ticks = new CopyOnWriteArrayList<>();
        // A fresh subject replaces the static one, so only this test's ticks are collected; the
        // list is copy-on-write because ticks arrive while this thread sleeps and reads it.
        CountTimeActivity.countTimeSubject = PublishSubject.create();
        CountTimeActivity.countTimeSubject.subscribe(new Consumer<String>() {
            @Override
            public void accept(String tick) {
                ticks.add(tick);
            }
        });
        // The timer is a single shared instance, so its minutes and seconds carry over between the
        // two counts below.
        CountTimeUtils timer = CountTimeUtils.getInstance();
        timer.setMinutes(1);
        timer.setSeconds(0);
        timer.start();
        // Waits for the first tick only, then stops the timer so no second tick is added.
        while (ticks.isEmpty()) {
            Thread.sleep(10);
        }
        timer.stop();
        // From 1:00 the first tick borrows the minute: 00,59 and seconds 59.
        assertEquals("00,59", ticks.get(0));
        assertEquals(59, timer.getSeconds());

        // 0:01 then gives two more ticks, 00,00 and finish, which makes three in all.
        timer.setSeconds(1);
        timer.setMinutes(0);
        timer.restart();
        while (ticks.size() < 3) {
            Thread.sleep(10);
        }
        assertEquals("[00,59, 00,00, finish]", ticks.toString());
        assertEquals(45, timer.getMinutes()); // ready for the next count
        assertEquals(true, timer.isFinished());
    }

    @Test
    public void nv21FramesTurnWithTheirColours() {
        // 4 x 2 pixels: luma 1..8, then one row of V,U pairs (11,12) (13,14)
        byte[] frame = {1, 2, 3, 4, 5, 6, 7, 8, 11, 12, 13, 14};
        // A 90° turn gives a 2 x 4 frame whose rows read each source column bottom to top (5,1
        // then 6,2 and so on). The single V,U row keeps its order, and each pair stays together.
        assertArrayEquals(new byte[]{5, 1, 6, 2, 7, 3, 8, 4, 11, 12, 13, 14}, Nv21Rotator.rotate90(frame, 4, 2));
        // A 180° turn reverses the luma and the order of the V,U pairs, but keeps V before U
        // inside each pair.
        assertArrayEquals(new byte[]{8, 7, 6, 5, 4, 3, 2, 1, 13, 14, 11, 12}, Nv21Rotator.rotate180(frame, 4, 2));
        assertArrayEquals(new byte[]{4, 8, 3, 7, 2, 6, 1, 5, 13, 14, 11, 12}, Nv21Rotator.rotate270(frame, 4, 2));

        // 6 x 4 luma plus half as much chroma is 36 bytes, each set to its own index so any
        // misplaced byte shows.
        byte[] big = new byte[6 * 4 * 3 / 2];
        for (int i = 0; i < big.length; i++) {
            big[i] = (byte) i;
        }
        // After a quarter turn the frame is 4 wide and 6 high, so later calls pass the swapped
        // size. Two quarter turns must equal a half turn.
        byte[] quarter = Nv21Rotator.rotate90(big, 6, 4);
        assertArrayEquals(Nv21Rotator.rotate180(big, 6, 4), Nv21Rotator.rotate90(quarter, 4, 6));
        // A 90° turn followed by a 270° turn must restore the original frame byte for byte.
        assertArrayEquals(big, Nv21Rotator.rotate270(quarter, 4, 6));
    }
}
