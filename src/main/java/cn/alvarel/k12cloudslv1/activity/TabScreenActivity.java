/*
 * Runs one question on this device: renders the question with its answer and analysis as HTML,
 * starts and ends an answer round over the socket, tallies incoming student answers into a bar
 * chart and an outcome table, and captures views as images for the connected screen. Student and
 * answer data load off the main thread before rendering and building chart and table data. Type
 * "14" socket messages feed statItems, tableData and the database; a tab tap captures and uploads
 * a file, and a type "25" message sends the open command. The answering flag gates navigation,
 * question switching and the round button.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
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
import cn.alvarel.k12cloudslv1.response.NewPadToServerModel;
import cn.alvarel.k12cloudslv1.response.QuesionTypeModel;
import cn.alvarel.k12cloudslv1.response.ServerToPadModel;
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
import cn.alvarel.k12cloudslv1.utils.ExplainDataSaver;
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

@EActivity
public class TabScreenActivity extends BaseSocketActivity implements TopMenuLayout.MenuClickListener {
    @ViewById(R.id.topMenuLayout)
    TopMenuLayout topMenu;

    @ViewById(R.id.tab_topbar_back)
    IconTextView backButton;

    @ViewById(R.id.tab_topbar_right)
    IconTextView rightButton;

    /**
     * Receives statItems and pageIndexes together through refreshChart; both lists are mutated in
     * place before each call.
     */
    @ViewById(R.id.chartView)
    ChartLayout chartView;

    /**
     * Its visibility, set by refreshAnswerStats, decides whether the result tab has anything to
     * capture; when visible it is captured at its own height.
     */
    @ViewById(R.id.llTable)
    LinearLayout tableLayout;
    /**
     * Hidden whenever correctRate is empty, that is, when no answered row exists for the current
     * question today.
     */
    @ViewById(R.id.ll_Rate)
    LinearLayout rateLayout;
    @ViewById(R.id.tvRate)
    TextView rateText;
    /**
     * Captured for the statistics tab; a hidden chart makes that tab show a toast instead of
     * capturing.
     */
    @ViewById(R.id.ll_chart)
    LinearLayout chartLayout;

    /**
     * Filter keys read from the intent extras; together with ketangUuid, the question uuid and
     * today's date they select the stored answer rows and the collect row for the current
     * question.
     */
    private int classId, moduleId, courseId, pressId, bookId;
    /**
     * Stored answers for the current question, loaded by loadStudentAnswers and read by
     * buildOptionStats, countAnswerOption and createTableRow; starting a round deletes these exact
     * rows from the database and clears the list.
     */
    private List<StudentAnswerModel> studentAnswers;
    /**
     * imagePath, parsePath, statsPath and resultPath hold the captured file of each tab;
     * currentPath holds the one last captured or selected, which uploadFile, sendFileCommand,
     * closeFileOnPad and the annotation screen all read. fromActivity only decides which cached
     * question list loadQuestionList uses.
     */
    private String imagePath, parsePath, statsPath, resultPath, currentPath, fromActivity;

    /**
     * Tapping it opens the annotation screen on currentPath; sendFileCommand shows it once a
     * title, analysis or result file has been sent.
     */
    @ViewById(R.id.icon_pizhu)
    BadgeView pizhuBadge;

    /**
     * Question switcher filled by showQuestionList; hidden when loadQuestionList finds no
     * questions.
     */
    @ViewById(R.id.question_switch_recycler)
    RecyclerView questionSwitchRecycler;

    /**
     * Always set to the display width in initViews, independent of the projected width.
     */
    @ViewById(R.id.ll_center_view)
    RelativeLayout centerView;

    /**
     * Set in initViews to the larger of the projected width and the display width.
     */
    @ViewById(R.id.rootView)
    RelativeLayout rootView;

    /**
     * Wide copy of the question body rendered at wideScale; this is the view captured for the
     * title tab, and its load listener drives webLoaded.
     */
    @ViewById(R.id.mTitleWebView)
    JsoupHtmlWebView titleWebView;
    /**
     * Wide copy of the answer line and analysis, captured for the analysis tab.
     */
    @ViewById(R.id.mParseWebView)
    JsoupHtmlWebView parseWebView;

    /**
     * Holds the up and down buttons; shown for menu positions 0 and 1 and, after a question
     * switch, only once a title or analysis file has been sent.
     */
    @ViewById(R.id.ll_move_layout)
    LinearLayout moveLayout;

    /**
     * Container for the narrow title view; renderQuestion replaces its child on every render.
     */
    @ViewById(R.id.html_title_layout)
    LinearLayout titleLayout;

    /**
     * Container for the narrow answer and analysis view, replaced on every render.
     */
    @ViewById(R.id.html_parse_layout)
    LinearLayout parseLayout;

    /**
     * displayWidth is the device width in pixels from DisplayUtil.getScreenSize; indentPx is
     * chosen in renderQuestion from the digit count of the question number.
     */
    private int displayWidth, indentPx;

    //题型
    private enum QType {
        DANXUAN,//单选
        DUOXUAN,//多选
        PADUAN,//判断
        ZHUGUAN//主观
    }

    //当前试题
    private QuesionTypeModel currentQuestion;
    //当前课堂的学生名单
    private List<StudentDbModel> students;
    //当前课堂名称、正确率
    private String ketangName, correctRate;
    //统计图数据
    private List<ChartEntry> statItems = new ArrayList<>();
    //统计分页的指引(指引到哪个学生 0-10,10-20)
    private List<Integer> pageIndexes = new ArrayList<>();

    private List<TableModel> tableModels = new ArrayList<>();
    //课堂的UUID
    private String ketangUuid = "1";

    //已经提交答案的学生学号列表
    private List<String> answeredNumbers = new ArrayList<>();

    //题干是否发送过
    private boolean titleSent = false;
    //解析是否发送过
    private boolean parseSent = false;
    //统计是否发送过
    private boolean statsSent = false;
    //结果是否发送过
    private boolean resultSent = false;
    //当前打开的标签
    private int currentTab = -1;
    //屏幕的像素
    private int screenWidth = 1920, screenHeight = 2080;
    //选项字符串
    private String optionLetters = "";

    /**
     * Created lazily by refreshTable and holding the tableData list object itself, so changes to
     * tableData show after a notify.
     */
    private TableAdapter tableAdapter;
    @ViewById(R.id.rlvTable)
    RecyclerView tableRecycler;
    //列表数据
    private List<TableDataModel> tableData = new ArrayList<>();
    //当前选中的题号
    private int selectedIndex = -1;

    //所有试题
    private List<QuesionTypeModel> questionList;
    //当前试题题型
    private QType questionType;
    //true表示可以下发答题，false表示正在作答
    private boolean answering = true;
    //课堂的模拟名称
    private String sessionName = String.valueOf(System.currentTimeMillis()).substring(10);
    //放大比例
    private double wideScale, narrowScale;
    //放大高度
    private double wideScaleHeight, narrowScaleHeight;

    /**
     * False from renderQuestion until the wide title view reports a finished or failed load;
     * onBackPressed ignores back presses while it is false.
     */
    private boolean webLoaded;

    /**
     * Created with the no-argument constructor during activity construction, so it runs on the
     * main looper. uploadFile's listener posts 0 on start, 1 on finish and 2 on error; only 2 has
     * an effect, closing the progress dialog and showing the failure text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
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
     * EventBus registration happens first so receiveEventBus can get events at once, and
     * enableWebViewDraw must run before setContentView inflates the web views, because
     * whole-document drawing can only be switched on before any WebView exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        enableWebViewDraw();
        setContentView(R.layout.activity_tab_screen);
    }

    /**
     * Runs before initViews. currentQuestion comes from SessionCache rather than the intent, and
     * parseQuestionType reads it immediately. screen_width is stored in pixels and converted to dp
     * here so later code converts it back with dpToPx; screen_height stays unconverted. An absent
     * preference gives 0 for both, replacing the 1920 and 2080 field defaults.
     */
    @AfterExtras
    void readExtras() {
        currentQuestion = (QuesionTypeModel) SessionCache.loadValue(this, "intent_question_key");
        ketangName = getIntent().getExtras().getString("ketang_name");
        ketangUuid = getIntent().getExtras().getString("ketang_uuid", "1");
        classId = getIntent().getExtras().getInt("class_id");
        moduleId = getIntent().getExtras().getInt("module_id");
        courseId = getIntent().getExtras().getInt("course_id");
        pressId = getIntent().getExtras().getInt("press_id");
        bookId = getIntent().getExtras().getInt("book_id");
        fromActivity = getIntent().getExtras().getString("from_activity", "");
        // A width of 0 makes initViews keep the display width and renderQuestion fall to its
        // smallest wide scale.
        screenWidth = SharedPrefUtils.getInt(this, "screen_width", 0);
        screenHeight = SharedPrefUtils.getInt(this, "screen_height", 0);
        screenWidth = DisplayUtil.pxToDp(this, screenWidth);
        parseQuestionType();
    }

    /**
     * Also called on every question switch, so optionLetters is reset first. Examples: key "B"
     * strips to length 1, giving DANXUAN and, with optionNum 4, the first four Flags.letters
     * joined; key "A,C" strips to "AC", giving DUOXUAN with optionLetters left empty. Judgment
     * questions get optionNum forced to 2.
     */
    private void parseQuestionType() {
        optionLetters = "";
        //判断题型
        if (currentQuestion.getType() == 1) {
            if (currentQuestion.getAnswer().replace(",", "").length() == 1) {//单选
                questionType = QType.DANXUAN;
                if (currentQuestion.getOptionNum() != 0) {
                    for (int k = 0; k < currentQuestion.getOptionNum(); k++) {
                        optionLetters += Flags.letters[k];
                    }
                }
            } else {//多选
                questionType = QType.DUOXUAN;
            }
        } else if (currentQuestion.getType() == 2) { //判断
            questionType = QType.PADUAN;
            currentQuestion.setOptionNum(2);
        } else { //主观
            questionType = QType.ZHUGUAN;
        }
    }

    /**
     * A type "14" message carries one student's submission; a number already in answeredNumbers
     * only refreshes the finish count. A type "25" message sends the command for currentPath with
     * cmd 0, which also marks the current tab as sent.
     */
    @Override
    protected void onSocketMessage(SocketHead socketHead, String bodyString) {
        //接收答题结果
        if (socketHead.getCommdType().equals("14")) {
            ServerToPadModel serverToPadModel = Utils.getGson().fromJson(bodyString, ServerToPadModel.class);
            // Computed before the number is added below, so it stays true for the whole handling
            // of a first submission and later gates recordAnswer.
            boolean firstSubmit = !answeredNumbers.contains(serverToPadModel.getSNumber());
            //选择题与判断题
            if (currentQuestion.getType() == 1 || currentQuestion.getType() == 2) {
                if (!answeredNumbers.contains(serverToPadModel.getSNumber())) {
                    answeredNumbers.add(serverToPadModel.getSNumber());
                    saveStudentAnswer(serverToPadModel, 1);
                    // Each chart entry gets at most one increment per submission: the
                    // single-answer path breaks on the first matching label, and the multi-answer
                    // path breaks its inner loop once the entry matches. Example: a multi reply
                    // "A,C" adds one to the A bar and one to the C bar.
                    for (int k = 0; k < statItems.size(); k++) {
                        // Answer types "0" and "2" are compared whole; any other type is split on
                        // commas and matched letter by letter.
                        if (serverToPadModel.getAnswers().get(0).getType().equals("0") || serverToPadModel.getAnswers().get(0).getType().equals("2")) {//单选
                            String answer = serverToPadModel.getAnswers().get(0).getAnswer();
                            // Judgment bars are labelled "true" and "false" by buildOptionStats,
                            // so Y and N are mapped to those labels, and any other reply lands on
                            // the bar opposite the key: with key "1", a reply of "A" is counted on
                            // "false".
                            if (questionType == QType.PADUAN) {
                                if (answer.equals("Y")) {
                                    answer = "true";
                                } else if (answer.equals("N")) {
                                    answer = "false";
                                } else {
                                    if (currentQuestion.getAnswer().equals("1") || currentQuestion.getAnswer().equals("Y") || currentQuestion.getAnswer().equals("true")) {
                                        answer = "false";
                                    } else if (currentQuestion.getAnswer().equals("0") || currentQuestion.getAnswer().equals("N") || currentQuestion.getAnswer().equals("false")) {
                                        answer = "true";
                                    }
                                }
                            }
                            if (answer.equals(statItems.get(k).getLabel())) {
                                // ChartEntry keeps its count as a string, so each increment parses
                                // the value and formats it back.
                                statItems.get(k).setValue(String.valueOf(Integer.parseInt(statItems.get(k).getValue()) + 1));
                                break;
                            }
                        } else {//多选
                            String[] selectedAnswers = serverToPadModel.getAnswers().get(0).getAnswer().split(",");
                            for (int p = 0; p < selectedAnswers.length; p++) {
                                if (String.valueOf(selectedAnswers[p]).equals(statItems.get(k).getLabel())) {
                                    statItems.get(k).setValue(String.valueOf(Integer.parseInt(statItems.get(k).getValue()) + 1));
                                    break;
                                }
                            }
                        }
                    }
                    refreshChart();
                }
            } else {//主观题
                if (!answeredNumbers.contains(serverToPadModel.getSNumber())) {
                    answeredNumbers.add(serverToPadModel.getSNumber());
                    saveStudentAnswer(serverToPadModel, 4);
                    String answer = serverToPadModel.getAnswers().get(0).getAnswer();
                    if (questionType == QType.ZHUGUAN && !serverToPadModel.getAnswers().get(0).getAnswer().equals("Y"))
                        answer = "N";
                    for (int k = 0; k < statItems.size(); k++) {
                        if (answer.equals(statItems.get(k).getLabel())) {
                            statItems.get(k).setValue(String.valueOf(Integer.parseInt(statItems.get(k).getValue()) + 1));
                            break;
                        }
                    }
                    refreshChart();
                }
            }
            // Only a student's first submission is added to the result table.
            if (firstSubmit)
                recordAnswer(serverToPadModel);
            // Runs for repeated submissions too, relabelling the round button with the count of
            // answeredNumbers over the class size.
            updateFinishCount();
        } else if (socketHead.getCommdType().equals("25")) {
            sendFileCommand(0);
        }
        LogUtil.logVerbose("bodyString = " + socketHead.getCommdType() + "   " + bodyString);
    }

    //记录学生答题详情
    private synchronized void recordAnswer(final ServerToPadModel serverToPadModel) {
        // Adds a first-time submitter to the table row their reply falls in and takes them out of
        // the last row, which buildTableData keeps as the unanswered row. The trampoline scheduler
        // runs this work on the calling thread; refreshTable follows on the main thread. A
        // findTableIndex result of -1 leaves the table unchanged. Example with 40 students: the
        // third name in a row sets its number to "3" and its rate from formatPercentDouble(3, 40).
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) throws Exception {
                try {
                    String answer = serverToPadModel.getAnswers().get(0).getAnswer();
                    // Subjective replies are folded to Y or N as in the chart count, so
                    // findTableIndex only ever sees those two for this kind.
                    if (questionType == QType.ZHUGUAN) {
                        if (!answer.equals("Y"))
                            answer = "N";
                    }
                    String sNumber = serverToPadModel.getSNumber();
                    String studentName = findStudentName(sNumber);
                    int index = findTableIndex(answer);
                    if (index == -1) {
                        e.onSuccess(false);
                        return;
                    }

                    // Outcome rows built before any answer was stored carry null names, hence the
                    // fresh list.
                    List<String> names = tableData.get(index).getNames();
                    if (names == null)
                        names = new ArrayList<>();
                    names.add(studentName);
                    // Rates are shares of the whole roster, not of the students who answered so
                    // far.
                    String rate = Utils.formatPercentDouble(Double.valueOf(names.size()), Double.valueOf(students.size()));
                    tableData.get(index).setNames(names);
                    tableData.get(index).setNumber(String.valueOf(names.size()));
                    tableData.get(index).setRate(rate);
                    //未答
                    tableData.get(tableData.size() - 1).getNames().remove(studentName);
                    tableData.get(tableData.size() - 1).setNumber(String.valueOf(tableData.get(tableData.size() - 1).getNames().size()));
                    String lastRate = Utils.formatPercentDouble(Double.valueOf(tableData.get(tableData.size() - 1).getNames().size()), Double.valueOf(students.size()));
                    tableData.get(tableData.size() - 1).setRate(lastRate);
                    e.onSuccess(true);
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(io.reactivex.schedulers.Schedulers.trampoline())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Boolean value) {
                        handleResult(value);
                    }


                    public void handleResult(Boolean value) {
                        if (value) {
                            refreshTable();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(e.getMessage());
                    }
                });
    }

    /**
     * Maps a reply to the index of its row in tableData, relying on the row order buildTableData
     * creates; -1 means no row. Single-answer: if optionLetters is "ABCD", "C" goes to the row
     * titled "C" and "E" to the "其他" row. Multi-answer: the compareMultiAnswer code 0, 1 or 2 is
     * the index itself. Judgment: 0 when the reply agrees with the key, 1 otherwise, -1 for an
     * unrecognised key. Subjective: "1"/"Y" is 0, "0"/"N" is 1.
     */
    private int findTableIndex(String answer) {
        int selected = -1;
        if (questionType == QType.DANXUAN) {
            for (int i = 0; i < tableData.size(); i++) {
                // The containment test does not depend on i, so every row is checked through the
                // same branch and only the title comparison varies.
                if (optionLetters.contains(answer)) {//选项
                    if (answer.replace(",", "").equals(tableData.get(i).getTitle())) {
                        selected = i;
                        break;
                    }
                } else {//其他
                    if ("其他".equals(tableData.get(i).getTitle())) {
                        selected = i;
                        break;
                    }
                }
            }
        } else if (questionType == QType.DUOXUAN) {
            selected = compareMultiAnswer(currentQuestion.getAnswer().replace(",", ""), answer.replace(",", ""));
        } else if (questionType == QType.PADUAN) {
            if (currentQuestion.getAnswer().equals("1") || currentQuestion.getAnswer().equals("Y") || currentQuestion.getAnswer().equals("true")) {
                //原始答案为对
                if (answer.equals("A") || answer.equals("Y")) {//选择对
                    selected = 0;
                } else {//错
                    selected = 1;
                }
            } else if (currentQuestion.getAnswer().equals("0") || currentQuestion.getAnswer().equals("N") || currentQuestion.getAnswer().equals("false")) {
                //原始答案为错
                if (answer.equals("B") || answer.equals("N")) {//答对
                    selected = 0;
                } else {
                    selected = 1;
                }
            }
        } else if (questionType == QType.ZHUGUAN) {
            if (answer.equals("1") || answer.equals("Y")) {
                selected = 0;
            } else if (answer.equals("0") || answer.equals("N")) {
                selected = 1;
            }
        }
        return selected;
    }

    /**
     * Counts how many characters of the student answer appear in the key. Code 0 when that count
     * equals both lengths, 1 when every chosen letter is in the key but some are left out, 2
     * otherwise, including an empty answer. With key "ABD": "ABD" gives 0, "AB" gives 2 of 3 and
     * code 1, "ABC" gives 2 matches against length 3 and code 2. Repeats count each time, so "AAB"
     * against "AB" gives 3 matches and code 2.
     */
    private int compareMultiAnswer(String rightAnswer, String stuAnswer) {
        int code = 0;
        if (TextUtils.isEmpty(stuAnswer)) {//未答
            code = 2;
        } else {
            int rightCount = 0;
            for (int i = 0; i < stuAnswer.length(); i++) {
                String singleAnswer = String.valueOf(stuAnswer.charAt(i));
                if (rightAnswer.contains(singleAnswer)) {
                    rightCount += 1;
                }
            }
            //全对
            if (rightCount == rightAnswer.length() && rightCount == stuAnswer.length()) {
                code = 0;
            }
            //漏选
            else if (rightCount == stuAnswer.length() && rightCount < rightAnswer.length()) {
                code = 1;
            }
            //错选
            else {
                code = 2;
            }
        }
        return code;
    }

    //主观题答案为数字时记为N
    private String normalizeAnswer(String answer) {
        // Used for subjective replies saved by saveStudentAnswer: a non-empty reply for which
        // Utils.isDigits holds is stored as "N", anything else, including an empty reply, is
        // returned unchanged.
        String result = answer;
        if (!TextUtils.isEmpty(result) && Utils.isDigits(result)) {
            result = "N";
        }
        return result;
    }

    //本地存储学生的作答情况
    private void saveStudentAnswer(ServerToPadModel serverToPadModel, int commandType) {
        //每次答案更新时，先删除 当前的题目下的  当前的学生的作答结果
        List<StudentAnswerModel> modelList = DbUtil.getStudentAnswerService().queryBuilder()
                .where(StudentAnswerModelDao.Properties.Uuid.eq(currentQuestion.getUuid()))
                .where(StudentAnswerModelDao.Properties.Class_id.eq(classId))
                .where(StudentAnswerModelDao.Properties.Module_id.eq(moduleId))
                .where(StudentAnswerModelDao.Properties.Book_id.eq(bookId))
                .where(StudentAnswerModelDao.Properties.Press_id.eq(pressId))
                .where(StudentAnswerModelDao.Properties.Course_id.eq(courseId))
                .where(StudentAnswerModelDao.Properties.Ketang_uuid.eq(ketangUuid))
                .where(StudentAnswerModelDao.Properties.Sequence_no.eq(serverToPadModel.getSNumber()))
                .where(StudentAnswerModelDao.Properties.Create_time.eq(Utils.getCurrentDate()))
                .build().list();
        // Rows for the same question, class, module, book, press, course, ketang uuid, student
        // number and current date are deleted before the insert, so the new row replaces rather
        // than adds to an earlier one under the same keys.
        if (modelList != null) {
            DbUtil.getStudentAnswerService().delete(modelList);
        }
        StudentAnswerModel stuAnswer = new StudentAnswerModel();
        stuAnswer.setClass_id(classId);
        stuAnswer.setSequence_no(serverToPadModel.getSNumber());
        stuAnswer.setCreate_time(Utils.getCurrentDate());
        stuAnswer.setUser_id(commandType == 1 ? serverToPadModel.getSNumber() : serverToPadModel.getSNumber());
        stuAnswer.setUuid(currentQuestion.getUuid());
        // Right is 1 or 0 in the choice and subjective branches. Choice example: key "A,B" and
        // reply "AB" both strip to "AB", giving 1. Judgment takes its value from
        // Utils.compareChoice on the raw reply. Subjective replies are right only when exactly
        // "Y".
        if (currentQuestion.getType() == 1) {
            //选择题
            stuAnswer.setStu_answer(serverToPadModel.getAnswers().get(0).getAnswer().replace(",", ""));
            stuAnswer.setRight(currentQuestion.getAnswer().replace(",", "").equals(serverToPadModel.getAnswers().get(0).getAnswer().replace(",", "")) ? 1 : 0);
        } else if (currentQuestion.getType() == 2) {
            //判断
            String stuAnswer1 = serverToPadModel.getAnswers().get(0).getAnswer();
            int myRight = Utils.compareChoice(stuAnswer1, currentQuestion.getAnswer());
            stuAnswer.setStu_answer(stuAnswer1);
            stuAnswer.setRight(myRight);
        } else {
            //主观
            stuAnswer.setStu_answer(normalizeAnswer(serverToPadModel.getAnswers().get(0).getAnswer()));
            stuAnswer.setRight(serverToPadModel.getAnswers().get(0).getAnswer().equals("Y") ? 1 : 0);
        }
        stuAnswer.setModule_id(moduleId);
        stuAnswer.setPress_id(pressId);
        stuAnswer.setBook_id(bookId);
        stuAnswer.setCourse_id(courseId);
        // The student id comes from the in-memory roster, so an unknown number is stored with an
        // empty id.
        stuAnswer.setStudent_id(findStudentId(serverToPadModel.getSNumber()));
        stuAnswer.setSequence_no(serverToPadModel.getSNumber());
        stuAnswer.setKetang_uuid(ketangUuid);
        DbUtil.getStudentAnswerService().saveOrUpdate(stuAnswer);
        // Recomputes the correct rate from the database right after this write; passing true keeps
        // chart and table visible and updates the collect row.
        refreshAnswerStats(true);
    }

    //通过学号匹配获取id
    private String findStudentId(String sNumber) {
        // Linear search of students by sequence number; returns "" when the roster is null, empty
        // or lacks the number.
        String studentId = "";
        if (students == null || students.size() == 0)
            return studentId;
        for (int i = 0; i < students.size(); i++) {
            if (sNumber.equals(students.get(i).getSequence_no())) {
                studentId = students.get(i).getStudent_id() + "";
                break;
            }
        }
        return studentId;
    }

    //刷新作答看板
    private void refreshAnswerStats(boolean isSubmit) {
        //筛选同一个班级，同一个模块，相同的教材，出版社，课程，日期，Uuid下，相同的试题的对错集合，计算正确率
        List<StudentAnswerModel> rightAnswers = DbUtil.getStudentAnswerService().queryBuilder()
                .where(StudentAnswerModelDao.Properties.Class_id.eq(classId))
                .where(StudentAnswerModelDao.Properties.Module_id.eq(moduleId))
                .where(StudentAnswerModelDao.Properties.Course_id.eq(courseId))
                .where(StudentAnswerModelDao.Properties.Book_id.eq(bookId))
                .where(StudentAnswerModelDao.Properties.Press_id.eq(pressId))
                .where(StudentAnswerModelDao.Properties.Create_time.eq(Utils.getCurrentDate()))
                .where(StudentAnswerModelDao.Properties.Uuid.eq(currentQuestion.getUuid()))
                .where(StudentAnswerModelDao.Properties.Right.notEq(2))//不包括未答的
                .build().list();
        // rightNumber[0] counts rows with right 1 and rightNumber[1] every other row the query
        // returned; rows with right 2 are excluded by the query as unanswered. Examples: 3 and 1
        // give formatPercent(3, 4); 0 and 2 give "0%"; no rows give an empty rate, which hides the
        // rate view.
        int[] rightNumber = {0, 0};
        if (rightAnswers != null && rightAnswers.size() != 0) {
            for (int i = 0; i < rightAnswers.size(); i++) {
                if (rightAnswers.get(i).getRight() == 1)
                    rightNumber[0] += 1;
                else
                    rightNumber[1] += 1;
            }
        }
        if (rightNumber[0] != 0) {
            correctRate = Utils.formatPercent(rightNumber[0], rightNumber[0] + rightNumber[1]);
        } else if (rightNumber[0] == 0 && rightNumber[1] != 0) {
            correctRate = "0%";
        } else
            correctRate = "";
        if (!TextUtils.isEmpty(correctRate)) {
            rateLayout.setVisibility(View.VISIBLE);
            rateText.setText(correctRate);
            if (isSubmit)
                updateCollectRate();
        } else {
            rateLayout.setVisibility(View.GONE);
        }
        // On the initial load chart and table appear only when some answered row exists; during a
        // round they are shown even before any reply arrives.
        if (!isSubmit) {
            if (!TextUtils.isEmpty(correctRate)) {
                chartLayout.setVisibility(View.VISIBLE);
                tableLayout.setVisibility(View.VISIBLE);
            } else {
                chartLayout.setVisibility(View.GONE);
                tableLayout.setVisibility(View.GONE);
            }
        } else {
            chartLayout.setVisibility(View.VISIBLE);
            tableLayout.setVisibility(View.VISIBLE);
        }
    }

    //更新试题收集正确率
    private synchronized void updateCollectRate() {
        // Writes correctRate into the matching collect row and posts ResultBundle(200); with no
        // matching row nothing is written or posted. Starting a round calls it right after
        // refreshAnswerStats, so the stored rate follows whatever that call just computed.
        QuestionCollectModel questionCollectModel = DbUtil.getQuestionCollectService().queryBuilder()
                .where(QuestionCollectModelDao.Properties.Module_id.eq(moduleId))
                .where(QuestionCollectModelDao.Properties.Class_id.eq(classId))
                .where(QuestionCollectModelDao.Properties.Course_id.eq(courseId))
                .where(QuestionCollectModelDao.Properties.Press_id.eq(pressId))
                .where(QuestionCollectModelDao.Properties.Book_id.eq(bookId))
                .where(QuestionCollectModelDao.Properties.Ketang_uuid.eq(ketangUuid))
                .where(QuestionCollectModelDao.Properties.Create_time.eq(Utils.getCurrentDate()))
                .where(QuestionCollectModelDao.Properties.Uuid.eq(currentQuestion.getUuid()))
                .unique();
        if (questionCollectModel != null) {
            questionCollectModel.setRight_rate(correctRate);
            DbUtil.getQuestionCollectService().update(questionCollectModel);
            EventBus.getDefault().post(new ResultBundle(200));
        }
    }

    //构造条形统计图的数据
    private void buildOptionStats() {
        // Rebuilds statItems and pageIndexes from scratch, then hands both to the chart. Page size
        // follows class size: 1–10 students use 2, 11–30 use 5, 60 or more use 15, and 31–59 match
        // no branch and keep 10. pageIndexes holds pageNum + 1 offsets: 8 students give 0,2,4,6,8;
        // 25 give 0,5,…,25; 45 give 0,10,…,50; an empty class gives 0,1.
        int start = 0;
        if (pageIndexes != null && pageIndexes.size() != 0)
            pageIndexes.clear();
        if (statItems != null && statItems.size() != 0)
            statItems.clear();
        int pageSize = 10;//默认每页显示的数量
        // students must already be loaded here; on the first call loadStudents only reaches this
        // after a non-empty roster was found.
        if (students.size() == 0) {
            pageIndexes.add(0);
            pageIndexes.add(1);
        } else {
            if (students.size() <= 10 && students.size() > 0) {
                pageSize = 2;
            } else if (students.size() <= 30 && students.size() > 10) {
                pageSize = 5;
            } else if (students.size() <= 30 || students.size() >= 60) {//每页统计15人
                pageSize = 15;
            }
            int pageNum = 0;
            if (students.size() % pageSize == 0) {
                pageNum = students.size() / pageSize;
            } else {
                pageNum = students.size() / pageSize + 1;
            }
            for (int i = 0; i <= pageNum; i++) {
                pageIndexes.add(start);
                start += pageSize;
            }
        }
        // Choice questions get one bar per option letter, valued by countAnswerOption once answers
        // are loaded and "0" otherwise, coloured by Utils.getStatusColor against the key; with
        // optionNum 0 a single empty bar is shown instead.
        if (currentQuestion.getType() == 1) {
            if (currentQuestion.getOptionNum() > 0) {
                if (studentAnswers == null || studentAnswers.size() == 0) {
                    for (int i = 0; i < currentQuestion.getOptionNum(); i++) {
                        ChartEntry item = new ChartEntry("0", Flags.letters[i], Utils.getStatusColor(this, Flags.letters[i], currentQuestion.getAnswer()));
                        statItems.add(item);
                    }
                } else {
                    for (int i = 0; i < currentQuestion.getOptionNum(); i++) {
                        ChartEntry item = new ChartEntry(String.valueOf(countAnswerOption(Flags.letters[i])), Flags.letters[i], Utils.getStatusColor(this, Flags.letters[i], currentQuestion.getAnswer()));
                        statItems.add(item);
                    }
                }
            } else {
                ChartEntry item = new ChartEntry("0", Flags.letters[0], Utils.getColorByGrade(this, Flags.letters[0]));
                statItems.add(item);
            }
        } else {
            if (studentAnswers == null || studentAnswers.size() == 0) {
                if (currentQuestion.getType() == 2) {
                    ChartEntry item = new ChartEntry("0", "true", Utils.getCheckColor(this, currentQuestion.getAnswer(), "true"));
                    statItems.add(item);
                    item = new ChartEntry("0", "false", Utils.getCheckColor(this, currentQuestion.getAnswer(), "false"));
                    statItems.add(item);
                } else {
                    ChartEntry item = new ChartEntry("0", "Y", Utils.getColorByGrade(this, "A"));
                    statItems.add(item);
                    item = new ChartEntry("0", "N", Utils.getColorByGrade(this, "D"));
                    statItems.add(item);
                }
            } else {
                if (currentQuestion.getType() == 2) {
                    ChartEntry item = new ChartEntry(String.valueOf(countAnswerOption("Y")), "true", Utils.getCheckColor(this, currentQuestion.getAnswer(), "true"));
                    statItems.add(item);
                    item = new ChartEntry(String.valueOf(countAnswerOption("N")), "false", Utils.getCheckColor(this, currentQuestion.getAnswer(), "false"));
                    statItems.add(item);
                } else {
                    ChartEntry item = new ChartEntry(String.valueOf(countAnswerOption("Y")), "Y", Utils.getColorByGrade(this, "A"));
                    statItems.add(item);
                    item = new ChartEntry(String.valueOf(countAnswerOption("N")), "N", Utils.getColorByGrade(this, "D"));
                    statItems.add(item);
                }
            }
        }
        refreshChart();
    }

    //加载学生答案
    private void loadStudentAnswers() {
        // Called off the main thread from loadStudents and on the main thread when a round ends;
        // its filters match saveStudentAnswer's, so only today's rows for this question and ketang
        // uuid come back.
        studentAnswers = DbUtil.getStudentAnswerService().queryBuilder()
                .where(StudentAnswerModelDao.Properties.Class_id.eq(classId))
                .where(StudentAnswerModelDao.Properties.Module_id.eq(moduleId))
                .where(StudentAnswerModelDao.Properties.Course_id.eq(courseId))
                .where(StudentAnswerModelDao.Properties.Press_id.eq(pressId))
                .where(StudentAnswerModelDao.Properties.Book_id.eq(bookId))
                .where(StudentAnswerModelDao.Properties.Uuid.eq(currentQuestion.getUuid()))
                .where(StudentAnswerModelDao.Properties.Ketang_uuid.eq(ketangUuid))//课堂UUID
                .where(StudentAnswerModelDao.Properties.Create_time.eq(Utils.getCurrentDate()))
                .build().list();
    }

    //计算某个字母选项的个数
    private int countAnswerOption(String code) {
        // Counts every occurrence of the code character across stored answers, so "AC" adds one to
        // both A and C. For judgment rows stored with an empty answer and right other than 2, a
        // reply is inferred: with key "true", right 0 becomes "N" and right 1 "Y", and the reverse
        // with a false key.
        int count = 0;
        for (int i = 0; i < studentAnswers.size(); i++) {
            String stuAnswer = studentAnswers.get(i).getStu_answer();
            if (!TextUtils.isEmpty(stuAnswer)) {
                char[] answers = stuAnswer.toCharArray();
                for (int j = 0; j < answers.length; j++) {
                    if (String.valueOf(answers[j]).equals(code)) {
                        count += 1;
                    }
                }
            } else {
                if (questionType == QType.PADUAN) {
                    //判断题
                    if (studentAnswers.get(i).getRight() != 2) {
                        if (currentQuestion.getAnswer().equals("1") || currentQuestion.getAnswer().equals("Y") || currentQuestion.getAnswer().equals("true")) {
                            //原始答案为对
                            stuAnswer = studentAnswers.get(i).getRight() == 0 ? "N" : "Y";
                        } else if (currentQuestion.getAnswer().equals("0") || currentQuestion.getAnswer().equals("N") || currentQuestion.getAnswer().equals("false")) {
                            stuAnswer = studentAnswers.get(i).getRight() == 0 ? "Y" : "N";
                        }
                        char[] answers = stuAnswer.toCharArray();
                        for (int j = 0; j < answers.length; j++) {
                            if (String.valueOf(answers[j]).equals(code)) {
                                count += 1;
                            }
                        }
                    }
                }
            }
        }
        return count;
    }

    //构造table数据
    private void buildTableData() {
        // The list is cleared and filled on the calling thread. The adapter sees it again through
        // refreshTable.
        tableData.clear();
        // Row order is a contract with findTableIndex and recordAnswer: multi-answer rows sit at
        // 0, 1, 2 matching compareMultiAnswer codes, judgment and subjective rows put the matching
        // outcome at 0 and the other at 1, and the unanswered row is added last. The fourth
        // argument of createTableRow is the match key: a letter, "Q" for the other-answers row, a
        // code, or three comma-separated spellings.
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) throws Exception {
                try {
                    if (questionType == QType.DANXUAN) {
                        for (int m = 0; m < currentQuestion.getOptionNum(); m++) {
                            tableData.add(createTableRow(false, false, Flags.letters[m], Flags.letters[m]));
                        }
                        tableData.add(createTableRow(false, false, "其他", "Q"));
                    } else if (questionType == QType.DUOXUAN) {
                        tableData.add(createTableRow(false, true, "全对", "0"));
                        tableData.add(createTableRow(false, true, "漏选", "1"));
                        tableData.add(createTableRow(false, true, "错选", "2"));
                    } else if (questionType == QType.PADUAN) {
                        // A judgment key outside the six recognised values adds no outcome rows,
                        // leaving only the unanswered row, and findTableIndex then returns -1 for
                        // every reply.
                        if (currentQuestion.getAnswer().equals("1") || currentQuestion.getAnswer().equals("Y") || currentQuestion.getAnswer().equals("true")) {
                            tableData.add(createTableRow(false, false, "选对", "Y,1,true"));
                            tableData.add(createTableRow(false, false, "选错", "N,0,false"));
                        } else if (currentQuestion.getAnswer().equals("0") || currentQuestion.getAnswer().equals("N") || currentQuestion.getAnswer().equals("false")) {
                            tableData.add(createTableRow(false, false, "选对", "N,0,false"));
                            tableData.add(createTableRow(false, false, "选错", "Y,1,true"));
                        }
                    } else {
                        tableData.add(createTableRow(false, false, "正确", "Y,1,true"));
                        tableData.add(createTableRow(false, false, "错误", "N,0,false"));
                    }
                    tableData.add(createTableRow(true, false, "未答", "2"));
                    e.onSuccess(true);
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(io.reactivex.schedulers.Schedulers.trampoline())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Boolean value) {
                        handleResult(value);
                    }


                    public void handleResult(Boolean value) {
                        if (value) {
                            refreshTable();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(e.getMessage());
                    }
                });
    }

    /**
     * Builds one table row by scanning studentAnswers and collecting the names of matching
     * students; the rate is the count over the whole roster. With no stored answers, the
     * unanswered row lists every student at "100%" and other rows get "0%" with null names, which
     * recordAnswer later replaces.
     */
    private TableDataModel createTableRow(boolean isSpecial, boolean isDuoxuan, String title, String answer) {
        TableDataModel model = new TableDataModel();
        model.setTitle(title);
        if (studentAnswers != null && !studentAnswers.isEmpty()) {
            List<String> uns = new ArrayList<>();
            int count = 0;
            for (int i = 0; i < studentAnswers.size(); i++) {
                // The unanswered row takes only rows stored with right 2.
                if (isSpecial) {//未答
                    if (studentAnswers.get(i).getRight() == 2) {
                        uns.add(findStudentName(studentAnswers.get(i).getSequence_no()));
                        count += 1;
                        continue;
                    }
                } else {
                    // Multi-answer rows compare the compareMultiAnswer code with the numeric key;
                    // an empty stored answer counts as code 2.
                    if (isDuoxuan) {//多选
                        if (studentAnswers.get(i).getRight() != 2) {
                            int total = 0;
                            if (TextUtils.isEmpty(studentAnswers.get(i).getStu_answer())) {//未答视为错选
                                total = 2;
                            } else {
                                total = compareMultiAnswer(currentQuestion.getAnswer().replace(",", ""), studentAnswers.get(i).getStu_answer());
                            }
                            if (total == Integer.parseInt(answer)) {
                                uns.add(findStudentName(studentAnswers.get(i).getSequence_no()));
                                count += 1;
                                continue;
                            }
                        }
                    } else {
                        // Rows with a stored answer and a one-part key: if optionLetters is
                        // "ABCD", "B" lands on the "B" row, while "AB" (found in "ABCD" but longer
                        // than one letter) and "AC" (not found) both land on the "Q" row.
                        if (!TextUtils.isEmpty(studentAnswers.get(i).getStu_answer())) {
                            //单选
                            String[] keys = answer.split(",");
                            if (keys.length == 1) {//除判断外
                                if (optionLetters.contains(studentAnswers.get(i).getStu_answer())) {//选项
                                    if (answer.equals(studentAnswers.get(i).getStu_answer())) {
                                        uns.add(findStudentName(studentAnswers.get(i).getSequence_no()));
                                        count += 1;
                                    } else if (studentAnswers.get(i).getStu_answer().length() > 1) {
                                        if (answer.equals("Q")) {//其他
                                            uns.add(findStudentName(studentAnswers.get(i).getSequence_no()));
                                            count += 1;
                                        }
                                    }
                                } else {
                                    if (answer.equals("Q")) {//其他
                                        uns.add(findStudentName(studentAnswers.get(i).getSequence_no()));
                                        count += 1;
                                    }
                                }
                            } else if (keys.length == 3) {//判断题与主观题
                                String stuAnswer = studentAnswers.get(i).getStu_answer();
                                stuAnswer = stuAnswer.replace("#", "");
                                if (questionType == QType.ZHUGUAN) {
                                    if (Utils.isDigits(stuAnswer)) {
                                        stuAnswer = "N";
                                    }
                                }
                                if (questionType == QType.PADUAN) {
                                    if (currentQuestion.getAnswer().equals("1") || currentQuestion.getAnswer().equals("Y") || currentQuestion.getAnswer().equals("true")) {
                                        if (stuAnswer.equals("A") || stuAnswer.equals("Y") || stuAnswer.equals("true") || stuAnswer.equals("1")) {
                                            stuAnswer = "Y";
                                        } else if (stuAnswer.equals("B") || stuAnswer.equals("N") || stuAnswer.equals("false") || stuAnswer.equals("0")) {
                                            stuAnswer = "N";
                                        } else {
                                            stuAnswer = "N";
                                        }
                                    } else if (currentQuestion.getAnswer().equals("0") || currentQuestion.getAnswer().equals("N") || currentQuestion.getAnswer().equals("false")) {
                                        if (stuAnswer.equals("B") || stuAnswer.equals("N") || stuAnswer.equals("false") || stuAnswer.equals("0")) {
                                            stuAnswer = "N";
                                        } else if (stuAnswer.equals("A") || stuAnswer.equals("Y") || stuAnswer.equals("true") || stuAnswer.equals("1")) {
                                            stuAnswer = "Y";
                                        } else {
                                            stuAnswer = "Y";
                                        }
                                    }
                                }
                                if (keys[0].equals(stuAnswer) || keys[1].equals(stuAnswer) || keys[2].equals(stuAnswer)) {
                                    uns.add(findStudentName(studentAnswers.get(i).getSequence_no()));
                                    count += 1;
                                }
                            }
                            continue;
                        } else {
                            // Rows stored without an answer: those with right 2 are skipped here
                            // since the unanswered row holds them.
                            if (!TextUtils.isEmpty(studentAnswers.get(i).getStu_answer())
                                    || studentAnswers.get(i).getRight() == 2)//未答
                                continue;
                            String[] keys = answer.split(",");
                            if (keys.length == 1) {//除判断外
                                if (questionType == QType.DANXUAN) {
                                    if (answer.equals("Q")) {//其他
                                        uns.add(findStudentName(studentAnswers.get(i).getSequence_no()));
                                        count += 1;
                                    }
                                } else {
                                    if (optionLetters.contains(studentAnswers.get(i).getStu_answer())) {//选项
                                        if (answer.equals(studentAnswers.get(i).getStu_answer())) {
                                            uns.add(findStudentName(studentAnswers.get(i).getSequence_no()));
                                            count += 1;
                                        }
                                    } else {
                                        if (answer.equals("Q")) {//其他
                                            uns.add(findStudentName(studentAnswers.get(i).getSequence_no()));
                                            count += 1;
                                        }
                                    }
                                }

                            } else if (keys.length == 3) {//判断题与主观题
                                if (questionType == QType.PADUAN) {
                                    String stuAnswer = "";
                                    if (currentQuestion.getAnswer().equals("1") || currentQuestion.getAnswer().equals("Y") || currentQuestion.getAnswer().equals("true")) {
                                        stuAnswer = "N";
                                    } else if (currentQuestion.getAnswer().equals("0") || currentQuestion.getAnswer().equals("N") || currentQuestion.getAnswer().equals("false")) {
                                        stuAnswer = "Y";
                                    }
                                    if (keys[0].equals(stuAnswer) || keys[1].equals(stuAnswer) || keys[2].equals(stuAnswer)) {
                                        uns.add(findStudentName(studentAnswers.get(i).getSequence_no()));
                                        count += 1;
                                    }
                                } else {
                                    if (keys[1].equals(studentAnswers.get(i).getRight().toString())) {
                                        uns.add(findStudentName(studentAnswers.get(i).getSequence_no()));
                                        count += 1;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Example: 12 matching students in a roster of 40 give number "12" and the rate from
            // formatPercentDouble(12, 40).
            model.setRate(Utils.formatPercentDouble(Double.valueOf(count), Double.valueOf(students.size())));
            model.setNumber(count + "");
            model.setNames(uns);
        } else {//全部未答
            if (isSpecial) {
                List<String> uns = new ArrayList<>();
                for (int i = 0; i < students.size(); i++) {
                    uns.add(students.get(i).getName());
                }
                model.setRate("100%");
                model.setNumber(students.size() + "");
                model.setNames(uns);
            } else {
                model.setRate("0%");
                model.setNumber("0");
                model.setNames(null);
            }
        }
        return model;
    }

    /**
     * The first call creates the adapter around the tableData list itself and attaches a vertical
     * layout manager; later calls pass that same list back, which re-binds every row.
     */
    private void refreshTable() {
        if (tableAdapter == null) {
            tableAdapter = new TableAdapter(tableData);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            layoutManager.setAutoMeasureEnabled(true);
            tableRecycler.setLayoutManager(layoutManager);
            tableRecycler.setAdapter(tableAdapter);
        } else {
            tableAdapter.setRows(tableData);
        }
    }

    /**
     * Runs after view injection. loadStudents and loadQuestionList start background work whose
     * results arrive later on the main thread. The root is made as wide as the larger of the
     * projected width (screenWidth converted back to pixels) and the display; when the projection
     * is narrower, the two wide web views take its width. Example: a 1200 px display and a 1920 px
     * projection give a 1920 px root while the centre view stays at 1200 px.
     */
    @AfterViews
    void initViews() {
        EventBus.getDefault().post(new ResultBundle(6));
        displayWidth = DisplayUtil.getScreenSize(this)[0];
        setupTopBar();
        loadStudents();
        loadQuestionList();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth != 0 && DisplayUtil.dpToPx(this, screenWidth) >= displayWidth ? DisplayUtil.dpToPx(this, screenWidth) : displayWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(layoutParams);
        if (screenWidth != 0 && DisplayUtil.dpToPx(this, screenWidth) < displayWidth) {
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this, screenWidth), RelativeLayout.LayoutParams.WRAP_CONTENT);
            titleWebView.setLayoutParams(layoutParams1);
            parseWebView.setLayoutParams(layoutParams1);
        }
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(displayWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        centerView.setLayoutParams(layoutParams1);
    }

    //加载学生列表
    private void loadStudents() {
        // Queries the roster and stored answers on the io scheduler, then on the main thread
        // renders the question, builds chart and table data and computes the rate, in that order
        // because the builders read students and studentAnswers. An empty roster or any exception
        // ends in onError, whose message is shown as a toast, and nothing is rendered.
        Single.create(new SingleOnSubscribe<String>() {

            @Override
            public void subscribe(SingleEmitter<String> e) throws Exception {
                try {
                    queryStudents();
                    loadStudentAnswers();
                    if (students == null || students.size() == 0) {
                        e.onError(new Exception("无法获取学生名单"));
                    } else {
                        e.onSuccess("success");
                    }
                } catch (Exception ex) {
                    e.onError(new Exception("error"));
                }
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    public void handleResult(String value) {
                        renderQuestion();
                        buildOptionStats();
                        buildTableData();
                        refreshAnswerStats(false);
                    }

                    @Override
                    public void onSuccess(String value) {
                        handleResult(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(e.getMessage());
                    }
                });
    }

    //加载题目列表
    private void loadQuestionList() {
        // The cached list is used only for module 1 opened with a non-empty from_activity extra.
        // Every entry's current flag is reset and set again on uuid match; the matching index, or
        // 0 when none matches, is what the switcher scrolls to. A null or empty list hides the
        // switcher.
        Single.create(new SingleOnSubscribe<Integer>() {
            @Override
            public void subscribe(SingleEmitter<Integer> e) throws Exception {
                if (moduleId == 1 && !TextUtils.isEmpty(fromActivity)) {
                    questionList = SessionCache.cachedQuestionTypes;
                } else {
                    questionList = SessionCache.questionTypes;
                }
                if (questionList == null || questionList.size() == 0) {
                    e.onError(new Exception("null"));
                } else {
                    int index = 0;
                    for (int i = 0; i < questionList.size(); i++) {
                        questionList.get(i).setCurrent(false);
                        if (questionList.get(i).getUuid().equals(currentQuestion.getUuid())) {
                            questionList.get(i).setCurrent(true);
                            index = i;
                        }
                    }
                    e.onSuccess(index);
                }
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    public void handleResult(Integer value) {
                        showQuestionList(value);
                    }

                    @Override
                    public void onSuccess(Integer value) {
                        handleResult(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        questionSwitchRecycler.setVisibility(View.GONE);
                    }
                });
    }

    //显示题目切换列表
    private void showQuestionList(int index) {
        // After the first call the adapter already exists and is only notified, so index is used
        // just once, to scroll the new list.
        questionSwitchRecycler.setVisibility(View.VISIBLE);
        if (questionSwitchRecycler.getAdapter() != null) {
            questionSwitchRecycler.getAdapter().notifyDataSetChanged();
        } else {
            questionSwitchRecycler.setLayoutManager(new LinearLayoutManager(TabScreenActivity.this, LinearLayoutManager.VERTICAL, false));
            BaseAdapter adapter = new BaseAdapter() {
                @Override
                public void onBindItem(BaseViewHolder holder, int position) {
                    // Border and text colours follow the stored rate: an empty rate keeps dark
                    // text on a white border; otherwise "75%" parses to 75.0 and falls in the
                    // 60–80 band, and 90 or above takes the last band.
                    int colorText = 0, colorBorder = R.color._ffffff;
                    ZoomTextView textText = (ZoomTextView) holder.findView(R.id.item_switch_number);
                    if (questionList.get(position).isCurrent()) {
                        textText.setZoom(true);
                    } else {
                        textText.setZoom(false);
                    }
                    String rateRecord = questionList.get(position).getRate();
                    if (!TextUtils.isEmpty(rateRecord) && rateRecord.contains("%")) {
                        rateRecord = rateRecord.replace("%", "");
                    }
                    if (TextUtils.isEmpty(rateRecord)) {
                        colorText = R.color._4a4a4a;
                    } else {
                        double doubleRate = Double.parseDouble(rateRecord);
                        if (doubleRate < 60.0) {//小于60 红色
                            colorBorder = R.color._FFD0CE;
                            colorText = R.color._ffffff;
                        } else if (doubleRate < 80.0 && doubleRate >= 60.0) {//60-80 黄色
                            colorBorder = R.color._FFE6C2;
                            colorText = R.color._ffffff;
                        } else if (doubleRate < 90.0 && doubleRate >= 80.0) {//80-90 蓝色
                            colorBorder = R.color._D8F2FE;
                            colorText = R.color._ffffff;
                        } else {//90-100 绿色
                            colorBorder = R.color._D4F6DA;
                            colorText = R.color._ffffff;
                        }
                    }
                    textText.setTextColor(ContextCompat.getColor(TabScreenActivity.this, colorText));
                    textText.setmBorderWidthColor(ContextCompat.getColor(TabScreenActivity.this, colorBorder));
                    String text = questionList.get(position).getNumber() + "";
                    textText.setText(text);
                }

                @Override
                public int getViewType(int i) {
                    return R.layout.item_switch_question;
                }

                @Override
                public boolean isClickEnabled() {
                    return true;
                }

                @Override
                public int getItemCount() {
                    return questionList.size();
                }

                @Override
                public void onItemClick(View view, int position) {
                    // Switching is allowed only while answering is true, outside a running round.
                    // selectedIndex starts at -1, so the first tap reloads even the current
                    // question. closeFileOnPad must run before currentPath is cleared because it
                    // sends that path; every per-tab path and sent flag is then reset so each tab
                    // is captured anew.
                    if (answering) {//答题
                        if (selectedIndex != position) {
                            selectedIndex = position;
                            for (int i = 0; i < questionList.size(); i++) {
                                questionList.get(i).setCurrent(false);
                            }
                            questionList.get(position).setCurrent(true);
                            currentQuestion = questionList.get(position);
                            parseQuestionType();
                            setupTopBar();
                            loadStudents();
                            notifyDataSetChanged();
                            if (!TextUtils.isEmpty(currentPath))
                                closeFileOnPad();
                            imagePath = "";
                            titleSent = false;
                            parsePath = "";
                            parseSent = false;
                            statsPath = "";
                            statsSent = false;
                            resultPath = "";
                            resultSent = false;
                            currentTab = -1;
                            currentPath = "";
                            updateMoveLayout();
                        }
                    } else {
                        showToast("请先结束答题/批改");
                    }
                }
            };
            questionSwitchRecycler.setAdapter(adapter);
            questionSwitchRecycler.scrollToPosition(index);
        }
    }

    //保存当前的试题内容
    private void saveCurrentQuestion() {
        // Clears the application-wide map first, so after the put it holds just this question,
        // keyed by ketangName, the five ids and ketangUuid joined with underscores, for example
        // name_3_1_2_5_7_uuid.
        if (!K12Application.getInstance().questionTypeMap.isEmpty())
            K12Application.getInstance().questionTypeMap.clear();
        String key = ketangName + "_" + classId + "_" + moduleId + "_" + courseId + "_" + pressId + "_" + bookId + "_" + ketangUuid;
        K12Application.getInstance().questionTypeMap.put(key, currentQuestion);
    }

    //查询学生列表
    private void queryStudents() {
        // Returns students of the class whose sequence number is not 0; on an exception students
        // keeps its previous value, which is null on the first load and makes loadStudents report
        // an empty roster.
        try {
            students = DbUtil.getStudentService().queryBuilder()
                    .where(StudentModelDao.Properties.Class_id.eq(classId))
                    .where(StudentModelDao.Properties.Sequence_no.notEq(0))
                    .build().list();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //根据学号匹配学生的姓名
    private String findStudentName(String sNumber) {
        // Returns "" when the roster is null or empty or lacks the number, and that empty name is
        // then added to table rows as is.
        String studentName = "";
        if (students == null || students.size() == 0)
            return studentName;
        for (int i = 0; i < students.size(); i++) {
            if (students.get(i).getSequence_no().equals(sNumber)) {
                studentName = students.get(i).getName();
                break;
            }
        }
        return studentName;
    }

    /**
     * Also run on each question switch. The four menu entries are addressed by position 0 to 3 in
     * onMenuClick, in the order added here. The badge uses an icon font from assets and starts
     * hidden until sendFileCommand shows it.
     */
    void setupTopBar() {
        if (currentQuestion.getType() == 1 || currentQuestion.getType() == 2) {
            rightButton.setText("下发答题");
        } else {
            rightButton.setText("下发自批");
        }
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setTextColor(ContextCompat.getColor(this, R.color._ff3b30));
        List<TopMenuModel> mItems = new ArrayList<>();
        mItems.add(new TopMenuModel(1, "题目投屏", false));
        mItems.add(new TopMenuModel(2, "解析投屏", false));
        mItems.add(new TopMenuModel(3, "统计投屏", false));
        mItems.add(new TopMenuModel(4, "结果投屏", false));
        topMenu.setMenus(mItems);
        topMenu.setOnMenuClick(this);
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont/fontello.ttf");
        pizhuBadge.setTypeface(iconfont);
        pizhuBadge.setText(getResources().getString(R.string.icon_pizhu));
        pizhuBadge.setVisibility(View.GONE);
    }

    //渲染题目
    private void renderQuestion() {
        // Two sets of scales are chosen: narrowScale for the in-layout views on this display,
        // wideScale for the capture views, sized by the projected width. indentPx leaves room for
        // the absolutely positioned number and grows with its digit count. Example: a 1200 px
        // display, question 12 and a 1920 px projection give indent 100, narrow 1.2/1.8 and wide
        // 3.6/3.3.
        int questionNumber = currentQuestion.getNumber();
        if (displayWidth > 1500) {
            narrowScale = 1.6;
            narrowScaleHeight = 2.0;

            if (questionNumber < 10) {
                indentPx = 18;
            } else if (questionNumber < 100) {
                indentPx = 36;
            } else {
                indentPx = 54;
            }
            // screenWidth is held in dp, so it is converted back to pixels before the 1920 and
            // 1600 comparisons.
            if (DisplayUtil.dpToPx(this, screenWidth) >= 1920) {
                wideScale = 2.25;
                wideScaleHeight = 2.5;
            } else if (DisplayUtil.dpToPx(this, screenWidth) >= 1600) {
                wideScale = 2.0;
                wideScaleHeight = 2.1;
            } else {
                wideScale = 1.5;
                wideScaleHeight = 1.3;
            }
        } else {
            narrowScale = 1.2;
            narrowScaleHeight = 1.8;

            if (questionNumber < 10) {
                indentPx = 50;
            } else if (questionNumber < 100) {
                indentPx = 100;
            } else {
                indentPx = 150;
            }
            if (DisplayUtil.dpToPx(this, screenWidth) >= 1920) {
                wideScale = 3.6;
                wideScaleHeight = 3.3;
            } else if (DisplayUtil.dpToPx(this, screenWidth) >= 1600) {
                wideScale = 3.0;
                wideScaleHeight = 2.8;
            } else {
                wideScale = 2.5;
                wideScaleHeight = 1.8;
            }
        }
        // The number div is positioned absolutely at the left edge, and the body div is pushed
        // right by indentPx so the two do not overlap.
        String numberDiv = "<div style='position:absolute;top:10px;left:0;color:red;'>" + questionNumber + ".</div>";
        String bodyDiv = currentQuestion.getBody().trim();
        if (TextUtils.isEmpty(bodyDiv))
            bodyDiv = "";
        bodyDiv = "<div style='margin-left:" + indentPx + "px;'>" + bodyDiv + "</div>";
        StringBuffer titleHtml = new StringBuffer(bodyDiv);
        titleHtml.insert(0, numberDiv);
        String newAnswer = "";
        String newAnalysis = "";
        // Choice questions show the raw key; judgment keys "0"/"false" and "1"/"true" show fixed
        // text and any other key the no-answer text; subjective questions with a key get no answer
        // line.
        if (!TextUtils.isEmpty(currentQuestion.getAnswer())) {
            if (currentQuestion.getType() == 1) {
                newAnswer = "[答案]  " + currentQuestion.getAnswer();
            } else if (currentQuestion.getType() == 2) {
                if (currentQuestion.getAnswer().equals("0") || currentQuestion.getAnswer().equals("false")) {
                    newAnswer = "[答案]  " + "错误";
                } else if (currentQuestion.getAnswer().equals("1") || currentQuestion.getAnswer().equals("true")) {
                    newAnswer = "[答案]  " + "正确";
                } else {
                    newAnswer = "[答案]  " + "暂无答案";
                }
            }
        } else if (currentQuestion.getType() == 1 || currentQuestion.getType() == 2) {
            newAnswer = "[答案]  " + "暂无答案";
        }
        if (!TextUtils.isEmpty(currentQuestion.getAnalysis())) {
            StringBuffer analysisBuffer = new StringBuffer(currentQuestion.getAnalysis().trim());
            // When the analysis already opens with "<p>", the label is inserted after those three
            // characters so it sits inside the first paragraph; the result is then wrapped in one
            // more paragraph.
            if ((analysisBuffer.toString().startsWith("<p>"))) {
                analysisBuffer.insert(3, "[解析]  ");
            } else {
                analysisBuffer.insert(0, "[解析]  ");
            }
            newAnalysis = "<p>" + analysisBuffer.toString() + "</p>";
        } else {
            newAnalysis = "<p>" + "[解析]  " + "暂无解析" + "</p>";
        }
        // New narrow views replace any previous child, so a question switch does not stack copies.
        JsoupHtmlWebView titleHtmlView = new JsoupHtmlWebView(this);
        titleHtmlView.showHtml(titleHtml.toString(), narrowScale, narrowScaleHeight);
        if (titleLayout.getChildCount() != 0)
            titleLayout.removeAllViews();
        titleLayout.addView(titleHtmlView);

        JsoupHtmlWebView parseHtmlView = new JsoupHtmlWebView(this);
        parseHtmlView.showHtmlWithBackground(newAnswer + newAnalysis, narrowScale, narrowScaleHeight, "#F8FEF9");
        if (parseLayout.getChildCount() != 0)
            parseLayout.removeAllViews();
        parseLayout.addView(parseHtmlView);

        titleWebView.showHtml(titleHtml.toString(), wideScale, wideScaleHeight);
        parseWebView.showHtml(newAnswer + newAnalysis, wideScale, wideScaleHeight);
        // webLoaded is reset before the listener is attached; only the wide title view reports,
        // and a finished load while the socket is connected and the body is non-empty selects menu
        // position 0. A failed load still sets webLoaded so back navigation is not held up.
        webLoaded = false;
        titleWebView.setCompleteListener(new JsoupHtmlWebView.CompleteListener() {
            @Override
            public void onLoadFinished(boolean completed) {
                if (completed) {
                    webLoaded = true;
                    if (isSocketConnected()) {
                        if (!TextUtils.isEmpty(currentQuestion.getBody())) {
                            topMenu.setClickPosition(0);
                        }
                    }
                }
            }

            @Override
            public void onLoadFailed() {
                webLoaded = true;
            }
        });
    }

    //控制移动按钮的显示
    private void updateMoveLayout() {
        // INVISIBLE rather than GONE keeps the buttons' space in the layout.
        if (!titleSent && !parseSent) {
            moveLayout.setVisibility(View.INVISIBLE);
        } else {
            moveLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Whole-document drawing lets a web view draw content outside its visible area, which the
     * captures taller than the screen depend on; the call exists from Lollipop on.
     */
    private void enableWebViewDraw() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
    }


    /**
     * Passes the shared lists themselves; callers change statItems and pageIndexes in place before
     * calling this.
     */
    private synchronized void refreshChart() {
        chartView.setData(statItems, pageIndexes);
    }

    /**
     * The more-task, back and round buttons are refused with a toast while a round runs, that is,
     * while answering is false.
     */
    @Click({R.id.btn_more_task, R.id.up_btn, R.id.down_btn, R.id.tab_topbar_right, R.id.tab_topbar_back, R.id.icon_pizhu})
    void onActionClick(View view) {
        switch (view.getId()) {
            case R.id.btn_more_task:
                if (!answering) {
                    showToast("请先结束答题/批改");
                    return;
                }
                if (!K12Application.getInstance().questionTypeMap.isEmpty()) {
                    K12Application.getInstance().questionTypeMap.clear();
                }
                MoreTaskActivity_.intentBuilder(this).start();
                break;
            case R.id.tab_topbar_back:
                if (!answering) {
                    showToast("请先结束答题/批改");
                } else {
                    finish();
                }
                break;
            case R.id.tab_topbar_right:
                // Starting a round: stored answers for this question are deleted and in-memory
                // tallies cleared, answeredNumbers is emptied so the label reads 结束(0/N), chart
                // and table are rebuilt empty and shown, the rate is recomputed and written, then
                // the start command goes out. Ending reloads answers from the database, rebuilds
                // the table, reloads the question list so its colours follow the new rates,
                // restores the start label and sends the close command. answering flips after
                // either branch.
                if (answering) {
                    statsSent = false;
                    updateFinishCount();
                    if (studentAnswers != null && studentAnswers.size() != 0) {
                        deleteStudentAnswers();
                        studentAnswers.clear();
                        if (tableModels != null && tableModels.size() != 0)
                            tableModels.clear();
                        if (statItems != null && statItems.size() != 0)
                            statItems.clear();
                    }
                    answeredNumbers.clear();
                    updateFinishCount();
                    buildOptionStats();
                    buildTableData();
                    refreshAnswerStats(true);
                    updateCollectRate();
                    submitQuestion();//下发答题
                } else {
                    loadStudentAnswers();
                    if (tableModels != null && tableModels.size() != 0)
                        tableModels.clear();
                    buildTableData();
                    loadQuestionList();
                    if (currentQuestion.getType() == 1 || currentQuestion.getType() == 2) {
                        rightButton.setText("下发答题");
                    } else {
                        rightButton.setText("下发自批");
                    }
                    sendCloseCommand();
                }
                answering = !answering;
                break;
            // Up sends cmd 2 and down sends cmd 1, only after a title or analysis file was sent;
            // ClickFilter rejects rapid repeats with a toast.
            case R.id.up_btn:
                if (titleSent || parseSent) {
                    if (!ClickFilter.isFastDoubleClick(R.id.up_btn)) {
                        sendFileCommand(2);
                    } else {
                        showToast("操作过于频繁");
                    }
                }
                break;
            case R.id.down_btn:
                if (titleSent || parseSent) {
                    if (!ClickFilter.isFastDoubleClick(R.id.down_btn)) {
                        sendFileCommand(1);
                    } else {
                        showToast("操作过于频繁");
                    }
                }
                break;
            case R.id.icon_pizhu:
                LogUtil.logVerbose("img_path = " + imagePath);
                if (!TextUtils.isEmpty(currentPath)) {
                    TuyaActivity_.intentBuilder(this)
                            .extra("files", "file://" + currentPath)
                            .extra("from", 3)
                            .extra("resource_type", 0)
                            .extra("can_draw", true)
                            .extra("post_file_name", true)
                            .start();
                }
                break;
        }
    }

    /**
     * Example: 12 recorded numbers in a class of 40 read "结束(12/40)"; students must already be
     * loaded.
     */
    void updateFinishCount() {
        rightButton.setText("结束(" + answeredNumbers.size() + "/" + students.size() + ")");
    }


    /**
     * Deletes exactly the rows last loaded into studentAnswers, not a fresh query.
     */
    private void deleteStudentAnswers() {
        DbUtil.getStudentAnswerService().delete(studentAnswers);
    }

    //下发答题
    private void submitQuestion() {
        // Sends cmd 0 under sessionName with one question entry whose type is 0 for a choice key
        // of one letter after commas are removed, 1 for longer choice keys, 2 for judgment and 3
        // otherwise. The header carries the UTF-8 byte length of the body, which differs from the
        // character count for non-ASCII text. The finally block saves the question through
        // ExplainDataSaver even when encoding fails.
        NewPadToServerModel data = new NewPadToServerModel();
        data.setCmd(0);//开始答题
        // sessionName is the millisecond clock string from index 10 on, taken when the activity
        // was created; the close command reuses it.
        data.setName(sessionName);
        data.setCourse(Utils.mapSubjectCode(courseId));
        List<NewPadToServerModel.QuestionsBean> questions = new ArrayList<>();
        NewPadToServerModel.QuestionsBean questionsBean = new NewPadToServerModel.QuestionsBean();
        questionsBean.setSnum(currentQuestion.getNumber());
        questionsBean.setBnum(0);
        if (currentQuestion.getType() == 1) {
            questionsBean.setType(currentQuestion.getAnswer().replace(",", "").length() < 2 ? 0 : 1);
        } else if (currentQuestion.getType() == 2) {
            questionsBean.setType(2);
        } else {
            questionsBean.setType(3);
        }
        questions.add(questionsBean);
        data.setQuestions(questions);
        String bodyString = Utils.getGson().toJson(data);
        LogUtil.logVerbose("bodyString = " + bodyString);
        try {
            SocketHead head = new SocketHead("14", 1, bodyString.getBytes("UTF-8").length, 1);
            new SocketChunkSender(this, head, bodyString).send();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            if (currentQuestion != null) {
                List<QuesionTypeModel> list = new ArrayList<>();
                list.add(currentQuestion);
                ExplainDataSaver.loadStudents(classId, moduleId);
                ExplainDataSaver.saveQuestionTypes(list, moduleId, bookId, pressId, classId, courseId, ketangUuid);
            }
        }
    }

    //结束作答
    private void sendCloseCommand() {
        // Sends cmd 6 with no questions under the same sessionName the start command used.
        NewPadToServerModel data = new NewPadToServerModel();
        data.setCmd(6);//结束作答
        data.setName(sessionName);
        data.setQuestions(null);
        String bodyString = Utils.getGson().toJson(data);
        LogUtil.logVerbose("bodyString = " + bodyString);
        try {
            SocketHead head = new SocketHead("14", 1, bodyString.getBytes("UTF-8").length, 1);
            new SocketChunkSender(this, head, bodyString).send();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignored without a socket connection. For each tab the stored file of that tab becomes
     * currentPath; if it was already sent, only the file command is re-sent, otherwise the view is
     * captured and uploaded. While a round runs (answering false) the statistics and result tabs
     * are captured afresh on every tap.
     */
    @Override
    public void onMenuClick(TopMenuModel tab, int position) {
        if (isSocketConnected()) {
            if (position == 0 || position == 1) {
                moveLayout.setVisibility(View.VISIBLE);
            } else {
                moveLayout.setVisibility(View.INVISIBLE);
            }
            switch (position) {
                case 0:
                    currentTab = 0;
                    //图片文件存在
                    if (!TextUtils.isEmpty(imagePath))
                        currentPath = imagePath;
                    if (titleSent) {
                        pizhuBadge.setVisibility(View.VISIBLE);
                        sendFileCommand(0);
                        return;
                    } else {
                        if (TextUtils.isEmpty(currentQuestion.getBody())) {//题干为空
                            showToast("暂无题干");
                            return;
                        }
                        if (!titleWebView.isPageLoaded()) {
                            showToast("请稍后");
                            return;
                        }
                        // Capture height is the rendered page height, at least screenHeight.
                        // Example: scale 3.6 and content height 500 give 1800; with screenHeight
                        // 2080 the capture is 2080 tall.
                        int height = (int) (titleWebView.getScale() * titleWebView.getContentHeight() + 0.5);//通过HTML的真实高度与screenHeight比较得出
                        captureAndShow(0, height < screenHeight ? screenHeight : height);

                    }
                    break;
                case 1:
                    currentTab = 1;
                    if (!TextUtils.isEmpty(parsePath))
                        currentPath = parsePath;
                    if (parseSent) {
                        pizhuBadge.setVisibility(View.VISIBLE);
                        sendFileCommand(0);
                        return;
                    } else {
                        currentTab = 1;
                        if (!parseWebView.isPageLoaded()) {
                            showToast("请稍后");
                            return;
                        }
                        int height = (int) (parseWebView.getScale() * parseWebView.getContentHeight() + 0.5);
                        captureAndShow(1, height < screenHeight ? screenHeight : height);
                    }
                    break;
                case 2:
                    currentTab = 2;
                    pizhuBadge.setVisibility(View.GONE);
                    if (!answering) {
                        if (chartLayout.getVisibility() == View.VISIBLE) {
                            currentTab = 2;
                            captureAndShow(2, 0);
                        } else {
                            showToast("暂无统计");
                        }
                    } else {
                        if (!TextUtils.isEmpty(statsPath))
                            currentPath = statsPath;
                        if (statsSent) {
                            sendFileCommand(0);
                            return;
                        } else {
                            if (chartLayout.getVisibility() == View.VISIBLE) {
                                currentTab = 2;
                                captureAndShow(2, 0);
                            } else {
                                showToast("暂无统计");
                            }
                        }
                    }
                    break;
                case 3:
                    currentTab = 3;
                    if (!answering) {
                        if (tableLayout.getVisibility() == View.VISIBLE) {
                            currentTab = 3;
                            captureAndShow(3, 0);
                            pizhuBadge.setVisibility(View.VISIBLE);
                        } else {
                            pizhuBadge.setVisibility(View.GONE);
                            showToast("暂无答题结果");
                        }
                    } else {
                        if (!TextUtils.isEmpty(resultPath))
                            currentPath = resultPath;
                        if (resultSent) {
                            pizhuBadge.setVisibility(View.VISIBLE);
                            sendFileCommand(0);
                            return;
                        } else {
                            if (tableLayout.getVisibility() == View.VISIBLE) {
                                currentTab = 3;
                                captureAndShow(3, 0);
                                pizhuBadge.setVisibility(View.VISIBLE);
                            } else {
                                pizhuBadge.setVisibility(View.GONE);
                                showToast("暂无答题结果");
                            }
                        }
                    }
                    break;
            }
            Log.i("tabOnclick ", "tabId=" + tab.getTabId() + "title= " + tab.getTabName() + " index=" + position);
        }
    }

    /**
     * from selects the tab (0 title, 1 analysis, 2 chart, 3 table); height is used only for the
     * two web views, while chart and table are captured at their own height. An empty path ends in
     * onError with a fixed toast; success starts uploadFile on currentPath.
     */
    private void captureAndShow(final int from, final int height) {
        dismissProgressDialog();
        // The view is captured on the main thread. currentPath is set to the new file before
        // upload, so uploadFile and later sendFileCommand calls use it.
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) throws Exception {
                if (from == 0) {
                    imagePath = Utils.captureView(titleWebView, height);
                    currentPath = imagePath;
                } else if (from == 1) {
                    parsePath = Utils.captureView(parseWebView, height);
                    currentPath = parsePath;
                } else if (from == 2) {
                    statsPath = Utils.captureView(chartLayout, chartLayout.getHeight());
                    currentPath = statsPath;
                } else if (from == 3) {
                    resultPath = Utils.captureView(tableLayout, tableLayout.getHeight());
                    currentPath = resultPath;
                }
                if (!TextUtils.isEmpty(currentPath))
                    e.onSuccess(currentPath);
                else
                    e.onError(new Exception("error"));
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    public void handleResult(String value) {
                        if (!TextUtils.isEmpty(value))
                            uploadFile();
                    }

                    @Override
                    public void onSuccess(String value) {
                        handleResult(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        showToast("您的Pad和PC软件已断开");
                    }
                });
    }

    /**
     * Back is refused during a round and ignored without a message until the title web view has
     * finished or failed loading.
     */
    @Override
    public void onBackPressed() {
        if (!answering) {
            showToast("请先结束答题/批改");
        } else {
            if (webLoaded)
                super.onBackPressed();
        }
    }

    /**
     * Releases both wide web views, closes any file left open on the other side, saves the
     * question into the application map and posts ResultBundle(3) before unregistering from
     * EventBus.
     */
    @Override
    protected void onDestroy() {

        if (titleWebView != null)
            titleWebView.release();
        if (parseWebView != null)
            parseWebView.release();
        dismissProgressDialog();
        if (!TextUtils.isEmpty(currentPath))
            closeFileOnPad();//关闭打开的文件
        saveCurrentQuestion();
        EventBus.getDefault().post(new ResultBundle(3));
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Code 301 resets the menu highlight, closes the open file and hides the move buttons;
     * currentPath itself is kept. Other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEventBus(ResultBundle bean) {
        switch (bean.getCode()) {
            case 301:
                //重置点击
                if (topMenu != null)
                    topMenu.resetHighlight();
                //关闭文件
                if (!TextUtils.isEmpty(currentPath))//文件没关闭
                    closeFileOnPad();
                moveLayout.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Each call creates its own SerialExecutor and runs one FileSender for currentPath; the
     * listener relays start, finish and error to handler as 0, 1 and 2. Sending the file command
     * is separate and happens when onSocketMessage receives type "25".
     */
    private void uploadFile() {
        String fileUrl = Utils.fileUriToPath("file://" + currentPath);
        SerialExecutor serialExecutor = new SerialExecutor();
        FileTransferInfo ftf = new FileTransferInfo(fileUrl, currentPath);
        FileSender fileSender = new FileSender(this, ftf);
        serialExecutor.execute(fileSender);
        fileSender.setListener(new FileSender.FileSenderListener() {
            @Override
            public void onStart() {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onProgress(long progress, long max) {

            }

            @Override
            public void onFinish(FileTransferInfo file) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onError(Throwable e, FileTransferInfo file) {
                handler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * Marks the current tab as sent and shows the badge for tabs 0, 1 and 3. Tabs 2 and 3 send a
     * raw type "15" header followed by the path bytes; the others, including currentTab -1, send a
     * type "18" JSON body with cmd, the path as name and move 300. cmd is 0 from menu taps and
     * type "25" messages, 2 from up and 1 from down. Errors are printed and the progress dialog
     * closes either way.
     */
    private void sendFileCommand(int cmd) {
        try {
            switch (currentTab) {
                case 0:
                    titleSent = true;
                    pizhuBadge.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    parseSent = true;
                    pizhuBadge.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    statsSent = true;
                    break;
                case 3:
                    pizhuBadge.setVisibility(View.VISIBLE);
                    resultSent = true;
                    break;
            }
            String fileUrl = Utils.fileUriToPath("file://" + currentPath);
            if (currentTab == 2 || currentTab == 3) {
                if (!TextUtils.isEmpty(fileUrl)) {
                    SocketHead head = new SocketHead("15", 1, fileUrl.getBytes("UTF-8").length, 1);
                    byte[] result = Utils.concatBytes(head.getHeadByte(), fileUrl.getBytes("UTF-8"));
                    LogUtil.logDebug("postFileName result = " + new String(result));
                    SocketSender.getInstance().sendBytes(Utils.concatBytes(head.getHeadByte(), fileUrl.getBytes("UTF-8")));
                }
            } else {
                if (!TextUtils.isEmpty(fileUrl)) {
                    JSONObject js = new JSONObject();
                    js.put("cmd", cmd);
                    js.put("name", fileUrl);
                    js.put("move", 300);
                    SocketHead head = new SocketHead("18", 1, js.toString().getBytes("UTF-8").length, 1);
                    new SocketChunkSender(this, head, js.toString()).send();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dismissProgressDialog();
        }
    }

    /**
     * Sends a type "16" header with the path bytes; the length field counts UTF-8 bytes, matching
     * the payload for non-ASCII paths.
     */
    private void closeFileOnPad() {
        String fileUrl = Utils.fileUriToPath("file://" + currentPath);
        try {
            SocketHead head = new SocketHead("16", 1, fileUrl.getBytes("UTF-8").length, 1);
            byte[] result = Utils.concatBytes(head.getHeadByte(), fileUrl.getBytes("UTF-8"));
            LogUtil.logDebug("closeFile result = " + new String(result));
            SocketSender.getInstance().sendBytes(Utils.concatBytes(head.getHeadByte(), fileUrl.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Position 0 is a header row and data row i is shown at position i + 1, hence the count of
     * rows.size() + 1. Data rows alternate backgrounds starting with white, and names are joined
     * with "、".
     */
    private class TableAdapter extends BaseAdapter {
        private List<TableDataModel> rows;

        public TableAdapter(List<TableDataModel> rows) {
            this.rows = rows;
        }

        /**
         * refreshTable passes the list this adapter already holds, so in practice this only
         * re-binds the rows.
         */
        public void setRows(List<TableDataModel> rows) {
            this.rows = rows;
            notifyDataSetChanged();
        }

        @Override
        public void onBindItem(BaseViewHolder holder, int position) {
            if (position > 0) {
                if ((position - 1) % 2 == 0) {
                    holder.getView().setBackgroundColor(ContextCompat.getColor(TabScreenActivity.this, R.color._ffffff));
                } else {
                    holder.getView().setBackgroundColor(ContextCompat.getColor(TabScreenActivity.this, R.color._F7F7F7));
                }
                List<String> names = rows.get(position - 1).getNames();
                String str = "";
                if (names != null && !names.isEmpty()) {
                    str = org.jsoup.helper.StringUtil.join(names, "、");
                }
                holder.setText(R.id.tvTitle, rows.get(position - 1).getTitle())
                        .setText(R.id.tvNames, str)
                        .setText(R.id.tvNumber, rows.get(position - 1).getNumber())
                        .setText(R.id.tvZhanbi, rows.get(position - 1).getRate());
            }
        }

        @Override
        public int getViewType(int position) {
            return position == 0 ? R.layout.item_table_answer_header : R.layout.item_table_answer;
        }

        @Override
        public boolean isClickEnabled() {
            return false;
        }

        @Override
        public int getItemCount() {
            return rows.size() + 1;
        }
    }


}
