/*
 * Shows a vertical list of questions passed in through the arguments. Each row renders the HTML
 * title and parse with images, an optional correct-rate percentage, and an answer whose display
 * depends on the question type. A toggle in each row expands or collapses the answer-and-parse
 * panel. The flow newInstance → onCreate → onActivityCreated → updateView mirrors the left preview
 * fragment. Expand state lives on each QuestionListBean, so a toggle flips that flag and rebinds
 * the whole list.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseFragment;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.response.DaoXueDetailModel;
import cn.alvarel.k12cloudslv1.utils.HtmlImageGetter;
import cn.alvarel.k12cloudslv1.widget.MultiRecyclerView;

import java.io.Serializable;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_daoxue_preview_right)
public class DaoXuePreviewRightFragment extends BaseFragment {

    @ViewById(R.id.daoxue_preview_content_recycler)
    MultiRecyclerView recyclerView;

    private BaseAdapter adapter;
    private List<DaoXueDetailModel.DataBean.QuestionListBean> questionList;

    /**
     * Writes the list under "daoxue_xiti", which onCreate reads back. The cast throws
     * ClassCastException if the list's class is not Serializable.
     */
    public static DaoXuePreviewRightFragment_ newInstance(List<DaoXueDetailModel.DataBean.QuestionListBean> questionList) {
        Bundle args = new Bundle();
        DaoXuePreviewRightFragment_ fragment = new DaoXuePreviewRightFragment_();
        args.putSerializable("daoxue_xiti", (Serializable) questionList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        questionList = (List<DaoXueDetailModel.DataBean.QuestionListBean>)getArguments().getSerializable("daoxue_xiti");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateView();
    }

    private void updateView() {
        // A null or empty list shows the EMPTY state and creates no adapter.
        if (questionList == null || questionList.size() == 0) {
            recyclerView.setViewState(MultiRecyclerView.ViewState.EMPTY);
            return;
        }
        // Once the adapter exists it reads questionList directly, so later calls only notify.
        if (adapter != null) {
            recyclerView.setViewState(MultiRecyclerView.ViewState.CONTENT);
            adapter.notifyDataSetChanged();
        } else {
            adapter = new BaseAdapter() {
                @Override
                public void onBindItem(BaseViewHolder holder, final int position) {
                    LinearLayout rate = (LinearLayout) holder.findView(R.id.ll_rate);
                    LinearLayout llAnswer = (LinearLayout) holder.findView(R.id.ll_answer);
                    RelativeLayout topView = (RelativeLayout) holder.findView(R.id.topView);
                    LinearLayout answerAndParse = (LinearLayout) holder.findView(R.id.answerAndParse);
                    TextView tvAnswer = (TextView) holder.findView(R.id.tvAnswer);
                    TextView tvParse = (TextView) holder.findView(R.id.tvParse);
                    TextView tvRate = (TextView) holder.findView(R.id.tvRate);
                    TextView tvExpanse = (TextView) holder.findView(R.id.tvExpanse);
                    TextView content = (TextView) holder.findView(R.id.tvContent);
                    // An HtmlImageGetter tied to the content TextView loads any images in the
                    // title into that view. No tag handler is used.
                    content.setText(Html.fromHtml(questionList.get(position).getTitle(), new HtmlImageGetter(content, getActivity()), null));

                    // Numbering is 1-based, so position 0 shows "1、".
                    holder.setText(R.id.tvNum, (position + 1) + "、");
                    // An empty or null correct value hides the rate row. Otherwise a value such as
                    // "85" is shown as "85%".
                    if (TextUtils.isEmpty(questionList.get(position).getCorrect())) {
                        rate.setVisibility(View.GONE);
                    } else {
                        rate.setVisibility(View.VISIBLE);
                        tvRate.setText(questionList.get(position).getCorrect() + "%");
                    }
                    // An empty parse falls back to the placeholder "暂无解析", which still goes
                    // through Html.fromHtml with its own image getter.
                    tvParse.setText(Html.fromHtml(TextUtils.isEmpty(questionList.get(position).getParse()) ? "暂无解析" : questionList.get(position).getParse(), new HtmlImageGetter(tvParse, getActivity()), null));
                    // The answer starts as the placeholder "暂无答案" and is replaced only by a
                    // non-empty server answer.
                    String answer = "暂无答案";
                    if (!TextUtils.isEmpty(questionList.get(position).getAnswer())) {
                        answer = questionList.get(position).getAnswer();
                    }
                    // For type 1 the answer text is shown exactly as given.
                    if (questionList.get(position).getType() == 1) {
                        tvAnswer.setText(answer);

                        llAnswer.setVisibility(View.VISIBLE);
                    } else if (questionList.get(position).getType() == 2) {//判断
                        if (answer.equals("0")) {
                            answer = " X";
                        } else if (answer.equals("1")) {
                            answer = " √";
                        }
                        tvAnswer.setText(answer);
                        llAnswer.setVisibility(View.VISIBLE);
                    } else {
                        llAnswer.setVisibility(View.GONE);
                    }

                    // Both branches set the panel visibility, the arrow text and the top
                    // background. Rows are recycled, so each bind must overwrite all three to
                    // avoid keeping another item's state.
                    if (questionList.get(position).isExpand()) {
                        answerAndParse.setVisibility(View.VISIBLE);
                        tvExpanse.setText(getString(R.string.icon_text_up));
                        topView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._fcfef7));
                    } else {
                        answerAndParse.setVisibility(View.GONE);
                        tvExpanse.setText(getString(R.string.icon_text_down));
                        topView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._ffffff));

                    }

                    // The listener is replaced on every bind. It flips the bean's expand flag and
                    // notifies the full data set so the row redraws.
                    tvExpanse.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            questionList.get(position).setExpand(!questionList.get(position).isExpand());
                            notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public int getViewType(int position) {
                    return R.layout.item_lianxi_preview_layout;
                }

                @Override
                public boolean isClickEnabled() {
                    // Whole-row clicks are off, so only the tvExpanse toggle reacts to taps.
                    return false;
                }

                @Override
                public int getItemCount() {
                    return questionList.size();
                }
            };
            recyclerView.setLoadMoreEnabled(false);
            // Sets up a vertical, non-reversed linear list.
            recyclerView.setup(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false), adapter, true);
            recyclerView.setViewState(MultiRecyclerView.ViewState.CONTENT);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
