/*
 * Hosts the two connect fragments in a ViewPager under two tab labels and reacts to socket results
 * reported by BaseSocketActivity. Tabs and pager stay in step both ways: a tab tap moves the
 * pager, and a swipe re-highlights the tab. A fragment that starts connecting calls startTimer,
 * and only one countdown exists at a time. Whichever of login, failure or timeout comes first ends
 * the wait and closes the waiting dialogs on this activity and on both fragments.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseFragment;
import cn.alvarel.k12cloudslv1.BaseSocketActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.fragment.AutoConnectFragment;
import cn.alvarel.k12cloudslv1.fragment.ShoudongConnectFragment;
import cn.alvarel.k12cloudslv1.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 连接PC大屏：自动连接（局域网里广播的PC列表）与手动连接（输入IP/Port/Lport）两个页签。
 * 页签里发起连接后调用 startTimer()，登录成功则关闭本页，失败或超时则收起等待框并提示。
 */
@EActivity(R.layout.activity_connect)
public class ConnectActivity extends BaseSocketActivity {

    /** 等待PC登录应答的时长 */
    private static final long CONNECT_TIMEOUT = 30 * 1000;

    @ViewById(R.id.normal_topbar_back)
    IconTextView backButton;
    @ViewById(R.id.normal_topbar_title)
    TextView titleText;
    @ViewById(R.id.connect_auto_tab)
    TextView autoTab;
    @ViewById(R.id.connect_shoudong_tab)
    TextView shoudongTab;
    @ViewById(R.id.connect_view_pager)
    ViewPager viewPager;

    /**
     * Position 0 is the auto fragment and position 1 the manual one. These indexes match selectTab
     * and onTabClick.
     */
    private final List<BaseFragment> fragments = new ArrayList<>();
    /**
     * Null when no wait is pending.
     */
    private CountDownTimer connectTimer;

    @AfterViews
    void initViews() {
        titleText.setText("连接PC大屏");
        // Cleared first so a repeated initViews does not leave four fragments in the list.
        fragments.clear();
        fragments.add(AutoConnectFragment.newInstance());
        fragments.add(ShoudongConnectFragment.newInstance());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object item = super.instantiateItem(container, position);
                // After a recreation the FragmentManager can hand back a restored fragment instead
                // of the one from newInstance. Storing it lets dismissWaiting reach the fragment
                // that is actually shown.
                fragments.set(position, (BaseFragment) item);
                return item;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The page listener is not called for the page already showing, so the first tab is
        // highlighted by hand.
        selectTab(0);
    }

    private void selectTab(int position) {
        // The selected tab gets the highlight color and the other is grey. A position other than 0
        // or 1 leaves both grey.
        autoTab.setSelected(position == 0);
        shoudongTab.setSelected(position == 1);
        autoTab.setTextColor(position == 0 ? Color.parseColor("#1e88e5") : Color.GRAY);
        shoudongTab.setTextColor(position == 1 ? Color.parseColor("#1e88e5") : Color.GRAY);
    }

    @Click({R.id.normal_topbar_back, R.id.connect_auto_tab, R.id.connect_shoudong_tab})
    void onTabClick(View v) {
        switch (v.getId()) {
            case R.id.normal_topbar_back:
                onBackPressed();
                break;
            case R.id.connect_auto_tab:
                viewPager.setCurrentItem(0);
                break;
            case R.id.connect_shoudong_tab:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    /**
     * 开始等待连接结果；再次调用会重新计时。
     */
    public void startTimer() {
        // Cancels any running countdown so a second call restarts the wait instead of running two
        // timers.
        stopTimer();
        // Runs for 30 000 ms with a tick each second. Only onFinish acts.
        connectTimer = new CountDownTimer(CONNECT_TIMEOUT, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Cleared before the UI work so a later stopTimer finds nothing to cancel.
                connectTimer = null;
                dismissWaiting();
                showToast("连接超时，请检查IP信息或者互联网是否正确");
            }
        };
        connectTimer.start();
    }

    private void stopTimer() {
        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }
    }

    /**
     * The waiting dialogs belong to the tab fragments that opened them.
     */
    private void dismissWaiting() {
        for (BaseFragment fragment : fragments) {
            fragment.dismissProgressDialog();
        }
        // The activity's own dialog is closed as well as the fragments' dialogs.
        dismissProgressDialog();
    }

    @Override
    protected void onSocketLogin() {
        // Stopping first keeps the timeout toast from appearing after a successful login.
        stopTimer();
        dismissWaiting();
        showToast("连接PC成功");
        // finish leads to onDestroy, where stopTimer runs again and does nothing because the field
        // is already null.
        finish();
    }

    @Override
    protected void onConnectFail() {
        // The screen stays open after a failure so another attempt can be made from either tab.
        stopTimer();
        dismissWaiting();
        showToast("连接失败，请检查IP信息或者互联网是否正确");
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending countdown so onFinish does not touch dialogs after the activity is
        // gone.
        stopTimer();
        super.onDestroy();
    }
}
