/*
 * Shows a full-screen, swipeable pager of image files and tells a socket peer which file is open.
 * initViews reads the "files" list and the starting "position" from the intent, sizes the pager to
 * the screen, and sends the first file name; each page change then updates position and
 * currentFile and sends the new name. The edit icon opens TuyaActivity_ on the current file and
 * finishes this screen. The more-task icon sets postPending so that onResume resends the name when
 * the user returns. Close or back sends a close message for currentFile before leaving. Both
 * messages are a SocketHead followed by the UTF-8 bytes of the path.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.K12Application;
import cn.alvarel.k12cloudslv1.R;
import android.support.v4.view.ViewPager;
import cn.alvarel.k12cloudslv1.photopicker.HackyViewPager;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.utils.DisplayUtil;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.widget.BadgeView;
import cn.alvarel.k12cloudslv1.widget.IconTextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_tuya_pager)
public class TuyaPagerActivity extends BaseActivity {
    @ViewById(R.id.close)
    TextView closeButton;
    @ViewById(R.id.icon_edit)
    BadgeView editIcon;
    @ViewById(R.id.photo_view_pager)
    HackyViewPager photoViewPager;
    @ViewById(R.id.icon_more_task)
    IconTextView moreTaskIcon;

    /**
     * Image URIs taken from the "files" extra; indices into this list are the pager positions.
     * Without the extra the list is null, and the first files.get call throws.
     */
    private ArrayList<String> files;
    /**
     * Index of the page on screen. It starts from the "position" extra (default 0) and is
     * overwritten in onPageSelected.
     */
    private int position;

    /**
     * Filesystem path form of files.get(position), as returned by Utils.fileUriToPath. It is the
     * payload of both socket messages.
     */
    private String currentFile;
    /**
     * Set when MoreTaskActivity_ is opened, so that the next onResume resends the current file
     * name once and then clears the flag.
     */
    public boolean postPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FEATURE_NO_TITLE together with FLAG_FULLSCREEN hides the title bar and status bar, which
        // matches the pager being sized to the full screen in initViews.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @AfterViews
    void initViews() {
        //获取相关数据
        files = getIntent().getStringArrayListExtra("files");
        position = getIntent().getIntExtra("position", 0);

        //初始化视图
        Typeface tf = Typeface.createFromAsset(getAssets(), "iconfont/fontello.ttf");
        editIcon.setTypeface(tf);
        editIcon.setText(getResources().getString(R.string.icon_pizhu));

        // getScreenSize returns the width at index 0 and the height at index 1. The pager is set
        // to fill the screen, and instantiateItem later reuses these same layout params to size
        // each page.
        int[] dm = DisplayUtil.getScreenSize(this);
        int width = dm[0];
        int newHeight = dm[1];

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) photoViewPager.getLayoutParams();
        params.width = width;
        params.height = newHeight;
        photoViewPager.setLayoutParams(params);

        photoViewPager.setAdapter(new SamplePagerAdapter());
        // setCurrentItem runs before the page listener is added, so the starting page does not
        // trigger onPageSelected. The explicit send below covers that first page.
        photoViewPager.setCurrentItem(position);

        // files.get throws IndexOutOfBoundsException if position falls outside the list, for
        // example position 3 with two files.
        currentFile = Utils.fileUriToPath(files.get(position));
        sendPostFileName();

        //设置滑动事件
        photoViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int selectedPosition) {
                // Writes the activity's field, not the adapter's position parameter, so that
                // handleClick and later sends use the selected page.
                position = selectedPosition;
                currentFile = Utils.fileUriToPath(files.get(position));
                //发送切换文件消息
                sendPostFileName();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Click({R.id.icon_edit, R.id.icon_more_task, R.id.close})
    void handleClick(View view) {
        switch (view.getId()) {
            case R.id.icon_edit:
                // Passes only the current file's URI, so TuyaActivity_ receives a single image.
                // finish() runs without onBackPressed, so no close message is sent from here, and
                // back from TuyaActivity_ does not return to this pager.
                TuyaActivity_.intentBuilder(this).extra("files", files.get(position)).extra("from", 6).extra("resource_type", 0)
                        .extra("can_draw", true).extra("post_file_name", true).start();
                finish();
                break;
            case R.id.icon_more_task:
                // Set before leaving, so that onResume knows to resend the file name on return.
                postPending = true;
                MoreTaskActivity_.intentBuilder(this).start();
                break;
            case R.id.close:
                // Routes through onBackPressed so that the close message is sent before the
                // activity finishes.
                onBackPressed();
                break;
        }
    }

    /**
     * Builds one SimpleDraweeView per page on demand and removes it when the pager drops it. The
     * view itself serves as the page key, which is why isViewFromObject compares by identity.
     */
    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SimpleDraweeView photoView = new SimpleDraweeView(TuyaPagerActivity.this);
            // Sizes the page from the pager's layout params, which initViews set to the screen
            // width and height.
            container.addView(photoView, container.getLayoutParams().width, container.getLayoutParams().height);

            photoView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            Utils.loadImageAuto(photoView, files.get(position));
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Sends a header built with "15" and the path's length in UTF-8 bytes, followed by those
     * bytes. The length counts bytes, not characters: a path "a/中.jpg" is 7 characters but 9
     * bytes, because 中 takes 3 bytes.
     */
    private void sendPostFileName() {
        // 发送当前文件名
        try {
            SocketHead socketHead = new SocketHead("15", 1,
                    currentFile.getBytes("UTF-8").length, 1);
            byte[] fileBytes = Utils.concatBytes(new byte[][]{socketHead.getHeadByte(), currentFile.getBytes("UTF-8")});
            LogUtil.logDebug("postFileName result = " + new String(fileBytes));
            SocketSender.getInstance().sendBytes(Utils.concatBytes(new byte[][]{socketHead.getHeadByte(), currentFile.getBytes("UTF-8")}));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            // Runs even when encoding fails: it records currentFile as the application's open path
            // and dismisses any progress dialog.
            K12Application.getInstance().openFilePath = currentFile;
            dismissProgressDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the resend when no file is set yet, or when the return is not from the more-task
        // screen.
        if (!TextUtils.isEmpty(currentFile) && postPending) {
            sendPostFileName();
            postPending = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The close message goes out before super.onBackPressed, while currentFile still names the
        // file on screen.
        sendCloseFile();
        super.onBackPressed();
    }

    /**
     * Uses the same framing as sendPostFileName, but with "16" in the header. Unlike
     * sendPostFileName, it does not update openFilePath or dismiss the progress dialog.
     */
    private void sendCloseFile() {
        // 发送关闭文件消息
        try {
            SocketHead socketHead = new SocketHead("16", 1,
                    currentFile.getBytes("UTF-8").length, 1);
            byte[] fileBytes = Utils.concatBytes(new byte[][]{socketHead.getHeadByte(), currentFile.getBytes("UTF-8")});
            LogUtil.logDebug("closeFile result = " + new String(fileBytes));
            SocketSender.getInstance().sendBytes(Utils.concatBytes(new byte[][]{socketHead.getHeadByte(), currentFile.getBytes("UTF-8")}));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
