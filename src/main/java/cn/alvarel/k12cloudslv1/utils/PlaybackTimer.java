/*
 * Counts elapsed milliseconds in one-second steps on a java.util.Timer thread until elapsed passes
 * duration. Callers set duration first, then poll isFinished or getElapsed.
 */
package cn.alvarel.k12cloudslv1.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 简单的计时器
 */

public class PlaybackTimer {
    private long elapsed;   // 消耗的时间 毫秒
    private long duration; // 总的持续时间 毫秒
    public TimerTask task;
    public Timer timer;

    public long getElapsed() {
        return elapsed;
    }

    /**
     * Lets a caller resume from a position. start does not reset elapsed, so after
     * setElapsed(5000) the immediate first tick makes it 6000.
     */
    public void setElapsed(long elapsed) {
        this.elapsed = elapsed;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Each call starts a new Timer thread, so call stop() before starting again. With delay 0 the
     * first tick runs at once, putting elapsed at 1000 right after start.
     */
    public void start() {
        this.task = new TimerTask() {
            @Override
            public void run() {
                PlaybackTimer.this.elapsed += 1000;
                // Cancels only once elapsed exceeds duration, one tick after isFinished() turns
                // true. With duration 3000, isFinished is true at 3000 and the timer stops at
                // 4000.
                if (PlaybackTimer.this.elapsed > PlaybackTimer.this.duration) {
                    task.cancel();
                    timer.cancel();
                }
            }
        };

        this.timer = new Timer();
        this.timer.schedule(this.task, 0, 1000);
    }

    public boolean isFinished() {
        return this.elapsed >= this.duration;
    }

    /**
     * Can be called before start or more than once, since both fields are null-checked and cancel
     * may be repeated. A cancelled Timer cannot be rescheduled, which is why start builds a new
     * one.
     */
    public void stop() {
        if (this.task != null) {
            this.task.cancel();
        }

        if (this.timer != null) {
            timer.cancel();
        }
    }
}
