/*
 * Home screen for a teacher's tablet: it loads the logged-in user's profile, builds a grid of
 * lesson-resource subjects and a grid of class-and-subject pairs, links to a PC big screen over a
 * socket, and manages a local queue of records waiting to be uploaded. Startup runs initConfig,
 * which opens the per-account database and stores server settings before loadUserInfo shows cached
 * profile data and then refreshes it from the network. Each profile load rebuilds classList and
 * beikeResources, and bindUserInfo then redraws both grids from those shared lists. Socket
 * connection state, version checks and upload-count changes arrive as EventBus events and are
 * handled on the main thread in receiverEventBus. Pending uploads are kept in uploadList, which
 * the popup dialog, the single-item upload path and the upload-all path all read and shrink
 * through deleteUpload.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.K12Application;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.common.config.ButtonConfig;
import cn.alvarel.k12cloudslv1.db.DbCore;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.HttpCacheManager;
import cn.alvarel.k12cloudslv1.db.jiaoxue.JiaoXueModel;
import cn.alvarel.k12cloudslv1.db.student.StudentDbModel;
import cn.alvarel.k12cloudslv1.event.ResultBundle;
import cn.alvarel.k12cloudslv1.fragment.LectureDetailFragment;
import cn.alvarel.k12cloudslv1.response.BaseModel;
import cn.alvarel.k12cloudslv1.response.ChatRoomIndexModel;
import cn.alvarel.k12cloudslv1.response.MainResourceModel;
import cn.alvarel.k12cloudslv1.response.NormalCallBack;
import cn.alvarel.k12cloudslv1.response.RecordTaskKeTangModel;
import cn.alvarel.k12cloudslv1.response.StudentHashModel;
import cn.alvarel.k12cloudslv1.response.StudentModel;
import cn.alvarel.k12cloudslv1.response.UpdateVersionModel;
import cn.alvarel.k12cloudslv1.response.UploadListModel;
import cn.alvarel.k12cloudslv1.response.UserAccountModel;
import cn.alvarel.k12cloudslv1.response.UserInfoModel;
import cn.alvarel.k12cloudslv1.service.ApkCallbackDownloader;
import cn.alvarel.k12cloudslv1.service.ApkDownloader;
import cn.alvarel.k12cloudslv1.service.AutoUploadLectureService;
import cn.alvarel.k12cloudslv1.service.SocketService;
import cn.alvarel.k12cloudslv1.socketsender.FileSender;
import cn.alvarel.k12cloudslv1.socketsender.FileTransferInfo;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.utils.AppFileManager;
import cn.alvarel.k12cloudslv1.utils.DisplayUtil;
import cn.alvarel.k12cloudslv1.utils.HttpRequestFactory;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.NetworkUtils;
import cn.alvarel.k12cloudslv1.utils.RankingManager;
import cn.alvarel.k12cloudslv1.utils.RegionManager;
import cn.alvarel.k12cloudslv1.utils.ResourceKeys;
import cn.alvarel.k12cloudslv1.utils.SharedPrefUtils;
import cn.alvarel.k12cloudslv1.utils.UploadHelper;
import cn.alvarel.k12cloudslv1.utils.UploadTaskManager;
import cn.alvarel.k12cloudslv1.utils.UserAccountManager;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.widget.BadgeView;
import cn.alvarel.k12cloudslv1.widget.IconTextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.jiang.android.dialog.PopupDialog;
import com.jiang.android.dialog.PopupDialogBuilder;
import com.jiang.android.pbutton.CProgressButton;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.FlowableSubscriber;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;

@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity implements View.OnClickListener {

    @ViewById(R.id.main_beike_resource_rv) RecyclerView beikeResourceRv;
    @ViewById(R.id.main_hudong_ketang_rv) RecyclerView hudongKetangRv;
    @ViewById(R.id.main_resource_layout) LinearLayout mainResourceLayout;
    @ViewById(R.id.update_layout) LinearLayout updateLayout;
    @ViewById(R.id.pc_update_tv) TextView pcUpdateTv;
    @ViewById(R.id.app_update_tv) TextView appUpdateTv;
    @ViewById(R.id.main_user_zxing) IconTextView zxingIcon;
    @ViewById(R.id.main_user_upload_layout) LinearLayout uploadLayout;
    @ViewById(R.id.main_user_icon) SimpleDraweeView userIcon;
    @ViewById(R.id.main_user_name) TextView userNameTv;
    @ViewById(R.id.main_user_school) TextView schoolNameTv;
    @ViewById(R.id.main_user_upload_count) BadgeView uploadCountBadge;
    @ViewById(R.id.connect_status_tv) TextView connectStatusTv;
    @ViewById(R.id.connect_layout) RelativeLayout connectLayout;
    @ViewById(R.id.btnLecture) ImageView lectureButton;
    /**
     * Adapter for the subject grid; initBeikeList replaces it with a new instance on every profile
     * bind.
     */
    private BaseAdapter beikeAdapter;
    /**
     * Adapter for the class grid; created once by initHudongList, which afterwards only calls
     * notifyDataSetChanged on it.
     */
    private BaseAdapter hudongAdapter;
    /**
     * Popup listing pending uploads; built anew each time the upload badge is tapped, and checked
     * for null by onStop, onBackPressed and the upload callbacks.
     */
    private PopupDialog uploadDialog;
    /**
     * Last profile bound to the screen; stays null until the first cache or network load succeeds,
     * and refreshUserInfo's error handler uses that null to decide whether to show a toast.
     */
    private UserInfoModel userInfo;

    /**
     * Subject tiles built by processUserInfo: one tile per distinct grade key, sorted by course
     * id, followed by a final exam tile with id -1 that both the binder and the click handler
     * treat specially by position.
     */
    private List<MainResourceModel> beikeResources=new ArrayList<>();
    /**
     * One entry per class-and-course pair from the profile; drives the class grid, the student
     * sync request and the teaching-time lookup.
     */
    private List<ChatRoomIndexModel> classList=new ArrayList<>();
    private SparseArray<String> courseNames=new SparseArray<>();
    /**
     * Pending upload tasks in newest-first order; item positions in the upload popup are offset by
     * one against this list because row 0 is the upload-all header.
     */
    private List<UploadListModel> uploadList=new ArrayList<>();
    /**
     * Index of the class tile last tapped; -1 until a class is chosen.
     */
    private int selectedClassIndex=-1;
    private boolean loginFromPop;
    /**
     * Static, so it outlives this activity; the scan handler and event code 402 start
     * SocketService only while it is null and otherwise call SocketService.connect(). onDestroy
     * stops the service but leaves the reference set.
     */
    public static Intent socketServiceIntent;
    /**
     * Static handler for the delayed upload-result callbacks; onDestroy removes all of its pending
     * messages.
     */
    private static Handler uiHandler=new Handler();
    /**
     * Version JSON from the latest PC version query, written to the "pc_version" preference only
     * after the PC installer finishes downloading.
     */
    private String pcVersionJson;
    private boolean hasScanResult=false;
    /**
     * Values parsed from the scanned QR JSON; scanContent also acts as a flag that
     * checkScanVersions clears after it runs once per scan.
     */
    private String scanContent,socketSsid,socketKey,socketIp,socketPort,
        socketLocalIp,socketLocalPort;
    private String appVersion;
    private String pcVersion;
    private String pcExeName;
    private long pcExeSize;
    /**
     * These two flags keep each low-version warning to one showing per activity instance: the
     * first for the pad app, the second for the PC program.
     */
    private boolean pcPadWarned=false;
    private boolean pcWarned=false;
    /**
     * Instance handler used for the delayed warning dialogs; its messages are removed first thing
     * in onDestroy.
     */
    private Handler handler=new Handler();

    /**
     * Opens the database whose file name ResourceKeys builds from the account kid and school code,
     * so each account and school pair has its own store, and turns on query logging.
     */
    private void initDb(String kid,String schoolCode){
        DbCore.init(getApplicationContext(), ResourceKeys.databaseName(kid, schoolCode));
        LogUtil.logVerbose("config db kid:"+kid+" school_code: "+schoolCode);
        DbCore.enableQueryBuilderLog();
    }


    /**
     * Stores the school code, token and the file, preview, upload and web-view hosts through
     * HttpRequestFactory so later requests and syncCookies can read them back from the given
     * context.
     */
    public static void saveConfig(Context ctx,String schoolCode,String token,String fileHost,
                                  String filePreviewUrl,String  post_up_file_url,String webHost){
        HttpRequestFactory.setSchoolCode(ctx, schoolCode);
        HttpRequestFactory.setSchoolToken(ctx, token);
        HttpRequestFactory.setFileUrl(ctx, fileHost);
        HttpRequestFactory.setPreviewUrl(ctx, filePreviewUrl);
        HttpRequestFactory.setFileUpUrl(ctx, post_up_file_url);
        HttpRequestFactory.setWebviewHost(ctx, webHost);
    }

    /**
     * The order matters: the Rx error handler and EventBus registration are set up before
     * initConfig starts any asynchronous work whose errors or events they must receive.
     */
    @Override protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Utils.hasNetworkAccess();
        initRxErrorHandler();
        EventBus.getDefault().register(this);
        // getExtras() returns null when the launching intent carries no extras; the catch then
        // leaves loginFromPop at false.
        try {
            loginFromPop=getIntent().getExtras().getBoolean("login_from_pop", false);
        }catch (Exception e){
            e.printStackTrace();
        }
        initConfig();
    }

    /**
     * Runs its body only while the "first_enter_question_package" flag is still true, clearing the
     * flag right away so the stored question packages are wiped once. The dialog appears only when
     * UploadTaskManager reports classroom answers still held locally.
     */
    private void showQuestionPackageDialog(){
        boolean isFirstEnter = SharedPrefUtils.getBoolean(this, "first_enter_question_package", true);
        if (isFirstEnter){
            SharedPrefUtils.putBoolean(this, "first_enter_question_package", false);
            DbUtil.getQuestionPackageService().deleteAll();
            if (UploadTaskManager.hasKeTangAnswers()){
                new AlertDialog.Builder(this)
                        .setMessage("由于习题包新增分课时功能，新数据将无法兼容老数据，" +
                                "请先将老数据上传至服务器或者直接删除?")
                        .setCancelable(false)
                        .setPositiveButton("去上传", new DialogInterface.OnClickListener() {
                            // Closes the prompt and simulates a tap on the upload area, which goes
                            // through onClick to onUploadListClick and opens the pending-upload
                            // popup.
                            @Override public void onClick(DialogInterface dialog, int which){
                                dialog.dismiss();
                                uploadLayout.performClick();
                            }
                        }).setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which){
                        dialog.dismiss();
                    }
                }).setNeutralButton("直接删除", new DialogInterface.OnClickListener() {
                    // Leaves the local classroom data in place only if the user picks another
                    // button; this choice wipes it through deleteQuestionPackage.
                    @Override public void onClick(DialogInterface dialog, int which){
                        dialog.dismiss();
                        deleteQuestionPackage();
                    }
                }).create().show();
            }

        }

    }

    /**
     * Removes local classroom answer data with UploadTaskManager.deleteKeTangData on an io thread,
     * then closes the waiting dialog and resets the first-entry flag to false on the main thread.
     */
    private void deleteQuestionPackage(){
        showWaitingDialog();
      Single.create(new SingleOnSubscribe<String>() {
          @Override
          public void subscribe(SingleEmitter<String> emitter){
              try {
                  UploadTaskManager.deleteKeTangData();
                  emitter.onSuccess("1");
              }catch (Exception ex){
                  ex.printStackTrace();
                  emitter.onError(ex);
              }
          }
      }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<String>() {
          @Override
          public void onSubscribe(Disposable disposable){
          }

          @Override
          public void onSuccess(String result){
              handleDeleteDone(result);
          }

          public void handleDeleteDone(String result){
              dismissProgressDialog();
              showToast("删除成功");
              SharedPrefUtils.putBoolean(MainActivity.this, "first_enter_question_package", false);
          }

          @Override
          public void onError(Throwable e){
              dismissProgressDialog();
              showToast("删除成功");
              e.printStackTrace();
              SharedPrefUtils.putBoolean(MainActivity.this, "first_enter_question_package", false);
          }
      });
    }

    /**
     * Updates the connection label on every return to the screen, because the socket may have
     * connected or dropped while another activity was in front.
     */
    @Override protected void onResume(){
        if (SocketSender.getInstance().isConnected()){
            connectStatusTv.setText("已连接");
        }else {
            connectStatusTv.setText("未连接");
        }
        super.onResume();
    }

    /**
     * Runs once the annotated views are bound. It first checks for unsynced lectures, then reveals
     * the update strip only for whichever of the pad and PC versions appears out of date.
     */
    @AfterViews void initViews(){
        checkUnsyncedLectures();
        updateLayout.setVisibility(View.GONE);
        // 检测Pad版本
        if (SharedPrefUtils.getInt(this, "pc_pad_version", 0) >  Utils.getVersionCode(this)){
            updateLayout.setVisibility(View.VISIBLE);
            appUpdateTv.setVisibility(View.VISIBLE);
            appUpdateTv.setClickable(true);
            appUpdateTv.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view){
                    checkAppVersion();
                }
            });
        }
        connectLayout.setOnClickListener(this);
        lectureButton.setOnClickListener(this);
        try {
            // 检测PC版本
            String str = SharedPrefUtils.getString(this, "pc_version", "0.0");
            String pc_version = str.equals("0.0")?"0.0":new JSONObject(str).optString("version");
            // Compares the PC version reported by the last scan ("pc_pc_version") against the
            // downloaded installer version; a null Boolean result would throw on unboxing, and the
            // catch below then keeps the PC link hidden.
            Boolean needUpdate = Utils.compareVersion(SharedPrefUtils.getString(this,
                    "pc_pc_version", "0.0"),pc_version);
            if (needUpdate){
                updateLayout.setVisibility(View.VISIBLE);
                pcUpdateTv.setVisibility(View.VISIBLE);
                pcUpdateTv.setClickable(true);
                pcUpdateTv.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view){
                        checkPcVersion();
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Offline use is stopped early with a toast; otherwise the latest-version endpoint is queried
     * with id "3" and the reply is passed to handleAppVersion.
     */
    private void checkAppVersion(){
        if (Utils.getNetworkType(this) == Utils.NetWork_Type.NO){
            showToast("网络无法连接");
            return;
        }
        showWaitingDialog();
        String url="https://api.service.example/v1/general/version_last";
        HttpRequestFactory.createUrlRequest(this, url)
            .addParams("id", "3")
            .build()
            .execute(new NormalCallBack<BaseModel<UpdateVersionModel>>() {
                @Override public void onSuccess(BaseModel<UpdateVersionModel> response){
                    handleVersionResponse(response);
                }

                public void handleVersionResponse(BaseModel<UpdateVersionModel> response){
                    dismissProgressDialog();
                    LogUtil.logVerbose("success check version:" + response.getData().toString());
                    handleAppVersion(response.getData());
                }

                @Override public void onFail(ws_ret ret){
                    dismissProgressDialog();
                    LogUtil.logVerbose("failed check version:" + ret.getMsg());
                }
            });
    }

    private void handleAppVersion(UpdateVersionModel updateVersionModel){
        int vrc=Utils.getVersionCode(this);
        LogUtil.logVerbose("vresion code:" + vrc);
        if (updateVersionModel.getNumber() > vrc &&
            !TextUtils.isEmpty(updateVersionModel.getDownload()) &&
            updateVersionModel.getDownload().startsWith("https://")){
            // A mandatory value of exactly 1 makes the update forced; any other value makes it
            // optional. The flag is only passed on to ApkDownloader.
            if (updateVersionModel.getMandatory() == 1){
                // 强制更新应用
                showAppUpdateDialog(updateVersionModel.getDownload(), true, updateVersionModel.getVersion());
            }else {
                // 询问更新
                showAppUpdateDialog(updateVersionModel.getDownload(), false, updateVersionModel.getVersion());
            }
        }
    }



    /**
     * The dialog cannot be dismissed by back or by touching outside, so the user must pick cancel
     * or update; update hands the URL, app name and mandatory flag to ApkDownloader.
     */
    private void showAppUpdateDialog(final String url,final boolean mandatory,String
            version){
        AlertDialog.Builder builder=new AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage("发现新版本,版本号:" + version);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which){
                dialog.dismiss();
            }
        });
        AlertDialog dialog=builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog,
                                          int which){
                new ApkDownloader(MainActivity.this, url, getString(R.string.app_name), mandatory).start();
            }
        }).create();
        dialog.setCancelable(false);
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Same endpoint as checkAppVersion but with id "5"; unlike that method it does not check the
     * network type first, and a failure only closes the waiting dialog.
     */
    private void checkPcVersion(){
        showWaitingDialog();
        String url="https://api.service.example/v1/general/version_last";
        HttpRequestFactory.createUrlRequest(this, url)
            .addParams("id", "5")
            .build()
            .execute(new NormalCallBack<BaseModel<UpdateVersionModel>>() {
                @Override public void onSuccess(BaseModel<UpdateVersionModel> response){
                    handlePcVersionResponse(response);
                }

                public void handlePcVersionResponse(BaseModel<UpdateVersionModel> response){
                    dismissProgressDialog();
                    LogUtil.logVerbose("Loginactivity " + "" + "UpdateVersionModel = " + response.getData().toString());
                    String newVersion=response.getData().getVersion();
                    final String newUrl=response.getData().getDownload();
                    String oldVersion=SharedPrefUtils.getString(MainActivity.this, "pc_version", "0.0");
                    LogUtil.logVerbose("oldString = " + oldVersion + " newVersion = " + newVersion);
                    // Kept so the download callback can save exactly this version JSON once the
                    // file has arrived, not before.
                    pcVersionJson=response.getData().toString();
                    // The preference defaults to "0.0", so this branch is skipped only when an
                    // empty string has been stored; then the download is offered without comparing
                    // versions.
                    if (!TextUtils.isEmpty(oldVersion)){
                        try {
                            // "0.0" is passed through as is, while a stored JSON string is reduced
                            // to its "version" field before Utils.isVersionNewer compares it with
                            // the server's version.
                            String jsonStr=oldVersion.equals("0.0")?"0.0":new JSONObject(oldVersion).optString("version");
                            if (Utils.isVersionNewer(jsonStr, newVersion)){
                                // 询问更新
                                showPcUpdateDialog(newUrl, true, newVersion);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else {
                        // 下载PC
                        showPcUpdateDialog(newUrl, true, newVersion);
                    }
                }

                @Override public void onFail(ws_ret ret){
                    dismissProgressDialog();
                }
            });
    }

    /**
     * Downloads the PC installer through ApkCallbackDownloader under a name built from the
     * version, for example version "2.1" gives "互动课堂PC端2.1.exe".
     */
    private void showPcUpdateDialog(final String newUrl,final boolean mandatory,final String newVersion){
        AlertDialog.Builder builder=new AlertDialog.Builder(this)
            .setTitle(getString(R.string.app_name))
            .setMessage("发现互动课堂PC新版本,版本号:" + newVersion + "," + "是否确认下载?");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which){
                dialog.dismiss();
            }
        });
        final AlertDialog dialog=builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override public void onClick(final DialogInterface dialog,
                                          int which){
                ApkCallbackDownloader task=new ApkCallbackDownloader(MainActivity.this, newUrl, "互动课堂PC端" + "" + newVersion + ".exe", mandatory);
                task.setCallback(new ApkCallbackDownloader.DownloadCallback() {
                    // On success the saved path feeds openPcInstaller later, the version JSON
                    // becomes the new "pc_version" baseline for the next comparison, and the PC
                    // update link is hidden.
                    @Override public void onDownloadSucceeded(String s){
                        dialog.dismiss();
                        LogUtil.logVerbose("pcEXEPath = " + s);
                        SharedPrefUtils.putString(MainActivity.this, "pc_exe_path", s);
                        SharedPrefUtils.putString(MainActivity.this, "pc_version", pcVersionJson);
                        pcUpdateTv.setVisibility(View.GONE);   // 隐藏 pc 更新的文件内容
                        showToast("互动课堂PC端下载完成");
                    }

                    @Override public void onDownloadFailed(){

                        dialog.dismiss();
                        showToast("互动课堂PC端下载失败");
                    }
                });
                task.start();
            }
        }).create();
        dialog.setCancelable(false);
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Clears any earlier plugin hooks, then installs a global handler that only logs, so errors
     * RxJava cannot deliver to a subscriber, such as those arriving after a stream is disposed,
     * are logged instead of reaching the thread's uncaught-exception handler.
     */
    private void initRxErrorHandler(){
        RxJavaPlugins.reset();
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override public void accept(Throwable throwable){
                handleRxError(throwable);
            }

            public void handleRxError(Throwable e){
                LogUtil.logInfo("RxJavaPlugins:" + e.getMessage());
            }
        });
    }

    /**
     * Every value comes from the stored login account. The database and request settings must be
     * in place before loadUserInfo, whose requests and cookie sync read the school code, token and
     * hosts back from HttpRequestFactory.
     */
    private void initConfig(){
        String accountName=UserAccountManager.getInstance().getLoginAccount(getApplicationContext()).getKid();
        initDb(accountName, UserAccountManager.getInstance().getLoginAccount(getApplicationContext()).getRelationListEntity().getSchool_code());
        saveConfig(this,UserAccountManager.getInstance().getLoginAccount(
                getApplicationContext()).getRelationListEntity().getSchool_code(),
                UserAccountManager.getInstance().getLoginAccount(getApplicationContext())
                        .getRelationListEntity().getSchool_token(),
                UserAccountManager.getInstance().getLoginAccount(getApplicationContext())
                        .getCommonInfoModel().getFileUrl(),UserAccountManager.getInstance().getLoginAccount(getApplicationContext())
                .getCommonInfoModel().getPreviewUrl(),UserAccountManager.getInstance().getLoginAccount(getApplicationContext())
                .getCommonInfoModel().getFileUpUrl(),UserAccountManager.getInstance().getLoginAccount(getApplicationContext())
                .getCommonInfoModel().getWebViewHost());
        loadUserInfo();
    }

    /**
     * Sends the distinct class ids from classList to "public/class_student" and rewrites the local
     * student table from the reply. Work starts on an io thread and the subscription is dropped
     * when the activity is destroyed.
     */
    private void loadClassStudents(){
        Single.create(new SingleOnSubscribe<List<StudentDbModel>>() {
            @Override public void subscribe(final SingleEmitter<List<StudentDbModel>> emitter){
                // Without network the Single fails at once with the localized "network
                // unavailable" text; the observer only logs it.
                if (!Utils.hasNetworkAccess()){
                    emitter.onError(new Throwable(MainActivity.this.getString(R.string.net_cannot_available)));
                    return;
                }
                // classList has one entry per class-and-course pair, so a class teaching two
                // subjects appears twice; containsStudent keeps its id only once. For ids 5, 5, 8
                // the body is two entries, 5 and 8. An empty class list sends "[]".
                List<StudentHashModel> studentHashModels=new ArrayList<>();
                String jsonResult="[]";
                if (classList!=null&&classList.size()>0){
                    for (int i=0;i<classList.size();i++){
                        int classId=classList.get(i).getId();
                        if (!MainActivity.this.containsStudent(studentHashModels,
                                classId)){
                            studentHashModels.add(new StudentHashModel(classId));
                        }
                    }
                    jsonResult=OkHttpTask.getInstance().getmGson().toJson
                            (studentHashModels);
                }
                LogUtil.logVerbose("result json hash:" + jsonResult);
                HttpRequestFactory.createRawRequest(MainActivity.this,
                        "public/class_student").addHeader("k12av"
                        , "1.1")
                        .addParams("class_data",jsonResult)
                        .build()
                        .execute(new NormalCallBack<BaseModel<StudentModel>>() {
                            @Override public void onAfter(){
                                super.onAfter();
                            }

                            @Override public void onSuccess(BaseModel<StudentModel> response){
                                handleStudentResponse(response);
                            }

                            public void handleStudentResponse(BaseModel<StudentModel> response){
                                LogUtil.logWarning("class_data = " + response);
                                // An empty or missing class list in the reply returns before
                                // anything is deleted, so the existing student rows stay and
                                // nothing is emitted.
                                if (response.getData() == null || response.getData().getClassX() == null||response
                                        .getData().getClassX().size()==0){
                                    return;
                                }
                                // The table is cleared before rebuilding, so students removed on
                                // the server also disappear locally.
                                DbUtil.getStudentService().deleteAll();
                                List<StudentDbModel> dbModels=new ArrayList<>();
                                int ct=0;
                                for (int i=0;i<response.getData().getClassX().size();i++){
                                    int classId=response.getData().getClassX().get(i).getId();
                                    for (int j=0;j<response.getData().getClassX().get(i).getStudent().size();j++){
                                        StudentModel.ClassBean.StudentBean studentBean=response.getData
                                                ().getClassX().get(i).getStudent().get(j);
                                        // Students with sequence number "00" are left out of the
                                        // stored list.
                                        if ("00".equals(studentBean.getSequence_no()))continue;
                                        StudentDbModel studentDbModel=new StudentDbModel();
                                        studentDbModel.setClass_id(classId);
                                        // Local row ids are a running counter across all classes
                                        // starting at 1, not server ids, so they change on each
                                        // sync; the server id goes into student_id.
                                        studentDbModel.setId((long) ++ct);
                                        studentDbModel.setDevice_sn(studentBean.getDevice_sn());
                                        String no=studentBean.getSequence_no();
                                        // A missing sequence number becomes "empty" plus the
                                        // student's server id, e.g. id 42 gives "empty42", so
                                        // every stored row still has a non-empty and distinct
                                        // value.
                                        if (TextUtils.isEmpty(no)){
                                            no="empty" + studentBean.getId();
                                        }
                                        studentDbModel.setSequence_no(no);
                                        studentDbModel.setUser_id(studentBean.getUser_id());
                                        studentDbModel.setName(studentBean.getName());
                                        studentDbModel.setStudent_id(studentBean.getId());
                                        dbModels.add(studentDbModel);
                                    }
                                }
                                DbUtil.getStudentService().saveOrUpdate(dbModels);
                                emitter.onSuccess(dbModels);
                            }

                            @Override public void onFail(ws_ret ret){
                                emitter.onError(new Throwable(ret.getMsg()));
                            }

                            @Override public void onNoData(ws_ret ret){
                                // A reply with no data is treated as a failure and becomes a
                                // Single error with the response message.
                                onFail(ret);
                            }
                        });
            }
        })
        .compose(bindUntilEvent(ActivityEvent.DESTROY))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleObserver<List<StudentDbModel>>() {
            @Override public void onSubscribe(Disposable disposable){
            }

            @Override public void onSuccess(List<StudentDbModel> students){
                handleStudents(students);
            }

            @Override public void onError(Throwable throwable){
                LogUtil.logVerbose(" main activity error: " + throwable.toString());
            }

            public void handleStudents(List<StudentDbModel> students){
            }
        });
    }

    /**
     * 用来同步cookies 凭据
     */
    private void syncCookies(){
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager=CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            cookieManager.setCookie(HttpRequestFactory.getWebviewHost(this), "k12code=" + HttpRequestFactory.getSchoolCode(this));
            CookieSyncManager.getInstance().sync();
            cookieManager.setCookie(HttpRequestFactory.getWebviewHost(this), "k12token=" + HttpRequestFactory.getSchoolToken(this));
            CookieSyncManager.getInstance().sync();
    }

    /**
     * Linear search for a class id in the request list; an empty or null list returns false
     * straight away.
     */
    private boolean containsStudent(List<StudentHashModel> hashList,int classId){
        if (hashList==null||hashList.size()==0)return false;
        for (int j=0;j<hashList.size();j++){
            if (classId==hashList.get(j).getId()){
                return true;
            }
        }
        return false;
    }

    // 加载用户信息
    void loadUserInfo(){
        syncCookies();
        // Registers the labels for the progress-button states before any upload row is drawn with
        // CProgressButton.
        CProgressButton.initLabels(ButtonConfig.PROGRESS_STATES);
        Single<UserInfoModel> resourceObservable=HttpCacheManager.getInstance().<UserInfoModel>query("user/info").map(new Function<UserInfoModel, UserInfoModel>() {
            @Override public UserInfoModel apply(UserInfoModel userInfoModel){
                return cacheUserInfo(userInfoModel);
            }

            // Runs inside map, off the main thread, so classList and beikeResources are rebuilt
            // before the main-thread observer binds them.
            public UserInfoModel cacheUserInfo(UserInfoModel userInfoModel){
                processUserInfo(userInfoModel);
                return userInfoModel;
            }
        });
        resourceObservable
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SingleObserver<UserInfoModel>() {
                @Override public void onSubscribe(Disposable disposable){
                }

                @Override public void onSuccess(UserInfoModel userInfoModel){
                    handleUserInfo(userInfoModel);
                }

                @Override public void onError(Throwable throwable){
                    refreshUserInfo();
                }

                public void handleUserInfo(UserInfoModel userInfoModel){
                    userInfo=userInfoModel;
                    bindUserInfo();
                    refreshUserInfo();
                }
            });

        // Started on each profile load regardless of whether the cache read succeeds.
        AutoUploadLectureService.start(this);
    }

    /**
     * Redraws everything that depends on the profile. The badge count comes from
     * UploadTaskManager.cleanInvalidTasks, the student sync and teaching-time lookup run again,
     * and click listeners are attached only now, so the avatar, scan icon and upload area do
     * nothing until a profile has loaded once.
     */
    private void bindUserInfo(){
        setUploadCount(UploadTaskManager.cleanInvalidTasks());
        loadClassStudents();
        initBeikeList();
        loadJiaoxueTimes();
        RoundingParams params=new RoundingParams();
        params.setRoundAsCircle(true);
        userIcon.getHierarchy().setRoundingParams(params);
        Utils.loadImageAuto(userIcon, Utils.resolveUrl(this, userInfo.getAvatar()));
        userNameTv.setText(userInfo.getName());
        schoolNameTv.setText(userInfo.getSchool_name());
        zxingIcon.setClickable(true);
        zxingIcon.setOnClickListener(this);
        uploadLayout.setClickable(true);
        uploadLayout.setOnClickListener(this);
        userIcon.setClickable(true);
        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view){
                // Opens DialogActivity with bundle type 104 inside the extra bundle; the meaning
                // of the type is decided by DialogActivity.
                Bundle bundle=new Bundle();
                bundle.putInt("bundle_type",104);
                DialogActivity_.intentBuilder(MainActivity.this).extra("bundle_extra",bundle).start();
            }
        });
    }

    /**
     * Saves the profile, then rebuilds classList and beikeResources from scratch. Each class's
     * courses give one classList entry per course and at most one subject tile per grade key.
     */
    private void processUserInfo(UserInfoModel userInfoModel){
        UserAccountManager.getInstance().saveUserInfo(this, userInfoModel);
        classList.clear();
        beikeResources.clear();
        SparseArray<String> gradeKeys=new SparseArray<>();
        for (int i=0;i<userInfoModel.getClassX().size();i++){
            for (int j=0;j<userInfoModel.getClassX().get(i).getCourse().size();j++){
                int id=userInfoModel.getClassX().get(i).getCourse().get(j).getId();
                String name=userInfoModel.getClassX().get(i).getCourse().get(j).getName();
                // For course ids below 41 only the text before the first "(" is kept, so "Math(A)"
                // with id 12 becomes "Math"; ids of 41 or more keep the full name.
                String course_name=id<41?name.split("\\(")[0]:name;
                String key=ResourceKeys.normalizeGradeText(id);
                // The key from ResourceKeys must parse as an integer; any other value throws
                // NumberFormatException, which ends this map step and sends the stream to its
                // error path.
                int gradeId=Integer.valueOf(key);
                // The first course name seen for a grade key wins; later courses mapping to the
                // same key are ignored for the tiles but still added to classList.
                if (gradeKeys.get(gradeId)==null){
                    gradeKeys.append(gradeId, course_name);
                }
                classList.add(new ChatRoomIndexModel(userInfoModel.getClassX().get(i).getId(),
                        userInfoModel.getClassX().get(i).getName(),
                        userInfoModel.getClassX().get(i).getGrade_name(),
                        id, name));
            }
        }
        // SparseArray keeps its keys in ascending order, so tiles come out ordered by key before
        // the explicit sort by course id.
        for (int j=0;j<gradeKeys.size();j++){
            beikeResources.add(new MainResourceModel(gradeKeys.keyAt(j),gradeKeys.valueAt(j)));
        }
        Collections.sort(beikeResources, new Comparator<Object>() {
            @Override public int compare(Object first, Object other){
                return compareResources((MainResourceModel) first, (MainResourceModel) other);
            }

            // Plain ascending order by course id: a larger id gives 1, an equal one 0, a smaller
            // one -1.
            public int compareResources(MainResourceModel first,MainResourceModel other){
                int result=0;
                if (first.getCourse_id() > other.getCourse_id()){
                    result=1;
                }else if (first.getCourse_id() == other.getCourse_id()){
                    result=0;
                }else {
                    result=-1;
                }
                return result;
            }
        });
        // Added after sorting so the exam tile always ends up last, which the grid binder and
        // click handler rely on when they compare the position with size minus one.
        beikeResources.add(new MainResourceModel(-1, "考试"));
    }

    /**
     * A new launch intent for this already running activity refreshes the profile from the
     * network.
     */
    @Override protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        refreshUserInfo();
    }

    /**
     * Fetches "user/info" from the server, reprocesses it, writes it back to the cache and updates
     * the stored account entry, then binds the result on the main thread. The subscription ends
     * when the activity is destroyed.
     */
    private void refreshUserInfo(){
        Single<UserInfoModel> networkObservable=Single.create(new SingleOnSubscribe<UserInfoModel>() {
            @Override public void subscribe(final SingleEmitter<UserInfoModel> emitter){
                if (!Utils.hasNetworkAccess()){
                    emitter.onError(new Throwable(" initUserInfo net can not available"));
                    return;
                }
                HttpRequestFactory.createRawRequest(MainActivity.this, "user/info")
                        .addHeader("k12av", "1.1")
                        .execute(new NormalCallBack<BaseModel<UserInfoModel>>() {
                            @Override public void onAfter(){
                                super.onAfter();
                            }

                            @Override public void onSuccess(BaseModel<UserInfoModel> response){
                                handleUserResponse(response);
                            }

                            public void handleUserResponse(BaseModel<UserInfoModel> response){
                                if (response!=null&&response.getData()!=null){
                                    emitter.onSuccess(response.getData());
                                    return;
                                }
                                // A reply without data counts as a failure so the observer's error
                                // branch decides whether to show it.
                                emitter.onError(new Throwable("data is null"));
                            }

                            @Override public void onFail(ws_ret ret){
                                emitter.onError(new Throwable(ret.getMsg()));
                            }

                            @Override public void onNoData(ws_ret ret){
                                emitter.onError(new Throwable(ret.getMsg()));
                            }
                        });
            }
        }).map(new Function<UserInfoModel, UserInfoModel>() {
            @Override public UserInfoModel apply(final UserInfoModel userInfoModel){
                return cacheUserInfo(userInfoModel);
            }

            public UserInfoModel cacheUserInfo(final UserInfoModel userInfoModel){
                processUserInfo(userInfoModel);
                // The cache write is fired and not awaited, so binding does not wait for the save
                // to finish.
                HttpCacheManager.getInstance().save("user/info", userInfoModel, null).subscribe();
                return userInfoModel;
            }
        }).map(new Function<UserInfoModel, UserInfoModel>() {
            @Override public UserInfoModel apply(UserInfoModel userInfoModel){
                return updateStoredAccount(userInfoModel);
            }

            // Copies the fresh name, avatar and sex onto every saved account whose kid matches the
            // logged-in account, so account lists elsewhere show the current profile.
            public UserInfoModel updateStoredAccount(UserInfoModel userInfoModel){
                List<UserAccountModel> userAccountModelList=UserAccountManager.getInstance().getAccounts(MainActivity.this);
                for (int i=0;i<userAccountModelList.size();i++){
                    if (userAccountModelList.get(i).getKid().equals(UserAccountManager.getInstance().getLoginAccount(MainActivity.this).getKid())){
                        userAccountModelList.get(i).setLoginId(userInfoModel.getName());
                        userAccountModelList.get(i).setUserIcon(userInfoModel.getAvatar());
                        userAccountModelList.get(i).setSex(userInfoModel.getSex());
                        UserAccountManager.getInstance().saveAccount(MainActivity.this, userAccountModelList.get(i));
                    }
                }
                return userInfoModel;
            }
        });
        networkObservable.compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<UserInfoModel>() {
            @Override public void onSubscribe(Disposable disposable){
            }

            @Override public void onSuccess(UserInfoModel userInfoModel){
                handleUserInfo(userInfoModel);
            }

            // The message is shown only when no profile has been bound yet; once a cached or
            // earlier profile is on screen, refresh failures are logged and the screen keeps the
            // older data.
            @Override public void onError(Throwable throwable){
                if (userInfo==null){
                    if (!TextUtils.isEmpty(throwable.getMessage())){
                        showToast(throwable.getMessage());
                    }
                }else {
                    LogUtil.logVerbose("main activity error:" + throwable.toString());
                }
            }

            public void handleUserInfo(UserInfoModel userInfoModel){
                userInfo=userInfoModel;
                bindUserInfo();
                AppFileManager.getInstance().getFileDir(MainActivity.this);
            }
        });
    }

    /**
     * Sets up the four-column subject grid over beikeResources. Every position except the last
     * gets a colored tile; the last is the exam tile with its own icon, colors and background.
     */
    private void initBeikeList(){
        GridLayoutManager layoutManager=new GridLayoutManager(this,4);
        layoutManager.setAutoMeasureEnabled(true);
        beikeAdapter=new BaseAdapter() {
            @Override public void onBindItem(BaseViewHolder viewHolder,int position){
                IconTextView iconView=(IconTextView)viewHolder.findView(R.id.item_beike_icon);
                // Positions below size minus one are subject tiles whose background color is
                // picked by getResourceDrawable and whose icon text comes from
                // Utils.getSubjectName.
                if (position<beikeResources.size()-1){
                    viewHolder.setText(R.id.item_beike_title, beikeResources.get(position).getCourse_name())
                            .setBackground(R.id.main_resource_layout
                                    , getResourceDrawable(position));
                    iconView.setText(Utils.getSubjectName(MainActivity.this,
                            beikeResources.get(position).getCourse_id()));
                }else {
                    viewHolder.setText(R.id.item_beike_title,
                            beikeResources.get(position).getCourse_name())
                            .setTextColor(R.id.item_beike_title,
                                    ContextCompat.getColor(MainActivity.this, R.color._4a4a4a))
                            .setText(R.id.item_beike_icon,
                                    getString(R.string.icon_xitiku))
                            .setTextColor(R.id.item_beike_icon,
                            ContextCompat.getColor(MainActivity.this,R.color._007AFF))
                            .setBackground(R.id.main_resource_layout,
                                    ContextCompat.getDrawable(MainActivity.this, R.drawable.selector_login_usersbg));
                }
            }

            @Override public int getViewType(int position){
                return R.layout.item_beike_resource_main;
            }

            @Override public int getItemCount(){
                return beikeResources.size();
            }

            @Override public boolean isClickEnabled(){
                return true;
            }

            @Override public void onItemClick(View mView,int position){
                super.onItemClick(mView,position);
                // While the first-entry flag is still true and the installed version code is
                // exactly 11, a tap only opens the question-package prompt and does not navigate.
                boolean isFirstEnter=SharedPrefUtils.getBoolean(MainActivity.this,"first_enter_question_package",true);
                int vrsCode=Utils.getVersionCode(MainActivity.this);
                if (isFirstEnter&&vrsCode==11){
                    showQuestionPackageDialog();
                    return;
                }
                // Subject tiles open LeftNavigationActivity and the last tile opens
                // YueJuanActivity; both get the tile's course id and name, which is -1 and "考试"
                // for the exam tile.
                if (position < beikeResources.size() - 1){
                    LeftNavigationActivity_.createIntentBuilder(MainActivity.this)
                            .extra("course_id", beikeResources.get(position).getCourse_id())
                            .extra("course_name", beikeResources.get(position).getCourse_name())
                            .start();
                }else {
                    YueJuanActivity_.intentBuilder(MainActivity.this).extra("course_id",
                            beikeResources.get(position).getCourse_id())
                            .extra("course_name", beikeResources.get(position).getCourse_name())
                            .start();
                }
            }
        };
        beikeResourceRv.setLayoutManager(layoutManager);
        beikeResourceRv.setAdapter(beikeAdapter);
    }

    /**
     * Cycles four colors through position % 4: 0 blue, 1 red, 2 orange, 3 green, so position 5
     * gets red. Non-negative positions never reach the default branch.
     */
    private Drawable getResourceDrawable(int position){
        Drawable drawable=null;
        switch (position%4){
            case 0:
              drawable=ContextCompat.getDrawable(this, R.drawable.selector_shadow_blue);
                break;
            case 1:
                drawable=ContextCompat.getDrawable(this, R.drawable.selector_shadow_red);
                break;
            case 2:
                drawable=ContextCompat.getDrawable(this, R.drawable.selector_shadow_orange);
                break;
            case 3:
                drawable=ContextCompat.getDrawable(this, R.drawable.selector_shadow_green);
                break;
            default:
                drawable=ContextCompat.getDrawable(this, R.drawable.selector_shadow_green);
                break;
        }
        return drawable;
    }

    /**
     * Copies each class's stored teaching time, looked up by a key built from the class id and
     * subject id, onto its classList entry, then shows the class grid. Both the success and the
     * error path go on to initHudongList, so the grid still appears if the lookup throws.
     */
    private void loadJiaoxueTimes(){
        courseNames.clear();
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override public void subscribe(SingleEmitter<Boolean> emitter){
                try {
                    for (int i=0;i<classList.size();i++){
                        String concatKey=ResourceKeys.concatTwoInts(classList.get(i).getId(),
                                classList.get(i).getXuekeid());
                        // No stored record leaves that entry's time as it was.
                        JiaoXueModel jiaoXueModel=DbUtil.getJiaoXueService().query(concatKey);
                        if (jiaoXueModel!=null){
                            classList.get(i).setTime(jiaoXueModel.getTime());
                        }
                    }
                    emitter.onSuccess(true);
                }catch (Exception e){
                    emitter.onError(e);
                }
            }
        }).observeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Boolean>() {
            @Override public void onSubscribe(Disposable disposable){
            }

            @Override public void onSuccess(Boolean result){
               handleJiaoxueTimes(result);
            }

            @Override public void onError(Throwable throwable){
                initHudongList();
            }

            public void handleJiaoxueTimes(Boolean result){
                initHudongList();
            }
        });
    }


    /**
     * Builds the class grid on first use; later calls only refresh it, because classList is
     * cleared and refilled in place and the same adapter keeps reading it.
     */
    private void initHudongList(){
        if (hudongAdapter==null){
            GridLayoutManager layoutManager=new GridLayoutManager(this,4);
            layoutManager.setAutoMeasureEnabled(true);
            hudongAdapter=new BaseAdapter() {
                @Override public void onBindItem(BaseViewHolder viewHolder,int position){
                    viewHolder.setText(R.id.item_hudong_class, classList.get(position).getGradle_name() + classList.get(position).getName());
                    viewHolder.setText(R.id.item_hudong_xueke, classList.get(position).getXuekename());
                    TextView timeView=(TextView)viewHolder.findView(R.id.item_hudong_time);
                    // INVISIBLE rather than GONE keeps the time line's space, so tiles with and
                    // without a time stay the same height.
                    if (TextUtils.isEmpty(classList.get(position).getTime())){
                        timeView.setVisibility(View.INVISIBLE);
                    }else {
                        timeView.setVisibility(View.VISIBLE);
                        timeView.setText(classList.get(position).getTime());
                    }
                }

                @Override public int getViewType(int position){
                    return R.layout.item_hudong_ketang_main;
                }

                @Override public int getItemCount(){
                    return classList.size();
                }

                @Override public boolean isClickEnabled(){
                    return true;
                }

                @Override public void onItemClick(View mView,int position){
                    super.onItemClick(mView,position);
                    boolean isFirstEnter=SharedPrefUtils.getBoolean(MainActivity.this,"first_enter_question_package",true);
                    int vrsCode=Utils.getVersionCode(MainActivity.this);
                    // Same question-package gate as the subject grid: with the flag still true and
                    // version code 11, the tap only opens the prompt.
                    if (isFirstEnter&&vrsCode==11){
                        showQuestionPackageDialog();
                        return;
                    }
                    selectedClassIndex=position;
                    if (!RegionManager.getInstance().getCurrentRegion(MainActivity.this).getRegionName().equals("dev(debug显示)")){
                    }
                    // Ranking recording for the chosen class and subject starts only while
                    // SocketService reports a connection.
                    if (SocketService.connected){
                       RankingManager.getInstance(MainActivity.this).startRecord(classList.get(position).getId(), classList.get(position).getXuekeid());
                    }
                    // The class name passed on is the grade name followed by the class name,
                    // matching the tile text.
                    RightNavigationActivity_.newIntentBuilder(MainActivity.this)
                            .extra("class_name", classList.get(position).getGradle_name() + classList.get(position).getName())
                            .extra("xueke_name", classList.get(position).getXuekename())
                            .extra("class_id", classList.get(position).getId())
                            .extra("course_id", classList.get(position).getXuekeid())
                            .start();
                }
            };
            hudongKetangRv.setLayoutManager(layoutManager);
            hudongKetangRv.setAdapter(hudongAdapter);
        }else {
            hudongAdapter.notifyDataSetChanged();
        }

    }

    /**
     * The upload popup is dismissed whenever the activity stops.
     */
    @Override protected void onStop(){
        if (uploadDialog!=null){
            uploadDialog.dismiss();
        }
        super.onStop();
    }

    /**
     * Back first closes a visible upload popup; only when none is showing does it leave the
     * activity.
     */
    @Override public void onBackPressed(){
        if (uploadDialog!=null&&uploadDialog.getDialog().isShowing()){
            uploadDialog.dismiss();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Tears down the PC link: it sends a close packet, clears the shared maps on the application
     * object, stops the socket service, forgets the saved scan host and unregisters from EventBus.
     * Pending handler messages are removed so no delayed dialog or upload callback runs after
     * destruction.
     */
    @Override protected void onDestroy(){
        handler.removeCallbacksAndMessages(null);
        // 发送关闭连接
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("close",1);
            // Packets are a SocketHead followed by the UTF-8 JSON body; the length field must be
            // the body's UTF-8 byte count, which is why the body is encoded once to measure it and
            // again to send it.
            SocketHead socketHead=new SocketHead("30",1,jsonObject.toString().getBytes
                    ("utf-8").length,1);
            SocketSender.getInstance().sendBytes(Utils.concatBytes(new byte[][]{socketHead.getHeadByte
                    (),jsonObject.toString().getBytes("utf-8")}));
        }catch (Exception e){
            e.printStackTrace();
        }
        K12Application.getInstance().extraMap.clear();
        K12Application.getInstance().countMap.clear();
        K12Application.getInstance().cacheMap.clear();
        K12Application.getInstance().questionTypeMap.clear();
        if (socketServiceIntent!=null){
            stopService(socketServiceIntent);
        }
        // The manuallyStopped flag is set before reconnect is called.
        SocketService.manuallyStopped=true;
        SocketSender.getInstance().reconnect();
        SharedPrefUtils.remove(this, "ip_host");
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Dispatches the clicks registered with this listener: the scan icon, the upload area, the
     * connection area and the lecture button.
     */
    @Override public void onClick(View v){
        if (v.getId()==R.id.main_user_zxing){
            // While connected, scanning first asks to disconnect (mode 0); otherwise it starts the
            // ZXing scanner, whose result returns in onActivityResult.
            if (SocketSender.getInstance().isConnected()){
                showDisconnectDialog(0);
            }else {
                IntentIntegrator intentIntegrator=new IntentIntegrator(this);
                intentIntegrator.initiateScan();
            }
        }else if (v.getId()==R.id.main_user_upload_layout){
            onUploadListClick(v);
        }else if (v.getId()==R.id.connect_layout){
            // The connection area follows the same pattern with mode 1, which opens
            // ConnectActivity after disconnecting instead of the scanner.
            if (SocketSender.getInstance().isConnected()){
                showDisconnectDialog(1);
            }else {
                ConnectActivity_.newIntentBuilder(MainActivity.this).start();
            }

        }else if (v.getId()==R.id.btnLecture){
            showDialog(LectureDetailFragment.newInstance());
        }

    }

    /**
     * Confirms ending the PC session. Confirming sends a "97" packet carrying the current time in
     * milliseconds as ClassOverTime, then after 300 ms clears user data and goes on to the scanner
     * for mode 0 or ConnectActivity for any other mode.
     */
    private void showDisconnectDialog(final int mode){
        AlertDialog.Builder builder=new AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage("已连接PC大屏，是否断开当前连接？");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which){
                dialog.dismiss();
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which){
                dialog.dismiss();
                try {
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("ClassOverTime",String.valueOf(System.currentTimeMillis()));
                    SocketHead socketHead=new SocketHead("97",1,jsonObject.toString().getBytes
                            ("utf-8").length,1);
                    SocketSender.getInstance().sendBytes(Utils.concatBytes(new byte[][]{socketHead.getHeadByte
                            (),jsonObject.toString().getBytes("utf-8")}));
                }catch (Exception e){
                    e.printStackTrace();
                }
                new Handler().postDelayed(new Runnable() {
                    @Override public void run(){
                        Utils.clearUserData(MainActivity.this);
                        if (mode==0){
                            IntentIntegrator intentIntegrator=new IntentIntegrator(MainActivity.this);
                            intentIntegrator.initiateScan();
                        }else {
                            ConnectActivity_.newIntentBuilder(MainActivity.this).start();
                        }
                    }
                },300);
            }
        });
        AlertDialog dialog=builder.create();
        dialog.setCancelable(false);
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override protected void onActivityResult(int reqCode,int resCode,Intent data){
        // parseActivityResult gives null for results that are not from the scanner, which then go
        // to the superclass; a cancelled scan gives a result with null contents and is ignored.
        IntentResult result=IntentIntegrator.parseActivityResult(reqCode,resCode,data);
        if (result!=null){
            if (result.getContents()!=null){
                // Stored before parsing, so even a non-JSON scan leaves scanContent set and a
                // later code 405 event runs checkScanVersions with it.
                scanContent=result.getContents();
                hasScanResult=true;
                // 扫描内容含有网络密钥，不写入日志
                LogUtil.logVerbose("scan result received");
                try {
                    JSONObject obj=new JSONObject(scanContent);
                    // Missing keys become empty strings through optString rather than errors.
                    socketSsid=obj.optString("SSID");
                    socketKey=obj.optString("Key");
                    socketIp=obj.optString("IP");
                    socketPort=obj.optString("Port");
                    socketLocalIp=obj.optString("LIP");
                    socketLocalPort=obj.optString("LPort");
                    appVersion=obj.optString("aVers");
                    pcVersion=obj.optString("pVers");
                    // 存储pc版本
                    SharedPrefUtils.putString(this,"pc_pc_version",pcVersion);
                    // Hands the address fields to SocketService's static fields before any connect
                    // call reads them.
                    SocketService.serverAddress=socketIp;
                    SocketService.serverPort=socketPort;
                    SocketService.pendingFolderPath=socketLocalIp;
                    SocketService.pendingPicPath=socketLocalPort;
                    // An existing connection is marked as manually stopped and reconnected before
                    // the new target is used.
                    if (SocketSender.getInstance().isConnected()){
                        SocketService.manuallyStopped=true;
                        SocketSender.getInstance().reconnect();
                    }
                    // The service is started only the first time; after that the static intent is
                    // non-null and the existing service is told to connect again with the new
                    // address.
                    if (socketServiceIntent==null){
                        socketServiceIntent=new Intent(this, SocketService.class);
                        startService(socketServiceIntent);
                    }else {
                        SocketService.manuallyStopped=false;
                        SocketService.connect();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }else {
            super.onActivityResult(reqCode, resCode,data);
        }
    }

    /**
     * Shows the low-version warning for the pad app (type 0) or the PC program (any other type) at
     * most once per activity instance, 500 ms after the call, through the instance handler that
     * onDestroy clears.
     */
    private void showVersionWarning(final int type){
        if (type==0){
            if (pcPadWarned)return;
        }else {
            if (pcWarned)return;
        }
        String tip="";
        if (type==0){
            pcPadWarned=true;
            tip="Pad版本过低,可能会导致互动课堂部分功能无法正常使用。请在有外网的环境下,在登录页面,点击登录按钮进行下载";
        }else {
            pcWarned=true;
            tip="PC版本过低,可能会导致互动课堂部分功能无法正常使用。请在有外网的环境下, 在登录页面,点击登录按钮进行下载";
        }
        AlertDialog.Builder builder=new AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name)).setMessage(tip);
        builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which){
                dialog.dismiss();
            }
        });
        final AlertDialog dialog=builder.create();
        dialog.setCancelable(false);
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setCanceledOnTouchOutside(false);
        handler.postDelayed(new Runnable() {
            @Override public void run(){
                dialog.show();
            }
        },500);
    }

    /**
     * Sends the downloaded PC installer to the PC over FileSender on a new thread. The file name
     * is the text after the last "/" of the saved path, so "/sdcard/a/b.exe" gives "b.exe", and
     * the name and size are saved to preferences before sending.
     */
    private void openPcInstaller(){
        String path=SharedPrefUtils.getString(this,"pc_exe_path","");
        if (TextUtils.isEmpty(path)){
            Toast.makeText(MainActivity.this,"没有找到PC版安装文件",Toast.LENGTH_LONG).show();
        }else {
            showWaitingDialog();
            pcExeName=path.substring(path.lastIndexOf("/")+1,path.length());
            FileTransferInfo transferInfo=new FileTransferInfo(pcExeName,path);
            pcExeSize=transferInfo.getFileSize();
            SharedPrefUtils.putString(this,"pcexe_name",pcExeName);
            SharedPrefUtils.putLong(this,"pcexe_size",pcExeSize);
            FileSender fileSender=new FileSender(MainActivity.this,transferInfo);
            fileSender.setListener(new FileSender.FileSenderListener() {
                @Override public void onStart(){
                }

                @Override public void onProgress(long total,long progress){
                }

                @Override public void onFinish(FileTransferInfo fileInfo){
                }

                // The listener closes the waiting dialog only on error; receiverEventBus also
                // closes it when an event with code 300 arrives.
                @Override public void onError(Throwable e,FileTransferInfo fileInfo){
                    dismissProgressDialog();
                }
            });
            new Thread(fileSender).start();
        }
    }

    /**
     * Shows the waiting dialog before the list loads; loadUploadList closes it on both success and
     * failure.
     */
    private void onUploadListClick(final View v){
        showWaitingDialog();
        loadUploadList(v);

    }

    /**
     * Builds the pending-upload list on an io thread after refreshing student answers, sorts it
     * newest first and opens the popup anchored to the tapped view. An empty list is reported as
     * an error, which shows the "no upload data" toast.
     */
    private void loadUploadList(final View v){
        Single.create(new SingleOnSubscribe<List<UploadListModel>>() {
            @Override public void subscribe(final SingleEmitter<List<UploadListModel>> emitter){
                try {
                    List<UploadListModel> uploadListModels=
                            UploadTaskManager.getInstance().refreshStudentAnswers().buildUploadList();
                    if (uploadListModels!=null&&uploadListModels.size()>0){
                        emitter.onSuccess(uploadListModels);
                    }else {
                        emitter.onError(new Throwable("data is null"));
                    }
                }catch (Exception e){
                    emitter.onError(e);
                }
            }
        }).map(new Function<List<UploadListModel>, List<UploadListModel>>() {
            @Override public List<UploadListModel> apply(List<UploadListModel> uploadListModels){
                return sortUploads(uploadListModels);
            }

            public List<UploadListModel> sortUploads(List<UploadListModel> uploadListModels){
                Collections.sort(uploadListModels,
                        new Comparator<Object>() {
                            @Override public int compare(Object lhs,Object rhs){
                                return compareUploads((UploadListModel) lhs, ((UploadListModel) rhs));
                            }

                            // create_time is in seconds, so it is multiplied by 1000 to make
                            // milliseconds. An earlier left item returns 1 and sorts after, giving
                            // newest first: 200 against 100 gives -1. Equal times, or a
                            // create_time that fails to parse, give 0.
                            public int compareUploads(UploadListModel lhs,UploadListModel rhs){
                                int result=0;
                                try {
                                    Timestamp lt=new Timestamp(Long.parseLong(lhs.getCreate_time()) * 1000);
                                    Timestamp rt=new Timestamp(Long.parseLong(rhs.getCreate_time()) * 1000);
                                    if (lt.toString().equals(rt.toString())){
                                        result=0;
                                    }else {
                                        result=lt.before(rt) ? 1:-1;
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                return result;
                            }
                        });
                return  uploadListModels;
            }
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleObserver<List<UploadListModel>>() {
            @Override public void onSubscribe(Disposable disposable){
            }

            @Override public void onSuccess(List<UploadListModel> uploads){
                handleUploads(uploads);
            }

            // The shared list is replaced in place so the popup adapter, which reads uploadList,
            // sees the new items; the badge is updated to match.
            public void handleUploads(List<UploadListModel> uploads){
                uploadList.clear();
                uploadList.addAll(uploads);
                setUploadCount(uploadList.size());
               showUploadDialog(v);
                dismissProgressDialog();
            }

            @Override public void onError(Throwable throwable){
                throwable.printStackTrace();
                dismissProgressDialog();
                showToast("暂无上传数据");
            }
        });
    }

    /**
     * Sizes the popup to 350 dp wide and two thirds of the screen height. Row 0 is the upload-all
     * header and every other row shows uploadList at position minus one, so the item count is the
     * list size plus one.
     */
    private void showUploadDialog(View v){
        final DisplayMetrics dm=getResources().getDisplayMetrics();
        int height=dm.heightPixels;
        // offsetRatio is a static field on PopupDialog, so this value applies to every PopupDialog
        // shown afterwards.
        PopupDialog.offsetRatio=0.08f;
        int width = DisplayUtil.dpToPx(this,350);
        uploadDialog=new PopupDialogBuilder(this).setWidth
            (width).setHeight(height *2/3).setRadius(DisplayUtil.dpToPx(this, 8)).setOffset(12)
                .setOffsetY(688).setAlpha(0.92f).setLayoutManager(new LinearLayoutManager
                        (this,LinearLayoutManager.VERTICAL,false))
                .setAdapter(new BaseAdapter() {
                    @Override public void onBindItem(BaseViewHolder viewHolder,int position){
                        if (position==0){
                            TextView uploadAll=(TextView)viewHolder.findView(R.id.item_dialog_main_upload_all);
                            uploadAll.setClickable(true);
                            uploadAll.setOnClickListener(new View.OnClickListener() {
                                @Override public void onClick(View v){
                                    // Upload-all is ignored when there is nothing pending.
                                    if (uploadList!=null&&uploadList.size()>0){
                                        uploadAll();
                                    }
                                }
                            });
                            return;
                        }
                        int index=position-1;
                        SimpleDateFormat df=new SimpleDateFormat("yyyy年MM月dd日");
                        // create_time holds seconds; multiplying by 1000 gives the milliseconds
                        // Date expects.
                        String showTime=df.format(new Date(Long.parseLong(uploadList.get(index)
                                .getCreate_time())*1000));
                        TextView timeView=(TextView)viewHolder.findView(R.id.item_dialog_main_upload_time_top);
                        // A date heading is shown on the first row and on any row whose raw
                        // create_time string differs from the row above; rows with identical
                        // create_time values share one heading.
                        if (index==0){
                            timeView.setVisibility(View.VISIBLE);
                            timeView.setText(showTime);
                        }else {
                            if (uploadList.get(index).getCreate_time().equals(uploadList
                                    .get(index - 1).getCreate_time())){
                                timeView.setVisibility(View.GONE);
                            }else {
                                timeView.setVisibility(View.VISIBLE);
                                timeView.setText(showTime);
                            }
                        }
                        viewHolder.setText(R.id.item_dialog_main_upload_title, uploadList.get(index).getTask_title());
                        viewHolder.setText(R.id.item_dialog_main_upload_state, getModuleName(uploadList.get(index).getModule_id()));
                        CProgressButton button=(CProgressButton)viewHolder.findView(R.id.item_dialog_main_upload_btn);
                        // Every row's button is reset to state 7 on bind, so refreshing the
                        // adapter after a failed upload puts the button back to that state.
                        button.setState(7);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View v){
                                uploadItem(uploadList.get(index));
                            }
                        });
                    }

                    @Override public int getViewType(int position){
                        return position==0
                                ?R.layout.item_dialog_main_uploadall:R.layout.item_dialog_main_upload;
                    }

                    @Override public int getItemCount(){
                        return uploadList.size() + 1;
                    }

                    @Override public boolean isClickEnabled(){
                        return false;
                    }
                }).build();
        uploadDialog.setFocusable(true);
        uploadDialog.showAt(v);
    }

    /**
     * Maps a task module id to its label: 1 classroom, 5 or 10 practice, 6 or 11 quiz, 9 guided
     * study, 12 questionnaire, 13 exam. Any other id, for example 7, falls back to the classroom
     * label.
     */
    private String getModuleName(int moduleId){
        String moduleName="课堂";
        switch (moduleId){
        case 1:
            moduleName="课堂";
            break;
        case 5:
        case 10:
            moduleName="练习";
            break;
        case 6:
        case 11:
            moduleName="测验";
            break;
        case 9:
            moduleName="导学";
            break;
        case 12:
            moduleName="问卷";
            break;
        case 13:
            moduleName="考试";
            break;
        }
        return moduleName;
    }

    /**
     * Modules 10 and 1 carry local files that are uploaded before the task: for 10 the answer
     * images are parsed from plan_id, for 1 plan_id is JSON whose record_paths lists the
     * recordings. Every other module, and a file list that turns out empty, goes straight to
     * submitUpload with a null path.
     */
    private void uploadItem(final UploadListModel uploadListModel){
        showWaitingDialog();
        if (uploadListModel.getModule_id()==10||uploadListModel.getModule_id()==1){
            List<String> selectedPaths=new ArrayList<>();
            selectedPaths.clear();
            if (uploadListModel.getModule_id()==10){
                selectedPaths.addAll(UploadHelper.parseAnswerPics(uploadListModel.getPlan_id()));
            }else {
                String planId=uploadListModel.getPlan_id();
                if (!TextUtils.isEmpty(planId)){
                    // An empty plan_id skips parsing and leaves the file list empty.
                    RecordTaskKeTangModel keTangModel=Utils.getGson().fromJson(planId,RecordTaskKeTangModel.class);
                    selectedPaths.addAll(keTangModel.getRecord_paths());
                }
            }
            File[] files=new File[selectedPaths.size()];
            for (int j=0;j<selectedPaths.size();j++){
                files[j]=new File(selectedPaths.get(j));
            }
            if (files==null||files.length==0){
                submitUpload(uploadListModel,null);
            }else {
                    // Requests one uploaded file result at a time and collects each non-empty
                    // returned path into an insertion-ordered set, dropping duplicates; for
                    // results "a", "" and "b" the task is then submitted with "a,b".
                    UploadHelper.uploadFiles(this,files).subscribe(new FlowableSubscriber<String>
                    () {
                        private Set<String> selectedPaths=new LinkedHashSet<>();
                        Subscription subscription;
                        @Override public void onNext(String path){
                            collectPath(path);
                        }
                        @Override public void onSubscribe(Subscription s){
                            subscription=s;
                            subscription.request(1);
                        }

                        public void collectPath(String path){
                            if(!TextUtils.isEmpty(path))selectedPaths.add(path);
                            subscription.request(1);
                        }
                        // A failed file upload stops here: the dialog closes, the error message is
                        // shown and the task stays in the list.
                        @Override public void onError(Throwable throwable){
                            dismissProgressDialog();
                            showToast(throwable.getMessage());
                        }
                        @Override public void onComplete(){
                            String path= StringUtil.join
                                    (selectedPaths,",");
                            submitUpload(uploadListModel,path);
                        }
                    });
            }
        }else {
            submitUpload(uploadListModel,null);
        }
    }

    /**
     * Submits one task with its joined file paths. On success, after 1000 ms, the waiting dialog
     * closes and the task is removed locally; on failure or error, after 500 ms, the popup rows
     * are refreshed and a message is shown.
     */
    private void submitUpload(final UploadListModel uploadListModel, String path){
        UploadHelper.uploadTask(MainActivity.this, uploadListModel, path)
                .subscribe(new SingleObserver<Boolean>() {
            @Override public void onSubscribe(Disposable disposable){
            }

            @Override public void onSuccess(Boolean success){
                handleSubmitResult(success);
            }

            @Override public void onError(final Throwable throwable){
                uiHandler.postDelayed(new Runnable() {
                    @Override public void run(){
                        dismissProgressDialog();
                        if (uploadDialog!=null){
                            uploadDialog.getRecyclerView().getAdapter().notifyDataSetChanged();
                        }
                        showToast(throwable.getMessage());
                    }
                },500);
            }

            public void handleSubmitResult(final Boolean success){
                if (success){
                    uiHandler.postDelayed(new Runnable() {
                        @Override public void run(){
                            dismissProgressDialog();
                            deleteUpload(uploadListModel);
                        }
                    },1000);
                }else {
                    uiHandler.postDelayed(new Runnable() {
                        @Override public void run(){
                            dismissProgressDialog();
                            if (uploadDialog!=null){
                                uploadDialog.getRecyclerView().getAdapter().notifyDataSetChanged();
                            }
                            showToast("上传失败，请重试");
                        }
                    },500);
                }
            }
        });
    }

    /**
     * Removes a finished task: for module 1 the local recording files listed in plan_id are
     * deleted first, then the stored task, its list entry and the badge count are updated. A
     * plan_id that fails to parse only skips the file deletion; the task is still removed.
     */
    private void deleteUpload(UploadListModel uploadListModel){
        try {
            String data=uploadListModel.getPlan_id();
        if (uploadListModel.getModule_id() == 1){
            RecordTaskKeTangModel taskKeTangModel = Utils.getGson().fromJson(data, RecordTaskKeTangModel.class);
            if (taskKeTangModel!=null&&taskKeTangModel.getRecord_paths()!=null&&taskKeTangModel.getRecord_paths().size()>0){
                for (String path : taskKeTangModel.getRecord_paths()) {
                    File file = new File(path);
                    file.delete();
                }
            }
        }
    }catch (Exception e){
            e.printStackTrace();
    }
        UploadTaskManager.deleteUploadTask(uploadListModel.getId());
        uploadList.remove(uploadListModel);
        if (uploadDialog != null){
            // The popup is dismissed as soon as the last pending task is removed.
            if (uploadList.size() == 0){
                uploadDialog.dismiss();
            }
            uploadDialog.getRecyclerView().getAdapter().notifyDataSetChanged();
        }
        setUploadCount(uploadList.size());

    }

    /**
     * Uploads every pending task. It iterates over an array snapshot because deleteUpload removes
     * entries from uploadList while the stream is still running.
     */
    public void uploadAll(){
        showWaitingDialog();
        final UploadListModel[] models = new UploadListModel[uploadList.size()];
        uploadList.toArray(models);
        int count = uploadList.size();
        Flowable.fromArray(models).flatMap(new Function<Object, Publisher<Long>>() {
            @Override public Publisher<Long> apply(final Object o){
                return createRecordFlow((UploadListModel) o);
            }
            // Each inner flow emits exactly one value and then completes: the task id when its
            // upload succeeds, or -1 when it fails or errors, so a single failure never ends the
            // outer stream.
            public Publisher<Long> createRecordFlow(final UploadListModel uploadListModel){
                return Flowable.create(new FlowableOnSubscribe<Long>() {
                    @Override public void subscribe(final FlowableEmitter<Long> emitter){
                        // Tasks other than modules 1 and 10 have no files and are submitted
                        // directly with a null path.
                        if (uploadListModel.getModule_id()!=1&&uploadListModel.getModule_id()!=10){
                            UploadHelper.uploadTask(MainActivity.this, uploadListModel, null)
                                .subscribe(new SingleObserver<Boolean>() {
                                    @Override public void onSubscribe(Disposable disposable){

                                    }
                                    @Override public void onSuccess(Boolean success){
                                        handleResult(success);
                                    }
                                    @Override public void onError(Throwable throwable){
                                        emitter.onNext(-1L);
                                        emitter.onComplete();
                                    }

                                    public void handleResult(Boolean success){
                                        if(success){
                                            emitter.onNext(uploadListModel.getId());
                                        }else {
                                            emitter.onNext(-1L);
                                        }
                                        emitter.onComplete();
                                    }
                                });
                        }else {
                            String data=uploadListModel.getPlan_id();
                            List<String> selectedPaths=new ArrayList<>();
                            selectedPaths.clear();
                            // Module 1 reads record_paths from the plan_id JSON, skipping parsing
                            // when plan_id is empty; module 10 parses answer image paths from
                            // plan_id.
                            if (uploadListModel.getModule_id()==1){
                                if (!TextUtils.isEmpty(data)&&uploadListModel.getModule_id()==1){
                                    RecordTaskKeTangModel keTangModel=Utils.getGson().fromJson(data,RecordTaskKeTangModel.class);
                                    selectedPaths.addAll(keTangModel.getRecord_paths());
                                }
                            }else {
                                selectedPaths.addAll(UploadHelper.parseAnswerPics(data));
                            }
                            File[] files=new File[selectedPaths.size()];
                            for (int j=0;j<selectedPaths.size();j++){
                                files[j]=new File(selectedPaths.get(j));
                            }
                            if (files==null||files.length==0){

                                UploadHelper.uploadTask(MainActivity.this, uploadListModel, null)
                                        .subscribe(new SingleObserver<Boolean>() {
                                            @Override public void onSubscribe(Disposable disposable){

                                            }
                                            @Override public void onSuccess
                                                    (Boolean success){
                                                handleResult(success);
                                            }
                                            @Override public
                                            void onError(Throwable throwable){
                                                Log.i("....", String.valueOf(throwable.getMessage()));
                                                emitter.onNext(-1L);
                                                emitter.onComplete();
                                            }

                                            public void handleResult(Boolean success){
                                                if(success){
                                                    emitter.onNext(uploadListModel.getId());
                                                }else {
                                                    emitter.onNext(-1L);
                                                }
                                                emitter.onComplete();
                                            }
                                        });
                            }else {
                                // Same one-at-a-time file upload and path collection as
                                // uploadItem; any file error turns the whole task into a -1 result
                                // so the task stays pending.
                                UploadHelper.uploadFiles(MainActivity.this,files).subscribe(new FlowableSubscriber<String>
                                        () {
                                    private Set<String> selectedPaths=new LinkedHashSet<>();
                                    Subscription subscription;
                                    @Override public void onNext(String path){
                                        collectPath(path);
                                    }
                                    @Override public void onSubscribe(Subscription s){
                                        subscription=s;
                                        subscription.request(1);
                                    }
                                    public void collectPath(String path){
                                        if(!TextUtils.isEmpty(path))selectedPaths.add(path);
                                        subscription.request(1);
                                    }
                                    @Override
                                    public void onError(Throwable throwable){
                                       throwable.printStackTrace();
                                        emitter.onNext(-1L);
                                        emitter.onComplete();
                                    }
                                    @Override public void onComplete(){
                                        String path= StringUtil.join
                                                (selectedPaths,",");
                                        UploadHelper.uploadTask(MainActivity.this, uploadListModel, path)
                                                .subscribe(new SingleObserver<Boolean>() {
                                                    @Override public void onSubscribe
                                                            (Disposable disposable){

                                                    }
                                                    @Override public void onSuccess
                                                            (Boolean success){
                                                        handleResult(success);
                                                    }
                                                    @Override public
                                                    void onError(Throwable throwable){
                                                        Log.i("....", String.valueOf(throwable.getMessage()));
                                                        emitter.onNext(-1L);
                                                        emitter.onComplete();
                                                    }

                                                    public void handleResult(Boolean success){
                                                        if(success){
                                                            emitter.onNext(uploadListModel.getId());
                                                        }else {
                                                            emitter.onNext(-1L);
                                                        }
                                                        emitter.onComplete();
                                                    }
                                                });
                                    }
                                });
                            }
                        }
                    }
                }, BackpressureStrategy.BUFFER);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe
                (new FlowableSubscriber<Long>() {
                    Subscription subscription;
                    @Override public void onSubscribe(Subscription s){
                        subscription=s;
                        subscription.request(1);
                    }
                    @Override public void onError(Throwable t){
                        dismissProgressDialog();
                        showToast(t.getMessage());
                    }
                    @Override public void onNext(Long aLong){
                        handleRecordId(aLong);
                    }
                    @Override public void onComplete(){
                        dismissProgressDialog();
                    }
                    // -1 marks a failed task that is kept; any other value is looked up by id and
                    // removed. The next value is requested only after handling this one, so
                    // deletions run one at a time on the main thread.
                    public void handleRecordId(Long aLong){
                        if(-1 != aLong){
                            UploadListModel model = findUploadById(aLong);
                            deleteUpload(model);
                        }
                        subscription.request(1);
                    }
                })
                ;
    }

    /**
     * Linear search of the pending list by task id; returns null when no entry has that id.
     */
    private synchronized UploadListModel findUploadById(Long aLong){
        UploadListModel uploadListModel=null;
        for (UploadListModel model:uploadList){
            if (model.getId()==aLong.longValue()){
                uploadListModel=model;
                break;
            }
        }
        return uploadListModel;
    }

    /**
     * Handles integer-coded events on the main thread: 3 recounts valid upload tasks, 7 reloads
     * teaching times, 300 closes the waiting dialog, 401 shows a version warning of the given
     * type, 402 and 403 connect and disconnect the PC socket, 404 to 407 update the connection
     * label and handle version info or errors.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void receiverEventBus(ResultBundle result){
        if (result.getCode() == 3){
            int count=UploadTaskManager.cleanInvalidTasks();
            setUploadCount(count);
        }else if (result.getCode()==7){
            loadJiaoxueTimes();
        }else if (result.getCode()==300){
         dismissProgressDialog();
        }else if (result.getCode()==401){
            showVersionWarning(result.getExtras().getInt("type"));
        }else if (result.getCode()==402){
            LogUtil.logVerbose("receiverEventBus POST_CONNECT_SOCKET");
            // Same connect sequence as after a scan: an existing link is stopped and reconnected,
            // then the service is started the first time or told to connect again.
            if (SocketSender.getInstance().isConnected()){
                SocketService.manuallyStopped=true;
                SocketSender.getInstance().reconnect();
            }
            if (socketServiceIntent==null){
                socketServiceIntent=new Intent(this, SocketService.class);
                startService(socketServiceIntent);
            }else {
                SocketService.manuallyStopped=false;
                SocketService.connect();
            }
        }else if (result.getCode()==403){
            LogUtil.logVerbose("receiverEventBus POST_DISCONNECT_SOCKET");
            // When connected, a "97" class-over packet is sent and user data is cleared after 1000
            // ms; when not connected, it is cleared at once.
            if (SocketSender.getInstance().isConnected()){
                // 发送下课指令
                try {
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("ClassOverTime",String.valueOf(System.currentTimeMillis()));
                    SocketHead socketHead=new SocketHead("97",1,jsonObject.toString().getBytes
                            ("utf-8").length,1);
                    SocketSender.getInstance().sendBytes(Utils.concatBytes(new byte[][]{socketHead.getHeadByte
                            (),jsonObject.toString().getBytes("utf-8")}));
                }catch (Exception e){
                    e.printStackTrace();
                }

                new Handler().postDelayed(new Runnable() {
                    @Override public void run(){
                        Utils.clearUserData(MainActivity.this);
                    }
                },1000);
            }else {
                Utils.clearUserData(this);
            }

        }else if (result.getCode()==404){
            connectStatusTv.setText("已连接");
            // The extras key is spelled "comparion_version" and must match what the sender puts in
            // the bundle.
            String content=result.getExtras().getString("comparion_version");
            updatePcVersion(content);
        }else if (result.getCode()==405){
            showToast("连接PC大屏成功");
            connectStatusTv.setText("已连接");
            // scanContent is non-empty only after a new scan, so version checks run once per scan
            // rather than on every connection.
            if (!TextUtils.isEmpty(scanContent)){
                checkScanVersions();
            }
        }else if (result.getCode()==406){
            connectStatusTv.setText("未连接");
        }else if (result.getCode()==407){
            connectStatusTv.setText("未连接");
            showToast("连接失败，请检查IP信息或者互联网是否正确");
        }
    }

    /**
     * A separate subscription on plain Integer events: code 403 here opens ReloginActivity, unlike
     * code 403 inside a ResultBundle, which disconnects the socket.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void exitLoginCode(Integer code){
        if (code==403){
            startActivity(new Intent(this,ReloginActivity.class));
        }
    }

    private void setUploadCount(int size){
        uploadCountBadge.setText(size + "");
    }

    /**
     * Reads the pad and PC versions the PC sent over the socket. An empty payload shows a failure
     * toast and stops; otherwise the pad warning and the PC upgrade offer use the same rules as
     * checkScanVersions, with the "Lport" value handed to SocketService first.
     */
    private void updatePcVersion(String content){
        if (TextUtils.isEmpty(content)){
            showToast("更新PC大屏失败");
            return;
        }
        try {
            JSONObject jsonObject=new JSONObject(content);
            String pcVersion=jsonObject.optString("pVers");
            String appVersion=jsonObject.optString("aVers");
            SocketService.pendingPicPath=jsonObject.optString("Lport");
            // The default here is "0", not "0.0"; the value is passed through unchanged when no
            // installer version JSON has been saved.
            String version=SharedPrefUtils.getString(this, "pc_version", "0");
            // 同时检测Pad版本
            if (Utils.getVersionCode(this) < Utils.getNumberFromName(appVersion)){
                // 这里要进行更新
                SharedPrefUtils.putInt(MainActivity.this, "pc_pad_version", Utils.getNumberFromName(appVersion).intValue());
                showVersionWarning(0);
            }
            String oldVersionName=version.equals("0")?"0":new JSONObject(version).optString("version");
            Boolean needUpdate=Utils.compareVersion(oldVersionName,pcVersion);
            // A true result offers to send the downloaded installer to the PC; a false result
            // shows the PC warning; a null result does neither.
            if (needUpdate!=null&&needUpdate){
                AlertDialog.Builder builder=new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.app_name)).setMessage
                    ("发现PC新版本,版本号:"+oldVersionName+",是否进行升级 ");
                builder.setNegativeButton("取消", new DialogInterface
                        .OnClickListener() {
                    @Override public void onClick(DialogInterface
                                                          dialog, int which){
                        dialog.dismiss();
                    }
                }).setPositiveButton("升级", new DialogInterface
                        .OnClickListener() {
                    @Override public void onClick(DialogInterface
                                                          dialog, int which){
                        try{
                            dialog.dismiss();
                            openPcInstaller();
                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(MainActivity.this,"更新PC软件失败",Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                });
                final AlertDialog dialog=builder.create();
                dialog.setCancelable(false);
                dialog.setIcon(R.mipmap.ic_launcher);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
            if (needUpdate!=null&&!Utils.compareVersion(oldVersionName,pcVersion)){
                showVersionWarning(1);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs after a scan-started connection succeeds: it saves the scanned JSON as "ip_host", which
     * onDestroy removes, then compares the scanned pad and PC versions with the installed app and
     * the downloaded installer.
     */
    private void checkScanVersions(){
      try {
          SharedPrefUtils.putString(MainActivity.this, "ip_host", scanContent);
          dismissProgressDialog();
          // 检测Pad版本
          if (Utils.getVersionCode(this) < Utils.getNumberFromName(appVersion)){
              // 这里要进行更新
              SharedPrefUtils.putInt(MainActivity.this, "pc_pad_version", Utils.getNumberFromName(appVersion).intValue());
              showVersionWarning(0);
          }
          // 检测PC版本
          String version=SharedPrefUtils.getString(MainActivity.this, "pc_version", "0");
          String oldVersionName=version.equals("0")?"0":new JSONObject(version).optString("version");
          Boolean needUpdate=Utils.compareVersion(oldVersionName,pcVersion);
          if (needUpdate!=null&&needUpdate){
              AlertDialog.Builder builder=new AlertDialog.Builder(this)
                      .setTitle(getString(R.string.app_name)).setMessage
                      ("发现PC新版本,版本号:"+oldVersionName+",是否进行升级 ");
              builder.setNegativeButton("取消", new DialogInterface
                      .OnClickListener() {
                  @Override public void onClick(DialogInterface
                                                        dialog, int which){
                      dialog.dismiss();
                  }
              }).setPositiveButton("升级", new DialogInterface
                      .OnClickListener() {
                  @Override public void onClick(DialogInterface
                                                        dialog, int which){
                      try{
                          dialog.dismiss();
                          openPcInstaller();
                      }catch (Exception e){
                          e.printStackTrace();
                          Toast.makeText(MainActivity.this,"更新PC软件失败",Toast.LENGTH_LONG)
                                  .show();
                      }
                  }
              });
              final AlertDialog dialog=builder.create();
              dialog.setCancelable(false);
              dialog.setIcon(R.mipmap.ic_launcher);
              dialog.setCanceledOnTouchOutside(false);
              dialog.show();
          }
          // A non-null false result shows the one-time PC warning; a null result skips both the
          // dialog and the warning.
          if (needUpdate!=null&&!Utils.compareVersion(oldVersionName,pcVersion)){
            showVersionWarning(1);
          }
      }catch (JSONException e){
          e.printStackTrace();
      }finally {
          scanContent="";
      }
    }

    // 无网络且有未上传的授课记录时提示上传
    private void checkUnsyncedLectures(){
      // Checks the network off the main screen's flow and shows a one-time-per-call reminder only
      // when the network is unavailable and RankingManager still holds unuploaded lecture records;
      // errors from the check are ignored.
      NetworkUtils.checkNetworkAsync().subscribe(new SingleObserver<Boolean>() {
          @Override public void onSubscribe(Disposable disposable){
          }
          @Override public void onError(Throwable throwable){
          }
          @Override public void onSuccess(Boolean available){
            handleNetworkResult(available);
          }
          public void handleNetworkResult(Boolean available){
              if(!available
                      && RankingManager.getInstance(MainActivity.this).hasPendingRanks()){
                  AlertDialog.Builder builder=new AlertDialog.Builder(MainActivity.this)
                          .setTitle(getString(R.string.app_name))
                          .setMessage("检测到您有新的授课记录，请在"
                                  + "网络通畅情况下上传。");
                  builder.setNegativeButton("知道了",
                          new DialogInterface.OnClickListener() {
                              @Override public void onClick(DialogInterface
                                                                    dialog,int which){
                            dialog.dismiss();
                          }
                      });
                  final AlertDialog dialog=builder.create();
                  dialog.setCancelable(false);
                  dialog.setIcon(R.mipmap.ic_launcher);
                  dialog.setCanceledOnTouchOutside(false);
                  dialog.show();
              }
          }

      });
    }
}
