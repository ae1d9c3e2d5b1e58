/*
 * Process-wide event bus of String arrays built on one PublishProcessor. subscribe creates it
 * lazily and delivers on the Android main thread, and post forwards to it.
 */
package cn.alvarel.k12cloudslv1.utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.processors.PublishProcessor;

public class RxBus {
    public static PublishProcessor<String[]> subject;

    public static PublishProcessor<String[]> getSubject() {
        if (subject != null)
            return subject;
        subject = PublishProcessor.create();
        return subject;
    }

    public static io.reactivex.disposables.Disposable subscribe(io.reactivex.functions.Consumer<String[]> onNext) {
        if (subject == null) {
            getSubject();
        }

        return subject.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(onNext);
    }

    /**
     * Events posted before any subscribe or getSubject call are dropped, and PublishProcessor
     * never replays events to later subscribers.
     */
    public static void post(String[] str) {
        if (subject != null) {
            subject.onNext(str);
        }
    }

}
