/*
 * Dialog that links the given CollectNameModel's stuId to a machine SN. The user types the SN or
 * scans a code, and onActivityResult puts the scan into the input. On finish, a non-empty SN is
 * stored in BindCacheManager's bind map, copied to its saved map, and sent through SocketSender as
 * JSON behind a SocketHead. The dialog then closes and the OnFinishListener is called.
 * onActivityCreated sizes the dialog to half the screen and prefills any SN already cached for
 * this stuId.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.activity.CustomCaptureActivity;
import cn.alvarel.k12cloudslv1.response.CollectNameModel;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.utils.BindCacheManager;
import cn.alvarel.k12cloudslv1.utils.DisplayUtil;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.SingleToast;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.widget.IconTextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import org.json.JSONObject;

public class BindMachineFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Kept across onCreateView calls, so the views are found and listeners attached only once.
     */
    private View rootView;
    private TextView backButton, finishButton;
    private TextView nameText;
    private EditText machineInput;
    /**
     * Read from the arguments in onCreate, so the fragment must be built through newInstance;
     * otherwise getArguments() is null and onCreate throws.
     */
    private CollectNameModel collectName;
    private IconTextView cameraButton;
    /**
     * Public, so it can also be set directly; null means no callback.
     */
    public OnFinishListener finishListener;
    /**
     * Set from the input on each finish tap, before submitBinding reads it.
     */
    private String snNumber;

    public static BindMachineFragment newInstance(CollectNameModel collectName) {
        Bundle args = new Bundle();
        // This key must match the one onCreate reads.
        args.putSerializable("name_model", collectName);
        BindMachineFragment fragment = new BindMachineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        collectName = (CollectNameModel) getArguments().getSerializable("name_model");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题栏
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_bing_machine, container);
            nameText = (TextView) rootView.findViewById(R.id.tvName);
            machineInput = (EditText) rootView.findViewById(R.id.tvMachine);
            cameraButton = (IconTextView) rootView.findViewById(R.id.tvCamera);
            finishButton = (TextView) rootView.findViewById(R.id.dialog_users_finish);
            backButton = (TextView) rootView.findViewById(R.id.dialog_users_back);
            finishButton.setOnClickListener(this);
            backButton.setOnClickListener(this);
            cameraButton.setOnClickListener(this);
        }
        // A cached rootView may still be attached to its old parent. Removing it first avoids the
        // "child already has a parent" IllegalStateException when the dialog adds it again.
        ViewGroup mViewGroup = (ViewGroup) rootView.getParent();
        if (null != mViewGroup) {
            mViewGroup.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCamera:
                // IntentIntegrator is bound to this support fragment, so the scan result returns
                // to this fragment's onActivityResult.
                IntentIntegrator.forSupportFragment(this).setOrientationLocked(false).setCaptureActivity(CustomCaptureActivity.class).initiateScan();
                break;
            case R.id.dialog_users_back:
                dismiss();
                break;
            case R.id.dialog_users_finish:
                // Trimmed, so input made only of spaces counts as empty and shows the message
                // without binding.
                snNumber = machineInput.getText().toString().trim();
                if (TextUtils.isEmpty(snNumber)) {
                    SingleToast.getInstance(getActivity());
                    SingleToast.showMessage("\u8bf7\u8f93\u5165sn\u53f7");
                } else {
                    // put replaces any earlier SN for the same stuId. putAll then copies the whole
                    // bind map, so the saved map also gets entries cached earlier for other ids.
                    BindCacheManager.getInstance().getBindMap().put(collectName.getStuId(), snNumber);
                    BindCacheManager.getInstance().getSavedBindMap().putAll(BindCacheManager.getInstance().getBindMap());
                    submitBinding();
                }
                break;
        }
    }

    public void setOnFinishListener(OnFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public interface OnFinishListener {
        void onFinished();
    }

    /**
     * Sends {"sNumber": stuId, "sn": snNumber} as head bytes followed by body bytes. The finally
     * block closes the dialog and calls the listener even when building or sending the message
     * throws.
     */
    private void submitBinding() {
        JSONObject json = new JSONObject();
        try {
            json.put("sNumber", collectName.getStuId());
            json.put("sn", snNumber);
            // The length given to SocketHead is the UTF-8 byte count, not the character count; an
            // ASCII body of 40 characters is 40 bytes, but each CJK character adds 3.
            SocketHead head = new SocketHead("38", 1, json.toString().getBytes("utf-8").length, 1);
            byte[] sendByte = Utils.concatBytes(head.getHeadByte(), json.toString().getBytes("utf-8"));
            SocketSender.getInstance().sendBytes(sendByte);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.dismiss();
            if (finishListener != null) {
                finishListener.onFinished();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // A non-null result means the request belonged to IntentIntegrator, and its getContents() value
        // fills the input when present. Other requests go to super.
        if (result != null) {
            if (result.getContents() != null) {
                machineInput.setText(result.getContents());
                LogUtil.logVerbose("machine_number " + result.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Element 0 of the screen size sets the width and element 1 the height; values of 1920 and
        // 1080 give a 960 by 540 dialog.
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        params.width = DisplayUtil.getScreenSize(getActivity())[0] / 2;
        params.height = DisplayUtil.getScreenSize(getActivity())[1] / 2;
        rootView.setLayoutParams(params);
        // Touching outside does not close the dialog; only back, or finish with a non-empty SN,
        // dismisses it.
        getDialog().setCanceledOnTouchOutside(false);
        nameText.setText(collectName.getName());
        if (!BindCacheManager.getInstance().getBindMap().isEmpty()) {
            String sn = BindCacheManager.getInstance().getBindMap().get(collectName.getStuId());
            // A missing or empty SN is not prefilled, and neither is an SN of exactly one
            // character.
            if (!TextUtils.isEmpty(sn) && sn.length() != 1) {
                machineInput.setText(sn);
            }
        }
    }

}
