/*
 * Runs a minutes-and-seconds countdown on a java.util.Timer and publishes each tick to
 * CountTimeActivity.countTimeSubject as text like "04,59", or "finish" when it reaches zero.
 * Callers set minutes and seconds, then call start. Stop cancels the timer but keeps the counters
 * so restart resumes, while reset also zeroes them. When time runs out the counters are reset to
 * 45:00 and a state packet is sent through SocketSender.
 */
package cn.alvarel.k12cloudslv1.utils;

import cn.alvarel.k12cloudslv1.activity.CountTimeActivity;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CountTimeUtils {

    private int minutes;
    private int seconds;
    private static CountTimeUtils instance;
    private boolean finished = false;
    private boolean running = false;
    private boolean paused = false;
    private boolean visible = true;
    private Timer timer = new Timer();


    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }


    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    /**
     * Lazy singleton without locking; sendState reads the visible flag and the counters through
     * this accessor.
     */
    public static CountTimeUtils getInstance() {
        if (instance == null) {
            instance = new CountTimeUtils();
        }
        return instance;
    }


    /**
     * Each call schedules one more repeating task, so calling it twice without stop lets two tasks
     * decrement the same counters every second.
     */
    public void start() {
        startTimer();
    }

    public void reset() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        minutes = 0;
        seconds = 0;
    }

    /**
     * Cancels and drops the timer but leaves minutes and seconds as they are, which lets restart
     * continue from the paused time.
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }

    public void restart() {

        startTimer();
    }

    String minuteText = "";
    String secondText = "";

    public String getMinuteText() {
        return minuteText;
    }

    public String getSecondText() {
        return secondText;
    }

    /**
     * A timer dropped by stop or reset is replaced here, since a cancelled Timer cannot schedule
     * again. The task runs once immediately and then every 1000 ms on the timer's own thread.
     */
    private void startTimer() {

        if (timer == null)
            timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // At 0:00 the task marks the countdown finished and emits "finish". It then resets
                // the counters to 45:00 and sends flag "C" carrying those reset values. Finally it
                // stops the timer so no further ticks fire.
                if (seconds == 0 && minutes == 0) {
                    finished = true;
                    running = false;
                    paused = false;
                    CountTimeActivity.countTimeSubject.onNext("finish");
                    setMinutes(45);
                    setSeconds(0);
                    sendState("C");
                    setFinished(true);
                    timer.cancel();
                    timer = null;
                } else {
                    // Borrowing a minute turns 2:00 into 1:59; otherwise only seconds drop, so
                    // 0:01 becomes 0:00 and the next tick takes the finish branch.
                    if (seconds == 0 && minutes > 0) {
                        seconds = 59;
                        minutes--;
                    } else if (minutes == 0 && seconds > 0) {
                        seconds--;
                    } else if (minutes > 0 && seconds > 0) {
                        seconds--;
                    }

                    // Single-digit values get a leading zero, so 5 becomes "05" while 12 stays
                    // "12".
                    if (String.valueOf(minutes).length() == 1) {
                        minuteText = "0" + minutes;
                    } else {
                        minuteText = minutes + "";
                    }
                    if (String.valueOf(seconds).length() == 1) {
                        secondText = "0" + seconds;
                    } else {
                        secondText = seconds + "";
                    }
                    LogUtil.logVerbose("CountTimeUtils" + " min = " + minuteText + " sec = " + secondText);
                    CountTimeActivity.countTimeSubject.onNext(minuteText + "," + secondText);
                }
            }
        }, 0, 1000);


    }

    /**
     * Builds a JSON body with the flag, visibility and counters and prefixes a SocketHead whose
     * length field is the body's UTF-8 byte count, not its character count. The concatenated bytes
     * are then sent, and any failure is only printed.
     */
    private void sendState(String flag) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Flag", flag);
            jsonObject.put("Visible", getInstance().isVisible());
            jsonObject.put("Minutes", getInstance().getMinutes());
            jsonObject.put("Seconds", getInstance().getSeconds());

            SocketHead socketHead = new SocketHead("41", 1, jsonObject.toString().getBytes("utf-8").length, 1);
            SocketSender.getInstance().sendBytes(Utils.concatBytes(new byte[][]{socketHead.getHeadByte(), jsonObject.toString().getBytes("utf-8")}));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
