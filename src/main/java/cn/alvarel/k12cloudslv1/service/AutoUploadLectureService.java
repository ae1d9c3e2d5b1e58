/*
 * IntentService that, when started through start(), checks the network asynchronously and asks
 * RankingManager to upload its records only if the check emits true. The subscription, the rank
 * callback and the error handler are all empty, so neither success nor failure is reported or
 * retried here.
 */
package cn.alvarel.k12cloudslv1.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import cn.alvarel.k12cloudslv1.response.DownloadRankingModel;
import cn.alvarel.k12cloudslv1.utils.NetworkUtils;
import cn.alvarel.k12cloudslv1.utils.RankingManager;

import io.reactivex.SingleObserver;

public class AutoUploadLectureService extends IntentService {

    public AutoUploadLectureService() {
        super("AutoUploadLectureService");
    }

    public static void start(Context context) {
        context.startService(new Intent(context, AutoUploadLectureService.class));
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            // onHandleIntent returns as soon as subscribe returns. Whether the check finishes on
            // this worker thread depends on the scheduler that checkNetworkAsync uses.
            NetworkUtils.checkNetworkAsync().subscribe(new SingleObserver<Boolean>() {
                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable d) {

                }

                @Override
                public void onSuccess(Boolean aBoolean) {
                    uploadIfEnabled(aBoolean);

                }

                public void uploadIfEnabled(Boolean isWifiConnected) {
                    // The Boolean is auto-unboxed here, so a null result would throw
                    // NullPointerException; false skips the upload.
                    if (isWifiConnected) {
                        RankingManager.getInstance(getApplicationContext()).
                                uploadRecords(new RankingManager.RankCallback() {
                                    @Override
                                    public void onRankLoaded(DownloadRankingModel rankingModel) {

                                    }
                                });
                    }

                }

                @Override
                public void onError(Throwable e) {

                }
            });
        }
    }
}
