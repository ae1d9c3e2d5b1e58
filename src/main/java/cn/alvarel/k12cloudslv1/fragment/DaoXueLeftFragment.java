/*
 * Shows a guided-lesson plan's courseware files and exercises in two switchable lists, and sends
 * chosen items to other screens or out over the classroom socket. Nothing is shown until a
 * ResultBundle with code 11 arrives on EventBus; it carries the book, press and task values and
 * triggers loading the cached resource and question lists from SessionCache. Tapping a resource
 * first shuts down whatever media or document was last opened, then starts the viewer that matches
 * its file-type code. The objective and subjective buttons split questionList by type, build a
 * JSON command body on an io thread, save a pending upload record and open CollectAnswerActivity_.
 * Correct rates are read from the local question-collect table and written back into questionList,
 * so the exercise list can show a percentage per question.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseFragment;
import cn.alvarel.k12cloudslv1.K12Application;
import cn.alvarel.k12cloudslv1.ActivityStackManager;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.activity.CollectAnswerActivity_;
import cn.alvarel.k12cloudslv1.activity.DatiStatisticActivity_;
import cn.alvarel.k12cloudslv1.activity.ImageNaviActivity_;
import cn.alvarel.k12cloudslv1.activity.KeTangOneQuestionActivity_;
import cn.alvarel.k12cloudslv1.activity.TouchBoardActivity_;
import cn.alvarel.k12cloudslv1.activity.TuyaActivity_;
import cn.alvarel.k12cloudslv1.activity.VideoPlayActivity_;
import cn.alvarel.k12cloudslv1.activity.XItiAnalyReportActivity_;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.questioncollect.QuestionCollectModel;
import cn.alvarel.k12cloudslv1.db.questioncollect.QuestionCollectModelDao;
import cn.alvarel.k12cloudslv1.db.student.StudentDbModel;
import cn.alvarel.k12cloudslv1.db.student.StudentModelDao;
import cn.alvarel.k12cloudslv1.db.uploadtask.UploadTaskModel;
import cn.alvarel.k12cloudslv1.db.uploadtask.UploadTaskModelDao;
import cn.alvarel.k12cloudslv1.event.ResultBundle;
import cn.alvarel.k12cloudslv1.response.DaoXueDetailModel;
import cn.alvarel.k12cloudslv1.response.NewPadToServerModel;
import cn.alvarel.k12cloudslv1.response.QuesionTypeModel;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.socketsender.SocketChunkSender;
import cn.alvarel.k12cloudslv1.utils.AppFileManager;
import cn.alvarel.k12cloudslv1.utils.HtmlImageGetter;
import cn.alvarel.k12cloudslv1.utils.QuestionConverter;
import cn.alvarel.k12cloudslv1.utils.ResourceKeys;
import cn.alvarel.k12cloudslv1.utils.SessionCache;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.utils.PlaybackTimer;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.widget.MultiRecyclerView;

import com.sevenheaven.segmentcontrol.SegmentControl;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导学备课的课件和习题的Fragment
 */
@EFragment(R.layout.fragment_daoxue_left)
public class DaoXueLeftFragment extends BaseFragment implements SegmentControl.OnSegmentControlClickListener {
    private int moduleId; //选中目录的id
    private int classId; //班级id
    private int courseId; //学科id
    /**
     * Stays -1 until event code 11 sets it from "special_id", so queries and extras sent before
     * that event use -1 in the book column.
     */
    private int bookId = -1; //教材id，默认是-1
    private int pressId = -1; //版本id，默认是-1
    private String ketangName;//课堂名字
    /**
     * Fixed at "1" and never reassigned, so every query, saved upload task and started activity in
     * this class uses the same lesson uuid.
     */
    private String ketangUuid = "1";//课堂uuid

    @ViewById(R.id.segmentLayout)
    SegmentControl segmentControl; //课堂和习题的切换器

    @ViewById(R.id.bottomLayout)
    LinearLayout bottomLayout; //统计布局

    @ViewById(R.id.daoxue_kejian_recycler)
    MultiRecyclerView daoxueKejianRecycler; //导学备课的课件查看

    @ViewById(R.id.daoxue_xiti_recycler)
    MultiRecyclerView daoxueXitiRecycler; //导学备课的习题查看

    @ViewById(R.id.tvKeguan)
    TextView keguanText; //客观题统计

    @ViewById(R.id.tvZhuguan)
    TextView zhuguanText; //主观题统计

    /**
     * Both lists are final-in-practice instances created here and refilled in place on event 11,
     * because the adapters read them directly and hold no copy.
     */
    private List<DaoXueDetailModel.DataBean.ResourceListBean> resourceList = new ArrayList<>(); //资源的集合
    private List<DaoXueDetailModel.DataBean.QuestionListBean> questionList = new ArrayList<>(); //习题的集合

    /**
     * Each adapter is built once, on the first setup call that finds a non-empty list; later setup
     * calls only switch the view state and call notifyDataSetChanged.
     */
    private BaseAdapter resourceAdapter;
    private BaseAdapter questionAdapter;

    /**
     * Comma-joined uuids of every loaded question, not only the dispatched ones; it is embedded
     * between '#' signs in the plan id of the saved upload task.
     */
    private String questionUuids; //下发习题的uuid字符串，用于上传到服务器
    private String taskName; //任务名字
    private String clickFileName; //点击资源的名字
    private String clickFilePath; //点击资源的路径
    private String folderPath; //打开资源文件的地址
    private String clickUuid; //点击资源的uuid
    private String clickName; //点击资源的Name
    /**
     * Set as a side effect of buildQuestionBody and read afterwards by sendToCollect, so it only
     * holds the current dispatch's name once that body has been built.
     */
    private String cmdName; //命令结构中的name
    private int clickFileType; //点击资源的文件类型
    private int clickPosition; //点击资源的位置
    /**
     * Read from the "is_toa" extra of event 11; it goes into the download folder key and the first
     * part of the saved plan id.
     */
    private int isToa;

