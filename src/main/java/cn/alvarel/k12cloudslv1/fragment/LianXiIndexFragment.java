/*
 * Shows a two-pane practice screen for one course: the left list holds the logged-in user's
 * classes that include the course, and the right list holds the practice resources of the selected
 * class. Startup reads the course id from the arguments, filters the account's classes and selects
 * the first one. That selection sends a request, and LianXiResourceMerger merges the reply with
 * the local database. A row's button downloads that resource's detail JSON to a file and records
 * the path in the resource and the database, or clears that local copy again. Tapping a row opens
 * the analysis report from the file or from a fresh request, while the shared main-thread handler
 * and clickEnabled drop button taps during a download or clear.
 */
package cn.alvarel.k12cloudslv1.fragment;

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
import cn.alvarel.k12cloudslv1.activity.LeftNavigationActivity;
import cn.alvarel.k12cloudslv1.activity.XItiAnalyReportActivity_;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.lianxiresource.LianXiResourceModel;
import cn.alvarel.k12cloudslv1.response.BaseModel;
import cn.alvarel.k12cloudslv1.response.LianXiExplainModel;
import cn.alvarel.k12cloudslv1.response.LianxiIndexRightModel;
import cn.alvarel.k12cloudslv1.response.NormalCallBack;
import cn.alvarel.k12cloudslv1.response.UserInfoModel;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.utils.UserAccountManager;
import cn.alvarel.k12cloudslv1.utils.AppFileManager;
import cn.alvarel.k12cloudslv1.utils.ResourceKeys;
import cn.alvarel.k12cloudslv1.utils.LianXiResourceMerger;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.RecordCleaner;
import cn.alvarel.k12cloudslv1.utils.HttpRequestFactory;
import cn.alvarel.k12cloudslv1.utils.stats.StorageUtil;
import cn.alvarel.k12cloudslv1.widget.MultiRecyclerView;

import com.google.gson.stream.JsonReader;
import com.jiang.android.pbutton.CProgressButton;
import com.trello.rxlifecycle2.android.FragmentEvent;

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
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EFragment(R.layout.fragment_lianxi_index)
public class LianXiIndexFragment extends BaseFragment {

    /**
     * Both recycler views are assigned in LianXiIndexFragment_.onViewChanged and set back to null
     * in its onDestroyView, so they can only be used while the view exists.
     */
    @ViewById(R.id.lianxi_index_left_rv)
    MultiRecyclerView leftRecyclerView;
    @ViewById(R.id.lianxi_index_right_rv)
    MultiRecyclerView rightRecyclerView;

    private LeftNavigationActivity activity;
    /**
     * Read from the "course_id" argument; it is parsed with Integer.valueOf and Integer.parseInt
     * during filtering, clearing and report opening, so it must be a decimal integer string.
     */
    private String courseId;

    /**
     * Holds only classes whose course list contains courseId; positions in this list are what
     * selectedIndex and the left adapter refer to.
     */
    private List<UserInfoModel.ClassEntity> classList = new ArrayList<>();
    private List<LianXiResourceModel> resourceList = new ArrayList<>();

    /**
     * String form of the selected class's id; it is sent as class_id when listing resources and
     * parsed back to an int when records are cleared.
     */
    private String classId;

    private BaseAdapter leftAdapter;
    private BaseAdapter rightAdapter;
    /**
     * Starts at -1 so that the first selectClass(0) is not skipped by the equality check; the left
     * adapter also compares against it to highlight the selected row.
     */
    private int selectedIndex = -1;

    /**
     * Static, so one handler on the main looper is shared by every instance; onDestroy's
     * removeCallbacksAndMessages(null) therefore drops pending posts from all instances, not only
     * this one.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Gates the row buttons; setClickEnabled clears it at once and sets it again only 500 ms after
     * a download or clear finishes.
     */
    private boolean clickEnabled = true;

    /**
     * Returns the underscore subclass because that subclass inflates the layout and binds the
     * annotated views; the course id goes under the same "course_id" key that onActivityCreated
     * reads.
     */
    public static LianXiIndexFragment_ newInstance(String courseId) {
        Bundle args = new Bundle();
        args.putString("course_id", courseId);
        LianXiIndexFragment_ fragment = new LianXiIndexFragment_();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assumes the host is a LeftNavigationActivity; its showWaitingDialog/dismissProgressDialog are used
        // throughout.
        activity = (LeftNavigationActivity) getActivity();
        courseId = getArguments().getString("course_id");

        // Runs before loadData, so the labels are in place before any CProgressButton row is bound
        // in showResourceList.
        com.jiang.android.pbutton.CProgressButton.initLabels(Flags.LabelTable.labels);

        loadData();
    }

