/*
 * Drives a questionnaire screen for the current class and course. It loads questionnaire rows from
 * the local database, lists them on the right, and shows the selected one in one of two ways: a
 * type-0 entry appears as a local option tally on the left, and any other type appears as an HTML
 * report in a web view. A type-0 entry is run live: the tally panel is captured as an image and
 * sent over the socket, then student replies arriving as socket messages are counted until the run
 * is finished and the record is saved. Other types are handed to CollectAnswerActivity_ with a
 * JSON body built from the stored question file. selectedIndex picks the entry that every send,
 * count and save acts on, while inSession and casting block switching, adding or leaving until a
 * run ends.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseSocketFragment;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.activity.CollectAnswerActivity_;
import cn.alvarel.k12cloudslv1.activity.ContainerActivity;
import cn.alvarel.k12cloudslv1.activity.DialogActivity_;
import cn.alvarel.k12cloudslv1.activity.RightNavigationActivity;
import cn.alvarel.k12cloudslv1.activity.WjdcAnalysisActivity_;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.studentanswer.StudentAnswerModel;
import cn.alvarel.k12cloudslv1.db.studentanswer.StudentAnswerModelDao;
import cn.alvarel.k12cloudslv1.db.uploadtask.UploadTaskModel;
import cn.alvarel.k12cloudslv1.db.uploadtask.UploadTaskModelDao;
import cn.alvarel.k12cloudslv1.db.wjdc.WJDCModel;
import cn.alvarel.k12cloudslv1.event.ResultBundle;
import cn.alvarel.k12cloudslv1.response.DCWJTeacherRightListModel;
import cn.alvarel.k12cloudslv1.response.NewPadToServerModel;
import cn.alvarel.k12cloudslv1.response.PadToServerModel;
import cn.alvarel.k12cloudslv1.response.QuesionTypeModel;
import cn.alvarel.k12cloudslv1.response.ServerToPadModel;
import cn.alvarel.k12cloudslv1.response.WenjuanModel;
import cn.alvarel.k12cloudslv1.response.WjdcDownloadModel;
import cn.alvarel.k12cloudslv1.socketsender.FileSender;
import cn.alvarel.k12cloudslv1.socketsender.FileTransferInfo;
import cn.alvarel.k12cloudslv1.socketsender.SocketChunkSender;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.utils.AppFileManager;
import cn.alvarel.k12cloudslv1.utils.SessionCache;
import cn.alvarel.k12cloudslv1.utils.UploadTaskManager;
import cn.alvarel.k12cloudslv1.utils.UserAccountManager;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.widget.AnalysisCallback;
import cn.alvarel.k12cloudslv1.widget.AnalysisReportWebView;
import cn.alvarel.k12cloudslv1.widget.IconTextView;
import cn.alvarel.k12cloudslv1.widget.removeitemrecyclerview.ItemRemoveRecyclerView;
import cn.alvarel.k12cloudslv1.widget.removeitemrecyclerview.MyAdapter;
import cn.alvarel.k12cloudslv1.widget.removeitemrecyclerview.OnItemClickListener;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_wenjuan_diaocha)
public class WenJuanDiaoChaFragment extends BaseSocketFragment implements ContainerActivity.BackPressedCallback {

    @ViewById(R.id.left_content)
    LinearLayout leftContent;          // 左侧面板
    @ViewById(R.id.left_recycler)
    RecyclerView leftRecycler;         // 问卷题目列表
    @ViewById(R.id.right_recycler)
    ItemRemoveRecyclerView rightRecycler; // 历史记录列表
    @ViewById(R.id.tv_title)
    TextView titleView;                // 标题
    @ViewById(R.id.tv_tp_result)
    TextView tpResultView;            // 投屏结果
    @ViewById(R.id.btn_touping)
    TextView toupingButton;           // 投屏按钮
    @ViewById(R.id.btn_xiafa)
    TextView xiafaButton;            // 下发问卷按钮
    @ViewById(R.id.normal_topbar_back)
    IconTextView backButton;           // 返回按钮
    /**
     * Captured to an image file at its current height when a type-0 run starts; that image is what
     * gets uploaded.
     */
    @ViewById(R.id.linear_tall)
    LinearLayout tallLayout;          // 问卷统计
    @ViewById(R.id.tv_add)
    IconTextView addButton;            // 添加按钮
    @ViewById(R.id.tv_finish)
    TextView finishButton;            // 结束按钮
    /**
     * Visible only during a run, beside finishButton; it ends the run and sends the result in one
     * click.
     */
    @ViewById(R.id.tv_finishAndtouping) TextView finishAndToupingButton;
    @ViewById(R.id.webView)
    AnalysisReportWebView reportWebView;   // 报告WebView
    @ViewById(R.id.leftScroll)
    ScrollView leftScroll;            // 左侧问卷滚动
    /**
     * Created on the first add click and reused on every later click.
     */
    private PopupWindow popupWindow;

    // 左侧题目适配器和右侧历史记录适配器
    private BaseAdapter leftAdapter;
    /**
     * Created once by refreshRightList; later refreshes only notify it.
     */
    private MyAdapter rightAdapter;
    // 已提交学生的序号，用于去重
    private List<String> submittedNumbers = new ArrayList<>();
    // 新建的问卷对象
    private WenjuanModel newModel;
    /**
     * Scratch holders that createNewQuestionnaire refills on each call; receiveEventBus also
     * reuses newModel.
     */
    private WenjuanModel.itemEntity newItem;
    private List<WenjuanModel.itemEntity> newItems;
    // 所有问卷列表
    private ArrayList<WenjuanModel> questionnaires = new ArrayList<>();

    // 问卷选项
    private String[] satisfactionOptions = {"满意", "一般", "不满意"};
    /**
     * Each option set becomes one tally row, and rows are lettered A, B, C in this order.
     */
    private String[] understandingOptions = {"理解", "部分理解", "不理解"};

    // 学生总数
    private int studentCount = 0;
    /**
     * Text form of the current class id. It is compared with a type-0 entry's classId to decide
     * whether that tally is shown, and it is stored on every entry created here.
     */
    private String classId;
    // 当前选中问卷的索引
    private int selectedIndex = 0;
    // 当前问卷提交数量
    private int submitCount = 0;
    // 当前问卷的标题
    private String currentTitle;
    // 是否已完成统计
    private boolean statsDone = false;
    // 是否在会话中
    private boolean inSession = false;
    // 是否正在进行调查
    private boolean casting;

    // 当前投屏文件路径
    private String filePath;
    // 当前问卷UUID
    private String ketangUuid;
    // 当前课程ID
    private int courseId;

    /**
     * JSON of the selected non-type-0 entry's question file. showSelectedContent writes it, and
     * buildSendBody and loadReportHtml read it; it stays empty until such an entry has been shown.
     */
    private String questionJson;
    /**
     * Raw rows from the last loadFromDatabase query; each query replaces them.
     */
    List<WJDCModel> wjdcRecords = new ArrayList<>();

    /**
     * Registers this fragment as the host's back-press callback. The cast requires the host to be
     * a ContainerActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((ContainerActivity) activity).setBackPressedCallback(this);
    }

    public static WenJuanDiaoChaFragment_ newInstance() {
        return new WenJuanDiaoChaFragment_();
    }

    /**
     * Reads the current course and class from RightNavigationActivity and counts the students
     * whose class_id matches. studentCount becomes each new row's Right_float and the denominator
     * in the tally text.
     */
    void loadClassInfo() {
        courseId = RightNavigationActivity.getCurrentCourseId();
        classId = String.valueOf(RightNavigationActivity.getCurrentClassId());
        studentCount = DbUtil.getStudentService().query(" Where class_id=? ", String.valueOf(classId)).size();
    }
    /**
     * Questionnaires load only after the web view's JS reports that loading is complete, because
     * showing a non-type-0 entry calls a script function inside that page.
     */
    @AfterViews
    void setupViews() {
        // Registered here and unregistered in onDestroy, so ResultBundle events reach this
        // fragment for the whole span between them.
        EventBus.getDefault().register(this);
        loadClassInfo();
        reportWebView.setJavaScriptCallBack(new AnalysisCallback() {
            @Override
            public void onJsLoadComplete() {
                loadQuestionnaires();
            }



            @Override
            public void onAnalysisClick() {
                // Opens the analysis for the selected entry, keyed by the same uuid that names its
                // stored rows and answers.
                WjdcAnalysisActivity_.intentBuilder(getActivity())
                        .extra("wjdc_id", buildKetangUuid(selectedIndex))
                        .extra("isMine", questionnaires.get(selectedIndex).isMine())
                        .start();
            }
        });
    }
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Rebuilt by buildSendBody with one entry per question, then saved to SessionCache under
     * "multi_question_key_2" just before CollectAnswerActivity_ starts.
     */
    private List<QuesionTypeModel> questionTypes = new ArrayList<>();

    /**
     * The observable itself fills questionnaires, so onNext has nothing to do. The UI is refreshed
     * once, at onComplete. Any error, including the empty-list case, closes the dialog and shows
     * the error's message.
     */
    private void loadQuestionnaires() {
        showWaitingDialog();
        loadQuestionnaireObservable().subscribe(new Observer<WenjuanModel>() {
            @Override
            public void onSubscribe(Disposable d) {
            }
            @Override
            public void onNext(WenjuanModel item) {
            }
            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                showToast(e.getMessage());
            }

            @Override
            public void onComplete() {
                dismissProgressDialog();
                refreshQuestionnaires();
            }
        });
    }

    /**
     * Highlights the first entry and copies its counted flag, title and submit count into the
     * shared fields. selectedIndex is not touched here, so on first load it is still 0 and matches
     * the entry being shown.
     */
    private void refreshQuestionnaires() {
        // With nothing loaded, every content area and the xiafa button are hidden, leaving only
        // the empty list.
        if (questionnaires == null || questionnaires.size() == 0) {
            leftScroll.setVisibility(View.GONE);
            leftContent.setVisibility(View.GONE);
            reportWebView.setVisibility(View.GONE);
            xiafaButton.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < questionnaires.size(); i++) {
                if (i == 0) {
                    questionnaires.get(i).setPos(1);
                } else {
                    questionnaires.get(i).setPos(0);
                }
            }
            showSelectedContent();
            refreshRightList();
            statsDone = questionnaires.get(0).isOrTongJi();
            currentTitle = questionnaires.get(0).getTitle();
            submitCount = questionnaires.get(0).getTiJiaoNum();
        }
        // Runs in both branches, so the title and tally text are reset even when the list is
        // empty.
        updateButtonState();
    }

    /**
     * Appends to questionnaires rather than replacing it. The query returns rows for this course
     * that either belong to this class or have type 1, and each row's xuekeid is checked again. A
     * type-0 row keeps the whole WenjuanModel JSON in outcontent. Any other row keeps a list entry
     * in outcontent and a question-file path in incontent, and a WenjuanModel is assembled from
     * both. A row that fails is logged and skipped, so the other rows still load.
     */
    private void loadFromDatabase() {
        wjdcRecords = DbUtil.getWJDCService().query(" Where xuekeid=? and (class_id =? or type =?) ", String.valueOf(courseId), classId, "1");
        if(null != wjdcRecords && wjdcRecords.size() !=0){
            for (int i = 0; i < wjdcRecords.size(); i++) {
                if(wjdcRecords.get(i).getType()==0){
                    try {
                        if(wjdcRecords.get(i).getXuekeid().equals(String.valueOf(courseId))){
                            WenjuanModel bean = Utils.getGson().fromJson(wjdcRecords.get(i).getOutcontent(), WenjuanModel.class);
                            questionnaires.add(bean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }else{
                    try {
                        if(wjdcRecords.get(i).getXuekeid().equals(String.valueOf(courseId))){
                            DCWJTeacherRightListModel.ListEntity bean = Utils.getGson().fromJson(wjdcRecords.get(i).getOutcontent(), DCWJTeacherRightListModel.ListEntity.class);
                            // Built from the list entry plus the row's mine and is_xiafa flags.
                            // The incontent path is kept on the model so showSelectedContent can
                            // read the question file again later.
                            WenjuanModel model = new WenjuanModel(bean.getId(), bean.getTitle(), bean.getPublish_time(), -1, false, 0, bean.getCount(), -1, 1, bean.getStatus(), wjdcRecords.get(i).getMine(), wjdcRecords.get(i).getIs_xiafa(), "", bean.getUpdate(),wjdcRecords.get(i).getIncontent());
                            // If the file cannot be read, this is null; the loop below then
                            // throws, and the catch skips the row.
                            WjdcDownloadModel loadModel = readDownloadModel(wjdcRecords.get(i).getIncontent());
                            List<WenjuanModel.downLoadEntity> tempList = new ArrayList<>();
                            // Copies each downloaded question's content, id, number, options and
                            // type into the model's own entity type.
                            for (int j = 0; j < loadModel.getQuestion().size(); j++) {
                                WenjuanModel.downLoadEntity entity = new WenjuanModel.downLoadEntity();
                                entity.setContent(loadModel.getQuestion().get(j).getContent());
                                entity.setId(loadModel.getQuestion().get(j).getId());
                                entity.setNumber(loadModel.getQuestion().get(j).getNumber());
                                entity.setOptions(loadModel.getQuestion().get(j).getOptions());
                                entity.setType(loadModel.getQuestion().get(j).getType());
                                tempList.add(entity);
                            }
                            model.setDownLoadlist(tempList);
                            questionnaires.add(model);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

            }
        }
    }


    /**
     * The argument is a file path, not JSON text. The file is streamed into a WjdcDownloadModel
     * with the shared Gson. Any read or parse failure is logged and null is returned, so every
     * caller has to expect null.
     */
    public WjdcDownloadModel readDownloadModel(String getOutContent) {
        WjdcDownloadModel qClass=null;
        try {
            InputStream is = new FileInputStream(new File(getOutContent));
            JsonReader reader = new JsonReader(new InputStreamReader(is));
            qClass = Utils.getGson().fromJson(reader,WjdcDownloadModel.class);
            is.close();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  qClass;
    }


    /**
     * On an io thread: load the rows, sort newest first, emit the whole list, split it into single
     * items, and for each item set XiaFa by looking for stored answers. Results are delivered on
     * the main thread. The chain is bound to the fragment's DETACH event. questionnaires and its
     * items are written off the main thread, before onComplete reaches the UI.
     */
    private Observable<WenjuanModel> loadQuestionnaireObservable(){
        return Observable.create(new ObservableOnSubscribe<List<WenjuanModel>>() {
            @Override
            public void subscribe(ObservableEmitter<List<WenjuanModel>> e) {
                try {
                    loadFromDatabase();
                    // An empty result is reported as an error, so the caller shows a message
                    // instead of a blank screen.
                    if (questionnaires == null || questionnaires.isEmpty()) {
                        e.onError(new Exception("暂无问卷调查"));
                    } else {
                        // Sorts by update timestamp, largest first. With updates "200" and "100",
                        // compare returns -1 for "200", so "200" comes first. A non-numeric update
                        // throws, and the catch below turns it into the same error.
                        Collections.sort(questionnaires, new Comparator() {
                            @Override
                            public int compare(Object o, Object o1) {
                                return compareByUpdate((WenjuanModel) o, (WenjuanModel) o1);
                            }

                            public int compareByUpdate(WenjuanModel model1, WenjuanModel model2) {
                                if (Long.parseLong(model1.getUpdate()) > Long.parseLong(model2.getUpdate())) {
                                    return -1;
                                }
                                return 1;
                            }
                        });

                        // Emits the shared list itself; the next step turns it into one emission
                        // per questionnaire.
                        e.onNext(questionnaires);
                        e.onComplete();
                    }
                }catch (Exception error){
                    e.onError(new Exception("暂无问卷调查"));
                }
            }
        }).flatMap(new Function<List<WenjuanModel>, ObservableSource<WenjuanModel>>() {
            @Override
            public ObservableSource<WenjuanModel> apply(List<WenjuanModel> item) throws Exception {
                return Observable.fromIterable(item);
            }
        }).flatMap(new Function<WenjuanModel, ObservableSource<WenjuanModel>>() {
            @Override
            public ObservableSource<WenjuanModel> apply(final WenjuanModel item) throws Exception {
                return Observable.create(new ObservableOnSubscribe<WenjuanModel>() {
                    @Override
                    public void subscribe(ObservableEmitter<WenjuanModel> e) {
                        try {
                            // XiaFa records whether any stored answer row exists for this entry;
                            // the right-hand list reads it.
                            if (hasStudentAnswers(item)) {
                                item.setXiaFa(true);
                            } else {
                                item.setXiaFa(false);
                            }
                            e.onNext(item);
                            e.onComplete();
                        } catch (Exception error) {
                            e.onError(new Exception("暂无问卷调查"));
                        }
                    }
                });
            }
        }).compose(bindUntilEvent(FragmentEvent.DETACH)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Builds the same key as buildKetangUuid (teacher id + course id + entry id), but from the
     * given model rather than the selected index. It then looks for answer rows with module 12,
     * book and press -1, create_time "1" and Right not equal to 2. Any query failure counts as no
     * answers.
     */
    private boolean hasStudentAnswers(WenjuanModel model) {
        boolean hasAnswers = false;
        String ketangUUid = "" + UserAccountManager.getInstance().getUserInfo(getActivity()).getTeacher_id()
                + courseId + model.getId();
        try {
            List<StudentAnswerModel> answers = DbUtil.getStudentAnswerService().queryBuilder()
                    .where(StudentAnswerModelDao.Properties.Class_id.eq(RightNavigationActivity.currentClassId))
                    .where(StudentAnswerModelDao.Properties.Module_id.eq(12))
                    .where(StudentAnswerModelDao.Properties.Course_id.eq(RightNavigationActivity.getCurrentCourseId()))
                    .where(StudentAnswerModelDao.Properties.Book_id.eq(-1))
                    .where(StudentAnswerModelDao.Properties.Press_id.eq(-1))
                    .where(StudentAnswerModelDao.Properties.Ketang_uuid.eq(ketangUUid))
                    .where(StudentAnswerModelDao.Properties.Create_time.eq("1"))
                    .where(StudentAnswerModelDao.Properties.Right.notEq(2))
                    .build().list();
            if (answers != null && !(answers.isEmpty())) {
                hasAnswers = true;
            }
        } catch (Exception e) {

        }
        return hasAnswers;
    }

    // 更新按钮、统计文本和标题
    private void updateButtonState() {
        // The button label also holds state. onClickButton branches on the text "开始" or "投屏", so
        // the text set here decides what the next click does.
        if (statsDone) {
            toupingButton.setText("投屏");
            tpResultView.setVisibility(View.VISIBLE);
        } else {
            toupingButton.setText("开始");
            tpResultView.setVisibility(View.GONE);
        }
        titleView.setText(currentTitle);
        // Fills the tv_tp_str format with the current submit count and the class size, for example
        // 12 and 40.
        tpResultView.setText(getString(R.string.tv_tp_str, submitCount, studentCount));
    }

    /**
     * Handles all six buttons. Starting a run sets inSession and casting. Finishing clears both,
     * marks the entry counted and saves its record. While casting, leaving is refused with a
     * warning.
     */
    @Click({R.id.btn_touping, R.id.btn_xiafa, R.id.normal_topbar_back, R.id.tv_add, R.id.tv_finish, R.id.tv_finishAndtouping})
    public void onClickButton(View view) {
        switch (view.getId()) {
            case R.id.btn_touping:
                // 投屏
                if (toupingButton.getText().toString().equals("开始")) {
                    // Start: the tally panel is captured to an image and uploaded. The question
                    // itself goes out only after the socket reports that the file arrived (type
                    // "25" in onSocketMessage).
                    inSession = true;
                    casting = true;
                    toupingButton.setVisibility(View.GONE);
                    finishButton.setVisibility(View.VISIBLE);
                    finishAndToupingButton.setVisibility(View.VISIBLE);
                    tpResultView.setVisibility(View.VISIBLE);
                    filePath = Utils.captureView(tallLayout, tallLayout.getHeight());
                    uploadFile();
                } else if (toupingButton.getText().toString().equals("投屏")) {
                    // Replays an already counted tally. Any image still on record is dropped, then
                    // sendQuestionResult(true) runs now and sendQuestionResult(false) runs 200 ms
                    // later, so the two sends stay apart.
                    casting = false;
                    if (!TextUtils.isEmpty(filePath)) {
                        sendDeleteFile();
                    }
                    sendQuestionResult(true);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendQuestionResult(false);
                        }
                    }, 200);


                }
                break;

            // loadReportHtml relabels an entry that already has answers as "重新下发". Reissuing then
            // needs confirmation before the stored upload task is removed and collection opens
            // again.
            case R.id.btn_xiafa:
                // 下发问卷
                if (xiafaButton.getText().equals("重新下发")) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setMessage("重新下发问卷，将清除已收取的答题数据")
                            .setCancelable(false)
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The upload task row goes first. XiaFa is then recomputed
                                    // from the answer table, and the report is redrawn with the
                                    // fresh count before collection reopens.
                                    deleteUploadTask(selectedIndex);
                                    if (hasStudentAnswers(questionnaires.get(selectedIndex))) {
                                        questionnaires.get(selectedIndex).setXiaFa(true);
                                    } else {
                                        questionnaires.get(selectedIndex).setXiaFa(false);
                                    }
                                    rightAdapter.notifyDataSetChanged();

                                    loadReportHtml();
                                    openCollectAnswer();
                                }
                            });
                    dialog.show();
                } else {
                    openCollectAnswer();
                }
                break;

            // Same rule as onBack: leaving during a run is refused. Otherwise the server is told
            // to drop the image, the result is sent once with the play flag, and the activity
            // closes.
            case R.id.normal_topbar_back:
                // 返回按钮
                if (casting) {
                    showEndWarning();
                } else {
                    if (!TextUtils.isEmpty(filePath)) {
                        sendDeleteFile();
                    }
                    sendQuestionResult(true);
                    getActivity().finish();
                }
                break;

            case R.id.tv_add:
                // New questionnaires can be added only while no run is in progress.
                if (!inSession) {
                    showAddPopup(view);
                } else {
                    showEndWarning();
                }
                break;

            case R.id.tv_finish:
                // 结束按钮
                if (!TextUtils.isEmpty(filePath)) {
                    sendDeleteFile();
                }
                // Finish: the entry is marked counted, the start button returns, and the SNumber
                // set is cleared so the next run counts afresh. Then cmd 6 is sent and the entry
                // is saved together with its tallies.
                questionnaires.get(selectedIndex).setOrTongJi(true);
                inSession = false;
                casting = false;
                toupingButton.setVisibility(View.VISIBLE);
                finishButton.setVisibility(View.GONE);
                finishAndToupingButton.setVisibility(View.GONE);
                submittedNumbers.clear();
                toupingButton.setText("投屏");
                sendFinishCommand();
                saveWjdcRecord(questionnaires.get(selectedIndex),classId);
                break;
            // Finish-and-show uses the same state reset as finish, but the result is sent with the
            // play flag before cmd 6 and again with the other flag 200 ms later.
            case R.id.tv_finishAndtouping:
                inSession = false;
                casting = false;
                questionnaires.get(selectedIndex).setOrTongJi(true);
                toupingButton.setVisibility(View.VISIBLE);
                finishButton.setVisibility(View.GONE);
                toupingButton.setText("投屏");
                finishAndToupingButton.setVisibility(View.GONE);
                submittedNumbers.clear();
                sendQuestionResult(true);
                sendFinishCommand();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendQuestionResult(false);
                    }
                }, 200);
                saveWjdcRecord(questionnaires.get(selectedIndex),classId);
                break;
        }
    }

    /**
     * The send body is built off the main thread. Only on success is the upload task saved,
     * questionTypes cached and collection started, so an entry without questions just shows a
     * toast. cmdName, read below, was set by buildSendBody during that same build.
     */
    private void openCollectAnswer() {
        buildSendBody().subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(String sendBodyString) {
                saveUploadTask();
                SessionCache.saveValue(getActivity(), questionTypes, "multi_question_key_2");
                // 启动收取答题
                CollectAnswerActivity_.intent(getActivity())
                        .extra("ketang_name", "调查问卷")
                        .extra("class_id", RightNavigationActivity.currentClassId)
                        .extra("module_id", 12)
                        .extra("course_id", courseId)
                        .extra("book_id", -1)
                        .extra("press_id", -1)
                        .extra("cmd_name", cmdName)
                        .extra("ketang_uuid", buildKetangUuid(selectedIndex))
                        .extra("send_body_string", sendBodyString)
                        .start();

            }

            @Override
            public void onError(Throwable e) {
                showToast(e.getMessage());
            }
        });
    }

    /**
     * Looks up the one upload task matching the entry's key and the fixed module, book, press and
     * create_time values, then deletes it through UploadTaskManager. No match does nothing. A
     * lookup error, such as several matches for unique(), is logged.
     */
    private void deleteUploadTask(int index) {
        try {
            UploadTaskModel task = (UploadTaskModel) DbUtil.getUploadTaskService().queryBuilder()
                    .where(UploadTaskModelDao.Properties.Class_id.eq(RightNavigationActivity.currentClassId))
                    .where(UploadTaskModelDao.Properties.Module_id.eq(12))
                    .where(UploadTaskModelDao.Properties.Course_id.eq(courseId))
                    .where(UploadTaskModelDao.Properties.Book_id.eq(-1))
                    .where(UploadTaskModelDao.Properties.Press_id.eq(-1))
                    .where(UploadTaskModelDao.Properties.Ketang_uuid.eq(buildKetangUuid(index)))
                    .where(UploadTaskModelDao.Properties.Create_time.eq("1"))
                    .unique();

            if (task != null) {
                UploadTaskManager.deleteUploadTask(task.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set on every buildSendBody call and passed to CollectAnswerActivity_ as cmd_name.
     */
    private String cmdName;

    /**
     * Runs on the computation scheduler. It fails with "没有问卷题目" when questionJson is empty or
     * holds no questions. For each question it adds one QuestionsBean (number, type, bnum 0) to
     * the cmd 2 body, and one QuesionTypeModel keyed by the question id and the selected entry's
     * uuid.
     */
    private Single<String> buildSendBody() {
        // 构造下发问卷
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                try {
                    if (TextUtils.isEmpty(questionJson)) {
                        emitter.onError(new Throwable("没有问卷题目"));
                        return;
                    }
                    WjdcDownloadModel downloadModel = Utils.getGson().fromJson(questionJson, WjdcDownloadModel.class);
                    if (downloadModel == null || downloadModel.getQuestion() == null || downloadModel.getQuestion().isEmpty()) {
                        emitter.onError(new Throwable("没有问卷题目"));
                        return;
                    }
                    // Cleared first so that building twice does not duplicate the types.
                    if (!questionTypes.isEmpty()) {
                        questionTypes.clear();
                    }
                    // Subject name plus the millisecond clock from index 10 onward. For a clock
                    // reading of 1700000000123 that gives "123", and setName below keeps the last
                    // three characters of cmdName, which are also "123".
                    cmdName = RightNavigationActivity.getCurrentSubjectName() + String.valueOf(System.currentTimeMillis()).substring(10);
                    List<NewPadToServerModel.QuestionsBean> list = new ArrayList();
                    NewPadToServerModel send = new NewPadToServerModel();
                    send.setCmd(2);
                    send.setcType(0);
                    send.setName(cmdName.substring(cmdName.length() - 3));
                    send.setCourse(Utils.mapSubjectCode(RightNavigationActivity.currentCourseId));
                    for (int i = 0; i < downloadModel.getQuestion().size(); i++) {
                        NewPadToServerModel.QuestionsBean item = new NewPadToServerModel.QuestionsBean();
                        item.setSnum(downloadModel.getQuestion().get(i).getNumber());
                        item.setBnum(0);
                        item.setType(downloadModel.getQuestion().get(i).getType());
                        list.add(item);
                        QuesionTypeModel questionType = new QuesionTypeModel();
                        questionType.setUuid("" + downloadModel.getQuestion().get(i).getId());
                        questionType.setAnswer("");
                        questionType.setType(downloadModel.getQuestion().get(i).getType());
                        questionType.setScore("");
                        questionType.setNumber(downloadModel.getQuestion().get(i).getNumber());
                        questionType.setBody("");
                        questionType.setAnalysis("");
                        questionType.setCorrect("");
                        questionType.setKetang_uuid(buildKetangUuid(selectedIndex));
                        questionType.setOptionNum(downloadModel.getQuestion().get(i).getOptions());
                        questionTypes.add(questionType);
                    }
                    send.setQuestions(list);
                    // This JSON string becomes the send_body_string extra.
                    String body = Utils.getGson().toJson(send);
                    emitter.onSuccess(body);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    // 保存上传任务
    private void saveUploadTask() {
        // A task for this entry that has not been uploaded yet is deleted, and a fresh one is
        // written; an already uploaded task is left in place. plan_id is the questionnaire id,
        // then "#", then Utils.getCurrentDate().
        UploadTaskModel task = (UploadTaskModel) DbUtil.getUploadTaskService().queryBuilder()
                .where(UploadTaskModelDao.Properties.Class_id.eq(RightNavigationActivity.currentClassId))
                .where(UploadTaskModelDao.Properties.Module_id.eq(12))
                .where(UploadTaskModelDao.Properties.Course_id.eq(courseId))
                .where(UploadTaskModelDao.Properties.Book_id.eq(-1))
                .where(UploadTaskModelDao.Properties.Press_id.eq(-1))
                .where(UploadTaskModelDao.Properties.Ketang_uuid.eq(buildKetangUuid(selectedIndex)))
                .where(UploadTaskModelDao.Properties.Create_time.eq("1"))
                .unique();

        if (task != null) {
            if (!task.getHave_upload()) {
                DbUtil.getUploadTaskService().delete(task);
            }
        }

        UploadTaskModel model = new UploadTaskModel();
        model.setModule_id(12);
        model.setPress_id(-1);
        model.setHave_upload(false);
        model.setCreate_time("1");
        model.setTask_name(questionnaires.get(selectedIndex).getTitle());
        model.setClass_id(RightNavigationActivity.currentClassId);
        model.setCourse_id(courseId);
        model.setBook_id(-1);
        model.setKetang_uuid(buildKetangUuid(selectedIndex));
        model.setPlan_id(questionnaires.get(selectedIndex).getId() + "#" + Utils.getCurrentDate());
        DbUtil.getUploadTaskService().saveOrUpdate(model);
    }

    /**
     * Host back press, with the same logic as the top-bar back button: refused during a run;
     * otherwise any image is dropped, the result is sent with the play flag, and the activity
     * finishes.
     */
    @Override
    public void onBack() {
        if (casting) {
            showEndWarning();
        } else {
            if (!TextUtils.isEmpty(filePath)) {
                sendDeleteFile();
            }
            sendQuestionResult(true);
            getActivity().finish();
        }
    }

    /**
     * Tells the server to delete an image that is still on record when the view goes away by any
     * path other than back or finish.
     */
    @Override
    public void onDestroyView() {
        if (!TextUtils.isEmpty(filePath)) {
            sendDeleteFile();
        }
        super.onDestroyView();
    }

    /**
     * Sends one question, titled with currentTitle, as a cmd 0 body under command type "14".
     * selectType 1 maps to question type 0, and any other value maps to 1.
     */
    private void sendSingleQuestion() {
        PadToServerModel send = new PadToServerModel();
        send.setCmd(0);
        send.setName(currentTitle);
        send.setCheck(0);
        send.setUFlag(0);
        List<PadToServerModel.QuestionsBean> list = new ArrayList<>();
        PadToServerModel.QuestionsBean questionsBean = new PadToServerModel.QuestionsBean();
        questionsBean.setContent(currentTitle);
        questionsBean.setNumber("1");
        if (questionnaires.get(selectedIndex).getSelectType() == 1) {
            questionsBean.setType(0);
        } else {
            questionsBean.setType(1);
        }
        list.add(questionsBean);
        send.setQuestions(list);
        String sendBody = Utils.getGson().toJson(send);
        try {
            // The head carries the body length in UTF-8 bytes rather than characters, since each
            // Chinese character in a title takes several bytes.
            SocketHead head = new SocketHead("14", 1, sendBody.getBytes("UTF-8").length, 1);
            SocketChunkSender sender = new SocketChunkSender(getActivity(), head, sendBody);
            sender.send();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the captured image on a new thread. The progress dialog stays up until onSocketMessage
     * hears about the file or a failure message reaches messageHandler.
     */
    private void uploadFile() {
        showProgress("", "传输中...");
        // The name is whatever follows the last '/': "/a/b/c.png" gives "c.png". The same rule is
        // used when confirming and when deleting the file.
        String filename = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
        FileSender sender = new FileSender(getActivity(), new FileTransferInfo(filename, filePath));
        sender.setListener(new FileSender.FileSenderListener() {
            @Override
            public void onStart() {
                messageHandler.sendEmptyMessage(0);
            }

            @Override
            public void onProgress(long totalSize, long current) {
            }

            @Override
            public void onFinish(FileTransferInfo info) {
            }

            @Override
            public void onError(Throwable e, FileTransferInfo info) {
                // Routed through messageHandler so that the dialog and toast are handled on the
                // thread that created the handler.
                messageHandler.sendEmptyMessage(2);
            }
        });
        new Thread(sender).start();
    }

    /**
     * Created together with the fragment, so it is bound to that thread's looper. Only what 2, a
     * send failure, is acted on.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    dismissProgressDialog();
                    showToast(getString(R.string.post_file_fail));
                    break;
            }
        }
    };

    /**
     * Sends the file name under command type "15", as header bytes followed by the UTF-8 name
     * bytes. The finally block closes the progress dialog even when encoding fails.
     */
    private void sendFileName() {
        try {
            String filename = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
            if (!TextUtils.isEmpty(filename)) {
                SocketHead head = new SocketHead("15", 1, filename.getBytes("UTF-8").length, 1);
                SocketSender.getInstance().sendBytes(Utils.concatBytes(new byte[][]{head.getHeadByte(), filename.getBytes("UTF-8")}));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            dismissProgressDialog();
        }
    }

    /**
     * Messages are handled only while filePath is non-empty, so once sendDeleteFile clears it,
     * replies for this screen are ignored. Type "14" with cmd "0" carries one student's answer;
     * type "25" confirms a received file by name.
     */
    @Override
    protected void onSocketMessage(SocketHead socketHead, String body) {
        if (!TextUtils.isEmpty(filePath)) {
            String filename = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
            if (socketHead.getCommdType().equals("14")) {
                ServerToPadModel result = Utils.getGson().fromJson(body, ServerToPadModel.class);
                if (result.getCmd().equals("0")) {
                    // Each SNumber is counted at most once per run, however many times that
                    // student replies.
                    if (!submittedNumbers.contains(result.getSNumber())) {
                        // 有新的学生答题，更新提交数量
                        submitCount++;
                        questionnaires.get(selectedIndex).setTiJiaoNum(questionnaires.get(selectedIndex).getTiJiaoNum() + 1);
                        // Every option row is checked against the first answer. A one-character
                        // answer is compared whole. Otherwise the answer is split on commas and
                        // only the first selectType parts are used, so with selectType 1 and
                        // answer "A,C", only row "A" gains a vote.
                        for (int j = 0; j < questionnaires.get(selectedIndex).getList().size(); j++) {
                            int type = questionnaires.get(selectedIndex).getSelectType();
                            if (result.getAnswers().get(0).getAnswer().length() == 1) {
                                if (result.getAnswers().get(0).getAnswer().equals(questionnaires.get(selectedIndex).getList().get(j).getXuanxiang())) {
                                    questionnaires.get(selectedIndex).getList().get(j).setNum(questionnaires.get(selectedIndex).getList().get(j).getNum() + 1);
                                    // Left_float mirrors the count, so that row's bar weight in
                                    // the left list grows with it.
                                    questionnaires.get(selectedIndex).getList().get(j).setLeft_float(String.valueOf(questionnaires.get(selectedIndex).getList().get(j).getNum()));
                                }
                            } else {
                                String[] mString = result.getAnswers().get(0).getAnswer().split(",");
                                String[] mStr = new String[Math.min(type, mString.length)];
                                for (int i = 0; i < mStr.length; i++) {
                                    mStr[i] = mString[i];
                                }
                                for (int b = 0; b < mStr.length; b++) {
                                    if (mStr[b].equals(questionnaires.get(selectedIndex).getList().get(j).getXuanxiang())) {
                                        questionnaires.get(selectedIndex).getList().get(j).setNum(questionnaires.get(selectedIndex).getList().get(j).getNum() + 1);
                                        questionnaires.get(selectedIndex).getList().get(j).setLeft_float(String.valueOf(questionnaires.get(selectedIndex).getList().get(j).getNum()));
                                    }
                                }
                            }
                            leftAdapter.notifyDataSetChanged();
                            // A tally now exists, so updateButtonState switches the label to "投屏"
                            // and shows the result text.
                            statsDone = true;
                            updateButtonState();
                        }
                        // 记录已处理的学生序号，避免重复计算
                        submittedNumbers.add(result.getSNumber());
                    }
                }
            } else if ("25".equals(socketHead.getCommdType())) {
                try {
                    JSONObject json = new JSONObject(body);
                    String file = json.optString("FileName");
                    // Only a confirmation naming this screen's current file triggers sending the
                    // name and then the question, in that order.
                    if (file.equals(filename)) {
                        dismissProgressDialog();
                        sendFileName();
                        sendSingleQuestion();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends a cmd 6 body titled with currentTitle under command type "14". It has the same shape
     * as sendSingleQuestion, but the question type is always 0.
     */
    private void sendFinishCommand() {
        PadToServerModel head = new PadToServerModel();
        head.setCmd(6);
        head.setName(currentTitle);
        head.setCheck(0);
        head.setUFlag(0);
        List<PadToServerModel.QuestionsBean> list = new ArrayList<>();
        PadToServerModel.QuestionsBean questionsBean = new PadToServerModel.QuestionsBean();
        questionsBean.setContent(currentTitle);
        questionsBean.setNumber("1");
        questionsBean.setType(0);
        list.add(questionsBean);
        head.setQuestions(list);
        String body = Utils.getGson().toJson(head);
        try {
            SocketHead sockethead = new SocketHead("14", 1, body.getBytes("UTF-8").length, 1);
            SocketChunkSender sender = new SocketChunkSender(getActivity(), sockethead, body);
            sender.send();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * isPlay selects Flag "0" when true and "1" when false. For a type-0 entry, the JSON carries
     * each option's letter as QNumber and its count as Accur. When no questionnaire is loaded,
     * only flag, type and title are sent. A selected entry of another type sends nothing. Every
     * send uses command type "26".
     */
    private void sendQuestionResult(boolean isPlay) {
        try {
            if (!questionnaires.isEmpty()) {
                if (questionnaires.get(selectedIndex).getType() == 0) {
                    //json格式
                    JSONObject json = new JSONObject();
                    JSONArray questionAccuracyArray = new JSONArray();
                    for (int j = 0; j < questionnaires.get(selectedIndex).getList().size(); j++) {
                        JSONObject questionAccuracyObject = new JSONObject();
                        questionAccuracyObject.put("QNumber", questionnaires.get(selectedIndex).getList().get(j).getXuanxiang());
                        // Counts are sent as doubles, so 3 becomes 3.0.
                        questionAccuracyObject.put("Accur", (double) questionnaires.get(selectedIndex).getList().get(j).getNum());
                        questionAccuracyArray.put(questionAccuracyObject);
                    }
                    json.put("QuestionAccuracy", questionAccuracyArray);
                    json.put("Flag", isPlay ? "0" : "1");
                    json.put("Type", "2");
                    json.put("QuestionName", currentTitle);

                    // As in the other senders, the header is built for the UTF-8 byte length of
                    // the exact JSON text that follows it.
                    SocketHead head = new SocketHead("26", 1, json.toString().getBytes("UTF-8").length, 1);
                    byte[] bytes = Utils.concatBytes(new byte[][]{head.getHeadByte(),
                            json.toString().getBytes("UTF-8")});
                    SocketSender.getInstance().sendBytes(bytes);
                }
            } else {
                JSONObject json = new JSONObject();
                json.put("Flag", (isPlay ? "0" : "1"));
                json.put("Type", "2");
                json.put("QuestionName", currentTitle);

                SocketHead head = new SocketHead("26", 1, json.toString().getBytes("UTF-8").length, 1);
                byte[] bytes = Utils.concatBytes(new byte[][]{head.getHeadByte(),
                        json.toString().getBytes("UTF-8")});
                SocketSender.getInstance().sendBytes(bytes);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * filePath is cleared before sending. From then on socket messages for this screen are
     * ignored, and the callers' emptiness checks skip a second delete. The name is sent under
     * command type "16".
     */
    private void sendDeleteFile() {
        String name = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
        filePath = "";
        try {
            SocketHead head = new SocketHead("16", 1, name.getBytes("UTF-8").length, 1);
            SocketSender.getInstance().sendBytes(Utils.concatBytes(new byte[][]{head.getHeadByte(), name.getBytes("UTF-8")}));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the activity window's alpha: 0.3 dims it while the popup is open, and 1 restores it on
     * dismiss.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(params);
    }

    // PopupWindow 弹出添加选项
    private void showAddPopup(View anchor) {
        // The window keeps the view inflated on the first call; the labels found here are the ones
        // its listeners update.
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_wjdc_add, null);
        final TextView teachSituation = (TextView) popupView.findViewById(R.id.teach_situation);
        final TextView classSituation = (TextView) popupView.findViewById(R.id.class_situation);
        final TextView addSituation = (TextView) popupView.findViewById(R.id.add_situation);

        if (popupWindow == null) {
            // 500 px wide with content height, and focusable. Together with the background
            // drawable set below, this lets a touch outside the popup dismiss it.
            popupWindow = new PopupWindow(popupView, 500, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            teachSituation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each of the first two choices creates a fixed questionnaire at once. The
                    // chosen row turns _fd3e39 and the other two return to _4a4a4a.
                    createNewQuestionnaire(satisfactionOptions, 0);
                    teachSituation.setTextColor(getResources().getColor(R.color._fd3e39));
                    classSituation.setTextColor(getResources().getColor(R.color._4a4a4a));
                    addSituation.setTextColor(getResources().getColor(R.color._4a4a4a));
                    popupWindow.dismiss();
                }
            });
            classSituation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createNewQuestionnaire(understandingOptions, 1);
                    teachSituation.setTextColor(getResources().getColor(R.color._4a4a4a));
                    classSituation.setTextColor(getResources().getColor(R.color._fd3e39));
                    addSituation.setTextColor(getResources().getColor(R.color._4a4a4a));
                    popupWindow.dismiss();
                }
            });

            addSituation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    teachSituation.setTextColor(getResources().getColor(R.color._4a4a4a));
                    classSituation.setTextColor(getResources().getColor(R.color._4a4a4a));
                    addSituation.setTextColor(getResources().getColor(R.color._fd3e39));
                    popupWindow.dismiss();
                    //自定义新增
                    Bundle bundle = new Bundle();
                    bundle.putInt("bundle_type", 103);
                    DialogActivity_.intentBuilder(getActivity())
                            .extra("bundle_extra", bundle)
                            .start();
                }
            });
        }

        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Shown 100 px to the left of the anchor's lower-left corner.
        popupWindow.showAsDropDown(anchor, -100, 0);
        setBackgroundAlpha(0.3f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
    }

    // 创建新问卷并添加到列表
    private void createNewQuestionnaire(String[] options, int type) {
        // Builds a local type-0 questionnaire with one row per option. It is inserted first,
        // saved, and then selected.
        newItems = new ArrayList<>();
        newModel = new WenjuanModel();
        // The id is the clock modulo 100000000, which always fits in an int: 1700000012345 gives
        // 12345.
        newModel.setId(Integer.parseInt("" + System.currentTimeMillis() % 100000000L));
        newModel.setTiJiaoNum(0);
        newModel.setOrTongJi(false);
        newModel.setSelectType(1);
        newModel.setPos(0);
        newModel.setType(0);//0是常规新建
        newModel.setState(0);
        newModel.setMine(true);
        newModel.setClassId(classId);
        newModel.setUpdate(String.valueOf(System.currentTimeMillis()));
        if (type == 0) {
            newModel.setTitle("老师讲课情况调查");
        } else if (type == 1) {
            newModel.setTitle("课堂听讲情况调查");
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        Date currentDate = new Date(System.currentTimeMillis());
        String dateTime = dateFormat.format(currentDate);
        newModel.setTime(dateTime);
        for (int i = 0; i < options.length; i++) {
            newItem = new WenjuanModel.itemEntity();
            newItem.setSelect(false);
            newItem.setNum(0);
            newItem.setQuestion(options[i]);
            //0x41 = 65
            newItem.setXuanxiang(String.valueOf((char) (0x41 + i)));
            newItem.setLeft_float("0");
            // Right_float starts at the class size and Left_float at 0; the left list uses these
            // two values as its bar weights.
            newItem.setRight_float(String.valueOf(studentCount));
            newItems.add(newItem);
        }
        newModel.setList(newItems);
        // Inserting at index 0 keeps newest-first order. resetSelection below moves selectedIndex
        // to this entry.
        questionnaires.add(0, newModel);
        saveWjdcRecord(newModel,classId);
        for (int i = 0; i < questionnaires.size(); i++) {
            if (i == 0) {
                questionnaires.get(i).setPos(1);
            } else {
                questionnaires.get(i).setPos(0);
            }
        }
        refreshRightList();
        resetSelection();
        statsDone = questionnaires.get(0).isOrTongJi();
        currentTitle = questionnaires.get(0).getTitle();
        submitCount = questionnaires.get(0).getTiJiaoNum();
        updateButtonState();
    }

    // 显示选中问卷的内容
    public void showSelectedContent() {
        // A type-0 entry shows its local tally only when its classId equals this class. Any other
        // type hides the tally and shows the web report built from its question file.
        if (!(questionnaires == null || questionnaires.size() == 0)) {
            if (questionnaires.get(selectedIndex).getType() == 0) {
                // For another class's type-0 entry, the tally is hidden and the web view and xiafa
                // button keep their earlier visibility.
                if (!questionnaires.get(selectedIndex).getClassId().equals(classId)){
                    leftScroll.setVisibility(View.GONE);
                    leftContent.setVisibility(View.GONE);
                } else {
                    reportWebView.setVisibility(View.GONE);
                    xiafaButton.setVisibility(View.GONE);
                    leftScroll.setVisibility(View.VISIBLE);
                    leftContent.setVisibility(View.VISIBLE);
                    // The left adapter is built once. It always reads the currently selected
                    // entry, so later selections only need a notify.
                    if (leftAdapter == null) {
                        LinearLayoutManager leftManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                        leftManager.setAutoMeasureEnabled(true);
                        leftRecycler.setLayoutManager(leftManager);
                        leftAdapter = new BaseAdapter() {
                            @Override
                            public void onBindItem(BaseViewHolder holder, int position) {
                                TextView tvQuestion = (TextView) holder.findView(R.id.tv_question);
                                TextView tvNumber = (TextView) holder.findView(R.id.tv_num);
                                TextView tvResultNumber = (TextView) holder.findView(R.id.tv_result_number);
                                TextView tvResult = (TextView) holder.findView(R.id.tv_result);
                                View oneBgColorView = holder.findView(R.id.bg_color_one);
                                View twoBgColorView = holder.findView(R.id.bg_color_two);
                                // Bar one is weighted by Right_float (class size) and bar two by
                                // Left_float (count). With 40 students and 10 votes, the weights
                                // are 40 and 10.
                                oneBgColorView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, Float.valueOf(questionnaires.get(selectedIndex).getList().get(position).getRight_float())));
                                twoBgColorView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, Float.valueOf(questionnaires.get(selectedIndex).getList().get(position).getLeft_float())));
                                // The first six rows get fixed colours. A seventh or later row
                                // keeps whatever background its view already has.
                                switch (position) {
                                    case 0:
                                        oneBgColorView.setBackgroundColor(Color.parseColor("#4CD964"));
                                        break;
                                    case 1:
                                        oneBgColorView.setBackgroundColor(Color.parseColor("#5AC8FA"));
                                        break;
                                    case 2:
                                        oneBgColorView.setBackgroundColor(Color.parseColor("#FF9500"));
                                        break;
                                    case 3:
                                        oneBgColorView.setBackgroundColor(Color.parseColor("#FF3B30"));
                                        break;
                                    case 4:
                                        oneBgColorView.setBackgroundColor(Color.parseColor("#9C27B0"));
                                        break;
                                    case 5:
                                        oneBgColorView.setBackgroundColor(Color.parseColor("#795548"));
                                        break;
                                }
                                tvQuestion.setText(questionnaires.get(selectedIndex).getList().get(position).getQuestion());
                                tvNumber.setText(String.valueOf((char) (0x41 + position)));
                                // Letters are reassigned by position on every bind. This keeps
                                // Xuanxiang in step with the row order that incoming answers are
                                // matched against.
                                questionnaires.get(selectedIndex).getList().get(position).setXuanxiang(String.valueOf((char) (0x41 + position)));
                                tvResultNumber.setText(questionnaires.get(selectedIndex).getList().get(position).getNum() + "");
                                // The count and its label stay hidden while the count is zero.
                                if (questionnaires.get(selectedIndex).getList().get(position).getNum() == 0) {
                                    tvResult.setVisibility(View.GONE);
                                    tvResultNumber.setVisibility(View.GONE);
                                } else {
                                    tvResult.setVisibility(View.VISIBLE);
                                    tvResultNumber.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public int getViewType(int position) {
                                return R.layout.item_wjdc_left;
                            }

                            @Override
                            public boolean isClickEnabled() {
                                return true;
                            }

                            @Override
                            public int getItemCount() {
                                return questionnaires.get(selectedIndex).getList().size();
                            }

                        };

                        leftRecycler.setAdapter(leftAdapter);
                    } else {
                        leftAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                leftScroll.setVisibility(View.GONE);
                leftContent.setVisibility(View.GONE);
                reportWebView.setVisibility(View.VISIBLE);
                xiafaButton.setVisibility(View.VISIBLE);
                // The path is the question file recorded at load time. Without one, the dialog is
                // closed and "暂无数据" is shown.
                if (questionnaires.get(selectedIndex) != null && !TextUtils.isEmpty(questionnaires.get(selectedIndex).getPath())) {
                    questionJson = new Gson().toJson(readDownloadModel(questionnaires.get(selectedIndex).getPath()));
                    loadReportHtml();
                } else {
                    dismissProgressDialog();
                    showToast("暂无数据");
                }
            }
        }
    }
    /**
     * Counts the distinct students who answered, then calls data_html(questionJson, count, isMine)
     * in the page. A non-zero count marks the stored WJDC row and the entry as xiafa and relabels
     * the button "重新下发". A zero count relabels it "下发问卷".
     */
    private void loadReportHtml() {
        countSubmitted().subscribe(new SingleObserver<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Integer count) {
                // questionJson is pasted in as a JS object literal, for example
                // data_html({...},5,true).
                reportWebView.evaluateScript("data_html(" + questionJson + "," + count + "," + questionnaires.get(selectedIndex).isMine() + ")");
                if (count == 0) {
                    xiafaButton.setText("下发问卷");
                } else {
                    ketangUuid = buildKetangUuid(selectedIndex);
                    WJDCModel model = DbUtil.getWJDCService().query(ketangUuid);
                    model.setIs_xiafa(true);
                    DbUtil.getWJDCService().saveOrUpdate(model);
                    questionnaires.get(selectedIndex).setXiaFa(true);
                    rightAdapter.notifyDataSetChanged();
                    xiafaButton.setText("重新下发");
                }
            }

            @Override
            public void onError(Throwable e) {
                showToast(e.getMessage());
            }
        });
    }

    /**
     * Joins teacher id, course id and entry id as text with no separator: 7, 3 and 12345 give
     * "7312345". This key names WJDC rows, upload tasks, answer rows and collection sessions.
     */
    private String buildKetangUuid(int position) {
        return "" + UserAccountManager.getInstance().getUserInfo(getActivity()).getTeacher_id()
                + courseId + questionnaires.get(position).getId();
    }

    /**
     * The first call builds the adapter and its click and delete handlers; later calls only
     * notify.
     */
    private void refreshRightList() {
        if (rightAdapter == null) {
            rightAdapter = new MyAdapter(getActivity(), questionnaires, classId);
            rightRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
            rightRecycler.setAdapter(rightAdapter);
            rightRecycler.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // 选择其他问卷
                    if (selectedIndex != position) {
                        // Switching is blocked during a run. Otherwise the highlight moves,
                        // selectedIndex is updated before showSelectedContent reads it, and the
                        // entry's state is copied into the shared fields.
                        if (!inSession) {
                            for (int i = 0; i < questionnaires.size(); i++) {
                                if (position == i) {
                                    questionnaires.get(i).setPos(1);
                                } else {
                                    questionnaires.get(i).setPos(0);
                                }
                            }
                            refreshRightList();
                            leftScroll.setVisibility(View.VISIBLE);
                            leftContent.setVisibility(View.VISIBLE);
                            selectedIndex = position;
                            showSelectedContent();
                            statsDone = questionnaires.get(selectedIndex).isOrTongJi();
                            currentTitle = questionnaires.get(selectedIndex).getTitle();
                            submitCount = questionnaires.get(selectedIndex).getTiJiaoNum();
                            updateButtonState();
                        } else {
                            showEndWarning();
                        }
                    }
                }

                @Override
                public void onItemDelete(int position) {
                    // Deleting is also blocked during a run. Otherwise the WJDC row goes by key,
                    // and an entry that is not type 0 also loses its upload task and question
                    // file.
                    if (!inSession) {
                        DbUtil.getWJDCService().deleteByKey(buildKetangUuid(position));
                        if (questionnaires.get(position).getType() != 0) {
                            deleteUploadTask(position);
                            AppFileManager.getInstance().deleteFile(questionnaires.get(position).getPath());
                        }
                        questionnaires.remove(position);
                        rightAdapter.notifyDataSetChanged();
                        if (questionnaires == null || questionnaires.size() == 0) {
                            leftScroll.setVisibility(View.GONE);
                            leftContent.setVisibility(View.GONE);
                            reportWebView.setVisibility(View.GONE);
                            xiafaButton.setVisibility(View.GONE);
                        } else {
                            // Deleting the selected entry selects the new first one. Deleting an
                            // entry above it shifts selectedIndex down: with entry 3 selected,
                            // deleting entry 1 leaves 2. Deleting below it needs no change.
                            if (position == selectedIndex && questionnaires.size() != 0) {
                                questionnaires.get(0).setPos(1);
                                refreshRightList();
                                resetSelection();
                                statsDone = questionnaires.get(0).isOrTongJi();
                                currentTitle = questionnaires.get(0).getTitle();
                                submitCount = questionnaires.get(0).getTiJiaoNum();
                                updateButtonState();
                            } else if (position < selectedIndex && questionnaires.size() != 0) {
                                selectedIndex = selectedIndex - 1;
                            }
                        }
                    } else {
                        showEndWarning();
                    }
                }
            });
        } else {
            rightAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Runs on the main thread. Code 10 takes a WenjuanModel from the extras under "model" and
     * resets it the same way createNewQuestionnaire builds one (new id, zero counts, letters A,
     * B…, this class); it is then inserted first, saved and selected. Code 408 redraws the report.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEventBus(ResultBundle resultBundle) {
        switch (resultBundle.getCode()) {
            case 10:
                // 接收新发布的自定义问卷
                newModel = (WenjuanModel) resultBundle.getExtras().getSerializable("model");
                newModel.setId(Integer.parseInt("" + System.currentTimeMillis() % 100000000L));
                newModel.setTiJiaoNum(0);
                newModel.setOrTongJi(false);
                newModel.setPos(0);
                newModel.setType(0);
                newModel.setState(0);
                newModel.setMine(true);
                newModel.setClassId(classId);
                newModel.setUpdate(String.valueOf(System.currentTimeMillis()));
                for (int i = 0; i < newModel.getList().size(); i++) {
                    newModel.getList().get(i).setXuanxiang(String.valueOf((char) (0x41 + i)));
                    newModel.getList().get(i).setNum(0);
                    newModel.getList().get(i).setLeft_float("0");
                    newModel.getList().get(i).setRight_float(String.valueOf(studentCount));
                }
                questionnaires.add(0, newModel);
                saveWjdcRecord(newModel, classId);
                for (int i = 0; i < questionnaires.size(); i++) {
                    if (i == 0) {
                        selectedIndex = 0;
                        questionnaires.get(i).setPos(1);
                    } else {
                        questionnaires.get(i).setPos(0);
                    }
                }
                refreshRightList();
                resetSelection();
                statsDone = questionnaires.get(0).isOrTongJi();
                currentTitle = questionnaires.get(0).getTitle();
                submitCount = questionnaires.get(0).getTiJiaoNum();
                updateButtonState();
                break;
            case 408:
                loadReportHtml();
                break;
        }
    }

    /**
     * Counts distinct sequence_no values among the answer rows for the selected entry's key, so
     * several rows from one student count once. Any failure yields 0.
     */
    private Single<Integer> countSubmitted() {
        return Single.create(new SingleOnSubscribe<Integer>() {
            @Override
            public void subscribe(SingleEmitter<Integer> emitter) throws Exception {
                try {
                    List<StudentAnswerModel> answers = DbUtil.getStudentAnswerService().queryBuilder()
                            .where(StudentAnswerModelDao.Properties.Class_id.eq(RightNavigationActivity.currentClassId))
                            .where(StudentAnswerModelDao.Properties.Module_id.eq(12))
                            .where(StudentAnswerModelDao.Properties.Course_id.eq(RightNavigationActivity.getCurrentCourseId()))
                            .where(StudentAnswerModelDao.Properties.Book_id.eq(-1))
                            .where(StudentAnswerModelDao.Properties.Press_id.eq(-1))
                            .where(StudentAnswerModelDao.Properties.Ketang_uuid.eq(buildKetangUuid(selectedIndex)))
                            .where(StudentAnswerModelDao.Properties.Create_time.eq("1"))
                            .where(StudentAnswerModelDao.Properties.Right.notEq(2))
                            .build().list();
                    if (answers == null || answers.isEmpty()) {
                        emitter.onSuccess(0);
                    }
                    // For example, rows with sequence numbers 4, 4 and 9 give a count of 2.
                    List<String> students = new ArrayList<>();
                    for (int i = 0; i < answers.size(); i++) {
                        if (!students.contains(answers.get(i).getSequence_no())) {
                            students.add(answers.get(i).getSequence_no());
                        }
                    }
                    emitter.onSuccess(students.size());
                } catch (Exception e) {
                    emitter.onSuccess(0);
                }

            }
        }).compose(bindUntilEvent(FragmentEvent.DESTROY)).
                subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Selects index 0 and redraws; the caller must already have placed the intended entry there.
     */
    private void resetSelection() {
        selectedIndex = 0;
        leftScroll.setVisibility(View.VISIBLE);
        leftContent.setVisibility(View.VISIBLE);
        showSelectedContent();
    }

    /**
     * Writes the entry under its key. incontent holds the option-list JSON and outcontent the
     * whole model JSON, which loadFromDatabase parses back for type 0; the row is stored as type
     * 0, mine true, is_xiafa false. It is called after each creation and each finish, so counts
     * persist.
     */
    private void saveWjdcRecord(WenjuanModel newModel,String classId) {
        String ketangUUid = "" + UserAccountManager.getInstance().getUserInfo(getActivity()).getTeacher_id() + courseId + newModel.getId();
        String inContent  = new Gson().toJson(newModel.getList());
        String outContent = new Gson().toJson(newModel);

        WJDCModel wjdcModel = new WJDCModel(ketangUUid, String.valueOf(newModel.getId()), inContent,outContent,String.valueOf(courseId), 0, true, false, classId, newModel.getUpdate());
        DbUtil.getWJDCService().saveOrUpdate(wjdcModel);
    }

    /**
     * The single refusal message shown whenever a running session blocks an action.
     */
    private void showEndWarning() {
        showToast("结束调查前不可进行其他操作");
    }

}
