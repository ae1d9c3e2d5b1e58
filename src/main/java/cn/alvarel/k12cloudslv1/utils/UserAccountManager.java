/*
 * Keeps the list of saved accounts and the current login account, persisted as objects through
 * SharedPrefUtils and cached in memory once read. Accounts are keyed by kid plus school code, and
 * saveAccount loads the stored list before changing it. getLoginAccount finishes all activities
 * and opens the login screen when no login is stored, and getUserInfo opens the main screen when
 * the login account has no user info; both can still return null. logout clears the stored login
 * and class list but keeps the saved accounts.
 */
package cn.alvarel.k12cloudslv1.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.alvarel.k12cloudslv1.ActivityStackManager;
import cn.alvarel.k12cloudslv1.activity.LoginActivity_;
import cn.alvarel.k12cloudslv1.activity.MainActivity_;
import cn.alvarel.k12cloudslv1.db.HttpCacheManager;
import cn.alvarel.k12cloudslv1.response.GradeStudentModel;
import cn.alvarel.k12cloudslv1.response.RelationModel;
import cn.alvarel.k12cloudslv1.response.UserAccountModel;
import cn.alvarel.k12cloudslv1.response.UserInfoModel;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理用户账号
 */
public class UserAccountManager {

    /**
     * An empty list is taken as not yet loaded, so getAccounts reads storage again whenever it is
     * empty.
     */
    private List<UserAccountModel> accounts = new ArrayList<>();
    /**
     * Null until read from storage or saved, and again after logout.
     */
    private UserAccountModel loginAccount;

    private static UserAccountManager instance;

    private UserAccountManager() {
    }

    /**
     * The instance is created under the class lock, the same lock the getters below take.
     */
    public static UserAccountManager getInstance() {
        synchronized (UserAccountManager.class) {
            if (null == instance) {
                synchronized (UserAccountManager.class) {
                    instance = new UserAccountManager();
                }
            }
        }

        return instance;
    }