    private void loadData() {
        loadClassList();
    }


    /**
     * Reads the class list from the logged-in account, keeps the classes that teach courseId and
     * hands the result to applyClassList; any exception from the account lookup or the filter
     * reaches onError and is shown as a toast.
     */
    private void loadClassList() {
        Single.create(new SingleOnSubscribe<List<UserInfoModel.ClassEntity>>() {
            @Override
            public void subscribe(SingleEmitter<List<UserInfoModel.ClassEntity>> emitter) throws Exception {
                try {
                    emitter.onSuccess(UserAccountManager.getInstance().getLoginAccount(getActivity()).getUserInfoModel().getClassX());
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).map(new Function<List<UserInfoModel.ClassEntity>, List<UserInfoModel.ClassEntity>>() {

            @Override
            public List<UserInfoModel.ClassEntity> apply(List<UserInfoModel.ClassEntity> item) throws Exception {
                return filterByCourse(item);
            }

            /**
             * 根据传的courseId，筛选班级
             * @param item
             * @return
             */
            public List<UserInfoModel.ClassEntity> filterByCourse(List<UserInfoModel.ClassEntity> item) {
                // Example: with courseId "5", a class whose courses have ids "3" and "5" is added
                // once because of the break, and a class with a null course list is dropped.
                List<UserInfoModel.ClassEntity> newClassList = new ArrayList<>();
                for (int i = 0; i < item.size(); i++) {
                    List<UserInfoModel.ClassEntity.CourseEntity> courseList;   //此班级所包含的科目的列表
                    courseList = item.get(i).getCourse();
                    if (courseList != null) {
                        for (int j = 0; j < courseList.size(); j++) {
                            // Both sides become Integers and equals compares their values;
                            // whatever normalizeGradeText returns must parse as an integer, or the
                            // NumberFormatException fails the whole Single and only its message is
                            // toasted.
                            if (Integer.valueOf(ResourceKeys.normalizeGradeText(courseList.get(j).getId())).equals(Integer.valueOf(courseId))) {
                                newClassList.add(item.get(i));
                                break;
                            }
                        }
                    }
                }
                return newClassList;
            }
        }).compose(bindUntilEvent(FragmentEvent.DESTROY)).observeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<List<UserInfoModel.ClassEntity>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(List<UserInfoModel.ClassEntity> value) {
                applyClassList(value);
            }

            @Override
            public void onError(Throwable e) {
                showToast(e.getMessage());
            }

            /**
             * 处理并分发班级列表
             * @param value
             */
            public void applyClassList(List<UserInfoModel.ClassEntity> value) {
                // The list is refilled in place because the left adapter reads classList by index
                // rather than keeping its own copy.
                classList.clear();
                classList.addAll(value);
                showClassList();
            }
        });
    }

    private void showClassList() {
        // With no matching class the left pane is never set up and no class is selected, so the
        // right pane is never loaded and no waiting dialog appears.
        if (classList == null || classList.size() == 0) return;
        leftRecyclerView.setLoadMoreEnabled(false);
        leftAdapter = new BaseAdapter() {

            @Override
            public int getViewType(int position) {
                return R.layout.item_fragment_lianxi_index;
            }

            @Override
            public boolean isClickEnabled() {
                return true;
            }

            @Override
            public void onBindItem(BaseViewHolder holder, int position) {
                // The label is the grade name followed directly by the class name, with no
                // separator.
                holder.setText(R.id.item_lianxi_index_class_name, classList.get(position).getGrade_name() + classList.get(position).getName());
                LinearLayout rootLayout = (LinearLayout) holder.findView(R.id.item_lianxi_index_root);
                // The background depends only on selectedIndex, so a highlight change shows up
                // only after selectClass calls notifyDataSetChanged.
                if (selectedIndex == position) {
                    rootLayout.setBackgroundColor(getResources().getColor(R.color._f1f1f1));
                } else {
                    rootLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
            }

            @Override
            public void onItemClick(View view, int position) {
                selectClass(position);
            }

            @Override
            public int getItemCount() {
                return classList.size();
            }
        };
        leftRecyclerView.setup(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false), leftAdapter, true);
        leftRecyclerView.setViewState(MultiRecyclerView.ViewState.CONTENT);

        // Selecting the first class is what starts the first resource load.
        selectClass(0);
    }


    /**
     * A negative index only shows a toast, and the current index is ignored, so tapping the
     * selected class again does not reload; i must also be below classList.size(), because
     * classList.get(i) is not guarded.
     */
    public void selectClass(int i) {
        if (i < 0) {
            showToast("position\u4e0d\u80fd,0");
            return;
        }
        if (i == selectedIndex) {
            return;
        } else {
            selectedIndex = i;
            classId = String.valueOf(classList.get(i).getId());
            if (null != leftAdapter) leftAdapter.notifyDataSetChanged();
            loadResources();
        }
    }

    /**
     * 加载所选班级的练习资源列表
     */
    private void loadResources() {

        // The dialog shown here is dismissed in applyResources or onError, whichever the chain
        // ends in.
        activity.showWaitingDialog();

        rightRecyclerView.setLoadMoreEnabled(false);
        rightRecyclerView.setViewState(MultiRecyclerView.ViewState.LOADING);

        Single.create(new SingleOnSubscribe<LianxiIndexRightModel>() {
            @Override
            public void subscribe(final SingleEmitter<LianxiIndexRightModel> emitter) throws Exception {
                // resourceList is emptied before the request so that entries from the previous
                // class never mix with the new ones; applyResources refills it.
                resourceList.clear();

                // Offline, no request is made: a model flagged httpError is emitted, and
                // buildResources then reads only what the local database has for this class and
                // course.
                if (!Utils.hasNetworkAccess()) {
                    LogUtil.logVerbose("net can not available in getRightData");
                    LianxiIndexRightModel cache = new LianxiIndexRightModel().setHttpError(true);
                    emitter.onSuccess(cache);
                    return;
                }

                HttpRequestFactory.createRawRequest(getActivity(), "exercise/list_new")
                        .addHeader("k12av", "1.1")
                        .addParams("class_id", classId)
                        .addParams("course_id", courseId)
                        .build()
                        .execute(new NormalCallBack<BaseModel<LianxiIndexRightModel>>() {

                            @Override
                            public void onSuccess(BaseModel<LianxiIndexRightModel> model) {
                                handleModel(model);
                            }

                            @Override
                            public void onAfter() {
                                super.onAfter();
                            }

                            @Override
                            public void onFail(ws_ret error) {
                                // A failed request takes the same local-only path as being
                                // offline.
                                LianxiIndexRightModel httpError = new LianxiIndexRightModel().setHttpError(true);
                                emitter.onSuccess(httpError);
                            }

                            public void handleModel(BaseModel<LianxiIndexRightModel> model) {
                                emitter.onSuccess(model.getData());
                            }

                            @Override
                            public void onNoData(ws_ret error) {
                                // A no-data reply is flagged so that buildResources marks every
                                // local resource of this class and course as deleted.
                                LianxiIndexRightModel nodata = new LianxiIndexRightModel().setNodata(true);
                                emitter.onSuccess(nodata);
                            }

                        });
            }
        }).map(new Function<LianxiIndexRightModel, List<LianXiResourceModel>>() {
            @Override
            public List<LianXiResourceModel> apply(LianxiIndexRightModel item) throws Exception {
                return buildResources(item);
            }

            // Chooses the merge case from the flags: an httpError model only queries local rows;
            // otherwise deleteResources stays true unless the reply has at least one item, so 3
            // items give false and an empty list gives true; a nodata model first marks all local
            // rows deleted; then loadResources(deleteResources) syncs the database and returns the
            // list shown.
            public List<LianXiResourceModel> buildResources(LianxiIndexRightModel item) {
                List<LianXiResourceModel> list = null;
                boolean deleteResources = true;

                if (item.isHttpError()) {
                    LianXiResourceMerger merger = new LianXiResourceMerger(item, classId, courseId);
                    list = merger.queryResources();
                } else {
                    if (item != null && item.getList() != null && item.getList().size() != 0)
                        deleteResources = false;

                    if (null != item && item.isNodata()) {//服务器端返回无数据时，将本地已有资源标记为删除
                        LianXiResourceMerger merger = new LianXiResourceMerger(item, classId, courseId);
                        merger.markAllDeleted();
                    }

                    //假如网络通畅，那么将进行数据库资源同步操作
                    LianXiResourceMerger merger = new LianXiResourceMerger(item, classId, courseId);
                    list = merger.loadResources(deleteResources);
                }

                return list;
            }
        }).compose(bindUntilEvent(FragmentEvent.DESTROY)).observeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<List<LianXiResourceModel>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(List<LianXiResourceModel> value) {
                applyResources(value);
            }

            @Override
            public void onError(Throwable e) {
                activity.dismissProgressDialog();
                showToast(e.getMessage());
            }

            // A null list shows a toast and leaves resourceList empty, so showResourceList
            // switches the right pane to its EMPTY state.
            public void applyResources(List<LianXiResourceModel> value) {
                activity.dismissProgressDialog();

                resourceList.clear();
                if (null != value) {
                    resourceList.addAll(value);
                } else {
                    showToast("\u6570\u636e\u4e3a\u7a7a");
                }

                showResourceList();
            }
        });
    }

    /**
     * 显示试题列表
     */
    private void showResourceList() {
        // With nothing to show only the view state changes; the adapter, if it exists, is left as
        // it was.
        if (resourceList == null || resourceList.size() == 0) {
            rightRecyclerView.setViewState(MultiRecyclerView.ViewState.EMPTY);
        } else {
            rightRecyclerView.setLoadMoreEnabled(false);
            // The adapter is built once and reused because it reads resourceList by index; later
            // calls only notify it of the new contents.
            if (null == rightAdapter) {
                rightAdapter = new BaseAdapter() {
                    @Override
                    public void onBindItem(BaseViewHolder holder, final int position) {
                        holder.setText(R.id.item_lianxi_resource_title, resourceList.get(position).getContent());
                        //如果服务器已删除

                        holder.setVisibility(R.id.item_lianxi_resource_deleted, resourceList.get(position).getRemote_deleted() == 1 ? View.VISIBLE : View.GONE);

                        CProgressButton pb = (CProgressButton) holder.findView(R.id.item_lianxi_resource_right);
                        //json为空且未被删除时需要下载
                        if (TextUtils.isEmpty(resourceList.get(position).getJson()) && resourceList.get(position).getRemote_deleted() != 1) {
                            pb.setState(0);
                        } else {
                            pb.setState(5);
                        }

                        pb.setClickable(true);

                        // The listener is replaced on every bind and looks resourceList up at
                        // click time, so it acts on whatever entry sits at that position when
                        // tapped.
                        pb.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Taps are dropped while a download or clear runs and for 500 ms
                                // after it ends.
                                if (clickEnabled) {
                                    if (TextUtils.isEmpty(resourceList.get(position).getJson()) && resourceList.get(position).getRemote_deleted() != 1) {
                                        downloadResource(resourceList.get(position));
                                    } else {
                                        clearLocalResource(resourceList.get(position));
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
                    public void onItemClick(View view, int position) {
                        // Opening a row is not gated by clickEnabled, so a row can be opened while
                        // another row is downloading.
                        openResource(resourceList.get(position));
                    }

                    @Override
                    public int getItemCount() {
                        return resourceList.size();
                    }
                };
                rightRecyclerView.setup(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false), rightAdapter, true);
            } else {
                rightAdapter.notifyDataSetChanged();
            }
            rightRecyclerView.setViewState(MultiRecyclerView.ViewState.CONTENT);
        }
    }

    /**
     * On the io scheduler, after a 500 ms pause, a remotely deleted resource is deleted from the
     * database and from resourceList; otherwise only its JSON path is blanked and the database row
     * updated. Back on the main thread the list is redrawn, and on success the stored records for
     * this exercise, class and course are cleared.
     */
    private void clearLocalResource(final LianXiResourceModel resource) {
        setClickEnabled(false);

        activity.showWaitingDialog();

        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) {
                try {
                    Thread.sleep(500);
                    if (resource.getRemote_deleted() == 1) {//已被服务器删除的时候，进行清除数组操作
                        DbUtil.getLianxiResourceService().delete(resource);
                        // Removing it from resourceList as well means the redraw on the main
                        // thread no longer shows the row.
                        removeResourceById(resource.getPrimary_id());
                    } else {//只清除json模型
                        // An empty JSON path puts the row back in its downloadable state on the
                        // next bind.
                        resource.setJson("");
                        DbUtil.getLianxiResourceService().update(resource);
                    }
                    emitter.onSuccess(true);
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Boolean value) {
                onCleared(value);
            }

            @Override
            public void onError(Throwable e) {
                // On failure the list is redrawn and clicks re-enabled, but RecordCleaner is not
                // called.
                activity.dismissProgressDialog();
                showResourceList();

                setClickEnabled(true);
            }

            public void onCleared(Boolean value) {
                activity.dismissProgressDialog();
                showResourceList();

                // classId and courseId are parsed here, so both must be integer strings.
                RecordCleaner.clearLRecords(resource.getExercise_id(), Integer.parseInt(classId), Integer.parseInt(courseId));

                setClickEnabled(true);
            }
        });

    }

    /**
     * Removes only the first entry whose primary id equals id; if none matches the list is
     * unchanged.
     */
    private void removeResourceById(String id) {
        for (int i = 0; i < resourceList.size(); i++) {
            if (resourceList.get(i).getPrimary_id().equals(id)) {
                resourceList.remove(i);
                break;
            }
        }
    }


    /**
     * 下载资源
     *
     * @param resource
     */
    private void downloadResource(final LianXiResourceModel resource) {

        // This check comes before setClickEnabled(false), so returning here leaves the buttons
        // enabled and no dialog shown.
        if (!StorageUtil.hasEnoughSpace()) {
            showToast("\u5916\u90e8\u5b58\u50a8\u7a7a\u95f4\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4e0b\u8f7d");
            return;
        }

        setClickEnabled(false);

        activity.showWaitingDialog();

        HttpRequestFactory.createRawRequest(getActivity(), "exercise/basic_data_new")
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", resource.getExercise_id() + "")
                .addParams("class_id", resource.getClass_id() + "")
                .execute(new NormalCallBack<BaseModel<Object>>() {
                    // onFail also follows a response that onFinishResponse has already read.
                    private boolean responded;

                    @Override
                    public void onSuccess(BaseModel<Object> model) {
                        handleModel(model);
                    }

                    // Clicks are re-enabled here as well as in onFinishResponse;
                    // setClickEnabled(true) only schedules the flag, so calling it twice is
                    // harmless.
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        setClickEnabled(true);
                    }

                    // A request that got no response ends here.
                    @Override
                    public void onFail(ws_ret error) {
                        // The dialog is dismissed here only when onFinishResponse has not already
                        // done so.
                        if (!responded) {
                            activity.dismissProgressDialog();
                        }
                    }

                    // Left empty because the body is read as a raw string in onFinishResponse and
                    // written to a file unparsed.
                    public void handleModel(BaseModel<Object> model) {
                    }

                    @Override
                    public void onFinishResponse(Response response) {
                        super.onFinishResponse(response);
                        // Set before anything else so that a later onFail does not dismiss the
                        // dialog a second time.
                        responded = true;
                        setClickEnabled(true);

                        activity.dismissProgressDialog();
                        try {
                            // 200 saves the body and redraws; 403 or 407 posts the Integer 403 on
                            // the default EventBus; any other code only shows a toast.
                            if (response.code() == 200) {
                                String json = response.body().string();
                                File parentFile = AppFileManager.getInstance().getLianxiDir(getActivity());
                                // The file name is the current time in milliseconds plus ".json",
                                // so two downloads finished in the same millisecond would share a
                                // file.
                                String name = System.currentTimeMillis() + ".json";
                                writeFile(json, parentFile, name);
                                // The stored path is the directory, "/" and the name, and
                                // parseExplainJson later opens exactly this path.
                                resource.setJson(parentFile + "/" + name);
                                DbUtil.getLianxiResourceService().update(resource);
                                // UI work is posted through mainHandler so that it runs on the
                                // main looper; the redraw binds this row again with a JSON path,
                                // so its button switches to the clear state.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showResourceList();
                                    }
                                });
                            } else if (response.code() == 403 || response.code() == 407) {
                                EventBus.getDefault().post(new Integer(403));
                            } else {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast("\u6682\u65e0\u4e0b\u8f7d\u6570\u636e");
                                    }
                                });
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showToast("\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                                }
                            });
                        }
                    }
                });
    }

    /**
     * 存储json字符串到文件
     *
     * @param json
     * @param parentFile
     * @param filename
     * @throws IOException
     */
    private void writeFile(String json, File parentFile, String filename) throws IOException {
        // mkdir creates only the last directory level, and its result is not checked, so a missing
        // parent surfaces as an IOException when the stream is opened.
        if (!parentFile.exists()) {
            parentFile.mkdir();
        }
        File file = new File(parentFile, filename);
        if (!file.exists()) {
            file.createNewFile();
        }
        // The stream writes from the start of the file, replacing any earlier contents, and
        // getBytes() uses the platform's default charset.
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(json.getBytes());
        fos.flush();
        fos.close();
    }


    /**
     * 打开试题
     *
     * @param resource
     */
    private void openResource(final LianXiResourceModel resource) {
        // The dialog is dismissed in onAfter on the network path and right after parsing on the
        // file path.
        activity.showWaitingDialog();
        // Without a local file the data is fetched each time and not saved; remotely deleted rows
        // that have no file take this path too.
        if (TextUtils.isEmpty(resource.getJson())) {
            HttpRequestFactory.createRawRequest(getActivity(), "exercise/basic_data_new")
                    .addHeader("k12av", "1.1")
                    .addParams("exercise_id", resource.getExercise_id() + "")
                    .addParams("class_id", resource.getClass_id() + "")
                    .execute(new NormalCallBack<LianXiExplainModel>() {
                        @Override
                        public void onSuccess(LianXiExplainModel model) {
                            handleModel(model);
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                            activity.dismissProgressDialog();
                        }

                        @Override
                        public void onFail(ws_ret error) {
                            showToast(error.getMsg());
                        }

                        @Override
                        public void onNoData(ws_ret error) {
                            showToast("\u6682\u65e0\u4e0b\u8f7d\u6570\u636e");
                        }

                        public void handleModel(LianXiExplainModel model) {
                            // A null model or null data opens nothing; onAfter still dismisses the
                            // dialog.
                            if (null != model && null != model.getData()) {
                                openAnalysisReport(model, resource);
                            }
                        }

                    });
        } else {
            // If the file is missing or unreadable the parse returns null, and the row silently
            // does not open.
            LianXiExplainModel explainModel = parseExplainJson(resource.getJson());
            activity.dismissProgressDialog();
            if (null != explainModel) {
                openAnalysisReport(explainModel, resource);
            }
        }
    }

    /**
     * Streams the file at path through Gson into a LianXiExplainModel; any exception is printed
     * and yields null.
     */
    public LianXiExplainModel parseExplainJson(String path) {
        LianXiExplainModel explainModel = null;
        try {
            File file = new File(path);
            FileInputStream fis = null;
            fis = new FileInputStream(file);
            JsonReader reader = new JsonReader(new InputStreamReader(fis));
            explainModel = Utils.getGson().fromJson(reader, LianXiExplainModel.class);
            fis.close();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return explainModel;
    }


    /**
     * Static, so it outlives the fragment instance: it is set just before the report activity
     * starts and cleared in onDestroy, and nothing in this class reads it.
     */
    public static LianXiExplainModel.DataBean explainData;

    private void openAnalysisReport(LianXiExplainModel model, LianXiResourceModel lianXiResourceModel) {

        explainData = model.getData();

        // ketang_uuid is the exercise id with "_L" appended, so exercise 42 gives "42_L"; the
        // class id and courseId are parsed to ints, so both must be numeric.
        XItiAnalyReportActivity_.intentBuilder(activity)
                .extra("class_id", Integer.parseInt(lianXiResourceModel.getClass_id()))
                .extra("course_id", Integer.parseInt(courseId))
                .extra("ketang_uuid", lianXiResourceModel.getExercise_id() + "_L")
                .extra("title", lianXiResourceModel.getContent())
                .extra("isPreview", true)
                .start();

    }


    @Override
    public void onDestroy() {
        explainData = null;
        super.onDestroy();
        // Because the handler is static, this also drops any pending redraw, toast or delayed
        // click re-enable posted for this fragment.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Disabling takes effect at once, while enabling is delayed 500 ms, so taps stay dropped for
     * half a second after an operation ends; if the fragment is destroyed first, the pending
     * re-enable is removed with the handler's other callbacks.
     */
    private void setClickEnabled(final boolean enabled) {
        if (enabled) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickEnabled = enabled;
                }
            }, 500);
        } else {
            clickEnabled = enabled;
        }
    }

    long lastClickTime = 0L;

}
