/*
 * Records teaching sessions as UploadRankingModel objects and uploads them in exchange for a
 * ranking. State lives in SharedPrefUtils under keys prefixed with the teacher id: the running
 * record under "CURRENT_TEACH_COUNT", finished records awaiting upload under "current_class_rank",
 * the latest ranking under "last_rank_data". startRecord moves any unfinished record to the
 * pending list, opens a new one and starts a repeating timer that refreshes its end time;
 * stopRecord closes it into the pending list. uploadRecords sends pending plus current records,
 * then stores the ranking, exports the pending list to a log file and clears both.
 */
package cn.alvarel.k12cloudslv1.utils;

import android.content.Context;
import android.jiang.com.library.ws_ret;

import cn.alvarel.k12cloudslv1.response.BaseModel;
import cn.alvarel.k12cloudslv1.response.DownloadRankingModel;
import cn.alvarel.k12cloudslv1.response.GradeStudentModel;
import cn.alvarel.k12cloudslv1.response.NormalCallBack;
import cn.alvarel.k12cloudslv1.response.UploadRankingModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 上课记录管理
 */
public class RankingManager {

    /**
     * volatile pairs with the double-checked locking in getInstance so no thread sees a half-built
     * instance; finishRecord sets it back to null, so the next getInstance builds a fresh manager.
     */
    private static volatile RankingManager instance = null;

    private Context context;

    private CountdownTimer timer;

    private List<UploadRankingModel.DetailsBean> pendingRanks = new ArrayList<>();

    /**
     * Ranking read from storage when uploadRecords starts; handed to the callback again if the
     * upload fails, and may be null.
     */
    private DownloadRankingModel lastRank = null;


    public RankingManager(Context context) {
        // Only the application context is kept, so the long-lived singleton does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
    }

