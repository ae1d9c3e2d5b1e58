/*
 * Lets the user pick one of their classes for the current course, lists that class's
 * guided-learning specials in the left list, and lists the lessons of the chosen special in the
 * right list, where each lesson can be downloaded, previewed or deleted. Control runs from
 * onActivityCreated to loadClassList, then setupClassSelector and selectClass, which calls
 * loadSpecialList; refreshLeftList auto-selects a special through selectSpecial, which starts
 * loadRightList, and refreshRightList binds the lesson rows. Work runs in RxJava singles
 * subscribed on the io scheduler, with results handled on the main thread, while classId,
 * courseId, selectedSpecialPosition, specialList and resourceList are shared by the adapters and
 * the background callbacks. A download fetches the lesson detail, saves its attachments into a
 * per-lesson directory with one database row each, then stores the directory and detail JSON on
 * the lesson row so later binds show it as downloaded.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseFragment;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.common.Flags;
import cn.alvarel.k12cloudslv1.activity.DaoXuePreviewMainActivity_;
import cn.alvarel.k12cloudslv1.activity.LeftNavigationActivity;
import cn.alvarel.k12cloudslv1.activity.WebViewActivity;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.HttpCacheManager;
import cn.alvarel.k12cloudslv1.db.daoxue.DaoXueResourceModel;
import cn.alvarel.k12cloudslv1.db.daoxueattachment.DaoXueResourceAttachmentModel;
import cn.alvarel.k12cloudslv1.response.BaseModel;
import cn.alvarel.k12cloudslv1.response.DaoXueDetailModel;
import cn.alvarel.k12cloudslv1.response.DaoXueDownloadResourceModel;
import cn.alvarel.k12cloudslv1.response.DaoXueIndexLeftModel;
import cn.alvarel.k12cloudslv1.response.DaoXueIndexRightModel;
import cn.alvarel.k12cloudslv1.response.LianxiIndexRightModel;
import cn.alvarel.k12cloudslv1.response.NormalCallBack;
import cn.alvarel.k12cloudslv1.response.UserInfoModel;
import cn.alvarel.k12cloudslv1.utils.AppFileManager;
import cn.alvarel.k12cloudslv1.utils.DaoXueResourceLoader;
import cn.alvarel.k12cloudslv1.utils.DisplayUtil;
import cn.alvarel.k12cloudslv1.utils.DownloadBuilder;
import cn.alvarel.k12cloudslv1.utils.DownloadListener;
import cn.alvarel.k12cloudslv1.utils.HtmlContentLoader;
import cn.alvarel.k12cloudslv1.utils.HttpRequestFactory;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.RecordCleaner;
import cn.alvarel.k12cloudslv1.utils.ResourceKeys;
import cn.alvarel.k12cloudslv1.utils.UserAccountManager;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.utils.stats.StorageUtil;
import cn.alvarel.k12cloudslv1.widget.MultiRecyclerView;

import com.jiang.android.dialog.PopupDialog;
import com.jiang.android.pbutton.CProgressButton;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.BackpressureStrategy;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.FlowableSubscriber;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.reactivestreams.Subscription;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 导学编辑首页，由两个recyclerview组成，通过选择class显示不同的专题和课程
 */

@EFragment(R.layout.fragment_daoxue_index)
public class DaoXueIndexFragment extends BaseFragment {
    /**
     * Host activity, cast in onActivityCreated, so hosting this fragment in any other activity
     * throws ClassCastException there; its waiting dialog wraps the right-list load, deletions and
     * downloads.
     */
    private LeftNavigationActivity activity;

    @ViewById(R.id.daoxue_index_left_rv)
    MultiRecyclerView leftRecyclerView;
    @ViewById(R.id.daoxue_index_right_rv)
    MultiRecyclerView rightRecyclerView;

    @ViewById(R.id.daoxue_index_left_bottom_title)
    TextView leftBottomTitle;
    @ViewById(R.id.daoxue_index_left_bottom_indicator)
    TextView leftBottomIndicator;
    @ViewById(R.id.daoxue_index_left_bottom)
    LinearLayout leftBottomLayout;

    /**
     * Text of the class selector, built in selectClass from grade name plus class name; it stays
     * null when the class list is empty, because selectClass then returns before setting it.
     */
    private String title;
    /**
     * Course id from the fragment arguments; several steps parse it with Integer.valueOf, so a
     * non-numeric value makes those steps throw.
     */
    private String courseId;
    /**
     * Id of the chosen class, sent as class_id by the left and right list requests and compared in
     * the popup to place the check mark.
     */
    private int classId;

    /**
     * Only the login account's classes that include courseId; the popup adapter and selectClass
     * index into it directly.
     */
    private List<UserInfoModel.ClassEntity> classList = new ArrayList<>();

    private BaseAdapter leftAdapter;
    private BaseAdapter resourceAdapter;

    /**
     * Backs the right adapter; emptied by selectClass and by loadRightList (through the main
     * handler), refilled from loadRightList's result, and shortened by deleteResource when a
     * remotely deleted lesson is removed.
     */
    private List<DaoXueResourceModel> resourceList = new ArrayList<>();
    /**
     * -1 means no special chosen yet, in which case refreshLeftList falls back to 0; selectClass
     * resets it to 0 so every new class opens on its first special.
     */
    private int selectedSpecialPosition = -1;
    /**
     * Starts at -1 so the first selectClass(0) is not taken for a reselection of the current class
     * and skipped.
     */
    private int selectedClassPosition = -1;

    /**
     * Specials of the current class, filled first from the cache and then from the network;
     * loadRightList reads the entry at selectedSpecialPosition on the io thread to build its
     * request and its loader.
     */
    private List<DaoXueIndexLeftModel.SpecialEntity> specialList = new ArrayList<>(); // 左侧的列表

