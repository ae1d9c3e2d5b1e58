/*
 * Runs a teacher-side exam screen. The user picks a grade and class, from cached or fetched school
 * data, and that choice loads the class's exam list (cache first, then network) and sends the
 * class roster over a socket. Picking an exam in the left list shows its question groups from a
 * locally stored JSON file; a row button downloads that file from the item_list endpoint or
 * deletes it, tracked through localPaths, the progress maps and YueJuanModel database rows. The
 * right list shows per-item score rates read from collected-answer records, reloaded when an
 * EventBus event with code 204 arrives. Action buttons build an answer-collection payload for
 * objective or subjective items, record an upload task and open collection, statistics or analysis
 * screens, passing classId, courseId, examId and module 13 along.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.content.DialogInterface;
import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.ws_ret;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.HttpCacheManager;
import cn.alvarel.k12cloudslv1.db.questioncollect.QuestionCollectModel;
import cn.alvarel.k12cloudslv1.db.questioncollect.QuestionCollectModelDao;
import cn.alvarel.k12cloudslv1.db.school_student.SchoolStudentDbModel;
import cn.alvarel.k12cloudslv1.db.school_student.SchoolStudentDbModelDao;
import cn.alvarel.k12cloudslv1.db.uploadtask.UploadTaskModel;
import cn.alvarel.k12cloudslv1.db.uploadtask.UploadTaskModelDao;
import cn.alvarel.k12cloudslv1.db.yuejuan.YueJuanModel;
import cn.alvarel.k12cloudslv1.event.ResultBundle;
import cn.alvarel.k12cloudslv1.response.BaseModel;
import cn.alvarel.k12cloudslv1.response.GradeStudentModel;
import cn.alvarel.k12cloudslv1.response.NewPadToServerModel;
import cn.alvarel.k12cloudslv1.response.NormalCallBack;
import cn.alvarel.k12cloudslv1.response.QuesionTypeModel;
import cn.alvarel.k12cloudslv1.response.YueJuanJsonModel;
import cn.alvarel.k12cloudslv1.response.YueJuanListModel;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.utils.BindCacheManager;
import cn.alvarel.k12cloudslv1.utils.HtmlImageGetter;
import cn.alvarel.k12cloudslv1.utils.QuestionConverter;
import cn.alvarel.k12cloudslv1.utils.RecordCleaner;
import cn.alvarel.k12cloudslv1.utils.AppFileManager;
import cn.alvarel.k12cloudslv1.utils.ResourceKeys;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.SessionCache;
import cn.alvarel.k12cloudslv1.utils.HttpRequestFactory;
import cn.alvarel.k12cloudslv1.utils.UserAccountManager;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.utils.stats.StorageUtil;
import cn.alvarel.k12cloudslv1.widget.BadgeView;
import cn.alvarel.k12cloudslv1.widget.IconTextView;
import cn.alvarel.k12cloudslv1.widget.MultiRecyclerView;
import cn.alvarel.k12cloudslv1.widget.listener.Action;

import com.google.gson.stream.JsonReader;
import com.jiang.android.dialog.PopupDialog;
import com.jiang.android.dialog.PopupDialogBuilder;
import com.jiang.android.pbutton.CProgressButton;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Response;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_yuejuan)
public class YueJuanActivity extends BaseActivity {

    @ViewById(R.id.normal_topbar_back)
    IconTextView backButton;

    @ViewById(R.id.normal_topbar_title)
    TextView titleView;

    @ViewById(R.id.normal_topbar_righttext)
    BadgeView rightBadge;

    @ViewById(R.id.normal_topbar_right2)
    IconTextView rightIcon;

    /**
     * Exam list for the selected class; refreshExamList creates its adapter on the first call and
     * only notifies it afterwards.
     */
    @ViewById(R.id.left_paper_rv)
    MultiRecyclerView leftPaperRecycler;

    /**
     * Question groups of the selected exam, bound from itemList by refreshQuestionAdapter, with
     * one nested child list per group.
     */
    @ViewById(R.id.rightXitiRecycler)
    MultiRecyclerView rightXitiRecycler;

    @ViewById(R.id.student)
    RelativeLayout studentLayout;

    //答案统计
    @ViewById(R.id.tvAnswerStatistic)
    RelativeLayout answerStatisticLayout;

    //试卷分析
    @ViewById(R.id.tvAnswerAnaly)
    RelativeLayout answerAnalyLayout;

    @ViewById(R.id.tv_keguan_answer)
    TextView keguanAnswerView;

    @ViewById(R.id.tv_zhuguan_dengfen)
    TextView zhuguanDengfenView;

    /**
     * Each branch that touches these three layouts shows one and hides the other two:
     * resourceLayout when the selected exam has a local file, noResourceLayout when it has none,
     * noYueJuanLayout when the class has no exams.
     */
    @ViewById(R.id.yueJuan_resource)
    LinearLayout resourceLayout;

    @ViewById(R.id.no_yueJuan_resource)
    LinearLayout noResourceLayout;

    @ViewById(R.id.no_yueJuan)
    LinearLayout noYueJuanLayout;

    /**
     * Anchors for the grade popup (type 1) and class popup (type 2); the grade bar's width also
     * sizes both popups.
     */
    @ViewById(R.id.mBottomLayout0)
    LinearLayout bottomLayout0;

    @ViewById(R.id.mBottomLayout1)
    LinearLayout bottomLayout1;

    @ViewById(R.id.grades)
    TextView gradeView;

    @ViewById(R.id.classes)
    TextView classView;

    @ViewById(R.id.download_right_tv)
    TextView downloadRightView;

    @ViewById(R.id.yueJuan_index_left_bottom_indicator)
    TextView leftBottomIndicator;

    @ViewById(R.id.yueJuan_index_right_bottom_indicator)
    TextView rightBottomIndicator;

    /**
     * Read from the intent with 11 as the fallback; stored in the grade_id column of YueJuanModel
     * rows and mapped through Utils.mapSubjectCode for the collection payload.
     */
    private int courseId;
    private String courseName;

    private GradeStudentModel gradeStudentModel;
    private List<GradeStudentModel.GradeListBean> gradeList;
    private List<GradeStudentModel.GradeListBean.ClassListBean> classList = null;

    /**
     * Course name followed by the current date formatted as MMdd; buildAnswerJson takes its first
     * two characters as the cmdName prefix.
     */
    private String ketangName;
    /**
     * Set by each buildAnswerJson call and passed to CollectAnswerActivity, so the payload has to
     * be built before that activity starts, which startAnswerCollect ensures by its order of
     * steps.
     */
    private String cmdName;

    private PopupDialog popupDialog;

    /**
     * Labels for the two popups. loadGrades appends gradeNames once, and selectGradeClass rebuilds
     * classNames for the chosen grade, so popup positions match gradeList and classList positions.
     */
    private List<String> gradeNames = new ArrayList<>();
    private List<String> classNames = new ArrayList<>();

    /**
     * Current popup choices; picking a different grade resets the class index to 0 because the
     * class list changes with the grade.
     */
    private int selectedGradeIndex = 0;
    private int selectedClassIndex = 0;

    /**
     * Class of the chosen grade/class pair. It is part of every cache key, database query and
     * request below, so it should only change through selectGradeClass, which reloads everything
     * that depends on it.
     */
    private int classId;

    /**
     * Exams of the current class, refilled first from cache and then from the network by
     * loadExamList; adapter positions index straight into it.
     */
    private List<YueJuanListModel.ListBean> examList = new ArrayList<>();
    /**
     * Static, so the selected row position outlives this activity instance; selectGradeClass
     * resets it to 0 and row clicks set it.
     */
    private static int currentPosition = -1;
    /**
     * Static handler used for the 500 ms delayed cleanup after download requests and for
     * re-enabling clicks.
     */
    private static Handler mHandler = new Handler();

    private LinearLayoutManager linearLayoutManager;

    /**
     * Selected exam id, -1 before any selection; sent as ketang_uuid and used to match
     * collected-answer and upload-task records.
     */
    private int examId = -1;
    /**
     * Question groups parsed from the selected exam's local JSON. loadExamJson replaces its
     * contents, refreshCollectRates writes a rate into each item, and the right adapter reads the
     * same list object.
     */
    private List<YueJuanJsonModel.ListBean> itemList = new ArrayList<>();

    /**
     * Maps exam id to the stored url for database rows that have a local file path; a non-empty
     * entry is what both the row binding and selectExam treat as downloaded.
     */
    private SparseArray<String> localPaths = new SparseArray<>();

    /**
     * Progress of a request in flight, keyed by exam id. downloadExam puts 0 here when started
     * from the left row button and into pendingDownloads otherwise, and the delayed callback
     * deletes the entry, so a present key means a request is running.
     */
    private SparseIntArray downloadProgress = new SparseIntArray();
    /**
     * Exam ids whose database row has no path but a downloading flag of 1; rebuilt on every
     * refreshExamList.
     */
    private Set<Integer> downloadingIds = new HashSet<>();
    private SparseIntArray pendingDownloads = new SparseIntArray();

    private BaseAdapter leftAdapter;
    private BaseAdapter rightAdapter;
    /**
     * Checked only by the left row button. downloadExam clears it on entry, and
     * setClickEnabled(true) sets it again 500 ms later.
     */
    private boolean clickEnabled = true;

    private long lastScrollTime;

    /**
     * Scratch totals. loadExamJson uses scoreSum and itemScore to add up each group's item scores
     * on an io thread, and calcTotalScore reuses scoreSum and totalScore on the main thread, so
     * none of them holds a value between calls.
     */
    private double totalScore = 0;

    private double scoreSum = 0;
    private double itemScore = 0;

    /**
     * Runs once after view injection. getExtras() is read without a null check, so the activity
     * must be started with extras; the course extras fix ketangName before loadGrades triggers the
     * first grade/class selection.
     */
    @AfterViews
    void initViews() {
        // Paired with the unregister in onDestroy; receiveEventBus gets events only between the
        // two calls.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        courseId = getIntent().getExtras().getInt("course_id", 11);
        courseName = getIntent().getExtras().getString("course_name");
        // Appends a four-digit month-day string, so for a course name of at least two characters
        // the cmdName prefix is the start of the course name.
        ketangName = courseName + dateFormat.format(new Date());
        backButton.setClickable(true);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed, which only shows the exit dialog, so the top-bar
                // back button and the hardware back key behave the same.
                onBackPressed();
            }
        });
        // Only the label is set here; taps on this view reach onViewClicked, which starts the
        // download toggle for the selected exam.
        rightIcon.setText(R.string.menu_student);
        rightBadge.setClickable(true);
        loadGrades();
    }

    /**
     * Non-cancelable confirmation. On confirm it clears the bind cache, sends the class-over
     * message and then finishes; cancel only dismisses the dialog.
     */
    private void showExitDialog() {
        new AlertDialog.Builder(this)
                .setMessage("确定要退出考试吗？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        BindCacheManager.getInstance().clearAll();
                        sendClassOverTime();
                        finish();
                    }
                })
                .setCancelable(false).create().show();
    }

    /**
     * Frames a JSON body {"ClassOverTime": current millis as text} behind a SocketHead with
     * command "97" and the body's UTF-8 byte length, then hands the joined bytes to SocketSender.
     * Any failure is only printed.
     */
    private void sendClassOverTime() {
        try {
            JSONObject object = new JSONObject();
            object.put("ClassOverTime", String.valueOf(System.currentTimeMillis()));
            // The header carries the body length in bytes, not characters, so counting and sending
            // both use UTF-8; a different charset on either side would make the length disagree
            // with the payload.
            SocketHead head = new SocketHead("97", 1,
                    object.toString().getBytes("utf-8").length, 1);
            byte[] send = Utils.concatBytes(new byte[][]{head.getHeadByte(), object.toString().getBytes("utf-8")});
            SocketSender.getInstance().sendBytes(send);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * One handler for the top bar, the bottom selectors and four action buttons. The objective and
     * subjective branches check, in order, that itemList has groups, that the filtered items are
     * non-empty and that no more than ten groups of that kind exist before collection starts.
     */
    @Click({R.id.normal_topbar_right2, R.id.download_right_tv, R.id.tvAnswerAnaly, R.id.tvAnswerStatistic, R.id.tv_keguan_answer, R.id.tv_zhuguan_dengfen, R.id.mBottomLayout0, R.id.mBottomLayout1, 2131297014})
    void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.normal_topbar_right2:
            case R.id.download_right_tv:
                // selectedBean stays null until selectExam has run, and downloadExam returns early
                // for a null bean.
                downloadExam(selectedBean, false);
                break;
            case R.id.mBottomLayout0:
                // The type number chooses the checked index, the anchor view and the arrow that
                // showClassPopup updates: 1 for grades, 2 for classes.
                showClassPopup(1, gradeNames);
                break;
            case R.id.mBottomLayout1:
                showClassPopup(2, classNames);
                break;
            case R.id.tvAnswerAnaly:
                openAnalyReport();
                break;
            case R.id.tvAnswerStatistic:
                // Both report screens get classId, module 13, course, book, press and examId, so
                // they read the same records that collection writes.
                if (itemList.isEmpty()) {
                    showToast("没有题目");
                } else {
                    // Passes the current groups to QuestionConverter before the statistics screen
                    // starts, as openAnalyReport and refreshCollectRates also do.
                    QuestionConverter.fromYueJuan(itemList);
                    DatiStatisticActivity_.intentBuilder(this)
                            .extra("class_id", classId)
                            .extra("module_id", 13)
                            .extra("course_id", courseId)
                            .extra("book_id", bookId)
                            .extra("press_id", pressId)
                            .extra("ketang_name", ketangName)
                            .extra("ketang_uuid", examId)
                            .start();
                }
                break;

            case R.id.tv_keguan_answer:
                if (itemList.isEmpty()) {
                    showToast("暂无客观题");
                    return;
                }
                // Objective items are those whose group type is 1 or 2 after loadExamJson's
                // remapping; cmd 1 becomes payload cmd 2 in buildAnswerJson.
                final List<YueJuanJsonModel.ListBean.ItemListBean> keguanAnswerList = getKeguanItems();
                if (keguanAnswerList.isEmpty()) {
                    showToast("暂无客观题");
                    return;
                }
                // The limit counts groups, not questions; see isGroupCountExceeded.
                if (isGroupCountExceeded(true)) {
                    showToast("题组不能超过十组");
                    return;
                }
                startAnswerCollect(keguanAnswerList, 1);
                break;

            case R.id.tv_zhuguan_dengfen:
                if (itemList.isEmpty()) {
                    showToast("暂无主观题");
                    return;
                }
                // cmd 4 takes buildAnswerJson's non-1 branch, so subjective collection is sent as
                // payload cmd 3.
                final List<YueJuanJsonModel.ListBean.ItemListBean> zhuguanDengflist = getZhuguanItems();
                if (zhuguanDengflist.isEmpty()) {
                    showToast("暂无主观题");
                    return;
                }
                if (isGroupCountExceeded(false)) {
                    showToast("题组不能超过十组");

                    return;
                }
                startAnswerCollect(zhuguanDengflist, 4);
                break;
        }
    }

    /**
     * Flattens items of every group whose question_type is neither 1 nor 2, keeping group order
     * and then item order. It is the complement of getKeguanItems, so each item lands in exactly
     * one of the two lists.
     */
    private List<YueJuanJsonModel.ListBean.ItemListBean> getZhuguanItems() {
        final List<YueJuanJsonModel.ListBean.ItemListBean> zhuguanDengflist = new ArrayList<>();
        for (YueJuanJsonModel.ListBean bean : itemList) {
            for (YueJuanJsonModel.ListBean.ItemListBean itemBean : bean.getItem_list()) {
                if (bean.getQuestion_type() != 1 && bean.getQuestion_type() != 2) {
                    zhuguanDengflist.add(itemBean);
                }
            }
        }
        return zhuguanDengflist;
    }

    /**
     * Example: groups of types 1, 3 and 2 holding 5, 2 and 4 items give 9 items, taken from the
     * first and last groups in that order.
     */
    private List<YueJuanJsonModel.ListBean.ItemListBean> getKeguanItems() {
        final List<YueJuanJsonModel.ListBean.ItemListBean> keguanAnswerItemList = new ArrayList<>();
        for (YueJuanJsonModel.ListBean bean : itemList) {
            for (YueJuanJsonModel.ListBean.ItemListBean itemBean : bean.getItem_list()) {
                if (bean.getQuestion_type() == 1 || bean.getQuestion_type() == 2) {
                    keguanAnswerItemList.add(itemBean);
                }
            }
        }
        return keguanAnswerItemList;
    }

    /**
     * Counts groups, not items, of the requested kind. Ten groups pass and eleven fail, so 11
     * single-question objective groups are rejected even though there are only 11 questions.
     */
    private boolean isGroupCountExceeded(boolean isDanxuan) {
        int groupCount = 0;
        for (YueJuanJsonModel.ListBean bean : itemList) {
            if (isDanxuan) {
                if (bean.getQuestion_type() == 1 || bean.getQuestion_type() == 2) {
                    groupCount += 1;
                }
            } else if (bean.getQuestion_type() != 1 && bean.getQuestion_type() != 2) {
                groupCount += 1;
            }
        }
        if (groupCount > 10) {
            return true;
        }
        return false;
    }

    /**
     * Builds the payload on an io thread, then on the main thread records the upload task, stores
     * collectQuestions under multi_question_key_1 and opens CollectAnswerActivity. The session
     * save must come after buildAnswerJson, which refills collectQuestions and sets cmdName. The
     * parameter shadows the itemList field and holds only the filtered items.
     */
    private void startAnswerCollect(final List<YueJuanJsonModel.ListBean.ItemListBean> itemList, final int cmd) {
        showWaitingDialog();
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) throws Exception {
                String sendJson = buildAnswerJson(itemList, cmd);
                // An empty payload is turned into an error, so the observer shows its message
                // instead of opening collection.
                if (!TextUtils.isEmpty(sendJson)) {
                    e.onSuccess(sendJson);
                } else {
                    e.onError(new Exception("发生异常，请重试！"));
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String value) {
                handleAnswerJson(value);
            }

            @Override
            public void onError(Throwable e) {
                // Any exception from buildAnswerJson, such as a non-numeric item number, ends here
                // as a toast with its message.
                dismissProgressDialog();
                showToast(e.getMessage());
            }

            private void handleAnswerJson(String value) {
                // The upload task is saved before collection starts, so a task row exists for this
                // class, exam and date value even if collection is abandoned.
                dismissProgressDialog();
                saveUploadTask();
                SessionCache.saveValue(YueJuanActivity.this, collectQuestions, "multi_question_key_1");
                CollectAnswerActivity_.intent(YueJuanActivity.this)
                        .extra("ketang_name", ketangName)
                        .extra("class_id", classId)
                        .extra("module_id", 13)
                        .extra("course_id", courseId)
                        .extra("book_id", bookId)
                        .extra("press_id", pressId)
                        .extra("cmd_name", cmdName)
                        .extra("ketang_uuid", String.valueOf(examId))
                        .extra("send_body_string", value)
                        .start();
            }
        });

    }

    private List<QuesionTypeModel> collectQuestions;
    private List<NewPadToServerModel.QuestionsBean> questionsList;

    /**
     * Fills questionsList for the payload and collectQuestions for the collection screen from the
     * same items in the same order, so index i means the same question in both. Each item's
     * getNumber must parse as an integer, and getAnswer and getOptions must be non-null; otherwise
     * the call throws and startAnswerCollect reports the error.
     */
    private String buildAnswerJson(List<YueJuanJsonModel.ListBean.ItemListBean> itemList, int cmd) {
        // Takes the first two characters of ketangName when it has more than one, otherwise an
        // empty prefix.
        String indexCourse = ketangName.length() > 1 ? ketangName.substring(0, 2) : "";
        // With a 13-digit millisecond value, substring(10) keeps its last three digits; a
        // two-character prefix plus "123" gives a five-character cmdName.
        cmdName = indexCourse + String.valueOf(System.currentTimeMillis()).substring(10);
        NewPadToServerModel model = new NewPadToServerModel();
        if (cmd == 1) {
            model.setCmd(2);
        } else {
            model.setCmd(3);
        }
        model.setcType(1);
        // The last three characters of cmdName, which are the three time digits taken just above.
        model.setName(cmdName.substring(cmdName.length() - 3));
        model.setCourse(Utils.mapSubjectCode(courseId));
        // Both lists are fields reused across calls, so they are emptied rather than replaced; the
        // same list objects are what SessionCache is given afterwards.
        if (questionsList == null) {
            questionsList = new ArrayList<>();
        } else {
            if (!questionsList.isEmpty()) {
                questionsList.clear();
            }
        }
        if (collectQuestions == null) {
            collectQuestions = new ArrayList<>();
        } else {
            if (!collectQuestions.isEmpty()) {
                collectQuestions.clear();
            }
        }
        for (int i = 0; i < itemList.size(); i++) {
            NewPadToServerModel.QuestionsBean bean = new NewPadToServerModel.QuestionsBean();
            bean.setBnum(itemList.get(i).getBNum());
            bean.setSnum(Integer.parseInt(itemList.get(i).getNumber()));
            // A type-1 item counts as multi-answer when its answer has two or more characters once
            // commas are removed: "A,C" becomes "AC" and gives 1, while "B" gives 0.
            if (itemList.get(i).getType() == 1) {
                bean.setType(itemList.get(i).getAnswer().replace(",", "").length() >= 2 ? 1 : 0);
            } else if (itemList.get(i).getType() == 2) {
                bean.setType(2);
            } else {
                bean.setType(3);
            }
            questionsList.add(bean);

            QuesionTypeModel answerModel = new QuesionTypeModel();
            // The item id as text; findRightRate later matches collected records against this same
            // string form.
            answerModel.setUuid(itemList.get(i).getItem_id() + "");
            answerModel.setAnswer(itemList.get(i).getAnswer());
            answerModel.setType(itemList.get(i).getType());
            answerModel.setScore(itemList.get(i).getScore());
            answerModel.setNumber(Integer.parseInt(itemList.get(i).getNumber()));
            answerModel.setBody("");
            answerModel.setAnalysis("");
            answerModel.setMissingScore(itemList.get(i).getScore_missed());
            answerModel.setCorrect(itemList.get(i).getAnswer());
            answerModel.setKetang_uuid(examId + "");
            // Counts option characters once commas are removed, so "A,B,C,D" gives 4.
            answerModel.setOptionNum(itemList.get(i).getOptions().replace(",", "").length());
            collectQuestions.add(answerModel);
        }
        model.setQuestions(questionsList);
        return Utils.getGson().toJson(model);
    }

    /**
     * Keeps a single not-yet-uploaded task per class, course, book, press, exam and
     * Utils.resolveDateParam(13) value. A matching row that is not uploaded is deleted before a
     * fresh one is saved, while an uploaded match is left in place beside the new row.
     */
    private void saveUploadTask() {
        UploadTaskModel uploadTaskModel = DbUtil.getUploadTaskService().queryBuilder()
                .where(UploadTaskModelDao.Properties.Class_id.eq(classId))
                .where(UploadTaskModelDao.Properties.Module_id.eq(13))
                .where(UploadTaskModelDao.Properties.Course_id.eq(courseId))
                .where(UploadTaskModelDao.Properties.Book_id.eq(bookId))
                .where(UploadTaskModelDao.Properties.Press_id.eq(pressId))
                .where(UploadTaskModelDao.Properties.Ketang_uuid.eq(examId))
                .where(UploadTaskModelDao.Properties.Create_time.eq(Utils.resolveDateParam(13))).unique();
        if (uploadTaskModel != null && !uploadTaskModel.getHave_upload()) {
            DbUtil.getUploadTaskService().delete(uploadTaskModel);
        }
        UploadTaskModel model = new UploadTaskModel();
        model.setModule_id(13);
        model.setPress_id(pressId);
        model.setHave_upload(false);
        model.setCreate_time(Utils.resolveDateParam(13));
        model.setTask_name(examName);
        model.setClass_id(classId);
        model.setCourse_id(courseId);
        model.setBook_id(bookId);
        model.setKetang_uuid(examId + "");
        // examId and Utils.getCurrentDate() joined by '#', so an exam with id 57 gets a plan id
        // starting with "57#".
        model.setPlan_id(examId + "#" + Utils.getCurrentDate());
        DbUtil.getUploadTaskService().saveOrUpdate(model);
    }

    /**
     * Roster of the current class. sendStudentList replaces it with a database query, saveStudents
     * rebuilds it, and updateStudentCount reads its size.
     */
    private List<SchoolStudentDbModel> students = new ArrayList<>();

    /**
     * Reads the roster from the database rather than from memory, so it sends whatever
     * saveStudents last persisted, and nothing is sent when the class has no stored students. Each
     * entry carries name, sNumber and sn and is framed with command "03".
     */
    private void sendStudentList() throws UnsupportedEncodingException, JSONException {
        students = DbUtil.getSchoolStudentService().query(" Where class_id=? ", String.valueOf(classId));
        JSONObject object = new JSONObject();
        if (students != null && !students.isEmpty()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < students.size(); i++) {
                JSONObject eachStudent = new JSONObject();
                eachStudent.put("name", students.get(i).getName());
                // A sequence number containing "empty" is sent as a blank sNumber; getSequence_no
                // must not return null here.
                eachStudent.put("sNumber", students.get(i).getSequence_no().contains("empty") ? "" : students.get(i).getSequence_no());
                eachStudent.put("sn", students.get(i).getDevice_sn());
                array.put(eachStudent);
            }
            object.put("cName", "考试");
            object.put("students", array);
            // The byte length matters because names and cName are not ASCII; two Chinese
            // characters take six UTF-8 bytes.
            SocketHead head = new SocketHead("03", 1,
                    object.toString().getBytes("UTF-8").length, 1);
            byte[] result = Utils.concatBytes(new byte[][]{head.getHeadByte(), object.toString().getBytes("UTF-8")});
            LogUtil.logDebug("result = " + new String(result));
            SocketSender.getInstance().sendBytes(result);
        }
    }

    /**
     * Shows the roster size on the badge, or "0" when the list is null or empty.
     */
    private void updateStudentCount() {
        if (students != null && !students.isEmpty()) {
            rightBadge.setText(String.valueOf(students.size()));
        } else {
            rightBadge.setText("0");
        }
    }

    /**
     * full_score comes from calcTotalScore, the sum of the group scores; groups scored 5.0 and
     * 10.0 give 15.0.
     */
    private void openAnalyReport() {
        if (itemList.isEmpty()) {
            showToast("没有题目");
        } else {
            QuestionConverter.fromYueJuan(itemList);
            KaoShiAnalyReportActivity_.intentBuilder(this)
                    .extra("class_id", classId)
                    .extra("module_id", 13)
                    .extra("course_id", courseId)
                    .extra("book_id", bookId)
                    .extra("press_id", pressId)
                    .extra("ketang_uuid", examId + "")
                    .extra("full_score", calcTotalScore())
                    .extra("title", examName)
                    .extra("isPreview", false).start();
        }
    }

    /**
     * With a cached grade model, names are filled and the first grade and class are selected at
     * once, and a network fetch then only refreshes the saved copy. Without a cache, a waiting
     * dialog covers the fetch and the selection happens in handleGrades.
     */
    private void loadGrades() {
        gradeStudentModel = UserAccountManager.getInstance().getGradeStudents(this);
        if (gradeStudentModel != null) {
            gradeList = gradeStudentModel.getGrade_list();
            for (int i = 0; i < gradeList.size(); i++) {
                gradeNames.add(gradeList.get(i).getGrade_name());
            }
            // Selecting grade 0 and class 0 loads the exam list and sends the roster, so the
            // screen is usable before the background fetch below returns.
            selectGradeClass(0, 0, 1);
            // Errors are only logged; the useful effect is saveGradeStudents inside the
            // fetch.
            fetchGradesObservable().subscribe(new io.reactivex.functions.Consumer<GradeStudentModel>() {
                @Override
                public void accept(GradeStudentModel value) throws Exception {
                }
            }, new io.reactivex.functions.Consumer<Throwable>() {
                @Override
                public void accept(Throwable t) throws Exception {
                    t.printStackTrace();
                }
            });
        } else {
            showWaitingDialog();
            fetchGradesObservable().subscribe(new SingleObserver<GradeStudentModel>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(GradeStudentModel value) {
                    handleGrades(value);
                }

                @Override
                public void onError(Throwable e) {
                    dismissProgressDialog();
                    // On failure no grade is selected, so classId keeps its default and the lists
                    // stay empty.
                    showToast("无法获取全校年级和班级");
                }

                // Runs on the main thread; the fetch guarantees at least one grade, which
                // selectGradeClass(0, 0, 1) relies on.
                private void handleGrades(GradeStudentModel value) {
                    dismissProgressDialog();
                    gradeStudentModel = value;
                    gradeList = gradeStudentModel.getGrade_list();
                    for (int i = 0; i < gradeList.size(); i++) {
                        gradeNames.add(gradeList.get(i).getGrade_name());
                    }
                    selectGradeClass(0, 0, 1);
                }
            });
        }
    }

    /**
     * Wraps the public/grade_class request in a Single that succeeds only with a non-empty grade
     * list and saves that list through UserAccountManager before emitting. Failure and no-data
     * both become errors carrying the server message. The Single is bound to the activity
     * lifecycle, and the final observeOn sets the delivery thread to the main thread.
     */
    private Single<GradeStudentModel> fetchGradesObservable() {
        return Single.create(new SingleOnSubscribe<GradeStudentModel>() {
            @Override
            public void subscribe(final SingleEmitter<GradeStudentModel> e) throws Exception {
                HttpRequestFactory.createRawRequest(YueJuanActivity.this, "public/grade_class")
                        .addHeader("k12av", "1.1")
                        .build().execute(new NormalCallBack<BaseModel<GradeStudentModel>>() {
                    @Override
                    public void onSuccess(BaseModel<GradeStudentModel> model) {
                        handleResponse(model);
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        e.onError(new Throwable(result.getMsg()));
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        // No data is treated exactly like a failure, so subscribers see one error
                        // path.
                        onFail(result);
                    }

                    private void handleResponse(BaseModel<GradeStudentModel> model) {
                        // An empty or missing grade list is an error, so callers never index an
                        // empty gradeList at position 0.
                        if (model.getData() == null || model.getData().getGrade_list() == null || model.getData().getGrade_list().isEmpty()) {
                            e.onError(new Throwable(""));
                            return;
                        }
                        UserAccountManager.getInstance().saveGradeStudents(YueJuanActivity.this, model.getData());
                        e.onSuccess(model.getData());
                    }
                });
            }
        }).compose(this.<GradeStudentModel>bindToLifecycle()).observeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Rebuilds download state from database rows for this class and course, then creates or
     * refreshes the left adapter and re-selects currentPosition. Rows are matched with classId in
     * course_id and courseId in grade_id, the same columns downloadExam writes, so the two places
     * must change together.
     */
    private void refreshExamList() {
        // An empty exam list shows the no-exam layout, and the selectExam call at the end then
        // returns early without touching the layouts again.
        if (examList.size() == 0) {
            noResourceLayout.setVisibility(View.GONE);
            resourceLayout.setVisibility(View.GONE);
            noYueJuanLayout.setVisibility(View.VISIBLE);
        }
        List<YueJuanModel> localData = DbUtil
                .getYueJuanService()
                .query(" where course_id=? and grade_id=? and library=? ", classId + "",
                        courseId + "", "13");

        // Both structures are cleared first so deleted downloads disappear; the two progress maps
        // are not cleared here, so a request in flight keeps its progress across refreshes.
        localPaths.clear();
        downloadingIds.clear();
        if (localData != null && localData.size() > 0) {
            for (int i = 0; i < localData.size(); i++) {
                if (!TextUtils.isEmpty(localData.get(i).getPath())) {
                    // Stores the row's url, which downloadExam sets to the exam id as text; a
                    // non-empty value here marks the exam as downloaded.
                    localPaths.append(localData.get(i).getMain_id(), localData.get(i).getUrl() + "");
                } else if (localData.get(i).getDownloading() == 1) {
                    downloadingIds.add(localData.get(i).getMain_id());
                }
            }
        }

        // The adapter and its listeners are created only once; later calls reuse them and just
        // redraw.
        if (leftPaperRecycler.getAdapter() == null) {
            leftAdapter = new BaseAdapter() {
                @Override
                public void onBindItem(BaseViewHolder holder, final int position) {
                    RelativeLayout layoutBg=(RelativeLayout) holder.findView(R.id.item_resource_layout_bg);
                    holder.setText(R.id.item_resource_title, examList.get(position).getName());
                    final CProgressButton rightLeftBtn = (CProgressButton) holder.findView(R.id.item_resource_right1);
                    rightLeftBtn.setVisibility(View.GONE);
                    final YueJuanListModel.ListBean bean = examList.get(position);
                    // Highlights the row whose exam is the selected examId, so selectExam redraws
                    // the list after changing it.
                    if (examId == bean.getExam_id()) {
                        layoutBg.setBackgroundColor(getResources().getColor(R.color._f1f1f1));
                    } else {
                        layoutBg.setBackgroundResource(R.drawable.bgselect_transparent);
                    }
                    CProgressButton rightRightBtn = (CProgressButton) holder.findView(R.id.item_resource_right2);
                    String localPath = localPaths.get(bean.getExam_id());

                    // Order of precedence: progress of a running request, then the downloaded
                    // state, then the database downloading flag, then idle state 0.
                    if (downloadProgress.get(bean.getExam_id(), -1) != -1) {
                        rightRightBtn.setProgress(downloadProgress.get(bean.getExam_id()));//进度
                    } else if (!TextUtils.isEmpty(localPath)) {
                        // Downloaded rows get state 5. The left button appears only when the
                        // stored url differs from the exam id text, and then downloads again with
                        // isDownloadProgress true.
                        rightRightBtn.setState(5, false);
                        if (pendingDownloads.get(bean.getExam_id(), -1) != -1) {
                            rightLeftBtn.setProgress(pendingDownloads.get(bean.getExam_id()));//进度
                        } else {
                            // downloadExam stores the url as the exam id text, so rows it has
                            // written compare equal here and keep the left button hidden.
                            if (!localPath.equals(bean.getExam_id() + "")) {
                                rightLeftBtn.setVisibility(View.VISIBLE);
                                rightLeftBtn.setState(3, false);
                                rightLeftBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The left button is ignored while clickEnabled is false,
                                        // that is from the start of a download until 500 ms after
                                        // it finishes.
                                        if (clickEnabled) {
                                            downloadExam(bean, true);
                                        }
                                    }
                                });
                            } else {
                                rightLeftBtn.setVisibility(View.GONE);
                            }
                        }
                    } else if (downloadingIds.contains(bean.getExam_id())) {
                        rightRightBtn.setState(1, false);
                    } else {
                        rightRightBtn.setState(0, false);
                    }
                    // The right button downloads an exam without a file, or, when a path is
                    // stored, deletes the local file (see downloadExam).
                    rightRightBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloadExam(bean, false);
                        }
                    });
                }

                @Override
                public int getViewType(int position) {
                    return R.layout.item_yuejuan_resource_layout;
                }

                @Override
                public boolean isClickEnabled() {
                    return true;
                }

                @Override
                public int getItemCount() {
                    return examList.size();
                }

                @Override
                public void onItemClick(View v, int position) {
                    // The static position is set before selection so a later refreshExamList
                    // re-selects the same row.
                    currentPosition = position;
                    selectExam(currentPosition);
                }
            };

            // Load more would call loadExamList without the cache step; setLoadMoreEnabled(false)
            // below switches the trigger off after every refresh.
            leftPaperRecycler.setOnLoadMoreListener(new Action() {
                @Override
                public void perform() {
                    LogUtil.logVerbose("start loadmore ");
                    loadExamList(false, false);
                }
            });
            linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            leftPaperRecycler.setup(linearLayoutManager, leftAdapter, true);

            // Turning off change animations skips the crossfade that notifyDataSetChanged would
            // otherwise run on each selection or progress update.
            SimpleItemAnimator animator = (SimpleItemAnimator) leftPaperRecycler.getItemAnimator();
            animator.setSupportsChangeAnimations(false);
        } else {
            leftPaperRecycler.getAdapter().notifyDataSetChanged();
        }
        leftPaperRecycler.setLoadMoreEnabled(false);
        leftPaperRecycler.setViewState(MultiRecyclerView.ViewState.CONTENT);
        // Re-selecting after every refresh keeps examId, selectedBean and the right panel in step
        // with the refreshed list.
        selectExam(currentPosition);
    }

    /**
     * Bean of the selected exam, used by the top-bar and download_right_tv buttons; null until the
     * first successful selectExam.
     */
    private YueJuanListModel.ListBean selectedBean;

    /**
     * Negative positions show a toast, and positions past the end of the list are ignored
     * silently. Otherwise it records the exam's id, name and bean, redraws the highlight and
     * either loads the local JSON or shows the no-resource layout, depending on localPaths.
     */
    public void selectExam(int position) {
        if (position < 0) {
            showToast("position不能,0");
            return;
        }

        if (examList.size() == 0 || position >= examList.size()) {
            return;
        }
        currentPosition = position;
        int id = examList.get(currentPosition).getExam_id();
        selectedBean = examList.get(currentPosition);
        String name = examList.get(currentPosition).getName();
        examId = id;
        examName = name;
        leftAdapter.notifyDataSetChanged();
        if (!TextUtils.isEmpty(localPaths.get(id))) {
            noYueJuanLayout.setVisibility(View.GONE);
            noResourceLayout.setVisibility(View.GONE);
            resourceLayout.setVisibility(View.VISIBLE);
            loadExamJson(id);
        } else {
            noYueJuanLayout.setVisibility(View.GONE);
            noResourceLayout.setVisibility(View.VISIBLE);
            resourceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Works as a toggle. With a stored path and isDownloadProgress false it deletes the local file
     * and the exam's records; otherwise, with network access, it resets the database row, fetches
     * exam/item_list for this exam and class, and writes the response JSON under the yuejuan
     * directory in classId/examId. Callbacks restore clickEnabled, and the progress entry added at
     * the start is removed 500 ms after success or failure, when the list is refreshed.
     */
    private void downloadExam(final YueJuanListModel.ListBean bean, final boolean isDownloadProgress) {

        setClickEnabled(false);
        if (bean == null || TextUtils.isEmpty(bean.getExam_id() + "")) {
            LogUtil.logInfo("xitiKuModel = null or the url is null ");
            return;
        }
        // This local examId shadows the field; code that needs the selected exam uses
        // YueJuanActivity.this.examId, so callbacks can tell whether the finished exam is the one
        // on screen.
        final int examId = bean.getExam_id();
        String baseUrl = HttpRequestFactory.getFileUrl(getApplicationContext());
        final String downloadUrl = baseUrl + bean.getExam_id();
        // Returns when the map used by this kind of request already holds progress above 0 for
        // this exam.
        if (isDownloadProgress ? pendingDownloads.get(examId) > 0 : downloadProgress.get(examId) > 0) {
            return;
        }
        final int id = bean.getExam_id();
        // Row key built from classId, courseId and the exam id with ResourceKeys.concatStrings;
        // loadExamJson builds the same key to find the file.
        YueJuanModel model = DbUtil.getYueJuanService().query(ResourceKeys.concatStrings(classId + "", courseId + "", id + ""));
        if (model == null) {
            model = new YueJuanModel();
            model.setId(ResourceKeys.concatStrings(classId + "", courseId + "", id + ""));
            // course_id gets classId and grade_id gets courseId, matching the lookup in
            // refreshExamList.
            model.setCourse_id(classId);
            model.setGrade_id(courseId);
            model.setLibrary(13);
            model.setSemester_id(-1);
            model.setSource(-1);
            model.setMain_id(id);
        }
        model.setTitle(bean.getName());
        // The url holds only the exam id, which is what localPaths stores and the row binding
        // compares against.
        model.setUrl(id + "");
        // A stored path plus a right-button click means delete: the file is removed and the row's
        // path cleared on an io thread.
        if (!TextUtils.isEmpty(model.getPath()) && !isDownloadProgress) {
            showWaitingDialog();
            final YueJuanModel cachedModel = model;
            Single.create(new SingleOnSubscribe<Boolean>() {
                @Override
                public void subscribe(SingleEmitter<Boolean> e) throws Exception {
                    try {
                        // The half-second pause runs on the io thread, so the waiting dialog stays
                        // up at least that long.
                        Thread.sleep(500);
                        AppFileManager.getInstance().clearPath(cachedModel.getPath());
                        // The path is cleared and saved, so the next refreshExamList no longer
                        // lists the exam as downloaded.
                        cachedModel.setPath("");
                        DbUtil.getYueJuanService().saveOrUpdate(cachedModel);
                        e.onSuccess(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        e.onError(ex);
                    }
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Boolean>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(Boolean value) {
                    handleDeleted(value);
                }

                @Override
                public void onError(Throwable e) {

                    dismissProgressDialog();
                    // Even on failure the progress entry is dropped, this exam's records are
                    // cleared and the list is refreshed, so the row no longer shows progress.
                    downloadProgress.delete(examId);
                    RecordCleaner.clearRecordsByUuid(id + "", classId, courseId);
                    setClickEnabled(true);
                    refreshExamList();
                }

                private void handleDeleted(Boolean value) {
                    dismissProgressDialog();
                    downloadProgress.delete(examId);
                    // Clears stored records for this exam, class and course along with the file,
                    // so rates from an earlier collection do not carry over.
                    RecordCleaner.clearRecordsByUuid(id + "", classId, courseId);
                    setClickEnabled(true);
                    // Only the panel of the exam on screen is switched; a deleted background exam
                    // just changes its row.
                    if (YueJuanActivity.this.examId == examId) {
                        noYueJuanLayout.setVisibility(View.GONE);
                        noResourceLayout.setVisibility(View.VISIBLE);
                        resourceLayout.setVisibility(View.GONE);
                        loadExamJson(YueJuanActivity.this.examId);
                    }
                    refreshExamList();
                }
            });
        } else if (!Utils.hasNetworkAccess()) {
            // No request is made offline; clicks are re-enabled so the user can retry.
            showToast("网络连接失败");
            setClickEnabled(true);
        } else {
            // The row is saved as not downloading with no path before the request, so it stays not
            // downloaded unless the success path stores a new path.
            model.setDownloading(0);
            model.setPath("");
            DbUtil.getYueJuanService().saveOrUpdate(model);

            // Files go under the yuejuan directory, then classId, then the exam id, so the same
            // exam downloaded for two classes is kept apart.
            String dirPath = AppFileManager.getInstance().getYuejuanDir(getApplicationContext()).toString() + "/" + classId + "/" + id + "/";
            int index = downloadUrl.lastIndexOf("/");
            // Takes the text after the last slash; when the base url ends with a slash and is
            // followed by exam id 57, the file is named "57".
            final String fileName = downloadUrl.substring(index + 1, downloadUrl.length());
            LogUtil.logVerbose("download xitiku package: " + downloadUrl + " fileName:" + dirPath + fileName);
            // The map chosen here is the one the row binding and the delayed callbacks read for
            // this kind of request.
            if (isDownloadProgress) {
                downloadProgress.put(bean.getExam_id(), 0);
            } else {
                pendingDownloads.put(bean.getExam_id(), 0);
            }
            scrollToExam(examId, true);
            // The request is sent only when StorageUtil reports enough free space.
            if (StorageUtil.hasEnoughSpace()) {
                showWaitingDialog();
                final YueJuanModel modelToSave = model;
                final String finalDirPath = dirPath;
                HttpRequestFactory.createRawRequest(this, "exam/item_list")
                        .addHeader("k12av", "1.1")
                        .addParams("marking_id", bean.getExam_id() + "")
                        .addParams("class_id", classId + "")
                        .build().execute(new NormalCallBack<BaseModel<YueJuanJsonModel>>() {
                    @Override
                    public void onNoData(ws_ret result) {
                        onFail(result);
                    }

                    @Override
                    public void onFinishResponse(Response response) {
                        super.onFinishResponse(response);
                    }

                    // Runs after the request finishes either way, re-enabling clicks alongside the
                    // success and failure paths.
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        setClickEnabled(true);
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        setClickEnabled(true);
                        // Cleanup runs 500 ms later on the shared handler: dialog dismissed,
                        // progress entry removed, error toast shown.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                if (isDownloadProgress) {
                                    downloadProgress.delete(bean.getExam_id());
                                } else {
                                    pendingDownloads.delete(bean.getExam_id());
                                }
                                scrollToExam(examId, true);
                                showToast("下载失败,请重试");
                            }
                        }, 500);
                    }

                    @Override
                    public void onSuccess(BaseModel<YueJuanJsonModel> model) {
                        handleExamItems(model);
                    }

                    // Only status 200 writes the file. The body is the data object re-serialized
                    // with Utils.getGson, which loadExamJson later parses back into
                    // YueJuanJsonModel. model.getData() must be non-null, because it is logged
                    // before the status check.
                    private void handleExamItems(BaseModel<YueJuanJsonModel> model) {
                        LogUtil.logVerbose("YueJuanActivity YueJuanModel = " + model.getData().toString());
                        setClickEnabled(true);
                        if (model.getStatus() == 200) {
                            try {
                                String ketangJson = Utils.getGson().toJson(model.getData());
                                File dirFile = new File(finalDirPath);
                                if (!dirFile.exists() && !dirFile.mkdirs()) {
                                    return;
                                }
                                FileOutputStream fos = new FileOutputStream(new File(finalDirPath, fileName));
                                fos.write(ketangJson.getBytes());
                                fos.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The path is stored after the write, so the next refreshExamList
                            // treats the exam as downloaded.
                            modelToSave.setPath(finalDirPath + fileName);
                            DbUtil.getYueJuanService().saveOrUpdate(modelToSave);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    if (isDownloadProgress) {
                                        downloadProgress.delete(bean.getExam_id());
                                    } else {
                                        pendingDownloads.delete(bean.getExam_id());
                                    }
                                    refreshExamList();
                                    // The panel is switched only when the finished exam is still
                                    // the one selected; otherwise only its row changes.
                                    if (YueJuanActivity.this.examId == examId) {
                                        noYueJuanLayout.setVisibility(View.GONE);
                                        noResourceLayout.setVisibility(View.GONE);
                                        resourceLayout.setVisibility(View.VISIBLE);
                                        loadExamJson(YueJuanActivity.this.examId);
                                    }
                                }
                            }, 500);
                        } else {
                            // A non-200 status is handled like a network failure: delayed cleanup
                            // and a retry toast.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    if (isDownloadProgress) {
                                        downloadProgress.delete(bean.getExam_id());
                                    } else {
                                        pendingDownloads.delete(bean.getExam_id());
                                    }
                                    scrollToExam(examId, true);
                                    showToast("下载失败,请重试");
                                }
                            }, 500);
                        }
                    }
                });
            }
        }
    }

    /**
     * Reads this exam's saved file on an io thread, lowers server type codes 2 to 6 by one for
     * each group and its items (other codes are kept), writes each group's 1-based number into its
     * items' BNum and replaces each group's score with the sum of its item scores. Success
     * replaces itemList and refreshes rates and the question list; any exception is printed and
     * the panel is left unchanged.
     */
    private void loadExamJson(final int examId) {
        Single.create(new SingleOnSubscribe<YueJuanJsonModel>() {
            @Override
            public void subscribe(SingleEmitter<YueJuanJsonModel> e) throws Exception {
                try {
                    // Same key as downloadExam; a missing row or empty path makes this throw,
                    // which the catch turns into an ignored error.
                    YueJuanModel model = DbUtil.getYueJuanService().query(ResourceKeys.concatStrings(classId + "", courseId + "", examId + ""));
                    String jsonPath = model.getPath();

                    FileInputStream inputStream = new FileInputStream(new File(jsonPath));
                    JsonReader reader = new JsonReader(new InputStreamReader(inputStream));
                    YueJuanJsonModel responseModel = OkHttpTask.getInstance().getmGson().fromJson(reader, YueJuanJsonModel.class);
                    if (responseModel.getList().size() > 0) {
                        int num = 0;
                        for (int i = 0; i < responseModel.getList().size(); i++) {
                            // Example: a group of type 3 becomes 2 and so counts as objective;
                            // type 2 becomes 1 and type 1 stays 1, so server types 1 to 3 all end
                            // up objective.
                            int type = responseModel.getList().get(i).getQuestion_type();
                            if (type == 2) {
                                responseModel.getList().get(i).setQuestion_type(1);
                            } else if (type == 3) {
                                responseModel.getList().get(i).setQuestion_type(2);
                            } else if (type == 4) {
                                responseModel.getList().get(i).setQuestion_type(3);
                            } else if (type == 5) {
                                responseModel.getList().get(i).setQuestion_type(4);
                            } else if (type == 6) {
                                responseModel.getList().get(i).setQuestion_type(5);
                            } else {
                                responseModel.getList().get(i).setQuestion_type(type);
                            }
                            // num counts every group, including empty ones, so it is the group's
                            // 1-based position: items of the third group get BNum 3.
                            num++;
                            // Reset per group, so each group's score covers only its own items.
                            scoreSum = 0;
                            if (responseModel.getList().get(i).getItem_list().size() > 0) {
                                for (int index = 0; index < responseModel.getList().get(i).getItem_list().size(); index++) {
                                    // Items are mapped from the group's original type, so they get
                                    // the same new code as their group.
                                    if (type == 2) {
                                        responseModel.getList().get(i).getItem_list().get(index).setType(1);
                                    } else if (type == 3) {
                                        responseModel.getList().get(i).getItem_list().get(index).setType(2);
                                    } else if (type == 4) {
                                        responseModel.getList().get(i).getItem_list().get(index).setType(3);
                                    } else if (type == 5) {
                                        responseModel.getList().get(i).getItem_list().get(index).setType(4);
                                    } else if (type == 6) {
                                        responseModel.getList().get(i).getItem_list().get(index).setType(5);
                                    } else {
                                        responseModel.getList().get(i).getItem_list().get(index).setType(type);
                                    }

                                    responseModel.getList().get(i).getItem_list().get(index).setBNum(num);
                                    // Each item score must parse as a double; items "2" and "3.5"
                                    // make the group score "5.5", and "2" and "3" give "5.0".
                                    itemScore = Double.parseDouble(responseModel.getList().get(i).getItem_list().get(index).getScore());
                                    scoreSum = scoreSum + itemScore;
                                }
                                // Groups without items keep the score string from the server.
                                responseModel.getList().get(i).setScore(String.valueOf(scoreSum));

                            }
                        }
                    }
                    e.onSuccess(responseModel);
                } catch (Exception e1) {
                    e.onError(e1);
                    e1.printStackTrace();
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<YueJuanJsonModel>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(YueJuanJsonModel value) {
                handleLoadedJson(value);
            }

            @Override
            public void onError(Throwable e) {

            }

            private void handleLoadedJson(YueJuanJsonModel value) {
                // Clears and refills the same list object the right adapter holds, so the adapter
                // needs no new data reference.
                itemList.clear();
                itemList.addAll(value.getList());
                refreshCollectRates();
                refreshQuestionAdapter();
            }
        });

    }

    /**
     * Finds the exam's position, 0 when it is not in the list, and, when forced or at least 1000
     * ms after the previous check, records the time and compares that position with the visible
     * range.
     */
    private void scrollToExam(int examId, boolean force) {
        int index = 0;
        for (int i = 0; i < examList.size(); i++) {
            YueJuanListModel.ListBean bean = examList.get(i);
            if (bean.getExam_id() == examId) {
                index = i;
                break;
            }
        }
        if (force || System.currentTimeMillis() - lastScrollTime >= 1000) {
            lastScrollTime = System.currentTimeMillis();
            if (linearLayoutManager != null) {
                int first = linearLayoutManager.findFirstVisibleItemPosition();
                int last = linearLayoutManager.findLastVisibleItemPosition();
                if (first <= index && last >= index) {
                    return;
                }
            }
        }
    }

    /**
     * Disabling takes effect at once and enabling 500 ms later, so a tap just after a download
     * finishes is still ignored by the row button.
     */
    private void setClickEnabled(final boolean enabled) {
        if (enabled) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickEnabled = enabled;
                }
            }, 500);
        } else {
            clickEnabled = enabled;
        }
    }

    /**
     * The first call builds the adapter and sets up the list; later calls only set the content
     * state and redraw from itemList.
     */
    private void refreshQuestionAdapter() {
        if (rightAdapter != null) {
            rightXitiRecycler.setViewState(MultiRecyclerView.ViewState.CONTENT);
            rightAdapter.notifyDataSetChanged();
        } else {
            rightAdapter = new BaseAdapter() {
                @Override
                public void onBindItem(BaseViewHolder holder, int position) {
                    TextView parentView = (TextView) holder.findView(R.id.item_xiti_parent);
                    RecyclerView childRecycler = (RecyclerView) holder.findView(R.id.item_xiti_recycler);
                    // Group numbers are shown as Chinese numerals starting from one for position
                    // 0.
                    String index = Utils.toChineseNumber(position + 1);
                    // Group score as set by loadExamJson, such as "(5.0分)".
                    String score = "(" + itemList.get(position).getScore() + "分)";
                    parentView.setText(index + "、 " + itemList.get(position).getQuestion_name() + score);
                    // Each group row gets its own child list built from that group's items.
                    bindItemList(itemList.get(position).getItem_list(), childRecycler, position);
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
                    return itemList.size();
                }
            };

            rightXitiRecycler.setLoadMoreEnabled(false);
            rightXitiRecycler.setup(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false), rightAdapter, true);
            rightXitiRecycler.setViewState(MultiRecyclerView.ViewState.CONTENT);
        }
    }

    /**
     * Sums the group score strings; after loadExamJson these hold item sums, so the total equals
     * the sum of all item scores. A score that is not a number throws NumberFormatException.
     */
    private double calcTotalScore() {
        totalScore = 0;
        for (int i = 0; i < itemList.size(); i++) {
            scoreSum = Double.parseDouble(itemList.get(i).getScore());
            totalScore += scoreSum;
        }
        return totalScore;
    }

    /**
     * Creates a new child adapter and layout manager every time a group row binds. The parameter
     * shadows the itemList field and holds only that group's items; index is not read.
     */
    private void bindItemList(final List<YueJuanJsonModel.ListBean.ItemListBean> itemList, RecyclerView childRecycler, final int index) {
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public void onBindItem(BaseViewHolder holder, int position) {
                LinearLayout root=(LinearLayout) holder.findView(R.id.ll_rate);
                TextView textView = (TextView) holder.findView(R.id.tvRate);
                TextView textViewTiltle = (TextView) holder.findView(R.id.tvRateText);
                TextView contentView = (TextView) holder.findView(R.id.tvContent);
                // Options are HTML, rendered through HtmlImageGetter so images inside options load
                // into the TextView, with the item score appended.
                String content = itemList.get(position).getOptions() + "(" + itemList.get(position).getScore() + "分)";
                contentView.setText(Html.fromHtml(content, new HtmlImageGetter(getApplicationContext(), 1, true, contentView), null));
                holder.setText(R.id.tvNum, itemList.get(position).getNumber() + "、");
                String rate = itemList.get(position).getRate();
                // An empty rate, which findRightRate returns when no record matches, hides the
                // rate row.
                if (TextUtils.isEmpty(rate)) {
                    root.setVisibility(View.GONE);
                } else {
                    textView.setText(rate);
                    textViewTiltle.setText("得分率");
                    root.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public int getViewType(int position) {
                return R.layout.item_xiti_child;
            }

            @Override
            public boolean isClickEnabled() {
                return false;
            }

            @Override
            public int getItemCount() {
                return itemList.size();
            }
        };
        childRecycler.setAdapter(adapter);
        childRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * The popup is 1.2 times the grade bar width and its indicator a fortieth of that: a 400 px
     * bar gives a 480 px popup and a 12 px indicator.
     */
    private void showClassPopup(final int type, final List<String> nameList) {
        int width = (int) (bottomLayout0.getWidth() * 1.2);
        // offsetRatio is a static field, so this value also applies to any PopupDialog shown
        // later.
        PopupDialog.offsetRatio = 0.08f;
        int indicatorWidth = width / 40;
        setArrowIcon(true, type);
        popupDialog = new PopupDialogBuilder(this)
                .setWidth(width).setBackgroundColor(-1).setIndicatorWidth(indicatorWidth).setPadding(13).setMaxHeight(688).setDimAmount(0.5f)
                .setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
                .setAdapter(new BaseAdapter() {
                    @Override
                    public void onBindItem(BaseViewHolder holder, int position) {
                        holder.setText(R.id.item_dialog_main_upload_title, nameList.get(position));
                        // The check mark follows selectedGradeIndex for type 1 and
                        // selectedClassIndex for type 2.
                        int color = position == (type == 1 ? selectedGradeIndex : selectedClassIndex) ?
                                View.VISIBLE : View.GONE;
                        holder.setVisibility(R.id.item_dialog_main_upload_checked, color);
                    }

                    @Override
                    public int getViewType(int position) {
                        return R.layout.item_dialog_ketang_bottom;
                    }

                    @Override
                    public boolean isClickEnabled() {
                        return true;
                    }

                    @Override
                    public void onItemClick(View v, int position) {
                        if (type == 1) {
                            // Picking the current choice only closes the popup, so nothing
                            // reloads.
                            if (position == selectedGradeIndex) {
                                popupDialog.getDialog().dismiss();
                                return;
                            }
                            selectedGradeIndex = position;
                            // A new grade resets the class to index 0, which exists only when the
                            // new grade has at least one class.
                            selectedClassIndex = 0;
                        } else {
                            if (position == selectedClassIndex) {
                                popupDialog.getDialog().dismiss();
                                return;
                            }
                            selectedClassIndex = position;
                        }
                        popupDialog.getRecyclerView().getAdapter().notifyDataSetChanged();
                        // Reloads everything for the new pair before the popup closes.
                        selectGradeClass(selectedGradeIndex, selectedClassIndex, type);
                        popupDialog.getDialog().dismiss();
                    }

                    @Override
                    public int getItemCount() {
                        return nameList.size();
                    }
                }).build();
        popupDialog.setOutsideCancelable(true);
        if (type == 1) {
            popupDialog.showAt(bottomLayout0);
        } else {
            popupDialog.showAt(bottomLayout1);
        }
        // Covers outside taps as well as item picks, so the arrow icon is restored however the
        // popup closes.
        popupDialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setArrowIcon(false, type);
            }
        });
    }

    private String examName;
    /**
     * Stay -1 in this code but are still passed in every extra and query, so records written and
     * read here match on them.
     */
    private int bookId = -1;
    private int pressId = -1;
    /**
     * MMdd pattern used only for the ketangName suffix.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMdd");

    /**
     * Switches to one grade/class pair: clears the bind cache, rebuilds classNames, updates labels
     * and title, sets classId, resets the position to 0, then reloads exams and sends the roster.
     * gradeIndex and classIndex must be valid for gradeList and that grade's class list, or the
     * call throws.
     */
    private void selectGradeClass(int gradeIndex, int classIndex, int type) {
        try {
            // A failure while clearing the cache is only printed, so the switch goes ahead.
            BindCacheManager.getInstance().clearAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        classList = gradeList.get(gradeIndex).getClass_list();
        classNames.clear();
        for (int i = 0; i < classList.size(); i++) {
            classNames.add(classList.get(i).getClass_name());
        }
        // For type 1 both labels change, because a new grade also brings a new class list.
        if (type == 1) {
            gradeView.setText(gradeNames.get(gradeIndex));
            classView.setText(classNames.get(classIndex));
        } else {
            classView.setText(classNames.get(classIndex));
        }
        titleView.setText(gradeNames.get(gradeIndex) + " " + classNames.get(classIndex) + " 考试");
        classId = gradeList.get(gradeIndex).getClass_list().get(classIndex).getClass_id();
        // Position 0 selects the first exam once the new list arrives.
        currentPosition = 0;
        // Reads the cache first and then the network, as for a fresh entry.
        loadExamList(true, true);
        try {
            sendStudentList();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * With readCache and flag both true (selectGradeClass always passes true for both), the cached
     * list for key classId/courseId/13 is shown before the network answers. The network request
     * runs in every case, is bound until DESTROY, and replaces examList on success.
     */
    private void loadExamList(final boolean readCache, final boolean flag) {
        // Same three values as the module-13 records, so each class and course has its own cached
        // exam list.
        final String key = ResourceKeys.concatThreeInts(classId, courseId, 13);
        if (readCache && flag) {
            try {
                if (examList.size() > 0) {
                    examList.clear();
                }
                showWaitingDialog();
                final String string = HttpCacheManager.getInstance().queryFinal(key);
                YueJuanListModel model = (YueJuanListModel) HttpCacheManager.parseString2Object(string);
                if (model != null) {
                    if (model.getList() != null && model.getList().size() > 0) {
                        examList.addAll(model.getList());
                        // Cached students are kept in memory only (flag true), so the database
                        // roster is written only from fresh network data.
                        saveStudents(model.getStudent_List(), true);
                        refreshExamList();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Single.create(new SingleOnSubscribe<YueJuanListModel>() {
            @Override
            public void subscribe(final SingleEmitter<YueJuanListModel> e) throws Exception {
                if (!Utils.hasNetworkAccess()) {
                    // Offline goes straight to onError, which keeps any cached list on screen.
                    e.onError(new Throwable(getString(R.string.net_cannot_available)));
                } else {
                    HttpRequestFactory.createRawRequest(YueJuanActivity.this, "exam/list_class")
                            .addHeader("k12av", "1.1")
                            .addParams("class_id", classId + "")
                            .build().execute(new NormalCallBack<BaseModel<YueJuanListModel>>() {
                        @Override
                        public void onFail(ws_ret result) {
                            e.onError(new Throwable(result.getMsg()));
                        }

                        @Override
                        public void onNoData(ws_ret result) {
                            super.onNoData(result);
                            onFail(result);
                        }

                        @Override
                        public void onSuccess(BaseModel<YueJuanListModel> model) {
                            handleList(model);
                        }

                        private void handleList(BaseModel<YueJuanListModel> model) {
                            try {
                                e.onSuccess(model.getData());
                            } catch (Exception ex) {
                                e.onError(ex);
                            }
                        }
                    });
                }
            }
        }).compose(this.<YueJuanListModel>bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<YueJuanListModel>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(YueJuanListModel model) {
                handleExamList(model);
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                leftPaperRecycler.setLoadMoreEnabled(false);
                // Only an initial load with nothing from the cache shows the empty state; other
                // errors are logged and the current list stays.
                if (readCache && flag && examList.size() == 0) {
                    leftPaperRecycler.setViewState(MultiRecyclerView.ViewState.EMPTY);
                } else {
                    e.getMessage();
                    LogUtil.logVerbose("ketang index fragment getLeftData error:" + e.toString());
                }
            }

            private void handleExamList(YueJuanListModel model) {
                dismissProgressDialog();
                // examList is cleared before the response is checked, so a reply with no exams, or
                // with exams but no students, leaves it empty and refreshExamList shows the
                // no-exam layout.
                examList.clear();
                if (model != null) {
                    if (model.getList() != null && model.getList().size() > 0) {
                        if (model.getStudent_List() != null && model.getStudent_List().size() > 0) {
                            examList.addAll(model.getList());
                            // The cache write is subscribed without observers, so its result and
                            // any error are dropped.
                            HttpCacheManager.getInstance().save(key, model, "").subscribe();
                            saveStudents(model.getStudent_List(), false);
                            try { // 首次进入时学生到这里才存好
                                sendStudentList();
                            } catch (JSONException | UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                refreshExamList();
            }
        });
    }

    /**
     * Rebuilds the in-memory roster, skipping entries whose sequence number is "00". When flag is
     * false the class's database rows are deleted and replaced by the new list. The badge is
     * updated either way and shows 0 when the input list is empty.
     */
    private void saveStudents(List<YueJuanListModel.StudentListBean> studentsList, boolean flag) {
        // Clears in place when the list has entries and otherwise creates a new one, which also
        // covers a null left by sendStudentList's query.
        if (students != null && students.size() > 0) {
            students.clear();
        } else {
            students = new ArrayList<>();
        }

        if (studentsList != null && studentsList.size() > 0) {
            for (YueJuanListModel.StudentListBean bean : studentsList) {
                // "00".equals(...) stays false for a null sequence number, so such students are
                // kept.
                if (!"00".equals(bean.getSequence_no())) {
                    SchoolStudentDbModel model = new SchoolStudentDbModel();
                    model.setClass_id(classId);
                    model.setDevice_sn(bean.getDevice_sn());
                    model.setSequence_no(bean.getSequence_no());
                    model.setUser_id(bean.getUser_id());
                    model.setName(bean.getName());
                    model.setStudent_id(bean.getId());
                    students.add(model);
                }
            }
            // Rows of this class are deleted before the save, so students who left the class do
            // not remain in the database.
            if (!flag) {
                List<SchoolStudentDbModel> dbModels = DbUtil.getSchoolStudentService().queryBuilder().where(
                        SchoolStudentDbModelDao.Properties.Class_id.eq(classId)
                ).build().list();
                if (dbModels != null && !dbModels.isEmpty()) {
                    DbUtil.getSchoolStudentService().delete(dbModels);
                }
                DbUtil.getSchoolStudentService().saveOrUpdate(students);
            }
        }
        updateStudentCount();
    }

    /**
     * Swaps the arrow drawable of the grade (type 1) or class indicator: rotate_ic_drop_down while
     * the popup is open, ic_arrow_drop_down_red when it is closed.
     */
    private void setArrowIcon(boolean open, int type) {
        if (open) {
            if (type == 1) {
                leftBottomIndicator.setBackgroundResource(R.drawable.rotate_ic_drop_down);
            } else {
                rightBottomIndicator.setBackgroundResource(R.drawable.rotate_ic_drop_down);
            }
        } else {
            if (type == 1) {
                leftBottomIndicator.setBackgroundResource(R.drawable.ic_arrow_drop_down_red);
            } else {
                rightBottomIndicator.setBackgroundResource(R.drawable.ic_arrow_drop_down_red);
            }
        }
    }

    /**
     * Delivered on the main thread; code 204 reloads rates and redraws the questions, and every
     * other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEventBus(ResultBundle event) {
        switch (event.getCode()) {
            case 204:
                refreshCollectRates();
                refreshQuestionAdapter();
                break;
            default:
                break;
        }
    }

    /**
     * Loads collected-answer rows for the selected exam, matched on class, course, press, book,
     * module 13, examId and Utils.resolveDateParam(13), then in the same io chain writes each
     * item's rate and calls QuestionConverter.fromYueJuan. The adapter is notified only in
     * onComplete on the main thread, errors show a toast, and the chain is bound until DESTROY.
     */
    private void refreshCollectRates() {
        Observable.create(new ObservableOnSubscribe<List<QuestionCollectModel>>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<List<QuestionCollectModel>> e) throws Exception {
                try {
                    List<QuestionCollectModel> collectList = DbUtil.getQuestionCollectService().queryBuilder()
                            .where(QuestionCollectModelDao.Properties.Class_id.eq(classId))
                            .where(QuestionCollectModelDao.Properties.Course_id.eq(courseId))
                            .where(QuestionCollectModelDao.Properties.Press_id.eq(pressId))
                            .where(QuestionCollectModelDao.Properties.Book_id.eq(bookId))
                            .where(QuestionCollectModelDao.Properties.Module_id.eq(13))
                            .where(QuestionCollectModelDao.Properties.Ketang_uuid.eq(examId))
                            .where(QuestionCollectModelDao.Properties.Create_time.eq(Utils.resolveDateParam(13)))
                            .build().list();
                    e.onNext(collectList);
                    e.onComplete();
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).flatMap(new io.reactivex.functions.Function<List<QuestionCollectModel>, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(@NonNull final List<QuestionCollectModel> collectModels) throws Exception {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(io.reactivex.ObservableEmitter<String> e) throws Exception {
                        try {
                            // With no groups nothing is rated, but the converter still runs and
                            // completion still redraws.
                            if (itemList == null || itemList.size() == 0) {
                            } else {
                                for (int i = 0; i < itemList.size(); i++) {
                                    for (int j = 0; j < itemList.get(i).getItem_list().size(); j++) {
                                        String uuid = itemList.get(i).getItem_list().get(j).getItem_id() + "";
                                        // Each item's rate is looked up by its id as text; items
                                        // without a record get "".
                                        String rightRate = findRightRate(collectModels, uuid);
                                        itemList.get(i).getItem_list().get(j).setRate(rightRate);
                                    }
                                }
                            }
                            QuestionConverter.fromYueJuan(itemList);
                            e.onNext("success");
                            e.onComplete();
                        } catch (Exception ex) {
                            e.onError(ex);
                        }
                    }
                });
            }
        }).compose(YueJuanActivity.this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String value) {
                logJson(value);
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                showToast(e.getMessage());
            }

            @Override
            public void onComplete() {
                // rightAdapter is null when this runs before refreshQuestionAdapter has built it,
                // hence the check.
                if (rightAdapter != null) {
                    rightAdapter.notifyDataSetChanged();
                }
                dismissProgressDialog();
            }

            private void logJson(String value) {
                LogUtil.logVerbose("json " + value);
            }
        });
    }

    /**
     * 查找正确率
     */
    private String findRightRate(List<QuestionCollectModel> collectModels, String uuid) {
        // No records means every item gets an empty rate, which hides its rate row.
        if (collectModels == null || collectModels.isEmpty()) {
            return "";
        }
        // Linear search; the first record whose uuid equals the item id text wins.
        for (int i = 0; i < collectModels.size(); i++) {
            String zhengquelv = collectModels.get(i).getUuid();
            if (zhengquelv.equals(uuid)) {
                return collectModels.get(i).getRight_rate();
            }
        }

        return "";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering after super.onDestroy stops later 204 events from reaching this finished
        // activity.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);

    }
}
