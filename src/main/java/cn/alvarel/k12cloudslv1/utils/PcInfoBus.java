package cn.alvarel.k12cloudslv1.utils;

import cn.alvarel.k12cloudslv1.response.PcInfoModel;

import io.reactivex.a.b.a;
import io.reactivex.c.f;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.PublishProcessor;

import java.util.List;

public class PcInfoBus {
    public static PublishProcessor<List<PcInfoModel>> processor;

    /**
     * Creates the shared processor lazily. After reset() the next call creates a fresh one.
     */
    public static PublishProcessor<List<PcInfoModel>> getProcessor() {
        if (processor != null) {
            return processor;
        }

        processor = PublishProcessor.i();
        return processor;
    }


    /**
     * PublishProcessor does not replay, so subscribers receive only items published after they
     * subscribe.
     */
    public static Disposable subscribe(f<List<PcInfoModel>> consumer) {
        if (processor == null) {
            getProcessor();
        }
        return processor.b(io.reactivex.g.a.b()).a(a.a()).d(consumer);
    }

    /**
     * Completes the current processor so its subscribers terminate, then drops it. Later
     * subscribers attach to a new processor.
     */
    public static void reset() {
        if (processor != null) {
            processor.onComplete();
        }
        processor = null;
    }
}
