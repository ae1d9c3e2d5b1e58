/*
 * Drives the screen where a question structure is built in a DragViewGroup and turned into a JSON
 * outline for the next step. setupViews runs once the views are bound. It wires the cancel, next
 * and refresh buttons, registers the activity as the drag view's count listener, and subscribes to
 * RxBus so that an "exit" message closes the screen. The drag view reports its question total
 * through onCountChanged, which stores it in questionCount; exitWithConfirm reads that value to
 * decide whether to ask before closing. goNextStep validates the structure from getTopicStructure,
 * reshapes it, checks the objective and subjective totals, and sends the resulting JSON with type
 * 1 to FastNewLianXiWebViewActivity_.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.jiang.com.library.OkHttpTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.response.FastLianXiTiXingModel;
import cn.alvarel.k12cloudslv1.response.FastnewLianXiParentModel;
import cn.alvarel.k12cloudslv1.utils.RxBus;
import cn.alvarel.k12cloudslv1.widget.fast.DragViewGroup;
import cn.alvarel.k12cloudslv1.widget.fast.RecyclerViewHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The annotated view fields below stay null until the view-binding step fills them, so setupViews
 * is the first place they can be used.
 */
@EActivity(R.layout.activity_fast_new_lianxi)
public class FastNewLianXiActivity
    extends BaseActivity
    implements RecyclerViewHelper.CountScoreListener {

    @ViewById(R.id.fast_new_lianxi_view)
    DragViewGroup lianXiView;

    @ViewById(R.id.fast_timu_count)
    TextView timuCountText;

    @ViewById(R.id.fast_new_next)
    TextView nextButton;

    @ViewById(R.id.fast_new_cancel)
    TextView cancelButton;

    @ViewById(R.id.fast_new_lianxi_refresh)
    TextView refreshButton;

    /**
     * Kept so that onDestroy can end the RxBus subscription together with this activity.
     */
    private Disposable disposable;

    /**
     * Last total reported by the drag view; while it is zero, exitWithConfirm closes the screen
     * without a prompt.
     */
    private int questionCount = 0;

    public Handler handler = new Handler();

    @AfterViews
    protected void setupViews(){
        cancelButton.setClickable(true);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitWithConfirm();
            }
        });

        nextButton.setClickable(true);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goNextStep();
            }
        });

        lianXiView.setCountScoreListener(this);
        // Only a message whose first element is exactly "exit" closes this screen. The web view
        // screen posts arrays whose first element is its result text, which contains the "_#_#_#_"
        // marker, so those posts never match.
        disposable = RxBus.subscribe(new Consumer<String[]>() {
            @Override
            public void accept(String[] s) {
                handleExitMessage(s);
            }

            public void handleExitMessage(String[] msg) {
                if("exit".equals(msg[0])){
                    finish();
                }
            }
        });
        // Called once by hand so that the counter label shows a zero total before the drag view
        // reports anything.
        onCountChanged(0);

        refreshButton.setClickable(true);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lianXiView.refresh();
            }
        });

        // Returning true consumes the long press, so it does not also fire the click that
        // refreshes the view.
        refreshButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showSortTipDialog();
                return true;
            }
        });
    }

    private void showSortTipDialog(){
        new AlertDialog.Builder(this)
                .setMessage("如果上下拖动排序后出现题数错乱的情况，请点击刷新数据按钮")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where setupViews never ran, since that is the only place
        // disposable is assigned.
        if(disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }
    }

    @Override
    public void onBackPressed() {
        exitWithConfirm();
    }

    /**
     * Element 0 of the structure is kept apart from the big questions that follow it. A list of
     * one element therefore holds no questions, and 11 elements mean 10 big questions.
     */
    private void goNextStep(){
        List<FastLianXiTiXingModel> resultData = lianXiView.getTopicStructure();

        // Size 0 or 1 means there is nothing beyond the first element. Size 2 where the only
        // question has type 4 is rejected with the same toast.
        if(resultData == null || resultData.size() == 0 || resultData.size() == 1){
            showToast("请先设置题目");
        }else if(resultData.size() == 2 && resultData.get(1).getType() == 4){
            showToast("请先设置题目");
        }else {
            // More than 11 elements means more than 10 big questions after element 0.
            if(resultData.size() > 11){
                showToast("最多可自建10道大题");
            }else {
                int index = 0;
                int objectiveCount = 0;
                int subjectiveCount = 0;
                List<FastLianXiTiXingModel> _reshapeTiXingList = new ArrayList<>();

                // Element 0 goes in unchanged and gets no header. The loop that builds the parent
                // model starts at 1, so it skips this element.
                _reshapeTiXingList.add(resultData.get(index));
                // each big question gets a header entry (type 5) in front of it
                for(int i = 1; i < resultData.size(); i++){
                    _reshapeTiXingList.add(new FastLianXiTiXingModel(5, 0, resultData.get(i).getDatiTitle()));

                    _reshapeTiXingList.add(resultData.get(i));
                }

                // Types 0 and 1 add to the objective total and type 2 adds to the subjective
                // total; headers and other types add nothing. Element 0 is included in these
                // totals. Example: counts 60 (type 0), 50 (type 1) and 30 (type 2) give an
                // objective total of 110, which stops at the objective check.
                for(int i = 0; i < _reshapeTiXingList.size(); i++) {
                    if (_reshapeTiXingList.get(i).getType() == 1 ||
                            _reshapeTiXingList.get(i).getType() == 0) {
                        objectiveCount += _reshapeTiXingList.get(i).getCount();
                    } else if (_reshapeTiXingList.get(i).getType() == 2){
                        subjectiveCount += _reshapeTiXingList.get(i).getCount();
                    }
                }
                // The objective total is checked first, so when both totals exceed 100 only the
                // objective toast appears.
                if(objectiveCount > 100) {
                    showToast("客观题不能超过100 题");
                    return;
                }else if(subjectiveCount > 100){
                    showToast("主观题不能超过100 题");
                    return;
                }

                FastnewLianXiParentModel fastnewLianXiParentModel = new FastnewLianXiParentModel();
                fastnewLianXiParentModel.setTitle(lianXiView.getSubjectTitle());
                List<FastnewLianXiParentModel.FastNewTiMuParentModel> list = new ArrayList<>();
                fastnewLianXiParentModel.setList(list);

                // Each type 5 header starts a parent named by its title. The inner loop gathers
                // the following entries up to the next header, keeping only types 0, 1 and 2. The
                // reshape puts exactly one element after each header, so each parent gets at most
                // one child, and a type 4 question yields a parent with an empty list. Example:
                // [first, H(A), A type 0 count 5, H(B), B type 4] gives parent A with one child
                // {count 5, type 0} and parent B with none.
                for(int i = 1; i < _reshapeTiXingList.size(); i++){
                    if(_reshapeTiXingList.get(i).getType() == 5){
                        FastnewLianXiParentModel.FastNewTiMuParentModel parentModel = new FastnewLianXiParentModel.FastNewTiMuParentModel(
                                _reshapeTiXingList.get(i).getDatiTitle());
                        List<FastnewLianXiParentModel.FastNewTiMuModel> list1 = new ArrayList<>();
                        parentModel.setList(list1);
                        list.add(parentModel);
                        for(int j = i + 1; j < _reshapeTiXingList.size(); j++){
                            int number = _reshapeTiXingList.get(j).getType();
                            if(_reshapeTiXingList.get(j).getType() == 5){
                                break;
                            }
                            if(number == 0 || number == 1 || number == 2){
                                FastnewLianXiParentModel.FastNewTiMuModel model = new FastnewLianXiParentModel.FastNewTiMuModel();
                                model.setCount(_reshapeTiXingList.get(j).getCount());
                                model.setType(number);
                                list1.add(model);
                            }
                        }
                    }
                }
                fastnewLianXiParentModel.setEdit_data(new ArrayList<>());

                // The JSON travels as the "data" extra, where the next screen escapes it into its
                // init_page call; type 1 selects the exercise page there.
                String json = OkHttpTask.getInstance().getmGson().toJson(fastnewLianXiParentModel);
                Log.i("FastNewLianXiActivity", "nextStep: " + json);
                FastNewLianXiWebViewActivity_.intentFastNewLianXiWebViewActivity_(this)
                        .extra("type", 1)
                        .extra("data", json)
                        .start();
            }
        }
    }

    private void exitWithConfirm(){
        // questionCount only changes through onCountChanged. While it is zero there is
        // nothing to lose, so the screen closes without asking.
        if(questionCount != 0){
            new AlertDialog.Builder(this)
                    .setMessage("退出后，设置的练习将被清空?")
                    .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    })
                    .setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    }).create().show();
        }else {
            finish();
        }
    }

    @Override
    public void onScoreChanged(int position) {

    }

    /**
     * Called by the drag view through CountScoreListener, and once from setupViews with 0.
     */
    @Override
    public void onCountChanged(int count) {
        questionCount = count;
        timuCountText.setText("共" + count + "题");
    }
}
