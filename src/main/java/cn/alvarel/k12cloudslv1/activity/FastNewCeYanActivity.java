/*
 * Screen for building a quiz from big questions and their groups of small questions, arranged in a
 * draggable view, then turning that arrangement into JSON for the next screen. The drag view
 * reports question count and total score through the CountScoreListener callbacks. These update
 * the counter text and decide whether leaving needs confirmation. submitTopics reads the
 * arrangement and checks its shape and limits, showing a toast for the first rule that fails. It
 * then groups items under their big-question headers and opens the web view screen with type 2. An
 * RxBus "exit" event closes the screen, and the subscription is released in onDestroy.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.jiang.com.library.OkHttpTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.response.FastCeYanTiXingModel;
import cn.alvarel.k12cloudslv1.response.FastnewCeYanParentModel;
import cn.alvarel.k12cloudslv1.utils.RxBus;
import cn.alvarel.k12cloudslv1.widget.fast.CeYanDragViewGroup;
import cn.alvarel.k12cloudslv1.widget.fast.RecyclerViewHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 自建测验
 */
@EActivity(R.layout.activity_fast_new_ceyan)
public class FastNewCeYanActivity extends BaseActivity implements RecyclerViewHelper.CountScoreListener {

    @ViewById(R.id.fast_new_ceyan_view)
    CeYanDragViewGroup dragView;
    @ViewById(R.id.fast_timu_count)
    TextView countView;
    @ViewById(R.id.fast_new_next)
    TextView nextButton;
    @ViewById(R.id.fast_new_cancel)
    TextView cancelButton;
    @ViewById(R.id.fast_new_ceyan_refresh)
    TextView refreshButton;
    /**
     * Changed only through onCountChanged. While it is zero, confirmExit closes without asking.
     */
    private int questionCount = 0;
    private int totalScore = 0;
    /**
     * Kept so onDestroy can dispose the bus subscription once the screen is gone.
     */
    private Disposable subscription;