    public static RankingManager getInstance(Context context) {
        if (instance == null) {

            synchronized (RankingManager.class) {
                if (instance == null) {
                    instance = new RankingManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 开始记录上课
     */
    public void startRecord(int classId, int courseId) {

        UploadRankingModel newRank;

        // A record still stored here was never closed by stopRecord; it moves to the pending list
        // as it stands, with the end time last written by the timer, so it is still uploaded.
        UploadRankingModel mode = getCurrentRecord();
        if (mode != null) {
            List<UploadRankingModel> tempList = getPendingRanks();
            if(tempList == null)tempList = new ArrayList<>();
            tempList.add(mode);
            clearCurrentRecord();

            String account = UserAccountManager.getInstance().getUserInfo(context).getTeacher_id()+"current_class_rank";

            SharedPrefUtils.putObject(context, account, tempList);
        }

        newRank = new UploadRankingModel();
        // Start and end time both begin as the current time; the end time then moves forward each
        // time the timer finishes.
        newRank.setGrade_id(findGradeId(classId));
        newRank.setClass_id(classId);
        newRank.setCourse_id(courseId);
        newRank.setStart_time(getStartTime());
        newRank.setEnd_time(getEndTime());
        newRank.setDetails(new ArrayList<UploadRankingModel.DetailsBean>());

        saveCurrentRecord(newRank);

        startUploadTimer(10);
    }

    private void startUploadTimer(final int interval) {


        // Cancelling the previous timer first keeps only one refresh chain running; each onFinish
        // schedules the next, so the chain ends only when stopRecord cancels it or startRecord
        // replaces it.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new CountdownTimer(interval, true);
        timer.setListener(new CountdownTimer.TimerListener() {

            @Override
            public void onTick(String timeString) {

            }

            @Override
            public void onError(String msg) {

            }

            @Override
            public void onFinish() {

                // 数据没有提交需要更新一下最新时间
                UploadRankingModel mode = getCurrentRecord();
                // The record is read from storage, updated and written back, because storage and
                // not a field holds the current record.
                if(mode != null)mode.setEnd_time(getEndTime());
                saveCurrentRecord(mode);

                //每隔interval时长，再启动
                startUploadTimer(interval);
            }
        });

    }


    private String getStartTime() {
        return formatTime(System.currentTimeMillis());
    }

    private String getEndTime() {
        return formatTime(System.currentTimeMillis());
    }

    /**
     * 结束记录上课
     */
    public void stopRecord() {

        // The end time is stamped before the record moves to the pending list; with no current
        // record nothing is stored, but the timer is still cancelled.
        UploadRankingModel mode = getCurrentRecord();
        if(mode != null){
            mode.setEnd_time(getEndTime());
            finishRecord(mode);
        }


        if(timer != null) {
            timer.cancel();
            timer = null;
        }

    }


    public void onTick(int seconds) {

    }

    /**
     * 查找班级所在的年级
     *
     * @param classId 班级id
     */
    private int findGradeId(int classId) {
        // Gives 0 when the grade list is missing, empty or has no matching class. break leaves
        // only the inner loop, so the outer loop keeps scanning and a class id listed under
        // several grades yields the last of them.
        GradeStudentModel model = UserAccountManager.getInstance().getGradeStudents(context);
        int gradeId = 0;
        if (model != null && model.getGrade_list() != null && !model.getGrade_list().isEmpty()) {
            for (GradeStudentModel.GradeListBean gradeListBean : model.getGrade_list()) {
                for (GradeStudentModel.GradeListBean.ClassListBean classListBean : gradeListBean.getClass_list()) {
                    if (classId == classListBean.getClass_id()) {
                        gradeId = gradeListBean.getGrade_id();
                        break;
                    }
                }
            }
        }
        return gradeId;
    }

    /**
     * 上课完成
     */
    private void finishRecord(UploadRankingModel newRank) {

        //现有集合查出来，再添加一个newRank
        List<UploadRankingModel> tempList = getPendingRanks();
        if(tempList == null)tempList = new ArrayList<>();
        tempList.add(newRank);

        String account = UserAccountManager.getInstance().getUserInfo(context).getTeacher_id()+"current_class_rank";

        SharedPrefUtils.putObject(context, account, tempList);
        clearCurrentRecord();

        // Dropping the singleton means the next getInstance call creates a new manager; this
        // object's timer is still cancelled by stopRecord after this returns.
        instance = null;
    }

    /**
     * 获取待上传的上课记录列表
     */
    public List<UploadRankingModel> getPendingRanks() {
        // The cast is unchecked; null means nothing is stored, and callers treat null like an
        // empty list.
        String account = UserAccountManager.getInstance().getUserInfo(context).getTeacher_id()+"current_class_rank";

        return (List<UploadRankingModel>) SharedPrefUtils.getObject(context, account);
    }

    /**
     * 是否有待上传的上课记录
     */
    public boolean hasPendingRanks() {
        List<UploadRankingModel> pendingRanks = getPendingRanks();
        return pendingRanks != null && !pendingRanks.isEmpty();
    }

    /**
     * 保存当前上课记录
     */
    private void saveCurrentRecord(UploadRankingModel newRank) {
        // The current record is stored apart from the pending list, so the timer can rewrite it
        // without touching finished records.
        String account = UserAccountManager.getInstance().getUserInfo(context).getTeacher_id()+"CURRENT_TEACH_COUNT";
        SharedPrefUtils.putObject(context, account, newRank);
    }

    /**
     * 获取当前上课记录
     */
    private UploadRankingModel getCurrentRecord() {

        String account = UserAccountManager.getInstance().getUserInfo(context).getTeacher_id()+"CURRENT_TEACH_COUNT";
        return (UploadRankingModel) SharedPrefUtils.getObject(context, account);
    }

    /**
     * 清空当前上课记录
     */
    private void clearCurrentRecord() {
        String account = UserAccountManager.getInstance().getUserInfo(context).getTeacher_id()+"CURRENT_TEACH_COUNT";
        SharedPrefUtils.remove(context, account);
    }

    /**
     * 清空待上传的上课记录
     */
    public void clearPendingRanks() {

        // Removal waits for the export Single, which reports both outcomes through onSuccess
        // because it catches its own exceptions.
        exportRanksToFile()
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    /**
                     * 将数据导出到文件成功或者失败，都要清理本地的数据
                     */
                    @Override
                    public void onSuccess(Boolean isSuccess) {

                        String account = UserAccountManager.getInstance().getUserInfo(context).getTeacher_id()+"current_class_rank";
                        SharedPrefUtils.remove(context, account);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * 保存最新一次的排行榜
     *
     * @param lastRank 最后一次的排行榜数据
     */
    public void saveLastRank(DownloadRankingModel lastRank) {
        String account = UserAccountManager.getInstance().getUserInfo(context).getTeacher_id()+"last_rank_data";
        SharedPrefUtils.putObject(context, account, lastRank);
    }

    public DownloadRankingModel getLastRank() {
        String account = UserAccountManager.getInstance().getUserInfo(context).getTeacher_id()+"last_rank_data";
        return (DownloadRankingModel) SharedPrefUtils.getObject(context, account);
    }

    /**
     * 导出数据到文件
     */
    private Single<Boolean> exportRanksToFile() {

        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) throws Exception {

                BufferedWriter writer = null;
                try {
                    // When the log directory holds more than 100 entries, its files are all
                    // deleted before writing, pruning it in one sweep rather than oldest first.
                    if (countFiles(AppFileManager.getInstance().getLogDir(context)) > 100) {
                        deleteFileTree(AppFileManager.getInstance().getLogDir(context));
                    }

                    // The file is named after the current time to the second and opened in append
                    // mode, so two exports within one second add to the same file.
                    String fileName = AppFileManager.getInstance().getLogDir(context).getPath() + "/" + formatTime(System.currentTimeMillis()) + ".txt";

                    List<UploadRankingModel> recordList = getPendingRanks();

                    if (recordList == null) { //没有就不写直接退出
                        e.onSuccess(true);
                        return;
                    }

                    // The list is written as one JSON array through the shared Gson; the writer is
                    // closed in finally, which flushes the buffered text even though onSuccess has
                    // already been sent.
                    String content = Utils.getGson().toJson(recordList);

                    FileOutputStream fos = new FileOutputStream(fileName, true);
                    writer = new BufferedWriter(new OutputStreamWriter(fos));
                    writer.write(content);
                    e.onSuccess(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onSuccess(false);
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    private void deleteFileTree(File file) {
        // Only files are deleted; directories, including the one passed in, remain with their
        // contents cleared.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteFileTree(files[i]);
            }
        } else {
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private int countFiles(File baseDir) {
        // Counts direct entries only, files and subdirectories alike; a missing path or a plain
        // file counts as 0.
        if (baseDir.exists() && baseDir.isDirectory()) {
            return baseDir.listFiles().length;
        }
        return 0;
    }

    /**
     * 转换时长
     */
    public String formatDuration(int minutes) {
        // Whole hours always appear, even 0, and minutes only when non-zero: 135 gives 2 hours and
        // 15 minutes, 120 gives 2 hours alone, 45 gives 0 hours and 45 minutes.
        StringBuffer html = new StringBuffer();
        html.append("<font size='25px' color='#00CC33'>" + minutes / 60 + "</font><font size='16px' color='#000000'> 小时</font>");
        if (minutes % 60 != 0) {
            html.append("<font size='25px' color='#00CC33'> " + minutes % 60 + "</font><font size='16px' color='#000000'> 分钟</font>");
        }
        return html.toString();
    }

    /**
     * 转换时间
     */
    public String formatTime(long milliseconds) {
        long unixTime = milliseconds;
        String ymdTime = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat outputFormatter = new SimpleDateFormat(ymdTime);
        String temp=String.valueOf(milliseconds);
        //判断是秒级还是毫秒级
        if ((""+temp).length()==13){//毫秒级
            unixTime = milliseconds;
            return outputFormatter.format(new Date(unixTime));
        }else {//秒级
            unixTime = 1000 * unixTime;
            return outputFormatter.format(new Date(unixTime));
        }
    }

    public interface RankCallback {
        void onRankLoaded(DownloadRankingModel rank);
    }

    /**
     * 将待上传的上课记录提交给服务器，刷新排行榜
     */
    public RankingManager uploadRecords(final RankCallback rankCallback) {

        // The stored ranking is delivered first and synchronously, so a caller can show something
        // before the network answers; a failure reading it is only logged.
        try {
            lastRank = getLastRank();
            if (lastRank != null && rankCallback != null) {
                rankCallback.onRankLoaded(lastRank);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        Observable.create(new ObservableOnSubscribe<DownloadRankingModel>() {
                    @Override
                    public void subscribe(final ObservableEmitter<DownloadRankingModel> emitter) {

                        try {

                            // The current record is appended to the pending list read from
                            // storage, which is not written back, so an unfinished session is
                            // uploaded without being closed. With no records at all, lesson_data
                            // is sent as an empty string.
                            List<UploadRankingModel> recordList = getPendingRanks();
                            UploadRankingModel currentMode = getCurrentRecord();
                            String lessonData = "";
                            if (currentMode == null){
                                if (recordList != null && !recordList.isEmpty())
                                    lessonData = Utils.getGson().toJson(recordList);
                            }else {

                                if (recordList == null) recordList = new ArrayList<>();
                                recordList.add(currentMode);

                                lessonData = Utils.getGson().toJson(recordList);
                            }


                            HttpRequestFactory.createApiRequest(context, "public/upload_statistics")
                                    .addHeader("k12av", "1.1")
                                    .addParams("teacher_id", UserAccountManager.getInstance().getLoginAccount(context).getUserInfoModel().getTeacher_id() + "")
                                    .addParams("lesson_data", lessonData)
                                    .execute(new NormalCallBack<BaseModel<DownloadRankingModel>>() {

                                        @Override
                                        public void onSuccess(BaseModel<DownloadRankingModel> baseModel) {
                                            // Present data ends the stream with one onNext and
                                            // onComplete; missing data, onFail, onNoData or any
                                            // exception while building the request end it with
                                            // onError instead.
                                            if (baseModel != null && baseModel.getData() != null) {
                                                emitter.onNext(baseModel.getData());
                                                emitter.onComplete();

                                            }else {
                                                emitter.onError(new Throwable());
                                            }
                                        }

                                        @Override
                                        public void onFail(ws_ret ret) {
                                            emitter.onError(new Throwable());
                                        }

                                        @Override
                                        public void onNoData(ws_ret ret) {
                                            onFail(ret);
                                        }
                                    });

                        } catch (Exception e) {
                            emitter.onError(new Throwable());
                        }
                    }

                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DownloadRankingModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DownloadRankingModel rank) {


                        // On success the ranking is stored for the next call, the pending list
                        // goes through export and removal, and the current record is cleared.
                        saveLastRank(rank);
                        clearPendingRanks();
                        clearCurrentRecord();
                        if (rankCallback != null) {
                            rankCallback.onRankLoaded(rank);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (rankCallback != null) {
                            // Falls back to the ranking read at the start, which is null when none
                            // was ever stored.
                            rankCallback.onRankLoaded(lastRank);//加载上次的数据
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });

        // Returns the static field rather than this, which is null once finishRecord has run.
        return instance;
    }
}
