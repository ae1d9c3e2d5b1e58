/*
 * Spot-check screen hosting two fragments, random pick and assigned pick, with tab-like buttons to
 * switch between them. Switching is refused while the fragment being left reports that a round is
 * in progress. Both fragments report back through callbacks. Those set which mode is active
 * (state), its position and whether the result is shown on the PC. The show and hide controls flip
 * isShowStudent and send a command-19 JSON message ({"IsShow":...}) over the shared socket.
 * Leaving while the result is shown sends {"Flag":"C"} instead.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.BaseFragment;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.fragment.RandomFragment;
import cn.alvarel.k12cloudslv1.fragment.RandomFragment_;
import cn.alvarel.k12cloudslv1.fragment.SpeciFragment;
import cn.alvarel.k12cloudslv1.fragment.SpeciFragment_;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.widget.IconTextView;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 抽查页面
 */

@EActivity(R.layout.activity_randon)
public class SpotCheckActivity extends BaseActivity implements RandomFragment.OnRandomConfiguredListener,SpeciFragment.OnAssignListener {

    @ViewById(R.id.topbar_left_icon)
    IconTextView backIcon;
    @ViewById(R.id.Btn_random)
    Button btnRandom;
    @ViewById(R.id.Btn_zhiding)
    Button btnZhiding;
    @ViewById(R.id.isShow)
    ImageView isShow;
    @ViewById(R.id.isShow_2)
    ImageView isShow2;
    RandomFragment randomFragment;
    SpeciFragment speciFragment;
    /**
     * Defaults to 10 and is replaced by the "MAX_COUNT" extra; it is passed to SpeciFragment only.
     */
    private int maxCount = 10;
    private Bundle bundle;
    private int index = 0;
    /**
     * 0 while the random fragment last reported, 1 after the assign fragment; it selects whether
     * currentPosition or speciPosition is consulted in SetIsShow and SetNotShow.
     */
    private int state;
    private int position = -1;
    private int currentPosition = 0;
    /**
     * True while the result is shown; onBackPressed sends the close flag only in that case.
     */
    private boolean isShowState;
    private int mCount ;
    /**
     * 1 when the student is shown and 0 when hidden; sent as the string value of "IsShow".
     */
    private int isShowStudent;
    private int sCount;
    private JSONArray studentsInfo;
    private int number;
    private int speciPosition = 0;


    @AfterExtras
    void readExtras() {
        // Extras are read before the views exist; initViews reads "class_id" from this bundle, so
        // the activity needs the "bundle_extra" extra to start.
        maxCount = getIntent().getIntExtra("MAX_COUNT", 10);
        bundle = getIntent().getBundleExtra("bundle_extra");
    }

    @AfterViews
    void initViews() {
        mCount = bundle.getInt("class_id");
        studentsInfo = new JSONArray();
        btnRandom.setBackgroundResource(R.drawable.threecheck_red);
        btnRandom.setTextColor(Color.WHITE);
        btnZhiding.setTextColor(Color.parseColor("#ff3b30"));
        btnZhiding.setBackgroundResource(R.drawable.threecheck2);

        // Both fragments are created up front with the same class id, so switching later reuses
        // the same instances; only the random one is placed at first.
        randomFragment = RandomFragment_.newInstance(mCount);
        speciFragment = SpeciFragment_.newInstance(maxCount,mCount);

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.replace(R.id.id_content, randomFragment);
        transaction.commit();
    }
    /**
     * 切换Fragment
     */
    public void switchFragment(BaseFragment from,BaseFragment to) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();

