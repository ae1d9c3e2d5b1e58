/*
 * Runs an exercise-bank screen with two lists. The left list holds question packages, filtered by
 * three bottom selectors: grade with semester, source and library. The right list renders the
 * questions of the selected package from a JSON file saved on the device. Start-up runs in this
 * order: loadGrades fills gradeList from cache and then from the network, which runs
 * setupBottomClicks, then loadBottomFilters, then changeFilter, then loadLeftData, and finally
 * refreshLeftList rebuilds the left list from the response and the database. downloadPackage
 * fetches a package description; saveDownloadedPackage then fetches its referenced files, merges
 * them into one XiTiKuJsonModel file and records that path in the database, and loadRightData
 * later reads that path. The filter ids, selection, paging cursor and per-item progress maps are
 * fields shared by all of these steps, so they must be changed together.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.content.DialogInterface;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseFragment;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.activity.LeftNavigationActivity;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.common.Flags;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.HttpCacheManager;
import cn.alvarel.k12cloudslv1.db.cache.HttpCacheModel;
import cn.alvarel.k12cloudslv1.db.xitiku.XiTiKueModel;
import cn.alvarel.k12cloudslv1.response.BaseModel;
import cn.alvarel.k12cloudslv1.response.NormalCallBack;
import cn.alvarel.k12cloudslv1.response.XiTiKuBottomGradeModel;
import cn.alvarel.k12cloudslv1.response.XiTiKuBottomOtherModel;
import cn.alvarel.k12cloudslv1.response.XiTiKuIndexRightModel;
import cn.alvarel.k12cloudslv1.response.XiTiKuJsonModel;
import cn.alvarel.k12cloudslv1.response.XiTiKuJsonModelNew;
import cn.alvarel.k12cloudslv1.response.XiTiKuLeftModel;
import cn.alvarel.k12cloudslv1.utils.AppFileManager;
import cn.alvarel.k12cloudslv1.utils.CustomToast;
import cn.alvarel.k12cloudslv1.utils.HtmlImageGetter;
import cn.alvarel.k12cloudslv1.utils.HttpRequestFactory;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.ResourceKeys;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.utils.stats.StorageUtil;
import cn.alvarel.k12cloudslv1.widget.MultiRecyclerView;
import cn.alvarel.k12cloudslv1.widget.listener.Action;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.stream.JsonReader;
import com.jiang.android.dialog.PopupDialog;
import com.jiang.android.dialog.PopupDialogBuilder;
import com.jiang.android.pbutton.CProgressButton;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * 习题库
 */
@EFragment(R.layout.fragment_xitiku_index)
public class XiTiKuIndexFragment extends BaseFragment {

    /**
     * Pull-to-refresh calls loadLeftData(false, true), which reloads the first page from the
     * network without showing the cached list first.
     */
    @ViewById(R.id.xitiku_index_left_refresh)
    SwipeRefreshLayout refreshLayout;
    @ViewById(R.id.xitiku_index_left_rv)
    MultiRecyclerView leftRecyclerView;
    @ViewById(R.id.xitiku_index_right_rv)
    MultiRecyclerView rightRecyclerView;


    /**
     * gradeLayout, sourceLayout and libraryLayout open showBottomDialog with tags 0, 1 and 2, and
     * those tags also pick their titles and indicators; gradeLayout's width also sets the popup
     * width for all three.
     */
    @ViewById(R.id.xitiku_index_left_bottom_0)
    LinearLayout gradeLayout;
    @ViewById(R.id.xitiku_index_left_bottom_title_0)
    TextView gradeTitle;
    @ViewById(R.id.xitiku_index_left_bottom_indicator_0)
    TextView gradeIndicator;

    @ViewById(R.id.xitiku_index_left_bottom_1)
    LinearLayout sourceLayout;
    @ViewById(R.id.xitiku_index_left_bottom_indicator_1)
    TextView sourceIndicator;
    @ViewById(R.id.xitiku_index_left_bottom_title_1)
    TextView sourceTitle;

    @ViewById(R.id.xitiku_index_left_bottom_2)
    LinearLayout libraryLayout;
    @ViewById(R.id.xitiku_index_left_bottom_indicator_2)
    TextView libraryIndicator;
    @ViewById(R.id.xitiku_index_left_bottom_title_2)
    TextView libraryTitle;

    /**
     * The active filter. changeFilter sets these fields, and they are then used in request
     * parameters, cache keys, the composite database id and the database query in refreshLeftList;
     * if a step reads them before changeFilter runs, they are still 0.
     */
    private int gradeId;
    private int semesterId;
    private int sourceId;
    private int libraryId;
    private PopupDialog dialog;
    /**
     * Keys 0, 1 and 2 hold the grade, source and library ids and match the dialog tags. The
     * semester is kept only in semesterId, so a change of grade row must compare both.
     */
    private SparseIntArray selectedIds = new SparseIntArray();//底部三个筛选项的选中值
    private int courseId;
    /**
     * Key of the grade-list cache entry. The extra string on that cache row also holds the last
     * chosen filter, which loadBottomFilters reads back and changeFilter rewrites; loadLeftData
     * declares a local variable of the same name for its own key.
     */
    private String cacheKey;
    private List<XiTiKuBottomGradeModel.ListEntity> gradeList = new ArrayList<>();
    private List<XiTiKuBottomOtherModel> sourceList = new ArrayList<>();
    private List<XiTiKuBottomOtherModel> libraryList = new ArrayList<>();
    private BaseAdapter leftAdapter;
    private List<XiTiKuLeftModel.ListEntity> leftItems = new ArrayList<>();
    /**
     * Paging cursor from the last left-list response. It is sent as last_id when more items load,
     * and the value -1 turns load-more off in refreshLeftList.
     */
    private int lastId;
    /**
     * Maps a package id to the url stored in its database row, for rows that have a saved path;
     * refreshLeftList rebuilds it, and the adapter compares the url with the item's current key to
     * offer an update.
     */
    private SparseArray<String> downloadedUrls = new SparseArray();
    /**
     * Ids of packages whose database row has no path but has downloading set to 1; the adapter
     * shows these with a separate button state.
     */
    private Set<Integer> downloadingIds = new HashSet<>();

    private List<XiTiKuIndexRightModel> rightItems = new ArrayList<>();
    private BaseAdapter rightAdapter;
    /**
     * Id of the highlighted left item, or -1 when none is selected; changeFilter resets it so a
     * new filter starts with an empty right list.
     */
    private int selectedId = -1;
    /**
     * Per-package progress values for the main button. A lookup with default -1 tells absent from
     * present, so the 0 written when a download starts already counts as in progress.
     */
    private SparseIntArray downloadStates = new SparseIntArray();
    private LeftNavigationActivity activity;
    private LinearLayoutManager layoutManager;
    /**
     * Time of the last non-forced notify in refreshLeftItem, used to limit such updates to one per
     * second.
     */
    private long lastRefreshTime;
    /**
     * Per-package progress values shown on the update button instead of the main button;
     * downloadPackage and the download callbacks add and remove entries the same way as in
     * downloadStates.
     */
    private SparseIntArray retryStates = new SparseIntArray();
    /**
     * Gates only the update button's click. downloadPackage clears it at once, and
     * setClickEnabled(true) restores it 500 ms later.
     */
    private boolean clickEnabled = true;
    /**
     * One handler shared by every instance. It delays UI work by 500 ms, including work posted
     * from OkHttp callback threads.
     */
    private static android.os.Handler handler = new android.os.Handler();

    public static XiTiKuIndexFragment_ newInstance(int courseId) {
        Bundle bundle = new Bundle();
        bundle.putInt("course_id", courseId);
        XiTiKuIndexFragment_ fragment = new XiTiKuIndexFragment_();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The cast means the host must be a LeftNavigationActivity. courseId and cacheKey must be set
     * before loadGrades runs, because loadGrades reads the cache with that key. The button labels
     * are set up before any row can bind a CProgressButton.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (LeftNavigationActivity) getActivity();
        courseId = getArguments().getInt("course_id");
        cacheKey = ResourceKeys.gradeSectionKey(courseId);       //缓存key
        CProgressButton.initLabels(Flags.LabelTable.labels);
        setupRefresh();
        loadGrades();
    }

