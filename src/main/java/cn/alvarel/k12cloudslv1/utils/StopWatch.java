/*
 * Counts elapsed seconds for one shared stopwatch. A daemon java.util.Timer fires once a second
 * and posts a message to a main-looper Handler, which increments seconds and hands the listener an
 * HH:MM:SS string, so counting and callbacks happen on the main thread. start zeroes the count and
 * resume keeps it; pause and stop both cancel the timer and differ only in the state code left
 * behind.
 */
package cn.alvarel.k12cloudslv1.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 计时器
 */
public class StopWatch {

    private static StopWatch instance;

    private TimerTask task;
    private Timer timer;

    private TickListener listener;

    public int seconds;

    /**
     * 1 停止
     * 2 计时中
     * 3 计时暂停
     */
    public int state = 1;

    private StopWatch() {
        state = 1;
    }

    public static StopWatch getInstance() {
        synchronized (StopWatch.class) {
            if (instance == null) {
                instance = new StopWatch();
            }
        }
        return instance;
    }

    private void startTimer(boolean inPause) {

        // cancelTimers runs first so only one timer posts ticks; a cancelled Timer cannot be
        // rescheduled, so a new one is built each time, and the first tick comes after 1000 ms.
        if(!inPause)seconds = 0;

        cancelTimers();
        timer = new Timer(true);
        task = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 2020;
                handler.sendMessage(msg);
            }
        };
        timer.schedule(task, 1000, 1000);

        state = 2;
    }

    public void start() {
        startTimer(false);
    }

    public void pause(){
        state = 3;
        cancelTimers();
    }

    /**
     * 继续计时，不重置时间
     */
    public void resume(){
        startTimer(true);
    }

    public void stop() {
        state = 1;
        cancelTimers();
    }

    public void reset(){
        cancelTimers();
        seconds = 0;
        listener = null;
        // Clearing the singleton makes the next getInstance create a new stopwatch in state 1;
        // callers still holding this object keep a cancelled one.
        instance = null;
    }

    public void clearListener(){
        listener = null;
    }

    private void cancelTimers(){
        if (timer != null) {
            timer.cancel();
        }
        if (task != null) {
            task.cancel();
        }
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2020:
                    seconds++;
                    if (listener != null) {
                        listener.onTick(formatTime(seconds * 1000 ));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public static String formatTime(int milliseconds){
        return formatClock(milliseconds);
    }

    public static String formatClock(int duration) {
        // For example 3725000 ms is 3725 s, then 62 min 5 s, then 1 h 2 min, giving "01:02:05".
        // Any duration from 1 to 1000 ms shows as one second, while 0 shows "00:00:00".
        int seconds = duration / 1000;
        if (duration <= 1000 && duration > 0) {
            seconds = 1;
        }
        int minutes = 0;
        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds = seconds % 60;
        }
        int hours = 0;
        if (minutes >= 60) {
            hours = minutes / 60;
            minutes = minutes % 60;
        }
        return (hours >= 10 ? hours : "0" + hours) + ":" + (minutes >= 10 ? minutes : "0" + minutes) + ":" + (seconds >= 10 ? seconds : "0" + seconds);
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    public interface TickListener {

        /**
         * 每秒回调一次
         * @param timeStr 显示到屏幕的时间字符串
         */
        void onTick(String timeStr);
    }
}
