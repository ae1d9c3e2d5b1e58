/*
 * Shows the socket connection status for the interactive screen and lets the user drop or retry
 * the link. A three-value state picks which icon, button text and message updateStateView shows;
 * while waiting, a 60-second countdown runs and moves the screen to the failed state if it
 * expires. The button either sets SocketService's manual-stop flag and calls reconnect, or clears
 * that flag and asks SocketService to connect, and the base class hooks onSocketLogin and
 * onConnectFail handle the outcome.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseSocketActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.service.SocketService;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.widget.IconTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_ketang_connect)
public class KetangConnectActivity extends BaseSocketActivity {

    @ViewById(R.id.ketang_connect_progressbar)
    ProgressBar progressBar;

    @ViewById(R.id.ketang_fail_iv)
    ImageView failIcon;
    
    @ViewById(R.id.ketang_success_iv)
    ImageView successIcon;

    @ViewById(R.id.ketang_connect_ip_tv)
    TextView ipText;
    
    @ViewById(R.id.ketang_connect_port_TV)
    TextView portText;

    @ViewById(R.id.ketang_connect_lport_tv)
    TextView localPortText;
    
    @ViewById(R.id.ketang_connect_btn)
    Button connectButton;
    
    @ViewById(R.id.ketang_connect_info_tv)
    TextView infoText;

    @ViewById(R.id.normal_topbar_back)
    IconTextView backButton;

    @ViewById(R.id.normal_topbar_title)
    TextView titleText;
    
    /**
     * Replaced on each startCountDown; cancelled on a manual disconnect or when the connected
     * state is shown.
     */
    private CountDownTimer countDownTimer;
    
    /**
     * 0 正在等待，1 连接断开，2 连接成功
     */
    private int state = 0;
    
    @AfterViews
    void initViews() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleText.setText("互动大屏");

        // Filled once from SocketService's static fields when the views are bound; later changes
        // there are not shown.
        ipText.setText(SocketService.serverAddress);
        portText.setText(SocketService.serverPort);
        localPortText.setText(SocketService.pendingPicPath);
        
        // state is still 0 on the first call, so opening the screen starts the countdown.
        updateStateView();
    }

    private void updateStateView() {
        switch (state) {
            case 0:
                progressBar.setVisibility(View.VISIBLE);
                failIcon.setVisibility(View.GONE);
                successIcon.setVisibility(View.GONE);
                connectButton.setVisibility(View.VISIBLE);
                connectButton.setText("断开连接");
                // Only state 0 starts a timer; state 1 shows the retry button without one.
                startCountDown();
                break;
            case 1:
                progressBar.setVisibility(View.GONE);
                failIcon.setVisibility(View.VISIBLE);
                successIcon.setVisibility(View.GONE);
                connectButton.setVisibility(View.VISIBLE);
                connectButton.setText("重新连接");
                infoText.setText("互动大屏连接失败");
                break;
            case 2:
                progressBar.setVisibility(View.GONE);
                failIcon.setVisibility(View.GONE);
                successIcon.setVisibility(View.VISIBLE);
                connectButton.setVisibility(View.GONE);
                infoText.setText("互动大屏已连接");
                // Stops a running countdown so its onFinish cannot switch the screen back to
                // failed after a login.
                if (null != countDownTimer) {
                    countDownTimer.cancel();
                }
                break;
        }
    }

    private void startCountDown() {
        // 60 000 ms in all, ticking every 1000 ms. The text shows whole seconds left, e.g.
        // millisUntilFinished = 45300 gives "45S".
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                LogUtil.logVerbose(millisUntilFinished + ": count down timer");
                infoText.setText("重连中..." + millisUntilFinished / 1000 + "S...");
            }

            @Override
            public void onFinish() {
                // Expiry without a login counts as failure: 60 s with no onSocketLogin ends here
                // and shows the retry button.
                state = 1;
                updateStateView();
            }
        };

        countDownTimer.start();
    }

    @Click(R.id.ketang_connect_btn)
    void onConnectClick(View v) {
        switch (v.getId()) {
            case R.id.ketang_connect_btn:
                // In state 2 the button is hidden, so only states 0 and 1 reach this branch.
                if (state == 0) {
                    // The flag is set before reconnect is called, and cleared again before connect
                    // in the retry branch.
                    SocketService.manuallyStopped = true;
                    //断开连接
                    SocketSender.getInstance().reconnect();
                    state = 1;
                    updateStateView();
                    // Cancelled so the timer's onFinish does not call updateStateView again for
                    // the state already shown as failed.
                    if (null != countDownTimer) {
                        countDownTimer.cancel();
                    }
                } else if (state == 1) {
                    // The state stays 1 here; only onSocketLogin moves it to 2, and a failure
                    // leaves the retry button in place.
                    showWaitingDialog();
                    SocketService.manuallyStopped = false;
                    SocketService.connect();
                }
                break;
        }
    }

    @Override
    protected void onSocketLogin() {
        // Closes the dialog opened by the retry branch before showing the connected state.
        dismissProgressDialog();
        state = 2;
        updateStateView();
    }

    @Override
    protected void onConnectFail() {
        dismissProgressDialog();
        // state is unchanged, so the screen keeps the status and button it already showed.
        showToast("连接失败，请检查IP信息或者互联网是否正确");
    }
}
