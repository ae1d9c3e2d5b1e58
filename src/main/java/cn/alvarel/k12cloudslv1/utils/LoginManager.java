/*
 * Signs an account in through a chain of network requests, saves the resulting account, and
 * optionally loads the user profile. login runs three requests in order through flatMap: the
 * member login fills the token and URL fields, the relation list picks the single identity or
 * hands the choice to the callback, and the school identity request obtains the school token;
 * loginBySchoolToken starts directly at that last request with values supplied by the caller. Both
 * end by calling enterMainActivity and then either loadUserInfo or callback.onLoginComplete. The
 * steps pass data only through the instance fields, so each request reads what the step before it
 * wrote; the emitted strings are labels that nothing downstream reads.
 */
package cn.alvarel.k12cloudslv1.utils;

import android.app.Activity;
import android.jiang.com.library.ws_ret;
import android.util.SparseArray;

import cn.alvarel.k12cloudslv1.activity.MainActivity;
import cn.alvarel.k12cloudslv1.db.HttpCacheManager;
import cn.alvarel.k12cloudslv1.response.BaseModel;
import cn.alvarel.k12cloudslv1.response.ChatRoomIndexModel;
import cn.alvarel.k12cloudslv1.response.MainResourceModel;
import cn.alvarel.k12cloudslv1.response.NormalCallBack;
import cn.alvarel.k12cloudslv1.response.RelationModel;
import cn.alvarel.k12cloudslv1.response.User;
import cn.alvarel.k12cloudslv1.response.UserAccountModel;
import cn.alvarel.k12cloudslv1.response.UserInfoModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录管理
 */
public class LoginManager {

    /**
     * Replaced by the relation list response and saved with the account; a fresh instance starts
     * with an empty model, which is what gets saved if only loginBySchoolToken runs.
     */
    public RelationModel relationModel = new RelationModel();
    private final Activity activity;
    /**
     * May be null; every call through it is guarded, so results are silently dropped until
     * setCallback is called.
     */
    private LoginCallback callback;
    /**
     * Rebuilt from scratch by cacheCourses on each user info load; together with chatRoomIndexes
     * it is filled here but not read by any other method of this class.
     */
    private List<MainResourceModel> mainResources = new ArrayList<>();
    private List<ChatRoomIndexModel> chatRoomIndexes = new ArrayList<>();

    /**
     * The fields from here to webViewHost are filled by the member login response and copied into
     * the saved account by enterMainActivity.
     */
    private String email; //邮箱
    private String mobile; //手机
    private String nickName;
    private String kid;
    private String loginId;
    private String password;
    /**
     * Member token from the login response; sent as the k12token header of the relation and school
     * identity requests, and stored on the account through setSchoolToken.
     */
    private String token;
    private String schoolName;
    private String fileUrl;
    private String previewUrl;
    private String fileUpUrl;
    private String webViewHost;
    /**
     * The school_token of the chosen relation entry, or the value passed to loginBySchoolToken;
     * saved as the account's relation token.
     */
    private String relationToken;
    private String schoolCode;
    private String userId;
    /**
     * Token returned by the school identity request; it reaches storage only by being written into
     * relationListEntity.
     */
    private String schoolToken;
    /**
     * The chosen identity; it must be set before the school identity response arrives, because
     * that handler writes the school token into it.
     */
    private RelationModel.RelationListEntity relationListEntity;

    /**
     * The activity is the context for every request and every save to UserAccountManager.
     */
    public LoginManager(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }



