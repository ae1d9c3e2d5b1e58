/*
 * Two-pane exam screen. The left list holds the login account's classes that include the
 * "course_id" argument's course. Picking a class fetches "exam/list" and passes the result through
 * KaoShiResourceMerger into resourceList for the right list. Each paper row's button either
 * downloads the paper JSON to a file, storing the path on the record, or removes that local copy.
 * Tapping a row opens the analysis report from the file or the network. The itemClickEnabled flag
 * blocks the row buttons while a download or removal runs.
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
import cn.alvarel.k12cloudslv1.activity.KaoShiAnalyReportActivity_;
import cn.alvarel.k12cloudslv1.activity.LeftNavigationActivity;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.kaoshiresource.KaoShiResourceModel;
import cn.alvarel.k12cloudslv1.response.BaseModel;
import cn.alvarel.k12cloudslv1.response.KaoShiExplainModel;
import cn.alvarel.k12cloudslv1.response.LianxiIndexRightModel;
import cn.alvarel.k12cloudslv1.response.NormalCallBack;
import cn.alvarel.k12cloudslv1.response.UserInfoModel;
import cn.alvarel.k12cloudslv1.utils.AppFileManager;
import cn.alvarel.k12cloudslv1.utils.HttpRequestFactory;
import cn.alvarel.k12cloudslv1.utils.KaoShiResourceMerger;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.RecordCleaner;
import cn.alvarel.k12cloudslv1.utils.ResourceKeys;
import cn.alvarel.k12cloudslv1.utils.UserAccountManager;
import cn.alvarel.k12cloudslv1.utils.Utils;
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EFragment(R.layout.fragment_lianxi_index)
public class KaoShiIndexFragment extends BaseFragment {

  @ViewById(R.id.lianxi_index_left_rv) MultiRecyclerView leftRecyclerView;
  @ViewById(R.id.lianxi_index_right_rv) MultiRecyclerView rightRecyclerView;
  /**
   * classAdapter is rebuilt on every showClassList. resourceAdapter is built once and later only
   * notified of changes.
   */
  private BaseAdapter classAdapter;
  private BaseAdapter resourceAdapter;

  private LeftNavigationActivity activity;
  /**
   * Both adapters read these lists directly, so they are only changed in place with clear, addAll
   * and remove, never reassigned.
   */
  private List<UserInfoModel.ClassEntity> classList = new ArrayList<>();
  private List<KaoShiResourceModel> resourceList = new ArrayList<>();
  /**
   * classId is set by selectClass from the picked class, and courseId comes from the fragment
   * arguments. Both go out as request parameters and are later passed to Integer.parseInt.
   */
  private String classId;
  private String courseId;

  // 班级选中项位置
  private int selectedClassIndex = -1;
  // 外部直接访问的解析数据。
  public static KaoShiExplainModel.DataEntity currentExplainData;

  /**
   * This field is static, so every instance shares it. The removeCallbacksAndMessages(null) in
   * onDestroy drops runnables pending from any instance.
   */
  private static Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Cleared at once when a download or removal starts. It is set back to true only 500 ms after
   * setItemClickEnabled(true).
   */
  private boolean itemClickEnabled = true;

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The hosting activity must be a LeftNavigationActivity, or this cast throws. The arguments
    // must be present and hold "course_id".
    activity = (LeftNavigationActivity)getActivity();
    courseId = getArguments().getString("course_id");
    // Labels are set up before any CProgressButton in the right list is bound.
    CProgressButton.initLabels(Flags.LabelTable.labels);
    loadClassList();
  }

  private void loadClassList() {
    fetchClassList();
  }

  private void fetchClassList() {
    Single.create(new SingleOnSubscribe<List<UserInfoModel.ClassEntity>>() {
      @Override public void subscribe(SingleEmitter<List<UserInfoModel.ClassEntity>> emitter) throws Exception {
        try {
          // A null anywhere along the account chain throws here and becomes onError, which shows
          // the exception message as a toast.
          emitter.onSuccess(UserAccountManager.getInstance().getLoginAccount(getActivity()).getUserInfoModel().getClassX());
        } catch (Exception e) {
          emitter.onError(e);
        }
      }
    }).map(new Function<List<UserInfoModel.ClassEntity>, List<UserInfoModel.ClassEntity>>() {
      @Override
      public List<UserInfoModel.ClassEntity> apply(List<UserInfoModel.ClassEntity> classes) throws Exception {
        return filterClassesByCourse(classes);
      }

      // Keeps a class if any of its courses, once normalized and parsed as an integer, equals
      // courseId. For example, with courseId "3", a class whose courses are 5 and 3 matches at the
      // second entry. The break then adds that class only once. A non-numeric id throws, and this
      // ends in onError.
      public List<UserInfoModel.ClassEntity> filterClassesByCourse(List<UserInfoModel.ClassEntity> classes) {
        List<UserInfoModel.ClassEntity> filtered = new ArrayList<>();
        for (int i = 0; i < classes.size(); i++) {
          List<UserInfoModel.ClassEntity.CourseEntity> course = classes.get(i).getCourse();
          if (course != null) {
            for (int j = 0; j < course.size(); j++) {
              if (Integer.valueOf(ResourceKeys.normalizeGradeText(course.get(j).getId())).equals(Integer.valueOf(courseId))) {
                filtered.add(classes.get(i));
                break;
              }
            }
          }
        }
        return filtered;
      }
    }).compose(bindUntilEvent(FragmentEvent.DESTROY)).observeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<List<UserInfoModel.ClassEntity>>() {
      @Override public void onSubscribe(Disposable d) {

      }

      @Override public void onSuccess(List<UserInfoModel.ClassEntity> sourceList) {
        applyClassList(sourceList);
      }

      public void applyClassList(List<UserInfoModel.ClassEntity> sourceList) {
        classList.clear();
        classList.addAll(sourceList);
        showClassList();
      }

      @Override public void onError(Throwable e) {
        showToast(e.getMessage());
      }
    });
  }

  /**
   * 显示班级列表
   */
  private void showClassList() {
    // An empty result returns early. No class gets selected, and the right list is never loaded.
    if (null == classList || 0 == classList.size()) return;
    leftRecyclerView.setLoadMoreEnabled(false);
    classAdapter = new BaseAdapter() {
      @Override public int getItemCount() {
        return classList.size();
      }

      @Override public boolean isClickEnabled() {
        return true;
      }

      @Override public int getViewType(int position) {
        return R.layout.item_fragment_lianxi_index;
      }

      @Override public void onItemClick(View view, int position) {
        selectClass(position);
      }

      @Override public void onBindItem(BaseViewHolder holder, int position) {
        holder.setText(R.id.item_lianxi_index_class_name, classList.get(position).getGrade_name()+classList.get(position).getName());
        LinearLayout rootLayout = (LinearLayout)holder.findView(R.id.item_lianxi_index_root);
        // Only the row at selectedClassIndex gets the grey background. Clicks change that index
        // and redraw through notifyDataSetChanged.
        if (selectedClassIndex == position) {
          rootLayout.setBackgroundColor(getResources().getColor(R.color._f1f1f1));
        } else {
          rootLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
      }
    };
    leftRecyclerView.setup(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false), classAdapter, true);
    leftRecyclerView.setViewState(MultiRecyclerView.ViewState.CONTENT);
    // Selects the first class automatically, which triggers its paper load. If index 0 is already
    // selected, selectClass ignores the call, so nothing reloads.
    selectClass(0);
  }

  /**
   * 选择班级
   */
  public void selectClass(int position) {
    // Picking the class that is already selected is ignored. This way a tap on the highlighted row
    // never refetches.
    if (position < 0) {
      showToast("position不能,0");
    } else if (position == selectedClassIndex) {
      // 用户点击选中了用户之前的班级。这样的操作，不做任何响应。
    } else {
      selectedClassIndex = position;
      // classId is taken from the list before loadResourceList runs, because the request and the
      // merger both read the field.
      classId = String.valueOf(classList.get(position).getId());
      // 班级列表重新绘制
      if (classAdapter != null) classAdapter.notifyDataSetChanged();
      // 服务器端获取教室题目
      loadResourceList();
    }
  }

  private void loadResourceList() {
    // The waiting dialog is dismissed in either onSuccess or onError of the subscriber below.
    activity.showWaitingDialog();
    rightRecyclerView.setLoadMoreEnabled(false);
    // 重置之前所有现存的状态
    rightRecyclerView.setViewState(MultiRecyclerView.ViewState.LOADING);
    Single.create(new SingleOnSubscribe<LianxiIndexRightModel>() {
      @Override public void subscribe(final SingleEmitter<LianxiIndexRightModel> emitter) throws Exception {
        resourceList.clear();
        // With no network, the code emits a model flagged as an HTTP error instead of failing. The
        // map step then treats it like a failed request and reads it through queryResources.
        if (!Utils.hasNetworkAccess()) {
          LogUtil.logVerbose("net can not available in getRightData");
          emitter.onSuccess(new LianxiIndexRightModel().setHttpError(true));
        } else {
          HttpRequestFactory.createRawRequest(getActivity(), "exam/list").addHeader("k12av", "1.1").addParams("class_id", classId).addParams("course_id", courseId).build().execute(new NormalCallBack<BaseModel<LianxiIndexRightModel>>() {
            @Override public void onSuccess(BaseModel<LianxiIndexRightModel> o) {
              handleResult(o);
            }

            @Override public void onAfter() {
              super.onAfter();
            }

            // Each callback emits exactly one model, so the Single finishes for data, no-data and
            // failure alike. The flags tell convertRightData which branch to take.
            @Override public void onNoData(ws_ret ret) {
              emitter.onSuccess(new LianxiIndexRightModel().setNodata(true));
            }

            @Override public void onFail(ws_ret ret) {
              emitter.onSuccess(new LianxiIndexRightModel().setHttpError(true));
            }

            public void handleResult(BaseModel<LianxiIndexRightModel> ret) {
              emitter.onSuccess(ret.getData());
            }
          });
        }
      }
    }).map(new Function<LianxiIndexRightModel, List<KaoShiResourceModel>>() {
      @Override public List<KaoShiResourceModel> apply(LianxiIndexRightModel kaoShiIndexRightModel) throws Exception {
        return convertRightData(kaoShiIndexRightModel);
      }

      // There are three cases. An HTTP error goes to queryResources. A no-data reply first has
      // markAllDeleted run on a separate merger. Every non-error reply then calls loadResources
      // with isOnSaleEmpty. For example, a no-data reply whose list is null gives isOnSaleEmpty
      // true, runs markAllDeleted, then loadResources(true).
      public List<KaoShiResourceModel> convertRightData(LianxiIndexRightModel kaoShiIndexRightModel) {
        boolean isOnSaleEmpty = false;
        List<KaoShiResourceModel> resourceList = null;
        if (kaoShiIndexRightModel.isHttpError()) {
          resourceList = new KaoShiResourceMerger(kaoShiIndexRightModel, classId, courseId).queryResources();
        } else {
          isOnSaleEmpty = kaoShiIndexRightModel == null || kaoShiIndexRightModel.getList() == null || kaoShiIndexRightModel.getList().size() == 0;
          if (kaoShiIndexRightModel != null && kaoShiIndexRightModel.isNodata()) {
            KaoShiResourceMerger resourceMerger = new KaoShiResourceMerger(kaoShiIndexRightModel, classId, courseId);
            resourceMerger.markAllDeleted();
          }
          KaoShiResourceMerger resourceMerger = new KaoShiResourceMerger(kaoShiIndexRightModel, classId, courseId);
          resourceList = resourceMerger.loadResources(isOnSaleEmpty);
        }
        return resourceList;
      }
    }).compose(bindUntilEvent(FragmentEvent.DESTROY)).observeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<List<KaoShiResourceModel>>() {
      @Override public void onSubscribe(Disposable d) {

      }

      @Override public void onSuccess(List<KaoShiResourceModel> copiedResourceList) {
        applyResourceList(copiedResourceList);
      }

      public void applyResourceList(List<KaoShiResourceModel> copiedResourceList) {
        activity.dismissProgressDialog();
        resourceList.clear();
        // A null result leaves resourceList empty, so showResourceList shows the EMPTY state after
        // the toast.
        if (copiedResourceList != null) {
          resourceList.addAll(copiedResourceList);
        } else {
          showToast("数据为空");
        }
        showResourceList();
      }

      @Override public void onError(Throwable e) {
        activity.dismissProgressDialog();
        showToast(e.getMessage());
      }
    });
  }

  /**
   * 显示右侧列表
   */
  private void showResourceList() {
    // An empty list shows the EMPTY state and leaves any existing adapter untouched.
    if (null == resourceList || resourceList.size() == 0) {
      rightRecyclerView.setViewState(MultiRecyclerView.ViewState.EMPTY);
    } else {
      rightRecyclerView.setLoadMoreEnabled(false);
      if (resourceAdapter == null) {
        resourceAdapter = new BaseAdapter() {
          @Override public int getItemCount() {
            return resourceList.size();
          }

          @Override public boolean isClickEnabled() {
            return true;
          }

          @Override public int getViewType(int position) {
            return R.layout.item_lianxi_resource_layout;
          }

          @Override public void onItemClick(View view, int position) {
            openResource(resourceList.get(position));
          }

          @Override public void onBindItem(BaseViewHolder holder, final int position) {
            // 绘制界面
            holder.setText(R.id.item_lianxi_resource_title, resourceList.get(position).getName());
            // Records with remote_deleted equal to 1 show the deleted marker.
            holder.setVisibility(R.id.item_lianxi_resource_deleted, resourceList.get(position).getRemote_deleted() == 1 ? View.VISIBLE : View.GONE);
            final CProgressButton rightButton = (CProgressButton)holder.findView(R.id.item_lianxi_resource_right);
            // This uses the same test as the click handler below. State 0 marks rows whose button
            // downloads the paper. State 5 marks rows whose button removes the local copy or the
            // deleted record.
            if (TextUtils.isEmpty(resourceList.get(position).getJson()) && resourceList.get(position).getRemote_deleted() != 1) {
              rightButton.setState(0);
            } else {
              rightButton.setState(5);
            }

            rightButton.setClickable(true);
            rightButton.setOnClickListener(new View.OnClickListener() {
              @Override public void onClick(View v) {
                // Clicks are dropped while a download or removal is in progress, and for 500 ms
                // after it ends.
                if (itemClickEnabled) {
                  if (TextUtils.isEmpty(resourceList.get(position).getJson()) && resourceList.get(position).getRemote_deleted() != 1) {
                    downloadResource(resourceList.get(position));
                  } else {
                    removeLocalResource(resourceList.get(position));
                  }
                }

              }
            });
          }
        };
        rightRecyclerView.setup(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false), resourceAdapter, true);
      } else {
        resourceAdapter.notifyDataSetChanged();
      }
      rightRecyclerView.setViewState(MultiRecyclerView.ViewState.CONTENT);
    }
  }

  /**
   * 删除本地存储的试卷
   */
  private void removeLocalResource(final KaoShiResourceModel resource) {
    // Clicks are blocked before the background work starts. Both observer paths turn them back on.
    setItemClickEnabled(false);
    activity.showWaitingDialog();
    Single.create(new SingleOnSubscribe<Boolean>() {
      @Override public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
        try {
          Thread.sleep(500);
          // A record deleted on the server is removed from the database and from resourceList. Any
          // other record keeps its row: its json path is cleared, so its button goes back to
          // download.
          if (resource.getRemote_deleted() == 1) {
            DbUtil.getKaoShiResourceService().delete(resource);
            removeResourceById(resource.getPrimary_id());
          } else {
            resource.setJson("");
            DbUtil.getKaoShiResourceService().update(resource);
          }
          emitter.onSuccess(true);
        } catch (Exception e) {
          e.printStackTrace();
          emitter.onError(e);
        }
      }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Boolean>() {
      @Override public void onSubscribe(Disposable d) {

      }

      @Override public void onSuccess(Boolean result) {
        onLocalResourceRemoved(result);
      }

      public void onLocalResourceRemoved(Boolean result) {
        activity.dismissProgressDialog();
        showResourceList();
        // Clears stored records keyed by the paper's exam_paper_id together with this class and
        // course. classId must be numeric here.
        RecordCleaner.clearRecordsByUuid(resource.getExam_paper_id() + "", Integer.parseInt(classId), Integer.parseInt(courseId));
        setItemClickEnabled(true);
      }

      // On failure the list is still redrawn and clicks are turned back on, so the screen never
      // stays blocked.
      @Override public void onError(Throwable e) {
        activity.dismissProgressDialog();
        showResourceList();
        setItemClickEnabled(true);
      }
    });
  }

  /**
   * Removes only the first record whose primary_id matches. Breaking right after the removal keeps
   * the loop index valid. If nothing matches, the list is unchanged.
   */
  private void removeResourceById(String uuid) {
    for (int i = 0; i < resourceList.size(); i++) {
      if (resourceList.get(i).getPrimary_id().equals(uuid)) {
        resourceList.remove(i);
        break;
      }
    }
  }

  /**
   * 资源下载。这一步的操作是去网络上获取，是网络操作。
   */
  private void downloadResource(final KaoShiResourceModel resource) {
    // The space check runs before clicks are disabled, so this early return leaves the buttons
    // working.
    if (!StorageUtil.hasEnoughSpace()) {
      showToast("外部存储空间不足，无法下载");
      return;
    }
    setItemClickEnabled(false);
    activity.showWaitingDialog();
    HttpRequestFactory.createRawRequest(getActivity(), "exam/basic_data_optional").addHeader("k12av", "1.1").addParams("exam_paper_id", "" + resource.getExam_paper_id()).addParams("class_id", "" + resource.getClass_id()).execute(new NormalCallBack<BaseModel<Object>>() {
      // onFail also follows a response that onFinishResponse has already read.
      private boolean responded;

      @Override public void onSuccess(BaseModel<Object> o) {
        handleResult(o);
      }

      @Override public void onFinishResponse(final Response response) {
        super.onFinishResponse(response);
        responded = true;
        setItemClickEnabled(true);
        activity.dismissProgressDialog();
        // On 200, the raw body is saved in the lianxi directory as the current time in
        // milliseconds plus ".json". The record's json is then set to that full path and saved,
        // and the list is redrawn on the main thread. Any thrown exception ends in the "download
        // failed" toast.
        try {
          if (response.code() == 200) {
            String jsonStr = response.body().string();
            File parentDir = AppFileManager.getInstance().getLianxiDir(getActivity());
            String fileName = System.currentTimeMillis() + ".json";
            saveJsonFile(jsonStr, parentDir, fileName);
            resource.setJson(parentDir + "/" + fileName);
            // 数据库保存json地址
            DbUtil.getKaoShiResourceService().update(resource);
            mainHandler.post(new Runnable() {
              @Override public void run() {
                showResourceList();
              }
            });
          } else if (response.code() == 403 || response.code() == 407) {
            // Both 403 and 407 are posted on the default EventBus as the same Integer 403.
            EventBus.getDefault().post(new Integer(403));
          } else {
            mainHandler.post(new Runnable() {
              @Override public void run() {
                showToast("暂无下载数据");
              }
            });
          }
        } catch (final Exception e) {
          e.printStackTrace();
          mainHandler.post(new Runnable() {
            @Override public void run() {
              showToast("下载失败，请重试");
            }
          });
        }
      }

      // A request that got no response ends here.
      @Override public void onFail(ws_ret ret) {
        // The dialog is dismissed here only when onFinishResponse never ran, so a response is not
        // handled twice.
        if (!responded) {
          activity.dismissProgressDialog();
        }
      }

      @Override public void onNoData(ws_ret ret) {

      }

      // This runs as well as the re-enable in onFinishResponse. Calling it twice only schedules
      // the same delayed set to true.
      @Override public void onAfter() {
        super.onAfter();
        setItemClickEnabled(true);
      }

      public void handleResult(BaseModel<Object> ret) {

      }
    });

  }

  /**
   * mkdir creates only the last directory level. The string is written with the platform default
   * charset, and any IOException goes back to the caller's catch.
   */
  private void saveJsonFile(String response, File parentDir, String fileName) throws IOException {
    if (!parentDir.exists()) {
      parentDir.mkdir();
    }
    File file = new File(parentDir, fileName);
    if (!file.exists()) {
      file.createNewFile();
    }
    FileOutputStream fos = new FileOutputStream(file);
    fos.write(response.getBytes());
    fos.flush();
    fos.close();
  }

  /**
   * 资源预览：有本地文件时从本地打开，否则从网络获取。
   */
  private void openResource(final KaoShiResourceModel resource) {
    activity.showWaitingDialog();
    // With a stored path, the file is parsed on the calling thread. If parsing fails, the dialog
    // closes and nothing opens.
    if (!TextUtils.isEmpty(resource.getJson())) {
      KaoShiExplainModel model = parseExplainFile(resource.getJson());
      activity.dismissProgressDialog();
      if (model != null && model.getData() != null) {
        openAnalysisReport(model, resource);
      }
    } else {
      HttpRequestFactory.createRawRequest(getActivity(), "exam/basic_data_optional").addHeader("k12av", "1.1").addParams("exam_paper_id", "" + resource.getExam_paper_id()).addParams("class_id", "" + resource.getClass_id()).execute(new NormalCallBack<KaoShiExplainModel>() {
        @Override public void onSuccess(KaoShiExplainModel o) {
          handleExplain(o);
        }

        // onAfter dismisses the dialog on the network path. A reply whose data is null is ignored
        // without any message.
        @Override public void onAfter() {
          super.onAfter();
          activity.dismissProgressDialog();
        }

        @Override public void onFail(ws_ret ret) {
          showToast(ret.getMsg());
        }

        @Override public void onNoData(ws_ret ret) {
          showToast(ret.getMsg());
        }

        public void handleExplain(KaoShiExplainModel data) {
          if (data == null || data.getData() == null) {

          } else {
            openAnalysisReport(data, resource);
          }
        }
      });
    }
  }

  /**
   * Reads the file through a Gson JsonReader. A missing file or bad JSON is printed and yields
   * null, which openResource treats as nothing to open.
   */
  public KaoShiExplainModel parseExplainFile(String path) {
    KaoShiExplainModel result = null;
    try {
      InputStream inputStream = new FileInputStream(new File(path));
      JsonReader reader = new JsonReader(new InputStreamReader(inputStream));
      result = Utils.getGson().fromJson(reader, KaoShiExplainModel.class);
      inputStream.close();
      reader.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * 打开解析报告
   */
  private void openAnalysisReport(KaoShiExplainModel data, KaoShiResourceModel resource) {
    // The static field lets the report screen read the parsed data. onDestroy clears it.
    currentExplainData = data.getData();
    // class_id must be a numeric string for parseInt. ketang_uuid is the paper id plus "_K", so
    // paper 12 gives "12_K".
    KaoShiAnalyReportActivity_.intentBuilder(activity).extra("class_id", Integer.parseInt(resource.getClass_id())).extra("course_id", Integer.parseInt(courseId)).extra("title", resource.getName()).extra("ketang_uuid", resource.getExam_paper_id() + "_K").extra("full_score", calculateFullScore(data)).extra("isPreview", true).start();
  }

  /**
   * Sums every item score across all questions and skips null or empty lists and empty scores. For
   * example, one question with items "2" and "3" plus another with "5" gives 10.0. A non-numeric
   * score throws NumberFormatException.
   */
  private double calculateFullScore(KaoShiExplainModel data) {
    double result = 0;
    if (data.getData().getQuestion_list() == null || data.getData().getQuestion_list().size() == 0) {

    } else {
      for (KaoShiExplainModel.DataEntity.QuestionListEntity questionList : data.getData().getQuestion_list()) {
        if (questionList.getItem_list() == null || questionList.getItem_list().size() == 0) {

        } else {
          for (KaoShiExplainModel.DataEntity.QuestionListEntity.ItemListEntity itemList : questionList.getItem_list()) {
            String item_score = itemList.getScore();
            if (!TextUtils.isEmpty(item_score)) {
              result += Double.parseDouble(item_score);
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * Clearing the static data and the handler's queue here also drops any pending delayed re-enable
   * of clicks.
   */
  @Override public void onDestroy() {
    currentExplainData = null;
    super.onDestroy();
    mainHandler.removeCallbacksAndMessages(null);
  }

  /**
   * Disabling takes effect at once, while enabling waits 500 ms. For example, if a removal
   * finishes at time t, button taps are ignored until t + 500 ms.
   */
  private void setItemClickEnabled(final boolean itemClickEnabled) {
    if (itemClickEnabled) {
      mainHandler.postDelayed(new Runnable() {
        @Override public void run() {
          KaoShiIndexFragment.this.itemClickEnabled = itemClickEnabled;
        }
      }, 500);
    } else {
      this.itemClickEnabled = itemClickEnabled;
    }
  }
}
