/*
 * Launch screen that asks for camera, storage, audio and network permissions before moving on. If
 * all are granted, navigation to the guide or login page is scheduled after 2 seconds. If any is
 * refused, a dialog lets the user retry later, which also schedules navigation, or open the app's
 * settings page and close. Navigation picks the guide while the "first_use_app_key" preference is
 * unset or true. The shared static handler is cleared in onDestroy, so a pending navigation cannot
 * fire after the screen is gone.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.utils.SharedPrefUtils;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * 启动页
 */
@EActivity(R.layout.activity_splash)
public class SplashActivity extends BaseActivity {
    /**
     * Static, so one handler is shared by every instance; onDestroy clears all its callbacks,
     * including those posted by other instances.
     */
    private static Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 不是任务栈的根页面时直接关闭
        if (!isTaskRoot()) {
            finish();
        }
    }

    @AfterViews
    void requestPermissions() {
        RxPermissions rxPermission = new RxPermissions(this);
        // RxPermissions emits a single Boolean that is true only when every listed permission is
        // granted.
        rxPermission
                .request("android.permission.CAMERA",
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.RECORD_AUDIO",
                        "android.permission.ACCESS_WIFI_STATE",
                        "android.permission.CHANGE_WIFI_STATE",
                        "android.permission.CHANGE_NETWORK_STATE",
                        "android.permission.ACCESS_NETWORK_STATE"
                )
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        if (aBoolean) {
                            scheduleNext();
                        } else {
                            showPermissionDeniedDialog();
                        }
                    }
                });
    }

    private void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("申请权限失败，请前往设置。")
                .setCancelable(false)
                .setNegativeButton("稍后尝试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing to retry later still moves on to the next page after the usual
                        // delay, without the denied permissions.
                        scheduleNext();
                    }
                }).setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // The settings page is opened as a new task and this screen finishes, so returning
                // from settings does not land back on the splash.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                finish();
            }
        });

        builder.show();
    }

    private void scheduleNext() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                navigateToNextPage();
            }
        }, 2000);
    }

    private void navigateToNextPage() {
        // The preference defaults to true, so a fresh install always sees the guide first.
        if (SharedPrefUtils.getBoolean(this, "first_use_app_key", true)) {
            K12GuideActivity_.intentBuilder(this).start();
        } else {
            LoginActivity_.builder(this).start();
        }
        // Finishing removes the splash from the back stack, so back from the next page does not
        // return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
