/*
 * Shows the results of one survey, picked by the wjdc_id extra, in one of two modes chosen by the
 * isMine extra: a report drawn in AnalysisReportWebView, or a flow of student name tags. Both
 * modes start from prepareData. On an IO thread it parses the survey file and loads students,
 * answers and collected questions into shared fields, then emits one signal on the main thread. In
 * report mode loadData waits for the page's onJsLoadComplete callback and passes a JSON summary to
 * the page's statistics function; in tag mode it runs at once and marks each student whose
 * sequence number appears among the answers. The waiting dialog shown in initViews is dismissed by
 * whichever path ends the load.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.common.Flags;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.questioncollect.QuestionCollectModel;
import cn.alvarel.k12cloudslv1.db.questioncollect.QuestionCollectModelDao;
import cn.alvarel.k12cloudslv1.db.student.StudentDbModel;
import cn.alvarel.k12cloudslv1.db.student.StudentModelDao;
import cn.alvarel.k12cloudslv1.db.studentanswer.StudentAnswerModel;
import cn.alvarel.k12cloudslv1.db.studentanswer.StudentAnswerModelDao;
import cn.alvarel.k12cloudslv1.response.CollectNameModel;
import cn.alvarel.k12cloudslv1.response.WjdcDownloadModel;
import cn.alvarel.k12cloudslv1.response.WjdcHtmlModel;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.utils.AnswerStatistics;
import cn.alvarel.k12cloudslv1.widget.AnalysisCallback;
import cn.alvarel.k12cloudslv1.widget.AnalysisReportWebView;
import cn.alvarel.k12cloudslv1.widget.IconTextView;
import cn.alvarel.k12cloudslv1.widget.flowlayout.FlowLayout;
import cn.alvarel.k12cloudslv1.widget.flowlayout.TagAdapter;
import cn.alvarel.k12cloudslv1.widget.flowlayout.TagFlowLayout;

import com.google.gson.stream.JsonReader;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_wjdc_analysis)
public class WjdcAnalysisActivity extends BaseActivity {

    /**
     * View fields are assigned by onViewChanged in WjdcAnalysisActivity_ and stay null until then,
     * so initViews is the first place they can be used.
     */
    @ViewById(R.id.wjdc_analysis)
    AnalysisReportWebView analysisWebView;
    @ViewById(R.id.wjdc_tongji)
    TagFlowLayout tongjiLayout;
    @ViewById(R.id.normal_topbar_back)
    IconTextView backButton;
    @ViewById(R.id.normal_topbar_title)
    TextView titleView;

    /**
     * Survey id used for two things: finding the stored survey record, and as the Ketang_uuid
     * filter in both the answer and the collection query.
     */
    private String wjdcId;
    /**
     * True selects web report mode and false selects name-tag mode; read once in readExtras and
     * checked again in loadData.
     */
    private boolean isMine;

    /**
     * Copied from RightNavigationActivity's static fields when the extras are read, so later
     * changes there do not reach the answer and collection queries.
     */
    private int classId;
    private int courseId;
    /**
     * The same fixed value is the Module_id filter in both the answer and the collection query, so
     * the two queries select matching survey data.
     */
    private int moduleId;

    /**
     * Filled by prepareData on the IO thread and read afterwards by the summary and tag builders.
     * They stay null until prepareData has run, so every helper below depends on that order.
     */
    private WjdcDownloadModel wjdcModel;
    private List<StudentDbModel> students;
    private List<QuestionCollectModel> collections;
    private List<StudentAnswerModel> answers;

    @AfterExtras
    void readExtras() {
        // The intent must carry extras; with none, extras is null and the first getString throws a
        // NullPointerException.
        Bundle extras = getIntent().getExtras();
        wjdcId = extras.getString("wjdc_id");
        isMine = extras.getBoolean("isMine");
        classId = RightNavigationActivity.currentClassId;
        courseId = RightNavigationActivity.currentCourseId;
        moduleId = 12;
    }

    @AfterViews
    void initViews() {
        backButton.setClickable(true);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The dialog stays up until one of the finish or error callbacks below dismisses it.
        showWaitingDialog();

        // Report mode shows the web view and hides the tag flow; tag mode in the else branch does
        // the reverse.
        if (isMine) {
            titleView.setText("分析报告");
            analysisWebView.setVisibility(View.VISIBLE);
            tongjiLayout.setVisibility(View.GONE);

            // In report mode, loading waits until the page calls onJsLoadComplete, because the
            // result is pushed into the page as a script call. Whichever of the two finish
            // callbacks arrives first hides the dialog.
            analysisWebView.setJavaScriptCallBack(new AnalysisCallback() {
                @Override
                public void onViewCompleteFailure() {
                    dismissProgressDialog();
                }

                @Override
                public void onViewCompleteSuccess() {
                    dismissProgressDialog();
                }

                @Override
                public void onJsLoadComplete() {
                    loadData();
                }
            });

        } else {
            titleView.setText("答题统计");
            analysisWebView.setVisibility(View.GONE);
            tongjiLayout.setVisibility(View.VISIBLE);

            // Tag mode needs no page script, so data loads straight away.
            loadData();
        }
    }

    /**
     * In report mode this must run only after the page has loaded its script, because the result
     * is delivered through evaluateScript.
     */
    private void loadData() {
        if (isMine) {
            // prepareData delivers its signal on the main thread, so this summary is also built on
            // the main thread from the fields prepareData filled; the signal's text itself is
            // ignored.
            prepareData().flatMap(new Function() {
                @Override
                public Object apply(Object obj) throws Exception {
                    return toHtmlJson((String) obj);
                }

                public ObservableSource<String> toHtmlJson(String s) {
                    return Observable.create(new ObservableOnSubscribe<String>() {

                        @Override
                        public void subscribe(ObservableEmitter<String> emitter) {
                            try {
                                WjdcHtmlModel htmlModel = new WjdcHtmlModel();
                                htmlModel.setTitle(wjdcModel.getTitle());
                                // Example: 30 roster students and answers from 28 distinct
                                // sequence numbers give all_count 30, attend_count 28 and
                                // absent_count 2.
                                htmlModel.setAll_count(students.size());
                                htmlModel.setAttend_count(countAttendees());
                                htmlModel.setAbsent_count(students.size() - countAttendees());
                                htmlModel.setAbsent_name(buildAbsentList());
                                htmlModel.setQuestion(buildQuestionList());

                                // The summary is serialized with the shared Gson instance, so the
                                // page receives field names as WjdcHtmlModel maps them.
                                String json = Utils.getGson().toJson(htmlModel);
                                emitter.onNext(json);
                                emitter.onComplete();
                            } catch (Exception e) {
                                emitter.onError(e);
                            }
                        }
                    });
                }
            }).subscribe(new Observer() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Object obj) {
                    showStatistics((String) obj);
                }

                public void showStatistics(String s) {
                    // The JSON text is inserted unquoted as the argument, so the page's statistics
                    // function receives it as an object literal.
                    String script = "statistics(" + s + ")";
                    analysisWebView.evaluateScript(script);
                }

                @Override
                public void onError(Throwable e) {
                    // Errors from prepareData end here, including the empty-data error raised by
                    // hasNoReport. On success the dialog is left to the page's finish callbacks.
                    showToast(e.getMessage());
                    dismissProgressDialog();
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            // Tag mode chains three steps: collect the distinct answered sequence numbers, mark
            // each roster student against them, then render the tags.
            prepareData().flatMap(new Function() {
                @Override
                public Object apply(Object obj) throws Exception {
                    return collectSequenceNos((String) obj);
                }

                public ObservableSource<List<String>> collectSequenceNos(String s) {
                    return Observable.create(new ObservableOnSubscribe<List<String>>() {

                        @Override
                        public void subscribe(ObservableEmitter<List<String>> emitter) {
                            try {
                                // Keeps first-seen order and drops duplicates; answers from
                                // sequence numbers "3", "5", "3" give ["3", "5"].
                                List<String> nos = new ArrayList<>();

                                for (int i = 0; i < answers.size(); i++) {
                                    if (!nos.contains(answers.get(i).getSequence_no())) {
                                        nos.add(answers.get(i).getSequence_no());
                                    }
                                }

                                emitter.onNext(nos);
                                emitter.onComplete();
                            } catch (Exception e) {
                                emitter.onError(e);
                            }
                        }
                    });
                }
            }).flatMap(new Function() {
                @Override
                public Object apply(Object obj) throws Exception {
                    return toCollectNames((List<String>) obj);
                }

                public ObservableSource<List<CollectNameModel>> toCollectNames(List<String> ids) {
                    return Observable.create(new ObservableOnSubscribe<List<CollectNameModel>>() {

                        @Override
                        public void subscribe(ObservableEmitter<List<CollectNameModel>> emitter) {
                            try {
                                List<CollectNameModel> names = new ArrayList<>();

                                // One tag per roster student, in roster order. A student is marked
                                // collected when their sequence number is among those that
                                // answered.
                                for (StudentDbModel model : students) {
                                    CollectNameModel nameModel = new CollectNameModel();

                                    if (isInList(ids, model.getSequence_no())) {
                                        nameModel.setCollected(true);
                                    } else {
                                        nameModel.setCollected(false);
                                    }

                                    nameModel.setName(model.getName());

                                    names.add(nameModel);
                                }

                                emitter.onNext(names);
                                emitter.onComplete();
                            } catch (Exception e) {
                                emitter.onError(e);
                            }
                        }
                    });
                }
            }).subscribe(new Observer() {

                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Object obj) {
                    onCollectNames((List<CollectNameModel>) obj);
                }

                public void onCollectNames(List<CollectNameModel> collectNameModels) {
                    showCollectNames(collectNameModels);
                }

                @Override
                public void onError(Throwable e) {
                    // This mode dismisses the dialog itself on both error and completion, because
                    // no page callback is involved.
                    dismissProgressDialog();
                    showToast(e.getMessage());
                }

                @Override
                public void onComplete() {
                    dismissProgressDialog();
                }
            });
        }

    }

    /**
     * Linear scan with equals. Each list element is the receiver, so desc must match an element
     * exactly, case included.
     */
    private boolean isInList(List<String> lists, String desc) {
        for (String str : lists) {
            if (str.equals(desc)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does all database and file reads on an IO thread and delivers on the main thread. It is
     * disposed when the activity is destroyed. It emits the fixed text "success" only as a signal
     * to the flatMap steps.
     */
    private Observable<String> prepareData() {
        return Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                try {
                    // The stored survey record's incontent field holds the path of the survey
                    // file, which is parsed into wjdcModel.
                    String path = DbUtil.getWJDCService().query(wjdcId).getIncontent();
                    wjdcModel = parseWjdcFile(path);
                    // Roster of the current class, read from the static field at query time,
                    // leaving out rows whose Sequence_no equals 0.
                    students = DbUtil.getStudentService().queryBuilder()
                            .where(StudentModelDao.Properties.Class_id.eq(RightNavigationActivity.currentClassId))
                            .where(StudentModelDao.Properties.Sequence_no.notEq(0))
                            .build().list();
                    // Answers for this survey, narrowed by class, course and module plus fixed
                    // Book_id, Press_id and Create_time values. Rows whose Right is 2 are left
                    // out.
                    answers = DbUtil.getStudentAnswerService().queryBuilder()
                            .where(StudentAnswerModelDao.Properties.Class_id.eq(classId))
                            .where(StudentAnswerModelDao.Properties.Module_id.eq(moduleId))
                            .where(StudentAnswerModelDao.Properties.Course_id.eq(courseId))
                            .where(StudentAnswerModelDao.Properties.Book_id.eq(-1))
                            .where(StudentAnswerModelDao.Properties.Press_id.eq(-1))
                            .where(StudentAnswerModelDao.Properties.Ketang_uuid.eq(wjdcId))
                            .where(StudentAnswerModelDao.Properties.Create_time.eq("1"))
                            .where(StudentAnswerModelDao.Properties.Right.notEq(2)).build().list();
                    // Collected questions use the same class, course, module, survey and fixed
                    // filters as the answers. Each row's uuid is later looked up among the parsed
                    // survey's questions.
                    collections = DbUtil.getQuestionCollectService().queryBuilder()
                            .where(QuestionCollectModelDao.Properties.Class_id.eq(classId))
                            .where(QuestionCollectModelDao.Properties.Course_id.eq(courseId))
                            .where(QuestionCollectModelDao.Properties.Press_id.eq(-1))
                            .where(QuestionCollectModelDao.Properties.Book_id.eq(-1))
                            .where(QuestionCollectModelDao.Properties.Module_id.eq(moduleId))
                            .where(QuestionCollectModelDao.Properties.Ketang_uuid.eq(wjdcId))
                            .where(QuestionCollectModelDao.Properties.Create_time.eq("1")).build().list();

                    // Empty collections, empty answers or a survey without questions end the
                    // stream with an error; its message is shown as a toast by both subscribers.
                    if (hasNoReport()) {
                        emitter.onError(new Throwable("暂无分析报告"));
                    }
                    emitter.onNext("success");
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).compose(this.bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Reads the file through a streaming JsonReader into the shared Gson. Any failure, such as a
     * missing file or bad JSON, is printed and yields null, which hasNoReport then treats as no
     * report.
     */
    public WjdcDownloadModel parseWjdcFile(String path) {
        WjdcDownloadModel model = null;
        InputStream inputStream;
        JsonReader jsonReader;
        try {
            inputStream = new FileInputStream(new File(path));
            jsonReader = new JsonReader(new InputStreamReader(inputStream));
            model = Utils.getGson().fromJson(jsonReader, WjdcDownloadModel.class);
            inputStream.close();
            jsonReader.close();
        } catch (Exception e) {
            e.printStackTrace();
            model = null;
        }
        return model;
    }

    /**
     * Counts distinct sequence numbers among the answers, so a student who answered several
     * questions counts once. It is recomputed on each call: twice for the summary and once per
     * question in buildQuestionList.
     */
    private int countAttendees() {
        List<String> nos = new ArrayList<>();
        for (int i = 0; i < answers.size(); i++) {
            if (!nos.contains(answers.get(i).getSequence_no())) {
                nos.add(answers.get(i).getSequence_no());
            }
        }
        return nos.size();
    }

    /**
     * First collects the roster sequence numbers for which isAbsent holds. Then it resolves each
     * one to a name through AnswerStatistics against the roster, keeping roster order.
     */
    private List<WjdcHtmlModel.AbsentNameBean> buildAbsentList() {
        List<WjdcHtmlModel.AbsentNameBean> nameBeans = new ArrayList<>();
        List<String> sequence_nos = new ArrayList<>();

        for (int i = 0; i < students.size(); i++) {
            if (isAbsent(students.get(i).getSequence_no())) {
                sequence_nos.add(students.get(i).getSequence_no());
            }
        }
        for (int i = 0; i < sequence_nos.size(); i++) {
            WjdcHtmlModel.AbsentNameBean absentNameBean = new WjdcHtmlModel.AbsentNameBean();
            absentNameBean.setName(AnswerStatistics.getInstance().getStudentName(students, sequence_nos.get(i)));
            nameBeans.add(absentNameBean);
        }

        return nameBeans;
    }

    // A student counts as absent when there are answers but none from this student.
    private boolean isAbsent(String study_no) {
        // Rebuilds the distinct answered set on every call, so buildAbsentList repeats this work
        // once per roster student.
        List<String> study_nos = new ArrayList<>();
        for (int i = 0; i < answers.size(); i++) {
            if (!study_nos.contains(answers.get(i).getSequence_no())) {
                study_nos.add(answers.get(i).getSequence_no());
            }
        }

        // With no answers every student counts as present; hasNoReport already stops that case
        // before the summary is built.
        return study_nos != null && !study_nos.isEmpty() && !study_nos.contains(study_no);
    }

    /**
     * One entry per collected question, in query order. The number comes from the collection row;
     * content and type come from the survey question whose id, as text, equals the row's uuid;
     * option tallies come from buildSelectList.
     */
    private List<WjdcHtmlModel.QuestionBean> buildQuestionList() {
        List<WjdcHtmlModel.QuestionBean> questionBeans = new ArrayList<>();
        for (QuestionCollectModel model : collections) {
            WjdcHtmlModel.QuestionBean questionBean = new WjdcHtmlModel.QuestionBean();
            questionBean.setNumber(model.getNumber());
            WjdcDownloadModel.QuestionEntity question = findQuestion(model.getUuid());
            questionBean.setContent(question.getContent());
            questionBean.setType(question.getType());
            // The question's options value is used as the number of choices, one per letter from
            // Flags.letters.
            questionBean.setSelect(buildSelectList(question.getOptions(), countAttendees(), question.getId()));

            questionBeans.add(questionBean);
        }

        return questionBeans;
    }

    /**
     * Works in two passes. The first sums the answer counts of every option letter for this
     * question; the second builds each option's entry against that sum. Example: three options
     * counted 4, 2 and 1 give a total of 7, and each SelectBean is built with 7 as its base.
     * Flags.letters must hold at least option_nums entries.
     */
    private List<WjdcHtmlModel.QuestionBean.SelectBean> buildSelectList(int option_nums, int attend_nums, int subject_id) {
        List<WjdcHtmlModel.QuestionBean.SelectBean> selectBeans = new ArrayList<>();
        int total = 0;
        for (int i = 0; i < option_nums; i++) {
            String key = Flags.letters[i];
            total += AnswerStatistics.getInstance().countOptionAnswers(answers, key, subject_id);
        }

        for (int i = 0; i < option_nums; i++) {
            String key = Flags.letters[i];
            WjdcHtmlModel.QuestionBean.SelectBean selectBean = AnswerStatistics.getInstance().buildSelectOption(answers, key, total, subject_id);
            selectBeans.add(selectBean);
        }

        return selectBeans;
    }

    /**
     * Returns the first question whose numeric id, turned into text, equals uuid, or null when
     * none matches.
     */
    private WjdcDownloadModel.QuestionEntity findQuestion(String uuid) {
        WjdcDownloadModel.QuestionEntity questionEntity = null;
        for (WjdcDownloadModel.QuestionEntity model : wjdcModel.getQuestion()) {
            if (String.valueOf(model.getId()).equals(uuid)) {
                questionEntity = model;
                break;
            }
        }

        return questionEntity;
    }

    private void showCollectNames(List<CollectNameModel> names) {
        // The adapter is created on the first call with this list. Later calls only ask the
        // existing adapter to refresh, so it keeps the list it was created with.
        if (tongjiLayout.getAdapter() != null) {
            tongjiLayout.getAdapter().notifyDataChanged();
        } else {
            tongjiLayout.setAdapter(new TagAdapter<CollectNameModel>(names) {
                @Override
                public View getView(FlowLayout parent, int position, CollectNameModel collectNameModel) {
                    // Inflated with tongjiLayout as parent but not attached, so the item layout's
                    // parameters apply and the flow layout adds the view itself.
                    TextView tv = (TextView) LayoutInflater.from(WjdcAnalysisActivity.this)
                            .inflate(R.layout.item_collect_name, tongjiLayout, false);
                    tv.setText(collectNameModel.getName());
                    // Students who answered get the _ff3b30 background with _ffffff text; all
                    // others get the _f9f9f9 and _4a4a4a pair.
                    if (collectNameModel.isCollected()) {
                        tv.setBackgroundColor(ContextCompat.getColor(WjdcAnalysisActivity.this, R.color._ff3b30));
                        tv.setTextColor(ContextCompat.getColor(WjdcAnalysisActivity.this, R.color._ffffff));
                    } else {
                        tv.setBackgroundColor(ContextCompat.getColor(WjdcAnalysisActivity.this, R.color._f9f9f9));
                        tv.setTextColor(ContextCompat.getColor(WjdcAnalysisActivity.this, R.color._4a4a4a));
                    }

                    return tv;
                }
            });
        }
    }

    // True when there is nothing to build a report from.
    private boolean hasNoReport() {
        if (collections == null || collections.isEmpty()) {
            return true;
        } else if (answers == null || answers.isEmpty()) {
            return true;
        } else if (wjdcModel == null || wjdcModel.getQuestion() == null || wjdcModel.getQuestion().isEmpty()) {
            return true;
        } else {
            // Counts answers whose Right is not 2; if that count is zero there is nothing to
            // report.
            int nullAnswers = 0;
            for (int i = 0; i < answers.size(); i++) {
                if (answers.get(i).getRight() != 2) {
                    nullAnswers += 1;
                }
            }
            if (nullAnswers == 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the report web view before the base class's teardown runs.
        analysisWebView.release();
        super.onDestroy();
    }
}