    /**
     * 账号密码登录
     */
    public void login(final boolean loadInfo, final String loginId, final String password) {

        // Kept only so that enterMainActivity can store them with the account.
        this.loginId = loginId;
        this.password = password;

        // Step one of three; an error at any step skips the remaining requests and goes straight
        // to the final observer's onError.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) {
                HttpRequestFactory
                        .createNoTokenRequest(activity, "cloud/member/login")
                        .addParams("username", loginId)
                        .addParams("password", password)
                        .addHeader("k12av", "1.1")
                        .addHeader("k12code", "cloud")
                        .build()
                        .execute(new NormalCallBack<BaseModel<User>>() {
                            @Override
                            public void onSuccess(BaseModel<User> baseModel) {
                                // Reads every field from getData() without a null check, then
                                // emits one item, which triggers the relation request.
                                handleLoginResponse(baseModel);
                            }

                            @Override
                            public void onFail(ws_ret wsRet) {
                                // The server's message becomes the exception message and is what
                                // callback.onFail finally receives.
                                e.onError(new RuntimeException(wsRet.getMsg()));
                            }

                            public void handleLoginResponse(BaseModel<User> baseModel) {
                                mobile = baseModel.getData().getMobile();
                                email = baseModel.getData().getEmail();
                                kid = baseModel.getData().getKid();
                                token = baseModel.getData().getToken();
                                fileUrl = baseModel.getData().getFile();
                                nickName = baseModel.getData().getNick_name();
                                previewUrl = baseModel.getData().getPreview_url();
                                fileUpUrl = baseModel.getData().getFile_up();
                                webViewHost = baseModel.getData().getTod_domain();

                                // onNext must come before onComplete so that flatMap has an item
                                // to start the next request from.
                                e.onNext("LOGIN");
                                e.onComplete();
                            }
                        });
            }
        }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) {
                // The incoming label is ignored; the request reads the kid and token fields set by
                // the login step.
                return fetchRelationList(s);
            }

            public ObservableSource<String> fetchRelationList(String string) {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> e) {
                        // Authenticated with the member token from step one; user_type is always
                        // sent as "1".
                        HttpRequestFactory
                                .createSimpleRequest(activity, "cloud/index_relation_list")
                                .tag(this)
                                .addParams("kid", kid)
                                .addParams("user_type", String.valueOf(1))
                                .addHeader("k12token", token)
                                .addHeader("k12code", "cloud")
                                .addHeader("k12av", "1.1")
                                .build()
                                .execute(new NormalCallBack<BaseModel<RelationModel>>() {
                                    @Override
                                    public void onSuccess(BaseModel<RelationModel> baseModel) {
                                        handleRelationResponse(baseModel);
                                    }

                                    @Override
                                    public void onAfter() {
                                    }

                                    @Override
                                    public void onFail(ws_ret wsRet) {
                                        e.onError(new RuntimeException(wsRet.getMsg()));
                                    }

                                    public void handleRelationResponse(BaseModel<RelationModel> baseModel) {
                                        LogUtil.logDebug("response = " + baseModel.getData().toString());

                                        // The relation model is also tagged with the kid and nick
                                        // name so that the saved copy carries them.
                                        relationModel = baseModel.getData();
                                        relationModel.setKid(kid);
                                        relationModel.setUserName(nickName);

                                        // 多个身份时交给回调选择，只有一个时直接使用
                                        if (relationModel.getList().size() > 1) {
                                            // The callback is told first, then the chain ends with
                                            // an error whose message "Choose" the final observer
                                            // recognises and does not report as a failure, so
                                            // neither onFail nor onComplete runs on this path.
                                            if (callback != null) {
                                                callback.onChooseRelation();
                                            }
                                            e.onError(new Throwable("Choose"));
                                        } else {
                                            // Taken when the list has at most one entry; every
                                            // value below comes from entry 0.
                                            relationListEntity = baseModel.getData().getList().get(0);

                                            userId = baseModel.getData().getList().get(0).getUser_id();
                                            // The entry's school_token becomes relationToken,
                                            // while userId and schoolCode feed the school identity
                                            // request.
                                            relationToken = baseModel.getData().getList().get(0).getSchool_token();
                                            schoolCode = baseModel.getData().getList().get(0).getSchool_code();
                                            schoolName = baseModel.getData().getList().get(0).getSchool_name();

                                            e.onNext("RELATION");
                                            e.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onNoData(ws_ret wsRet) {
                                        // An empty-data reply is treated the same as a failure.
                                        e.onError(new RuntimeException(wsRet.getMsg()));
                                    }
                                });
                    }
                });
            }
        }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String schoolToken) {
                // The parameter holds the "RELATION" label, not a token, and is ignored.
                return fetchSchoolToken(schoolToken);
            }

            public ObservableSource<String> fetchSchoolToken(String string) {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> e) {
                        // Uses the member token as k12token plus the user_id and school_code
                        // chosen in the relation step; type is always "2".
                        HttpRequestFactory
                                .createNoTokenRequest(activity, "school/identity/login")
                                .tag(this)
                                .addHeader("k12av", "1.1")
                                .addHeader("k12token", token)
                                .addHeader("k12code", "cloud")
                                .addParams("user_id", userId)
                                .addParams("school_code", schoolCode)
                                .addParams("type", "2")
                                .build()
                                .execute(new NormalCallBack<BaseModel<Object>>() {
                                    @Override
                                    public void onSuccess(BaseModel<Object> baseModel) {
                                        handleSchoolToken(baseModel);
                                    }

                                    @Override
                                    public void onFail(ws_ret wsRet) {
                                        e.onError(new RuntimeException(wsRet.getMsg()));
                                    }

                                    public void handleSchoolToken(BaseModel<Object> baseModel) {
                                        try {
                                            // The untyped data is turned back into a string and
                                            // parsed as JSON so that the school_token key can be
                                            // read.
                                            final JSONObject object = new JSONObject(baseModel.getData().toString());
                                            // getString throws JSONException when the key is
                                            // missing or null, which skips the emit below.
                                            schoolToken = object.getString("school_token");
                                            // Writing the token into the chosen entity is what
                                            // makes it reach MainActivity.saveConfig, which reads
                                            // it back from the saved account.
                                            relationListEntity.setSchool_token(schoolToken);
                                            e.onNext("USER_LOGIN");
                                            e.onComplete();
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                });
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            // The whole chain subscribes on the io scheduler and delivers on the main thread; the
            // Disposable is not kept, so the caller cannot cancel a login in progress.
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {

            }

            @Override
            public void onError(Throwable e) {
                // The "Choose" error has already been handled through onChooseRelation, so only
                // other errors are reported.
                if (!"Choose".equals(e.getMessage())) {
                    if (callback != null) {
                        callback.onFail(e.getMessage());
                    }
                }
            }

            @Override
            public void onComplete() {

                // The account is saved before any callback so that loadUserInfo and the caller can
                // read it as the current login.
                enterMainActivity();

                // With loadInfo, onLoginComplete is reported only after the user info request
                // succeeds.
                if (loadInfo) {
                    loadUserInfo();
                } else {
                    if (callback != null) {
                        callback.onLoginComplete();
                    }
                }
            }
        });
    }



    /**
     * 通过校本化登录
     *
     */
    public void loginBySchoolToken(final boolean loadInfo, RelationModel.RelationListEntity schoolInfo, String webViewHost, final String userId, final String relationToken, final String schoolCode, String schoolName) {

        // Only these fields are replaced; kid, token, email, loginId, password and the URLs keep
        // whatever an earlier login on this instance left, or null on a new instance, and are
        // saved that way.
        relationListEntity = schoolInfo;
        this.webViewHost = webViewHost;
        this.userId = userId;
        this.schoolCode = schoolCode;
        this.schoolName = schoolName;
        this.relationToken = relationToken;

        // A one-step version of the last step of login, followed by the same completion path.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) {
                // Unlike login, the k12token header here is the relationToken passed in, not the
                // member token.
                HttpRequestFactory
                        .createNoTokenRequest(activity, "school/identity/login")
                        .tag(this)
                        .addHeader("k12av", "1.1")
                        .addHeader("k12token", relationToken)
                        .addHeader("k12code", "cloud")
                        .addParams("user_id", userId)
                        .addParams("school_code", schoolCode)
                        .addParams("type", "2")
                        .build()
                        .execute(new NormalCallBack<BaseModel<Object>>() {
                            @Override
                            public void onSuccess(BaseModel<Object> baseModel) {
                                handleSchoolToken(baseModel);
                            }

                            @Override
                            public void onFail(ws_ret wsRet) {
                                e.onError(new RuntimeException(wsRet.getMsg()));
                            }

                            public void handleSchoolToken(BaseModel<Object> baseModel) {
                                try {
                                    final JSONObject object = new JSONObject(baseModel.getData().toString());
                                    schoolToken = object.getString("school_token");
                                    // relationListEntity is the same object the caller passed as
                                    // schoolInfo, so the caller's object also receives the new
                                    // token.
                                    relationListEntity.setSchool_token(schoolToken);
                                    e.onNext("USER_LOGIN");
                                    e.onComplete();
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {

            }

            @Override
            public void onError(Throwable e) {

                // There is no "Choose" case on this path, so every error is reported.
                if (callback != null) {
                    callback.onFail(e.getMessage());
                }
            }

            @Override
            public void onComplete() {

                // Same completion order as login: save first, then either load info or report
                // completion.
                enterMainActivity();

                if (loadInfo) {
                    loadUserInfo();
                } else {
                    if (callback != null) {
                        callback.onLoginComplete();
                    }
                }

            }
        });

    }

    /**
     * 保存登录账号及MainActivity所需信息
     */
    private void enterMainActivity() {

        //当前帐号保存在本地
        UserAccountModel account = new UserAccountModel();
        // The account is built entirely from the instance fields filled by the earlier steps.
        account.setKid(kid);
        // Login time is stored as epoch milliseconds.
        account.setLogin_time(System.currentTimeMillis());
        account.setEmail(email);
        // The member token is what is stored as the account's school token; the token from the
        // school identity request is kept only inside relationListEntity.
        account.setSchoolToken(token);
        account.setPhone(mobile);
        // The region name is read from RegionManager at save time, not from the login response.
        account.setRegoinName(RegionManager.getInstance().getCurrentRegionName());
        account.setLoginId(loginId);
        // The password is stored exactly as passed to login.
        account.setPassword(password);
        account.setRelationToken(relationToken);

        UserAccountModel.CommonInfoModel commonInfoModel = new UserAccountModel.CommonInfoModel();
        commonInfoModel.setFileUpUrl(fileUpUrl);
        commonInfoModel.setFileUrl(fileUrl);
        commonInfoModel.setPreviewUrl(previewUrl);
        commonInfoModel.setWebViewHost(webViewHost);
        account.setCommonInfoModel(commonInfoModel);

        account.setRelationModel(relationModel);
        // After this the account is saved both in the account list and as the current login, and
        // MainActivity.saveConfig reads its values back from the saved current login, so
        // relationListEntity and the common info must be non-null at this point.
        account.setRelationListEntity(relationListEntity);

        //保存所有的用户账号
        UserAccountManager.getInstance().saveAccount(activity, account);
        //保存当前登录的用户账号
        UserAccountManager.getInstance().saveLoginAccount(activity, account);

        //保存MainActivity所需要的所有信息
        MainActivity.saveConfig(activity,
                UserAccountManager.getInstance().getLoginAccount(activity).getRelationListEntity().getSchool_code(),
                UserAccountManager.getInstance().getLoginAccount(activity).getRelationListEntity().getSchool_token(),
                UserAccountManager.getInstance().getLoginAccount(activity).getCommonInfoModel().getFileUrl(),
                UserAccountManager.getInstance().getLoginAccount(activity).getCommonInfoModel().getPreviewUrl(),
                UserAccountManager.getInstance().getLoginAccount(activity).getCommonInfoModel().getFileUpUrl(),
                UserAccountManager.getInstance().getLoginAccount(activity).getCommonInfoModel().getWebViewHost());
    }

    /**
     * 开始获取用户信息
     */
    private void loadUserInfo() {
        // The chain has no subscribeOn, so the request starts on the calling thread, the main
        // thread when called from the login observers; the map steps run on whichever thread
        // delivers the response.
        Single.create(new SingleOnSubscribe<UserInfoModel>() {
            @Override
            public void subscribe(final SingleEmitter<UserInfoModel> e) {

                // Without network access the request is not sent and the error message below
                // reaches callback.onFail.
                if (!Utils.hasNetworkAccess()) {
                    e.onError(new Throwable(" initUserInfo net can not available"));
                } else {

                    // Only the k12av header is added here; the request carries no kid or token
                    // parameters of its own.
                    HttpRequestFactory
                            .createRawRequest(activity, "user/info")
                            .addHeader("k12av", "1.1")
                            .execute(new NormalCallBack<BaseModel<UserInfoModel>>() {
                                @Override
                                public void onSuccess(BaseModel<UserInfoModel> baseModel) {
                                    handleUserInfoResponse(baseModel);
                                }

                                @Override
                                public void onAfter() {
                                    super.onAfter();
                                }

                                @Override
                                public void onNoData(ws_ret wsRet) {
                                    e.onError(new Throwable(wsRet.getMsg()));
                                }

                                @Override
                                public void onFail(ws_ret wsRet) {
                                    e.onError(new Throwable(wsRet.getMsg()));
                                }

                                public void handleUserInfoResponse(BaseModel<UserInfoModel> baseModel) {
                                    // A null model or null data becomes an error, so the map steps
                                    // always receive a non-null UserInfoModel.
                                    if (baseModel == null || baseModel.getData() == null) {
                                        e.onError(new Throwable("data is null"));
                                    } else {
                                        e.onSuccess(baseModel.getData());
                                    }
                                }
                            });
                }
            }
        }).map(new Function<UserInfoModel, UserInfoModel>() {
            @Override
            public UserInfoModel apply(final UserInfoModel userInfoModel) {
                return cacheUserInfo(userInfoModel);
            }

            // Courses are cached first, then the whole model is saved under the "user/info" key;
            // the save is subscribed to but its result is ignored.
            public UserInfoModel cacheUserInfo(final UserInfoModel userInfoModel) {
                //缓存资源
                cacheCourses(userInfoModel);
                HttpCacheManager.getInstance().save("user/info", userInfoModel, null).subscribe();
                return userInfoModel;
            }
        }).map(new Function<UserInfoModel, UserInfoModel>() {
            @Override
            public UserInfoModel apply(final UserInfoModel userInfoModel) {
                return updateAccounts(userInfoModel);
            }

            public UserInfoModel updateAccounts(final UserInfoModel userInfoModel) {
                // Every stored account whose kid matches the current login account is updated and
                // saved again; a matching account's loginId is replaced by the user's name.
                List<UserAccountModel> accounts = UserAccountManager.getInstance().getAccounts(activity);
                for (int i = 0; i < accounts.size(); i++) {
                    if (accounts.get(i).getKid().equals(UserAccountManager.getInstance().getLoginAccount(activity).getKid())) {
                        accounts.get(i).setLoginId(userInfoModel.getName());
                        accounts.get(i).setUserIcon(userInfoModel.getAvatar());
                        accounts.get(i).setSex(userInfoModel.getSex());

                        UserAccountManager.getInstance().saveAccount(activity, accounts.get(i));
                    }
                }
                return userInfoModel;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<UserInfoModel>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(UserInfoModel userInfoModel) {
                // Reached only after both map steps have finished without error.
                onUserInfoLoaded(userInfoModel);
            }

            @Override
            public void onError(Throwable e) {

                // Errors from the network check, the request or either map step all end here.
                if (callback != null) {
                    callback.onFail(e.getMessage());
                }
            }

            public void onUserInfoLoaded(UserInfoModel userInfoModel) {
                // Called only for its side effect; the returned value is not used.
                AppFileManager.getInstance().getFileDir(activity);

                if (callback != null) {
                    // This is the only place onLoginComplete fires when loadInfo was true.
                    callback.onLoginComplete();
                }
            }
        });
    }

    /**
     * 缓存课程
     */
    private void cacheCourses(UserInfoModel userInfoModel) {
        // The full user info is saved before the course lists are built.
        UserAccountManager.getInstance().saveUserInfo(activity, userInfoModel);
        // Both lists are cleared so that a repeated load does not append duplicates.
        chatRoomIndexes.clear();
        mainResources.clear();
        // Keyed by the normalized course id; it keeps one short name per key for mainResources.
        SparseArray<String> temp = new SparseArray<>();
        for (int i = 0; i < userInfoModel.getClassX().size(); i++) {
            for (int j = 0; j < userInfoModel.getClassX().get(i).getCourse().size(); j++) {
                int course_id = userInfoModel.getClassX().get(i).getCourse().get(j).getId();
                String name = userInfoModel.getClassX().get(i).getCourse().get(j).getName();

                // id小于41的课程名只保留括号前的部分
                String shortName = name;
                // For ids below 41 only the text before the first "(" is kept, so "Math(A)"
                // becomes "Math"; a name with no "(" stays whole.
                if (course_id < 41) {
                    shortName = name.split("\\(")[0];
                }

                // The normalized text is parsed as an int; a non-numeric result throws
                // NumberFormatException and fails the whole load.
                int key = Integer.valueOf(ResourceKeys.normalizeGradeText(course_id));
                // The first course seen for a key wins; later courses with the same key in other
                // classes are not added again.
                if (temp.get(key) == null) {
                    temp.append(key, shortName);
                }

                // Unlike mainResources, every class and course pair is added with the full course
                // name, with no merging.
                chatRoomIndexes.add(new ChatRoomIndexModel(
                        userInfoModel.getClassX().get(i).getId(),
                        userInfoModel.getClassX().get(i).getName(),
                        userInfoModel.getClassX().get(i).getGrade_name(),
                        course_id, name
                ));
            }
        }

        // SparseArray iterates its keys in ascending order.
        for (int i = 0; i < temp.size(); i++) {
            mainResources.add(new MainResourceModel(temp.keyAt(i), temp.valueAt(i)));
        }

        // 排序
        Collections.sort(mainResources, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                // The raw Comparator casts each element to MainResourceModel.
                return compareByCourseId((MainResourceModel) o1, (MainResourceModel) o2);
            }

            public int compareByCourseId(MainResourceModel mainResourceModel, MainResourceModel mainResourceModel2) {
                // Orders by course id ascending: ids 12, 3, 7 sort to 3, 7, 12, and equal ids
                // compare as 0.
                return (mainResourceModel.getCourse_id() > mainResourceModel2.getCourse_id() ? 1 :
                        (mainResourceModel.getCourse_id() == mainResourceModel2.getCourse_id() ? 0 : -1));
            }
        });
    }

    /**
     * onLoginComplete follows a successful save and, if requested, a successful info load; onFail
     * gets the error message; onChooseRelation fires when the relation list has more than one
     * identity, and the login then stops without onFail.
     */
    public interface LoginCallback {
        void onLoginComplete();
        void onFail(String msg);

        void onChooseRelation(); // 选择身份
    }

}