    private boolean initialized = true;
    long lastTime = 0L;
    /**
     * Handler on the main looper, static and so shared by every instance of this fragment;
     * io-thread code posts UI updates through it, and onDestroy clears it.
     */
    private static Handler mainHandler;

    static {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 通过courseId创建一个DaoXueIndexFragment
     */
    public static DaoXueIndexFragment_ newInstance(String courseId){
        // Stores the course id under "course_id", the key onActivityCreated reads back, and
        // returns the DaoXueIndexFragment_ subclass because that is the class that inflates the
        // @EFragment layout and binds the @ViewById fields.
        Bundle args = new Bundle();
        args.putString("course_id", courseId);
        DaoXueIndexFragment_ fragment = new DaoXueIndexFragment_();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (LeftNavigationActivity)getActivity();
        // getArguments() is only set when the fragment comes from newInstance; any other
        // construction leaves it null and this line throws.
        courseId = getArguments().getString("course_id");
        // The button labels are installed once here, before any lesson row binds a CProgressButton
        // and sets its state.
        CProgressButton.initLabels(Flags.LabelTable.labels);

        initData();
    }

    private void initData() {
        loadClassList();
    }

    private void loadClassList(){
        Single.create(new SingleOnSubscribe<List<UserInfoModel.ClassEntity>>() {
            @Override
            public void subscribe(SingleEmitter<List<UserInfoModel.ClassEntity>> e) throws Exception {
                try {
                    // Runs on the io thread; an exception anywhere in the account lookup chain is
                    // turned into onError, which shows its message as a toast, and the selector is
                    // then never set up.
                    e.onSuccess(UserAccountManager.getInstance().getLoginAccount(getActivity()).getUserInfoModel().getClassX());
                } catch (Exception e1) {
                    e.onError(e1);
                }
            }
        }).map(new Function<List<UserInfoModel.ClassEntity>, List<UserInfoModel.ClassEntity>>() {
            @Override
            public List<UserInfoModel.ClassEntity> apply(List<UserInfoModel.ClassEntity> classEntities) throws Exception {
                // Keeps a class when any of its courses matches courseId, skipping classes whose
                // course list is null; the break stops after the first match, so a class with two
                // matching courses is still added once.
                List<UserInfoModel.ClassEntity> filteredList = new ArrayList<>();
                for (int i = 0; i < classEntities.size(); i++) {
                    List<UserInfoModel.ClassEntity.CourseEntity> list = classEntities.get(i).getCourse();
                    if( list == null){
                        continue;
                    }
                    for( int j=0; j<list.size(); j++){
                        // Both sides are compared as Integer, so text differences vanish: a
                        // normalized id "05" gives 5 and equals courseId "5"; a non-numeric value
                        // throws NumberFormatException and fails the whole single.
                        if(Integer.valueOf(ResourceKeys.normalizeGradeText(list.get(j).getId())).equals(Integer.valueOf(courseId))){
                            filteredList.add(classEntities.get(i));
                            break;
                        }
                    }
                }
                return filteredList;
            }
        }).compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SingleObserver<List<UserInfoModel.ClassEntity>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(List<UserInfoModel.ClassEntity> classEntities) {
                handleResult(classEntities);
            }

            @Override
            public void onError(Throwable e) {
                showToast(e.getMessage());
            }

            public void handleResult(List<UserInfoModel.ClassEntity> classList) {
                // Replaces the contents instead of the reference, so the popup adapter built later
                // and selectClass keep reading the same list object.
                DaoXueIndexFragment.this.classList.clear();
                DaoXueIndexFragment.this.classList.addAll(classList);
                setupClassSelector();
            }
        });
    }

    private void setupClassSelector() {
        leftBottomLayout.setClickable(true);
        // Chooses the first class before updateTitle runs, because selectClass is what sets title;
        // with an empty list selectClass returns at once and the title stays null.
        selectClass(0);
        updateTitle(false);
        leftBottomLayout.setOnClickListener(new View.OnClickListener() {

            private PopupDialog popupDialog;

            @Override
            public void onClick(View v) {
                // 弹出班级选择框
                PopupDialog.offsetRatio = 0.08f;
                // The popup is half as wide as the clicked bar and the indicator a fortieth of
                // that, with integer division: a 400 px bar gives a 200 px popup and a 5 px
                // indicator.
                int width = v.getWidth() / 2;
                popupDialog = new com.jiang.android.dialog.PopupDialogBuilder(getActivity()).setWidth(width)
                        .setBackgroundColor(Color.WHITE)
                        .setIndicatorWidth(width / 40)
                        .setPadding(13)
                        .setMaxHeight(688)
                        .setDimAmount(0.5f)
                        .setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false))
                        .setAdapter(new BaseAdapter() {
                            @Override
                            public int getItemCount() {
                                return classList.size();
                            }

                            @Override
                            public int getViewType(int index) {
                                return R.layout.item_dialog_ketang_bottom;
                            }

                            @Override
                            public void onBindItem(BaseViewHolder holder, int index) {
                                holder.setText(R.id.item_dialog_main_upload_title, classList.get(index).getGrade_name()+classList.get(index).getName());
                                // Only the row whose id equals classId shows the check mark, so
                                // the mark always follows the class currently loaded.
                                holder.setVisibility(R.id.item_dialog_main_upload_checked, classId == classList.get(index).getId() ? View.VISIBLE : View.GONE);
                            }

                            @Override
                            public void onItemClick(View view, int position) {
                                // selectClass ignores the position already selected, so choosing
                                // the current class again just closes the dialog without reloading
                                // anything.
                                selectClass(position);
                                popupDialog.getDialog().dismiss();
                            }

                            @Override
                            public boolean isClickEnabled() {
                                return true;
                            }


                        })
                        .build();
                popupDialog.setOutsideCancelable(true);
                popupDialog.showAt(leftBottomLayout);
                // Set after showAt so getDialog() returns the shown dialog; it restores the plain
                // arrow however the popup closes, including outside taps allowed by
                // setOutsideCancelable.
                popupDialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        updateTitle(false);
                    }
                });
                // Swaps the indicator to the rotated drawable while the popup is open; the dismiss
                // listener above swaps it back.
                updateTitle(true);
            }

        });
    }

    private void updateTitle(boolean showArrow){
        leftBottomTitle.setText(title);
        if(showArrow) {
            leftBottomIndicator.setBackgroundResource(R.drawable.rotate_ic_drop_down);
        } else {
            leftBottomIndicator.setBackgroundResource(R.drawable.ic_arrow_drop_down_red);
        }
    }

    // 若班级改变了则重新加载左右列表
    private void selectClass(int pos) {
        // The empty check also guards the classList.get calls below, and returning on the same
        // position keeps a reselection from refetching specials and lessons.
        if (classList.size() == 0 || pos == selectedClassPosition) {
            return;
        }
        selectedClassPosition = pos;
        if(classList != null && classList.size() > pos){
            title = classList.get(pos).getGrade_name()+classList.get(pos).getName();
            classId = classList.get(pos).getId();
        }
        // Resetting to 0 and clearing both lists keeps the previous class's specials and lessons
        // from being shown or indexed while the new ones load.
        selectedSpecialPosition = 0;
        specialList.clear();
        resourceList.clear();
        loadSpecialList();
    }

    // 加载左边的专题列表
    private void loadSpecialList(){

        // 取出缓存的左侧专题列表，如果不为空，则刷新数据
        String cacheKey = ResourceKeys.guidingSpecialListKey(courseId, classId);
        try{
            // Runs synchronously on the main thread before the network call, so cached specials
            // appear at once; a failed read or cast is only printed and the network load still
            // runs. A cache hit followed by a network success calls refreshLeftList(true) once for
            // each, so the right list is loaded for each of them.
            List<DaoXueIndexLeftModel.SpecialEntity> tempList = (List<DaoXueIndexLeftModel.SpecialEntity>) HttpCacheManager.parseString2Object(HttpCacheManager.getInstance().queryFinal(cacheKey));
            if(tempList != null && tempList.size() > 0) {
                specialList.clear();
                specialList.addAll(tempList);
                refreshLeftList(true);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        // Without network the single fails at once with the net-unavailable string; server
        // failures and no-data replies both go through onFail, so each becomes an error carrying
        // the server's message.
        Single.create(new SingleOnSubscribe<List<DaoXueIndexLeftModel.SpecialEntity>>() {
            @Override
            public void subscribe(final SingleEmitter<List<DaoXueIndexLeftModel.SpecialEntity>> e) throws Exception {
                if (!Utils.hasNetworkAccess()) {
                    e.onError(new Throwable(getString(R.string.net_cannot_available)));
                    return;
                }

                HttpRequestFactory.createRawRequest(getActivity(), "guiding/special_list")
                        .addHeader("k12av", "1.1")
                        .addParams("class_id", "" + classId)
                        .addParams("course_id", courseId)
                        .build().execute(new NormalCallBack<BaseModel<DaoXueIndexLeftModel>>() {

                    @Override
                    public void onSuccess(BaseModel<DaoXueIndexLeftModel> response) {
                        this.handleResponse(response);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        e.onError(new Throwable(ret.getMsg()));
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        onFail(ret);
                    }

                    public void handleResponse(BaseModel<DaoXueIndexLeftModel> result) {
                        try {
                            List<DaoXueIndexLeftModel.SpecialEntity> list = new ArrayList<>();
                            if (result != null && result.getData() != null && result.getData().getSpecial() != null) {
                                list.addAll(result.getData().getSpecial());
                                // Only a non-null special list is written to the cache under the
                                // class/course key, and the save is started with a bare subscribe;
                                // null data or a null list instead emits a no-data error, which
                                // leaves any cached list on screen.
                                HttpCacheManager.getInstance().save(cacheKey, result.getData().getSpecial(), "").subscribe();
                                e.onSuccess(list);
                            }else{
                                e.onError(new Throwable("暂无数据"));
                            }
                        } catch (Exception e1) {
                            e.onError(e1);
                        }

                    }

                });
            }
        }).compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SingleObserver<List<DaoXueIndexLeftModel.SpecialEntity>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(List<DaoXueIndexLeftModel.SpecialEntity> specialEntities) {
                handleResult(specialEntities);
            }


            @Override
            public void onError(Throwable error) {
                // An error is only shown when nothing was cached: the left list shows its empty
                // state and refreshRightList shows the right one empty, since selectClass already
                // cleared resourceList. With cached specials the error is only logged.
                if(specialList == null || specialList.size() == 0){
                    String errorMsg = error.getMessage();
                    showToast(errorMsg);
                    leftRecyclerView.setViewState(MultiRecyclerView.ViewState.EMPTY);
                    // 清空右边列表
                    refreshRightList();
                }else{
                    LogUtil.logVerbose("ketang index fragment getLeftData error:" + error.toString());
                }
            }

            public void handleResult(List<DaoXueIndexLeftModel.SpecialEntity> specialEntities) {
                // Replaces the contents, then refreshes with notifyChange true so a special is
                // selected and its lessons load.
                specialList.clear();
                specialList.addAll(specialEntities);
                refreshLeftList(true);
            }
        });
    }

    private void refreshLeftList(boolean notifyChange) {
        // An empty list returns early, so no adapter is created and no special is auto-selected.
        if(specialList == null || specialList.size() == 0){
            return;
        }
        // The adapter is built on the first non-empty list and reused afterwards; it reads
        // specialList and selectedSpecialPosition at bind time, so changing them and notifying is
        // enough to redraw.
        if (leftRecyclerView.getAdapter() == null) {
            leftRecyclerView.setLoadMoreEnabled(false);
            leftAdapter = new BaseAdapter() {

                @Override
                public int getItemCount() {
                    return specialList.size();
                }

                @Override
                public int getViewType(int index) {
                    return R.layout.item_fragment_lianxi_index;
                }

                @Override
                public void onBindItem(BaseViewHolder holder, int position) {
                    holder.setText(R.id.item_lianxi_index_class_name, specialList.get(position).getName());
                    LinearLayout layout = (LinearLayout) holder.findView(R.id.item_lianxi_index_root);
                    // Both branches are needed because rows are recycled: the selected row gets
                    // the _f1f1f1 background and every other row is reset to transparent.
                    if (selectedSpecialPosition == position) {
                        layout.setBackgroundColor(getResources().getColor(R.color._f1f1f1));
                    } else {
                        layout.setBackgroundColor(getResources().getColor(R.color.transparent));
                    }
                }

                @Override
                public void onItemClick(View view, int position) {
                    // A click on the special already selected does nothing, so it does not trigger
                    // another right-list load.
                    if (position != selectedSpecialPosition) {
                        selectSpecial(position);
                    }
                }

                @Override
                public boolean isClickEnabled() {
                    return true;
                }
            };
            leftRecyclerView.setup(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false), leftAdapter, true);
            leftRecyclerView.setViewState(MultiRecyclerView.ViewState.CONTENT);
        } else {
            if (leftRecyclerView.getViewState() != MultiRecyclerView.ViewState.CONTENT) {
                leftRecyclerView.setViewState(MultiRecyclerView.ViewState.CONTENT);
            }
            leftRecyclerView.getAdapter().notifyDataSetChanged();
        }
        // 若是刷新列表的话，自动选择上一次或者第一个
        if (notifyChange) {
            // Picks the stored position, or 0 when it is still -1; after selectClass it is 0, and
            // when a network list replaces a cached one the same index is chosen again.
            selectSpecial(selectedSpecialPosition != -1 ? selectedSpecialPosition : 0);
        }
    }

    public void selectSpecial(int position) {
        // Negative positions are refused with a toast; otherwise the position is stored and
        // refreshLeftList(false) redraws the highlight without calling back into selectSpecial,
        // and only then are the lessons loaded.
        if (position < 0) {
            showToast("position不能<0");
            return;
        }
        this.selectedSpecialPosition = position;
        refreshLeftList(false);
        loadRightList();
    }

    private void loadRightList(){
        // Dialog and loading state are set on the main thread before the single starts; both the
        // success and the error path later call dismissProgressDialog.
        activity.showWaitingDialog();
        rightRecyclerView.setLoadMoreEnabled(false);
        rightRecyclerView.setViewState(MultiRecyclerView.ViewState.LOADING);

        Single.create(new SingleOnSubscribe<DaoXueIndexRightModel>() {
            @Override
            public void subscribe(final SingleEmitter<DaoXueIndexRightModel> e) throws Exception {
                // subscribe runs on the io thread, so clearing the lessons and notifying the
                // adapter is posted to the main handler; this makes the old special's lessons
                // disappear while the new ones load.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resourceList.clear();
                        if (resourceAdapter != null) {
                            resourceAdapter.notifyDataSetChanged();
                        }
                    }
                });
                // 获取数据
                if (!Utils.hasNetworkAccess()) {
                    LogUtil.logVerbose("net can not available in getRightData");
                    // Missing network is not an error here: a model flagged with
                    // setHttpError(true) makes the map below fall back to locally stored lessons.
                    e.onSuccess(new DaoXueIndexRightModel().setHttpError(true));
                    return;
                }

                // The request carries class, course, the selected special's id and its is_toa
                // value; onFail also yields an httpError model (local fallback), while onNoData
                // yields an empty model that the map treats as having no curricula.
                HttpRequestFactory.createRawRequest(getActivity(), "guiding/curricula_list")
                        .addHeader("k12av", "1.1")
                        .addParams("class_id", "" + classId)
                        .addParams("course_id", courseId)
                        .addParams("special_id", "" + specialList.get(selectedSpecialPosition).getId())
                        .addParams("is_toa", "" + specialList.get(selectedSpecialPosition).getIs_toa())
                        .build().execute(new NormalCallBack<BaseModel<DaoXueIndexRightModel>>() {

                    @Override
                    public void onSuccess(BaseModel<DaoXueIndexRightModel> response) {
                        this.handleResponse(response);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        e.onSuccess(new DaoXueIndexRightModel().setHttpError(true));
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        e.onSuccess(new DaoXueIndexRightModel());
                    }

                    public void handleResponse(BaseModel<DaoXueIndexRightModel> result) {
                        e.onSuccess(result.getData());
                    }
                });
            }
        }).map(new Function<DaoXueIndexRightModel, List<DaoXueResourceModel>>() {
            @Override
            public List<DaoXueResourceModel> apply(DaoXueIndexRightModel rightModel) throws Exception {
                // The loader gets the same class, special, course (parsed to int) and is_toa as
                // the request. A flagged model takes the local query; otherwise loadResources is
                // passed true when curricula is null or empty and false when the server returned
                // at least one.
                DaoXueResourceLoader loader = new DaoXueResourceLoader(rightModel, classId, specialList.get(selectedSpecialPosition).getId(), Integer.valueOf(courseId), specialList.get(selectedSpecialPosition).getIs_toa());
                return rightModel.isHttpError() ? loader.queryLocalResources() :
                        loader.loadResources(rightModel == null || rightModel.getCurricula() == null || rightModel.getCurricula().size() == 0);
            }
        }).compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SingleObserver<List<DaoXueResourceModel>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(List<DaoXueResourceModel> daoXueResourceModels) {
                handleResult(daoXueResourceModels);
            }

            @Override
            public void onError(Throwable e) {
                // Any failure in the request or the loader dismisses the dialog and shows a
                // failure toast; the right list keeps whatever it showed.
                activity.dismissProgressDialog();
                showToast("下载失败，请重试");
            }

            public void handleResult(List<DaoXueResourceModel> resources) {
                activity.dismissProgressDialog();
                // A null result leaves resourceList empty with a toast, and refreshRightList then
                // shows the empty state.
                resourceList.clear();
                if (resources != null) {
                    resourceList.addAll(resources);
                } else {
                    showToast("数据为空");
                }
                refreshRightList();
            }
        });
    }



    private void refreshRightList(){
        // With no lessons the right list shows its empty state and the adapter is not touched.
        if(resourceList == null || resourceList.size() == 0){
            rightRecyclerView.setViewState(MultiRecyclerView.ViewState.EMPTY);
            return;
        }
        rightRecyclerView.setLoadMoreEnabled(false);
        if (resourceAdapter == null) {
            // Built once like the left adapter; every bind and click reads resourceList by
            // position at that moment.
            resourceAdapter = new BaseAdapter() {

                @Override
                public int getItemCount() {
                    return resourceList.size();
                }

                @Override
                public int getViewType(int index) {
                    return R.layout.item_daoxue_resource_layout;
                }

                @Override
                public void onBindItem(BaseViewHolder holder, final int position) {
                    // Title is "第" + number + "课 " + title, e.g. number 3 and title "Fractions"
                    // give "第3课 Fractions".
                    holder.setText(R.id.item_daoxue_resource_title, "第"+resourceList.get(position).getNumber()+"课 "+resourceList.get(position).getTitle());
                    // The deleted marker is visible exactly when remote_deleted is 1.
                    holder.setVisibility(R.id.item_daoxue_resource_deleted, resourceList.get(position).getRemote_deleted() == 1 ? View.VISIBLE : View.GONE);

                    RelativeLayout rl = (RelativeLayout) holder.findView(R.id.item_daoxue_resource_layout_content);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)rl.getLayoutParams();
                    TextView previewTextView = (TextView)holder.findView(R.id.item_daoxue_resource_preview);
                    // The preview button appears only when json_timu is non-empty, which a
                    // finished download sets to the lesson detail; its 90 dp right margin leaves
                    // room for the button, 5 dp otherwise, and both branches set it because rows
                    // are recycled.
                    if(TextUtils.isEmpty(resourceList.get(position).getJson_timu())){
                        previewTextView.setVisibility(View.GONE);
                        lp.rightMargin = DisplayUtil.dpToPx(getActivity(), 5);
                    }else{
                        lp.rightMargin = DisplayUtil.dpToPx(getActivity(), 90);
                        previewTextView.setVisibility(View.VISIBLE);
                        previewTextView.setClickable(true);
                        previewTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 预览对应的列表
                                openPreviewMain(resourceList.get(position));
                            }
                        });
                    }
                    rl.setLayoutParams(lp);

                    CProgressButton progressButton = (CProgressButton) holder.findView(R.id.item_daoxue_resource_right);
                    // State 0 when json_detail is empty and the lesson is not remotely deleted,
                    // i.e. not downloaded yet; state 5 for a downloaded lesson or one removed on
                    // the server.
                    if(TextUtils.isEmpty(resourceList.get(position).getJson_detail()) && resourceList.get(position).getRemote_deleted() != 1){
                        progressButton.setState(0);
                    }else{
                        progressButton.setState(5);
                    }
                    progressButton.setClickable(true);
                    progressButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The same condition is checked again at click time, so a row
                            // downloaded after it was bound deletes instead of downloading again.
                            if(TextUtils.isEmpty(resourceList.get(position).getJson_detail()) && resourceList.get(position).getRemote_deleted() != 1){
                                // 开始下载
                                startDownload(resourceList.get(position));
                            }else{
                                // 点击删除
                                deleteResource(resourceList.get(position));
                            }
                        }
                    });
                }

                @Override
                public void onItemClick(View view, int position) {
                    // A row click opens the web preview whether or not the lesson has been
                    // downloaded.
                    openPreview(resourceList.get(position));
                }

                @Override
                public boolean isClickEnabled() {
                    return true;
                }
            };
            rightRecyclerView.setup(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false), resourceAdapter, true);
        } else {
            resourceAdapter.notifyDataSetChanged();
        }
        if (rightRecyclerView.getViewState() != MultiRecyclerView.ViewState.CONTENT) {
            rightRecyclerView.setViewState(MultiRecyclerView.ViewState.CONTENT);
        }
    }

    private void openPreview(DaoXueResourceModel daoXueResourceModel){
        // Built from the web host plus the pad_preview path, passing item_id as curricula_id
        // together with the lesson's class_id; the activity gets an empty title.
        String baseUrl = HttpRequestFactory.getWebviewHost(getActivity()) + "/l_case/pad_preview?curricula_id=" +
                daoXueResourceModel.getItem_id() + "&class_id=" + daoXueResourceModel.getClass_id();
        WebViewActivity.launch(getActivity(), "", baseUrl);
    }

    private void deleteResource(final DaoXueResourceModel resource) {

        setLoadingState(false);
        activity.showWaitingDialog();
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final SingleEmitter<Boolean> e) throws Exception {
                try {
                    // Runs on the io thread: waits 500 ms, then clears records, attachment rows,
                    // files and finally the lesson row in that order; an exception stops the
                    // remaining steps and goes to onError.
                    Thread.sleep(500);

                    // 清除记录
                    RecordCleaner.clearRecords(resource.getSpecial_id(), resource.getItem_id(), classId, Integer.valueOf(courseId));

                    // 删除数据库中对应的附件记录
                    List<DaoXueResourceAttachmentModel> list = DbUtil.getDaoXueResourceAttachmentService().query(" where daoxue_resource_primary_key=?", resource.getPrimary_id());
                    // Attachment rows are matched on daoxue_resource_primary_key, the same key
                    // downloadAttachments writes when it records each file.
                    DbUtil.getDaoXueResourceAttachmentService().delete(list);

                    // 删除该目录下的文件
                    if (!TextUtils.isEmpty(resource.getJson_detail()) && !"{}".equals(resource.getJson_detail())) {
                        // After a download json_detail holds either the attachment directory or
                        // "{}" for a lesson without attachments, so only a real directory path
                        // reaches clearPath.
                        AppFileManager.getInstance().clearPath(resource.getJson_detail());
                    }

                    // 远端已删除的直接删除本地记录，否则清空已下载的数据
                    if (resource.getRemote_deleted() == 1) {
                        // A remotely deleted lesson loses its database row and its list entry; any
                        // other lesson keeps its row with both JSON fields emptied, so it rebinds
                        // as not downloaded and its preview button is hidden.
                        DbUtil.getDaoXueResourceService().delete(resource);
                        removeResourceById(resource.getPrimary_id());
                    } else {
                        resource.setJson_detail("");
                        resource.setJson_timu("");
                        DbUtil.getDaoXueResourceService().update(resource);
                    }

                    e.onSuccess(true);

                } catch (Exception e2) {
                    LogUtil.logVerbose("delete daoxue attachment error in: " + resource.getPrimary_id());
                    e2.printStackTrace();
                    e.onError(e2);
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Boolean>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Boolean result) {
                handleResult(result);
            }

            @Override
            public void onError(Throwable e) {
                activity.dismissProgressDialog();
                refreshRightList();
                setLoadingState(true);
            }

            public void handleResult(Boolean result) {
                activity.dismissProgressDialog();
                // Success and failure both dismiss the dialog and rebind the list, so the rows
                // reflect whichever steps completed.
                refreshRightList();
                setLoadingState(true);
            }
        });
    }

    private void removeResourceById(String id) {
        // Removes only the first entry with a matching primary id; no match leaves the list
        // unchanged.
        for (int i = 0; i < resourceList.size(); i++) {
            if (resourceList.get(i).getPrimary_id().equals(id)) {
                resourceList.remove(i);
                break;
            }
        }
    }

    private void startDownload(final DaoXueResourceModel resource){

        downloadResource(resource);
    }

    private void downloadResource(final DaoXueResourceModel resource) {

        // Storage is checked before any dialog or request; without enough space a toast is shown
        // and nothing starts.
        if (!StorageUtil.hasEnoughSpace()) {
            showToast("外部存储空间不足，无法下载");
            return;
        }

        setLoadingState(false);
        activity.showWaitingDialog();
        // zip pairs a constant "{}" as element 0 with the processed basic_data body as element 1;
        // downloadAttachments may then replace this pair before handleResult stores it.
        Single.zip(
            Single.create(new SingleOnSubscribe<String>() {
                        @Override
                        public void subscribe(final SingleEmitter<String> e) throws Exception {
                            e.onSuccess("{}");
                        }
                    }),
            Single.create(new SingleOnSubscribe<String>() {
                    @Override
                    public void subscribe(final SingleEmitter<String> e) throws Exception {
                        // Parameters come from the lesson itself rather than from the fragment
                        // fields, so the request matches the row being downloaded even if the
                        // selection has changed.
                        HttpRequestFactory.createRawRequest(getActivity(), "guiding/basic_data")
                                .addHeader("k12av", "1.1")
                                .addParams("class_id", "" + resource.getClass_id())
                                .addParams("course_id", "" + resource.getCourse_id())
                                .addParams("curricula_id", "" + resource.getItem_id())
                                .addParams("is_toa", "" + resource.getIs_toa())
                                .build().execute(new NormalCallBack<BaseModel<LianxiIndexRightModel>>() {

                            @Override
                            public void onSuccess(BaseModel<LianxiIndexRightModel> response) {
                                handleResponse(response);
                            }

                            @Override
                            public void onAfter() {
                                super.onAfter();
                            }

                            @Override
                            public void onFinishResponse(Response response) {
                                super.onFinishResponse(response);
                                // The emitted value is taken from the raw HTTP status: 200 gives
                                // the body text, 204 gives "{}" so the download continues, and
                                // anything else fails with "code:message", e.g. "500:Internal
                                // Server Error".
                                int code = response.code();
                                if (code == 200) {
                                    try {
                                        e.onSuccess(response.body().string());
                                    } catch (IOException e1) {
                                        e.onError(e1);
                                    }
                                } else if (code == 204) {
                                    // 即使单个导学不存在，也需要处理为空，不影响下面的流程
                                    e.onSuccess("{}");
                                } else {
                                    e.onError(new Throwable(response.code() + ":" + response.message()));
                                }
                            }

                            @Override
                            public void onFail(ws_ret ret) {
                                // The error is only raised while the single is still subscribed.
                                if (!e.isDisposed()) {
                                    e.onError(new Throwable(ret.getMsg()));
                                }
                            }

                            public void handleResponse(BaseModel<LianxiIndexRightModel> result) {

                            }

                        });
                    }
                }).map(new Function<String, String>() {
                    @Override
                    public String apply(String s) throws Exception {
                        // 加载题目和解析的内容
                        if(!"{}".equals(s)) {
                            // A real body is parsed with Gson into DaoXueDetailModel; for each
                            // question a non-empty title_key or parse_key is replaced by HTML
                            // loaded through HtmlContentLoader, and the model is serialised back
                            // so the stored JSON carries that content.
                            DaoXueDetailModel detailModel = OkHttpTask.getInstance().getmGson().fromJson(s, DaoXueDetailModel.class);
                            for(int i=0; i<detailModel.getData().getQuestion_list().size(); i++){
                                String title_key = detailModel.getData().getQuestion_list().get(i).getTitle_key();
                                if (!TextUtils.isEmpty(title_key)) {
                                    detailModel.getData().getQuestion_list().get(i).setTitle(HtmlContentLoader.loadContent(getActivity(), title_key));
                                }
                                String parse_key = detailModel.getData().getQuestion_list().get(i).getParse_key();
                                if (!TextUtils.isEmpty(parse_key)) {
                                    detailModel.getData().getQuestion_list().get(i).setParse(HtmlContentLoader.loadContent(getActivity(), parse_key));
                                }
                            }
                            s = OkHttpTask.getInstance().getmGson().toJson(detailModel);
                        }
                        return s;
                    }
                }),
                new io.reactivex.functions.BiFunction<String, String, String[]>() {
                    @Override
                    public String[] apply(String s, String s2) throws Exception {
                        // Order matters: downloadAttachments reads index 1, and handleResult
                        // stores index 0 in json_detail and index 1 in json_timu.
                        return new String[]{s, s2};
                    }
                })
                .flatMap(new Function<String[], SingleSource<String[]>>() {
                    @Override
                    public SingleSource<String[]> apply(String[] response) throws Exception {
                        // The lesson's primary id becomes both the attachment subdirectory and the
                        // key on every attachment row.
                        return downloadAttachments(resource.getPrimary_id(), response);
                    }
                })
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SingleObserver<String[]>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String[] result) {
                handleResult(result);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Failure of any step, including an attachment download, dismisses the dialog and
                // posts the failure toast through the main handler; the lesson row is not updated.
                activity.dismissProgressDialog();
                setLoadingState(true);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 保证在主线程中调用
                        showToast("下载失败，请重试");
                    }
                });
            }

            public void handleResult(String[] response) {
                activity.dismissProgressDialog();
                Log.i("DaoXueIndexFragment", "onSuccess: " + response.toString());
                // With attachments json_detail becomes the local directory and json_timu the
                // detail JSON; without them json_detail becomes "{}". Either way json_detail is
                // non-empty, so the row binds as downloaded.
                resource.setJson_detail(response[0]);
                resource.setJson_timu(response[1]);
                DbUtil.getDaoXueResourceService().update(resource);
                setLoadingState(true);
                // The rebind is posted after the row update so the adapter reads the new JSON
                // fields.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 保证在主线程中调用
                        refreshRightList();
                    }
                });

            }
        });
    }

    private void setLoadingState(boolean isOK){

    }

    /**
     * Saves every attachment listed in values[1] and emits [local directory, detail JSON]; when
     * there is nothing to download it emits values unchanged.
     */
    private SingleSource<String[]> downloadAttachments(final String primaryId, final String[] values) {
        // 还需要下载附件
        return Single.create(new SingleOnSubscribe<String[]>() {
            @Override
            public void subscribe(final SingleEmitter<String[]> e) throws Exception {

                Log.i("DaoXueIndexFragment", "subscribe: " + values.toString());
                final String localDir, some_detail;
                // The same detail string is both parsed for the attachment list and kept as
                // some_detail to become element 1 of the result.
                String resJson = values[1];
                some_detail = values[1];
                // An empty or "{}" detail skips all downloads and passes the pair through, which
                // leaves "{}" in element 0.
                if (TextUtils.isEmpty(resJson) || "{}".equals(resJson)) {
                    e.onSuccess(values);
                    return;
                }
                // One directory per lesson: the daoxue directory + "/" + primaryId + "/", e.g.
                // primary id "p1" gives ".../p1/"; deleteResource later clears this same path.
                localDir = AppFileManager.getInstance().getDaoxueDir(getActivity()) + "/" + primaryId + "/";
                DaoXueDownloadResourceModel resourceModel = OkHttpTask.getInstance().getmGson().fromJson(resJson, DaoXueDownloadResourceModel.class);
                // Missing data or an empty resource_list also passes the pair through unchanged,
                // so no directory is recorded.
                if (resourceModel == null || resourceModel.getData() == null || resourceModel.getData().getResource_list() == null || resourceModel.getData().getResource_list().size() == 0) {
                    e.onSuccess(values);
                    return;
                }
                DaoXueDownloadResourceModel.DataEntity.ResourceListEntity[] resArray = new DaoXueDownloadResourceModel.DataEntity.ResourceListEntity[resourceModel.getData().getResource_list().size()];
                for (int i = 0; i < resourceModel.getData().getResource_list().size(); i++) {
                    resArray[i] = resourceModel.getData().getResource_list().get(i);
                }

                // Each attachment maps to a Flowable that emits one true after its file is saved
                // and recorded, then completes; flatMap merges them, so the merged stream
                // completes only after every attachment completes and fails as soon as any one
                // fails.
                Flowable.fromArray(resArray).onBackpressureBuffer().flatMap(new Function<DaoXueDownloadResourceModel.DataEntity.ResourceListEntity, org.reactivestreams.Publisher<Boolean>>() {
                    @Override
                    public org.reactivestreams.Publisher<Boolean> apply(final DaoXueDownloadResourceModel.DataEntity.ResourceListEntity resource) throws Exception {
                        return Flowable.create(new FlowableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(final FlowableEmitter<Boolean> emitter) throws InterruptedException {
                                final String url;
                                final String[] tmp;
                                // The file base URL plus file_key is used when a key exists;
                                // otherwise file_url is used as given.
                                if (!TextUtils.isEmpty(resource.getFile_key())) {
                                    url = HttpRequestFactory.getFileUrl(getActivity()) + resource.getFile_key();
                                    tmp = resource.getFile_key().split("/");

                                } else {
                                    url = resource.getFile_url();
                                    tmp = resource.getFile_url().split("/");
                                }

                                // The file name is the last "/" segment, e.g. "res/2/a.mp4" gives
                                // "a.mp4"; a value without "/" is used whole.
                                final String fileName = tmp[tmp.length - 1];
                                // Each attachment waits 500 ms before its download starts; the
                                // download is bound to the fragment's DESTROY event.
                                Thread.sleep(500);
                                DownloadBuilder.create(getActivity()).setUrl(url).setSavePath(localDir).setFileName(fileName)
                                        .setObserver(bindUntilEvent(FragmentEvent.DESTROY))
                                        .setListener(new DownloadListener() {
                                            @Override
                                            public void onProgress(int progress) {
                                            }

                                            @Override
                                            public void onComplete(String path) {
                                                // On completion an attachment row links the file to
                                                // the lesson through primaryId, copies the remote
                                                // metadata, and stores localDir plus the path the
                                                // listener reports; then the inner Flowable emits
                                                // true and completes.
                                                DaoXueResourceAttachmentModel resourceAttachmentModel = new DaoXueResourceAttachmentModel();
                                                resourceAttachmentModel.setSha1(resource.getSha1());
                                                resourceAttachmentModel.setId(resource.getId() + "");
                                                resourceAttachmentModel.setDaoxue_resource_primary_key(primaryId);
                                                resourceAttachmentModel.setFile_key(resource.getFile_key());
                                                resourceAttachmentModel.setFile_size(resource.getFile_size() + "");
                                                resourceAttachmentModel.setFile_type(resource.getFile_type());
                                                resourceAttachmentModel.setFile_url(resource.getFile_url());
                                                resourceAttachmentModel.setLocal_path(localDir + path);
                                                resourceAttachmentModel.setM3u8(resource.getM3u8() + "");
                                                resourceAttachmentModel.setTitle(resource.getTitle());
                                                DbUtil.getDaoXueResourceAttachmentService().saveOrUpdate(resourceAttachmentModel);
                                                emitter.onNext(true);
                                                emitter.onComplete();
                                            }

                                            @Override
                                            public void onError(String msg) {
                                                // An error message containing "already exists"
                                                // counts as success and records the same row with
                                                // localDir plus fileName as the path; any other
                                                // message fails the inner Flowable and with it the
                                                // whole download.
                                                if (msg.contains("already exists")) {
                                                    DaoXueResourceAttachmentModel resourceAttachmentModel = new DaoXueResourceAttachmentModel();
                                                    resourceAttachmentModel.setSha1(resource.getSha1());
                                                    resourceAttachmentModel.setId(resource.getId() + "");
                                                    resourceAttachmentModel.setDaoxue_resource_primary_key(primaryId);
                                                    resourceAttachmentModel.setFile_key(resource.getFile_key());
                                                    resourceAttachmentModel.setFile_size(resource.getFile_size() + "");
                                                    resourceAttachmentModel.setFile_type(resource.getFile_type());
                                                    resourceAttachmentModel.setFile_url(resource.getFile_url());
                                                    resourceAttachmentModel.setLocal_path(localDir + fileName);
                                                    resourceAttachmentModel.setM3u8(resource.getM3u8() + "");
                                                    resourceAttachmentModel.setTitle(resource.getTitle());
                                                    DbUtil.getDaoXueResourceAttachmentService().saveOrUpdate(resourceAttachmentModel);
                                                    emitter.onNext(true);
                                                    emitter.onComplete();
                                                } else {
                                                    emitter.onError(new Throwable(msg));
                                                }
                                            }
                                        }).start();
                            }
                        }, BackpressureStrategy.BUFFER);


                    }
                }).observeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new FlowableSubscriber<Boolean>() {

                    Subscription s;

                    @Override
                    public void onSubscribe(Subscription s) {
                        // Requests one item at first and one more after each onNext; the emitted
                        // booleans are not inspected, only completion and errors matter.
                        this.s = s;
                        s.request(1);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        handleItem(aBoolean);

                    }

                    public void handleItem(Boolean result) {
                        s.request(1);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // 清空下载了一半的文件
                        AppFileManager.getInstance().clearPath(localDir);
                        // A failed attachment deletes the whole lesson directory, then fails the
                        // outer single so downloadResource reaches its onError.
                        e.onError(t);
                    }

                    @Override
                    public void onComplete() {
                        // 下载完成后，数据库也对应插入了该数据
                        String[] result = new String[2];
                        // Element 0 becomes the lesson directory, e.g. ".../p1/", and element 1
                        // stays the detail JSON.
                        result[0] = localDir;
                        result[1] = some_detail;
                        e.onSuccess(result);

                    }
                });
            }
        });
    }

    private void openPreviewMain(DaoXueResourceModel resourceModel){
        // Preview needs at least one of the two JSON fields set; the key passed under
        // "resource_url" is built by underscoreKey from class, course, is_toa, special and item
        // ids.
        if(TextUtils.isEmpty(resourceModel.getJson_detail()) && TextUtils.isEmpty(resourceModel.getJson_timu())){
            showToast("请先下载资源");
            return;
        }
        final String primaryId = ResourceKeys.underscoreKey(resourceModel.getClass_id(), resourceModel.getCourse_id(), resourceModel.getIs_toa(), resourceModel.getSpecial_id(), resourceModel.getItem_id());
        DaoXuePreviewMainActivity_.intent(this).extra("resource_url", primaryId).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because the handler is static, passing null removes every pending post, including any
        // queued by another instance of this fragment.
        mainHandler.removeCallbacksAndMessages(null);
    }

}
