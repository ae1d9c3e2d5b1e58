/*
 * Shows a read-only preview of the questions in one stored question package. initViews reads a
 * title and lookup ids from the intent and calls loadQuestions. On an io thread, loadQuestions
 * fetches the package record, parses its JSON list of parent entries and keeps those whose id
 * equals periodId. It then reads each kept entry's question files through buildQuestionObservable.
 * Results are appended to the shared questions list on the main thread, and on completion
 * showQuestions builds or refreshes the adapter that reads that same list. Any failure dismisses
 * the dialog and shows one toast.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.questionpackage.QuestionPackageModel;
import cn.alvarel.k12cloudslv1.response.KaoShiInfoModel;
import cn.alvarel.k12cloudslv1.response.QuestionJsonModel;
import cn.alvarel.k12cloudslv1.response.QuestionPackageJsonPathModel;
import cn.alvarel.k12cloudslv1.response.QuestionPackageJsonPathParentModel;
import cn.alvarel.k12cloudslv1.utils.HtmlImageGetter;
import cn.alvarel.k12cloudslv1.utils.ResourceKeys;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.widget.IconTextView;

import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_qpreview)
public class QPreviewActivity extends BaseActivity {
    @ViewById(R.id.normal_topbar_back)
    IconTextView backButton;

    @ViewById(R.id.normal_topbar_title)
    TextView titleView;

    @ViewById(R.id.preview_q)
    RecyclerView previewList;

    /**
     * Created on the first showQuestions call and then kept. Later calls only notify it that the
     * data changed.
     */
    private BaseAdapter adapter;
    /**
     * Filled by the subscriber's onNext and read by the adapter at every bind. It is created in
     * the constructor, so it is never null.
     */
    private List<QuestionJsonModel.QuestionsBean> questions;
    /**
     * courseId, bottomId and courseStandardId form the package lookup key, while periodId selects
     * which parent entries are shown.
     */
    private int bottomId;
    private int courseStandardId;
    private int periodId;
    private String courseId;

    public QPreviewActivity() {
        questions = new ArrayList<>();
    }

    @AfterViews
    void initViews() {
        // The activity must be started with extras, because getExtras() is dereferenced directly.
        // When keys are missing, title defaults to empty text, the int ids to 0 and course_id to
        // null.
        String title = getIntent().getExtras().getString("title", "");
        bottomId = getIntent().getExtras().getInt("mBottomId");
        courseStandardId = getIntent().getExtras().getInt("course_standard_id");
        periodId = getIntent().getExtras().getInt("id");
        courseId = getIntent().getExtras().getString("course_id");

        titleView.setText(title);

        backButton.setClickable(true);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QPreviewActivity.this.onBackPressed();
            }
        });

        loadQuestions();
    }

    private void loadQuestions() {
        // The dialog is dismissed only in onError or onComplete, so every path of the chain must
        // end in one of those two calls.
        showWaitingDialog();
        Observable.create(new ObservableOnSubscribe<List<QuestionPackageJsonPathParentModel>>() {
            @Override
            public void subscribe(ObservableEmitter<List<QuestionPackageJsonPathParentModel>> e) {
                try {
                    // String.valueOf turns a null courseId into the text "null", so a missing
                    // course_id still produces a key rather than an exception here.
                    QuestionPackageModel questionPackageModel = DbUtil.getQuestionPackageService().query(ResourceKeys.questionPackageModuleId(String.valueOf(courseId), bottomId, courseStandardId));
                    // A missing record or an empty path field ends the chain with an error before
                    // any parsing is attempted.
                    if (questionPackageModel == null || TextUtils.isEmpty(questionPackageModel.getJsonpath())) {
                        e.onError(new Exception("发生错误"));
                        return;
                    }
                    Type type = new TypeToken<List<QuestionPackageJsonPathParentModel>>() {
                    }.getType();
                    // The path field holds a JSON array of parent entries. Each entry is later
                    // read for its id, title and list of question file entries.
                    List<QuestionPackageJsonPathParentModel> packageJsonPathParentModelList = Utils.getGson().fromJson(questionPackageModel.getJsonpath(), type);
                    if (packageJsonPathParentModelList == null || packageJsonPathParentModelList.isEmpty()) {
                        e.onError(new Exception("发生错误"));
                        return;
                    }
                    e.onNext(packageJsonPathParentModelList);
                    e.onComplete();
                } catch (Exception ex) {
                    e.onError(new Exception("发生错误"));
                }
            }
        }).flatMap(new Function<List<QuestionPackageJsonPathParentModel>, Observable<QuestionPackageJsonPathParentModel>>() {
            @Override
            public Observable<QuestionPackageJsonPathParentModel> apply(List<QuestionPackageJsonPathParentModel> questionPackageJsonPathParentModels) throws Exception {
                // Splits the list into single items so the next step can test each parent's id on
                // its own.
                return Observable.fromIterable(questionPackageJsonPathParentModels);
            }
        }).filter(new Predicate<QuestionPackageJsonPathParentModel>() {
            @Override
            public boolean test(QuestionPackageJsonPathParentModel questionPackageJsonPathParentModel) throws Exception {
                // If no parent matches periodId, the stream completes without items, onComplete
                // still runs, and an empty list is shown.
                return questionPackageJsonPathParentModel.getId() == periodId;
            }
        }).flatMap(new Function<QuestionPackageJsonPathParentModel, Observable<QuestionJsonModel>>() {
            @Override
            public Observable<QuestionJsonModel> apply(QuestionPackageJsonPathParentModel questionPackageJsonPathParentModel) throws Exception {
                // Each matching parent becomes its own inner stream and flatMap merges their
                // results. An error from any one of them ends the whole chain, and questions
                // already collected are not shown.
                return buildQuestionObservable(questionPackageJsonPathParentModel);
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<QuestionJsonModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(QuestionJsonModel questionJsonModel) {
                        // A null or empty result is skipped rather than treated as an error.
                        if (questionJsonModel == null || questionJsonModel.getQuestions() == null || questionJsonModel.getQuestions().isEmpty()) {
                            return;
                        }
                        // Questions from several matching parents are appended in the order in
                        // which flatMap emits the parent results.
                        questions.addAll(questionJsonModel.getQuestions());
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        showToast(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        dismissProgressDialog();
                        // Called once, after every parent has finished. Only here does the list
                        // appear or refresh.
                        showQuestions();
                    }
                });
    }

    /**
     * Reads every question file listed under one parent into a single QuestionJsonModel, which
     * carries the parent's id and title, and emits it once. A parent with no list, or any failed
     * file read or parse, errors with the fixed message instead.
     */
    private Observable<QuestionJsonModel> buildQuestionObservable(final QuestionPackageJsonPathParentModel parentModel) {
        return Observable.create(new ObservableOnSubscribe<QuestionJsonModel>() {
            @Override
            public void subscribe(ObservableEmitter<QuestionJsonModel> e) {
                try {
                    if (parentModel == null || parentModel.getLists() == null || parentModel.getLists().isEmpty()) {
                        e.onError(new Exception("发生错误"));
                        return;
                    }
                    QuestionJsonModel mQuestionJsonModel = new QuestionJsonModel();
                    mQuestionJsonModel.setPeriod_id(parentModel.getId());
                    mQuestionJsonModel.setTitle(parentModel.getTitle());
                    List<QuestionJsonModel.QuestionsBean> mQuestions = new ArrayList<>();
                    // Numbering restarts at 1 for each parent and follows list order. For example,
                    // a parent with three file entries yields numbers 1, 2 and 3.
                    int number = 1;
                    Iterator<QuestionPackageJsonPathModel> mQuestionPackageJsonPathModelIterator = parentModel.getLists().iterator();
                    while (mQuestionPackageJsonPathModelIterator.hasNext()) {
                        QuestionPackageJsonPathModel mQuestionPackageJsonPathModel = mQuestionPackageJsonPathModelIterator.next();
                        QuestionJsonModel.QuestionsBean mQuestion = new QuestionJsonModel.QuestionsBean();
                        InputStream inputStream = null;
                        JsonReader jsonReader = null;
                        // Each entry's key is opened directly as a file path on the device.
                        inputStream = new FileInputStream(new File(mQuestionPackageJsonPathModel.getKey()));
                        jsonReader = new JsonReader(new InputStreamReader(inputStream));
                        KaoShiInfoModel qJsonModel = Utils.getGson().fromJson(jsonReader, KaoShiInfoModel.class);
                        mQuestion.setUuid(mQuestionPackageJsonPathModel.getUuid());
                        mQuestion.setType(qJsonModel.getType());
                        mQuestion.setAnswer(qJsonModel.getAnswer());
                        mQuestion.setOptions(qJsonModel.getOptions());
                        mQuestion.setNumber(number++);
                        mQuestion.setParse(qJsonModel.getParse());
                        // Rate is set to empty text, and the adapter hides the rate row in any
                        // case.
                        mQuestion.setRate("");
                        // The title is HTML built from whichever of pid_title, pid_title_key,
                        // title and title_key are non-empty. Every part except title_key is
                        // followed by <br/>. With only pid_title P and title T present, the result
                        // is P<br/>T<br/>; with only title T and title_key K, it is T<br/>K.
                        StringBuffer title = new StringBuffer();
                        if (!TextUtils.isEmpty(qJsonModel.getPid_title())) {
                            title.append(qJsonModel.getPid_title()).append("<br/>");
                        }
                        if (!TextUtils.isEmpty(qJsonModel.getPid_title_key())) {
                            title.append(qJsonModel.getPid_title_key()).append("<br/>");
                        }
                        if (!TextUtils.isEmpty(qJsonModel.getTitle())) {
                            title.append(qJsonModel.getTitle()).append("<br/>");
                        }
                        if (!TextUtils.isEmpty(qJsonModel.getTitle_key())) {
                            title.append(qJsonModel.getTitle_key());
                        }
                        mQuestion.setTitle(title.toString());
                        mQuestions.add(mQuestion);
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (jsonReader != null) {
                            jsonReader.close();
                        }
                    }
                    mQuestionJsonModel.setQuestions(mQuestions);
                    e.onNext(mQuestionJsonModel);
                    e.onComplete();
                } catch (Exception ex) {
                    e.onError(new Exception("发生错误"));
                }
            }
        });
    }

    /**
     * The first call builds the adapter and attaches it with a vertical LinearLayoutManager. Later
     * calls only refresh it, because the adapter reads questions directly.
     */
    private void showQuestions() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            return;
        }
        adapter = new BaseAdapter() {
            @Override
            public void onBindItem(BaseViewHolder holder, int position) {
                // Marks the holder as not recyclable, so RecyclerView does not reuse this row's
                // view for another position.
                holder.setIsRecyclable(false);
                ((ImageButton) holder.findView(R.id.checkButton)).setVisibility(View.GONE);
                // The check button and the rate row are hidden, leaving only the number and the
                // content visible in each row.
                final LinearLayout ll_rate = (LinearLayout) holder.findView(R.id.ll_rate);
                final TextView tvRate = (TextView) holder.findView(R.id.tvRate);
                ll_rate.setVisibility(View.GONE);
                tvRate.setVisibility(View.GONE);

                final TextView contentTextView = (TextView) holder.findView(R.id.tvContent);
                // The title is rendered as HTML. The HtmlImageGetter, given this TextView and the
                // activity, serves as the image getter for any img tags in it.
                contentTextView.setText(Html.fromHtml(questions.get(position).getTitle(), new HtmlImageGetter(contentTextView, QPreviewActivity.this), null));

                // The shown number is position plus one, so position 0 shows 1、. Because it
                // ignores the per-parent number stored in the model, numbering runs on across
                // parents.
                holder.setText(R.id.tvNum, (position + 1) + "、")
                        .setText(R.id.tvRate, "");

            }

            @Override
            public int getViewType(int type) {
                // Every row uses the same item layout, whatever its type.
                return R.layout.item_ketang_left_layout;
            }

            @Override
            public boolean isClickEnabled() {
                return true;
            }

            @Override
            public int getItemCount() {
                // Reads the shared list's current size, so notifyDataSetChanged picks up
                // everything added since the last bind.
                return questions.size();
            }
        };
        previewList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        previewList.setAdapter(adapter);
    }
}
