/*
 * Picker screen with a photo tab, plus a video tab when it is entered with enter_type 0. A segment
 * control switches between the tab fragments, and the top bar shows the done count. Extras are
 * read before views are bound, so initViews already knows maxCount and enterType. Leaving through
 * back first closes any open doodle file and stops media playback. Both steps tell the socket
 * peer, using shared state kept in K12Application.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.ActivityStackManager;
import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.BaseFragment;
import cn.alvarel.k12cloudslv1.K12Application;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.photopicker.PhotoPickerActivity_;
import cn.alvarel.k12cloudslv1.photopicker.VideoPickerActivity_;
import cn.alvarel.k12cloudslv1.socketsender.SocketChunkSender;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.utils.PlaybackTimer;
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

@EActivity(R.layout.activity_camera_main)
public class CameraMainActivity extends BaseActivity implements SegmentControl.OnSegmentControlClickListener {
    @ViewById(R.id.segmentLayout)
    SegmentControl segmentControl;
    @ViewById(R.id.topbar_right_icon)
    TextView doneTextView;
    @ViewById(R.id.topbar_left_icon)
    IconTextView leftIconView;

    /**
     * currentIndex and previousIndex are segment positions. previousIndex stays -1 until the first
     * switch, which tells showCurrentFragment to replace rather than hide.
     */
    private int currentIndex = 0;
    private int previousIndex = -1;
    private List<BaseFragment> fragments = new ArrayList<>();
    private int maxCount = 9;
    private int enterType = 0;

    @AfterExtras
    void readExtras() {
        // Missing extras fall back to 9 selectable items and enter type 0.
        maxCount = getIntent().getIntExtra("MAX_COUNT", 9);
        enterType = getIntent().getIntExtra("enter_type", 0);
    }

    @AfterViews
    void initViews() {
        // Type 0 gets a photo tab with maxCount and a video tab limited to one item; any other
        // type gets only the photo tab.
        if(enterType == 0) {
            fragments.add(PhotoPickerActivity_.newInstance(maxCount, enterType));
            fragments.add(VideoPickerActivity_.newInstance(1));
            segmentControl.setText("图片","视频");
        } else {
            fragments.add(PhotoPickerActivity_.newInstance(maxCount, enterType));
            segmentControl.setText("图片");
        }

        showCurrentFragment();
        segmentControl.setOnSegmentControlClickListener(this);
        leftIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Starts the counter at zero selected out of maxCount, e.g. 0 and 9 passed to the
        // done_with_count string.
        setDoneText(getString(R.string.done_with_count, 0, maxCount));
    }

    public void setDoneText(String doneText) {
        doneTextView.setText(doneText);
    }

    public TextView getDoneTextView() {
        return doneTextView;
    }

    private void showCurrentFragment() {
        // With a single tab, an index beyond the list is ignored instead of throwing.
        if (fragments.size() > currentIndex) {
            switchFragment(previousIndex >= 0 ? fragments.get(previousIndex) : null, fragments.get(currentIndex));
        }
    }

    /**
     * The first show replaces the container's content. Later switches hide the old fragment and
     * add the new one only once, afterwards just showing it, so each fragment keeps its state.
     * Example: tapping video from photo hides photo and adds video; tapping photo again hides
     * video and shows the photo fragment that was already added.
     */
    public void switchFragment(BaseFragment from, BaseFragment to) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (from == null) {
            if(to != null) {
                transaction.replace(R.id.id_content, to);
                transaction.commit();
            }
        } else {
            if (!to.isAdded()) {
                transaction.hide(from).add(R.id.id_content, to).commit();
            } else {
                transaction.hide(from).show(to).commit();
            }
        }
    }

    @Override
    public void onSegmentControlClick(int index) {
        if(currentIndex != index) {
            previousIndex = currentIndex;
            currentIndex = index;
            showCurrentFragment();
        }
    }

    /**
     * Both cleanups run before super, so the peer is told before this screen closes.
     */
    @Override
    public void onBackPressed() {
        closeTuyaFile();
        stopVideoRecord();
        super.onBackPressed();
    }

    /**
    * 关闭涂鸦
    */
    public void closeTuyaFile() {
        // openFilePath doubles as the "file open" flag; clearing it afterwards keeps a second back
        // press from sending the close message twice.
        if (!TextUtils.isEmpty(K12Application.getInstance().openFilePath)) {
            // Classes are matched exactly, so only TuyaActivity_ instances are finished.
            ActivityStackManager.getInstance().finishActivityOf(TuyaActivity_.class);
            sendCloseFile(K12Application.getInstance().openFilePath);
            K12Application.getInstance().openFilePath = "";
        }
    }

    /**
     * 停止正在播放的视频
     */
    public  void stopVideoRecord(){
        // Exceptions are only printed, so a failure here never blocks leaving the screen.
        try{
            ActivityStackManager.getInstance().finishActivityOf(VideoPlayActivity_.class);
            // Sent even when nothing is playing, using whatever media id and name are stored.
            postMediaEvent("Stop", 1, K12Application.getInstance().mediaId, K12Application.getInstance().mediaName);
            PlaybackTimer mTimer = K12Application.getInstance().taskMap.get(K12Application.getInstance().mediaTaskKey);
            if (mTimer != null) {
                //关闭倒计时任务
                mTimer.stop();
            }
            // Removing by key does nothing when no timer was stored.
            K12Application.getInstance().taskMap.remove(K12Application.getInstance().mediaTaskKey);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 信息收发
     */
    private void postMediaEvent(String key, int value, String MediaId, String MediaName) {
        // Values are pasted in as-is, with Value as a bare number. Example: key "Stop", value 1,
        // id "m1" and name "a" give
        // {"MediaID":"m1","MediaName":"a","KVPItems":[{"Key":"Stop","Value":1}]}.
        String postData = "{\"MediaID\":\"" + MediaId + "\",\"MediaName\":\"" + MediaName + "\",\"KVPItems\":[{\"Key\":\"" + key + "\",\"Value\":" + value + "}]}";
        try {
            // The head length is the UTF-8 byte count. It differs from the character count once
            // names hold Chinese characters, which take three bytes each.
            SocketHead mHead = new SocketHead("10", 1, postData.getBytes("UTF-8").length, 1);
            SocketChunkSender sender = new SocketChunkSender(this, mHead, postData);
            sender.send();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtil.logVerbose("postData: " + postData);
    }

    private void sendCloseFile(String file) {
        try {
            SocketHead closeFileHead = new SocketHead("16", 1, file.getBytes("UTF-8").length, 1);
            // This copy only feeds the debug log; the send below builds the same bytes again.
            byte[] temp = Utils.concatBytes(closeFileHead.getHeadByte(), file.getBytes("UTF-8"));
            LogUtil.logDebug("closeFile result = " + new String(temp));
            SocketSender.getInstance().sendBytes(Utils.concatBytes(closeFileHead.getHeadByte(), file.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

}
