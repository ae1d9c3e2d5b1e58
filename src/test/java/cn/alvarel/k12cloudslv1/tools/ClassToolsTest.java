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
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Tools of the class screen's menu that only talk to the PC: random pick, instant answer, touchpad, timer. */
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
        if (room != null) {
            room.close();
        }
    }

    private static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    @Test
    public void randomAndPickedStudentsGoToThePc() throws Exception {
        Activity check = room.tool("随机选人");
        assertEquals(SpotCheckActivity_.class, check.getClass());
        Classroom.turn((NumberPickerView) check.findViewById(R.id.picker), 1);
        check.findViewById(R.id.start).performClick();
        assertEquals(json("{\"Flag\":\"S\",\"RandomQuantity\":2,\"IsShow\":1}"), json(room.pcGot("19")));
        check.findViewById(R.id.stop).performClick();
        assertEquals("P", json(room.pcGot("19")).get("Flag").getAsString());

        check.findViewById(R.id.Btn_zhiding).performClick();
        Host.idle(0);
        RecyclerView students = check.findViewById(R.id.rv_students);
        for (int row : new int[]{0, 1, 0, 2}) { // the second tap on 王小明 takes him back
            Host.clickRow(students, row);
        }
        check.findViewById(R.id.tvStart).performClick();
        assertEquals(json("{\"Flag\":\"S\",\"RandomQuantity\":2,\"IsShow\":1,\"AssignList\":[\"02\",\"03\"]}"),
                json(room.pcGot("19")));
    }

    @Test
    public void instantAnswerCollectsThePcsAnswers() throws Exception {
        room.pc.input("01 A,B\n02 B\n03 A,C");
        Activity type = room.tool("即时答题");
        Host.clickRow((RecyclerView) type.findViewById(R.id.rlvQuestionType), 1); // 多选题
        type.findViewById(R.id.sendQuestion).performClick();
        final Activity stats = Host.next(type);
        assertEquals(TimelyStatistActivity_.class, stats.getClass());
        JsonObject issued = json(room.pcGot("14"));
        assertEquals(0, issued.get("cmd").getAsInt());
        assertEquals(1, issued.getAsJsonArray("questions").get(0).getAsJsonObject().get("type").getAsInt());
        Host.waitUntil("3 of 3 answers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "3/3".equals(((TextView) stats.findViewById(R.id.tvRight)).getText().toString());
            }
        });
        StringBuilder chart = new StringBuilder();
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
        assertEquals(json("{\"X\":30,\"Y\":20,\"DWData\":20,\"MouseEventType\":0}"), json(room.pcGot("40")));
        View right = board.findViewById(R.id.touch_board_right_btn);
        right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(3, json(room.pcGot("40")).get("MouseEventType").getAsInt());
    }

    @Test
    public void timerCountsDownOnThePadAndThePc() throws Exception {
        final Activity timer = room.tool("计时器");
        assertEquals(CountTimeActivity_.class, timer.getClass());
        Classroom.turn((NumberPickerView) timer.findViewById(R.id.min_wheelview), -45);
        Classroom.turn((NumberPickerView) timer.findViewById(R.id.second_wheelview), 2);
        timer.findViewById(R.id.start_count_btn).performClick();
        JsonObject started = json(room.pcGot("41")); // the count may have begun before it is sent
        assertEquals("S 0", started.get("Flag").getAsString() + " " + started.get("Minutes").getAsInt());
        assertTrue(started.toString(), started.get("Seconds").getAsInt() >= 1);
        final TextView shown = timer.findViewById(R.id.count_time_tv);
        Host.waitUntil("00:01 on the pad", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "00:01".equals(shown.getText().toString());
            }
        });
        assertEquals("C", json(room.pcGot("41")).get("Flag").getAsString());
        Host.waitUntil("the timer back to its start", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "开始计时".equals(((TextView) timer.findViewById(R.id.start_count_btn)).getText().toString());
            }
        });
    }
}
