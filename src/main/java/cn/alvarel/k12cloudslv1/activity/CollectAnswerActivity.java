/*
 * Runs one answer-collection session for a class. It loads the class roster, starts collection
 * over the socket, and receives per-student answer messages one at a time through onSocketMessage
 * or in bulk through handleBatchAnswers. Each student's answers are graded and stored per question
 * in the local database on an IO thread, and a tag grid of names is refreshed afterwards.
 * collectState goes from 0 to 1 when startCollect succeeds, to 2 on the first press of the
 * re-collect button, and to 3 once ending is confirmed; only states 1 and 2 accept socket answers,
 * and batches are accepted only in state 2. Ending computes per-question accuracy, writes it back
 * to the question records, and either opens the statistics screen or first shows a dialog of
 * abnormal submissions. For every module except 12, a HTML answer sheet is also built, formatted
 * asynchronously into SessionCache.cachedKey, and can be projected and driven with commands 1, 2
 * and 3 over the socket.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseSocketActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.questioncollect.QuestionCollectModel;
import cn.alvarel.k12cloudslv1.db.questioncollect.QuestionCollectModelDao;
import cn.alvarel.k12cloudslv1.db.school_student.SchoolStudentDbModel;
import cn.alvarel.k12cloudslv1.db.school_student.SchoolStudentDbModelDao;
import cn.alvarel.k12cloudslv1.db.student.StudentDbModel;
import cn.alvarel.k12cloudslv1.db.student.StudentModelDao;
import cn.alvarel.k12cloudslv1.db.studentanswer.StudentAnswerModel;
import cn.alvarel.k12cloudslv1.db.studentanswer.StudentAnswerModelDao;
import cn.alvarel.k12cloudslv1.event.ResultBundle;
import cn.alvarel.k12cloudslv1.fragment.BindMachineFragment;
import cn.alvarel.k12cloudslv1.fragment.CollectErrorAnswerFragment;
import cn.alvarel.k12cloudslv1.response.CollectNameModel;
import cn.alvarel.k12cloudslv1.response.DaAnModel;
import cn.alvarel.k12cloudslv1.response.NewPadToServerModel;
import cn.alvarel.k12cloudslv1.response.QuesionTypeModel;
import cn.alvarel.k12cloudslv1.response.ServerToPadModel;
import cn.alvarel.k12cloudslv1.response.YiChangNameModel;
import cn.alvarel.k12cloudslv1.socketsender.MessageSplitter;
import cn.alvarel.k12cloudslv1.socketsender.SocketChunkSender;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.utils.BindCacheManager;
import cn.alvarel.k12cloudslv1.utils.DisplayUtil;
import cn.alvarel.k12cloudslv1.utils.ExplainDataSaver;
import cn.alvarel.k12cloudslv1.utils.HtmlFormatter;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.SessionCache;
import cn.alvarel.k12cloudslv1.utils.SharedPrefUtils;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.widget.IconTextView;
import cn.alvarel.k12cloudslv1.widget.flowlayout.FlowLayout;
import cn.alvarel.k12cloudslv1.widget.flowlayout.TagAdapter;
import cn.alvarel.k12cloudslv1.widget.flowlayout.TagFlowLayout;

import com.google.gson.reflect.TypeToken;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_collect_answer)
public class CollectAnswerActivity extends BaseSocketActivity implements View.OnClickListener {
    /**
     * Question-type codes compared with QuesionTypeModel.getType(). Type 0 is also handled, as its
     * own section in buildAnswerHtml, but has no constant here. For XZ and PD the stored key has
     * its commas removed before it is compared.
     */
    private static final int TK = 3;
    private static final int XZ = 1;
    private static final int PD = 2;
    private static final int JD = 4;
    private static final int BD = 5;
    /**
     * Set in onCreate to the most recently created instance and returned by getInstance, so code
     * outside the activity can reach it, for example to call handleBatchAnswers.
     */
    public static CollectAnswerActivity collectActivity;

    /**
     * One entry per roster student, in roster order, built by loadStudents. It backs the tag grid
     * adapter, and TagClickListener's position indexes into it.
     */
    private List<CollectNameModel> collectNames = new ArrayList<>();

    @ViewById(R.id.rlvCollect)
    TagFlowLayout collectTagLayout;
    @ViewById(R.id.normal_topbar_back)
    IconTextView backButton;
    @ViewById(R.id.normal_topbar_title)
    TextView titleView;
    @ViewById(R.id.tvCollect)
    TextView collectButton;
    @ViewById(R.id.tvCollectAgain)
    TextView collectAgainButton;
    @ViewById(R.id.rl_remind)
    RelativeLayout remindLayout;

    private String ketangName;
    private int classId;
    private int moduleId;
    private int courseId;
    private int pressId;
    private int bookId;
    /**
     * The "1" default is overwritten in readExtras by the ketang_uuid extra, which
     * Bundle.getString returns as null when absent. The value is part of every answer and
     * statistics query key.
     */
    private String ketangUuid = "1";
    private String paperName;
    /**
     * Computed once in initViews from moduleId. It is part of the key of every stored answer and
     * every statistics query, so all rows of one session share it and rows from another createTime
     * are never mixed in.
     */
    private String sendBody;
    private String createTime;
    /**
     * Roster looked up by sequence number. It stays null until loadStudents runs, and every lookup
     * helper treats null or empty as "not found".
     */
    private List<StudentDbModel> students;
    /**
     * Paper structure. Index i must line up with index i of ServerToPadModel.getAnswers() in
     * saveStudentAnswers, and with the question order used by sendStartCmd.
     */
    private List<QuesionTypeModel> questionTypes;

    /**
     * 0 means idle, 1 means collecting after startCollect, 2 means collecting after the re-collect
     * button, and 3 means ended. It gates onSocketMessage, handleBatchAnswers, refreshCollectUi's
     * button text and TagClickListener.
     */
    private int collectState = 0;
    /**
     * Keyed by the sending device's SNumber, so a later abnormal message from the same device
     * replaces the earlier entry. It is passed to the error dialog when the session ends.
     */
    private Map<String, YiChangNameModel> abnormalModels = new HashMap<>();
    /**
     * Starts as the whole roster. Students are removed as their answers arrive and added back when
     * a duplicate claim on their number is seen, so the error dialog can list them as not
     * collected.
     */
    private List<StudentDbModel> pendingStudents = new ArrayList<>();
    /**
     * Sequence numbers whose answers have already been stored. A number in this list is never
     * saved again from a socket message; later claims are either ignored or recorded as abnormal.
     */
    private List<String> collectedNumbers = new ArrayList<>();
    /**
     * cmd "3" messages that were accepted for a number. When a later message claims the same
     * number, every accepted message for it is turned into an abnormal entry as well.
     */
    private List<ServerToPadModel> repeatedAnswers = new ArrayList<>();

    /**
     * True until the re-collect button is pressed once. The first press sends the start and cancel
     * commands without asking; later presses ask for confirmation first.
     */
    private boolean firstCollect = true;
    /**
     * Filled by saveAllAnswers, one AnswerStat per question per run, and read by sendStatistics.
     * The list is appended to, not cleared, so each run of saveAllAnswers adds to it, and that run
     * can happen in both endCollectAndCheck and submitAbnormal.
     */
    private List<AnswerStat> accuracyList = new ArrayList<>();
    private boolean toupingRequested;

    /**
     * Accumulates the answer-sheet HTML across buildAnswerHtml calls. It is replaced with a fresh
     * builder only when projection is switched off.
     */
    private StringBuilder htmlBuilder = new StringBuilder();
    private boolean projecting = false;
    private PopupWindow pagePopup;

    /**
     * Defaults that readExtras overwrites from saved preferences. designWidth ends up in dp and is
     * converted back to px in generateAnswerImage for its threshold checks; layoutScale and
     * textScale are chosen there.
     */
    private int designWidth = 1920;
    private int designHeight = 2080;
    private double layoutScale;
    private double textScale;


    /**
     * One flag per answer-sheet section. Each flag lets buildAnswerHtml write that section's
     * heading and table opening only once, and all of them are reset when projection is switched
     * off.
     */
    private boolean objectiveHeaderPending = true;
    private boolean choiceHeaderPending = true;
    private boolean judgeHeaderPending = true;
    private boolean fillHeaderPending = true;
    private boolean solveHeaderPending = true;
    private boolean essayHeaderPending = true;
    /**
     * Scratch object reused by buildAnswerHtml's grouping passes. Each pass creates a fresh
     * instance before adding it to answerList.
     */
    private DaAnModel currentAnswer;

    /**
     * Answers regrouped by section type in the order buildAnswerHtml emits them. The list is
     * cleared when projection is switched off.
     */
    private ArrayList<DaAnModel> answerList = new ArrayList<>();
    /**
     * Incremented each time buildAnswerHtml opens a section. The section numerals themselves are
     * fixed per type and are not derived from this count.
     */
    private int questionCount;
    private int screenWidth;


    public static CollectAnswerActivity getInstance() {
        return collectActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Publishes this instance before the annotation-driven hooks that read extras and bind
        // views run.
        super.onCreate(savedInstanceState);
        collectActivity = this;
    }

    /**
     * Every getExtras() call assumes the intent carries extras; if it carries none, the first
     * access throws. Missing int keys read as 0.
     */
    @AfterExtras
    void readExtras() {
        ketangName = getIntent().getExtras().getString("ketang_name");
        classId = getIntent().getExtras().getInt("class_id");
        moduleId = getIntent().getExtras().getInt("module_id");
        courseId = getIntent().getExtras().getInt("course_id");
        pressId = getIntent().getExtras().getInt("press_id");
        bookId = getIntent().getExtras().getInt("book_id");
        paperName = getIntent().getExtras().getString("cmd_name");
        ketangUuid = getIntent().getExtras().getString("ketang_uuid");
        sendBody = getIntent().getExtras().getString("send_body_string");
        // Module 12 reads its paper from a separate cache key. The cast is unchecked, and
        // questionTypes is null if nothing was cached under that key.
        if (moduleId == 12) {
            questionTypes = (List<QuesionTypeModel>) SessionCache.loadValue(this, "multi_question_key_2");
        } else {
            questionTypes = (List<QuesionTypeModel>) SessionCache.loadValue(this, "multi_question_key_1");
        }
        // The stored pixel width, or 0 when the preference is missing, is converted to dp here.
        // generateAnswerImage then converts it back to px before comparing it with 1920 and 1600.
        designWidth = SharedPrefUtils.getInt(this, "screen_width", 0);
        designHeight = SharedPrefUtils.getInt(this, "screen_height", 0);
        designWidth = DisplayUtil.pxToDp(this, designWidth);
    }

    /**
     * Runs after view injection and after readExtras, so paperName, moduleId and questionTypes are
     * already set. createTime is fixed here before any answer can be saved, and the answer sheet
     * is generated before the roster loads.
     */
    @AfterViews
    void initViews() {
        if (moduleId == 1)
            EventBus.getDefault().post(new ResultBundle(6));

        backButton.setVisibility(View.VISIBLE);

        titleView.setText(paperName);
        titleView.setVisibility(View.VISIBLE);
        titleView.setTextColor(ContextCompat.getColor(this, R.color._ff3b30));

        // Must be set before saveStudentAnswers or any statistics query runs, because it is part
        // of every key they use.
        createTime = Utils.resolveDateParam(moduleId);


        // Module 12 gets no answer sheet, and refreshCollectUi likewise skips the projection popup
        // for it.
        if (moduleId != 12) {
            generateAnswerImage();
        }

        loadStudents();

    }


    /**
     * Only frames whose command type is "14" are handled, and only while collecting. In state 0 or
     * 3 incoming answers are dropped without parsing. A cmd of "99" only shows a toast; every
     * other cmd goes to handleAnswer as a live, non-batch message.
     */
    @Override
    protected void onSocketMessage(SocketHead head, String message) {
        if (!head.getCommdType().equals("14")) return;

        if (collectState == 2 || collectState == 1) {
            ServerToPadModel model = Utils.getGson().fromJson(message, ServerToPadModel.class);
            if (model.getCmd().equals("99")) {
                showToast("答题器不支持该套试题");
            } else {
                handleAnswer(model, false);
            }
        }
    }

    /**
     * Accepts a JSON array of answer messages and processes it only in state 2. Empty or null
     * JSON, or an empty parsed list, does nothing. Each element goes through handleAnswer with
     * isBatch true, so duplicate claims inside a batch are not turned into abnormal entries.
     */
    public void handleBatchAnswers(String json) {
        if (!TextUtils.isEmpty(json) && collectState == 2) {
            // A TypeToken is needed because List<ServerToPadModel> loses its element type at
            // runtime, and Gson needs the full generic type to build the elements.
            Type listType = new TypeToken<List<ServerToPadModel>>() {
            }.getType();
            List<ServerToPadModel> list = Utils.getGson().fromJson(json, listType);
            if (list == null || list.isEmpty()) return;
            for (ServerToPadModel model : list) {
                handleAnswer(model, true);
            }
        }
    }

    /**
     * cmd "2" identifies the student by SNumber, and the first message per number wins while later
     * ones are ignored. cmd "3" carries an ONumber; when it differs from SNumber, that ONumber is
     * the number being answered for. For example, SNumber "05" with ONumber "12" stores the
     * answers under "12", and the device "05" is kept as user_id. Any other cmd value is ignored.
     */
    private void handleAnswer(ServerToPadModel model, boolean isBatch) {
        if (model.getCmd().equals("2")) {
            String stuId = model.getSNumber();
            if (!collectedNumbers.contains(stuId)) {
                // findStudent returns null for a number not on the roster, and removing null from
                // the list then changes nothing.
                pendingStudents.remove(findStudent(stuId));
                collectedNumbers.add(stuId);
                // Marks the matching tag as collected so the grid and the collected count reflect
                // it after saveAndRefresh refreshes the UI.
                for (CollectNameModel c : collectNames) {
                    if (c.getStuId().equals(stuId)) {
                        c.setCollected(true);
                        break;
                    }
                }
                //子线程保存并刷新
                saveAndRefresh(model, stuId);
            }

        } else if (model.getCmd().equals("3")) {
            // cmd "3" messages with an empty ONumber are dropped entirely.
            if (!TextUtils.isEmpty(model.getONumber())) {
                String stuId;
                if (model.getSNumber().equals(model.getONumber())) {
                    stuId = model.getSNumber();
                } else {
                    stuId = model.getONumber();
                }
                // Only roster numbers are stored directly. Unknown numbers become abnormal entries
                // and are saved only if confirmed in the error dialog.
                if (isRegisteredStudent(stuId)) {
                    if (!collectedNumbers.contains(stuId)) {
                        // Keeping the accepted message lets a later duplicate flag both claims on
                        // the same number.
                        repeatedAnswers.add(model);
                        pendingStudents.remove(findStudent(stuId));
                        collectedNumbers.add(stuId);
                        for (CollectNameModel c : collectNames) {
                            if (c.getStuId().equals(stuId)) {
                                c.setCollected(true);
                                break;
                            }
                        }
                        //子线程保存并刷新
                        saveAndRefresh(model, stuId);
                    } else {
                        // Live duplicates become abnormal entries; duplicates arriving in a batch
                        // are silently skipped.
                        if (!isBatch) {
                            YiChangNameModel ycModel = new YiChangNameModel();
                            ycModel.setNumber(stuId);
                            ycModel.setBei_pi_gai_ren(getStudentName(model.getONumber()));
                            ycModel.setPi_gai_ren(getStudentName(model.getSNumber()));
                            ycModel.setReson("重复学号");
                            ycModel.setPadMode(model);
                            ycModel.setBeforeNumber(stuId);

                            // Keyed by the device that sent this message, so the earlier accepted
                            // claim, keyed by its own device, can sit alongside it.
                            abnormalModels.put(model.getSNumber(), ycModel);
                            // The student goes back into pendingStudents so the dialog shows them
                            // as not collected. isNotPending stops them being added twice when
                            // more duplicates follow.
                            if (isNotPending(stuId)) {
                                pendingStudents.add(findStudent(stuId));
                            }

                            // Every accepted message for this number also becomes an abnormal
                            // entry. For example, if device A claims "12" and is accepted, and
                            // device B then claims "12", the map ends up holding entries keyed by
                            // both A's and B's SNumber, each with the duplicate-number reason.
                            for (int i = 0; i < repeatedAnswers.size(); i++) {
                                if (repeatedAnswers.get(i).getONumber().equals(stuId)) {
                                    YiChangNameModel model2 = new YiChangNameModel();
                                    model2.setNumber(stuId);
                                    model2.setBei_pi_gai_ren(getStudentName(repeatedAnswers.get(i).getONumber()));
                                    model2.setPi_gai_ren(getStudentName(repeatedAnswers.get(i).getSNumber()));
                                    model2.setReson("重复学号");
                                    model2.setBeforeNumber(stuId);
                                    model2.setPadMode(repeatedAnswers.get(i));
                                    abnormalModels.put(repeatedAnswers.get(i).getSNumber(), model2);
                                }
                            }
                        }
                    }
                } else {
                    //不能在名单中查找到学生信息
                    YiChangNameModel ycModel = new YiChangNameModel();
                    // The number is not on the roster, so the claimed student's name is shown as
                    // "--" and the sender's name comes from its SNumber. Nothing is saved or
                    // marked collected for it at this point.
                    ycModel.setNumber(stuId);
                    ycModel.setBeforeNumber(stuId);
                    ycModel.setBei_pi_gai_ren("--");
                    ycModel.setPi_gai_ren(getStudentName(model.getSNumber()));
                    ycModel.setReson("学号不存在");
                    ycModel.setPadMode(model);
                    abnormalModels.put(model.getSNumber(), ycModel);
                }
            }
        }
    }

    /**
     * Linear scan by sequence number. It returns true for an empty list, and also when the number
     * is simply not present in it.
     */
    private boolean isNotPending(String number) {
        if (pendingStudents == null || pendingStudents.isEmpty())
            return true;
        else {
            for (StudentDbModel s : pendingStudents)
                if (s.getSequence_no().equals(number))
                    return false;
            return true;
        }
    }

    /**
     * saveStudentAnswers runs on an IO thread and refreshCollectUi runs afterwards on the main
     * thread, because the grid and button may only be touched there. This method returns as soon
     * as the chain is subscribed, so the database work is serialised by saveStudentAnswers itself
     * being synchronized. Any exception thrown while saving, such as a failed number parse, ends
     * up as a toast of its message.
     */
    private synchronized void saveAndRefresh(final ServerToPadModel model, final String stuId) {
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) throws Exception {
                try {
                    saveStudentAnswers(model, stuId);
                    emitter.onSuccess("success");
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(String s) {
                        refreshCollectUi();
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(e.getMessage());
                    }
                });

    }

    /**
     * Linear match on sequence number. A null or empty roster counts as "not registered".
     */
    public boolean isRegisteredStudent(String number) {
        if (students == null || students.size() == 0)
            return false;

        for (int i = 0; i < students.size(); i++) {
            if (students.get(i).getSequence_no().equals(number))
                return true;
        }
        return false;
    }

    /**
     * Returns "--" when the roster is missing or has no matching sequence number.
     */
    private String getStudentName(String stuId) {
        String name = "--";
        if (students == null || students.size() == 0)
            return name;

        for (StudentDbModel s : students) {
            if (s.getSequence_no().equals(stuId))
                return s.getName();
        }
        return name;
    }

    /**
     * Returns null when no roster entry matches. Callers pass the result straight to List.remove
     * or List.add.
     */
    private StudentDbModel findStudent(String studentId) {
        if (students == null || students.size() == 0)
            return null;

        for (StudentDbModel s : students) {
            if (s.getSequence_no().equals(studentId))
                return s;
        }
        return null;
    }

    /**
     * Writes one row per answered question. For each index i it deletes any existing rows for the
     * same question, class, module, book, press, course, classroom, createTime and sequence
     * number, then builds a replacement, so a re-delivered or confirmed submission overwrites the
     * earlier one. model.getAnswers() must not be longer than questionTypes, or get(i) throws. All
     * new rows are saved together at the end.
     */
    private synchronized void saveStudentAnswers(final ServerToPadModel model, String stuId) {
        final List<StudentAnswerModel> answers = new ArrayList<>();

        for (int i = 0; i < model.getAnswers().size(); ++i) {
            List<StudentAnswerModel> oldList = DbUtil.getStudentAnswerService().queryBuilder()
                    .where(StudentAnswerModelDao.Properties.Uuid.eq(questionTypes.get(i).getUuid()))
                    .where(StudentAnswerModelDao.Properties.Class_id.eq(classId))
                    .where(StudentAnswerModelDao.Properties.Module_id.eq(moduleId))
                    .where(StudentAnswerModelDao.Properties.Book_id.eq(bookId))
                    .where(StudentAnswerModelDao.Properties.Press_id.eq(pressId))
                    .where(StudentAnswerModelDao.Properties.Course_id.eq(courseId))
                    .where(StudentAnswerModelDao.Properties.Ketang_uuid.eq(ketangUuid))
                    .where(StudentAnswerModelDao.Properties.Create_time.eq(createTime))
                    .where(StudentAnswerModelDao.Properties.Sequence_no.eq(stuId)).build().list();
            if (oldList != null && oldList.size() != 0)
                DbUtil.getStudentAnswerService().delete(oldList);


            StudentAnswerModel answer = new StudentAnswerModel();
            answer.setClass_id(classId);
            // student_id comes from the roster and is "" for a number not on it. user_id is the
            // sending device's SNumber, which differs from stuId when a cmd "3" message answers
            // for another number.
            answer.setStudent_id(getStudentId(stuId));
            answer.setCreate_time(createTime);
            answer.setUser_id(model.getSNumber());
            answer.setUuid(questionTypes.get(i).getUuid());
            answer.setModule_id(moduleId);
            answer.setPress_id(pressId);
            answer.setBook_id(bookId);
            answer.setCourse_id(courseId);
            answer.setKetang_uuid(ketangUuid);
            answer.setSequence_no(stuId);

            // The score stays "" unless one of the scoring branches sets it.
            String score = "";
            // Commas are stripped from the student's answer, so "A,C" becomes "AC". The key is
            // stripped the same way for XZ and PD only; other types keep their stored key as it
            // is.
            String stuAnswer = model.getAnswers().get(i).getAnswer().replace(",", "");
            String daan;
            if (questionTypes.get(i).getType() == XZ || questionTypes.get(i).getType() == PD) {
                daan = questionTypes.get(i).getAnswer().replace(",", "");
            } else
                daan = questionTypes.get(i).getAnswer();


            int result = 0;
            // In scoring modules a score string and right flag are derived per type. In every
            // other module only a right flag is set and the score stays "".
            if (needsScoring()) {
                if (questionTypes.get(i).getType() == XZ) {
                    // A key longer than one character after comma removal is treated as multiple
                    // choice and compared by compareAnswer rather than by exact match.
                    if (daan.length() > 1) {
                        //多选
                        if (TextUtils.isEmpty(stuAnswer)) {
                            result = 0;
                            score = "0.0";
                        } else if (compareAnswer(daan, stuAnswer) == 0) {
                            //全对
                            score = questionTypes.get(i).getScore();
                            result = 1;
                        } else if (compareAnswer(daan, stuAnswer) == 1) {
                            //缺选，不能得满分

                            score = questionTypes.get(i).getMissingScore();
                            // A partial selection earns the missing-choice score as stored, not
                            // passed through formatScore. It counts as right only when that score
                            // is at least half the full score. For example, with a full score of
                            // 4, a missing score of 2 gives result 1, while 1 leaves result 0. If
                            // either string is empty, the result stays 0 without parsing.
                            if (TextUtils.isEmpty(questionTypes.get(i).getMissingScore()) || TextUtils.isEmpty(questionTypes.get(i).getScore())) {
                                result = 0;
                            }else if (Float.parseFloat(questionTypes.get(i).getMissingScore()) >= Float.parseFloat(questionTypes.get(i).getScore()) * 0.5) {
                                result = 1;
                            }


                        } else {
                            //错选
                            result = 0;
                            score = "0.0";
                        }


                    } else {
                        // Single choice needs an exact match of the stripped strings, for example
                        // "B" against "B".
                        result = stuAnswer.equals(daan) ? 1 : 0;
                        score = result == 1 ? formatScore(questionTypes.get(i).getScore()) : "0.0";
                    }
                } else if (questionTypes.get(i).getType() == PD) {
                    // The int returned by Utils.compareChoice is stored directly as the right
                    // flag, and full marks are given only when it equals 1.
                    result = Utils.compareChoice(stuAnswer, daan);
                    score = result == 1 ? formatScore(questionTypes.get(i).getScore()) : "0.0";
                }

                else if (stuAnswer.equals("Y")) {
                    result = 1;
                    score = formatScore(questionTypes.get(i).getScore());
                } else if (stuAnswer.equals("N")) {
                    result = 0;
                    score = "0.0";
                } else {
                    // A numeric entry is capped at the full score. With a full score of 5, "3"
                    // stores result 0 and score "3.0", "7" stores result 1 and score "5.0", and
                    // "0" stores result 0 and score "0". Non-numeric text makes Float.parseFloat
                    // throw, which aborts the whole save.
                    if (!TextUtils.isEmpty(stuAnswer) && !TextUtils.isEmpty(questionTypes.get(i).getScore())) {
                        float stuScore = Float.parseFloat(stuAnswer);
                        float daScore = Float.parseFloat(questionTypes.get(i).getScore());

                        if (stuScore == 0) {
                            result = 0;
                            score = "0";
                        } else if (stuScore == daScore) {
                            result = 1;
                            score = String.valueOf(daScore);
                        } else if (stuScore > daScore) {
                            result = 1;
                            score = String.valueOf(daScore);
                        } else {
                            result = 0;
                            score = String.valueOf(stuScore);
                        }


                    } else {
                        //作答或分值为空
                        result = 0;
                        score = "0.0";
                    }

                }

            } else {
                // In module 12 every answer is marked right with no score, and the stored answer
                // is the comma-stripped text.
                if (moduleId == 12) {
                    result = 1;
                    score = "";
                    stuAnswer = model.getAnswers().get(i).getAnswer().replace(",", "");

                } else {
                    // Outside module 12 and the scoring modules, "0" means no answer: it is stored
                    // as an empty answer with right 0.
                    if (stuAnswer.equals("0")) {
                        stuAnswer = "";
                        result = 0;
                    } else {
                        if (questionTypes.get(i).getType() == XZ) {
                            result = stuAnswer.equals(daan) ? 1 : 0;
                        } else if (questionTypes.get(i).getType() == PD) {
                            result = Utils.compareChoice(stuAnswer, daan);
                        } else {
                            result = stuAnswer.equals("Y") ? 1 : 0;
                        }
                    }
                }
            }

            // Statistics queries skip rows whose right flag is 2; every branch here stores 0, 1 or
            // compareChoice's value.
            answer.setRight(result);
            answer.setScore(score);
            answer.setStu_answer(stuAnswer);


            answers.add(answer);

        }

        // One batch write for all questions of this student, after the old rows have been deleted
        // one question at a time.
        DbUtil.getStudentAnswerService().saveOrUpdate(answers);

    }


    /**
     * Only modules 11, 6, 8 and 13 derive a score per answer. All other modules store just a right
     * flag, and saveAllAnswers picks the matching statistic on the same test.
     */
    private boolean needsScoring() {
        return moduleId == 11 || moduleId == 6 || moduleId == 8 || moduleId == 13;
    }

    /**
     * Counts the student's characters that appear anywhere in the key. For example, key "ABC" with
     * answer "AB" gives match 2, equal to the answer length but below the key length, so it
     * returns 1. Key "ABD" with answer "AC" gives match 1, below the answer length, so it returns
     * 2.
     */
    private int compareAnswer(String daAn, String stuAn) {
        //返回值  0全对,1缺选,2错选

        int match = 0;    //匹配的个数
        for (int i = 0; i < stuAn.length(); i++) {
            String as = String.valueOf(stuAn.charAt(i));
            if (daAn.contains(as))
                match += 1;
        }
        if (match == daAn.length() && match == stuAn.length())
            //全对
            return 0;
        else if (match == stuAn.length() && match < daAn.length())
            //缺选
            return 1;
        else
            //错选
            return 2;
    }

    /**
     * Looks up the roster's student_id for a sequence number and returns it as a string, or ""
     * when the roster is empty or has no match.
     */
    private String getStudentId(String stuId) {
        String id = "";
        if (students == null || students.size() == 0)
            return id;
        for (int i = 0; i < students.size(); i++) {
            if (stuId.equals(students.get(i).getSequence_no()))
                return students.get(i).getStudent_id() + "";
        }
        return id;
    }

    /**
     * Normalises a numeric string through Float, so "5" becomes "5.0" and an empty string becomes
     * "0.0". Non-numeric text throws NumberFormatException.
     */
    private String formatScore(String score) {
        return TextUtils.isEmpty(score) ? "0.0" : Float.parseFloat(score) + "";
    }


    /**
     * Module 13 reads the school-student table and copies each row into a StudentDbModel so the
     * rest of the class works with one type; other modules read the student table directly. Both
     * queries exclude empty sequence numbers. A non-empty roster seeds pendingStudents and
     * collectNames and builds the grid. An empty roster, or any exception, leaves the grid without
     * an adapter, and exceptions are only printed.
     */
    private void loadStudents() {
        try {
            if (moduleId == 13) {
                students = new ArrayList<>();
                List<SchoolStudentDbModel> sstudents = DbUtil.getSchoolStudentService().queryBuilder()
                        .where(SchoolStudentDbModelDao.Properties.Class_id.eq(classId))
                        .where(SchoolStudentDbModelDao.Properties.Sequence_no.notEq(""))
                        .build().list();
                if (sstudents == null || sstudents.isEmpty()) return;
                for (SchoolStudentDbModel s : sstudents) {
                    StudentDbModel sdbm = new StudentDbModel();
                    sdbm.setName(s.getName());
                    sdbm.setClass_id(s.getClass_id());
                    sdbm.setDevice_sn(s.getDevice_sn());
                    sdbm.setSequence_no(s.getSequence_no());
                    sdbm.setUser_id(s.getUser_id());
                    sdbm.setStudent_id(s.getStudent_id());
                    students.add(sdbm);
                }
            } else {
                students = DbUtil.getStudentService().queryBuilder()
                        .where(StudentModelDao.Properties.Class_id.eq(classId))
                        .where(StudentModelDao.Properties.Sequence_no.notEq("")).build().list();
            }

            if (students != null && students.size() > 0) {
                pendingStudents.addAll(students);

                for (int i = 0; i < students.size(); ++i) {
                    collectNames.add(new CollectNameModel()
                            .setStuId(students.get(i).getSequence_no())
                            .setName(students.get(i).getName())
                            .setCollected(false)
                            .setTempBinding(isTempBinding(students.get(i).getSequence_no(), students.get(i).getDevice_sn())));
                }
                refreshCollectUi();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A tag is a temporary binding when the bind cache holds a non-empty device for this number
     * that differs from the roster's device_sn. For example, roster device "X1" with cached device
     * "X2" gives true; no cache entry gives false.
     */
    private boolean isTempBinding(String number, String DeviceSn) {

        if (BindCacheManager.getInstance().getSavedBindMap().isEmpty()) {
            return false;
        } else {
            return !TextUtils.isEmpty(BindCacheManager.getInstance().getSavedBindMap().get(number)) && !BindCacheManager.getInstance().getSavedBindMap().get(number).equals(DeviceSn);
        }

    }

    /**
     * Updates the button text only once collection has started. The grid adapter is created on the
     * first call and only notified on later calls. When every tag is collected, the "all
     * collected" toast is shown on each refresh that finds the count complete.
     */
    private void refreshCollectUi() {
        if (collectState != 0) {
            //开始收取答案和结束时改变文字
            if (countCollected() == 0) {
                collectButton.setText("收取答案");
            } else if (countCollected() == collectNames.size()) {
                collectButton.setText("结束答题" + "(" + countCollected() + "/" + collectNames.size() + ")");
                showToast("全部收取完成");
            } else {
                collectButton.setText("结束答题" + "(" + countCollected() + "/" + collectNames.size() + ")");
            }
        }

        // The adapter reads collectNames, so notifying it is enough to pick up changed collected
        // or binding flags.
        if (collectTagLayout.getAdapter() != null) {
            collectTagLayout.getAdapter().notifyDataChanged();
        } else {
            collectTagLayout.setAdapter(new TagAdapter<CollectNameModel>(collectNames) {
                @Override
                public View getView(FlowLayout parent, int position, CollectNameModel s) {
                    TextView btn = (TextView) LayoutInflater.from(CollectAnswerActivity.this)
                            .inflate(R.layout.item_collect_name, collectTagLayout, false);
                    btn.setText(s.getName());
                    if (s.isCollected()) {
                        btn.setBackgroundColor(ContextCompat.getColor(CollectAnswerActivity.this, R.color._ff3b30));
                    } else
                        btn.setBackgroundColor(ContextCompat.getColor(CollectAnswerActivity.this, R.color._f9f9f9));
                    // Text colour gives a temporary binding priority over the collected state; the
                    // background colour shows the collected state alone.
                    if (s.isTempBinding()) {
                        btn.setTextColor(ContextCompat.getColor(CollectAnswerActivity.this, R.color._007aff));
                    } else if (s.isCollected()) {
                        btn.setTextColor(ContextCompat.getColor(CollectAnswerActivity.this, R.color._ffffff));
                    } else {
                        btn.setTextColor(ContextCompat.getColor(CollectAnswerActivity.this, R.color._4a4a4a));
                    }

                    btn.setOnClickListener(new TagClickListener(position));
                    return btn;
                }
            });

            //只执行一次
            if (moduleId != 12) {
                // The projection popup is anchored to collectTagLayout, so it is shown on that
                // view's first global layout and the listener removes itself so it runs only once.
                collectTagLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        showTouPingPopup();
                        collectTagLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }
    }

    private int countCollected() {
        int count = 0;
        for (int i = 0; i < collectNames.size(); i++) {
            if (collectNames.get(i).isCollected())
                ++count;
        }
        return count;
    }

    /**
     * R.id.close only hides the reminder banner. The collect button toggles between starting and
     * confirming the end depending on collectState.
     */
    @Click({R.id.close, R.id.normal_topbar_back, R.id.tvCollect, R.id.tvCollectAgain})
    void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.normal_topbar_back:
                onBackPressed();
                break;

            case R.id.tvCollect:
                if (collectState == 0)
                    startCollect();
                else
                    confirmEnd();
                break;

            case R.id.tvCollectAgain:
                // The first press sends the start command, switches to state 2 so batches are
                // accepted, then sends the cancel command carrying the paper name. Later presses
                // only send the cancel command, and only after the user confirms.
                if (firstCollect) {
                    sendStartCmd();
                    collectState = 2;
                    sendCancelCmd();
                    firstCollect = false;
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("正在收取答案")
                            .setMessage("是否再次收取？")
                            .setNegativeButton("取消", null)
                            .setCancelable(false)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    sendCancelCmd();
                                }
                            });
                    builder.show();
                }
                break;
            case R.id.close:
                remindLayout.setVisibility(View.GONE);
                break;
            default:
        }
    }

    /**
     * Roster and paper structure are saved on an IO thread while a waiting dialog is shown. Only
     * on success does the state become 1 and the saved body get sent, so answers that arrive
     * earlier are ignored. On failure the state stays 0 and the error message is shown.
     */
    private void startCollect() {

        showWaitingDialog();
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) throws Exception {
                try {
                    ExplainDataSaver.loadStudents(classId, moduleId);
                    //保存试卷结构

                    ExplainDataSaver.saveQuestionTypes(questionTypes, moduleId, bookId, pressId, classId, courseId, ketangUuid);
                    emitter.onSuccess("success");
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(String s) {
                        dismissProgressDialog();
                        collectButton.setText("结束答题" + "(" + countCollected() + "/" + collectNames.size() + ")");
                        collectAgainButton.setVisibility(View.VISIBLE);
                        collectState = 1;
                        sendSavedBody();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        showToast(e.getMessage());
                    }
                });
    }

    /**
     * Setting state 3 first stops any further socket answers from being handled. Module 12 sends
     * the finish command, posts event 408 and closes without computing statistics; every other
     * module goes through endCollectAndCheck.
     */
    private void confirmEnd() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("结束答题")
                .setMessage("结束答题后，学生将无法提交答案。")
                .setNegativeButton("取消", null)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        collectState = 3;
                        if (moduleId == 12) {
                            sendFinishCmd();
                            EventBus.getDefault().post(new ResultBundle(408));
                            finish();
                        } else {
                            endCollectAndCheck();
                        }
                    }
                });
        builder.show();
    }

    /**
     * saveAllAnswers runs on an IO thread, and any exception it throws is replaced by a generic
     * error message. On success the finish command is sent; with no abnormal entries, projection
     * is closed if it is on and the statistics screen opens, otherwise the error dialog is shown.
     */
    private void endCollectAndCheck() {
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) throws Exception {
                try {
                    saveAllAnswers();
                    emitter.onSuccess("success");
                } catch (Exception e) {
                    emitter.onError(new Exception("发生异常"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(String s) {
                        sendFinishCmd();

                        if (abnormalModels == null || abnormalModels.size() == 0) {

                            if (projecting) sendCommand(3);

                            sendCollectEndEvent();
                            openStatistic();


                        } else {
                            showErrorDialog();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(e.getMessage());
                    }
                });
    }

    /**
     * Maps moduleId to the event code posted when collection ends: 1 gives 200, 5 and 10 give 201,
     * 6 and 11 give 202, 9 gives 203, and 13 gives 204. Any other module posts 0.
     */
    private void sendCollectEndEvent() {
        int flag = 0;
        if (moduleId == 1) {
            flag = 200;
        } else if (moduleId == 5 || moduleId == 10) {
            flag = 201;
        } else if (moduleId == 6 || moduleId == 11) {
            flag = 202;
        } else if (moduleId == 9) {
            flag = 203;
        } else if (moduleId == 13) {
            flag = 204;
        }
        EventBus.getDefault().post(new ResultBundle(flag));
    }

    /**
     * The dialog gets a copy of the abnormal entries and the live pendingStudents list. Confirming
     * closes projection if it is on and saves the list the dialog returns. Cancelling goes
     * straight to the end event and the statistics screen, leaving the abnormal answers unsaved.
     */
    private void showErrorDialog() {
        final CollectErrorAnswerFragment fragment = CollectErrorAnswerFragment.newInstance(new ArrayList<>(abnormalModels.values()), pendingStudents);
        fragment.show(getSupportFragmentManager(), "dialog");
        fragment.setListener(new CollectErrorAnswerFragment.OnCollectActionListener() {
            @Override
            public void onConfirm(final List<YiChangNameModel> abnormalList) {
                fragment.dismiss();
                if (projecting) sendCommand(3);
                submitAbnormal(abnormalList);
            }

            @Override
            public void onCancel() {
                sendCollectEndEvent();


                openStatistic();
            }
        });

    }

    /**
     * A non-focusable, touchable popup, so the screen behind it stays usable. Switching on sends
     * the cached sheet and opens the page popup; projecting becomes true even when sendAnswerImage
     * finds no cached sheet and only shows a toast. Switching off sends command 3, dismisses the
     * page popup and resets every field buildAnswerHtml appends to.
     */
    private void showTouPingPopup() {
        // 利用layoutInflater获得View

        View view = getLayoutInflater().inflate(R.layout.tou_ping_layout, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.daan_touping);
        final IconTextView iconView = (IconTextView) view.findViewById(R.id.icon);
        final TextView touPingView = (TextView) view.findViewById(R.id.touping);


        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(false);

        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        // 设置PopupWindow的背景
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        // The x offset is half the screen width minus a tenth of the height, and the y offset is a
        // tenth of the height. For a 1920×1200 screen that is x = 960 − 120 = 840 and y = 120.
        popupWindow.showAtLocation(collectTagLayout, Gravity.BOTTOM, DisplayUtil.getScreenSize(this)[0] / 2 - DisplayUtil.getScreenSize(this)[1] / 10, DisplayUtil.getScreenSize(this)[1] / 10);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (projecting == false) {
                    touPingView.setText("关闭投屏");

                    iconView.setTextColor(getResources().getColor(R.color._ff3b30));
                    touPingView.setTextColor(getResources().getColor(R.color._ff3b30));

                    projecting = true;
                    sendAnswerImage(SessionCache.cachedKey);
                    showPagePopup();
                } else {
                    touPingView.setText("答案投屏");
                    projecting = false;

                    htmlBuilder = new StringBuilder();


                    answerList.clear();

                    questionCount = 0;

                    objectiveHeaderPending = true;
                    choiceHeaderPending = true;
                    judgeHeaderPending = true;
                    fillHeaderPending = true;
                    solveHeaderPending = true;
                    essayHeaderPending = true;

                    iconView.setTextColor(getResources().getColor(R.color._4a4a4a));
                    touPingView.setTextColor(getResources().getColor(R.color._4a4a4a));
                    sendCommand(3);
                    // pagePopup is non-null here, because projecting only becomes true in the
                    // branch that calls showPagePopup.
                    pagePopup.dismiss();
                }

            }
        });

    }

    /**
     * Placed 200 px above the projection popup using the same x offset. The two buttons send
     * commands 1 and 2 through sendCommand.
     */
    private void showPagePopup() {
        View view = getLayoutInflater().inflate(R.layout.fan_ye_pop, null);
        LinearLayout layout_up = (LinearLayout) view.findViewById(R.id.linear_up);
        LinearLayout layout_down = (LinearLayout) view.findViewById(R.id.linear_down);

        pagePopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pagePopup.setFocusable(false);

        pagePopup.setTouchable(true);
        pagePopup.setOutsideTouchable(false);


        pagePopup.showAtLocation(collectTagLayout, Gravity.BOTTOM, DisplayUtil.getScreenSize(this)[0] / 2 - DisplayUtil.getScreenSize(this)[1] / 10, DisplayUtil.getScreenSize(this)[1] / 10 + 200);
        layout_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand(1);
            }
        });
        layout_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand(2);

            }
        });
    }

    /**
     * Projection is closed before anything else, so the close command is sent even if the user
     * then cancels the dialog. Once collection has started, leaving requires confirmation, which
     * posts the end event and sends the finish command; before that, back behaves normally.
     */
    @Override
    public void onBackPressed() {
        if (projecting) sendCommand(3);
        if (collectState != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("放弃收取答案")
                    .setCancelable(false)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendCollectEndEvent();
                            sendFinishCmd();
                            finish();
                        }
                    });
            builder.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Event 3 is posted on every destroy, however the activity was closed.
        EventBus.getDefault().post(new ResultBundle(3));
    }

    /**
     * Scales are picked from the device width and the stored width converted back to px. For
     * example, a 2560 px wide device with a stored 1920 px gives 1.2 and 2.5, while a 1280 px
     * device with a stored 1600 px gives 1.6 and 3.0. The formatted result is cached in
     * SessionCache.cachedKey; on error it is set to "" so sendAnswerImage only shows a toast.
     */
    private void generateAnswerImage() {
        screenWidth = DisplayUtil.getScreenSize(this)[0];
        if (screenWidth > 1500) {
            if (DisplayUtil.dpToPx(this, designWidth) >= 1920) {
                layoutScale = 1.2;
                textScale = 2.5;
            } else if (DisplayUtil.dpToPx(this, designWidth) >= 1600) {
                layoutScale = 1.0;
                textScale = 2.1;
            } else {
                layoutScale = 0.8;
                textScale = 1.8;
            }
        } else {
            if (DisplayUtil.dpToPx(this, designWidth) >= 1920) {
                layoutScale = 2.0;
                textScale = 3.5;
            } else if (DisplayUtil.dpToPx(this, designWidth) >= 1600) {
                layoutScale = 1.6;
                textScale = 3.0;
            } else {
                layoutScale = 1.2;
                textScale = 2.6;
            }
        }
        HtmlFormatter.getInstance().formatHtmlAsync(buildAnswerHtml(), layoutScale, textScale)
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String c) {
                        SessionCache.cachedKey = c;
                    }

                    @Override
                    public void onError(Throwable e) {
                        SessionCache.cachedKey = "";
                        showToast(e.getMessage());
                    }
                });
    }

    /**
     * An empty key means there is nothing to project. Otherwise a cmd 0 JSON carrying the key is
     * handed to MessageSplitter under type "20", rather than to a single SocketChunkSender like
     * sendCommand uses.
     */
    private void sendAnswerImage(String cacheKey) {
        if (TextUtils.isEmpty(cacheKey)) {
            showToast("暂无答案");
            return;
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("cmd", 0);
            obj.put("content", cacheKey);
            obj.put("move", 50);
            String json = obj.toString();
            MessageSplitter.create(json, "20", CollectAnswerActivity.this).split();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a bare command under type "20" with empty content. Command 1 and 2 come from the page
     * popup and 3 closes projection.
     */
    private void sendCommand(int cmd) {
        try {

            JSONObject obj = new JSONObject();
            obj.put("cmd", cmd);
            obj.put("content", "");
            obj.put("move", 50);
            String cmdJson = obj.toString();

            // The header length is the UTF-8 byte count, not the character count, so it matches
            // what is actually sent.
            SocketHead head = new SocketHead("20", 1, cmdJson.getBytes("UTF-8").length, 1);
            SocketChunkSender sender = new SocketChunkSender(this, head, cmdJson);
            sender.send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Six passes regroup the paper by type in the order 0, XZ, PD, TK, JD, BD, keeping paper order
     * within each type; other type codes never reach answerList. The emit loop then writes the
     * title once, a heading per section, floated cells for XZ and PD answers, and table rows
     * showing the analysis for the other four types. Results are appended to htmlBuilder and
     * answerList, so a second call without the reset in showTouPingPopup would repeat content.
     */
    private String buildAnswerHtml() {


        if (questionTypes != null && questionTypes.size() != 0) {

            for (int i = 0; i < questionTypes.size(); i++) {
                if (questionTypes.get(i).getType() == 0) {
                    currentAnswer = new DaAnModel();
                    currentAnswer.setNumber(questionTypes.get(i).getNumber());
                    currentAnswer.setType(questionTypes.get(i).getType());
                    currentAnswer.setAnswer(questionTypes.get(i).getAnswer());
                    currentAnswer.setAnalysis(questionTypes.get(i).getAnalysis());
                    answerList.add(currentAnswer);
                }
            }


            for (int i = 0; i < questionTypes.size(); i++) {
                if (questionTypes.get(i).getType() == XZ) {
                    currentAnswer = new DaAnModel();
                    currentAnswer.setNumber(questionTypes.get(i).getNumber());
                    currentAnswer.setType(questionTypes.get(i).getType());
                    currentAnswer.setAnswer(questionTypes.get(i).getAnswer());
                    currentAnswer.setAnalysis(questionTypes.get(i).getAnalysis());
                    answerList.add(currentAnswer);
                }
            }

            for (int i = 0; i < questionTypes.size(); i++) {
                if (questionTypes.get(i).getType() == PD) {
                    currentAnswer = new DaAnModel();
                    currentAnswer.setNumber(questionTypes.get(i).getNumber());
                    currentAnswer.setType(questionTypes.get(i).getType());
                    currentAnswer.setAnswer(questionTypes.get(i).getAnswer());
                    currentAnswer.setAnalysis(questionTypes.get(i).getAnalysis());
                    answerList.add(currentAnswer);
                }
            }

            for (int i = 0; i < questionTypes.size(); i++) {
                if (questionTypes.get(i).getType() == TK) {
                    currentAnswer = new DaAnModel();
                    currentAnswer.setNumber(questionTypes.get(i).getNumber());
                    currentAnswer.setType(questionTypes.get(i).getType());
                    currentAnswer.setAnswer(questionTypes.get(i).getAnswer());
                    currentAnswer.setAnalysis(questionTypes.get(i).getAnalysis());
                    answerList.add(currentAnswer);
                }
            }

            for (int i = 0; i < questionTypes.size(); i++) {
                if (questionTypes.get(i).getType() == JD) {
                    currentAnswer = new DaAnModel();
                    currentAnswer.setNumber(questionTypes.get(i).getNumber());
                    currentAnswer.setType(questionTypes.get(i).getType());
                    currentAnswer.setAnswer(questionTypes.get(i).getAnswer());
                    currentAnswer.setAnalysis(questionTypes.get(i).getAnalysis());
                    answerList.add(currentAnswer);
                }
            }

            for (int i = 0; i < questionTypes.size(); i++) {
                if (questionTypes.get(i).getType() == BD) {
                    currentAnswer = new DaAnModel();
                    currentAnswer.setNumber(questionTypes.get(i).getNumber());
                    currentAnswer.setType(questionTypes.get(i).getType());
                    currentAnswer.setAnswer(questionTypes.get(i).getAnswer());
                    currentAnswer.setAnalysis(questionTypes.get(i).getAnalysis());
                    answerList.add(currentAnswer);
                }
            }


            for (int i = 0; i < answerList.size(); i++) {
                Log.i("ccc", "getFileName: " + i);

                //第一题的时候，添加测试标题
                if (i == 0) {
                    // Written only for the first answer, so an empty answerList produces an empty
                    // string.
                    htmlBuilder.append("<div style='font-size:75px;text-align:center;'>" + "\"" + paperName + "\"答题参考答案" + "</div>");
                }

                if (answerList.get(i).getType() == 0) {

                    if (objectiveHeaderPending) {
                        questionCount++;
                        // Section numerals are fixed per type, so type 0 and TK both use the
                        // numeral for 3.
                        htmlBuilder.append("<div style='margin-top:10px;font-size:60px;'>" + chineseNumeral(3) + "、" + "主观题" + "</div>");
                        htmlBuilder.append("<div style='margin-left: 10px;min-height:50px;margin-bottom:30px;'>");
                        htmlBuilder.append("<table style='font-size:55px;'>");
                        htmlBuilder.append("<tbody>");
                        objectiveHeaderPending = false;
                    }
                    htmlBuilder.append("<tr>");
                    htmlBuilder.append("<td style='width:100px;vertical-align: top;'>" + answerList.get(i).getNumber() + "." + "</td>");
                    htmlBuilder.append("<td>" + formatAnswerMark(answerList.get(i).getAnalysis()) + "</td>");
                    htmlBuilder.append("</tr>");
                    htmlBuilder.append("<tr style='height:30px;'></tr>");
                    // Closes the table when this is the last answer or the next one has a
                    // different type. The short-circuit stops get(i + 1) from being evaluated on
                    // the last item.
                    if ((i == answerList.size() - 1) || (answerList.get(i + 1).getType() != 0)) {
                        htmlBuilder.append("</tbody>");
                        htmlBuilder.append("</table>");
                        htmlBuilder.append("</div>");
                        htmlBuilder.append("<div></div>");
                    }
                }


                else if (answerList.get(i).getType() == XZ) {
                    if (choiceHeaderPending) {
                        questionCount++;
                        htmlBuilder.append("<div style='text-align:left;'>" + chineseNumeral(1) + "、" + "选择题" + "</div>");
                        choiceHeaderPending = false;
                    }


                    // Floated fixed-width cells lay choice answers out side by side. The
                    // clear:both div written before the next heading ends the floats.
                    htmlBuilder.append("<div style='width: 350px; float: left;font-size:70px;display:inline-block;'>" + answerList.get(i).getNumber() + "." + formatAnswerMark(answerList.get(i).getAnswer()) + "</div>");
                }

                else if (answerList.get(i).getType() == PD) {
                    if (judgeHeaderPending) {
                        questionCount++;
                        // Clears the choice cells' floats so the judge section starts on a new
                        // line.
                        htmlBuilder.append("<div style='clear:both;'></div>");
                        htmlBuilder.append("<div style='text-align:left;'>" + chineseNumeral(2) + "、" + "判断题" + "</div>");
                        judgeHeaderPending = false;
                    }

                    htmlBuilder.append("<div style='width: 220px; float: left;font-size:70px;display:inline-block;'>" + answerList.get(i).getNumber() + "." + formatAnswerMark(answerList.get(i).getAnswer()) + "</div>");

                }

                else if (answerList.get(i).getType() == TK) {
                    Log.i("ccc", "getFileName: TK" + i);

                    if (fillHeaderPending) {
                        questionCount++;
                        htmlBuilder.append("<div style='clear:both;'></div>");
                        htmlBuilder.append("<div style='margin-top:10px;font-size:60px;'>" + chineseNumeral(3) + "、" + "填空题" + "</div>");
                        htmlBuilder.append("<div style='margin-left: 10px;min-height:50px;margin-bottom:30px;'>");
                        htmlBuilder.append("<table style='font-size:55px;'>");
                        htmlBuilder.append("<tbody>");
                        fillHeaderPending = false;
                    }
                    htmlBuilder.append("<tr>");
                    htmlBuilder.append("<td style='width:100px;vertical-align: top;'>" + answerList.get(i).getNumber() + "." + "</td>");
                    htmlBuilder.append("<td>" + formatAnswerMark(answerList.get(i).getAnalysis()) + "</td>");
                    htmlBuilder.append("</tr>");
                    htmlBuilder.append("<tr style='height:30px;'></tr>");
                    if ((i == answerList.size() - 1) || (answerList.get(i + 1).getType() != TK)) {
                        htmlBuilder.append("</tbody>");
                        htmlBuilder.append("</table>");
                        htmlBuilder.append("</div>");
                    }
                } else if (answerList.get(i).getType() == JD) {
                    Log.i("ccc", "getFileName: JD");

                    if (solveHeaderPending) {
                        questionCount++;
                        htmlBuilder.append("<div style='clear:both;'></div>");
                        htmlBuilder.append("<div style='margin-top:10px;font-size:60px;'>" + chineseNumeral(4) + "、" + "解答题" + "</div>");
                        htmlBuilder.append("<div style='margin-left: 10px;min-height:50px;margin-bottom:30px;'>");
                        htmlBuilder.append("<table style='font-size:55px;'>");
                        htmlBuilder.append("<tbody>");
                        solveHeaderPending = false;
                    }
                    htmlBuilder.append("<tr>");
                    htmlBuilder.append("<td style='width:100px;vertical-align: top;'>" + answerList.get(i).getNumber() + "." + "</td>");
                    htmlBuilder.append("<td>" + formatAnswerMark(answerList.get(i).getAnalysis()) + "</td>");
                    htmlBuilder.append("</tr>");
                    htmlBuilder.append("<tr style='height:30px;'></tr>");
                    if ((i == answerList.size() - 1) || (answerList.get(i + 1).getType() != JD)) {
                        htmlBuilder.append("</tbody>");
                        htmlBuilder.append("</table>");
                        htmlBuilder.append("</div>");
                    }
                } else if (answerList.get(i).getType() == BD) {
                    Log.i("ccc", "getFileName: BD");


                    if (essayHeaderPending) {
                        questionCount++;
                        htmlBuilder.append("<div style='clear:both;'></div>");
                        htmlBuilder.append("<div style='text-align:left;'>" + chineseNumeral(5) + "、" + "作文题" + "</div>");
                        htmlBuilder.append("<div style='margin-left: 10px;min-height:50px;margin-bottom:30px;'>");
                        htmlBuilder.append("<table style='font-size:55px;'>");
                        htmlBuilder.append("<tbody>");
                        essayHeaderPending = false;
                    }
                    htmlBuilder.append("<tr>");
                    htmlBuilder.append("<td style='width:100px;vertical-align: top;'>" + answerList.get(i).getNumber() + "." + "</td>");
                    htmlBuilder.append("<td>" + formatAnswerMark(answerList.get(i).getAnalysis()) + "</td>");
                    htmlBuilder.append("</tr>");
                    htmlBuilder.append("<tr style='height:30px;'></tr>");
                    if ((i == answerList.size() - 1) || (answerList.get(i + 1).getType() != BD)) {
                        htmlBuilder.append("</tbody>");
                        htmlBuilder.append("</table>");
                        htmlBuilder.append("</div>");
                    }
                }
            }
        }
        Log.i("ccc", String.valueOf(htmlBuilder));
        return String.valueOf(htmlBuilder);
    }

    /**
     * Maps 1 to 5 to their numerals; any other number returns null.
     */
    private String chineseNumeral(int number) {
        String daxieNumber = null;
        switch (number) {
            case 1:
                daxieNumber = "一";
                break;
            case 2:
                daxieNumber = "二";
                break;
            case 3:
                daxieNumber = "三";
                break;
            case 4:
                daxieNumber = "四";
                break;
            case 5:
                daxieNumber = "五";
                break;
        }
        return daxieNumber;
    }

    /**
     * An empty answer becomes "--", "true" or "1" becomes a check mark, "false" or "0" becomes
     * "x", and any other text is returned unchanged.
     */
    private String formatAnswerMark(String answer) {
        String answerShow = "";
        if (TextUtils.isEmpty(answer)) {
            answerShow = "--";
        } else if (answer.equals("true") || answer.equals("1")) {
            answerShow = "√";
        } else if (answer.equals("false") || answer.equals("0")) {
            answerShow = "x";
        } else {
            answerShow = answer;
        }
        return answerShow;
    }

    @Override
    public void onClick(View v) {
        // tvClose sends the close command only while projecting. tvTouping sends the statistics
        // with Flag "1".
        switch (v.getId()) {
            case R.id.tvClose: {
                if (projecting) sendCommand(3);
                break;
            }
            case R.id.tvTouping: {
                toupingRequested = true;
                sendStatistics(false);
                break;
            }
        }
    }

    /**
     * Each confirmed abnormal record is saved on an IO thread under yc.getNumber(), with its
     * original message supplying the answers. Statistics are then recomputed so they include these
     * rows, and the statistics screen opens on success. Any failure is shown as a toast and the
     * activity stays open.
     */
    private void submitAbnormal(final List<YiChangNameModel> abnormalList) {
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                try {
                    for (YiChangNameModel yc : abnormalList) {
                        saveStudentAnswers(yc.getPadMode(), yc.getNumber());
                    }

                    saveAllAnswers();

                    emitter.onSuccess(true);
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Boolean b) {


                        sendCollectEndEvent();

                        openStatistic();

                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(e.getMessage());
                    }
                });
    }

    /**
     * Starts the statistics screen with the same keys that identify this session's rows, then
     * finishes so back does not return to collection.
     */
    private void openStatistic() {
        MultiAnswerStatisticActivity_
                .intentBuilder(this)
                .extra("class_id", classId)
                .extra("module_id", moduleId)
                .extra("course_id", courseId)
                .extra("book_id", bookId)
                .extra("press_id", pressId)
                .extra("ketang_uuid", ketangUuid)
                .extra("ketang_name", ketangName)
                .start();
        finish();
    }

    /**
     * Sends one frame: a type "26" header whose length is the UTF-8 byte count, followed by the
     * JSON bytes, written raw through SocketSender rather than chunked. Flag is "0" when
     * isFinished is true and "1" otherwise. An empty accuracyList only shows a toast.
     */
    private void sendStatistics(boolean isFinished) {

        try {
            if (!accuracyList.isEmpty()) {
                JSONObject obj = new JSONObject();
                JSONArray array = new JSONArray();
                for (AnswerStat m : accuracyList) {
                    JSONObject o = new JSONObject();
                    o.put("QNumber", m.getNumber() + "");
                    o.put("Accur", m.getAccuracy());
                    array.put(o);
                }
                obj.put("QuestionAccuracy", array);
                obj.put("Flag", isFinished ? "0" : "1");
                obj.put("Type", "1");
                obj.put("QuestionName", paperName);

                SocketHead head = new SocketHead("26", 1, obj.toString().getBytes("UTF-8").length, 1);
                byte[] result = Utils.concatBytes(new byte[][]{head.getHeadByte(), obj.toString().getBytes("UTF-8")});
                LogUtil.logDebug("result = " + new String(result));
                SocketSender.getInstance().sendBytes(result);
            } else {
                showToast("暂无答题统计数据");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is computed when the paper is missing or empty. Otherwise each question gets the
     * score-based statistic in scoring modules and the right/wrong count elsewhere, matching how
     * saveStudentAnswers filled the rows.
     */
    private void saveAllAnswers() {
        // 逐题计算正确率
        if (questionTypes == null || questionTypes.size() == 0)
            return;
        for (int i = 0; i < questionTypes.size(); i++) {
            if (needsScoring()) {
                computeScoreStatistic(questionTypes.get(i));
            } else {
                computeSingleStatistic(questionTypes.get(i));
            }
        }
    }

    /**
     * Counts rows with right 1 against all other rows, excluding rows whose right flag is 2. For
     * example, 3 right out of 4 gives percentInt 75 and a rate from Utils.formatPercent(3, 4).
     * With no rows the rate stays "" and the stored question is left unchanged; with rows but none
     * right it is "0%". An AnswerStat is added in every case.
     */
    private void computeSingleStatistic(QuesionTypeModel question) {

        List<StudentAnswerModel> list = DbUtil.getStudentAnswerService().queryBuilder()
                .where(StudentAnswerModelDao.Properties.Class_id.eq(classId))
                .where(StudentAnswerModelDao.Properties.Module_id.eq(moduleId))
                .where(StudentAnswerModelDao.Properties.Course_id.eq(courseId))
                .where(StudentAnswerModelDao.Properties.Book_id.eq(bookId))
                .where(StudentAnswerModelDao.Properties.Press_id.eq(pressId))
                .where(StudentAnswerModelDao.Properties.Create_time.eq(createTime))
                .where(StudentAnswerModelDao.Properties.Uuid.eq(question.getUuid()))
                .where(StudentAnswerModelDao.Properties.Ketang_uuid.eq(ketangUuid))
                .where(StudentAnswerModelDao.Properties.Right.notEq(2))
                .build().list();
        int rightAndWrong[] = new int[]{0, 0};
        String rightRate = "";
        int percentInt = 0;
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getRight() == 1)
                    rightAndWrong[0] += 1;
                else
                    rightAndWrong[1] += 1;
            }
        }

        double actuallyAccuracy = 0;
        if (rightAndWrong[0] != 0) {
            //本次做题正确率 = 该题正确人数 / 该题总做题人数
            rightRate = Utils.formatPercent(rightAndWrong[0], rightAndWrong[0] + rightAndWrong[1]);
            actuallyAccuracy = Utils.divideToOneDecimal(Double.valueOf(rightAndWrong[0]), Double.valueOf(rightAndWrong[0] + rightAndWrong[1]));
            percentInt = (int) (((double) rightAndWrong[0] / (rightAndWrong[0] + rightAndWrong[1])) * 100);
        } else if (rightAndWrong[0] == 0 && rightAndWrong[1] != 0) {
            rightRate = "0%";
            percentInt = 0;
        }

        accuracyList.add(new AnswerStat(question.getNumber(), percentInt, rightRate, actuallyAccuracy));
        if (!TextUtils.isEmpty(rightRate)) {
            updateRightRate(question.getUuid(), rightRate);
        }
    }

    /**
     * Averages the non-empty row scores and divides by the question's full score. For example,
     * scores "4.0", "2.0" and "" with a full score of 4 give a total of 6 over 2 rows, an average
     * of 3, and percentInt 75. A zero total gives "0%". A row score that is not numeric throws out
     * of this method, while failures on the full score are caught and printed.
     */
    private void computeScoreStatistic(QuesionTypeModel question) {
        List<StudentAnswerModel> list = DbUtil.getStudentAnswerService().queryBuilder()
                .where(StudentAnswerModelDao.Properties.Class_id.eq(classId))
                .where(StudentAnswerModelDao.Properties.Module_id.eq(moduleId))
                .where(StudentAnswerModelDao.Properties.Course_id.eq(courseId))
                .where(StudentAnswerModelDao.Properties.Book_id.eq(bookId))
                .where(StudentAnswerModelDao.Properties.Press_id.eq(pressId))
                .where(StudentAnswerModelDao.Properties.Create_time.eq(createTime))
                .where(StudentAnswerModelDao.Properties.Uuid.eq(question.getUuid()))
                .where(StudentAnswerModelDao.Properties.Ketang_uuid.eq(ketangUuid))
                .where(StudentAnswerModelDao.Properties.Right.notEq(2))
                .build().list();
        String rightRate = "";
        double actuallyAccuracy = 0;
        int percentInt = 0;
        if (list != null && list.size() != 0) {
            double totalScore = 0;
            int number = 0;
            for (int i = 0; i < list.size(); i++) {
                if (!TextUtils.isEmpty(list.get(i).getScore())) {
                    totalScore += Double.parseDouble(list.get(i).getScore());
                    ++number;
                }
            }

            if (totalScore == 0 || number == 0)
                rightRate = "0%";
            else {
                double avgScore = totalScore / number;
                try {
                    //该题正确率 = 每个人分数之和取平均/该题满分
                    if (!TextUtils.isEmpty(question.getScore())) {
                        rightRate = Utils.formatPercentDouble(avgScore, Double.parseDouble(question.getScore()));
                        actuallyAccuracy = Utils.divideToOneDecimal(avgScore, Double.parseDouble(question.getScore()));
                        percentInt = (int) ((avgScore / Double.parseDouble(question.getScore())) * 100);
                    } else
                        rightRate = "0%";
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        accuracyList.add(new AnswerStat(question.getNumber(), percentInt, rightRate, actuallyAccuracy));
        if (!TextUtils.isEmpty(rightRate)) {
            updateRightRate(question.getUuid(), rightRate);
        }
    }

    /**
     * Writes the rate onto the single question record matching this session's keys and the
     * question uuid. If no record matches, nothing is written.
     */
    private void updateRightRate(String uuid, String rate) {

        QuestionCollectModel model = DbUtil.getQuestionCollectService().queryBuilder()
                .where(QuestionCollectModelDao.Properties.Module_id.eq(moduleId))
                .where(QuestionCollectModelDao.Properties.Class_id.eq(classId))
                .where(QuestionCollectModelDao.Properties.Course_id.eq(courseId))
                .where(QuestionCollectModelDao.Properties.Press_id.eq(pressId))
                .where(QuestionCollectModelDao.Properties.Book_id.eq(bookId))
                .where(QuestionCollectModelDao.Properties.Ketang_uuid.eq(ketangUuid))
                .where(QuestionCollectModelDao.Properties.Create_time.eq(createTime))
                .where(QuestionCollectModelDao.Properties.Uuid.eq(uuid)).unique();
        if (model != null) {
            model.setRight_rate(rate);
            DbUtil.getQuestionCollectService().update(model);
        }

    }

    /**
     * Sends the body passed in the send_body_string extra as a type "14" frame, so the extra must
     * be present. Only the encoding exception is caught here.
     */
    private void sendSavedBody() {
        try {
            SocketHead head = new SocketHead("14", 1, sendBody.getBytes("UTF-8").length, 1);
            new SocketChunkSender(this, head, sendBody).send();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Outside modules 1 and 12, cmd 5 is sent when the first question is neither XZ nor PD, and
     * cmd 4 otherwise; modules 1 and 12 always send cmd 4. This needs a non-empty questionTypes in
     * those modules, and a paperName of at least three characters, because only its last three
     * characters are sent; for example, "Quiz 007" gives "007".
     */
    private void sendStartCmd() {
        NewPadToServerModel model = new NewPadToServerModel();
        if (moduleId != 1 && moduleId != 12) {
            if (questionTypes.get(0).getType() != XZ && questionTypes.get(0).getType() != PD) {
                model.setCmd(5);
            } else {
                model.setCmd(4);
            }
        } else {
            model.setCmd(4);
        }
        model.setName(paperName.substring(paperName.length() - 3));
        model.setCourse(Utils.mapSubjectCode(courseId));
        model.setcType(getCollectType());
        List<NewPadToServerModel.QuestionsBean> questions = new ArrayList<>();
        for (int i = 0; i < questionTypes.size(); i++) {
            NewPadToServerModel.QuestionsBean bean = new NewPadToServerModel.QuestionsBean();
            bean.setType(0);
            questions.add(bean);
        }
        model.setQuestions(null);
        String body = Utils.getGson().toJson(model);
        LogUtil.logInfo("bodyString = " + body);
        try {
            SocketHead head = new SocketHead("14", 1, body.getBytes("UTF-8").length, 1);
            new SocketChunkSender(this, head, body).send();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Modules 1, 9 and 12 send collect type 0, and every other module sends 1.
     */
    private int getCollectType() {
        return moduleId == 1 || moduleId == 9 || moduleId == 12 ? 0 : 1;
    }

    /**
     * Sends the paper name as a raw type "39" frame: a header with the UTF-8 byte length followed
     * by the name's bytes.
     */
    private void sendCancelCmd() {
        try {
            SocketHead head = new SocketHead("39", 1, paperName.toString().getBytes("utf-8").length, 1);
            SocketSender.getInstance().sendBytes(Utils.concatBytes(new byte[][]{head.getHeadByte(), paperName.toString().getBytes("utf-8")}));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cmd 6 with no question list, sent as a type "14" frame whenever a session is closed from
     * this screen.
     */
    private void sendFinishCmd() {
        NewPadToServerModel model = new NewPadToServerModel();
        model.setCmd(6);
        model.setQuestions(null);
        String body = Utils.getGson().toJson(model);
        LogUtil.logInfo("bodyString = " + body);
        try {
            SocketHead head = new SocketHead("14", 1, body.getBytes("UTF-8").length, 1);
            new SocketChunkSender(this, head, body).send();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Per-question result from saveAllAnswers: the question number, an integer percent, the
     * formatted rate, and the ratio from Utils.divideToOneDecimal. Only the number and the ratio
     * are read, by sendStatistics.
     */
    class AnswerStat {
        private int number;
        private int range;
        private String right;
        private double accuracy;

        public AnswerStat(int number, int range, String right, double accuracy) {
            this.number = number;
            this.range = range;
            this.right = right;
            this.accuracy = accuracy;
        }

        public int getNumber() {
            return number;
        }

        public double getAccuracy() {
            return accuracy;
        }
    }

    /**
     * position is fixed when the tag view is created. It stays valid because collectNames is
     * filled once and never reordered.
     */
    private class TagClickListener implements View.OnClickListener {

        private int position;

        public TagClickListener(int pos) {
            this.position = pos;
        }

        @Override
        public void onClick(View v) {
            // Binding is allowed before collection and in state 1, but not once state is 2 or 3.
            // After a successful bind and the user's confirmation, the tag is marked as a
            // temporary binding and the grid is redrawn in the binding colour.
            if (collectState == 0 || collectState == 1) {

                final BindMachineFragment fragment = BindMachineFragment.newInstance(collectNames.get(position));
                fragment.show(getSupportFragmentManager(), "dialog");
                fragment.setOnFinishListener(new BindMachineFragment.OnFinishListener() {
                    @Override
                    public void onFinished() {

                        AlertDialog.Builder builder = new AlertDialog.Builder(CollectAnswerActivity.this);
                        builder.setTitle("绑定成功")
                                .setMessage("请将答题器连接基站~")
                                .setCancelable(false)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        collectNames.get(position).setTempBinding(true);
                                        if (collectTagLayout.getAdapter() != null)
                                            collectTagLayout.getAdapter().notifyDataChanged();
                                    }
                                });

                        builder.show();

                    }
                });
            } else {
                showToast("收取答案后不能再绑定答题器");
            }
        }
    }


}
