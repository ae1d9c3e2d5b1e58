/*
 * Shows a dialog with a teacher's lesson statistics: total time, session count and regional rank.
 * onContentViewCreated binds the views, and loadData then uploads lesson records through
 * RankingManager and fills the statistics in showRanking whenever a ranking arrives. loadData also
 * checks the network so an offline hint can appear when records are still unsent. onStart sizes
 * the dialog window relative to the screen.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseDialogTwoFragment;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.response.DownloadRankingModel;
import cn.alvarel.k12cloudslv1.utils.NetworkUtils;
import cn.alvarel.k12cloudslv1.utils.RankingManager;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public class LectureDetailFragment extends BaseDialogTwoFragment {
    TextView tvTeacherTime;
    TextView  tvTeacherDegree;
    TextView tvAreaRank;
    LinearLayout analysisLayout;
    TextView tvKnow;
    TextView tvNotNetworkTips;


    /**
     * The arguments Bundle is empty; it is set so the fragment can be recreated with arguments by
     * the framework.
     */
    public static LectureDetailFragment newInstance( ) {
        Bundle args = new Bundle();

        LectureDetailFragment fragment = new LectureDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_lecture_detail_layout;
    }

    @Override
    public void onContentViewCreated(View contentView) {
         tvTeacherTime = (TextView) findView(contentView, R.id.tv_teacher_time);
         tvTeacherDegree = (TextView) findView(contentView, R.id.tv_teacher_degree);
         tvAreaRank = (TextView) findView(contentView, R.id.tv_area_rank);
         analysisLayout = (LinearLayout) findView(contentView, R.id.analysis_layout);
         tvKnow = (TextView) findView(contentView, R.id.tvKnow);
         tvNotNetworkTips = (TextView) findView(contentView, R.id.tvNotNetworkTips);

    }

    @Override
    public void loadData() {
        // tvKnow must already be bound; otherwise this call throws NullPointerException.
        tvKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 提交上课记录并取回排名（先给出缓存的排名）
        RankingManager.getInstance(getActivity()).uploadRecords(new RankingManager.RankCallback() {
            @Override
            public void onRankLoaded(DownloadRankingModel rankingModel) {
                // Each callback rewrites all three texts, so a later ranking simply replaces an
                // earlier one on screen.
                showRanking(rankingModel);
            }
        });
        // The network check runs independently of the upload; its result only toggles
        // tvNotNetworkTips.
        loadNetworkState();
    }


    @Override
    public void onStart() {
        super.onStart();

        // getDialog() is null when the fragment is not shown as a dialog, and then the window size
        // is left alone.
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            // Example: on a 1080×1920 screen the window becomes 864×1152, the products truncated
            // to int.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            //设置宽高为屏幕的指定比例
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.8), (int) (dm.heightPixels * 0.6));
        }
    }

    private void loadNetworkState() {
        // The Disposable from onSubscribe is not kept, so the check cannot be cancelled if the
        // dialog closes first.
        NetworkUtils.checkNetworkAsync().subscribe(new SingleObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(Boolean isReachable) {
                handleNetworkResult(isReachable);
            }

            /**
             * 处理网络检测结果
             */
            public  void handleNetworkResult(Boolean isNetworkAvailable) {
                // The hint is visible only when the network is unreachable and RankingManager
                // still has pending ranks; every other outcome hides it.
                if (!isNetworkAvailable) {
                    if (RankingManager.getInstance(getActivity()).hasPendingRanks()) {
                        tvNotNetworkTips.setVisibility(View.VISIBLE);
                    }else{
                        tvNotNetworkTips.setVisibility(View.GONE);
                    }

                } else {
                    tvNotNetworkTips.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // 检测失败，隐藏提示
                tvNotNetworkTips.setVisibility(View.GONE);
            }
        });
    }
    private void showRanking(DownloadRankingModel rankingModel) {
        // analysisLayout is made visible only once a ranking has arrived, so the statistics area
        // stays in its layout-defined state until then.
        analysisLayout.setVisibility(View.VISIBLE);
        // The duration string from formatDuration is passed through toHtml, so any markup it
        // contains is rendered rather than shown as text.
        tvTeacherTime.setText(toHtml(RankingManager.getInstance(getActivity()).formatDuration(rankingModel.getTotal_time())));
        // Example: a total_num of 12 renders as a blue "12" followed by a black " 次".
        tvTeacherDegree.setText(toHtml("<font size='25' color='#007AFF'>" + rankingModel.getTotal_num() + "</font><font size='16' color='#000000'> 次</font>"));
        // Example: a rank of 3 renders as a purple "3" followed by a black " 名".
        tvAreaRank.setText(toHtml("<font size='25' color='#9C27B0'>" + rankingModel.getRank() + "</font><font size='' color='#000000'> 名</font>"));
    }

    /**
     * 兼容版本的 HTML 转换方法 API 24以上和以下使用不同的Html.fromHtml()方法
     * @param htmlStr html标签
     * @return 转换过后的字符串
     */
    private  CharSequence toHtml(String htmlStr) {
        // FROM_HTML_MODE_LEGACY keeps the same parsing as the older one-argument call, so both
        // branches render the font tags alike.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(htmlStr, Html.FROM_HTML_MODE_LEGACY)
                : Html.fromHtml(htmlStr);
    }
}
