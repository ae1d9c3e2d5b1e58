/*
 * Drives a classroom screen with three parts: a press picker along the bottom, a tree of course
 * nodes on the right, and on the left either a grid of resource files or paged question lessons
 * drawn in a web view. Startup reads the cached press list, restores the last chosen press and
 * builds the node tree from cache. Choosing a node loads its resource links and question package
 * from the local database, then parses each question file off the main thread and groups the
 * questions by lesson in periodQuestions. Today's right-answer rates are merged into the selected
 * lesson, which is pushed to the web view five questions per page. Opening a resource first closes
 * any media still shown on the connected PC over the socket, and pressId, bookId and selectedKeshi
 * form the shared state that the queries and screen launches read.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.ActivityStackManager;
import cn.alvarel.k12cloudslv1.BaseFragment;
import cn.alvarel.k12cloudslv1.K12Application;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.activity.CollectAnswerActivity_;
import cn.alvarel.k12cloudslv1.activity.DatiStatisticActivity_;
import cn.alvarel.k12cloudslv1.activity.ImageNaviActivity_;
import cn.alvarel.k12cloudslv1.activity.RightNavigationActivity;
import cn.alvarel.k12cloudslv1.activity.TabScreenActivity_;
import cn.alvarel.k12cloudslv1.activity.TouchBoardActivity_;
import cn.alvarel.k12cloudslv1.activity.TuyaActivity_;
import cn.alvarel.k12cloudslv1.activity.VideoPlayActivity_;
import cn.alvarel.k12cloudslv1.activity.XItiAnalyReportActivity_;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.adapter.TreeRecyclerViewAdapter;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.HttpCacheManager;
import cn.alvarel.k12cloudslv1.db.cache.HttpCacheModel;
import cn.alvarel.k12cloudslv1.db.questioncollect.QuestionCollectModel;
import cn.alvarel.k12cloudslv1.db.questioncollect.QuestionCollectModelDao;
import cn.alvarel.k12cloudslv1.db.questionpackage.QuestionPackageModel;
import cn.alvarel.k12cloudslv1.db.recource.ResourceConnectModel;
import cn.alvarel.k12cloudslv1.db.recource.ResourceConnectModelDao;
import cn.alvarel.k12cloudslv1.db.uploadtask.UploadTaskModel;
import cn.alvarel.k12cloudslv1.db.uploadtask.UploadTaskModelDao;
import cn.alvarel.k12cloudslv1.event.ResultBundle;
import cn.alvarel.k12cloudslv1.response.KeTangItemModel;
import cn.alvarel.k12cloudslv1.response.ListTreeVersionModel;
import cn.alvarel.k12cloudslv1.response.NewPadToServerModel;
import cn.alvarel.k12cloudslv1.response.Node;
import cn.alvarel.k12cloudslv1.response.KaoShiInfoModel;
import cn.alvarel.k12cloudslv1.response.QuesionTypeModel;
import cn.alvarel.k12cloudslv1.response.QuestionJsonModel;
import cn.alvarel.k12cloudslv1.response.QuestionPackageJsonPathModel;
import cn.alvarel.k12cloudslv1.response.QuestionPackageJsonPathParentModel;
import cn.alvarel.k12cloudslv1.response.RecordTaskKeTangModel;
import cn.alvarel.k12cloudslv1.response.html_model.KeShiItemModel;
import cn.alvarel.k12cloudslv1.socketsender.SocketChunkSender;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.utils.PlaybackTimer;
import cn.alvarel.k12cloudslv1.utils.DisplayUtil;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.NodeTreeBuilder;
import cn.alvarel.k12cloudslv1.utils.QuestionConverter;
import cn.alvarel.k12cloudslv1.utils.ResourceKeys;
import cn.alvarel.k12cloudslv1.utils.SessionCache;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.widget.IconTextView;
import cn.alvarel.k12cloudslv1.widget.MultiRecyclerView;
import cn.alvarel.k12cloudslv1.widget.WebEmptyView;
import cn.alvarel.k12cloudslv1.widget.tree.NodeFlattener;

import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.jiang.android.dialog.PopupDialogBuilder;
import com.sevenheaven.segmentcontrol.SegmentControl;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课堂主页面
 */
@EFragment(R.layout.fragment_ketang_main)
public class KeTangMainFragment extends BaseFragment implements SegmentControl.OnSegmentControlClickListener {

  @ViewById(R.id.rlvRightTree)
  MultiRecyclerView rightTree;
  /**
   * The layout id names a recycler, but the field is the web view that renders question pages and
   * reports item clicks, selection results and load completion through the callback set in
   * setupWebCallbacks.
   */
  @ViewById(R.id.leftTiMuRecycler)
  WebEmptyView questionWebView;
  @ViewById(R.id.leftKeJianRecycler)
  MultiRecyclerView resourceList;
  @ViewById(R.id.segmentLayout)
  SegmentControl segmentControl;
  @ViewById(R.id.ketang_index_left_bottom_title)
  TextView bottomTitle;
  @ViewById(R.id.rlvKeShi)
  RecyclerView keshiList;
  @ViewById(R.id.ketang_index_left_bottom_indicator)
  TextView bottomIndicator;
  @ViewById(R.id.ketang_index_left_bottom)
  LinearLayout bottomLayout;
  /**
   * Subject name from the arguments followed by the month and day in "MMdd" form; it is fixed in
   * onCreate, passed to the launched screens, and its first two characters start the command name
   * in buildBodyString.
   */
  private String ketangName;
  private List<Node> treeNodes;
  private List<Node> flatNodes;
  private List<KeTangItemModel> ketangItems;
  private TreeRecyclerViewAdapter treeAdapter;
  private BaseAdapter resourceAdapter;
  /**
   * nodeName is the title of the chosen tree node, used as the analysis report title;
   * selectedTabName is the press name shown in the bottom bar.
   */
  private String nodeName; private String selectedTabName;
  /**
   * Id of the selected press tab; saveCacheTime stores it on exit so findSelectedTabIndex can
   * restore it, and the resource query in selectNode matches it against the Book_id column.
   */
  private int pressId;
  private int classId;
  private int courseId;
  private int moduleId;
  private int clickedPosition;
  private int resourceType;
  private String folderPath;
  private String filePath;
  private String fileName;
  private String fileUuid;
  private String clickName;
  private List<NewPadToServerModel.QuestionsBean> sendQuestions;
  private String cmdName;
  private SimpleDateFormat dateFormat = new SimpleDateFormat("MMdd");
  private List<ListTreeVersionModel.ListEntity> tabList = new ArrayList<>();
  /**
   * Server id of the chosen tree node, or -1 when none is chosen; resetSelection sets it back to
   * -1, and onViewClick refuses both report buttons while it is -1.
   */
  private int bookId = -1;
  /**
   * Starts at -1 so the first selectTab call, whatever index it gets, always counts as a change
   * and loads the tree.
   */
  private int selectedTabIndex = -1;
  /**
   * The resource adapter reads this field on every bind and count, so when selectNode replaces the
   * list, notifyDataSetChanged in setupResourceList shows the new one without building a new
   * adapter.
   */
  private List<ResourceConnectModel> resourceConnections = new ArrayList<>();
  /**
   * Lessons of the current question package, sorted by ascending id in loadQuestionPackage; null
   * until a package loads and after resetSelection.
   */
  private List<QuestionPackageJsonPathParentModel> packageModels;
  /**
   * Keyed by 0-based lesson index in sorted order, the same index as the lesson strip position and
   * selectedKeshi, so periodQuestions.get(selectedKeshi) is the lesson on screen.
   */
  private SparseArray<QuestionJsonModel> periodQuestions = new SparseArray<>();
  private QuestionPackageModel currentPackage;
  private String bookListKey;
  private int selectedKeshi = 0;
  /**
   * Page number handed to the web view for each rendered page; it restarts at 1 for every render
   * and after completion or error.
   */
  private int pageCounter = 1;
  /**
   * Last segment tapped: 0 shows resources, 1 shows questions; setupKeshiList reads it to decide
   * whether the lesson strip is visible.
   */
  private int segmentIndex = 0;
  /**
   * Rebuilt by buildBodyString for each answer collection and stored in the session cache for the
   * collect screen.
   */
  private List<QuesionTypeModel> questionTypeList = new ArrayList<>();

