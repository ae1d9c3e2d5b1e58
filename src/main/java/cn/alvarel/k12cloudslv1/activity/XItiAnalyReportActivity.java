/*
 * Builds a class exercise analysis report and a per-student score table, then shows both in two
 * web views. The report page signals through onJsLoadComplete that its script is ready, and only
 * then does loadReportData run on an io thread. That work reads answers and questions from the
 * database, or from preview data, and computes per-student and per-question rates. It feeds these
 * into ItemAnalyzer's static fields and serializes JSON into fields that loadReportHtml later
 * passes to the pages' script functions. Page callbacks then drive the share-image capture flow
 * and the per-student report built by showStudentReport.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.questioncollect.QuestionCollectModel;
import cn.alvarel.k12cloudslv1.db.questioncollect.QuestionCollectModelDao;
import cn.alvarel.k12cloudslv1.db.student.StudentDbModel;
import cn.alvarel.k12cloudslv1.db.student.StudentModelDao;
import cn.alvarel.k12cloudslv1.db.studentanswer.StudentAnswerModel;
import cn.alvarel.k12cloudslv1.db.studentanswer.StudentAnswerModelDao;
import cn.alvarel.k12cloudslv1.fragment.XiTiJiangJieFragment;
import cn.alvarel.k12cloudslv1.response.LianXiExplainModel;
import cn.alvarel.k12cloudslv1.response.QModel;
import cn.alvarel.k12cloudslv1.response.QuesionTypeModel;
import cn.alvarel.k12cloudslv1.response.SModel;
import cn.alvarel.k12cloudslv1.response.SPQuesionModel;
import cn.alvarel.k12cloudslv1.response.SPStudentModel;
import cn.alvarel.k12cloudslv1.response.html_model.HtmlSpModel;
import cn.alvarel.k12cloudslv1.response.html_model.HtmlTableModel;
import cn.alvarel.k12cloudslv1.response.html_model.HtmlWebModel;
import cn.alvarel.k12cloudslv1.response.html_model.KeShiItemModel;
import cn.alvarel.k12cloudslv1.response.html_model.StudentExerciseHtmlModel;
import cn.alvarel.k12cloudslv1.utils.SessionCache;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.utils.ItemAnalyzer;
import cn.alvarel.k12cloudslv1.utils.SharedPrefUtils;
import cn.alvarel.k12cloudslv1.utils.AnswerStatistics;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.widget.AnalysisReportWebView;
import cn.alvarel.k12cloudslv1.widget.AnalysisCallback;

import com.sevenheaven.segmentcontrol.SegmentControl;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The activity implements the segment listener so it can switch which of its two web views is
 * visible.
 */
@EActivity(R.layout.activity_xiti_analy_report)
public class XItiAnalyReportActivity extends BaseActivity implements SegmentControl.OnSegmentControlClickListener {

    @ViewById(R.id.xiti_webview)
    AnalysisReportWebView xitiWebView;

    @ViewById(R.id.score_webview)
    AnalysisReportWebView scoreWebView;

    @ViewById(R.id.tab_middle)
    SegmentControl segmentControl;

    @ViewById(R.id.ivTopRight)
    ImageView topRightImage;

    /**
     * Used as a filter in both database queries; initExtras replaces it with the "ketang_uuid"
     * extra, which falls back to the same "1".
     */
    private String ketangUuid = "1";
    private int moduleId;
    private int classId;
    private int bookId;
    private int courseId;
    private int pressId;

    private List<StudentDbModel> students;
    private List<StudentAnswerModel> studentAnswers;
    private List<QuestionCollectModel> questionCollects;

    private List<SPStudentModel> spStudents;
    private List<SPQuesionModel> spQuestions;

    /**
     * Filled once per student by buildStudentScores and handed to ItemAnalyzer before analyzeItems
     * runs.
     */
    private List<SModel> sModels = new ArrayList<>();
    /**
     * Filled once per question by buildQuestionScores and handed to ItemAnalyzer together with
     * sModels.
     */
    private List<QModel> qModels = new ArrayList<>();
    private boolean isPreview;
    private LianXiExplainModel.DataBean previewData;
    private List<KeShiItemModel> keshiItems;
    private String title;

