/*
 * Loads the roster, the collected answers and the question records from the local database on an
 * io thread. It turns them into per-student scores, pass counts and per-question averages, and
 * gives each of four report web views a JavaScript call built from that data. A page is fed only
 * after two things have happened, its own load callback and the arrival of the scripts;
 * pushScripts checks both and sends each script once. The first page's draw result closes the
 * waiting dialog and decides whether the share button shows. The hidden fourth page renders images
 * that are saved and opened in ReportTouPinActivity_, and tapping a score-table row opens
 * StudentAnalysisActivity_ for that student.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.questioncollect.QuestionCollectModel;
import cn.alvarel.k12cloudslv1.db.questioncollect.QuestionCollectModelDao;
import cn.alvarel.k12cloudslv1.db.student.StudentDbModel;
import cn.alvarel.k12cloudslv1.db.student.StudentModelDao;
import cn.alvarel.k12cloudslv1.db.studentanswer.StudentAnswerModel;
import cn.alvarel.k12cloudslv1.db.studentanswer.StudentAnswerModelDao;
import cn.alvarel.k12cloudslv1.response.SPQuesionModel;
import cn.alvarel.k12cloudslv1.response.SPStudentModel;
import cn.alvarel.k12cloudslv1.response.html_model.HtmlWebExamModel;
import cn.alvarel.k12cloudslv1.response.html_model.StudentExamHtmlModel;
import cn.alvarel.k12cloudslv1.utils.AnswerStatistics;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.SharedPrefUtils;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.widget.AnalysisCallback;
import cn.alvarel.k12cloudslv1.widget.AnalysisReportWebView;

import com.sevenheaven.segmentcontrol.SegmentControl;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 考试分析报告：班级考情（含供截图的同一页面）、成绩表、试卷分析三个页签。
 * 数据取自本地采集的答题与题目记录，按分数统计后交给各网页绘制。
 */
@EActivity(R.layout.activity_analy_report)
public class KaoShiAnalyReportActivity extends BaseActivity implements SegmentControl.OnSegmentControlClickListener {

    @ViewById(R.id.tab_middle)
    SegmentControl tabSegment;
    @ViewById(R.id.ivTopRight)
    ImageView topRightImage;
    @ViewById(R.id.web_1)
    AnalysisReportWebView classExamWebView;
    @ViewById(R.id.web_2)
    AnalysisReportWebView scoreTableWebView;
    @ViewById(R.id.web_3)
    AnalysisReportWebView analyseWebView;
    @ViewById(R.id.web_1_1)
    AnalysisReportWebView captureWebView;
    @ViewById(R.id.ll_web_1)
    LinearLayout firstPanel;

    /**
     * Stays "1" when the extra is missing. It narrows both the answer query and the question
     * query.
     */
    private String ketangUuid = "1";
    private int moduleId;
    private int classId;
    private int bookId;
    private int courseId;
    private int pressId;
    /**
     * The full score sets the pass line, the levels and the full_score text. At 0 or below,
     * scoreLevel gives no level.
     */
    private double fullScore;
    private String title;
    /**
     * When true, the share button never shows, even after page 0 draws.
     */
    private boolean isPreview;
    private String examCourse;
    /**
     * readExtras overwrites this with the saved screen_width, or 0 if none is saved. A value of 0
     * makes computeScaleRatio send "0".
     */
    private int screenWidth = 1920;

    private List<StudentDbModel> students;
    private List<StudentAnswerModel> studentAnswers;
    private List<QuestionCollectModel> questionCollects;
    /**
     * buildScripts fills this in descending score order. showStudentReport takes the rank from a
     * row's position here.
     */
    private List<SPStudentModel> scoreRows = new ArrayList<>();

    /** 四个页面依次为 web_1、web_2、web_3、web_1_1 */
    private AnalysisReportWebView[] webViews;
    /**
     * Indexes match webViews. A page counts as loaded after its load callback, and as pushed once
     * its script has gone out.
     */
    private boolean[] pageLoaded = new boolean[4];
    private boolean[] pagePushed = new boolean[4];
    /**
     * Null until the database load delivers. Entries 0 to 3 belong to the pages in webViews order.
     */
    private String[] pageScripts;

