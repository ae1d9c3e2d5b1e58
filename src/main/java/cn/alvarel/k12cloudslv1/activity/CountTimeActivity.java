/*
 * Countdown timer screen: the user picks minutes and seconds, then starts, pauses, resumes or
 * finishes a countdown, and each action is mirrored to the socket peer as a JSON message behind a
 * SocketHead. Timer state lives in the CountTimeUtils singleton, so initViews rebuilds the
 * pickers, labels and buttons from its flags whenever the screen is opened again. Progress arrives
 * through the static countTimeSubject, is moved onto the main thread and drawn in countTimeText. A
 * "finish" message returns the screen to the picker. The subject is created in initViews and
 * completed in onDestroy.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;
import cn.alvarel.k12cloudslv1.BaseSocketActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.utils.CountTimeUtils;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.widget.switchbutton.SwitchButton;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.actiivty_count_time)
public class CountTimeActivity extends BaseSocketActivity {

    // 计时进度推送："分,秒" 或 "finish"
    public static PublishSubject<String> countTimeSubject;

    @ViewById(R.id.normal_topbar_title)
    TextView title;

    @ViewById(R.id.select_time_lt)
    RelativeLayout selectTimeLayout;

    @ViewById(R.id.min_wheelview)
    NumberPickerView minutePicker;

    @ViewById(R.id.second_wheelview)
    NumberPickerView secondPicker;

    @ViewById(R.id.count_time_tv)
    TextView countTimeText;

    @ViewById(R.id.count_time_finish_btn)
    Button finishButton;

    @ViewById(R.id.start_count_btn)
    Button startButton;

    @ViewById(R.id.pc_screen_visible_switch_btn)
    SwitchButton pcScreenVisibleSwitch;

    /**
     * True while a started countdown is halted. It decides whether the start button pauses or
     * resumes.
     */
    private boolean isPaused = false;

    /**
     * Display arrays for the pickers, where index i holds String.valueOf(i), so a picker index
     * equals the number it shows.
     */
    private String[] minuteValues;
    private String[] secondValues;

    /**
     * True from start until finish, whether the countdown is halted or not. While false, the start
     * button begins a new countdown.
     */
    public boolean isCounting = false;


    @AfterViews
    void initViews() {
        title.setText("计时器");

        // The minute picker gets 201 entries (0..200) and the second picker gets 60 (0..59).
        setupNumberPicker(201, 0);
        setupNumberPicker(60, 1);

        // The click handler combines the CountTimeUtils flags like this: none is set before the
        // first countdown; running is false and paused is true while counting; running and paused
        // are both true while halted; finished is true after finishing. Each branch restores the
        // matching screen.
        if (!CountTimeUtils.getInstance().isFinished() && !CountTimeUtils.getInstance().isPaused() &&
                !CountTimeUtils.getInstance().isRunning()) {
            selectTimeLayout.setVisibility(View.VISIBLE);
            countTimeText.setVisibility(View.INVISIBLE);
            startButton.setText("开始计时");

            // The default is 45:00. Both the picker and the stored minutes and seconds are set,
            // because the zero check and the socket payload read CountTimeUtils, not the picker.
            minutePicker.setValue(45);
            CountTimeUtils.getInstance().setMinutes(45);
            secondPicker.setValue(0);
            CountTimeUtils.getInstance().setSeconds(0);
        } else if (!CountTimeUtils.getInstance().isFinished() && !CountTimeUtils.getInstance().isRunning() &&
                CountTimeUtils.getInstance().isPaused()) {
            selectTimeLayout.setVisibility(View.GONE);
            countTimeText.setVisibility(View.VISIBLE);

            // A countdown in progress: only the remaining time is shown, and isCounting is set so
            // the button pauses instead of starting again.
            startButton.setText("暂停");
            countTimeText.setText(CountTimeUtils.getInstance().getMinuteText() + ":" + CountTimeUtils.getInstance().getSecondText());
            isCounting = true;
        } else if (!CountTimeUtils.getInstance().isFinished() && CountTimeUtils.getInstance().isRunning() &&
                CountTimeUtils.getInstance().isPaused()) {
            selectTimeLayout.setVisibility(View.GONE);
            countTimeText.setVisibility(View.VISIBLE);

            // A halted countdown: the button offers resume, and isPaused is set so the next click
            // resumes.
            startButton.setText("继续");
            countTimeText.setText(CountTimeUtils.getInstance().getMinuteText() + ":" + CountTimeUtils.getInstance().getSecondText());
            isPaused = true;
            isCounting = true;
        } else if (CountTimeUtils.getInstance().isFinished()) {
            selectTimeLayout.setVisibility(View.VISIBLE);
            countTimeText.setVisibility(View.INVISIBLE);
            startButton.setText("开始计时");
            minutePicker.setValue(45);
            CountTimeUtils.getInstance().setMinutes(45);
            secondPicker.setValue(0);
            CountTimeUtils.getInstance().setSeconds(0);
        }

        // Called after the branches so the switch shows the stored visibility before its listener
        // is attached.
        setScreenVisible(CountTimeUtils.getInstance().isVisible());

        // A fresh subject for each screen. observeOn moves handling to the main thread, so
        // producers may emit from any thread.
        countTimeSubject = PublishSubject.create();
        countTimeSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {
                handleTimeMessage(s);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            public void handleTimeMessage(String s) {
                // "finish" puts both the screen and the CountTimeUtils flags back into the
                // finished state and clears isCounting, so the next click starts a new countdown.
                // It sends nothing to the socket.
                if ("finish".equals(s)) {
                    selectTimeLayout.setVisibility(View.VISIBLE);
                    countTimeText.setVisibility(View.INVISIBLE);
                    minutePicker.setValue(45);
                    secondPicker.setValue(0);
                    CountTimeUtils.getInstance().setFinished(true);
                    CountTimeUtils.getInstance().setPaused(false);
                    CountTimeUtils.getInstance().setRunning(false);
                    isCounting = false;
                    startButton.setText("开始计时");
                } else {
                    // Any other message must be "minutes,seconds". For example, "44,59" is shown
                    // as 44:59; both parts are shown as received, with no padding.
                    String[] times = s.split(",");
                    selectTimeLayout.setVisibility(View.GONE);
                    countTimeText.setVisibility(View.VISIBLE);
                    countTimeText.setText(times[0] + ":" + times[1]);
                }
            }
        });
    }

    /**
     * The switch is checked before the listener is attached, so restoring the state does not call
     * sendVisibility. Every later toggle stores the value and sends it.
     */
    private void setScreenVisible(boolean isVisible) {
        pcScreenVisibleSwitch.setChecked(isVisible);
        pcScreenVisibleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CountTimeUtils.getInstance().setVisible(isChecked);
                sendVisibility();
            }
        });
    }

    /**
     * flag 0 fills the minute picker and any other value fills the second picker. maxValue is the
     * entry count, so the last selectable number is maxValue - 1.
     */
    private void setupNumberPicker(int maxValue, int flag) {
        if (flag == 0) {
            minuteValues = new String[maxValue];
            for (int i = 0; i < maxValue; i++) {
                minuteValues[i] = String.valueOf(i);
            }
            minutePicker.refreshByNewDisplayedValues(minuteValues);
            minutePicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                    // newVal is an index, and minuteValues[newVal] turns it back into a number.
                    // For example, index 45 gives "45" and setMinutes(45).
                    CountTimeUtils.getInstance().setMinutes(Integer.valueOf(minuteValues[newVal]));

                    LogUtil.logDebug("oldVal =  " + oldVal + " newVal = " + newVal + " value = " + minuteValues[newVal]);
                }
            });
        } else {
            secondValues = new String[maxValue];
            for (int i = 0; i < maxValue; i++) {
                secondValues[i] = String.valueOf(i);
            }
            secondPicker.refreshByNewDisplayedValues(secondValues);
            secondPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                    CountTimeUtils.getInstance().setSeconds(Integer.valueOf(secondValues[newVal]));
                    LogUtil.logDebug("oldVal =  " + oldVal + " newVal = " + newVal + " value = " + secondValues[newVal]);
                }
            });
        }
    }

    /**
     * Back closes the screen. Finish and start drive the countdown, and each sends one flag
     * message: S on start, P on pause, R on resume, C on finish.
     */
    @Click({R.id.normal_topbar_back, R.id.count_time_finish_btn, R.id.start_count_btn})
    void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.normal_topbar_back:
                finish();
                break;

            case R.id.count_time_finish_btn:
                // reset() runs before the flags are written. The "C" payload is built before
                // minutes and seconds return to 45:00 below, so it carries whatever values reset()
                // left.
                CountTimeUtils.getInstance().reset();
                CountTimeUtils.getInstance().setRunning(false);
                CountTimeUtils.getInstance().setPaused(false);
                CountTimeUtils.getInstance().setFinished(true);
                selectTimeLayout.setVisibility(View.VISIBLE);
                countTimeText.setVisibility(View.INVISIBLE);
                startButton.setText("开始计时");
                sendCountTimeFlag("C");
                isPaused = false;
                isCounting = false;
                minutePicker.setValue(45);
                secondPicker.setValue(0);

                CountTimeUtils.getInstance().setMinutes(45);
                CountTimeUtils.getInstance().setSeconds(0);
                break;

            case R.id.start_count_btn:

                if (!isCounting) {
                    // A zero duration is refused with a toast, and nothing is started or sent.
                    if (CountTimeUtils.getInstance().getMinutes() == 0 &&
                            CountTimeUtils.getInstance().getSeconds() == 0) {
                        showToast("请选择要计时的时间");
                        return;
                    }
                    CountTimeUtils.getInstance().start();
                    selectTimeLayout.setVisibility(View.GONE);
                    countTimeText.setVisibility(View.VISIBLE);
                    // These flag values mean "counting", matching the second branch in initViews.
                    CountTimeUtils.getInstance().setRunning(false);
                    CountTimeUtils.getInstance().setPaused(true);
                    CountTimeUtils.getInstance().setFinished(false);
                    sendCountTimeFlag("S");
                    isPaused = false;
                    isCounting = true;
                    startButton.setText("暂停");
                } else {
                    // isPaused toggles the action. A click while halted calls restart() and sends
                    // "R"; a click while counting calls stop() and sends "P".
                    if (isPaused) {
                        CountTimeUtils.getInstance().setRunning(false);
                        CountTimeUtils.getInstance().restart();
                        sendCountTimeFlag("R");
                        isPaused = false;
                        startButton.setText("暂停");
                    } else {
                        CountTimeUtils.getInstance().setRunning(true);
                        CountTimeUtils.getInstance().stop();
                        sendCountTimeFlag("P");
                        isPaused = true;
                        startButton.setText("继续");
                    }

                }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Completing the subject ends the subscription that updates this activity's views.
        countTimeSubject.onComplete();
    }

    /**
     * The body is a JSON object with Flag, Visible, Minutes and Seconds. The head carries the
     * UTF-8 byte length of that body and is sent in front of it as one byte array. Any exception
     * is printed and otherwise dropped, so the screen still changes when nothing is sent.
     */
    private void sendCountTimeFlag(String flag) {
        try {
            JSONObject object = new JSONObject();
            object.put("Flag", flag);
            object.put("Visible", CountTimeUtils.getInstance().isVisible());
            object.put("Minutes", CountTimeUtils.getInstance().getMinutes());
            object.put("Seconds", CountTimeUtils.getInstance().getSeconds());
            SocketHead head = new SocketHead("41", 1,
                    object.toString().getBytes("utf-8").length, 1);
            SocketSender.getInstance().sendBytes(Utils.concatBytes(new byte[][]{head.getHeadByte(),
                    object.toString().getBytes("utf-8")}));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same framing as sendCountTimeFlag, but the body holds only Visible.
     */
    private void sendVisibility() {
        try {
            JSONObject object = new JSONObject();
            object.put("Visible", CountTimeUtils.getInstance().isVisible());
            SocketHead head = new SocketHead("41", 1,
                    object.toString().getBytes("utf-8").length, 1);
            SocketSender.getInstance().sendBytes(Utils.concatBytes(new byte[][]{head.getHeadByte(),
                    object.toString().getBytes("utf-8")}));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
