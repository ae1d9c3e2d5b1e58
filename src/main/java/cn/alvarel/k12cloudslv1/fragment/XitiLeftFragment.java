/*
 * Shows the answer details of one selected resource from the static lists in XitiMainFragment,
 * either as a flat list of lianxi items or as kaoshi questions that each hold a nested list of
 * items. onActivityCreated first selects the first lianxi resource. After that, EventBus
 * ResultBundle events with code 101 or 102 pick a resource by id, switch which recycler is
 * visible, and pass the chosen explain model to ExplainDataSaver and QuestionConverter. moduleId,
 * exerciseId, title and the two explain fields are shared state. The event handler writes them,
 * and the item taps and the two answer buttons read them. Those taps and buttons open the
 * question, statistic or report activities with ketang_uuid set to exerciseId plus "_L" or "_K".
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseFragment;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.activity.DatiStatisticActivity_;
import cn.alvarel.k12cloudslv1.activity.KaoShiAnalyReportActivity_;
import cn.alvarel.k12cloudslv1.activity.KeTangOneQuestionActivity_;
import cn.alvarel.k12cloudslv1.activity.XItiAnalyReportActivity_;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.event.ResultBundle;
import cn.alvarel.k12cloudslv1.db.kaoshiresource.KaoShiResourceModel;
import cn.alvarel.k12cloudslv1.db.lianxiresource.LianXiResourceModel;
import cn.alvarel.k12cloudslv1.response.KaoShiExplainModel;
import cn.alvarel.k12cloudslv1.response.LianXiExplainModel;
import cn.alvarel.k12cloudslv1.response.QuesionTypeModel;
import cn.alvarel.k12cloudslv1.utils.HtmlImageGetter;
import cn.alvarel.k12cloudslv1.utils.QuestionConverter;
import cn.alvarel.k12cloudslv1.utils.ExplainDataSaver;
import cn.alvarel.k12cloudslv1.utils.SessionCache;
import cn.alvarel.k12cloudslv1.widget.MultiRecyclerView;

import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_xiti_left)
public class XitiLeftFragment extends BaseFragment {

    /**
     * At start, and after a code 101 event, only lianxiRecycler is visible; a code 102 event hides
     * it and shows kaoshiRecycler. Both fields are assigned in the subclass's onViewChanged and
     * set to null in onDestroyView.
     */
    @ViewById(R.id.lianxi_recycler)
    MultiRecyclerView lianxiRecycler;
    @ViewById(R.id.kaoshi_recycler)
    MultiRecyclerView kaoshiRecycler;

    /**
     * Each adapter is built once, on the first show of its list, and reused after that. Its bind
     * and count methods read the current explain field, so replacing that field and calling
     * notifyDataSetChanged is enough to show a new resource.
     */
    private BaseAdapter lianxiAdapter;
    private BaseAdapter kaoshiAdapter;

    /**
     * These fields point at the static lists of XitiMainFragment as they were at onCreate. Later
     * changes inside those lists are seen by the find methods, but a later reassignment of the
     * static fields is not.
     */
    private List<LianXiResourceModel> lianxiResources;
    private List<KaoShiResourceModel> kaoshiResources;

    /**
     * Each is null until a resource is selected, and null again when a lookup by id fails;
     * onAnswerClick checks for null before launching anything.
     */
    private LianXiExplainModel lianxiExplain;
    private KaoShiExplainModel kaoshiExplain;

    // 7 is the practice (lianxi) module; any other module id is treated as an exam
    private int moduleId;
    /**
     * For a code 102 event this holds the exam paper id rather than an exercise id. Either way it
     * forms the ketang_uuid extra with a "_L" or "_K" suffix.
     */
    private int exerciseId;
    private int classId;
    private int courseId;
    private String title;

    /**
     * Returns the subclass so that the views and button clicks get wired. The bundle keys must
     * match the ones read in onCreate.
     */
    public static XitiLeftFragment_ newInstance(int classId, int courseId) {
        Bundle bundle = new Bundle();
        XitiLeftFragment_ fragment = new XitiLeftFragment_();
        bundle.putInt("class_id", classId);
        bundle.putInt("course_id", courseId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If XitiMainFragment has not filled its lists yet, these are null; onActivityCreated and
        // the find methods treat null as empty.
        lianxiResources = XitiMainFragment.lianxiResourceList;
        kaoshiResources = XitiMainFragment.kaoshiResourceList;
        title = XitiMainFragment.currentTitle;
        // getArguments() is only non-null when the fragment was made through newInstance.
        classId = getArguments().getInt("class_id");
        courseId = getArguments().getInt("course_id");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroy. Events posted before this point are not
        // received.
        EventBus.getDefault().register(this);
        // Resets to the lianxi module so that the first screen always shows the first lianxi
        // resource, or the empty state.
        moduleId = 7;
        if (null == lianxiResources || lianxiResources.isEmpty()) {
            lianxiRecycler.setViewState(MultiRecyclerView.ViewState.EMPTY);
        } else {
            lianxiExplain = lianxiResources.get(0).getExplainModel();
            exerciseId = lianxiResources.get(0).getExercise_id();
            // Saves and converts the model before any tap, so the activities opened from this list
            // find prepared data.
            ExplainDataSaver.saveLianXiExplain(lianxiExplain, moduleId, classId, courseId, exerciseId);
            showLianxiList();
            QuestionConverter.fromLianXiExplain(lianxiExplain);
        }
    }

    private void showLianxiList() {
        if (null == lianxiAdapter) {
            lianxiAdapter = new BaseAdapter() {
                @Override
                public void onBindItem(BaseViewHolder viewHolder, int position) {
                    ImageButton checkButton = (ImageButton) viewHolder.findView(R.id.checkButton);
                    LinearLayout llRate = (LinearLayout) viewHolder.findView(R.id.ll_rate);
                    TextView tvRate = (TextView) viewHolder.findView(R.id.tvRate);
                    TextView tvContent = (TextView) viewHolder.findView(R.id.tvContent);
                    // The HtmlImageGetter loads any images in the HTML title into tvContent. No
                    // tag handler is passed.
                    tvContent.setText(Html.fromHtml(lianxiExplain.getData().getItem_list().get(position).getTitle(), new HtmlImageGetter(tvContent,
                            getActivity()), null));
                    viewHolder.setText(R.id.tvNum, lianxiExplain.getData().getItem_list().get(position).getNumber() + "、");
                    // In lianxi rows the rate block is always visible, whereas kaoshi child rows
                    // hide it when the correct value is empty.
                    checkButton.setVisibility(View.GONE);
                    llRate.setVisibility(View.VISIBLE);
                    tvRate.setText(lianxiExplain.getData().getItem_list().get(position).getCorrect() + "%");
                }

                @Override
                public int getViewType(int position) {
                    return R.layout.item_ketang_left_layout;
                }

                @Override
                public boolean isClickEnabled() {
                    return true;
                }

                @Override
                public int getItemCount() {
                    // This adapter is only created after lianxiExplain has been checked as
                    // non-null.
                    return lianxiExplain.getData().getItem_list().size();
                }

                @Override
                public void onItemClick(View view, int position) {
                    QuesionTypeModel questionModel = new QuesionTypeModel();
                    questionModel.setUuid(lianxiExplain.getData().getItem_list().get(position).getItem_id() + "");
                    questionModel.setNumber(lianxiExplain.getData().getItem_list().get(position).getNumber());
                    // Lianxi items carry no score, so the score is set to an empty string.
                    questionModel.setScore("");
                    questionModel.setType(lianxiExplain.getData().getItem_list().get(position).getQuestion_type());
                    questionModel.setAnalysis(lianxiExplain.getData().getItem_list().get(position).getParse());
                    questionModel.setAnswer(lianxiExplain.getData().getItem_list().get(position).getAnswer());
                    questionModel.setBody(lianxiExplain.getData().getItem_list().get(position).getTitle());
                    // Here options is parsed as a plain integer count, and a non-numeric value
                    // throws NumberFormatException. Kaoshi items instead count characters after
                    // removing the commas.
                    questionModel.setOptionNum(Integer.parseInt(lianxiExplain.getData().getItem_list().get(position).getOptions()));
                    // The model is stored under "intent_question_key" before the activity starts,
                    // so the question screen can read it from SessionCache.
                    SessionCache.saveValue(getActivity(), questionModel, "intent_question_key");
                    QuestionConverter.fromLianXiExplain(lianxiExplain);
                    // module_id is passed as the literal 7 here, while the kaoshi child click
                    // passes the moduleId field.
                    KeTangOneQuestionActivity_.intentBuilder(XitiLeftFragment.this).extra("class_id", classId).extra("module_id",
                            7).extra("course_id",
                            courseId).extra("book_id",
                            -1).extra("press_id",
                            -1).extra("ketang_name", "").extra("ketang_uuid", exerciseId + "_L").start();
                }
            };
            lianxiRecycler.setLoadMoreEnabled(false);
            lianxiRecycler.setup(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false), lianxiAdapter, true);
            lianxiRecycler.setViewState(MultiRecyclerView.ViewState.CONTENT);
            // Returns early so that notifyDataSetChanged only runs when the adapter already
            // existed.
            return;
        }

        lianxiRecycler.setViewState(MultiRecyclerView.ViewState.CONTENT);
        lianxiAdapter.notifyDataSetChanged();
    }

    private void showKaoshiList() {
        if (null == kaoshiAdapter) {
            kaoshiAdapter = new BaseAdapter() {
                @Override
                public void onBindItem(BaseViewHolder viewHolder, int position) {
                    TextView questionParentTv = (TextView) viewHolder.findView(R.id.item_xiti_parent);
                    RecyclerView reyclechlidRv = (RecyclerView) viewHolder.findView(R.id.item_xiti_recycler);
                    // For example, number 2, name X and score "10" give the parent text "2、
                    // X(10分)".
                    String num = kaoshiExplain.getData().getQuestion_list().get(position).getNumber() + "、 ";
                    String fenshu = "(" + kaoshiExplain.getData().getQuestion_list().get(position).getScore() + "分)";
                    questionParentTv.setText(num + kaoshiExplain.getData().getQuestion_list().get(position).getName() + fenshu);
                    // Every bind gives the child RecyclerView a new adapter. The parent position
                    // is passed along so that a child tap can find its question again.
                    setupQuestionItems(kaoshiExplain.getData().getQuestion_list().get(position).getItem_list(), reyclechlidRv, position);

                }

                @Override
                public int getViewType(int position) {
                    return R.layout.item_xiti_parent;
                }

                @Override
                public boolean isClickEnabled() {
                    return true;
                }

                @Override
                public int getItemCount() {
                    return kaoshiExplain.getData().getQuestion_list().size();
                }

                // Tapping a parent row does nothing; only child rows open a question.
                @Override
                public void onItemClick(View view, int position) {
                }
            };
            kaoshiRecycler.setLoadMoreEnabled(false);
            kaoshiRecycler.setup(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false), kaoshiAdapter, true);
            kaoshiRecycler.setViewState(MultiRecyclerView.ViewState.CONTENT);
        } else {
            kaoshiRecycler.setViewState(MultiRecyclerView.ViewState.CONTENT);
            kaoshiAdapter.notifyDataSetChanged();
        }
    }

    /**
     * items is the item_list of the parent question at index pos. The click handler indexes
     * through kaoshiExplain with pos, which reaches the same items as long as kaoshiExplain has
     * not been replaced.
     */
    private void setupQuestionItems(final List<KaoShiExplainModel.DataEntity.QuestionListEntity.ItemListEntity> items, RecyclerView
            childRecyclerView, final int pos) {
        childRecyclerView.setAdapter(new BaseAdapter() {
            @Override
            public void onBindItem(BaseViewHolder viewHolder, int position) {
                TextView title = (TextView) viewHolder.findView(R.id.tvContent);
                LinearLayout llRate = (LinearLayout) viewHolder.findView(R.id.ll_rate);
                // Hides the rate block when correct is null or empty; otherwise the "%" text set
                // below is shown.
                if (TextUtils.isEmpty(items.get(position).getCorrect())) {
                    llRate.setVisibility(View.GONE);
                } else {
                    llRate.setVisibility(View.VISIBLE);
                }
                title.setText(Html.fromHtml(items.get(position).getTitle() + "(" + items.get(position).getScore() + "分)", new HtmlImageGetter(title,
                        getActivity()), null));
                // setText returns the view holder, which lets the three texts be set in one chain.
                viewHolder.setText(R.id.tvNum, items.get(position).getNumber() + "、")
                        .setText(R.id.tvRate, items.get(position).getCorrect() + "%")
                        .setText(R.id.tvRateText, "得分率");

            }

            @Override
            public int getViewType(int position) {
                return R.layout.item_xiti_child;
            }

            @Override
            public boolean isClickEnabled() {
                return true;
            }

            @Override
            public int getItemCount() {
                return items.size();
            }

            @Override
            public void onItemClick(View view, int position) {
                QuesionTypeModel questionModel = new QuesionTypeModel();
                questionModel.setUuid(kaoshiExplain.getData().getQuestion_list().get(pos).getItem_list().get(position).getItem_id() + "");
                questionModel.setNumber(kaoshiExplain.getData().getQuestion_list().get(pos).getItem_list().get(position).getInumber());
                questionModel.setScore(kaoshiExplain.getData().getQuestion_list().get(pos).getItem_list().get(position).getScore());
                // The type comes from the parent question, not from the item.
                questionModel.setType(kaoshiExplain.getData().getQuestion_list().get(pos).getType());
                questionModel.setAnalysis(kaoshiExplain.getData().getQuestion_list().get(pos).getItem_list().get(position).getParse());
                questionModel.setAnswer(kaoshiExplain.getData().getQuestion_list().get(pos).getItem_list().get(position).getAnswer());
                questionModel.setBody(kaoshiExplain.getData().getQuestion_list().get(pos).getItem_list().get(position).getTitle());
                // options is a comma-separated list. For example, "A,B,C,D" becomes "ABCD", which
                // gives an option count of 4.
                String tempStr = kaoshiExplain.getData().getQuestion_list().get(pos).getItem_list().get(position).getOptions();
                tempStr = tempStr.replace(",", "");
                questionModel.setOptionNum(tempStr.length());
                SessionCache.saveValue(getActivity(), questionModel, "intent_question_key");
                QuestionConverter.fromKaoShiExplain(kaoshiExplain);
                KeTangOneQuestionActivity_.intentBuilder(getActivity()).extra("class_id", classId).extra("module_id", moduleId).extra("course_id",
                        courseId).extra("book_id",
                        -1).extra("press_id", -1).extra("ketang_name",
                        "").extra("ketang_uuid", exerciseId + "_K")
                        .start();
            }
        });
        // The layout manager is set again on every bind of the parent row.
        childRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Returns the explain model of the first resource whose exercise id matches. Returns null if
     * the list is null or empty, or if nothing matches.
     */
    private LianXiExplainModel findLianxiExplain(int excerciseId) {
        if (null == lianxiResources || lianxiResources.isEmpty()) {
            return null;
        }
        for (LianXiResourceModel item : lianxiResources) {
            if (item.getExercise_id() == excerciseId) {
                return item.getExplainModel();
            }
        }
        return null;
    }

    /**
     * Same linear search as findLianxiExplain, but matching the exam paper id against
     * kaoshiResources.
     */
    private KaoShiExplainModel findKaoshiExplain(int examPaperId) {
        if (null == kaoshiResources || kaoshiResources.isEmpty()) {
            return null;
        }
        for (KaoShiResourceModel item : kaoshiResources) {
            if (item.getExam_paper_id() == examPaperId) {
                return item.getExplainModel();
            }
        }
        return null;
    }

    /**
     * Both buttons go through the same choice between branches: moduleId 7 uses lianxiExplain and
     * the "_L" suffix, and any other value uses kaoshiExplain and "_K". When there is no model or
     * its list is empty, the method shows a toast and opens nothing.
     */
    @Click({R.id.tvAnswerStatistic, R.id.tvAnswerAnaly})
    void onAnswerClick(View view) {
        switch (view.getId()) {
            case R.id.tvAnswerStatistic:
                if (moduleId == 7) {
                    // getData() must not be null here; only the model and its list being empty are
                    // checked.
                    if (null == lianxiExplain || lianxiExplain.getData().getItem_list().isEmpty()) {
                        showToast("暂无练习");
                        return;
                    }
                    // The converter is called right before the statistic activity starts, so that
                    // activity sees the selected resource.
                    QuestionConverter.fromLianXiExplain(lianxiExplain);
                } else {
                    if (null == kaoshiExplain || kaoshiExplain.getData().getQuestion_list().isEmpty()) {
                        showToast("暂无考试");
                        return;
                    }
                    QuestionConverter.fromKaoShiExplain(kaoshiExplain);
                }
                String extraId;
                if (moduleId == 7) {
                    extraId = exerciseId + "_L";
                } else {
                    extraId = exerciseId + "_K";
                }
                DatiStatisticActivity_.intentBuilder(getActivity()).extra("class_id", classId).extra("module_id", moduleId).extra("course_id",
                        courseId).extra("book_id", -1).extra("press_id", -1).extra("ketang_name",
                        "").extra("ketang_uuid", extraId).start();
                break;
            case R.id.tvAnswerAnaly:
                if (moduleId == 7) {
                    if (null == lianxiExplain || lianxiExplain.getData().getItem_list().isEmpty()) {
                        showToast("暂无练习");
                        return;
                    }
                    XItiAnalyReportActivity_.intentBuilder(getActivity()).extra("class_id", classId).extra("module_id", moduleId).extra("course_id",
                            courseId).extra("book_id", -1).extra("press_id", -1).extra("ketang_uuid", exerciseId + "_L").extra("title", title).extra("isPreview", false).start();
                } else {
                    if (null == kaoshiExplain || kaoshiExplain.getData().getQuestion_list().isEmpty()) {
                        showToast("暂无考试");
                        return;
                    }
                    // full_score is the sum of the parent question scores from computeTotalScore.
                    KaoShiAnalyReportActivity_.intentBuilder(getActivity()).extra("class_id", classId).extra("module_id", moduleId).extra("course_id",
                            courseId).extra("book_id",
                            -1).extra("press_id", -1).extra("ketang_uuid", exerciseId + "_K").extra("full_score", computeTotalScore()).extra("title", title).extra("isPreview", false).start();
                }
                break;
        }

    }

    /**
     * Sums the parent question scores and skips empty ones. For example, "10", "20" and "" give
     * 30.0. A null or empty question list gives 0.0, and a non-numeric score throws
     * NumberFormatException. Callers check that kaoshiExplain is non-null first.
     */
    private double computeTotalScore() {
        double totalScore = 0.0;
        if (null == kaoshiExplain.getData().getQuestion_list() || kaoshiExplain.getData().getQuestion_list().size() == 0) {
            return totalScore;
        }
        for (KaoShiExplainModel.DataEntity.QuestionListEntity item : kaoshiExplain.getData().getQuestion_list()) {
            String score = item.getScore();
            if (!TextUtils.isEmpty(score)) {
                totalScore += Double.parseDouble(score);
            }
        }
        return totalScore;
    }

    /**
     * Runs on the main thread because it changes views. Codes other than 101 and 102 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEventBus(ResultBundle resultBundle) {
        switch (resultBundle.getCode()) {
            case 101:
                exerciseId = resultBundle.getExtras().getInt("exercise_id");
                moduleId = resultBundle.getExtras().getInt("current_module_id");
                title = resultBundle.getExtras().getString("title");
                // When the lookup fails the field becomes null, the empty state is shown, and the
                // answer buttons then show their toast.
                lianxiExplain = findLianxiExplain(exerciseId);
                lianxiRecycler.setVisibility(View.VISIBLE);
                kaoshiRecycler.setVisibility(View.GONE);
                if (null != lianxiExplain) {
                    showLianxiList();
                    // The list is refreshed first, then the model is saved and converted under the
                    // new moduleId and exerciseId.
                    ExplainDataSaver.saveLianXiExplain(lianxiExplain, moduleId, classId, courseId, exerciseId);
                    QuestionConverter.fromLianXiExplain(lianxiExplain);
                } else {
                    lianxiRecycler.setViewState(MultiRecyclerView.ViewState.EMPTY);
                }
                break;
            case 102:
                // exam_paper_id is stored in exerciseId, so the "_K" uuid and the save call both
                // use the exam paper id.
                exerciseId = resultBundle.getExtras().getInt("exam_paper_id");
                moduleId = resultBundle.getExtras().getInt("current_module_id");
                title = resultBundle.getExtras().getString("title");
                kaoshiExplain = findKaoshiExplain(exerciseId);
                lianxiRecycler.setVisibility(View.GONE);
                kaoshiRecycler.setVisibility(View.VISIBLE);
                if (null != kaoshiExplain) {
                    showKaoshiList();
                    ExplainDataSaver.saveKaoShiExplain(kaoshiExplain, moduleId, classId, courseId, exerciseId);
                    QuestionConverter.fromKaoShiExplain(kaoshiExplain);
                } else {
                    kaoshiRecycler.setViewState(MultiRecyclerView.ViewState.EMPTY);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onActivityCreated.
        EventBus.getDefault().unregister(this);
    }
}
