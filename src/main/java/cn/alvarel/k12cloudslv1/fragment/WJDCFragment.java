/*
 * Shows a two-pane questionnaire screen for the signed-in teacher. The left pane lists teachers
 * grouped by first letter, and the right pane lists questionnaires for the chosen teacher. Each
 * questionnaire can be downloaded into a local JSON file plus a database row, or have that row
 * removed. The first load runs as one chain on the main thread: the teacher-list request ends,
 * then the questionnaire request for the signed-in teacher runs, and only when both have ended are
 * the header, avatar and content set up. Later taps on a teacher or on the header reload only the
 * right pane. Download state, deletion and preview all use the key teacherId + courseId +
 * questionnaire id.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseFragment;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.common.Flags;
import cn.alvarel.k12cloudslv1.activity.WjdcPreviewActivity_;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.wjdc.WJDCModel;
import cn.alvarel.k12cloudslv1.response.BaseModel;
import cn.alvarel.k12cloudslv1.response.DCWJTeacherLeftListModel;
import cn.alvarel.k12cloudslv1.response.DCWJTeacherRightListModel;
import cn.alvarel.k12cloudslv1.response.NormalCallBack;
import cn.alvarel.k12cloudslv1.response.WjdcDownloadModel;
import cn.alvarel.k12cloudslv1.utils.AppFileManager;
import cn.alvarel.k12cloudslv1.utils.HttpRequestFactory;
import cn.alvarel.k12cloudslv1.utils.SingleToast;
import cn.alvarel.k12cloudslv1.utils.UserAccountManager;
import cn.alvarel.k12cloudslv1.utils.Utils;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.jiang.android.pbutton.CProgressButton;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_wjdc)
public class WJDCFragment extends BaseFragment {

    @ViewById(R.id.top_linear)
    RelativeLayout topLayout;
    @ViewById(R.id.img)
    SimpleDraweeView avatarImage;
    @ViewById(R.id.name)
    TextView nameText;
    @ViewById(R.id.recycler_left)
    RecyclerView leftRecycler;
    @ViewById(R.id.recycler_right)
    RecyclerView rightRecycler;
    @ViewById(R.id.content)
    LinearLayout contentLayout;

    /**
     * Each adapter is rebuilt every time setupLeftList or setupRightList runs. Each stays null
     * until its first successful load, which is why handleRightList checks rightAdapter before
     * notifying.
     */
    private BaseAdapter leftAdapter;
    private BaseAdapter rightAdapter;

    private String teacherId;
    private String courseId;

    /**
     * Starts empty and is replaced by the server data on success. The click flags on its nested
     * detail entries drive the left-pane highlight.
     */
    private DCWJTeacherLeftListModel leftModel = new DCWJTeacherLeftListModel();
    private ArrayList<DCWJTeacherRightListModel.ListEntity> rightList = new ArrayList<>();
    /**
     * -1 means the header row (the signed-in teacher) is selected. A teacher tap stores that
     * teacher's index inside its letter group, not a global index. downloadQuestionnaire records
     * whether this value is -1.
     */
    private int selectedLeftPosition = -1;
    /**
     * Index of the highlighted questionnaire row. The starting -2 and the -1 set after a teacher
     * tap match no row, so no row is highlighted until one is tapped.
     */
    private int selectedRightPosition = -2;

    /**
     * Returns the view-binding subclass. The course id is stored under "course_id" and read back
     * in onCreate.
     */
    public static WJDCFragment_ newInstance(String courseid) {
        Bundle bundle = new Bundle();
        bundle.putString("course_id", courseid);
        WJDCFragment_ fragment = new WJDCFragment_();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here. Every cache key, the delete, the preview id and the header reload use
        // this id, even while another teacher's questionnaires are shown.
        teacherId = String.valueOf(UserAccountManager.getInstance().getUserInfo(getActivity()).getTeacher_id());
        courseId = getArguments().getString("course_id");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Labels are set before any questionnaire row can bind a CProgressButton.
        CProgressButton.initLabels(Flags.LabelTable.labels);
        loadLeftList();
    }

    //加载老师列表
    private void loadLeftList() {
        // The outer source emits one empty string when the teacher request ends. flatMap turns
        // that value into the questionnaire request, and the observer's onComplete runs only after
        // both sources complete. subscribeOn the main thread keeps showWaitingDialog and the
        // request setup on the UI thread.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) {
                showWaitingDialog();
                HttpRequestFactory.createRawRequest(WJDCFragment.this.getActivity(), "questionnaire/teacher_list")
                        .addHeader("k12av", "1.1")
                        .addParams("teacher_id", teacherId)
                        .build().execute(new NormalCallBack<BaseModel<DCWJTeacherLeftListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<DCWJTeacherLeftListModel> result) {
                        handleTeacherList(result);
                    }

                    @Override
                    public void onAfter() {
                        // The chain advances only from here. If onAfter is never reached, the
                        // questionnaire list is not requested and onComplete never runs.
                        dismissProgressDialog();
                        if (e != null) {
                            e.onNext("");
                            e.onComplete();
                        }
                    }

                    @Override
                    public void onNoData(ws_ret wsRet) {
                        // Empty and failed responses only show the server message and change no
                        // state.
                        SingleToast.getInstance(getActivity());
                        SingleToast.showMessage(wsRet.getMsg());
                    }

                    @Override
                    public void onFail(ws_ret wsRet) {
                        SingleToast.getInstance(getActivity());
                        SingleToast.showMessage(wsRet.getMsg());
                    }

                    private void handleTeacherList(BaseModel<DCWJTeacherLeftListModel> result) {
                        leftModel = result.getData();
                        // getDetail() is assumed non-null. The name is shown and the header
                        // revealed even when the teacher list is empty.
                        nameText.setText(leftModel.getDetail().getName());
                        topLayout.setVisibility(View.VISIBLE);
                        // A null or empty list leaves the left pane without an adapter. The check
                        // is needed because clearLeftSelection would fail on a null list.
                        if (leftModel.getList() == null || leftModel.getList().size() == 0) {
                        } else {//加载左侧Recycler的详情
                            clearLeftSelection();
                            setupLeftList();
                        }
                    }
                });
            }
        }).flatMap(new Function() {
            @Override
            public Object apply(Object o) {
                return createRightListSource((String) o);
            }

            public ObservableSource<String> createRightListSource(String o) {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> e) {
                        // Passing the emitter lets loadRightList complete this inner source from
                        // its own onAfter.
                        loadRightList(e, teacherId);
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object value) {
                handleNextValue((String) value);
            }

            private void handleNextValue(String value) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                // Runs once, after both requests end. It styles the header as selected, rounds the
                // avatar into a circle and reveals the content. The header click listener is
                // attached only here, so taps before this point do nothing.
                topLayout.setBackgroundResource(R.color._f1f1f1);
                //加载老师头像
                RoundingParams roundingParams = new RoundingParams();
                roundingParams.setRoundAsCircle(true);
                avatarImage.getHierarchy().setRoundingParams(roundingParams);
                // The avatar comes from the signed-in user's info, not from the teacher-list
                // response.
                Utils.loadImageAuto(avatarImage, Utils.resolveUrl(getActivity(), UserAccountManager.getInstance().getUserInfo(getActivity()).getAvatar()));
                contentLayout.setVisibility(View.VISIBLE);
                topLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selecting the header highlights it, clears every teacher highlight and
                        // reloads the right pane for the signed-in teacher. The null emitter means
                        // no chain is completed.
                        selectedLeftPosition = -1;
                        topLayout.setBackgroundResource(R.color._f1f1f1);
                        if (leftModel.getList() == null || leftModel.getList().size() == 0) {
                        } else {//加载左侧Recycler的详情
                            //点击全部的时候把老师的灰色背景去掉
                            clearLeftSelection();
                            // leftAdapter is non-null here because a non-empty list means
                            // setupLeftList has already run.
                            leftAdapter.notifyDataSetChanged();
                        }
                        loadRightList(null, teacherId);
                    }
                });
            }
        });
    }

    //加载问卷调查列表
    private void loadRightList(final ObservableEmitter<String> e, String tid) {
        // Shared by the first chain, which passes an emitter, and by later taps, which pass null.
        showWaitingDialog();
        HttpRequestFactory.createRawRequest(getActivity(), "questionnaire/list")
                .addHeader("k12av", "1.1")
                .addParams("teacher_id", tid)
                .build().execute(new NormalCallBack<BaseModel<DCWJTeacherRightListModel>>() {
            @Override
            public void onSuccess(BaseModel<DCWJTeacherRightListModel> result) {
                handleRightList(result);
            }

            @Override
            public void onAfter() {
                dismissProgressDialog();
                // Only the first chain has an emitter, so reloads from the header or from a
                // teacher emit nothing.
                if (e != null) {
                    e.onNext("");
                    e.onComplete();
                }
            }

            @Override
            public void onFail(ws_ret wsRet) {
                SingleToast.getInstance(getActivity());
                SingleToast.showMessage(wsRet.getMsg());
            }

            private void handleRightList(BaseModel<DCWJTeacherRightListModel> result) {
                // Cleared first, so a null list from the server leaves the pane empty after the
                // notify.
                rightList.clear();
                if (result.getData().getList() != null) {
                    rightList.addAll(result.getData().getList());
                    // Download flags must be set before binding, because onBindItem reads them for
                    // the button state.
                    markDownloadStates();
                    // Creates a fresh adapter on every successful load instead of notifying the
                    // old one.
                    setupRightList();
                } else if (rightAdapter != null) {
                    rightAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNoData(ws_ret wsRet) {
                SingleToast.getInstance(getActivity());
                SingleToast.showMessage(wsRet.getMsg());
            }
        });
    }

    /**
     * Assumes getList() and each group's getDetail() are non-null; callers check the outer list
     * for null or empty first. For example, groups A with 2 teachers and B with 1 clear 3 flags in
     * total.
     */
    private void clearLeftSelection() {
        for (int i = 0; i < leftModel.getList().size(); i++) {
            for (int j = 0; j < leftModel.getList().get(i).getDetail().size(); j++) {
                leftModel.getList().get(i).getDetail().get(j).setClick(false);
            }
        }
    }

    //根据缓存表记录设置右侧Recycler列表的下载状态
    private void markDownloadStates() {
        // A row counts as downloaded when the table holds a record under teacherId + courseId +
        // id. For example, teacherId "7", courseId "15" and id 203 give the key "715203".
        for (int i = 0; i < rightList.size(); i++) {
            if (DbUtil.getWJDCService().query(teacherId + courseId + rightList.get(i).getId()) != null) {
                rightList.get(i).setDownState(true);
            } else {
                rightList.get(i).setDownState(false);
            }
        }
    }

    //加载老师详情
    private void setupLeftList() {
        // Auto-measure lets each nested inner list size itself to its content inside the outer
        // list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        leftRecycler.setLayoutManager(layoutManager);
        leftAdapter = new BaseAdapter() {
            @Override
            public int getViewType(int position) {
                return R.layout.item_recycler_left_out;
            }

            @Override
            public void onBindItem(BaseViewHolder holder, int position) {
                TextView text = (TextView) holder.findView(R.id.text);
                final RecyclerView recyclerIn = (RecyclerView) holder.findView(R.id.recycler);
                text.setText(leftModel.getList().get(position).getFirst_letter());
                LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false);
                layoutManager1.setAutoMeasureEnabled(true);
                recyclerIn.setLayoutManager(layoutManager1);
                // Copied into a final local so the inner adapter's callbacks read the group this
                // row was bound for.
                final int groupPosition = position;
                // A new inner adapter is made on every outer bind. Notifying leftAdapter therefore
                // rebuilds every group's inner list with fresh highlight state.
                BaseAdapter baseAdapter = new BaseAdapter() {
                    @Override
                    public int getViewType(int position) {
                        return R.layout.item_recycler_left_in;
                    }

                    @Override
                    public void onBindItem(BaseViewHolder holder, int position) {
                        TextView name = (TextView) holder.findView(R.id.name);
                        name.setText(leftModel.getList().get(groupPosition).getDetail().get(position).getName());

                        if (leftModel.getList().get(groupPosition).getDetail().get(position).isClick()) {
                            name.setBackgroundResource(R.color._f1f1f1);
                        } else {
                            name.setBackgroundResource(R.color._ffffff);
                        }
                    }

                    @Override
                    public boolean isClickEnabled() {
                        return true;
                    }

                    @Override
                    public void onItemClick(View itemView, int position) {
                        // Stores the index within this group only, so teachers in different groups
                        // can share the same value.
                        selectedLeftPosition = position;
                        selectedRightPosition = -1;
                        topLayout.setBackgroundResource(R.color._ffffff);

                        //点击老师的时候先清除所有老师的选中状态
                        clearLeftSelection();
                        // Clearing every group before setting one flag keeps at most one teacher
                        // highlighted.
                        leftModel.getList().get(groupPosition).getDetail().get(position).setClick(true);

                        leftAdapter.notifyDataSetChanged();
                        // The teacher id becomes a String by concatenation. The cache keys still
                        // use the signed-in teacherId.
                        loadRightList(null, leftModel.getList().get(groupPosition).getDetail().get(position).getTeacher_id() + "");
                    }

                    @Override
                    public int getItemCount() {
                        // Size of the teacher list for the group captured in groupPosition.
                        return leftModel.getList().get(groupPosition).getDetail().size();
                    }
                };
                recyclerIn.setAdapter(baseAdapter);
            }

            @Override
            public boolean isClickEnabled() {
                return true;
            }

            @Override
            public int getItemCount() {
                return leftModel.getList().size();
            }
        };
        leftRecycler.setAdapter(leftAdapter);
    }

    private void setupRightList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        rightRecycler.setLayoutManager(layoutManager);
        rightAdapter = new BaseAdapter() {
            @Override
            public int getViewType(int position) {
                return R.layout.item_recycler_right;
            }

            @Override
            public void onBindItem(BaseViewHolder holder, final int position) {
                final TextView title = (TextView) holder.findView(R.id.title);
                TextView total = (TextView) holder.findView(R.id.total);
                TextView state = (TextView) holder.findView(R.id.state);
                CProgressButton btn = (CProgressButton) holder.findView(R.id.cprogress);
                LinearLayout linear = (LinearLayout) holder.findView(R.id.linear);
                RelativeLayout container = (RelativeLayout) holder.findView(R.id.container);

                // Only the row whose index equals selectedRightPosition gets the grey background.
                if (selectedRightPosition == position) {
                    container.setBackgroundResource(R.color._f1f1f1);
                } else {
                    container.setBackgroundResource(R.color._ffffff);
                }

                title.setText(rightList.get(position).getTitle());
                total.setText("" + rightList.get(position).getCount());
                // Status 0 hides the publish row; any other status shows the publish time.
                if (rightList.get(position).getStatus() == 0) {
                    linear.setVisibility(View.GONE);
                } else {
                    linear.setVisibility(View.VISIBLE);
                    state.setText("已发布：" + rightList.get(position).getPublish_time());
                }
                // The button takes state 5 for a downloaded row and 0 otherwise, and is reset from
                // downState on every bind.
                if (rightList.get(position).isDownState()) {
                    btn.setState(5);
                } else {
                    btn.setState(0);
                }
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        // A downloaded row's button removes the table record under the cache key
                        // and clears the flag, then redraws.
                        if (rightList.get(position).isDownState()) {

                            //删除数据库中的下载记录
                            DbUtil.getWJDCService().deleteByKey(teacherId + courseId + rightList.get(position).getId());
                            rightList.get(position).setDownState(false);
                            rightAdapter.notifyDataSetChanged();
                        } else {
                            //点击下载之前更新最近下载时间
                            rightList.get(position).setUpdate(String.valueOf(System.currentTimeMillis()));
                            // The update time is set on the entity first, so the entity JSON saved
                            // after the download carries it.
                            downloadQuestionnaire(String.valueOf(rightList.get(position).getId()), position);
                        }
                    }
                });
            }

            @Override
            public boolean isClickEnabled() {
                return true;
            }

            @Override
            public void onItemClick(View itemView, int position) {
                // Highlights the tapped row by rebinding. Only downloaded rows open the local
                // preview, which receives the same key the table uses.
                selectedRightPosition = position;
                rightAdapter.notifyDataSetChanged();
                if (rightList.get(position).isDownState()) {
                    String previewId = teacherId + courseId + rightList.get(position).getId();
                    //跳转到本地预览界面
                    WjdcPreviewActivity_.intentBuilder(getActivity())
                            .extra("title", rightList.get(position).getTitle())
                            .extra("preview_id", previewId)
                            .start();
                } else {
                    showToast("请先下载当前问卷调查再查看");
                }
            }

            @Override
            public int getItemCount() {
                // Reads rightList, which handleRightList refills in place before rebuilding or
                // notifying.
                return rightList.size();
            }
        };
        rightRecycler.setAdapter(rightAdapter);
    }

    // 下载问卷调查，写文件和插表
    private void downloadQuestionnaire(String questionnaireId, final int position) {
        // Fetches the questionnaire data. On success it writes a JSON file and saves a table row.
        showWaitingDialog();
        HttpRequestFactory.createRawRequest(getActivity(), "questionnaire/basic_data")
                .addHeader("k12av", "1.1")
                .addParams("questionnaire_id", questionnaireId)
                .build().execute(new NormalCallBack<BaseModel<WjdcDownloadModel>>() {
            @Override
            public void onSuccess(BaseModel<WjdcDownloadModel> result) {
                handleDownload(result);
            }

            @Override
            public void onAfter() {
                dismissProgressDialog();
            }

            @Override
            public void onFail(ws_ret wsRet) {
                SingleToast.getInstance(getActivity());
                SingleToast.showMessage(wsRet.getMsg());
            }

            private void handleDownload(BaseModel<WjdcDownloadModel> result) {
                // The row is flagged and redrawn before the file is written. If writing or saving
                // throws, the exception is only printed, and the flag stays until the next list
                // load reads the table again.
                rightList.get(position).setDownState(true);
                rightAdapter.notifyDataSetChanged();
                // Two JSON payloads are made: the downloaded data goes into the file, and the list
                // entity, including its update time, goes into the record.
                String fileContent = new Gson().toJson(result.getData());
                String entityJson = new Gson().toJson(rightList.get(position));
                try {
                    // The directory path plus the file name is stored in the record as the local
                    // file location.
                    File wenjuanDir = AppFileManager.getInstance().getWenjuanDir(getActivity());
                    // Named by the current millisecond, so each download writes a new file.
                    String fileName = System.currentTimeMillis() + ".json";
                    writeFile(fileContent, wenjuanDir, fileName);

                    //插表
                    WJDCModel wjdcModel = new WJDCModel(
                            teacherId + courseId + rightList.get(position).getId(),//主键，老师id+课程id+问卷id
                            rightList.get(position).getId() + "",//questionId，请求问卷详情的id
                            wenjuanDir + "/" + fileName,//本地文件位置
                            entityJson,//问卷实体Json缓存
                            courseId, 1, selectedLeftPosition == -1 ? true : false, false,
                            "", System.currentTimeMillis() + ""
                    );
                    // saveOrUpdate under the same key replaces any earlier record for this
                    // questionnaire. The boolean argument records whether the header was selected
                    // (selectedLeftPosition == -1) when the response arrived.
                    DbUtil.getWJDCService().saveOrUpdate(wjdcModel);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * IOExceptions reach handleDownload's catch. mkdir creates only the last directory, so the
     * parent of wenjuanDir must already exist. FileOutputStream replaces any existing content, and
     * getBytes uses the platform default charset.
     */
    private void writeFile(String content, File wenjuanDir, String fileName) throws IOException {
        if (!wenjuanDir.exists()) {
            wenjuanDir.mkdir();
        }
        File file = new File(wenjuanDir, fileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        fileOutputStream.write(content.getBytes());
        fileOutputStream.flush();
        fileOutputStream.close();
    }
}
