/*
 * Keeps, per account, course and class, a list of classroom tests and shows the selected one.
 * There are two kinds: structured tests built from question-bank sections (module id 6, shown in
 * the left list) and quick self-built tests stored as local JSON files (module id 11, shown by the
 * inner FastCeYanView). The item list lives in SharedPreferences and feeds the right-hand list,
 * whose row 0 is a create entry, so item i sits at row i+1 and `selectedIndex` is 1-based.
 * Choosing an item sets `moduleId` and `sections` or loads the quick-test file, then reads scoring
 * rates from the database. Submitting builds a JSON command, stores an upload task and opens the
 * answer-collection screen. New tests arrive through EventBus (code 5), activity results (codes
 * 103, 232) and RxBus messages from the web editor.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.jiang.com.library.OkHttpTask;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseFragment;
import cn.alvarel.k12cloudslv1.K12Application;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.activity.CameraMainActivity_;
import cn.alvarel.k12cloudslv1.activity.ChoiceXiTiActivity_;
import cn.alvarel.k12cloudslv1.activity.CollectAnswerActivity_;
import cn.alvarel.k12cloudslv1.activity.DatiStatisticActivity_;
import cn.alvarel.k12cloudslv1.activity.FastNewCeYanActivity_;
import cn.alvarel.k12cloudslv1.activity.FastNewLianXiWebViewActivity_;
import cn.alvarel.k12cloudslv1.activity.FastTemplateActivity_;
import cn.alvarel.k12cloudslv1.activity.KaoShiAnalyReportActivity_;
import cn.alvarel.k12cloudslv1.activity.KeTangOneQuestionActivity_;
import cn.alvarel.k12cloudslv1.activity.RightNavigationActivity;
import cn.alvarel.k12cloudslv1.activity.TuyaActivity_;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.questioncollect.QuestionCollectModel;
import cn.alvarel.k12cloudslv1.db.questioncollect.QuestionCollectModelDao;
import cn.alvarel.k12cloudslv1.db.student.StudentDbModel;
import cn.alvarel.k12cloudslv1.db.student.StudentModelDao;
import cn.alvarel.k12cloudslv1.db.template.TemplateModel;
import cn.alvarel.k12cloudslv1.db.uploadtask.UploadTaskModel;
import cn.alvarel.k12cloudslv1.db.uploadtask.UploadTaskModelDao;
import cn.alvarel.k12cloudslv1.event.ResultBundle;
import cn.alvarel.k12cloudslv1.response.FastCeYanParentModel;
import cn.alvarel.k12cloudslv1.response.FastCeYanTiMuModel;
import cn.alvarel.k12cloudslv1.response.FastCeYanTiXingModel;
import cn.alvarel.k12cloudslv1.response.FastNewCeYanResultModel;
import cn.alvarel.k12cloudslv1.response.FastNewCeYanTempModel;
import cn.alvarel.k12cloudslv1.response.FastnewCeYanParentModel;
import cn.alvarel.k12cloudslv1.response.ItemModel;
import cn.alvarel.k12cloudslv1.response.NewPadToServerModel;
import cn.alvarel.k12cloudslv1.response.QuesionTypeModel;
import cn.alvarel.k12cloudslv1.response.XiTiKuJsonModel;
import cn.alvarel.k12cloudslv1.response.XiTiKuJsonModel.SectionsBean;
import cn.alvarel.k12cloudslv1.response.XiTiKuJsonModel.SectionsBean.QuestionsBean;
import cn.alvarel.k12cloudslv1.utils.HtmlImageGetter;
import cn.alvarel.k12cloudslv1.utils.QuestionConverter;
import cn.alvarel.k12cloudslv1.utils.RxBus;
import cn.alvarel.k12cloudslv1.utils.SessionCache;
import cn.alvarel.k12cloudslv1.utils.SharedPrefUtils;
import cn.alvarel.k12cloudslv1.utils.AppFileManager;
import cn.alvarel.k12cloudslv1.utils.UploadHelper;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.UploadTaskManager;
import cn.alvarel.k12cloudslv1.utils.UserAccountManager;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.widget.MultiRecyclerView;
import cn.alvarel.k12cloudslv1.widget.deleteView.DeleteAdapter;
import cn.alvarel.k12cloudslv1.widget.deleteView.DeleteRecyclerView;
import cn.alvarel.k12cloudslv1.widget.expand.StickyRecyclerHeadersDecoration;
import cn.alvarel.k12cloudslv1.widget.expand.StickyHeaderAdapter;
import cn.alvarel.k12cloudslv1.widget.removeitemrecyclerview.OnItemClickListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jiang.android.dialog.PopupDialog;
import com.jiang.android.dialog.PopupDialogBuilder;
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
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述：测验主页面
 */

@EFragment(R.layout.fragment_lianxi_main)
public class CeYanMainFragment extends BaseFragment {

    /*结构化试题后缓存的题目*/
    public static List<XiTiKuJsonModel.SectionsBean> cachedSections;

    /**
     * Objective-answer button; `updateButtonStates` colours it red and makes it clickable only
     * when the current sections hold between 1 and 100 objective questions.
     */
    @ViewById(R.id.tvKeguan)
    TextView keguanButton;

    /**
     * Subjective button; its label comes from `updateZhuguanTitle` according to `moduleId`, and
     * its enabled state from `updateButtonStates` using the same 1 to 100 rule as the objective
     * button.
     */
    @ViewById(R.id.tvZhuguan)
    TextView zhuguanButton;

    /**
     * Right-hand list of tests. Position 0 is the create entry, so every item position is shifted
     * by one against `items`.
     */
    @ViewById(R.id.rlvRightView)
    DeleteRecyclerView rightRecycler;

    /**
     * Left-hand list of structured sections. Each row nests its own child list of questions.
     */
    @ViewById(R.id.leftXitiRecycler)
    MultiRecyclerView leftRecycler;// 左侧的列表

    /**
     * Container for the quick-test view. The code shows either this or `leftLayout`, never both,
     * depending on the selected item's type.
     */
    @ViewById(R.id.fast_new_layout)
    FrameLayout fastLayout;/*快速自建测验*/

    /**
     * Built once by `initLeftList` and reused afterwards. It reads the `sections` field at bind
     * time, so replacing `sections` and calling notify is enough to show another test.
     */
    private BaseAdapter leftAdapter;
    @ViewById(R.id.ll_LeftLayout)
    RelativeLayout leftLayout;
    /**
     * Rebuilt on each `initRightList` call, because `items` may have been replaced by a freshly
     * loaded list and the adapter is given that list reference.
     */
    private DeleteAdapter rightAdapter;

    /**
     * The next four fields are read from the arguments in `onCreate`, except that `moduleId` is
     * overwritten whenever a test kind is chosen: 6 for structured tests, 11 for quick tests.
     */
    private int classId;
    private int moduleId;
    private int courseId;
    /**
     * Subject name plus the month and day. For example, a subject "Math" opened on March 5 gives
     * "Math0305". Its first two characters prefix the command name in `buildSubmitBody`.
     */
    private String ketangName;
    /**
     * Persisted test list. Exactly one entry is marked selected after every selection path, and
     * helpers such as `getSelectedUuid` search for that flag rather than using `selectedIndex`.
     */
    private List<ItemModel> items;
    /**
     * Students of the class with a non-zero sequence number, filled by `loadStudents`.
     */
    private List<StudentDbModel> students;
    /**
     * Built on first use by `showAddMenu` and kept for later calls.
     */
    private PopupDialog addMenu;
    /**
     * Command name generated in `buildSubmitBody` and passed to the collection screen as
     * `cmd_name`.
     */
    private String cmdName;

    /**
     * Produces four digits, month then day. For example, November 9 becomes "1109".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMdd");

    /**
     * `bookId` and `pressId` keep their initial -1 throughout this class. They are still passed as
     * extras and used as query filters.
     */
    private int bookId = -1;

    private int pressId = -1;

    /**
     * Request code for the camera picker. `onActivityResult` compares against it to add the
     * returned photos as answer pictures.
     */
    private int photoRequestCode = 103;

    /**
     * Fixed value stored in upload tasks and used as a filter in every upload-task and rate query
     * here, so records written with another value would not match.
     */
    private String createTime = "1";

    /**
     * Question descriptions for the last submission. `buildSubmitBody` rebuilds this list, and it
     * is saved to SessionCache before the collection screen opens.
     */
    private List<QuesionTypeModel> questionTypes = new ArrayList<>();

    /**
     * Per-question entries of the command body. The list is reused and cleared on each build.
     */
    private List<NewPadToServerModel.QuestionsBean> padQuestions;

    /**
     * 1-based right-list position of the selected item, so the item itself is
     * `items.get(selectedIndex - 1)`. It is decremented when an earlier row is deleted, so it
     * keeps pointing at the same item.
     */
    private int selectedIndex = 1;

    /**
     * Sections being displayed. The list is taken by reference from the selected item, so rates
     * written into its questions also land on that item's objects.
     */
    private List<XiTiKuJsonModel.SectionsBean> sections = new ArrayList<>();/*题目*/

    /**
     * RxBus subscription created once by `subscribeExitEvents` and disposed in `onDestroyView`.
     */
    private Disposable subscription;
    private FastCeYanView fastView;
    /**
     * Settings popup for a quick test. Unlike `addMenu`, it is rebuilt on every
     * `showFastEntryMenu` call that has an anchor.
     */
    private PopupDialog fastMenu;

    /**
     * Default task title. Event code 5 overwrites it with the title of the structured test, and
     * `getTaskName` falls back to it when no item is selected.
     */
    private String ketangTitle = "课堂检测";

    private String defaultText = "";

