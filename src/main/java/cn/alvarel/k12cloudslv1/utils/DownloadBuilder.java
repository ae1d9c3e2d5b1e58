/*
 * Fluent wrapper that starts one RxDownload download and reports it to a DownloadListener and an
 * optional CProgressButton. Callers create a builder, set the url, save path, file name, listener
 * and an optional transformer, then call start. Start validates the url and path, subscribes on
 * the io scheduler, and delivers progress, errors and completion on the Android main thread. The
 * static block and the first constructor call set shared state once per process: the button labels
 * and a configured RxDownload instance.
 */
package cn.alvarel.k12cloudslv1.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.alvarel.k12cloudslv1.common.Flags;

import com.jiang.android.pbutton.CProgressButton;

import zlc.season.rxdownload2.entity.DownloadStatus;

/**
 * <p/>
 * load file with zlc.season.rxdownload2
 * <p/>
 */

public class DownloadBuilder {

    static {
        CProgressButton.initLabels(Flags.LabelTable.labels);
    }

    public static DownloadBuilder create(Context context) {
        return new DownloadBuilder(context);
    }

    private Context context;
    private String url, savePath;
    private String fileName;
    private DownloadListener listener;
    private CProgressButton button;
    private io.reactivex.ObservableTransformer observer;
    private static zlc.season.rxdownload2.RxDownload sharedDownloader;
    private io.reactivex.disposables.Disposable disposable;


    public DownloadBuilder(Context context) {
        this.context = context;
        // The static downloader is configured only on first construction, with 3 threads, 3
        // retries and a download number limit of 5.
        if (sharedDownloader == null) {
            sharedDownloader = zlc.season.rxdownload2.RxDownload.getInstance(context)
                    .maxThread(3)
                    .maxRetryCount(3)
                    .maxDownloadNumber(5);
        }
    }


    public DownloadBuilder setUrl(String url) {
        this.url = url;
        return this;
    }


    public DownloadBuilder setSavePath(String savePath) {
        this.savePath = savePath;
        return this;
    }


    public DownloadBuilder setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }


    public DownloadBuilder setListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public DownloadBuilder setObserver(io.reactivex.ObservableTransformer observer) {
        this.observer = observer;
        return this;
    }


    /**
     * An empty or null url or save path stops here with an error message and no download. The
     * listener hears it only if one is set, and the button is updated only inside that check.
     */
    public DownloadBuilder start() {
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onError("url is null");
                if (button != null) {
                    button.setState(6);
                }
            }
            return this;
        }

        if (TextUtils.isEmpty(savePath)) {
            if (listener != null) {
                listener.onError("path is null");
                if (button != null) {
                    button.setState(6);
                }
            }
            return this;
        }

        io.reactivex.Observable<DownloadStatus> downloadObservable = zlc.season.rxdownload2.RxDownload.getInstance(context).download(url, fileName, savePath);

        // The optional transformer (the caller's lifecycle binding) is applied to the download stream.
        if (null != observer) {
            downloadObservable = downloadObservable.compose(observer);
        }

        disposable = downloadObservable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<DownloadStatus>() {
                    @Override
                    public void accept(DownloadStatus status) {

                        // Listener and button are updated only when a listener is set.
                        if (listener != null) {
                            // Progress is status.getPercentNumber() truncated to int.
                            listener.onProgress((int) status.getPercentNumber());
                            if (button != null)
                                button.setProgress((int) status.getPercentNumber());
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // throwable.getMessage() is passed on as is and can be null.
                        if (listener != null) {
                            listener.onError(throwable.getMessage());
                            if (button != null)
                                button.setState(6);
                        }
                    }
                }, new io.reactivex.functions.Action() {
                    @Override
                    public void run() {
                        // onComplete receives the builder's fileName, not the save path joined
                        // with it.
                        if (listener != null) {
                            listener.onComplete(fileName);
                            if (button != null) {
                                button.setState(2);
                            }
                        }
                    }
                });
        // When start runs on the main thread, observeOn posts the first status later, so
        // startProgress is called before any setProgress.
        if (button != null)
            button.startProgress();

        return this;
    }
}
