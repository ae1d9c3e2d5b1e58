/*
 * Static bus that broadcasts PcInfoModel lists through one lazily created RxJava PublishProcessor;
 * subscribers get only items sent after they subscribe. reset completes the processor, ending
 * every subscription, and drops it so the next use creates a fresh one.
 */
package cn.alvarel.k12cloudslv1.utils;

import cn.alvarel.k12cloudslv1.response.PcInfoModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.PublishProcessor;

import java.util.List;

public class PcInfoBus {
    public static PublishProcessor<List<PcInfoModel>> processor;

    public static PublishProcessor<List<PcInfoModel>> getProcessor() {
        if (processor != null) {
            return processor;
        }

        processor = PublishProcessor.create();
        return processor;
    }


    public static Disposable subscribe(Consumer<? super List<PcInfoModel>> consumer) {
        if (processor == null) {
            getProcessor();
        }
        // Items are delivered to the consumer on the Android main thread.
        return processor.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(consumer);
    }

    public static void reset() {
        if (processor != null) {
            processor.onComplete();
        }
        processor = null;
    }
}