  public static KeTangMainFragment_ newInstance(String xuekeName, int classId, int courseId, int moduleId) {
    Bundle bundle = new Bundle();
    KeTangMainFragment_ keTangMainFragment = new KeTangMainFragment_();
    bundle.putString("xueke_name", xuekeName);
    bundle.putInt("class_id", classId);
    bundle.putInt("course_id", courseId);
    bundle.putInt("module_id", moduleId);
    keTangMainFragment.setArguments(bundle);
    return keTangMainFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Registering here pairs with the unregister in onDestroy, so receiveEventBus gets result
    // codes for the whole life of the fragment.
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
    // The date part is taken once at creation, so a fragment kept past midnight keeps the day it
    // was created.
    ketangName = getArguments().getString("xueke_name") + dateFormat.format(new Date());
    classId = getArguments().getInt("class_id");
    courseId = getArguments().getInt("course_id");
    moduleId = getArguments().getInt("module_id");
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Casts the host to RightNavigationActivity, so this fragment must be hosted by that activity
    // or this throws ClassCastException.
    attachNavigation();
    segmentControl.setSelectedIndex(0);
    segmentControl.setOnSegmentControlClickListener(this);
    // The key must be set before loadTabs, because loadTabs, findSelectedTabIndex and
    // saveCacheTime all read the cache entry under it.
    bookListKey = ResourceKeys.bookListKey(String.valueOf(courseId));
    loadTabs();
    setupWebCallbacks();
  }

  /**
   * The callbacks tie the web view back to periodQuestions: a single tap opens one question, and a
   * finished selection starts answer collection for the chosen questions.
   */
  private void setupWebCallbacks() {
    questionWebView.setJavaScriptCallBack(new WebEmptyView.JsCallback() {

      @Override
      public void onItemClick(String uuid) {
        LogUtil.logVerbose("html_json onItemClick" + uuid);
        // Empty uuids are ignored, and a uuid not found in the selected lesson is ignored as well,
        // so a stale page cannot open a question.
        if (!TextUtils.isEmpty(uuid)) {
          QuestionJsonModel.QuestionsBean model = findQuestionByUuid(uuid);
          if (model != null) {
            openQuestion(model);
          }
        }
      }

      @Override
      public void onComplete(String uuid) {
        LogUtil.logVerbose("html_json onComplete" + uuid);
        if (!TextUtils.isEmpty(uuid)) {
          // The web view sends selected uuids comma-joined, e.g. "u1,u9,u3"; each one is looked up
          // in the selected lesson in that order.
          List<String> uuidList = Arrays.asList(uuid.split(","));
          final List<QuestionJsonModel.QuestionsBean> selectedQuestions = new ArrayList<>();
          Observable.fromIterable(uuidList).subscribe(new Consumer<String>() {

            @Override
            public void accept(String s) {
              checkItem(s);
            }

            // Unknown uuids are dropped and the rest keep their order, so for "u1,u9,u3" with no
            // u9 the list becomes [u1, u3].
            public void checkItem(String s) {
              if (findQuestionByUuid(s) != null) {
                selectedQuestions.add(findQuestionByUuid(s));
              }
            }
          });
          // fromIterable runs synchronously here because no scheduler is set, so selectedQuestions
          // is complete when this line runs.
          submitCollect(selectedQuestions);
        }
      }

      @Override
      public void onContent() {
        // Fired when the web view finishes rendering; it ends the progress dialog shown by
        // loadQuestionPackage or by a lesson tap.
        dismissProgressDialog();
      }
    });
  }

  /**
   * Copies the tapped question into a QuesionTypeModel with an empty score and stores it under
   * "intent_question_key" for the tab screen, which gets class, module, course, book, press and
   * classroom name as extras.
   */
  private void openQuestion(QuestionJsonModel.QuestionsBean model) {
    QuesionTypeModel quesionTypeModel = new QuesionTypeModel();
    quesionTypeModel.setUuid(model.getUuid());
    quesionTypeModel.setNumber(model.getNumber());
    quesionTypeModel.setScore("");
    quesionTypeModel.setType(model.getType());
    quesionTypeModel.setAnalysis(model.getParse());
    quesionTypeModel.setAnswer(model.getAnswer());
    quesionTypeModel.setBody(model.getTitle());
    quesionTypeModel.setOptionNum(model.getOptions());
    SessionCache.saveValue(getActivity(), quesionTypeModel, "intent_question_key");
    // The whole selected lesson, not only the tapped question, is passed to
    // QuestionConverter.fromQuestionJson before the screen starts.
    List<QuestionJsonModel.QuestionsBean> selectedList = periodQuestions.get(selectedKeshi).getQuestions();
    QuestionConverter.fromQuestionJson(selectedList);
    TabScreenActivity_.intentBuilder_(getActivity())
        .extra("class_id", classId)
        .extra("module_id", moduleId)
        .extra("course_id", courseId)
        .extra("book_id", bookId)
        .extra("press_id", pressId)
        .extra("ketang_name", ketangName)
        .extra("ketang_uuid", "1")
        .start();
  }

  /**
   * Searches only the lesson at selectedKeshi, linearly by uuid, and returns null when no lessons
   * are loaded or no uuid matches.
   */
  private QuestionJsonModel.QuestionsBean findQuestionByUuid(String uuid) {
    if (periodQuestions == null || periodQuestions.size() == 0) {
      return null;
    }
    QuestionJsonModel selectQues = periodQuestions.get(selectedKeshi);
    for (int i = 0; i < selectQues.getQuestions().size(); i++) {
      if (selectQues.getQuestions().get(i).getUuid().equals(uuid)) {
        return selectQues.getQuestions().get(i);
      }
    }
    return null;
  }

  /**
   * Reads the press list cached under bookListKey; a non-empty list goes to setupTabPopup, which
   * selects a tab and so triggers loadTree, and that call ends the progress dialog shown here.
   */
  private void loadTabs() {
    // read from local
    showProgress("", "加载中...");
    try {
      List<ListTreeVersionModel.ListEntity> list = (List<ListTreeVersionModel.ListEntity>) HttpCacheManager.parseString2Object(HttpCacheManager.getInstance().queryFinal(bookListKey));
      if (list != null && list.size() > 0) {
        tabList.clear();
        tabList.addAll(list);
        setupTabPopup();
      } else {
        // With no cached presses there is nothing to select, so all three panes are set empty and
        // the dialog is closed here instead of in loadTree.
        rightTree.setViewState(MultiRecyclerView.ViewState.EMPTY);
        resourceList.setViewState(MultiRecyclerView.ViewState.EMPTY);
        questionWebView.setViewEmpty();
        dismissProgressDialog();
      }
    } catch (Exception e) {
      dismissProgressDialog();
      e.printStackTrace();
      rightTree.setViewState(MultiRecyclerView.ViewState.ERROR);
    }
  }

  // if has local cache, return the cached tab's index
  private int findSelectedTabIndex(List<ListTreeVersionModel.ListEntity> list) {
    HttpCacheModel cacheModel = DbUtil.getHttpCacheService().query(bookListKey);
    if (cacheModel == null || TextUtils.isEmpty(cacheModel.getExtra())) {
      // no cache
      return 0;
    } else {
      // extra holds the id of the last chosen press. A non-numeric value throws, and loadTabs
      // shows the error state.
      int pressId = Integer.valueOf(cacheModel.getExtra());
      // Example: tab ids [4, 7, 9] with extra "7" return 1; extra "5" matches none and falls back
      // to the first tab.
      for (int i = 0; i < list.size(); i++) {
        if (list.get(i).getId() == pressId) {
          return i;
        }
      }
      return 0;
    }
  }

