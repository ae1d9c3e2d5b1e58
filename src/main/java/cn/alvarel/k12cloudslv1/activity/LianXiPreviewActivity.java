/*
 * Builds a report for one class exercise and shows it in four views. On open it reads the class's
 * students from the local database on an io thread and turns the explanation data held in
 * LianXiIndexFragment.explainData into answer and question records. From those it derives
 * per-student and per-question right counts and rates, then hands them to ItemAnalyzer for S-P
 * analysis. Once that succeeds, the main thread fills an expandable item list, a
 * student-by-question answer grid and two S-P tables, and the segment control picks which of the
 * four is visible. The build steps run in a fixed order because each one reads what the one before
 * it produced.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.questioncollect.QuestionCollectModel;
import cn.alvarel.k12cloudslv1.db.student.StudentDbModel;
import cn.alvarel.k12cloudslv1.db.student.StudentModelDao;
import cn.alvarel.k12cloudslv1.db.studentanswer.StudentAnswerModel;
import cn.alvarel.k12cloudslv1.fragment.LianXiIndexFragment;
import cn.alvarel.k12cloudslv1.response.LianXiExplainModel;
import cn.alvarel.k12cloudslv1.response.QModel;
import cn.alvarel.k12cloudslv1.response.SModel;
import cn.alvarel.k12cloudslv1.response.SPQuesionModel;
import cn.alvarel.k12cloudslv1.response.SPStudentModel;
import cn.alvarel.k12cloudslv1.response.SpModel;
import cn.alvarel.k12cloudslv1.utils.HtmlImageGetter;
import cn.alvarel.k12cloudslv1.utils.ItemAnalyzer;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.widget.NormalTableView;
import cn.alvarel.k12cloudslv1.widget.scrollablePanel.ScrollablePanel;
import cn.alvarel.k12cloudslv1.widget.scrollablePanel.ScrollablePanelAdapter;

import com.sevenheaven.segmentcontrol.SegmentControl;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Layout injection and the AfterExtras and AfterViews hooks come from AndroidAnnotations, so the
 * ids are ready before initViews starts the report load.
 */
@EActivity(R.layout.activity_lianxi_preview)
public class LianXiPreviewActivity extends BaseActivity implements SegmentControl.OnSegmentControlClickListener {
    @ViewById(R.id.scrollable_panel)
    ScrollablePanel scrollPanel;
    @ViewById(R.id.tab_topbar_middle)
    SegmentControl segmentControl;
    @ViewById(R.id.tableView)
    NormalTableView rateTable;
    @ViewById(R.id.tableView2)
    NormalTableView studentTable;
    @ViewById(R.id.scrollView1)
    ScrollView questionScroll;
    @ViewById(R.id.scrollView2)
    ScrollView studentScroll;
    @ViewById(R.id.tvAllRate)
    TextView allRateText;
    @ViewById(R.id.llSPquestion)
    LinearLayout spQuestionLayout;
    @ViewById(R.id.lianxi_recycler)
    RecyclerView itemRecycler;

    /**
     * Read from the intent in readIntentExtras; classId filters the student query and is stamped
     * on every built record.
     */
    private int classId;
    private int courseId;
    /**
     * Combined with the suffix "_L" to form the ketang key of every built record, so 42 becomes
     * "42_L".
     */
    private int exerciseId;
    //全部学生列表
    private List<StudentDbModel> students;
    //学生答题信息
    private List<StudentAnswerModel> answers;
    //题目信息
    private List<QuestionCollectModel> questionCollects;
    //学生的S-P数据
    private List<SPStudentModel> spStudents;
    //题目的S-P数据
    private List<SPQuesionModel> spQuestions;

    /**
     * Holds a reference to the fragment's static data rather than a copy, so the expand flags
     * toggled by the item list live on that shared object.
     */
    private LianXiExplainModel.DataBean explainData;

    //班级学生总人数
    private long studentCount = 0;

    //正答率数值和学生序列号的对应关系类
    private List<SModel> sModels = new ArrayList<>();
    //正答率数值和题目的唯一标识的对应关系类
    private List<QModel> qModels = new ArrayList<>();

    //习题训练总的正确答题次数
    private long totalRight = 0;
    //习题训练总的错误答题次数
    private long totalWrong = 0;

