/*
 * Builds a class exam report screen from the exam data in KaoShiIndexFragment.currentExplainData
 * and the class roster in the local database. On an io thread it turns every student's answers
 * into StudentAnswerModel records and every question item into a QuestionCollectModel. From these
 * it derives per-question and per-student S-P rows and passes the answers and S-P inputs to
 * ItemAnalyzer. Back on the main thread it shows the overall correct rate and fills a score grid
 * and three tables, and a four-segment control switches between them. Every counting helper reads
 * the shared answers list, so that list must be built first.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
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
import cn.alvarel.k12cloudslv1.fragment.KaoShiIndexFragment;
import cn.alvarel.k12cloudslv1.response.KaoShiExplainModel;
import cn.alvarel.k12cloudslv1.response.QModel;
import cn.alvarel.k12cloudslv1.response.SModel;
import cn.alvarel.k12cloudslv1.response.SPQuesionModel;
import cn.alvarel.k12cloudslv1.response.SPStudentModel;
import cn.alvarel.k12cloudslv1.response.SpModel;
import cn.alvarel.k12cloudslv1.utils.ItemAnalyzer;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.widget.NormalTableView;

import com.sevenheaven.segmentcontrol.SegmentControl;

import io.reactivex.disposables.Disposable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The four panels (scrollView1 to scrollView4) line up with segment indexes 0 to 3, and
 * onSegmentControlClick shows one panel and hides the rest.
 */
@EActivity(R.layout.activity_ceyan_analy)
public class KaoShiPreviewActivity extends BaseActivity implements SegmentControl.OnSegmentControlClickListener {
    @ViewById(R.id.tab_topbar_middle)
    SegmentControl segmentControl;
    @ViewById(R.id.table_rate)
    NormalTableView rateTable;
    @ViewById(R.id.table_sp_question)
    NormalTableView questionTable;
    @ViewById(R.id.table_sp_student)
    NormalTableView studentTable;
    @ViewById(R.id.scrollView_1)
    LinearLayout scrollView1;
    @ViewById(R.id.scrollView_2)
    ScrollView scrollView2;
    @ViewById(R.id.scrollView_3)
    ScrollView scrollView3;
    @ViewById(R.id.scrollView_4)
    ScrollView scrollView4;
    @ViewById(R.id.tvAllRate)
    TextView allRateText;
    @ViewById(R.id.tvAverage)
    TextView averageText;
    @ViewById(R.id.rlvStudentScore)
    RecyclerView studentScoreList;
    /**
     * Read from a static field of KaoShiIndexFragment, not from the intent, so that field must be
     * set before this screen opens.
     */
    private KaoShiExplainModel.DataEntity examData;
    private int classId;
    private int courseId;
    private int examPaperId;
    /**
     * Roster rows for classId whose Sequence_no is not 0, loaded inside loadReportData before any
     * answer is built.
     */
    private List<StudentDbModel> students;
    private List<QuestionCollectModel> questionCollects;
    private List<StudentAnswerModel> answers;
    private long studentCount = 0L;
    /**
     * Filled by buildSpStudents and buildSpQuestions and then handed to ItemAnalyzer. Both lists
     * only grow, one entry per student or question each time the report is built.
     */
    private List<SModel> sModels = new ArrayList();
    private List<QModel> qModels = new ArrayList();
    private String averageScore;

    private List<SPStudentModel> spStudents;
    private List<SPQuesionModel> spQuestions;
    /**
     * Running totals that updateOverallRate adds to; they start at zero and are never reset.
     */
    private long totalCorrect = 0L;
    private long totalWrong = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterExtras
    void readIntentExtras() {
        classId = getIntent().getExtras().getInt("class_id");
        courseId = getIntent().getExtras().getInt("course_id");
        examPaperId = getIntent().getExtras().getInt("exam_paper_id");
        // Reading the student list size here throws if the fragment has not stored any exam data
        // yet.
        examData = KaoShiIndexFragment.currentExplainData;
        LogUtil.logVerbose("student_size = " + examData.getStudent_list().size());
    }

