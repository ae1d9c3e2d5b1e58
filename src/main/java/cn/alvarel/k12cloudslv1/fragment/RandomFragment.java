/*
 * Controls a random-question round for one class. A picker offers quantities from 1 up to the
 * class's student count capped at 10, and start, stop and continue buttons each report a state to
 * the host activity and send a flag message over the socket. The host activity must implement
 * OnRandomConfiguredListener; onAttach casts it and onDetach clears it. The running flag tracks
 * whether a round is active and blocks opening the more-task screen while it is.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;
import cn.alvarel.k12cloudslv1.BaseSocketFragment;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.activity.MoreTaskActivity_;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.Utils;

import java.io.UnsupportedEncodingException;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_random)
public class RandomFragment extends BaseSocketFragment {

    @ViewById(R.id.picker)
    NumberPickerView picker;
    @ViewById(R.id.start)
    Button startButton;
    @ViewById(R.id.stop)
    Button stopButton;
    @ViewById(R.id.Continue)
    Button continueButton;

    private int classId;
    /**
     * The host activity, set in onAttach and cleared in onDetach.
     */
    OnRandomConfiguredListener listener;
    private boolean running = false;
    private int quantity;
    /**
     * Stays 0 in this class and is passed as-is to every listener call.
     */
    private int offset = 0;

    private int showFlag;//是否显示
    private int actionFlag;//行为标志位

    /**
     * Returns the RandomFragment_ subclass, which performs the view lookups and click wiring that
     * the annotated fields and onControlClick depend on.
     */
    public static RandomFragment newInstance(int classId) {
        Bundle args = new Bundle();
        RandomFragment fragment = new RandomFragment_();
        args.putInt("class_id", classId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails immediately with an exception
            // naming the activity.
            listener = (OnRandomConfiguredListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() +
                    " must implement OnArticleSelectedListener");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        classId = getArguments().getInt("class_id");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Counts this class's students in the database. The picker gets that many entries, but no
        // more than 10.
        int size = DbUtil.getStudentService().query(" Where class_id=? ", String.valueOf(classId)).size();
        if (size > 10) {
            setupPicker(10);
        } else {
            setupPicker(size);
        }
    }

    /**
     * Fills the picker with "1" to "length". Picker index newVal maps to values[newVal], so the
     * selected quantity is newVal + 1. With length 0 the picker is left unchanged and quantity
     * keeps its previous value, 0 on first use.
     */
    private void setupPicker(int length) {
        final String[] values = new String[length];
        for (int i = 0; i < length; i++) {
            values[i] = String.valueOf(i + 1);
        }
        if (length == 0) {
            return;
        }
        quantity = Integer.valueOf(values[0]);
        picker.refreshByNewDisplayedValues(values);
        picker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                quantity = Integer.valueOf(values[newVal]);
                LogUtil.logDebug("oldVal =  " + oldVal + " newVal = " + newVal + " value = " + values[newVal]);
            }
        });
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Works as a small state machine. Start sends actionFlag 0 with "S", stop sends 1 with "P",
     * and continue sends 2 with "S"; showFlag is 1 in every case. The listener is told before the
     * socket message is sent, and button visibility moves start to stop to continue to stop.
     */
    @Click({R.id.start, R.id.stop, R.id.Continue, R.id.btn_more_task})
    void onControlClick(View view) {
        switch (view.getId()) {
            case R.id.start:
                running = true;
                showFlag = 1;
                actionFlag = 0;
                listener.onRandomConfigured(showFlag, actionFlag, quantity, offset);
                sendFlag("S");
                startButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.VISIBLE);
                break;
            case R.id.stop:
                running = false;
                showFlag = 1;
                actionFlag = 1;
                listener.onRandomConfigured(showFlag, actionFlag, quantity, offset);
                sendFlag("P");
                startButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.GONE);
                continueButton.setVisibility(View.VISIBLE);
                break;
            case R.id.Continue:
                running = true;
                showFlag = 1;
                actionFlag = 2;
                listener.onRandomConfigured(showFlag, actionFlag, quantity, offset);
                sendFlag("S");
                startButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.VISIBLE);
                continueButton.setVisibility(View.GONE);
                break;
            case R.id.btn_more_task:
                // The more-task screen opens only when no round is running, and a "C" flag is sent
                // before it starts.
                if (running) {
                    showToast("请先停止随机问答");
                } else {
                    sendFlag("C");
                    MoreTaskActivity_.intentBuilder(getActivity()).start();
                }
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The body is JSON with Flag; "S" and "P" also carry RandomQuantity and IsShow, while "C"
     * carries only Flag. The frame is the SocketHead("19", 1, length, 1) header bytes followed by
     * the UTF-8 body. The length is the UTF-8 byte count, not the character count.
     */
    private void sendFlag(String flag) {
        JSONObject json = new JSONObject();
        try {
            json.put("Flag", flag);
            if (flag.equals("S")) {
                json.put("RandomQuantity", quantity);
                json.put("IsShow", showFlag);
            } else if (flag.equals("P")) {
                json.put("RandomQuantity", quantity);
                json.put("IsShow", showFlag);
            }
            byte[] head = new SocketHead("19", 1, json.toString().getBytes("UTF-8").length, 1).getHeadByte();
            byte[] result = Utils.concatBytes(head, json.toString().getBytes("UTF-8"));
            LogUtil.logDebug("result = " + new String(result));
            SocketSender.getInstance().sendBytes(result);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSocketMessage(SocketHead socketHead, String body) {
        super.onSocketMessage(socketHead, body);
    }

    @Override
    protected void onSocketResponse(byte[] body) {
        super.onSocketResponse(body);
    }

    @Override
    protected void onSocketFile(String bodyString, String flag) {
        super.onSocketFile(bodyString, flag);
    }

    public interface OnRandomConfiguredListener {
        void onRandomConfigured(int showFlag, int actionFlag, int quantity, int offset);
    }
}
