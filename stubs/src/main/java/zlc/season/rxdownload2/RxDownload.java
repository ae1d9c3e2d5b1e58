package zlc.season.rxdownload2;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicLong;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import zlc.season.rxdownload2.entity.DownloadStatus;

/**
 * Replacement for the unserved library zlc.season.rxdownload2 (Rx file downloads over okhttp3):
 * download(url, saveName, savePath) GETs the url into savePath/saveName and emits a
 * DownloadStatus as the percentage grows, then completes. When the server takes byte ranges the
 * file is fetched in maxThread parts at once; each part is retried up to maxRetryCount times on
 * an I/O error; at most maxDownloadNumber downloads run at the same time.
 */
public class RxDownload {

    private static RxDownload instance;

    private final OkHttpClient client = new OkHttpClient();
    private int maxThread = 1;
    private int maxRetryCount = 0;
    private Semaphore running = new Semaphore(Integer.MAX_VALUE);

    private RxDownload() {
    }

    /**
     * The context argument is ignored in this stub, unlike the RxDownload library, whose
     * getInstance keeps the application context for its download records.
     */
    public static synchronized RxDownload getInstance(Context context) {
        if (instance == null) {
            instance = new RxDownload();
        }
        return instance;
    }

    public RxDownload maxThread(int count) {
        maxThread = Math.max(1, count);
        return this;
    }

    public RxDownload maxRetryCount(int count) {
        maxRetryCount = Math.max(0, count);
        return this;
    }

    public RxDownload maxDownloadNumber(int count) {
        running = new Semaphore(Math.max(1, count));
        return this;
    }

    public Observable<DownloadStatus> download(final String url, final String saveName, final String savePath) {
        return Observable.create(new ObservableOnSubscribe<DownloadStatus>() {
            @Override
            public void subscribe(ObservableEmitter<DownloadStatus> emitter) throws Exception {
                Semaphore slots = running;
                slots.acquire();
                try {
                    File dir = new File(savePath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    fetch(url, new File(dir, saveName), emitter);
                    emitter.onComplete();
                } finally {
                    slots.release();
                }
            }
        });
    }

    private void fetch(String url, File target, final ObservableEmitter<DownloadStatus> emitter) throws Exception {
        Response head = client.newCall(new Request.Builder().url(url).head().build()).execute();
        final long total;
        boolean ranges;
        try {
            total = head.isSuccessful() ? parseLength(head.header("Content-Length")) : -1;
            ranges = "bytes".equals(head.header("Accept-Ranges"));
        } finally {
            head.close();
        }
        final AtomicLong done = new AtomicLong();
        final Progress progress = new Progress(emitter, total);
        if (!ranges || total <= 0 || maxThread == 1) {
            RandomAccessFile out = new RandomAccessFile(target, "rw");
            try {
                out.setLength(0);
                part(url, out, 0, -1, done, progress);
            } finally {
                out.close();
            }
            return;
        }
        RandomAccessFile sized = new RandomAccessFile(target, "rw");
        sized.setLength(total);
        sized.close();
        long step = (total + maxThread - 1) / maxThread;
        final List<Exception> errors = new ArrayList<>();
        List<Thread> threads = new ArrayList<>();
        for (long start = 0; start < total; start += step) {
            final long from = start;
            final long to = Math.min(total, start + step) - 1;
            final File file = target;
            final String address = url;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        RandomAccessFile out = new RandomAccessFile(file, "rw");
                        try {
                            part(address, out, from, to, done, progress);
                        } finally {
                            out.close();
                        }
                    } catch (Exception e) {
                        synchronized (errors) {
                            errors.add(e);
                        }
                    }
                }
            }, "RxDownload");
            thread.start();
            threads.add(thread);
        }
        for (Thread thread : threads) {
            thread.join();
        }
        if (!errors.isEmpty()) {
            throw errors.get(0);
        }
    }

    /** Writes bytes from..to (to = -1: the whole body) at their place in out, with retries. */
    private void part(String url, RandomAccessFile out, long from, long to, AtomicLong done, Progress progress)
            throws IOException {
        long position = from;
        for (int attempt = 0; ; attempt++) {
            Request.Builder request = new Request.Builder().url(url);
            if (to >= 0) {
                request.header("Range", "bytes=" + position + "-" + to);
            }
            try {
                Response response = client.newCall(request.build()).execute();
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + url);
                    }
                    InputStream in = response.body().byteStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        synchronized (out) {
                            out.seek(position);
                            out.write(buffer, 0, n);
                        }
                        position += n;
                        progress.report(done.addAndGet(n));
                    }
                    return;
                } finally {
                    response.close();
                }
            } catch (IOException e) {
                if (attempt >= maxRetryCount || to < 0 && position > from) {
                    throw e;
                }
            }
        }
    }

    private static long parseLength(String value) {
        try {
            return value == null ? -1 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Emits a status each time the percentage changes. */
    private static class Progress {
        private final ObservableEmitter<DownloadStatus> emitter;
        private final long total;
        private long lastPercent = -1;

        Progress(ObservableEmitter<DownloadStatus> emitter, long total) {
            this.emitter = emitter;
            this.total = total;
        }

        synchronized void report(long done) {
            DownloadStatus status = new DownloadStatus(done, total);
            if (status.getPercentNumber() != lastPercent) {
                lastPercent = status.getPercentNumber();
                emitter.onNext(status);
            }
        }
    }
}