    /**
     * Load-more stays off until refreshLeftList learns from lastId that another page exists.
     */
    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadLeftData(false, true);
            }
        });
        leftRecyclerView.setLoadMoreEnabled(false);
    }

    /**
     * Runs each time gradeList is filled, which can happen twice: once from cache and once from
     * the network. Each run replaces the listeners and calls loadBottomFilters again, which resets
     * the filter and reloads the left list.
     */
    private void setupBottomClicks() {
        gradeLayout.setClickable(true);
        sourceLayout.setClickable(true);
        libraryLayout.setClickable(true);
        loadBottomFilters();
        gradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomDialog(0);
            }
        });
        sourceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomDialog(1);
            }
        });
        libraryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomDialog(2);
            }
        });
    }

    /**
     * Source and library options are fixed lists, and the first entry of each is the default. The
     * saved filter is used only when the extra string splits on "-" into exactly five parts;
     * segment 0 is ignored and segments 1 to 4 become grade, semester, source and library. For
     * example, "3-7-1-2-4" gives grade 7, semester 1, source 2 and library 4.
     */
    private void loadBottomFilters() {
        sourceList.clear();
        sourceList.add(new XiTiKuBottomOtherModel(2, "校本"));
        sourceList.add(new XiTiKuBottomOtherModel(1, "云端"));
        sourceList.add(new XiTiKuBottomOtherModel(3, "我的"));

        libraryList.clear();
        libraryList.add(new XiTiKuBottomOtherModel(2, "专题题库"));
        libraryList.add(new XiTiKuBottomOtherModel(1, "考试卷库"));
        libraryList.add(new XiTiKuBottomOtherModel(4, "课堂专题"));


        HttpCacheModel model = DbUtil.getHttpCacheService().query(cacheKey);
        if (model != null && !TextUtils.isEmpty(model.getExtra()) && model.getExtra().split("-").length == 5) {
            String extra = model.getExtra();
            String[] temp = extra.split("-");
            gradeId = Integer.valueOf(temp[1]);
            semesterId = Integer.valueOf(temp[2]);
            sourceId = Integer.valueOf(temp[3]);
            libraryId = Integer.valueOf(temp[4]);
        } else {
            // With no valid saved filter, the first grade entry supplies both grade and semester.
            // This step needs gradeList to hold at least one item, or get(0) throws.
            gradeId = gradeList.get(0).getGrade_id();
            semesterId = gradeList.get(0).getSemester_id();
            sourceId = sourceList.get(0).getId();
            libraryId = libraryList.get(0).getId();
        }
        selectedIds.put(0, gradeId);
        selectedIds.put(1, sourceId);
        selectedIds.put(2, libraryId);
        LogUtil.logVerbose("init bottom check:" + gradeId + " " + sourceId + " " + libraryId);
        // autoReload false makes changeFilter apply the values and reload even when they match the
        // current ones, which the first load needs.
        changeFilter(false, semesterId, selectedIds.get(0), selectedIds.get(1), selectedIds.get(2));
    }

    /**
     * Fills gradeList from the cache first, on the calling thread, so the selectors work at once.
     * Then it asks the network; a successful reply replaces the list and runs setupBottomClicks
     * again.
     */
    private void loadGrades() {

        try {
            // The unchecked cast and any failure from a missing or unreadable cache entry are
            // caught and printed, so the network request below still runs.
            List<XiTiKuBottomGradeModel.ListEntity> grades = (List<XiTiKuBottomGradeModel.ListEntity>) HttpCacheManager.parseString2Object(HttpCacheManager.getInstance().queryFinal(cacheKey));
            if (grades != null && grades.size() > 0) {
                gradeList.clear();
                gradeList.addAll(grades);
                setupBottomClicks();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The subscribe body runs on the io scheduler. It fails at once when offline, and
        // otherwise emits the server's grade list only after that list has been written to the
        // cache.
        Single.create(new SingleOnSubscribe<List<XiTiKuBottomGradeModel.ListEntity>>() {
            @Override
            public void subscribe(final SingleEmitter<List<XiTiKuBottomGradeModel.ListEntity>> emitter) throws Exception {
                if (!Utils.hasNetworkAccess()) {
                    emitter.onError(new Throwable(getString(R.string.net_cannot_available)));
                    return;
                }
                HttpRequestFactory.createRawRequest(getActivity(), "question/grade_section").addHeader("k12av", "1.1").build().execute(new NormalCallBack<BaseModel<XiTiKuBottomGradeModel>>() {
                    @Override
                    public void onSuccess(BaseModel<XiTiKuBottomGradeModel> data) {
                        handleResponse(data);
                    }


                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        emitter.onError(new Throwable(ret.getMsg()));
                    }

                    public void handleResponse(final BaseModel<XiTiKuBottomGradeModel> model) {
                        // The existing extra is carried over so that saving the new grade list
                        // does not erase the filter stored on the same cache row.
                        HttpCacheModel httpCacheModel = DbUtil.getHttpCacheService().query(cacheKey);
                        String extra = httpCacheModel != null ? httpCacheModel.getExtra() : "";
                        HttpCacheManager.getInstance().save(cacheKey, model.getData().getList(), extra).subscribe(new SingleObserver<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                // Emission waits for the cache write; if the save fails, the
                                // fetched grades are dropped and the observer's error path runs
                                // instead.
                                emitter.onSuccess(model.getData().getList());
                            }

                            @Override
                            public void onError(Throwable e) {
                                emitter.onError(e);
                            }
                        });
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        // A reply with no data is handled like a failure, so the observer shows or
                        // logs its message.
                        onFail(ret);
                    }
                });
            }
        }).compose(this.bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<List<XiTiKuBottomGradeModel.ListEntity>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(List<XiTiKuBottomGradeModel.ListEntity> listEntities) {
                handleGradeList(listEntities);
            }

            @Override
            public void onError(Throwable e) {
                // The error toast appears only when nothing was loaded from the cache; with cached
                // grades already on screen, the error is only logged.
                if (gradeList == null || gradeList.size() == 0) {
                    showToast(e.getMessage());
                } else {
                    LogUtil.logVerbose("ketang index fragment getbottom data error:" + e.toString());
                }
            }

            public void handleGradeList(List<XiTiKuBottomGradeModel.ListEntity> newGradeList) {
                gradeList.clear();
                gradeList.addAll(newGradeList);
                setupBottomClicks();
            }

        });
    }

    /**
     * The flags select one of three paths. (true, true) comes from changeFilter: it shows cached
     * items under a waiting dialog and then refreshes. (false, true) comes from pull-to-refresh
     * and loads the first page. (false, false) comes from load-more and sends lastId. The cache
     * key is built from the current filter, so each combination of filters has its own cache
     * entry.
     */
    private void loadLeftData(final boolean isCache, final boolean isRefresh) {
        final String cacheKey = ResourceKeys.xiTiKuListKey(courseId, gradeId, semesterId, sourceId, libraryId);
        LogUtil.logVerbose("left tree url:" + cacheKey);
        if (isRefresh && isCache) { //如果有缓存先从缓存加载
            try {
                // The list is cleared before the cache read, so items from the previous filter
                // never stay on screen; if this filter has no cache, the list stays empty until
                // the network replies.
                leftItems.clear();
                if (activity != null) {
                    activity.showWaitingDialog();
                }
                List<XiTiKuLeftModel.ListEntity> list = (List<XiTiKuLeftModel.ListEntity>) HttpCacheManager.parseString2Object(HttpCacheManager.getInstance().queryFinal(cacheKey));
                if (list != null && list.size() > 0) {
                    leftItems.addAll(list);
                    refreshLeftList();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        Single.create(new SingleOnSubscribe<XiTiKuLeftModel>() {
            @Override
            public void subscribe(final SingleEmitter<XiTiKuLeftModel> emitter) throws Exception {
                if (!Utils.hasNetworkAccess()) {
                    emitter.onError(new Throwable(getString(R.string.net_cannot_available)));
                    return;
                }
                OkHttpRequest.Builder request = HttpRequestFactory.createRawRequest(getActivity(), "question/list").addHeader("k12av", "1.1").addParams("course_id", courseId + "").addParams("grade_id", gradeId + "").addParams("semester_id", semesterId + "").addParams("source", sourceId + "").addParams("library", libraryId + "");
                // A refresh sends no last_id, so the server starts from its first page.
                if (!isRefresh) {//如果是加载
                    request.addParams("last_id", lastId + "");
                }

                LogUtil.logVerbose("start get left data");
                request.execute(new NormalCallBack<BaseModel<XiTiKuLeftModel>>() {
                    @Override
                    public void onSuccess(BaseModel<XiTiKuLeftModel> data) {
                        handleLeft(data);
                    }


                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        emitter.onError(new Throwable(ret.getMsg()));
                    }

                    public void handleLeft(BaseModel<XiTiKuLeftModel> model) {
                        try {
                            // RxJava 2 throws a NullPointerException when onSuccess gets null; the
                            // catch turns a missing data object into an onError call.
                            emitter.onSuccess(model.getData());
                        } catch (Exception e) {
                            emitter.onError(e);
                        }
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        onFail(ret);
                    }
                });
            }
        }).compose(this.bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<XiTiKuLeftModel>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(XiTiKuLeftModel model) {
                handleLeftResult(model);
            }

            // A refresh replaces the cached items shown earlier, and a load-more appends to them.
            // The whole list built so far is then cached with lastId as its extra, and
            // refreshLeftList rebuilds the rows.
            public void handleLeftResult(final XiTiKuLeftModel model) {
                if (activity != null) {
                    activity.dismissProgressDialog();
                }
                refreshLayout.setRefreshing(false);
                lastId = model.getLast_id();
                if (isRefresh) {
                    leftItems.clear();
                } else {
                    leftRecyclerView.completeLoadMore();
                }
                leftItems.addAll(model.getList());
                // The save is fire-and-forget. Its result and any error are ignored, so a failed
                // cache write does not affect the screen.
                HttpCacheManager.getInstance().save(cacheKey, leftItems, lastId + "").subscribe();
                refreshLeftList();

            }

            @Override
            public void onError(Throwable e) {
                if (activity != null) {
                    activity.dismissProgressDialog();
                }
                refreshLayout.setRefreshing(false);
                // Load-more is turned off after any failure; a later refresh that returns a lastId
                // other than -1 turns it back on.
                leftRecyclerView.setLoadMoreEnabled(false);
                // The error view replaces the list only when a filter change found nothing in the
                // cache. A failed pull or load-more keeps the rows already shown and just shows a
                // toast.
                if (isRefresh && isCache && leftItems.size() == 0) {
                    leftRecyclerView.setViewState(MultiRecyclerView.ViewState.ERROR);
                } else {
                    String error = e.getMessage();
                    showToast(error);
                    LogUtil.logVerbose("xitiku index fragment getLeftData error:" + e.toString());
                }
            }

        });
    }

    /**
     * Reads every database row for the current filter and sorts each one into downloaded
     * (non-empty path) or downloading (flag 1). It creates the adapter and load-more listener only
     * once, and later calls only notify. It then shows content and sets load-more from lastId.
     */
    private void refreshLeftList() {
        List<XiTiKueModel> xiTiKuModels = DbUtil.getXiTiKuService().query(" where course_id=? and grade_id=? and semester_id=? and source=? and library=? ", courseId + "", gradeId + "", semesterId + "", sourceId + "", libraryId + "");
        downloadedUrls.clear();
        downloadingIds.clear();
        if (xiTiKuModels != null && xiTiKuModels.size() > 0) {
            for (int i = 0; i < xiTiKuModels.size(); i++) {
                if (!TextUtils.isEmpty(xiTiKuModels.get(i).getPath())) {
                    downloadedUrls.append(xiTiKuModels.get(i).getMain_id(), xiTiKuModels.get(i).getUrl());
                } else if (xiTiKuModels.get(i).getDownloading() == 1) {
                    downloadingIds.add(xiTiKuModels.get(i).getMain_id());
                }
            }
        }
        if (leftRecyclerView.getAdapter() == null) {
            // The adapter reads leftItems and the download maps live, so callers change those
            // fields and then notify instead of passing data in.
            leftAdapter = new BaseAdapter() {

                @Override
                public int getViewType(int position) {
                    return R.layout.item_xitiku_resource_layout;
                }

                @Override
                public boolean isClickEnabled() {
                    return true;
                }

                @Override
                public int getItemCount() {
                    return leftItems.size();
                }

                @Override
                public void onBindItem(BaseViewHolder holder, final int position) {
                    RelativeLayout parentLayout = (RelativeLayout) holder.findView(R.id.item_resource_layout_bg);
                    holder.setText(R.id.item_resource_title, leftItems.get(position).getTitle());
                    final CProgressButton updateButton = (CProgressButton) holder.findView(R.id.item_resource_right1);
                    updateButton.setVisibility(View.GONE);
                    final XiTiKuLeftModel.ListEntity model = leftItems.get(position);
                    // The selected row gets a flat colour and every other row gets the selector
                    // drawable; because rows are recycled, each bind must set one of the two.
                    if (selectedId == model.getId()) {
                        parentLayout.setBackgroundColor(getResources().getColor(R.color._f1f1f1));
                    } else {
                        parentLayout.setBackgroundResource(R.drawable.bgselect_transparent);
                    }
                    CProgressButton button = (CProgressButton) holder.findView(R.id.item_resource_right2);
                    String url = downloadedUrls.get(model.getId());
                    // Priority order: in-progress value first, then downloaded, then downloading
                    // flag, then the default state. A row can show only one of these states at a
                    // time.
                    if (downloadStates.get(model.getId(), -1) != -1) {//下载中,显示进度
                        button.setProgress(downloadStates.get(model.getId()));
                    } else if (!TextUtils.isEmpty(url)) {//已下载
                        button.setState(5, false);
                        // While retryStates holds a value for this id, the update button shows
                        // that value as progress instead of offering an update.
                        if (retryStates.get(model.getId(), -1) != -1) {
                            updateButton.setProgress(retryStates.get(model.getId()));
                        } else if (!url.equals(model.getKey())) {//可更新
                            updateButton.setVisibility(View.VISIBLE);
                            updateButton.setState(3, false);
                            updateButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The update button does nothing while clickEnabled is false,
                                    // so a second tap during the 500 ms window is ignored.
                                    if (clickEnabled) {
                                        downloadPackage(model, true);
                                    }
                                }
                            });
                        } else {//不需要更新按钮
                            updateButton.setVisibility(View.GONE);
                        }
                    } else if (downloadingIds.contains(model.getId())) {
                        button.setState(1, false);
                    } else {
                        button.setState(0, false);
                    }
                    // The main button always calls downloadPackage with reDownload false. For a
                    // package that already has a saved path, that call deletes the local file;
                    // otherwise it starts a download.
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloadPackage(model, false);
                        }
                    });
                }

                // Selecting the same row again does nothing. A new selection shows the package's
                // questions only when it has a downloaded url; otherwise the right list is
                // emptied. rightAdapter already exists here because changeFilter calls
                // showRightList(null) before any left rows are loaded.
                @Override
                public void onItemClick(View view, int position) {
                    int id = leftItems.get(position).getId();
                    if (id != selectedId) {
                        selectedId = id;
                        leftAdapter.notifyDataSetChanged();
                        if (!TextUtils.isEmpty(downloadedUrls.get(id))) {
                            loadRightData(id);
                        } else {
                            rightItems.clear();
                            rightAdapter.notifyDataSetChanged();
                            showToast("请先下载当前习题库再查看");
                        }
                    }
                }
            };

            // Registered only when the adapter is first created, so a later refresh does not add a
            // second listener.
            leftRecyclerView.setOnLoadMoreListener(new Action() {
                @Override
                public void perform() {
                    LogUtil.logVerbose("start loadmore ");
                    loadLeftData(false, false);
                }
            });
            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            // Turning off change animations keeps the frequent notifyItemChanged calls for
            // progress from cross-fading the row.
            leftRecyclerView.setup(layoutManager, leftAdapter, true);
            ((SimpleItemAnimator) leftRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        } else {
            leftRecyclerView.getAdapter().notifyDataSetChanged();
        }
        leftRecyclerView.setViewState(MultiRecyclerView.ViewState.CONTENT);
        // A lastId of -1 means the server has no further page.
        if (lastId == -1) {
            leftRecyclerView.setLoadMoreEnabled(false);
        } else {
            leftRecyclerView.setLoadMoreEnabled(true);
        }

    }

    /**
     * Builds the composite database id from the current filter and the item id, which is the same
     * id downloadPackage saves under. It then parses the file at the saved path into
     * XiTiKuJsonModel and flattens it into display rows on the io scheduler.
     */
    private void loadRightData(final int id) {
        Single.create(new SingleOnSubscribe<XiTiKuJsonModel>() {
            @Override
            public void subscribe(SingleEmitter<XiTiKuJsonModel> emitter) throws Exception {
                // Any failure shows only the exception message as a toast: no row (null item), a
                // missing file, or a JSON error.
                try {
                    String pathx = ResourceKeys.xiTiKuServerId(courseId, gradeId, semesterId, sourceId, libraryId, id);
                    XiTiKueModel item = DbUtil.getXiTiKuService().query(pathx);
                    String path = item.getPath();
                    FileInputStream stream = new FileInputStream(new File(path));
                    JsonReader reader = new JsonReader(new InputStreamReader(stream));
                    XiTiKuJsonModel model = OkHttpTask.getInstance().getmGson().fromJson(reader, XiTiKuJsonModel.class);
                    emitter.onSuccess(model);
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).map(new Function<XiTiKuJsonModel, List<XiTiKuIndexRightModel>>() {
            @Override
            public List<XiTiKuIndexRightModel> apply(XiTiKuJsonModel model) throws Exception {
                List<XiTiKuIndexRightModel> modelList = new ArrayList<>();
                // Context passages are keyed by contextId; a question whose contextId is in this
                // map gets the passage placed before its body.
                Map<Integer, String> map = new HashMap<>();
                for (int i = 0; i < model.getContexts().size(); i++) {
                    map.put(model.getContexts().get(i).getContextId(), model.getContexts().get(i).getContent());
                }
                for (int i = 0; i < model.getSections().size(); i++) {
                    XiTiKuJsonModel.SectionsBean bean = model.getSections().get(i);
                    XiTiKuIndexRightModel scoreModel = new XiTiKuIndexRightModel();
                    scoreModel.setScore(bean.getScore());
                    // Each section adds a header row in the form "order、body" with the section
                    // score, followed by one row for each of its questions.
                    scoreModel.setBody(bean.getOrder() + "、" + bean.getBody());
                    modelList.add(scoreModel);

                    for (int j = 0; j < bean.getQuestions().size(); j++) {
                        XiTiKuJsonModel.SectionsBean.QuestionsBean question = bean.getQuestions().get(j);
                        // A choice question that has sub-questions gets a new body. The header
                        // shows the question count and the choose count, followed by each
                        // sub-question's order and body, joined with <br/>. The score is
                        // multiplied by the choose count: "5" with chooseNum 2 becomes "10". A
                        // score that is not an integer makes parseInt throw, which ends in the
                        // error toast.
                        if (question.isOptionalQuestion() && question.getOptionalQuestioins() != null && question.getOptionalQuestioins().size() != 0) {
                            StringBuffer unit = new StringBuffer("选做题" + " (" + question.getQuestionNum() + "选" + question.getChooseNum() + ")" + "<br/>");
                            for (int k = 0; k < question.getOptionalQuestioins().size(); k++) {
                                unit.append(question.getOptionalQuestioins().get(k).getOrder()).append("<br/>" + question.getOptionalQuestioins().get(k).getBody()).append("<br/>");
                            }

                            question.setBody(unit.toString());
                            question.setScore(!TextUtils.isEmpty(question.getScore()) ? String.valueOf(Integer.parseInt(question.getScore()) * question.getChooseNum()) : question.getScore());
                        }
                        XiTiKuIndexRightModel questionModel = new XiTiKuIndexRightModel();
                        questionModel.setScore(question.getScore());
                        StringBuilder sb = new StringBuilder();
                        // Example: with context "Passage" and body "Q", the row body becomes
                        // "Passage<br/>Q", and then the order is put in front, as in
                        // "3、Passage<br/>Q".
                        String _body = map.containsKey(question.getContextId()) ? sb.append(map.get(question.getContextId())).append("<br/>").append(question.getBody()).toString() : question.getBody();
                        questionModel.setBody(question.getOrder() + "、" + _body);
                        modelList.add(questionModel);

                    }
                }
                return modelList;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<List<XiTiKuIndexRightModel>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(List<XiTiKuIndexRightModel> modelList) {
                handleRightList(modelList);
            }

            public void handleRightList(List<XiTiKuIndexRightModel> modelList) {
                LogUtil.logVerbose(modelList.toString());
                showRightList(modelList);
            }

            @Override
            public void onError(Throwable e) {
                showToast(e.getMessage());
            }
        });
    }

    /**
     * Null or empty input clears the right list, which changeFilter uses to reset it. The first
     * call also creates rightAdapter, and later calls only notify.
     */
    private void showRightList(List<XiTiKuIndexRightModel> modelList) {
        rightItems.clear();
        if (modelList != null && modelList.size() != 0) {
            rightItems.addAll(modelList);
        }
        rightRecyclerView.setLoadMoreEnabled(false);
        if (rightRecyclerView.getAdapter() == null) {
            rightAdapter = new BaseAdapter() {


                @Override
                public int getViewType(int position) {
                    return R.layout.item_xitiku_tight_item_layout;
                }

                @Override
                public boolean isClickEnabled() {
                    return false;
                }

                @Override
                public int getItemCount() {
                    return rightItems.size();
                }

                @Override
                public void onBindItem(BaseViewHolder holder, int position) {
                    TextView view = (TextView) holder.findView(R.id.xitiku_item_right_title);
                    String source = rightItems.get(position).getBody();
                    // Bodies are HTML. A score other than empty or "0" is added as a suffix, so
                    // body "1、x" with score "5" renders "1、x(5分)". HtmlImageGetter is given the
                    // TextView as its target.
                    CharSequence charSequence = Html.fromHtml(!TextUtils.isEmpty(rightItems.get(position).getScore()) && !"0".equals(rightItems.get(position).getScore()) ? source + "(" + rightItems.get(position).getScore() + "分)" : source, new HtmlImageGetter(getActivity(), 1, true, view), null);
                    view.setText(charSequence);
                }
            };
            rightRecyclerView.setup(new LinearLayoutManager(getActivity()), rightAdapter, true);
        } else {
            rightRecyclerView.getAdapter().notifyDataSetChanged();
        }
        rightRecyclerView.setViewState(MultiRecyclerView.ViewState.CONTENT);

    }

    /**
     * Opens a popup list for tag 0 (grade), 1 (source) or 2 (library), anchored to that selector.
     * Width is 1.5 times the grade selector's width and the offset is width/40 in integer
     * division. For example, a 200 px selector gives width 300 and offset 7.
     */
    private void showBottomDialog(final int tag) {
        // offsetRatio is a static field, so this value applies to every PopupDialog built after it.
        PopupDialog.offsetRatio = 0.08f;
        int w = (int) (gradeLayout.getWidth() * 1.5);
        this.dialog = new PopupDialogBuilder(getActivity())
                .setWidth(w)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                .setRadius(12)
                .setOffset(w / 40)
                .setMaxHeight(688)
                .setDimAmount(.5f)
                .setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false))
                .setAdapter(new BaseAdapter() {


                    @Override
                    public int getViewType(int position) {
                        return R.layout.item_dialog_ketang_bottom;
                    }

                    @Override
                    public boolean isClickEnabled() {
                        return true;
                    }

                    @Override
                    public int getItemCount() {
                        // The row count comes from the list that matches the tag; gradeList can
                        // have several rows for one grade id, one for each semester.
                        return tag == 0 ? gradeList.size() : tag == 1 ? sourceList.size() : libraryList.size();
                    }

                    @Override
                    public void onBindItem(BaseViewHolder holder, int position) {
                        if (tag == 0) {
                            // Grade rows add 上 when semester_id is 1 and 下 otherwise. The check
                            // mark needs both grade and semester to match, because the same grade
                            // id appears once for each semester.
                            holder.setText(R.id.item_dialog_main_upload_title, new StringBuilder().append(gradeList.get(position).getGrade_name()).append(gradeList.get(position).getSemester_id() == 1 ? "上" : "下").toString());
                            holder.setVisibility(R.id.item_dialog_main_upload_checked, selectedIds.get(tag) == gradeList.get(position).getGrade_id() && semesterId == gradeList.get(position).getSemester_id() ? View.VISIBLE : View.GONE);
                        } else if (tag == 1) {
                            holder.setText(R.id.item_dialog_main_upload_title, sourceList.get(position).getName());
                            holder.setVisibility(R.id.item_dialog_main_upload_checked, selectedIds.get(tag) == sourceList.get(position).getId() ? View.VISIBLE : View.GONE);
                        } else {
                            holder.setText(R.id.item_dialog_main_upload_title, libraryList.get(position).getName());
                            holder.setVisibility(R.id.item_dialog_main_upload_checked, selectedIds.get(tag) == libraryList.get(position).getId() ? View.VISIBLE : View.GONE);
                        }
                    }

                    // The popup closes first, and then changeFilter(true, …) runs. changeFilter
                    // returns early when the chosen row equals the current filter, so choosing the
                    // current option does not reload the list.
                    @Override
                    public void onItemClick(View view, int position) {
                        dialog.dismiss();
                        if (tag == 0) {
                            changeFilter(true, gradeList.get(position).getSemester_id(), gradeList.get(position).getGrade_id(), selectedIds.get(1), selectedIds.get(2));
                        } else if (tag == 1) {
                            changeFilter(true, semesterId, selectedIds.get(0), sourceList.get(position).getId(), selectedIds.get(2));
                        } else {
                            changeFilter(true, semesterId, selectedIds.get(0), selectedIds.get(1), libraryList.get(position).getId());
                        }
                    }
                })
                .build();
        dialog.setOutsideCancelable(true);
        if (tag == 0) {
            dialog.showAt(gradeLayout);
        } else if (tag == 1) {
            dialog.showAt(sourceLayout);
        } else {
            dialog.showAt(libraryLayout);
        }
        // The dismiss listener is attached after showAt; it puts the arrow back however the popup
        // closes, including a touch outside it.
        dialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                updateArrow(false, tag);
            }
        });
        updateArrow(true, tag);
    }

    /**
     * Chooses one of three outcomes. If the package already has a saved path and reDownload is
     * false, it deletes the local copy; if the device is offline, it shows a toast; otherwise it
     * downloads the package description and hands off to saveDownloadedPackage. Entries with no
     * key are ignored.
     */
    private void downloadPackage(final XiTiKuLeftModel.ListEntity entry, final boolean reDownload) {
        setClickEnabled(false);
        if (entry == null || TextUtils.isEmpty(entry.getKey())) {
            LogUtil.logInfo("xitiKuModel = null or the url is null ");
            return;
        }

        final int mainId = entry.getId();
        final String httpUrl = HttpRequestFactory.getFileUrl(getActivity()) + entry.getKey();
        // SparseIntArray.get returns 0 for a missing id, so both "absent" and "just started at 0"
        // allow a start; only a positive value in the checked map blocks a new one.
        boolean start = reDownload ? retryStates.get(mainId) <= 0 : downloadStates.get(mainId) <= 0;
        if (start) {
            int id = entry.getId();
            String pathx = ResourceKeys.xiTiKuServerId(courseId, gradeId, semesterId, sourceId, libraryId, id);
            XiTiKueModel xiTiKuModel = DbUtil.getXiTiKuService().query(pathx);
            // The first download of a package creates a row keyed by the same composite id that
            // loadRightData queries, filled with the current filter.
            if (xiTiKuModel == null) {
                xiTiKuModel = new XiTiKueModel();
                xiTiKuModel.setId(pathx);
                xiTiKuModel.setCourse_id(courseId);
                xiTiKuModel.setGrade_id(gradeId);
                xiTiKuModel.setLibrary(libraryId);
                xiTiKuModel.setSemester_id(semesterId);
                xiTiKuModel.setSource(sourceId);
                xiTiKuModel.setMain_id(id);
                xiTiKuModel.setIs_score(entry.getIs_score());
            }
            // Title and url are refreshed on every call, so after a save the stored url equals the
            // current key and the update button no longer shows for that row.
            xiTiKuModel.setTitle(entry.getTitle());
            xiTiKuModel.setUrl(entry.getKey());

            if (!TextUtils.isEmpty(xiTiKuModel.getPath()) && !reDownload) {//如果已下载，清除数据，删除文件，退出dialog
                activity.showWaitingDialog();
                final XiTiKueModel entryModel = xiTiKuModel;
                Single.create(new SingleOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(SingleEmitter<Boolean> e) throws Exception {

                        try {
                            // This runs on the io scheduler, so the 500 ms sleep and the file
                            // removal stay off the main thread while the waiting dialog is shown.
                            Thread.sleep(500);
                            AppFileManager.getInstance().clearPath(entryModel.getPath());
                            entryModel.setPath("");
                            DbUtil.getXiTiKuService().saveOrUpdate(entryModel);
                            e.onSuccess(true);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            e.onError(ex);
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        handleDeleted(aBoolean);
                    }

                    // Success and failure take the same steps. Both clear the progress entry,
                    // re-enable clicks after the delay, and rebuild the rows from the database, so
                    // the button reflects whatever path was saved.
                    public void handleDeleted(Boolean aBoolean) {
                        activity.dismissProgressDialog();
                        downloadStates.delete(mainId);
                        setClickEnabled(true);
                        refreshLeftList();
                    }

                    @Override
                    public void onError(Throwable e) {
                        activity.dismissProgressDialog();
                        downloadStates.delete(mainId);
                        setClickEnabled(true);
                        refreshLeftList();
                    }

                });

            } else if (!Utils.hasNetworkAccess()) {
                setClickEnabled(true);
                showToast("网络连接失败");
            } else {
                // The path is cleared and saved before the fetch, so refreshLeftList no longer
                // treats the row as downloaded until saveDownloadedPackage records the new path.
                xiTiKuModel.setDownloading(0);
                xiTiKuModel.setPath("");
                DbUtil.getXiTiKuService().saveOrUpdate(xiTiKuModel);
                // All packages share one folder. The package file takes the last URL segment as
                // its name; for example, ".../x/abc.json" becomes ".../package/abc.json".
                final String unZipFolder = AppFileManager.getInstance().getXitikuDir(getActivity().getApplicationContext()).toString() + "/package/";
                LogUtil.logVerbose("download xitiku package: " + httpUrl + " fileName:" + unZipFolder + httpUrl.substring(httpUrl.lastIndexOf("/") + 1, httpUrl.length()));
                final XiTiKueModel downModel = xiTiKuModel;
                // A 0 entry marks the row as in progress; the forced refreshLeftItem redraws that
                // row at once, skipping the one-second limit.
                if (reDownload) {
                    downloadStates.put(entry.getId(), 0);
                } else {
                    retryStates.put(entry.getId(), 0);
                }
                refreshLeftItem(mainId, true);
                // When storage is short, only a toast is shown and no request is sent.
                if(!StorageUtil.hasEnoughSpace()){
                    showToast("外部存储空间不足，无法下载");
                }else {
                    activity.showWaitingDialog();
                    Request request = new Request.Builder().get().url(httpUrl).build();
                    // OkHttp runs these callbacks on its own threads, so view and state changes
                    // are posted to the static handler with a 500 ms delay rather than run
                    // directly.
                    OkHttpTask.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            setClickEnabled(true);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    activity.dismissProgressDialog();
                                    if (reDownload) {
                                        downloadStates.delete(entry.getId());
                                    } else {
                                        retryStates.delete(entry.getId());
                                    }
                                    refreshLeftItem(mainId, true);
                                    showToast("下载失败,请重试");
                                }
                            }, 500);

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            setClickEnabled(true);
                            if (response.isSuccessful()) {
                                // The whole body is read into a string and parsed with a new Gson
                                // before closing. saveDownloadedPackage then runs on this callback
                                // thread and moves its own work to the io scheduler.
                                String json = response.body().string();
                                XiTiKuJsonModelNew model = new Gson().fromJson(json, XiTiKuJsonModelNew.class);
                                response.body().close();
                                saveDownloadedPackage(model, unZipFolder, httpUrl, downModel, reDownload, entry);
                            } else {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.dismissProgressDialog();
                                        if (reDownload) {
                                            downloadStates.delete(entry.getId());
                                        } else {
                                            retryStates.delete(entry.getId());
                                        }
                                        refreshLeftItem(mainId, true);
                                        showToast("下载失败,请重试");
                                    }
                                }, 500);
                            }
                        }
                    });
                }

            }
        }

    }

    /**
     * Finds the row index for the package id, defaulting to 0 when the id is missing. It then
     * notifies that row only if it is visible. Non-forced calls are limited to one per second: a
     * call at t=10400 ms after a refresh at t=10000 ms is skipped.
     */
    private void refreshLeftItem(int mainId, boolean isForce) {
        int selectedIndex = 0;
        for (int i = 0; i < leftItems.size(); i++) {
            if (leftItems.get(i).getId() == mainId) {
                selectedIndex = i;
                break;
            }
        }
        if (isForce || (System.currentTimeMillis() - lastRefreshTime >= 1000)) {
            lastRefreshTime = System.currentTimeMillis();
            if (layoutManager != null && leftAdapter != null && layoutManager.findFirstVisibleItemPosition() <= selectedIndex && layoutManager.findLastVisibleItemPosition() >= selectedIndex) {
                leftAdapter.notifyItemChanged(selectedIndex);
            }
        }
    }

    /**
     * Collects every extra file the package refers to. Context files are named after the package
     * file plus the contextId, body files "A-" plus the uuid, and analysis files "B-" plus the
     * uuid. After downloading them all into packageDir, it builds one XiTiKuJsonModel with their
     * contents inlined, writes it under the package file name, and stores that path.
     */
    private void saveDownloadedPackage(XiTiKuJsonModelNew model, final String packageDir, String fileUrl, final XiTiKueModel dbModel, final boolean isDownload, final XiTiKuLeftModel.ListEntity entry) {
        List<DownloadEntry> downloadEntries = new ArrayList<>();
        final String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1, fileUrl.length());
        if (model.getContexts() != null && model.getContexts().size() > 0) {
            for (int i = 0; i < model.getContexts().size(); i++) {
                if (!TextUtils.isEmpty(model.getContexts().get(i).getContentUrl())) {
                    DownloadEntry downloadEntry = new DownloadEntry();
                    downloadEntry.setUrl(model.getContexts().get(i).getContentUrl());
                    downloadEntry.setFileName(fileName + model.getContexts().get(i).getContextId());
                    downloadEntries.add(downloadEntry);
                }
            }
        }
        if (model.getSections() != null && model.getSections().size() > 0) {
            for (int i = 0; i < model.getSections().size(); i++) {
                List<XiTiKuJsonModelNew.SectionsEntity.QuestionsEntity> questionsEntities = model.getSections().get(i).getQuestions();
                if (questionsEntities != null && questionsEntities.size() > 0) {
                    for (int j = 0; j < questionsEntities.size(); j++) {
                        if (!TextUtils.isEmpty(questionsEntities.get(j).getBodyUrl())) {
                            DownloadEntry downloadEntry = new DownloadEntry();
                            downloadEntry.setUrl(questionsEntities.get(j).getBodyUrl());
                            downloadEntry.setFileName("A-" + questionsEntities.get(j).getUuid());
                            downloadEntries.add(downloadEntry);
                        }
                        if (!TextUtils.isEmpty(questionsEntities.get(j).getAnalysisUrl())) {
                            DownloadEntry downloadEntry = new DownloadEntry();
                            downloadEntry.setUrl(questionsEntities.get(j).getAnalysisUrl());
                            downloadEntry.setFileName("B-" + questionsEntities.get(j).getUuid());
                            downloadEntries.add(downloadEntry);
                        }
                    }
                }
            }
        }
        final XiTiKuJsonModelNew packageModel = model;
        // With no extra files, the array is empty, so the stream completes at once and onComplete
        // still builds and saves the package file.
        DownloadEntry[] entries = new DownloadEntry[downloadEntries.size()];
        downloadEntries.toArray(entries);
        // flatMap merges the per-file downloads without waiting for each to finish; the subscriber
        // asks for one result at a time and requests the next in handleEntry.
        Flowable.fromArray(entries).flatMap(new Function<DownloadEntry, Publisher<DownloadEntry>>() {
            @Override
            public Publisher<DownloadEntry> apply(final DownloadEntry entry) throws Exception {

                return Flowable.create(new FlowableOnSubscribe<DownloadEntry>() {

                    @Override
                    public void subscribe(final FlowableEmitter<DownloadEntry> emitter) throws Exception {
                        String url = HttpRequestFactory.getFileUrl(getActivity()) + entry.getUrl();
                        // Each file is saved as packageDir plus its file name, and the relative
                        // url is prefixed with the file server base. A failure ends the stream
                        // with the server's message.
                        new OkHttpRequest.Builder().url(url).path(packageDir).fileName(entry.getFileName()).downLoad(new NormalCallBack<Object>() {
                            @Override
                            public void onSuccess(Object data) {
                                emitter.onNext(entry);
                                emitter.onComplete();
                            }
                            @Override
                            public void onProgress(long s) {

                            }

                            @Override
                            public void onFail(ws_ret ret) {
                                emitter.onError(new Exception(ret.getMsg()));
                            }


                        });
                    }
                }, BackpressureStrategy.BUFFER);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<DownloadEntry>() {
            private Subscription subscription;

            @Override
            public void onSubscribe(Subscription s) {
                this.subscription = s;
                subscription.request(1);
            }

            @Override
            public void onNext(DownloadEntry downloadEntry) {
                handleEntry(downloadEntry);
            }

            // The first failed file ends the whole package. A warning toast is shown, the progress
            // entry is cleared, and the rows are rebuilt; no path was saved, so the package still
            // shows as not downloaded.
            @Override
            public void onError(Throwable t) {
                showToast(t.getMessage(), 1);
                dismissProgressDialog();
                if (isDownload) {
                    downloadStates.delete(entry.getId());
                } else {
                    retryStates.delete(entry.getId());
                }
                refreshLeftList();
            }

            @Override
            public void onComplete() {
                try {
                    XiTiKuJsonModel unit = new XiTiKuJsonModel();
                    List<XiTiKuJsonModel.SectionsBean> sectionsBeens = new ArrayList<>();
                    List<XiTiKuJsonModelNew.ContextsEntity> contexts = packageModel.getContexts();
                    List<XiTiKuJsonModel.ContextsEntity> contextsEntities = new ArrayList<>();
                    // Contexts keep only id and inline content; the text of their downloaded files
                    // is merged into question bodies through resolveBody instead.
                    if (contexts != null && contexts.size() > 0) {
                        for (int a = 0; a < contexts.size(); a++) {
                            XiTiKuJsonModelNew.ContextsEntity oldConEntity = contexts.get(a);
                            XiTiKuJsonModel.ContextsEntity unitCons = new XiTiKuJsonModel.ContextsEntity();
                            unitCons.setContextId(oldConEntity.getContextId());
                            unitCons.setContent(oldConEntity.getContent());
                            contextsEntities.add(unitCons);
                        }
                    }
                    unit.setContexts(contextsEntities);
                    unit.setCourse(packageModel.getCourse());
                    unit.setName(packageModel.getName());
                    unit.setQuestionNum(packageModel.getQuestionCount());
                    unit.setScore(packageModel.getScore());

                    List<XiTiKuJsonModelNew.SectionsEntity> sections = packageModel.getSections();
                    for (int k = 0; k < sections.size(); k++) {
                        XiTiKuJsonModel.SectionsBean bean = new XiTiKuJsonModel.SectionsBean();
                        XiTiKuJsonModelNew.SectionsEntity oldSectionEntity = sections.get(k);
                        bean.setOrder(oldSectionEntity.getOrder());
                        bean.setBody(oldSectionEntity.getBody());
                        bean.setCategory(oldSectionEntity.getCategory());
                        bean.setIsAdditionalQuestions(oldSectionEntity.isAdditional());
                        bean.setHasOptionalQuestion(oldSectionEntity.isOptional());

                        List<XiTiKuJsonModel.SectionsBean.QuestionsBean> questionsBeen = new ArrayList<>();
                        for (int j = 0; j < oldSectionEntity.getQuestions().size(); j++) {
                            XiTiKuJsonModel.SectionsBean.QuestionsBean questionsBean = new XiTiKuJsonModel.SectionsBean.QuestionsBean();

                            if (sections.get(k).getOrder() == null) {
                                bean.setOrder("");
                            } else {
                                bean.setOrder(oldSectionEntity.getOrder());
                            }
                            questionsBean.setOrder(oldSectionEntity.getQuestions().get(j).getOrder());
                            questionsBean.setNumber(oldSectionEntity.getQuestions().get(j).getOrder());
                            questionsBean.setCategory(oldSectionEntity.getQuestions().get(j).getCategory());
                            // Choice sections mark each question optional, build a header from the
                            // section body, question count and choose count, and take their score
                            // from optionalScore parsed as a double: "5" becomes "5.0" and an
                            // empty value becomes "0".
                            if (sections.get(k).isOptional()) {
                                questionsBean.setOptionalQuestion(true);
                                StringBuilder optionalSb = new StringBuilder();
                                optionalSb.append(oldSectionEntity.getBody()).append("(选做题  ").append(oldSectionEntity.getQuestions().size()).append("选").append(sections.get(k).getOptionalChooseNum()).append(")");
                                questionsBean.setBody(TextUtils.isEmpty(oldSectionEntity.getBody()) ? "" : optionalSb.toString());

                                questionsBean.setScore(!TextUtils.isEmpty(oldSectionEntity.getOptionalScore()) ? String.valueOf(Double.parseDouble(oldSectionEntity.getOptionalScore())) : "0");
                            } else {
                                questionsBean.setBody(TextUtils.isEmpty(oldSectionEntity.getBody()) ? "" : oldSectionEntity.getBody());
                                questionsBean.setScore(oldSectionEntity.getQuestions().get(j).getScore());
                            }
                            // The final body is the context text (inline and file), then "<br/>",
                            // then the inline question body followed by its "A-" file content; if
                            // all of these are empty, the body is "<br/><br/>".
                            questionsBean.setBody(resolveBody(packageModel, oldSectionEntity.getQuestions().get(j).getContextId(), resolveQuestionBody(oldSectionEntity.getQuestions().get(j), packageDir), packageDir, fileName + oldSectionEntity.getQuestions().get(j).getContextId()));
                            questionsBean.setOptionNum(oldSectionEntity.getQuestions().get(j).getOptionNum());
                            questionsBean.setUuid(oldSectionEntity.getQuestions().get(j).getUuid() + "");
                            int type;
                            // Type comes from the section category: a helper value of 1 or 2 is
                            // kept, and any other value becomes 3.
                            if (Utils.getQuestionType(oldSectionEntity.getCategory()) == 2 || Utils.getQuestionType(oldSectionEntity.getCategory()) == 1) {
                                type = Utils.getQuestionType(oldSectionEntity.getCategory());
                            } else {
                                type = 3;
                            }
                            questionsBean.setType(type);
                            // A null answer becomes "". When the question's own category gives
                            // type 2, the answer goes through Flags.parseFlag and is stored as a
                            // string; otherwise it is copied unchanged.
                            if (oldSectionEntity.getQuestions().get(j).getCorrect() == null) {
                                questionsBean.setCorrect("");
                            } else if (Utils.getQuestionType(oldSectionEntity.getQuestions().get(j).getCategory()) == 2) {
                                questionsBean.setCorrect("" + Flags.parseFlag(oldSectionEntity.getQuestions().get(j).getCorrect()));
                            } else {
                                questionsBean.setCorrect(oldSectionEntity.getQuestions().get(j).getCorrect());
                            }
                            questionsBean.setAnalysis(resolveAnalysis(oldSectionEntity.getQuestions().get(j), packageDir));
                            questionsBean.setMissingScore(oldSectionEntity.getQuestions().get(j).getMissingScore());

                            questionsBeen.add(questionsBean);

                            // Setting the rate after adding still takes effect, because the list
                            // holds the same object.
                            questionsBean.setRate("");

                        }
                        bean.setQuestions(questionsBeen);
                        bean.setScore(oldSectionEntity.getScore());
                        sectionsBeens.add(bean);
                    }
                    unit.setSections(sectionsBeens);
                    // The merged model is written over any earlier file of the same name, and the
                    // path is set only after that write succeeds. Any exception in this block is
                    // printed, and then no path is saved.
                    String compressedJson = Utils.getGson().toJson(unit);
                    writeFile(compressedJson, packageDir, fileName);
                    // packageDir ends with "/", so joining it with the file name gives the same
                    // path writeFile used.
                    dbModel.setPath(packageDir + fileName);
                    DbUtil.getXiTiKuService().saveOrUpdate(dbModel);
                    // After 500 ms the progress entry is cleared and the rows are rebuilt. If this
                    // package is the selected one, its questions reload on the right, but only
                    // when isDownload is true.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.dismissProgressDialog();
                            if (isDownload) {
                                downloadStates.delete(entry.getId());
                            } else {
                                retryStates.delete(entry.getId());
                            }
                            refreshLeftList();
                            if (isDownload && selectedId == entry.getId()) {
                                loadRightData(selectedId);
                            }

                        }
                    }, 500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Asking for one more item after each result keeps the subscriber's demand at one.
            public void handleEntry(DownloadEntry downloadEntry) {
                this.subscription.request(1);

            }
        });

    }

    /**
     * 写入到xitiku文件夹中
     *
     * @param jsonString
     * @throws IOException
     */
    private void writeFile(String jsonString, String fileDir, String fileName) throws IOException {
        // mkdir creates only the last folder level, so the parent folder must already exist.
        // FileOutputStream replaces earlier content, and getBytes() uses the platform default
        // charset, which is UTF-8 on Android.
        File phoneDir = new File(fileDir);
        if (!phoneDir.exists()) {
            phoneDir.mkdir();
        }
        File file = new File(fileDir, fileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        fileOutputStream.write(jsonString.getBytes());
        fileOutputStream.flush();
        fileOutputStream.close();
    }

    /**
     * Type 0 uses the centred toast layout, and any other value uses the warning layout.
     */
    private void showToast(String msg, int type) {
        if (type == 0) {
            new CustomToast(activity, R.layout.comm_toast_center, msg).show();
        } else {
            new CustomToast(activity, R.layout.comm_waring_center, msg).show();
        }

    }

    /**
     * Pairs a relative download url with the local file name to save it under. As a non-static
     * inner class, each instance holds a reference to the fragment.
     */
    class DownloadEntry {
        @Expose
        private String url;
        @Expose
        private String fileName;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }
    }

    /**
     * Places the matching context before the body with "<br/>". For example, "Passage" and "Q"
     * give "Passage<br/>Q". If both are empty, the result is "<br/><br/>", so the row still takes
     * up space.
     */
    private String resolveBody(XiTiKuJsonModelNew model, int contextId, String body, String dir, String cUrl) {
        String con = resolveContext(model.getContexts(), contextId, dir, cUrl);
        if (!TextUtils.isEmpty(con)) {
            body = con + "<br/>" + body;
        }
        return TextUtils.isEmpty(body) ? "<br/><br/>" : body;
    }

    /**
     * Returns the inline body, followed by the "A-" file content when a body url exists; a missing
     * or unreadable file adds "".
     */
    private String resolveQuestionBody(XiTiKuJsonModelNew.SectionsEntity.QuestionsEntity questions, String dir) {
        String body = TextUtils.isEmpty(questions.getBody()) ? "" : questions.getBody();
        StringBuffer bf = new StringBuffer(body);
        if (!TextUtils.isEmpty(questions.getBodyUrl())) {
            return bf.append(readFileContent(dir, "A-" + questions.getUuid())).toString();
        } else {
            return bf.toString();
        }
    }

    /**
     * Same steps as resolveQuestionBody for the analysis, using the "B-" file saved under the
     * question uuid.
     */
    private String resolveAnalysis(XiTiKuJsonModelNew.SectionsEntity.QuestionsEntity questions, String dir) {
        String analysis = TextUtils.isEmpty(questions.getAnalysis()) ? "" : questions.getAnalysis();
        StringBuffer analysisBuffer = new StringBuffer(analysis);
        if (!TextUtils.isEmpty(questions.getAnalysisUrl())) {
            return analysisBuffer.append(readFileContent(dir, "B-" + questions.getUuid())).toString();
        } else {
            return analysisBuffer.toString();
        }
    }

    /**
     * dir and fileName are joined with no separator, so dir must end with one. The file is read
     * 1024 chars at a time, and any failure returns "".
     */
    private String readFileContent(String dir, String fileName) {
        String content = "";
        try {
            File file = new File(dir + fileName);
            FileReader in = new FileReader(file);
            char[] buffer = new char[1024];
            StringBuffer sb = new StringBuffer();
            int len = in.read(buffer);
            while (len != -1) {
                sb.append(buffer, 0, len);
                len = in.read(buffer);
            }
            in.close();
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * 解析context
     *
     * @param list
     * @param cid
     */
    private String resolveContext(List<XiTiKuJsonModelNew.ContextsEntity> list, int cid, String packageDir, String fileName) {
        // Returns the first context whose id matches: its inline content, plus the downloaded file
        // text when it has a content url. An empty list or no match gives "".
        if (list == null || list.size() == 0) {
            return "";
        }
        for (XiTiKuJsonModelNew.ContextsEntity item : list) {
            if (cid == item.getContextId()) {
                if (!TextUtils.isEmpty(item.getContentUrl())) { //读取的外部文件的内容
                    String contentUrl = readFileContent(packageDir, fileName);
                    LogUtil.logVerbose("content:" + item.getContent() + "contentUrl:" + contentUrl);
                    return item.getContent() + contentUrl;
                } else {
                    return item.getContent();
                }
            }
        }
        return "";
    }

    /**
     * The rotating drawable marks an open popup and the red arrow a closed one; position 0 is
     * grade, 1 is source, and any other value is library.
     */
    private void updateArrow(boolean active, int position) {
        if (active) {
            if (position == 0) {
                gradeIndicator.setBackgroundResource(R.drawable.rotate_ic_drop_down);
            } else if (position == 1) {
                sourceIndicator.setBackgroundResource(R.drawable.rotate_ic_drop_down);
            } else {
                libraryIndicator.setBackgroundResource(R.drawable.rotate_ic_drop_down);
            }
        } else {
            if (position == 0) {
                gradeIndicator.setBackgroundResource(R.drawable.ic_arrow_drop_down_red);
            } else if (position == 1) {
                sourceIndicator.setBackgroundResource(R.drawable.ic_arrow_drop_down_red);
            } else {
                libraryIndicator.setBackgroundResource(R.drawable.ic_arrow_drop_down_red);
            }
        }
    }

    /**
     * With autoReload true, the call returns early when grade, source, library and semester all
     * match the current ones. Otherwise it applies the new values to titles and fields, saves them
     * in the grade cache row's extra, clears the selection and progress maps, empties the right
     * list and reloads the left list using its cache.
     */
    private void changeFilter(boolean autoReload, int semester, int grade, int source, int library) {
        if (autoReload && selectedIds.get(0) == grade && selectedIds.get(1) == source && selectedIds.get(2) == library && semester == semesterId) {
            return;
        } else {
            selectedIds.put(0, grade);
            selectedIds.put(1, source);
            selectedIds.put(2, library);
            String grades = getGradeName(selectedIds.get(0));
            String sources = getSourceName(selectedIds.get(1));
            String librarys = getLibraryName(selectedIds.get(2));
            semesterId = semester;
            // The semester suffix follows the same rule as the dialog rows: 1 gives 上, and any
            // other value gives 下.
            grades = new StringBuilder().append(grades).append(semester == 1 ? "上" : "下").toString();
            gradeTitle.setText(grades);
            sourceTitle.setText(sources);
            libraryTitle.setText(librarys);
            gradeId = grade;
            semesterId = semester;
            sourceId = source;
            libraryId = library;
            // This expects a cache row for cacheKey to exist already, as loadGrades saves it with
            // the grade list.
            HttpCacheModel item = DbUtil.getHttpCacheService().query(cacheKey);
            item.setExtra(ResourceKeys.xiTiKuBottomExtra(courseId, gradeId, semesterId, sourceId, libraryId));
            DbUtil.getHttpCacheService().saveOrUpdate(item);
            selectedId = -1;
            downloadStates.clear();
            retryStates.clear();
            // On the first call this also creates rightAdapter, which the left item click handler
            // relies on.
            showRightList(null);
            loadLeftData(true, true);
        }
    }

    /**
     * Returns the name of the first row with that grade id, since the same id repeats once per
     * semester, or "" when the id is unknown.
     */
    private String getGradeName(int grade_id) {
        String returGrade_name = "";
        for (int i = 0; i < gradeList.size(); i++) {
            if (gradeList.get(i).getGrade_id() == grade_id) {
                returGrade_name = gradeList.get(i).getGrade_name();
                break;
            }
        }
        return returGrade_name;
    }

    /**
     * Linear search over the fixed source options; an unknown id returns "", which the title then
     * shows as empty.
     */
    private String getSourceName(int source_id) {
        String returSource_name = "";
        for (int i = 0; i < sourceList.size(); i++) {
            if (sourceList.get(i).getId() == source_id) {
                returSource_name = sourceList.get(i).getName();
                break;
            }
        }
        return returSource_name;
    }

    /**
     * Same lookup for the fixed library options; returns "" when no option has that id.
     */
    private String getLibraryName(int library_id) {
        String returLibrary_name = "";
        for (int i = 0; i < libraryList.size(); i++) {
            if (libraryList.get(i).getId() == library_id) {
                returLibrary_name = libraryList.get(i).getName();
                break;
            }
        }
        return returLibrary_name;
    }

    /**
     * Disabling takes effect at once, while enabling is delayed 500 ms through the shared handler,
     * so taps in that window are ignored. The write also runs on the handler's thread when the
     * call comes from an OkHttp callback.
     */
    private void setClickEnabled(final boolean enabled) {
        if (enabled) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickEnabled = enabled;
                }
            }, 500);
        } else {
            clickEnabled = enabled;
        }
    }
}
