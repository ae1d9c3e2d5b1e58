/*
 * Relogin dialog screen. It loads the logged-in account and finishes at once if there is none.
 * Otherwise it shows the account's name, avatar and kid, and logs in with the typed password
 * through a LoginManager. When LoginManager asks for a relation, the one matching the account's
 * school code and user id is used for a school-token login. A successful login closes the screen.
 * A saved password is filled in and submitted automatically after 500 ms, and the root view is
 * sized to half the screen width and 80% of its height once attached.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.response.RelationModel;
import cn.alvarel.k12cloudslv1.response.UserAccountModel;
import cn.alvarel.k12cloudslv1.utils.DisplayUtil;
import cn.alvarel.k12cloudslv1.utils.LoginManager;
import cn.alvarel.k12cloudslv1.utils.UserAccountManager;
import cn.alvarel.k12cloudslv1.utils.Utils;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 对话框样式的重新登录页面，使用当前登录账号的 kid 和密码重新登录
 */
public class ReloginActivity extends BaseActivity {
    /**
     * Created only after an account exists; its callbacks read account and relationModel.
     */
    private LoginManager dialogHelper;
    private UserAccountModel account;
    private LinearLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.relogin_dialog);
        // Everything below reads account, so the early return prevents any use of a null account.
        account = UserAccountManager.getInstance().getLoginAccount(this);
        if (account == null) {
            showToast("获取用户信息失败，请退至登陆页重新登录");
            finish();
            return;
        }
        dialogHelper = new LoginManager(this);
        // onFail and onLoginComplete both close the waiting dialog opened by the login button.
        dialogHelper.setCallback(new LoginManager.LoginCallback() {
            @Override
            public void onFail(String errorMsg) {
                dismissProgressDialog();
                // Empty error messages close the waiting dialog without a toast.
                if (!TextUtils.isEmpty(errorMsg)) showToast(errorMsg);
            }

            @Override
            public void onChooseRelation() {
                // 找到与当前账号学校和用户相同的关联，用其学校令牌登录
                for (int i = 0; i < dialogHelper.relationModel.getList().size(); i++) {
                    if (dialogHelper.relationModel.getList().get(i).getSchool_code()
                            .equals(account.getRelationListEntity().getSchool_code())
                            && dialogHelper.relationModel.getList().get(i).getUser_id().
                            equals(account.getRelationListEntity().getUser_id())) {
                        dialogHelper.loginBySchoolToken(true,
                                dialogHelper.relationModel.getList().get(i),
                                dialogHelper.relationModel.getList().get(i).getDomain(),
                                dialogHelper.relationModel.getList().get(i).getUser_id(),
                                dialogHelper.relationModel.getList().get(i).getSchool_token(),
                                dialogHelper.relationModel.getList().get(i).getSchool_code(),
                                dialogHelper.relationModel.getList().get(i).getSchool_name());
                        // Stops the search so only one school-token login is started.
                        return;
                    }
                }
            }

            @Override
            public void onLoginComplete() {
                dismissProgressDialog();
                finish();
            }
        });

        rootLayout = (LinearLayout) findViewById(R.id.relogin_root);
        View backBtn = findViewById(R.id.dialog_users_back);
        TextView name = (TextView) findViewById(R.id.dialog_users_name);
        TextView kid = (TextView) findViewById(R.id.dialog_users_kid);
        SimpleDraweeView userAva = (SimpleDraweeView) findViewById(R.id.dialog_users_img);
        // Rounds the avatar into a circle before any image is loaded into it.
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        userAva.getHierarchy().setRoundingParams(roundingParams);
        // Without user info the name is blank and no avatar is requested; the kid line is still
        // shown.
        if (account.getUserInfoModel() != null) {
            name.setText(account.getUserInfoModel().getName());
            Utils.loadImageAuto(userAva, Utils.resolveUrl(this, account.getUserInfoModel().getAvatar()));
        } else {
            name.setText("");
        }
        kid.setText("kid:" + account.getKid());
        final EditText password = (EditText) findViewById(R.id.passwd_relogin);
        final TextView loginBtn = (TextView) findViewById(R.id.tvLogin);
        loginBtn.setClickable(true);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String passwd = password.getText().toString();
                // Checked before showWaitingDialog, so an empty password only shows a toast and no
                // dialog opens.
                if (TextUtils.isEmpty(passwd)) {
                    showToast("密码不能为空");
                    return;
                }
                showWaitingDialog();
                // The waiting dialog opened here is closed by onFail or onLoginComplete.
                dialogHelper.login(true, account.getKid(), passwd);
            }
        });

        backBtn.setClickable(true);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 有保存的密码时自动填入并延时触发登录
        final String oldPwd = account.getPassword();
        if (!TextUtils.isEmpty(oldPwd)) {
            password.setText(oldPwd);
            // The auto-login goes through performClick, so it runs the same empty check and
            // waiting dialog as a manual tap.
            loginBtn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loginBtn.performClick();
                }
            }, 500);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs at window attach, when rootLayout's layout params exist; they must be
        // FrameLayout.LayoutParams or the cast below throws.
        adjustDialogSize();
    }

    private void adjustDialogSize() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
        int[] screenSize = DisplayUtil.getScreenSize(this);
        // screenSize[0] is used for width and screenSize[1] for height; the int cast truncates.
        // For example, 1920 by 1080 gives 960 by 864, and 1081 * 0.5 becomes 540.
        int width = (int) (screenSize[0] * 0.5);
        lp.width = width;
        int height = (int) (screenSize[1] * 0.8);
        lp.height = height;
        rootLayout.setLayoutParams(lp);
    }

}