  /**
   * Selects the restored tab first, then sets the bar title, so the title shows the restored press
   * name before the picker is ever opened.
   */
  private void setupTabPopup() {
    bottomLayout.setClickable(true);
    selectTab(findSelectedTabIndex(tabList));
    updateTabTitle(false);
    bottomLayout.setOnClickListener(new View.OnClickListener() {
      private com.jiang.android.dialog.PopupDialog popup;

      @Override
      public void onClick(final View v) {
        // offsetRatio is a static field of PopupDialog, so setting it before each build applies to
        // this popup and any other built after it.
        com.jiang.android.dialog.PopupDialog.offsetRatio = 0.08f;
        // The popup takes half the bar width and its indicator a fortieth of that, e.g. an 800 px
        // bar gives a 400 px popup and a 10 px indicator.
        int width = v.getWidth() / 2;
        PopupDialogBuilder builder = new PopupDialogBuilder(getActivity());
        popup = builder.setWidth(width).setBackgroundColor(-1).setIndicatorWidth(width / 40).setPadding(13).setMaxHeight(688)
            .setDimAmount(0.5f)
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
              public void onBindItem(BaseViewHolder holder, int position) {
                holder.setText(R.id.item_dialog_main_upload_title, tabList.get(position).getName());
                // The check mark follows pressId, not the row position, so it marks the press
                // whose tree is loaded.
                holder.setVisibility(R.id.item_dialog_main_upload_checked, pressId == tabList.get(position).getId() ? View.VISIBLE : View.GONE);
              }

              @Override
              public int getItemCount() {
                return tabList.size();
              }

              // Selecting and then dismissing lets the dismiss listener below restore the bar
              // title to the newly chosen press name.
              @Override
              public void onItemClick(View view, int position) {
                selectTab(position);
                popup.getDialog().dismiss();
              }
            }).build();
        popup.setOutsideCancelable(true);
        popup.showAt(bottomLayout);

        popup.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            updateTabTitle(false);
          }
        });
        // Called after showAt so the rotated arrow appears while the popup is open; the dismiss
        // listener switches it back.
        updateTabTitle(true);
      }
    });
  }

  /**
   * Re-selecting the current index does nothing, so reopening the picker and tapping the same
   * press keeps the chosen node and lessons.
   */
  private void selectTab(int index) {
    if (index != selectedTabIndex) {
      // change selection
      selectedTabIndex = index;
      if (tabList != null && tabList.size() >= index) {
        selectedTabName = tabList.get(index).getName();
        pressId = tabList.get(index).getId();
      }
      // Clearing before loadTree drops the previous press's node, lessons and resource list, since
      // they belong to the old press.
      resetSelection();
      loadTree();
    }
  }

  /**
   * Puts the left side back to its empty state; bookId = -1 marks that no node is chosen, which
   * selectNode and onViewClick rely on.
   */
  private void resetSelection() {
    bookId = -1;
    packageModels = null;
    selectedKeshi = 0;
    questionWebView.setViewEmpty();
    resourceList.setViewState(MultiRecyclerView.ViewState.EMPTY);
    keshiList.setVisibility(View.GONE);
    periodQuestions.clear();
  }

  // when the tabs show or hide, change title again
  private void updateTabTitle(boolean show) {
    bottomTitle.setText(selectedTabName);
    if (show) {
      bottomIndicator.setBackgroundResource(R.drawable.rotate_ic_drop_down);
    } else {
      bottomIndicator.setBackgroundResource(R.drawable.ic_arrow_drop_down_red);
    }
  }

  /**
   * Reads the cached course items for the current course and press, builds the node tree on an IO
   * thread, and attaches the tree adapter on the main thread.
   */
  private void loadTree() {
    try {
      // The key is built from course and press, so each press has its own cached tree and the
      // adapter receives the same key.
      final String key = ResourceKeys.courseStandardTreeKey(String.valueOf(courseId), pressId);
      ketangItems = (List<KeTangItemModel>) HttpCacheManager.parseString2Object(HttpCacheManager.getInstance().queryFinal(key));
      // Ends the dialog from loadTabs as soon as the cache read is done; the tree build below runs
      // without it.
      dismissProgressDialog();
      if (ketangItems != null && ketangItems.size() > 0) {
        Single.create(new SingleOnSubscribe<Boolean>() {
          @Override
          public void subscribe(SingleEmitter<Boolean> e) {
            try {
              // toNodes turns the cached items into nodes, buildTree links them, and flatten
              // produces the list form; both forms are handed to the adapter.
              treeNodes = new NodeTreeBuilder(ResourceKeys.normalizeGradeText(courseId), pressId)
                  .buildTree(new NodeFlattener().toNodes(ketangItems, key, 2));
              flatNodes = new NodeFlattener().flatten(treeNodes);
              e.onSuccess(true);
            } catch (IllegalAccessException e1) {
              dismissProgressDialog();
              e1.printStackTrace();
              rightTree.setViewState(MultiRecyclerView.ViewState.ERROR);
            }
          }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.SingleObserver<Boolean>() {
          @Override
          public void onSubscribe(io.reactivex.disposables.Disposable d) {

          }

          @Override
          public void onSuccess(Boolean aBoolean) {
            handleResult(aBoolean);
          }

          @Override
          public void onError(Throwable e) {
            dismissProgressDialog();
            e.printStackTrace();
            rightTree.setViewState(MultiRecyclerView.ViewState.ERROR);
          }

          public void handleResult(Boolean aBoolean) {
            // Runs on the main thread through observeOn, so the adapter can be attached to the
            // RecyclerView here.
            buildTreeAdapter(key);
          }
        });
      } else {
        rightTree.setViewState(MultiRecyclerView.ViewState.EMPTY);
      }
    } catch (Exception e) {
      dismissProgressDialog();
      e.printStackTrace();
      rightTree.setViewState(MultiRecyclerView.ViewState.ERROR);
    }
  }

  /**
   * The anonymous adapter decides how each visible node looks; node expansion state comes from the
   * adapter through isExpand and getVisibleNodes.
   */
  private void buildTreeAdapter(final String key) {
    try {
      rightTree.setLoadMoreEnabled(false);
      treeAdapter = new TreeRecyclerViewAdapter(getActivity(), treeNodes, flatNodes, key) {
        @Override
        public int getViewType(int position) {
          return R.layout.item_ketang_index_left;
        }

        @Override
        public boolean isClickEnabled() {
          return true;
        }

        @Override
        public void onBindItem(BaseViewHolder holder, int position) {
          RelativeLayout layout = (RelativeLayout) holder.findView(R.id.item_ketang_left_bg);
          TextView textView = (TextView) holder.findView(R.id.item_ketang_index_left_title);
          IconTextView leftIndicator = (IconTextView) holder.findView(R.id.item_ketang_index_left_indicator);
          ImageView floderImg = (ImageView) holder.findView(R.id.item_ketang_index_left_floder);
          IconTextView bookImg = (IconTextView) holder.findView(R.id.item_ketang_index_left_book);
          // Only top-level rows show the arrow and book icon; the arrow points down when the node
          // is expanded and right when collapsed.
          if (getVisibleNodes().get(position).getLevel() == 0) {
            leftIndicator.setVisibility(View.VISIBLE);
            bookImg.setVisibility(View.VISIBLE);
            if (getVisibleNodes().get(position).isExpand()) {
              leftIndicator.setText(getResources().getString(R.string.icon_down));
            } else {
              leftIndicator.setText(getResources().getString(R.string.icon_right));
            }
          } else {
            bookImg.setVisibility(View.GONE);
            leftIndicator.setVisibility(View.INVISIBLE);
          }
          // The row whose server id equals bookId gets the grey background, which is why
          // selectNode calls notifyDataSetChanged after changing bookId.
          if (bookId == getVisibleNodes().get(position).getServer_id()) {
            layout.setBackgroundColor(getResources().getColor(R.color._f1f1f1));
          } else {
            layout.setBackgroundResource(R.drawable.bgselect_transparent);
          }
          // A node with children, or any top-level node, is drawn as indented text; others, or
          // nodes whose children list is null, get the folder icon.
          if (getVisibleNodes().get(position).getChildren() != null
              && (getVisibleNodes().get(position).getChildren().size() != 0 || getVisibleNodes().get(position).getLevel() == 0)) {
            floderImg.setVisibility(View.GONE);
            StringBuilder str = new StringBuilder();
            str.append("  ");
            // Indentation is two spaces plus two per level, e.g. a level-2 node is prefixed with
            // six spaces.
            for (int j = 0; j < getVisibleNodes().get(position).getLevel(); j++) {
              str.append("  ");
            }
            str.append(getVisibleNodes().get(position).getName());
            textView.setText(str.toString());
          } else {
            floderImg.setVisibility(View.VISIBLE);
            textView.setText(getVisibleNodes().get(position).getName());
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) floderImg.getLayoutParams();
            // The folder icon is shifted 13 dp per level, e.g. 26 dp for a level-2 node.
            params.leftMargin = DisplayUtil.dpToPx(context, getVisibleNodes().get(position).getLevel() * 13);
            floderImg.setLayoutParams(params);
          }
        }
      };
      rightTree.setup(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,
          false), treeAdapter, true);
      rightTree.setViewState(MultiRecyclerView.ViewState.CONTENT);
      treeAdapter.setOnNodeClickListener(new TreeRecyclerViewAdapter.OnNodeClickListener() {
        @Override
        public void onNodeClick(Node node, int position) {
          // Only nodes below the top level select content; taps on top-level rows go to no
          // selection here.
          if (node.getLevel() > 0) {
            selectNode(node);
          }
        }
      });
    } catch (Exception e1) {
      e1.printStackTrace();
    }
  }

  /**
   * Runs only when a different node is tapped; it loads that node's resources and question package
   * and refreshes the tree highlight.
   */
  public void selectNode(Node node) {
    if (bookId != node.getServer_id()) {
      // resetSelection sets bookId to -1, so bookId must be assigned after it, as the next lines
      // do.
      resetSelection();
      selectedKeshi = 0;
      bookId = node.getServer_id();
      nodeName = node.getName();
      if (resourceConnections.size() != 0) {
        resourceConnections.clear();
      }
      // update tree
      treeAdapter.notifyDataSetChanged();

      // load resources
      resourceConnections = DbUtil.getResourceConnectService()
          .queryBuilder()
          .where(ResourceConnectModelDao.Properties.Book_id.eq(pressId))
          .where(ResourceConnectModelDao.Properties.Module_id.eq(bookId))
          .where(ResourceConnectModelDao.Properties.Course_id.eq(ResourceKeys.normalizeGradeText(courseId)))
          .build()
          .list();
      // The question package is looked up by a module id built from course, press and node; a null
      // result or empty json path leaves the question pane empty.
      currentPackage = DbUtil.getQuestionPackageService().query(
          ResourceKeys.questionPackageModuleId(String.valueOf(courseId), pressId, bookId));
      // Paths are filtered before the empty check, so a node whose links all lack a file path
      // shows the empty state.
      removeEmptyResources();
      if (resourceConnections == null || resourceConnections.size() == 0) {
        resourceList.setViewState(MultiRecyclerView.ViewState.EMPTY);
      } else {
        setupResourceList();
      }
      if (currentPackage == null || TextUtils.isEmpty(currentPackage.getJsonpath())) {
        questionWebView.setViewEmpty();
        keshiList.setVisibility(View.GONE);
      } else {
        // A usage record is written only when the node has a question package, and before the
        // package is parsed.
        saveUploadTask();
        loadQuestionPackage(currentPackage.getJsonpath());
      }
    }
  }

  /**
   * Parses the package's JSON list of lessons, reads each question file from its path, and builds
   * one QuestionJsonModel per lesson in periodQuestions on an IO thread.
   */
  private void loadQuestionPackage(final String json) {
    showProgress("", "加载中...");
    // Cleared before parsing so lessons from a previous node cannot mix with the new ones.
    periodQuestions.clear();
    Single.create(new SingleOnSubscribe<Boolean>() {
      @Override
      public void subscribe(SingleEmitter<Boolean> emitter) {
        try {
          Type questionPackageListType = new TypeToken<List<QuestionPackageJsonPathParentModel>>() {
          }.getType();
          packageModels = Utils.getGson().fromJson(json, questionPackageListType);
          if (packageModels == null || packageModels.isEmpty()) {
            emitter.onSuccess(false);
          }
          // Orders lessons by ascending id, so index 0 in periodQuestions and in the lesson strip
          // is the lesson with the smallest id.
          Collections.sort(packageModels, new Comparator() {
            @Override
            public int compare(Object o, Object t1) {
              return compareParents((QuestionPackageJsonPathParentModel) o, (QuestionPackageJsonPathParentModel) t1);
            }

            public int compareParents(QuestionPackageJsonPathParentModel o1, QuestionPackageJsonPathParentModel t) {
              return o1.getId() > t.getId() ? 1 : -1;
            }
          });
          int keshi = 0;
          for (QuestionPackageJsonPathParentModel pack : packageModels) {
            QuestionJsonModel questionJsonModel = new QuestionJsonModel();
            questionJsonModel.setPeriod_id(pack.getId());
            questionJsonModel.setTitle(pack.getTitle());
            List<QuestionJsonModel.QuestionsBean> questions = new ArrayList<QuestionJsonModel.QuestionsBean>();
            // Numbering restarts for each lesson, so a lesson with three questions numbers them 1,
            // 2 and 3.
            int questionPosition = 1;
            for (QuestionPackageJsonPathModel questionPackageJsonPathModel : pack.getLists()) {
              QuestionJsonModel.QuestionsBean model = new QuestionJsonModel.QuestionsBean();
              // Each entry's key is a file path; the file holds one question as JSON that Gson
              // reads into KaoShiInfoModel.
              InputStream is = new FileInputStream(new File(questionPackageJsonPathModel.getKey()));
              JsonReader jsonReader = new JsonReader(new InputStreamReader(is));
              KaoShiInfoModel question = Utils.getGson().fromJson(jsonReader, KaoShiInfoModel.class);
              model.setUuid(questionPackageJsonPathModel.getUuid());
              model.setType(question.getType());
              model.setAnswer(question.getAnswer());
              model.setOptions(question.getOptions());
              model.setNumber(questionPosition++);
              // analy
              StringBuffer analy = new StringBuffer();
              if (!TextUtils.isEmpty(question.getParse())) {
                analy.append(question.getParse()).append("<br/>");
              }
              if (!TextUtils.isEmpty(question.getParse_key())) {
                analy.append(question.getParse_key());
              }
              model.setParse(analy.toString());
              model.setRate("");
              // title
              StringBuffer title = new StringBuffer();
              if (!TextUtils.isEmpty(question.getPid_title())) {
                title.append(question.getPid_title()).append("<br/>");
              }
              if (!TextUtils.isEmpty(question.getPid_title_key())) {
                title.append(question.getPid_title_key()).append("<br/>");
              }
              if (!TextUtils.isEmpty(question.getTitle())) {
                title.append(question.getTitle()).append("<br/>");
              }
              if (!TextUtils.isEmpty(question.getTitle_key())) {
                title.append(question.getTitle_key());
              }

              model.setTitle(title.toString());
              questions.add(model);
              if (is != null) {
                is.close();
              }
              if (jsonReader != null) {
                jsonReader.close();
              }
            }
            questionJsonModel.setQuestions(questions);
            periodQuestions.append(keshi, questionJsonModel);
            keshi++;
          }
          emitter.onSuccess(true);
        } catch (Exception e) {
          emitter.onSuccess(false);
        }
      }
    }).compose(bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.SingleObserver<Boolean>() {
      @Override
      public void onSubscribe(io.reactivex.disposables.Disposable d) {

      }

      @Override
      public void onSuccess(Boolean aBoolean) {
        handleResult(aBoolean);
      }

      @Override
      public void onError(Throwable e) {
        showToast(e.getMessage());
      }

      // On success the lesson strip is built and the rates load renders the first lesson; the web
      // view's onContent callback then closes the dialog, so only the failure path closes it here.
      public void handleResult(Boolean aBoolean) {
        if (aBoolean) {
          setupKeshiList(packageModels);
          loadCollectedRates();
        } else {
          dismissProgressDialog();
          keshiList.setVisibility(View.GONE);
          questionWebView.setViewEmpty();
        }
      }
    });
  }

  /**
   * Records today's classroom use of the chosen node: the record for today with these class,
   * module and course ids and classroom uuid "1" is replaced by one whose plan JSON also lists
   * this node.
   */
  private void saveUploadTask() {
    UploadTaskModel dbModel = DbUtil.getUploadTaskService().queryBuilder()
        .where(UploadTaskModelDao.Properties.Class_id.eq(classId))
        .where(UploadTaskModelDao.Properties.Module_id.eq(moduleId))
        .where(UploadTaskModelDao.Properties.Course_id.eq(courseId))
        .where(UploadTaskModelDao.Properties.Ketang_uuid.eq("1"))
        .where(UploadTaskModelDao.Properties.Create_time.eq(Utils.getCurrentDate())).unique();
    String planJson = "";
    if (dbModel != null) {
      planJson = dbModel.getPlan_id();
      // An unsent record is deleted and its plan JSON carried into the new record built below; an
      // already uploaded record is left in place.
      if (dbModel.getHave_upload() == false) {
        DbUtil.getUploadTaskService().delete(dbModel);
      }
    }
    RecordTaskKeTangModel recordPlanKeTangModel;
    if (TextUtils.isEmpty(planJson)) {
      recordPlanKeTangModel = new RecordTaskKeTangModel();
    } else {
      recordPlanKeTangModel = Utils.getGson().fromJson(planJson, RecordTaskKeTangModel.class);
    }
    // Appends the node id to the plan's book list, e.g. a plan listing ["12"] becomes ["12", "15"]
    // for bookId 15.
    recordPlanKeTangModel.getBooks().add(String.valueOf(bookId));
    String book_id_json = Utils.getGson().toJson(recordPlanKeTangModel);
    UploadTaskModel model = new UploadTaskModel();
    model.setModule_id(1);
    model.setPress_id(pressId);
    model.setModule_id(moduleId);
    model.setHave_upload(false);
    model.setCreate_time(Utils.getCurrentDate());
    model.setTask_name("课堂记录 " + Utils.getCurrentDate());
    model.setClass_id(classId);
    model.setCourse_id(courseId);
    model.setBook_id(bookId);
    model.setKetang_uuid("1");
    model.setPlan_id(book_id_json);
    DbUtil.getUploadTaskService().saveOrUpdate(model);
  }

  /**
   * Removes links whose resource has an empty path; the index steps back after each removal so the
   * element that slides into that slot is checked too, e.g. two empty items in a row are both
   * removed.
   */
  private void removeEmptyResources() {
    if (resourceConnections != null && resourceConnections.size() > 0) {
      for (int i = 0; i < resourceConnections.size(); i++) {
        if (TextUtils.isEmpty(resourceConnections.get(i).getResourceModel().getPath())) {
          resourceConnections.remove(i);
          i--;
        }
      }
    }
  }

  /**
   * Builds the horizontal lesson strip over the sorted lessons; it is visible only when the
   * questions segment is showing.
   */
  private void setupKeshiList(final List<QuestionPackageJsonPathParentModel> list) {
    if (segmentIndex == 0) {
      keshiList.setVisibility(View.GONE);
    } else {
      keshiList.setVisibility(View.VISIBLE);
    }
    keshiList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
    keshiList.setAdapter(new BaseAdapter() {
      @Override
      public int getViewType(int position) {
        return R.layout.item_ketang_keshi;
      }

      @Override
      public boolean isClickEnabled() {
        return true;
      }

      @Override
      public int getItemCount() {
        return list.size();
      }

      @Override
      public void onBindItem(BaseViewHolder holder, int position) {
        TextView keshiBtn = (TextView) holder.findView(R.id.tvKeShi);
        if (selectedKeshi == position) {
          keshiBtn.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_keshi_button_select));
          keshiBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color._ffffff));
        } else {
          keshiBtn.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_keshi_button));
          keshiBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color._9b9b9b));
        }
        // Lesson titles that lack the lesson word get it prefixed, so every button reads as a
        // lesson label.
        String keshiTitle = list.get(position).getTitle();
        if (!keshiTitle.contains("课时")) {
          keshiTitle = "课时 " + keshiTitle;
        }
        keshiBtn.setText(keshiTitle);
      }

      @Override
      public void onItemClick(View view, int position) {
        // A new lesson re-renders the web view through loadCollectedRates; the dialog shown here
        // is closed by the web view's onContent callback.
        if (selectedKeshi != position) {
          selectedKeshi = position;
          notifyDataSetChanged();
          showProgress("", "加载中...");
          loadCollectedRates();
        }
      }
    });
  }

  /**
   * Loads today's collect records for the current class, course, press, node and module, writes
   * each question's right rate into the selected lesson, splits it into JSON pages and feeds them
   * to the web view in order.
   */
  private void loadCollectedRates() {
    Observable.create(new ObservableOnSubscribe<List<QuestionCollectModel>>() {
      @Override
      public void subscribe(ObservableEmitter<List<QuestionCollectModel>> e) {
        try {
          // Only records with classroom uuid "1" and today's create time count, so rates from
          // earlier days do not show.
          List<QuestionCollectModel> collects = DbUtil.getQuestionCollectService().queryBuilder()
              .where(QuestionCollectModelDao.Properties.Class_id.eq(classId))
              .where(QuestionCollectModelDao.Properties.Course_id.eq(courseId))
              .where(QuestionCollectModelDao.Properties.Press_id.eq(pressId))
              .where(QuestionCollectModelDao.Properties.Book_id.eq(bookId))
              .where(QuestionCollectModelDao.Properties.Ketang_uuid.eq("1"))
              .where(QuestionCollectModelDao.Properties.Module_id.eq(moduleId))
              .where(QuestionCollectModelDao.Properties.Create_time.eq(Utils.getCurrentDate()))
              .build().list();
          e.onNext(collects);
          e.onComplete();
        } catch (Exception e1) {
          e.onError(e1);
        }
      }
    }).flatMap(new Function<List<QuestionCollectModel>, ObservableSource<List<QuestionJsonModel.QuestionsBean>>>() {
      @Override
      public ObservableSource<List<QuestionJsonModel.QuestionsBean>> apply(List<QuestionCollectModel> collects) {
        return imposeRightRate(collects);
      }

      public ObservableSource<List<QuestionJsonModel.QuestionsBean>> imposeRightRate(final List<QuestionCollectModel> collects) {
        return Observable.create(new ObservableOnSubscribe<List<QuestionJsonModel.QuestionsBean>>() {
          @Override
          public void subscribe(ObservableEmitter<List<QuestionJsonModel.QuestionsBean>> e) {
            try {
              // Each question in the selected lesson gets the rate of its first matching collect
              // record, or "" when none matches.
              if (periodQuestions != null && periodQuestions.size() != 0) {
                for (int i = 0; i < periodQuestions.get(selectedKeshi).getQuestions().size(); i++) {
                  String rate = findRightRate(periodQuestions.get(selectedKeshi).getQuestions().get(i).getUuid(), collects);
                  periodQuestions.get(selectedKeshi).getQuestions().get(i).setRate(rate);
                }
              }
              List<QuestionJsonModel.QuestionsBean> selectedList = periodQuestions.get(selectedKeshi).getQuestions();
              QuestionConverter.fromQuestionJson(selectedList);
              e.onNext(periodQuestions.get(selectedKeshi).getQuestions());
              e.onComplete();
            } catch (Exception e1) {
              e.onError(e1);
            }
          }
        });
      }
    }).flatMap(new Function<List<QuestionJsonModel.QuestionsBean>, ObservableSource<List<String>>>() {
      @Override
      public ObservableSource<List<String>> apply(List<QuestionJsonModel.QuestionsBean> questions) {
        return loadDataByPage(questions);
      }

      public ObservableSource<List<String>> loadDataByPage(final List<QuestionJsonModel.QuestionsBean> questions) {
        return Observable.create(new ObservableOnSubscribe<List<String>>() {
          @Override
          public void subscribe(ObservableEmitter<List<String>> e) {
            try {
              // Reset before paging so the first page sent to the web view is number 1.
              pageCounter = 1;
              final List<String> datas = new ArrayList<>();
              int pageSize = 5;
              int pageCount;
              // Page count rounds up: 12 questions give 3 pages covering indexes 0-4, 5-9 and
              // 10-11; 10 questions give exactly 2 pages.
              if (questions.size() % pageSize == 0) {
                pageCount = questions.size() / pageSize;
              } else {
                pageCount = questions.size() / pageSize + 1;
              }
              for (int i = 0; i < pageCount; i++) {
                List<QuestionJsonModel.QuestionsBean> pageList;
                if (i == pageCount - 1) {
                  pageList = questions.subList(i * pageSize, questions.size());
                } else {
                  pageList = questions.subList(i * pageSize, (i + 1) * pageSize);
                }
                datas.add(Utils.getGson().toJson(pageList));
              }
              e.onNext(datas);
              e.onComplete();
            } catch (Exception e1) {
              e.onError(e1);
            }
          }
        });
      }
    }).flatMap(new Function<List<String>, ObservableSource<String>>() {
      @Override
      public ObservableSource<String> apply(List<String> strings) {
        // Emitting pages one by one makes onNext run once per page, in page order, on the main
        // thread.
        return Observable.fromIterable(strings);
      }
    }).compose(bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<String>() {
      @Override
      public void onSubscribe(io.reactivex.disposables.Disposable d) {

      }

      @Override
      public void onNext(String s) {
        showPage(s);
      }

      @Override
      public void onError(Throwable e) {
        pageCounter = 1;
        showToast(e.getMessage());
      }

      @Override
      public void onComplete() {
        pageCounter = 1;
      }

      // The counter is bumped after each page, so pages arrive numbered 1, 2, 3 and so on.
      public void showPage(String data) {
        questionWebView.showTreeData(data, pageCounter++);
      }
    });
  }

  /**
   * Returns the right rate of the first record whose uuid matches, or "" when the list is null,
   * empty or has no match.
   */
  private String findRightRate(String uuid, List<QuestionCollectModel> collects) {
    if (collects == null || collects.isEmpty()) {
      return "";
    }
    String rate = "";
    for (int j = 0; j < collects.size(); j++) {
      if (collects.get(j).getUuid().equals(uuid)) {
        rate = collects.get(j).getRight_rate();
        break;
      }
    }
    return rate;
  }

  /**
   * The adapter is built once; later calls only switch to the content state and notify, relying on
   * the adapter reading resourceConnections each time.
   */
  private void setupResourceList() {
    if (resourceAdapter != null) {
      resourceList.setViewState(MultiRecyclerView.ViewState.CONTENT);
      resourceAdapter.notifyDataSetChanged();
    } else {
      resourceAdapter = new BaseAdapter() {
        @Override
        public int getViewType(int position) {
          return R.layout.item_ketang_left_kejian_layout;
        }

        @Override
        public boolean isClickEnabled() {
          return true;
        }

        @Override
        public int getItemCount() {
          return resourceConnections.size();
        }

        @Override
        public void onBindItem(BaseViewHolder holder, int position) {
          holder.setText(R.id.tvName, resourceConnections.get(position).getResourceModel().getTitle())
              .setBackground(R.id.imgIcon, ContextCompat.getDrawable(getActivity(), Utils.getFileIconRes(resourceConnections.get(position).getResourceModel().getType())));
        }

        @Override
        public void onItemClick(View view, int position) {
          // Opening a resource needs the PC link, because the closing commands and later screens
          // talk to the PC over the socket.
          if (!isSocketConnected()) {
            showToast("PC服务器未连接，请稍后再试！");
          } else {
            // 清除打开的内容
            if (!TextUtils.isEmpty(K12Application.getInstance().mediaTaskKey)) {
              if (K12Application.getInstance().lastUrl.equals("video")) {
                ActivityStackManager.getInstance().finishActivityOf(VideoPlayActivity_.class);
                sendPlayEvent("Stop", 1, K12Application.getInstance().mediaId, K12Application.getInstance().mediaName);
                PlaybackTimer task = K12Application.getInstance().taskMap.get(K12Application.getInstance().mediaTaskKey);
                if (task != null) task.stop();
                K12Application.getInstance().taskMap.remove(K12Application.getInstance().mediaTaskKey);
              } else if (K12Application.getInstance().lastUrl.equals("image")) {
                ActivityStackManager.getInstance().finishActivityOf(ImageNaviActivity_.class);
                // selectedIndex 3 sends the "05" close command; 1 or 2 send the "06" command;
                // other values send nothing.
                if (K12Application.getInstance().selectedIndex == 3) {
                  try {
                    sendClosePpt(K12Application.getInstance().sessionId);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                } else if (K12Application.getInstance().selectedIndex == 1 || K12Application.getInstance().selectedIndex == 2) {
                  try {
                    sendCloseWordPdf(K12Application.getInstance().sessionId);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
              }
            }

            clickedPosition = position;

            // folderPath
            folderPath = K12Application.getInstance().cacheMap.get(resourceConnections.get(position).getResourceModel().getUuid());
            LogUtil.logVerbose("ketang main fragment folderpath = " + folderPath);
            int type = resourceConnections.get(position).getResourceModel().getType();
            filePath = resourceConnections.get(position).getResourceModel().getPath();
            // The file name is the text after the last '/', e.g. "/res/a/b.mp4" gives "b.mp4"; a
            // path without '/' is kept whole.
            fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
            fileUuid = resourceConnections.get(position).getResourceModel().getUuid();
            resourceType = resourceConnections.get(position).getResourceModel().getType();
            clickName = resourceConnections.get(position).getResourceModel().getTitle();

            LogUtil.logVerbose("name = " + fileName + " path = " + filePath + " uuid = " + fileUuid + " clickName = " + clickName);
            // 跳转预览
            if (type == 7 || type == 6) {
              int lastTime;
              // Resume position: with no running timer it is the saved count for this uuid or 0;
              // with a timer it is the elapsed time unless finished, and the timer is then stopped
              // and removed.
              if (K12Application.getInstance().taskMap.get(fileUuid) == null) {
                lastTime = K12Application.getInstance().countMap.containsKey(fileUuid) ? (K12Application.getInstance().countMap.get(fileUuid)) : 0;
              } else {
                lastTime = K12Application.getInstance().taskMap.get(fileUuid).isFinished() ? 0 : (int) K12Application.getInstance().taskMap.get(fileUuid).getElapsed();
                K12Application.getInstance().taskMap.get(fileUuid).stop();
                K12Application.getInstance().taskMap.remove(fileUuid);
              }
              // isPassed is true when cacheMap holds a folder path for this resource's uuid.
              boolean isPassed = (!TextUtils.isEmpty(folderPath)) ? true : false;
              VideoPlayActivity_.intentBuilder(getActivity())
                  .extra("isPassed", isPassed)
                  .extra("folderPath", filePath)
                  .extra("clickFileName", fileName)
                  .extra("clickName", clickName)
                  .extra("uuid", fileUuid)
                  .extra("type", new Integer(resourceConnections.get(clickedPosition).getResourceModel().getType()))
                  .extra("position", lastTime).start();
            } else if (type == 1 || type == 2 || type == 3) {
              // The navigator resumes at the page saved in countMap for this uuid, or at page 0.
              int pageNum;
              if (K12Application.getInstance().countMap.containsKey(fileUuid)) {
                pageNum = K12Application.getInstance().countMap.get(fileUuid);
              } else {
                pageNum = 0;
              }

              ImageNaviActivity_.intentBuilder(getActivity()).extra("file_name", fileName)
                  .extra("socket_file", folderPath)
                  .extra("file_type", type)
                  .extra("uuid", fileUuid)
                  .extra("position", pageNum)
                  .extra("name", clickName)
                  .extra("click_file_path", filePath)
                  .start();
            } else if (type == 5) {
              // The drawing screen gets the path as a file URI, and resource_type 2 for a ".gif"
              // path or 0 otherwise.
              TuyaActivity_.intentBuilder(getActivity()).extra("files", "file://" + filePath)
                  .extra("from", 5)
                  .extra("resource_type", filePath.endsWith(".gif") ? 2 : 0).extra("post_file", true).start();
            } else if (type == 8) {
              boolean isPassed = (!TextUtils.isEmpty(folderPath)) ? true : false;

              TouchBoardActivity_.createIntentBuilder(getActivity()).extra("from", true)
                  .extra("folderPath", filePath)
                  .extra("uuid", fileUuid)
                  .extra("name", fileName)
                  .extra("isPassed", isPassed).start();
            } else {
              showToast("暂不支持该文件");
            }
          }
        }
      };
      resourceList.setLoadMoreEnabled(false);
      // Resources are laid out in a four-column grid.
      resourceList.setup(new GridLayoutManager(getActivity(), 4), resourceAdapter, true);
      resourceList.setViewState(MultiRecyclerView.ViewState.CONTENT);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * Both buttons need a chosen node; statistics also need a non-empty selected lesson, while
   * analysis sends lesson summaries built from packageModels.
   */
  @Click({R.id.tvAnswerAnaly, R.id.tvAnswerStatistic})
  void onViewClick(View view) {
    switch (view.getId()) {
      case R.id.tvAnswerStatistic:
        if (bookId == -1) {
          showToast("请先选择右侧课标");
          return;
        }
        // With no lessons loaded a toast is shown; an empty selected lesson returns without any
        // message.
        if (periodQuestions == null || periodQuestions.size() == 0) {
          showToast("暂无答题统计");
          return;
        }
        if (periodQuestions.get(selectedKeshi).getQuestions() == null
            || periodQuestions.get(selectedKeshi).getQuestions().isEmpty()) {
          return;
        }
        List<QuestionJsonModel.QuestionsBean> selectedList = periodQuestions.get(selectedKeshi).getQuestions();
        QuestionConverter.fromQuestionJson(selectedList);
        DatiStatisticActivity_.intentBuilder(getActivity())
            .extra("class_id", classId)
            .extra("module_id", moduleId)
            .extra("course_id", courseId)
            .extra("book_id", bookId)
            .extra("press_id", pressId)
            .extra("ketang_name", ketangName)
            .extra("ketang_uuid", "1")
            .start();
        break;
      case R.id.tvAnswerAnaly:
        if (bookId == -1) {
          showToast("请先选择右侧课标");
          return;
        }
        // buildKeshiItems runs on the computation scheduler; a failure shows a no-exercises toast
        // instead of opening the report.
        buildKeshiItems().subscribe(new io.reactivex.SingleObserver<List<KeShiItemModel>>() {
          @Override
          public void onSubscribe(io.reactivex.disposables.Disposable d) {

          }

          @Override
          public void onSuccess(List<KeShiItemModel> list) {
            handleKeshi(list);
          }

          @Override
          public void onError(Throwable e) {
            showToast("暂无课堂习题");
          }

          public void handleKeshi(List<KeShiItemModel> list) {
            XItiAnalyReportActivity_.intentBuilder(getActivity())
                .extra("class_id", classId)
                .extra("module_id", moduleId)
                .extra("course_id", courseId)
                .extra("book_id", bookId)
                .extra("press_id", pressId)
                .extra("ketang_uuid", "1")
                .extra("title", nodeName)
                .extra("isPreview", false)
                .extra("keshi_list", (Serializable) list)
                .start();
          }
        });
        break;
    }
  }

  /**
   * Builds one summary per sorted lesson with its id, title, a display number and the uuids of its
   * question files, for the analysis report.
   */
  private Single<List<KeShiItemModel>> buildKeshiItems() {
    return Single.create(new SingleOnSubscribe<List<KeShiItemModel>>() {
      @Override
      public void subscribe(SingleEmitter<List<KeShiItemModel>> e) {
        try {
          List<KeShiItemModel> items = new ArrayList<>();
          if (packageModels == null || packageModels.isEmpty()) {
            e.onSuccess(items);
          }
          for (int i = 0; i < packageModels.size(); i++) {
            KeShiItemModel keShiItemModel = new KeShiItemModel();
            keShiItemModel.setId(packageModels.get(i).getId());
            // Display numbers are 1-based in parentheses, e.g. the third lesson becomes "(3)".
            keShiItemModel.setNumber("(" + (i + 1) + ")");
            keShiItemModel.setName(packageModels.get(i).getTitle());
            List<String> uuidList = new ArrayList<>();
            if (packageModels.get(i).getLists() != null && packageModels.get(i).getLists().size() != 0) {
              for (int j = 0; j < packageModels.get(i).getLists().size(); j++) {
                uuidList.add(packageModels.get(i).getLists().get(j).getUuid());
              }
            }
            keShiItemModel.setUuids(uuidList);
            items.add(keShiItemModel);
          }
          e.onSuccess(items);
        } catch (Exception e1) {
          e.onError(e1);
        }
      }
    }).compose(bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
  }

  /**
   * Index 0 shows resources and hides the lesson strip; index 1 shows the web view and shows the
   * strip only when lessons are loaded.
   */
  @Override
  public void onSegmentControlClick(int index) {
    segmentIndex = index;
    switch (index) {
      case 0:
        questionWebView.setVisibility(View.GONE);
        keshiList.setVisibility(View.GONE);
        resourceList.setVisibility(View.VISIBLE);
        break;
      case 1:
        questionWebView.setVisibility(View.VISIBLE);
        if (packageModels == null || packageModels.size() == 0) {
          keshiList.setVisibility(View.GONE);
        } else {
          keshiList.setVisibility(View.VISIBLE);
        }
        resourceList.setVisibility(View.GONE);
        break;
    }
  }

  /**
   * Builds the JSON sent to the collect screen: command 2, a three-character name, the mapped
   * subject code, and one entry per selected question; it also rebuilds questionTypeList for the
   * session cache.
   */
  private String buildBodyString(List<QuestionJsonModel.QuestionsBean> selected) {
    String startName = "";
    if (ketangName.length() > 1) {
      startName = ketangName.substring(0, 2);
    }
    // With ketangName "AB1234" and a 13-digit time 1234567890123, startName is "AB", endName
    // "123", cmdName "AB123" and the sent name "123".
    String endName = String.valueOf(System.currentTimeMillis()).substring(10);
    cmdName = startName + endName;
    NewPadToServerModel padToServerModel = new NewPadToServerModel();
    padToServerModel.setCmd(2);
    padToServerModel.setcType(0);
    padToServerModel.setName(cmdName.substring(cmdName.length() - 3));
    int classMapId = Utils.mapSubjectCode(courseId);
    padToServerModel.setCourse(classMapId);
    if (sendQuestions == null) {
      sendQuestions = new ArrayList<>();
    } else if (!sendQuestions.isEmpty()) {
      sendQuestions.clear();
    }
    if (!questionTypeList.isEmpty()) {
      questionTypeList.clear();
    }
    for (int i = 0; i < selected.size(); i++) {
      NewPadToServerModel.QuestionsBean questionsBean = new NewPadToServerModel.QuestionsBean();
      questionsBean.setSnum(selected.get(i).getNumber());
      questionsBean.setBnum(0);
      // Type 1 becomes 1 when the answer has two or more letters after commas are removed, e.g.
      // "A,C" gives 1 and "B" gives 0; type 2 stays 2 and every other type becomes 3.
      if (selected.get(i).getType() == 1) {
        questionsBean.setType(selected.get(i).getAnswer().replace(",", "").length() >= 2 ? 1 : 0);
      } else if (selected.get(i).getType() == 2) {
        questionsBean.setType(2);
      } else {
        questionsBean.setType(3);
      }
      sendQuestions.add(questionsBean);

      QuesionTypeModel model = new QuesionTypeModel();
      model.setUuid(selected.get(i).getUuid());
      model.setAnswer(selected.get(i).getAnswer());
      model.setType(selected.get(i).getType());
      model.setScore("");
      model.setNumber(selected.get(i).getNumber());
      model.setBody(selected.get(i).getTitle());
      model.setAnalysis(selected.get(i).getParse());
      // Each question starts with correct "0" and an empty score before answers are collected.
      model.setCorrect("0");
      model.setOptionNum(selected.get(i).getOptions());
      questionTypeList.add(model);
    }
    padToServerModel.setQuestions(sendQuestions);
    String bodyString = Utils.getGson().toJson(padToServerModel);
    LogUtil.logVerbose("bodyString = " + bodyString);
    return bodyString;
  }

  /**
   * Builds the body off the main thread, then stores questionTypeList under "multi_question_key_1"
   * and opens the collect screen with the body and command name.
   */
  private void submitCollect(final List<QuestionJsonModel.QuestionsBean> selected) {
    showProgressCancelable("请稍后...", false);
    Single.create(new SingleOnSubscribe<String>() {
      @Override
      public void subscribe(SingleEmitter<String> emitter) {
        String bodyString = buildBodyString(selected);
        if (!TextUtils.isEmpty(bodyString)) {
          emitter.onSuccess(bodyString);
        } else {
          // An empty body is reported as an error, which closes the dialog and shows the message.
          emitter.onError(new Exception("发生异常，请重试！"));
        }
      }
    }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.SingleObserver<String>() {
      @Override
      public void onSubscribe(io.reactivex.disposables.Disposable d) {

      }

      @Override
      public void onSuccess(String bodyString) {
        handleBody(bodyString);
      }

      @Override
      public void onError(Throwable e) {
        dismissProgressDialog();
        showToast(e.getMessage());
      }

      public void handleBody(String bodyString) {
        dismissProgressDialog();
        SessionCache.saveValue(getActivity(), questionTypeList, "multi_question_key_1");
        CollectAnswerActivity_.intent(getActivity())
            .extra("ketang_name", ketangName)
            .extra("ketang_uuid", "1")
            .extra("class_id", classId)
            .extra("module_id", moduleId)
            .extra("course_id", courseId)
            .extra("book_id", bookId)
            .extra("press_id", pressId)
            .extra("cmd_name", cmdName)
            .extra("send_body_string", bodyString)
            .start();
      }
    });
  }

  /**
   * The web view is released before super.onDestroy, and unregistering pairs with the register in
   * onCreate.
   */
  @Override
  public void onDestroy() {
    if (questionWebView != null) {
      questionWebView.release();
    }
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  /**
   * Code 200 re-reads today's rates and redraws the selected lesson; other codes are ignored.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void receiveEventBus(ResultBundle bundle) {
    switch (bundle.getCode()) {
      case 200:
        loadCollectedRates();
        break;
      default:
        break;
    }
  }

  /**
   * Gives the host activity a save step for exit: it stores the press choice and the tree's
   * expanded nodes on an IO thread.
   */
  public void attachNavigation() {
    ((RightNavigationActivity) getActivity()).setExitSaver(new RightNavigationActivity.ExitSaver() {
      @Override
      public Single<Boolean> saveData() {
        return Single.create(new SingleOnSubscribe<Boolean>() {
          @Override
          public void subscribe(final SingleEmitter<Boolean> e) {
            saveCacheTime();
            if (treeAdapter == null) {
              // With no tree adapter, nothing is saved beyond the press and false is emitted.
              e.onSuccess(false);
            } else {
              treeAdapter.saveExpandedNodes().subscribe(new io.reactivex.SingleObserver<Boolean>() {
                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable d) {

                }

                @Override
                public void onSuccess(Boolean aBoolean) {
                  handleResult(aBoolean);
                }

                @Override
                public void onError(Throwable e1) {
                  e.onError(e1);
                }

                // Emits true once the expanded nodes are saved, whatever value the save reports.
                public void handleResult(Boolean aBoolean) {
                  e.onSuccess(true);
                }
              });
            }
          }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
      }
    });
  }

  /**
   * Stores the current pressId as the extra of the cached press list, where findSelectedTabIndex
   * reads it back; if the cache entry is missing, nothing is written.
   */
  private void saveCacheTime() {
    try {
      HttpCacheModel cacheModel = DbUtil.getHttpCacheService().query(bookListKey);
      if (cacheModel != null) {
        cacheModel.setExtra(pressId + "");
        DbUtil.getHttpCacheService().saveOrUpdate(cacheModel);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Sends {"FileName": name, "OnOff": -1} as UTF-8 after an "05" socket header.
   */
  private void sendClosePpt(String filename) throws UnsupportedEncodingException, JSONException {
    LogUtil.logVerbose("ketang main fragment closePPTFileCommd filename = " + filename);
    JSONObject obj = new JSONObject();
    obj.put("FileName", filename);
    obj.put("OnOff", -1);
    LogUtil.logVerbose("ketang main fragment" + obj.toString());
    // The header length is the body's UTF-8 byte count, which is larger than its character count
    // for non-ASCII file names.
    SocketHead socketHead = new SocketHead("05", 1, obj.toString().getBytes("utf-8").length, 1);
    SocketSender.getInstance().sendBytes(Utils.concatBytes(new byte[][]{socketHead.getHeadByte(), obj.toString().getBytes("utf-8")}));
  }

  /**
   * Same body as sendClosePpt, but sent after an "06" header.
   */
  private void sendCloseWordPdf(String filename) throws UnsupportedEncodingException, JSONException {
    LogUtil.logVerbose("ketang main fragment" + "closeWordPdfFileCommd filename = " + filename);
    JSONObject obj = new JSONObject();
    obj.put("FileName", filename);
    obj.put("OnOff", -1);
    LogUtil.logVerbose("ketang main fragment" + "closeWordPdfFileCommd" + obj.toString());
    SocketHead socketHead = new SocketHead("06", 1, obj.toString().getBytes("utf-8").length, 1);
    SocketSender.getInstance().sendBytes(Utils.concatBytes(new byte[][]{socketHead.getHeadByte(), obj.toString().getBytes("utf-8")}));
  }

  /**
   * Sends a play event through SocketChunkSender with an "10" header whose length is the body's
   * UTF-8 byte count.
   */
  private void sendPlayEvent(String key, int value, String mediaId, String mediaName) {
    // For key "Stop" and value 1 the body is
    // {"MediaID":"m","MediaName":"n","KVPItems":[{"Key":"Stop","Value":1}]}; id and name are
    // inserted as they are, between quotes.
    String postData = "{" +
        "\"MediaID\":" + "\"" + mediaId + "\"" + "," +
        "\"MediaName\":" + "\"" + mediaName + "\"" + "," +
        "\"KVPItems\":" +
        "[{\"Key\":" + "\"" + key + "\"" + "," +
        "\"Value\":" + value + "}]" + "}";
    try {
      SocketHead head = new SocketHead("10", 1, postData.getBytes("UTF-8").length, 1);
      SocketChunkSender sender = new SocketChunkSender(getActivity(), head, postData);
      sender.send();
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    LogUtil.logVerbose("postData: " + postData);
  }
}