    /**
     * Matches by kid and school code, as saveAccount keys accounts, and removes the first match.
     * It saves even when nothing matched. It works on the in-memory list, so if getAccounts has
     * not loaded it yet, that list is written over the stored one.
     */
    public void removeAccount(Context context, String userName, String schoolCode) {
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.get(i).getKid().equals(userName) && schoolCode.equals(accounts.get(i).getRelationListEntity().getSchool_code())) {
                accounts.remove(i);
                break;
            }
        }
        saveAccounts(context);
    }

    /**
     * 保存帐号
     */
    public void saveAccount(Context context, UserAccountModel account) {
        // An account without relation data cannot be keyed by school code and is dropped without
        // saving.
        if (account == null || account.getRelationListEntity() == null) {
            return;
        }

        // Loads the stored list first, so saving does not overwrite stored accounts with an
        // unloaded, empty list.
        getAccounts(context);

        String kid = account.getKid();
        String sCode = account.getRelationListEntity().getSchool_code();

        // When kid or school code is empty no match is attempted and the account is appended, so
        // such accounts can repeat.
        if (!TextUtils.isEmpty(kid) && !TextUtils.isEmpty(sCode)) {
            for (int i = 0; i < accounts.size(); i++) {
                // 找到相同的帐号更新
                if (kid.equals(accounts.get(i).getKid()) && sCode.equals(accounts.get(i).getRelationListEntity().getSchool_code())) {
                    // Removing and inserting at i keeps the replaced account at its old position.
                    accounts.remove(i);
                    accounts.add(i, account);
                    saveAccounts(context);
                    return;
                }
            }
        }

        accounts.add(account);
        saveAccounts(context);
    }

    public List<UserAccountModel> getAccounts(Context context) {

        synchronized (UserAccountManager.class) {
            if (accounts == null || accounts.size() == 0) {
                // The stored object is cast to a list of accounts unchecked; a null read falls
                // back to a new empty list.
                accounts = (List<UserAccountModel>) SharedPrefUtils.getObject(context.getApplicationContext(), "user_account_sp_key");
                if (accounts == null) {
                    accounts = new ArrayList<>();
                }
            }
        }

        return accounts;
    }

    private void saveAccounts(Context context) {
        SharedPrefUtils.putObject(context.getApplicationContext(), "user_account_sp_key", accounts);
    }

    /**
     * 保存登录信息
     */
    public void saveLoginAccount(Context context, UserAccountModel loginAccount) {
        if (context == null || loginAccount == null) return;
        SharedPrefUtils.putObject(context.getApplicationContext(), "user_account_logined_info", loginAccount);
        this.loginAccount = loginAccount;
    }

    /**
     * 获取当前登录信息
     */
    public UserAccountModel getLoginAccount(Context context) {

        synchronized (UserAccountManager.class) {
            // Storage is read only while the field is null; once cached, later writes to the key
            // by other code are not seen here.
            if (loginAccount == null) {
                loginAccount = (UserAccountModel) SharedPrefUtils.getObject(context.getApplicationContext(), "user_account_logined_info");
                // 未登录跳回登陆界面
                if (null == loginAccount) {
                    // 关闭其他所有界面
                    ActivityStackManager.getInstance().finishAllQuietly(context);
                    // 跳转登录页
                    LoginActivity_.builder(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
                }
            }
        }

        return loginAccount;
    }

    /**
     * 保存用户信息
     */
    public void saveUserInfo(Context context, UserInfoModel userBoxModel) {
        // The save to HttpCacheManager under "user/info" runs through a SingleObserver whose
        // callbacks do nothing, so its success or failure does not affect the rest of this method.
        synchronized (UserAccountManager.class) {
            if (userBoxModel != null) {
                HttpCacheManager.getInstance().save("user/info", userBoxModel, "")
                        .subscribe(new SingleObserver<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(Boolean value) {
                                saveResult(value);
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            public void saveResult(Boolean data) {

                            }
                        });
            }
        }
        // Skipped when no login account is stored, because getLoginAccount returns null when
        // there is none.
        UserAccountModel account = getLoginAccount(context);
        if (account == null) {
            return;
        }
        // getLoginAccount returns the loginAccount field itself, so account and loginAccount are
        // the same object and the next line stores the updated one.
        account.setUserInfoModel(userBoxModel);
        saveLoginAccount(context, loginAccount);
    }

    /**
     * 用户关系信息
     */
    public RelationModel getRelation(Context context) {
        synchronized (UserAccountManager.class) {
            RelationModel relationModel = null;
            // Loads the login account when not cached; the result is null when there is no login
            // or it has no relation model.
            if (loginAccount == null) {
                loginAccount = getLoginAccount(context);
                if (loginAccount != null && loginAccount.getRelationModel() != null) {
                    relationModel = loginAccount.getRelationModel();
                } else {
                    relationModel = null;
                }
            } else {
                relationModel = loginAccount.getRelationModel();
            }

            return relationModel;
        }
    }

    /**
     * 用户信息
     */
    public UserInfoModel getUserInfo(Context context) {
        synchronized (UserAccountManager.class) {
            if (loginAccount == null) {
                loginAccount = getLoginAccount(context);
                if (loginAccount == null) {
                    return null;
                }
            }

            // With no user info the activities are finished and the main screen opened, and the
            // method still returns null below.
            if (loginAccount.getUserInfoModel() == null && loginAccount.getUserInfoModel() == null) {
                // 关闭其他所有界面
                ActivityStackManager.getInstance().finishAllQuietly(context);
                // 跳转主页
                MainActivity_.builder(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
            }
        }

        return loginAccount.getUserInfoModel();
    }

    public void logout(Context context) {
        // Writing null clears both keys; the saved accounts list is kept.
        SharedPrefUtils.putObject(context.getApplicationContext(), "user_account_logined_info", null);
        SharedPrefUtils.putObject(context.getApplicationContext(), "grade_class_list", null);
        loginAccount = null;
    }

    /**
     * 保存班级学生列表
     */
    public void saveGradeStudents(Context context, GradeStudentModel gradeStudentModel) {
        SharedPrefUtils.putObject(context.getApplicationContext(), "grade_class_list", gradeStudentModel);
    }

    /**
     * 获取班级学生列表
     */
    public GradeStudentModel getGradeStudents(Context context) {
        // Reads with the given context, while saveGradeStudents writes with the application
        // context.
        return (GradeStudentModel) SharedPrefUtils.getObject(context, "grade_class_list");
    }
}
