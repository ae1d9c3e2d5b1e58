/*
 * Login screen that signs a user in with account and password, re-enters a saved account picked
 * from a drop-down, or chooses the server region, and checks for client updates along the way.
 * Tapping login first runs fetchLatestVersion for the desktop installer, then checkVersion(true)
 * and handleVersion for the app itself, and only then login(), which hands off to LoginManager.
 * LoginManager either opens MainActivity_ or asks for a relation through DialogActivity_, whose
 * result comes back to onRelationPicked. The accounts list is shared by the drop-down adapter,
 * onResume and removeAccount, and each of them reloads it from UserAccountManager. When the
 * launching intent carries a "relation_model" extra, initViews skips the form and signs in with
 * that relation through loginWithRelation.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.response.BaseModel;
import cn.alvarel.k12cloudslv1.response.NormalCallBack;
import cn.alvarel.k12cloudslv1.response.RegionListModel;
import cn.alvarel.k12cloudslv1.response.RegionModel;
import cn.alvarel.k12cloudslv1.response.RelationModel;
import cn.alvarel.k12cloudslv1.response.UpdateVersionModel;
import cn.alvarel.k12cloudslv1.response.UserAccountModel;
import cn.alvarel.k12cloudslv1.service.ApkCallbackDownloader;
import cn.alvarel.k12cloudslv1.service.ApkDownloader;
import cn.alvarel.k12cloudslv1.service.SocketService;
import cn.alvarel.k12cloudslv1.utils.AppFileManager;
import cn.alvarel.k12cloudslv1.utils.DisplayUtil;
import cn.alvarel.k12cloudslv1.utils.HttpRequestFactory;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.LoginManager;
import cn.alvarel.k12cloudslv1.utils.RegionManager;
import cn.alvarel.k12cloudslv1.utils.ResourceKeys;
import cn.alvarel.k12cloudslv1.utils.SharedPrefUtils;
import cn.alvarel.k12cloudslv1.utils.UserAccountManager;
import cn.alvarel.k12cloudslv1.utils.Utils;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jiang.android.dialog.PopupDialog;
import com.jiang.android.dialog.PopupDialogBuilder;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    @ViewById(R.id.etUserName)
    EditText userNameInput;
    @ViewById(R.id.etPassWord)
    EditText passwordInput;
    @ViewById(R.id.tvShiyongtiaokuan)
    TextView agreementText;
    @ViewById(R.id.input_layout)
    LinearLayout inputLayout;
    @ViewById(R.id.input_arrow)
    ImageButton inputArrow;
    @ViewById(R.id.input_arrow_layout)
    RelativeLayout inputArrowLayout;
    @ViewById(R.id.version_name)
    TextView versionNameText;
    @ViewById(R.id.login_select_region)
    LinearLayout regionLayout;
    @ViewById(R.id.login_select_region_name)
    TextView regionNameText;

    /**
     * School token parsed from the identity-login response in loginWithRelation. It is also
     * written onto the relation entity before that entity is saved.
     */
    private String schoolToken;

    /**
     * Rebuilt on each showAccountPopup call and kept so that row clicks and removeAccount can
     * dismiss it.
     */
    private PopupWindow accountPopup;
    /**
     * True while the drop-down is closed. setArrowState keeps it as the inverse of the arrow's
     * open state, and onViewClicked passes it in to flip the arrow.
     */
    private boolean popupClosed = true;
    private LayoutInflater layoutInflater;

    /**
     * Saved accounts shown by the drop-down adapter, which reads rows from it by position.
     * onResume and removeAccount clear and refill it in place so the adapter keeps the same list.
     */
    private List<UserAccountModel> accounts = new ArrayList<>();

    private BaseAdapter accountAdapter;

    /**
     * Relation passed in the intent extra "relation_model". When it is present, initViews logs in
     * with it at once, and onDestroy clears it.
     */
    private RelationModel.RelationListEntity relationEntity;

    /**
     * The first tap on the region row fetches the region list from the network and sets this flag.
     * Later taps show the list RegionManager already saved.
     */
    private boolean regionPickerOpened = false;

    /**
     * Held so the adapter's onItemClick, which is created before the dialog exists, can dismiss
     * the dialog it belongs to.
     */
    private PopupDialog regionDialog;

    /**
     * Created fresh by each login() call. onRelationPicked reads relationModel from this same
     * instance, so it is null until login() has run.
     */
    private LoginManager loginManager;

    /**
     * Requests the camera, storage, audio and network permissions as soon as the screen is
     * created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // RxPermissions.request emits a single Boolean that is true only when every listed
        // permission has been granted.
        new RxPermissions(this)
                .request(
                        Manifest.permission.CAMERA,
                        Manifest.permission
                                .WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission
                                .ACCESS_WIFI_STATE,
                        Manifest.permission
                                .CHANGE_WIFI_STATE,
                        Manifest.permission
                                .CHANGE_NETWORK_STATE,
                        Manifest.permission
                                .ACCESS_NETWORK_STATE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        onPermissionResult(aBoolean);
                    }

                    protected void onPermissionResult(Boolean aBoolean) {
                        if (aBoolean) {

                        }
                    }
                });
    }

    /**
     * Checks the desktop installer version with id "5" before the app's own check. Every path
     * leads to checkVersion(true): a failed request, a server version that is not newer, a parse
     * error, and both buttons of the installer dialog.
     */
    private void fetchLatestVersion() {
        showWaitingDialog();
        HttpRequestFactory.createUrlRequest(this,
                "https://api.product.example/v1/general/version_last")
                .addParams("id", "5")
                .build().execute(new NormalCallBack<BaseModel<UpdateVersionModel>>() {
            @Override
            public void onSuccess(BaseModel<UpdateVersionModel> response) {
                onVersionInfo(response);
            }

            @Override
            public void onFail(ws_ret error) {
                dismissProgressDialog();
                checkVersion(true);
            }

            // The "pc_version" preference holds the JSON text of the last downloaded installer
            // model, or the default "0.0". A stored JSON value has its "version" field compared
            // with the server version, while "0.0" is compared as it is.
            protected void onVersionInfo(BaseModel<UpdateVersionModel> response) {
                dismissProgressDialog();
                LogUtil.logVerbose("Loginactivity UpdateVersionModel = " +
                        response.getData().toString());
                String newVersion = response.getData().getVersion();
                final String pcEXEDownPath = response.getData().getDownload();
                String oldString = SharedPrefUtils.getString(LoginActivity.this, "pc_version", "0.0");
                LogUtil.logVerbose("oldString = " + oldString + " newVersion = " + newVersion);
                // Kept in a field so the download callback can store it only after a successful
                // download. A failed or declined download therefore leaves the old stored value,
                // and the next login prompts again.
                pcVersionInfo = response.getData().toString();
                // An empty stored value skips the comparison and always offers the installer.
                if (!TextUtils.isEmpty(oldString)) {
                    try {
                        // Offers the installer only when Utils.isVersionNewer(stored, server)
                        // returns true; otherwise the flow moves on to the app check.
                        if (Utils.isVersionNewer(
                                (oldString.equals("0.0")) ? "0.0" : new JSONObject(oldString).optString("version")
                                , newVersion)) {
                            showPcUpdateDialog(pcEXEDownPath, true, newVersion);
                        } else {
                            checkVersion(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        checkVersion(true);
                    }

                } else {
                    showPcUpdateDialog(pcEXEDownPath, true, newVersion);
                }
            }
        });
    }

    /**
     * JSON text of the installer model from the latest version response, persisted under
     * "pc_version" in onDownloadSucceeded.
     */
    private String pcVersionInfo;

    // 提示升级PC版
    private void showPcUpdateDialog(final String pcEXEDownPath, final boolean cancelable
            , final String newVersion) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage("发现互动课堂PC新版本,版本号:" + newVersion + ",是否确认下载?");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                checkVersion(true);
            }
        });
        AlertDialog build = builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface di, int which) {
                ApkCallbackDownloader apkDownloader = new ApkCallbackDownloader(LoginActivity.this,
                        pcEXEDownPath, "互动课堂PC端" + newVersion + ".exe", cancelable);
                // On success the saved file path and version JSON go to preferences, which lets
                // later logins compare against this version.
                apkDownloader.setCallback(new ApkCallbackDownloader.DownloadCallback() {
                    @Override
                    public void onDownloadSucceeded(String path) {
                        di.dismiss();
                        LogUtil.logVerbose("pcEXEPath = " + path);
                        SharedPrefUtils.putString(LoginActivity.this, "pc_exe_path", path);
                        SharedPrefUtils.putString(LoginActivity.this, "pc_version",
                                pcVersionInfo);
                        showToast("互动课堂PC端下载完成");
                        checkVersion(true);
                    }

                    @Override
                    public void onDownloadFailed() {
                        di.dismiss();
                        showToast("互动课堂PC端下载失败");
                        checkVersion(true);
                    }
                });
                apkDownloader.start();
            }
        }).create();
        AlertDialog dialog = build;
        dialog.setCancelable(false);
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Runs once the views are injected. checkVersion(false) here only offers app updates and never
     * starts a login.
     */
    @AfterViews
    void initViews() {
        // Clears the socket service's manual-stop flag each time the login screen is set up.
        SocketService.manuallyStopped = false;
        checkVersion(false);
        versionNameText.setText("互动课堂 " + Utils.getVersionName(getApplicationContext()));
        initRegionSelector();
        // The intent may have no extras or no "relation_model" entry. The resulting exception is
        // caught, and the screen falls back to the normal form login.
        try {
            relationEntity =
                    (RelationModel.RelationListEntity) getIntent().getExtras().getSerializable
                            ("relation_model");
            LogUtil.logVerbose("find relation_model login special");
        } catch (Exception e) {
            LogUtil.logVerbose("do not find relation_model login normal");
        }

        // Obtained before any drop-down can open, because showAccountPopup inflates its layout
        // with it.
        layoutInflater = ((LayoutInflater) getSystemService(Context.
                LAYOUT_INFLATER_SERVICE));

        // initViews makes the only loginWithRelation call and passes true, so failures show a
        // toast.
        if (null != relationEntity) {
            loginWithRelation(relationEntity, true);
        }
    }

    /**
     * Makes the region row clickable and shows the region RegionManager currently treats as
     * selected.
     */
    private void initRegionSelector() {
        regionLayout.setClickable(true);
        regionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before loading, so a failed fetch is not retried. Later taps
                // show whatever list RegionManager has already saved.
                if (regionPickerOpened) {
                    showRegionDialog(view);
                } else {
                    regionPickerOpened = true;
                    loadRegions(view);
                }
            }
        });
        setRegionName(RegionManager.getInstance().getCurrentRegion(this).getRegionName());
    }

    /**
     * Every outcome ends by marking the region named on the label as checked and opening the
     * dialog: no network, failed request, no data, or success. This keeps the checkmark on the
     * region on the label.
     */
    private void loadRegions(final View view) {
        if (Utils.getNetworkType(this) == Utils.NetWork_Type.NO) {
            // no network
            RegionManager.getInstance().setCheckedRegion(this, regionNameText.getText()
                    .toString());
            showRegionDialog(view);
        } else {
            showWaitingDialog();
            new OkHttpRequest.Builder()
                    .url("http://approute.example/route.json")
                    .get(new NormalCallBack<BaseModel<RegionListModel>>() {
                        @Override
                        public void onSuccess(BaseModel<RegionListModel> response) {
                            onRegionsLoaded(response);
                        }

                        @Override
                        public void onFail(ws_ret error) {
                            dismissProgressDialog();
                            RegionManager.getInstance().setCheckedRegion(LoginActivity.this,
                                    regionNameText.getText().toString());
                            showRegionDialog(view);
                        }

                        protected void onRegionsLoaded(BaseModel<RegionListModel> response) {
                            dismissProgressDialog();
                            List<RegionModel> regionModels = new ArrayList<>();
                            // Keeps the server's order and stores each region's name and url.
                            // Every new entry starts unchecked.
                            for (int i = 0; i < response.getData().getList().size(); i++) {
                                // only add enabled regions
                                RegionListModel.ListEntity one = response.getData().getList().get(i);
                                if (one.getStatus() != 0) {
                                    regionModels.add(new RegionModel(one.getName(), one.getUrl(),
                                            "", false));
                                }
                            }
                            // setCheckedRegion must run after saveRegions. The new list starts
                            // with every entry unchecked, and this call restores the checkmark
                            // from the label.
                            RegionManager.getInstance().saveRegions(LoginActivity.this, regionModels);
                            RegionManager.getInstance().setCheckedRegion(LoginActivity.this, regionNameText
                                    .getText().toString());
                            showRegionDialog(view);
                        }

                        @Override
                        public void onNoData(ws_ret error) {
                            dismissProgressDialog();
                            RegionManager.getInstance().setCheckedRegion(LoginActivity.this, regionNameText
                                    .getText().toString());
                            showRegionDialog(view);
                        }
                    });
        }
    }

    /**
     * Loads the region list from RegionManager on every call. Row 0 is the title, so row i shows
     * regions.get(i - 1). For example, 3 regions give 4 rows, and tapping row 2 selects
     * regions.get(1).
     */
    private void showRegionDialog(View view) {
        final List<RegionModel> regions = RegionManager.getInstance().loadRegions(LoginActivity.this);
        // offsetRatio is a static field of PopupDialog, so this value also applies to any
        // PopupDialog shown afterwards.
        PopupDialog.offsetRatio = 0.08f;
        int width = DisplayUtil.dpToPx(LoginActivity.this, 300.0f);
        regionDialog = new PopupDialogBuilder(LoginActivity.this)
                .setWidth(width)
                .setBackgroundColor(-1)
                .setRadius(DisplayUtil.dpToPx(LoginActivity.this, 8.0f))
                .setElevation(12)
                .setMaxHeight(0x2b0)
                .setDimAmount(0.08f)
                .setLayoutManager(new LinearLayoutManager(LoginActivity.this, LinearLayoutManager.VERTICAL,
                        false))
                .setAdapter(new BaseAdapter() {
                    @Override
                    public void onBindItem(BaseViewHolder holder, int position) {
                        // position 0 is the title row
                        if (position != 0) {
                            holder.setText(R.id.item_region_dialog_name, regions.get
                                    (position - 1).getRegionName())
                                    .setVisibility(R.id.item_region_dialog_checked,
                                            regions.get(position - 1).isChecked() ? View.VISIBLE :
                                                    View.GONE);
                        }
                    }

                    @Override
                    public int getViewType(int position) {
                        if (position == 0) {
                            return R.layout.item_dialog_select_regoin_title;
                        } else {
                            return R.layout.item_region_main_dialog;
                        }
                    }

                    @Override
                    public boolean isClickEnabled() {
                        return true;
                    }

                    // The title row is ignored. A region row dismisses the dialog, makes
                    // RegionManager rebuild its list with that region checked, and updates the
                    // label.
                    @Override
                    public void onItemClick(View view, int position) {
                        super.onItemClick(view, position);

                        if (position != 0) {
                            regionDialog.dismiss();
                            String regionName = regions.get(position - 1).getRegionName();
                            RegionManager.getInstance().rebuildWithChecked(LoginActivity.this,
                                    regionName);
                            setRegionName(regionName);
                        }
                    }

                    @Override
                    public int getItemCount() {
                        // One extra row for the title at position 0.
                        return regions.size() + 1;
                    }
                })
                .build();
        regionDialog.setOutsideCancelable(true);
        regionDialog.showAt(view);
    }

    private void setRegionName(String regionName) {
        regionNameText.setText(regionName);
    }

    /**
     * Logs in to a school with a relation picked earlier, sending the current login account's
     * school token as a header and the relation's user id and school code as parameters. On
     * success the new school token is stored on the entity, the account is saved and MainActivity_
     * starts. Work is subscribed on an IO thread and observed on the main thread, and
     * bindUntilEvent disposes the stream when the activity is destroyed.
     */
    private void loginWithRelation(final RelationModel.RelationListEntity rle,
                                   final boolean hasProgresbar) {
        if (hasProgresbar) {
            showWaitingDialog();
        }
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) throws Exception {
                HttpRequestFactory.createNoTokenRequest(LoginActivity.this,
                        "school/identity/login")
                        .tag(this)
                        .addHeader("k12av", "1.1")
                        .addHeader("k12token", UserAccountManager.getInstance().getLoginAccount
                                (LoginActivity.this).getSchoolToken())
                        .addHeader("k12code", "cloud")
                        .addParams("user_id", rle.getUser_id())
                        .addParams("school_code", rle.getSchool_code())
                        .addParams("type", "2")
                        .build().execute(new NormalCallBack<BaseModel<Object>>() {
                    @Override
                    public void onSuccess(BaseModel<Object> response) {
                        onLoginResponse(response);
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        e.onError(new RuntimeException(error.getMsg()));
                    }

                    // The response data is read as JSON text, and only its "school_token" field is
                    // used. The token is emitted and then the stream completes, which triggers
                    // onComplete below.
                    protected void onLoginResponse(BaseModel<Object> response) {
                        try {
                            JSONObject object = new JSONObject(response.getData().toString());
                            schoolToken = object.getString("school_token");
                            rle.setSchool_token(schoolToken);
                            e.onNext(schoolToken);
                            e.onComplete();
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        })
                .compose(this.<String>bindUntilEvent(ActivityEvent.
                        DESTROY))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onNext(String s) {
                        onTokenReceived(s);
                    }

                    protected void onTokenReceived(String s) {
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    // With a progress dialog, the request's error message is shown as a toast.
                    // Without one, the saved account's region is restored, and restoreRegion opens
                    // the main screen only when that account has a region name.
                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        if (!hasProgresbar) {
                            restoreRegion(UserAccountManager.getInstance().getLoginAccount(LoginActivity.this));
                        } else {
                            showToast(e.getMessage());
                        }
                    }

                    // saveAccount runs before MainActivity_ starts, so the main screen finds the
                    // relation already stored on the login account.
                    @Override
                    public void onComplete() {
                        dismissProgressDialog();
                        saveAccount(rle);
                        MainActivity_.builder(LoginActivity.this).start();
                    }
                });
    }

    /**
     * Updates the current login account in place: the login id becomes the relation's name and the
     * relation entity is attached. It is then saved both in the account list, which the drop-down
     * reads, and as the current login account.
     */
    private void saveAccount(RelationModel.RelationListEntity rle) {
        UserAccountModel uam = UserAccountManager.getInstance().getLoginAccount(this);
        uam.setLoginId(rle.getName());
        uam.setRelationListEntity(rle);
        UserAccountManager.getInstance().saveAccount(this, uam);
        UserAccountManager.getInstance().saveLoginAccount(this, uam);
    }

    /**
     * The arrow toggles the account drop-down, login runs the version checks before signing in,
     * and the terms text opens DialogActivity_ with bundle_type 101.
     */
    @Click({R.id.tvShiyongtiaokuan, R.id.tvLogin, R.id.input_arrow, R.id.input_arrow_layout})
    void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.input_arrow:
            case R.id.input_arrow_layout:
                //打开选择框
                toggleAccountPopup();
                // Trace from closed: popupClosed is true, the popup opens, setArrowState(true)
                // shows the up icon and popupClosed becomes false. The popup's dismiss listener
                // later calls setArrowState(false), which turns it back.
                setArrowState(popupClosed);
                break;
            case R.id.tvLogin:
                // Login starts only when Utils.requireFilled accepts both the user name and the
                // password fields.
                final boolean allFilled = Utils.requireFilled(new EditText[]{userNameInput,
                        passwordInput});

                if (allFilled) {
                    // check version before login to determine if login or upgrade(when registered)
                    fetchLatestVersion();
                }
                break;
            case R.id.tvShiyongtiaokuan:
                Bundle data = new Bundle();
                data.putInt("bundle_type", 101);
                DialogActivity_.intentBuilder(this).extra("bundle_extra", data).start();
                break;
        }
    }

    /**
     * registered is true on the login path. There, every response ends in login() unless an update
     * dialog takes over. With false, only an update prompt can appear. With no network, only a
     * toast is shown and no login starts, even on the login path.
     */
    private void checkVersion(final boolean registered) {
        if (Utils.getNetworkType(this) == Utils.NetWork_Type.NO) {
            showToast("网络无法连接");
        } else {
            HttpRequestFactory.createUrlRequest(this,
                    "https://api.product.example/v1/general/version_last")
                    .addParams("id", "3")
                    .addParams("beta", "0")
                    .build().execute(new NormalCallBack<BaseModel<UpdateVersionModel>>() {
                @Override
                public void onSuccess(BaseModel<UpdateVersionModel> response) {
                    onVersionChecked(response);
                }

                @Override
                public void onFail(ws_ret error) {
                    LogUtil.logVerbose("failed check version:" + error.getMsg());
                    if (registered) {
                        login();
                    }
                }

                protected void onVersionChecked(BaseModel<UpdateVersionModel> response) {
                    LogUtil.logVerbose("success check version:" + response.getData().toString());
                    handleVersion(response.getData(), registered);
                }
            });
        }
    }

    private void handleVersion(UpdateVersionModel version, boolean registered) {
        int versionCode = Utils.getVersionCode(this);
        LogUtil.logVerbose("vresion code:" + versionCode);
        if (registered) {
            // On the login path, a version that is not newer, or one without an https link, goes
            // on to log in.
            if (version.getNumber() <= versionCode) {
                login();
            } else if (!TextUtils.isEmpty(version.getDownload()) && version.getDownload()
                    .startsWith("https://")) {
                if (version.getMandatory() == 1) {
                    showUpdateDialog(version.getDownload(), true, version.getVersion(), registered);
                } else {
                    showUpdateDialog(version.getDownload(), false, version.getVersion(), registered);
                }
            } else {
                login();
            }
        } else {
            // Without registered, nothing happens unless an update is offered.
            if (version.getNumber() > versionCode && !TextUtils.isEmpty(version.getDownload()) &&
                    version.getDownload().startsWith("https://")) {
                if (version.getMandatory() == 1) {
                    showUpdateDialog(version.getDownload(), true, version.getVersion(), registered);
                } else {
                    showUpdateDialog(version.getDownload(), false, version.getVersion(), registered);
                }
            }
        }
    }

    /**
     * Shows a dialog that back-press and outside taps cannot dismiss. A required update offers
     * Exit, which calls Utils.clearSessionState; an optional one offers Cancel, which continues to
     * login() on the login path.
     */
    private void showUpdateDialog(final String url, final boolean required, String newVersion,
                                  final boolean registered) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage("发现新版本,版本号:" + newVersion);

        if (!required) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (registered) {
                        login();
                    }
                }
            });
        } else {
            builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Utils.clearSessionState();
                }
            });
        }
        // Update starts ApkDownloader with the required flag. For an optional update on the login
        // path, login() runs right away while the download continues, and a required update does
        // not log in.
        AlertDialog build = builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new ApkDownloader(LoginActivity.this, url, getString(R.string.app_name),
                        required).start();
                if (!required && registered) {
                    login();
                }
            }
        }).create();
        build.setCancelable(false);
        build.setIcon(R.mipmap.ic_launcher);
        build.setCanceledOnTouchOutside(false);
        build.show();
    }

    /**
     * Reads the typed credentials and hands them to a new LoginManager. Each callback dismisses
     * the waiting dialog before acting on the result.
     */
    private void login() {
        showWaitingDialog();
        String account = userNameInput.getText().toString();
        String password = passwordInput.getText().toString();
        loginManager = new LoginManager(this);
        loginManager.setCallback(new LoginManager.LoginCallback() {
            @Override
            public void onFail(String message) {
                dismissProgressDialog();
                showToast(message);
            }

            // When the user has several relations, DialogActivity_ opens with bundle_type 102 and
            // the manager's relationModel under request code 1. The choice returns to
            // onRelationPicked.
            @Override
            public void onChooseRelation() {
                dismissProgressDialog();
                Bundle data = new Bundle();
                data.putInt("bundle_type", 102);
                data.putSerializable("bundle_model", loginManager.relationModel);
                DialogActivity_.intentBuilder(LoginActivity.this).extra
                        ("bundle_extra", data)
                        .startForResult(1);
            }

            @Override
            public void onLoginComplete() {
                dismissProgressDialog();
                MainActivity_.builder(LoginActivity.this).start();
            }
        });
        loginManager.login(false, account, password);
    }

    /**
     * Only result code 2 continues. The chosen position indexes loginManager.relationModel, and
     * that entity and its domain, user id, school token, school code and school name go to
     * loginBySchoolToken. This reuses the LoginManager built in login() together with the callback
     * set there.
     */
    @OnActivityResult(1)
    void onRelationPicked(int resultCode, @OnActivityResult.Extra("position") int position) {
        LogUtil.logDebug("requestCode = 1 resultCode = " + resultCode + "position = " +
                position);
        if (resultCode == 2) {
            loginManager.loginBySchoolToken(false,
                    loginManager.relationModel.getList().get(position),
                    loginManager.relationModel.getList().get(position).getDomain(),
                    loginManager.relationModel.getList().get
                            (position).getUser_id(),
                    loginManager.relationModel.getList().get(position).getSchool_token
                            (),
                    loginManager.relationModel.getList().get
                            (position).getSchool_code(),
                    loginManager.relationModel.getList().get(position).getSchool_name());
        }
    }

    // 账号下拉列表
    private void showAccountPopup() {
        // Builds the account drop-down anew on each open, with a new adapter over the shared
        // accounts list. It is shown as a focusable PopupWindow as wide as inputLayout, directly
        // below it.
        View popUpLayout = layoutInflater.inflate(R.layout.recycle_login_downpull,
                null);
        LinearLayout inputSelectListLayout = (LinearLayout) popUpLayout.findViewById(R.id
                .input_select_listlayout);
        RecyclerView rvLoginDownpull = (RecyclerView) popUpLayout.findViewById(R.id.rvLoginDownpull);
        rvLoginDownpull.setLayoutManager(new LinearLayoutManager
                (LoginActivity.this,
                        LinearLayoutManager.VERTICAL, false));
        rvLoginDownpull.setHasFixedSize(true);
        rvLoginDownpull.setVerticalScrollbarPosition(0);
        accountAdapter = new BaseAdapter() {
            @Override
            public void onBindItem(BaseViewHolder holder, final int position) {
                SimpleDraweeView inputSelectItemAvatar = (SimpleDraweeView) holder.findView(R.id
                        .input_selectitem_avatar);
                TextView inputSelectItemAccount = (TextView) holder.findView(R.id
                        .input_selectitem_account);

                // An account without a relation entity throws here, and the exception is caught,
                // so its row simply gets no text.
                try {
                    inputSelectItemAccount.setText(accounts.get(position)
                            .getLoginId() + " "
                            + accounts.get(position).getRelationListEntity().getSchool_name());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                RoundingParams roundingParams = new RoundingParams();
                roundingParams.setRoundAsCircle(true);
                inputSelectItemAvatar.getHierarchy().setRoundingParams(roundingParams);
                // Accounts with an empty icon path skip Utils.loadImageAuto, so no image is loaded
                // for them.
                if (TextUtils.isEmpty(accounts.get(position).getUserIcon())) {
                    inputSelectItemAvatar.setImageURI("");
                } else {
                    Utils.loadImageAuto(inputSelectItemAvatar,
                            Utils.resolveUrl(LoginActivity.this, accounts.get(position)
                                    .getUserIcon()));
                }
                // The listener captures this bind's position. The confirmed delete reads the
                // account at that index of accounts and passes its kid, school code and teacher id
                // to removeAccount.
                final ImageButton inputSelectItemDelete = (ImageButton) holder.findView(R.id.input_selectitem_delete);

                // 点击按钮，移除该条目的所有用户信息
                inputSelectItemDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(LoginActivity.this)
                                .setTitle("删除账号")
                                .setMessage("该账号下的所有数据将被清空")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        String kid = accounts.get(position).getKid();
                                        String schoolCode = accounts.get(position).getRelationListEntity()
                                                .getSchool_code();
                                        // Stays empty when the account has no user info, and
                                        // removeAccount then leaves the file storage alone.
                                        String storagePath = "";
                                        if (accounts.get(position).getUserInfoModel() != null) {
                                            storagePath = accounts.get(position).getUserInfoModel().getTeacher_id()+"";
                                        }
                                        removeAccount(kid, schoolCode, storagePath);
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .create()
                                .show();
                    }
                });
            }

            @Override
            public int getViewType(int position) {
                return R.layout.item_login_downpull;
            }

            @Override
            public boolean isClickEnabled() {
                return true;
            }

            @Override
            public int getItemCount() {
                return accounts.size();
            }

            // Picking an account dismisses the popup and saves that account as the current login
            // account, which loginFromPopup then reads back.
            @Override
            public void onItemClick(View view, int position) {
                accountPopup.dismiss();
                UserAccountManager.getInstance().saveLoginAccount(LoginActivity.this, accounts.get
                        (position));
                loginFromPopup();
            }
        };
        rvLoginDownpull.setAdapter(accountAdapter);

        // The popup is sized from inputLayout's measured width, so inputLayout must already be
        // laid out when the arrow is tapped.
        accountPopup = new PopupWindow(inputSelectListLayout, inputLayout
                .getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        accountPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_editbg));
        accountPopup.setOutsideTouchable(true);
        accountPopup.setFocusable(true);
        // Any dismissal, such as an outside touch or a row pick, resets the arrow to the down icon
        // and marks the popup closed.
        accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setArrowState(false);
                accountPopup.dismiss();
            }
        });
        accountPopup.showAsDropDown(inputLayout, 0, 0);
    }

    /**
     * Deletes the account's database, named by ResourceKeys.databaseName(kid, schoolCode), then
     * its storage directory when storagePath is non-empty, then its cached preference keys. On
     * success and on error alike, the account record is removed and the list is reloaded. When no
     * accounts remain, the arrow is hidden and the popup is dismissed.
     */
    public void removeAccount(final String kid, final String schoolCode, final String storagePath) {
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) throws Exception {
                try {
                    // 删除该账号的数据库
                    getApplicationContext().deleteDatabase(ResourceKeys.databaseName(kid,
                            schoolCode));
                    if (!TextUtils.isEmpty(storagePath))
                        AppFileManager.getInstance().clearPath(
                                AppFileManager.getInstance().resolvePath(storagePath));
                    // 将缓存的信息清空
                    clearCachedList(kid);
                    e.onSuccess(true);
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        })
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override
                    public void onSuccess(Boolean o) {
                        onAccountRemoved(o);
                    }

                    protected void onAccountRemoved(Boolean o) {
                        UserAccountManager.getInstance().removeAccount(
                                LoginActivity.this, kid, schoolCode);
                        accounts.clear();
                        accounts.addAll(UserAccountManager.getInstance().getAccounts
                                (LoginActivity.this));
                        if (accounts.size() == 0) {
                            inputArrowLayout.setVisibility(View.GONE);
                            accountPopup.dismiss();
                        }
                        accountAdapter.notifyDataSetChanged();
                    }

                    // Repeats the success handling, so the account record is removed even when
                    // deleting its data threw.
                    @Override
                    public void onError(Throwable e) {
                        UserAccountManager.getInstance().removeAccount(LoginActivity.this, kid, schoolCode);
                        accounts.clear();
                        accounts.addAll(UserAccountManager.getInstance().getAccounts
                                (LoginActivity.this));
                        if (accounts.size() == 0) {
                            inputArrowLayout.setVisibility(View.GONE);
                            accountPopup.dismiss();
                        }
                        accountAdapter.notifyDataSetChanged();
                    }
                });
    }

    // 删除该账号缓存的键及其列表本身
    private void clearCachedList(String kid) {
        List<String> cachedList = (List<String>) SharedPrefUtils.getObject(LoginActivity
                .this, kid);
        if (cachedList != null && cachedList.size() != 0) {
            for (String str : cachedList) {
                SharedPrefUtils.remove(this, str);
            }
            SharedPrefUtils.remove(this, kid);
        }
    }

    /**
     * With no saved accounts, the popup is not shown and the arrow is hidden.
     */
    public void toggleAccountPopup() {
        if (accounts.size() != 0) {
            showAccountPopup();
        } else {
            inputArrowLayout.setVisibility(View.GONE);
        }
    }

    // 当用户在登录界面通过选择用户登录时的回调方法，相当于自动登录
    private void loginFromPopup() {
        UserAccountModel userAccountModel = UserAccountManager.getInstance().getLoginAccount
                (LoginActivity.this);
        userAccountModel.getLogin_time();
        restoreRegion(userAccountModel);
    }

    /**
     * Does nothing when the account has no region name. Otherwise it selects that region in
     * RegionManager, updates the label, and starts MainActivity_ with "login_from_pop" set to
     * true.
     */
    private void restoreRegion(UserAccountModel userAccountModel) {
        if (!TextUtils.isEmpty(userAccountModel.getRegoinName())) {
            RegionManager.getInstance().rebuildWithChecked(LoginActivity.this,
                    userAccountModel.getRegoinName());
            setRegionName(userAccountModel.getRegoinName());
            MainActivity_.builder(LoginActivity.this).extra("login_from_pop",
                    true).start();
        }
    }

    /**
     * Reloads the saved accounts every time the screen becomes visible, so accounts saved
     * elsewhere appear, and shows the arrow only when at least one exists. The adapter needs no
     * notification here because showAccountPopup builds a new one on each open.
     */
    @Override
    protected void onResume() {
        super.onResume();
        accounts.clear();
        accounts.addAll(UserAccountManager.getInstance().getAccounts(LoginActivity.this));
        if (accounts.size() == 0) {
            inputArrowLayout.setVisibility(View.GONE);
        } else {
            inputArrowLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the up or down arrow icon, keeps popupClosed as the inverse of isOpen, and hides the
     * keyboard on each toggle.
     */
    public void setArrowState(boolean isOpen) {
        if (isOpen) {
            inputArrow.setBackgroundResource(R.mipmap.icon_up);
        } else {
            inputArrow.setBackgroundResource(R.mipmap.icon_down);
        }
        popupClosed = !isOpen;
        hideKeyboard();
    }

    /**
     * getCurrentFocus returns null when no view has focus. The resulting exception is caught, so
     * the call is then a no-op.
     */
    public void hideKeyboard() {
        try {
            View view = getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the relation read from the intent when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.relationEntity = null;
    }
}
