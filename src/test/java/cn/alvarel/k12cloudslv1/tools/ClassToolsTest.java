/*
 * Opens each tool from the class menu of a Classroom that is connected before every test and
 * closed after it. Each test checks the messages the PC receives under a code through room.pcGot.
 * Most checks compare values parsed with Classroom.json, so the order of the keys does not matter;
 * one compares the raw string. The qualifiers run every test on a 1280×800 dp landscape screen.
 */
package cn.alvarel.k12cloudslv1.tools;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.activity.CountTimeActivity_;
import cn.alvarel.k12cloudslv1.activity.SpotCheckActivity_;
import cn.alvarel.k12cloudslv1.activity.TimelyStatistActivity_;
import cn.alvarel.k12cloudslv1.activity.TouchBoardActivity_;
import cn.alvarel.k12cloudslv1.widget.chart.ChartEntry;
import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;

import static cn.alvarel.k12cloudslv1.tools.Classroom.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Tools of the class's menu that only talk to the PC: random pick, instant answer, touchpad, timer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ClassToolsTest {

    private Classroom room;

    @Before
    public void connect() throws Exception {
        room = new Classroom().connected();
    }

    @After
    public void close() {
        // connected() may throw before room is assigned, in which case there is nothing to close.
        if (room != null) {
            room.close();
        }
    }

    /**
     * Polls until the view's text equals the expected text exactly, not just contains it.
     */
    private static void waitForText(final TextView view, final String text) throws Exception {
        Host.waitUntil(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        });
    }

    @Test
    public void randomAndPickedStudentsGoToThePc() throws Exception {
        Activity check = room.tool("随机选人");
        assertEquals(SpotCheckActivity_.class, check.getClass());
        // Turning the picker by one gives RandomQuantity 2 in the start message.
        Classroom.turn((NumberPickerView) check.findViewById(R.id.picker), 1);
        check.findViewById(R.id.start).performClick();
        assertEquals(json("{\"Flag\":\"S\",\"RandomQuantity\":2,\"IsShow\":1}"), json(room.pcGot("19")));
        check.findViewById(R.id.isShow_2).performClick(); // hide the picked on the PC
        // Compared as a raw string: IsShow arrives here as the string "0", not as a number.
        assertEquals("{\"IsShow\":\"0\"}", room.pcGot("19"));
        check.findViewById(R.id.stop).performClick();
        assertEquals("P", json(room.pcGot("19")).get("Flag").getAsString());

        check.findViewById(R.id.Btn_zhiding).performClick();
        Host.idle(0);
        RecyclerView students = check.findViewById(R.id.rv_students);
        // Rows 0 and 1 are picked, row 0 is tapped again and dropped, then row 2 is picked, so
        // AssignList holds 02 and 03.
        for (int row : new int[]{0, 1, 0, 2}) { // a second tap takes 王小明 back: no one twice
            Host.clickRow(students, row);
        }
        check.findViewById(R.id.tvStart).performClick();
        assertEquals(json("{\"Flag\":\"S\",\"RandomQuantity\":2,\"IsShow\":1,\"AssignList\":[\"02\",\"03\"]}"),
                json(room.pcGot("19")));
    }

    @Test
    public void instantAnswerCountsThePcsAnswers() throws Exception {
        // The PC's answers are queued before the tool opens. Counted per choice they give A 2 (01,
        // 03), B 2 (01, 02), C 1 and D 0, and all three students answered, hence "3/3".
        room.pc.input("01 A,B\n02 B\n03 A,C");
        Activity type = room.tool("即时答题");
        Host.clickRow((RecyclerView) type.findViewById(R.id.rlvQuestionType), 1); // 多选题
        type.findViewById(R.id.sendQuestion).performClick();
        Activity stats = Host.next(type);
        assertEquals(TimelyStatistActivity_.class, stats.getClass());
        JsonObject issued = json(room.pcGot("14"));
        assertEquals("0 1", issued.get("cmd").getAsInt() + " "
                + issued.getAsJsonArray("questions").get(0).getAsJsonObject().get("type").getAsInt());
        waitForText((TextView) stats.findViewById(R.id.tvRight), "3/3");
        StringBuilder chart = new StringBuilder();
        // The chart's bars are read from its private entries field through reflection, each as
        // label then value.
        for (ChartEntry bar : ReflectionHelpers.<List<ChartEntry>>getField(stats.findViewById(R.id.chartView), "entries")) {
            chart.append(bar.getLabel()).append(bar.getValue()).append(' ');
        }
        assertTrue(chart.toString(), chart.toString().startsWith("A2 B2 C1 D0 "));
    }

    @Test
    public void touchesReachThePc() throws Exception {
        Activity board = room.tool("触控板");
        assertEquals(TouchBoardActivity_.class, board.getClass());
        View pad = board.findViewById(R.id.touch_board_view);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 130, 120, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 90, MotionEvent.ACTION_UP, 130, 120, 0));
        // Down at (100,100) and a move to (130,120) give X 30 and Y 20 with MouseEventType 0.
        assertEquals(json("{\"X\":30,\"Y\":20,\"DWData\":20,\"MouseEventType\":0}"), json(room.pcGot("40")));
        // a tap, with a finger's usual jitter of a pixel, is a click once the double-click time has passed
        pad.dispatchTouchEvent(MotionEvent.obtain(100, 100, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(100, 150, MotionEvent.ACTION_UP, 101, 100, 0));
        // Waits out the double-click time, after which the tap arrives as two messages, type 1
        // then type 2.
        Host.idle(500);
        assertEquals(1, json(room.pcGot("40")).get("MouseEventType").getAsInt());
        assertEquals(2, json(room.pcGot("40")).get("MouseEventType").getAsInt());
        // Pressing the right button sends MouseEventType 3 on ACTION_DOWN alone.
        board.findViewById(R.id.touch_board_right_btn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(3, json(room.pcGot("40")).get("MouseEventType").getAsInt());
    }

    @Test
    public void timerCountsDownOnThePadAndThePc() throws Exception {
        Activity timer = room.tool("计时器");
        assertEquals(CountTimeActivity_.class, timer.getClass());
        // The minute wheel turned by -45 and the second wheel by 2 give a start of 0 minutes and
        // at least 1 second.
        Classroom.turn((NumberPickerView) timer.findViewById(R.id.min_wheelview), -45);
        Classroom.turn((NumberPickerView) timer.findViewById(R.id.second_wheelview), 2);
        timer.findViewById(R.id.start_count_btn).performClick();
        JsonObject started = json(room.pcGot("41")); // the count may have begun before it is sent
        assertEquals("S 0", started.get("Flag").getAsString() + " " + started.get("Minutes").getAsInt());
        assertTrue(started.toString(), started.get("Seconds").getAsInt() >= 1);
        waitForText((TextView) timer.findViewById(R.id.count_time_tv), "00:01");
        // Once the display reaches "00:01", the PC gets Flag C, and the start button's text goes
        // back to "开始计时".
        assertEquals("C", json(room.pcGot("41")).get("Flag").getAsString());
        waitForText((TextView) timer.findViewById(R.id.start_count_btn), "开始计时");
    }
}