    @AfterViews
    protected void setupViews() {

        // An optional serialized list pre-fills the drag view at the end of setup.
        if (getIntent().hasExtra("data")) {
            topics = (List<FastCeYanTiXingModel>) getIntent().getSerializableExtra("data");
        }
        cancelButton.setClickable(true);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
        nextButton.setClickable(true);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitTopics();
            }
        });

        countView.setText("共" + questionCount + "题");

        dragView.setCountScoreListener(this);

        refreshButton.setClickable(true);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Question numbers are refreshed only on demand here; a long press explains when
                // this is needed.
                dragView.refreshTopicNumbers();
            }
        });
        refreshButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showRefreshHint();
                return true;
            }
        });

        // Replaces the count-only text set above so the total score is shown as well.
        updateCountText();

        subscription = RxBus.subscribe(new Consumer<String[]>() {
            @Override
            public void accept(String[] args) {
                onEvent(args);
            }

            public void onEvent(String[] args) {
                // Only events whose first element is "exit" have any effect.
                if ("exit".equals(args[0])) {
                    finish();
                }
            }
        });

        //设置数据
        if (topics != null && topics.size() > 0) {
            dragView.setTopicList(topics);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    private void showRefreshHint() {
        new AlertDialog.Builder(FastNewCeYanActivity.this)
                .setMessage("如果对大题排序可能会涉及到题号无法及时刷新，可通过右上角\"刷新题号\"按钮手动刷新")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).create().show();
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    private void submitTopics() {
        List<FastCeYanTiXingModel> models = dragView.getTopicStructure();

        if (models == null || models.size() == 0) {
            showToast("请先设置题目");
        } else if ((models.size() == 1) || (models.size() == 2 && models.get(1).getType() == 4)) {
            showToast("请先设置题目");
        } else if (models.size() > 11) {
            showToast("最多可自建10道大题");
        } else {
            List<FastCeYanTiXingModel> modelList = new ArrayList<>();
            // Builds an interleaved list: element 0 first, then for each later element a type-5
            // marker carrying its big-question title, followed by the element itself. E.g. [head,
            // A, B] becomes [head, markA, A, markB, B].
            modelList.add(models.get(0));
            for (int i = 1; i < models.size(); i++) {
                //标示区分大题和小题（线段）
                modelList.add(new FastCeYanTiXingModel(5, 0, 0, models.get(i).getDatiTitle()));
                //添加question
                modelList.add(models.get(i));
            }

            // Counts every type-5 entry, both the inserted markers and any elements that are type
            // 5 themselves.
            int bigSpaceCount = 0;
            for (int i = 0; i < modelList.size(); i++) {
                if (modelList.get(i).getType() == 5) bigSpaceCount++;
            }
            if (bigSpaceCount == 0) {
                showToast("不能没有大题");
            } else if (modelList.get(1).getType() != 5) {
                showToast("第一条必须是大题");
            } else if (modelList.get(modelList.size() - 1).getType() != 5) {
                boolean bigSpaceFirst = false;
                for (int i = 1; i < modelList.size() - 1; i += 2) {
                    if (modelList.get(i).getType() == 5 && modelList.get(i + 1).getType() == 5) {
                        bigSpaceFirst = true;
                        showToast("有大题未设置小题");
                        dragView.scrollToItem(i);
                        break;
                    }
                }
                if (!bigSpaceFirst) {
                    if (bigSpaceCount > 20) {
                        showToast("大题最多添加20个");
                    } else {
                        // Blank big-question titles become a single space before export.
                        for (int i = 0; i < modelList.size(); i++) {
                            if (modelList.get(i).getType() == 5 && TextUtils.isEmpty(modelList.get(i).getDatiTitle())) {
                                modelList.get(i).setDatiTitle(" ");
                            }
                        }
                        int subjectiveQuestion = 0;
                        int objectiveQuestion = 0;
                        // Types 0 and 1 add their count to the objective total, and type 2 adds to
                        // the subjective one. Each total is capped at 100 on its own, e.g. type-0
                        // counts of 60 and 50 give 110 and fail.
                        for (int i = 0; i < modelList.size(); i++) {
                            if (modelList.get(i).getType() == 1 || modelList.get(i).getType() == 0) {
                                objectiveQuestion += modelList.get(i).getCount();
                            } else if (modelList.get(i).getType() == 2) {
                                subjectiveQuestion += modelList.get(i).getCount();
                            }
                        }
                        if (objectiveQuestion > 100) {
                            showToast("客观题不能超过100 题");
                        } else if (subjectiveQuestion > 100) {
                            showToast("主观题不能超过100 题");
                        } else {
                            FastnewCeYanParentModel fastnewCeYanParentModel = new FastnewCeYanParentModel();
                            fastnewCeYanParentModel.setTitle(dragView.getSubjectTitle());

                            List<FastnewCeYanParentModel.FastNewTiMuParentModel> shiti = new ArrayList<>();
                            fastnewCeYanParentModel.setList(shiti);

                            FastnewCeYanParentModel.FastNewTiMuParentModel tiMuParentModel = null;
                            List<FastnewCeYanParentModel.FastNewTiMuModel> timuList = null;
                            FastnewCeYanParentModel.FastNewTiMuModel timuModel = null;

                            // Each type-5 entry opens a new group named by its title. The inner
                            // loop adds the following entries of types 0, 1 and 2 until the next
                            // type-5 entry and skips other types. When the outer loop later
                            // reaches those non-marker entries, it does nothing with them.
                            for (int i = 1; i < modelList.size(); i++) {
                                FastCeYanTiXingModel model = modelList.get(i);
                                if (model.getType() == 5) {
                                    tiMuParentModel = new FastnewCeYanParentModel.FastNewTiMuParentModel(modelList.get(i).getDatiTitle());
                                    timuList = new ArrayList<>();
                                    tiMuParentModel.setList(timuList);
                                    shiti.add(tiMuParentModel);

                                    for (int j = i + 1; j < modelList.size(); j++) {
                                        int type = modelList.get(j).getType();
                                        if (modelList.get(j).getType() == 5) {
                                            break;
                                        } else if (type == 0 || type == 1 || type == 2) {
                                            timuModel = new FastnewCeYanParentModel.FastNewTiMuModel();
                                            timuModel.setFraction(modelList.get(j).getFraction());
                                            timuModel.setCount(modelList.get(j).getCount());
                                            timuModel.setType(type);
                                            timuList.add(timuModel);
                                        }
                                    }

                                }
                            }

                            // The edit data list is always sent empty.
                            fastnewCeYanParentModel.setEdit_data(new ArrayList<>());

                            // The JSON is built with OkHttpTask's shared Gson and passed on as a
                            // string extra, together with type 2.
                            String str = OkHttpTask.getInstance().getmGson().toJson(fastnewCeYanParentModel);
                            Log.i("FastNewCeYanActivity", "nextStep: " + str);

                            FastNewLianXiWebViewActivity_.intentFastNewLianXiWebViewActivity_(this)
                                    .extra("type", 2)//type 1为练习 2为测验
                                    .extra("data", str)
                                    .start();
                        }
                    }
                }
            } else {
                // Reached when the interleaved list ends with a type-5 entry, meaning the last big
                // question has no small questions. The view scrolls to that last entry.
                showToast("有大题未设置小题");
                dragView.scrollToItem(modelList.size() - 1);
            }
        }
    }

    /**
     * Closes directly when no questions are counted. Otherwise the dialog's positive button
     * finishes, and the negative one only closes the dialog.
     */
    private void confirmExit() {
        if (questionCount == 0) {
            finish();
            return;
        }

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage("退出后，设置的测验将被清空?")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        dialog.show();
    }

    private List<FastCeYanTiXingModel> topics;
    public Handler handler = new Handler();

    /**
     * Called by the drag view. This callback and onScoreChanged redraw the same counter line, so
     * each shows the latest value of both numbers.
     */
    @Override
    public void onCountChanged(int count) {
        this.questionCount = count;
        updateCountText();
    }

    private void updateCountText() {
        countView.setText("共" + questionCount + "题,总分为" + totalScore + "分");
    }

    @Override
    public void onScoreChanged(int count) {
        this.totalScore = count;
        updateCountText();
    }
}