    /**
     * Overwritten in initExtras by the stored "screen_width" preference, which defaults to 0;
     * computeScaleRatio returns "0" in that case.
     */
    private int screenWidth = 1920;
    /**
     * The handler's queue is cleared in onDestroy.
     */
    private Handler handler = new Handler();
    /**
     * Holds the image files saved by convertCapturePaths; once it is non-empty, the top-right
     * button reuses these files instead of asking the page again.
     */
    private List<String> capturePaths = new ArrayList<>();
    /**
     * reportJson is written by the third stage of loadReportData and read by loadReportHtml;
     * reportTags is the first argument of the page's get_img call.
     */
    private String reportJson, reportTags = "classroom,problem,analysis";
    private String examCourse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This static switch lets a WebView draw the whole document rather than only its visible
        // part, which page capture needs; Android requires the call before any WebView is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
    }

    @AfterExtras
    void initExtras() {
        // getExtras() is dereferenced directly, so the launching intent must carry extras;
        // isPreview decides whether the data comes from the database or from the fragment's
        // preview data.
        isPreview = getIntent().getExtras().getBoolean("isPreview");
        classId = getIntent().getExtras().getInt("class_id");
        courseId = getIntent().getExtras().getInt("course_id");
        ketangUuid = getIntent().getExtras().getString("ketang_uuid", "1");
        title = getIntent().getExtras().getString("title", "");

        // The database filters module, press and book are read only for the non-preview path.
        if (!isPreview) {
            moduleId = getIntent().getExtras().getInt("module_id");
            pressId = getIntent().getExtras().getInt("press_id");
            bookId = getIntent().getExtras().getInt("book_id");
            examCourse = RightNavigationActivity.currentSubjectName;

            // Module 1 is the lesson-based mode: it brings a lesson list, shows one tab and sets
            // needKeshi in the report.
            if (moduleId == 1) {
                keshiItems = (List<KeShiItemModel>) getIntent().getExtras().getSerializable("keshi_list");
            }
        } else {
            // Preview reads a static field of the fragment, so that field must be set before this
            // activity starts.
            previewData = XiTiJiangJieFragment.previewLianXiData;
            examCourse = LeftNavigationActivity.currentCourseName;
        }

        screenWidth = SharedPrefUtils.getInt(this, "screen_width", 0);
    }

    @AfterViews
    void initViews() {
        // initSegment reads moduleId, so it depends on initExtras having run first.
        initSegment();
        bindWebCallbacks();
        // The dialog stays open until a page callback or an error handler dismisses it.
        showWaitingDialog();
    }

    private void bindWebCallbacks() {
        xitiWebView.setJavaScriptCallBack(new AnalysisCallback() {
            @Override
            public void onViewCapture(String[] images) {
                // The page returns its captured views as base64 strings, and these are turned into
                // files here.
                convertCapturePaths(images);
            }

            @Override
            public void onViewCompleteSuccess() {
                // The share button becomes usable only after a successful render, and never in
                // preview mode.
                if (!isPreview) {
                    topRightImage.setClickable(true);
                    topRightImage.setVisibility(View.VISIBLE);
                }
                dismissProgressDialog();
            }

            @Override
            public void onViewCompleteFailure() {
                topRightImage.setClickable(false);
                topRightImage.setVisibility(View.GONE);
                dismissProgressDialog();
            }

            // Data loading waits for this signal so that get_analysis_report exists on the page
            // when loadReportHtml evaluates it.
            @Override
            public void onJsLoadComplete() {
                loadReportData();
            }
        });

        // The score page reports a clicked row by its data string, which showStudentReport matches
        // against sequence numbers.
        scoreWebView.setJavaScriptCallBack(new AnalysisCallback() {
            @Override
            public void onStudentItemClick(String data) {
                if (!TextUtils.isEmpty(data)) {
                    // Empty clicks are ignored, so no waiting dialog opens for a row without data.
                    showStudentReport(data);
                }
            }
        });
    }

    private void loadReportData() {
        // First stage: load the raw data, build the score rows and run the item analysis; the
        // chain runs on the io scheduler.
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            try {
                // Students with sequence number 0 are excluded, so they get no score row and their
                // answers count toward no student.
                students = DbUtil.getStudentService().queryBuilder()
                        .where(StudentModelDao.Properties.Class_id.eq(classId))
                        .where(StudentModelDao.Properties.Sequence_no.notEq(0))
                        .build().list();
                // The same date value filters both answers and questions, so both lists come from
                // one session.
                String dateParam = Utils.resolveDateParam(moduleId);
                if (isPreview) {
                    // Students are queried above first because buildAnswersFromPreview resolves
                    // each student's sequence number from that list.
                    studentAnswers = buildAnswersFromPreview();
                    questionCollects = buildQuestionsFromPreview();
                } else {
                    // Right value 2 marks an empty answer (the preview builder uses it that way),
                    // so such answers are excluded here.
                    studentAnswers = DbUtil.getStudentAnswerService().queryBuilder()
                            .where(StudentAnswerModelDao.Properties.Class_id.eq(classId))
                            .where(StudentAnswerModelDao.Properties.Module_id.eq(moduleId))
                            .where(StudentAnswerModelDao.Properties.Course_id.eq(courseId))
                            .where(StudentAnswerModelDao.Properties.Book_id.eq(bookId))
                            .where(StudentAnswerModelDao.Properties.Press_id.eq(pressId))
                            .where(StudentAnswerModelDao.Properties.Ketang_uuid.eq(ketangUuid))
                            .where(StudentAnswerModelDao.Properties.Create_time.eq(dateParam))
                            .where(StudentAnswerModelDao.Properties.Right.notEq(2))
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
                }

                // The message "empty" is the marker that onError checks to render the blank
                // report.
                if (isDataEmpty()) {
                    emitter.onError(new Exception("empty"));
                }
                // These builders append to sModels and qModels, which must be filled before they
                // are given to ItemAnalyzer below.
                spStudents = buildStudentScores();
                spQuestions = buildQuestionScores();

                // ItemAnalyzer works on static fields, so they are all assigned before
                // analyzeItems and read back in the next stage.
                ItemAnalyzer.answers = studentAnswers;
                ItemAnalyzer.sModels = sModels;
                ItemAnalyzer.qModels = qModels;
                ItemAnalyzer.analyzeItems(); // 预分析

                emitter.onNext(true);
                emitter.onComplete();
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
        }).flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(Boolean aBoolean) {
                return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
                    try {
                        // Second stage: re-attach each row's SP model now that analyzeItems has
                        // run, looking students up by sequence number and questions by uuid.
                        for (int i = 0; i < spStudents.size(); i++) {
                            spStudents.get(i).setSpModel(ItemAnalyzer.findSpBySequenceNo(spStudents.get(i).getSequence_no()));
                        }

                        for (int i = 0; i < spQuestions.size(); i++) {
                            spQuestions.get(i).setSpModel(ItemAnalyzer.findSpByUuid(spQuestions.get(i).getUuid()));
                        }

                        emitter.onNext(true);
                        emitter.onComplete();
                    } catch (Exception e) {
                        emitter.onError(e);
                    }
                });
            }
        }).flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(Boolean aBoolean) {
                return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
                    try {
                        // Third stage: bin student rates, group questions by region and build the
                        // report JSON.
                        int count90 = 0, count80 = 0, count60 = 0, count0 = 0, countNull = 0;
                        // count1~5:[90-100] [80-90) [60-80) [0-60) [null-""]
                        for (int i = 0; i < spStudents.size(); i++) {
                            // getRightRate is "" or a percentage such as "85.5%"; "85.5" parses to
                            // 85.5 and falls into count80, while "" counts as no data.
                            String rate = spStudents.get(i).getRightRate().replace("%", "");
                            if (!TextUtils.isEmpty(rate)) {
                                double currentRate = Double.parseDouble(rate);
                                if (currentRate >= 90) {
                                    count90++;
                                } else if (currentRate < 90 && currentRate >= 80) {
                                    count80++;
                                } else if (currentRate < 80 && currentRate >= 60) {
                                    count60++;
                                } else if (currentRate < 60 && currentRate >= 0) {
                                    count0++;
                                }
                            } else {
                                countNull++;
                            }
                        }

                        // table - json
                        List<HtmlTableModel> tableModels = new ArrayList<>();
                        // sp-json
                        Map<String, List<HtmlSpModel.ListBean>> spMap = new HashMap<>();
                        // Every question adds a table row, and a region entry as well when it has
                        // an SP model.
                        for (int i = 0; i < spQuestions.size(); i++) {
                            HtmlTableModel tableModel = new HtmlTableModel();
                            tableModel.setNumber(spQuestions.get(i).getQuestionNum());
                            tableModel.setCorrect(spQuestions.get(i).getCorrectRate());
                            tableModel.setNames(spQuestions.get(i).getmNames());
                            tableModel.setKeshiNumber(spQuestions.get(i).getKeshiTitle());
                            tableModels.add(tableModel);

                            HtmlSpModel.ListBean spList = new HtmlSpModel.ListBean();
                            spList.setNumber(spQuestions.get(i).getQuestionNum());
                            spList.setCorrect(spQuestions.get(i).getCorrectRate());
                            spList.setKeshiNumber(spQuestions.get(i).getKeshiNumber());

                            if (spQuestions.get(i).getSpModel() != null) {
                                // Questions are grouped into lists keyed by their SP region; a
                                // question without an SP model appears in the table but in no
                                // region.
                                List<HtmlSpModel.ListBean> spListBeans = spMap.get(spQuestions.get(i).getSpModel().getRegion());
                                if (spListBeans == null) {
                                    spListBeans = new ArrayList<>();
                                }
                                spListBeans.add(spList);
                                spMap.put(spQuestions.get(i).getSpModel().getRegion(), spListBeans);
                            }
                        }

                        // Sorting here fixes the order serialized for the score page, and
                        // findStudentRank later reads ranks from it.
                        sortStudentsByRate();
                        // 分层排序
                        Map<String, List<HtmlSpModel.ListBean>> sortRegionMap = sortRegionMap(spMap);
                        // 构造分层数组
                        List<HtmlSpModel> htmlSpModels = new ArrayList<>();
                        if (sortRegionMap != null && !sortRegionMap.isEmpty()) {
                            Iterator<Map.Entry<String, List<HtmlSpModel.ListBean>>> iterator = sortRegionMap.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<String, List<HtmlSpModel.ListBean>> entity = iterator.next();
                                HtmlSpModel spModel = new HtmlSpModel();
                                spModel.setType(entity.getKey());
                                spModel.setMessage(ItemAnalyzer.getRegionNote(entity.getKey()));
                                spModel.setList(entity.getValue());
                                htmlSpModels.add(spModel);
                            }
                        }
                        // table json to string
                        String count = count90 + "," + count80 + "," + count60 + "," + count0 + "," + countNull;
                        String tableJson = Utils.getGson().toJson(tableModels);
                        String spJson = Utils.getGson().toJson(htmlSpModels);

                        // wrap
                        HtmlWebModel webModel = new HtmlWebModel();
                        webModel.setTitle(title);
                        // The same class rate is reused by showStudentReport.
                        webModel.setAll_rate(computeClassRate());
                        webModel.setNeedKeshi(moduleId == 1);
                        // The page receives the number of questions in this session as a string.
                        webModel.setSize(questionCollects == null ? "0" : String.valueOf(questionCollects.size()));
                        webModel.setKeshiTitle(buildKeshiTitles());
                        // The order count, SP JSON, table JSON is the order the page reads its
                        // jsons array in.
                        List<String> jsons = new ArrayList<>();
                        jsons.add(count);
                        jsons.add(spJson);
                        jsons.add(tableJson);
                        webModel.setJsons(jsons);
                        // This JSON is inserted directly into the get_analysis_report call as its
                        // argument.
                        reportJson = Utils.getGson().toJson(webModel);
                        LogUtil.logVerbose("json_html" + count + "  \n  " + tableJson + "  \n  " + spJson + "  \n  " + reportJson);

                        emitter.onNext(true);
                        emitter.onComplete();
                    } catch (Exception e) {
                        emitter.onError(e);
                    }
                });
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Boolean isOk) {
            }

            @Override
            public void onError(Throwable e) {
                // For the empty case the dialog is not closed here; the page's completion callback
                // closes it after the blank report renders.
                if ("empty".equals(e.getMessage())) { // 展示空白页面
                    loadReportHtml(true);
                } else {
                    dismissProgressDialog();
                    showToast(e.getMessage());
                }
            }

            @Override
            public void onComplete() {
                // The page's onViewCompleteSuccess or onViewCompleteFailure callback closes the waiting
                // dialog opened in initViews.
                loadReportHtml(false);
            }
        });
    }

    /**
     * Orders rows by descending numeric rate; for rates 0.8, -1 and 0.5 the result is 0.8, 0.5,
     * -1, so students without answers come last.
     */
    private void sortStudentsByRate() {
        if (spStudents != null && spStudents.size() != 0) {
            Collections.sort(spStudents, new Comparator<SPStudentModel>() {
                @Override
                public int compare(SPStudentModel o1, SPStudentModel o2) {
                    double d1 = o1.getRight_rate_d();
                    double d2 = o2.getRight_rate_d();
                    if (d1 > d2) {
                        return -1;
                    } else if (d1 == d2) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        }
    }

    /**
     * 判断数据是否全部为空，有一条记录则显示正常分析模板
     */
    private boolean isDataEmpty() {
        // The result is true when there are no questions, no answers, or only answers whose right
        // value is 2.
        boolean result = false;
        if (questionCollects == null || questionCollects.isEmpty()) {
            result = true;
        } else {
            if (studentAnswers == null || studentAnswers.isEmpty()) {
                result = true;
            } else {
                int count = 0;
                for (int i = 0; i < studentAnswers.size(); i++) {
                    if (studentAnswers.get(i).getRight() != 2) {
                        count++;
                    }
                }
                if (count == 0) {
                    result = true;
                }
            }
        }

        return result;
    }

    private void loadReportHtml(boolean isEmpty) {
        try {
            // When empty, the call becomes get_analysis_report() with no argument; otherwise the
            // report JSON is passed as an object literal.
            String reportScript = "get_analysis_report(" + (isEmpty ? "" : reportJson) + ")";
            xitiWebView.evaluateScript(reportScript);

            // score
            String spStudentString = Utils.getGson().toJson(spStudents);
            if (isEmpty) {
                spStudentString = "";
            }
            String scoreScript = "get_score_table('" + spStudentString + "')";
            scoreWebView.evaluateScript(scoreScript);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分层排序
     */
    public Map<String, List<HtmlSpModel.ListBean>> sortRegionMap(
            Map<String, List<HtmlSpModel.ListBean>> unsortMap) {
        // Returns null for null or empty input.
        Map<String, List<HtmlSpModel.ListBean>> result = null;
        if (unsortMap != null && !unsortMap.isEmpty()) {
            // The TreeMap keeps regions ordered by ItemAnalyzer.getRegionLevel, lowest level
            // first.
            TreeMap<String, List<HtmlSpModel.ListBean>> tramp = new TreeMap<String, List<HtmlSpModel.ListBean>>(new Comparator<String>() {

                @Override
                public int compare(String o1, String o2) {
                    int region1Level = 0, region2Level = 0;
                    try {
                        region1Level = ItemAnalyzer.getRegionLevel(o1);
                        region2Level = ItemAnalyzer.getRegionLevel(o2);
                    } catch (Exception e) {
                        region1Level = 0;
                    }
                    // Levels 1 and 3 give -2, so the level-1 region comes before the level-3 one.
                    return region1Level - region2Level;
                }
            });

            tramp.putAll(unsortMap);
            result = tramp;
        }
        return result;
    }

    /**
     * Builds one score row per student; for 3 right out of 4 answered, rightRate is 0.75 and both
     * text fields come from Utils.formatPercent(3, 4).
     */
    private List<SPStudentModel> buildStudentScores() {
        List<SPStudentModel> models = new ArrayList<>();
        if (students == null || students.size() == 0)
            return models;

        for (StudentDbModel student : students) {
            SPStudentModel spStudentModel = new SPStudentModel();
            spStudentModel.setStudentName(student.getName());
            // countBySequenceNo returns {right, total}. Index 1 is the total and index 0 is
            // the right count.
            long totalCount = AnswerStatistics.getInstance().countBySequenceNo(studentAnswers, student.getSequence_no(), false)[1];
            long rightCount = AnswerStatistics.getInstance().countBySequenceNo(studentAnswers, student.getSequence_no(), false)[0];

            spStudentModel.setClass_id(student.getClass_id());
            spStudentModel.setSequence_no(student.getSequence_no());

            double rightRate = 0;
            // A student with no answers gets empty strings and rate -1, so the binning counts them
            // as no data, sorting puts them last and no rank is reported for them.
            if (totalCount == 0 && rightCount == 0) {
                spStudentModel.setRightRate("");
                rightRate = -1;
                spStudentModel.setRightNum("");
                spStudentModel.setStudent_score("");
            } else if (totalCount != 0 && rightCount == 0) {
                spStudentModel.setRightRate("0%");
                rightRate = 0;
                spStudentModel.setRightNum(String.valueOf(rightCount));
                spStudentModel.setStudent_score("0%");
            } else {
                rightRate = Double.valueOf(rightCount) / Double
                        .valueOf(totalCount);
                spStudentModel.setRightRate(Utils.formatPercent(rightCount,
                        totalCount));
                spStudentModel
                        .setRightNum(String.valueOf(rightCount));
                spStudentModel.setStudent_score(Utils.formatPercent(rightCount,
                        totalCount));
            }

            spStudentModel.setRight_rate_d(rightRate);
            // The SP model set here is replaced in the second stage of loadReportData, after
            // analyzeItems has run.
            spStudentModel.setSpModel(
                    ItemAnalyzer.findSpBySequenceNo(student.getSequence_no()));

            models.add(spStudentModel);

            // Each student also feeds ItemAnalyzer an SModel of sequence number, numeric rate and
            // right count.
            sModels.add(new SModel(student.getSequence_no(), rightRate, rightCount));
        }

        return models;
    }

    /**
     * Builds one row per question; index 0 of countRightWrongByUuid is the number right and index
     * 1 the number wrong.
     */
    private List<SPQuesionModel> buildQuestionScores() {
        List<SPQuesionModel> models = new ArrayList<>();
        if (questionCollects == null || questionCollects.size() == 0)
            return models;

        for (QuestionCollectModel questionCollectModel : questionCollects) {
            SPQuesionModel spQuesionModel = new SPQuesionModel();
            spQuesionModel.setQuestionNum(questionCollectModel.getNumber() + "");
            spQuesionModel.setKeshiNumber(getKeshiNumber(questionCollectModel.getUuid()));
            spQuesionModel.setKeshiTitle(getKeshiName(questionCollectModel.getUuid()));
            long accuracyCount = AnswerStatistics.getInstance()
                    .countRightWrongByUuid(studentAnswers,
                            questionCollectModel.getUuid())[0];
            long errorCount = AnswerStatistics.getInstance()
                    .countRightWrongByUuid(studentAnswers,
                            questionCollectModel.getUuid())[1];
            spQuesionModel.setErrormNum(String.valueOf(errorCount));
            spQuesionModel.setUuid(questionCollectModel.getUuid());
            // Lists the names of students who got this question wrong, for the table's names
            // column.
            spQuesionModel.setmNames(AnswerStatistics.getInstance().getWrongStudentNames(students, studentAnswers, questionCollectModel.getUuid()));

            double correctRate = 0;
            // No answers leaves both texts empty and correctRate at 0; answers with none right
            // show "0%" and "0人".
            if (accuracyCount == 0 && errorCount == 0) {
                spQuesionModel.setCorrectRate("");
                spQuesionModel.setAccuracyNum("");
            } else if (accuracyCount == 0 && errorCount != 0) {
                spQuesionModel.setCorrectRate("0%");
                spQuesionModel.setAccuracyNum("0人");
            } else {
                // For 20 right and 5 wrong, correctRate is 0.8 and the text is formatPercent(20,
                // 25).
                correctRate = Double.valueOf(accuracyCount)
                        / Double.valueOf((accuracyCount + errorCount));
                spQuesionModel.setCorrectRate(
                        Utils.formatPercent(accuracyCount,
                                (accuracyCount + errorCount)));
                spQuesionModel.setAccuracyNum(
                        String.valueOf(accuracyCount) + "人");
            }

            // Students with no answer for this question: with 30 students, 20 right and 7 wrong
            // the value is "3".
            spQuesionModel.setStatistics(String.valueOf(students.size() - accuracyCount - errorCount));
            spQuesionModel.setSpModel(
                    ItemAnalyzer.findSpByUuid(questionCollectModel.getUuid()));

            models.add(spQuesionModel);

            // Each question also feeds ItemAnalyzer a QModel of uuid, numeric rate and right
            // count.
            qModels.add(new QModel(questionCollectModel.getUuid(), correctRate, accuracyCount));
        }

        return models;
    }

    /**
     * Returns the number of the first lesson whose uuid list contains the question, or "" when no
     * lesson matches or there are no lessons.
     */
    private String getKeshiNumber(String uuid) {
        if (keshiItems == null || keshiItems.isEmpty()) {
            return "";
        }
        for (KeShiItemModel model : keshiItems) {
            if (model.getUuids() != null && !model.getUuids().isEmpty() && model.getUuids().contains(uuid)) {
                return model.getNumber();
            }
        }
        return "";
    }

    /**
     * Same lookup as getKeshiNumber, but returns the lesson name.
     */
    private String getKeshiName(String uuid) {
        if (keshiItems == null || keshiItems.isEmpty()) {
            return "";
        }
        for (KeShiItemModel model : keshiItems) {
            if (model.getUuids() != null && !model.getUuids().isEmpty() && model.getUuids().contains(uuid)) {
                return model.getName();
            }
        }
        return "";
    }

    /**
     * 构建课时标题
     */
    private String buildKeshiTitles() {
        // Without lessons the title is empty; each lesson otherwise adds its number, name and
        // trailing spacing.
        String result = "";
        if (keshiItems == null || keshiItems.isEmpty()) {
            return result;
        }
        StringBuffer buffer = new StringBuffer();
        for (KeShiItemModel model : keshiItems) {
            // Uses HTML non-breaking spaces, for example "1&nbsp;Name&nbsp;&nbsp;&nbsp;&nbsp;" for
            // each lesson.
            buffer.append(model.getNumber()).append("&nbsp;").append(model.getName()).append("&nbsp;&nbsp;&nbsp;&nbsp;");
        }
        return buffer.toString();
    }

    /**
     * 计算班级正答率
     */
    private String computeClassRate() {
        // Sums right and wrong counts over every question; 40 right and 10 wrong gives
        // formatPercent(40, 50), and no answers at all gives "--".
        String rate = "";
        int rightCount = 0, wrongCount = 0;
        if (questionCollects != null && questionCollects.size() != 0) {
            for (QuestionCollectModel questionCollectModel : questionCollects) {
                rightCount += AnswerStatistics.getInstance()
                        .countRightWrongByUuid(studentAnswers,
                                questionCollectModel.getUuid())[0];
                wrongCount += AnswerStatistics.getInstance()
                        .countRightWrongByUuid(studentAnswers,
                                questionCollectModel.getUuid())[1];
            }
        }

        if (rightCount == 0 && wrongCount == 0) {
            rate = "--";
        } else if (rightCount == 0 && wrongCount != 0) {
            rate = "0%";
        } else {
            rate = Utils.formatPercent(rightCount,
                    (rightCount + wrongCount));
        }

        return rate;
    }

    private void convertCapturePaths(String[] images) {
        // Cleared first so that a new capture replaces earlier files instead of adding to them.
        capturePaths.clear();
        Observable.fromArray(images)
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String s) {
                        // Each base64 image is written to storage on the io thread, and the saved
                        // path is returned.
                        return Utils.saveBase64Image(XItiAnalyReportActivity.this, s);
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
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
                // Once every image is saved, the preview opens with the collected paths.
                dismissProgressDialog();
                openReportPreview();
            }
        });
    }

    private void initSegment() {
        // Module 1 shows only the report tab, so the score page cannot be selected there.
        if (moduleId == 1) {
            segmentControl.setText("分析报告");
        } else {
            segmentControl.setText("分析报告", "成绩表");
        }
        segmentControl.setSelectedIndex(0);
        segmentControl.setOnSegmentControlClickListener(this);
    }

    @Click({R.id.tab_back, R.id.ivTopRight})
    void onClickAction(View view) {
        switch (view.getId()) {
            case R.id.tab_back:
                onBackPressed();
                break;

            case R.id.ivTopRight:
                // The first click asks the page for images, and the page answers through
                // onViewCapture, which leads to convertCapturePaths; later clicks reuse the saved
                // files.
                if (capturePaths.isEmpty()) {
                    showWaitingDialog();
                    // 尚无截图，请求网页生成
                    String captureScript = "get_img('" + reportTags + "','" + computeScaleRatio() + "')";
                    xitiWebView.evaluateScript(captureScript);
                } else {
                    openReportPreview();
                }
                break;
        }
    }

    /**
     * 计算与<b>800</b>的比例
     */
    private String computeScaleRatio() {
        // The stored screen width is divided by 800, so 1920 gives "2.4"; a width of 0 gives "0".
        return screenWidth != 0
                ? String.valueOf(Double.valueOf(screenWidth) / Double.valueOf(800))
                : "0";
    }

    private void openReportPreview() {
        // capturePaths is an ArrayList, so the Serializable cast holds for the extra.
        ReportTouPinActivity_.intentFor(this)
                .extra("capture_path", (Serializable) capturePaths)
                .extra("type", 1)
                .start();
    }

    @Override
    protected void onDestroy() {
        // Pending handler work is dropped and the report web view is destroyed before the base
        // class finishes teardown.
        handler.removeCallbacksAndMessages(null);
        xitiWebView.destroy();
        super.onDestroy();
    }

    /**
     * 构建预览答题数据
     */
    private List<StudentAnswerModel> buildAnswersFromPreview() {
        List<StudentAnswerModel> answerModels = new ArrayList<>();
        // Turns every preview answer into the same answer model the database query returns, so the
        // rest of the flow does not depend on the source.
        for (LianXiExplainModel.DataBean.StudentListBean studentListBean : previewData.getStudent_list()) {
            for (LianXiExplainModel.DataBean.StudentListBean.AnswersBean answersBean : studentListBean.getAnswers()) {
                // if_right 0 is skipped; 3 maps to right value 1 and any other value maps to 0.
                if (answersBean.getIf_right() == 0) {
                    // 不需要收集空答案
                    continue;
                }
                StudentAnswerModel model = new StudentAnswerModel();
                model.setClass_id(classId);
                model.setStu_answer(answersBean.getAnswer());
                if (answersBean.getIf_right() == 0) {
                    // empty
                    model.setRight(2);
                } else if (answersBean.getIf_right() == 3) {
                    model.setRight(1);
                } else {
                    model.setRight(0);
                }
                model.setScore("");
                // The sequence number is resolved through the student list loaded earlier; a
                // student not in that list gets "".
                model.setSequence_no(getSequenceNo(studentListBean.getStudent_id()));
                // Fixed preview values: create time "1", module 7, press and book -1; the preview
                // path does not query the database with them.
                model.setCreate_time("1");
                model.setUser_id(studentListBean.getStudent_id() + "");
                model.setUuid(answersBean.getItem_id() + "");
                model.setModule_id(7);
                model.setPress_id(-1);
                model.setBook_id(-1);
                model.setKetang_uuid(ketangUuid);
                model.setCourse_id(courseId);
                model.setStudent_id(studentListBean.getStudent_id() + "");
                answerModels.add(model);
            }
        }
        return answerModels;
    }

    /**
     * Matches by student id and returns the sequence number as text, or "" when there is no match.
     */
    private String getSequenceNo(int studentId) {
        if (students == null || students.size() == 0) {
            return "";
        }

        for (int i = 0; i < students.size(); i++) {
            if (studentId == students.get(i).getStudent_id()) {
                return students.get(i).getSequence_no() + "";
            }
        }

        return "";
    }

    /**
     * 构建预览题目采集数据
     */
    private List<QuestionCollectModel> buildQuestionsFromPreview() {
        List<QuestionCollectModel> collectModels = new ArrayList<>();
        // One collect model per preview item; a correct value such as "85" becomes "85%", and an
        // empty one stays "".
        for (LianXiExplainModel.DataBean.ItemListBean itemListBean : previewData.getItem_list()) {
            QuestionCollectModel model = new QuestionCollectModel();
            model.setUuid(itemListBean.getItem_id() + "");
            model.setModule_id(7);
            model.setBook_id(-1);
            model.setPress_id(-1);
            model.setClass_id(classId);
            model.setCourse_id(courseId);
            model.setNumber(itemListBean.getNumber());
            model.setRight_rate(TextUtils.isEmpty(itemListBean.getCorrect()) ? "" : itemListBean.getCorrect() + "%");
            model.setKetang_uuid(ketangUuid);
            model.setCreate_time("1");
            collectModels.add(model);
        }
        return collectModels;
    }

    @Override
    public void onSegmentControlClick(int position) {
        // INVISIBLE keeps both web views laid out, so the hidden page keeps its rendered state.
        switch (position) {
            case 0:
                // 分析报告
                xitiWebView.setVisibility(View.VISIBLE);
                scoreWebView.setVisibility(View.INVISIBLE);
                break;
            case 1:
                // 成绩表
                xitiWebView.setVisibility(View.INVISIBLE);
                scoreWebView.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void showStudentReport(String studentId) {
        showWaitingDialog();
        // Builds the student's report JSON on the computation scheduler; an empty result means
        // there is nothing to show.
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                try {
                    // construct model
                    StudentExerciseHtmlModel model = new StudentExerciseHtmlModel();
                    SPStudentModel spStudent = findStudentScore(studentId);
                    List<StudentExerciseHtmlModel.QuestionInfoBean> questionInfoBeans = buildStudentQuestionInfo(studentId);

                    // A student with no score row or no questions yields "", which onSuccess turns
                    // into a toast.
                    if (spStudent == null || questionInfoBeans == null || questionInfoBeans.isEmpty()) {
                        emitter.onSuccess("");
                        return;
                    }

                    model.setStudent_name(spStudent.getStudentName());
                    // The sequence number from the click is used as the student number.
                    model.setStudent_no(valueOrDash(studentId));
                    model.setExam_date("");
                    model.setExam_course(examCourse);
                    model.setClass_rank(valueOrDash(findStudentRank(studentId)));
                    model.setExam_name(title);
                    model.setClass_rate(computeClassRate());
                    model.setExam_rate(valueOrDash(findStudentRightRate(studentId)));
                    model.setQuestion_info(questionInfoBeans);

                    String json = Utils.getGson().toJson(model);
                    emitter.onSuccess(json);
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(String jsonString) {
                        dismissProgressDialog();
                        if (TextUtils.isEmpty(jsonString)) {
                            showToast("该学生暂无个人分析报告");
                        } else {
                            StudentAnalysisActivity_.intent(XItiAnalyReportActivity.this)
                                    .extra("result_json", jsonString)
                                    .extra("type", 1)
                                    .start();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        showToast(e.getMessage());
                    }
                });
    }

    /**
     * Finds the score row whose sequence number equals the clicked id, or returns null.
     */
    private SPStudentModel findStudentScore(String studentId) {
        if (spStudents == null || spStudents.isEmpty())
            return null;
        for (SPStudentModel model : spStudents) {
            if (model.getSequence_no().equals(studentId)) {
                return model;
            }
        }
        return null;
    }

    /**
     * 找出当前学生的班级排名
     */
    private String findStudentRank(String studentId) {
        if (spStudents == null || spStudents.isEmpty())
            return "";
        // The rank is the 1-based position in spStudents after sortStudentsByRate, so equal rates
        // still get distinct ranks by list order; a student with no rate gets "".
        int currentRank = 0;
        Iterator<SPStudentModel> iterator = spStudents.iterator();
        while (iterator.hasNext()) {
            SPStudentModel model = iterator.next();
            currentRank++;
            if (model.getSequence_no().equals(studentId)) {
                return TextUtils.isEmpty(model.getRightRate()) ? "" : String.valueOf(currentRank);
            }
        }
        return "";
    }

    /**
     * Returns the formatted correct rate of the question with this uuid, or "".
     */
    private String findQuestionRate(String questionId) {
        if (spQuestions == null || spQuestions.isEmpty())
            return "";
        for (SPQuesionModel model : spQuestions) {
            if (model.getUuid().equals(questionId)) {
                return model.getCorrectRate();
            }
        }
        return "";
    }

    /**
     * Returns the student's formatted rate, which is "" when the student has no answers.
     */
    private String findStudentRightRate(String studentId) {
        if (spStudents == null || spStudents.isEmpty())
            return "";
        for (SPStudentModel model : spStudents) {
            if (model.getSequence_no().equals(studentId)) {
                return model.getRightRate();
            }
        }
        return "";
    }

    /**
     * 构建学生作答信息
     */
    private List<StudentExerciseHtmlModel.QuestionInfoBean> buildStudentQuestionInfo(String studentId) {
        List<StudentExerciseHtmlModel.QuestionInfoBean> infoBeans = new ArrayList<>();
        // One entry per question, in the order of questionCollects.
        for (QuestionCollectModel questionCollectModel : questionCollects) {
            StudentExerciseHtmlModel.QuestionInfoBean infoBean = new StudentExerciseHtmlModel.QuestionInfoBean();
            infoBean.setNum(questionCollectModel.getNumber() + "");

            String[] detailInfos = getAnswerAndOptions(questionCollectModel.getUuid(), studentId);
            infoBean.setAnswer(valueOrDash(detailInfos[0])); // 正确答案
            infoBean.setOptions(valueOrDash(detailInfos[1])); // 学生答案
            // The third element is "-1" when the student has no answer, otherwise the answer's
            // right value.
            infoBean.setIs_right(Integer.parseInt(detailInfos[2])); // 是否正确

            infoBean.setCrate(valueOrDash(findQuestionRate(questionCollectModel.getUuid()))); // 班级正确率

            infoBeans.add(infoBean);
        }
        return infoBeans;
    }

    /**
     * 找到答案和选项，数组第三个元素表示是否正确
     */
    private String[] getAnswerAndOptions(String questionId, String studentId) {
        // Defaults are "--" for both answers and "-1" for correctness; only question types 1 and 2
        // fill in the answers.
        StudentAnswerModel model = AnswerStatistics.getInstance().findAnswer(studentAnswers, questionId, studentId);
        String[] result = {"--", "--", "-1"};

        // Preview reads question types from the preview item list; otherwise it uses
        // SessionCache.questionTypes.
        if (isPreview) {
            for (LianXiExplainModel.DataBean.ItemListBean itemListBean : previewData.getItem_list()) {
                if (String.valueOf(itemListBean.getItem_id()).equals(questionId)) {
                    // 判断几种特殊情况，其它各种题型均显示'--'
                    if (itemListBean.getQuestion_type() == 1 || itemListBean.getQuestion_type() == 2) {
                        // 多选题、单选题，直接取题目的正确答案及该题的学生作答
                        result[0] = itemListBean.getAnswer();
                        result[1] = model == null ? "--" : model.getStu_answer();
                    }
                    break;
                }
            }
        } else {
            List<QuesionTypeModel> questionTypes = SessionCache.questionTypes;
            if (questionTypes != null && questionTypes.size() != 0) {
                for (QuesionTypeModel currentType : questionTypes) {
                    if (currentType.getUuid().equals(questionId)) {
                        // 判断几种特殊情况，其它各种题型均显示'--'
                        if (currentType.getType() == 1 || currentType.getType() == 2) {
                            // 多选题、单选题，直接取题目的正确答案及该题的学生作答
                            result[0] = currentType.getAnswer();
                            result[1] = model == null ? "--" : model.getStu_answer();
                        }
                        break;
                    }
                }
            }
        }

        // Correctness comes from the answer itself, whatever the question type.
        result[2] = model == null ? "-1" : model.getRight() + "";
        return result;
    }

    /**
     * Maps null or empty text to "--" for display.
     */
    private String valueOrDash(String value) {
        return TextUtils.isEmpty(value) ? "--" : value;
    }
}
