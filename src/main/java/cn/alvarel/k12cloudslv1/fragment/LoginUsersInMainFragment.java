/*
 * Builds a dialog fragment that shows the logged-in account: its avatar, name, kid, the app
 * version and a list of the account's school relations, with the current school checked. All
 * wiring happens in onActivityCreated, which reads the relation model and the current user id and
 * school code from UserAccountManager and caches them in fields that the list adapter reads on
 * every bind and click. Tapping another school calls finishAllQuietly and restarts login with that
 * relation entry. Logout asks for confirmation first. Check update queries a version endpoint,
 * compares the result with the installed version code and may show an update alert.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseDialogFragment;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.ActivityStackManager;
import cn.alvarel.k12cloudslv1.activity.DialogActivity_;
import cn.alvarel.k12cloudslv1.activity.LoginActivity_;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.response.BaseModel;
import cn.alvarel.k12cloudslv1.response.NormalCallBack;
import cn.alvarel.k12cloudslv1.response.RelationModel;
import cn.alvarel.k12cloudslv1.response.UpdateVersionModel;
import cn.alvarel.k12cloudslv1.service.ApkDownloader;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.utils.UserAccountManager;
import cn.alvarel.k12cloudslv1.utils.HttpRequestFactory;
import cn.alvarel.k12cloudslv1.utils.LogUtil;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_login_users_in_main)
public class LoginUsersInMainFragment extends BaseDialogFragment {
    @ViewById(R.id.dialog_users_recycle)
    RecyclerView usersRecycler;
    @ViewById(R.id.dialog_users_img)
    SimpleDraweeView avatarView;
    @ViewById(R.id.dialog_users_name)
    TextView nameText;
    @ViewById(R.id.dialog_users_kid)
    TextView kidText;
    @ViewById(R.id.dialog_users_back)
    TextView backText;
    @ViewById(R.id.dialog_users_setting)
    TextView settingText;
    @ViewById(R.id.check_update)
    TextView checkUpdateText;
    @ViewById(R.id.dialog_main_exitlogin)
    Button exitLoginButton;
    @ViewById(R.id.dialog_users_version_app)
    TextView versionText;
    /**
     * Set once in onActivityCreated before the adapter is attached, so every bind and click sees
     * filled values.
     */
    private RelationModel relationModel;
    private String userId;
    private String schoolCode;

    public static LoginUsersInMainFragment_ newInstance() {
        return new LoginUsersInMainFragment_();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        dialogHost.onStateChanged(false);
        String versionName = Utils.getVersionName(getActivity().getApplicationContext());
        versionText.setText(versionName);
        // The pair of user_id and school_code from the login account's relation entry identifies
        // the current school; the adapter matches rows against both values.
        relationModel = UserAccountManager.getInstance().getRelation(getActivity());
        schoolCode = UserAccountManager.getInstance().getLoginAccount(getActivity()).getRelationListEntity().getSchool_code();
        userId = UserAccountManager.getInstance().getLoginAccount(getActivity()).getRelationListEntity().getUser_id();
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogHost.popOrFinish();
            }
        });
        exitLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmLogout();
            }
        });
        // The circle rounding is set on the drawee hierarchy before the image loads, so the avatar
        // is drawn cropped round.
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        avatarView.getHierarchy().setRoundingParams(roundingParams);
        String avatar = UserAccountManager.getInstance().getLoginAccount(getActivity()).getUserInfoModel().getAvatar();
        Utils.loadImageAuto(avatarView, Utils.resolveUrl(getActivity(), avatar));
        kidText.setText("Kid:" + relationModel.getKid());
        nameText.setText(relationModel.getUserName());
        usersRecycler.setHasFixedSize(true);
        usersRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        usersRecycler.setAdapter(new BaseAdapter() {
            @Override
            public void onBindItem(BaseViewHolder holder, int position) {
                TextView textView = (TextView) holder.findView(R.id.item_login_schoolname);
                textView.setText(relationModel.getList().get(position).getSchool_name());
                ImageView ic = (ImageView) holder.findView(R.id.input_arrow);

                // A row counts as current only when both ids match; for example, the same user id
                // at a different school code shows no check and can still be selected.
                if (relationModel.getList().get(position).getUser_id().equals(userId)
                        && relationModel.getList().get(position).getSchool_code().equals(schoolCode)) {
                    ic.setVisibility(View.VISIBLE);
                    ic.setImageResource(R.drawable.ic_check_black_24dp);
                } else {
                    // Rows are recycled, so the icon must be hidden explicitly; otherwise a view
                    // that once showed the current school would keep its check mark on another
                    // row.
                    ic.setVisibility(View.GONE);
                }
            }

            @Override
            public int getViewType(int position) {
                // There is one layout for all rows, and its resource id doubles as the view type.
                return R.layout.item_login_users_in_main;
            }

            // Items react to clicks
            @Override
            public boolean isClickEnabled() {
                return true;
            }

            @Override
            public int getItemCount() {
                return relationModel.getList().size();
            }

            @Override
            public void onItemClick(View view, int position) {
                // This uses the same test as onBindItem, so the checked row only shows a toast
                // instead of restarting login for the school already in use.
                if (relationModel.getList().get(position).getUser_id().equals(userId)
                        && relationModel.getList().get(position).getSchool_code().equals(schoolCode)) {
                    showToast("当前学校已登录");
                } else {
                    switchSchool(position);
                }
            }
        });
        checkUpdateText.setClickable(true);
        checkUpdateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkVersion();
            }
        });
        settingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bundle is nested inside the intent under "bundle_extra", and DialogActivity_
                // reads bundle_type from it.
                Bundle bundle = new Bundle();
                bundle.putInt("bundle_type", 105);
                DialogActivity_.intentBuilder(getActivity()).extra("bundle_extra", bundle).start();
            }
        });
    }

    private void checkVersion() {
        // The request sends fixed app_id and platform_id values; on failure the server message is
        // shown as a toast and also logged.
        HttpRequestFactory.createUrlRequest(getActivity(), "https://api.product.example/v1/general/version_last")
                .addParams("app_id", "5")
                .addParams("platform_id", "3")
                .build()
                .execute(new NormalCallBack<BaseModel<UpdateVersionModel>>() {
                    @Override
                    public void onFail(ws_ret wsRet) {
                        showToast(wsRet.getMsg());
                        LogUtil.logVerbose("failed check version:" + wsRet.getMsg());
                    }

                    @Override
                    public void onSuccess(BaseModel<UpdateVersionModel> updateVersionModelBaseModel) {
                        LogUtil.logVerbose("success check version:" + updateVersionModelBaseModel.toString());
                        // The dialog may have been closed while the check ran.
                        if (!isAdded()) {
                            return;
                        }
                        handleVersion(updateVersionModelBaseModel.getData());
                    }
                });
    }

    private void handleVersion(UpdateVersionModel data) {
        int versionCode = Utils.getVersionCode(getActivity());
        LogUtil.logVerbose("vresion code:" + String.valueOf(versionCode));
        // An equal number counts as up to date: with a server number of 12 and an installed code
        // of 12 the toast says no new version, while 13 goes on to the download check.
        if (data.getNumber() <= versionCode) {
            showToast("无新版本可用");
        } else {
            if (TextUtils.isEmpty(data.getDownload()) || !data.getDownload().startsWith("https://")) {
                showToast("无版本提供下载");
                return;
            }
            // Only a value of exactly 1 makes the update mandatory; any other value shows the
            // optional alert.
            if (data.getMandatory() == 1) {
                showUpdateAlert(data.getDownload(), true, data.getVersion());
                return;
            }
            showUpdateAlert(data.getDownload(), false, data.getVersion());
        }
    }

    private void showUpdateAlert(final String downloadUrl, final boolean mandatory, String version) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.app_name))
                .setMessage("发现新版本,版本号:" + version);
        // When the update is optional, the negative button only dismisses. When it is mandatory,
        // the button is labelled exit and also calls clearSessionState, so there is no way to keep
        // going without updating.
        if (!mandatory) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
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
        // The positive button hands the url, the app name and the mandatory flag to ApkDownloader,
        // which starts the download.
        AlertDialog dialog = builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new ApkDownloader(getActivity(), downloadUrl, getString(R.string.app_name), mandatory).start();
            }
        }).create();
        // Turning off cancel and outside touch forces a button choice, so back or a tap outside
        // cannot get past a mandatory update.
        dialog.setCancelable(false);
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void confirmLogout() {
        new AlertDialog.Builder(getActivity()).setTitle("确认退出?")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The steps run in order: activities are finished, the account is logged
                        // out, and then login is started from the same activity reference.
                        ActivityStackManager.getInstance().finishAllQuietly((Context) getActivity());
                        UserAccountManager.getInstance().logout(getActivity());
                        LoginActivity_.builder(getActivity()).start();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // This is left empty because AlertDialog already dismisses itself on any
                    // button click.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create().show();
    }

    /**
     * This is a no-op; all data is loaded directly in onActivityCreated.
     */
    @Override
    protected void lazyLoad() {

    }

    /**
     * The index comes from an adapter position, so it stays within the list. The chosen
     * RelationListEntity goes to LoginActivity_ as the "relation_model" extra after
     * finishAllQuietly is called.
     */
    private void switchSchool(int index) {
        ActivityStackManager.getInstance().finishAllQuietly((Context) getActivity());
        RelationModel.RelationListEntity relationListEntity = relationModel.getList().get(index);
        LoginActivity_.builder(getActivity()).extra("relation_model", relationListEntity).start();
    }
}
