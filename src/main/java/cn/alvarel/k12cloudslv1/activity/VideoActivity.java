/*
 * Plays one video from the "url" extra in the JZVideoPlayer view and shows "title" in the top bar.
 * Relative URLs get the file server base from HttpRequestFactory, back presses go to the player
 * first, and onDestroy releases all players.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.utils.HttpRequestFactory;
import cn.alvarel.k12cloudslv1.utils.LogUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_video)
public class VideoActivity extends BaseActivity {

    @ViewById(R.id.videoplayer)
    JZVideoPlayer videoPlayer;

    @ViewById(R.id.video_topbar_center)
    TextView topbarCenter;

    @ViewById(R.id.video_topbar_left)
    TextView topbarLeft;

    @AfterViews
    void initViews() {
        // getExtras() returns null when the intent carries no extras, and this line would then
        // throw. A missing "type" reads as 0 and matches neither case below.
        String url = getIntent().getExtras().getString("url");
        String title = getIntent().getExtras().getString("title");
        int type = getIntent().getExtras().getInt("type");
        topbarLeft.setClickable(true);
        topbarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoActivity.this.onBackPressed();
            }
        });
        if (TextUtils.isEmpty(url)) {
            showToast("视频地址为空");
        } else {
            if (!url.startsWith("http") && !url.startsWith("file://")) {
                url = HttpRequestFactory.getFileUrl(this) + url;
            }
            LogUtil.logVerbose("video url:" + url);
            topbarCenter.setText(TextUtils.isEmpty(title) ? "" : title);
            videoPlayer.setUp(url, 0, title);
            // Type 6 shows the current-time text and type 7 hides it. Any other value leaves the
            // visibility set by the layout.
            switch (type) {
                case 6:
                    videoPlayer.currentTimeTextView.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    videoPlayer.currentTimeTextView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When JZVideoPlayer.backPress() returns true, the back press is consumed and the activity stays
        // open.
        if (JZVideoPlayer.backPress()) return;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Releases all players before the activity is torn down.
        JZVideoPlayer.releaseAllVideos();
        super.onDestroy();
    }
}
