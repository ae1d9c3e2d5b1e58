/*
 * Hosts RandomFragment and SpecifiedFragment and switches between them with a two-segment control.
 * readExtras takes a maximum count and a nested bundle from the intent, and initViews uses the
 * class id from that bundle to create both fragments and show the first one. A switch is refused
 * while the current fragment reports a run in progress. The show and hide buttons, and callbacks
 * from the fragments, keep showFlag and the two state icons in step. The buttons also send a JSON
 * message behind a SocketHead header through SocketSender.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.BaseFragment;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.fragment.RandomFragment;
import cn.alvarel.k12cloudslv1.fragment.RandomFragment_;
import cn.alvarel.k12cloudslv1.fragment.SpecifiedFragment;
import cn.alvarel.k12cloudslv1.fragment.SpecifiedFragment_;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.widget.IconTextView;

import com.sevenheaven.segmentcontrol.SegmentControl;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_suijiwenda)
public class RandomActivity extends BaseActivity implements SegmentControl.OnSegmentControlClickListener,
        RandomFragment.OnRandomConfiguredListener, SpecifiedFragment.OnStateChangeListener {

    @ViewById(R.id.topbar_left_icon)
    IconTextView topbarBack;
    @ViewById(R.id.segmentLayout)
    SegmentControl segmentControl;

    @ViewById(R.id.isShow)
    ImageView showStateImage;

    @ViewById(R.id.isShow_2)
    ImageView hideStateImage;

    RandomFragment randomFragment;
    SpecifiedFragment specifiedFragment;

    private Bundle extrasBundle;
    private int classId;
    private int showFlag;
    private JSONArray assignList;

    /**
     * currentIndex points into fragments. previousIndex stays -1 until the first switch, and that
     * tells showCurrentFragment to replace the container rather than hide and show.
     */
    private int currentIndex = 0;
    private int previousIndex = -1;
    private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
    /**
     * Used when the intent has no MAX_COUNT, and passed on to SpecifiedFragment.
     */
    private int maxCount = 10;

    @AfterExtras
    void readExtras() {
        maxCount = getIntent().getIntExtra("MAX_COUNT", 10);
        // The nested bundle must be present, because initViews reads class_id from it without a
        // null check.
        extrasBundle = getIntent().getBundleExtra("bundle_extra");
    }


    @AfterViews
    void initViews() {

        // class_id defaults to 0 when the bundle lacks it.
        classId = extrasBundle.getInt("class_id");
        assignList = new JSONArray();
        randomFragment = RandomFragment_.newInstance(classId);
        specifiedFragment = SpecifiedFragment_.newInstance(maxCount, classId);
        // Index 0 is the random fragment and index 1 the specified one. The segment index chosen
        // in onSegmentControlClick is used directly against this order.
        fragments.add(randomFragment);
        fragments.add(specifiedFragment);


        segmentControl.setText("随机抽查", "指定抽查");
        segmentControl.setOnSegmentControlClickListener(this);

        showCurrentFragment();

    }

    private void showCurrentFragment() {
        // Guards against an index past the list. For example, index 2 with two fragments does
        // nothing.
        if (this.fragments.size() > currentIndex) {
            BaseFragment previous = null;
            if (previousIndex >= 0) {
                previous = this.fragments.get(previousIndex);
            }
            BaseFragment current = this.fragments.get(currentIndex);
            switchFragment(previous, current);
        }
    }

    /**
     * The first display replaces the container's contents. Later switches only hide the outgoing
     * fragment, so both fragments stay added and keep their state. In that later branch, to must
     * be non-null.
     */
    public void  switchFragment(BaseFragment from, BaseFragment to){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (from == null) {
            if (to != null) {
                transaction.replace(R.id.id_content, to);
                transaction.commit();
            }
        } else {
            if (!to.isAdded())    // 先判断是否被add过
            {
                transaction.hide(from).add(R.id.id_content, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
        }
    }


    public void OnBack(View view) {
        finish();
    }

    /**
     * showFlag 1 means shown: the show icon is hidden and the hide icon appears.
     * onShowStateChanged uses the same mapping.
     */
    public void SetIsShow(View view) {
        showFlag = 1;
        showStateImage.setVisibility(View.GONE);
        hideStateImage.setVisibility(View.VISIBLE);
        // Both buttons send the same S message, and only the isShow value differs, taken from the
        // showFlag set just above.
        sendFlag("S");
    }

    public void SetNotShow(View view) {
        showFlag = 0;
        showStateImage.setVisibility(View.VISIBLE);
        hideStateImage.setVisibility(View.GONE);
        sendFlag("S");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    /**
     * Builds a JSON body, creates a SocketHead whose length argument is the body's UTF-8 byte
     * count, and sends the header bytes followed by the body through SocketSender. A JSON or
     * encoding error is only printed, and then nothing is sent.
     */
    private void sendFlag(String flag) {

        JSONObject json = new JSONObject();
        try {
            json.put("Flag", flag);
            if (flag.equals("S")) {
                json.put("RandomQuantity", null);
                json.put("isShow", showFlag);
                json.put("AssignList", new JSONArray(assignList.toString()).put(null));
            }
            // The length is a byte count, not a character count. A 40-character ASCII body gives
            // 40, but each non-ASCII character adds more than one byte.
            SocketHead socketHead = new SocketHead("19", 1, json.toString().getBytes("UTF-8").length, 1);
            byte[] result = Utils.concatBytes(new byte[][]{socketHead.getHeadByte(), json.toString().getBytes("UTF-8")});
            LogUtil.logDebug("result = " + new String(result));
            SocketSender.getInstance().sendBytes(result);
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRandomConfigured(int showFlag, int actionFlag, int quantity, int offset) {
        // Only showFlag is used here, and actionFlag, quantity and offset are ignored.
        onShowStateChanged(showFlag);
    }

    /**
     * The hosted fragments report whether the picked students are shown; the icons follow, as
     * SetIsShow and SetNotShow set them.
     */
    @Override
    public void onShowStateChanged(int showState) {
        showFlag = showState;
        // Any value other than 1 counts as hidden.
        showStateImage.setVisibility(showState == 1 ? View.GONE : View.VISIBLE);
        hideStateImage.setVisibility(showState == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSegmentControlClick(int index) {
        // Tapping the segment that is already selected does nothing.
        if (currentIndex != index) {

            // While the current fragment reports a run, the control is made unclickable and
            // selected and the indexes are left unchanged. Once no run is active, the control is
            // enabled again before switching.
            if (fragments.get(currentIndex) == specifiedFragment) {
                if (specifiedFragment.isRandomRunning()) {
                    segmentControl.setClickable(false);
                    segmentControl.setSelected(true);
                    showToast("问答正在进行中，请先结束后在切换");
                    return;
                } else {
                    segmentControl.setClickable(true);
                    segmentControl.setSelected(false);
                }
            } else if (fragments.get(currentIndex) == randomFragment) {
                if (randomFragment.isRunning()) {
                    segmentControl.setClickable(false);
                    segmentControl.setSelected(true);
                    showToast("问答正在进行中，请先结束后在切换");
                    return;
                } else {
                    segmentControl.setClickable(true);
                    segmentControl.setSelected(false);
                }
            }


            // previousIndex is updated before showCurrentFragment, so the fragment being left is
            // the one that gets hidden.
            previousIndex = currentIndex;
            currentIndex = index;
            showCurrentFragment();
        }
    }
}
