/*
 * Builds a test report for one class from locally stored students, answers and collected
 * questions, shown in four switchable panels: per-student scores, per-question score rates with an
 * overall rate and average, and S-P tables for questions and for students. loadData queries the
 * database and builds the question and student statistics on an io thread. It passes them to
 * ItemAnalyzer through that class's static fields, then on the main thread sets the overall rate
 * and binds all four views. The query results live in fields shared by every helper, so the
 * counting and binding methods only give sensible results after loadData's background step has
 * filled them. The segment control only switches which container is visible; it never recomputes
 * data.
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
import cn.alvarel.k12cloudslv1.db.questioncollect.QuestionCollectModelDao;
import cn.alvarel.k12cloudslv1.db.student.StudentDbModel;
import cn.alvarel.k12cloudslv1.db.student.StudentModelDao;
import cn.alvarel.k12cloudslv1.db.studentanswer.StudentAnswerModel;
import cn.alvarel.k12cloudslv1.db.studentanswer.StudentAnswerModelDao;
import cn.alvarel.k12cloudslv1.response.QModel;
import cn.alvarel.k12cloudslv1.response.SModel;
import cn.alvarel.k12cloudslv1.response.SPQuesionModel;
import cn.alvarel.k12cloudslv1.response.SPStudentModel;
import cn.alvarel.k12cloudslv1.response.SpModel;
import cn.alvarel.k12cloudslv1.utils.ItemAnalyzer;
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
 * 测验报告之 数据分析
 */

@EActivity(R.layout.activity_ceyan_analy)
public class CeYanAnalyActivity extends BaseActivity implements SegmentControl.OnSegmentControlClickListener {


    /**
     * Filters set by readExtras. All five must match for answers and collected questions, classId
     * alone selects students, and moduleId 7 or 8 also changes the date filter and the rate table
     * layout.
     */
    private int classId;
    private int moduleId;
    private int courseId;
    private int pressId;
    private int bookId;
    /**
     * Matched against Ketang_uuid in both the answer and the question query; "1" stays when the
     * extra is absent.
     */
    private String ketangUuid = "1";

    @ViewById(R.id.tab_topbar_middle)
    SegmentControl segmentControl;

    @ViewById(R.id.table_rate)
    NormalTableView rateTable;

    @ViewById(R.id.table_sp_question)
    NormalTableView questionTable;

    @ViewById(R.id.table_sp_student)
    NormalTableView studentTable;

    @ViewById(R.id.scrollView_1)
    LinearLayout rateContainer;

    @ViewById(R.id.scrollView_2)
    ScrollView averageContainer;

    @ViewById(R.id.scrollView_3)
    ScrollView questionContainer;

    @ViewById(R.id.scrollView_4)
    ScrollView studentContainer;

    @ViewById(R.id.tvAllRate)
    TextView allRateView;

    @ViewById(R.id.tvAverage)
    TextView averageView;

    @ViewById(R.id.rlvStudentScore)
    RecyclerView studentScoreList;

    /**
     * Filled by loadData on the io thread and read on the main thread only after onSuccess; they
     * stay null until then, so the bind methods must not run earlier.
     */
    private List<StudentDbModel> students;
    private List<StudentAnswerModel> studentAnswers;
    private List<QuestionCollectModel> questionCollects;
    /**
     * Rows for the two S-P tables, built before the analysis and given their SpModel again by the
     * attach methods once ItemAnalyzer has run.
     */
    private List<SPStudentModel> studentStats;
    private List<SPQuesionModel> questionStats;
    /**
     * Number of students queried, used to derive how many students have neither a right nor a
     * wrong answer for a question.
     */
    private long studentCount = 0;

    /**
     * Inputs handed to ItemAnalyzer. buildStudentStats and buildQuestionStats append one entry per
     * student and one per question.
     */
    private List<SModel> sModels = new ArrayList<>();
    private List<QModel> qModels = new ArrayList<>();


    /**
     * Set by computeAverage, which only runs when there are questions; while null,
     * updateAverageText shows "-".
     */
    private String averageText;