    /**
     * Loading starts as soon as the views are bound, and segment 0 (the score table) is the first
     * panel shown.
     */
    @AfterViews
    void initViews() {
        segmentControl.setText("成绩表", "得分率分析", "S-P习题分析", "S-P学生分析");
        segmentControl.setSelectedIndex(0);
        segmentControl.setOnSegmentControlClickListener(this);
        loadReportData();
    }

    /**
     * Runs only after loadReportData succeeds, because every step reads lists that the background
     * job fills.
     */
    private void populateViews() {
        setupStudentScoreList();
        setupQuestionTable();
        setupCorrectRateTable();
        setupStudentTable();
    }

    /**
     * Shows a progress dialog, builds the report data on Schedulers.io(), then dismisses the
     * dialog on the main thread. On error the dialog is closed and the views are left unfilled.
     */
    private void loadReportData() {
        showProgress("", "正在生成报告，请稍后...");
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> subscriber) {
                try {
                    // The students list must load first: buildStudentAnswers looks up sequence
                    // numbers in it, and buildSpStudents walks it.
                    students = DbUtil.getStudentService().queryBuilder().where(StudentModelDao.Properties.Class_id.eq(classId))
                            .where(StudentModelDao.Properties.Sequence_no.notEq(0)).build().list();
                    studentCount = students.size();
                    answers = buildStudentAnswers();
                    questionCollects = buildQuestionCollects();
                    spStudents = buildSpStudents();
                    spQuestions = buildSpQuestions();
                    // The ItemAnalyzer inputs are set only after sModels and qModels have been
                    // filled by the two S-P builders above, and analyzeItems runs last.
                    ItemAnalyzer.answers = answers;
                    ItemAnalyzer.sModels = sModels;
                    ItemAnalyzer.qModels = qModels;
                    ItemAnalyzer.analyzeItems();
                    subscriber.onSuccess("success");
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(String s) {
                finishLoading(s);
            }

            @Override
            public void onError(Throwable e) {
                KaoShiPreviewActivity.this.dismissProgressDialog();
            }

            // The overall rate is set before the tables are filled, and both use answers and
            // questionCollects from the background job.
            public void finishLoading(String s) {
                KaoShiPreviewActivity.this.dismissProgressDialog();
                updateOverallRate();
                populateViews();
            }
        });
    }

    /**
     * Makes one StudentAnswerModel for each answer of each student, in student order.
     * computeAverageScore counts students by spotting changes in sequence number, and this grouped
     * order is what makes that work.
     */
    private List<StudentAnswerModel> buildStudentAnswers() {
        List<StudentAnswerModel> ret = new ArrayList<>();
        for (KaoShiExplainModel.DataEntity.StudentListEntity stu : examData.getStudent_list()) {
            for (KaoShiExplainModel.DataEntity.StudentListEntity.AnswersEntity ans : stu.getAnswers()) {
                StudentAnswerModel sa = new StudentAnswerModel();
                sa.setClass_id(classId);
                String stuAns = ans.getAnswer();
                // Answer codes "0" and "1" are rewritten to "N" and "Y". Any other answer text is
                // stored unchanged.
                if (stuAns.equals("0")) {
                    stuAns = "N";
                } else if (stuAns.equals("1")) {
                    stuAns = "Y";
                }
                sa.setStu_answer(stuAns);
                sa.setScore(ans.getScore());
                // The sequence number ties the answer to the roster, and countRightAndTotal and
                // ItemAnalyzer match answers to students by it.
                sa.setSequence_no(findSequenceNo(stu.getStudent_id()));
                sa.setCreate_time("1");
                sa.setUser_id(stu.getStudent_id() + "");
                sa.setUuid(ans.getItem_id() + "");
                sa.setModule_id(1);

                // The right flag drives all counting: 1 and 0 feed the correct and wrong counts,
                // and 2 is left out of them.
                sa.setRight(resolveRight(stu.getStatus(), examData.getQuestion_list(), ans));

                sa.setPress_id(-1);
                sa.setBook_id(-1);
                sa.setKetang_uuid(examPaperId + "_K");
                sa.setCourse_id(courseId);
                sa.setStudent_id(stu.getStudent_id() + "");
                ret.add(sa);
            }
        }
        return ret;
    }

    /** 作答结果 0-错 1-对 2-没作 */
    private static int resolveRight(int studentStatus,
                                    List<KaoShiExplainModel.DataEntity.QuestionListEntity> questionList,
                                    KaoShiExplainModel.DataEntity.StudentListEntity.AnswersEntity answer) {
        // Status 1 gives 2 at once. Otherwise every item of every question is scanned, and the
        // last item whose id matches sets the result, which stays 0 when no item matches.
        int result = 0;
        if (studentStatus == 1) {
            result = 2; // 没作
        } else {
            for (KaoShiExplainModel.DataEntity.QuestionListEntity q :questionList) {
                for(KaoShiExplainModel.DataEntity.QuestionListEntity.ItemListEntity iL :q.getItem_list()){
                    if (answer.getItem_id() == iL.getItem_id()) {
                        //选做题时，题目分值乘以 optional_num
                        String itemScoreText = iL.getScore();
                        // Only an optional item that has a non-empty optional_sub list has its
                        // score scaled. For example, a score of "5" with optional_num 2 becomes
                        // "10.0".
                        if(iL.getOptional() == 1 && iL.getOptional_sub() != null && iL.getOptional_sub().size() != 0){
                            itemScoreText = TextUtils.isEmpty(itemScoreText) ? itemScoreText : String.valueOf(Float.parseFloat(itemScoreText) * iL.getOptional_num());
                        }
                        // A missing item score or a missing student score counts as wrong.
                        if (!TextUtils.isEmpty(itemScoreText) && !TextUtils.isEmpty(answer.getScore())) {
                            float stuAnsScore = Float.parseFloat(answer.getScore());
                            float itemScore = Float.parseFloat(itemScoreText);
                            // A zero score is wrong, and any score of at least half the item score
                            // counts as right. With an item worth 10, a score of 5 gives 1 and a
                            // score of 4 gives 0, and a score above 10 also gives 1.
                            if (stuAnsScore == 0) {
                                result = 0; // 错
                            } else if (stuAnsScore == itemScore) {
                                result = 1; // 对
                            } else if (stuAnsScore > itemScore) {
                                result = 1; // 对
                            } else if (stuAnsScore < itemScore && stuAnsScore >= (0.5 * itemScore)) {
                                result = 1; // 对
                            } else {
                                result = 0; // 错
                            }
                        } else {
                            result = 0; // 错
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns "" when the roster is empty or has no row for the id, so such answers will not match
     * any roster sequence number later.
     */
    private String findSequenceNo(int studentId) {
        if (students == null || students.size() == 0) return "";
        for (int i = 0; i < students.size(); i++) {
            if (studentId == students.get(i).getStudent_id()) {
                // A roster row with an empty sequence number gets a made-up key, for example
                // "empty42" for student 42, so that it stays distinct from the other students.
                return TextUtils.isEmpty(students.get(i).getSequence_no()) ? "empty" + studentId : students.get(i).getSequence_no() + "";
            }
        }
        return "";
    }

    /**
     * Makes one record per question item, in the order of the question list, and its uuid is the
     * item id. This uuid is how answers are matched to questions.
     */
    private List<QuestionCollectModel> buildQuestionCollects() {
        List<QuestionCollectModel> ret = new ArrayList<>();
        for (KaoShiExplainModel.DataEntity.QuestionListEntity question : examData.getQuestion_list()) {
            for (KaoShiExplainModel.DataEntity.QuestionListEntity.ItemListEntity item : question.getItem_list()) {
                QuestionCollectModel q = new QuestionCollectModel();
                q.setUuid(item.getItem_id() + "");
                q.setModule_id(1);
                q.setBook_id(-1);
                q.setPress_id(-1);
                q.setClass_id(classId);
                q.setCourse_id(courseId);
                q.setNumber(item.getInumber());
                // The item's correct value becomes a score rate string, for example "85" becomes
                // "85%", and a missing value becomes "".
                q.setRight_rate(TextUtils.isEmpty(item.getCorrect()) ? "" : item.getCorrect() + "%");
                q.setKetang_uuid(examPaperId + "_K");
                q.setCreate_time("1");
                ret.add(q);
            }
        }
        return ret;
    }

    /**
     * Sums each roster student's scores into one row. If no row is built, no adapter is set and
     * the list stays empty.
     */
    private void setupStudentScoreList() {

        final List<StudentRow> rows = new ArrayList<>();
        for (StudentDbModel stu : students) {
            String studentTotalScore = sumScoreByStudent(stu.getStudent_id() + "");
            rows.add(new StudentRow().setName(stu.getName()).setScore(studentTotalScore).setSequenceNo(stu.getSequence_no()));
        }

        // When this list is empty the method returns before setting an adapter or layout manager.
        if (rows.isEmpty()) return;
        studentScoreList.setAdapter(new BaseAdapter() {

            @Override
            public int getViewType(int position) {
                return R.layout.item_student_score;
            }

            @Override
            public void onBindItem(BaseViewHolder holder, int position) {
                TextView nameText = (TextView) holder.findView(R.id.tvStudentName);
                TextView scoreText = (TextView) holder.findView(R.id.tvStudentScore);
                nameText.setText(orDash(rows.get(position).getName()));
                scoreText.setText(orDash(rows.get(position).getScore()));
            }

            private String orDash(String s) {
                return TextUtils.isEmpty(s) ? "--" : s;
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }

            @Override
            public boolean isClickEnabled() {
                return false;
            }
        });
        // Two columns, so the students are laid out two per row in roster order.
        studentScoreList.setLayoutManager(new GridLayoutManager(this, 2));
    }

    /**
     * Fills rateTable with each question's number, average score and score rate. The class average
     * is computed here only when there are questions, so otherwise averageScore stays null.
     */
    private void setupQuestionTable() {
        rateTable.clear().setMode(NormalTableView.TableMode.Normal).addHeader("题目", "平均分", "得分率");
        if (!spQuestions.isEmpty()) {
            for (SPQuesionModel q : spQuestions) {
                rateTable.addRow(q.getQuestionNum(), q.getAverage(), q.getDefenRate());
            }
            computeAverageScore();
        }
        rateTable.refresh();
    }

    /**
     * Fills questionTable with the correct-rate and S-P columns. The last column is three times as
     * wide as each of the others.
     */
    private void setupCorrectRateTable() {
        questionTable.clear().setMode(NormalTableView.TableMode.Normal);
        questionTable.addHeader("题目", "正答率", "注意系数", "所属区域", "习题类型")
                .setColumnWeights(new int[]{1, 1, 1, 1, 3});
        // The S-P models are read again here, after analyzeItems has run. The models stored while
        // the rows were built were looked up before this run's analysis.
        assignQuestionSpModels();
        if (!spQuestions.isEmpty()) {
            for (SPQuesionModel q : spQuestions) {
                SpModel sp = null;
                // A question with no counted answers has an empty correct rate, and its S-P cells
                // are left blank.
                if (!TextUtils.isEmpty(q.getCorrectRate())) {
                    sp = q.getSpModel();
                }
                questionTable.addRow(q.getQuestionNum(),
                        q.getCorrectRate(),
                        sp == null ? "" : sp.getRatio() + "",
                        sp == null ? "" : sp.getRegion(),
                        sp == null ? "" : sp.getSpNote());
            }
        }
        questionTable.refresh();
    }

    /**
     * Same layout as the question table but with one row per student, and S-P models looked up by
     * sequence number.
     */
    private void setupStudentTable() {
        studentTable.refresh();
        studentTable.clear().setMode(NormalTableView.TableMode.Normal).addHeader("姓名", "正答率", "注意系数", "所属区域", "学习类型")
                .setColumnWeights(new int[]{1, 1, 1, 1, 3});
        assignStudentSpModels();
        if (!spStudents.isEmpty()) {
            for (SPStudentModel st : spStudents) {
                SpModel sp = null;
                // A student with no counted answers has an empty right rate, and that row's S-P
                // cells are left blank.
                if (!TextUtils.isEmpty(st.getRightRate())) {
                    sp = st.getSpModel();
                }
                studentTable.addRow(st.getStudentName(), st.getRightRate(),
                        sp == null ? "" : sp.getRatio() + "",
                        sp == null ? "" : sp.getRegion(),
                        sp == null ? "" : sp.getSpNote());
            }
        }
        studentTable.refresh();
    }

    /**
     * Sums every non-empty answer score and divides by the number of students who scored, then
     * rounds down to 2 places through Utils.roundDown2.
     */
    private void computeAverageScore() {
        int i;
        int j;
        double ratio = 0, average = 0D;
        // sum all answer scores and count the students that have one
        if (answers != null && answers.size() != 0) {
            String sequenceNo = "";
            j = 0;
            for (i = 0; i < answers.size(); i++) {
                if (!TextUtils.isEmpty(answers.get(i).getScore())) {
                    ratio += Double.parseDouble(answers.get(i).getScore());
                    // A student is counted each time the sequence number changes between scored
                    // answers. Answers in order A, A, B give j = 2, which holds only because the
                    // answers are grouped by student.
                    if (!sequenceNo.equals(answers.get(i).getSequence_no())) {
                        ++j;
                        sequenceNo = answers.get(i).getSequence_no();
                    }
                }
            }
        } else {
            j = 0;
        }

        // average per student
        average = ratio / j;
        // If the rounding throws, averageScore becomes "", and showAverageScore then shows "-".
        try {
            averageScore = String.valueOf(Utils.roundDown2(average));
        } catch (Exception e) {
            averageScore = "";
        }
    }

    /**
     * For each question item, counts correct and wrong answers by uuid and derives the correct
     * rate, unanswered count and average. It also adds a QModel, whose rate stays 0 when nothing
     * is counted or nothing is correct.
     */
    private List<SPQuesionModel> buildSpQuestions() {
        List<SPQuesionModel> ret = new ArrayList<>();
        long correct = 0;
        long wrong = 0;
        if (questionCollects == null || questionCollects.size() == 0) return ret;
        for (QuestionCollectModel q : questionCollects) {
            SPQuesionModel s = new SPQuesionModel();
            s.setQuestionNum(q.getNumber() + "");

            // countCorrectAndWrong is called twice, index 0 giving the correct count and index 1
            // the wrong count.
            correct = countCorrectAndWrong(q.getUuid())[0];
            wrong = countCorrectAndWrong(q.getUuid())[1];

            s.setAccuracyNum(String.valueOf(correct));
            s.setErrormNum(String.valueOf(wrong));
            s.setUuid(q.getUuid());
            double rightRate = 0D;
            // With no counted answers the rate is "", with only wrong answers it is "0%", and
            // otherwise it is formatted by Utils.formatPercent from correct over correct plus
            // wrong.
            if (correct == 0L && wrong == 0L) {
                s.setCorrectRate("");
            } else if (correct == 0L && wrong != 0L) {
                s.setCorrectRate("0%");
            } else {
                rightRate = Double.valueOf(correct) / Double.valueOf(correct + wrong);
                s.setCorrectRate(Utils.formatPercent(correct, correct + wrong));
            }
            s.setDefenRate(q.getRight_rate());
            // Roster students with neither a correct nor a wrong answer on this item. For example,
            // 40 students with 30 correct and 6 wrong gives 4.
            s.setStatistics(String.valueOf(studentCount - correct - wrong));
            s.setSpModel(ItemAnalyzer.findSpByUuid(q.getUuid()));
            s.setAverage(averageScoreByQuestion(q.getUuid()));
            ret.add(s);

            qModels.add(new QModel(q.getUuid(), rightRate, correct));
        }
        return ret;
    }

    /**
     * Re-reads each question's S-P model from ItemAnalyzer by uuid, overwriting the one stored
     * when the row was built.
     */
    private void assignQuestionSpModels() {
        for (int i = 0; i < spQuestions.size(); i++) {
            spQuestions.get(i).setSpModel(ItemAnalyzer.findSpByUuid(spQuestions.get(i).getUuid()));
        }
    }

    /**
     * Re-reads each student's S-P model by sequence number, for the same reason as
     * assignQuestionSpModels.
     */
    private void assignStudentSpModels() {
        for (int i = 0; i < spStudents.size(); i++) {
            spStudents.get(i).setSpModel(ItemAnalyzer.findSpBySequenceNo(spStudents.get(i).getSequence_no()));
        }
    }

    /**
     * Adds up correct and wrong answers over all question items and shows them as one rate: "--"
     * when none are counted, "0%" when none are correct.
     */
    private void updateOverallRate() {
        if (questionCollects != null && questionCollects.size() != 0) {
            for (QuestionCollectModel q : questionCollects) {
                // The totals are fields, so calling this a second time would add the counts again.
                totalCorrect += countCorrectAndWrong(q.getUuid())[0];
                totalWrong += countCorrectAndWrong(q.getUuid())[1];
            }
        }

        if (totalCorrect == 0L && totalWrong == 0L) {
            allRateText.setText("--");
        } else if (totalCorrect == 0L && totalWrong != 0L) {
            allRateText.setText("0%");
        } else {
            allRateText.setText(Utils.formatPercent(totalCorrect, totalCorrect + totalWrong));
        }
    }

    /**
     * For each roster student, counts right answers and counted answers by sequence number, then
     * builds the display rate and the SModel input for ItemAnalyzer.
     */
    private List<SPStudentModel> buildSpStudents() {
        List<SPStudentModel> ret = new ArrayList<>();
        long total = 0, right = 0;
        if (students == null || students.size() == 0) return ret;
        for (StudentDbModel stu : students) {
            SPStudentModel s = new SPStudentModel();
            s.setStudentName(stu.getName());

            // Index 1 is the number of counted answers and index 0 the number right, both from
            // countRightAndTotal.
            total = countRightAndTotal(stu.getSequence_no())[1];
            right = countRightAndTotal(stu.getSequence_no())[0];

            s.setClass_id(stu.getClass_id());
            s.setSequence_no(stu.getSequence_no());
            double rightRate = 0D;
            // No counted answers leaves both strings empty. Zero right gives "0%" and count 0, and
            // also sets a 0 rate through long division.
            if (total == 0L && right == 0L) {
                s.setRightRate("");
                s.setRightNum("");
            } else if (total != 0L && right == 0L) {
                s.setRightRate("0%");
                s.setRightNum(String.valueOf(0));
                s.setRight_rate_d(right / total);
            } else {
                rightRate = Double.valueOf(right) / Double.valueOf(total);
                s.setRightRate(Utils.formatPercent(right, total));
                s.setRightNum(String.valueOf(right));
            }
            s.setSpModel(ItemAnalyzer.findSpBySequenceNo(stu.getSequence_no()));
            ret.add(s);

            // rightRate stays 0 unless at least one answer was right.
            sModels.add(new SModel(stu.getSequence_no(), rightRate, right));
        }
        return ret;
    }


    // 正确数，总数
    private int[] countRightAndTotal(String sequenceNo) {
        // Answers flagged 2 or 3 are skipped. Of the rest, those flagged 1 add to the right count,
        // and every one adds to the total.
        int[] ret = {0, 0};
        if (answers == null || answers.size() == 0) return ret;
        for (int j = 0; j < answers.size(); j++) {
            if (answers.get(j).getSequence_no().equals(sequenceNo) && answers.get(j).getRight() != 3 && answers.get(j).getRight() != 2) {
                if (answers.get(j).getRight() == 1) {
                    ret[0]++;
                }
                ret[1]++;
            }
        }
        return ret;
    }

    // total scores of one student quiz
    private String sumScoreByStudent(String studentId) {
        // Adds up every non-empty score for the student id and returns it through String.valueOf,
        // for example "12.5". Returns "" if the student has no scored answer.
        String totalScore;
        if (answers != null && answers.size() != 0) {
            int i = 0;
            boolean hasScore = false;
            double ratio = 0;
            for (i = 0; i < answers.size(); i++) {
                // Matches on the student_id string, not on the sequence number, so answers whose
                // student is not on the roster still count here.
                if (answers.get(i).getStudent_id().equals(studentId) && !TextUtils.isEmpty(answers.get(i).getScore())) {
                    ratio += Double.parseDouble(answers.get(i).getScore());
                    hasScore = true;
                }
            }
            totalScore = hasScore ? String.valueOf(ratio) : "";
        } else {
            totalScore = "";
        }
        return totalScore;
    }

    // 获取题目平均分
    private String averageScoreByQuestion(String uuid) {
        // Returns "" when there are no answers. Otherwise it averages the scored answers for this
        // uuid, rounded half up to 2 places, so scores 3, 4 and an empty one give 3.5.
        String averageScore = "";
        int i = 0;
        int j = 0;
        double ratio = 0D;
        double average = 0D;
        // sum the scores given for this question
        if (answers != null && answers.size() != 0) {
            for (i = 0; i < answers.size(); i++) {
                if (answers.get(i).getUuid().equals(uuid) && !TextUtils.isEmpty(answers.get(i).getScore())) {
                    ratio += Double.parseDouble(answers.get(i).getScore());
                    ++j;
                }
            }
        } else {
            return averageScore;
        }

        // average over the scored answers
        average = ratio / j;
        try {
            averageScore = String.valueOf(Utils.roundHalfUp2(average));
        } catch (Exception e) {
            averageScore = "";
        }
        return averageScore;
    }

    // 正确数，错误数
    private int[] countCorrectAndWrong(String uuid) {
        // Counts answers for the item uuid by their right flag: 1 adds to index 0, 0 adds to index
        // 1, and 2 adds to neither.
        int[] ret = {0, 0};
        if (answers == null || answers.size() == 0) return ret;
        for (int j = 0; j < answers.size(); j++) {
            if (answers.get(j).getUuid().equals(uuid)) {
                if (answers.get(j).getRight() == 1) {
                    ret[0]++;
                } else if (answers.get(j).getRight() == 0) {
                    ret[1]++;
                }
            }
        }
        return ret;
    }

    @Click(R.id.tab_topbar_back)
    void onBackClicked(View v) {
        // The switch only acts on the back button's id, which then closes this screen.
        switch (v.getId()) {
            case R.id.tab_topbar_back:
                finish();
                break;
        }
    }

    @Override
    public void onSegmentControlClick(int index) {
        // Indexes 0 to 3 match the four segment labels set in initViews. Any other index changes
        // nothing.
        switch (index) {
            case 0:
                scrollView1.setVisibility(View.VISIBLE);
                scrollView2.setVisibility(View.GONE);
                scrollView3.setVisibility(View.GONE);
                scrollView4.setVisibility(View.GONE);

                break;
            case 1:
                scrollView1.setVisibility(View.GONE);
                scrollView2.setVisibility(View.VISIBLE);
                scrollView3.setVisibility(View.GONE);
                scrollView4.setVisibility(View.GONE);
                // The average label is refreshed only when segment 1 is chosen, because
                // averageScore is only ready after loading.
                showAverageScore();
                break;
            case 2:
                scrollView1.setVisibility(View.GONE);
                scrollView2.setVisibility(View.GONE);
                scrollView3.setVisibility(View.VISIBLE);
                scrollView4.setVisibility(View.GONE);

                break;
            case 3:
                scrollView1.setVisibility(View.GONE);
                scrollView2.setVisibility(View.GONE);
                scrollView3.setVisibility(View.GONE);
                scrollView4.setVisibility(View.VISIBLE);

                break;
        }
    }

    private void showAverageScore() {
        // Shows "-" when the average is null, empty or exactly "0", and otherwise the value
        // followed by the unit.
        averageText.setText("本次考试平均分：" +
                (TextUtils.isEmpty(averageScore) || averageScore.equals("0") ? "-" : averageScore + "分"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A row of the score grid holding the display strings for one roster student.
     */
    class StudentRow {

        private String name;
        private String score;
        private String sequenceNo;

        public String getName() {
            return name;
        }

        /**
         * Each setter returns the row, so the loop in setupStudentScoreList can chain name, score
         * and sequence number.
         */
        public StudentRow setName(String name) {
            this.name = name;
            return this;
        }

        public String getScore() {
            return score;
        }

        public StudentRow setScore(String score) {
            this.score = score;
            return this;
        }

        public StudentRow setSequenceNo(String sequenceNo) {
            this.sequenceNo = sequenceNo;
            return this;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
