/*
 * Shows one classroom question with its stem and analysis as HTML, answer statistics as a paged
 * bar chart, and a per-option answer list, and pushes screenshots of those panels to a connected
 * pad over a socket. readExtras takes the class context from the intent and the question from
 * SessionCache. initViews then starts loadPageData, which reads students and answers from the
 * local database on an io thread and, back on the main thread, renders the HTML, rate, chart,
 * average, table and question switcher. Top menu tabs 1 to 4 capture their view to an image, send
 * the file with FileSender, and later socket commands refer to that file by name. The per-tab path
 * and captured flags, currentTab and currentPicPath are the state shared by capture, sending,
 * annotation and close-file requests, and switching questions resets all of them.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseSocketActivity;
import cn.alvarel.k12cloudslv1.K12Application;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.common.Flags;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.questioncollect.QuestionCollectModel;
import cn.alvarel.k12cloudslv1.db.questioncollect.QuestionCollectModelDao;
import cn.alvarel.k12cloudslv1.db.student.StudentDbModel;
import cn.alvarel.k12cloudslv1.db.student.StudentModelDao;
import cn.alvarel.k12cloudslv1.db.studentanswer.StudentAnswerModel;
import cn.alvarel.k12cloudslv1.db.studentanswer.StudentAnswerModelDao;
import cn.alvarel.k12cloudslv1.event.ResultBundle;
import cn.alvarel.k12cloudslv1.response.QuesionTypeModel;
import cn.alvarel.k12cloudslv1.response.TableDataModel;
import cn.alvarel.k12cloudslv1.response.TableModel;
import cn.alvarel.k12cloudslv1.response.TopMenuModel;
import cn.alvarel.k12cloudslv1.socketsender.FileSender;
import cn.alvarel.k12cloudslv1.socketsender.FileTransferInfo;
import cn.alvarel.k12cloudslv1.socketsender.SerialExecutor;
import cn.alvarel.k12cloudslv1.socketsender.SocketChunkSender;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.utils.ClickFilter;
import cn.alvarel.k12cloudslv1.utils.DisplayUtil;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.SessionCache;
import cn.alvarel.k12cloudslv1.utils.SharedPrefUtils;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.widget.BadgeView;
import cn.alvarel.k12cloudslv1.widget.IconTextView;
import cn.alvarel.k12cloudslv1.widget.JsoupHtmlWebView;
import cn.alvarel.k12cloudslv1.widget.TopMenuLayout;
import cn.alvarel.k12cloudslv1.widget.ZoomTextView;
import cn.alvarel.k12cloudslv1.widget.chart.ChartEntry;
import cn.alvarel.k12cloudslv1.widget.chart.ChartLayout;

import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

@EActivity
public class KeTangOneQuestionActivity extends BaseSocketActivity implements TopMenuLayout.MenuClickListener {

    /**
     * 重要的宽高数据，需要按照pad端分辨率来定
     */
    private int screenWidth = 1920;     // 大屏幕宽度

    private int screenHeight = 2080;    // 高度

    /**
     * Zoom and line spacing for titleWebView and parseWebView, the two WebViews that are captured
     * and sent; renderQuestion picks them from the device width and from the stored screen width
     * converted back to pixels.
     */
    private double webZoom;

    private double webLineSpacing;

    /**
     * Zoom and line spacing for the extra JsoupHtmlWebView instances that renderQuestion places in
     * htmlTitleLayout and htmlParseLayout for display on this device.
     */
    private double htmlZoom;

    private double htmlLineSpacing;

    /**
     * Left margin in px for the question body, so the absolutely positioned number prefix does not
     * cover it; renderQuestion widens it as the question number gains digits.
     */
    private int indent;

    /**
     * Pixel width taken from index 0 of DisplayUtil.getScreenSize in initViews; it must be set
     * before renderQuestion runs, which holds because renderQuestion is reached only through the
     * async loadPageData callback.
     */
    private int displayWidth;   // 本机屏幕宽度

    /**
     * classId, bookId, pressId, courseId and moduleId, together with createTime and ketangUuid,
     * are the equality filters for the answer and collect-rate queries and make up the key in
     * cacheQuestion.
     */
    private int classId;

    private int bookId;

    private int pressId;

    private int courseId;

    private int moduleId;

    /**
     * Derived from moduleId by Utils.resolveDateParam and matched exactly against the Create_time
     * column, so answers saved under another time value are not found.
     */
    private String createTime; // 时间参数

    /**
     * A non-empty value combined with moduleId 9 makes loadQuestionList read
     * SessionCache.cachedQuestionTypes instead of SessionCache.questionTypes.
     */
    private String fromActivity;    //来源

    private String ketangName; // 课堂名称

    /**
     * "1" is both the field default and the default passed to getString, so a missing extra still
     * yields a usable filter value.
     */
    private String ketangUuid = "1";    // 课堂uuid

    /**
     * Replaced by the tapped item in the question switcher; initQuestionType, setupTopMenu and
     * loadPageData all read it afresh after each switch.
     */
    private QuesionTypeModel question;    // 传过来的题目

    /**
     * Holds the cached list object itself, so the setCurrent calls made here change the entries
     * that SessionCache keeps.
     */
    private List<QuesionTypeModel> questionTypes;  // 全部题目数据

    /**
     * Students of the class whose sequence number is not 0; loadPageData stops with an error toast
     * when this is null or empty.
     */
    private List<StudentDbModel> students;   // 班级所有学生

    /**
     * Created on the first showTable call and reused afterwards, with its rows swapped through
     * updateData.
     */
    private TableAdapter tableAdapter;

    /**
     * Rebuilt by buildChartItems on each loadChart and handed, together with pageStarts, to
     * chartView in refreshChart.
     */
    private List<ChartEntry> chartItems = new ArrayList<>();

    /**
     * Page boundaries for the chart: each neighbouring pair gives the first index of one page and
     * the first index of the next.
     */
    private List<Integer> pageStarts = new ArrayList<>();

    private List<TableModel> tableModels = new ArrayList<>();

    /**
     * Answers for the current question in the current class session; null until the first query,
     * and an empty list when nobody has a stored row.
     */
    private List<StudentAnswerModel> studentAnswers;   // 所有学生的答案

    /**
     * Filled only for single-choice questions, with the first optionNum letters of Flags.letters;
     * buildTableRow uses it to tell a listed option from an answer that goes under "其他".
     */
    private String optionLetters = "";    // 具体选项

    /**
     * Set by initQuestionType from question.getType() and the number of letters in the correct
     * answer; decides which table rows, chart bars and menu labels appear.
     */
    private QType questionType;    // 判断题目的具体类型（选择 多选 判断 主观）

    @ViewById(R.id.topMenuLayout)
    TopMenuLayout topMenuLayout;

    @ViewById(R.id.tab_topbar_back)
    IconTextView topbarBackButton;

    @ViewById(R.id.tab_topbar_right)
    IconTextView topbarRightButton;

    @ViewById(R.id.chartView)
    ChartLayout chartView;

    @ViewById(R.id.llTable)
    LinearLayout tableLayout;

    @ViewById(R.id.ll_Rate)
    LinearLayout rateLayout;

    @ViewById(R.id.tvRate)
    TextView rateView;

    @ViewById(R.id.tvRateText)
    TextView rateTextView;

    @ViewById(R.id.ll_chart)
    LinearLayout chartLayout;

    @ViewById(R.id.tvTableName)
    TextView tableNameView;

    @ViewById(R.id.tvAverage)
    TextView averageView;

    @ViewById(R.id.icon_pizhu)
    BadgeView pizhuBadge;

    @ViewById(R.id.question_switch_recycler)
    RecyclerView questionSwitchRecycler;

    /**
     * Fixed to the device width in initViews, while rootView may be wider to match the pad.
     */
    @ViewById(R.id.ll_center_view)
    RelativeLayout centerView;

    @ViewById(R.id.rootView)
    RelativeLayout rootView;

    /**
     * The captured WebViews; in initViews they are given the pad width when the pad is narrower
     * than this device.
     */
    @ViewById(R.id.mTitleWebView)
    JsoupHtmlWebView titleWebView;

    @ViewById(R.id.mParseWebView)
    JsoupHtmlWebView parseWebView;

    /**
     * Holds the up and down buttons; onMenuClick shows it for tabs 1 and 2 and hides it for tabs 3
     * and 4.
     */
    @ViewById(R.id.ll_move_layout)
    LinearLayout moveLayout;

    @ViewById(R.id.html_title_layout)
    LinearLayout htmlTitleLayout;

    @ViewById(R.id.html_parse_layout)
    LinearLayout htmlParseLayout;

    @ViewById(R.id.rlvTable)
    RecyclerView tableRecycler;

    /**
     * Blocks onBackPressed while the title WebView is loading; renderQuestion sets it false and
     * the load listener sets it true on both success and failure.
     */
    private boolean htmlLoaded; // 加载是否完成

    /**
     * Each tab keeps a path, set by captureScreen, and a captured flag, set only in sendCommand;
     * once the flag is true, tapping the tab again resends the command without taking a new
     * capture.
     */
    private String titlePicPath;   // 题干图片路径

    private boolean titleCaptured = false;  // 题干是否已经截屏

    private String parsePicPath;   // 解析图片路径

    private boolean parseCaptured = false;    // 解析是否已经截屏

    private String statPicPath;   // 统计图片

    private boolean statCaptured = false;

    private String resultPicPath;    // 结果图片

    private boolean resultCaptured = false; // 结果是否已经截屏

    /**
     * Which tab (1 to 4) was last chosen, or -1 for none; sendCommand decides by this value which
     * flag to set and which message format to send.
     */
    private int currentTab = -1;     // 当前所显示的tab是几

    /**
     * Path of the image last chosen or captured; used for annotation, for the name sent in
     * sendCommand and for closeFile, so it must be cleared only after closeFile has run.
     */
    private String currentPicPath;   // 当前所显示的tab图片路径（用于批注）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the content is set and unregistered in onDestroy after
        // super.onDestroy, so receiveEventBus works for the whole life of the activity.
        EventBus.getDefault().register(this);
        // WebView.enableSlowWholeDocumentDraw has to be called before any WebView is created, so
        // it comes before setContentView inflates the layout that contains the WebViews.
        enableSlowDraw();
        setContentView(R.layout.activity_tab_screen);
    }

    @Override
    protected void onSocketMessage(SocketHead responseHead, String recvJSON) {
        // A message of command type "25" resends the current tab with cmd 0, and because
        // sendCommand also sets the current tab's captured flag, this reply is what marks a
        // freshly sent capture as captured.
        if (responseHead.getCommdType().equals("25")) {
            sendCommand(0);
        }
    }

    private void enableSlowDraw() {
        // On API 21 and above this lets Utils.captureWebView draw the whole HTML document instead
        // of only the part currently visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
    }

    @AfterExtras
    void readExtras() {
        // The question arrives through SessionCache rather than the intent; if nothing is stored
        // under this key, initQuestionType fails on the null question.
        question = (QuesionTypeModel) SessionCache.loadValue(KeTangOneQuestionActivity.this, "intent_question_key");
        ketangName = getIntent().getExtras().getString("ketang_name");
        ketangUuid = getIntent().getExtras().getString("ketang_uuid", "1");
        classId = getIntent().getExtras().getInt("class_id");
        moduleId = getIntent().getExtras().getInt("module_id");
        courseId = getIntent().getExtras().getInt("course_id");
        pressId = getIntent().getExtras().getInt("press_id");
        bookId = getIntent().getExtras().getInt("book_id");
        fromActivity = getIntent().getExtras().getString("from_activity", "");
        // Both values default to 0 when never stored, and initViews treats a width of 0 as "use
        // the device width".
        screenWidth = SharedPrefUtils.getInt(KeTangOneQuestionActivity.this, "screen_width", 0);
        screenHeight = SharedPrefUtils.getInt(KeTangOneQuestionActivity.this, "screen_height", 0);

        // Converted with this device's density, and each later use converts it back with dpToPx;
        // for example, 1920 stored at density 2.0 becomes 960 dp and returns to about 1920 px.
        screenWidth = DisplayUtil.pxToDp(KeTangOneQuestionActivity.this, screenWidth);

        createTime = Utils.resolveDateParam(moduleId);

        // Needs question to be set, so it runs last; the result decides the table layout and the
        // menu labels built later in initViews.
        initQuestionType();
    }

    /**
     * Classifies the question. Type 1 whose answer has exactly one letter after commas are removed
     * is single choice, so "B" gives DANXUAN with optionNum 4 producing the letters "ABCD", while
     * "A,C" gives DUOXUAN; an empty answer has length 0 and also lands in DUOXUAN. Type 2 is
     * judgment and forces optionNum to 2 on the shared question object. Every other type is
     * subjective. optionLetters is reset first so that a switch away from a single-choice question
     * does not keep its old letters.
     */
    private void initQuestionType() {
        optionLetters = "";
        if (question.getType() == 1) {  // 选择题
            if (question.getAnswer().replace(",", "").length() == 1) {  // 单选
                questionType = QType.DANXUAN;
                if (question.getOptionNum() != 0) {
                    for (int i = 0; i < question.getOptionNum(); i++) {
                        optionLetters += Flags.letters[i];
                    }
                }
            } else {    // 多选
                questionType = QType.DUOXUAN;
            }
        } else if (question.getType() == 2) {   // 判断题
            questionType = QType.PADUAN;
            question.setOptionNum(2);
        } else {    //主观题
            questionType = QType.ZHUGUAN;
        }
    }

    private void loadChart() {
        // buildChartItems runs on an io thread and refreshChart runs on the main thread;
        // bindUntilEvent(DESTROY) drops the result if the activity is destroyed first, and onError
        // leaves the chart as it was.
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {
                buildChartItems();

                e.onSuccess("success");
            }
        })
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String value) {
                        onLoaded(value);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    public void onLoaded(String value) {
                        refreshChart();
                    }
                });
    }

    /**
     * Clears and rebuilds pageStarts and chartItems. Page size depends on class size: 1 to 10
     * students give 2 bars per page, 11 to 30 give 5, 31 to 59 give 10, and 60 or more give 15.
     * For 25 students: page size 5, 5 pages, so pageStarts becomes 0,5,10,15,20,25. For 7
     * students: page size 2, 7/2+1 = 4 pages, so 0,2,4,6,8. An empty class gives the single page
     * 0,1.
     */
    private void buildChartItems() {
        if (pageStarts != null && pageStarts.size() != 0) pageStarts.clear();
        if (chartItems != null && chartItems.size() != 0) chartItems.clear();

        /**
         * 构建分页
         * 一页显示的柱状图个数为pageNum
         * 构建分页数据
         */
        int pageNum;
        int pageNumber;
        if (students.size() == 0) {
            pageStarts.add(0);
            pageStarts.add(1);
        } else {
            if (students.size() <= 10 && students.size() > 0) {
                pageNum = 2;
            } else if (students.size() <= 30 && students.size() > 10) {
                pageNum = 5;
            } else if (students.size() > 30 && students.size() < 60) {
                pageNum = 10;
            } else {
                pageNum = 15;
            }
            if (students.size() % pageNum == 0) {
                pageNumber = students.size() / pageNum;
            } else {
                pageNumber = students.size() / pageNum + 1;
            }
            // The loop runs pageNumber+1 times so the last boundary closes the final page.
            for (int i = 0, newStart = 0; i <= pageNumber; i++, newStart = newStart + pageNum) {
                pageStarts.add(newStart);
            }
        }

        // One bar per option letter, counted by countAnswers and coloured by Utils.getStatusColor
        // from the letter and the correct answer; with no answers the counts are "0".
        if (question.getType() == 1) {  // 选择题
            if (question.getOptionNum() > 0) {  // 有选项数量
                if (studentAnswers == null || studentAnswers.size() == 0) {
                    for (int i = 0; i < question.getOptionNum(); i++) {
                        ChartEntry chartEntry = new ChartEntry("0", Flags.letters[i], Utils.getStatusColor(KeTangOneQuestionActivity.this,
                                Flags.letters[i], question.getAnswer()));
                        chartItems.add(chartEntry);
                    }
                } else {
                    for (int i = 0; i < question.getOptionNum(); i++) {
                        ChartEntry chartEntry = new ChartEntry(String.valueOf(countAnswers(Flags.letters[i])), Flags.letters[i], Utils.getStatusColor(KeTangOneQuestionActivity.this,
                                Flags.letters[i], question.getAnswer()));
                        chartItems.add(chartEntry);
                    }
                }
            } else {   // 没有选项数量时只显示第一项
                ChartEntry chartEntry = new ChartEntry("0", Flags.letters[0], Utils.getColorByGrade(KeTangOneQuestionActivity.this, Flags.letters[0]));
                chartItems.add(chartEntry);
            }
        } else {    // 判断题或其他类型题
            if (studentAnswers == null || studentAnswers.size() == 0) {
                if (question.getType() == 2) {
                    ChartEntry chartEntry1 = new ChartEntry("0", "true", Utils.getCheckColor(KeTangOneQuestionActivity.this,
                            question.getAnswer(), "true"));
                    chartItems.add(chartEntry1);
                    ChartEntry chartEntry2 = new ChartEntry("0", "false", Utils.getCheckColor(KeTangOneQuestionActivity.this,
                            question.getAnswer(), "false"));
                    chartItems.add(chartEntry2);
                } else {
                    ChartEntry chartEntry1 = new ChartEntry("0", "Y", Utils.getColorByGrade(KeTangOneQuestionActivity.this, "A"));
                    chartItems.add(chartEntry1);
                    ChartEntry chartEntry2 = new ChartEntry("0", "N", Utils.getColorByGrade(KeTangOneQuestionActivity.this, "D"));
                    chartItems.add(chartEntry2);
                }
            } else {
                if (question.getType() == 2) {
                    ChartEntry chartEntry1 = new ChartEntry(String.valueOf(countAnswers("Y")), "true", Utils.getCheckColor(KeTangOneQuestionActivity.this,
                            question.getAnswer(), "true"));
                    chartItems.add(chartEntry1);
                    ChartEntry chartEntry2 = new ChartEntry(String.valueOf(countAnswers("N")), "false", Utils.getCheckColor(KeTangOneQuestionActivity.this,
                            question.getAnswer(), "false"));
                    chartItems.add(chartEntry2);
                } else {
                    ChartEntry chartEntry1 = new ChartEntry(String.valueOf(countAnswers("Y")), "Y", Utils.getColorByGrade(KeTangOneQuestionActivity.this, "A"));
                    chartItems.add(chartEntry1);
                    ChartEntry chartEntry2 = new ChartEntry(String.valueOf(countAnswers("N")), "N", Utils.getColorByGrade(KeTangOneQuestionActivity.this, "D"));
                    chartItems.add(chartEntry2);
                }
            }
        }
    }

    /**
     * 从数据库中取出该题所有学生的答案
     */
    private void queryStudentAnswers() {
        // Runs on the io thread inside loadPageData; all eight filters must match, so an answer
        // stored under another create time or session uuid is not returned.
        studentAnswers = DbUtil.getStudentAnswerService().queryBuilder()
                .where(StudentAnswerModelDao.Properties.Class_id.eq(classId))
                .where(StudentAnswerModelDao.Properties.Module_id.eq(moduleId))
                .where(StudentAnswerModelDao.Properties.Course_id.eq(courseId))
                .where(StudentAnswerModelDao.Properties.Press_id.eq(pressId))
                .where(StudentAnswerModelDao.Properties.Book_id.eq(bookId))
                .where(StudentAnswerModelDao.Properties.Uuid.eq(question.getUuid()))
                .where(StudentAnswerModelDao.Properties.Create_time.eq(createTime))
                .where(StudentAnswerModelDao.Properties.Ketang_uuid.eq(ketangUuid))
                .build().list();
    }

    /**
     * 为每个选项统计人数
     *
     * @return
     */
    private int countAnswers(String str) {
        int num = 0;
        if (question.getType() == 1 || question.getType() == 2) {   // 选择题 或者 判断题
            for (int i = 0; i < studentAnswers.size(); i++) {
                String stuAnswer = studentAnswers.get(i).getStu_answer().replace("#", "");
                if (!TextUtils.isEmpty(stuAnswer)) {
                    char[] ca = stuAnswer.toCharArray();
                    for (int k = 0; k < ca.length; k++) {
                        if (String.valueOf(ca[k]).equals(str)) {
                            num++;
                        }
                    }
                } else if (questionType == QType.PADUAN) {
                    if(studentAnswers.get(i).getRight() != 2){
                        char[] ca = null;
                        // If the correct answer is none of the six recognised spellings, stuAnswer
                        // stays empty and this student adds nothing to either bar.
                        if(question.getAnswer().equals("1") || question.getAnswer().equals("Y") || question.getAnswer().equals("true")){    // 根据对错和正确答案推出所选
                            stuAnswer = studentAnswers.get(i).getRight() == 0 ? "N" : "Y";
                        }else if(question.getAnswer().equals("0") || question.getAnswer().equals("N") || question.getAnswer().equals("false")){
                            stuAnswer = studentAnswers.get(i).getRight() == 0 ? "Y" : "N";
                        }
                        ca = stuAnswer.toCharArray();
                        for(int k = 0; k < ca.length; k++){
                            if (String.valueOf(ca[k]).equals(str)) {
                                num++;
                            }
                        }
                    }
                }
            }
        } else {
            // 主观题，按对错统计
            if (str.equals("Y") || str.equals("true")) {
                str = "1";
            } else if (str.equals("N") || str.equals("false")) {
                str = "0";
            }
            for (int i = 0; i < studentAnswers.size(); i++) {
                // A right value of 2 is the unanswered state, the same key the "未答" table row
                // matches, so those students are left out of both the Y and N counts.
                if (studentAnswers.get(i).getRight() != 2) {
                    if (String.valueOf(studentAnswers.get(i).getRight()).equals(str)) {
                        num++;
                    }
                }
            }
        }
        return num;
    }

    private boolean isScoreMode() {
        // True for module ids 6, 8 and 11; it switches subjective questions to score rows, the
        // "得分表" title, the average line and the "得分投屏" and "得分率" labels.
        return moduleId == 11 || moduleId == 6 || moduleId == 8;
    }

    private void loadTable() {
        // Only subjective questions in score mode get the score table title; every other
        // combination shows an answer list.
        if (isScoreMode() && questionType == QType.ZHUGUAN) {
            tableNameView.setText("得分表");
        } else {
            tableNameView.setText("答题名单");
        }

        // Row headers and their counts are built on an io thread, so buildTableRow reads
        // studentAnswers and students after loadPageData has filled them.
        Single.create(new SingleOnSubscribe<List<TableDataModel>>() {

            @Override
            public void subscribe(SingleEmitter<List<TableDataModel>> e) {

                try {
                    List<TableDataModel> headerModels = new ArrayList<>();
                    // Single choice: one row per option letter plus "其他" with key "Q", which
                    // collects answers longer than one letter or letters outside optionLetters.
                    if (questionType == QType.DANXUAN) {  // 单选
                        for (int i = 0; i < question.getOptionNum(); i++) {
                            headerModels.add(buildTableRow(false, false, Flags.letters[i], Flags.letters[i]));
                        }
                        headerModels.add(buildTableRow(false, false, "其他", "Q"));
                    } else if (questionType == QType.DUOXUAN) {   // 多选
                        headerModels.add(buildTableRow(false, true, "全对", "0"));
                        headerModels.add(buildTableRow(false, true, "漏选", "1"));
                        headerModels.add(buildTableRow(false, true, "错选", "2"));
                    } else if (questionType == QType.PADUAN) {    // 判断
                        if (question.getAnswer().equals("1") || question.getAnswer().equals("Y") || question.getAnswer().equals("true")) {
                            headerModels.add(buildTableRow(false, false, "选对", "Y,1,true"));
                            headerModels.add(buildTableRow(false, false, "选错", "N,0,false"));
                        } else if (question.getAnswer().equals("0") || question.getAnswer().equals("N") || question.getAnswer().equals("false")) {
                            headerModels.add(buildTableRow(false, false, "选对", "N,0,false"));
                            headerModels.add(buildTableRow(false, false, "选错", "Y,1,true"));
                        }
                    } else if(isScoreMode()){
                        double score = 0;
                        if (!TextUtils.isEmpty(question.getScore())) {
                            score = Double.parseDouble(question.getScore());
                        }

                        for (; score >= 0; score = score - 0.5) {
                            headerModels.add(buildTableRow(false, false, score + "分", score + ""));
                        }
                    } else {   // 默认顺序 （对 错 未答）
                        headerModels.add(buildTableRow(false, false, "正确", "Y,1,true"));
                        headerModels.add(buildTableRow(false, false, "错误", "N,0,false"));
                    }

                    // The unanswered row is appended last for every question type and matches
                    // answers whose right value is 2.
                    headerModels.add(buildTableRow(true, false, "未答", "2"));

                    e.onSuccess(headerModels);
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        })
                .map(new Function<List<TableDataModel>, List<TableDataModel>>() {
                    @Override
                    public List<TableDataModel> apply(List<TableDataModel> models) {
                        // In score mode, score rows that nobody reached are dropped while "未答"
                        // stays even at zero; stepping i back after a removal keeps the next row
                        // from being skipped.
                        if(questionType == QType.ZHUGUAN && isScoreMode()){
                            for(int i = 0; i < models.size();i++){
                                if(!models.get(i).getTitle().equals("未答") && models.get(i).getNumber().equals("0")){
                                    models.remove(i);
                                    i--;
                                }
                            }
                        }
                        return models;
                    }
                })
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<TableDataModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<TableDataModel> value) {
                        onTableLoaded(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any exception while building rows, such as a non-numeric score string,
                        // arrives here and is shown as a toast instead of a table.
                        showToast(e.getMessage());
                    }

                    public void onTableLoaded(List<TableDataModel> tableNames) {
                        showTable(tableNames);
                    }
                });
    }

    /**
     * Builds one table row: its title, the number of matching students, their names and the share
     * of the whole class. With no answers at all, the unanswered row lists every student at 100%
     * and other rows show 0% with null names, which TableAdapter renders as an empty string.
     * Otherwise each answer is checked against optionName in a branch chosen by isUnanswer, isSp,
     * score mode and key format.
     */
    private TableDataModel buildTableRow(boolean isUnanswer, boolean isSp, String title, String optionName) {

        TableDataModel tableDataModel = new TableDataModel();

        tableDataModel.setTitle(title);

        if (studentAnswers == null || studentAnswers.isEmpty()) {
            if (isUnanswer) {
                List<String> names = new ArrayList<>();
                for (int j = 0; j < students.size(); j++) {
                    names.add(students.get(j).getName());
                }
                tableDataModel.setRate("100%");
                tableDataModel.setNumber(students.size() + "");
                tableDataModel.setNames(names);
            } else {
                tableDataModel.setRate("0%");
                tableDataModel.setNumber("0");
                tableDataModel.setNames(null);
            }
            return tableDataModel;
        }
        List<String> names = new ArrayList<>();
        int personNum = 0;
        for (int i = 0; i < studentAnswers.size(); i++) {
            // Commas are removed here; "#" is removed later, only on the judgment-format path.
            String stuAnswer = studentAnswers.get(i).getStu_answer().replace(",", "");
            if (isUnanswer) {   // 生成未答
                if (studentAnswers.get(i).getRight() == 2) {
                    personNum++;
                    names.add(getStudentName(studentAnswers.get(i).getSequence_no()));
                }
            } else {    // 除了未答
                // Multiple choice: an empty but answered entry counts as a wrong selection (2),
                // and any other entry is graded by compareAnswer against the comma-free correct
                // answer.
                if (isSp) {  // 多选
                    if (studentAnswers.get(i).getRight() != 2) {
                        int right;
                        if(TextUtils.isEmpty(stuAnswer) && studentAnswers.get(i).getRight() != 2){   // 答案为空
                            right = 2;
                        }else{
                            right = compareAnswer(question.getAnswer().replace(",", ""), stuAnswer);
                        }
                        if (right == Integer.parseInt(optionName)) {
                            personNum++;
                            names.add(getStudentName(studentAnswers.get(i).getSequence_no()));
                        }
                    }
                }else if(isScoreMode() && questionType == QType.ZHUGUAN){   // 得分表（没有全对或者漏选）
                    // Score rows: an empty score counts as 0, and scores are compared as numbers,
                    // so a stored "1.50" matches the key "1.5"; unanswered entries are excluded.
                    double stuScore = 0;
                    if(!TextUtils.isEmpty(studentAnswers.get(i).getScore())){
                        stuScore = Double.parseDouble(studentAnswers.get(i).getScore());
                    }
                    if(stuScore == Double.parseDouble(optionName) && studentAnswers.get(i).getRight() != 2){
                        personNum++;
                        names.add(getStudentName(studentAnswers.get(i).getSequence_no()));
                    }
                } else {
                    // 学生答案不为空
                    if (!TextUtils.isEmpty(stuAnswer) && studentAnswers.get(i).getRight() != 2) {
                        String[] paras = optionName.split(",");
                        // A one-part key is a choice row, either an option letter or "Q".
                        if (paras.length == 1) { // 选择题格式
                            if (stuAnswer.length() > 1) {   // 多选（不应出现在单选状态下）
                                if (optionName.equals("Q")) {   // 表示其他
                                    personNum++;
                                    names.add(getStudentName(studentAnswers.get(i).getSequence_no()));
                                }
                            } else {                // 单选
                                // With optionLetters "ABCD", the answer "C" counts under C and "E"
                                // counts under "其他"; when optionLetters is empty, every
                                // single-letter answer goes to "其他".
                                if (optionLetters.contains(stuAnswer)) {    // 正常选择 字母在所有选项字母里代表正常选择
                                    if (optionName.equals(stuAnswer)) {
                                        personNum++;
                                        names.add(getStudentName(studentAnswers.get(i).getSequence_no()));
                                    }
                                } else {    // 选择字母不在选项里,表示其他
                                    if (optionName.equals("Q")) {
                                        personNum++;
                                        names.add(getStudentName(studentAnswers.get(i).getSequence_no()));
                                    }
                                }
                            }
                        } else if(paras.length == 3){   // 判断题格式
                            stuAnswer = stuAnswer.replace("#", "");
                            // 主观题分数处理
                            if(questionType == QType.ZHUGUAN && Utils.isDigits(stuAnswer)){
                                // 非A , B处理
                                stuAnswer = "N";
                            }
                            // 判断题答案统一为 Y / N
                            if(questionType == QType.PADUAN){
                                if(question.getAnswer().equals("1") || question.getAnswer().equals("Y") || question.getAnswer().equals("true")){
                                    if (stuAnswer.equals("A") || stuAnswer.equals("Y") || stuAnswer.equals("true") || stuAnswer.equals("1")){
                                        stuAnswer = "Y";
                                    }else if(stuAnswer.equals("B") || stuAnswer.equals("N") || stuAnswer.equals("false") || stuAnswer.equals("0")){
                                        stuAnswer = "N";
                                    }else{
                                        stuAnswer = "N";
                                    }
                                }else if(question.getAnswer().equals("0") || question.getAnswer().equals("N") || question.getAnswer().equals("false")){
                                    if (stuAnswer.equals("A") || stuAnswer.equals("Y") || stuAnswer.equals("true") || stuAnswer.equals("1")){
                                        stuAnswer = "Y";
                                    }else if(stuAnswer.equals("B") || stuAnswer.equals("N") || stuAnswer.equals("false") || stuAnswer.equals("0")){
                                        stuAnswer = "N";
                                    }else{
                                        stuAnswer = "Y";
                                    }
                                }
                            }

                            // A match on any of the three spellings counts, so a subjective answer
                            // "1" falls in the row keyed "Y,1,true".
                            if (paras[0].equals(stuAnswer) || paras[1].equals(stuAnswer) || paras[2].equals(stuAnswer)) {
                                personNum++;
                                names.add(getStudentName(studentAnswers.get(i).getSequence_no()));
                            }
                        }
                    } else if (TextUtils.isEmpty(stuAnswer) && studentAnswers.get(i).getRight() != 2) {      // 学生答案为空

                        String[] paras = optionName.split(",");
                        if (paras.length == 1) { // 选择题格式
                            // For single choice such an entry is counted under "其他".
                            if (questionType == QType.DANXUAN) {
                                if (optionName.equals("Q")) {
                                    personNum++;
                                    names.add(getStudentName(studentAnswers.get(i).getSequence_no()));
                                }
                            } else {
                                if (optionLetters.contains(stuAnswer)) {    // 正常选择 字母在所有选项字母里代表正常选择
                                    if (optionName.equals(stuAnswer)) {
                                        personNum++;
                                        names.add(getStudentName(studentAnswers.get(i).getSequence_no()));
                                    }
                                } else {    // 选择字母不在选项里,表示其他
                                    if (optionName.equals("Q")) {
                                        personNum++;
                                        names.add(getStudentName(studentAnswers.get(i).getSequence_no()));
                                    }
                                }
                            }
                        } else if (paras.length == 3) {   // 判断题
                            if (questionType == QType.PADUAN) {
                                String answer = "";
                                if (question.getAnswer().equals("1") || question.getAnswer().equals("Y") || question.getAnswer().equals("true")) {
                                    answer = "N";
                                } else if (question.getAnswer().equals("0") || question.getAnswer().equals("N") || question.getAnswer().equals("false")) {
                                    answer = "Y";
                                }
                                if (paras[0].equals(answer) || paras[1].equals(answer) || paras[2].equals(answer)) {
                                    personNum++;
                                    names.add(getStudentName(studentAnswers.get(i).getSequence_no()));
                                }
                            } else {
                                if (paras[1].equals(studentAnswers.get(i).getRight().toString())) {
                                    personNum++;
                                    names.add(getStudentName(studentAnswers.get(i).getSequence_no()));
                                }
                            }
                        }
                    }
                }
            }
        }

        // The share is taken of the whole class size, not of the number of answers, so rows need
        // not add up to 100% when some students have no answer row.
        tableDataModel.setRate(Utils.formatPercentDouble((double) personNum, (double) students.size()));
        tableDataModel.setNumber(personNum + "");
        tableDataModel.setNames(names);

        return tableDataModel;
    }

    /**
     * Counts the student's letters that appear in the correct answer. With real "AC": stu "AC"
     * gives same 2, equal to both lengths, so 0 (全对); stu "A" gives same 1 = stu length but below
     * 2, so 1 (漏选); stu "AB" gives same 1, not equal to stu length, so 2 (错选). A repeated letter
     * such as stu "AA" against "A" gives same 2 and returns 2.
     */
    private int compareAnswer(String real, String stu) { // 0 全对  1 漏选 2 错选
        int same = 0;
        for (int k = 0; k < stu.length(); k++) {
            if (real.contains(String.valueOf(stu.charAt(k)))) {
                same++;
            }
        }
        if (same == real.length() && same == stu.length()) {
            return 0;
        } else if (same == stu.length() && same < real.length()) {
            return 1;
        } else {
            return 2;
        }
    }

    private void showTable(List<TableDataModel> tableData) {
        // The first call sets up an auto-measured vertical layout manager and the adapter; later
        // calls, after a question switch, only replace the data.
        if (tableAdapter == null) {
            // 创建一个基本的Adapter
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
            linearLayoutManager.setAutoMeasureEnabled(true);
            tableRecycler.setLayoutManager(linearLayoutManager);
            tableAdapter = new TableAdapter(tableData);
            tableRecycler.setAdapter(tableAdapter);
        } else {
            tableAdapter.updateData(tableData);
        }
    }

    /**
     * Averages only answers with a non-empty score: scores "3", "" and "5" give 8 / 2 = 4.0, which
     * is then formatted by Utils.roundDown2; no scored answers, or a total of 0, shows 0.
     */
    private void showAverage() {
        double score = 0;
        int studentNum = 0;
        if (studentAnswers == null || studentAnswers.size() == 0) {
            score = 0;
        } else {
            for (int i = 0; i < studentAnswers.size(); i++) {
                if(!TextUtils.isEmpty(studentAnswers.get(i).getScore())){
                    score = score + Double.parseDouble(studentAnswers.get(i).getScore());
                    studentNum++;
                }
            }
        }

        if(score == 0 || studentNum == 0){
            score = 0;
        } else {
            score = score / studentNum;
        }
        averageView.setText("均分：" + Utils.roundDown2(score) + "分");
    }

    @AfterViews
    void initViews() {
        // Set before loadPageData starts, because renderQuestion and the layout code below depend
        // on it.
        displayWidth = DisplayUtil.getScreenSize(this)[0];
        // Needs question and questionType from readExtras to decide which menu tabs exist and how
        // tab 4 is labelled.
        setupTopMenu();
        loadPageData();

        FrameLayout.LayoutParams rootParams;

        // A stored width of 0 gives the root the device width.
        if (screenWidth == 0 || DisplayUtil.dpToPx(this, screenWidth) < displayWidth) {
            rootParams = new FrameLayout.LayoutParams(displayWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        } else {
            rootParams = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(this, screenWidth), FrameLayout.LayoutParams.WRAP_CONTENT);
        }

        rootView.setLayoutParams(rootParams);   // 宽度按照屏幕尺寸设置

        // When the pad is narrower than this device, the captured WebViews are narrowed to the pad
        // width while the root keeps the device width.
        if (screenWidth != 0 && DisplayUtil.dpToPx(this, screenWidth) < displayWidth) {
            RelativeLayout.LayoutParams htmlParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this, screenWidth),
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            titleWebView.setLayoutParams(htmlParams);
            parseWebView.setLayoutParams(htmlParams);
        }

        // The visible centre panel stays at device width even when the root is wider than the
        // screen.
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(displayWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        centerView.setLayoutParams(centerParams);
    }

    private void loadPageData() {
        // Students and answers load on an io thread; an empty class gives the "无法获取学生名单" toast,
        // and any exception is replaced by a plain "error" message, so in both cases nothing below
        // is rendered and the switcher is not built.
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {
                try {
                    loadStudents();
                    queryStudentAnswers();

                    if (students != null && students.size() != 0) {
                        e.onSuccess("success");
                    } else {
                        e.onError(new Exception("无法获取学生名单"));
                    }
                } catch (Exception ex) {
                    e.onError(new Exception("error"));
                }
            }
        })
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String value) {
                        onLoaded(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(e.getMessage());
                    }

                    public void onLoaded(String value) {

                        // On the main thread the order is: HTML, collect rate, chart or average,
                        // table, and finally the question switcher.
                        renderQuestion();

                        loadCollectRate();

                        // The chart and the table appear only when at least one answer row exists;
                        // otherwise the chart, table and average are all hidden.
                        if (studentAnswers != null && studentAnswers.size() != 0) {
                            // Choice and judgment questions show the chart without an average;
                            // other types show the chart for module ids 5, 7, 9 and 10 and the
                            // average for 6, 8 and 11.
                            if (question.getType() == 1 || question.getType() == 2) {   // 选择题状态下 显示 统计
                                chartLayout.setVisibility(View.VISIBLE);
                                averageView.setVisibility(View.GONE);
                                loadChart();
                            } else {
                                if (moduleId == 5 || moduleId == 10 || moduleId == 7 || moduleId == 9) {
                                    chartLayout.setVisibility(View.VISIBLE);
                                    loadChart();
                                } else {
                                    chartLayout.setVisibility(View.GONE);
                                }

                                if (moduleId == 6 || moduleId == 11 || moduleId == 8) {
                                    averageView.setVisibility(View.VISIBLE);
                                    showAverage();
                                } else {
                                    averageView.setVisibility(View.GONE);
                                }
                            }

                            tableLayout.setVisibility(View.VISIBLE);
                            loadTable();
                        } else {
                            chartLayout.setVisibility(View.GONE);
                            tableLayout.setVisibility(View.GONE);
                            averageView.setVisibility(View.GONE);
                        }

                        // Also runs after every switch, because onItemClick calls loadPageData
                        // again.
                        loadQuestionList(); // 拿到题目数据
                    }
                });
    }

    private void loadQuestionList() {
        // Module 9 opened from another page takes the list from the second cache. Each entry's
        // current flag is reset and the one whose uuid matches the question is marked; the index
        // of the last match is emitted, or 0 when none matches. An empty or missing list hides the
        // switcher.
        Single.create(new SingleOnSubscribe<Integer>() {
            @Override
            public void subscribe(SingleEmitter<Integer> e) {
                // 有来源页面时从另一份缓存中拿到题目的数据
                if (moduleId == 9 && !TextUtils.isEmpty(fromActivity)) {
                    questionTypes = SessionCache.cachedQuestionTypes;
                } else {
                    questionTypes = SessionCache.questionTypes;
                }

                if (questionTypes == null || questionTypes.size() == 0) {
                    e.onError(new Exception("null"));
                } else {
                    int index = 0;
                    for (int i = 0; i < questionTypes.size(); i++) {
                        questionTypes.get(i).setCurrent(false);
                        if (questionTypes.get(i).getUuid().equals(question.getUuid())) {
                            questionTypes.get(i).setCurrent(true);
                            index = i;
                        }
                    }
                    e.onSuccess(index);
                }
            }
        })
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Integer value) {
                        onIndexReady(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        questionSwitchRecycler.setVisibility(View.GONE);
                    }

                    public void onIndexReady(Integer index) {
                        showQuestionSwitch(index);
                    }
                });
    }

    /**
     * The adapter is created once, and only then is the list scrolled to the current question;
     * later calls just refresh the rows.
     */
    private void showQuestionSwitch(int index) {
        questionSwitchRecycler.setVisibility(View.VISIBLE);
        if (questionSwitchRecycler.getAdapter() != null) {
            questionSwitchRecycler.getAdapter().notifyDataSetChanged();
        } else {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
            questionSwitchRecycler.setLayoutManager(linearLayoutManager);
            questionSwitchRecycler.setAdapter(new BaseAdapter() {
                @Override
                public void onBindItem(BaseViewHolder vh, int position) {
                    // Items are coloured by their rate with any "%" removed: "85%" becomes 85,
                    // which falls in the 80 to 90 band and gets border _D8F2FE; below 60, from 60
                    // up to 80, and 90 or more use the other three colours. An empty rate keeps a
                    // white border with dark text.
                    int borderColor = R.color._ffffff;
                    int textColor;
                    ZoomTextView numberView = vh.findView(R.id.item_switch_number);

                    if (questionTypes.get(position).isCurrent()) {
                        numberView.setZoom(true);
                    } else {
                        numberView.setZoom(false);
                    }

                    String rate = questionTypes.get(position).getRate();

                    if (!TextUtils.isEmpty(rate) && rate.contains("%")) {
                        rate = rate.replace("%", "");
                    }

                    if (TextUtils.isEmpty(rate)) {
                        textColor = R.color._4a4a4a;
                    } else {
                        double currentRate = Double.parseDouble(rate);

                        if (currentRate < 60) {
                            borderColor = R.color._FFD0CE;
                            textColor = R.color._ffffff;
                        } else if (currentRate < 80 && currentRate >= 60) {
                            borderColor = R.color._FFE6C2;
                            textColor = R.color._ffffff;
                        } else if (currentRate < 90 && currentRate >= 80) {
                            borderColor = R.color._D8F2FE;
                            textColor = R.color._ffffff;
                        } else {
                            borderColor = R.color._D4F6DA;
                            textColor = R.color._ffffff;
                        }
                    }
                    numberView.setTextColor(ContextCompat.getColor(KeTangOneQuestionActivity.this, textColor));
                    numberView.setmBorderWidthColor(ContextCompat.getColor(KeTangOneQuestionActivity.this, borderColor));
                    numberView.setText(questionTypes.get(position).getNumber() + "");
                }

                @Override
                public int getViewType(int position) {
                    return R.layout.item_switch_question;
                }

                @Override
                public boolean isClickEnabled() {
                    return true;
                }

                @Override
                public int getItemCount() {
                    return questionTypes.size();
                }

                @Override
                public void onItemClick(View v, int position) {
                    // currentPosition starts at -1, so the first tap reloads even when it hits the
                    // question already shown.
                    if (currentPosition != position) {
                        currentPosition = position;

                        for (int i = 0; i < questionTypes.size(); i++) {
                            questionTypes.get(i).setCurrent(false);
                        }

                        questionTypes.get(position).setCurrent(true);

                        // The switch replaces the question, reclassifies it, rebuilds the menu and
                        // reloads all data before the capture state is cleared below.
                        question = questionTypes.get(position);

                        initQuestionType(); // 重新判断题目类型

                        if (!tableModels.isEmpty()) {
                            tableModels.clear();
                        }

                        setupTopMenu();
                        loadPageData();

                        notifyDataSetChanged();

                        // closeFile reads currentPicPath, so it has to run before currentPicPath
                        // is cleared further down.
                        if (!TextUtils.isEmpty(currentPicPath)) {
                            closeFile();
                        }

                        // Clearing every path and captured flag forces new captures for the new
                        // question; currentTab -1 keeps sendCommand from setting a tab flag until
                        // a tab is chosen.
                        titlePicPath = "";
                        titleCaptured = false;

                        parsePicPath = "";
                        parseCaptured = false;

                        statPicPath = "";
                        statCaptured = false;

                        resultPicPath = "";
                        resultCaptured = false;

                        currentTab = -1;
                        currentPicPath = "";
                        updateMoveLayout();
                    }
                }
            });

            questionSwitchRecycler.scrollToPosition(index);
        }
    }

    /**
     * Index of the item last tapped in the switcher; it is not set from the initial index, only by
     * onItemClick.
     */
    private int currentPosition = -1;

    private void loadCollectRate() {
        // Runs on the main thread from the loadPageData callback; greenDAO's unique() returns null
        // when no row matches, which hides the rate.
        QuestionCollectModel questionCollectModel = DbUtil.getQuestionCollectService().queryBuilder()
                .where(QuestionCollectModelDao.Properties.Uuid.eq(question.getUuid()))
                .where(QuestionCollectModelDao.Properties.Course_id.eq(courseId))
                .where(QuestionCollectModelDao.Properties.Class_id.eq(classId))
                .where(QuestionCollectModelDao.Properties.Module_id.eq(moduleId))
                .where(QuestionCollectModelDao.Properties.Create_time.eq(createTime))
                .where(QuestionCollectModelDao.Properties.Ketang_uuid.eq(ketangUuid))
                .build()
                .unique();
        if (questionCollectModel == null) {
            rateLayout.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(questionCollectModel.getRight_rate())) {
                rateLayout.setVisibility(View.GONE);
            } else {
                rateLayout.setVisibility(View.VISIBLE);
                // A stored rate without a percent sign gets one added, so "85" shows as "85%".
                rateView.setText(questionCollectModel.getRight_rate().endsWith("%") ? questionCollectModel.getRight_rate() :
                        (questionCollectModel.getRight_rate() + "%"));
            }

            // The label is set only when a collect row exists, and it follows isScoreMode.
            if (isScoreMode()) {
                rateTextView.setText("得分率");
            } else {
                rateTextView.setText("正确率");
            }
        }
    }

    /**
     * 从数据库获取全部学生，然后循环判断sequence_no是否符合就可以拿到这个人的名字
     */
    private void loadStudents() {
        // Exceptions are printed and swallowed, so students keeps its previous value, null on the
        // first load, and loadPageData then reports that no students could be loaded.
        try {
            students = DbUtil.getStudentService().queryBuilder()
                    .where(StudentModelDao.Properties.Class_id.eq(classId))
                    .where(StudentModelDao.Properties.Sequence_no.notEq(0))
                    .build().list();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search by sequence number; an unknown number yields "", and the caller still adds
     * that empty name and counts the student.
     */
    private String getStudentName(String sequence_no) {
        if (students == null || students.size() == 0) {
            return "";
        }
        for (int i = 0; i < students.size(); i++) {
            if (students.get(i).getSequence_no().equals(sequence_no)) {
                return students.get(i).getName();
            }
        }
        return "";
    }

    /**
     * Tabs 1 and 2 are always present. Tab 3 appears for module ids 5, 7, 9 and 10 with any
     * question type, and for 6, 8 and 11 only with choice or judgment questions. Tab 4 is labelled
     * by score mode. The tab ids are the cases handled in onMenuClick, and the badge starts hidden
     * until a tab shows it.
     */
    void setupTopMenu() {
        topbarRightButton.setVisibility(View.GONE);
        List<TopMenuModel> list = new ArrayList<>();
        list.add(new TopMenuModel(1, "题目投屏", false));
        list.add(new TopMenuModel(2, "解析投屏", false));

        if (moduleId == 5 || moduleId == 10 || moduleId == 7 || moduleId == 9 ||
                (moduleId == 6 && (question.getType() == 1 || question.getType() == 2)) ||
                ((moduleId == 11 && (question.getType() == 1 || question.getType() == 2))) ||
                (moduleId == 8 && (question.getType() == 1 || question.getType() == 2))) {
            list.add(new TopMenuModel(3, "统计投屏", false));
        }
        if(isScoreMode() && questionType == QType.ZHUGUAN){
            list.add(new TopMenuModel(4, "得分投屏", false));
        }else{
            list.add(new TopMenuModel(4, "结果投屏", false));
        }
        topMenuLayout.setMenus(list);
        topMenuLayout.setOnMenuClick(this);

        final Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont/fontello.ttf");
        pizhuBadge.setTypeface(iconFont);
        pizhuBadge.setText(getResources().getString(R.string.icon_pizhu));
        pizhuBadge.setVisibility(View.GONE);
    }

    /**
     * Set by initQuestionType and compared throughout the table, chart and menu code.
     */
    private enum QType {
        DANXUAN, DUOXUAN, PADUAN, ZHUGUAN
    }

    /**
     * Picks zoom and indent values and then fills four views with the same HTML. For example, a
     * device 2000 px wide with a pad width of at least 1920 px gives webZoom 2.25 and spacing 2.5,
     * and question 12 gets indent 36. The number is placed at the top left in red and the body is
     * shifted right by the indent. An answer line is added only for choice and judgment questions.
     */
    private void renderQuestion() {

        int number = question.getNumber();
        if (displayWidth > 1500) {
            htmlZoom = 1.6;
            htmlLineSpacing = 2.0;
            if (number < 10) {
                indent = 18;
            } else if (number < 100) {
                indent = 36;
            } else {
                indent = 54;
            }
            if (DisplayUtil.dpToPx(this, screenWidth) >= 1920) {
                webZoom = 2.25;
                webLineSpacing = 2.5;
            } else if (DisplayUtil.dpToPx(this, screenWidth) >= 1600) {
                webZoom = 2.0;
                webLineSpacing = 2.1;
            } else {
                webZoom = 1.5;
                webLineSpacing = 1.3;
            }
        } else {
            htmlZoom = 1.2;
            htmlLineSpacing = 1.8;
            if (number < 10) {
                indent = 50;
            } else if (number < 100) {
                indent = 100;
            } else {
                indent = 150;
            }
            if (DisplayUtil.dpToPx(this, screenWidth) >= 1920) {
                webZoom = 3.6;
                webLineSpacing = 3.3;
            } else if (DisplayUtil.dpToPx(this, screenWidth) >= 1600) {
                webZoom = 3.0;
                webLineSpacing = 2.8;
            } else {
                webZoom = 2.5;
                webLineSpacing = 1.8;
            }
        }

        String body = question.getBody().trim();

        String newBody = TextUtils.isEmpty(body) ? "" : body;

        StringBuffer stringBuffer = new StringBuffer("<div style='margin-left:" + indent + "px;'>"
                + newBody + "</div>");

        // Inserted at position 0, so the number block comes before the indented body div.
        stringBuffer.insert(0, "<div style='position:absolute;top:10px;left:0;color:red;'>" + number + ".</div>");

        String newAnswer = "";
        if (!TextUtils.isEmpty(question.getAnswer())) {
            // Judgment answers are shown as words: "0" or "false" as 错误, "1" or "true" as 正确, and
            // any other value, including "Y" and "N", as 暂无答案.
            if (question.getType() == 1) {
                newAnswer = "[答案]  " + question.getAnswer();
            } else if (question.getType() == 2) {
                if (question.getAnswer().equals("0") || question.getAnswer().equals("false")) {
                    newAnswer = "[答案]  错误";
                } else if (question.getAnswer().equals("1") || question.getAnswer().equals("true")) {
                    newAnswer = "[答案]  正确";
                } else {
                    newAnswer = "[答案]  暂无答案";
                }
            }
        } else {
            if (question.getType() == 1 || question.getType() == 2) {
                newAnswer = "[答案]  暂无答案";
            }
        }
        String newAnalysis;
        if (!TextUtils.isEmpty(question.getAnalysis())) {
            StringBuffer stringBuffer2 = new StringBuffer(question.getAnalysis().trim());
            // An analysis starting with "<p>" gets the prefix inside that paragraph: "<p>x</p>"
            // becomes "<p>[解析]  x</p>" and is then wrapped in one more "<p>".
            if (stringBuffer2.toString().startsWith("<p>")) {
                stringBuffer2.insert(3, "[解析]  ");
            } else {
                stringBuffer2.insert(0, "[解析]  ");
            }
            newAnalysis = "<p>" + stringBuffer2.toString() + "</p>";
        } else {
            newAnalysis = "<p>[解析]  暂无解析</p>";
        }

        // New local WebViews are created on each render and replace the previous children, so a
        // question switch leaves only the current question in these layouts.
        JsoupHtmlWebView htmlWebView= new JsoupHtmlWebView(this);
        htmlWebView.showHtml(stringBuffer.toString(), htmlZoom, htmlLineSpacing);

        if(htmlTitleLayout.getChildCount() != 0){
            htmlTitleLayout.removeAllViews();
        }
        htmlTitleLayout.addView(htmlWebView);

        JsoupHtmlWebView parseHtmlView = new JsoupHtmlWebView(this);
        parseHtmlView.showHtmlWithBackground(newAnswer + newAnalysis, htmlZoom, htmlLineSpacing, "#F8FEF9");

        if(htmlParseLayout.getChildCount() != 0){
            htmlParseLayout.removeAllViews();
        }
        htmlParseLayout.addView(parseHtmlView);

        titleWebView.showHtml(stringBuffer.toString(), webZoom, webLineSpacing);

        parseWebView.showHtml(newAnswer + newAnalysis, webZoom, webLineSpacing);

        // Back navigation stays blocked until the title WebView reports either result below.
        htmlLoaded = false;

        titleWebView.setCompleteListener(new JsoupHtmlWebView.CompleteListener() {

            @Override
            public void onLoadFinished(boolean isSuccess) {
                if (isSuccess) {
                    htmlLoaded = true;
                    // When connected and the stem is not empty, a waiting dialog is shown and menu
                    // position 0 is selected, which is the 题目投屏 tab.
                    if (isSocketConnected() && !TextUtils.isEmpty(question.getBody())) {
                        showWaitingDialog();
                        topMenuLayout.setClickPosition(0);
                    }
                }
            }

            @Override
            public void onLoadFailed() {
                htmlLoaded = true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While the title HTML is loading the back key is ignored; the top-bar back button calls
        // finish directly and is not gated.
        if (htmlLoaded) {
            super.onBackPressed();
        }
    }

    /**
     * 更新投屏按钮的显示与否
     */
    private void updateMoveLayout() {
        // Only called after a question switch, when both flags have just been cleared, so it hides
        // the up and down buttons.
        if (!titleCaptured && !parseCaptured) {
            moveLayout.setVisibility(View.INVISIBLE);
        } else {
            moveLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新图表控件
     */
    private synchronized void refreshChart() {
        // Called on the main thread after buildChartItems has filled both lists.
        chartView.setData(chartItems, pageStarts);
    }

    @Click({R.id.tab_topbar_back, R.id.down_btn, R.id.up_btn, R.id.icon_pizhu, R.id.btn_more_task})
    void onActionClick(View view) {

        switch (view.getId()) {

            case R.id.btn_more_task:
                // For module 9, the shared question map is cleared before opening the task list;
                // cacheQuestion refills it in onDestroy.
                if (moduleId == 9 && !K12Application.getInstance().questionTypeMap.isEmpty()) {
                    K12Application.getInstance().questionTypeMap.clear();
                }
                MoreTaskActivity_.intentBuilder(this).start();
                break;
            case R.id.tab_topbar_back:
                finish();
                break;
            case R.id.icon_pizhu:
                LogUtil.logVerbose("c = " + titlePicPath);
                // 去批注页面（如果已经截屏）
                if (!TextUtils.isEmpty(currentPicPath)) {
                    // Annotation works on whichever image currentPicPath holds, passed as a file
                    // URI; nothing happens before any capture.
                    TuyaActivity_.intentBuilder(this).extra("files", "file://" + currentPicPath)
                            .extra("from", 3)
                            .extra("resource_type", 0)
                            .extra("can_draw", true)
                            .extra("post_file_name", true)
                            .start();
                }
                break;
            case R.id.up_btn:
                // Up and down send cmd 2 and 1 only after the stem or analysis has been marked
                // captured, and ClickFilter rejects rapid repeats of the same button.
                if (titleCaptured || parseCaptured) {
                    if (!ClickFilter.isFastDoubleClick(R.id.up_btn)) {
                        sendCommand(2);
                    } else {
                        showToast("操作过于频繁");
                    }
                }
                break;
            case R.id.down_btn:
                if (titleCaptured || parseCaptured) {
                    if (!ClickFilter.isFastDoubleClick(R.id.down_btn)) {
                        sendCommand(1);
                    } else {
                        showToast("操作过于频繁");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onMenuClick(TopMenuModel menu, int index) {
        // Taps are ignored without a socket connection, so no capture or command happens offline.
        if (isSocketConnected()) {
            if (menu.getTabId() == 1 || menu.getTabId() == 2) {
                moveLayout.setVisibility(View.VISIBLE);
            } else {
                moveLayout.setVisibility(View.INVISIBLE);
            }
            switch (menu.getTabId()) {
                case 1:       // 题目投屏 （有标记 已截屏 保存路径）
                    currentTab = 1;
                    // currentPicPath changes only if this tab already has a path; an uncaptured
                    // tab keeps the previous path until captureScreen replaces it.
                    if (!TextUtils.isEmpty(titlePicPath)) {
                        currentPicPath = titlePicPath;
                    }
                    // A captured tab is resent with cmd 0 and no new capture.
                    if (titleCaptured) {
                        pizhuBadge.setVisibility(View.VISIBLE);
                        sendCommand(0);
                        return;
                    } else {    // 未截屏 且有题干 （截屏）
                        if (!TextUtils.isEmpty(question.getBody())) {
                            if (titleWebView.isPageLoaded()) {
                                // The capture height is the scaled content height, rounded, and at
                                // least screenHeight: scale 2.0 with content height 900 gives
                                // 1800, which is raised to a screenHeight of 2080.
                                int captureHeight = (int) (titleWebView.getScale() * titleWebView.getContentHeight() + 0.5);
                                if (captureHeight < screenHeight) {
                                    captureHeight = screenHeight;
                                }
                                captureScreen(1, captureHeight);
                            } else {
                                showToast("请稍后");
                                return;
                            }
                        } else {
                            showToast("暂无题干");
                            return;
                        }
                    }
                    break;
                case 2:        // 解析投屏
                    currentTab = 2;
                    if (!TextUtils.isEmpty(parsePicPath)) {
                        currentPicPath = parsePicPath;
                    }
                    if (parseCaptured) {
                        pizhuBadge.setVisibility(View.VISIBLE);
                        sendCommand(0);
                        return;
                    } else {
                        currentTab = 2;
                        if (parseWebView.isPageLoaded()) {
                            // Same height rule as tab 1; the analysis tab needs no body check,
                            // because renderQuestion always supplies answer or analysis text.
                            int captureHeight = (int) (parseWebView.getScale() * parseWebView.getContentHeight() + 0.5);
                            if (captureHeight < screenHeight) {
                                captureHeight = screenHeight;
                            }
                            captureScreen(2, captureHeight);
                        } else {
                            showToast("请稍后");
                            return;
                        }
                    }
                    break;
                case 3:    // 统计投屏
                    currentTab = 3;
                    // The statistics tab hides the annotation badge, and sendCommand does not show
                    // it for tab 3.
                    pizhuBadge.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(statPicPath)) {
                        currentPicPath = statPicPath;
                    }
                    if (statCaptured) {
                        sendCommand(0);
                        return;
                    } else {
                        if (chartLayout.getVisibility() == View.VISIBLE) {
                            currentTab = 3;
                            // The height argument is 0 because captureScreen measures the chart
                            // view's own height for tabs 3 and 4.
                            captureScreen(3, 0);
                        } else {
                            showToast("暂无统计");
                        }
                    }
                    break;
                case 4: // 结果投屏 / 得分投屏
                    currentTab = 4;
                    if (!TextUtils.isEmpty(resultPicPath)) {
                        currentPicPath = resultPicPath;
                    }
                    if (resultCaptured) {
                        pizhuBadge.setVisibility(View.VISIBLE);
                        sendCommand(0);
                        return;
                    } else {
                        // A result capture needs the table to be visible, which happens only when
                        // answers exist.
                        if (tableLayout.getVisibility() == View.VISIBLE) {
                            currentTab = 4;
                            captureScreen(4, 0);
                            pizhuBadge.setVisibility(View.VISIBLE);
                        } else {
                            pizhuBadge.setVisibility(View.GONE);
                            showToast("暂无答题结果");
                        }
                    }
                    break;
                default:
                    break;
            }
            Log.i("tabOnclick ", "tabId=" + menu.getTabId() + "title= " + menu.getTabName() + " index=" + index);
        }
    }

    /**
     * Captures on the main thread and stores the path in the field for that tab and in
     * currentPicPath. An empty path is treated as an error.
     */
    private void captureScreen(final int tab, final int captureHeight) {
        showWaitingDialog();
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {
                // Runs on the main thread because it draws views; each tab writes its own path
                // field and currentPicPath. The tab's captured flag is not set here; sendCommand
                // sets it when a type 25 socket message or a later tap calls it.
                if (tab == 1) {
                    titlePicPath = Utils.captureWebView(titleWebView, captureHeight);
                    currentPicPath = titlePicPath;
                } else if (tab == 2) {
                    parsePicPath = Utils.captureWebView(parseWebView, captureHeight);
                    currentPicPath = parsePicPath;
                } else if (tab == 3) {
                    statPicPath = Utils.captureView(chartLayout, chartLayout.getHeight());
                    currentPicPath = statPicPath;
                } else if (tab == 4) {
                    resultPicPath = Utils.captureView(tableLayout, tableLayout.getHeight());
                    currentPicPath = resultPicPath;
                }
                if (!TextUtils.isEmpty(currentPicPath)) {
                    e.onSuccess(currentPicPath);
                } else {
                    e.onError(new Exception("error"));
                }
            }
        })
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String value) {
                        onPathReady(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        // Any empty capture path ends here and is shown with the disconnection
                        // message.
                        showToast("您的Pad和PC软件已断开");
                    }

                    public void onPathReady(String path) {
                        // The path value itself is not used; sendFileToPad reads currentPicPath,
                        // which the capture step has just set.
                        sendFileToPad();    // 并发送
                    }
                });
    }

    private void sendFileToPad() {
        //处理图片，开启线程，发送到平板
        SerialExecutor serialExecutor = new SerialExecutor();
        // The name comes from the same Utils.fileUriToPath conversion used by sendCommand and
        // closeFile, so later commands refer to the transferred file under a matching name.
        String fileName = Utils.fileUriToPath("file://" + currentPicPath);
        FileTransferInfo fileTransferInfo = new FileTransferInfo(fileName, currentPicPath);
        FileSender fileSender = new FileSender(KeTangOneQuestionActivity.this, fileTransferInfo);
        serialExecutor.execute(fileSender);
        // Listener callbacks arrive from the sender and are posted as message codes to handler so
        // the UI changes run on the main thread; code 1 (finished) falls to the default branch,
        // leaving the dialog to sendCommand's finally block.
        fileSender.setListener(new FileSender.FileSenderListener() {
            @Override
            public void onStart() {
                handler.sendEmptyMessage(0);//for loading message
            }

            @Override
            public void onProgress(long current, long total) {

            }

            @Override
            public void onFinish(FileTransferInfo resultInfo) {
                handler.sendEmptyMessage(1);//for loading message
            }

            @Override
            public void onError(Throwable error, FileTransferInfo resultInfo) {
                handler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * Created during activity construction on the main thread, so the no-argument Handler binds to
     * the main looper and handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showWaitingDialog();
                    break;
                case 2:
                    dismissProgressDialog();
                    showToast(getString(R.string.post_file_fail));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Marks the current tab as captured and shows the badge for tabs 1, 2 and 4, then tells the
     * pad which file to use. Tabs 3 and 4 send a type "15" head followed by the raw name bytes.
     * Other tabs send, through SocketChunkSender, a type "18" JSON such as
     * {"cmd":1,"name":"...","move":300}. The head length is the UTF-8 byte count, which is larger
     * than the character count for Chinese names.
     */
    private void sendCommand(int cmd) {
        try {
            switch (currentTab) {
                case 1:
                    titleCaptured = true;
                    pizhuBadge.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    parseCaptured = true;
                    pizhuBadge.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    statCaptured = true;
                    break;
                case 4:
                    pizhuBadge.setVisibility(View.VISIBLE);
                    resultCaptured = true;
                    break;
                default:
                    break;
            }
            String name = Utils.fileUriToPath("file://" + currentPicPath);   // 发送给平板的路径
            if (currentTab == 3 || currentTab == 4) {// 结果和统计投屏直接发送文件名
                if (!TextUtils.isEmpty(name)) {
                    SocketHead socketHead = new SocketHead("15", 1,
                            name.getBytes("UTF-8").length, 1);
                    byte[] bytes = Utils.concatBytes(new byte[][]{socketHead.getHeadByte(), name.getBytes("UTF-8")});
                    LogUtil.logDebug("postFileName result = " + new String(bytes));
                    SocketSender.getInstance().sendBytes(bytes);
                }
            } else {
                if (!TextUtils.isEmpty(name)) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("cmd", cmd);
                    jsonObject.put("name", name);
                    jsonObject.put("move", 300);
                    SocketHead socketHead = new SocketHead("18", 1,
                            jsonObject.toString().getBytes("UTF-8").length, 1);
                    SocketChunkSender chunkSender = new SocketChunkSender(this,
                            socketHead, jsonObject.toString());
                    chunkSender.send();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The waiting dialog is dismissed whether or not the send succeeded or an exception
            // occurred.
            dismissProgressDialog();
        }
    }

    /**
     * Sends a type "16" head with the UTF-8 name bytes of currentPicPath; callers check that the
     * path is non-empty first.
     */
    private void closeFile() {
        String name = Utils.fileUriToPath("file://" + currentPicPath);
        try {
            SocketHead socketHead = new SocketHead("16", 1,
                    name.getBytes("UTF-8").length, 1);
            byte[] bytes = Utils.concatBytes(new byte[][]{socketHead.getHeadByte(), name.getBytes("UTF-8")});
            LogUtil.logDebug("closeFile result = " + new String(bytes));
            SocketSender.getInstance().sendBytes(bytes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 销毁时若已有投屏图片，向Pad发送关闭文件请求
     */
    @Override
    protected void onDestroy() {

        // The WebViews are released before the close request is sent, and super.onDestroy runs
        // only after the close request and the module 9 cache step.
        if (titleWebView != null) {
            titleWebView.release();
        }

        if (parseWebView != null) {
            parseWebView.release();
        }

        dismissProgressDialog();

        if (!TextUtils.isEmpty(currentPicPath)) {
            closeFile();
        }
        if(moduleId == 9){
            cacheQuestion();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEventBus(ResultBundle bundle) {
        // Code 301 clears the menu highlight, closes the file on the pad and hides the up and down
        // buttons; paths and flags are kept, so tapping a captured tab afterwards resends its
        // command.
        switch (bundle.getCode()) {
            case 301:
                if (topMenuLayout != null) {
                    topMenuLayout.resetHighlight();
                }
                if (!TextUtils.isEmpty(currentPicPath)) {
                    closeFile();
                }
                moveLayout.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Position 0 is a header row, so data rows are offset by one and the item count is the data
     * size plus one: 4 rows give 5 items.
     */
    private class TableAdapter extends BaseAdapter {

        private List<TableDataModel> tableData;

        public TableAdapter(List<TableDataModel> tableData) {
            this.tableData = tableData;
        }

        public void updateData(List<TableDataModel> tableData) {
            this.tableData = tableData;
            notifyDataSetChanged();
        }

        @Override
        public void onBindItem(BaseViewHolder vh, int position) {

            if (position > 0) {

                // Data rows alternate backgrounds starting with white at position 1, so the first
                // data row is white and the second grey.
                if ((position - 1) % 2 == 0) {
                    vh.getView().setBackgroundColor(ContextCompat.getColor(KeTangOneQuestionActivity.this, R.color._ffffff));
                } else {
                    vh.getView().setBackgroundColor(ContextCompat.getColor(KeTangOneQuestionActivity.this, R.color._F7F7F7));
                }

                List<String> names = tableData.get(position - 1).getNames();

                String newNames = "";

                if (names != null && !names.isEmpty()) {
                    // Names are joined with "、"; a null or empty list shows an empty string.
                    newNames = StringUtil.join(names, "、");
                }

                vh.setText(R.id.tvTitle, tableData.get(position - 1).getTitle())
                        .setText(R.id.tvNames, newNames)
                        .setText(R.id.tvNumber, tableData.get(position - 1).getNumber())
                        .setText(R.id.tvZhanbi, tableData.get(position - 1).getRate());
            }
        }

        @Override
        public int getViewType(int position) {
            if (position == 0) {
                return R.layout.item_table_answer_header;
            } else {
                return R.layout.item_table_answer;
            }
        }

        @Override
        public boolean isClickEnabled() {
            return false;
        }

        @Override
        public int getItemCount() {
            return tableData.size() + 1;
        }
    }

    /**
     * The map is cleared first so it holds only this question, under a key joined from session
     * name, class, module, course, press, book and session uuid, for example "k_3_9_2_1_5_1".
     */
    private void cacheQuestion() {
        if (!K12Application.getInstance().questionTypeMap.isEmpty()) {
            K12Application.getInstance().questionTypeMap.clear();
        }
        String key = ketangName + "_" + classId + "_" + moduleId + "_" +
                courseId + "_" + pressId + "_" + bookId + "_" + ketangUuid;
        K12Application.getInstance().questionTypeMap.put(key, question);
    }
}