    /**
     * Sums that updateAllRate builds over every collected question and turns into the overall rate
     * shown in allRateView.
     */
    private long totalRight = 0;
    private long totalWrong = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs before initViews, because extras are applied in onCreate ahead of the view binding, so
     * loadData always sees these filters.
     */
    @AfterExtras
    void readExtras() {
        classId = getIntent().getExtras().getInt("class_id");
        moduleId = getIntent().getExtras().getInt("module_id");
        courseId = getIntent().getExtras().getInt("course_id");
        pressId = getIntent().getExtras().getInt("press_id");
        bookId = getIntent().getExtras().getInt("book_id");
        // Unlike the int filters, the uuid falls back to "1" when the extra is missing.
        ketangUuid = getIntent().getExtras().getString("ketang_uuid", "1");

    }

    @AfterViews
    void initViews() {
        segmentControl.setText("成绩表", "得分率分析", "S-P习题分析", "S-P学生分析");
        segmentControl.setSelectedIndex(0);
        segmentControl.setOnSegmentControlClickListener(this);

        // Loading starts only once the views exist, because the success path writes to allRateView
        // and the tables.
        loadData();
    }

    /**
     * Binds the four panels from data already computed; called only from the success callback.
     */
    private void loadTables() {
        bindStudentList();
        bindRateTable();
        bindQuestionTable();
        bindStudentTable();
    }

