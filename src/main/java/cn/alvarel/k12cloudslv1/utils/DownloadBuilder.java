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
        CProgressButton.a(Flags.LabelTable.labels);
    }

    public static DownloadBuilder create(Context context) {
        return new DownloadBuilder(context);
    }

    private Context context;
    private String url, savePath;
    private String fileName;
    private DownloadListener listener;
    private com.jiang.android.pbutton.b button;
    private io.reactivex.o observer;
    private static zlc.season.rxdownload2.a_2 sharedDownloader;
    private io.reactivex.disposables.b disposable;


    /**
     * The shared downloader is configured once per process, with the context of the first builder.
     * Later contexts do not change it.
     */
    public DownloadBuilder(Context context) {
        this.context = context;
        if (sharedDownloader == null) {
            sharedDownloader = zlc.season.rxdownload2.a_2.a(context)
                    .a(3)
                    .b(3)
                    .c(5);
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

    public DownloadBuilder setObserver(io.reactivex.o observer) {
        this.observer = observer;
        return this;
    }


    /**
     * An empty url or savePath stops here and reports only through the listener. Without a
     * listener, nothing signals the failure.
     */
    public DownloadBuilder start() {
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onError("url is null");
                if (button != null) {
                    button.b(6);
                }
            }
            return this;
        }

        if (TextUtils.isEmpty(savePath)) {
            if (listener != null) {
                listener.onError("path is null");
                if (button != null) {
                    button.b(6);
                }
            }
            return this;
        }

        io.reactivex.k<DownloadStatus> downloadObservable = zlc.season.rxdownload2.a_2.a(context).a(url, fileName, savePath);

        // The optional observer subscribes on its own to the same download stream.
        if (null != observer) {
            downloadObservable.a(observer);
        }

        // The subscription is kept in disposable. Button updates run only when a listener is set.
        disposable = downloadObservable.b(io.reactivex.g.a.b())
                .a(io.reactivex.a.b.a.a())
                .a(new io.reactivex.c.f<DownloadStatus>() {
                    @Override
                    public void accept(DownloadStatus status) {

                        if (listener != null) {
                            // Progress is status.c() truncated to int.
                            listener.onProgress((int) status.c());
                            if (button != null)
                                button.a((int) status.c());
                        }
                    }
                }, new io.reactivex.c.f<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (listener != null) {
                            listener.onError(throwable.getMessage());
                            if (button != null)
                                button.b(6);
                        }
                    }
                }, new io.reactivex.c.a() {
                    @Override
                    public void a() {
                        if (listener != null) {
                            // Passes fileName only, not joined with savePath.
                            listener.onComplete(fileName);
                            if (button != null) {
                                button.b(2);
                            }
                        }
                    }
                });
        if (button != null)
            button.a();

        return this;
    }
}
