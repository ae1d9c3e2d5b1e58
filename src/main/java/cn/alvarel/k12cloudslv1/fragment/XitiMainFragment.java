/*
 * Loads practice and exam resource rows for one class and course from the local database, reads
 * each row's JSON explanation file into a model, and then fills the left and right panes with
 * child fragments. loadResources chains two steps on an IO thread. The practice query and parse
 * emit "LIANXI", then flatMap runs the exam query and parse and emits "KAOSHI". Completion on the
 * main thread hides the progress dialog and calls showChildFragments. The results live in static
 * lists that XitiRightFragment reads in its onCreate, so they are set before the child fragments
 * are created and cleared again in onDestroy.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import cn.alvarel.k12cloudslv1.BaseFragment;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.kaoshiresource.KaoShiResourceModel;
import cn.alvarel.k12cloudslv1.db.kaoshiresource.KaoShiResourceModelDao;
import cn.alvarel.k12cloudslv1.db.lianxiresource.LianXiResourceModel;
import cn.alvarel.k12cloudslv1.db.lianxiresource.LianXiResourceModelDao;
import cn.alvarel.k12cloudslv1.response.KaoShiExplainModel;
import cn.alvarel.k12cloudslv1.response.LianXiExplainModel;
import cn.alvarel.k12cloudslv1.utils.ExplainDataSaver;
import cn.alvarel.k12cloudslv1.utils.ResourceKeys;
import cn.alvarel.k12cloudslv1.utils.Utils;

import com.google.gson.stream.JsonReader;
import com.trello.rxlifecycle2.android.FragmentEvent;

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
import java.util.List;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.activity_xiti_jiang_jie)
public class XitiMainFragment extends BaseFragment {

    /**
     * Ids read from the arguments in onCreate; classId and courseId filter both queries, and
     * classId with moduleId goes to ExplainDataSaver.loadStudents.
     */
    private int classId;
    private int courseId;
    private int moduleId;

    /**
     * Static so the child fragments can read the loaded rows without passing them through
     * arguments; assigned on the IO thread during loading and set back to null in onDestroy.
     */
    public static List<LianXiResourceModel> lianxiResourceList;
    public static List<KaoShiResourceModel> kaoshiResourceList;
    /**
     * Set to the content of the first practice row when practice parsing finds at least one row;
     * left unchanged when the list is null or empty.
     */
    public static String currentTitle; // 当前标题

    /**
     * Returns the XitiMainFragment_ subclass, which supplies the layout; the keys here must match
     * the ones read in onCreate, and "xueke_name" is stored but not read there.
     */
    public static XitiMainFragment_ newInstance(String courseName, int classId, int courseId, int moduleId) {
        Bundle args = new Bundle();
        XitiMainFragment_ fragment = new XitiMainFragment_();
        args.putString("xueke_name", courseName);
        args.putInt("class_id", classId);
        args.putInt("course_id", courseId);
        args.putInt("module_id", moduleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A key missing from the arguments reads as 0.
        classId = getArguments().getInt("class_id");
        courseId = getArguments().getInt("course_id");
        moduleId = getArguments().getInt("module_id");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Student data is loaded before the resource chain starts; loadResources then shows a
        // progress dialog until both steps finish or one fails.
        ExplainDataSaver.loadStudents(classId, moduleId);
        loadResources();
    }

    /**
     * 加载练习和考试资源及其解析数据
     */
    private void loadResources() {
        showProgress("", "请稍后...");
        // Runs on the IO scheduler set below, so the database queries and file reads stay off the
        // main thread; bindUntilEvent(DESTROY) disposes the chain when this fragment is destroyed.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    // Keeps rows whose Json column, the path of the explanation file, is non-empty
                    // and that match this class and the normalized course value.
                    lianxiResourceList = DbUtil.getLianxiResourceService().queryBuilder()
                            .where(LianXiResourceModelDao.Properties.Json.notEq(""))
                            .where(LianXiResourceModelDao.Properties.Class_id.eq(classId))
                            .where(LianXiResourceModelDao.Properties.Course_id.eq(ResourceKeys.normalizeGradeText(courseId)))
                            .build().list();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(new Exception(e.getMessage()));
                    return;
                } finally {
                    try {
                        // A parse failure is only logged, so the chain still goes on to the exam
                        // step.
                        parseLianxiResources();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    emitter.onNext("LIANXI");
                    emitter.onComplete();
                }
            }
        }).flatMap(new Function() {
            // Each value from the practice step starts the exam step; loadKaoshi ignores the step
            // name it is given.
            @Override
            public Object apply(Object s) throws Exception {
                return loadKaoshi((String) s);
            }

            public ObservableSource<String> loadKaoshi(String step) {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        try {
                            // Same filter as the practice query, run against the exam table.
                            kaoshiResourceList = DbUtil.getKaoShiResourceService().queryBuilder()
                                    .where(KaoShiResourceModelDao.Properties.Json.notEq(""))
                                    .where(KaoShiResourceModelDao.Properties.Class_id.eq(classId))
                                    .where(KaoShiResourceModelDao.Properties.Course_id.eq(ResourceKeys.normalizeGradeText(courseId)))
                                    .build().list();
                        } catch (Exception e) {
                            e.printStackTrace();
                            emitter.onError(new Exception(e.getMessage()));
                            return;
                        } finally {
                            try {
                                parseKaoshiResources();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            emitter.onNext("KAOSHI");
                            emitter.onComplete();
                        }
                    }
                });
            }
        }).compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String value) {
                        handleStep(value);
                    }

                    public void handleStep(String step) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error from either query ends the chain here, so the child fragments
                        // are not shown.
                        dismissProgressDialog();
                        showToast(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // Reached on the main thread after both steps complete; the child
                        // fragments are created only here, after both queries have run.
                        dismissProgressDialog();
                        showChildFragments();
                    }
                });
    }

    /**
     * 解析练习题解析数据
     */
    private void parseLianxiResources() {
        // Nothing to do on a null or empty list; otherwise each row whose file parses gets its
        // model attached, and rows that fail get none set here.
        if (lianxiResourceList == null || lianxiResourceList.size() == 0)
            return;
        currentTitle = lianxiResourceList.get(0).getContent();
        for (LianXiResourceModel xxlKeSiSheModel : lianxiResourceList) {
            LianXiExplainModel model = parseLianxiExplain(xxlKeSiSheModel.getJson());
            if (model != null) {
                xxlKeSiSheModel.setExplainModel(model);
            }
        }
    }

    /**
     * Opens the file at jsonPath and maps it with the shared Gson instance; any failure, such as a
     * missing file or malformed JSON, is logged and yields null.
     */
    public LianXiExplainModel parseLianxiExplain(String jsonPath) {
        LianXiExplainModel model = null;
        try {
            InputStream is = new FileInputStream(new File(jsonPath));
            JsonReader reader = new JsonReader(new InputStreamReader(is));
            model = Utils.getGson().fromJson(reader, LianXiExplainModel.class);
            is.close();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;

    }

    /**
     * Same as parseLianxiExplain but for the exam explanation type.
     */
    public KaoShiExplainModel parseKaoshiExplain(String jsonPath) {
        KaoShiExplainModel model = null;
        try {
            InputStream is = new FileInputStream(new File(jsonPath));
            JsonReader reader = new JsonReader(new InputStreamReader(is));
            model = Utils.getGson().fromJson(reader, KaoShiExplainModel.class);
            is.close();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * For each exam row whose file parses, rewrites optional items and context titles, totals each
     * big question's score, and then attaches the model to the row.
     */
    private void parseKaoshiResources() {
        if (kaoshiResourceList == null || kaoshiResourceList.size() == 0)
            return;
        for (KaoShiResourceModel xxlKeSiSheModel : kaoshiResourceList) {
            KaoShiExplainModel model = parseKaoshiExplain(xxlKeSiSheModel.getJson());
            if (model != null) {
                // 循环出选做题和总分数
                List<KaoShiExplainModel.DataEntity.QuestionListEntity> questionListEntities = model.getData().getQuestion_list();
                // The outer loop walks big questions and the inner loop their small items, so the
                // score below restarts at 0 for each big question.
                for (KaoShiExplainModel.DataEntity.QuestionListEntity questionListEntity : questionListEntities) { // 大题
                    List<KaoShiExplainModel.DataEntity.QuestionListEntity.ItemListEntity> t = questionListEntity.getItem_list();
                    float score = 0f;
                    for (KaoShiExplainModel.DataEntity.QuestionListEntity.ItemListEntity itemListEntity : t) { // 小题
                        // Only optional items with at least one sub-question are rewritten: the
                        // title becomes a header plus each sub-question's number and title, and
                        // the parse joins each number with its explanation.
                        if (itemListEntity.getOptional() == 1 && itemListEntity.getOptional_sub() != null && itemListEntity.getOptional_sub().size() != 0) {
                            // With 3 sub-questions and optional_num 2 the header reads "选做题
                            // (3选2)<br/>", followed by each number and title on its own line.
                            StringBuffer stringBuffer = new StringBuffer("选做题" + " (" + itemListEntity.getOptional_sub().size() + "选" + itemListEntity.getOptional_num() + ")<br/>");
                            StringBuffer stringBuffer2 = new StringBuffer();
                            for (int i = 0; i < itemListEntity.getOptional_sub().size(); i++) {
                                stringBuffer.append(itemListEntity.getOptional_sub().get(i).getNumber()).append("<br/>" + itemListEntity.getOptional_sub().get(i).getTitle()).append("<br/>");
                                stringBuffer2.append("<br/>").append(itemListEntity.getOptional_sub().get(i).getNumber()).append("<br/>" + itemListEntity.getOptional_sub().get(i).getParse());
                            }
                            itemListEntity.setTitle(stringBuffer.toString());
                            itemListEntity.setParse(stringBuffer2.toString());
                            // An empty score stays as is.
                            itemListEntity.setScore(TextUtils.isEmpty(itemListEntity.getScore()) ? itemListEntity.getScore() : String.valueOf(Float.parseFloat(itemListEntity.getScore()) * itemListEntity.getOptional_num()));
                        }
                        // If the item's context id matches a context, that passage is put before
                        // the question in the title.
                        String contextContent = findContextContent(model.getData().getContexts(), itemListEntity.getContextId());
                        if (!TextUtils.isEmpty(contextContent)) {
                            itemListEntity.setTitle(contextContent + "<br/>" + itemListEntity.getTitle());
                        }
                        // Example: an optional item with score "5" and optional_num 2 was set to
                        // "10.0" above and adds 10.0 here; an item with an empty score adds 0.
                        score += TextUtils.isEmpty(itemListEntity.getScore()) ? 0 : Float.parseFloat(itemListEntity.getScore());
                    }
                    // Stores the summed float as text, so 10.0 plus 4.0 becomes "14.0".
                    questionListEntity.setScore(score + "");
                }
                xxlKeSiSheModel.setExplainModel(model);
            }
        }
    }

    /**
     * Linear search that returns the first context with a matching id; a null or empty list, or no
     * match, gives "", which the caller treats as no context.
     */
    private String findContextContent(List<KaoShiExplainModel.DataEntity.ContextsEntity> contexts, int contextId) {
        if (contexts == null || contexts.size() == 0)
            return "";
        for (KaoShiExplainModel.DataEntity.ContextsEntity entity : contexts) {
            if (contextId == entity.getContextId()) {
                return entity.getContent();
            }
        }
        return "";
    }


    /**
     * XitiLeftFragment gets the class and course ids, while XitiRightFragment takes no arguments
     * and reads the static lists.
     */
    void showChildFragments() {
        replaceFragment(R.id.left_fragment, XitiLeftFragment
                .newInstance(classId, courseId));
        replaceFragment(R.id.right_fragment, XitiRightFragment
                .newInstance());
    }

    /**
     * Uses the activity's fragment manager, so containerViewId is looked up in the activity's view
     * hierarchy; commit schedules the change instead of running it at once.
     */
    public void replaceFragment(@IdRes int containerViewId, BaseFragment fragment) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(containerViewId, fragment);
        ft.commit();
    }

    @Override
    public void onDestroy() {
        // Clears the shared lists; fragments that copied the references earlier still hold them.
        kaoshiResourceList = null;
        lianxiResourceList = null;
        super.onDestroy();
    }
}