    private void loadData() {
        showProgress("", "正在生成报告，请稍后...");

        // The queries and the analysis run inside a Single; any exception is printed and passed to
        // onError, so the progress dialog still closes.
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                try {
                    // Students whose Sequence_no is 0 are excluded, so they get neither a score
                    // cell nor an S-P row and do not count in studentCount.
                    students = DbUtil.getStudentService().queryBuilder()
                            .where(StudentModelDao.Properties.Class_id.eq(classId))
                            .where(StudentModelDao.Properties.Sequence_no.notEq(0))
                            .build().list();
                    studentCount = students.size();
                    // For moduleId 7 or 8 the Create_time filter is the fixed value "1"; otherwise
                    // answers and questions must carry today's date from Utils.getCurrentDate, and
                    // records from other days are left out.
                    String currentDate = (moduleId == 7 || moduleId == 8) ? "1" : Utils.getCurrentDate();
                    studentAnswers = DbUtil.getStudentAnswerService().queryBuilder()
                            .where(StudentAnswerModelDao.Properties.Class_id.eq(classId))
                            .where(StudentAnswerModelDao.Properties.Module_id.eq(moduleId))
                            .where(StudentAnswerModelDao.Properties.Course_id.eq(courseId))
                            .where(StudentAnswerModelDao.Properties.Book_id.eq(bookId))
                            .where(StudentAnswerModelDao.Properties.Press_id.eq(pressId))
                            .where(StudentAnswerModelDao.Properties.Ketang_uuid.eq(ketangUuid))
                            .where(StudentAnswerModelDao.Properties.Create_time.eq(currentDate))
                            .build().list();

                    // Each collected question becomes one row in the rate table and the S-P
                    // question table.
                    questionCollects = DbUtil.getQuestionCollectService().queryBuilder()
                            .where(QuestionCollectModelDao.Properties.Class_id.eq(classId))
                            .where(QuestionCollectModelDao.Properties.Course_id.eq(courseId))
                            .where(QuestionCollectModelDao.Properties.Press_id.eq(pressId))
                            .where(QuestionCollectModelDao.Properties.Book_id.eq(bookId))
                            .where(QuestionCollectModelDao.Properties.Ketang_uuid.eq(ketangUuid))
                            .where(QuestionCollectModelDao.Properties.Module_id.eq(moduleId))
                            .where(QuestionCollectModelDao.Properties.Create_time.eq(currentDate))
                            .build().list();

                    // Order matters here. Both builders fill sModels and qModels, which must be
                    // complete before they are handed to ItemAnalyzer. Their findSp lookups also run
                    // before analyzeItems, so the attach methods repeat them afterwards.
                    studentStats = buildStudentStats();
                    questionStats = buildQuestionStats();
                    // ItemAnalyzer takes its input through static fields, so all three must be set
                    // before analyzeItems runs.
                    ItemAnalyzer.answers = studentAnswers;
                    ItemAnalyzer.sModels = sModels;
                    ItemAnalyzer.qModels = qModels;
                    ItemAnalyzer.analyzeItems();
                    // The emitted string only signals completion; finishLoading does not use its
                    // value.
                    emitter.onSuccess("success");
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String value) {
                        finishLoading(value);
                    }

                    void finishLoading(String status) {
                        // The overall rate is set first, then the tables; both read the fields
                        // filled in the background step.
                        dismissProgressDialog();
                        updateAllRate();

                        loadTables();
                    }


                    @Override
                    public void onError(Throwable e) {
                        // On failure only the dialog is closed; the rate view and the tables are
                        // left unbound.
                        dismissProgressDialog();
                    }
                });

    }

    /**
     * Builds one score cell per student, with the score from sumStudentScore matched on Student_id
     * as a string, and shows the cells in a two-column grid. With no students the adapter is never
     * set and the list stays empty.
     */
    private void bindStudentList() {
        List<ScoreItem> items = new ArrayList<>();
        for (StudentDbModel student : students) {
            String score = sumStudentScore("" + student.getStudent_id());
            items.add(new ScoreItem()
                    .withName(student.getName())
                    .withScore(score)
                    .withSequenceNo(student.getSequence_no()));
        }

        if (items.isEmpty()) {
            return;
        }

        studentScoreList.setAdapter(new BaseAdapter() {
            @Override
            public int getViewType(int position) {
                return R.layout.item_student_score;
            }

            @Override
            public void onBindItem(BaseViewHolder holder, int position) {
                TextView nameView = (TextView) holder.findView(R.id.tvStudentName);
                TextView scoreView = (TextView) holder.findView(R.id.tvStudentScore);

                // An empty name, or a student with no scored answers, shows "--".
                nameView.setText(textOrDash(items.get(position).getName()));
                scoreView.setText(textOrDash(items.get(position).getScore()));
            }

            private String textOrDash(String text) {
                return TextUtils.isEmpty(text) ? "--" : text;
            }

            @Override
            public int getItemCount() {
                return items.size();
            }

            @Override
            public boolean isClickEnabled() {
                return false;
            }
        });

        studentScoreList.setLayoutManager(new GridLayoutManager(this, 2));
    }

    /**
     * Fills the score-rate table with one row per question. moduleId 7 or 8 drops the column for
     * students with no counted answer. computeAverage runs only when there are questions.
     */
    private void bindRateTable() {
        rateTable.clear().setMode(NormalTableView.TableMode.Normal);
        if (moduleId == 7 || moduleId == 8) {
            rateTable.addHeader(new String[]{"题目", "平均分", "得分率"});
            if (!questionStats.isEmpty()) {
                for (SPQuesionModel model : questionStats) {
                    rateTable.addRow(model.getQuestionNum(), model.getAverage(), model.getDefenRate());
                }
                computeAverage();
            }
        } else {
            rateTable.addHeader(new String[]{"题目", "未统计", "平均分", "得分率"});

            if (!questionStats.isEmpty()) {
                for (SPQuesionModel model : questionStats) {
                    // getStatistics holds studentCount minus the right and wrong answers for the
                    // question; for example, 40 students with 30 right and 6 wrong gives "4人".
                    rateTable.addRow(model.getQuestionNum(), model.getStatistics() + "人", model.getAverage(), model.getDefenRate());
                }
                computeAverage();
            }
        }

        rateTable.refresh();
    }

    private void bindQuestionTable() {

        questionTable.clear().setMode(NormalTableView.TableMode.Normal);
        questionTable
                .addHeader(new String[]{"题目", "正答率", "注意系数", "所属区域", "习题类型"})
                .setColumnWeights(new int[]{1, 1, 1, 1, 3});

        // Runs before the rows are read, so each row carries the SpModel from the finished
        // analysis.
        attachQuestionModels();

        if (!questionStats.isEmpty()) {
            for (SPQuesionModel model : questionStats) {
                SpModel spModel = null;
                // An empty correct rate means the question had no right or wrong answers, so its
                // three S-P columns are left blank even if an SpModel exists.
                if (!TextUtils.isEmpty(model.getCorrectRate())) {
                    spModel = model.getSpModel();
                }
                questionTable.addRow(model.getQuestionNum(),
                        model.getCorrectRate(),
                        spModel == null ? "" : ("" + spModel.getRatio()),
                        spModel == null ? "" : spModel.getRegion(),
                        spModel == null ? "" : spModel.getSpNote());
            }
        }

        questionTable.refresh();
    }

    /**
     * Per-student counterpart of the question table; the fifth column, holding the S-P note, gets
     * three times the weight of each other column.
     */
    private void bindStudentTable() {
        studentTable.clear()
                .setMode(NormalTableView.TableMode.Normal)
                .addHeader(new String[]{"姓名", "正答率", "注意系数", "所属区域", "学习类型"})
                .setColumnWeights(new int[]{1, 1, 1, 1, 3});

        attachStudentModels();

        if (!studentStats.isEmpty()) {
            for (SPStudentModel model : studentStats) {
                SpModel spModel = null;
                // An empty right rate means countStudentRight counted no answers for this student,
                // so the S-P columns stay blank.
                if (!TextUtils.isEmpty(model.getRightRate())) {
                    spModel = model.getSpModel();
                }
                studentTable.addRow(model.getStudentName(),
                        model.getRightRate(),
                        spModel == null ? "" : ("" + spModel.getRatio()),
                        spModel == null ? "" : spModel.getRegion(),
                        spModel == null ? "" : spModel.getSpNote());
            }
        }

        studentTable.refresh();
    }

    /**
     * Score cell for the student grid, filled through chained with-setters.
     */
    class ScoreItem {
        private String name;
        private String score;
        private String sequenceNo;

        public String getName() {
            return name;
        }

        public ScoreItem withName(String name) {
            this.name = name;
            return this;
        }

        public String getScore() {
            return score;
        }

        public ScoreItem withScore(String score) {
            this.score = score;
            return this;
        }

        public ScoreItem withSequenceNo(String sequenceNo) {
            this.sequenceNo = sequenceNo;
            return this;
        }
    }

    /**
     * 计算平均分
     */
    private void computeAverage() {
        // Averages the total score over distinct students. Each answer that has a score and a code
        // other than 2 adds its score, and each distinct Sequence_no counts once. For example,
        // scores 3 and 5 from one student and 4 from another give 12 / 2 = 6, passed through
        // Utils.roundDown2. With no such answers averageText is empty.
        List<String> sequenceNos = new ArrayList<>();
        double totalScore = 0.0;
        if (studentAnswers == null || studentAnswers.size() == 0) {
        } else {
            for (int i = 0; i < studentAnswers.size(); i++) {
                if (!TextUtils.isEmpty(studentAnswers.get(i).getScore()) && studentAnswers.get(i).getRight() != 2) {
                    totalScore += Double.parseDouble(studentAnswers.get(i).getScore());
                    if (!sequenceNos.contains(studentAnswers.get(i).getSequence_no())) {
                        sequenceNos.add(studentAnswers.get(i).getSequence_no());
                    }
                }
            }
        }
        try {
            if (sequenceNos.size() == 0) {
                averageText = "";
            } else {
                double divid = (double) sequenceNos.size();
                double average = totalScore / divid;
                averageText = String.valueOf(Utils.roundDown2(average));
            }
        } catch (Exception e) {
            averageText = "";
        }
    }

    /**
     * Builds one row per collected question. It also appends the QModel that ItemAnalyzer reads, so
     * it must run before analyzeItems.
     */
    private List<SPQuesionModel> buildQuestionStats() {
        List<SPQuesionModel> models = new ArrayList<>();
        if (questionCollects == null || questionCollects.size() == 0) {
        } else {
            for (QuestionCollectModel item : questionCollects) {
                SPQuesionModel model = new SPQuesionModel();
                model.setQuestionNum("" + item.getNumber());
                // Index 0 counts right answers (code 1) and index 1 counts wrong answers (code 0);
                // each call rescans every answer.
                long accuracyNum = countQuestionAnswers(item.getUuid())[0];
                long errorNum = countQuestionAnswers(item.getUuid())[1];

                model.setAccuracyNum(String.valueOf(accuracyNum));
                model.setErrormNum(String.valueOf(errorNum));
                model.setUuid(item.getUuid());

                // correctRate stays 0 unless the question has at least one right answer. It is the
                // fraction passed to ItemAnalyzer, while the row shows the formatted percent; for
                // example, 30 right of 36 gives 0.833.
                double correctRate = 0;
                if (accuracyNum == 0 && errorNum == 0) {
                    model.setCorrectRate("");
                } else if (accuracyNum == 0 && errorNum != 0) {
                    model.setCorrectRate("0%");
                } else {
                    correctRate = (double) accuracyNum / (double) (accuracyNum + errorNum);
                    model.setCorrectRate(
                            Utils.formatPercent(accuracyNum, (accuracyNum + errorNum))
                    );
                }
                // The score rate comes straight from the stored question record, not from the
                // answers.
                model.setDefenRate(item.getRight_rate());
                model.setStatistics(String.valueOf(studentCount - accuracyNum - errorNum));
                model.setSpModel(ItemAnalyzer.findSpByUuid(item.getUuid()));

                model.setAverage(averageScore(item.getUuid()));
                models.add(model);
                // QModels are appended in the same order as the rows and keyed by uuid, which
                // findSpByUuid later uses.
                qModels.add(new QModel(item.getUuid(), correctRate, accuracyNum));
            }
        }

        return models;
    }

    /**
     * Replaces each question row's SpModel with the result of findSpByUuid for its uuid.
     */
    private void attachQuestionModels() {
        for (int i = 0; i < questionStats.size(); i++) {
            questionStats.get(i).setSpModel(ItemAnalyzer.findSpByUuid(questionStats.get(i).getUuid()));
        }
    }

    /**
     * Looks up each student's SpModel by Sequence_no, the same key its SModel carries.
     */
    private void attachStudentModels() {
        for (int i = 0; i < studentStats.size(); i++) {
            studentStats.get(i).setSpModel(ItemAnalyzer.findSpBySequenceNo(studentStats.get(i).getSequence_no()));
        }
    }

    /**
     * Adds right and wrong answers over all collected questions into totalRight and totalWrong. It
     * then shows "--" when there are no answers, "0%" when there are only wrong ones, and
     * otherwise right over right plus wrong; for example, 90 right and 30 wrong gives the percent
     * of 90/120.
     */
    private void updateAllRate() {
        if (questionCollects == null || questionCollects.size() == 0) {
        } else {
            for (QuestionCollectModel item : questionCollects) {
                long accuracyNum = countQuestionAnswers(item.getUuid())[0];
                long errorNum = countQuestionAnswers(item.getUuid())[1];

                totalRight += accuracyNum;
                totalWrong += errorNum;
            }
        }

        if (totalRight == 0 && totalWrong == 0) {
            allRateView.setText("--");
        } else if (totalRight == 0 && totalWrong != 0) {
            allRateView.setText("0%");
        } else {
            allRateView.setText(Utils.formatPercent(totalRight, (totalRight + totalWrong)));
        }
    }

    /**
     * Builds one row per student. It also appends the SModel that ItemAnalyzer reads.
     */
    private List<SPStudentModel> buildStudentStats() {
        List<SPStudentModel> models = new ArrayList<>();

        if (students == null || students.size() == 0) {
        } else {
            for (StudentDbModel item : students) {
                SPStudentModel model = new SPStudentModel();
                model.setStudentName(item.getName());

                // right holds index 1, the number of answers counted, and accuracy holds index 0,
                // the right ones. The rate is accuracy over right, so 3 of 4 gives 75%.
                long right = countStudentRight(item.getSequence_no())[1];
                long accuracy = countStudentRight(item.getSequence_no())[0];
                model.setClass_id(item.getClass_id());
                model.setSequence_no(item.getSequence_no());

                double correctRate = 0;
                // No counted answers leaves the rate and the count empty, which later blanks the
                // S-P columns.
                if (right == 0 && accuracy == 0) {
                    model.setRightRate("");
                    model.setRightNum("");
                } else if (right != 0 && accuracy == 0) {
                    model.setRightRate("0%");
                    model.setRightNum(String.valueOf(0));
                    // accuracy is 0 in this branch, so the stored rate is 0.
                    model.setRight_rate_d(accuracy / right);
                } else {
                    correctRate = (double) accuracy / (double) (right);
                    model.setRightRate(Utils.formatPercent(accuracy, right));
                    model.setRightNum(String.valueOf(accuracy));
                }

                model.setSpModel(ItemAnalyzer.findSpBySequenceNo(item.getSequence_no()));
                models.add(model);
                // The SModel carries the same Sequence_no that attachStudentModels later passes to
                // findSpBySequenceNo.
                sModels.add(new SModel(item.getSequence_no(), correctRate, accuracy));
            }
        }

        return models;
    }

    /**
     * Returns {right answers, counted answers} for one Sequence_no. Codes 3 and 2 are skipped,
     * code 1 adds to both counts, and any other code adds only to the total.
     */
    private int[] countStudentRight(String sequence_no) {
        int[] rets = {0, 0};

        if (studentAnswers == null || studentAnswers.size() == 0) {
            return rets;
        }

        for (int i = 0; i < studentAnswers.size(); i++) {
            if (studentAnswers.get(i).getSequence_no().equals(sequence_no)) {
                if (studentAnswers.get(i).getRight() == 3) {
                    continue;
                }

                if (studentAnswers.get(i).getRight() == 2) {
                    continue;
                }

                if (studentAnswers.get(i).getRight() == 1) {
                    rets[0]++;
                }
                rets[1]++;
            }
        }

        return rets;
    }

    /**
     * Returns "" when the student has no scored answer outside code 2, so the grid shows "--". A
     * student whose scores are all 0 still shows "0.0".
     */
    private String sumStudentScore(String student_id) {
        String score = "";

        if (studentAnswers == null || studentAnswers.size() == 0) {
            return score;
        }
        double sum = 0;
        boolean flage = false;
        for (int i = 0; i < studentAnswers.size(); i++) {
            if (studentAnswers.get(i).getStudent_id().equals(student_id)) {
                if (studentAnswers.get(i).getRight() == 2) {
                    continue;
                }

                if (!TextUtils.isEmpty(studentAnswers.get(i).getScore())) {
                    flage = true;
                    sum += Double.parseDouble(studentAnswers.get(i).getScore());
                }
            }
        }
        if (!flage) {
            score = "";
        } else {
            score = String.valueOf(sum);
        }

        return score;
    }

    /**
     * Mean score for one question over the answers that have a score and a code other than 2,
     * rounded by Utils.roundHalfUp2; returns "" when no answers are stored at all.
     */
    private String averageScore(String uuid) {
        String scoreAver = "";
        if (studentAnswers == null || studentAnswers.size() == 0) {
        } else {
            double averScore = 0;
            int count = 0;
            for (int i = 0; i < studentAnswers.size(); i++) {
                if (studentAnswers.get(i).getUuid().equals(uuid) && !TextUtils.isEmpty(studentAnswers.get(i).getScore())) {
                    if (studentAnswers.get(i).getRight() == 2) {
                        continue;
                    }
                    averScore += Double.parseDouble(studentAnswers.get(i).getScore());
                    count++;
                }
            }
            try {
                double average = averScore / (double) count;
                scoreAver = String.valueOf(Utils.roundHalfUp2(average));
            } catch (Exception e) {

            }

        }
        return scoreAver;
    }

    /**
     * Returns {code 1 count, code 0 count} for one question uuid. Answers with any other code land
     * in neither count, so they add to the not-counted figure derived from studentCount.
     */
    private int[] countQuestionAnswers(String uuid) {
        int[] rets = {0, 0};

        if (studentAnswers == null || studentAnswers.size() == 0) {
            return rets;
        }

        for (int i = 0; i < studentAnswers.size(); i++) {
            if (studentAnswers.get(i).getUuid().equals(uuid)) {
                if (studentAnswers.get(i).getRight() == 1) {
                    rets[0]++;
                } else if (studentAnswers.get(i).getRight() == 0) {
                    rets[1]++;
                }
            }
        }

        return rets;
    }

    /**
     * The switch matches the back button, the only view this click handler is attached to.
     */
    @Click(R.id.tab_topbar_back)
    void onBackClick(View view) {
        switch (view.getId()) {
            case R.id.tab_topbar_back:
                finish();
                break;
        }
    }

    @Override
    public void onSegmentControlClick(int index) {
        switch (index) {
            case 0:
                rateContainer.setVisibility(View.VISIBLE);
                averageContainer.setVisibility(View.GONE);
                questionContainer.setVisibility(View.GONE);
                studentContainer.setVisibility(View.GONE);
                break;
            case 1:
                rateContainer.setVisibility(View.GONE);
                averageContainer.setVisibility(View.VISIBLE);
                questionContainer.setVisibility(View.GONE);
                studentContainer.setVisibility(View.GONE);

                updateAverageText();
                break;
            case 2:
                rateContainer.setVisibility(View.GONE);
                averageContainer.setVisibility(View.GONE);
                questionContainer.setVisibility(View.VISIBLE);
                studentContainer.setVisibility(View.GONE);
                break;
            case 3:
                rateContainer.setVisibility(View.GONE);
                averageContainer.setVisibility(View.GONE);
                questionContainer.setVisibility(View.GONE);
                studentContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Shows "-" when averageText is null, empty or exactly "0"; otherwise the value followed by
     * "分".
     */
    private void updateAverageText() {
        averageView.setText("本次考试平均分："
                + ((TextUtils.isEmpty(averageText) || averageText.equals("0")) ? "-" : averageText + "分"));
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
