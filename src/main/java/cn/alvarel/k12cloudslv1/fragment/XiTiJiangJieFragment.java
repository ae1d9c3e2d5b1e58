/*
 * Shows the classes that teach one course in a left list and, for the selected class, a practice
 * list and an exam list, each fetched from the server and reconciled with the local database by a
 * merger, or read from the database alone when the request cannot be made. Selecting a class sets
 * classId and reloads both lists, and the segment control switches which list is visible and
 * reloads it. A row's button either downloads the paper plus one file per question, merges them
 * into a single JSON file whose path is stored on the row, or drops that local copy. Tapping a row
 * opens the report screen, downloading first when no readable copy exists. Parsed data reaches the
 * report through the static preview fields, and the shared clickEnabled flag blocks row buttons
 * while a download or delete runs.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import cn.alvarel.k12cloudslv1.BaseFragment;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.common.Flags;
import cn.alvarel.k12cloudslv1.activity.KaoShiAnalyReportActivity_;
import cn.alvarel.k12cloudslv1.activity.LeftNavigationActivity;
import cn.alvarel.k12cloudslv1.activity.XItiAnalyReportActivity_;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.kaoshiresource.KaoShiResourceModel;
import cn.alvarel.k12cloudslv1.db.lianxiresource.LianXiResourceModel;
import cn.alvarel.k12cloudslv1.response.BaseModel;
import cn.alvarel.k12cloudslv1.response.KaoShiExplainModel;
import cn.alvarel.k12cloudslv1.response.KaoShiInfoModel;
import cn.alvarel.k12cloudslv1.response.LianXiExplainModel;
import cn.alvarel.k12cloudslv1.response.LianXiExplainModelNew;
import cn.alvarel.k12cloudslv1.response.LianxiIndexRightModel;
import cn.alvarel.k12cloudslv1.response.NormalCallBack;
import cn.alvarel.k12cloudslv1.response.UserInfoModel;
import cn.alvarel.k12cloudslv1.utils.AppFileManager;
import cn.alvarel.k12cloudslv1.utils.CustomToast;
import cn.alvarel.k12cloudslv1.utils.HttpRequestFactory;
import cn.alvarel.k12cloudslv1.utils.KaoShiResourceMerger;
import cn.alvarel.k12cloudslv1.utils.LianXiResourceMerger;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.RecordCleaner;
import cn.alvarel.k12cloudslv1.utils.ResourceKeys;
import cn.alvarel.k12cloudslv1.utils.UserAccountManager;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.utils.stats.StorageUtil;
import cn.alvarel.k12cloudslv1.widget.MultiRecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.jiang.android.pbutton.CProgressButton;
import com.sevenheaven.segmentcontrol.SegmentControl;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.BackpressureStrategy;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Response;

import org.reactivestreams.Subscription;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EFragment(R.layout.fragment_xitijiangjie)
public class XiTiJiangJieFragment extends BaseFragment implements SegmentControl.OnSegmentControlClickListener {

    /**
     * Assigned by startLianXiReport just before the report activity starts, and set back to null
     * in onDestroy; being static, it outlives this instance until then.
     */
    public static LianXiExplainModel.DataBean previewLianXiData;//在预览报告时需要的缓存解析数据源
    /**
     * Assigned by startKaoShiReport, after computeTotalScore may have rewritten item scores in the
     * same object, and cleared in onDestroy.
     */
    public static KaoShiExplainModel.DataEntity previewKaoShiData;//在预览报告时需要的缓存解析数据源
    /**
     * Static and bound to the main looper, so work posted from network or io-thread callbacks runs
     * on the UI thread; onDestroy removes every pending post on it, including a delayed
     * clickEnabled reset.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private LeftNavigationActivity activity;
    private String courseId;
    private String classId;
    /**
     * -1 means no class is selected yet, so the first selectClass(0) passes the same-position
     * check and triggers the loads.
     */
    private int selectedClassPosition = -1;
    /**
     * Rows of the left list; the class adapter reads this field by position, so its contents are
     * replaced in place rather than the reference swapped.
     */
    private List<UserInfoModel.ClassEntity> classList = new ArrayList<>();
    /**
     * Backing list for lianXiAdapter, which reads it by position; every change is made on the main
     * thread and followed by notifyDataSetChanged or showLianXiList.
     */
    private List<LianXiResourceModel> lianXiResources = new ArrayList<>();
    /**
     * Backing list for kaoShiAdapter, kept under the same rules as lianXiResources.
     */
    private List<KaoShiResourceModel> kaoShiResources = new ArrayList<>();
    private BaseAdapter classAdapter;
    /**
     * Created once by the first showLianXiList call that has rows, then reused; loadLianXiList
     * checks it for null before notifying.
     */
    private BaseAdapter lianXiAdapter;
    private BaseAdapter kaoShiAdapter;
    @ViewById(R.id.segmentLayout)
    SegmentControl segmentControl;
    @ViewById(R.id.recycler_lianxi)
    MultiRecyclerView lianXiRecycler;
    @ViewById(R.id.recycler_kaoshi)
    MultiRecyclerView kaoShiRecycler;
    @ViewById(R.id.index_left_rv)
    MultiRecyclerView indexLeftRecycler;

    /**
     * Stores the course id under "course_id", the key onActivityCreated reads back; a fragment
     * created any other way has no arguments and fails there.
     */
    public static XiTiJiangJieFragment_ newInstance(String courseId) {
        Bundle bundle = new Bundle();
        bundle.putString("course_id", courseId);
        XiTiJiangJieFragment_ fragment = new XiTiJiangJieFragment_();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a LeftNavigationActivity, since the waiting and progress dialogs are
        // called on it throughout.
        activity = (LeftNavigationActivity) getActivity();
        courseId = getArguments().getString("course_id");
        // Registers the label table with CProgressButton before any row button is bound and given
        // a state.
        CProgressButton.initLabels(Flags.LabelTable.labels);
        // Starts the class load; the practice and exam loads follow from selectClass(0) once
        // classes arrive.
        loadClasses();
        initSegment();
    }

    /**
     * 初始化顶部SegmentControl
     */
    private void initSegment() {
        segmentControl.setSelectedIndex(0);
        // The listener is attached after the initial index is set; in onSegmentControlClick index
        // 0 is the practice list and 1 the exam list.
        segmentControl.setOnSegmentControlClickListener(this);
    }

    /**
     * 加载班级数据
     */
    private void loadClasses() {
        fetchClasses();
    }

    /**
     * 获取要展示的班级列表
     */
    private void fetchClasses() {
        // Reads the classes of the logged-in account; any exception, such as a missing account,
        // goes to onError and is shown as a toast.
        Single.create(new SingleOnSubscribe<List<UserInfoModel.ClassEntity>>() {
            @Override
            public void subscribe(SingleEmitter<List<UserInfoModel.ClassEntity>> e) throws Exception {
                try {
                    e.onSuccess(UserAccountManager.getInstance().getLoginAccount(getActivity()).getUserInfoModel().getClassX());
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        })
                .map(new Function<List<UserInfoModel.ClassEntity>, List<UserInfoModel.ClassEntity>>() {
                    @Override
                    public List<UserInfoModel.ClassEntity> apply(List<UserInfoModel.ClassEntity> classEntities) throws Exception {
                        List<UserInfoModel.ClassEntity> temp = new ArrayList<>();
                        for (int i = 0; i < classEntities.size(); i++) {
                            List<UserInfoModel.ClassEntity.CourseEntity> courseList = classEntities.get(i).getCourse();
                            if (courseList != null) {
                                for (int j = 0; j < courseList.size(); j++) {
                                    if (Integer.valueOf(ResourceKeys.normalizeGradeText(courseList.get(j).getId())).equals(Integer.valueOf(courseId))) {
                                        temp.add(classEntities.get(i));
                                        break;
                                    }
                                }
                            }
                        }
                        return temp;
                    }
                })
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<UserInfoModel.ClassEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<UserInfoModel.ClassEntity> classEntities) {
                        onClassesLoaded(classEntities);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(e.getMessage());
                    }

                    private void onClassesLoaded(List<UserInfoModel.ClassEntity> classEntities) {
                        // Clears before adding so a repeated load replaces the rows instead of
                        // appending duplicates.
                        classList.clear();
                        classList.addAll(classEntities);
                        showClasses();
                    }
                });
    }

    /**
     * 显示班级数据
     */
    private void showClasses() {
        // With no matching class, the left list stays in whatever state it had and no class gets
        // selected, so neither paper list is loaded.
        if (classList == null || classList.size() == 0) return;
        indexLeftRecycler.setLoadMoreEnabled(false);
        // A new adapter is built on each call; it reads classList and selectedClassPosition live,
        // so selectClass only has to notify it to move the highlight.
        classAdapter = new BaseAdapter() {

            @Override
            public void onBindItem(BaseViewHolder viewHolder, int position) {
                // Row label is the grade name followed directly by the class name, with no
                // separator.
                viewHolder.setText(R.id.item_lianxi_index_class_name, classList.get(position).getGrade_name() + classList.get(position).getName());
                LinearLayout layItem = (LinearLayout) viewHolder.findView(R.id.item_lianxi_index_root);
                // Only the selected row gets the grey background; every other row is reset to
                // transparent because recycled views may still carry the highlight.
                if (selectedClassPosition == position) {
                    layItem.setBackgroundColor(getResources().getColor(R.color._f1f1f1));
                } else {
                    layItem.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
            }

            @Override
            public int getViewType(int position) {
                return R.layout.item_fragment_lianxi_index;
            }

            @Override
            public boolean isClickEnabled() {
                return true;
            }

            @Override
            public void onItemClick(View v, int position) {
                selectClass(position);
            }

            @Override
            public int getItemCount() {
                return classList.size();
            }
        };
        indexLeftRecycler.setup(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false), classAdapter, true);
        indexLeftRecycler.setViewState(MultiRecyclerView.ViewState.CONTENT);
        // Auto-selects the first class, which sets classId and starts both list loads.
        selectClass(0);
    }

    /**
     * 选中某个班级
     *
     * @param position
     */
    public void selectClass(int position) {
        // Negative positions are rejected with a toast; callers must also pass a position below
        // classList.size(), since it is read without a bound check.
        if (position < 0) {
            showToast("position不能,0");
            return;
        }
        // Tapping the already selected class does nothing, so its lists are not reloaded.
        if (position == selectedClassPosition) {//如果相同不重复加载
            return;
        }
        selectedClassPosition = position;
        // classId is kept as text because it is sent as a request parameter; the delete callbacks
        // parse it back with Integer.parseInt.
        classId = String.valueOf(classList.get(position).getId());
        if (classAdapter != null) {//改变左侧选中的背景色
            classAdapter.notifyDataSetChanged();
        }
        // Both lists are reloaded for the new class, whichever segment is currently visible.
        loadLianXiList();//重新加载练习列表
        loadKaoShiList();//重新加载考试列表
    }

    /**
     * 加载考试数据
     */
    private void loadKaoShiList() {
        // The waiting dialog is dismissed in onKaoShiLoaded or onError.
        activity.showWaitingDialog();
        kaoShiRecycler.setLoadMoreEnabled(false);
        kaoShiRecycler.setViewState(MultiRecyclerView.ViewState.LOADING);
        // Wraps the callback-based request in a Single: each shown outcome emits one
        // LianxiIndexRightModel, flagged with setHttpError for no network or failure and setNodata
        // when the server reports no data, otherwise the server's data.
        Single.create(new SingleOnSubscribe<LianxiIndexRightModel>() {
            @Override
            public void subscribe(final SingleEmitter<LianxiIndexRightModel> e) throws Exception {
                // Clearing the list and its adapter is posted to the main handler so the adapter
                // never sees the list change off the UI thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        kaoShiResources.clear();
                        if (kaoShiAdapter != null) {
                            kaoShiAdapter.notifyDataSetChanged();
                        }
                    }
                });
                // Without network no request is sent; the error-flagged model makes the map step
                // read exam rows from the database only.
                if (!Utils.hasNetworkAccess()) {
                    LogUtil.logVerbose("net can not available in getRightData");
                    e.onSuccess(new LianxiIndexRightModel().setHttpError(true));
                    return;
                }
                HttpRequestFactory.createRawRequest(getActivity(), "exam/list")
                        .addHeader("k12av", "1.1")
                        .addParams("class_id", classId)
                        .addParams("course_id", courseId)
                        .build()
                        .execute(new NormalCallBack<BaseModel<LianxiIndexRightModel>>() {
                            @Override
                            public void onSuccess(BaseModel<LianxiIndexRightModel> response) {
                                // handleModel emits model.getData() unchanged, so the map step
                                // receives whatever the server put in data.
                                handleModel(response);
                            }

                            @Override
                            public void onAfter() {
                                super.onAfter();
                            }

                            @Override
                            public void onFail(ws_ret ret) {
                                e.onSuccess(new LianxiIndexRightModel().setHttpError(true));
                            }

                            @Override
                            public void onNoData(ws_ret resb) {
                                e.onSuccess(new LianxiIndexRightModel().setNodata(true));
                            }

                            private void handleModel(BaseModel<LianxiIndexRightModel> model) {
                                e.onSuccess(model.getData());
                            }

                        });
            }
        })
                .map(new Function<LianxiIndexRightModel, List<KaoShiResourceModel>>() {
                    // Picks one of three paths. An error-flagged model returns the merger's
                    // queryResources, which is the offline case. Otherwise notDataFromServer is
                    // true when the list is null or empty; for example, a no-data reply has no
                    // list, so the merger first marks all rows deleted and then
                    // loadResources(true) runs, while a reply with three papers calls
                    // loadResources(false). Each path builds a new KaoShiResourceMerger from the
                    // same model, classId and courseId.
                    @Override
                    public List<KaoShiResourceModel> apply(LianxiIndexRightModel indexRightModel) throws Exception {
                        List<KaoShiResourceModel> resultList;
                        if (indexRightModel.isHttpError()) {
                            resultList = new KaoShiResourceMerger(indexRightModel, classId, courseId).queryResources();
                        } else {
                            final boolean notDataFromServer = indexRightModel == null || indexRightModel.getList() == null || indexRightModel.getList().size() == 0;
                            if (indexRightModel != null && indexRightModel.isNodata()) {
                                new KaoShiResourceMerger(indexRightModel, classId, courseId).markAllDeleted();
                            }
                            resultList = new KaoShiResourceMerger(indexRightModel, classId, courseId).loadResources(notDataFromServer);
                        }
                        return resultList;
                    }
                })
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<KaoShiResourceModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<KaoShiResourceModel> kaoShiResourceModels) {
                        onKaoShiLoaded(kaoShiResourceModels);
                    }

                    @Override
                    public void onError(Throwable e) {
                        activity.dismissProgressDialog();
                        showToast(e.getMessage());
                    }

                    // A null result still clears the old rows and shows a toast, so showKaoShiList
                    // then switches to the empty state.
                    private void onKaoShiLoaded(List<KaoShiResourceModel> list) {
                        activity.dismissProgressDialog();
                        kaoShiResources.clear();
                        if (list != null) {
                            kaoShiResources.addAll(list);
                        } else {
                            showToast("数据为空");
                        }
                        showKaoShiList();
                    }
                });
    }

    /**
     * 加载练习数据
     */
    private void loadLianXiList() {
        // Same flow as loadKaoShiList, but for practice papers from exercise/list_new, merged by
        // LianXiResourceMerger.
        activity.showWaitingDialog();
        lianXiRecycler.setLoadMoreEnabled(false);
        lianXiRecycler.setViewState(MultiRecyclerView.ViewState.LOADING);
        Single.create(new SingleOnSubscribe<LianxiIndexRightModel>() {
            @Override
            public void subscribe(final SingleEmitter<LianxiIndexRightModel> e) throws Exception {
                // subscribeOn(io) below makes this method run on an io thread, so clearing the
                // list and notifying the adapter is posted to the main handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        lianXiResources.clear();
                        if (lianXiAdapter != null) {
                            lianXiAdapter.notifyDataSetChanged();
                        }
                    }
                });
                // Offline case: the error-flagged model makes the map step return only what the
                // database already holds.
                if (!Utils.hasNetworkAccess()) {
                    LogUtil.logVerbose("net can not available in getRightData");
                    e.onSuccess(new LianxiIndexRightModel().setHttpError(true));
                    return;
                }
                HttpRequestFactory.createRawRequest(getActivity(), "exercise/list_new")
                        .addHeader("k12av", "1.1")
                        .addParams("class_id", classId)
                        .addParams("course_id", courseId)
                        .build()
                        .execute(new NormalCallBack<BaseModel<LianxiIndexRightModel>>() {
                            @Override
                            public void onSuccess(BaseModel<LianxiIndexRightModel> response) {
                                handleModel(response);
                            }

                            @Override
                            public void onAfter() {
                                super.onAfter();
                            }

                            @Override
                            public void onFail(ws_ret ret) {
                                e.onSuccess(new LianxiIndexRightModel().setHttpError(true));
                            }

                            private void handleModel(BaseModel<LianxiIndexRightModel> model) {
                                e.onSuccess(model.getData());
                            }

                            @Override
                            public void onNoData(ws_ret resb) {
                                e.onSuccess(new LianxiIndexRightModel().setNodata(true));
                            }
                        });
            }
        })
                .map(new Function<LianxiIndexRightModel, List<LianXiResourceModel>>() {
                    // Same three-way choice as the exam list: error model returns queryResources;
                    // a no-data reply marks every stored row deleted and then loads with
                    // notDataFromServer true; a reply with items loads with false.
                    @Override
                    public List<LianXiResourceModel> apply(LianxiIndexRightModel indexRightModel) throws Exception {
                        List<LianXiResourceModel> resourceList;
                        if (indexRightModel.isHttpError()) {
                            resourceList = new LianXiResourceMerger(indexRightModel, classId, courseId).queryResources();
                        } else {
                            final boolean notDataFromServer = indexRightModel == null || indexRightModel.getList() == null || indexRightModel.getList().size() == 0;
                            if (indexRightModel != null && indexRightModel.isNodata()) {
                                new LianXiResourceMerger(indexRightModel, classId, courseId).markAllDeleted();
                            }
                            resourceList = new LianXiResourceMerger(indexRightModel, classId, courseId).loadResources(notDataFromServer);
                        }
                        return resourceList;
                    }
                })
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<LianXiResourceModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<LianXiResourceModel> lianXiResourceModels) {
                        onLianXiLoaded(lianXiResourceModels);
                    }

                    @Override
                    public void onError(Throwable e) {
                        activity.dismissProgressDialog();
                        showToast(e.getMessage());
                    }

                    // Dismisses the dialog first, then rebuilds the rows from the merged list, or
                    // leaves them empty with a toast when the list is null.
                    private void onLianXiLoaded(List<LianXiResourceModel> list) {
                        activity.dismissProgressDialog();
                        lianXiResources.clear();
                        if (list != null) {
                            lianXiResources.addAll(list);
                        } else {
                            showToast("数据为空");
                        }
                        showLianXiList();
                    }
                });
    }

    /**
     * 显示练习列表数据
     */
    private void showLianXiList() {
        // An empty list only switches the recycler to the empty state and leaves the adapter
        // untouched.
        if (lianXiResources == null || lianXiResources.size() == 0) {
            lianXiRecycler.setViewState(MultiRecyclerView.ViewState.EMPTY);
            return;
        }
        lianXiRecycler.setLoadMoreEnabled(false);
        // The adapter is attached once with setup; later calls only notify it, because it reads
        // lianXiResources by position.
        if (lianXiAdapter == null) {
            lianXiAdapter = new BaseAdapter() {

                @Override
                public void onBindItem(final BaseViewHolder viewHolder, final int position) {
                    viewHolder.setText(R.id.item_lianxi_resource_title, lianXiResources.get(position).getContent());
                    // The deleted marker shows only for rows with remote_deleted equal to 1.
                    viewHolder.setVisibility(R.id.item_lianxi_resource_deleted, (lianXiResources.get(position).getRemote_deleted() == 1) ? View.VISIBLE : View.GONE);
                    final CProgressButton btnDownload = (CProgressButton) viewHolder.findView(R.id.item_lianxi_resource_right);
                    // State 5 is used when a local copy path is stored or the row was deleted on
                    // the server, and state 0 otherwise; the click handler below makes the same
                    // test to pick its action.
                    if (!TextUtils.isEmpty(lianXiResources.get(position).getJson()) || lianXiResources.get(position).getRemote_deleted() == 1) {//如果已经下载到本地，或者已经被删除无法下载
                        btnDownload.setState(5);
                    } else {
                        btnDownload.setState(0);//设置下载
                    }
                    btnDownload.setClickable(true);
                    // The listener uses the position captured at bind time and does nothing while
                    // clickEnabled is false. It downloads without opening the report when the row
                    // has no stored path and is not remote-deleted; otherwise deleteLianXiResource
                    // either removes a remote-deleted row or clears its stored path.
                    btnDownload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickEnabled) {
                                if (TextUtils.isEmpty(lianXiResources.get(position).getJson()) && lianXiResources.get(position).getRemote_deleted() != 1) {//做个判断，如果按钮是 下载按钮，则执行下载的逻辑
                                    downloadLianXiPaper(lianXiResources.get(position), false);
                                } else//否则删除本地数据
                                {
                                    deleteLianXiResource(lianXiResources.get(position));
                                }
                            }
                        }
                    });

                }

                @Override
                public int getViewType(int position) {
                    return R.layout.item_lianxi_resource_layout;
                }

                @Override
                public boolean isClickEnabled() {
                    return true;
                }

                // Tapping the row body, as opposed to its button, opens the report, downloading
                // the paper first if it has no readable local copy.
                @Override
                public void onItemClick(View v, int position) {
                    openLianXiReport(lianXiResources.get(position));
                }

                @Override
                public int getItemCount() {
                    return lianXiResources.size();
                }
            };
            lianXiRecycler.setup(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false), lianXiAdapter, true);
        } else {
            lianXiAdapter.notifyDataSetChanged();
        }
        lianXiRecycler.setViewState(MultiRecyclerView.ViewState.CONTENT);
    }

    /**
     * 显示测验列表数据
     */
    private void showKaoShiList() {
        // Same structure as showLianXiList, applied to exam rows and kaoShiAdapter; rows are
        // titled by getName instead of getContent.
        if (kaoShiResources == null || kaoShiResources.size() == 0) {
            kaoShiRecycler.setViewState(MultiRecyclerView.ViewState.EMPTY);
            return;
        }
        kaoShiRecycler.setLoadMoreEnabled(false);
        if (kaoShiAdapter == null) {
            kaoShiAdapter = new BaseAdapter() {

                @Override
                public void onBindItem(final BaseViewHolder viewHolder, final int position) {
                    viewHolder.setText(R.id.item_lianxi_resource_title, kaoShiResources.get(position).getName());
                    viewHolder.setVisibility(R.id.item_lianxi_resource_deleted, (kaoShiResources.get(position).getRemote_deleted() == 1) ? View.VISIBLE : View.GONE);
                    final CProgressButton btnDownload = (CProgressButton) viewHolder.findView(R.id.item_lianxi_resource_right);
                    // Same state rule as the practice rows: a stored path or remote deletion gives
                    // state 5, otherwise state 0.
                    if (!TextUtils.isEmpty(kaoShiResources.get(position).getJson()) || kaoShiResources.get(position).getRemote_deleted() == 1) {//如果已经下载到本地，或者已经被删除无法下载
                        btnDownload.setState(5);
                    } else {
                        btnDownload.setState(0);//设置下载
                    }
                    btnDownload.setClickable(true);
                    btnDownload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickEnabled) {
                                // Downloads when the row has no stored path and is not
                                // remote-deleted; every other case goes to deleteKaoShiResource.
                                if (TextUtils.isEmpty(kaoShiResources.get(position).getJson()) && kaoShiResources.get(position).getRemote_deleted() != 1) {//做个判断，如果按钮是 下载按钮，则执行下载的逻辑
                                    downloadKaoShiPaper(kaoShiResources.get(position), false);
                                } else//否则删除本地数据
                                {
                                    deleteKaoShiResource(kaoShiResources.get(position));
                                }
                            }
                        }
                    });
                }

                @Override
                public int getViewType(int position) {
                    return R.layout.item_lianxi_resource_layout;
                }

                @Override
                public boolean isClickEnabled() {
                    return true;
                }

                @Override
                public void onItemClick(View v, int position) {
                    openKaoShiReport(kaoShiResources.get(position));
                }

                @Override
                public int getItemCount() {
                    return kaoShiResources.size();
                }
            };
            kaoShiRecycler.setup(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false), kaoShiAdapter, true);
        } else {
            kaoShiAdapter.notifyDataSetChanged();
        }
        kaoShiRecycler.setViewState(MultiRecyclerView.ViewState.CONTENT);
    }

    /**
     * 下载练习试卷到本地
     */
    private void downloadLianXiPaper(final LianXiResourceModel model, final boolean gotoReport) {
        // The space check runs before clicks are locked or the dialog shown, so a refusal leaves
        // the screen unchanged apart from the toast.
        if (!StorageUtil.hasEnoughSpace()) {
            showToast("外部存储空间不足，无法下载");
            return;
        }
        // Locks every row button at once; onAfter and onFinishResponse unlock them through
        // setClickEnabled(true), which takes effect after 500 ms.
        setClickEnabled(false);
        activity.showWaitingDialog();
        // Requests the paper's basic data for one exercise and class; the body is handled raw in
        // onFinishResponse rather than through onSuccess.
        HttpRequestFactory.createRawRequest(getActivity(), "exercise/basic_data_new")
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", model.getExercise_id() + "")
                .addParams("class_id", model.getClass_id() + "")
                .execute(new NormalCallBack<BaseModel<Object>>() {
                    // onFail also follows a response that onFinishResponse has already read.
                    private boolean responded;

                    @Override
                    public void onSuccess(BaseModel<Object> response) {
                        handleModel(response);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        setClickEnabled(true);
                    }

                    @Override
                    public void onFinishResponse(final Response response) {
                        super.onFinishResponse(response);
                        responded = true;
                        setClickEnabled(true);
                        try {
                            if (response.code() == 200) {
                                // OkHttp lets a response body be read only once, so the text is
                                // read here a single time and parsed from the string.
                                String respString = response.body().string();
                                LianXiExplainModelNew newModel = Utils.getGson().fromJson(respString, LianXiExplainModelNew.class);//解析得到的结果
                                List<LianXiExplainModelNew.DataEntity.ItemListEntity> itemList = newModel.getData().getItem_list();
                                Set<String> imageKeySet = new HashSet<>();
                                for (LianXiExplainModelNew.DataEntity.ItemListEntity item : itemList) {
                                    imageKeySet.add(item.getKey());
                                }
                                final String path = AppFileManager.getInstance().getLianxiDir(getActivity()) + "/";
                                downloadLianXiImages(imageKeySet, path, newModel, model, gotoReport);//下载各题的数据文件
                            } else if (response.code() == 403 || response.code() == 407) {
                                EventBus.getDefault().post(new Integer(403));
                            } else {
                                // This callback may run off the main thread, so the toast is
                                // posted to the main handler.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast("暂无下载数据");
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showToast("请求失败，请重试");
                                }
                            });
                        }
                    }

                    // A request that got no response ends here: the waiting dialog is dismissed
                    // and a toast is shown. Clicks unlock again through onAfter.
                    @Override
                    public void onFail(ws_ret ret) {
                        if (!responded) {
                            activity.dismissProgressDialog();
                            showToast("请求失败，请重试");
                        }
                    }

                    private void handleModel(BaseModel<Object> model) {

                    }

                });
    }

    /**
     * 下载各题的数据文件
     */
    private void downloadLianXiImages(Set<String> imageSet, final String dirPath, final LianXiExplainModelNew source, final LianXiResourceModel model, final boolean gotoReport) {
        // An empty set shows a toast and dismisses the dialog, but execution continues: with no
        // URLs the Flowable completes at once and onComplete still builds and saves a paper with
        // no item files.
        if (imageSet == null || imageSet.size() == 0) {
            showToast("暂无习题包下载", 1);
            dismissProgressDialog();
        }

        String[] imgUrls = new String[imageSet.size()];
        imageSet.toArray(imgUrls);

        // Each key becomes its own Flowable that downloads one file and emits its name once. The
        // first failure ends the whole stream through onError, so the merged JSON is written only
        // after every file arrived.
        Flowable.fromArray(imgUrls).flatMap(new Function<String, org.reactivestreams.Publisher<String>>() {
            @Override
            public org.reactivestreams.Publisher<String> apply(final String url) throws Exception {
                return Flowable.create(new FlowableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final FlowableEmitter<String> emitter) throws Exception {
                        // The download URL is the base from HttpRequestFactory.getFileUrl followed
                        // by the key as is.
                        final String fileUrl = HttpRequestFactory.getFileUrl(getActivity()) + url;
                        // The local name is the key's last path segment: "q/12/a.json" gives
                        // "a.json", and a key without a slash is used whole. Keys that end in the
                        // same segment share one local file.
                        final String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                        new OkHttpRequest.Builder()
                                .url(fileUrl)
                                .path(dirPath)
                                .fileName(fileName)
                                .downLoad(new NormalCallBack<Object>() {
                                    @Override
                                    public void onProgress(long progress) {

                                    }

                                    @Override
                                    public void onFail(ws_ret ret) {
                                        emitter.onError(new Exception(ret.getMsg()));
                                    }

                                    @Override
                                    public void onSuccess(Object response) {
                                        emitter.onNext(fileName);
                                        emitter.onComplete();
                                    }
                                });
                    }
                }, BackpressureStrategy.BUFFER);
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new org.reactivestreams.Subscriber<String>() {
                    // Requests one name at a time and asks for the next after each arrives; the
                    // names themselves are not used, and only completion or error matters.
                    Subscription subscription;

                    @Override
                    public void onSubscribe(Subscription s) {
                        subscription = s;
                        subscription.request(1);
                    }

                    @Override
                    public void onNext(String s) {
                        requestNext(s);
                    }

                    // Any failed file shows the error text with the warning toast layout and
                    // dismisses the dialog; the row keeps its old path and the button state does
                    // not change.
                    @Override
                    public void onError(Throwable t) {
                        showToast(t.getMessage(), 1);
                        dismissProgressDialog();
                    }

                    // Runs on the main thread after every file is on disk. It converts the files
                    // into the older explain format, saves that as one JSON file, stores the path
                    // on the row and updates the database. The UI refresh is posted after that,
                    // and the report opens only when gotoReport is true.
                    @Override
                    public void onComplete() {
                        try {
                            final LianXiExplainModel explainModel = buildLianXiExplain(source, dirPath);
                            // Names the merged file from the current time in milliseconds so a new
                            // download does not overwrite the file an earlier one saved.
                            final String name = System.currentTimeMillis() + ".json";
                            final String jsonString = Utils.getGson().toJson(explainModel);
                            writeFile(jsonString, dirPath, name);

                            // The stored path is what switches the row button to state 5 and lets
                            // openLianXiReport read the paper without downloading.
                            model.setJson(dirPath + name);
                            DbUtil.getLianxiResourceService().update(model);

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (gotoReport) {
                                        activity.dismissProgressDialog();
                                        showLianXiList();
                                        startLianXiReport(explainModel, model);
                                    } else {
                                        activity.dismissProgressDialog();
                                        showLianXiList();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // An exception here is only printed; the row keeps its previous path.
                            e.printStackTrace();
                        }
                    }

                    private void requestNext(String response) {
                        subscription.request(1);
                    }
                });
    }

    /**
     * 根据新的解析整理出老的解析格式
     */
    private LianXiExplainModel buildLianXiExplain(LianXiExplainModelNew source, String dirPath) {
        // Maps the new response format into LianXiExplainModel for the report screen. Item ids,
        // numbers, correctness and question types come from the response, while title, parse,
        // options and answer come from each item's downloaded file. The file is found by the key's
        // last path segment in dirPath, so it must already be downloaded there.
        LianXiExplainModel result = new LianXiExplainModel();
        LianXiExplainModel.DataBean data = new LianXiExplainModel.DataBean();
        LianXiExplainModelNew.DataEntity oldData = source.getData();
        List<LianXiExplainModelNew.DataEntity.ItemListEntity> oldItemList = oldData.getItem_list();
        List<LianXiExplainModelNew.DataEntity.StudentListEntity> oldStudentList = oldData.getStudent_list();

        List<LianXiExplainModel.DataBean.ItemListBean> itemList = new ArrayList<>();
        for (int i = 0; i < oldItemList.size(); i++) {
            final String url = oldItemList.get(i).getKey();
            final String name = url.substring(url.lastIndexOf("/") + 1, url.length());
            final String jsonString = readFile(dirPath, name);
            KaoShiInfoModel detailModel = Utils.getGson().fromJson(jsonString, KaoShiInfoModel.class);

            LianXiExplainModel.DataBean.ItemListBean item = new LianXiExplainModel.DataBean.ItemListBean();
            item.setItem_id(oldItemList.get(i).getItem_id());//将数据重新整理
            item.setNumber(oldItemList.get(i).getNumber());
            item.setCorrect(oldItemList.get(i).getCorrect());
            item.setQuestion_type(oldItemList.get(i).getQuestion_type());
            // The title is pid_title, pid_title_key, title and title_key joined with no
            // separators; Java string concatenation writes any null part as the text null.
            item.setTitle(new StringBuilder().append(detailModel.getPid_title()).append(detailModel.getPid_title_key()).append(detailModel.getTitle()).append(detailModel.getTitle_key()).toString());
            item.setParse(detailModel.getParse() + detailModel.getParse_key());
            // Options are turned into text with + "", so a null value becomes the text null rather
            // than staying null.
            item.setOptions(detailModel.getOptions() + "");
            item.setAnswer(detailModel.getAnswer());

            itemList.add(item);
        }

        List<LianXiExplainModel.DataBean.StudentListBean> studentList = new ArrayList<>();
        // Copies each student's id, name and status; answers are copied item by item only when the
        // list is non-empty, otherwise the student's answers are left unset.
        for (int i = 0; i < oldStudentList.size(); i++) {
            LianXiExplainModel.DataBean.StudentListBean student = new LianXiExplainModel.DataBean.StudentListBean();
            List<LianXiExplainModel.DataBean.StudentListBean.AnswersBean> answers = new ArrayList<>();
            student.setStudent_id(oldStudentList.get(i).getStudent_id());
            student.setStudent_name(oldStudentList.get(i).getStudent_name());
            student.setStatus(oldStudentList.get(i).getStatus());
            if (oldStudentList.get(i).getAnswers() != null && oldStudentList.get(i).getAnswers().size() > 0) {
                for (int j = 0; j < oldStudentList.get(i).getAnswers().size(); j++) {
                    LianXiExplainModel.DataBean.StudentListBean.AnswersBean answersBean = new LianXiExplainModel.DataBean.StudentListBean.AnswersBean();
                    answersBean.setAnswer(oldStudentList.get(i).getAnswers().get(j).getAnswer());
                    answersBean.setIf_right(oldStudentList.get(i).getAnswers().get(j).getIf_right());
                    answersBean.setItem_id(oldStudentList.get(i).getAnswers().get(j).getItem_id());

                    answers.add(answersBean);
                }
                student.setAnswers(answers);
            }
            studentList.add(student);
        }
        data.setItem_list(itemList);
        data.setStudent_list(studentList);

        result.setData(data);

        return result;
    }

    /**
     * mkdir creates only the last directory level, so the parent of dir must already exist. An
     * existing file is overwritten, and the text is encoded with the platform default charset.
     */
    private void writeFile(String content, String dir, String fileName) throws IOException {
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        File myFile = new File(dir, fileName);
        if (!myFile.exists()) {
            myFile.createNewFile();
        }
        FileOutputStream fos = new FileOutputStream(myFile);
        fos.write(content.getBytes());
        fos.flush();
        fos.close();
    }

    /**
     * dirPath and name are joined directly, so callers pass a directory that ends in "/". Any
     * error is printed and an empty string is returned, and the file is read with the platform
     * default charset in 1024-character chunks.
     */
    private String readFile(String dirPath, String name) {
        String result = "";
        try {
            File file = new File(dirPath + name);
            FileReader in = new FileReader(file);

            char[] buffer = new char[1024];
            StringBuffer sb = new StringBuffer();
            int len;
            while ((len = in.read(buffer)) != -1) {
                sb.append(buffer, 0, len);
            }
            in.close();
            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Type 0 uses the centred toast layout and any other type the warning layout; the one-argument
     * showToast used elsewhere is a different method.
     */
    private void showToast(String message, int type) {
        if (type == 0) {
            new CustomToast(activity, R.layout.comm_toast_center, message).show();
        } else {
            new CustomToast(activity, R.layout.comm_waring_center, message).show();
        }
    }

    /**
     * Locks the row buttons and shows the dialog; both are released in onDeleted or onError.
     */
    private void deleteLianXiResource(final LianXiResourceModel model) {
        setClickEnabled(false);
        activity.showWaitingDialog();
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) throws Exception {
                try {
                    // Waits 500 ms on the io thread before touching the database.
                    Thread.sleep(500);
                    // A row deleted on the server loses both its database row and its in-memory
                    // entry. Any other row keeps its record, and its stored path is set to empty
                    // so it shows the download state again.
                    if (model.getRemote_deleted() == 1) {
                        DbUtil.getLianxiResourceService().delete(model);
                        // removeLianXiById changes lianXiResources on the io thread;
                        // showLianXiList in the main-thread callback then notifies the adapter.
                        removeLianXiById(model.getPrimary_id());
                    } else {
                        model.setJson("");
                        DbUtil.getLianxiResourceService().update(model);
                    }
                    e.onSuccess(true);
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        onDeleted(aBoolean);
                    }

                    // On failure the list is redrawn from its current contents and clicks are
                    // unlocked, but no records are cleared.
                    @Override
                    public void onError(Throwable e) {
                        activity.dismissProgressDialog();
                        showLianXiList();
                        setClickEnabled(true);
                    }

                    // After a successful delete, records for this exercise in the current class
                    // and course are cleared through RecordCleaner. classId and courseId must be
                    // numeric text, since Integer.parseInt throws otherwise.
                    private void onDeleted(Boolean success) {
                        activity.dismissProgressDialog();
                        showLianXiList();
                        RecordCleaner.clearLRecords(model.getExercise_id(), Integer.parseInt(classId), Integer.parseInt(courseId));
                        setClickEnabled(true);
                    }
                });
    }

    /**
     * Removes only the first row whose primary id equals primaryId, matched by equals rather than
     * by object identity, and does nothing when none matches.
     */
    private void removeLianXiById(String primaryId) {
        for (int i = 0; i < lianXiResources.size(); i++) {
            if (lianXiResources.get(i).getPrimary_id().equals(primaryId)) {
                lianXiResources.remove(i);
                return;
            }
        }
    }

    /**
     * A row with a readable local file opens at once. Otherwise it downloads first with gotoReport true,
     * and the report opens when the download finishes.
     */
    private void openLianXiReport(LianXiResourceModel model) {
        activity.showWaitingDialog();
        // A stored path is read synchronously on the calling thread; the dialog shown above is
        // dismissed right after the read, and the download path shows its own again.
        if (!TextUtils.isEmpty(model.getJson())) {
            LianXiExplainModel explainModel = readLianXiExplain(model.getJson());
            activity.dismissProgressDialog();
            // A missing or unparsable file counts as not downloaded, so the paper is fetched again
            // and the report opens when the download finishes.
            if (explainModel == null) {
                downloadLianXiPaper(model, true);
                return;
            }
            startLianXiReport(explainModel, model);
        } else {
            downloadLianXiPaper(model, true);
        }
    }

    private void startLianXiReport(LianXiExplainModel data, LianXiResourceModel model) {
        // The parsed data goes through the static field rather than the intent; it must be set
        // before start so the report finds it.
        previewLianXiData = data.getData();
        // ketang_uuid is the exercise id with "_L" appended, so exercise 42 gives "42_L"; exam
        // reports use "_K". class_id comes from the row and must be numeric text for
        // Integer.parseInt.
        XItiAnalyReportActivity_.intentBuilder(activity)
                .extra("class_id", Integer.parseInt(model.getClass_id()))
                .extra("course_id", Integer.parseInt(courseId))
                .extra("ketang_uuid", model.getExercise_id() + "_L")
                .extra("title", model.getContent())
                .extra("isPreview", true)
                .start();
    }

    /**
     * 读取练习详情
     */
    public LianXiExplainModel readLianXiExplain(String fileName) {
        // Returns null when the file is missing or cannot be parsed. The caller then downloads
        // the paper again.
        LianXiExplainModel protocol = null;
        try {
            InputStream inputStream = new FileInputStream(new File(fileName));
            JsonReader reader = new JsonReader(new InputStreamReader(inputStream));
            Gson gson = Utils.getGson();
            // Gson reads straight from the file stream through JsonReader instead of first loading
            // the whole file into a string.
            protocol = gson.fromJson(reader, LianXiExplainModel.class);
            inputStream.close();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return protocol;
    }

    /**
     * 下载考试试卷到本地
     */
    private void downloadKaoShiPaper(final KaoShiResourceModel model, final boolean gotoReport) {
        // Same space check as the practice download, made before clicks are locked.
        if (!StorageUtil.hasEnoughSpace()) {
            showToast("外部存储空间不足，无法下载");
            return;
        }
        setClickEnabled(false);
        activity.showWaitingDialog();
        // Requests the exam's basic data, passing the row's exam_paper_id as marking_paper_id
        // together with its class id; the body is handled raw in onFinishResponse.
        HttpRequestFactory.createRawRequest(getActivity(), "exam/basic_data_optional")
                .addHeader("k12av", "1.1")
                .addParams("marking_paper_id", model.getExam_paper_id() + "")
                .addParams("class_id", model.getClass_id() + "")
                .execute(new NormalCallBack<BaseModel<Object>>() {
                    // onFail also follows a response that onFinishResponse has already read.
                    private boolean responded;

                    @Override
                    public void onSuccess(BaseModel<Object> response) {
                        handleModel(response);
                    }

                    @Override
                    public void onFinishResponse(final Response response) {
                        super.onFinishResponse(response);
                        responded = true;
                        setClickEnabled(true);
                        try {
                            if (response.code() == 200) {
                                String respString = response.body().string();
                                // Parsed with the Gson instance held by OkHttpTask, which is also
                                // used to write the saved JSON below.
                                KaoShiExplainModel explainModel = OkHttpTask.getInstance().getmGson()
                                        .fromJson(respString, new TypeToken<KaoShiExplainModel>() {
                                        }.getType());
                                List<KaoShiExplainModel.DataEntity.QuestionListEntity> questionList = explainModel.getData().getQuestion_list();
                                for (int i = 0; i < questionList.size(); i++) {
                                    KaoShiExplainModel.DataEntity.QuestionListEntity question = questionList.get(i);
                                    //题型1、2归为1，题型3改为2
                                    if (question.getType() == 1 || question.getType() == 2) {
                                        question.setType(1);
                                    } else if (question.getType() == 3) {
                                        question.setType(2);
                                    }
                                    // Each item gets inumber from Utils.parseLeadingInt applied to
                                    // the text of its number; an item list of null here throws and
                                    // ends in the catch block.
                                    for (int j = 0; j < question.getItem_list().size(); j++) {
                                        KaoShiExplainModel.DataEntity.QuestionListEntity.ItemListEntity item = question.getItem_list().get(j);
                                        item.setInumber(Utils.parseLeadingInt(String.valueOf(item.getNumber())));
                                    }
                                }
                                // Collects non-empty item keys across all questions; the set
                                // removes duplicates so a shared file is downloaded once.
                                Set<String> imageKeySet = new HashSet<>();
                                for (int i = 0; i < questionList.size(); i++) {
                                    for (int j = 0; j < questionList.get(i).getItem_list().size(); j++) {
                                        String key = questionList.get(i).getItem_list().get(j).getKey();
                                        if (!TextUtils.isEmpty(key)) {
                                            imageKeySet.add(key);
                                        }
                                    }
                                }
                                // When no item has a key there is nothing to fetch. The paper is
                                // saved as returned.
                                if (imageKeySet.size() > 0) {
                                    // Files are downloaded into the exam directory, but the merged
                                    // paper is saved under the practice directory, both here and
                                    // in downloadKaoShiImages.
                                    final String path = AppFileManager.getInstance().getKaoshiDir(getActivity()) + "/";
                                    downloadKaoShiImages(imageKeySet, path, model, explainModel, gotoReport);//下载各题的数据文件
                                } else {
                                    // No files to fetch, so the remapped paper is saved directly,
                                    // the row's path is stored and the database is updated before
                                    // the UI refresh is posted.
                                    String jsonString = OkHttpTask.getInstance().getmGson().toJson(explainModel);
                                    String dir = AppFileManager.getInstance().getLianxiDir(getActivity()) + "/";
                                    String name = System.currentTimeMillis() + ".json";
                                    writeFile(jsonString, dir, name);
                                    model.setJson(dir + name);
                                    DbUtil.getKaoShiResourceService().update(model);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.dismissProgressDialog();
                                            showKaoShiList();
                                            if (gotoReport) {
                                                // Opens the report only for downloads started from
                                                // openKaoShiReport, where gotoReport is true.
                                                startKaoShiReport(explainModel, model);
                                            }
                                        }
                                    });
                                }
                            } else if (response.code() == 403 || response.code() == 407) {
                                // Status 403 or 407 posts the integer 403 on the default EventBus,
                                // the same signal the practice download sends.
                                EventBus.getDefault().post(new Integer(403));
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast("暂无下载数据");
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showToast("下载失败，请重试");
                                }
                            });
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        setClickEnabled(true);
                    }

                    // A request that got no response ends here: the waiting dialog is dismissed
                    // and a toast is shown.
                    @Override
                    public void onFail(ws_ret ret) {
                        if (!responded) {
                            activity.dismissProgressDialog();
                            showToast("请求失败，请重试");
                        }
                    }

                    private void handleModel(BaseModel<Object> model) {

                    }

                    @Override
                    public void onNoData(ws_ret resb) {

                    }
                });
    }

    /**
     * 下载考试各题的数据文件，并把题目和解析填入试卷
     */
    private void downloadKaoShiImages(Set<String> imageSet, final String dirPath, final KaoShiResourceModel model, final KaoShiExplainModel explainModel, final boolean gotoReport) {
        // Items are filled in place in explainModel, so the object later written to disk and
        // passed to the report already holds the titles and parses.
        final List<KaoShiExplainModel.DataEntity.QuestionListEntity> questionList = explainModel.getData().getQuestion_list();
        String[] imgUrls = new String[imageSet.size()];
        imageSet.toArray(imgUrls);

        // Same per-file download stream as downloadLianXiImages: one inner Flowable per key, and
        // one failure ends the whole stream.
        Flowable.fromArray(imgUrls).flatMap(new Function<String, org.reactivestreams.Publisher<String>>() {
            @Override
            public org.reactivestreams.Publisher<String> apply(final String url) throws Exception {
                return Flowable.create(new FlowableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final FlowableEmitter<String> emitter) throws Exception {
                        final String fileUrl = HttpRequestFactory.getFileUrl(getActivity()) + url;
                        final String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                        new OkHttpRequest.Builder()
                                .url(fileUrl)
                                .path(dirPath)
                                .fileName(fileName)
                                .downLoad(new NormalCallBack<Object>() {
                                    @Override
                                    public void onFail(ws_ret ret) {
                                        emitter.onError(new Exception(ret.getMsg()));
                                    }

                                    @Override
                                    public void onSuccess(Object response) {
                                        emitter.onNext(fileName);
                                        emitter.onComplete();
                                    }

                                    @Override
                                    public void onProgress(long progress) {

                                    }
                                });
                    }
                }, BackpressureStrategy.BUFFER);
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new org.reactivestreams.Subscriber<String>() {
                    // Demand is one name at a time, renewed after each arrival; only completion or
                    // error matters here.
                    Subscription subscription;

                    @Override
                    public void onNext(String s) {
                        requestNext(s);
                    }

                    @Override
                    public void onSubscribe(Subscription s) {
                        subscription = s;
                        subscription.request(1);
                    }

                    private void requestNext(String response) {
                        subscription.request(1);
                    }

                    // A failed file shows the error with the warning toast layout and dismisses
                    // the dialog; nothing is saved and the row is unchanged.
                    @Override
                    public void onError(Throwable t) {
                        showToast(t.getMessage(), 1);
                        dismissProgressDialog();
                    }

                    // Runs on the main thread once every file is downloaded. Each item with a key
                    // reads its file from dirPath by the key's last path segment and sets its
                    // title and parse from it, then the whole paper is saved, the path stored and
                    // the database updated.
                    @Override
                    public void onComplete() {
                        try {
                            for (int i = 0; i < questionList.size(); i++) {
                                List<KaoShiExplainModel.DataEntity.QuestionListEntity.ItemListEntity> itemList = questionList.get(i).getItem_list();
                                for (int j = 0; j < itemList.size(); j++) {
                                    String key = itemList.get(j).getKey();
                                    if (!TextUtils.isEmpty(itemList.get(j).getKey())) {
                                        String name = key.substring(key.lastIndexOf("/") + 1, key.length());
                                        FileInputStream inputStream = new FileInputStream(new File(dirPath + name));
                                        JsonReader reader = new JsonReader(new InputStreamReader(inputStream));
                                        KaoShiInfoModel infoModel = Utils.getGson().fromJson(reader, KaoShiInfoModel.class);
                                        reader.close();
                                        // The title joins pid_title, pid_title_key, title and
                                        // title_key in that order with no separator, and parse
                                        // joins parse and parse_key, the same rule
                                        // buildLianXiExplain uses.
                                        itemList.get(j).setTitle(infoModel.getPid_title() + infoModel.getPid_title_key() + infoModel.getTitle() + infoModel.getTitle_key());
                                        itemList.get(j).setParse(infoModel.getParse() + infoModel.getParse_key());
                                    }
                                }
                            }
                            String jsonString = OkHttpTask.getInstance().getmGson().toJson(explainModel);
                            final String dir = AppFileManager.getInstance().getLianxiDir(getActivity()) + "/";
                            final String name = System.currentTimeMillis() + ".json";
                            writeFile(jsonString, dir, name);
                            model.setJson(dir + name);
                            DbUtil.getKaoShiResourceService().update(model);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    activity.dismissProgressDialog();
                                    showKaoShiList();
                                    if (gotoReport) {
                                        startKaoShiReport(explainModel, model);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 删除本地考试试卷数据
     */
    private void deleteKaoShiResource(final KaoShiResourceModel model) {
        // Same delete flow as deleteLianXiResource, applied to exam rows and the exam resource
        // service.
        setClickEnabled(false);
        activity.showWaitingDialog();
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) throws Exception {
                try {
                    Thread.sleep(500);
                    // A remote-deleted row is removed from the database and from kaoShiResources;
                    // any other row only has its stored path set to empty, which returns its
                    // button to the download state.
                    if (model.getRemote_deleted() == 1) {
                        DbUtil.getKaoShiResourceService().delete(model);
                        removeKaoShiById(model.getPrimary_id());
                    } else {
                        model.setJson("");
                        DbUtil.getKaoShiResourceService().update(model);
                    }
                    e.onSuccess(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        onDeleted(aBoolean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        activity.dismissProgressDialog();
                        showKaoShiList();
                        setClickEnabled(true);
                    }

                    // Clears the exam records for this paper in the current class and course;
                    // classId and courseId must parse as integers.
                    private void onDeleted(Boolean success) {
                        activity.dismissProgressDialog();
                        showKaoShiList();
                        RecordCleaner.clearKRecords(model.getExam_paper_id(), Integer.parseInt(classId), Integer.parseInt(courseId));
                        setClickEnabled(true);
                    }
                });
    }

    /**
     * 打开考试的数据
     *
     * @param model
     */
    private void openKaoShiReport(KaoShiResourceModel model) {
        // Same order as openLianXiReport: read the stored file synchronously, and fall back to
        // downloading with gotoReport true when there is no path or the file cannot be read.
        activity.showWaitingDialog();
        if (!TextUtils.isEmpty(model.getJson())) {
            KaoShiExplainModel explainModel = readKaoShiExplain(model.getJson());
            activity.dismissProgressDialog();
            if (explainModel == null) {
                downloadKaoShiPaper(model, true);
                return;
            }
            startKaoShiReport(explainModel, model);
        } else {
            downloadKaoShiPaper(model, true);
        }
    }

    /**
     * 跳转到考试报告
     *
     * @param data
     */
    private void startKaoShiReport(KaoShiExplainModel data, KaoShiResourceModel model) {
        // previewKaoShiData points at the same object computeTotalScore works on in the extras
        // below, so the report sees any optional-item scores that call rewrites.
        previewKaoShiData = data.getData();
        KaoShiAnalyReportActivity_.intentBuilder(activity)
                .extra("class_id", Integer.parseInt(model.getClass_id()))
                .extra("course_id", Integer.parseInt(courseId))
                .extra("title", model.getName())
                .extra("ketang_uuid", model.getExam_paper_id() + "_K")
                .extra("full_score", computeTotalScore(data))
                .extra("isPreview", true)
                .start();
    }

    /**
     * 读取考试详情
     */
    public KaoShiExplainModel readKaoShiExplain(String fileName) {
        // Returns null when the file is missing or cannot be parsed, which makes openKaoShiReport
        // download the paper again.
        KaoShiExplainModel protocol = null;
        try {
            InputStream inputStream = new FileInputStream(new File(fileName));
            JsonReader reader = new JsonReader(new InputStreamReader(inputStream));
            Gson gson = Utils.getGson();
            protocol = gson.fromJson(reader, KaoShiExplainModel.class);
            inputStream.close();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return protocol;
    }

    /**
     * 计算考试试卷的总分
     *
     * @param data
     * @return
     */
    private double computeTotalScore(KaoShiExplainModel data) {
        // Sums item scores across all questions and returns 0 when the question list is null or
        // empty. For an optional item with sub-items, the score is first replaced by score times
        // optional_num and written back into the item: score "5" with optional_num 2 becomes
        // "10.0" and adds 10. Empty scores add nothing, while non-numeric text makes
        // Double.parseDouble throw.
        double fullScore = 0;
        if (data.getData().getQuestion_list() == null || data.getData().getQuestion_list().size() == 0) {
            return fullScore;
        }
        for (KaoShiExplainModel.DataEntity.QuestionListEntity question : data.getData().getQuestion_list()) {
            if (question.getItem_list() != null && question.getItem_list().size() != 0) {
                for (KaoShiExplainModel.DataEntity.QuestionListEntity.ItemListEntity item : question.getItem_list()) {
                    if (item.getOptional() == 1 && item.getOptional_sub() != null && item.getOptional_sub().size() != 0) {
                        item.setScore(!TextUtils.isEmpty(item.getScore()) ? String.valueOf(Double.parseDouble(item.getScore()) * item.getOptional_num()) : item.getScore());
                    }
                    String mainScore = item.getScore();
                    if (!TextUtils.isEmpty(mainScore)) {
                        fullScore = fullScore + Double.parseDouble(mainScore);
                    }
                }
            }
        }
        return fullScore;
    }

    /**
     * Removes the first exam row whose primary id equals primaryId; no match leaves the list
     * unchanged.
     */
    private void removeKaoShiById(String primaryId) {
        for (int i = 0; i < kaoShiResources.size(); i++) {
            if (kaoShiResources.get(i).getPrimary_id().equals(primaryId)) {
                kaoShiResources.remove(i);
                return;
            }
        }
    }

    @Override
    public void onSegmentControlClick(int i) {
        // Index 0 shows and reloads the practice list, and index 1 the exam list; any other index
        // is ignored.
        switch (i) {
            case 0:
                lianXiRecycler.setVisibility(View.VISIBLE);
                kaoShiRecycler.setVisibility(View.GONE);
                loadLianXiList();
                break;
            case 1:
                lianXiRecycler.setVisibility(View.GONE);
                kaoShiRecycler.setVisibility(View.VISIBLE);
                loadKaoShiList();
                break;
        }
    }

    /**
     * Read by every row button listener; setClickEnabled is the only writer.
     */
    private boolean clickEnabled = true;//按钮控制

    /**
     * 控制按钮的点击
     *
     * @param enabled
     */
    private void setClickEnabled(final boolean enabled) {
        // Disabling takes effect at once, while enabling is posted 500 ms later on the main
        // handler. If setClickEnabled(true) runs at time t, taps are accepted again from about t
        // plus 500 ms, and onDestroy drops a pending re-enable.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the static references so the parsed papers are not kept after this fragment is
        // gone.
        previewLianXiData = null;
        previewKaoShiData = null;
        // Passing null removes every pending callback and message on the shared handler, so no
        // queued UI update or click reset runs against the destroyed fragment.
        handler.removeCallbacksAndMessages(null);//移除所有的消息
    }
}
