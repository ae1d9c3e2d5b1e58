/*
 * Preview screen with two tabs, each backed by a fragment. The intent's resource_url selects a
 * DaoXueResourceModel from the local database on an IO thread. Its json_timu text is parsed with
 * Gson into DaoXueDetailModel, whose resource list and question list go to the left and right
 * fragments. A tab click switches fragments by index, hiding the previous one and adding or
 * showing the next. Loading errors, including an empty json_timu, are shown as a toast.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.BaseFragment;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.daoxue.DaoXueResourceModel;
import cn.alvarel.k12cloudslv1.fragment.DaoXuePreviewLeftFragment_;
import cn.alvarel.k12cloudslv1.fragment.DaoXuePreviewRightFragment_;
import cn.alvarel.k12cloudslv1.response.DaoXueDetailModel;
import cn.alvarel.k12cloudslv1.utils.Utils;

import com.sevenheaven.segmentcontrol.SegmentControl;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_daoxue_preview_main)
public class DaoXuePreviewMainActivity extends BaseActivity implements
        SegmentControl.OnSegmentControlClickListener{

    @ViewById(R.id.tab_topbar_middle)
    SegmentControl segmentControl;

    /**
     * Filled once loading succeeds. Index 0 is the resource fragment and index 1 the question
     * fragment, matching the tab order.
     */
    private List<BaseFragment> fragments;
    private int currentIndex;
    /**
     * -1 until another tab has been chosen, which tells switchFragment to replace the container
     * instead of hiding and showing.
     */
    private int previousIndex;
    private String resourceUrl;
    /**
     * Left null when the parsed data has no such list; the fragments receive whatever is stored
     * here.
     */
    private List<DaoXueDetailModel.DataBean.ResourceListBean> resourceList;
    private List<DaoXueDetailModel.DataBean.QuestionListBean> questionList;
    public DaoXuePreviewMainActivity() {
        fragments = new ArrayList<>();
        currentIndex = 0;
        previousIndex = -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initSegmentControl() {
        segmentControl.setText("导学资源", "导学习题");
        // Index 0 is selected to match the initial currentIndex.
        segmentControl.setSelectedIndex(0);
        segmentControl.setOnSegmentControlClickListener(this);
    }

    @AfterViews
    void initViews() {
        initSegmentControl();
        loadResources();
    }

    @AfterExtras
    void readExtras() {
        // Requires extras on the intent. resource_url is the key used to query the database.
        this.resourceUrl = getIntent().getExtras().getString("resource_url");
    }

    private void loadResources() {
        Single.create(new SingleOnSubscribe<DaoXueResourceModel>() {
            @Override
            public void subscribe(SingleEmitter<DaoXueResourceModel> e) {
                // The query and the parsing run on Schedulers.io. An empty json_timu ends the
                // chain with "暂无数据", which onError shows as a toast.
                DaoXueResourceModel model = DbUtil.getDaoXueResourceService().query(resourceUrl);
                if (!TextUtils.isEmpty(model.getJson_timu())) {
                    e.onSuccess(model);
                } else {
                    e.onError(new Exception("暂无数据"));
                }
            }
        }).map(new Function<DaoXueResourceModel, DaoXueResourceModel>() {
            @Override
            public DaoXueResourceModel apply(DaoXueResourceModel result) throws Exception {
                // The lists are stored as a side effect of this map step, before the main-thread
                // callback uses them in addFragments. The model itself passes through unchanged.
                DaoXueDetailModel model = Utils.getGson().fromJson(result.getJson_timu(), DaoXueDetailModel.class);
                if (model != null && model.getData() != null &&
                        model.getData().getResource_list() != null) {
                    resourceList = model.getData().getResource_list();
                }

                if (model != null && model.getData() != null &&
                        model.getData().getQuestion_list() != null) {
                    questionList = model.getData().getQuestion_list();
                }

                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<DaoXueResourceModel>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(DaoXueResourceModel value) {
                handleLoaded(value);
            }

            @Override
            public void onError(Throwable e) {
                showToast(e.getMessage());
            }

            public void handleLoaded(DaoXueResourceModel value) {
                // Fragments are created only after a successful load, so they receive the parsed
                // lists.
                addFragments();
                showCurrentFragment();
            }
        });
    }

    private void addFragments() {
        fragments.add(DaoXuePreviewLeftFragment_.newInstance(resourceList));
        fragments.add(DaoXuePreviewRightFragment_.newInstance(questionList));
    }

    private void showCurrentFragment() {
        // Guards clicks made before loading finishes. The indices still change, but nothing is
        // shown until the fragments exist.
        if (fragments.size() > currentIndex) {
            switchFragment(previousIndex >= 0 ? fragments.get(previousIndex) : null, fragments.get(currentIndex));
        }
    }

    // 无旧页面时直接替换，否则隐藏旧页面并显示（未添加时先添加）新页面
    public void switchFragment(BaseFragment fromFragment, BaseFragment toFragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Example: the first show has previousIndex -1, so fragment 0 replaces the container.
        // Choosing tab 1 then hides 0 and adds 1; choosing tab 0 again hides 1 and shows 0.
        if (fromFragment == null) {
            if (toFragment == null) {
                return;
            }
            fragmentTransaction.replace(R.id.fragment, toFragment).commit();
        } else if (!toFragment.isAdded()) {
            fragmentTransaction.hide(fromFragment).add(R.id.fragment, toFragment).commit();
        } else {
            fragmentTransaction.hide(fromFragment).show(toFragment).commit();
        }
    }

    @Click({R.id.tab_topbar_back})
    void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.tab_topbar_back:
                finish();
                break;
        }
    }

    @Override
    public void onSegmentControlClick(int index) {
        // Clicking the tab already selected does nothing. Otherwise the old index is kept so its
        // fragment can be hidden.
        if (currentIndex != index) {
            previousIndex = currentIndex;
            currentIndex = index;
            showCurrentFragment();
        }
    }
}