    /**
     * Created on first use in buildQuestionBody and cleared on each later call, then handed to the
     * model that is serialised into the command body.
     */
    private List<NewPadToServerModel.QuestionsBean> questionBeans;
    /**
     * Rebuilt on every dispatch with one entry per sent question, then stored under
     * "multi_question_key_1" before CollectAnswerActivity_ starts.
     */
    private List<QuesionTypeModel> questionModels = new ArrayList<>(); //问题的封装集合

    /**
     * Loaded once in onActivityCreated; loadCorrectRates only writes rates back when this list is
     * non-empty.
     */
    private List<StudentDbModel> students; //班级下的学生

    /**
     * 创建实例
     *
     * @param subjectName 学科的名字
     * @param classId     班级id
     * @param courseId    学科id
     * @param moduleId    目录id
     * @return 自身实例
     */
    public static DaoXueLeftFragment_ newInstance(String subjectName, int classId, int courseId, int moduleId) {
        // Creates the AndroidAnnotations subclass, which binds the @ViewById views and @Click
        // handlers; onCreate reads these four argument keys back by the same names.
        Bundle args = new Bundle();
        DaoXueLeftFragment_ fragment = new DaoXueLeftFragment_();
        args.putInt("class_id", classId);
        args.putInt("course_id", courseId);
        args.putInt("module_id", moduleId);
        args.putString("xueke_name", subjectName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ids are copied out once here; the lesson name is the subject name plus today's month
        // and day, so "语文" on June 29 gives "语文0629".
        classId = getArguments().getInt("class_id");
        courseId = getArguments().getInt("course_id");
        moduleId = getArguments().getInt("module_id");
        //课堂名字=学科名字+时间，比如语文0629
        ketangName = getArguments().getString("xueke_name") + new SimpleDateFormat("MMdd").format(new Date());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering here, before any list setup, means the code-11 event can fill the lists; the
        // matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        segmentControl.setOnSegmentControlClickListener(this);
        // Students must be loaded before any code-11 or 203 event runs loadCorrectRates, which
        // checks their count.
        loadStudents();
        // At this point questionList is still empty, so this call greys out and disables both
        // dispatch buttons until event 11 refills the list.
        updateActionButtons();
        // Both setup calls see empty lists here and only show the EMPTY state; the adapters are
        // created later, when event 11 supplies data.
        setupQuestionList();
        setupResourceList();
    }

    /**
     * Pulls the students of this class whose sequence number is not 0; a failed query is only
     * printed, leaving students at its previous value.
     */
    private void loadStudents() {
        try {
            students = DbUtil.getStudentService().queryBuilder().where(StudentModelDao.Properties.Class_id.eq(classId)
            ).where(StudentModelDao.Properties.Sequence_no.notEq(0)).build().list();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 设置资源的列表
     */
    private void setupResourceList() {
        // An empty list only switches to the EMPTY view and leaves any existing adapter in place,
        // so a later non-empty call can reuse it.
        if (resourceList == null || resourceList.size() == 0) {
            daoxueKejianRecycler.setViewState(MultiRecyclerView.ViewState.EMPTY);
            return;
        }
        if (resourceAdapter != null) {
            daoxueKejianRecycler.setViewState(MultiRecyclerView.ViewState.CONTENT);
            resourceAdapter.notifyDataSetChanged();
        } else {
            // Each cell shows the resource title and an icon chosen from its file type; a click
            // opens the resource in the viewer for that type.
            resourceAdapter = new BaseAdapter() {
                @Override
                public void onBindItem(BaseViewHolder holder, int position) {
                    holder.setText(R.id.tvName, resourceList.get(position).getTitle()).setBackground(R.id.imgIcon,
                            ContextCompat.getDrawable(getActivity(), Utils.getFileIconResByType(resourceList.get(position).
                                    getFile_type())));
                }

                @Override
                public int getViewType(int position) {
                    return R.layout.item_ketang_left_kejian_layout;
                }

                @Override
                public boolean isClickEnabled() {
                    return true;
                }

                @Override
                public int getItemCount() {
                    return resourceList.size();
                }

                @Override
                public void onItemClick(View view, int position) {
                    // Without a socket link no resource is opened and no close command is sent,
                    // because the later steps send commands over that link.
                    if (!isSocketConnected()) {//添加pc服务器链接判断
                        showToast("PC服务器未连接，请稍后再试！");
                        return;
                    }
                    // A non-empty mediaTaskKey means something was opened before; lastUrl says
                    // which kind, and that screen and its remote counterpart are shut before the
                    // new one opens.
                    if (!TextUtils.isEmpty(K12Application.getInstance().mediaTaskKey)) {
                        // For a previous video, its screen is closed, a Stop key with value 1 is
                        // sent for the stored media id and name, and its timer is stopped and
                        // removed from taskMap.
                        if (K12Application.getInstance().lastUrl.equals("video")) {//如果上个应用是视频应用，关闭视频应用
                            ActivityStackManager.getInstance().finishActivityOf(VideoPlayActivity_.class);
                            sendKeyValueData("Stop", 1, K12Application.getInstance().mediaId, K12Application.getInstance().mediaName);
                            PlaybackTimer task = K12Application.getInstance().taskMap.get(K12Application.getInstance().mediaTaskKey);
                            if (task != null) {
                                task.stop();
                            }
                            K12Application.getInstance().taskMap.remove(K12Application.getInstance().mediaTaskKey);
                        } else if (K12Application.getInstance().lastUrl.equals("audio")) {//如果上个应用是音频应用，关闭音频应用
                            // For a previous audio item, the Stop command and timer stop happen
                            // only when the newly tapped file is also audio (code 7); the timer is
                            // not removed from taskMap here, and the player screen is closed in
                            // either case.
                            int fileType = Utils.getFileTypeCode(resourceList.get(position).getFile_type());
                            if (fileType == 7) {
                                sendKeyValueData("Stop", 1, K12Application.getInstance().mediaId, K12Application.getInstance().mediaName);
                                PlaybackTimer task = K12Application.getInstance().taskMap.get(K12Application.getInstance().mediaTaskKey);
                                if (task != null) {
                                    task.stop();
                                }
                            }
                            ActivityStackManager.getInstance().finishActivityOf(VideoPlayActivity_.class);
                        } else if (K12Application.getInstance().lastUrl.equals("image")) {
                            ActivityStackManager.getInstance().finishActivityOf(ImageNaviActivity_.class);
                            if (K12Application.getInstance().selectedIndex == 3) {//如果是ppt类型
                                try {
                                    sendClosePptCommand(K12Application.getInstance().sessionId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (K12Application.getInstance().selectedIndex == 1 || K12Application.getInstance().selectedIndex == 2) {
                                try {
                                    sendCloseWordPdfCommand(K12Application.getInstance().sessionId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Assigns the field; the document branch below declares a local of the same
                    // name, which leaves this field holding the list position.
                    clickPosition = position; //点击的第几项
                    // folderPath comes from cacheMap, keyed by the resource's sha1 as a string; an
                    // empty or missing entry later marks the file as not yet passed on.
                    folderPath = K12Application.getInstance().cacheMap.get(resourceList.get(position).getSha1() + ""); //根据uuid获取路径
                    LogUtil.logVerbose("ketang main fragment folderpath = " + folderPath);

                    int fileType = Utils.getFileTypeCode(resourceList.get(position).getFile_type()); //根据文件后缀取对应的文件类型
                    clickFilePath = resourceList.get(position).getPath(); //点击文件的本地路径
                    // Takes the text after the last '/', so "/a/b/lesson.mp4" gives "lesson.mp4";
                    // a path with no '/' gives index -1 + 1 = 0 and keeps the whole path.
                    clickFileName = clickFilePath.substring(clickFilePath.lastIndexOf("/") + 1, clickFilePath.length()); //点击文件的文件名

                    clickUuid = String.valueOf(resourceList.get(position).getSha1()); //点击文件的uuid
                    clickFileType = Utils.getFileTypeCode(resourceList.get(position).getFile_type()); //点击文件的文件类型
                    clickName = resourceList.get(position).getTitle(); //点击文件的原始名称

                    LogUtil.logVerbose("name = " + clickFileName + " path = " + clickFilePath + " uuid = " + clickUuid + " clickName = " + clickName);
                    // The file-type code selects the viewer: 7 and 6 open the player, 1 and 3 and
                    // 2 the image navigator, 8 the touch board and 5 the doodle screen; any other
                    // code opens nothing.
                    if (fileType == 7) { // 音频
                        int timeOfPosition;
                        // With no running timer for this uuid, playback resumes at the stored
                        // countMap value or 0. With a timer, it resumes at its elapsed time, or 0
                        // if it had finished, and the timer is stopped and dropped so the player
                        // can start its own.
                        if (K12Application.getInstance().taskMap.get(clickUuid) == null) {
                            timeOfPosition = K12Application.getInstance().countMap.containsKey(clickUuid) ? K12Application.getInstance().countMap.get(clickUuid) : 0;
                        } else {
                            timeOfPosition = K12Application.getInstance().taskMap.get(clickUuid).isFinished() ? 0 : (int) K12Application.getInstance().taskMap.get(clickUuid).getElapsed();
                            K12Application.getInstance().taskMap.get(clickUuid).stop();
                            K12Application.getInstance().taskMap.remove(clickUuid);
                        }
                        // A non-empty cached folder path counts as already distributed; the player
                        // receives the list's local path either way.
                        boolean isPassedFlag = !TextUtils.isEmpty(folderPath);//有文件地址是已分发，否则是未分发
                        VideoPlayActivity_.intentBuilder(getActivity())
                                .extra("isPassed", isPassedFlag)
                                .extra("folderPath", clickFilePath)
                                .extra("clickFileName", clickFileName)
                                .extra("clickName", clickName)
                                .extra("uuid", clickUuid)
                                .extra("type", fileType)
                                .extra("position", timeOfPosition)
                                .start();
                    } else if (fileType == 1 || fileType == 3) { // 文档
                        // The start page comes from countMap for this uuid, defaulting to 0, so
                        // reopening a document returns to where it was left.
                        int clickPosition = K12Application.getInstance().countMap.containsKey(clickUuid) ? K12Application.getInstance().countMap.get(clickUuid) : 0;
                        ImageNaviActivity_.intentBuilder(getActivity())
                                .extra("file_name", clickFileName)
                                .extra("socket_file", folderPath)
                                .extra("file_type", fileType)
                                .extra("uuid", clickUuid)
                                .extra("position", clickPosition)
                                .extra("name", clickName)
                                .extra("click_file_path", clickFilePath)
                                .start();
                    } else if (fileType == 2) { // 图片
                        int clickPosition2 = K12Application.getInstance().countMap.containsKey(clickUuid) ? K12Application.getInstance().countMap.get(clickUuid) : 0;
                        ImageNaviActivity_.intentBuilder(getActivity())
                                .extra("file_name", clickFileName)
                                .extra("socket_file", folderPath)
                                .extra("file_type", fileType)
                                .extra("uuid", clickUuid)
                                .extra("position", clickPosition2)
                                .extra("name", clickName)
                                .extra("click_file_path", clickFilePath)
                                .start();
                    } else if (fileType == 8) { // 手写板
                        // The board gets the local file path, the file name from the path (not the
                        // title) and whether a cached folder path exists.
                        boolean isPassed = !TextUtils.isEmpty(folderPath);
                        TouchBoardActivity_.createIntentBuilder(getActivity())
                                .extra("from", true)
                                .extra("folderPath", clickFilePath)
                                .extra("uuid", clickUuid)
                                .extra("name", clickFileName)
                                .extra("isPassed", isPassed)
                                .start();
                    } else if (fileType == 5) { // 涂鸦
                        String fileUrl = "file://" + clickFilePath;
                        int resource_type = 0;
                        if (fileUrl.endsWith(".gif")) {
                            resource_type = 2;
                        }
                        TuyaActivity_.intentBuilder(getActivity())
                                .extra("files", fileUrl)
                                .extra("from", 5)
                                .extra("resource_type", resource_type)
                                .extra("post_file", true)
                                .start();
                    } else if (fileType == 6) { // 视频
                        int timeOfPosition;
                        if (K12Application.getInstance().taskMap.get(clickUuid) == null) {
                            timeOfPosition = K12Application.getInstance().countMap.containsKey(clickUuid) ? K12Application.getInstance().countMap.get(clickUuid) : 0;
                        } else {
                            timeOfPosition = K12Application.getInstance().taskMap.get(clickUuid).isFinished() ? 0 : (int) K12Application.getInstance().taskMap.get(clickUuid).getElapsed();
                            K12Application.getInstance().taskMap.get(clickUuid).stop();
                            K12Application.getInstance().taskMap.remove(clickUuid);
                        }
                        boolean isPassedFlag = !TextUtils.isEmpty(folderPath);//有文件地址是已分发，否则是未分发
                        VideoPlayActivity_.intentBuilder(getActivity())
                                .extra("isPassed", isPassedFlag)
                                .extra("folderPath", clickFilePath)
                                .extra("clickFileName", clickFileName)
                                .extra("clickName", clickName)
                                .extra("uuid", clickUuid)
                                .extra("type", fileType)
                                .extra("position", timeOfPosition)
                                .start();
                    }
                }
            };
            // The grid has four columns and load-more is turned off, since the whole list arrives
            // at once with the code-11 event.
            daoxueKejianRecycler.setLoadMoreEnabled(false);
            daoxueKejianRecycler.setup(new GridLayoutManager(getActivity(), 4), resourceAdapter, true);
            daoxueKejianRecycler.setViewState(MultiRecyclerView.ViewState.CONTENT);
        }
    }

    /**
     * 关闭ppt文档的命令
     *
     * @param fileName 文件名
     * @throws UnsupportedEncodingException 格式不对的异常
     * @throws JSONException                json异常
     */
    private void sendClosePptCommand(String fileName) throws UnsupportedEncodingException, JSONException {
        LogUtil.logVerbose("ketang main fragment closePPTFileCommd filename = " + fileName);
        // The body is a JSON object with FileName and OnOff set to -1; the head carries code "05"
        // and the UTF-8 byte length of the body.
        JSONObject closePPTFileCommandMode = new JSONObject();
        closePPTFileCommandMode.put("FileName", fileName);
        closePPTFileCommandMode.put("OnOff", -1);
        LogUtil.logVerbose("ketang main fragment" + closePPTFileCommandMode.toString());
        // The length is taken from the UTF-8 bytes, not the character count, so names with Chinese
        // characters still give the receiver the right body size.
        SocketHead asHead = new SocketHead("05", 1, closePPTFileCommandMode.toString().getBytes("utf-8").length, 1);
        SocketSender.getInstance().sendBytes(Utils.concatBytes(new byte[][]{asHead.getHeadByte(), closePPTFileCommandMode.toString().getBytes("utf-8")}));
    }

    /**
     * 关闭word或者pdf 的命令
     *
     * @param fileName 文件名
     * @throws UnsupportedEncodingException 格式异常
     * @throws JSONException                json异常
     */
    private void sendCloseWordPdfCommand(String fileName) throws UnsupportedEncodingException, JSONException {
        LogUtil.logVerbose("ketang main fragmentcloseWordPdfFileCommd filename = " + fileName);
        // Same JSON body as the ppt close command; only the head code differs, "06" instead of
        // "05".
        JSONObject closePPTFileCommandMode = new JSONObject();
        closePPTFileCommandMode.put("FileName", fileName);
        closePPTFileCommandMode.put("OnOff", -1);
        LogUtil.logVerbose("ketang main fragmentcloseWordPdfFileCommd" + closePPTFileCommandMode.toString());
        SocketHead asHead = new SocketHead("06", 1, closePPTFileCommandMode.toString().getBytes("utf-8").length, 1);
        SocketSender.getInstance().sendBytes(Utils.concatBytes(new byte[][]{asHead.getHeadByte(), closePPTFileCommandMode.toString().getBytes("utf-8")}));
    }

    /**
     * 发送音视频的键值命令
     *
     * @param key     Stop string
     * @param Value   1 int
     * @param MediaID  string
     * @param MediaName string
     */
    private void sendKeyValueData(String key, int Value, String MediaID, String MediaName) {
        // The JSON is built by string concatenation, for example
        // {"MediaID":"m1","MediaName":"song","KVPItems":[{"Key":"Stop","Value":1}]}, with Value
        // written as a bare number.
        String s = "{\"MediaID\":\"" + MediaID + "\",\"MediaName\":\"" + MediaName +
                "\",\"KVPItems\":[{\"Key\":\"" + key + "\",\"Value\":" + Value + "}]}";
        try {
            // The head uses code "10" with the UTF-8 length of the string, and the message goes
            // through SocketChunkSender rather than the single-shot SocketSender used by the close
            // commands. An encoding failure is only printed, so nothing is sent.
            SocketHead socketHead = new SocketHead("10", 1, s.getBytes("UTF-8").length,
                    1);
            SocketChunkSender socketChunkSender = new SocketChunkSender(getActivity(), socketHead, s);
            socketChunkSender.send();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtil.logVerbose("postData: " + s);
    }

    /**
     * 设置习题的列表
     */
    private void setupQuestionList() {
        // Mirrors setupResourceList: empty shows EMPTY, an existing adapter is only refreshed,
        // otherwise a vertical list adapter is created once.
        if (questionList == null || questionList.size() == 0) {
            daoxueXitiRecycler.setViewState(MultiRecyclerView.ViewState.EMPTY);
            return;
        }
        if (questionAdapter != null) {
            daoxueXitiRecycler.setViewState(MultiRecyclerView.ViewState.CONTENT);
            questionAdapter.notifyDataSetChanged();
        } else {
            // Each row shows the question number, the HTML title with images loaded by
            // HtmlImageGetter, and a correct-rate badge when a rate is known; the check button is
            // always hidden.
            questionAdapter = new BaseAdapter() {
                @Override
                public void onBindItem(BaseViewHolder holder, int position) {
                    ImageButton btn = (ImageButton) holder.findView(R.id.checkButton);
                    LinearLayout lay = (LinearLayout) holder.findView(R.id.ll_rate);
                    TextView rate = (TextView) holder.findView(R.id.tvRate);
                    TextView tv = (TextView) holder.findView(R.id.tvContent);
                    // The title is question HTML, so Html.fromHtml renders it, and the image
                    // getter gets the TextView to draw images into once they load.
                    tv.setText(Html.fromHtml(questionList.get(position).getTitle(), new HtmlImageGetter(getActivity(), 1, true, tv), null));
                    holder.setText(R.id.tvNum, questionList.get(position).getNumber() + "、");
                    btn.setVisibility(View.GONE);
                    // An empty rate, which findCorrectRate returns when no record matches, hides
                    // the badge row.
                    String correct_rate = questionList.get(position).getCorrect();
                    if (TextUtils.isEmpty(correct_rate)) {
                        lay.setVisibility(View.GONE);
                    } else {
                        // Rates may be stored with or without a percent sign; "85" is shown as
                        // "85%" and "85%" stays unchanged.
                        if (!correct_rate.contains("%")) {
                            correct_rate = correct_rate + "%";
                        }
                        rate.setText(correct_rate);
                        lay.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public int getViewType(int position) {
                    return R.layout.item_ketang_left_layout;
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
                    // Tapping a question copies its fields into a QuesionTypeModel with an empty
                    // score, the parse as analysis and the options as the option count.
                    QuesionTypeModel questionTypeModel = new QuesionTypeModel();
                    questionTypeModel.setUuid(questionList.get(position).getUuid());
                    questionTypeModel.setNumber(questionList.get(position).getNumber());
                    questionTypeModel.setScore("");
                    questionTypeModel.setType(questionList.get(position).getType());
                    questionTypeModel.setAnalysis(questionList.get(position).getParse());
                    questionTypeModel.setAnswer(questionList.get(position).getAnswer());
                    questionTypeModel.setBody(questionList.get(position).getTitle());
                    questionTypeModel.setOptionNum(questionList.get(position).getOptions());
                    // The tapped question and the whole list are stored before the activity
                    // starts, so KeTangOneQuestionActivity_ gets them that way rather than through
                    // extras.
                    SessionCache.saveValue(getActivity(), questionTypeModel, "intent_question_key"); //缓存点击的当前那个题
                    QuestionConverter.fromDaoXueDetail(questionList); //缓存下发的所有习题
                    KeTangOneQuestionActivity_.intentBuilder(DaoXueLeftFragment.this)
                            .extra("class_id", classId) //班级id
                            .extra("module_id", moduleId) //目录id
                            .extra("course_id", courseId) //学科id
                            .extra("book_id", bookId) //教材id
                            .extra("press_id", pressId) //版本id
                            .extra("ketang_name", ketangName) //课堂名字
                            .extra("ketang_uuid", ketangUuid) //课堂的uuid 固定的 是1
                            .start();
                }
            };
            daoxueXitiRecycler.setLoadMoreEnabled(false);
            daoxueXitiRecycler.setup(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false), questionAdapter, true);
            daoxueXitiRecycler.setViewState(MultiRecyclerView.ViewState.CONTENT);
        }
    }

    /**
     * 加载所有习题的正确率
     */
    private void loadCorrectRates() {
        // Runs the query on an io thread, writes matching rates into questionList and refreshes
        // the adapter on the main thread when done; the subscription is tied to the fragment's
        // DESTROY event.
        Observable.create(new ObservableOnSubscribe<List<QuestionCollectModel>>() {
            @Override
            public void subscribe(ObservableEmitter<List<QuestionCollectModel>> e) throws Exception {
                try {
                    List<QuestionCollectModel> collects;
                    // The filter uses every id field of this lesson plus create_time "1", the same
                    // value saveUploadTask stores, so only records for this plan are matched.
                    collects = DbUtil.getQuestionCollectService().queryBuilder().where(QuestionCollectModelDao.Properties.Class_id.eq(classId)).where(QuestionCollectModelDao.Properties.Course_id.eq(courseId)).where(QuestionCollectModelDao.Properties.Press_id.eq(pressId)).where(QuestionCollectModelDao.Properties.Book_id.eq(bookId)).where(QuestionCollectModelDao.Properties.Ketang_uuid.eq(ketangUuid)).where(QuestionCollectModelDao.Properties.Module_id.eq(moduleId)).where(QuestionCollectModelDao.Properties.Create_time.eq("1")).build().list();
                    e.onNext(collects);
                    e.onComplete();
                } catch (Exception e1) {
                    e.onError(e1);
                }
            }
        }).flatMap(new Function<Object, ObservableSource<String>>() {
            // The query result reaches flatMap as Object and is cast back to the list, then turned
            // into an inner observable that does the rate write-back.
            @Override
            public ObservableSource<String> apply(Object o) throws Exception {
                List<QuestionCollectModel> collects = (List<QuestionCollectModel>) o;
                return buildRateObservable(collects);
            }

            public ObservableSource<String> buildRateObservable(final List<QuestionCollectModel> collects) {
                ///将本地的题对比正确率信息回填到问题集合里
                return Observable.create(new ObservableOnSubscribe<String>() {

                    @Override
                    public void subscribe(ObservableEmitter<String> e) throws Exception {

                        // With no records nothing is written back, but "success" is still emitted,
                        // so the adapter is refreshed anyway.
                        if (collects == null || collects.size() == 0) {

                        } else {
                            // Each question gets the rate of the first record with the same uuid,
                            // or "" when none matches, which the row binder shows as a hidden
                            // badge. The updated list is passed to QuestionConverter again.
                            if (questionList != null && students.size() != 0) {
                                for (int i = 0; i < questionList.size(); i++) {
                                    String right_rate = findCorrectRate(questionList.get(i).getUuid(),collects);
                                    questionList.get(i).setCorrect(right_rate);
                                }
                                QuestionConverter.fromDaoXueDetail(questionList);
                            }
                        }
                        // One value and completion are always emitted, so the main-thread
                        // onComplete below runs after every successful pass.
                        e.onNext("success");
                        e.onComplete();

                    }
                });
            }
        }).compose(bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            // Nothing is kept from the subscription; disposal comes from
            // bindUntilEvent(FragmentEvent.DESTROY).
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String value) {
                handleResult(value);
            }

            public void handleResult(String value) {
            }

            // A database error shows its message as a toast; the list keeps its old rates.
            @Override
            public void onError(Throwable e) {
                showToast(e.getMessage());
            }

            @Override
            public void onComplete() {
                // The adapter may still be null if the question list was empty, since
                // setupQuestionList only creates it for non-empty lists.
                if(questionAdapter != null){
                    questionAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * A linear scan that stops at the first uuid match and returns its rate; with no match the
     * result stays "", so uuids ["a","b"] searched for "c" give "".
     */
    private String  findCorrectRate(String questionUuid,List<QuestionCollectModel> collects){
        String correctRate = "";
        for (int j = 0; j < collects.size(); j++) {
            if(collects.get(j).getUuid().equals(questionUuid)){
                correctRate = collects.get(j).getRight_rate();
                break;
            }
        }
        return correctRate;
    }

    /**
     * 点击事件的统一处理方法
     *
     * @param view 点击的view
     */
    @Click({R.id.tvAnswerAnaly, R.id.tvAnswerStatistic, R.id.tvKeguan, R.id.tvZhuguan})
    void onViewClick(View view) {
        // Analysis and statistics only need a non-empty questionList; the two dispatch buttons
        // also need at least one question of their kind after filtering.
        List<DaoXueDetailModel.DataBean.QuestionListBean> questionListFiltrationEnd = null;
        switch (view.getId()) {
            // The analysis screen gets the same ids as the statistics screen, plus the task name
            // from event 11 and isPreview set to false.
            case R.id.tvAnswerAnaly:
                //习题 解析 详情
                if (questionList.isEmpty()) {
                    showToast("暂无习题");
                    return;
                }

                XItiAnalyReportActivity_.intentBuilder(getActivity())
                        .extra("class_id", classId) //班级id
                        .extra("module_id", moduleId) //课堂模式id
                        .extra("course_id", courseId) //学科id
                        .extra("book_id", bookId) //教材id
                        .extra("press_id", pressId) //版本id
                        .extra("ketang_uuid", ketangUuid) //课堂uuid
                        .extra("title", taskName) //任务名字
                        .extra("isPreview", false) //是否是预览
                        .start(); //开启界面
                break;
            case R.id.tvAnswerStatistic:
                //答题统计
                if (questionList.isEmpty()) {
                    showToast("暂无习题");
                    return;
                }
                // The full list, objective and subjective, is passed to the converter before the
                // statistics screen starts.
                QuestionConverter.fromDaoXueDetail(questionList); //所有习题，包括客观问题和主观题
                DatiStatisticActivity_.intentBuilder(getActivity())
                        .extra("class_id", classId) //班级id
                        .extra("module_id", moduleId) //一级目录id
                        .extra("course_id", courseId) //学科id
                        .extra("book_id", bookId) //教材id
                        .extra("press_id", pressId) //版本id
                        .extra("ketang_name", ketangName) //课堂名字
                        .extra("ketang_uuid", ketangUuid) //课堂uuid
                        .start(); //启动界面
                break;
            case R.id.tvKeguan: //客观题
                if (questionList.isEmpty()) {
                    showToast("暂无客观题");
                    return;
                }
                // Filter value 1 keeps types 1 and 2; any other value, 4 here, keeps all other
                // types.
                questionListFiltrationEnd = filterQuestionsByType(1); //过滤 有客观题和非客观题
                if (questionListFiltrationEnd.isEmpty()) {
                    showToast("暂无客观题");
                    return;
                }
                dispatchQuestions(questionListFiltrationEnd, 1);   //客观题下发
                break;
            case R.id.tvZhuguan:    //主观题
                if (questionList.isEmpty()) {
                    showToast("暂无主观题");
                    return;
                }
                questionListFiltrationEnd = filterQuestionsByType(4); //过滤 主观题和非主观
                if (questionListFiltrationEnd.isEmpty()) {
                    showToast("暂无主观题");
                    return;
                }
                dispatchQuestions(questionListFiltrationEnd, 4);  //主观题下发
                break;
        }
    }

    /**
     * Returns a new list in questionList order. With type 1, types 1 and 2 pass; with any other
     * argument the complement passes, so types 1, 2, 5 give [1,2] for 1 and [5] for 4.
     */
    private List<DaoXueDetailModel.DataBean.QuestionListBean> filterQuestionsByType(int type) {
        List<DaoXueDetailModel.DataBean.QuestionListBean> questionListFiltrationEnd = new ArrayList<>();
        for (DaoXueDetailModel.DataBean.QuestionListBean questionListBean : questionList) {    //轮询习题
            if (type == 1) {  //过滤客观题
                if (questionListBean.getType() == 1 || questionListBean.getType() == 2) {  //是客观题
                    questionListFiltrationEnd.add(questionListBean);  //加到新的集合
                }
            } else {   //过滤主观题
                if (questionListBean.getType() != 1 && questionListBean.getType() != 2) {  //不是客观题
                    questionListFiltrationEnd.add(questionListBean);
                }
            }
        }
        return questionListFiltrationEnd;
    }

    /**
     * 构建下发题目的uuid，用于提交的参数
     */
    private void buildQuestionUuids() {
        // Questions ["u1","u2"] give "u1,u2": each uuid is followed by a comma and the trailing
        // one is removed. With an empty list questionUuids keeps its previous value.
        if (!questionList.isEmpty()) {
            StringBuffer uuidBuilder = new StringBuffer();
            for (int i = 0; i < questionList.size(); i++) {
                uuidBuilder.append(questionList.get(i).getUuid()).append(",");
            }
            if (uuidBuilder.length() > 0) {
                uuidBuilder.deleteCharAt(uuidBuilder.length() - 1);
            }
            questionUuids = uuidBuilder.toString();
        }
    }

    /**
     * 创建课堂，保存一个记录到本地
     */
    private void saveUploadTask() {
        // One pending task is kept per lesson: a matching task not yet uploaded is deleted before
        // the new one is written, while an uploaded match is left as it is. unique() expects at
        // most one row to match.
        UploadTaskModel task = DbUtil.getUploadTaskService().queryBuilder().where(UploadTaskModelDao.Properties.Class_id.eq(classId)).where(UploadTaskModelDao.Properties.Module_id.eq(moduleId)).where(UploadTaskModelDao.Properties.Course_id.eq(courseId)).where(UploadTaskModelDao.Properties.Book_id.eq(bookId)).where(UploadTaskModelDao.Properties.Press_id.eq(pressId)).where(UploadTaskModelDao.Properties.Ketang_uuid.eq(ketangUuid)).where(UploadTaskModelDao.Properties.Create_time.eq("1")).unique();
        //如果有相同的未上传的课堂存在，先删除
        if (task != null && !task.getHave_upload()) {
            DbUtil.getUploadTaskService().delete(task);
        }
        // create_time is stored as "1" to match the loadCorrectRates and lookup filters, and
        // have_upload starts false.
        UploadTaskModel saveTask = new UploadTaskModel();
        saveTask.setModule_id(moduleId); //一级目录模块id
        saveTask.setPress_id(pressId); //版本id
        saveTask.setHave_upload(false); //是否上传服务器
        saveTask.setCreate_time("1"); //课堂的创建时间
        saveTask.setTask_name(taskName); //课堂名字
        saveTask.setClass_id(classId); //班级id
        saveTask.setCourse_id(courseId); //学科id
        saveTask.setBook_id(bookId); //教材id
        saveTask.setKetang_uuid(ketangUuid); //课堂uuid
        // The plan id joins three parts with '#', for example isToa 0 and uuids "u1,u2" give
        // "0#u1,u2#" followed by the current date string.
        saveTask.setPlan_id(isToa + "#" + questionUuids + "#" + Utils.getCurrentDate());
        DbUtil.getUploadTaskService().saveOrUpdate(saveTask);
    }

    /**
     * 课堂出题和上传的入口
     *
     * @param list:客观题/主观题的集合
     * @param type:客观题/主观题的标记
     */
    private void dispatchQuestions(final List<DaoXueDetailModel.DataBean.QuestionListBean> list, final int type) {
        // The progress dialog stays up until the body is built; both onSuccess and onError dismiss
        // it.
        showProgress("", "正在下发题目，请稍后....");

        // Building the body runs on an io thread, and an empty body is turned into an error whose
        // message becomes the toast.
        Single.create(new SingleOnSubscribe<String>() { //开启io线程来打包问题
            @Override
            public void subscribe(SingleEmitter<String> e) throws Exception {
                String bodyString = buildQuestionBody(list, type);//构造实体
                if (!TextUtils.isEmpty(bodyString)) {
                    e.onSuccess(bodyString);
                } else {
                    e.onError(new Exception("发生异常，请重新下发！"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String value) {
                // Runs on the main thread after buildQuestionBody, which has already set cmdName
                // and rebuilt questionModels; both are read here.
                sendToCollect(value);
            }

            public void sendToCollect(String value) {
                dismissProgressDialog();
                // The pending upload record is saved before the collect screen opens, and
                // questionModels is stored under "multi_question_key_1" for it to read.
                saveUploadTask();//保存本地需要上传的信息
                SessionCache.saveValue(getActivity(), questionModels, "multi_question_key_1");
                CollectAnswerActivity_.intent(getActivity())
                        .extra("ketang_name", ketangName)
                        .extra("class_id", classId)
                        .extra("module_id", moduleId)
                        .extra("course_id", courseId)
                        .extra("book_id", bookId)
                        .extra("press_id", pressId)
                        .extra("cmd_name", cmdName)
                        .extra("ketang_uuid", ketangUuid)
                        .extra("send_body_string", value)
                        .start();
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                showToast(e.getMessage());
            }
        });
    }

    /**
     * 构建课堂下发的题目到CC端
     *
     * @param list 题目的集合
     * @param type 题目的类型
     * @return 返回构建的题目的内容给CC端
     */
    private String buildQuestionBody(List<DaoXueDetailModel.DataBean.QuestionListBean> list, int type) {
        // The command name is the first two characters of the lesson name plus the digits from
        // index 10 of the millisecond clock. A 13-digit time like 1234567890123 gives "语文123" for
        // the name "语文0629".
        cmdName = (ketangName.length() > 1 ? ketangName.substring(0, 2) : "")
                + String.valueOf(System.currentTimeMillis()).substring(10);

        NewPadToServerModel model = new NewPadToServerModel();
        // Objective dispatches use command 2 and subjective ones command 3.
        if (type == 1) { //客观题
            model.setCmd(2); //命令id
        } else {
            model.setCmd(3); //命令id
        }
        model.setcType(0);  //命令枚举類型
        // Only the last three characters of cmdName are sent, so the example "语文123" sends "123".
        model.setName(cmdName.substring(cmdName.length() - 3));
        model.setCourse(Utils.mapSubjectCode(courseId));

        // The bean list is reused across dispatches, so it is cleared first to stop questions from
        // an earlier dispatch being sent again.
        if (questionBeans == null) {
            questionBeans = new ArrayList<>();
        } else if (!questionBeans.isEmpty()) {
            questionBeans.clear();
        }

        if (!questionModels.isEmpty()) {
            questionModels.clear();
        }

        for (int i = 0; i < list.size(); i++) {
            NewPadToServerModel.QuestionsBean beans = new NewPadToServerModel.QuestionsBean();
            // Each bean carries paper number 0 and the question's own number, followed by its
            // sub-type.
            beans.setBnum(0);  //考卷ID
            beans.setSnum(list.get(i).getNumber());  //题目序号
            // Sub-type rule: type 1 becomes 1 when its answer has two or more characters once
            // commas are removed, and 0 otherwise. Type 2 becomes 2, and any other type becomes 3.
            if (list.get(i).getType() == 1) {
                // Commas are stripped before counting, so an answer "A,C" becomes "AC" with length
                // 2 and sub-type 1, while "B" gives sub-type 0.
                if (list.get(i).getAnswer().replace(",", "").length() >= 2) {
                    beans.setType(1);
                } else {
                    beans.setType(0);
                }
            } else if (list.get(i).getType() == 2) {
                beans.setType(2);
            } else {
                beans.setType(3);  //主观题
            }
            questionBeans.add(beans);

            // A parallel model list is built in the same order as the beans, with an empty score
            // and correct set to "0".
            QuesionTypeModel questionModel = new QuesionTypeModel();
            questionModel.setUuid(list.get(i).getUuid());
            questionModel.setAnswer(list.get(i).getAnswer());
            questionModel.setType(list.get(i).getType());
            questionModel.setScore("");
            questionModel.setNumber(list.get(i).getNumber());
            questionModel.setBody(list.get(i).getTitle());
            questionModel.setAnalysis(list.get(i).getParse());
            questionModel.setCorrect("0");
            questionModel.setOptionNum(list.get(i).getOptions());
            questionModels.add(questionModel);
        }
        model.setQuestions(questionBeans);
        // The model is serialised with the shared Gson instance; this JSON string is what
        // dispatchQuestions passes on as send_body_string.
        String bodyString = Utils.getGson().toJson(model);
        LogUtil.logVerbose("bodyString = " + bodyString);
        return bodyString;
    }

    /**
     * 接收EventBus消息
     *
     * @param model ResultBundle类型消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEventBus(ResultBundle model) {
        // Handled on the main thread because this code touches views and adapters.
        switch (model.getCode()) {
            // Code 11 stores the book, press, is_toa and task name, reloads both cached lists,
            // derives local file paths, then refreshes rates, lists and buttons.
            case 11:
                bookId = model.getExtras().getInt("special_id");
                pressId = model.getExtras().getInt("curricula_id");
                isToa = model.getExtras().getInt("is_toa");
                taskName = model.getExtras().getString("task_name");
                // Lists are cleared and refilled in place, because the adapters read these same
                // list objects.
                if (!resourceList.isEmpty()) {
                    resourceList.clear();
                }
                List<DaoXueDetailModel.DataBean.ResourceListBean> resourceBeen = (List<DaoXueDetailModel.DataBean.ResourceListBean>) SessionCache.
                        loadValue(getActivity(), "intent_resource_key");
                if (resourceBeen != null && resourceBeen.size() != 0) {
                    for (int i = 0; i < resourceBeen.size(); i++) {
                        // Each resource path is the daoxue folder plus a key from the lesson ids
                        // and is_toa, plus the last segment of file_key; "res/x/lesson.pdf" gives
                        // ".../<key>/lesson.pdf".
                        String temp = AppFileManager.getInstance().getDaoxueDir(getActivity()).getPath();
                        String middle = ResourceKeys.underscoreKey(classId, courseId, isToa, bookId, pressId);
                        temp += "/" + middle + "/";
                        String[] start = resourceBeen.get(i).getFile_key().split("/");
                        String end = start[start.length - 1];
                        resourceBeen.get(i).setPath(temp + end);
                    }
                    resourceList.addAll(resourceBeen);
                }

                // Questions are replaced as a whole; the uuid string is rebuilt only when the new
                // list has items.
                if (!questionList.isEmpty()) {
                    questionList.clear();
                }
                List<DaoXueDetailModel.DataBean.QuestionListBean> questionBeen = (List<DaoXueDetailModel.DataBean.QuestionListBean>)
                        SessionCache.loadValue(getActivity(), "intent_xiti_key");

                if (questionBeen != null && questionBeen.size() != 0) {
                    questionList.addAll(questionBeen);
                    buildQuestionUuids();
                }
                // The rate query runs before the lists are set up; its adapter refresh comes
                // later, on completion on the main thread.
                loadCorrectRates();
                setupResourceList();
                setupQuestionList();
                updateActionButtons();
                break;
            // Code 203 only reloads the correct rates for the current questions.
            case 203:
                loadCorrectRates();
                break;
            default:
                break;
        }
    }

    /**
     * 根据所有习题集合去更新底部按钮的状态是不是激活
     */
    private void updateActionButtons() {
        // With no questions at all, both buttons are greyed with _cccccc and made unclickable.
        if (questionList == null || questionList.isEmpty()) {
            keguanText.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._cccccc));
            zhuguanText.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._cccccc));
            keguanText.setClickable(false);
            zhuguanText.setClickable(false);
            return;
        }
        // A button is active, with the _ff3b30 colour, only when its filtered list has 1 to 100
        // questions; 0 or more than 100 greys it out and disables clicks.
        List<DaoXueDetailModel.DataBean.QuestionListBean> objectiveQuestions = filterQuestionsByType(1); //过滤出客观题集合
        if (objectiveQuestions.isEmpty()) {
            keguanText.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._cccccc));
            keguanText.setClickable(false);
        } else if (objectiveQuestions.size() == 0 || objectiveQuestions.size() > 100) {
            keguanText.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._cccccc));
            keguanText.setClickable(false);
        } else {
            keguanText.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._ff3b30));
            keguanText.setClickable(true);
        }
        // Subjective questions are every type other than 1 and 2, so this list plus the objective
        // one always adds up to questionList.
        List<DaoXueDetailModel.DataBean.QuestionListBean> subjectiveQuestions = filterQuestionsByType(4); //过滤主观题
        if (subjectiveQuestions.isEmpty()) {
            zhuguanText.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._cccccc));
            zhuguanText.setClickable(false);
        } else if (subjectiveQuestions.size() == 0 || subjectiveQuestions.size() > 100) {
            zhuguanText.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._cccccc));
            zhuguanText.setClickable(false);
        } else {
            zhuguanText.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._ff3b30));
            zhuguanText.setClickable(true);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onActivityCreated, so no events reach this fragment after
        // it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSegmentControlClick(int selectIndex) {
        // Index 0 shows the courseware grid and hides the exercise list and its button bar; index
        // 1 does the reverse. Other indexes change nothing.
        switch (selectIndex) {
            case 0:  //课件
                daoxueKejianRecycler.setVisibility(View.VISIBLE);
                daoxueXitiRecycler.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                break;
            case 1:
                daoxueKejianRecycler.setVisibility(View.GONE);
                daoxueXitiRecycler.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                break;
        }
    }
}