            if (from == null) {
                if(to != null){
                    // 添加到Fragment容器中
                    transaction.replace(R.id.id_content, to);
                    transaction.commit();
                }
            } else {
                if(!to.isAdded()){
                    transaction.hide(from).add(R.id.id_content, to).commit();
                } else {
                    transaction.hide(from).show(to).commit();
                }
            }
    }

        /**
         * Goes through onBackPressed, so the close message is sent when a result is shown, and
         * then finishes.
         */
        public void OnBack(View v){
            onBackPressed();
            finish();
        }


    @Override
    public void onBackPressed() {
        // Must run before super.onBackPressed, while the activity is still alive, so the PC is
        // told to close the shown result.
        if (isShowState){
            sendPageState(true);
        }
        super.onBackPressed();
    }

    public void SetIsShow(View v){
    // In states 0 and 1, isShowStudent becomes 1 and isShow2 replaces isShow. For any state,
    // isShowState becomes true and the IsShow message is sent.
    if (state ==0 ){
        if (currentPosition == 0) {
            isShowStudent = 1;
            isShow.setVisibility(View.GONE);
            isShow2.setVisibility(View.VISIBLE);
        } else if (currentPosition == 1) {
            isShowStudent = 1;
            isShow.setVisibility(View.GONE);
            isShow2.setVisibility(View.VISIBLE);
        }else {
            isShowStudent = 1;
            isShow.setVisibility(View.GONE);
            isShow2.setVisibility(View.VISIBLE);
        }
    }else if (state == 1){
            if (speciPosition == 0) {
                isShowStudent = 1;
                isShow.setVisibility(View.GONE);
                isShow2.setVisibility(View.VISIBLE);
            }else {
                isShowStudent = 1;
                isShow.setVisibility(View.GONE);
                isShow2.setVisibility(View.VISIBLE);
            }
    }
        isShowState = true;
        sendPageState(false);

    }

    public void SetNotShow(View v){
    // Mirror of SetIsShow: in states 0 and 1, isShowStudent becomes 0 and isShow returns.
    // isShowState is cleared and the message is sent with the new value.
    if (state == 0){

        if (currentPosition == 0) {
            isShowStudent = 0;
            isShow.setVisibility(View.VISIBLE);
            isShow2.setVisibility(View.GONE);
        } else if (currentPosition == 1) {
            isShowStudent = 0;
            isShow.setVisibility(View.VISIBLE);
            isShow2.setVisibility(View.GONE);
        }else {
            isShowStudent = 0;
            isShow.setVisibility(View.VISIBLE);
            isShow2.setVisibility(View.GONE);
        }
    }else if (state == 1){
            if (speciPosition == 0) {
                isShowStudent = 0;
                isShow.setVisibility(View.VISIBLE);
                isShow2.setVisibility(View.GONE);
            }else {
                isShowStudent = 0;
                isShow.setVisibility(View.VISIBLE);
                isShow2.setVisibility(View.GONE);
            }
    }

    isShowState = false;
    sendPageState(false);
}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Builds {"Flag":"C"} when closing, otherwise {"IsShow":"0"} or {"IsShow":"1"}. It then frames
     * the JSON with a command-19 header whose length is the UTF-8 byte count. For example,
     * {"IsShow":"1"} is 14 bytes and {"Flag":"C"} is 12. Header and body are joined into one array
     * and sent together. Any failure is printed and the message is dropped.
     */
    private void sendPageState(boolean isDissolve) {
        byte[] newsAddMsgData = null;
        try {
            String resultJson;
            if (isDissolve){
                resultJson = buildJSONObject("Flag", "C");
            }else {
                resultJson = buildJSONObject("IsShow", isShowStudent + "");
            }
            if (!TextUtils.isEmpty(resultJson)) {
                SocketHead newsAddMsgDataHead= new SocketHead("19", 1, resultJson.getBytes("UTF-8").length, 1);
                newsAddMsgData = Utils.concatBytes(
                        newsAddMsgDataHead.getHeadByte(),
                        resultJson.getBytes("UTF-8"));
                LogUtil.logDebug("result = " + new String(newsAddMsgData));
                SocketSender.getInstance().sendBytes(newsAddMsgData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Click({R.id.Btn_random,R.id.Btn_zhiding})
     void onButtonClick(View view) {
         switch (view.getId()) {
             case R.id.Btn_random:
                // Going back to random mode is blocked while the assign fragment is mid-selection;
                // the reverse case below checks whether the random fragment is running.
                if (speciFragment.isSelecting()) {
                     showToast("问答正在进行中，请先结束后在切换");
                } else {
                     btnRandom.setBackgroundResource(R.drawable.threecheck_red);
                     btnRandom.setTextColor(Color.WHITE);
                     btnZhiding.setTextColor(Color.parseColor("#ff3b30"));
                     btnZhiding.setBackgroundResource(R.drawable.threecheck2);
                     switchFragment(speciFragment, randomFragment);
                 }
                 break;
             case R.id.Btn_zhiding:
                 if (randomFragment.isRunning()) {
                     showToast("问答正在进行中，请先结束后在切换");
                } else {
                     btnRandom.setBackgroundResource(R.drawable.threecheck);
                     btnRandom.setTextColor(Color.parseColor("#ff3b30"));
                     btnZhiding.setTextColor(Color.WHITE);
                     btnZhiding.setBackgroundResource(R.drawable.threecheck2_red);
                     switchFragment(randomFragment, speciFragment);
                 }
                 break;
             default:
                 break;
         }
     }

    @Override
    public void onRandomConfigured(int states,int position,int sCount,int currentPosition) {
        this.state = currentPosition;
        this.currentPosition = position;
        this.number = sCount;
        if (states == 1) {
            isShow2.setVisibility(View.VISIBLE);
            isShow.setVisibility(View.GONE);
            isShowState =true;
        }else {
            isShowState = false;
        }
    }

    @Override
    public void onAssign(int states, JSONArray studentsInfo, int sCount, int position,int currentPosition) {
       this.state = currentPosition;
        this.speciPosition = position;
        this.studentsInfo = studentsInfo;
        this.sCount = sCount;
        if (states == 1) {
            isShow2.setVisibility(View.VISIBLE);
            isShow.setVisibility(View.GONE);
            isShowState =true;
        }else {
            isShowState = false;
        }
    }

    /**
     * Returns a one-key JSON object with the value as a string. If put throws, "{}" is returned,
     * so sendPageState would send an empty object.
     */
    private String buildJSONObject(String json1, String json2) {
        JSONObject pcContentJson = new JSONObject();
        try {
            pcContentJson.put(json1, json2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pcContentJson.toString();
    }
}
