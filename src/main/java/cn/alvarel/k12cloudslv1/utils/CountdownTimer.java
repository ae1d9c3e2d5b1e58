/*
 * Drives a once-per-second RxJava timer that starts as soon as the object is built and reports to
 * a listener on the Android main thread. Each tick count becomes either the remaining seconds
 * (countdown) or the elapsed seconds (count-up). That value is formatted by formatTime and passed
 * to onTick. When the end value is reached, the subscription is disposed through cancel() and
 * onFinish follows. The listener may be set after construction, so any tick delivered before
 * setListener reaches no one.
 */
package cn.alvarel.k12cloudslv1.utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

/**
 * 这里用RxJava实现了定时器，基本功能包括正计时和倒计时
 */
public class CountdownTimer {
    private Disposable subscription;
    public TimerListener listener;

    /**
     * 设计思路: 参数为单位秒,提供正计时和倒计时的选择
     * @param maxTime 计时长度，单位秒
     * @param countDown 是否倒计时 true-倒计时 ; false-正计时
     */
    public CountdownTimer(final int maxTime, final boolean countDown){
        // Negative lengths are clamped to 0, so the very first tick (value 0) already meets the
        // end condition in either mode.
        final long max = maxTime < 0 ? 0 : maxTime;

        // 每秒发射一次，依次为 interval -> 主线程 -> 映射时间 -> 回调 -> 出错回调 -> 订阅
        subscription = Flowable.interval(0L, 1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
            .map(new Function<Long, Long>() {
                // Turns tick n into max - n when counting down, e.g. maxTime 3 gives 3, 2, 1, 0;
                // when counting up n passes through unchanged.
                @Override
                public Long apply(Long value) {
                    //如果是正计时，则value值为已流逝的时间
                    return countDown ? (max - value) : value;
                }
            })
            .doOnNext(new Consumer<Long>() {
                @Override
                public void accept(Long time) {
                    if (listener != null) {
                        listener.onTick(formatTime(time));
                    }
                    if (countDown) {
                        // The countdown ends on the tick that reaches 0: onTick("00:00") is
                        // delivered first, then the stream is disposed and onFinish runs.
                        if (time <= 0) {
                            cancel();
                            //回调计时结束
                            if (listener != null) {
                                listener.onFinish();
                            }
                        }
                    }
                    if (!countDown) {
                        // Count-up ends when elapsed seconds reach max, after that value has
                        // already been shown through onTick.
                        if (time >= max) {
                            cancel();
                            //回调计时结束
                            if (listener != null) {
                                listener.onFinish();
                            }
                        }
                    }
                }
            })
            .doOnError(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    if (listener != null) {
                        // Only the throwable's message is forwarded, and that message may be null.
                        listener.onError(throwable.getMessage());
                    }
                }
            })
            .subscribe();
    }

    public void setListener(TimerListener listener){
        this.listener = listener;
    }


    /**
     * 格式化计时时间，00:00 or 00:00:00 or 99:59:59
     * @param seconds i.e. 0 ~ ∞
     * @return 00:03 or 01:23:01 or 99:59:59
     */
    public static String formatTime(Long seconds){
        String format;
        // Zero and negative values all show 00:00; a null argument fails on unboxing.
        if(seconds <= 0){
            format = "00:00";
        }else {
            // Below one hour the result is mm:ss, e.g. 83 gives minute 1 and remainder 23, so
            // 01:23.
            long minute = seconds / 60;
            //小于60分钟为 mm:ss
            if(minute < 60){
                long secondOfMinute = seconds % 60;
                format = padZero(minute) + ":" + padZero(secondOfMinute);
            }else {
                // hour comes from integer division, so values up to 359999 seconds (99 h 59 m 59
                // s) format normally and only 360000 and above are clamped.
                long hour = minute / 60;
                //大于99:59:59，更新时间为99:59:59
                if(hour > 99){
                    format = "99:59:59";
                }else {
                    minute = minute % 60;
                    // For 4861: minute 81, hour 1, minute becomes 21, seconds 4861 - 3600 - 1260 =
                    // 1, giving 01:21:01.
                    long secondOfMinute = seconds - hour * 3600 - minute * 60;
                    //格式化成 hh:mm:ss
                    format = padZero(hour) + ":" + padZero(minute) + ":" + padZero(secondOfMinute);
                }
            }
        }
        return format;
    }

    /**
     * 补零
     * eg padZero(0) = 00; padZero(21) = 21;
     * @param time 0-99
     * @return 00-99
     */
    public static String padZero(long time){
        String singleStr = null;
        // Only 0 to 9 get a leading zero; negatives and numbers of three or more digits pass
        // through unchanged, e.g. -5 stays "-5".
        if (time>=0 && time < 10){
            //个位数补零
            singleStr = "0" + Long.toString(time);
        } else {
            //十位数不用补零
            singleStr = time + "";
        }
        return singleStr;
    }


    /**
     * Stops further ticks; stopping this way sends no onFinish.
     */
    public void cancel(){
        if (subscription != null) {
            subscription.dispose();
        }
    }

    /**
     * The timer invokes these on the Android main thread; onTick receives formatTime output.
     */
    public interface TimerListener{
        void onTick(String time);
        void onFinish();
        void onError(String error);
    }
}
