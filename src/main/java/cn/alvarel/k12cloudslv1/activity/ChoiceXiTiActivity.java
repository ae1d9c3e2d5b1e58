/*
 * Lets the user pick a question paper stored on the device for one course, previews its sections
 * and questions, and hands the choice back to a fragment over EventBus. After the extras are read,
 * initViews queries the greenDAO table for matching papers, shows them in rightRecycler, and
 * parses the first paper's JSON file. The file is read on an io thread, converted on the main
 * thread into the shared sections and contexts lists, and then shown in leftRecycler. Tapping
 * another paper reloads these lists, and the confirm button asks for a title before posting the
 * result and finishing.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.content.DialogInterface;
import android.jiang.com.library.OkHttpTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.event.ResultBundle;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.xitiku.XiTiKueModel;
import cn.alvarel.k12cloudslv1.db.xitiku.XiTiKueModelDao;
import cn.alvarel.k12cloudslv1.fragment.CeYanMainFragment;
import cn.alvarel.k12cloudslv1.fragment.LianXiMainFragment;
import cn.alvarel.k12cloudslv1.response.XiTiKuJsonModel;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.utils.HtmlImageGetter;
import cn.alvarel.k12cloudslv1.utils.ResourceKeys;
import cn.alvarel.k12cloudslv1.widget.IconTextView;
import cn.alvarel.k12cloudslv1.widget.MultiRecyclerView;

import com.google.gson.stream.JsonReader;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import io.reactivex.disposables.Disposable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EActivity(R.layout.activity_choice_xi_ti)
public class ChoiceXiTiActivity extends BaseActivity {
    @ViewById(R.id.normal_topbar_back)
    IconTextView backButton;
    @ViewById(R.id.normal_topbar_title)
    TextView titleView;
    @ViewById(R.id.normal_topbar_righttext)
    TextView rightText;
    @ViewById(R.id.rlvRightView)
    MultiRecyclerView rightRecycler;
    @ViewById(R.id.leftXitiRecycler)
    MultiRecyclerView leftRecycler;

    /**
     * paperAdapter drives the paper list in rightRecycler and sectionAdapter drives the section
     * list in leftRecycler; each is built on first use and only refreshed afterwards.
     */
    private BaseAdapter paperAdapter, sectionAdapter;
    /**
     * Stays null until loadPapers runs; selectedIndex and the adapters index into it.
     */
    private List<XiTiKueModel> papers;
    private int moduleId, courseId, classId;
    /**
     * Set only when moduleId is 6, so for other modules the result bundle carries a null
     * full_score.
     */
    private String fullScore;
    /**
     * These lists are cleared and refilled in place on every paper load, so the section adapter
     * and the fragment that later receives sections always see the same list objects.
     */
    private List<XiTiKuJsonModel.SectionsBean> sections = new ArrayList<>();
    private List<XiTiKuJsonModel.ContextsEntity> contexts = new ArrayList<>();

    /**
     * Starts at 0 to match the first paper that loadPapers loads.
     */
    private int selectedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterExtras
    void readExtras() {
        // Bundle.getInt returns 0 for an absent key, so a missing module_id falls through to the
        // non-5 branches everywhere.
        moduleId = getIntent().getExtras().getInt("module_id");
        courseId = getIntent().getExtras().getInt("course_id");
        classId = getIntent().getExtras().getInt("class_id");
    }

    @AfterViews
    void initViews() {
        setupTopBar();
        loadPapers();
    }

    private void setupTopBar() {
        rightText.setText("确定");
        rightText.setTextSize(16);
        rightText.setTextColor(ContextCompat.getColor(this, R.color._ff3b30));
        rightText.setBackgroundColor(ContextCompat.getColor(this, R.color._ffffff));
        backButton.setClickable(true);
        // Module 5 gets one title; every other module id gets the other.
        titleView.setText(moduleId == 5 ? "新建课堂练习" : "新建课堂测验");
    }

    @Click({R.id.normal_topbar_back, R.id.normal_topbar_righttext})
    void onTopbarClick(View view) {
        switch (view.getId()) {
            case R.id.normal_topbar_back:
                onBackPressed();
                break;
            case R.id.normal_topbar_righttext:
                showTitleDialog();
                break;
            default:
                break;
        }
    }

    /**
     * The positive button's listener reads the EditText only after the user confirms, so the input
     * must be final for the anonymous class.
     */
    private void showTitleDialog() {
        final EditText input = new EditText(this);
        input.setMaxLines(1);
        input.setSingleLine();
        String title = moduleId == 5 ? "练习标题" : "测验标题";
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage("如不填写名称则按默认格式命名").setView(input)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String s = input.getText().toString().trim();
                        // An empty entry falls back to the selected paper's own title. A title
                        // over 50 characters only shows a toast; the dialog still closes, so the
                        // user has to press confirm again.
                        if (TextUtils.isEmpty(s)) {
                            s = papers.get(selectedIndex).getTitle();
                        } else if (s.length() > 50) {
                            showToast("标题不能超过50字");
                            return;
                        }
                        postResultAndFinish(s);
                    }
                }).setNegativeButton("取消", null).show();
    }

    //post the chosen paper through the event bus and close;
    private void postResultAndFinish(String title) {
        // The selected paper's file url, its computed full score and the chosen title go into one
        // bundle for the receiving fragment.
        Bundle bundle = new Bundle();
        bundle.putString("full_score", fullScore);
        bundle.putString("file_url", papers.get(selectedIndex).getUrl());
        bundle.putString("title", title);
        // The sections list is placed in a static field before the event is posted, so the
        // subscriber can read it while handling result 4 (module 5) or result 5 (all others).
        if (moduleId == 5) {
            LianXiMainFragment.sharedSections = sections;
            EventBus.getDefault().post(new ResultBundle(4, bundle));
        } else {
            CeYanMainFragment.cachedSections = sections;
            EventBus.getDefault().post(new ResultBundle(5, bundle));
        }
        finish();
    }

    /*
  * Loading the papers of the course, filtered by module
  * */
    private void loadPapers() {
        QueryBuilder<XiTiKueModel> dao = DbUtil.getXiTiKuService().queryBuilder();
        // Every query is limited to the current course; further conditions are added with AND.
        dao.where(XiTiKueModelDao.Properties.Course_id.eq(ResourceKeys.normalizeGradeText(courseId)));
        if (moduleId == 5) {
            // Module 5 accepts library 2, 1 or 4.
            dao.whereOr(XiTiKueModelDao.Properties.Library.eq(2), XiTiKueModelDao.Properties.Library.eq(1), XiTiKueModelDao.Properties.Library.eq(4));
        } else if (moduleId == 6) {
            // Module 6 accepts scored library-4 papers (library 4 AND is_score 1) or any library-1
            // paper. Other module ids add no library condition.
            dao.whereOr(dao.and(XiTiKueModelDao.Properties.Library.eq(4), XiTiKueModelDao.Properties.Is_score.eq(1)),
                    XiTiKueModelDao.Properties.Library.eq(1), new WhereCondition[0]);
        }
        // Papers with an empty path are excluded because the path is opened as a file in
        // loadPaperJson.
        dao.where(XiTiKueModelDao.Properties.Path.notEq(""));
        papers = dao.build().list();
        // With no papers the confirm button is hidden, which also keeps showTitleDialog from
        // indexing an empty list.
        if (papers == null || papers.size() == 0) {
            rightText.setVisibility(View.GONE);
            showToast("暂无试卷");
            return;
        }
        showPaperList();
        // Loads index 0, matching the initial selectedIndex and the highlighted row.
        loadPaperJson(papers.get(0).getPath(), 0);
        rightText.setVisibility(View.VISIBLE);
    }

    private void loadPaperJson(final String path, final int paperIndex) {
        // The progress dialog is dismissed in both refreshUi and onError.
        showProgress(null, "请稍等...");
        Single.create(new SingleOnSubscribe<XiTiKuJsonModel>() {
            @Override
            public void subscribe(SingleEmitter<XiTiKuJsonModel> emitter) throws Exception {
                try {
                    // Runs on the io scheduler because subscribeOn applies to the Single.create
                    // source.
                    FileInputStream fileInputStream = new FileInputStream(new File(path));
                    JsonReader jsonReader = new JsonReader(new InputStreamReader(fileInputStream));
                    XiTiKuJsonModel model = OkHttpTask.getInstance().getmGson().fromJson(jsonReader, XiTiKuJsonModel.class);
                    fileInputStream.close();
                    jsonReader.close();
                    // A null parse result is turned into an error, so the map step always receives
                    // a model.
                    if (model != null)
                        emitter.onSuccess(model);
                    else
                        emitter.onError(new Exception("empty"));
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).map(new io.reactivex.functions.Function() {
            @Override
            public Object apply(Object xiTiKuJsonModel) {

                return convertModel((XiTiKuJsonModel) xiTiKuJsonModel);
            }

            public XiTiKuJsonModel convertModel(XiTiKuJsonModel model) {
                // Clearing first keeps sections from a previously selected paper from piling up
                // when the user switches papers.
                if (!sections.isEmpty()) {
                    sections.clear();
                }
                if (!contexts.isEmpty()) {
                    contexts.clear();
                }
                if (moduleId == 6) {

                    // Sums the section scores as doubles and skips empty ones; for example "10",
                    // "20" and "" give 30.0, stored as "30.0". A non-numeric score throws and ends
                    // in onError.
                    double score = 0;
                    for (int i = 0; i < model.getSections().size(); i++) {
                        if (!TextUtils.isEmpty(model.getSections().get(i).getScore()))
                            score += Double.parseDouble(model.getSections().get(i).getScore());
                    }
                    fullScore = String.valueOf(score);
                    // Storing the total on the paper lets the paper list show it; refreshUi
                    // redraws that list for module 6.
                    papers.get(paperIndex).setFull_score(String.valueOf(score));//to show total score;
                }
                addSections(model);
                return model;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Object xiTiKuJsonModel) {
                        refreshUi((XiTiKuJsonModel) xiTiKuJsonModel);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a read, parse or conversion failure, the section list shows its error
                        // state and the paper list is left unchanged.
                        dismissProgressDialog();
                        leftRecycler.setViewState(MultiRecyclerView.ViewState.ERROR);
                    }

                    public void refreshUi(XiTiKuJsonModel model) {
                        dismissProgressDialog();
                        // Only module 6 computes totals, so only then does the paper list need
                        // redrawing.
                        if (moduleId == 6) {
                            showPaperList();
                        }
                        showSectionList();
                    }
                });

    }
    /**
     * Flags every question of a "select" section as multi-select when any one of its questions has
     * a multi-letter answer.
     */
    private void markMultiSelect(){
        for (XiTiKuJsonModel.SectionsBean sectionsBean : sections) {
            if (sectionsBean.getCategory().equals("select") && hasMultipleCorrect(sectionsBean.getQuestions())) {
                for (XiTiKuJsonModel.SectionsBean.QuestionsBean questionsBean : sectionsBean.getQuestions()) {
                    questionsBean.setIsMultiSelect(1);
                }
            }
        }
    }
    /**
     * Commas are removed before measuring, so "A,C" becomes "AC" (length 2) and returns true,
     * while "B" returns false. A null or empty list returns false.
     */
    private boolean hasMultipleCorrect(List<XiTiKuJsonModel.SectionsBean.QuestionsBean> items) {
        if (items == null || items.size() == 0) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!TextUtils.isEmpty(items.get(i).getCorrect()) && items.get(i).getCorrect().replace(",", "").length() > 1) {
                return true;
            }
        }
        return false;
    }
    /*
    * Sets section and question types, merges optional questions and numbers the questions;
    * */
    private void addSections(XiTiKuJsonModel xiTiKuJsonModel) {

        // Appends to the lists cleared in convertModel and then marks multi-select before the
        // types are assigned.
        sections.addAll(xiTiKuJsonModel.getSections());
        contexts.addAll(xiTiKuJsonModel.getContexts());
        if (!sections.isEmpty()) {
            markMultiSelect();
            // i numbers questions across the whole paper and bNum is the 1-based section index.
            // For example, sections of 3 and 2 questions get numbers 1 to 5 and bNumbers
            // 1,1,1,2,2.
            int i = 0;
            int bNum = 0;
            for (XiTiKuJsonModel.SectionsBean sectionsBean : sections) {
                bNum++;
                // Maps the section category to bType 1 to 5; any other category leaves bType as
                // parsed.
                if (sectionsBean.getCategory().equals("select")) {
                    sectionsBean.setbType(1);
                } else if (sectionsBean.getCategory().equals("judge")) {
                    sectionsBean.setbType(2);
                } else if (sectionsBean.getCategory().equals("blank")) {
                    sectionsBean.setbType(3);
                } else if (sectionsBean.getCategory().equals("solution")) {
                    sectionsBean.setbType(4);
                } else if (sectionsBean.getCategory().equals("composition")) {
                    sectionsBean.setbType(5);
                }
                for (XiTiKuJsonModel.SectionsBean.QuestionsBean questionsBean : sectionsBean.getQuestions()) {

                    // An optional-question group is folded into one question: a header with
                    // questionNum and chooseNum, then each sub-question's order and body on
                    // separate lines, with the analyses built the same way.
                    if (questionsBean.isOptionalQuestion() && questionsBean.getOptionalQuestioins() != null && questionsBean.getOptionalQuestioins().size() != 0) {
                        //现将optionQuestion处理成Question
                        StringBuffer bodyBuffer = new StringBuffer();
                        bodyBuffer.append("选做题 " + "(" + questionsBean.getQuestionNum() + "选" + questionsBean.getChooseNum() + ")<br/>");
                        StringBuffer analysisBuffer = new StringBuffer();
                        for (int o = 0; o < questionsBean.getOptionalQuestioins().size(); o++) {
                            bodyBuffer.append(questionsBean.getOptionalQuestioins().get(o).getOrder()).append("<br/>" + questionsBean.getOptionalQuestioins().get(o).getBody()).append("<br/>");
                            analysisBuffer.append("<br/>").append(questionsBean.getOptionalQuestioins().get(o).getOrder()).append("<br/>" + questionsBean.getOptionalQuestioins().get(o).getAnalysis());
                        }
                        questionsBean.setBody(bodyBuffer.toString());
                        questionsBean.setAnalysis(analysisBuffer.toString());
                        // The score becomes the per-question score times chooseNum, e.g. "5" with
                        // chooseNum 2 gives "10". Integer.parseInt means a decimal score throws
                        // and ends in onError.
                        questionsBean.setScore(!TextUtils.isEmpty(questionsBean.getScore()) ? String.valueOf(Integer.parseInt(questionsBean.getScore()) * questionsBean.getChooseNum()) : questionsBean.getScore());
                    }
                    //modify the value of type;
                    if (questionsBean.getCategory().equals("select")) {
                        questionsBean.setType(1);
                    } else if (questionsBean.getCategory().equals("judge")) {
                        questionsBean.setType(2);
                    } else if (questionsBean.getCategory().equals("blank")) {
                        questionsBean.setType(3);
                    } else if (questionsBean.getCategory().equals("solution")) {
                        questionsBean.setType(4);
                    } else if (questionsBean.getCategory().equals("composition")) {
                        questionsBean.setType(5);
                    }
                    //add context into the body;
                    questionsBean.setBody(getContextText(questionsBean.getContextId()) + questionsBean.getBody());
                    questionsBean.setNumber(++i);
                    questionsBean.setbNumber(bNum);
                }

            }
        }
    }

    /**
     * Linear search that returns the first context with the id, followed by a line break, or ""
     * when none matches.
     */
    private String getContextText(int contextId) {
        if (!contexts.isEmpty()) {
            for (XiTiKuJsonModel.ContextsEntity contextsEntity : contexts) {
                if (contextId == contextsEntity.getContextId()) {
                    return contextsEntity.getContent() + "<br/>";
                }
            }
        }
        return "";
    }

    /*
    * 试卷list;
    * */
    private void showPaperList() {

        // The adapter is created once and bound to rightRecycler; later calls only refresh rows,
        // e.g. after module 6 totals are filled in.
        if (paperAdapter == null) {

            paperAdapter = new BaseAdapter() {
                @Override
                public void onBindItem(BaseViewHolder holder, int position) {
                    TextView pName = (TextView) holder.findView(R.id.tvNewItem);
                    IconTextView add = (IconTextView) holder.findView(R.id.icon_add);
                    IconTextView select = (IconTextView) holder.findView(R.id.icon_selected);
                    TextView rate = (TextView) holder.findView(R.id.item_right_rate);
                    rate.setVisibility(View.GONE);
                    add.setVisibility(View.GONE);
                    //初始化试卷标题
                    if (!TextUtils.isEmpty(papers.get(position).getFull_score())) {
                        if (moduleId == 5)
                            pName.setText(papers.get(position).getTitle());
                        else
                            pName.setText(papers.get(position).getTitle() + "(总分：" + papers.get(position).getFull_score() + "分)");
                    } else {
                        pName.setText(papers.get(position).getTitle());
                    }
                    //item 点击效果展示
                    if (selectedIndex == position) {
                        select.setVisibility(View.VISIBLE);
                        holder.getView().setBackgroundColor(ContextCompat.getColor(ChoiceXiTiActivity.this, R.color._f1f1f1));
                    } else {
                        select.setVisibility(View.GONE);
                        holder.getView().setBackgroundColor(ContextCompat.getColor(ChoiceXiTiActivity.this, R.color._ffffff));
                    }
                }

                @Override
                public int getViewType(int position) {
                    return R.layout.item_new_lianxi;
                }

                @Override
                public boolean isClickEnabled() {
                    return true;
                }

                @Override
                public int getItemCount() {
                    return papers.size();
                }

                @Override
                public void onItemClick(View view, int position) {
                    // Ignores taps on the already selected paper and taps made while leftRecycler
                    // reports a scroll state other than 0.
                    if (selectedIndex != position && leftRecycler.getScrollState() == 0) {
                        // selectedIndex changes before the load starts, so the highlight and the
                        // confirm dialog already refer to the new paper.
                        selectedIndex = position;
                        loadPaperJson(papers.get(position).getPath(), position);
                        notifyDataSetChanged();
                    }
                }
            };
            rightRecycler.setLoadMoreEnabled(false);
            rightRecycler.setup(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false), paperAdapter, true);
            rightRecycler.setViewState(MultiRecyclerView.ViewState.CONTENT);
        } else {
            paperAdapter.notifyDataSetChanged();
            rightRecycler.setViewState(MultiRecyclerView.ViewState.CONTENT);

        }


    }

    /*
    * 展示sections;
    *
    * */
    private void showSectionList() {
        // Created once and bound to leftRecycler; later loads reset the view state from a possible
        // ERROR and refresh the rows.
        if (sectionAdapter != null) {
            leftRecycler.setViewState(MultiRecyclerView.ViewState.CONTENT);
            sectionAdapter.notifyDataSetChanged();
        } else {
            sectionAdapter = new BaseAdapter() {
                @Override
                public void onBindItem(BaseViewHolder holder, int position) {
                    TextView tvSectionTitle = (TextView) holder.findView(R.id.item_xiti_parent);
                    RecyclerView childRecycler = (RecyclerView) holder.findView(R.id.item_xiti_recycler);
                    // Headings are numbered from 1 by position; the section score is appended for
                    // every module but 5.
                    String title = Utils.toChineseNumber(position + 1) + "、 ";
                    String score = "(" + sections.get(position).getScore() + "分)";
                    tvSectionTitle.setText(moduleId == 5 ? title + sections.get(position).getBody() : title + sections.get(position).getBody() + score);
                    // Each bind gives the row's child list a new adapter for that section's
                    // questions.
                    bindQuestions(sections.get(position).getQuestions(), childRecycler);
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
                    return sections.size();
                }

                @Override
                public void onItemClick(View view, int position) {
                }
            };
            leftRecycler.setLoadMoreEnabled(false);
            leftRecycler.setup(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false), sectionAdapter, true);
            leftRecycler.setViewState(MultiRecyclerView.ViewState.CONTENT);
        }
    }

    private void bindQuestions(final List<XiTiKuJsonModel.SectionsBean.QuestionsBean> questions, RecyclerView recyclerView) {
        // Question bodies are HTML: context and optional-question lines joined with <br/>, with
        // images resolved by HtmlImageGetter.
        recyclerView.setAdapter(new BaseAdapter() {
            @Override
            public void onBindItem(BaseViewHolder holder, int position) {
                TextView tvText = (TextView) holder.findView(R.id.tvContent);
                tvText.setText(Html.fromHtml(moduleId == 5 ? questions.get(position).getBody() : questions.get(position).getBody() + "(" + questions.get(position).getScore() + "分)", new HtmlImageGetter(ChoiceXiTiActivity.this, 1, true, tvText), null));
                // Shows the paper-wide number given in addSections, not the position within the
                // section.
                holder.setText(R.id.tvNum, questions.get(position).getNumber() + "、");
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
                return questions.size();
            }
        });
        // A new vertical layout manager is set on each bind, along with the adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }
}
