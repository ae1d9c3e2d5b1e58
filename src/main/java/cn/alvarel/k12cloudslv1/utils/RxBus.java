package cn.alvarel.k12cloudslv1.utils;

import io.reactivex.a.b.a;
import io.reactivex.processors.PublishProcessor;

/**
 * Process-wide bus carrying String[] events.
 */
public class RxBus {
    public static PublishProcessor<String[]> subject;

    public static PublishProcessor<String[]> getSubject() {
        if (subject != null)
            return subject;
        subject = PublishProcessor.i();
        return subject;
    }

    /**
     * Creates the processor on first use, delivering events on a different scheduler than the
     * caller.
     */
    public static io.reactivex.disposables.b subscribe(io.reactivex.c.f<String[]> onNext) {
        if (subject == null) {
            getSubject();
        }

        return subject.b(io.reactivex.g.a.b()).a(a.a()).d(onNext);
    }

    /**
     * A post made before any subscribe or getSubject is dropped. A PublishProcessor also never
     * replays events to later subscribers.
     */
    public static void post(String[] str) {
        if (subject != null) {
            subject.onNext(str);
        }
    }

}
