/*
 * Drives a classroom-practice screen that lists saved practices on the right and shows the
 * selected one on the left. A practice is shown either as question-bank sections (moduleId 5) or
 * as a quick answer sheet read from a local JSON file (moduleId 10). The practice list is stored
 * in shared preferences per account, course and class. The selected entry is tracked both by each
 * ItemModel's isSelected flag and by the 1-based selectedIndex, and the two must stay in step.
 * Selecting or creating a practice leads to loadQuestionRates or loadFastFile, which copy correct
 * rates from the local question-collect table and rebind the views. Grading buttons turn questions
 * into a NewPadToServerModel JSON body, record an upload task and pass the body to the
 * answer-collection screen; results from child screens return through onActivityResult, EventBus
 * events and an RxBus subscription.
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
import cn.alvarel.k12cloudslv1.activity.FastNewLianXiActivity_;
import cn.alvarel.k12cloudslv1.activity.FastNewLianXiWebViewActivity_;
import cn.alvarel.k12cloudslv1.activity.FastTemplateActivity_;
import cn.alvarel.k12cloudslv1.activity.KeTangOneQuestionActivity_;
import cn.alvarel.k12cloudslv1.activity.RightNavigationActivity;
import cn.alvarel.k12cloudslv1.activity.TuyaActivity_;
import cn.alvarel.k12cloudslv1.activity.XItiAnalyReportActivity_;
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
import cn.alvarel.k12cloudslv1.response.FastLianXiParentModel;
import cn.alvarel.k12cloudslv1.response.FastLianXiTiMuModel;
import cn.alvarel.k12cloudslv1.response.FastLianXiTiXingModel;
import cn.alvarel.k12cloudslv1.response.FastNewLianXiResultModel;
import cn.alvarel.k12cloudslv1.response.FastNewLianXiTempModel;
import cn.alvarel.k12cloudslv1.response.FastnewLianXiParentModel;
import cn.alvarel.k12cloudslv1.response.ItemModel;
import cn.alvarel.k12cloudslv1.response.NewPadToServerModel;
import cn.alvarel.k12cloudslv1.response.QuesionTypeModel;
import cn.alvarel.k12cloudslv1.response.XiTiKuJsonModel;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.utils.HtmlImageGetter;
import cn.alvarel.k12cloudslv1.utils.SharedPrefUtils;
import cn.alvarel.k12cloudslv1.utils.QuestionConverter;
import cn.alvarel.k12cloudslv1.utils.UploadTaskManager;
import cn.alvarel.k12cloudslv1.utils.UserAccountManager;
import cn.alvarel.k12cloudslv1.utils.RxBus;
import cn.alvarel.k12cloudslv1.utils.AppFileManager;
import cn.alvarel.k12cloudslv1.utils.UploadHelper;
import cn.alvarel.k12cloudslv1.utils.SessionCache;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.widget.CustomLayoutManager;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings({"unchecked", "ResultOfMethodCallIgnored"})
@EFragment(R.layout.fragment_lianxi_main)
public class LianXiMainFragment extends BaseFragment {

    @ViewById(R.id.tvKeguan)
    TextView keguanButton;

    @ViewById(R.id.tvZhuguan)
    TextView zhuguanButton;

    @ViewById(R.id.rlvRightView)
    DeleteRecyclerView rightRecycler;

    @ViewById(R.id.leftXitiRecycler)
    MultiRecyclerView leftRecycler;

    @ViewById(R.id.fast_new_layout)
    FrameLayout fastLayout;
    @ViewById(R.id.ll_LeftLayout)
    RelativeLayout leftLayout;

    // Static hand-off slot: the EventBus code-4 handler reads the new practice's sections from
    // here rather than from the event, so the sender must fill it first; onDestroy resets it to
    // null.
    public static List<XiTiKuJsonModel.SectionsBean> sharedSections;

    // Formats the current month and day as four digits; onCreate appends this text to the subject
    // name to form ketangName.
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMdd");

    private DeleteAdapter rightAdapter;

    // bookId and pressId keep -1 because nothing in this class reassigns them. They are still
    // passed to every child screen and used as filters in the upload-task and collected-answer
    // queries.
    private int bookId = -1;
    private int classId;
    private int courseId;
    private int moduleId;
    // Fixed create-time key. Every upload-task and question-collect query here filters on it, and
    // saveUploadTask writes it, so records stored with any other value are not matched.
    private String createTime = "1";
    // Saved practices shown in the right list. The adapter there keeps an add row at position 0,
    // so adapter position p maps to itemModels index p - 1.
    private List<ItemModel> itemModels;
    private String ketangName;
    private int pressId = -1;

    private List<StudentDbModel> students;
    private String cmdName;
    private List<NewPadToServerModel.QuestionsBean> padQuestions;
    private List<QuesionTypeModel> questionTypes = new ArrayList<>();
    private PopupDialog uploadDialog;
    // 1-based adapter position of the selected practice. The fast view, the editor and the
    // template code all take itemModels.get(selectedIndex - 1) as the current item, so it must
    // match the isSelected flags.
    private int selectedIndex = 1;

    // Sections of the selected question-bank practice. The adapters read this field at bind time,
    // so replacing the reference and notifying the adapter is enough to redraw.
    private List<XiTiKuJsonModel.SectionsBean> sections = new ArrayList<>();
    // Fallback task name for getTaskName; the EventBus code-4 handler overwrites it with the title
    // of the last practice added from the question bank.
    private String ketangTitle = "课堂练习";
    // RxBus subscription created by registerPhotoListener; both onDestroyView and onDestroy
    // dispose it so editor results stop reaching this fragment.
    private Disposable subscription;
    // Controller for the quick-practice layout. It is created and bound in onActivityCreated
    // before any loadFastFile call, because loadFastFile's success handler calls its bindModel.
    FastLianXiView fastView;
    // Built on the first refreshParentList call and only notified on later calls.
    private BaseAdapter parentAdapter;
    private PopupDialog fastDialog;

    // Loads this class's students whose sequence number is not zero. A database error is only
    // printed, which leaves students unchanged (null on the first load).
    private void loadStudents() {
        try {
            students = DbUtil.getStudentService().queryBuilder()
                    .where(StudentModelDao.Properties.Class_id.eq(classId))
                    .where(StudentModelDao.Properties.Sequence_no.notEq(0))
                    .build().list();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Only moduleIds 5/10 and 6/11 change the label; any other value keeps the layout's text. It
    // runs last in onActivityCreated, after the default selection may have switched moduleId to 5
    // or 10.
    private void updateBottomButtonText() {
        if (moduleId == 5 || moduleId == 10) {
            zhuguanButton.setText("主观题批改");
        } else if (moduleId == 6 || moduleId == 11) {
            zhuguanButton.setText("主观题登分");
        }
    }

    // Handles the bottom buttons of the question-bank view. The objective and subjective buttons
    // each require sections, then questions of their kind, then at most ten groups. They pass cmd
    // 1 or 4 to submitQuestions, and buildSubmitBody maps these to server commands 2 and 3.
    @Click({R.id.tvAnswerAnaly, R.id.tvAnswerStatistic, R.id.tvKeguan, R.id.tvZhuguan})
    void onOptionClick(View v) {
        switch (v.getId()) {
            case R.id.tvAnswerStatistic:
                if (itemModels.isEmpty()) {
                    showToast("还没有创建课堂练习");
                    return;
                }

                if (sections.isEmpty()) {
                    showToast("没有题目");
                    return;
                }

                // Sections go through QuestionConverter before the statistics screen opens, as
                // they do before the analysis and single-question screens.
                QuestionConverter.fromXiTiKu(sections);
                // Module id 5 is always sent from here; the quick-practice statistics button in
                // FastLianXiView sends 10 instead.
                DatiStatisticActivity_.intentBuilder(getActivity())
                        .extra("class_id", classId)
                        .extra("module_id", 5)
                        .extra("course_id", courseId)
                        .extra("book_id", bookId)
                        .extra("press_id", pressId)
                        .extra("ketang_name", ketangName)
                        .extra("ketang_uuid", getSelectedUuid())
                        .start();

                break;

            case R.id.tvAnswerAnaly:
                openAnalysisReport(true);
                break;

            case R.id.tvKeguan:
                if (sections.isEmpty()) {
                    showToast("暂无客观题");
                    return;
                }

                List<XiTiKuJsonModel.SectionsBean.QuestionsBean> keguanTiMu = collectObjectiveQuestions();
                if (keguanTiMu.isEmpty()) {
                    showToast("暂无客观题");
                    return;
                }
                if (exceedsTenGroups(true)) {
                    showToast("题组不能超过十组");
                    return;
                }

                submitQuestions(keguanTiMu, 1);

                break;
            case R.id.tvZhuguan:

                if (sections.isEmpty()) {
                    showToast("暂无主观题");
                    return;
                }

                List<XiTiKuJsonModel.SectionsBean.QuestionsBean> zhuguanTiMu = collectSubjectiveQuestions();
                if (zhuguanTiMu.isEmpty()) {
                    showToast("暂无主观题");
                    return;
                }

                if (exceedsTenGroups(false)) {
                    showToast("题组不能超过十组");
                    return;
                }

                submitQuestions(zhuguanTiMu, 4);
                break;
        }
    }

    // Counts sections, not questions. For the objective check a section counts when its bType is 1
    // or 2; for the subjective check it counts when bType is neither. Eleven matching sections
    // return true and ten return false.
    private boolean exceedsTenGroups(boolean isObjective) {
        int count = 0;
        for (XiTiKuJsonModel.SectionsBean section : sections) {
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

    // converse picks the source. true is for question-bank practices: it runs the converter and
    // sends module 5. false is for quick practices: it sends module 10, and the caller has already
    // filled SessionCache.questionTypes through cacheQuestionRates.
    private void openAnalysisReport(boolean converse) {

        if (itemModels.isEmpty()) {
            showToast("还没有创建课堂练习");
            return;
        }

        if (converse) {
            QuestionConverter.fromXiTiKu(sections);
        }

        XItiAnalyReportActivity_.intentBuilder(getActivity())
                .extra("class_id", classId)
                .extra("module_id", converse ? 5 : 10)
                .extra("course_id", courseId)
                .extra("book_id", bookId)
                .extra("press_id", pressId)
                .extra("ketang_uuid", getSelectedUuid())
                .extra("title", getSelectedName())
                .extra("isPreview", false)
                .start();
    }

    // Returns the first selected item's name, or "" when nothing is selected. getTaskName instead
    // keeps the last selected name and falls back to ketangTitle.
    private String getSelectedName() {
        for (ItemModel itemModel : itemModels) {
            if (itemModel.isSelected()) {
                return itemModel.getName();
            }
        }

        return "";
    }

    // If a record for the same class, module, course, book, press, selected practice and create
    // time exists and has not been uploaded, it is deleted; an uploaded match stays and a new
    // record is saved beside it. unique() expects at most one match for these filters.
    private void saveUploadTask() {
        UploadTaskModel dbModel = DbUtil.getUploadTaskService().queryBuilder()
                .where(UploadTaskModelDao.Properties.Class_id.eq(classId))
                .where(UploadTaskModelDao.Properties.Module_id.eq(moduleId))
                .where(UploadTaskModelDao.Properties.Course_id.eq(courseId))
                .where(UploadTaskModelDao.Properties.Book_id.eq(bookId))
                .where(UploadTaskModelDao.Properties.Class_id.eq(classId))
                .where(UploadTaskModelDao.Properties.Press_id.eq(pressId))
                .where(UploadTaskModelDao.Properties.Ketang_uuid.eq(getSelectedUuid()))
                .where(UploadTaskModelDao.Properties.Create_time.eq(createTime))
                .unique();

        if (dbModel != null && !dbModel.getHave_upload()) {
            DbUtil.getUploadTaskService().delete(dbModel);
        }

        UploadTaskModel uploadTaskModel = new UploadTaskModel();
        uploadTaskModel.setModule_id(moduleId);
        uploadTaskModel.setPress_id(pressId);
        uploadTaskModel.setModule_id(moduleId);
        uploadTaskModel.setHave_upload(false);
        uploadTaskModel.setCreate_time(createTime);
        uploadTaskModel.setTask_name(getTaskName());
        uploadTaskModel.setClass_id(classId);
        uploadTaskModel.setCourse_id(courseId);

        uploadTaskModel.setBook_id(bookId);
        uploadTaskModel.setKetang_uuid(getSelectedUuid());
        // The plan id is the practice JSON from getPlanBase followed by "@" and the current date
        // from Utils.
        uploadTaskModel.setPlan_id(getPlanBase() + "@" + Utils.getCurrentDate());
        DbUtil.getUploadTaskService().saveOrUpdate(uploadTaskModel);
    }

    // Scans every item, so the last selected one wins; an empty or null list returns ketangTitle.
    private String getTaskName() {
        String ret = ketangTitle;
        if (itemModels == null || itemModels.size() == 0) {
            return ret;
        }

        for (ItemModel item : itemModels) {
            if (item.isSelected()) {
                ret = item.getName();
            }
        }

        return ret;
    }

    // Returns "" when there are no items or none is selected. Otherwise UploadHelper builds the
    // JSON from the selected item's sections when moduleId is 5, or from its fast file path for
    // any other module id.
    private String getPlanBase() {
        if (itemModels == null || itemModels.size() == 0) {
            return "";
        }
        for (ItemModel item : itemModels) {
            if (item.isSelected()) {
                if (moduleId == 5) {
                    return UploadHelper.buildSectionsJson(item.getSectionsBeen());
                } else {
                    return UploadHelper.convertLianxiJson(item.getFast_file());
                }
            }
        }

        return "";
    }

    // Objective questions are those of type 1 or 2, kept in section order.
    // collectSubjectiveQuestions returns exactly the rest, so the two lists together hold every
    // question once.
    private List<XiTiKuJsonModel.SectionsBean.QuestionsBean> collectObjectiveQuestions() {
        List<XiTiKuJsonModel.SectionsBean.QuestionsBean> list = new ArrayList<>();
        for (XiTiKuJsonModel.SectionsBean section : sections) {
            for (XiTiKuJsonModel.SectionsBean.QuestionsBean q : section.getQuestions()) {
                if (q.getType() != 1 && q.getType() != 2) {
                    continue;
                }

                list.add(q);
            }
        }

        return list;
    }

    private List<XiTiKuJsonModel.SectionsBean.QuestionsBean> collectSubjectiveQuestions() {
        List<XiTiKuJsonModel.SectionsBean.QuestionsBean> list = new ArrayList<>();
        for (XiTiKuJsonModel.SectionsBean section : sections) {
            for (XiTiKuJsonModel.SectionsBean.QuestionsBean q : section.getQuestions()) {
                if (q.getType() == 1 || q.getType() == 2) {
                    continue;
                }

                list.add(q);
            }
        }

        return list;
    }

    // Builds the body on an io thread and switches to the main thread with the result. On success
    // it records the upload task, caches questionTypes under "multi_question_key_1" and starts the
    // answer-collection screen with the body; an empty body turns into an error toast.
    private void submitQuestions(final List<XiTiKuJsonModel.SectionsBean.QuestionsBean> list, final int cmd) {
        showProgressCancelable("请稍后...", false);
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                // buildSubmitBody also refills cmdName, padQuestions and questionTypes, and
                // onSuccess reads those fields, so they reflect this call's question list.
                String data = buildSubmitBody(list, cmd);
                if (!TextUtils.isEmpty(data)) {
                    emitter.onSuccess(data);
                } else {
                    emitter.onError(new Exception("发生异常，请重试！"));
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
                    public void onSuccess(String data) {
                        dismissProgressDialog();
                        // saveUploadTask reads the selection at the moment the body is ready, so
                        // the task belongs to whichever practice is selected then.
                        saveUploadTask();
                        SessionCache.saveValue(getActivity(), questionTypes, "multi_question_key_1");

                        CollectAnswerActivity_.intent(getActivity())
                                .extra("ketang_name", ketangName)
                                .extra("class_id", classId)
                                .extra("module_id", moduleId)
                                .extra("course_id", courseId)
                                .extra("book_id", bookId)
                                .extra("press_id", pressId)
                                .extra("cmd_name", cmdName)
                                .extra("ketang_uuid", getSelectedUuid())
                                .extra("send_body_string", data)
                                .start();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        showToast(e.getMessage());
                    }
                });
    }

    // Produces the JSON sent to the pads. cmdName is the first two characters of ketangName
    // (nothing if it is shorter than two) plus the millisecond clock's digits from index 10 on.
    // With a 13-digit clock that is the last three digits, and the model name (the last three
    // characters of cmdName) equals those digits.
    private String buildSubmitBody(List<XiTiKuJsonModel.SectionsBean.QuestionsBean> questionList, int cmd) {
        String result;

        String processed = ketangName.length() > 1 ? ketangName.substring(0, 2) : "";
        cmdName = processed +
                String.valueOf(System.currentTimeMillis()).substring(10);

        NewPadToServerModel uploadModel = new NewPadToServerModel();
        if (cmd == 1) {
            uploadModel.setCmd(2); // 客观题
        } else {
            uploadModel.setCmd(3); // 主观题
        }
        uploadModel.setcType(1);
        uploadModel.setName(cmdName.substring(cmdName.length() - 3));
        uploadModel.setCourse(Utils.mapSubjectCode(courseId));

        // padQuestions and questionTypes are shared fields that are emptied here, so each call
        // holds only the questions just passed in.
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

        for (int i = 0; i < questionList.size(); i++) {
            NewPadToServerModel.QuestionsBean qs = new NewPadToServerModel.QuestionsBean();
            qs.setBnum(questionList.get(i).getbNumber());
            qs.setSnum(questionList.get(i).getNumber());
            // Type 1 is split by answer length: "A,C" strips to "AC" and gives pad type 1, while
            // "B" gives 0. Type 2 keeps 2, and every other type becomes 3.
            if (questionList.get(i).getType() == 1) {
                String correct = questionList.get(i).getCorrect().replace(",", "");
                // 答案有两个及以上选项时按多选处理
                qs.setType(correct.length() >= 2 ? 1 : 0);
            } else if (questionList.get(i).getType() == 2) {
                qs.setType(2);
            } else {
                qs.setType(3);
            }

            padQuestions.add(qs);

            // questionTypes keeps each question's answer, score, body, analysis and option count,
            // tagged with the selected practice's uuid; submitQuestions caches this list for the
            // answer-collection screen.
            QuesionTypeModel typeModel = new QuesionTypeModel();
            typeModel.setUuid(questionList.get(i).getUuid());
            typeModel.setAnswer(questionList.get(i).getCorrect());
            typeModel.setType(questionList.get(i).getType());
            typeModel.setScore(questionList.get(i).getScore());
            typeModel.setNumber(questionList.get(i).getNumber());
            typeModel.setBody(questionList.get(i).getBody());
            typeModel.setAnalysis(questionList.get(i).getAnalysis());
            typeModel.setCorrect(questionList.get(i).getCorrect());
            typeModel.setKetang_uuid(getSelectedUuid());
            typeModel.setOptionNum(questionList.get(i).getOptionNum());

            questionTypes.add(typeModel);
        }

        uploadModel.setQuestions(padQuestions);

        result = Utils.getGson().toJson(uploadModel);

        return result;
    }

    // Rebuilds the right adapter and its listener from the current itemModels on every call; saves
    // and additions call it to refresh the list.
    private void initRightList() {

        rightAdapter = new DeleteAdapter(getActivity(), itemModels, 1);
        rightRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rightRecycler.setAdapter(rightAdapter);

        rightRecycler.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemDelete(int position) {
                // Position 0 is the add row and cannot be deleted. Deleting removes the matching
                // upload task, the item and its stored copy, then repairs the selection. If the
                // selected item was removed, the first remaining item is selected and loaded. If
                // an earlier item was removed, selectedIndex moves down by one: deleting position
                // 1 while 3 is selected leaves 2.
                if (position != 0) {
                    ItemModel itemModel = itemModels.get(position - 1);
                    deleteUploadTask(itemModel);

                    itemModels.remove(position - 1);
                    SharedPrefUtils.putObject(getActivity(), getStorageKey(), itemModels);

                    rightAdapter.refresh(position);
                    // 选中的时候被删除
                    if (selectedIndex == position) {
                        if (itemModels == null || itemModels.size() == 0) {
                            fastLayout.setVisibility(View.GONE);
                            leftLayout.setVisibility(View.GONE);
                        } else {
                            // The first remaining item becomes the selection. A type above 0 marks
                            // a quick practice, which is loaded from its file under module 10;
                            // otherwise its sections are shown under module 5.
                            itemModels.get(0).setSelected(true);
                            selectedIndex = 1;
                            if (itemModels.get(0).getType() > 0) {
                                moduleId = 10;
                                loadFastFile(0);
                            } else {
                                // loadQuestionRates dismisses this progress dialog when it
                                // completes or fails.
                                showProgress(null,"请稍等...");
                                moduleId = 5;
                                fastLayout.setVisibility(View.GONE);
                                leftLayout.setVisibility(View.VISIBLE);

                                sections = itemModels.get(0).getSectionsBeen();

                                loadQuestionRates();
                                refreshParentList();

                                updateButtonStates();
                            }
                        }
                    } else if (position < selectedIndex) {
                        selectedIndex--;
                    } else if (itemModels == null || itemModels.size() == 0) {
                        fastLayout.setVisibility(View.GONE);
                        leftLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onItemClick(View view, int position) {
                // Position 0 opens the add menu. Any other position clears every flag and selects
                // that item. A type above 0 loads its fast file under module 10; otherwise its
                // sections are shown under module 5. The list is then redrawn.
                if (position == 0) {
                    showAddMenu(view);
                } else {
                    selectedIndex = position;
                    for (int i = 0; i < itemModels.size(); i++) {
                        itemModels.get(i).setSelected(false);
                    }
                    itemModels.get(position - 1).setSelected(true);
                    if (itemModels.get(position - 1).getType() > 0) {
                        moduleId = 10;
                        fastLayout.setVisibility(View.VISIBLE);
                        leftLayout.setVisibility(View.GONE);
                        loadFastFile(position-1);
                    } else {
                        moduleId = 5;
                        fastLayout.setVisibility(View.GONE);
                        leftLayout.setVisibility(View.VISIBLE);

                        sections = itemModels.get(position - 1).getSectionsBeen();

                        loadQuestionRates();
                        refreshParentList();

                        updateButtonStates();
                    }
                    rightAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    // Looks up the upload task by class, course, the current moduleId, the item's name and uuid,
    // and the create-time key. A match is removed through UploadTaskManager and ResultBundle code
    // 3 is posted on EventBus. Errors, including more than one match from unique(), are only
    // printed.
    private void deleteUploadTask(ItemModel itemModel) {
        try {
            UploadTaskModel dbModel = DbUtil.getUploadTaskService().queryBuilder()
                    .where(UploadTaskModelDao.Properties.Class_id.eq(classId))
                    .where(UploadTaskModelDao.Properties.Course_id.eq(courseId))
                    .where(UploadTaskModelDao.Properties.Module_id.eq(moduleId))
                    .where(UploadTaskModelDao.Properties.Task_name.eq(itemModel.getName()))
                    .where(UploadTaskModelDao.Properties.Ketang_uuid.eq(itemModel.getKetang_uuid()))
                    .where(UploadTaskModelDao.Properties.Create_time.eq(createTime))
                    .build()
                    .unique();

            if (dbModel != null) {
                UploadTaskManager.deleteUploadTask(dbModel.getId());
                EventBus.getDefault().post(new ResultBundle(3));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // On an io thread, waits 500 ms, reads the JSON file of itemModels[index], parses it with a
    // lenient Gson and binds the result to fastView on the main thread. A missing file or a read
    // or parse error dismisses the progress dialog and shows its message as a toast.
    private void loadFastFile(final int index) {
        if (fastView != null) {
            fastView.stopRecycler();
        }
        showProgress(null,"请稍等...");
        Single.create(new SingleOnSubscribe<FastLianXiParentModel>() {
            @Override
            public void subscribe(SingleEmitter<FastLianXiParentModel> emitter) {
                try {
                    Thread.sleep(500);
                    String path = itemModels.get(index).getFast_file();
                    Log.i("LianXiMainFragment", "subscribe path: " + path);
                    File file = new File(path);
                    if (file.exists()) {
                        FileInputStream fis = new FileInputStream(file);
                        // The buffer is sized from available() and filled by a single read; the
                        // bytes are decoded with the platform default charset.
                        byte[] buffer = new byte[fis.available()];
                        fis.read(buffer);
                        fis.close();
                        String data = new String(buffer);
                        Gson gson = new GsonBuilder().setLenient().create();
                        FastLianXiParentModel parentModel = gson.fromJson(data, FastLianXiParentModel.class);
                        emitter.onSuccess(parentModel);
                    } else {
                        emitter.onError(new NullPointerException("该练习不存在，或者本地文件已被删除"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<FastLianXiParentModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(FastLianXiParentModel value) {
                        dismissProgressDialog();
                        fastView.bindModel(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        showToast(e.getMessage());
                    }
                });
    }

    // The popup is built on first use and cached in uploadDialog, so its width comes from the
    // anchor at that first call. Its three entries are choosing from the question bank (module 5),
    // building a quick practice (showFastEntryMenu with no view opens the editor) and importing
    // from the template library.
    private void showAddMenu(View view) {
        if (uploadDialog == null) {
            PopupDialog.offsetRatio = 0.08f;
            int halfWidth = view.getWidth() / 2;
            uploadDialog = new PopupDialogBuilder(getActivity())
                    .setWidth(halfWidth)
                    .setHeight(-1)
                    .setIndicatorWidth(halfWidth / 40)
                    .setRadius(12)
                    .setMaxHeight(688)
                    .setDimAmount(0.5f)
                    .setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false))
                    .setAdapter(new BaseAdapter() {

                        @Override
                        public int getViewType(int position) {
                            return R.layout.item_dialog_new_lianxiorceyan;
                        }

                        @Override
                        public void onBindItem(BaseViewHolder holder, int position) {
                            if (position == 0) {
                                holder.setText(R.id.item_dialog_main_upload_title, "从习题库选择");
                            } else if (position == 1) {
                                holder.setText(R.id.item_dialog_main_upload_title, "快速自建练习");
                            } else {
                                holder.setText(R.id.item_dialog_main_upload_title, "从模板库导入");
                            }
                        }

                        @Override
                        public boolean isClickEnabled() {
                            return true;
                        }

                        @Override
                        public void onItemClick(View view, int position) {
                            uploadDialog.getDialog().dismiss();
                            if (position == 0) {
                                moduleId = 5;
                                ChoiceXiTiActivity_.intent(getActivity())
                                        .extra("module_id", moduleId)
                                        .extra("course_id", courseId)
                                        .extra("class_id", classId)
                                        .start();
                            } else if (position == 1) {
                                showFastEntryMenu(null,false);
                            } else {
                                openTemplateLibrary();
                            }
                        }

                        @Override
                        public int getItemCount() {
                            return 3;
                        }
                    }).build();

            uploadDialog.setOutsideCancelable(true);
            uploadDialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
        }
        // Shifts the drop-down left by a quarter of the anchor width; a 400-pixel anchor gives an
        // x offset of -100.
        int weigth = -view.getWidth();
        uploadDialog.showAsDropDown(view, weigth / 4, 0);
    }

    // Sets module 10 and starts the template picker for request code 256. onActivityResult turns
    // the returned path and title into a new quick practice through addFastFile.
    private void openTemplateLibrary() {
        moduleId = 10;
        FastTemplateActivity_.intentBuilder(this)
                .extra("course_id", String.valueOf(courseId))
                .extra("type", 0)
                .startForResult(256);
    }


    // Packs the subject name and the class, course and module ids into the arguments that onCreate
    // reads. It returns the generated subclass so injection and click bindings apply.
    public static LianXiMainFragment_ newInstance(String xuekeName, int classId, int courseId, int moduleId) {
        Bundle args = new Bundle();
        LianXiMainFragment_ fragment = new LianXiMainFragment_();
        args.putString("xueke_name", xuekeName);
        args.putInt("class_id", classId);
        args.putInt("course_id", courseId);
        args.putInt("module_id", moduleId);
        fragment.setArguments(args);
        return fragment;
    }

    // Registers with EventBus here; onDestroy unregisters. ketangName is the subject name followed
    // by the four-digit month-day text. moduleId starts from the argument and is overwritten once
    // a practice is selected.
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        String nameCn = getArguments().getString("xueke_name");
        this.ketangName = nameCn + dateFormat.format(new Date());
        classId = getArguments().getInt("class_id");
        courseId = getArguments().getInt("course_id");
        moduleId = getArguments().getInt("module_id");
    }

    // Steps run in a set order. fastView must exist before loadFastFile can succeed. The default
    // selection sets moduleId and sections before updateButtonStates reads them. initRightList
    // needs a non-null itemModels. On entry the first stored item is always the one selected.
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fastView = new FastLianXiView();
        fastView.bindViews();
        // 默认选中第一个练习
        itemModels = loadItems();
        if (itemModels == null) {
            itemModels = new ArrayList<>();
        }
        if (itemModels.size() > 0) {
            for (int i = 0; i < itemModels.size(); i++) {
                itemModels.get(i).setSelected(false);
            }
            itemModels.get(0).setSelected(true);
            if (itemModels.get(0).getType() > 0) {
                moduleId = 10;
                loadFastFile(0);
            } else {
                moduleId = 5;
                sections = itemModels.get(0).getSectionsBeen();
                // Rates and the parent list load only when the first item has sections; for an
                // empty question-bank item the left list is left untouched.
                if (sections != null && sections.size() != 0) {
                    loadQuestionRates();

                    refreshParentList();
                }
            }
        }
        updateButtonStates();
        loadStudents();
        initRightList();

        updateBottomButtonText();
    }

    // Disposes the RxBus subscription together with the view; onDestroy repeats the same check.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    // Shows the question-bank layout and hides the quick layout. On later calls it notifies the
    // existing adapter; on the first call it builds the adapter and sets up the MultiRecyclerView
    // with load-more turned off. Each section row is titled with its Chinese ordinal and body, so
    // index 0 gets the numeral for 1 followed by "、 ".
    private void refreshParentList() {
        if (leftLayout.getVisibility() == View.GONE) {
            fastLayout.setVisibility(View.GONE);
            leftLayout.setVisibility(View.VISIBLE);
        }
        if (parentAdapter != null) {
            leftRecycler.setViewState(MultiRecyclerView.ViewState.CONTENT);
            parentAdapter.notifyDataSetChanged();
        } else {
            parentAdapter = new BaseAdapter() {
                @Override
                public int getViewType(int position) {
                    return R.layout.item_xiti_parent;
                }

                @Override
                public void onBindItem(BaseViewHolder holder, int position) {
                    TextView parentTv = (TextView) holder.findView(R.id.item_xiti_parent);
                    RecyclerView childRecycler = (RecyclerView) holder.findView(R.id.item_xiti_recycler);
                    String title = Utils.toChineseNumber(position + 1) + "、 " + sections.get(position).getBody();
                    parentTv.setText(title);
                    bindChildQuestions(sections.get(position).getQuestions(), childRecycler, position);
                }

                @Override
                public int getItemCount() {
                    return sections.size();
                }

                @Override
                public boolean isClickEnabled() {
                    return true;
                }
            };

            leftRecycler.setLoadMoreEnabled(false);
            leftRecycler.setup(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false), parentAdapter, true);
            leftRecycler.setViewState(MultiRecyclerView.ViewState.CONTENT);
        }
    }

    // Each section row gets a new child adapter over its question list. Bodies render as HTML,
    // with images loaded by HtmlImageGetter, and the rate row is hidden when a question has no
    // rate. Tapping a question caches its details under "intent_question_key", converts all
    // sections and opens the single-question screen.
    private void bindChildQuestions(final List<XiTiKuJsonModel.SectionsBean.QuestionsBean> questionsBeen, RecyclerView recyclerView, final int sectionIndex) {
        recyclerView.setAdapter(new BaseAdapter() {
            @Override
            public int getViewType(int position) {
                return R.layout.item_xiti_child;
            }

            @Override
            public void onBindItem(BaseViewHolder holder, int position) {
                LinearLayout rateLayout = (LinearLayout) holder.findView(R.id.ll_rate);
                TextView rateTv = (TextView) holder.findView(R.id.tvRate);
                TextView bodyTv = (TextView) holder.findView(R.id.tvContent);
                bodyTv.setText(Html.fromHtml(questionsBeen.get(position).getBody(), new HtmlImageGetter(getActivity(), 1, true, bodyTv), null));
                holder.setText(R.id.tvNum, questionsBeen.get(position).getNumber() + "、");
                String rate = questionsBeen.get(position).getRate();
                if (TextUtils.isEmpty(rate)) {
                    rateLayout.setVisibility(View.GONE);
                } else {
                    rateTv.setText(rate);
                    rateLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public int getItemCount() {
                return questionsBeen.size();
            }

            @Override
            public boolean isClickEnabled() {
                return true;
            }

            @Override
            public void onItemClick(View view, int position) {
                QuesionTypeModel selectedQtype = new QuesionTypeModel();
                // Reads the question through sections.get(sectionIndex) rather than the captured
                // list, so it follows the current sections field.
                selectedQtype.setUuid(sections.get(sectionIndex).getQuestions().get(position).getUuid());
                selectedQtype.setNumber(sections.get(sectionIndex).getQuestions().get(position).getNumber());
                selectedQtype.setScore(sections.get(sectionIndex).getQuestions().get(position).getScore());
                selectedQtype.setType(sections.get(sectionIndex).getQuestions().get(position).getType());
                selectedQtype.setAnalysis(sections.get(sectionIndex).getQuestions().get(position).getAnalysis());
                selectedQtype.setAnswer(sections.get(sectionIndex).getQuestions().get(position).getCorrect());
                selectedQtype.setBody(sections.get(sectionIndex).getQuestions().get(position).getBody());
                selectedQtype.setOptionNum(sections.get(sectionIndex).getQuestions().get(position).getOptionNum());
                SessionCache.saveValue(getActivity(), selectedQtype, "intent_question_key");
                QuestionConverter.fromXiTiKu(sections);

                KeTangOneQuestionActivity_
                        .intentBuilder(getActivity())
                        .extra("class_id", classId)
                        .extra("module_id", moduleId)
                        .extra("course_id", courseId)
                        .extra("book_id", bookId)
                        .extra("press_id", pressId)
                        .extra("ketang_name", ketangName)
                        .extra("ketang_uuid", getSelectedUuid())
                        .start();
            }

        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    // Queries collected answers for the selected practice, copies each question's right rate onto
    // the matching question in sections and runs the converter. On completion it notifies the
    // parent adapter and dismisses the progress dialog. The chain is cut when the fragment is
    // destroyed.
    private void loadQuestionRates() {
        Observable.create(new ObservableOnSubscribe<List<QuestionCollectModel>>() {
            @Override
            public void subscribe(ObservableEmitter<List<QuestionCollectModel>> emitter) {
                try {
                    List<QuestionCollectModel> dbList = DbUtil.getQuestionCollectService().queryBuilder()
                            .where(QuestionCollectModelDao.Properties.Class_id.eq(classId))
                            .where(QuestionCollectModelDao.Properties.Course_id.eq(courseId))
                            .where(QuestionCollectModelDao.Properties.Press_id.eq(pressId))
                            .where(QuestionCollectModelDao.Properties.Book_id.eq(bookId))
                            .where(QuestionCollectModelDao.Properties.Module_id.eq(moduleId))
                            .where(QuestionCollectModelDao.Properties.Ketang_uuid.eq(getSelectedUuid()))
                            .where(QuestionCollectModelDao.Properties.Create_time.eq(createTime))
                            .build()
                            .list();
                    emitter.onNext(dbList);
                    emitter.onComplete();
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        })
                .flatMap(new Function<List<QuestionCollectModel>, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(final List<QuestionCollectModel> questionCollectModels) {
                        return Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(ObservableEmitter<String> emitter) {
                                try {
                                    // Every question is assigned a rate, so a question with no
                                    // matching record has its old rate reset to "".
                                    if (sections != null && sections.size() != 0) {
                                        for (int i = 0; i < sections.size(); i++) {
                                            for (int j = 0; j < sections.get(i).getQuestions().size(); j++) {
                                                String cacheRate = findRightRate(questionCollectModels, sections.get(i).getQuestions().get(j).getUuid());
                                                sections.get(i).getQuestions().get(j).setRate(cacheRate);
                                            }
                                        }
                                    }
                                    QuestionConverter.fromXiTiKu(sections);

                                    emitter.onNext("success");
                                    emitter.onComplete();
                                } catch (Exception e) {
                                    emitter.onError(e);
                                }
                            }
                        });
                    }
                })
                .compose(this.<String>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String value) {
                        logJson(value);
                    }

                    private void logJson(String value) {
                        LogUtil.logVerbose("json " + value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        showToast(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        if (parentAdapter != null) {
                            parentAdapter.notifyDataSetChanged();
                        }
                        dismissProgressDialog();
                    }
                });
    }

    // Returns the right rate of the first record whose uuid equals the given one. It returns ""
    // for a null or empty list or when nothing matches. Each record needs a non-null uuid, since
    // equals is called on it.
    private String findRightRate(List<QuestionCollectModel> collectionList, String uuid) {
        if (collectionList == null || collectionList.isEmpty()) {
            return "";
        }
        for (int i = 0; i < collectionList.size(); i++) {
            if (collectionList.get(i).getUuid().equals(uuid)) {
                return collectionList.get(i).getRight_rate();
            }
        }
        return "";
    }

    // Runs on the main thread. Code 4 adds a question-bank practice built from sharedSections and
    // the event's file_url and title, inserts it first and selects it. Code 201 refreshes rates,
    // through fastView under module 10 and through loadQuestionRates otherwise. All other codes
    // are ignored.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEventBus(ResultBundle bundle) {
        switch (bundle.getCode()) {
            case 4: {
                List<XiTiKuJsonModel.SectionsBean> sections = sharedSections;
                String fileUrl = bundle.getExtras().getString("file_url");
                ketangTitle = bundle.getExtras().getString("title");
                ItemModel itemModel = new ItemModel();
                itemModel.setFile_url(fileUrl);
                itemModel.setSectionsBeen(sections);
                // The uuid is the current millisecond time as text; it later filters this
                // practice's upload tasks and collected answers.
                itemModel.setKetang_uuid(String.valueOf(System.currentTimeMillis()));
                itemModel.setName(ketangTitle);

                // Reloads the stored list before inserting. The new item goes to index 0, which is
                // why selectedIndex becomes 1.
                itemModels = loadItems();
                if (itemModels == null) {
                    itemModels = new ArrayList<>();
                }
                itemModels.add(0, itemModel);
                for (int i = 0; i < itemModels.size(); i++) {
                    itemModels.get(i).setSelected(false);
                }
                itemModels.get(0).setSelected(true);
                selectedIndex = 1;

                this.sections = sections;

                saveItems();
                initRightList();
                loadQuestionRates();

                refreshParentList();

                updateButtonStates();
                break;
            }
            case 201:
                if (moduleId == 10) {
                    if (fastView != null) {
                        fastView.refreshView();
                    }
                    break;
                }
                loadQuestionRates();
                break;
            default:
                break;
        }
    }

    // Both buttons turn grey and unclickable when there are no sections. Otherwise each button is
    // red and clickable only when its kind has between 1 and 100 questions; 101 objective
    // questions disable the objective button.
    private void updateButtonStates() {
        if (sections == null || sections.isEmpty()) {
            keguanButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._cccccc));
            zhuguanButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._cccccc));
            keguanButton.setClickable(false);
            zhuguanButton.setClickable(false);
        } else {
            //客观
            List<XiTiKuJsonModel.SectionsBean.QuestionsBean> objectiveQuestions = collectObjectiveQuestions();
            if (objectiveQuestions.isEmpty()) {
                keguanButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._cccccc));
                keguanButton.setClickable(false);
            } else {
                if (objectiveQuestions.size() == 0 || objectiveQuestions.size() > 100) {
                    keguanButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._cccccc));
                    keguanButton.setClickable(false);
                } else {
                    keguanButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._ff3b30));
                    keguanButton.setClickable(true);
                }
            }

            //主观
            List<XiTiKuJsonModel.SectionsBean.QuestionsBean> subjectiveQuestions = collectSubjectiveQuestions();
            if (subjectiveQuestions.isEmpty()) {
                zhuguanButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._cccccc));
                zhuguanButton.setClickable(false);
            } else {
                if (subjectiveQuestions.size() == 0 || subjectiveQuestions.size() > 100) {
                    zhuguanButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._cccccc));
                    zhuguanButton.setClickable(false);
                } else {
                    zhuguanButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._ff3b30));
                    zhuguanButton.setClickable(true);
                }
            }
        }
    }

    // Saves the practice list under the storage key, then appends that key to a list stored under
    // the account kid; the key is appended on every call.
    private void saveItems() {
        SharedPrefUtils.putObject(getActivity(), getStorageKey(), itemModels);

        List<String> storedKeys = (List<String>) SharedPrefUtils.getObject(getActivity(), UserAccountManager.getInstance().getLoginAccount(getActivity()).getKid());
        if (storedKeys == null) {
            storedKeys = new ArrayList<>();
        }
        storedKeys.add(getStorageKey());
        SharedPrefUtils.putObject(getActivity(), UserAccountManager.getInstance().getLoginAccount(getActivity()).getKid(), storedKeys);
    }

    // Returns the object stored under the key, or null when nothing was saved; callers replace
    // null with an empty list.
    private List<ItemModel> loadItems() {
        return (List<ItemModel>) SharedPrefUtils.getObject(getActivity(), getStorageKey());
    }

    // Builds kid + "_5_" + courseId + "_" + classId; kid "k1", course 3 and class 7 give
    // "k1_5_3_7". Both practice kinds share this key.
    private String getStorageKey() {
        return UserAccountManager.getInstance().getLoginAccount(getActivity()).getKid() + "_5_" + courseId + "_" + classId;
    }

    // Returns the uuid of the first selected item, or "" when none is selected. Upload tasks,
    // collected answers and child screens use this uuid to identify the current practice.
    private String getSelectedUuid() {
        for (ItemModel item : itemModels) {
            if (item.isSelected()) {
                return item.getKetang_uuid();
            }
        }

        return "";
    }

    // Clears the static section hand-off, disposes the RxBus subscription and unregisters from
    // EventBus.
    @Override
    public void onDestroy() {
        super.onDestroy();
        sharedSections = null;
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        EventBus.getDefault().unregister(this);
    }

    // Code 201 returns photo paths from the camera screen, which are added to the quick practice's
    // answer pictures. Code 256 returns a template path and an optional title, which become a new
    // quick practice; this branch expects a non-null Intent carrying "path".
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 201) {
            if (data != null) {
                ArrayList<String> selectedList = data.getStringArrayListExtra("SELECTED_PHOTOS");
                if (selectedList != null && selectedList.size() > 0) {
                    fastView.addAnswerPics(selectedList);
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 256) {
            final String oldPath = data.getStringExtra("path");
            final String title = data.hasExtra("title") ? data.getStringExtra("title") : "";
            addFastFile(title, oldPath);
        }
    }

    // Copies the template file to a new "fast_ex_<millis>.json" name, waits 500 ms and parses the
    // copy. On success it appends a new quick-practice item and selects it as the last entry, then
    // saves the list, rebuilds the right list and binds the model.
    private void addFastFile(final String title, final String path) {
        if (fastView != null) {
            fastView.stopRecycler();
        }
        showProgress(null,"请稍等...");
        final String folder = "fast_ex_" + System.currentTimeMillis() + ".json";
        // The file name is appended directly to the directory's string form.
        final String newFastPath = AppFileManager.getInstance().getLianxiDir(getActivity()).toString() + folder;
        Utils.copyFileAsync(path, newFastPath)
                .flatMap(new Function<Boolean, SingleSource<FastLianXiParentModel>>() {
                    @Override
                    public SingleSource<FastLianXiParentModel> apply(Boolean aBoolean) {
                        return Single.create(new SingleOnSubscribe<FastLianXiParentModel>() {
                            @Override
                            public void subscribe(SingleEmitter<FastLianXiParentModel> emitter) {
                                try {
                                    Thread.sleep(500);
                                    Log.i("LianXiMainFragment", "subscribe path: " + newFastPath);
                                    File file = new File(newFastPath);
                                    if (file.exists()) {
                                        FileInputStream fis = new FileInputStream(file);
                                        byte[] buffer = new byte[fis.available()];
                                        fis.read(buffer);
                                        fis.close();
                                        String data = new String(buffer);
                                        Gson gson = new GsonBuilder().setLenient().create();
                                        FastLianXiParentModel parentModel = gson.fromJson(data, FastLianXiParentModel.class);
                                        emitter.onSuccess(parentModel);
                                    } else {
                                        emitter.onError(new NullPointerException("该练习不存在，或者本地文件已被删除"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    emitter.onError(e);
                                }
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<FastLianXiParentModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(FastLianXiParentModel value) {
                        dismissProgressDialog();
                        // 添加新练习并选中
                        ItemModel itemModel = new ItemModel();
                        itemModel.setType(1);
                        itemModel.setFast_file(newFastPath);
                        itemModel.setFile_url(newFastPath);
                        itemModel.setSelected(true);
                        itemModel.setKetang_uuid(String.valueOf(System.currentTimeMillis()));
                        itemModel.setTask_name(title);
                        itemModel.setName(title);
                        if (itemModels == null) {
                            itemModels = new ArrayList<>();
                        }
                        itemModels.add(itemModel);

                        for (int i = 0; i < itemModels.size(); i++) {
                            itemModels.get(i).setSelected(false);
                        }
                        itemModels.get(itemModels.size() - 1).setSelected(true);
                        // The item was appended at the end, so its 1-based adapter position equals
                        // the new list size.
                        selectedIndex = itemModels.size();

                        saveItems();
                        initRightList();
                        fastView.bindModel(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        showToast(e.getMessage());
                    }
                });
    }

    // Controls the quick-practice layout. It keeps the parsed model of the selected fast file and
    // draws it as a list with sticky group headers: a title row, one row per question and an
    // answer-picture row. It also turns the questions into grading bodies or a rewritten file. It
    // reads the fragment's selection fields, so selectedIndex must point at the practice being
    // shown.
    class FastLianXiView {

        RelativeLayout topLayout;
        RecyclerView recycler;
        TextView bottom1Button;
        TextView bottom2Button;
        TextView answerAnalyButton;
        TextView answerStatButton;
        /**
         * Model currently on screen. bindModel replaces it, and parseFastResult replaces it before
         * an edit is saved.
         */
        FastLianXiParentModel parentModel;
        private StickyRecyclerHeadersDecoration headerDecoration;

        /**
         * Stops any running scroll before the model is swapped or rewritten; nothing happens while
         * no adapter is set.
         */
        public void stopRecycler() {
            if (recycler != null && recycler.getAdapter() != null) {
                recycler.stopScroll();
            }
        }

        /**
         * Finds the views inside fastLayout and wires the buttons. The first bottom button grades
         * objective questions and the second grades subjective ones. The two top buttons cache
         * per-question rates in SessionCache, then open the analysis report or the statistics
         * screen with module 10.
         */
        public void bindViews() {
            topLayout = (RelativeLayout) fastLayout.findViewById(R.id.fast_topLayout);
            answerAnalyButton = (TextView) fastLayout.findViewById(R.id.tvAnswerAnaly);
            answerStatButton = (TextView) fastLayout.findViewById(R.id.tvAnswerStatistic);
            recycler = (RecyclerView) fastLayout.findViewById(R.id.fast_left_content);
            bottom1Button = (TextView) fastLayout.findViewById(R.id.fast_bottom_1);
            bottom2Button = (TextView) fastLayout.findViewById(R.id.fast_bottom_2);

            bottom1Button.setClickable(true);
            bottom1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveFastPaper(null, false,false);
                }
            });

            bottom2Button.setClickable(true);
            bottom2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitSubjective();
                }
            });

            topLayout.setClickable(true);
            answerAnalyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cacheQuestionRates();
                    openAnalysisReport(false);
                }
            });

            answerStatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cacheQuestionRates();
                    DatiStatisticActivity_.intentBuilder(getActivity())
                            .extra("class_id", classId)
                            .extra("module_id", 10)
                            .extra("course_id", courseId)
                            .extra("book_id", bookId)
                            .extra("press_id", pressId)
                            .extra("ketang_name", ketangName)
                            .extra("ketang_uuid", getSelectedUuid())
                            .start();
                }
            });
        }

        /**
         * Converts questions of type 104 and 105 into question-bank beans of types 3 and 4. number
         * is the position among all questions, so the third question gets 3 even when earlier ones
         * were objective. bNumber is the question's customType group.
         */
        private void submitSubjective() {
            stopRecycler();
            List<XiTiKuJsonModel.SectionsBean.QuestionsBean> zhuguanTiMu = new ArrayList<>();
            for (int i = 0; i < parentModel.getFastLianXiTiMuModel().size(); i++) {
                FastLianXiTiMuModel lianXiTiMuModel = parentModel.getFastLianXiTiMuModel().get(i);
                if (lianXiTiMuModel.getType() == 104 || lianXiTiMuModel.getType() == 105) {
                    XiTiKuJsonModel.SectionsBean.QuestionsBean questionsBean = new XiTiKuJsonModel.SectionsBean.QuestionsBean();
                    questionsBean.setUuid(lianXiTiMuModel.getUUID());
                    questionsBean.setType(lianXiTiMuModel.getType() == 104 ? 3 : 4);
                    questionsBean.setNumber(i + 1);
                    questionsBean.setbNumber(parentModel.getFastLianXiTiMuModel().get(i).getCustomType());
                    questionsBean.setBody("");
                    questionsBean.setAnalysis("");
                    zhuguanTiMu.add(questionsBean);
                }
            }
            if (zhuguanTiMu.size() == 0) {
                showToast("暂无主观题");
            } else {
                submitQuestions(zhuguanTiMu, 4);
            }
        }

        /**
         * With modify true, it validates the model and writes it to a new file. The file then
         * becomes a new practice, or with update it replaces the selected practice's file. With
         * modify false, it turns the objective questions into a grading body and submits them. The
         * bottom button calls it with modify false and a null title.
         */
        private void saveFastPaper(final String title, boolean modify, final boolean update) {
            stopRecycler();
            if (modify) {
                // Checks run in this order: at least one question, an answer for every question
                // except types 1060, 104 and 105, at most 100 questions of types 102/103 and at
                // most 100 of 104/105, and a non-blank title. The first failing check shows its
                // toast and stops.
                if (parentModel == null || parentModel.getFastLianXiTiMuModel().size() == 0) {
                    showToast("没有题目,请先去添加题目");
                    return;
                }
                for (int i = 0; i < parentModel.getFastLianXiTiMuModel().size(); i++) {
                    int type = parentModel.getFastLianXiTiMuModel().get(i).getType();
                    if (type != 1060 && type != 104 && type != 105) {
                        if (parentModel.getFastLianXiTiMuModel().get(i).getAnswers().size() == 0) {
                            showToast("有题目未设置答案");
                            return;
                        }
                    }
                }
                int objectiveCount = 0;
                int subjectiveCount = 0;
                for (int i = 0; i < parentModel.getFastLianXiTiMuModel().size(); i++) {
                    int type = parentModel.getFastLianXiTiMuModel().get(i).getType();
                    if (type == 102 || type == 103) {
                        objectiveCount++;
                    } else if (type == 104 || type == 105) {
                        subjectiveCount++;
                    }
                }
                if (objectiveCount > 100) {
                    showToast("客观题不能超过100题");
                    return;
                } else if (subjectiveCount > 100) {
                    showToast("主观题不能超过100题");
                    return;
                }

                // On this path title is never null, because parseFastResult always passes a built
                // string.
                if (TextUtils.isEmpty(title.trim())) {
                    showToast("请输入练习名称");
                    return;
                }

                showProgress(null,"保存中...");
                writeFastFile(parentModel)
                        .subscribe(new SingleObserver<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(String path) {
                                dismissProgressDialog();

                                if (!update){
                                    // 添加新练习并选中
                                    ItemModel itemModel = new ItemModel();
                                    itemModel.setType(1);
                                    itemModel.setFast_file(path);
                                    itemModel.setFile_url(path);
                                    itemModel.setSelected(true);
                                    itemModel.setKetang_uuid(String.valueOf(System.currentTimeMillis()));
                                    itemModel.setTask_name(title);
                                    itemModel.setName(title);
                                    if (itemModels == null) {
                                        itemModels = new ArrayList<>();
                                    }
                                    itemModels.add(itemModel);

                                    for (int i = 0; i < itemModels.size(); i++) {
                                        itemModels.get(i).setSelected(false);
                                    }
                                    itemModels.get(itemModels.size() - 1).setSelected(true);
                                    selectedIndex = itemModels.size();
                                }else {
                                    // The update branch first deletes the template record keyed by
                                    // the old file path. It then stores the new path in both file
                                    // fields of the selected item, leaving its uuid and name as
                                    // they were.
                                    deleteTemplate(itemModels.get(selectedIndex - 1).getFast_file());
                                    itemModels.get(selectedIndex - 1).setFile_url(path);
                                    itemModels.get(selectedIndex - 1).setFast_file(path);
                                    Log.i("LianXiMainFragment", "subscribe path: " + path);
                                }
                                saveItems();
                                initRightList();

                                bindModel(parentModel);
                            }

                            @Override
                            public void onError(Throwable e) {
                                dismissProgressDialog();
                                // After a failed write the question list is cleared and the list
                                // redrawn, so the practice on screen is empty until it is
                                // reloaded.
                                parentModel.getFastLianXiTiMuModel().clear();
                                if (recycler.getAdapter() != null) {
                                    recycler.getAdapter().notifyDataSetChanged();
                                }
                                showToast("保存失败，请重试");
                            }
                        });
            } else {
                // A type is marked multi-select when any question of that type has more than one
                // answer; every question of that type then gets isMultiSelect 1. One 102 question
                // answered A and C marks all 102 questions.
                Set<Integer> multiTypes = new LinkedHashSet<>();
                for (int i = 0; i < parentModel.getFastLianXiTiMuModel().size(); i++) {
                    if (parentModel.getFastLianXiTiMuModel().get(i).getAnswers().size() > 1) {
                        multiTypes.add(parentModel.getFastLianXiTiMuModel().get(i).getType());
                    }
                }
                List<XiTiKuJsonModel.SectionsBean.QuestionsBean> keguanTiMu = new ArrayList<>();
                for (int i = 0; i < parentModel.getFastLianXiTiMuModel().size(); i++) {
                    FastLianXiTiMuModel lianXiTiMuModel = parentModel.getFastLianXiTiMuModel().get(i);
                    // Everything except 104 and 105 counts as objective here. Type 103 becomes
                    // bank type 2 and all others type 1. Answers of type 102 are character codes
                    // joined as letters ({65, 67} gives "AC"); other types are joined as numbers
                    // ({1} gives "1").
                    if (lianXiTiMuModel.getType() != 104 && lianXiTiMuModel.getType() != 105) {
                        XiTiKuJsonModel.SectionsBean.QuestionsBean questionsBean = new XiTiKuJsonModel.SectionsBean.QuestionsBean();
                        questionsBean.setUuid(lianXiTiMuModel.getUUID());
                        questionsBean.setType(lianXiTiMuModel.getType() == 103 ? 2 : 1);
                        questionsBean.setIsMultiSelect(multiTypes.contains(lianXiTiMuModel.getType()) ? 1 : 0);
                        questionsBean.setOptionNum(lianXiTiMuModel.getSubjects().size());
                        StringBuffer buffer = new StringBuffer();
                        if (lianXiTiMuModel.getType() == 102) {
                            for (Integer c : lianXiTiMuModel.getAnswers()) {
                                buffer.append((char) c.intValue());
                            }
                        } else {
                            for (Integer n : lianXiTiMuModel.getAnswers()) {
                                buffer.append(n.toString());
                            }
                        }
                        questionsBean.setCorrect(buffer.toString());
                        questionsBean.setNumber(i + 1);
                        questionsBean.setbNumber(parentModel.getFastLianXiTiMuModel().get(i).getCustomType());
                        questionsBean.setBody("");
                        questionsBean.setAnalysis("");
                        keguanTiMu.add(questionsBean);
                    }
                }

                if (keguanTiMu.size() == 0) {
                    showToast("暂无客观题");
                } else {
                    submitQuestions(keguanTiMu, 1);
                }
            }
        }

        /**
         * Runs on io and delivers on the main thread. It removes type-1060 entries, stepping i
         * back after each removal so the next entry is not skipped. It suffixes every uuid with
         * "#" and its 1-based position, so "u" at index 0 becomes "u#1". It then writes
         * modifiedModel as JSON to a new timestamped file in the practice directory and emits the
         * file's path. The edits are made on parentModel, which is the same object when
         * saveFastPaper calls this.
         */
        private Single<String> writeFastFile(final FastLianXiParentModel modifiedModel) {
            return Single.create(new SingleOnSubscribe<String>() {
                @Override
                public void subscribe(SingleEmitter<String> emitter) {
                    try {
                        for (int i = 0; i < parentModel.getFastLianXiTiMuModel().size(); i++) {
                            if (parentModel.getFastLianXiTiMuModel().get(i).getType() == 1060) {
                                parentModel.getFastLianXiTiMuModel().remove(i);
                                i--;
                            }
                        }
                        for (int i = 0; i < parentModel.getFastLianXiTiMuModel().size(); i++) {
                            String oldUUID = parentModel.getFastLianXiTiMuModel().get(i).getUUID();
                            parentModel.getFastLianXiTiMuModel().get(i).setUUID(oldUUID + "#" + (i + 1));
                        }
                        String data = new Gson().toJson(modifiedModel);
                        File appFolder = AppFileManager.getInstance().getLianxiDir(getActivity());
                        if (!appFolder.exists()) {
                            appFolder.mkdir();
                        }
                        String name = "fast_ex_" + System.currentTimeMillis() + ".json";
                        File file = new File(appFolder, name);
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        FileOutputStream fos = new FileOutputStream(file);
                        fos.write(data.getBytes());
                        fos.flush();
                        fos.close();
                        emitter.onSuccess(file.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        emitter.onError(e);
                    }
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }

        /**
         * A null model is replaced by an empty one and the quick layout is hidden. Otherwise the
         * question-bank layout is hidden, the quick layout is shown, and refreshView loads rates
         * and rebuilds the list.
         */
        public void bindModel(FastLianXiParentModel model) {
            this.parentModel = model;
            topLayout.setVisibility(View.VISIBLE);
            bottom1Button.setText("客观题批改");
            bottom2Button.setText("主观题批改");
            bottom2Button.setTextColor(getResources().getColor(R.color._ffffff));
            if (model == null) {
                this.parentModel = new FastLianXiParentModel();
                fastLayout.setVisibility(View.GONE);
            } else {
                leftLayout.setVisibility(View.GONE);
                fastLayout.setVisibility(View.VISIBLE);
                refreshView();
            }
        }

        /**
         * Both outcomes rebuild the recycler; only success also calls onFastDataReady.
         */
        public void refreshView() {
            queryCorrectRates()
                    .subscribe(new SingleObserver<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            setupRecycler();
                            onFastDataReady();
                        }

                        @Override
                        public void onError(Throwable e) {
                            setupRecycler();
                        }
                    });
        }

        /**
         * For each question, finds a collected record by its uuid, the selected practice's uuid,
         * the class, module 10, the course and the create time, and stores that record's right
         * rate or "". A Single acts on its first terminal signal only. If any rate is non-empty it
         * succeeds; if none is, the earlier onError wins over the finally's onSuccess. If a lookup
         * throws, the exception is printed and the finally succeeds.
         */
        private Single<Boolean> queryCorrectRates() {
            return Single.create(new SingleOnSubscribe<Boolean>() {
                @Override
                public void subscribe(SingleEmitter<Boolean> emitter) {
                    try {
                        try {
                            for (int i = 0; i < parentModel.getFastLianXiTiMuModel().size(); i++) {
                                String uuid = parentModel.getFastLianXiTiMuModel().get(i).getUUID();
                                List<QuestionCollectModel> rateCache = DbUtil.getQuestionCollectService()
                                        .query(" where UUID=? and ketang_uuid=? and CLASS_ID=? and MODULE_ID=? and COURSE_ID=? and CREATE_TIME=? ",
                                                uuid,
                                                itemModels.get(selectedIndex - 1).getKetang_uuid(),
                                                String.valueOf(classId),
                                                String.valueOf(10),
                                                String.valueOf(courseId),
                                                createTime);
                                String correctRate = "";
                                if (rateCache != null && rateCache.size() > 0) {
                                    correctRate = rateCache.get(0).getRight_rate();
                                }
                                parentModel.getFastLianXiTiMuModel().get(i).setCorrectRate(correctRate);
                            }

                            for (int i = 0; i < parentModel.getFastLianXiTiMuModel().size(); i++) {
                                if (!TextUtils.isEmpty(parentModel.getFastLianXiTiMuModel().get(i).getCorrectRate())) {
                                    emitter.onSuccess(true);
                                    return;
                                }
                            }
                            emitter.onError(new Exception("error"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } finally {
                        emitter.onSuccess(true);
                    }
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }

        /**
         * Removes the previous header decoration before adding a new one so headers are not drawn
         * twice. It then installs a MyAdapter whose data observer invalidates cached headers on
         * each change. Nothing happens while there is no model.
         */
        private void setupRecycler() {
            if (this.parentModel != null) {
                if (headerDecoration != null) {
                    recycler.removeItemDecoration(headerDecoration);
                }
                recycler.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);
                recycler.setLayoutManager(new CustomLayoutManager(getActivity(),
                        LinearLayoutManager.VERTICAL, false));
                recycler.setAdapter(new MyAdapter());

                MyAdapter adapter = new MyAdapter();
                headerDecoration = new StickyRecyclerHeadersDecoration(adapter);
                adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        super.onChanged();
                        headerDecoration.invalidateHeaders();
                    }
                });
                recycler.setAdapter(adapter);
                recycler.addItemDecoration(headerDecoration);
            }
        }

        /**
         * Adapter position 0 is the title row and opens the settings popup. Positions 1 to n are
         * questions and open the detail for index position - 1. Position n + 1, the answer-picture
         * row, is ignored.
         */
        private void handleItemClick(View view, int position) {
            if (position != this.parentModel.getFastLianXiTiMuModel().size() + 1) {
                if (position == 0) {
                    showFastEntryMenu(view,true);
                } else {
                    showQuestionDetail(position - 1);
                }
            }
        }

        // 非选择、非判断题（无选项）
        private boolean isSubjectiveType(int type) {
            // Types 104, 105, 1060 and any unknown code all count as subjective here.
            return type != 102 && type != 103;
        }

        /**
         * Caches the tapped question under "intent_question_key" and the whole practice in
         * SessionCache.questionTypes, both converted to bank types. The mapping is 102 to 1 with
         * letter answers, 103 to 2 with numeric answers, 104 to 3 and anything else to 4. It then
         * opens the single-question screen with module 10.
         */
        private void showQuestionDetail(int index) {
            QuesionTypeModel selectedType = new QuesionTypeModel();
            FastLianXiTiMuModel typeModel = parentModel.getFastLianXiTiMuModel().get(index);
            selectedType.setUuid(typeModel.getUUID());
            selectedType.setNumber(index + 1);
            StringBuffer buffer = new StringBuffer();
            int type;
            if (typeModel.getType() == 102) {
                for (Integer c : typeModel.getAnswers()) {
                    buffer.append((char) c.intValue());
                }
                type = 1;
            } else if (typeModel.getType() == 103) {
                for (Integer c : typeModel.getAnswers()) {
                    buffer.append(String.valueOf(c));
                }
                type = 2;
            } else {
                type = typeModel.getType() == 104 ? 3 : 4;
            }
            selectedType.setType(type);
            selectedType.setAnalysis("");
            selectedType.setAnswer(buffer.toString());
            selectedType.setBody("");
            selectedType.setOptionNum(typeModel.getSubjects().size());
            selectedType.setRate(typeModel.getCorrectRate());
            SessionCache.saveValue(getActivity(), selectedType, "intent_question_key");

            List<QuesionTypeModel> questionList = new ArrayList<>();
            for (int i = 0; i < parentModel.getFastLianXiTiMuModel().size(); i++) {
                FastLianXiTiMuModel itemModel = parentModel.getFastLianXiTiMuModel().get(i);
                QuesionTypeModel mTemp = new QuesionTypeModel();
                mTemp.setUuid(itemModel.getUUID());
                mTemp.setNumber(i + 1);
                StringBuffer buffer2 = new StringBuffer();
                int type2;
                if (itemModel.getType() == 102) {
                    for (Integer c : itemModel.getAnswers()) {
                        buffer2.append((char) c.intValue());
                    }
                    type2 = 1;
                } else if (itemModel.getType() == 103) {
                    for (Integer c : itemModel.getAnswers()) {
                        buffer2.append(String.valueOf(c));
                    }
                    type2 = 2;
                } else {
                    type2 = itemModel.getType() == 104 ? 3 : 4;
                }
                mTemp.setType(type2);
                mTemp.setAnalysis("");
                mTemp.setAnswer(buffer2.toString());
                mTemp.setBody("");
                mTemp.setOptionNum(itemModel.getSubjects().size());
                mTemp.setRate(itemModel.getCorrectRate());
                questionList.add(mTemp);
            }
            SessionCache.questionTypes = questionList;

            KeTangOneQuestionActivity_.intentBuilder(getActivity())
                    .extra("class_id", classId)
                    .extra("module_id", 10)
                    .extra("course_id", courseId)
                    .extra("book_id", bookId)
                    .extra("press_id", pressId)
                    .extra("ketang_name", ketangName)
                    .extra("ketang_uuid", getSelectedUuid())
                    .start();
        }

        /**
         * Row count is the question count plus two, so three questions give five rows: title at 0,
         * questions at 1 to 3, answer pictures at 4. Headers group question rows by customType;
         * the title and answer rows return header id -1.
         */
        class MyAdapter extends BaseAdapter implements StickyHeaderAdapter<RecyclerView.ViewHolder> {

            @Override
            public void onBindItem(BaseViewHolder holder, int position) {
                if (position == 0) {
                    // The title row shows the selected practice's name, so selectedIndex must
                    // match the model on screen.
                    holder.setText(R.id.fast_top_title, itemModels.get(selectedIndex - 1).getName());
                } else {
                    if (position == parentModel.getFastLianXiTiMuModel().size() + 1) {
                        bindAnswerSection(holder);
                    } else {
                        int index = position - 1;
                        LinearLayout rateLayout = (LinearLayout) holder.findView(R.id.right_rate_item_fast);
                        TextView rateTv = (TextView) holder.findView(R.id.item_fast_result_rate);
                        TextView rateDescTv = (TextView) holder.findView(R.id.item_fast_result_rate_desc);
                        rateDescTv.setText("正确率");
                        holder.setText(R.id.item_fast_result_number, (index + 1) + "、");
                        RecyclerView recyclerView = (RecyclerView) holder.findView(R.id.item_fast_result_rv);

                        String rate = parentModel.getFastLianXiTiMuModel().get(index).getCorrectRate();
                        if (TextUtils.isEmpty(rate)) {
                            rateLayout.setVisibility(View.GONE);
                        } else {
                            rateLayout.setVisibility(View.VISIBLE);
                            rateTv.setText(rate);
                        }
                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                        boolean isSubjective = isSubjectiveType(parentModel.getFastLianXiTiMuModel().get(index).getType());
                        recyclerView.setAdapter(createOptionAdapter(index, isSubjective));
                    }
                }
            }

            /**
             * The answer grid has four columns and holds up to nine pictures. Below nine, an add
             * tile follows the pictures, so three pictures give four tiles with the add tile at
             * position 3; nine pictures give nine tiles and no add tile.
             */
            private void bindAnswerSection(BaseViewHolder holder) {
                TextView answerTitleTv = (TextView) holder.findView(R.id.fast_left_answer_title);
                answerTitleTv.setText("练习答案");
                final RecyclerView answerRecycler = (RecyclerView) holder.findView(R.id.fast_left_answer);
                answerRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
                answerRecycler.setAdapter(new BaseAdapter() {

                    @Override
                    public int getViewType(int position) {
                        return R.layout.item_select_img;
                    }

                    @Override
                    public void onBindItem(BaseViewHolder itemHolder, final int position) {
                        final ImageView deleteIv = (ImageView) itemHolder.findView(R.id.delete_self);
                        SimpleDraweeView image = (SimpleDraweeView) itemHolder.findView(R.id.simple_image);
                        image.setLayoutParams(image.getLayoutParams());
                        if (pictureCount() < 9 && position >= pictureCount()) {
                            deleteIv.setVisibility(View.GONE);
                            image.setImageURI(new Uri.Builder()
                                    .scheme("res")
                                    .path(String.valueOf(R.mipmap.add_img))
                                    .build());
                        } else {
                            deleteIv.setVisibility(View.VISIBLE);
                            String imagePath = "file://" + parentModel.getAnswerPics().get(position);
                            Utils.loadImageAuto(image, imagePath);
                        }
                        deleteIv.setVisibility(View.GONE);
                        deleteIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                parentModel.getAnswerPics().remove(position);
                                answerRecycler.getAdapter().notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public int getItemCount() {
                        return pictureCount() < 9 ? pictureCount() + 1 : pictureCount();
                    }

                    @Override
                    public boolean isClickEnabled() {
                        return true;
                    }

                    // Tapping the add tile opens the camera screen. Tapping a picture opens the
                    // drawing screen on it, with post_file false and post_file_name true when its
                    // path is in the application's pendingKeys.
                    @Override
                    public void onItemClick(View view, int position) {
                        if (pictureCount() < 9 && position >= pictureCount()) {
                            choosePhotos();
                        } else {
                            String name = "file://" + parentModel.getAnswerPics().get(position);
                            boolean canSelected = true;
                            if (K12Application.getInstance().pendingKeys.contains(name)) {
                                canSelected = false;
                            }

                            TuyaActivity_.intentBuilder(getActivity())
                                    .extra("files", name)
                                    .extra("from", 5)
                                    .extra("resource_type", 0)
                                    .extra("post_file", canSelected)
                                    .extra("post_file_name", !canSelected)
                                    .start();
                        }
                    }

                    // MAX_COUNT is 9 minus the current count, so six pictures allow three more;
                    // the result comes back through onActivityResult with code 201.
                    private void choosePhotos() {
                        CameraMainActivity_.intent(LianXiMainFragment.this)
                                .extra("MAX_COUNT", 9 - pictureCount())
                                .extra("enter_type", 1)
                                .startForResult(201);
                    }

                    public int pictureCount() {
                        return parentModel.getAnswerPics().size();
                    }
                });
            }

            @Override
            public int getViewType(int position) {
                if (position == 0) {
                    return R.layout.item_fast_lianxi_top;
                } else {
                    if (position == parentModel.getFastLianXiTiMuModel().size() + 1) {
                        return R.layout.item_fast_lianxi_asnwer;
                    } else {
                        return R.layout.item_new_fast_lianxi_result;
                    }
                }
            }

            @Override
            public boolean isClickEnabled() {
                return true;
            }

            @Override
            public void onItemClick(View view, int position) {
                FastLianXiView.this.handleItemClick(view, position);
            }

            /**
             * Question rows share a header while their customType is the same. The id is
             * customType × 100, so group 2 gives 200.
             */
            @Override
            public long getHeaderId(int position) {
                if (position == 0 || position == parentModel.getFastLianXiTiMuModel().size() + 1) {
                    return -1;
                } else {
                    return parentModel.getFastLianXiTiMuModel().get(position - 1).getCustomType() * 100;
                }
            }

            @Override
            public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_fast_lianxi_title_layout_new, parent, false);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            /**
             * Shows the Chinese ordinal of the group's customType followed by its custom title.
             */
            @Override
            public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
                if (position != parentModel.getFastLianXiTiMuModel().size() + 1 && position != 0) {
                    TextView view = (TextView) holder.itemView.findViewById(R.id.item_fast_lianxi_type_title);
                    int index = position - 1;
                    int customType = parentModel.getFastLianXiTiMuModel().get(index).getCustomType();
                    view.setText(Utils.toChineseNumber(customType) + "、" + parentModel.getFastLianXiTiMuModel().get(index).getCustomTitle());
                }
            }

            @Override
            public int getItemCount() {
                return parentModel.getFastLianXiTiMuModel().size() + 1 + 1;
            }
        }


        /**
         * Builds the option strip for one question. Subjective types show two bracket cells. Type
         * 103 shows × for option 0 and √ for any other value. Other types show the option code as
         * a character, so 65 becomes "A". Options found in the answer set are painted green, and
         * tapping any cell acts like tapping the question row.
         */
        private RecyclerView.Adapter createOptionAdapter(final int index, final boolean isSubjective) {
            return new BaseAdapter() {

                @Override
                public int getViewType(int position) {
                    return R.layout.item_tumu_box_new;
                }

                @Override
                public void onBindItem(BaseViewHolder holder, int position) {
                    TextView itemTv = (TextView) holder.findView(R.id.timu_tv);
                    if (isSubjective) {
                        itemTv.setBackgroundColor(Color.parseColor("#ffffff"));
                        if (position == 0) {
                            itemTv.setText("「");
                        } else {
                            itemTv.setText("」");
                        }
                    } else if (parentModel.getFastLianXiTiMuModel().get(index).getType() == 103) {
                        int option = parentModel.getFastLianXiTiMuModel().get(index).getSubjects().get(position);
                        String data = option == 0 ? "×" : "√";
                        itemTv.setText(data);
                        if (parentModel.getFastLianXiTiMuModel().get(index).getAnswers().contains(option)) {
                            itemTv.setBackgroundColor(Color.parseColor("#63DE78"));
                        } else {
                            itemTv.setBackgroundColor(Color.parseColor("#ffffff"));
                        }
                    } else {
                        int option = parentModel.getFastLianXiTiMuModel().get(index).getSubjects().get(position);
                        String data = "" + (char) option;
                        itemTv.setText(data);
                        if (parentModel.getFastLianXiTiMuModel().get(index).getAnswers().contains(option)) {
                            itemTv.setBackgroundColor(Color.parseColor("#63DE78"));
                        } else {
                            itemTv.setBackgroundColor(Color.parseColor("#ffffff"));
                        }
                    }
                }

                @Override
                public int getItemCount() {
                    return isSubjective ? 2 : parentModel.getFastLianXiTiMuModel().get(index).getSubjects().size();
                }

                @Override
                public boolean isClickEnabled() {
                    return true;
                }

                @Override
                public void onItemClick(View view, int position) {
                    // index + 1 turns the question index back into its adapter position for
                    // handleItemClick.
                    FastLianXiView.this.handleItemClick(view, index + 1);
                }

            };
        }


        /**
         * Appends the pictures from the camera result and rebuilds the whole list; it does nothing
         * before a model is bound.
         */
        public void addAnswerPics(ArrayList<String> selectedList) {
            if (parentModel != null) {
                parentModel.getAnswerPics().addAll(selectedList);
                setupRecycler();
            }
        }

        /**
         * Fills SessionCache.questionTypes with every question in bank form plus its current rate,
         * for the analysis or statistics screen opened right after.
         */
        private void cacheQuestionRates() {
            List<QuesionTypeModel> questionList = new ArrayList<>();
            for (int i = 0; i < parentModel.getFastLianXiTiMuModel().size(); i++) {
                FastLianXiTiMuModel itemModel = parentModel.getFastLianXiTiMuModel().get(i);
                QuesionTypeModel mTemp = new QuesionTypeModel();
                mTemp.setUuid(itemModel.getUUID());
                mTemp.setNumber(i + 1);

                StringBuffer buffer = new StringBuffer();
                int type;
                if (itemModel.getType() == 102) {
                    for (Integer c : itemModel.getAnswers()) {
                        buffer.append((char) c.intValue());
                    }
                    type = 1;
                } else if (itemModel.getType() == 103) {
                    for (Integer c : itemModel.getAnswers()) {
                        buffer.append(String.valueOf(c));
                    }
                    type = 2;
                } else {
                    type = itemModel.getType() == 104 ? 3 : 4;
                }
                mTemp.setType(type);
                mTemp.setAnalysis("");
                mTemp.setAnswer(buffer.toString());
                mTemp.setBody("");
                mTemp.setOptionNum(itemModel.getSubjects().size());
                mTemp.setRate(itemModel.getCorrectRate());
                questionList.add(mTemp);
            }
            SessionCache.questionTypes = questionList;
        }

    }

    // Hook called after refreshView succeeds; its body is empty here.
    public void onFastDataReady() {

    }

    // Always switches to module 10 and makes sure the RxBus listener is live so the editor's
    // result arrives. With no view and mode false it opens the new-practice editor. With a view it
    // builds a new two-entry popup at the title row's settings icon, offering structure editing or
    // adding to the template library.
    private void showFastEntryMenu(View view, boolean mode) {
        moduleId = 10;
        registerPhotoListener();
        if (view == null && !mode) {
            FastNewLianXiActivity_.intentFastNewLianXiActivity_(this).start();
        } else if (view != null) {
            View topSetting = view.findViewById(R.id.fast_top_setting);
            PopupDialog.offsetRatio = 0.08f;
            int halfWidth = view.getWidth() / 2;
            fastDialog = new PopupDialogBuilder(getActivity())
                    .setWidth(halfWidth)
                    .setHeight(-1)
                    .setIndicatorWidth(halfWidth / 40)
                    .setRadius(12)
                    .setMaxHeight(688)
                    .setDimAmount(0.5f)
                    .setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false))
                    .setAdapter(new BaseAdapter() {

                        @Override
                        public int getViewType(int position) {
                            return R.layout.item_dialog_new_lianxiorceyan;
                        }

                        @Override
                        public void onBindItem(BaseViewHolder holder, int position) {
                            holder.setTextColor(R.id.item_dialog_main_upload_title, ContextCompat.getColor(getActivity(), R.color._ff3b30));
                            if (position == 0) {
                                holder.setText(R.id.item_dialog_main_upload_title, "设置试题结构");
                            } else {
                                holder.setText(R.id.item_dialog_main_upload_title, "添加至模板库");
                            }
                        }

                        @Override
                        public boolean isClickEnabled() {
                            return true;
                        }

                        @Override
                        public void onItemClick(View view, int position) {
                            fastDialog.getDialog().dismiss();
                            if (position == 0) {
                                openFastEditor();
                            } else {
                                saveToTemplateLibrary();
                            }
                        }

                        @Override
                        public int getItemCount() {
                            return 2;
                        }
                    }).build();

            fastDialog.setOutsideCancelable(true);
            fastDialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
            fastDialog.showAt(topSetting);
        }
    }

    // Skips with a toast when a template record for the target path already exists. Otherwise it
    // copies the selected practice file into the template directory under the same file name. It
    // then saves a TemplateModel with the course, type 0, the grade name and the practice's name.
    private void saveToTemplateLibrary() {
        String item = itemModels.get(selectedIndex - 1).getFast_file();

        final String targetPath = AppFileManager.getInstance().getTemplateDir(getActivity()) + Utils.getFileName(item);
        if (DbUtil.getTemplateService().query(targetPath) != null) {
            showToast("该模板已存在");
        } else {
            Utils.copyFileAsync(item, targetPath)
                    .subscribe(new SingleObserver<Boolean>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(Boolean t) {
                            TemplateModel templateModel = new TemplateModel();
                            templateModel.setPath(targetPath);
                            templateModel.setCourse_id(String.valueOf(courseId));
                            templateModel.setType(0);
                            templateModel.setGradle_id(RightNavigationActivity.getGradeName());
                            templateModel.setTemplate_title(itemModels.get(selectedIndex - 1).getName());

                            DbUtil.getTemplateService().saveOrUpdate(templateModel);

                            showToast("成功添加到模板库");
                        }

                        @Override
                        public void onError(Throwable e) {
                            showToast("模板库添加失败,请重试");
                        }
                    });
        }
    }

    // Template records are keyed by file path; saveFastPaper calls this with the old path when an
    // edit replaces the file.
    private void deleteTemplate(String path) {
        DbUtil.getTemplateService().deleteByKey(path);
    }

    // Converts the shown practice into the editor's format and opens the editor along with the
    // answer pictures. list_1 is a flat list in which type-5 entries start a group and every other
    // entry is one question; list_2 holds the per-question answers by group. For customTypes 1, 1,
    // 2, list_1 is [group, q, q, group, q] and list_2 has two groups holding two and one items.
    private void openFastEditor() {
        showToast("编辑练习答案,将清空已提交答题数据");
        ArrayList<String> selectedPics = new ArrayList<>();
        selectedPics.clear();
        selectedPics.addAll(fastView.parentModel.getAnswerPics());
        // With no questions, the empty-test editor opens instead.
        if (fastView == null || fastView.parentModel == null || fastView.parentModel.getFastLianXiTiMuModel() == null || fastView.parentModel.getFastLianXiTiMuModel().size() <= 0) {
            FastNewCeYanActivity_.intentBuilder(this).start();
            return;
        }
        List<FastLianXiTiXingModel> list_1 = new ArrayList<>();
        List<FastNewLianXiTempModel> list_2 = new ArrayList<>();
        for (int i = 0; i < fastView.parentModel.getFastLianXiTiMuModel().size(); i++) {
            if (i == 0) {
                FastLianXiTiXingModel tixing_1 = new FastLianXiTiXingModel();
                tixing_1.setType(5);
                tixing_1.setDatiTitle(fastView.parentModel.getFastLianXiTiMuModel().get(i).getCustomTitle());
                list_1.add(tixing_1);
                FastNewLianXiTempModel temp = new FastNewLianXiTempModel();
                temp.setTitle(tixing_1.getDatiTitle());
                ArrayList<FastNewLianXiTempModel.FastNewLianXiTiMuTempModel> litem1 = new ArrayList<>();
                temp.setList(litem1);
                list_2.add(temp);
            }
            FastLianXiTiXingModel tixingModel = new FastLianXiTiXingModel();
            int type = typeCodeToIndex(fastView.parentModel.getFastLianXiTiMuModel().get(i).getType());
            tixingModel.setType(type);
            tixingModel.setCount(1);
            list_1.add(tixingModel);

            FastNewLianXiTempModel.FastNewLianXiTiMuTempModel item = new FastNewLianXiTempModel.FastNewLianXiTiMuTempModel();
            item.setType(tixingModel.getType());
            FastLianXiTiMuModel tempItem = fastView.parentModel.getFastLianXiTiMuModel().get(i);
            // Questions mapped to index 2 (anything other than 102 or 103) carry no answer or
            // option count. Index 0 also records the option count; index 1 does not.
            if (item.getType() != 2) {
                item.setAnswer(answerSetToString(tempItem.getAnswers(), tempItem.getType()));
                if (item.getType() != 1) {
                    item.setOptions(tempItem.getSubjects().size());
                }
                item.setAnswer(answerSetToString(fastView.parentModel.getFastLianXiTiMuModel().get(i).getAnswers(), fastView.parentModel.getFastLianXiTiMuModel().get(i).getType()));
            }

            list_2.get(list_2.size() - 1).getList().add(item);

            // The last question has no neighbour to compare, so the loop ends before reading i +
            // 1.
            if (i == fastView.parentModel.getFastLianXiTiMuModel().size() - 1) {
                break;
            }
            // A change of customType between neighbours starts a new group, titled with the next
            // question's custom title.
            if (fastView.parentModel.getFastLianXiTiMuModel().get(i).getCustomType() != fastView.parentModel.getFastLianXiTiMuModel().get(i + 1).getCustomType()) {
                FastLianXiTiXingModel tixing_2 = new FastLianXiTiXingModel();
                tixing_2.setType(5);
                tixing_2.setDatiTitle(fastView.parentModel.getFastLianXiTiMuModel().get(i + 1).getCustomTitle());
                list_1.add(tixing_2);
                FastNewLianXiTempModel temp = new FastNewLianXiTempModel();
                temp.setTitle(tixing_2.getDatiTitle());
                ArrayList<FastNewLianXiTempModel.FastNewLianXiTiMuTempModel> litem1 = new ArrayList<>();
                temp.setList(litem1);
                list_2.add(temp);
            }
        }
        FastnewLianXiParentModel model = new FastnewLianXiParentModel();
        // Any "(共n题)" suffix is stripped from the title, since saving appends a new count.
        model.setTitle(stripQuestionCount(itemModels.get(selectedIndex - 1).getName()));
        List<FastnewLianXiParentModel.FastNewTiMuParentModel> list = new ArrayList<>();
        model.setList(list);
        model.setEdit_data(list_2);
        // Rebuilds the nested structure from list_1: each type-5 entry opens a group, and each
        // following entry adds a one-question item to the last group. list_1 must therefore start
        // with a group marker, which the i == 0 branch guarantees.
        for (int i = 0; i < list_1.size(); i++) {
            if (list_1.get(i).getType() == 5) {
                FastnewLianXiParentModel.FastNewTiMuParentModel temp = new FastnewLianXiParentModel.FastNewTiMuParentModel();
                temp.setTitle(list_1.get(i).getDatiTitle());
                ArrayList<FastnewLianXiParentModel.FastNewTiMuModel> list1 = new ArrayList<>();
                temp.setList(list1);
                list.add(temp);
            } else {
                FastnewLianXiParentModel.FastNewTiMuModel item = new FastnewLianXiParentModel.FastNewTiMuModel();
                item.setCount(1);
                item.setType(list_1.get(i).getType());
                list.get(list.size() - 1).getList().add(item);
            }
        }
        // Serialised with the Gson instance held by OkHttpTask; the answer pictures go along as
        // the "image" extra.
        String json = OkHttpTask.getInstance().getmGson().toJson(model);
        FastNewLianXiWebViewActivity_.intentFastNewLianXiWebViewActivity_(this)
                .extra("type", 1)
                .extra("data", json)
                .extra("image", selectedPics)
                .extra("mode", 1)
                .start();
    }

    // Type 103 returns the first element of the set as a number. Type 102 joins all codes as
    // characters in set order, so {65, 67} gives "AC". Any other type, and a null or empty set,
    // gives "".
    public static String answerSetToString(Set<Integer> item, int type) {
        String temp = "";
        if (item == null || item.size() == 0) {
            return temp;
        }
        if (type == 103) { // 判断
            temp = String.valueOf(item.iterator().next());
        } else if (type == 102) { // 选择
            StringBuffer buffer = new StringBuffer();
            for (Integer c : item) {
                buffer.append((char) c.intValue());
            }
            temp = buffer.toString();
        }
        return temp;
    }

    // Maps type codes to editor indexes: 103 to 1, 102 to 0 and anything else to 2.
    // indexToTypeCode is the reverse, except that index 2 yields 105.
    public static int typeCodeToIndex(Integer type_num) {
        int type;
        switch (type_num) {
            case 103: // 判断
                type = 1;
                break;
            case 102: // 选择
                type = 0;
                break;
            default:
                type = 2;
                break;
        }
        return type;
    }

    // Subscribes only when there is no live subscription. When a message's first element is not
    // "exit", it posts an "exit" message on the bus. If the second element is also "1", the first
    // element is parsed as an editor result. The "exit" message that comes back is ignored by the
    // same check.
    private void registerPhotoListener() {
        if (subscription == null || subscription.isDisposed()) {
            RxBus.getSubject();
            subscription = RxBus.subscribe(new Consumer<String[]>() {
                @Override
                public void accept(String[] str) {
                    handleMessage(str);
                }

                public void handleMessage(String[] msg) {
                    if (!"exit".equals(msg[0])) {
                        RxBus.post(new String[]{"exit", ""});
                        if (msg[1].equals("1")) {
                            parseFastResult(msg[0]);
                        }
                    }
                }
            });
        }
    }


    // Turns an editor result into a model on an io thread and passes it to saveFastPaper on the
    // main thread. A leading "update" (six characters) marks an edit of the selected practice. The
    // rest is JSON, optionally followed by "_#_#_#_" and a JSON list of picture paths. Errors show
    // their message as a toast; an unexpected exception becomes a Throwable with no message, so
    // nothing is shown.
    private void parseFastResult(final String str) {
        Log.i("LianXiMainFragment", "parseStr2Json: " + str);
        final boolean update = str.startsWith("update");
        final String[] title = {""};
        Single.create(new SingleOnSubscribe<FastLianXiParentModel>() {
            @Override
            public void subscribe(SingleEmitter<FastLianXiParentModel> emitter) {
                try {
                    String jsonAndImageStr = update ? str.substring(6, str.length()) : str;
                    String[] arr = jsonAndImageStr.split("_#_#_#_");
                    FastNewLianXiResultModel model = OkHttpTask.getInstance().getmGson().fromJson(arr[0], FastNewLianXiResultModel.class);
                    title[0] = model.getTitle();
                    // 更新条目
                    if (update) {
                        // 删除旧的上传任务
                        deleteUploadTask(itemModels.get(selectedIndex - 1));
                        // For an edit, the editor's questions are flattened across groups and must
                        // match the current questions one for one. Options and answers are
                        // replaced in place while types, uuids and groups stay; five edited
                        // answers against six current questions fail with a toast.
                        List<FastNewLianXiResultModel.FastNewLianXiTIMuResultModel> list1 = new ArrayList<>();
                        for (int i = 0; i < model.getList().size(); i++) {
                            for (int j = 0; j < model.getList().get(i).getList().size(); j++) {
                                list1.add(model.getList().get(i).getList().get(j));
                            }
                        }
                        if (list1.size() == fastView.parentModel.getFastLianXiTiMuModel().size()) {
                            for (int i = 0; i < fastView.parentModel.getFastLianXiTiMuModel().size(); i++) {
                                fastView.parentModel.getFastLianXiTiMuModel().get(i).setSubjects(buildAnswerOptions(list1.get(i).getOptions(),
                                        fastView.parentModel.getFastLianXiTiMuModel().get(i).getType()));
                                fastView.parentModel.getFastLianXiTiMuModel().get(i).setAnswers(parseAnswerSet(list1.get(i).getAnswer(),
                                        fastView.parentModel.getFastLianXiTiMuModel().get(i).getType()));
                            }
                            // Rebuilds the count suffix from the question total, so "Unit(共5题)"
                            // with six questions becomes "Unit(共6题)".
                            title[0] = appendQuestionCount(title[0], fastView.parentModel.getFastLianXiTiMuModel().size());
                            // 设置图片
                            if (arr.length == 2) {
                                if (!TextUtils.isEmpty(arr[1])) {
                                    List<String> selectedPictures = new Gson().fromJson(arr[1], new TypeToken<List<String>>() {
                                    }.getType());
                                    fastView.parentModel.setAnswerPics(selectedPictures);
                                }
                            }
                            emitter.onSuccess(fastView.parentModel);
                        } else {
                            emitter.onError(new Throwable("练习题目无法对应,编辑失败"));
                        }
                    } else {
                        if (model == null || model.getList() == null || model.getList().size() == 0) {
                            emitter.onError(new Throwable("暂无练习题目,请重新创建"));
                        } else if (TextUtils.isEmpty(model.getTitle())) {
                            emitter.onError(new Throwable("练习标题不能为空,请重新创建"));
                        } else {
                            FastLianXiParentModel item = new FastLianXiParentModel();
                            if (arr.length == 2) {
                                if (!TextUtils.isEmpty(arr[1])) {
                                    List<String> selectedPictures = new Gson().fromJson(arr[1], new TypeToken<List<String>>() {
                                    }.getType());
                                    item.setAnswerPics(selectedPictures);
                                }
                            }
                            List<FastLianXiTiMuModel> fastList = new ArrayList<>();
                            item.setFastLianXiTiMuModel(fastList);
                            // j counts questions across all groups and becomes the title's count.
                            // customType is the 1-based group index, and each question gets a new
                            // uuid from Utils.generateUuid.
                            int j = 0;
                            for (int i = 0; i < model.getList().size(); i++) {
                                FastNewLianXiResultModel.FastNewLianXiDaTiResultModel subItem = model.getList().get(i);
                                for (int k = 0; k < subItem.getList().size(); j++, k++) {
                                    FastLianXiTiMuModel fastItem = new FastLianXiTiMuModel();
                                    fastItem.setCustomType(i + 1);
                                    fastItem.setType(indexToTypeCode(subItem.getList().get(k).getType()));
                                    fastItem.setAnswers(parseAnswerSet(subItem.getList().get(k).getAnswer(), fastItem.getType()));
                                    fastItem.setSubjects(buildAnswerOptions(subItem.getList().get(k).getOptions(), fastItem.getType()));
                                    String uuid = Utils.generateUuid();
                                    fastItem.setUUID(uuid);
                                    fastItem.setCustomTitle(subItem.getTitle());
                                    fastList.add(fastItem);
                                }
                            }
                            title[0] = appendQuestionCount(title[0], j);
                            emitter.onSuccess(item);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(new Throwable());
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<FastLianXiParentModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(final FastLianXiParentModel value) {
                        // The parsed model replaces fastView's model before saving, so
                        // saveFastPaper validates and writes it, using a title that carries the
                        // count suffix.
                        fastView.parentModel = value;
                        fastView.saveFastPaper(title[0],true,update);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!TextUtils.isEmpty(e.getMessage())) {
                            showToast(e.getMessage());
                        }
                    }
                });
    }

    // Cuts at the first "(" when the title contains both "(共" and "题)", so "Unit 1(共5题)" becomes
    // "Unit 1"; null, empty and unsuffixed titles come back unchanged.
    private String stripQuestionCount(String title) {
        if (!TextUtils.isEmpty(title)) {
            if (title.contains("(共") && title.contains("题)")) {
                return title.substring(0, title.indexOf("("));
            } else {
                return title;
            }
        } else {
            return title;
        }
    }

    // Removes an existing suffix at the last "(" and appends "(共count题)"; title must not be null.
    private static String appendQuestionCount(String title, int count) {
        if (title.contains("(共") && title.contains("题)")) {
            title = title.substring(0, title.lastIndexOf('('));
        }
        return title + "(共" + count + "题)";
    }

    // Type 103 always gets options 0 and 1. Type 102 gets optionCount character codes starting at
    // 'A', so 4 gives 65, 66, 67, 68, shown as "A" to "D". Other types get an empty list, and
    // optionCount is ignored for every type except 102.
    public static List<Integer> buildAnswerOptions(int optionCount, int questionType) {
        List<Integer> item;

        switch (questionType) {
            case 103: // 判断题
                item = new LinkedList<>();
                item.add(0);
                item.add(1);
                break;
            case 102: // 选择题
                item = new LinkedList<>();
                for (int i = 0; i < optionCount; i++) {
                    item.add('A' + i);
                }
                break;
            default: // 其他题型无选项
                item = new LinkedList<>();
                break;
        }

        return item;
    }

    // Type 103 parses the whole string as one integer ("1" gives {1}) and throws on non-numeric
    // text. Type 102 stores each character's code, so "CA" gives {65, 67}, sorted by the TreeSet.
    // Other types get an empty set.
    public static Set<Integer> parseAnswerSet(String answerStr, int questionType) {
        Set<Integer> answers;
        switch (questionType) {
            case 103: // 判断题 "0" "1"
                answers = new TreeSet<>();
                answers.add(Integer.valueOf(answerStr));
                break;
            case 102: // 选择题 "AB"
                answers = new TreeSet<>();
                char[] chars = answerStr.toCharArray();
                for (int c : chars) {
                    answers.add(c);
                }
                break;
            default:
                answers = new TreeSet<>();
        }

        return answers;
    }

    // Editor index 1 maps to 103, 0 to 102, and every other index to 105.
    public static int indexToTypeCode(int index) {
        int type;
        switch (index) {
            case 1: // 判断题
                type = 103;
                break;
            case 0: // 选择题
                type = 102;
                break;
            default:
                type = 105;
                break;
        }
        return type;
    }
}
