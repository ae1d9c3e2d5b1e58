/*
 * Builds a classroom answer report for one class, module, course, press, book and classroom id
 * taken from the intent. Once the views exist, loadData queries the students, their answers and
 * the question list on an IO thread. It turns them into per-student and per-question rate rows,
 * then runs ItemAnalyzer on the shared lists. Back on the main thread it fills a name-by-question
 * grid, an overall correct rate and two S-P tables; for module 9 it also fills a list of students
 * who have not finished. A segment control then shows one of these views at a time. The list
 * fields are written by the background task and read on the main thread only after it succeeds.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.R;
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
import cn.alvarel.k12cloudslv1.widget.flowlayout.FlowLayout;
import cn.alvarel.k12cloudslv1.widget.flowlayout.TagAdapter;
import cn.alvarel.k12cloudslv1.widget.flowlayout.TagFlowLayout;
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
 * The annotation binds the layout and view fields, and it runs loadExtras before setupViews, so
 * the ids are set by the time loadData builds its queries.
 */
@EActivity(R.layout.activity_ketang_analy)
public class KeTangAnalyActivity extends BaseActivity
    implements SegmentControl.OnSegmentControlClickListener
{

    /**
     * The views are bound by id once the layout is set; they are null before setupViews runs.
     */
    @ViewById(R.id.scrollable_panel)
    ScrollablePanel scrollablePanel;
    @ViewById(R.id.tab_topbar_middle)
    SegmentControl segmentControl;
    @ViewById(R.id.tableView)
    NormalTableView questionTable;
    @ViewById(R.id.tableView2)
    NormalTableView studentTable;
    @ViewById(R.id.daoxue_unfinish_recycler)
    TagFlowLayout unfinishedTagLayout;
    @ViewById(R.id.scrollView1)
    ScrollView firstScrollView;
    @ViewById(R.id.scrollView2)
    ScrollView secondScrollView;
    @ViewById(R.id.tvAllRate)
    TextView allRateText;
    @ViewById(R.id.llSPquestion)
    LinearLayout spQuestionLayout;
    /**
     * These ids are read from the intent in loadExtras; a missing int key leaves the value at 0.
     */
    private int classId;
    private int moduleId;
    private int courseId;
    private int pressId;
    private int bookId;
    /**
     * These are filled inside loadData's background task and stay null until it runs; the
     * main-thread methods read them only from onSuccess.
     */
    private List<StudentDbModel> students;
    private List<StudentAnswerModel> studentAnswers;
    private List<QuestionCollectModel> questionCollects;
    private List<SPStudentModel> spStudents;
    private List<SPQuesionModel> spQuestions;
    /**
     * A missing ketang_uuid extra falls back to this same default, and the value is used as an
     * exact-match filter in both queries.
     */
    private String ketangUuid = "1";
    private long studentCount = 0L;
    /**
     * These accumulate one entry per student and one per question while the SP lists are built,
     * and they are handed by reference to ItemAnalyzer.
     */
    private List<SModel> studentStats = new ArrayList<>();
    private List<QModel> questionStats = new ArrayList<>();
    /**
     * These are running totals added to by updateAllRate; nothing resets them.
     */
    private long totalCorrect = 0L;
    private long totalWrong = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterExtras
    void loadExtras() {
        // Bundle.getInt returns 0 for an absent key, so a missing id filters for id 0.
        classId = getIntent().getExtras().getInt("class_id");
        moduleId = getIntent().getExtras().getInt("module_id");
        courseId = getIntent().getExtras().getInt("course_id");
        pressId = getIntent().getExtras().getInt("press_id");
        bookId = getIntent().getExtras().getInt("book_id");
        ketangUuid = getIntent().getExtras().getString("ketang_uuid", "1");
    }

    @AfterViews
    void setupViews() {
        // Only module 9 gets a fourth segment. It matches case 3 in onSegmentControlClick(), which shows the
        // unfinished-names list.
        if (moduleId == 9) {
            segmentControl.setText("\u5b66\u751f\u4f5c\u7b54\u8be6\u60c5", "S-P\u4e60\u9898\u5206\u6790", "S-P\u5b66\u751f\u5206\u6790", "\u672a\u5b8c\u6210\u540d\u5355");
        } else {
            segmentControl.setText("\u5b66\u751f\u4f5c\u7b54\u8be6\u60c5", "S-P\u4e60\u9898\u5206\u6790", "S-P\u5b66\u751f\u5206\u6790");
        }
        // Segment 0 is the answer grid, the same view case 0 of onSegmentControlClick shows.
        segmentControl.setSelectedIndex(0);
        segmentControl.setOnSegmentControlClickListener(this);
        // The load starts only after the listener is set and the views are bound, because its
        // success path writes into those views.
        loadData();
    }

    /**
     * The tables need spQuestions and spStudents from the background task, so this runs only from
     * onSuccess.
     */
    private void renderTables() {
        fillQuestionTable();
        fillStudentTable();
        if (moduleId == 9) {
            showUnfinishedNames();
        }
    }

    private void loadData() {
        // The dialog is dismissed on both the success and the error path.
        showProgress("", "\u6b63\u5728\u751f\u6210\u62a5\u544a\uFF0C\u8BF7\u7A0D\u540E...");
        Single.create(new SingleOnSubscribe<String>() {

            @Override
            public void subscribe(SingleEmitter<String> emitter)
                throws Exception
            {
                try {
                    // Students with sequence number 0 are excluded, so they appear in no grid row,
                    // table or unfinished list.
                    students = DbUtil.getStudentService().queryBuilder()
                        .where(StudentModelDao.Properties.Class_id.eq(Integer.valueOf(classId)))
                        .where(StudentModelDao.Properties.Sequence_no.notEq(Integer.valueOf(0))).build().list();
                    // This count is later used to work out, for each question, how many students
                    // left it unanswered.
                    studentCount = students.size();
                    String createTime;
                    // Modules 7, 8 and 9 match records whose create time is the fixed value "1";
                    // other modules get a value derived from the module id.
                    if ((moduleId == 7) || (moduleId == 8) || (moduleId == 9)) {
                        createTime = "1";
                    } else {
                        createTime = Utils.resolveDateParam(moduleId);
                    }
                    // The answers query excludes every record whose right flag is 2, so no count
                    // in this class ever sees such a record.
                    studentAnswers = DbUtil.getStudentAnswerService().queryBuilder()
                        .where(StudentAnswerModelDao.Properties.Class_id.eq(Integer.valueOf(classId)))
                        .where(StudentAnswerModelDao.Properties.Module_id.eq(Integer.valueOf(moduleId)))
                        .where(StudentAnswerModelDao.Properties.Course_id.eq(Integer.valueOf(courseId)))
                        .where(StudentAnswerModelDao.Properties.Book_id.eq(Integer.valueOf(bookId)))
                        .where(StudentAnswerModelDao.Properties.Press_id.eq(Integer.valueOf(pressId)))
                        .where(StudentAnswerModelDao.Properties.Ketang_uuid.eq(ketangUuid))
                        .where(StudentAnswerModelDao.Properties.Create_time.eq(createTime))
                        .where(StudentAnswerModelDao.Properties.Right.notEq(Integer.valueOf(2))).build().list();
                    // The question list uses the same filters as the answers, but without a
                    // right-flag filter. Its order sets the grid's column order.
                    questionCollects = DbUtil.getQuestionCollectService().queryBuilder()
                        .where(QuestionCollectModelDao.Properties.Class_id.eq(Integer.valueOf(classId)))
                        .where(QuestionCollectModelDao.Properties.Course_id.eq(Integer.valueOf(courseId)))
                        .where(QuestionCollectModelDao.Properties.Press_id.eq(Integer.valueOf(pressId)))
                        .where(QuestionCollectModelDao.Properties.Book_id.eq(Integer.valueOf(bookId)))
                        .where(QuestionCollectModelDao.Properties.Module_id.eq(Integer.valueOf(moduleId)))
                        .where(QuestionCollectModelDao.Properties.Ketang_uuid.eq(ketangUuid))
                        .where(QuestionCollectModelDao.Properties.Create_time.eq(createTime)).build().list();
                    // Both build steps must run before analyzeItems, because they fill
                    // studentStats and questionStats. The SP models they attach come from
                    // ItemAnalyzer before this run, which is why fillQuestionTable and
                    // fillStudentTable attach them again.
                    spStudents = buildSpStudents();
                    spQuestions = buildSpQuestions();
                    // ItemAnalyzer works on static fields, so these three assignments must come
                    // before analyzeItems.
                    ItemAnalyzer.answers = studentAnswers;
                    ItemAnalyzer.sModels = studentStats;
                    ItemAnalyzer.qModels = questionStats;
                    ItemAnalyzer.analyzeItems();
                    // The emitted string only signals completion; onSuccess ignores its value.
                    emitter.onSuccess("success");
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure only the dialog is closed, and the grid, tables and rate text
                    // stay as the layout left them.
                    emitter.onError(e);
                }
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<String>() {

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(String result) {
                dismissProgressDialog();
                setupPanel();
                updateAllRate();
                renderTables();
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
            }
        });
    }

    private void showUnfinishedNames() {
        // A student counts as unfinished when their number of answer records differs from the
        // question count. For example, with 5 questions a student with 3 records is listed, and so
        // is one with 6 records. Students with the same name are listed separately.
        List<String> unfinishedNames = new ArrayList();
        for (int i = 0; i < students.size(); i++) {
            if (countAnswersBySequence(students.get(i).getSequence_no()) != questionCollects.size()) {
                unfinishedNames.add(students.get(i).getName());
            }
        }
        setUnfinishedAdapter(unfinishedNames);
    }

    private void setUnfinishedAdapter(final List<String> unfinishedNames) {
        // Each name is inflated from item_collect_name into its own TextView tag.
        unfinishedTagLayout.setAdapter(new TagAdapter<String>(unfinishedNames) {

            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(KeTangAnalyActivity.this).inflate(R.layout.item_collect_name, unfinishedTagLayout, false);
                tv.setText(s);
                tv.setBackgroundResource(R.drawable.item_stroke_bg);
                tv.setTextColor(ContextCompat.getColor(KeTangAnalyActivity.this, R.color._4a4a4a));
                return tv;
            }
        });
    }

    private int countAnswersBySequence(String sequenceNo) {
        // This counts every answer record for the student, right or not.
        int result = 0;
        for (int i = 0; i < studentAnswers.size(); i++) {
            if (studentAnswers.get(i).getSequence_no().equals(sequenceNo)) {
                result++;
            }
        }
        return result;
    }

    private StudentAnswerModel findAnswer(String sequenceNo, String uuid) {
        // This is a linear scan that returns the first record matching both the student and the
        // question, or null when there is none.
        if ((studentAnswers == null) || (studentAnswers.size() == 0)) {
            return null;
        }
        for (int i = 0; i < studentAnswers.size(); i++) {
            if ((studentAnswers.get(i).getSequence_no().equals(sequenceNo)) && (studentAnswers.get(i).getUuid().equals(uuid))) {
                return (StudentAnswerModel) studentAnswers.get(i);
            }
        }
        return null;
    }

    private void setupPanel() {
        // The left items follow the order of students, and buildRows walks the students in the
        // same order, so each grid row lines up with its name.
        scrollablePanel.setPanelAdapter(new ScrollablePanelAdapter(this).setTitles(new String[] {
            "\u59d3\u540d", "\u9898\u53f7"
        }).setLeftItems(studentNames()).setTopItems(questionHeaders()).setContents(buildRows()));
    }

    private void fillQuestionTable() {
        // Clearing first drops any earlier rows. The weights make the last, descriptive column
        // three times wider than each of the others.
        questionTable.clear().setMode(NormalTableView.TableMode.Normal);
        questionTable.addHeader(new String[] {
            "\u9898\u76ee", "\u6b63\u7b54\u7387", "\u6CE8\u610F\u7CFB\u6570", "\u6240\u5C5E\u533A\u57DF", "\u4E60\u9898\u7C7B\u578B"
        }).setColumnWeights(new int[] {
            1, 1, 1, 1, 3
        });
        // This re-fetches the SP models now that analyzeItems has run, replacing the ones attached
        // in buildSpQuestions.
        attachQuestionSpModels();
        if (!spQuestions.isEmpty()) {
            for (SPQuesionModel m : spQuestions) {
                SpModel spModel = null;
                // An empty rate means the question had no answers at all, and its SP columns are
                // then left blank.
                if (!TextUtils.isEmpty(m.getCorrectRate())) {
                    spModel = m.getSpModel();
                }
                questionTable.addRow(new String[] {
                    m.getQuestionNum(), m.getCorrectRate(), spModel == null ? "" : (new StringBuilder()).append("").append(spModel.getRatio()).toString(), spModel == null ? "" : spModel.getRegion(), spModel == null ? "" : spModel.getSpNote()
                });
            }
        }
        // The added rows are not drawn until refresh is called.
        questionTable.refresh();
    }

    private void fillStudentTable() {
        studentTable.clear().setMode(NormalTableView.TableMode.Normal).addHeader(new String[] {
            "\u59d3\u540d", "\u6b63\u7b54\u7387", "\u6CE8\u610F\u7CFB\u6570", "\u6240\u5C5E\u533A\u57DF", "\u5B66\u4E60\u7C7B\u578B"
        }).setColumnWeights(new int[] {
            1, 1, 1, 1, 3
        });
        // Like the question table, this re-attaches the SP models from the finished analysis.
        attachStudentSpModels();
        if (!spStudents.isEmpty()) {
            for (SPStudentModel m : spStudents) {
                SpModel spModel = null;
                // A student with no answer records has an empty rate, so their three SP columns
                // are blank.
                if (!TextUtils.isEmpty(m.getRightRate())) {
                    spModel = m.getSpModel();
                }
                studentTable.addRow(new String[] {
                    m.getStudentName(), m.getRightRate(), spModel == null ? "" : (new StringBuilder()).append("").append(spModel.getRatio()).toString(), spModel == null ? "" : spModel.getRegion(), spModel == null ? "" : spModel.getSpNote()
                });
            }
        }
        studentTable.refresh();
    }

    private List<SPQuesionModel> buildSpQuestions() {
        // For each question, the answers are split by countByUuid into right (flag 1) and wrong
        // (any other flag). For example, 3 right and 1 wrong gives rate 0.75 and formatPercent(3,
        // 4). No answers gives empty texts and rate 0, while only wrong answers gives "0%" and
        // rate 0.
        List<SPQuesionModel> data = new ArrayList<SPQuesionModel>();

        if ((questionCollects == null) || (questionCollects.size() == 0)) {
            return data;
        }
        for (QuestionCollectModel m : questionCollects) {
            SPQuesionModel s = new SPQuesionModel();
            s.setQuestionNum((new StringBuilder()).append("").append(m.getNumber()).toString());
            long rightCount = countByUuid(m.getUuid())[0];
            long wrongCount = countByUuid(m.getUuid())[1];
            s.setErrormNum(String.valueOf(wrongCount));
            s.setUuid(m.getUuid());
            double rate = 0;
            if ((rightCount == 0) && (wrongCount == 0)) {
                s.setCorrectRate("");
                s.setAccuracyNum("");
            } else if ((rightCount == 0) && (wrongCount != 0)) {
                s.setCorrectRate("0%");
                s.setAccuracyNum("0\u4EBA");
            } else {
                rate = (double) (rightCount) / (double) (rightCount + wrongCount);
                s.setCorrectRate(Utils.formatPercent(rightCount, rightCount + wrongCount));
                s.setAccuracyNum((new StringBuilder()).append(String.valueOf(rightCount)).append("\u4EBA").toString());
            }
            // The unanswered count is the number of students minus the answer records for the
            // question; for example, 30 students with 20 right and 5 wrong gives "5".
            s.setStatistics((new StringBuilder()).append("").append(studentCount - rightCount - wrongCount).toString());
            s.setSpModel(ItemAnalyzer.findSpByUuid(m.getUuid()));
            data.add(s);
            // The rate stored for analysis stays 0 in both no-right branches.
            questionStats.add(new QModel(m.getUuid(), rate, rightCount));
        }

        return data;
    }

    private void attachQuestionSpModels() {
        // This relies on analyzeItems having run, so ItemAnalyzer can return this question's SP
        // model by uuid.
        for (int i = 0; i < spQuestions.size(); i++) {
            spQuestions.get(i).setSpModel(ItemAnalyzer.findSpByUuid(spQuestions.get(i).getUuid()));
        }
    }

    private void attachStudentSpModels() {
        for (int i = 0; i < spStudents.size(); i++) {
            // The lookup is by sequence number, the same key the student stats were stored with.
            spStudents.get(i).setSpModel(ItemAnalyzer.findSpBySequenceNo(spStudents.get(i).getSequence_no()));
        }
    }

    /**
     * Sums right and wrong answers over all questions. For example, 12 right and 4 wrong gives
     * formatPercent(12, 16). The totals are fields and are only ever added to.
     */
    private void updateAllRate() {
        if ((questionCollects != null) && (questionCollects.size() != 0)) {
            for (QuestionCollectModel m : questionCollects) {
                // countByUuid treats every right flag other than 1 as wrong, so both totals count
                // each answer record once.
                totalCorrect += countByUuid(m.getUuid())[0];
                totalWrong += countByUuid(m.getUuid())[1];
            }
        }
        if ((totalCorrect == 0) && (totalWrong == 0)) {
            // "--" means there are no answers at all, which is different from "0%", where there
            // are only wrong answers.
            allRateText.setText("--");
        } else if ((totalCorrect == 0) && (totalWrong != 0)) {
            allRateText.setText("0%");
        } else {
            allRateText.setText(Utils.formatPercent(totalCorrect, totalCorrect + totalWrong));
        }
    }

    /**
     * One entry per student. Here rightCount is right answers and answeredCount is all answers.
     * For example, 4 of 5 gives rate 0.8. With no answers the rate texts stay empty and the stat rate is 0.
     */
    private List<SPStudentModel> buildSpStudents() {
        List<SPStudentModel> data = new ArrayList<SPStudentModel>();

        if ((students == null) || (students.size() == 0)) {
            return data;
        }
        for (StudentDbModel m : students) {
            SPStudentModel s = new SPStudentModel();
            s.setStudentName(m.getName());
            // With skipRightTwo set to false, index 1 counts every answer record of the student.
            long answeredCount = countRightsBySequence(m.getSequence_no(), false)[1];
            long rightCount = countRightsBySequence(m.getSequence_no(), false)[0];
            s.setClass_id(m.getClass_id());
            s.setSequence_no(m.getSequence_no());
            double rate = 0;
            if ((answeredCount == 0) && (rightCount == 0)) {
                s.setRightRate("");
                s.setRightNum("");
            } else if ((answeredCount != 0) && (rightCount == 0)) {
                s.setRightRate("0%");
                // rightCount is 0 in this branch, so the long division always gives 0.
                s.setRight_rate_d(rightCount / answeredCount);
                s.setRightNum(String.valueOf(rightCount));
            } else {
                rate = (double) (rightCount) / (double) (answeredCount);
                s.setRightRate(Utils.formatPercent(rightCount, answeredCount));
                s.setRightNum(String.valueOf(rightCount));
            }
            // This model comes from before this run's analyzeItems; fillStudentTable attaches a
            // fresh one later.
            s.setSpModel(ItemAnalyzer.findSpBySequenceNo(m.getSequence_no()));
            data.add(s);
            // The stored rate is 0 whenever the student has no right answers.
            studentStats.add(new SModel(m.getSequence_no(), rate, rightCount));
        }
        return data;
    }

    // [0] = answers with right == 1, [1] = all answers (or only those with right != 2 when skipRightTwo)
    private int[] countRightsBySequence(String sequenceNo, boolean skipRightTwo) {
        int[] result = { 0, 0 };
        if ((studentAnswers == null) || (studentAnswers.size() == 0)) {
            return result;
        }
        // A record counts for the student only when its sequence number equals the student's.
        for (int i = 0; i < studentAnswers.size(); i++) {
            if (studentAnswers.get(i).getSequence_no().equals(sequenceNo)) {
                if (studentAnswers.get(i).getRight() == 1) {
                    ++result[0];
                }
                if (skipRightTwo) {
                    if (studentAnswers.get(i).getRight() != 2) {
                        ++result[1];
                    }
                } else {
                    ++result[1];
                }
            }
        }
        return result;
    }

    private int[] countByUuid(String uuid) {
        // Index 0 counts the question's answers with right flag 1, and index 1 counts every other
        // flag value. For example, flags 1, 0, 1 and 3 give {2, 2}.
        int[] result = { 0, 0 };
        int c = 0;
        int w = 0;
        if ((studentAnswers == null) || (studentAnswers.size() == 0)) {
            return result;
        }
        for (int i = 0; i < studentAnswers.size(); i++) {
            if (studentAnswers.get(i).getUuid().equals(uuid)) {
                if (studentAnswers.get(i).getRight() == 1) {
                    ++c;
                } else {
                    ++w;
                }
            }
        }
        result[0] = c;
        result[1] = w;
        return result;
    }

    /**
     * The only id bound here is the back button, which closes the activity.
     */
    @Click(R.id.tab_topbar_back)
    void onBackClick(View view) {
        switch (view.getId()) {
            case R.id.tab_topbar_back:
                finish();
                break;
            default:
                break;
        }
    }

    private List<String> studentNames() {
        // The names keep the order of the students query, matching the grid rows.
        List<String> data = new ArrayList<String>();

        for (int i = 0; i < students.size(); i++) {
            data.add(students.get(i).getName());
        }
        return data;
    }

    private List<String> questionHeaders() {
        // This gives one header per question in query order, then the rate header and a blank.
        // That makes the header count equal columnCount(); with no questions, only the last two
        // headers remain.
        List<String> data = new ArrayList<String>();

        if ((questionCollects != null) && (questionCollects.size() != 0)) {
            for (int i = 0; i < questionCollects.size(); i++) {
                data.add((new StringBuilder()).append("").append(questionCollects.get(i).getNumber()).toString());
            }
        }
        data.add("正确率");
        data.add("");
        return data;
    }

    private List<List<String>> buildRows() {
        // For each student, column j below columnCount()-2 looks up that question's answer, and
        // column columnCount()-2 holds the student's correct rate. For example, with 3 questions
        // columnCount is 5: j from 0 to 2 are answer cells, j 3 is the rate, and j 4 adds a cell
        // only when there are no questions.
        List<List<String>> data = new ArrayList<List<String>>();
        for (int i = 0; i < students.size(); i++) {
            List<String> row = new ArrayList<String>();
            // The right-2 option is on here, so the rate counts only records whose flag is not 2.
            long correct = countRightsBySequence(students.get(i).getSequence_no(), true)[0];
            long all = countRightsBySequence(students.get(i).getSequence_no(), true)[1];
            for (int j = 0; j < columnCount(); j++) {
                if (j == columnCount() - 2) {
                    if ((questionCollects == null) || (questionCollects.size() == 0)) {
                        row.add("");
                    } else if ((all == 0) && (correct == 0)) {
                        row.add("");
                    } else if ((all != 0) && (correct == 0)) {
                        row.add("0%");
                    } else {
                        row.add(Utils.formatPercent(correct, all));
                    }
                } else if ((questionCollects == null) || (questionCollects.size() == 0)) {
                    row.add("");
                } else if ((j != columnCount() - 2) && (j != columnCount() - 1)) {
                    // Column j maps directly onto the j-th question, so the cells follow the order
                    // of the headers.
                    StudentAnswerModel m = findAnswer(students.get(i).getSequence_no(), questionCollects.get(j).getUuid());
                    if (m != null) {
                        // For module 7 the cell is always the raw right flag; other modules pass
                        // through the branch below.
                        if (moduleId == 7) {
                            row.add("" + m.getRight());
                        } else {
                            if ((m.getRight() == 0) && (TextUtils.isEmpty(m.getStu_answer()))) {
                                row.add("0");
                            } else {
                                row.add("" + m.getRight());
                            }
                        }
                    } else {
                        // A question the student has no record for shows as an empty cell.
                        row.add("");
                    }
                }
            }
            data.add(row);
        }
        return data;
    }


    // question columns plus the rate column and a trailing empty column
    private long columnCount() {
        int qCount = questionCollects == null ? 0 : questionCollects.size();
        return (long) (qCount + 2);
    }

    @Override
    public void onSegmentControlClick(int index) {
        switch (index) {
            case 0:
                firstScrollView.setVisibility(View.GONE);
                secondScrollView.setVisibility(View.GONE);
                unfinishedTagLayout.setVisibility(View.GONE);
                scrollablePanel.setVisibility(View.VISIBLE);
                break;
            case 1:
                secondScrollView.setVisibility(View.GONE);
                scrollablePanel.setVisibility(View.GONE);
                unfinishedTagLayout.setVisibility(View.GONE);
                firstScrollView.setVisibility(View.VISIBLE);
                break;
            case 2:
                firstScrollView.setVisibility(View.GONE);
                scrollablePanel.setVisibility(View.GONE);
                unfinishedTagLayout.setVisibility(View.GONE);
                secondScrollView.setVisibility(View.VISIBLE);
                break;
            case 3:
                firstScrollView.setVisibility(View.GONE);
                scrollablePanel.setVisibility(View.GONE);
                secondScrollView.setVisibility(View.GONE);
                unfinishedTagLayout.setVisibility(View.VISIBLE);
                break;
            default:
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