    /**
     * Only delegates; the work happens in the annotated hooks that run after extras and views are
     * injected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs before initViews, so the ids and explainData are set before loadReport reads them.
     */
    @AfterExtras
    void readIntentExtras() {
        // getExtras() must not be null here; a missing key yields 0 from getInt.
        classId = getIntent().getExtras().getInt("class_id");
        exerciseId = getIntent().getExtras().getInt("exercise_id");
        courseId = getIntent().getExtras().getInt("course_id");

        // If the fragment has not filled this yet, buildStudentAnswers throws on the io thread,
        // and the error reaches onError, which only closes the progress dialog.
        explainData = LianXiIndexFragment.explainData;
    }

    @AfterViews
    void initViews() {
        // The four labels are in the order of the indexes 0 to 3 handled in onSegmentControlClick;
        // index 0, the item list, is shown first.
        segmentControl.setText("题目详情", "学生作答详情", "S-P习题分析", "S-P学生分析");
        segmentControl.setSelectedIndex(0);
        segmentControl.setOnSegmentControlClickListener(this);
        loadReport();
    }

    /**
     * Both tables rebind S-P results before filling, so this must run after
     * ItemAnalyzer.analyzeItems has finished.
     */
    private void fillTables() {
        fillQuestionTable();
        fillStudentTable();
    }