    /**
     * Creates the generated subclass and stores the four arguments under the keys that `onCreate`
     * reads back. Instances built any other way would have no arguments, and `onCreate` would
     * fail.
     */
    public static CeYanMainFragment_ newInstance(String xuekeName, int classId, int courseId, int moduleId) {
        Bundle bundle = new Bundle();
        CeYanMainFragment_ fragment = new CeYanMainFragment_();
        bundle.putString("xueke_name", xuekeName);
        bundle.putInt("class_id", classId);
        bundle.putInt("course_id", courseId);
        bundle.putInt("module_id", moduleId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in `onDestroy`, so `receiveEventBus` stays active for
        // the fragment's whole lifetime, not just while the view exists.
        EventBus.getDefault().register(this);
        // The date suffix is taken when the fragment is created. A fragment kept across midnight
        // keeps the old date.
        ketangName = getArguments().getString("xueke_name") + dateFormat.format(new Date());// 课堂的名字
        classId = getArguments().getInt("class_id");// 班级的id
        courseId = getArguments().getInt("course_id");// 科目的id
        moduleId = getArguments().getInt("module_id");// 模块的id
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // `fastView` must be created and bound before any item is loaded, because `loadFastTest`
        // and `showTest` use its views.
        fastView = new FastCeYanView();

        fastView.bindViews();
        items = loadItems();
        if (items == null) {
            items = new ArrayList<>();
        }
        // Clears every selection flag and then marks only the first item, so `getSelectedUuid` and
        // the other lookups resolve to item 0, matching the default `selectedIndex` of 1.
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setSelected(false);
            }
            items.get(0).setSelected(true);
            // A positive type marks a quick test; quick-test items are saved with type 1. Any
            // other value is treated as a structured test whose sections are kept on the item.
            if (items.get(0).getType() > 0) {
                moduleId = 11;
                loadFastTest(0);
            } else {
                moduleId = 6;
                sections = items.get(0).getSectionsBeen();
                // Rates and the left list are set up only when there are sections. An empty
                // structured test leaves the left list untouched.
                if (sections != null && sections.size() != 0) {/*初始进入加载题率*/
                    loadQuestionRates();
                    initLeftList();
                }
            }
        }
        // These steps run even when `items` is empty: buttons turn grey, the right list shows only
        // the create row, and the subjective label follows the original `moduleId`.
        updateButtonStates();
        loadStudents();
        initRightList();
        updateZhuguanTitle();

    }

    /**
     * Any database exception is only printed, leaving `students` as it was before, which may be
     * null.
     */
    private void loadStudents() {/*加载学生*/
        try {
            students = DbUtil
                    .getStudentService()
                    .queryBuilder()
                    .where(StudentModelDao.Properties.Class_id.eq(classId))
                    .where(StudentModelDao.Properties.Sequence_no.notEq(0)).build()
                    .list();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateZhuguanTitle() {
        // Module ids 5 and 10 label the subjective button for correction, 6 and 11 for score
        // entry. Any other id leaves the layout's text.
        if (moduleId == 5 || moduleId == 10) {
            zhuguanButton.setText("主观题批改");
        } else if (moduleId == 6 || moduleId == 11) {
            zhuguanButton.setText("主观题登分");
        }
    }

    @Click({R.id.tvAnswerAnaly, R.id.tvAnswerStatistic, R.id.tvKeguan,
            R.id.tvZhuguan})
    void onButtonClick(final View view) {
        // The analysis and statistics buttons handled here always launch with module 6, the
        // structured-test module.
        switch (view.getId()) {
            case R.id.tvAnswerAnaly:
                openAnalysisReport(true);
                break;
            case R.id.tvAnswerStatistic: {
                // Both checks must pass before launching statistics. No tests at all gives the
                // first message, and a selected test without questions gives the second.
                if (items.isEmpty()) {
                    showToast("还没有创建课堂练习");
                    return;
                }

                if (sections.isEmpty()) {
                    showToast("没有题目");
                    return;
                }

                // Same call made before every structured-test screen in this class, so those
                // screens get the current sections including their rates.
                QuestionConverter.fromXiTiKu(sections);

                DatiStatisticActivity_.intentBuilder(getActivity())
                        .extra("class_id", classId)
                        .extra("module_id", 6)
                        .extra("course_id", courseId)
                        .extra("book_id", bookId)
                        .extra("press_id", pressId)
                        .extra("ketang_name", ketangName)
                        .extra("ketang_uuid", getSelectedUuid()).start();
            }
            break;
            case R.id.tvKeguan: {
                // Checks run in this order: no sections, then no objective question among them,
                // then more than ten objective groups. Only after all three pass is command 1
                // submitted.
                if (sections.isEmpty()) {
                    showToast("暂无客观题");
                    return;
                }
                List<QuestionsBean> objectiveQuestions = collectObjectiveQuestions();

                if (objectiveQuestions.isEmpty()) {
                    showToast("暂无客观题");
                    return;
                }

                // Counts sections by their group type, not questions. Eleven objective sections
                // block submission even if each has a single question.
                if (exceedsTenGroups(true)) {
                    showToast("题组不能超过十组");
                    return;
                }
                submitQuestions(objectiveQuestions, 1);
            }
            break;
            case R.id.tvZhuguan: {
                if (sections.isEmpty()) {
                    showToast("暂无主观题");
                    return;
                }

                List<QuestionsBean> subjectiveQuestions = collectSubjectiveQuestions();

                if (subjectiveQuestions.isEmpty()) {
                    showToast("暂无主观题");
                    return;
                }

                if (exceedsTenGroups(false)) {
                    showToast("题组不能超过十组");
                    return;
                }

                submitQuestions(subjectiveQuestions, 4);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Types 1 and 2 are objective. Questions are returned in section order, then question order,
     * which becomes their order in the command body.
     */
    private List<QuestionsBean> collectObjectiveQuestions() {
        List<QuestionsBean> result = new ArrayList<>();

        for (SectionsBean section : sections) {
            List<QuestionsBean> questionsBeen = section.getQuestions();
            for (QuestionsBean q : questionsBeen) {
                if (q.getType() == 1 || q.getType() == 2) {
                    result.add(q);
                }
            }
        }
        return result;
    }

    /**
     * A section counts as objective when its group type is 1 or 2, otherwise as subjective. For
     * example, sections with group types 1, 2 and 3 give 2 objective and 1 subjective; the limit
     * is exceeded only at 11.
     */
    private boolean exceedsTenGroups(boolean isObjective) {
        int count = 0;
        for (SectionsBean section : sections) {
            if (isObjective) {
                if (section.getbType() == 1 || section.getbType() == 2) {
                    count++;
                }
            } else {
                if (section.getbType() != 1 && section.getbType() != 2) {
                    count++;
                }
            }
        }

        return count > 10;

    }

    /**
     * Exact complement of `collectObjectiveQuestions`: every question lands in exactly one of the
     * two lists.
     */
    private List<QuestionsBean> collectSubjectiveQuestions() {

        List<QuestionsBean> result = new ArrayList<>();
        for (SectionsBean section : sections) {
            List<QuestionsBean> questionsBeen = section.getQuestions();
            for (QuestionsBean q : questionsBeen) {
                if (q.getType() != 1 && q.getType() != 2) {
                    result.add(q);
                }
            }
        }
        return result;
    }

    /**
     * Builds the body on an io thread and then, on the main thread, stores the upload task and
     * opens collection. Type 1 builds an objective command; any other value, including the 4 used
     * here, builds a subjective one.
     */
    private void submitQuestions(final List<QuestionsBean> questions, final int type) {
        showProgressCancelable("请稍后...", false);
        Single
                .create(new SingleOnSubscribe<String>() {
                    @Override
                    public void subscribe(SingleEmitter<String> subscriber) {
                        String jsonResult = buildSubmitBody(questions, type);
                        // An empty body turns into the generic retry message rather than opening
                        // collection.
                        if (!TextUtils.isEmpty(jsonResult)) {
                            subscriber.onSuccess(jsonResult);
                        } else {
                            subscriber.onError(new Exception("发生异常，请重试！"));
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String jsonResult) {
                        startCollect(jsonResult);
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        showToast(e.getMessage());
                    }

                    // Runs after `buildSubmitBody` has refilled `questionTypes` on the worker, so
                    // the session cache gets this submission's questions. `saveUploadTask` reads
                    // the current `moduleId` and selected uuid.
                    private void startCollect(String jsonResult) {
                        dismissProgressDialog();
                        saveUploadTask();
                        SessionCache.saveValue(getActivity(), questionTypes,
                                "multi_question_key_1");
                        CollectAnswerActivity_.intent(getActivity())
                                .extra("ketang_name", ketangName)
                                .extra("class_id", classId)
                                .extra("module_id", moduleId)
                                .extra("course_id", courseId)
                                .extra("book_id", bookId)
                                .extra("press_id", pressId)
                                .extra("cmd_name", cmdName)
                                .extra("ketang_uuid", getSelectedUuid())
                                .extra("send_body_string", jsonResult).start();
                    }
                });

    }

    private String buildSubmitBody(List<QuestionsBean> questions, int command) {
        // Two characters of the test name plus the millisecond clock from index 10 on. With a
        // 13-digit clock ending in 456 and the name "Math0305", the result is "Ma456". Names
        // shorter than two characters contribute nothing.
        cmdName = (ketangName.length() > 1 ? ketangName.substring(0, 2) : "")
                + String.valueOf(System.currentTimeMillis()).substring(10);
        NewPadToServerModel padModel = new NewPadToServerModel();
        // Command 1 maps to server command 2 (objective); everything else maps to 3 (subjective).
        if (command == 1) {
            padModel.setCmd(2);// 客观题
        } else {
            padModel.setCmd(3);// 主观题
        }
        padModel.setcType(1);
        // Takes the last three characters, which with a 13-digit clock are exactly the three clock
        // digits appended above, for example "456".
        padModel.setName(cmdName
                .substring(cmdName.length() - 3));
        padModel.setCourse(Utils.mapSubjectCode(courseId));
        // Both the server list and `questionTypes` are reused across submissions and emptied
        // first, so entries from an earlier submission do not carry over.
        if (padQuestions == null) {
            padQuestions = new ArrayList<>();
        } else {
            if (!padQuestions.isEmpty()) {
                padQuestions.clear();
            }
        }

        if (!questionTypes.isEmpty()) {
            questionTypes.clear();
        }

        for (int i = 0; i < questions.size(); i++) {
            NewPadToServerModel.QuestionsBean padQuest = new NewPadToServerModel.QuestionsBean();

            padQuest.setBnum(questions.get(i).getbNumber());
            padQuest.setSnum(questions.get(i).getNumber());
            // A type-1 question whose answer has two or more letters once commas are removed is
            // sent as pad type 1, otherwise 0. For example, "A,C" becomes "AC" (length 2) and
            // gives 1, while "B" gives 0. Type 2 gives 2 and every other type gives 3.
            if (questions.get(i).getType() == 1) {
                padQuest.setType(questions.get(i).getCorrect()
                        .replace(",", "")
                        .length() >= 2 ? 1 : 0);
            } else if (questions.get(i).getType() == 2) {
                padQuest.setType(2);
            } else {
                padQuest.setType(3);
            }
            padQuestions.add(padQuest);


            // Parallel description of the same question, tied to the selected test's uuid. It is
            // handed to the collection screen through SessionCache.
            QuesionTypeModel questionsModel = new QuesionTypeModel();
            questionsModel.setUuid(questions.get(i).getUuid());
            questionsModel.setAnswer(questions.get(i).getCorrect());
            questionsModel.setType(questions.get(i).getType());
            questionsModel.setScore(questions.get(i).getScore());
            questionsModel.setNumber(questions.get(i).getNumber());
            questionsModel.setBody(questions.get(i).getBody());
            questionsModel.setAnalysis(questions.get(i).getAnalysis());
            questionsModel.setCorrect(questions.get(i).getCorrect());
            questionsModel.setKetang_uuid(getSelectedUuid());
            questionsModel.setOptionNum(questions.get(i).getOptionNum());
            questionsModel.setMissingScore(questions.get(i).getMissingScore());
            questionTypes.add(questionsModel);
        }
        // The body is serialised with the shared Gson from Utils, and that JSON string is what the
        // collection screen receives as `send_body_string`.
        padModel.setQuestions(padQuestions);
        Gson gson = Utils.getGson();
        return gson.toJson(padModel);
    }

    private void initRightList() {
        // The adapter gets the current `items` reference, so callers that replace `items` must
        // call this again for the list to follow.
        rightAdapter = new DeleteAdapter(getActivity(), items, 2);
        rightRecycler.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        rightRecycler.setAdapter(rightAdapter);
        rightRecycler
                .setOnItemClickListener(new OnItemClickListener() {
                    /**
                     * 列表点击
                     *
                     * @param view
                     * @param position
                     */
                    @Override
                    public void onItemClick(View view, int position) {
                        /*第一个是创建*/
                        if (position == 0) {
                            // Row 0 is the create entry. Every other row maps to
                            // `items.get(position - 1)`.
                            showAddMenu(view);
                        } else {
                            // Marks only the tapped item as selected, then branches on its type
                            // just like the initial load in `onActivityCreated`.
                            selectedIndex = position;
                            for (int i = 0; i < items.size(); i++) {
                                items.get(i).setSelected(false);
                            }
                            items.get(position - 1).setSelected(true);
                            if (items.get(position - 1).getType() > 0) {
                                moduleId = 11;
                                loadFastTest(position - 1);
                            } else {

                                // The progress dialog opened here is closed by `loadQuestionRates`
                                // when it completes or fails.
                                showProgress(null, "请稍等...");
                                moduleId = 6;
                                fastLayout.setVisibility(View.GONE);
                                leftLayout.setVisibility(View.VISIBLE);
                                sections = items.get(position - 1).getSectionsBeen();
                                loadQuestionRates();
                                initLeftList();
                                updateButtonStates();
                            }
                            rightAdapter.notifyDataSetChanged();
                        }
                    }

                    /**
                     * 删除
                     *
                     * @param position
                     */
                    @Override
                    public void onItemDelete(int position) {
                        // The create row cannot be deleted. For other rows the stored upload task
                        // is removed before the item, because the lookup needs the item's name and
                        // uuid.
                        if (position != 0) {
                            deleteUploadTask(items.get(position - 1));

                            // The shortened list is saved under the same key straight away, so a
                            // later `loadItems` does not bring the deleted test back.
                            items.remove(position - 1);
                            /*有改变就要重新存一遍*/
                            SharedPrefUtils.putObject(getActivity(),
                                    getStorageKey(), items);
                            rightAdapter.refresh(position);
                            /*删除的就是已经选中的*/
                            if (selectedIndex == position) {
                                if (items == null || items.size() == 0) {/*只有删除了才会走到这步*/
                                    fastLayout.setVisibility(View.GONE);
                                    leftLayout.setVisibility(View.GONE);
                                } else {
                                    // The removed item was the only one flagged, so the rest are
                                    // already unselected and only item 0 needs setting.
                                    items.get(0).setSelected(true);
                                    selectedIndex = 1;
                                    if (items.get(0).getType() > 0) {
                                        moduleId = 11;
                                        loadFastTest(0);
                                    } else {
                                        showProgress(null, "请稍等...");
                                        moduleId = 6;
                                        fastLayout.setVisibility(View.GONE);
                                        leftLayout.setVisibility(View.VISIBLE);
                                        sections = items.get(0).getSectionsBeen();
                                        loadQuestionRates();
                                        initLeftList();
                                        updateButtonStates();
                                    }
                                }
                            } else if (items == null || items.size() == 0) {
                                fastLayout.setVisibility(View.GONE);
                                leftLayout.setVisibility(View.GONE);
                            } else if (selectedIndex > position) {
                                selectedIndex--;
                            }
                        }
                    }
                });
    }

    private void deleteUploadTask(ItemModel itemModel) {
        try {
            // Matches on class, course, current `moduleId`, the item's name and uuid, and
            // `createTime`. `unique()` throws when several rows match, and that case ends in the
            // catch below with nothing deleted.
            UploadTaskModel curr = DbUtil
                    .getUploadTaskService()
                    .queryBuilder()
                    .where(UploadTaskModelDao.Properties.Class_id.eq(classId))
                    .where(UploadTaskModelDao.Properties.Course_id.eq(courseId))
                    .where(UploadTaskModelDao.Properties.Module_id.eq(moduleId))
                    .where(UploadTaskModelDao.Properties.Task_name.eq(itemModel.getName()))
                    .where(UploadTaskModelDao.Properties.Ketang_uuid.eq(itemModel.getKetang_uuid()))
                    .where(UploadTaskModelDao.Properties.Create_time.eq(createTime))
                    .build().unique();
            if (curr != null) {
                UploadTaskManager.deleteUploadTask(curr.getId());
                // Code 3 is announced only when a task was actually removed.
                EventBus.getDefault().post(new ResultBundle(3));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the quick test's JSON file for `items[index]` on an io thread and shows it through
     * `fastView`. Scrolling is stopped first because the shown list is about to be replaced.
     */
    private void loadFastTest(final int index) {
        if (fastView != null) {
            fastView.stopScrolling();
        }
        showProgress(null, "请稍等...");
        Single
                .create(new SingleOnSubscribe<FastCeYanParentModel>() {
                    @Override
                    public void subscribe(SingleEmitter<FastCeYanParentModel> subscriber) {
                        try {
                            // A 500 ms pause happens before the file is read.
                            Thread.sleep(500);
                            String fastLocalFile = items.get(index).getFast_file();
                            File jsonFile = new File(fastLocalFile);
                            // A missing file becomes an error, whose message is shown as a toast
                            // instead of the test.
                            if (!jsonFile.exists()) {/*不存在*/
                                subscriber
                                        .onError(new NullPointerException(
                                                "该测验不存在，或者本地文件已被删除"));
                            } else {
                                FileInputStream in = new FileInputStream(
                                        jsonFile);
                                // The buffer is sized from `available()` and filled with one
                                // `read`, and the bytes are decoded with the platform default
                                // charset. Lenient Gson accepts slightly malformed JSON.
                                byte[] buffer = new byte[in.available()];
                                in.read(buffer);
                                in.close();
                                String json = new String(buffer);
                                FastCeYanParentModel model = new GsonBuilder()
                                        .setLenient().create()
                                        .fromJson(json, FastCeYanParentModel.class);
                                subscriber.onSuccess(model);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<FastCeYanParentModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(FastCeYanParentModel model) {
                        showTestModel(model);
                    }

                    private void showTestModel(FastCeYanParentModel model) {
                        dismissProgressDialog();
                        fastView.showTest(model);
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        showToast(e.getMessage());
                    }
                });

    }

    /**
     * 添加按钮弹出
     *
     * @param anchor
     */
    private void showAddMenu(View anchor) {
        // The popup and its width are fixed by the first call, based on the anchor's width at that
        // time. Later calls only show the cached popup again.
        if (addMenu == null) {
            // 弹窗部分设置
            PopupDialog.offsetRatio = 0.08F;
            int popupWidth = anchor.getWidth() / 2;

            addMenu = new PopupDialogBuilder(getActivity())
                    .setWidth(popupWidth).setBackgroundColor(Color.WHITE)
                    .setRadius(popupWidth / 40).setPadding(12).setMaxHeight(0x2B0)
                    .setDimAmount(0.5f)
                    .setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false))
                    .setAdapter(new BaseAdapter() {
                        @Override
                        public void onBindItem(BaseViewHolder holder, int position) {
                            if (position == 0) {
                                holder.setText(R.id.item_dialog_main_upload_title, "从习题库选择");
                            } else if (position == 1) {
                                holder.setText(R.id.item_dialog_main_upload_title, "快速自建测验");
                            } else {
                                holder.setText(R.id.item_dialog_main_upload_title, "从模板库导入");
                            }
                        }

                        @Override
                        public int getViewType(int position) {
                            return R.layout.item_dialog_new_lianxiorceyan;
                        }

                        @Override
                        public boolean isClickEnabled() {
                            return true;
                        }

                        @Override
                        public void onItemClick(View v, int position) {

                            // The popup is dismissed before any navigation. Entry 0 opens the
                            // question bank as module 6, entry 1 starts a new quick test, entry 2
                            // imports from the template library.
                            addMenu.getDialog().dismiss();
                            if (position == 0) {
                                moduleId = 6;
                                ChoiceXiTiActivity_.intent(getActivity())
                                        .extra("module_id", moduleId)
                                        .extra("course_id", courseId)
                                        .extra("class_id", classId)
                                        .start();
                            } else if (position == 1) {
                                showFastEntryMenu(null, false);
                            } else {
                                openTemplateLibrary();
                            }
                        }

                        @Override
                        public int getItemCount() {
                            return 3;
                        }
                    }).build();

            addMenu.setOutsideCancelable(true);
            addMenu.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
        // Drops down shifted left by a quarter of the anchor width, which roughly centres a popup
        // half as wide as the anchor.
        addMenu.showAsDropDown(anchor, -1 * anchor.getWidth() / 4, 0);
    }

    /**
     * 从模板库导入
     */
    private void openTemplateLibrary() {
        // Result code 232 is handled in `onActivityResult`, which copies the chosen file and adds
        // it as a new quick test.
        moduleId = 11;
        FastTemplateActivity_.intentBuilder(this)
                .extra("course_id", String.valueOf(courseId))
                .extra("type", 1).startForResult(232);
    }

    /**
     * 快捷方式点击
     */
    private void showFastEntryMenu(View anchor, boolean isEdit) {
        // The RxBus subscription is set up before the editor opens, so the editor's result message
        // reaches `parseFastResult`. With no anchor and no edit flag, a blank new-test screen
        // opens. With an anchor, a two-entry settings popup is shown at that row's settings view.
        moduleId = 11;/*快捷键的时候设置成这个*/

        subscribeExitEvents();
        if (anchor == null && !isEdit) {
            FastNewCeYanActivity_.intentBuilder(this).start();
        } else {
            if (anchor != null) {
                // The popup is positioned at the settings icon inside the tapped top row, not at
                // the row itself.
                View settingView = anchor.findViewById(R.id.fast_top_setting);
                // 弹窗部分设置
                PopupDialog.offsetRatio = 0.08F;
                int popupWidth = anchor.getWidth() / 2;

                fastMenu = new PopupDialogBuilder(getActivity())
                        .setWidth(popupWidth).setBackgroundColor(Color.WHITE)
                        .setRadius(popupWidth / 40).setPadding(12).setMaxHeight(0x2B0)
                        .setDimAmount(0.5f)
                        .setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false))
                        .setAdapter(new BaseAdapter() {
                            @Override
                            public void onBindItem(BaseViewHolder holder, int position) {
                                // Both entries are drawn in the red accent colour.
                                holder.setTextColor(R.id.item_dialog_main_upload_title, ContextCompat.getColor
                                        (getActivity(), R.color._ff3b30));
                                if (position == 0) {
                                    holder.setText(R.id.item_dialog_main_upload_title, "设置试题结构");
                                } else {
                                    holder.setText(R.id.item_dialog_main_upload_title, "添加至模板库");
                                }
                            }

                            @Override
                            public int getViewType(int position) {
                                return R.layout.item_dialog_new_lianxiorceyan;
                            }

                            @Override
                            public boolean isClickEnabled() {
                                return true;
                            }

                            @Override
                            public void onItemClick(View v, int position) {

                                fastMenu.getDialog().dismiss();
                                if (position == 0) {
                                    // Entry 0 reopens the test in the editor. Entry 1 copies its
                                    // file into the template library.
                                    editFastTest();
                                } else {
                                    saveToTemplateLibrary();
                                }
                            }

                            @Override
                            public int getItemCount() {
                                return 2;
                            }
                        }).build();

                fastMenu.setOutsideCancelable(true);
                fastMenu.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                fastMenu.showAt(settingView);

            }
        }
    }

    /**
     * 添加该快捷模块到模板
     */
    private void saveToTemplateLibrary() {
        // The template file name is taken from the test file's name, and the copy path doubles as
        // the template's database key. Adding the same test twice is therefore refused with the
        // "already exists" message.
        String savePath = items.get(selectedIndex - 1).getFast_file();/*快速就是本地文件*/
        final String copyPath = AppFileManager.getInstance().getTemplateDir(getActivity()) + Utils.getFileName(savePath);
        TemplateModel tm = DbUtil.getTemplateService().query(copyPath);
        if (tm != null) {
            showToast("该模板已存在");
        } else {
            Utils.copyFileAsync(savePath, copyPath)
                    .subscribe(new SingleObserver<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            onCopied(aBoolean);
                        }


                        @Override
                        public void onError(Throwable e) {
                            showToast("模板库添加失败,请重试");
                        }

                        // Records the template with the copied path, the course, type 1, the
                        // current grade name and the item's display name, then confirms with a
                        // toast.
                        private void onCopied(Boolean aBoolean) {
                            TemplateModel model = new TemplateModel();
                            model.setPath(copyPath);
                            model.setCourse_id(String.valueOf(courseId));
                            model.setType(1);
                            model.setGradle_id(RightNavigationActivity.getGradeName());
                            model.setTemplate_title(items.get(selectedIndex - 1).getName());

                            DbUtil.getTemplateService().saveOrUpdate(model);
                            showToast("成功添加到模板库");
                        }
                    });
        }


    }

    /**
     * 从模板库删除该快捷模块
     */
    private void deleteTemplate(String savePath) {
        // Templates are keyed by file path, so removal needs the exact path that was stored.
        DbUtil.getTemplateService().deleteByKey(savePath);
    }

    /**
     * 二次编辑快速自建测验
     */
    private void editFastTest() {
        // Turns the shown quick test back into the editor's input. A flat list alternates group
        // headers (type 5) with questions, while a second list keeps the per-group edit data. The
        // result goes to the web editor in edit mode, together with the answer pictures.
        showToast("编辑测验答案或分数,将清空已提交答题数据");
        ArrayList<String> answerPics = new ArrayList<>();
        answerPics.clear();
        answerPics.addAll(fastView.parentModel.getAnswerPics());

        // A test with no questions opens a blank new-test screen instead of the editor.
        if (fastView == null || fastView.parentModel == null || fastView.parentModel.getFastCeYanParentModels() == null
                || fastView.parentModel.getFastCeYanParentModels().size() <= 0) {
            FastNewCeYanActivity_.intentBuilder(this).start();
            return;
        } else {
            List<FastCeYanTiXingModel> modelList = new ArrayList<>();
            List<FastNewCeYanTempModel> tempList = new ArrayList<>();
            for (int i = 0; i < fastView.parentModel.getFastCeYanParentModels().size(); i++) {
                // The first question always opens a group, so `tempList` is never empty when a
                // question is appended at the end of the loop body.
                if (i == 0) {
                    FastCeYanTiXingModel model = new FastCeYanTiXingModel();
                    model.setType(5);
                    model.setDatiTitle(fastView.parentModel.getFastCeYanParentModels().get(i).getCustomTitle());
                    modelList.add(model);

                    FastNewCeYanTempModel tempModel = new FastNewCeYanTempModel();
                    tempModel.setTitle(model.getDatiTitle());
                    tempModel.setList(new ArrayList<FastNewCeYanTempModel.FastNewCeYanTiMuTempModel>());
                    tempList.add(tempModel);
                }
                FastCeYanTiXingModel model = new FastCeYanTiXingModel();
                // The stored type code is converted to the editor's type index through
                // LianXiMainFragment, and every question is sent with a count of 1.
                model.setType(LianXiMainFragment.typeCodeToIndex(fastView.parentModel.getFastCeYanParentModels().get(i) .getType()));
                model.setCount(1);
                model.setFraction(fastView.parentModel.getFastCeYanParentModels().get(i).getFraction());
                modelList.add(model);

                FastNewCeYanTempModel.FastNewCeYanTiMuTempModel tempModel = new FastNewCeYanTempModel
                        .FastNewCeYanTiMuTempModel();
                tempModel.setType(model.getType());
                tempModel.setFraction(model.getFraction());
                FastCeYanTiMuModel timu = fastView.parentModel.getFastCeYanParentModels().get(i);
                // Converted type 2 carries no answer. Type 1 carries only the answer. Every other
                // type also carries its option count and missing-answer score.
                if (tempModel.getType() != 2) {
                    tempModel.setAnswer(LianXiMainFragment.answerSetToString(timu.getAnswers(), timu.getType()));
                    if (tempModel.getType() != 1) {
                        tempModel.setOptions(timu.getSubjects().size());
                        tempModel.setMscore(timu.getFractionLeft());
                    }
                    tempModel.setAnswer(LianXiMainFragment.answerSetToString(fastView.parentModel.getFastCeYanParentModels()
                            .get(i).getAnswers(), fastView.parentModel.getFastCeYanParentModels()
                            .get(i).getType()));
                }
                tempList.get(tempList.size() - 1).getList().add(tempModel);

                // Stops at the last question so the lookahead below never reads past the end.
                if (i == fastView.parentModel.getFastCeYanParentModels().size() - 1) {
                    break;
                }
                // A new group starts whenever the group number changes between neighbouring
                // questions. For example, group numbers [1, 1, 2] give header, question, question,
                // header, question.
                if (fastView.parentModel.getFastCeYanParentModels().get(i).getCustomType() != fastView.parentModel
                        .getFastCeYanParentModels().get(i + 1).getCustomType()) {
                    FastCeYanTiXingModel model1 = new FastCeYanTiXingModel();
                    model1.setType(5);
                    model1.setDatiTitle(fastView.parentModel.getFastCeYanParentModels().get(i + 1) .getCustomTitle());
                    modelList.add(model1);

                    FastNewCeYanTempModel tempModel1 = new FastNewCeYanTempModel();
                    tempModel1.setTitle(model1.getDatiTitle());
                    tempModel1.setList(new ArrayList<FastNewCeYanTempModel.FastNewCeYanTiMuTempModel>());
                    tempList.add(tempModel1);

                }
            }

            FastnewCeYanParentModel parentModel = new FastnewCeYanParentModel();
            // The title loses its count-and-score suffix here because `parseFastResult` appends a
            // fresh one after editing.
            parentModel.setTitle(stripQuestionCount(items.get(selectedIndex - 1).getName()));
            List<FastnewCeYanParentModel.FastNewTiMuParentModel> lists = new ArrayList<>();
            parentModel.setList(lists);

            parentModel.setEdit_data(tempList);

            // Regroups the flat list: each header starts a new group and each question goes into
            // the latest one. The list always begins with a header, so `lists` is never empty when
            // a question is added.
            for (int i = 0; i < modelList.size(); i++) {
                if (modelList.get(i).getType() == 5) {
                    FastnewCeYanParentModel.FastNewTiMuParentModel nParentModel = new FastnewCeYanParentModel
                            .FastNewTiMuParentModel();

                    nParentModel.setTitle(modelList.get(i).getDatiTitle());
                    nParentModel.setList(new ArrayList<FastnewCeYanParentModel.FastNewTiMuModel>());
                    lists.add(nParentModel);
                } else {
                    FastnewCeYanParentModel.FastNewTiMuModel nModel = new FastnewCeYanParentModel.FastNewTiMuModel();
                    nModel.setFraction(modelList.get(i).getFraction());
                    nModel.setCount(1);
                    nModel.setType(modelList.get(i).getType());

                    lists.get(lists.size() - 1).getList().add(nModel);

                }
            }

            // Serialised with the Gson instance from OkHttpTask, the same one `parseFastResult`
            // uses to read the editor's reply.
            String json = OkHttpTask.getInstance().getmGson().toJson(parentModel);

            FastNewLianXiWebViewActivity_
                    .intentFastNewLianXiWebViewActivity_(this)
                    .extra("type", 2)
                    .extra("data", json)
                    .extra("image", answerPics)
                    .extra("mode", 1)
                    .start();

        }
    }

    /**
     * 去除标题的题数和总分部分
     */
    private String stripQuestionCount(String title) {
        // Removes the suffix only when all three markers are present, cutting at the first "(".
        // For example, "Quiz(共5题，总分为20分)" becomes "Quiz", while "Quiz" is returned unchanged.
        if (!TextUtils.isEmpty(title) && title.endsWith("分)") && title.contains("(共") && title.contains("题，总分为")) {
            int start = title.indexOf("(");
            return title.substring(0, start);
        }
        return title;
    }

    /**
     * 左侧建列表
     */
    private void initLeftList() {
        // Switches the visible pane to the structured list whenever it was hidden.
        if (leftLayout.getVisibility() == View.GONE) {
            fastLayout.setVisibility(View.GONE);
            leftLayout.setVisibility(View.VISIBLE);
        }
        // Later calls only refresh the existing adapter and force the content state.
        if (leftAdapter != null) {
            leftRecycler.setViewState(MultiRecyclerView.ViewState.CONTENT);
            leftAdapter.notifyDataSetChanged();
        } else {
            leftAdapter = new BaseAdapter() {

                @Override
                public void onBindItem(BaseViewHolder holder, int position) {
                    TextView parentText = (TextView) holder
                            .findView(R.id.item_xiti_parent);
                    RecyclerView childList = (RecyclerView) holder
                            .findView(R.id.item_xiti_recycler);
                    // Each section row is numbered in Chinese numerals from 1. Position 0 gives
                    // `toChineseNumber(1)` followed by the separator, then the section body and
                    // its score in brackets.
                    String parentTitle = Utils.toChineseNumber(position + 1) + "、 ";
                    String parentScore = "("
                            + sections.get(position).getScore() + "分)";
                    parentText.setText(parentTitle + sections.get(position).getBody() + parentScore);
                    // A new child adapter is attached on every bind of the parent row.
                    bindChildQuestions(sections.get(position).getQuestions(), childList, position);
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
                    return sections.size();
                }
            };
            leftRecycler.setLoadMoreEnabled(false);
            leftRecycler
                    .setup(new LinearLayoutManager(getActivity(),
                                    LinearLayoutManager.VERTICAL, false),
                            leftAdapter, true);
            leftRecycler
                    .setViewState(MultiRecyclerView.ViewState.CONTENT);
        }
    }

    /**
     * Child rows show the HTML question body with its score, the question number, and a rate row
     * that appears only when a rate is present. Tapping a row opens the single-question screen.
     */
    private void bindChildQuestions(final List<QuestionsBean> questions,
                                    RecyclerView childList, final int sectionIndex) {
        BaseAdapter childAdapter = new BaseAdapter() {

            @Override
            public void onBindItem(BaseViewHolder holder, int position) {

                LinearLayout layoutRate = (LinearLayout) holder
                        .findView(R.id.ll_rate);

                TextView tvRateText = (TextView) holder
                        .findView(R.id.tvRate);
                TextView tvRateValue = (TextView) holder
                        .findView(R.id.tvRateText);
                TextView childContent = (TextView) holder
                        .findView(R.id.tvContent);
                // The body is parsed as HTML, and HtmlImageGetter loads any images it references
                // into this TextView.
                childContent.setText(Html.fromHtml(questions.get(position).getBody()
                                + "("
                                + questions.get(position)
                                .getScore() + "分)",
                        new HtmlImageGetter(getActivity(), 1, true, childContent), null));
                holder.setText(R.id.tvNum,
                        questions.get(position).getNumber() + "、");
                String rate = questions.get(position).getRate();
                // Rates are filled in by `loadQuestionRates`. An empty string means no collected
                // answers yet, and the rate row is hidden.
                if (TextUtils.isEmpty(rate)) {
                    layoutRate.setVisibility(View.GONE);
                } else {
                    tvRateText.setText(rate);
                    tvRateValue.setText("得分率");
                    layoutRate.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public int getViewType(int position) {
                return R.layout.item_xiti_child;
            }

            @Override
            public boolean isClickEnabled() {
                return true;
            }

            @Override
            public void onItemClick(View v, int position) {
                // The question is looked up through `sections` at tap time, and its description is
                // passed through SessionCache under the key the single-question screen is opened
                // with.
                QuesionTypeModel questionsModel = new QuesionTypeModel();
                questionsModel.setUuid(sections.get(sectionIndex).getQuestions()
                        .get(position).getUuid());
                questionsModel.setNumber(sections.get(sectionIndex)
                        .getQuestions().get(position).getNumber());
                questionsModel.setScore(sections.get(sectionIndex)
                        .getQuestions().get(position).getScore());
                questionsModel.setType(sections.get(sectionIndex).getQuestions()
                        .get(position).getType());
                questionsModel.setAnalysis(sections.get(sectionIndex)
                        .getQuestions().get(position).getAnalysis());
                questionsModel.setAnswer(sections.get(sectionIndex)
                        .getQuestions().get(position).getCorrect());
                questionsModel.setBody(sections.get(sectionIndex)
                        .getQuestions().get(position).getBody());
                questionsModel.setOptionNum(sections.get(sectionIndex)
                        .getQuestions().get(position).getOptionNum());

                SessionCache.saveValue(getActivity(),
                        questionsModel, "intent_question_key");
                QuestionConverter.fromXiTiKu(sections);
                KeTangOneQuestionActivity_.intentBuilder(getActivity())
                        .extra("class_id", classId)
                        .extra("module_id", moduleId)
                        .extra("course_id", courseId)
                        .extra("book_id", bookId)
                        .extra("press_id", pressId)
                        .extra("ketang_name", ketangName)
                        .extra("ketang_uuid", getSelectedUuid()).start();
            }

            @Override
            public int getItemCount() {
                return questions.size();
            }
        };
        childList.setAdapter(childAdapter);
        childList.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));

    }

    /**
     * On an io thread, fetches collected-answer records for the selected test and writes each
     * question's right rate into `sections`. On the main thread it then refreshes the left list
     * and closes the progress dialog. The chain is bound to the fragment's DESTROY event.
     */
    private void loadQuestionRates() {
        Observable.create(new ObservableOnSubscribe<List<QuestionCollectModel>>() {
            @Override
            public void subscribe(ObservableEmitter<List<QuestionCollectModel>> e) {
                try {
                    // Filters on every key an upload uses (class, course, press, book, module,
                    // selected uuid, create time), so only records for this exact test and module
                    // are returned.
                    List<QuestionCollectModel> list = DbUtil
                            .getQuestionCollectService()
                            .queryBuilder()
                            .where(QuestionCollectModelDao.Properties.Class_id.eq(classId))
                            .where(QuestionCollectModelDao.Properties.Course_id.eq(courseId))
                            .where(QuestionCollectModelDao.Properties.Press_id.eq(pressId))
                            .where(QuestionCollectModelDao.Properties.Book_id.eq(bookId))
                            .where(QuestionCollectModelDao.Properties.Module_id.eq(moduleId))
                            .where(QuestionCollectModelDao.Properties.Ketang_uuid.eq(getSelectedUuid()))
                            .where(QuestionCollectModelDao.Properties.Create_time.eq(createTime)).build().list();
                    e.onNext(list);
                    e.onComplete();
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        })
                .flatMap(new Function<List<QuestionCollectModel>, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(
                            final List<QuestionCollectModel> questionCollectModels) {

                        return Observable.create(new ObservableOnSubscribe<String>() {

                            @Override
                            public void subscribe(
                                    ObservableEmitter<String> e) {
                                try {
                                    // Questions without a matching record get an empty rate, which
                                    // clears any rate shown earlier.
                                    if (sections != null && sections.size() != 0) {
                                        for (int i = 0; i < sections.size(); i++) {
                                            for (int j = 0; j < sections.get(i)
                                                    .getQuestions().size(); j++) {
                                                String rate = findRightRate(
                                                        questionCollectModels,
                                                        sections.get(i)
                                                                .getQuestions().get(j).getUuid());
                                                sections.get(i)
                                                        .getQuestions().get(j)
                                                        .setRate(rate);
                                            }
                                        }
                                    }
                                    // Runs after the rates are written, so the converted copy sees
                                    // the new values.
                                    QuestionConverter.fromXiTiKu(sections);
                                    e.onNext("success");
                                    e.onComplete();
                                } catch (Exception e1) {
                                    e.onError(e1);
                                }
                            }
                        });
                    }
                }).compose(this.<String>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        // The adapter may still be null if the left list was never built. In that
                        // case only the dialog is closed.
                        if (leftAdapter != null) {
                            leftAdapter.notifyDataSetChanged();
                        }

                        dismissProgressDialog();
                    }


                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        showToast(e.getMessage());
                    }

                    @Override
                    public void onNext(String s) {
                        logJson(s);
                    }

                    private void logJson(String json) {
                        LogUtil.logVerbose("json " + json);
                    }
                });
    }

    /**
     * Linear search returning the first record whose uuid matches. An empty or null list, or no
     * match, gives "".
     */
    private String findRightRate(List<QuestionCollectModel> list, String uuid) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUuid().equals(uuid)) {
                return list.get(i).getRight_rate();
            }
        }
        return "";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEventBus(ResultBundle bundle) {
        // Runs on the main thread. Code 5 adds a freshly structured test. Code 202 reloads rates
        // for whichever kind of test is showing.
        switch (bundle.getCode()) {
            case 5:
                // Sections come from the static field set before this event is posted. The field
                // is cleared in `onDestroy`.
                List<SectionsBean> sections2 = cachedSections;/*结构化试题后*/
                String score = bundle.getExtras().getString("full_score");
                String url = bundle.getExtras().getString("file_url");
                ketangTitle = bundle.getExtras().getString("title");
                ItemModel itemModel = new ItemModel();
                itemModel.setSectionsBeen(sections2);
                itemModel.setFile_url(url);
                itemModel.setTask_name(ketangTitle);
                itemModel.setFull_score(score);
                // With title "Quiz" and score "20" the name becomes "Quiz(总分：20分)". An empty score
                // leaves just "Quiz".
                itemModel.setName(TextUtils.isEmpty(score) ? ketangTitle : ketangTitle + "(总分：" + score + "分)");
                // The creation time in milliseconds serves as the test's uuid.
                itemModel.setKetang_uuid(String.valueOf(System.currentTimeMillis()));
                // Stored items are reloaded first so the new test is added to the saved list. The
                // new test goes to the front, and it alone is selected at position 1.
                items = loadItems();
                if (items == null) {
                    items = new ArrayList<>();
                }/*让其他的没有选中*/
                items.add(0, itemModel);
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setSelected(false);
                }
                items.get(0).setSelected(true);
                selectedIndex = 1;
                sections = sections2;/*作为当前展示的*/

                // Saving must come before `initRightList`, which adopts the current `items`
                // reference.
                persistItems();
                initRightList();
                loadQuestionRates();
                initLeftList();
                updateButtonStates();
                break;

            case 202:
                if (moduleId == 11) {
                    if (fastView != null) {
                        fastView.loadCorrectRates();
                    }
                } else {
                    loadQuestionRates();
                }

                break;
            default:
                break;
        }
    }

    private void updateButtonStates() {
        // No sections turns both buttons grey and unclickable before any counting is done.
        if (sections == null || sections.isEmpty()) {
            keguanButton.setBackgroundColor(ContextCompat.getColor(getActivity(),
                    R.color._cccccc));
            zhuguanButton.setBackgroundColor(ContextCompat.getColor(getActivity(),
                    R.color._cccccc));
            keguanButton.setClickable(false);
            zhuguanButton.setClickable(false);
            return;
        }

        // Each button is active only for 1 to 100 questions of its kind. For example, 101
        // objective questions grey out the objective button just as 0 would.
        List<QuestionsBean> objectives = collectObjectiveQuestions();
        if (objectives.isEmpty()) {
            keguanButton.setBackgroundColor(ContextCompat.getColor(getActivity(),
                    R.color._cccccc));
            keguanButton.setClickable(false);
        } else if (objectives.size() != 0 && objectives.size() <= 100) {
            keguanButton.setBackgroundColor(ContextCompat.getColor(getActivity(),
                    R.color._ff3b30));
            keguanButton.setClickable(true);
        } else {
            keguanButton.setBackgroundColor(ContextCompat.getColor(getActivity(),
                    R.color._cccccc));
            keguanButton.setClickable(false);
        }

        List<QuestionsBean> subjectives = collectSubjectiveQuestions();
        if (subjectives.isEmpty()) {
            zhuguanButton.setBackgroundColor(ContextCompat.getColor(getActivity(),
                    R.color._cccccc));
            zhuguanButton.setClickable(false);
        } else if (subjectives.size() != 0 && subjectives.size() <= 100) {
            zhuguanButton.setBackgroundColor(ContextCompat.getColor(getActivity(),
                    R.color._ff3b30));
            zhuguanButton.setClickable(true);
        } else {
            zhuguanButton.setBackgroundColor(ContextCompat.getColor(getActivity(),
                    R.color._cccccc));
            zhuguanButton.setClickable(false);
        }

    }

    private void saveUploadTask() {/*上传任务本地存储*/
        // Looks up an earlier task for the same class, module, course, book, press, selected uuid
        // and create time. `unique()` expects at most one match.
        UploadTaskModel curr = DbUtil.getUploadTaskService()
                .queryBuilder()
                .where(UploadTaskModelDao.Properties.Class_id.eq(classId))
                .where(UploadTaskModelDao.Properties.Module_id.eq(moduleId))
                .where(UploadTaskModelDao.Properties.Course_id.eq(courseId))
                .where(UploadTaskModelDao.Properties.Book_id.eq(bookId))
                .where(UploadTaskModelDao.Properties.Class_id.eq(classId))
                .where(UploadTaskModelDao.Properties.Press_id.eq(pressId))
                .where(UploadTaskModelDao.Properties.Ketang_uuid.eq(getSelectedUuid()))
                .where(UploadTaskModelDao.Properties.Create_time.eq(createTime))
                .unique();
        // An earlier task is removed only if it was not uploaded. Uploaded tasks stay, and a new
        // task is added in either case.
        if (curr != null) {// 未上传的旧任务就删除
            if (!curr.getHave_upload()) {
                DbUtil.getUploadTaskService().delete(curr);
            }
        }
        curr = new UploadTaskModel();
        curr.setModule_id(moduleId);
        curr.setPress_id(pressId);
        curr.setModule_id(moduleId);
        curr.setHave_upload(false);
        curr.setCreate_time(createTime);
        curr.setTask_name(getTaskName());
        curr.setClass_id(classId);
        curr.setCourse_id(courseId);
        curr.setBook_id(bookId);
        curr.setKetang_uuid(getSelectedUuid());
        // The plan id joins the test's serialised content and the current date with "@".
        curr.setPlan_id(getPlanBase() + "@" + Utils.getCurrentDate());
        DbUtil.getUploadTaskService().saveOrUpdate(curr);

    }

    /**
     * Returns the task name of the last selected item found, or `ketangTitle` when the list is
     * empty or nothing is selected.
     */
    private String getTaskName() {
        String title = ketangTitle;
        if (items != null && items.size() != 0) {
            for (ItemModel item : items) {
                title = item.isSelected() ? item.getTask_name() : title;
            }
        } else {
            return ketangTitle;
        }
        return title;
    }

    private String getPlanBase() {
        if (items != null && items.size() != 0) {
            for (ItemModel item : items) {
                if (item.isSelected()) {
                    // Module 6 serialises the item's sections. Any other module converts its
                    // quick-test file. The first selected item is used.
                    return moduleId == 6 ? UploadHelper.buildSectionsJson(item.getSectionsBeen()) : UploadHelper.convertCeYanJson(item.getFast_file());
                }
            }
        } else {
            return "";
        }
        return "";
    }

    /**
     * 持久化
     */
    private void persistItems() {
        // Saves the list under this test key, then appends the key to the list of keys kept under
        // the account id. The append has no duplicate check, so repeated saves add the same key
        // again.
        SharedPrefUtils.putObject(getActivity(), getStorageKey(), items);/*测验存本地*/

        /*记录该账号下存储过的key*/
        List<String> list = (List<String>) SharedPrefUtils.getObject(getActivity(),
                UserAccountManager.getInstance().getLoginAccount(getActivity()).getKid());
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(getStorageKey());
        SharedPrefUtils.putObject(getActivity(),
                UserAccountManager.getInstance().getLoginAccount(getActivity()).getKid(), list);
    }

    private List<ItemModel> loadItems() {
        // Unchecked cast of the stored object. Callers treat a null result as an empty list.
        return (List<ItemModel>) SharedPrefUtils.getObject(getActivity(), getStorageKey());
    }

    private String getStorageKey() {
        // Account id, the fixed module marker 6, course and class. For example, account "k1",
        // course 3 and class 7 give "k1_6_3_7".
        return UserAccountManager.getInstance().getLoginAccount(getActivity()).getKid() + "_6_" + courseId + "_" + classId;
    }

    /**
     * Returns the uuid of the first selected item, or "" when none is selected. `items` must be
     * non-null here.
     */
    private String getSelectedUuid() {
        for (ItemModel item : items) {
            if (item.isSelected()) {
                return item.getKetang_uuid();
            }
        }
        return "";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static cache would otherwise outlive this fragment and be picked up by a later
        // instance.
        cachedSections = null;
        EventBus.getDefault().unregister(this);
    }

    private void openAnalysisReport(boolean isForKeTang) {
        if (items.isEmpty()) {
            showToast("还没有创建课堂练习");
            return;
        }
        // Structured tests (module 6) convert their sections first. Quick tests (module 11) rely
        // on `cacheQuestionTypes`, which their button calls beforehand.
        if (isForKeTang) {
            QuestionConverter.fromXiTiKu(sections);
        }
        KaoShiAnalyReportActivity_.intentBuilder(getActivity())
                .extra("class_id", classId)
                .extra("module_id", isForKeTang ? 6 : 11)
                .extra("course_id", courseId)
                .extra("book_id", bookId)
                .extra("press_id", pressId)
                .extra("ketang_uuid", getSelectedUuid())
                .extra("full_score", getFullScore())
                .extra("title", getSelectedTitle())
                .extra("isPreview", false)
                .start();
    }

    /**
     * Parses the selected item's stored full score. A non-numeric value throws
     * NumberFormatException, and no selection or an empty score gives 0.
     */
    private double getFullScore() {
        for (ItemModel item : items) {
            if (item.isSelected() && !TextUtils.isEmpty(item.getFull_score())) {
                return Double.parseDouble(item.getFull_score());
            }
        }
        return 0;
    }

    private String getSelectedTitle() {
        for (ItemModel item : items) {
            if (item.isSelected()) {
                return item.getName();
            }
        }
        return "";
    }

    /**
     * 给标题追加题数和总分信息
     */
    private static String appendQuestionCount(String title, int count, int totalScore) {
        // Replaces an existing count-and-score suffix from the last "(" on, otherwise appends one.
        // For example, "Quiz" with 5 questions and 20 points becomes "Quiz(共5题，总分为20分)"; applying
        // 6 and 25 to that result gives "Quiz(共6题，总分为25分)".
        return (title.endsWith("分)") && title.contains("(共") && title.contains("题，总分为")
                ? title.substring(0, title.lastIndexOf('(')) : title)
                + "(共" + count + "题，总分为" + totalScore + "分)";
    }

    /*******************************************************快捷createfast************************************************************************/

    class FastCeYanView {

        /**
         * The inner view drives the quick-test pane inside `fastLayout`. It holds the shown test
         * in `parentModel`, renders it through MyAdapter with sticky group headers, loads rates,
         * and submits objective or subjective answers through the outer `submitQuestions`.
         */
        RelativeLayout topLayout;
        /*
         *
         * 列表RecyclerView和底部TextView
         * */
        RecyclerView fastRecycler;

        /**
         * Button 1 submits objective questions and button 2 submits subjective ones. Their texts
         * are set in `showTest`.
         */
        TextView bottomButton1;
        TextView bottomButton2;

        TextView analyView;
        TextView statisticView;

        /**
         * The quick test being shown. Its question order fixes the numbering (index + 1) and its
         * group numbers fix the headers. `parentModel` is replaced by `showTest` and by
         * `parseFastResult`.
         */
        private FastCeYanParentModel parentModel;
        /**
         * Kept so `refreshList` can remove the previous decoration before adding a new one.
         * RecyclerView keeps every decoration added, so headers would otherwise be drawn more than
         * once.
         */
        private StickyRecyclerHeadersDecoration headerDecoration;

        /**
         * Finds the quick-test views inside `fastLayout` and wires their clicks. This must run
         * before `showTest` or `refreshList` touch these views.
         */
        public void bindViews() {

            topLayout = (RelativeLayout) fastLayout.findViewById(R.id.fast_topLayout);
            analyView = (TextView) fastLayout.findViewById(R.id.tvAnswerAnaly);
            statisticView = (TextView) fastLayout.findViewById(R.id.tvAnswerStatistic);

            fastRecycler = (RecyclerView) fastLayout.findViewById(R.id.fast_left_content);
            bottomButton1 = (TextView) fastLayout.findViewById(R.id.fast_bottom_1);
            bottomButton2 = (TextView) fastLayout.findViewById(R.id.fast_bottom_2);

            bottomButton1.setClickable(true);
            bottomButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name is unused when nothing is saved, so null is passed and only
                    // objective submission runs.
                    submitTest(null, false, false);
                }
            });

            bottomButton2.setClickable(true);
            bottomButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitSubjective();
                }
            });

            topLayout.setClickable(true);
            analyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fills the static question-type cache for the shown quick test before the
                    // analysis and statistics screens open.
                    cacheQuestionTypes();
                    openAnalysisReport(false);
                }
            });
            statisticView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cacheQuestionTypes();
                    DatiStatisticActivity_.intentBuilder(getActivity())
                            .extra("class_id", classId)
                            .extra("module_id", 11)
                            .extra("course_id", courseId)
                            .extra("book_id", bookId)
                            .extra("press_id", pressId)
                            .extra("ketang_name", ketangName)
                            .extra("ketang_uuid", getSelectedUuid()).start();
                }
            });
        }

        /**
         * 将主观题单独交卷
         */
        private void submitSubjective() {
            // Types 104 and 105 become subjective types 3 and 4, numbered by their position in the
            // whole test and grouped by group number. For example, types [102, 104, 105] give two
            // entries numbered 2 and 3.
            stopScrolling();
            moduleId = 11;

            List<QuestionsBean> questions = new ArrayList<>();/*题目*/
            for (int i = 0; i < parentModel.getFastCeYanParentModels().size(); i++) {
                FastCeYanTiMuModel model = parentModel.getFastCeYanParentModels().get(i);
                if (model.getType() == 104 || model.getType() == 105) {/*截取主观题*/
                    QuestionsBean bean = new QuestionsBean();
                    bean.setUuid(model.getUUID());
                    bean.setType(model.getType() == 104 ? 3 : 4);
                    bean.setScore(model.getFraction() + "");
                    bean.setNumber(i + 1);
                    bean.setbNumber(model.getCustomType());
                    bean.setBody("");
                    bean.setAnalysis("");

                    questions.add(bean);
                }
            }
            if (questions.size() == 0) {
                showToast("暂无主观题");
                return;
            }
            submitQuestions(questions, 4);
        }

        /**
         * 交卷
         */
        private void submitTest(final String testName, boolean needSave, final boolean isEdit) {
            // With `needSave`, the test is validated, written to a file and recorded as an item
            // (new or edited). Without it, objective questions are converted and submitted with
            // command 1.
            stopScrolling();
            if (needSave) {
                if (parentModel != null && parentModel.getFastCeYanParentModels().size() != 0) {
                    for (int i = 0; i < parentModel.getFastCeYanParentModels().size(); i++) {
                        int timuType = parentModel.getFastCeYanParentModels().get(i).getType();
                        // Questions in group 1060 and subjective types 104 and 105 may lack
                        // answers. Every other question must have at least one answer before
                        // saving.
                        if (parentModel.getFastCeYanParentModels().get(i).getCustomType() != 1060 && timuType != 104 && timuType != 105) {
                            if (parentModel.getFastCeYanParentModels().get(i).getAnswers().size() == 0) {
                                showToast("有题目未设置答案");
                                return;
                            }
                        }
                    }
                    /*多选的漏选分不能大于或者等于小题分*/
                    for (int i = 0; i < parentModel.getFastCeYanParentModels().size(); i++) {
                        // A multiple-answer type-102 question must score more than its
                        // missing-answer score. For example, a fraction of 2 with a missing score
                        // of 2 is rejected, while 3 against 2 passes.
                        if (parentModel.getFastCeYanParentModels().get(i).getType() == 102 && parentModel
                                .getFastCeYanParentModels().get(i).getAnswers().size() > 1 && parentModel
                                .getFastCeYanParentModels().get(i).getFraction() <= parentModel
                                .getFastCeYanParentModels().get(i).getFractionLeft()) {
                            showToast("漏选分值不能大于等于小题分，请检查题目中的漏选分值");
                            return;
                        }
                    }

                    // `testName` is non-null on this path, because saving is only reached from
                    // `parseFastResult` with the pending title.
                    if (TextUtils.isEmpty(testName.trim())) {
                        showToast("请输入测验名称");
                        return;
                    }

                    // Types 102 and 103 count as objective and 104 and 105 as subjective. Each
                    // kind is capped at 100, the same limit that `updateButtonStates` applies to
                    // structured tests.
                    int danxuanCount = 0;
                    int zhuguanCount = 0;
                    for (int i = 0; i < parentModel.getFastCeYanParentModels().size(); i++) {
                        int timuType = parentModel.getFastCeYanParentModels().get(i).getType();
                        if (timuType == 103 || timuType == 102) {
                            danxuanCount++;
                        } else if (timuType == 105 || timuType == 104) {
                            zhuguanCount++;
                        }
                    }
                    if (danxuanCount > 100) {
                        showToast("客观题不能超过100题");
                        return;
                    }
                    if (zhuguanCount > 100) {
                        showToast("主观题不能超过100题");
                        return;
                    }
                    showProgress(null, "保存中...");
                    saveTestFile(parentModel).subscribe(new SingleObserver<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(String s) {
                            onTestSaved(s);
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissProgressDialog();
                            // A failed save empties the in-memory question list, so the pane then
                            // shows no questions.
                            parentModel.getFastCeYanParentModels().clear();
                            if (fastRecycler.getAdapter() != null) {
                                fastRecycler.getAdapter().notifyDataSetChanged();
                            }
                            showToast("保存失败，请重试");
                        }

                        private void onTestSaved(String path) {
                            dismissProgressDialog();
                            // A new test is appended at the end and becomes the only selected
                            // item, so `selectedIndex` equals the list size. An edit updates the
                            // selected item in place and first drops its template entry, which is
                            // keyed by the old file path.
                            if (!isEdit) {
                                /*如果不是编辑就是提交保存*/
                                ItemModel itemModel = new ItemModel();
                                itemModel.setType(1);/*快捷test*/
                                itemModel.setFast_file(path);
                                itemModel.setFile_url(path);
                                itemModel.setSelected(true);
                                itemModel.setFull_score(getTotalScore() + "");
                                itemModel.setKetang_uuid(String.valueOf(System.currentTimeMillis()));
                                itemModel.setTask_name(testName);
                                itemModel.setName(testName);

                                if (items == null) {
                                    items = new ArrayList<>();
                                }/*让其他的没有选中*/
                                items.add(itemModel);
                                for (int i = 0; i < items.size(); i++) {
                                    items.get(i).setSelected(false);
                                }
                                items.get(items.size() - 1).setSelected(true);
                                selectedIndex = items.size();
                            } else {
                                deleteTemplate(items.get(selectedIndex - 1).getFast_file());/*移除模板库重存*/
                                items.get(selectedIndex - 1).setName(testName);
                                items.get(selectedIndex - 1).setTask_name(testName);
                                items.get(selectedIndex - 1).setFile_url(path);
                                items.get(selectedIndex - 1).setFast_file(path);
                                items.get(selectedIndex - 1).setFull_score(getTotalScore() + "");/*更新分数*/

                                Log.i("CeYanMainFragment", "subscribe path: " + path);
                            }
                            // The list is saved before the right list is rebuilt, so the new or
                            // renamed test appears straight away.
                            persistItems();
                            showTest(parentModel);

                            initRightList();
                        }
                    });

                } else {
                    showToast("没有题目,请先去添加题目");
                }
            } else {
                moduleId = 11;/*快捷方式*/
                // Collects every group that contains at least one question with more than one
                // answer. All questions of such a group are then flagged as multi-select, even
                // single-answer ones.
                Set<Integer> multiChoiceIndex = new LinkedHashSet<>();/*多选题组集合*/

                for (int i = 0; i < parentModel.getFastCeYanParentModels().size(); i++) {
                    if (parentModel.getFastCeYanParentModels().get(i).getAnswers().size() > 1) {
                        multiChoiceIndex.add(parentModel.getFastCeYanParentModels().get(i).getCustomType());
                    }
                }
                List<QuestionsBean> questions = new ArrayList<>();/*题目*/
                for (int i = 0; i < parentModel.getFastCeYanParentModels().size(); i++) {
                    FastCeYanTiMuModel model = parentModel.getFastCeYanParentModels().get(i);
                    if (model.getType() == 104 || model.getType() == 105) {/*忽略主观题*/
                        continue;
                    }
                    QuestionsBean bean = new QuestionsBean();
                    bean.setUuid(model.getUUID());
                    // Type 103 becomes 2 and everything else that is not subjective becomes 1.
                    bean.setType(model.getType() == 103 ? 2 : 1);
                    bean.setIsMultiSelect(multiChoiceIndex.contains(model.getCustomType()) ? 1 : 0);
                    bean.setOptionNum(model.getSubjects().size());
                    StringBuffer sb = new StringBuffer();
                    // Type-102 answers are stored as character codes and appended as characters;
                    // for example, [65, 67] gives "AC". Other types append the numbers as text, so
                    // [1] gives "1".
                    if (model.getType() == 102) {
                        for (Integer answer : model.getAnswers()) {
                            sb.append((char) answer.intValue());
                        }
                    } else {
                        for (Integer answer : model.getAnswers()) {
                            sb.append(answer.toString());
                        }
                    }
                    bean.setCorrect(sb.toString());
                    bean.setScore(model.getFraction() + "");
                    bean.setMissingScore(model.getFractionLeft() + "");
                    bean.setBody("");
                    bean.setAnalysis("");
                    bean.setNumber(i + 1);
                    bean.setbNumber(model.getCustomType());
                    questions.add(bean);
                }
                if (questions.size() == 0) {
                    showToast("暂无客观题");
                    return;
                }
                submitQuestions(questions, 1);
            }
        }

        /**
         * 保存文件，这个都是测验了
         */
        private Single<String> saveTestFile(final FastCeYanParentModel model) {
            // On an io thread, after a one-second pause: removes group-1060 questions, suffixes
            // each uuid with its 1-based position, writes the test JSON to a new timestamped file
            // and emits that file's path.
            return Single
                    .create(new SingleOnSubscribe<String>() {
                        @Override
                        public void subscribe(SingleEmitter<String> subscriber) {
                            try {
                                Thread.sleep(1000);
                                /*去掉答案题*/
                                for (int j = 0; j < parentModel.getFastCeYanParentModels().size(); j++) {
                                    if (parentModel.getFastCeYanParentModels().get(j).getCustomType() == 1060) {
                                        parentModel.getFastCeYanParentModels().remove(j);
                                        j--;
                                    }
                                }

                                for (int j = 0; j < parentModel.getFastCeYanParentModels().size(); j++) {
                                    String uuid = parentModel.getFastCeYanParentModels().get(j).getUUID();
                                    // For example, uuid "abc" at index 0 becomes "abc#1".
                                    parentModel.getFastCeYanParentModels().get(j).setUUID(uuid + "#" + (j + 1));
                                }

                                String json = new Gson().toJson(model);
                                File folder = AppFileManager.getInstance().getLianxiDir(getActivity());
                                if (!folder.exists()) {
                                    // `mkdir` creates only the last folder level. Parent folders
                                    // must already exist.
                                    folder.mkdir();
                                }
                                String fileName = "fast_test_"
                                        + System.currentTimeMillis() + ".json";
                                File file = new File(folder, fileName);

                                if (!file.exists()) {
                                    file.createNewFile();
                                }
                                FileOutputStream os = new FileOutputStream(file);
                                os.write(json.getBytes());
                                os.flush();
                                os.close();
                                subscriber.onSuccess(file.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                                subscriber.onError(e);
                            }
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

        }

        /**
         * 在视图上显示
         *
         * @param parentModel
         */
        public void showTest(final FastCeYanParentModel parentModel) {
            // A null test is replaced by an empty model and the quick pane is hidden. A real test
            // hides the structured pane and loads its rates, and the list is redrawn once the
            // rates are in.
            this.parentModel = parentModel;
            topLayout.setVisibility(View.VISIBLE);

            bottomButton1.setText("客观题答题");
            bottomButton2.setText("主观题登分");
            bottomButton2.setTextColor(getResources().getColor(R.color._ffffff));

            if (parentModel == null) {
                this.parentModel = new FastCeYanParentModel();
                fastLayout.setVisibility(View.GONE);
            } else {
                leftLayout.setVisibility(View.GONE);
                fastLayout.setVisibility(View.VISIBLE);
                loadCorrectRates();
            }

        }

        /**
         * 加载得分率后刷新列表
         */
        public void loadCorrectRates() {
            // Success and error both redraw the list. The error case only means no question has a
            // rate yet.
            queryCorrectRates().subscribe(new SingleObserver<Boolean>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(Boolean aBoolean) {
                    onCorrectRates(aBoolean);
                }

                @Override
                public void onError(Throwable e) {
                    refreshList();
                }

                private void onCorrectRates(Boolean back) {
                    refreshList();
                }
            });
        }


        /**
         * 查数据库更新得分率
         *
         * @return
         */
        private Single<Boolean> queryCorrectRates() {
            // Fetches each question's right rate with its own query, using its uuid, the selected
            // item's uuid, the class, module 11, the course and `createTime`. Questions without a
            // record get "".
            return Single
                    .create(new SingleOnSubscribe<Boolean>() {
                        @Override
                        public void subscribe(SingleEmitter<Boolean> subscriber) {
                            try {
                                for (int i = 0; i < parentModel
                                        .getFastCeYanParentModels().size(); i++) {
                                    String uuid = parentModel
                                            .getFastCeYanParentModels().get(i).getUUID();
                                    List<QuestionCollectModel> list = DbUtil
                                            .getQuestionCollectService()
                                            .query(" where UUID=? and ketang_uuid=? and CLASS_ID=? and MODULE_ID=? and COURSE_ID=? and CREATE_TIME=? ",
                                                    uuid, items.get(selectedIndex - 1)
                                                            .getKetang_uuid(),
                                                    String.valueOf(classId),
                                                    String.valueOf(11),
                                                    String.valueOf(courseId), createTime);
                                    String rate = "";
                                    if (list != null && list.size() > 0) {
                                        rate = list.get(0).getRight_rate();
                                    }
                                    parentModel.getFastCeYanParentModels().get(i).setCorrectRate(rate);
                                }
                                for (int i = 0; i < parentModel
                                        .getFastCeYanParentModels().size(); i++) {
                                    // Signals success if any question has a rate and "error"
                                    // otherwise. A thrown exception is reported as success, so
                                    // every outcome ends in a redraw.
                                    if (!TextUtils.isEmpty(parentModel
                                            .getFastCeYanParentModels().get(i).getCorrectRate())) {
                                        subscriber.onSuccess(true);
                                        return;
                                    }
                                }
                                subscriber.onError(new Exception("error"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                subscriber.onSuccess(true);
                            }
                        }
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }

        public void stopScrolling() {
            // Stops a running fling before the list data is swapped or edited.
            if (fastRecycler != null
                    && fastRecycler.getAdapter() != null) {
                fastRecycler.stopScroll();
            }
        }

        /**
         * @return 获取总体分数
         */
        public int getTotalScore() {
            // Group-1060 questions are left out. For example, fractions 2 and 3 plus a 1060 entry
            // of 5 give 5.
            int totalScore = 0;
            if (parentModel != null) {
                for (int i = 0; i < parentModel.getFastCeYanParentModels().size(); i++) {
                    if (parentModel.getFastCeYanParentModels().get(i).getCustomType() == 1060) {
                        continue;
                    }
                    totalScore += parentModel.getFastCeYanParentModels().get(i).getFraction();
                }
            }
            return totalScore;
        }

        /**
         * 刷新列表
         */
        private void refreshList() {
            if (parentModel != null) {

                // Each refresh builds a new layout manager, adapter and header decoration. The old
                // decoration is removed first so only one set of headers is drawn.
                if (headerDecoration != null) {
                    fastRecycler.removeItemDecoration(headerDecoration);
                }
                fastRecycler.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);
                fastRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager
                        .VERTICAL, false));
                final MyAdapter adapter = new MyAdapter();

                headerDecoration = new StickyRecyclerHeadersDecoration(adapter);
                // Cached header views are discarded whenever the data changes, so sticky headers
                // never show outdated group titles or scores.
                adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        super.onChanged();
                        headerDecoration.invalidateHeaders();
                    }
                });
                fastRecycler.setAdapter(adapter);
                fastRecycler.addItemDecoration(headerDecoration);
            }
        }

        /**
         * @param index
         * @return 适配器
         */
        private RecyclerView.Adapter createOptionAdapter(final int index, final boolean notNeedRow) {
            // Builds the horizontal cell row for question `index`. Types other than 102 and 103
            // get three cells: score, opening bracket, closing bracket. Otherwise the score cell
            // comes first, followed by one cell per option, and options that are answers are
            // highlighted green.
            return new BaseAdapter() {

                @Override
                public void onBindItem(BaseViewHolder holder, final int position) {
                    final TextView optionTV = ((TextView) holder.findView(R.id.timu_tv));

                    if (notNeedRow) {
                        optionTV.setBackgroundColor(Color.parseColor("#ffffff"));
                        if (position == 0) {/*小题分*/
                            optionTV.setText("(" + parentModel.getFastCeYanParentModels().get(index).getFraction() + "分)");
                        } else if (position == 1) {
                            optionTV.setText("「");
                        } else {
                            optionTV.setText("」");
                        }
                    } else {
                        if (position == 0) {/*小题分*/
                            optionTV.setText("(" + parentModel.getFastCeYanParentModels().get(index).getFraction() + "分)");
                        } else {
                            int optionIndex = position - 1;

                            if (parentModel.getFastCeYanParentModels()
                                    .get(index).getType() == 103) {/*判断*/
                                int subjectIndex = parentModel.getFastCeYanParentModels()
                                        .get(index).getSubjects().get(optionIndex);
                                // True/false options show a cross for 0 and a tick for any other
                                // value.
                                optionTV.setText(subjectIndex == 0 ? "×" : "√");
                                if (parentModel.getFastCeYanParentModels()
                                        .get(index).getAnswers()
                                        .contains(subjectIndex)) {/*含有的时候应该是高亮的*/
                                    optionTV.setBackgroundColor(Color.parseColor("#63DE78"));
                                } else {
                                    optionTV.setBackgroundColor(Color.parseColor("#ffffff"));
                                }
                            } else {
                                int subjectIndex = parentModel.getFastCeYanParentModels()
                                        .get(index).getSubjects()
                                        .get(optionIndex);
                                // For example, options [65, 66, 67, 68] with answer [66] show
                                // "(2分)", A, B in green, C and D.
                                optionTV.setText((char) subjectIndex + "");
                                if (parentModel.getFastCeYanParentModels()
                                        .get(index).getAnswers().contains(subjectIndex)) {/*含有的时候应该是高亮的*/
                                    optionTV.setBackgroundColor(Color.parseColor("#63DE78"));
                                } else {
                                    optionTV.setBackgroundColor(Color.parseColor("#ffffff"));
                                }
                            }
                        }
                    }
                }

                @Override
                public int getViewType(int position) {
                    return R.layout.item_tumu_box_new;
                }

                @Override
                public boolean isClickEnabled() {
                    return true;
                }

                @Override
                public void onItemClick(View v, int position) {
                    // A tap on an option cell acts like a tap on the question row, using the row
                    // position `index + 1`.
                    onTopItemClick(null, index + 1);
                }

                @Override
                public int getItemCount() {
                    // Option rows have one cell per option plus the score cell, while three-cell
                    // rows have a fixed count.
                    return notNeedRow ? 3 : parentModel
                            .getFastCeYanParentModels().get(index)
                            .getSubjects().size() + 1;
                }
            };
        }

        /**
         * @param list
         */
        public void addAnswerPics(ArrayList<String> list) {
            if (parentModel != null) {
                // Appended pictures are shown by rebuilding the whole list. Nothing happens when
                // no test is shown.
                parentModel.getAnswerPics().addAll(list);
                refreshList();
            }
        }

        private void cacheQuestionTypes() {
            // Maps 102 to 1, 103 to 2, 104 to 3 and anything else to 4, and only types 102 and 103
            // carry answer strings. The result is stored in the static
            // `SessionCache.questionTypes` for the screens opened next.
            List<QuesionTypeModel> types = new ArrayList<>();

            for (int i = 0; i < parentModel.getFastCeYanParentModels().size(); i++) {
                FastCeYanTiMuModel model = parentModel.getFastCeYanParentModels().get(i);
                QuesionTypeModel questionsModel = new QuesionTypeModel();
                questionsModel.setUuid(model.getUUID());
                questionsModel.setNumber(i + 1);
                int type;
                StringBuffer sb = new StringBuffer();
                if (model.getType() == 102) {/*客观单选*/
                    type = 1;
                    for (Integer answer : model.getAnswers()) {
                        sb.append((char) answer.intValue());
                    }
                } else if (model.getType() == 103) {/*客观判断*/
                    type = 2;
                    for (Integer answer : model.getAnswers()) {
                        sb.append(String.valueOf(answer));
                    }
                } else if (model.getType() == 104) {
                    type = 3;
                } else {
                    type = 4;
                }
                questionsModel.setType(type);
                questionsModel.setAnalysis("");
                questionsModel.setAnswer(sb.toString());
                questionsModel.setBody("");
                questionsModel.setRate(model.getCorrectRate());
                questionsModel.setOptionNum(model.getSubjects().size());
                questionsModel.setScore(String.valueOf(model.getFraction()));
                types.add(questionsModel);
            }
            SessionCache.questionTypes = types;
        }

        private void onTopItemClick(View anchor, int position) {
            // Row 0 is the title row and opens the settings popup at that row. The last row holds
            // the answer pictures and is ignored. Any other row opens the single-question screen
            // for question `position - 1`.
            if (position == parentModel
                    .getFastCeYanParentModels().size() + 1) {
                return;
            } else if (position == 0) {/*编辑*/
                showFastEntryMenu(anchor, true);
                return;
            }

            int index = position - 1;/*对应第一层*/
            moduleId = 11;// 快捷方式
            QuesionTypeModel questionsModel = new QuesionTypeModel();
            FastCeYanTiMuModel model = parentModel.getFastCeYanParentModels().get(index);
            questionsModel.setUuid(model.getUUID());
            questionsModel.setNumber(index + 1);
            int type;
            StringBuffer sb = new StringBuffer();
            if (model.getType() == 102) {/*客观单选*/
                type = 1;
                for (Integer answer : model.getAnswers()) {
                    sb.append((char) answer.intValue());
                }
            } else if (model.getType() == 103) {/*客观判断*/
                type = 2;
                for (Integer answer : model.getAnswers()) {
                    sb.append(String.valueOf(answer));
                }
            } else if (model.getType() == 104) {
                type = 3;
            } else {
                type = 4;
            }
            questionsModel.setType(type);
            questionsModel.setAnalysis("");
            questionsModel.setAnswer(sb.toString());
            questionsModel.setBody("");
            questionsModel.setRate(model.getCorrectRate());
            questionsModel.setOptionNum(model.getSubjects().size());
            questionsModel.setScore(String.valueOf(model.getFraction()));
            // The tapped question goes to SessionCache under the same key the structured-test
            // child rows use. The full type list is refreshed as well before the screen opens with
            // module 11.
            SessionCache.saveValue(getActivity(),questionsModel, "intent_question_key");
            cacheQuestionTypes();
            KeTangOneQuestionActivity_.intentBuilder(getActivity())
                    .extra("class_id", classId)
                    .extra("module_id", 11)
                    .extra("course_id", courseId)
                    .extra("book_id", bookId)
                    .extra("press_id", pressId)
                    .extra("ketang_name", ketangName)
                    .extra("ketang_uuid", getSelectedUuid()).start();
        }

        /**
         * 判断是否是除单选和判断两种类型的题
         *
         * @param firstLevelType
         * @return
         */
        private boolean isOtherType(int firstLevelType) {
            // True for every type except 102 and 103. Such questions get the three-cell row
            // without options.
            return firstLevelType != 102 && firstLevelType != 103;
        }

        /**
         * 一组多题的分数综计
         *
         * @param customType
         * @return
         */
        private String formatGroupScore(int customType) {
            // Adds up the fractions of every question in the group. For example, two questions
            // worth 2 and 3 in group 1 give "(5分)".
            int score = 0;
            for (int i = 0; i < parentModel.getFastCeYanParentModels()
                    .size(); i++) {
                if (parentModel.getFastCeYanParentModels()
                        .get(i).getCustomType() == customType) {
                    score += parentModel.getFastCeYanParentModels()
                            .get(i).getFraction();
                }
            }
            return "(" + score + "分)";
        }

        /**
         * 顶部标题，中间题目及分组标题，底部测验答案图片
         */
        class MyAdapter extends BaseAdapter implements StickyHeaderAdapter<RecyclerView.ViewHolder> {

            /**
             * MyAdapter rows are: 0 for the title, 1..n for the questions, n+1 for the answer
             * pictures. Question rows show the number, an optional rate and the option cells.
             */
            @Override
            public void onBindItem(BaseViewHolder holder, final int position) {
                if (position == 0) {
                    // The title row shows the selected item's name, which may carry a
                    // count-and-score suffix.
                    holder.setText(R.id.fast_top_title, items.get(selectedIndex - 1)
                            .getName());
                } else if (position == parentModel
                        .getFastCeYanParentModels().size() + 1) {
                    bindAnswerRow(holder);
                } else {

                    final int index = position - 1;/*对应第一层*/

                    final LinearLayout rateLinear = ((LinearLayout) holder.findView(R.id.right_rate_item_fast));
                    TextView rateTV = (TextView) holder.findView(R.id.item_fast_result_rate);
                    TextView rateDescTV = (TextView) holder.findView(R.id.item_fast_result_rate_desc);
                    rateDescTV.setText("得分率");

                    holder.setText(R.id.item_fast_result_number, (index + 1) + "、");
                    final RecyclerView recyclerView = (RecyclerView) holder
                            .findView(R.id.item_fast_result_rv);

                    String rate = parentModel.getFastCeYanParentModels().get(index).getCorrectRate();

                    if (TextUtils.isEmpty(rate)) {/*没有得分率，就不显示栏目*/
                        rateLinear.setVisibility(View.GONE);
                    } else {
                        rateLinear.setVisibility(View.VISIBLE);
                        rateTV.setText(rate);
                    }

                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager
                            .HORIZONTAL, false));

                    boolean notNeedRow = isOtherType(parentModel.getFastCeYanParentModels()
                            .get(index).getType());

                    recyclerView
                            .setAdapter(createOptionAdapter(index, notNeedRow));

                }
            }


            /**
             * @param holder
             */
            private void bindAnswerRow(BaseViewHolder holder) {
                // Shows the answer pictures in a four-column grid, capped at 9. Below 9 an extra
                // add cell is appended; for example, 3 pictures give 4 cells with the add cell at
                // position 3, while 9 pictures give 9 cells.
                TextView tvTitle = (TextView) holder
                        .findView(R.id.fast_left_answer_title);
                tvTitle.setText("测验答案");
                final RecyclerView answerList = (RecyclerView) holder
                        .findView(R.id.fast_left_answer);
                answerList.setLayoutManager(new GridLayoutManager(getActivity(), 4));
                BaseAdapter adapter = new BaseAdapter() {

                    @Override
                    public void onBindItem(BaseViewHolder holder, final int position) {

                        final ImageView deleteButton = (ImageView) holder.findView(R.id.delete_self);

                        SimpleDraweeView draweeView = (SimpleDraweeView) holder
                                .findView(R.id.simple_image);

                        draweeView.setLayoutParams(draweeView.getLayoutParams());
                        if (answerCount() < 9 && position >= answerCount()) {
                            deleteButton.setVisibility(View.GONE);
                            draweeView.setImageURI(new Uri.Builder().scheme(
                                    "res").path(R.mipmap.add_img + "").build());
                        } else {
                            deleteButton.setVisibility(View.VISIBLE);
                            Utils.loadImageAuto(draweeView, "file://"
                                    + parentModel.getAnswerPics().get(position));
                        }
                        deleteButton.setVisibility(View.GONE);
                        deleteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removes the picture at the bound position and redraws only this
                                // grid.
                                parentModel.getAnswerPics().remove(position);
                                answerList.getAdapter().notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public int getViewType(int position) {
                        return R.layout.item_select_img;
                    }

                    @Override
                    public boolean isClickEnabled() {
                        return true;
                    }

                    @Override
                    public void onItemClick(View v, int position) {
                        // The add cell opens the camera picker limited to the remaining slots (for
                        // example, 9 minus 3 gives 6), and the result returns through
                        // `onActivityResult`. Other cells open the drawing screen, which is told
                        // not to post the file when its path is in the application's pending keys.
                        if (answerCount() < 9 && position >= answerCount()) {
                            CameraMainActivity_
                                    .intent(CeYanMainFragment.this)
                                    .extra("MAX_COUNT",
                                            9 - answerCount())
                                    .extra("enter_type", 1).startForResult(photoRequestCode);
                        } else {
                            String localPath = "file://"
                                    + parentModel
                                    .getAnswerPics().get(position);
                            boolean canPost = !K12Application.getInstance().pendingKeys.contains(localPath);
                            TuyaActivity_
                                    .intentBuilder(
                                            getActivity())
                                    .extra("files",
                                            localPath)
                                    .extra("from", 5)
                                    .extra("resource_type", 0)
                                    .extra("post_file", canPost)
                                    .extra("post_file_name", !canPost)
                                    .start();
                        }
                    }

                    @Override
                    public int getItemCount() {
                        // Below the cap of 9 there is one extra cell for adding.
                        return answerCount() < 9 ? answerCount() + 1 : answerCount();
                    }

                    public int answerCount() {
                        return parentModel.getAnswerPics().size();
                    }
                };

                answerList.setAdapter(adapter);

            }


            @Override
            public int getViewType(int position) {
                // The layout depends on the row kind: title row, answer-picture row, or question
                // row.
                return position == 0 ? R.layout.item_fast_lianxi_top
                        : position == parentModel.getFastCeYanParentModels()
                        .size() + 1 ? R.layout.item_fast_lianxi_asnwer
                        : R.layout.item_new_fast_lianxi_result;
            }

            @Override
            public boolean isClickEnabled() {
                return true;
            }

            @Override
            public void onItemClick(View v, int position) {
                onTopItemClick(v, position);
            }

            @Override
            public int getItemCount() {
                // One row per question plus the title row and the answer-picture row.
                return parentModel.getFastCeYanParentModels()
                        .size() + 1 + 1;
            }

            @Override
            public long getHeaderId(int position) {

                // Question rows share a header id of group number times 100, so consecutive rows
                // of one group sit under one sticky header. For example, group 2 gives 200, and
                // the title and picture rows get -1.
                return (position == 0 || position == parentModel
                        .getFastCeYanParentModels().size() + 1) ? -1
                        : parentModel.getFastCeYanParentModels()
                        .get(position - 1).getCustomType() * 100;
            }

            @Override
            public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_fast_lianxi_title_layout_new, parent, false);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The title and picture rows have no header text.
                if (position == parentModel.getFastCeYanParentModels().size() + 1 || position == 0) {
                    return;
                }

                int index = position - 1;
                TextView textView = (TextView) holder.itemView.findViewById(R.id.item_fast_lianxi_type_title);

                // Header text is the group number in Chinese numerals, the group title, and the
                // group's total score. For example, group 1 "Choice" with two 2-point questions
                // shows `toChineseNumber(1)` + "、Choice (4分)".
                String s = Utils.toChineseNumber(parentModel.getFastCeYanParentModels()
                        .get(index).getCustomType()) + "、" + parentModel.getFastCeYanParentModels()
                        .get(index).getCustomTitle();

                textView.setText(s + " " + formatGroupScore(parentModel.getFastCeYanParentModels()
                        .get(index).getCustomType()));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 103 returns photos to add as answer pictures; code 232 returns a template file to
        // import.
        if (resultCode == Activity.RESULT_OK && requestCode == photoRequestCode) {
            if (data != null) {
                ArrayList<String> answers = data
                        .getStringArrayListExtra("SELECTED_PHOTOS");
                if (answers != null && answers.size() > 0) {
                    fastView.addAnswerPics(answers);
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 232) {
            // The template path is required. The title is optional and defaults to "".
            String path = data.getStringExtra("path");
            String title = "";
            if (data.hasExtra("title")) {
                title = data.getStringExtra("title");
            }
            addFastFile(title, path);
        }

    }

    /**
     * Copies the chosen template JSON into the exam folder under a new timestamped name, parses
     * the copy, and adds it as a new selected quick test at the end of the list. It is then saved,
     * listed and shown.
     */
    private void addFastFile(final String title, String path) {
        if (fastView != null) {
            fastView.stopScrolling();
        }
        showProgress(null, "请稍等...");

        String fileName = "fast_test_" + System.currentTimeMillis() + ".json";
        final String sdPath = AppFileManager.getInstance().getKaoshiDir(getActivity()).toString() + fileName;

        Utils.copyFileAsync(path, sdPath).flatMap(new Function<Boolean, SingleSource<FastCeYanParentModel>>() {
                                                          @Override
                                                          public SingleSource<FastCeYanParentModel> apply(Boolean aBoolean) {
                                                              return buildParseObservable(aBoolean);
                                                          }

                                                          private SingleSource<FastCeYanParentModel> buildParseObservable(
                                                                  Boolean aBoolean) {
                                                              return Single
                                                                      .create(new SingleOnSubscribe<FastCeYanParentModel>() {
                                                                          @Override
                                                                          public void subscribe(SingleEmitter<FastCeYanParentModel> subscriber) {
                                                                              try {
                                                                                  // A 500 ms pause comes after the copy and before the
                                                                                  // new file is read.
                                                                                  Thread.sleep(500);
                                                                                  Log.i("CeYanMainFragment", "subscribe path: " + sdPath);
                                                                                  File jsonFile = new File(sdPath);
                                                                                  // A failed copy shows up here as a missing file, and
                                                                                  // its message is shown as a toast.
                                                                                  if (!jsonFile.exists()) {/*不存在*/
                                                                                      subscriber
                                                                                              .onError(new NullPointerException(
                                                                                                      "该练习不存在，或者本地文件已被删除"));
                                                                                  } else {
                                                                                      FileInputStream in = new FileInputStream(
                                                                                              jsonFile);
                                                                                      byte[] buffer = new byte[in.available()];
                                                                                      in.read(buffer);
                                                                                      in.close();
                                                                                      String json = new String(buffer);
                                                                                      FastCeYanParentModel model = new GsonBuilder()
                                                                                              .setLenient().create()
                                                                                              .fromJson(json, FastCeYanParentModel.class);
                                                                                      subscriber.onSuccess(model);
                                                                                  }

                                                                              } catch (Exception e) {
                                                                                  e.printStackTrace();
                                                                                  subscriber.onError(e);
                                                                              }
                                                                          }
                                                                      });


                                                          }
                                                      }
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<FastCeYanParentModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(FastCeYanParentModel model) {
                        onFileParsed(model);
                    }

                    private void onFileParsed(FastCeYanParentModel model) {
                        dismissProgressDialog();
                        ItemModel itemModel = new ItemModel();
                        itemModel.setType(1);/*快捷test*/
                        itemModel.setFast_file(sdPath);
                        itemModel.setFile_url(sdPath);
                        itemModel.setSelected(true);
                        // The full score skips group-1060 entries, matching `getTotalScore` for a
                        // shown test.
                        itemModel.setFull_score(calcTotalScore(model) + "");
                        itemModel.setKetang_uuid(String.valueOf(System.currentTimeMillis()));
                        itemModel.setTask_name(title);
                        itemModel.setName(title);

                        if (items == null) {
                            items = new ArrayList<>();
                        }
                        items.add(itemModel);

                        for (int i = 0; i < items.size(); i++) {
                            items.get(i).setSelected(false);
                        }

                        items.get(items.size() - 1).setSelected(true);
                        // The new test is last, so its 1-based position equals the list size.
                        selectedIndex = items.size();

                        persistItems();
                        initRightList();
                        fastView.showTest(model);
                    }


                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        showToast(e.getMessage());
                    }
                });
    }

    private void subscribeExitEvents() {
        // Subscribes only once per fragment. Messages are pairs of strings, where the first is the
        // payload and the second a kind.
        if (subscription == null) {
            RxBus.getSubject();
            subscription = RxBus.subscribe(new Consumer<String[]>() {
                @Override
                public void accept(String[] strs) {
                    onMessage(strs);
                }

                private void onMessage(String[] strs) {
                    // "exit" messages are ignored. Any other message first broadcasts an "exit"
                    // pair on the bus, then kind "2" is parsed as quick-test JSON. The subscriber
                    // ignores its own "exit" broadcast, so it does not loop.
                    if ("exit".equals(strs[0])) {
                        return;
                    }
                    RxBus.post(new String[]{"exit", ""});
                    if (strs[1].equals("2")) {
                        parseFastResult(strs[0]);
                    }
                }
            });
        }
    }

    /**
     * 解析json字符串
     *
     * @param json
     */
    private void parseFastResult(final String json) {
        Log.i("CeYanMainFragment", "parseStr2Json: " + json);
        // A leading "update" (six characters) marks an edit of the selected test. The rest is
        // split on the separator into the test JSON and an optional JSON list of answer-picture
        // paths.
        final boolean isUpdata = json.startsWith("update");
        // One-element array so the worker can set the final title and the main-thread observer can
        // read it.
        final String[] pendingTitle = {""};

        Single.create(new SingleOnSubscribe<FastCeYanParentModel>() {
            @Override
            public void subscribe(SingleEmitter<FastCeYanParentModel> subscriber) {
                try {
                    String[] strs = (isUpdata ? json.substring(6,
                            json.length()) : json).split("_#_#_#_");

                    FastNewCeYanResultModel parentModel = OkHttpTask.getInstance().getmGson()
                            .fromJson(strs[0], FastNewCeYanResultModel.class);

                    pendingTitle[0] = parentModel.getTitle();
                    if (isUpdata) {/*编辑*/
                        // For an edit, the selected test's stored upload task is deleted first.
                        deleteUploadTask(items.get(selectedIndex - 1));
                        List<FastNewCeYanResultModel.FastNewCeYanTiMUResultModel> childList = new ArrayList<>();

                        for (int i = 0; i < parentModel.getList().size(); i++) {
                            for (int j = 0; j < parentModel.getList().get(i).getList().size(); j++) {
                                childList.add(parentModel.getList().get(i)
                                        .getList().get(j));
                            }
                        }

                        // The editor's questions, flattened across groups, must match the shown
                        // questions one for one. For example, 5 returned against 6 shown fails
                        // with an error.
                        if (childList.size() != fastView.parentModel.getFastCeYanParentModels().size()) {
                            subscriber.onError(new Throwable("测验题目无法对应,编辑失败"));
                            return;
                        }

                        int cScore = 0;
                        int size = 0;

                        for (int i = 0; i < fastView.parentModel
                                .getFastCeYanParentModels().size(); i++) {
                            // Options, answers, missing-answer score and fraction are copied onto
                            // the existing questions in order. Uuids, group numbers and titles
                            // stay as they were.
                            fastView.parentModel
                                    .getFastCeYanParentModels().get(i).setSubjects(
                                    new ArrayList<>(LianXiMainFragment.parseAnswerSet(childList.get(i).getOptions(),
                                            fastView.parentModel.getFastCeYanParentModels().get(i).getType())));
                            fastView.parentModel
                                    .getFastCeYanParentModels().get(i).setAnswers(
                                    LianXiMainFragment.parseAnswerSet(childList.get(i).getAnswer(),
                                            fastView.parentModel.getFastCeYanParentModels().get(i).getType()));

                            fastView.parentModel
                                    .getFastCeYanParentModels().get(i).setFractionLeft(childList.get(i).getMscore());

                            fastView.parentModel
                                    .getFastCeYanParentModels().get(i).setFraction(childList.get(i).getFraction());
                            cScore += fastView.parentModel.getFastCeYanParentModels().get(i).getFraction();
                            size++;
                        }

                        // The title gets the new question count and total score. For example, 6
                        // questions worth 25 points give "(共6题，总分为25分)".
                        pendingTitle[0] = appendQuestionCount(pendingTitle[0], size, cScore);

                        // Answer pictures are replaced only when a non-empty second part was sent.
                        if (strs.length == 2 && !TextUtils.isEmpty(strs[1])) {
                            fastView.parentModel
                                    .setAnswerPics(new Gson().fromJson(strs[1],
                                            new TypeToken<List<String>>() {
                                            }.getType()));
                        }
                        subscriber.onSuccess(fastView.parentModel);
                    } else {/*新创建*/
                        // A new test needs at least one group and a non-empty title. Each failure
                        // has its own message.
                        if (parentModel != null && parentModel.getList() != null && parentModel.getList().size() != 0) {/*存在题目则可以进入下一步*/
                            if (TextUtils.isEmpty(parentModel.getTitle())) {
                                subscriber.onError(new Throwable("测验标题不能为空,请重新创建"));
                            } else {
                                FastCeYanParentModel model = new FastCeYanParentModel();

                                if (strs.length == 2 && !TextUtils.isEmpty(strs[1])) {
                                    /*将其作为图片答案*/
                                    model.setAnswerPics(new Gson().fromJson(strs[1],
                                            new TypeToken<List<String>>() {
                                            }.getType()));
                                }

                                List<FastCeYanTiMuModel> finalList = new ArrayList<>();
                                model.setFastCeYanParentModels(finalList);
                                int cScore = 0;
                                int size = 0;
                                for (int i = 0; i < parentModel.getList().size(); i++) {
                                    FastNewCeYanResultModel.FastNewCeYanDaTiResultModel dati = parentModel.getList().get(i);
                                    for (int j = 0; j < dati.getList().size(); j++) {
                                        FastCeYanTiMuModel timu = new FastCeYanTiMuModel();
                                        // Questions are numbered by their 1-based group and get a
                                        // fresh uuid. Type, answers and options are converted
                                        // through LianXiMainFragment.
                                        timu.setCustomType(i + 1);
                                        timu.setType(LianXiMainFragment.indexToTypeCode(dati.getList()
                                                .get(j).getType()));
                                        timu.setFraction(dati.getList()
                                                .get(j).getFraction());
                                        timu.setAnswers(LianXiMainFragment.parseAnswerSet(dati.getList()
                                                .get(j).getAnswer(), timu.getType()));
                                        timu.setSubjects(new ArrayList<>(LianXiMainFragment.parseAnswerSet(dati.getList()
                                                .get(j).getOptions(), timu.getType())));
                                        timu.setFractionLeft(dati.getList().get(j).getMscore());
                                        timu.setUUID(Utils.generateUuid());
                                        timu.setCustomTitle(dati.getTitle());

                                        cScore += timu.getFraction();
                                        size++;

                                        finalList.add(timu);
                                    }
                                }

                                pendingTitle[0] = appendQuestionCount(pendingTitle[0], size, cScore);

                                subscriber.onSuccess(model);
                            }
                        } else {
                            subscriber.onError(new Throwable("暂无测验题目,请重新创建"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception is reduced to a Throwable without a message, and `onError`
                    // then shows no toast.
                    subscriber.onError(new Throwable());
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<FastCeYanParentModel>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(FastCeYanParentModel model) {
                applyParsed(model);
            }

            private void applyParsed(FastCeYanParentModel model) {
                // The parsed model replaces the shown test before saving, because `submitTest` and
                // `saveTestFile` work on `fastView.parentModel`.
                fastView.parentModel = model;
                fastView.submitTest(pendingTitle[0], true, isUpdata);
            }

            @Override
            public void onError(Throwable e) {
                if (!TextUtils.isEmpty(e.getMessage())) {
                    showToast(e.getMessage());
                }
            }
        });

    }

    /**
     * Same sum as `getTotalScore`, but for any model, such as a template file that has just been
     * parsed. Group-1060 entries are skipped, and a null model gives 0.
     */
    public static int calcTotalScore(FastCeYanParentModel parentModel) {
        int totalScore = 0;
        if (parentModel != null) {
            for (int i = 0; i < parentModel.getFastCeYanParentModels().size(); i++) {
                if (parentModel.getFastCeYanParentModels().get(i).getCustomType() == 1060) {
                    continue;
                }
                totalScore += parentModel.getFastCeYanParentModels().get(i).getFraction();
            }
        }
        return totalScore;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The RxBus subscription ends with the view, while the EventBus registration lasts until
        // `onDestroy`.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }
}
