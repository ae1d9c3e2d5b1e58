/*
 * Collects a server IP address and two port numbers typed by the user and hands them to the
 * connection flow. A click on the connect button runs validateInputs. Only when every field passes
 * does it show a waiting dialog, copy the entered text into static fields of SocketService and
 * call sendConnectEvent. That method posts a ResultBundle with code 402 on the default EventBus
 * and starts the host activity's timer.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.alvarel.k12cloudslv1.BaseFragment;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.activity.ConnectActivity;
import cn.alvarel.k12cloudslv1.event.ResultBundle;
import cn.alvarel.k12cloudslv1.service.SocketService;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.Utils;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EFragment(R.layout.fragment_shoudong_connect)
public class ShoudongConnectFragment extends BaseFragment{

    @ViewById(R.id.fragment_connect_ip_ed)
    EditText ipEdit;
    @ViewById(R.id.fragment_connect_port_ed)
    EditText portEdit;
    @ViewById(R.id.fragment_connect_lport_ed)
    EditText lportEdit;
    @ViewById(R.id.fragment_connect_btn)
    Button connectButton;

    /**
     * Returns the generated subclass rather than this class, because only it binds the views and
     * the click handler; the arguments bundle is empty.
     */
    public static ShoudongConnectFragment_ newInstance(){
        Bundle args = new Bundle();
        ShoudongConnectFragment_ fragment = new ShoudongConnectFragment_();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }



    @Click({R.id.fragment_connect_btn})
    void onConnectClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_connect_btn:
                //直接将事件抛出去
                if (validateInputs()){
                    showWaitingDialog();
                    // The static fields are written before sendConnectEvent posts, so whatever
                    // reacts to the event can already read the new values.
                    SocketService.serverAddress = ipEdit.getText().toString();
                    SocketService.serverPort = portEdit.getText().toString();
                    SocketService.pendingFolderPath = ipEdit.getText().toString();
                    SocketService.pendingPicPath = lportEdit.getText().toString();
                    sendConnectEvent();
                }
                break;
        }
    }

    private void sendConnectEvent() {
        LogUtil.logVerbose("sendConnectEventBus");
        EventBus.getDefault().post(new ResultBundle(402));
        ((ConnectActivity)getActivity()).startTimer();
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so exactly one toast is shown:
     * with the IP empty and the port invalid, only the empty-IP message appears. All three
     * emptiness checks come before any format check.
     */
    private boolean validateInputs(){
        boolean result = false;
        if (isEmpty(ipEdit)){
            showToast("Ip地址不能为空");
        }else if (isEmpty(portEdit)){
            showToast("Port不能为空");
        }else if (isEmpty(lportEdit)){
            showToast("Lport不能为空");
        }else if(!Utils.isIpAddress(ipEdit.getText().toString())){
            showToast("请输入大屏显示的ip地址");
        }else if(!Utils.isValidPort(portEdit.getText().toString())){
            showToast("请输入大屏显示的Port");
        }else if(!Utils.isValidPort(lportEdit.getText().toString())){
            showToast("请输入大屏显示的Lport");
        }else
            result = true;
        return result;
    }

    private boolean isEmpty(EditText editText){
        return TextUtils.isEmpty(editText.getText().toString() );
    }

    @Override
    public void onDestroy() {
        // Dismisses the progress dialog before the fragment is torn down.
        dismissProgressDialog();
        super.onDestroy();
    }
}