    /**
     * A progress dialog stays up while the database query and the analysis run off the main
     * thread; it is closed on both success and error.
     */
    private void loadReport() {
        showProgress("", "正在生成报告，请稍后...");
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {
                try {
                    // Students with a Sequence_no of 0 are left out, so they get no row, name or
                    // S-P entry anywhere in the report.
                    students = DbUtil.getStudentService().queryBuilder()
                            .where(StudentModelDao.Properties.Class_id.eq(classId))
                            .where(StudentModelDao.Properties.Sequence_no.notEq(0))
                            .build()
                            .list();
                    studentCount = students.size();
                    // The order matters: answers feed every count, questionCollects must exist
                    // before buildSpQuestions, and both S-P builders fill sModels and qModels
                    // before ItemAnalyzer reads them.
                    answers = buildStudentAnswers();
                    questionCollects = buildQuestionCollects();
                    spStudents = buildSpStudents();
                    spQuestions = buildSpQuestions();
                    //初始化ItemAnalyzer类
                    ItemAnalyzer.answers = answers;
                    ItemAnalyzer.sModels = sModels;
                    ItemAnalyzer.qModels = qModels;
                    // Runs only after the answer list and both rate lists are handed over; the S-P
                    // lookups made inside the builders happened before this, which is why the
                    // tables rebind them later.
                    ItemAnalyzer.analyzeItems();
                    // The string value is passed on to onLoaded but never read there.
                    e.onSuccess("success");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any exception in the build steps ends the Single with an error, so no view
                    // is filled and the screen stays empty.
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String value) {
                onLoaded(value);
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
            }

            // Runs on the main thread, which is required because every step below touches views.
            private void onLoaded(String value) {
                dismissProgressDialog();
                setupItemList();
                setupScrollPanel();
                updateAllRate();
                fillTables();
            }
        });
    }

    /**
     * Turns each student's answers from explainData into StudentAnswerModel records; the right
     * field uses 1 for correct and 0 for wrong.
     */
    private List<StudentAnswerModel> buildStudentAnswers() {
        List<StudentAnswerModel> answers = new ArrayList<>();
        for (LianXiExplainModel.DataBean.StudentListBean studentListBean : explainData.getStudent_list()) {
            for (LianXiExplainModel.DataBean.StudentListBean.AnswersBean answersBean : studentListBean.getAnswers()) {
                // Answers whose if_right is 0 are dropped, so they count neither as right nor as
                // wrong anywhere in the report.
                if(answersBean.getIf_right() == 0) {
                    continue;
                }
                StudentAnswerModel answer = new StudentAnswerModel();
                answer.setClass_id(classId);
                answer.setStu_answer(answersBean.getAnswer());
                if (answersBean.getIf_right() == 0) {
                    answer.setRight(2);
                } else if (answersBean.getIf_right() == 3) {
                    answer.setRight(1);
                } else {
                    answer.setRight(0);
                }
                answer.setScore("");
                // The sequence number, not the student id, is the key that later lookups use to
                // match answers to students.
                answer.setSequence_no(findSequenceNo(studentListBean.getStudent_id()));
                answer.setCreate_time("1");
                answer.setUser_id(studentListBean.getStudent_id() + "");
                // The item id is stored as uuid, the same key buildQuestionCollects uses, which is
                // how answers are matched to questions.
                answer.setUuid(answersBean.getItem_id() + "");
                answer.setModule_id(7);
                answer.setPress_id(-1);
                answer.setBook_id(-1);
                answer.setKetang_uuid(exerciseId+"_L");
                answer.setCourse_id(courseId);
                answer.setStudent_id(studentListBean.getStudent_id() + "");
                answers.add(answer);
            }
        }
        return answers;
    }

    //根据studentId的值寻出其sequenceNo
    private String findSequenceNo(int studentId) {
        // Linear scan of the loaded students; an unknown id yields "", and answers with that
        // sequence number then match no student in any count.
        if (students == null || students.size() == 0)
            return "";
        for (int j = 0; j < students.size(); j++) {
            if (studentId == students.get(j).getStudent_id())
                return students.get(j).getSequence_no() + "";
        }
        return "";
    }

    /**
     * Builds one question record per item in explainData, keeping item order, which sets the
     * column order of the answer grid.
     */
    private List<QuestionCollectModel> buildQuestionCollects() {
        List<QuestionCollectModel> questionCollectModels = new ArrayList<>();
        for (LianXiExplainModel.DataBean.ItemListBean itemListBean : explainData.getItem_list()) {
            QuestionCollectModel questionCollectModel = new QuestionCollectModel();
            questionCollectModel.setUuid(itemListBean.getItem_id() + "");
            questionCollectModel.setModule_id(7);
            questionCollectModel.setBook_id(-1);
            questionCollectModel.setPress_id(-1);
            questionCollectModel.setClass_id(classId);
            questionCollectModel.setCourse_id(courseId);
            questionCollectModel.setNumber(itemListBean.getNumber());
            // A correct value of "85" is stored as "85%"; an empty value stays "" rather than
            // becoming "%".
            questionCollectModel.setRight_rate(TextUtils.isEmpty(itemListBean.getCorrect()) ? "" : itemListBean.getCorrect() + "%");
            questionCollectModel.setKetang_uuid(exerciseId + "_L");
            questionCollectModel.setCreate_time("1");
            questionCollectModels.add(questionCollectModel);
        }
        return questionCollectModels;
    }

    /**
     * The adapter reads explainData's item list directly on every bind, so its size and positions
     * follow that list.
     */
    private void setupItemList(){
        itemRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        itemRecycler.setAdapter(new BaseAdapter() {
            @Override
            public void onBindItem(BaseViewHolder holder, int position) {
                final LinearLayout mLlRate = (LinearLayout) holder.findView(R.id.ll_rate);
                final LinearLayout mLlAnswer = (LinearLayout) holder.findView(R.id.ll_answer);
                final RelativeLayout topViewRLayout = (RelativeLayout) holder.findView(R.id.topView);
                final LinearLayout answerParseLayout = (LinearLayout) holder.findView(R.id.answerAndParse);
                final TextView answerText = (TextView) holder.findView(R.id.tvAnswer);
                final TextView parseText = (TextView) holder.findView(R.id.tvParse);
                final TextView expanseText = (TextView) holder.findView(R.id.tvExpanse);
                final TextView titleText = (TextView) holder.findView(R.id.tvContent);
                // The title is rendered from HTML, and HtmlImageGetter loads any embedded images
                // into titleText.
                titleText.setText(Html.fromHtml(explainData.getItem_list().get(position).getTitle(), new HtmlImageGetter(LianXiPreviewActivity.this, 1, true, titleText), null));
                holder.setText(R.id.tvNum, explainData.getItem_list().get(position).getNumber() + "、")
                        .setText(R.id.tvRate, explainData.getItem_list().get(position).getCorrect() + "%");
                // The rate row is hidden when no correct value exists, which hides the "%" text
                // set just above it.
                if (TextUtils.isEmpty(explainData.getItem_list().get(position).getCorrect()))
                    mLlRate.setVisibility(View.GONE);
                else
                    mLlRate.setVisibility(View.VISIBLE);
                parseText.setText(Html.fromHtml(!TextUtils.isEmpty(explainData.getItem_list().get(position).getParse()) ? explainData.getItem_list().get(position).getParse() : "暂无解析", new HtmlImageGetter(LianXiPreviewActivity.this, 1, true, parseText), null));
                String mAnswer = "暂无答案";
                if(!TextUtils.isEmpty(explainData.getItem_list().get(position).getAnswer()))
                    mAnswer = explainData.getItem_list().get(position).getAnswer();
                // Type 1 shows the raw answer; type 2 shows "0" as " X" and "1" as " √"; any other
                // type hides the answer row.
                if(explainData.getItem_list().get(position).getQuestion_type() == 1){
                    answerText.setText(mAnswer);
                    mLlAnswer.setVisibility(View.VISIBLE);
                }else if(explainData.getItem_list().get(position).getQuestion_type() == 2) {
                    if (mAnswer.equals("0"))
                        mAnswer = " X";
                    else if (mAnswer.equals("1"))
                        mAnswer = " √";
                    answerText.setText(mAnswer);
                    mLlAnswer.setVisibility(View.VISIBLE);
                }else
                    mLlAnswer.setVisibility(View.GONE);
                // The expanded state lives on the item in explainData, so it survives rebinding
                // when views are recycled.
                if(!explainData.getItem_list().get(position).isExpand()){
                    answerParseLayout.setVisibility(View.GONE);
                    expanseText.setText(getString(R.string.icon_text_down));
                    topViewRLayout.setBackgroundColor(ContextCompat.getColor(LianXiPreviewActivity.this, R.color._ffffff));
                }else{
                    answerParseLayout.setVisibility(View.VISIBLE);
                    expanseText.setText(getString(R.string.icon_text_up));
                    topViewRLayout.setBackgroundColor(ContextCompat.getColor(LianXiPreviewActivity.this, R.color._fcfef7));
                }
                expanseText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Flips the flag on the shared item and rebinds the whole list, and the
                        // bind code above then redraws that row as expanded or collapsed.
                        explainData.getItem_list().get(position).setExpand(!explainData.getItem_list().get(position).isExpand());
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
                // Rows do not react to clicks; expanding happens only through the arrow text.
                return false;
            }

            @Override
            public int getItemCount() {
                return explainData.getItem_list().size();
            }
        });
    }

    /**
     * The left names, the top headers and the content rows are all built in students order and
     * questionCollects order, so their indexes line up.
     */
    private void setupScrollPanel() {
        scrollPanel.setPanelAdapter(
                new ScrollablePanelAdapter(this)
                        .setTitles(new String[]{"姓名", "题号"})
                        .setLeftItems(studentNames())
                        .setTopItems(questionHeaders())
                        .setContents(studentRows())
        );
    }

    private void fillQuestionTable() {
        // The table is cleared first so that filling it again does not append a second set of
        // rows.
        rateTable.clear().setMode(NormalTableView.TableMode.Normal);
        //题目正确率
        rateTable.addHeader(new String[]{
                "题目",
                "正答率",
                "注意系数",
                "所属区域",
                "习题类型"
        }).setColumnWeights(new int[]{1, 1, 1, 1, 3});
        // Rebinds the S-P results now that analyzeItems has run; the values set during
        // buildSpQuestions were looked up before the analysis.
        attachSpQuestionModels();
        if (!spQuestions.isEmpty()) {
            for (SPQuesionModel q : spQuestions) {
                SpModel sp = null;
                // A question with an empty rate was answered by no one, so its S-P columns stay
                // blank.
                if (!TextUtils.isEmpty(q.getCorrectRate()))
                    sp = q.getSpModel();
                rateTable.addRow(
                        q.getQuestionNum(),
                        q.getCorrectRate(),
                        sp == null ? "" : sp.getRatio() + "",
                        sp == null ? "" : sp.getRegion(),
                        sp == null ? "" : sp.getSpNote()
                );
            }
        }
        rateTable.refresh();
    }

    private void fillStudentTable() {
        // Same layout as the question table; the widest weight, 3, goes to the learning-type note
        // column.
        studentTable.clear()
                .setMode(NormalTableView.TableMode.Normal)
                .addHeader(new String[]{
                        "姓名",
                        "正答率",
                        "注意系数",
                        "所属区域",
                        "学习类型"
                }).setColumnWeights(new int[]{1,1,1,1,3});
        // Rebinds the per-student results after analysis, for the same reason as
        // attachSpQuestionModels.
        attachSpStudentModels();
        if (!spStudents.isEmpty()) {
            for (SPStudentModel n : spStudents) {
                SpModel sp = null;
                // A student with an empty rate has no answer records, so the S-P columns are left
                // blank.
                if (!TextUtils.isEmpty(n.getRightRate()))
                    sp = n.getSpModel();
                studentTable.addRow(
                        n.getStudentName(),
                        n.getRightRate(),
                        sp == null ? "" : sp.getRatio() + "",
                        sp == null ? "" : sp.getRegion(),
                        sp == null ? "" : sp.getSpNote()
                );
            }
        }
        studentTable.refresh();
    }

    /**
     * Derives per-question counts and rates for the S-P table and records each question's rate in
     * qModels for ItemAnalyzer.
     */
    private List<SPQuesionModel> buildSpQuestions() {
        List<SPQuesionModel> actual = new ArrayList<>();
        if (questionCollects == null || questionCollects.size() == 0)
            return actual;
        for (QuestionCollectModel q : questionCollects) {
            SPQuesionModel spQuesionModel = new SPQuesionModel();
            spQuesionModel.setQuestionNum(q.getNumber() + "");
            // Each call rescans all answers, so the result array is computed twice per question.
            long rightCount = countQuestionResults(q.getUuid())[0];
            long wrongCount = countQuestionResults(q.getUuid())[1];
            spQuesionModel.setErrormNum(String.valueOf(wrongCount));
            spQuesionModel.setUuid(q.getUuid());
            double rightRate_d = 0;
            // No answers gives empty strings; only wrong answers gives "0%" and "0人"; otherwise 3
            // right out of 4 gives rightRate_d 0.75 and Utils.formatPercent(3, 4).
            if (rightCount == 0 && wrongCount == 0) {
                spQuesionModel.setCorrectRate("");
                spQuesionModel.setAccuracyNum("");
            } else if (rightCount == 0 && wrongCount != 0) {
                spQuesionModel.setCorrectRate("0%");
                spQuesionModel.setAccuracyNum("0人");
            } else {
                rightRate_d = Double.valueOf(rightCount) / Double.valueOf((rightCount + wrongCount));
                spQuesionModel.setCorrectRate(Utils.formatPercent(rightCount, rightCount + wrongCount));
                spQuesionModel.setAccuracyNum(String.valueOf(rightCount) + "人");
            }
            // Unanswered count: with 30 students, 20 right and 5 wrong it is "5". Answers dropped
            // because if_right was 0 also count as unanswered here.
            spQuesionModel.setStatistics(String.valueOf(studentCount - rightCount - wrongCount));
            spQuesionModel.setSpModel(ItemAnalyzer.findSpByUuid(q.getUuid()));
            actual.add(spQuesionModel);
            // rightRate_d is 0 both for a question no one answered and for one everyone got wrong.
            QModel qModel = new QModel(q.getUuid(), rightRate_d, rightCount);
            qModels.add(qModel);
        }
        return actual;
    }

    //给题目的S-P数据绑定对应的区域和分析值
    private void attachSpQuestionModels() {
        // Each question is matched to its analysis result by uuid.
        for (int i = 0; i < spQuestions.size(); i++) {
            spQuestions.get(i).setSpModel(ItemAnalyzer.findSpByUuid(spQuestions.get(i).getUuid()));
        }
    }

    //给学生的S-P数据绑定对应的区域和分析值
    private void attachSpStudentModels() {
        // Each student is matched to its analysis result by sequence number.
        for (int i = 0; i < spStudents.size(); i++) {
            spStudents.get(i).setSpModel(ItemAnalyzer.findSpBySequenceNo(spStudents.get(i).getSequence_no()));
        }
    }

    //计算最上面的正答率
    private void updateAllRate() {
        // Adds up right and wrong answers over all questions for the header rate; these fields are
        // not reset here, so this runs once per load.
        if (questionCollects != null && questionCollects.size() != 0) {
            for (QuestionCollectModel q : questionCollects) {
                totalRight += countQuestionResults(q.getUuid())[0];
                totalWrong += countQuestionResults(q.getUuid())[1];
            }
        }
        // "--" means no answers at all, and "0%" means answers exist but none were right.
        if (totalRight == 0 && totalWrong == 0)
            allRateText.setText("--");
        else if (totalRight == 0 && totalWrong != 0)
            allRateText.setText("0%");
        else
            allRateText.setText(Utils.formatPercent(totalRight, totalRight + totalWrong));
    }

    /**
     * Derives per-student counts and rates for the S-P table and records each student's rate in
     * sModels for ItemAnalyzer.
     */
    private List<SPStudentModel> buildSpStudents() {
        List<SPStudentModel> actual = new ArrayList<>();
        if (students == null || students.size() == 0)
            return actual;
        for (StudentDbModel stu : students) {
            SPStudentModel sP = new SPStudentModel();
            sP.setStudentName(stu.getName());
            // 题的总数，和做对的数量
            long totalAnswered = (long) countRightAndWrong(stu.getSequence_no(), false)[1];
            long rightAnswered = (long) countRightAndWrong(stu.getSequence_no(), false)[0];
            sP.setClass_id(stu.getClass_id());
            sP.setSequence_no(stu.getSequence_no());
            double rightRate_d = 0;
            // The three cases mirror buildSpQuestions: no answers gives empty strings, only wrong
            // gives "0%", otherwise 4 right of 5 gives 0.8.
            if (totalAnswered == 0 && rightAnswered == 0) {
                sP.setRightRate("");
                sP.setRightNum("");
            } else if (totalAnswered != 0 && rightAnswered == 0) {
                sP.setRightRate("0%");
                // In this branch right_rate_d is set to 0 / total, which is 0, while the SModel
                // below also gets 0.
                sP.setRight_rate_d((double) rightAnswered / (double) totalAnswered);
                sP.setRightNum(String.valueOf(rightAnswered));
            } else {
                rightRate_d = Double.valueOf(rightAnswered) / Double.valueOf(totalAnswered);
                sP.setRightRate(Utils.formatPercent(rightAnswered, totalAnswered));
                sP.setRightNum(String.valueOf(rightAnswered));
            }
            sP.setSpModel(ItemAnalyzer.findSpBySequenceNo(stu.getSequence_no()));
            actual.add(sP);
            // Students with no answers are still added, with rate 0, so sModels has one entry per
            // loaded student.
            SModel sModel = new SModel(stu.getSequence_no(), rightRate_d, rightAnswered);
            sModels.add(sModel);
        }
        return actual;
    }

    /**
     * @param stupid student.sequence_no
     * @return int[0] = rightCount, int[1] = totalCount
     */
    private int[] countRightAndWrong(String stupid, boolean treatNullAsWrong) {
        // 默认都是题没做
        int[] ret = new int[]{0, 0};
        // Answers are matched on sequence number; a null or empty list gives {0, 0}.
        if (answers == null || answers.size() == 0)
            return ret;
        for (int i = 0; i < answers.size(); i++) {
            if (answers.get(i).getSequence_no().equals(stupid)) {
                if (answers.get(i).getRight() == 1)
                    ret[0]++;
                // With treatNullAsWrong set, records whose right value is 2 are left out of the
                // total; otherwise every matching record counts.
                if (treatNullAsWrong) {
                    if (answers.get(i).getRight() != 2)
                        ret[1]++;
                } else {
                    ret[1]++;
                }
            }
        }
        return ret;
    }

    /**
     * 一个题的作答结果
     *
     * @param question_id item_id
     * @return int[0] = rightCount, int[1] = wrongCount
     */
    private int[] countQuestionResults(String question_id) {
        // Only right values 1 and 0 are counted, so any other value counts as neither right nor
        // wrong.
        int[] ret = new int[]{0, 0};
        if (answers == null || answers.size() == 0)
            return ret;
        for (int i = 0; i < answers.size(); i++) {
            if (answers.get(i).getUuid().equals(question_id)) {
                if (answers.get(i).getRight() == 1){
                    ret[0]++;
                }else if (answers.get(i).getRight() == 0){
                    ret[1]++;
                }
            }
        }
        return ret;
    }

    /**
     * 学生某个题的作答
     *
     * @param studentId   student.sequence_no
     * @param question_id question.uuid
     * @return StudentAnswerModel if student answered it, otherwise null
     */
    private StudentAnswerModel findAnswer(String studentId, String question_id) {
        // Returns the first record that matches both the sequence number and the uuid.
        if (answers == null || answers.size() == 0)
            return null;
        for (int i = 0; i < answers.size(); i++) {
            if (answers.get(i).getSequence_no().equals(studentId) && answers.get(i).getUuid().equals(question_id))
                return answers.get(i);
        }
        return null;
    }

    /**
     * Only the back button is bound, and it closes the screen.
     */
    @Click(R.id.tab_topbar_back)
    void onTopbarClick(View v) {
        switch (v.getId()) {
            case R.id.tab_topbar_back:
                finish();
                break;
        }
    }

    /**
     * Built in students order so each name lines up with its row from studentRows.
     */
    private List<String> studentNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < students.size(); i++) {
            names.add(students.get(i).getName());
        }
        return names;
    }

    /**
     * One header per question number, then a rate column and a blank trailing column, so with 10
     * questions there are 12 headers.
     */
    private List<String> questionHeaders() {
        List<String> items = new ArrayList<>();
        if (questionCollects != null && questionCollects.size() != 0) {
            for (int i = 0; i < questionCollects.size(); i++) {
                items.add(questionCollects.get(i).getNumber() + "");
            }
        }
        items.add("正确率");
        items.add("");
        return items;
    }

    /**
     * Each row holds one cell per question, showing the answer's right value or "" when no record
     * exists, followed by the student's rate cell.
     */
    private List<List<String>> studentRows() {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < students.size(); i++) {
            List<String> row = new ArrayList<>();
            // Uses treatNullAsWrong, so records with right value 2 stay out of the denominator of
            // the grid's rate.
            long rightNum = countRightAndWrong(students.get(i).getSequence_no(), true)[0];
            long count = countRightAndWrong(students.get(i).getSequence_no(), true)[1];
            // Loops over columnCount() indexes, which include the two extra header columns.
            for (int j = 0; j < columnCount(); j++) {
                // With 10 questions columnCount() is 12, so index 10 is the rate column.
                if (j == columnCount() - 2) {
                    if (questionCollects == null || questionCollects.size() == 0)
                        row.add("");
                    else {
                        if (count == 0 && rightNum == 0)
                            row.add("");
                        else if (count != 0 && rightNum == 0)
                            row.add("0%");
                        else
                            row.add(Utils.formatPercent(rightNum, count));
                    }
                } else {
                    // With no questions, every index adds "", giving two blank cells per row.
                    if (questionCollects == null || questionCollects.size() == 0)
                        row.add("");
                    else {
                        // Only the trailing blank index, 11 in the 10-question case, reaches this,
                        // so when questions exist it adds no cell.
                        if (j == columnCount() - 2 || j == columnCount() - 1)
                            continue; // 正确率列和最后的空列
                        // Index j here is always below the question count, so it selects that
                        // question's uuid directly.
                        StudentAnswerModel ans = findAnswer(students.get(i).getSequence_no(), questionCollects.get(j).getUuid());
                        if (ans != null)
                            row.add("" + ans.getRight());
                        else
                            row.add("");
                    }
                }
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * Number of questions plus the rate column and the blank column; with no questions this is 2.
     */
    private long columnCount() {
        long result = questionCollects == null ? 0 : questionCollects.size();
        result += 2;
        return result;
    }

    @Override
    public void onSegmentControlClick(int index) {
        switch (index) {
            case 0:
                itemRecycler.setVisibility(View.VISIBLE);
                questionScroll.setVisibility(View.GONE);
                studentScroll.setVisibility(View.GONE);
                scrollPanel.setVisibility(View.GONE);
                break;
            case 1:
                itemRecycler.setVisibility(View.GONE);
                studentScroll.setVisibility(View.GONE);
                scrollPanel.setVisibility(View.VISIBLE);
                questionScroll.setVisibility(View.GONE);
                break;
            case 2:
                itemRecycler.setVisibility(View.GONE);
                questionScroll.setVisibility(View.VISIBLE);
                scrollPanel.setVisibility(View.GONE);
                studentScroll.setVisibility(View.GONE);
                break;
            case 3:
                itemRecycler.setVisibility(View.GONE);
                questionScroll.setVisibility(View.GONE);
                scrollPanel.setVisibility(View.GONE);
                studentScroll.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
