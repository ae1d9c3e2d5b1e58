/*
 * Lets the user connect to a PC by typing an IP, port and Lport, and shows the live connection's
 * details once connected. A validated connect click copies the address into SocketService's static
 * fields, shows a waiting dialog and posts event 402; disconnect posts 403. The inherited socket
 * callbacks then drive the screen. onSocketLogin swaps to the details panel and sends a bare
 * command-29 header. onConnectFail shows a toast. A command-29 reply carries version JSON, which
 * is compared with the tablet's and the stored PC version. It may post event 401 or offer to
 * upload a stored PC installer over a FileSender thread.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.k12cloudslv1.BaseSocketActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.event.ResultBundle;
import cn.alvarel.k12cloudslv1.service.SocketService;
import cn.alvarel.k12cloudslv1.socketsender.FileSender;
import cn.alvarel.k12cloudslv1.socketsender.FileTransferInfo;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.SharedPrefUtils;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.widget.IconTextView;

import java.io.UnsupportedEncodingException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 手动连接页面
 */
@EActivity(R.layout.activity_shoudong_connect)
public class ShoudongConnectActivity extends BaseSocketActivity {
    @ViewById(R.id.normal_topbar_title)
    TextView topbarTitle;
    @ViewById(R.id.shoudong_connect_all_lt)
    RelativeLayout allLayout;
    @ViewById(R.id.normal_topbar_back)
    IconTextView backIcon;
    /**
     * Holds the IP, port and Lport inputs; visible only while no socket is connected. It swaps
     * with disconnectLayout on every connect, login or disconnect path.
     */
    @ViewById(R.id.shoudong_connect_lt)
    LinearLayout connectLayout;
    @ViewById(R.id.shoudong_connect_ip_ed)
    EditText ipEdit;
    @ViewById(R.id.shoudong_connect_port_ed)
    EditText portEdit;
    @ViewById(R.id.shoudong_connect_lport_ed)
    EditText lportEdit;
    @ViewById (R.id.shoudong_connect_btn)
    Button connectButton;


    /**
     * Read-only panel of the current connection plus the disconnect button; connectLayout and this
     * panel are always set to opposite visibilities.
     */
    @ViewById(R.id.shoudong_disconnect_lt)
    LinearLayout disconnectLayout;
    @ViewById(R.id.shoudong_connect_ip_tv)
    TextView ipText;
    @ViewById(R.id.shoudong_connect_port_TV)
    TextView portText;
    @ViewById(R.id.shoudong_connect_lport_tv)
    TextView lportText;
    @ViewById (R.id.shoudong_disconnect_btn)
    Button disconnectButton;

    /**
     * File name and byte size of the PC installer last chosen for upload; also written to
     * preferences under "pcexe_name" and "pcexe_size".
     */
    private String pcExeName;
    private long pcExeSize;