    /**
     * Paths of the saved capture images. While the list is empty, a share tap requests a new
     * capture.
     */
    private List<String> capturePaths = new ArrayList<>();
    /**
     * Sent unchanged as the first argument of get_img.
     */
    private String reportTags = "statistics,rank,segment,score,paper";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the whole page be drawn for the captures, not just the visible part.
            WebView.enableSlowWholeDocumentDraw();
        }
    }

    @AfterExtras
    void readExtras() {
        Bundle extras = getIntent().getExtras();
        // Without extras, every field keeps its initial value, including screenWidth at 1920.
        if (extras == null) {
            return;
        }
        // Missing keys give 0 or false, and the stated defaults for ketang_uuid and title.
        classId = extras.getInt("class_id");
        moduleId = extras.getInt("module_id");
        courseId = extras.getInt("course_id");
        bookId = extras.getInt("book_id");
        pressId = extras.getInt("press_id");
        ketangUuid = extras.getString("ketang_uuid", "1");
        title = extras.getString("title", "");
        fullScore = extras.getDouble("full_score");
        isPreview = extras.getBoolean("isPreview");
        // Read from a static field of RightNavigationActivity, not from the intent.
        examCourse = RightNavigationActivity.currentSubjectName;
        screenWidth = SharedPrefUtils.getInt(this, "screen_width", 0);
    }

    @AfterViews
    void initViews() {
        // This order fixes every page index: 0 class report, 1 score table, 2 paper analysis, 3
        // capture copy. bindWebCallback and pushScripts rely on it.
        webViews = new AnalysisReportWebView[]{classExamWebView, scoreTableWebView, analyseWebView, captureWebView};
        tabSegment.setText("班级考情", "成绩表", "试卷分析");
        tabSegment.setSelectedIndex(0);
        tabSegment.setOnSegmentControlClickListener(this);
        // Called directly so that only the first panel is visible from the start, in step with
        // selected index 0.
        onSegmentControlClick(0);
        // The share button waits until page 0 reports a successful draw.
        topRightImage.setClickable(false);
        topRightImage.setVisibility(View.GONE);
        for (int i = 0; i < webViews.length; i++) {
            bindWebCallback(i);
        }
        // Closed by page 0's success or failure callback, or by a load error.
        showWaitingDialog();
        loadReportData();
    }

    private void bindWebCallback(final int index) {
        webViews[index].setJavaScriptCallBack(new AnalysisCallback() {
            @Override
            public void onJsLoadComplete() {
                // A page may load before or after the data arrives. pushScripts sends only when
                // both are ready.
                pageLoaded[index] = true;
                pushScripts();
            }

            @Override
            public void onViewCompleteSuccess() {
                // Only the visible class report drives the dialog and the share button.
                if (index == 0) {
                    if (!isPreview) {
                        topRightImage.setClickable(true);
                        topRightImage.setVisibility(View.VISIBLE);
                    }
                    dismissProgressDialog();
                }
            }

            @Override
            public void onViewCompleteFailure() {
                if (index == 0) {
                    topRightImage.setClickable(false);
                    topRightImage.setVisibility(View.GONE);
                    dismissProgressDialog();
                }
            }

            @Override
            public void onViewCapture(String[] images) {
                // Images are taken only from the capture copy, which the share tap asked for.
                if (index == 3) {
                    convertCapturePaths(images);
                }
            }

            @Override
            public void onStudentItemClick(String studentId) {
                // Only score-table rows open a student report. An empty id is ignored.
                if (index == 1 && !TextUtils.isEmpty(studentId)) {
                    showStudentReport(studentId);
                }
            }
        });
    }

    /**
     * Each page gets its script once both the page has loaded and the data is built, whichever
     * comes last.
     */
    private void pushScripts() {
        if (pageScripts == null) {
            // The data is not built yet. Pages that have loaded wait here, and onNext calls this
            // again.
            return;
        }
        for (int i = 0; i < webViews.length; i++) {
            if (pageLoaded[i] && !pagePushed[i]) {
                // Marked first so each page receives its script once, even when both triggers
                // fire.
                pagePushed[i] = true;
                webViews[i].evaluateScript(pageScripts[i]);
            }
        }
    }

    private void loadReportData() {
        Observable.create(new ObservableOnSubscribe<String[]>() {
            @Override
            public void subscribe(ObservableEmitter<String[]> emitter) {
                try {
                    // The roster is the class's students, without those whose sequence number is
                    // 0.
                    students = DbUtil.getStudentService().queryBuilder()
                            .where(StudentModelDao.Properties.Class_id.eq(classId))
                            .where(StudentModelDao.Properties.Sequence_no.notEq(0))
                            .build().list();
                    // Answers and questions share one filter: class, module, course, book, press,
                    // ketang_uuid, and the create_time value Utils.resolveDateParam gives for this
                    // module.
                    String dateParam = Utils.resolveDateParam(moduleId);
                    studentAnswers = DbUtil.getStudentAnswerService().queryBuilder()
                            .where(StudentAnswerModelDao.Properties.Class_id.eq(classId))
                            .where(StudentAnswerModelDao.Properties.Module_id.eq(moduleId))
                            .where(StudentAnswerModelDao.Properties.Course_id.eq(courseId))
                            .where(StudentAnswerModelDao.Properties.Book_id.eq(bookId))
                            .where(StudentAnswerModelDao.Properties.Press_id.eq(pressId))
                            .where(StudentAnswerModelDao.Properties.Ketang_uuid.eq(ketangUuid))
                            .where(StudentAnswerModelDao.Properties.Create_time.eq(dateParam))
                            .build().list();
                    questionCollects = DbUtil.getQuestionCollectService().queryBuilder()
                            .where(QuestionCollectModelDao.Properties.Class_id.eq(classId))
                            .where(QuestionCollectModelDao.Properties.Course_id.eq(courseId))
                            .where(QuestionCollectModelDao.Properties.Press_id.eq(pressId))
                            .where(QuestionCollectModelDao.Properties.Book_id.eq(bookId))
                            .where(QuestionCollectModelDao.Properties.Module_id.eq(moduleId))
                            .where(QuestionCollectModelDao.Properties.Ketang_uuid.eq(ketangUuid))
                            .where(QuestionCollectModelDao.Properties.Create_time.eq(dateParam))
                            .build().list();
                    // Statistics and JSON are built here on the io thread. Any exception,
                    // including an unparsable score string, goes to onError through the catch.
                    emitter.onNext(buildScripts());
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).compose(this.<String[]>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String[]>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String[] scripts) {
                        pageScripts = scripts;
                        pushScripts();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // No script is sent after a failure, so the pages stay empty and the
                        // exception message is shown.
                        dismissProgressDialog();
                        showToast(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Scores come from the answers' score column. A student without any scored answer has no
     * score ("") and counts as not complete; the pass line is 60% of the full score.
     */
    private String[] buildScripts() {
        scoreRows.clear();
        // Example: a full score of 100 gives a pass line of 60. A score of 60 passes and 59.5 does
        // not.
        double passScore = fullScore * 0.6;
        int passSize = 0, notPassSize = 0, notCompleteSize = 0;
        List<String> scoredNames = new ArrayList<>();
        for (StudentDbModel student : students) {
            String score = AnswerStatistics.getInstance().sumScoreByStudent(studentAnswers, String.valueOf(student.getStudent_id()));
            SPStudentModel row = new SPStudentModel();
            row.setStudentName(student.getName());
            row.setClass_id(student.getClass_id());
            row.setSequence_no(student.getSequence_no());
            row.setStudent_score(score);
            if (TextUtils.isEmpty(score)) {
                // -1 is the sort key for a missing score, so it sorts below any real score of 0 or
                // more.
                row.setRight_rate_d(-1);
                notCompleteSize++;
            } else {
                double value = Double.parseDouble(score);
                row.setRight_rate_d(value);
                // Only students with a score reach s_json.
                scoredNames.add(student.getName());
                if (value >= passScore) {
                    passSize++;
                } else {
                    notPassSize++;
                }
            }
            scoreRows.add(row);
        }
        // Highest score first; students without a score last. The rank is the position here.
        Collections.sort(scoreRows, new Comparator<SPStudentModel>() {
            @Override
            public int compare(SPStudentModel o1, SPStudentModel o2) {
                return Double.compare(o2.getRight_rate_d(), o1.getRight_rate_d());
            }
        });

        List<String> questionNames = new ArrayList<>();
        List<SPQuesionModel> questionRows = new ArrayList<>();
        for (QuestionCollectModel question : questionCollects) {
            questionNames.add(String.valueOf(question.getNumber()));
            SPQuesionModel row = new SPQuesionModel();
            row.setQuestionNum(String.valueOf(question.getNumber()));
            // Average over the answers for this question's uuid. The rate comes from the question
            // record itself.
            row.setAverage(AnswerStatistics.getInstance().getAverageScoreByUuid(studentAnswers, question.getUuid()));
            row.setDefenRate(question.getRight_rate());
            questionRows.add(row);
        }

        // Rates use scored students as the base. With 6 passed, 2 failed and 2 unscored, the base
        // is 8, not 10.
        int scoredSize = passSize + notPassSize;
        HtmlWebExamModel examModel = new HtmlWebExamModel()
                .setTitle(title)
                .setFull_score(formatScore(fullScore))
                .setClass_score(AnswerStatistics.getInstance().getAverageScore(studentAnswers))
                .setPass_score(formatScore(passScore))
                .setQ_size(String.valueOf(questionCollects.size()))
                .setS_size(String.valueOf(students.size()))
                .setPass_size(String.valueOf(passSize))
                .setPass_rate(Utils.formatPercent(passSize, scoredSize))
                .setNot_pass_size(String.valueOf(notPassSize))
                .setNot_pass_rate(Utils.formatPercent(notPassSize, scoredSize))
                .setS_json(join(scoredNames))
                .setQ_json(join(questionNames));
        examModel.setNot_complete_size(String.valueOf(notCompleteSize));

        String examJson = Utils.getGson().toJson(examModel);
        String scoreJson = Utils.getGson().toJson(scoreRows);
        String paperJson = Utils.getGson().toJson(questionRows);
        LogUtil.logVerbose("kaoshi report " + examJson + "\n" + scoreJson + "\n" + paperJson);
        // Pages 0 and 3 get the same report call. The exam JSON goes in as an object literal, and
        // the score and paper JSON go in as single-quoted strings.
        return new String[]{
                "get_exam_report(" + examJson + ")",
                "get_score_table('" + scoreJson + "')",
                "get_paper_analysis('" + paperJson + "')",
                "get_exam_report(" + examJson + ")"
        };
    }

    private String formatScore(double score) {
        return String.valueOf(Utils.roundDown2(score));
    }

    private String join(List<String> values) {
        // For example, [a, b, c] gives "a,b,c", and an empty list gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(value);
        }
        return sb.toString();
    }

    private String valueOrEmpty(String value) {
        return value == null ? "" : value;
    }

    private String valueOrDash(String value) {
        return TextUtils.isEmpty(value) ? "--" : value;
    }

    @Override
    public void onSegmentControlClick(int index) {
        // INVISIBLE rather than GONE keeps hidden pages laid out at full size while another tab
        // shows.
        firstPanel.setVisibility(index == 0 ? View.VISIBLE : View.INVISIBLE);
        scoreTableWebView.setVisibility(index == 1 ? View.VISIBLE : View.INVISIBLE);
        analyseWebView.setVisibility(index == 2 ? View.VISIBLE : View.INVISIBLE);
    }

    @Click({R.id.tab_back, R.id.ivTopRight})
    void onClickView(View view) {
        switch (view.getId()) {
            case R.id.tab_back:
                onBackPressed();
                break;
            case R.id.ivTopRight:
                // The first tap asks the capture page for images; later taps reuse them.
                if (capturePaths.isEmpty()) {
                    showWaitingDialog();
                    // Asks the capture copy for images. The answer arrives through onViewCapture
                    // on page 3.
                    captureWebView.evaluateScript("get_img('" + reportTags + "','" + computeScaleRatio() + "')");
                } else {
                    openReportPreview();
                }
                break;
        }
    }

    /**
     * Screen width over 800, e.g. 1920 gives "2.4"; "0" when the width is unknown.
     */
    private String computeScaleRatio() {
        return screenWidth != 0 ? String.valueOf(screenWidth / 800.0) : "0";
    }

    private void convertCapturePaths(String[] images) {
        // A new capture replaces the old paths rather than adding to them.
        capturePaths.clear();
        Observable.fromArray(images)
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String s) {
                        // Each base64 image is written to a file off the main thread. The paths
                        // arrive in the same order as the images.
                        return Utils.saveBase64Image(KaoShiAnalyReportActivity.this, s);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String s) {
                capturePaths.add(s);
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                showToast(e.getMessage());
            }

            @Override
            public void onComplete() {
                // The preview opens only after every image is saved. An error shows a toast and
                // opens nothing.
                dismissProgressDialog();
                openReportPreview();
            }
        });
    }

    private void openReportPreview() {
        ReportTouPinActivity_.intentFor(this)
                .extra("capture_path", (Serializable) capturePaths)
                .extra("type", 2)
                .start();
    }

    /**
     * studentId is the sequence number the score table reports for a row.
     */
    private void showStudentReport(String studentId) {
        SPStudentModel row = null;
        int rank = 0;
        // The rank is the 1-based position in the sorted rows, so the third row is rank 3. Equal
        // scores keep their earlier order because the sort is stable.
        for (int i = 0; i < scoreRows.size(); i++) {
            if (studentId.equals(scoreRows.get(i).getSequence_no())) {
                row = scoreRows.get(i);
                rank = i + 1;
                break;
            }
        }
        // Without a matching row or any question there is nothing to show, so only a toast
        // appears.
        if (row == null || questionCollects == null || questionCollects.isEmpty()) {
            showToast("该学生暂无个人分析报告");
            return;
        }
        StudentDbModel student = null;
        // student stays null when no roster entry has this sequence number. Every answer and score
        // cell is then empty.
        for (StudentDbModel s : students) {
            if (studentId.equals(s.getSequence_no())) {
                student = s;
                break;
            }
        }
        String score = row.getStudent_score();
        String fullText = formatScore(fullScore);
        StudentExamHtmlModel model = new StudentExamHtmlModel();
        model.setExam_name(title);
        model.setStudent_name(row.getStudentName());
        model.setStudent_no(valueOrDash(studentId));
        model.setExam_date("");
        model.setExam_course(examCourse);
        String average = AnswerStatistics.getInstance().getAverageScore(studentAnswers);
        // With no class average, a prompt for the teacher takes the place of the value. Otherwise
        // the text is the average, a slash, and the full score.
        model.setClass_score(TextUtils.isEmpty(average) ? "请老师在网页端录入成绩" : average + "/" + fullText);
        // An unscored student gets the same prompt instead of a rank.
        model.setClass_rank(TextUtils.isEmpty(score) ? "请老师在网页端录入成绩" : String.valueOf(rank));
        String level = scoreLevel(score);
        model.setScore_level(level);
        // The level code goes to score_level and its Chinese label to exam_score. A student with
        // no score gets empty strings for both.
        model.setExam_score(levelText(level));

        List<StudentExamHtmlModel.QuestionInfoBean> infos = new ArrayList<>();
        for (QuestionCollectModel question : questionCollects) {
            StudentExamHtmlModel.QuestionInfoBean info = new StudentExamHtmlModel.QuestionInfoBean();
            info.setNum(String.valueOf(question.getNumber()));
            // qscore is left empty for every question.
            info.setQscore("");
            info.setOptions(valueOrEmpty(question.getAnswer()));
            StudentAnswerModel answer = student == null ? null
                    : AnswerStatistics.getInstance().findAnswer(studentAnswers, question.getUuid(), student.getSequence_no());
            info.setAnswer(answer == null ? "" : valueOrEmpty(answer.getStu_answer()));
            info.setScore(answer == null ? "" : valueOrEmpty(answer.getScore()));
            // The class average for this question, the same value the paper analysis uses.
            info.setCscore(AnswerStatistics.getInstance().getAverageScoreByUuid(studentAnswers, question.getUuid()));
            infos.add(info);
        }
        model.setQuestion_info(infos);

        StudentAnalysisActivity_.intent(this)
                .extra("result_json", Utils.getGson().toJson(model))
                .extra("type", 2)
                .start();
    }

    /**
     * UF below 60% of the full score, F from 60%, G from 80%, E from 90%; "" without a score.
     */
    private String scoreLevel(String score) {
        // With no score, or a full score of 0 or less, no level is given, so the ratio is never
        // computed against 0.
        if (TextUtils.isEmpty(score) || fullScore <= 0) {
            return "";
        }
        // Example: 100 out of 120 gives a ratio of about 0.83, which is G.
        double ratio = Double.parseDouble(score) / fullScore;
        if (ratio >= 0.9) {
            return "E";
        } else if (ratio >= 0.8) {
            return "G";
        } else if (ratio >= 0.6) {
            return "F";
        }
        return "UF";
    }

    private String levelText(String level) {
        // An unknown code, including the empty one, gives an empty label.
        switch (level) {
            case "E":
                return "优秀";
            case "G":
                return "良好";
            case "F":
                return "及格";
            case "UF":
                return "不及格";
            default:
                return "";
        }
    }

    @Override
    protected void onDestroy() {
        // webViews is null if initViews never ran. An empty array is looped over instead, so
        // nothing is destroyed.
        for (AnalysisReportWebView webView : webViews == null ? new AnalysisReportWebView[0] : webViews) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