    @AfterViews
    void initViews() {
        topbarTitle.setText("手动连接");
        // Picks the panel from the shared sender's state, so reopening the screen while connected
        // shows the stored server address and port. The Lport shown here comes from
        // SocketService.pendingPicPath, which onSocketMessage fills from the "Lport" field of a
        // command-29 reply.
        if (SocketSender.getInstance().isConnected()) {
            connectLayout.setVisibility(View.GONE);
            disconnectLayout.setVisibility(View.VISIBLE);
            ipText.setText(SocketService.serverAddress);
            portText.setText(SocketService.serverPort);
            lportText.setText(SocketService.pendingPicPath);
        }else {
            connectLayout.setVisibility(View.VISIBLE);
            disconnectLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Click ({R.id.normal_topbar_back,R.id.shoudong_connect_btn,R.id.shoudong_disconnect_btn})
    void onButtonClick(View v){
        switch (v.getId()) {
            case R.id.shoudong_connect_btn:
                if (validateInput()) {
                    showWaitingDialog();
                    // The static server fields are written before postConnectEvent, so they
                    // already hold the new values when event 402 goes out. The IP is also kept in
                    // pendingFolderPath.
                    SocketService.serverAddress = ipEdit.getText().toString();
                    SocketService.serverPort = portEdit.getText().toString();
                    // 记录手动连接的ip
                    SocketService.pendingFolderPath = ipEdit.getText().toString();
                    postConnectEvent();
                }
                break;
            case R.id.shoudong_disconnect_btn:
                // Posts event 403 and resets the panels straight away, without waiting for any
                // socket callback.
                postDisconnectEvent();
                connectLayout.setVisibility(View.VISIBLE);
                disconnectLayout.setVisibility(View.GONE);
                break;
            case R.id.normal_topbar_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which gets its own toast. All
     * three fields are checked for emptiness before any format check. For example, an empty port
     * with a bad IP reports only the empty port. Lport is validated here but is not copied into
     * SocketService on connect.
     */
    private boolean validateInput() {
        boolean isValidate = false;
        if (isEmpty(ipEdit)) {
            showToast("Ip地址不能为空");
        } else if (isEmpty(portEdit)) {
            showToast("Port不能为空");
        } else if (isEmpty(lportEdit)) {
            showToast("Lport不能为空");
        } else if (!Utils.isIpAddress(ipEdit.getText().toString())) {
            showToast("请输入大屏显示的ip地址");
        } else if (!Utils.isValidPort(portEdit.getText().toString())) {
            showToast("请输入大屏显示的Port");
        } else if (!Utils.isValidPort(lportEdit.getText().toString())) {
            showToast("请输入大屏显示的Lport");
        } else {
            isValidate = true;
        }
        return isValidate;
    }

    private boolean isEmpty(EditText editText) {
        return TextUtils.isEmpty(editText.getText().toString());
    }

    @Override
    protected void onSocketMessage(SocketHead socketHead, String data) {
        // Only command type "29" is handled; every other message is ignored here. Its JSON carries
        // "pVers" (PC version), "aVers" (tablet version) and "Lport".
        boolean has_version_info = "29".equals(socketHead.getCommdType());
        if (has_version_info) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String pNewVersion = jsonObject.optString("pVers");
                String aNewVersion = jsonObject.optString("aVers");
                //拿到lport,存到内存当中
                SocketService.pendingPicPath = jsonObject.optString("Lport");
                //检查平板端版本
                if (Utils.getVersionCode(this) < Utils.getNumberFromName(aNewVersion)) {
                    SharedPrefUtils.putInt(this, "pc_pad_version", Utils.getNumberFromName(aNewVersion).intValue());
                    postTypeEvent(0);
                }
                //获取pc本地版本
                String json_version = SharedPrefUtils.getString(this, "pc_version", "0");
                String localVersionCode = "0";
                if (!json_version.equals("0")) {
                    JSONObject jsonObject1 = new JSONObject(json_version);
                    localVersionCode = jsonObject1.optString("version");
                }
                // compareVersion may return null, so both later checks test for null first. A true
                // result is handled as the PC needing an upgrade.
                Boolean result = Utils.compareVersion(localVersionCode, pNewVersion);
                if (result != null && result) {
                    //需要更新
                    AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getString(R.string.app_name)).setMessage("发现PC新版本,版本号:" + pNewVersion + ",是否进行升级 ");
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("升级", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                                uploadPcExe();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(ShoudongConnectActivity.this, "更新PC软件失败", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    // The dialog cannot be dismissed with back or an outside touch, so the user
                    // must pick cancel or upgrade.
                    dialog.setCancelable(false);
                    dialog.setIcon(R.mipmap.ic_launcher);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
                // A false comparison posts event 401 with type 1; a null result posts nothing.
                if (result != null && !Utils.compareVersion(localVersionCode, pNewVersion)) {
                    postTypeEvent(1);
                }
                // The progress dialog is dismissed on both the success path and the exception
                // path, so a malformed reply does not leave the spinner up.
                dismissProgressDialog();
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog();
            }
        }
    }

    /**
     * Event 401 carries a "type" int in its bundle: 0 means the tablet version is older, 1 means
     * the comparison found no PC upgrade.
     */
    private void postTypeEvent(int i) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", i);
        EventBus.getDefault().post(new ResultBundle(401, bundle));
    }

    private void postConnectEvent() {
        LogUtil.logVerbose("sendConnectEventBus");
        EventBus.getDefault().post(new ResultBundle(402));
    }

    private void postDisconnectEvent() {
        LogUtil.logVerbose("sendDisconnectEventBus");
        EventBus.getDefault().post(new ResultBundle(403));
    }

    @Override
    protected void onSocketLogin() {
        dismissProgressDialog();
        try {
            connectLayout.setVisibility(View.GONE);
            disconnectLayout.setVisibility(View.VISIBLE);

            ipText.setText(ipEdit.getText().toString());
            portText.setText(portEdit.getText().toString());
            lportText.setText(lportEdit.getText().toString());
            showToast("连接PC成功");
            sendHandshake();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onConnectFail() {
        dismissProgressDialog();
        showToast("连接失败，请检查IP信息或者互联网是否正确");
    }

    /**
     * Sends only a header: command "29" with a body length of 0. Command 29 is also the type
     * onSocketMessage handles, where the version JSON is read.
     */
    private void sendHandshake() throws UnsupportedEncodingException {
        SocketHead socketHead = new SocketHead("29", 1, 0, 1);
        SocketSender.getInstance().sendBytes(socketHead.getHeadByte());
    }

    private void uploadPcExe() {
       //发送给pc更新
        String path = SharedPrefUtils.getString(this,"pc_exe_path","");
        if (TextUtils.isEmpty(path)){
            Toast.makeText(this,"没有找到PC版安装文件",Toast.LENGTH_LONG).show();
            return;
        }
        showWaitingDialog();
        // The file name is everything after the last '/'. For example, "/sdcard/k12/pc.exe" gives
        // "pc.exe". With no '/', lastIndexOf returns -1 and the whole path is used.
        this.pcExeName = path.substring(path.lastIndexOf("/") + 1, path.length());
        FileTransferInfo info = new FileTransferInfo(this.pcExeName, path);
        this.pcExeSize = info.getFileSize();
         //保存PC安装文件的信息
        SharedPrefUtils.putString(this, "pcexe_name", this.pcExeName);
        SharedPrefUtils.putLong(this, "pcexe_size", this.pcExeSize);
        FileSender fileSender = new FileSender(this, info);
        // Of the four listener callbacks, only onError dismisses the waiting dialog.
        fileSender.setListener(new FileSender.FileSenderListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long progress, long size) {
            }

            @Override
            public void onFinish(FileTransferInfo info) {
            }

            @Override
            public void onError(Throwable error, FileTransferInfo info) {
                dismissProgressDialog();
            }
        });
        // The transfer runs on its own thread so the file I/O stays off the UI thread.
        new Thread(fileSender).start();
    }
}
