/*
 * Shows a two-pane course browser: the left pane lists the books of a course and the chapter tree
 * of the chosen book, and the right pane lists the question package and the downloadable resources
 * of the chosen tree node. Data flows from onActivityCreated through loadBookList,
 * showBookSelector and selectBook into loadLeftTree, and a click on a non-root node runs
 * onNodeClicked and loadResources, which also starts loadQuestionPackage. Each loader first shows
 * whatever is cached and then replaces it with the network result. The two right-pane loads share
 * the flags rightLoading, questionPackageReady and resourceReady, and refreshRightAdapter checks
 * these flags before it redraws. Download progress comes back through the StatCallback methods,
 * keyed by buildCacheKey, and is held in downloadProgress so that notifyResourceChanged can redraw
 * a single row.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseIndexFragment;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.activity.LeftNavigationActivity;
import cn.alvarel.k12cloudslv1.activity.QPreviewActivity_;
import cn.alvarel.k12cloudslv1.activity.VideoActivity_;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.adapter.TreeRecyclerViewIndexAdapter;
import cn.alvarel.k12cloudslv1.common.Flags;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.HttpCacheManager;
import cn.alvarel.k12cloudslv1.db.ResourceManager;
import cn.alvarel.k12cloudslv1.db.cache.HttpCacheModel;
import cn.alvarel.k12cloudslv1.db.questionpackage.QuestionPackageModel;
import cn.alvarel.k12cloudslv1.db.recource.ResourceModel;
import cn.alvarel.k12cloudslv1.photopicker.PhotoPagerActivity_;
import cn.alvarel.k12cloudslv1.response.BaseModel;
import cn.alvarel.k12cloudslv1.response.KeTangItemModel;
import cn.alvarel.k12cloudslv1.response.KeTangLeftIndexModel;
import cn.alvarel.k12cloudslv1.response.ListTreeVersionModel;
import cn.alvarel.k12cloudslv1.response.Node;
import cn.alvarel.k12cloudslv1.response.NormalCallBack;
import cn.alvarel.k12cloudslv1.response.QuestionPackageClassNetModel;
import cn.alvarel.k12cloudslv1.response.QuestionPackageDetailParentModel;
import cn.alvarel.k12cloudslv1.response.QuestionPackageJsonPathModel;
import cn.alvarel.k12cloudslv1.response.QuestionPackageJsonPathParentModel;
import cn.alvarel.k12cloudslv1.response.QuestionPackageParentModel;
import cn.alvarel.k12cloudslv1.response.ResourceListModel;
import cn.alvarel.k12cloudslv1.utils.DisplayUtil;
import cn.alvarel.k12cloudslv1.utils.AppFileManager;
import cn.alvarel.k12cloudslv1.utils.FileOpener;
import cn.alvarel.k12cloudslv1.utils.HttpRequestFactory;
import cn.alvarel.k12cloudslv1.utils.KeTangItemBuilder;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.ResourceKeys;
import cn.alvarel.k12cloudslv1.utils.ResourceSyncHelper;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.utils.stats.DatabaseManager;
import cn.alvarel.k12cloudslv1.utils.stats.StatCallback;
import cn.alvarel.k12cloudslv1.widget.IconTextView;
import cn.alvarel.k12cloudslv1.widget.MultiRecyclerView;

import com.google.gson.reflect.TypeToken;
import com.jiang.android.pbutton.CProgressButton;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.FlowableSubscriber;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;

/**
 * Implements StatCallback so that DatabaseManager can report download progress, success and
 * failure for resources started by downloadResource. The fragment registers itself in
 * onActivityCreated and unregisters in onDestroy, so callbacks only arrive between those two
 * points.
 */
@EFragment(R.layout.fragment_ketang_index)
public class KeTangIndexFragment extends BaseIndexFragment implements StatCallback {

    /**
     * Static and bound to the main looper, so notifyResourceChanged and toggleQuestionClass can
     * post adapter updates from whatever thread calls them. All instances of this fragment share
     * it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Key of the cached book list for this course. Its row's extra column also holds the last
     * selected book id: saveSelectedBook writes it and findSelectedBookIndex reads it.
     */
    private String cacheKey;
    private String courseId;
    private String bookName;
    /**
     * Id of the current book. It is the book_id request parameter for the tree and is part of the
     * tree cache key and of every question package module id. It stays 0 until selectBook finds a
     * book at the chosen position.
     */
    private int bookId;

    @ViewById(R.id.ketang_index_left_rv)
    MultiRecyclerView leftRecycler;
    @ViewById(R.id.ketang_index_left_bottom_title)
    TextView leftBottomTitle;
    @ViewById(R.id.ketang_index_left_bottom_indicator)
    TextView leftBottomIndicator;
    @ViewById(R.id.ketang_index_right_rv)
    MultiRecyclerView rightRecycler;
    @ViewById(R.id.ketang_index_left_bottom)
    LinearLayout leftBottomLayout;

    private LeftNavigationActivity navActivity;

    /**
     * Replaced as a whole from cache or network, then handed to the tree adapter, which is rebuilt
     * each time showLeftTree runs.
     */
    private List<KeTangItemModel> leftItems = new ArrayList<>();
    /**
     * Resources for the selected node. On the right they are listed after the question package
     * header and its class rows.
     */
    private List<ResourceModel> resources = new ArrayList<>();

    private List<ListTreeVersionModel.ListEntity> books = new ArrayList<>();
    /**
     * When non-null, it takes row 0 on the right. Its path field holds the class list as JSON, and
     * its jsonpath field holds one entry for each downloaded class.
     */
    private QuestionPackageModel questionPackage;
    /**
     * Classes parsed from questionPackage's path. They appear as rows 1..N only while
     * questionPackageExpanded is true, and serializeQuestionPackage writes this same list back, so
     * changes to its downloaded flags are persisted.
     */
    private List<QuestionPackageClassNetModel> questionPackageClasses = new ArrayList<>();

    private BaseAdapter rightAdapter;
    private LinearLayoutManager rightLayoutManager;
    private TreeRecyclerViewIndexAdapter leftAdapter;

    /**
     * -1 means no node is selected. No server id matches it, so nothing is highlighted, and the
     * next click on any node loads data.
     */
    private int selectedNodeId = -1;
    private String selectedNodeName = "";
    /**
     * Starts at -1 so the first selectBook call, normally with index 0, is never skipped by the
     * same-position check.
     */
    private int selectedBookIndex = -1;

    /**
     * Keys are buildCacheKey values, or the question package url; values are the last progress
     * code reported. While a key is present, its row shows that progress instead of a state
     * computed from the path. downloadResource refuses to start again while the value is above 0.
     */
    private Map<String, Integer> downloadProgress = new HashMap<>();

    /**
     * Controls whether class rows are counted and bound. Every index calculation on the right
     * subtracts questionPackageClasses.size() only when this is true.
     */
    boolean questionPackageExpanded = true;

    /**
     * refreshRightAdapter returns early while rightLoading is true, or while both ready flags are
     * false. This keeps the list from redrawing with half-cleared state after a node click.
     */
    private boolean rightLoading = false;
    private boolean questionPackageReady = true;
    private boolean resourceReady = true;
    /**
     * Time of the last posted row refresh. notifyResourceChanged uses it to limit unforced
     * progress refreshes to one per second.
     */
    long lastNotifyTime = 0;//上次通知更新的时间


    public static KeTangIndexFragment_ newInstance(String courseId) {

        Bundle bundle = new Bundle();
        bundle.putString("course_id", courseId);
        KeTangIndexFragment_ fragment = new KeTangIndexFragment_();
        fragment.setArguments(bundle);
        return fragment;

    }

    /**
     * The order matters: the course id must be read before cacheKey is built from it, and
     * bindNavigation and the progress-button labels must be set up before loading starts, because
     * loading can bind rows right away from cached data.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DatabaseManager.getInstance(getActivity()).register(this);
        navActivity = ((LeftNavigationActivity) getActivity());
        courseId = getArguments().getString("course_id");
        cacheKey = ResourceKeys.bookListKey(courseId);
        bindNavigation();

        CProgressButton.initLabels(Flags.LabelTable.labels);

        loadInitialData();
    }

    private void loadInitialData() {
        loadBookList();
    }

    /**
     * Cache first, then network. A cached list, if any, is shown at once. The network result then
     * replaces it and is cached again. A network failure only shows a toast when nothing came from
     * the cache.
     */
    private void loadBookList() {
        try {
            // Unchecked cast of the stored object. Any parse failure is caught below, so a damaged
            // cache entry only means waiting for the network.
            List<ListTreeVersionModel.ListEntity> cacheBooks = (List<ListTreeVersionModel.ListEntity>) HttpCacheManager.parseString2Object(
                    HttpCacheManager.getInstance().queryFinal(cacheKey));
            if (cacheBooks != null && cacheBooks.size() > 0) {
                books.clear();
                books.addAll(cacheBooks);
                showBookSelector();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The subscribe body runs on an io thread because of subscribeOn. The emitter is completed
        // later from the HTTP callback, not from this method.
        Single.create(new SingleOnSubscribe<List<ListTreeVersionModel.ListEntity>>() {
            @Override
            public void subscribe(final SingleEmitter<List<ListTreeVersionModel.ListEntity>> emitter) throws Exception {
                if (Utils.hasNetworkAccess()) {
                    HttpRequestFactory.createRawRequest(getActivity(), "teaching/resource/book_list")
                            .addHeader("k12av", "1.1")
                            .addParams("course_id", courseId)
                            .build().execute(new NormalCallBack<BaseModel<ListTreeVersionModel>>() {
                        @Override
                        public void onSuccess(BaseModel<ListTreeVersionModel> response) {
                            handleBookList(response);
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                        }

                        @Override
                        public void onFail(ws_ret fail_response) {
                            emitter.onError(new Throwable(fail_response.getMsg()));
                        }

                        @Override
                        public void onNoData(ws_ret no_data_response) {
                            onFail(no_data_response);
                        }

                        public void handleBookList(BaseModel<ListTreeVersionModel> response) {
                            // A missing body, data or list is an error rather than an empty
                            // success, so the observer's onError decides whether the user sees a
                            // toast.
                            if (response == null || response.getData() == null ||
                                    response.getData().getList() == null) {
                                emitter.onError(new Throwable("数据异常"));
                                return;
                            }
                            // Caches the list under the same key loadBookList reads first. The
                            // save Single is subscribed without an observer, so the list is
                            // emitted without waiting for the write to finish.
                            HttpCacheManager.getInstance().save(ResourceKeys.bookListKey(courseId),
                                    response.getData().getList(), "").subscribe();
                            emitter.onSuccess(response.getData().getList());
                        }
                    });
                } else {
                    emitter.onError(new Throwable(getString(R.string.net_cannot_available)));
                }
            }
        }).compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<ListTreeVersionModel.ListEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<ListTreeVersionModel.ListEntity> value) {
                        showBooks(value);
                    }

                    public void showBooks(List<ListTreeVersionModel.ListEntity> list) {
                        books.clear();
                        books.addAll(list);
                        showBookSelector();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // When books is already filled from the cache, the failure is only logged;
                        // the user sees a toast only when the pane would otherwise stay empty.
                        if (null != books && books.size() != 0) {
                            LogUtil.logVerbose("ketang index fragment getbottom data error:" + e.toString());
                        } else {
                            showToast(e.getMessage());
                        }
                    }
                });
    }

    /**
     * Runs once for cached books and again for network books. Because selectBook ignores an
     * unchanged index, the second run does not reload the tree when the saved index is the same.
     * The click listener is replaced on each run.
     */
    private void showBookSelector() {
        leftBottomLayout.setClickable(true);
        selectBook(findSelectedBookIndex(books));
        updateBookTitle(false);
        leftBottomLayout.setOnClickListener(new View.OnClickListener() {
            private com.jiang.android.dialog.PopupDialog dialog;

            @Override
            public void onClick(View v) {
                // offsetRatio is a static setting on the dialog class, so it is set again before
                // every build.
                com.jiang.android.dialog.PopupDialog.offsetRatio = 0.08f;
                // The dialog takes half of the bottom bar's width, and its indicator takes a
                // fortieth of that; for example, a 400px bar gives a 200px dialog and a 5px
                // indicator.
                int dialogWidth = v.getWidth() / 2;
                dialog = new com.jiang.android.dialog.PopupDialogBuilder(getActivity())
                        .setWidth(dialogWidth)
                        .setBackgroundColor(Color.WHITE)
                        .setIndicatorWidth(dialogWidth / 40)
                        .setPadding(12)
                        .setMaxHeight(688)
                        .setDimAmount(0.5f)
                        .setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false))
                        .setAdapter(new BaseAdapter() {
                            @Override
                            public void onBindItem(BaseViewHolder holder, final int position) {
                                holder.setText(R.id.item_dialog_main_upload_title, books.get(position).getName());
                                // The check mark is shown for the book whose id equals bookId, not
                                // for selectedBookIndex, so it follows the book that is actually
                                // loaded.
                                holder.setVisibility(R.id.item_dialog_main_upload_checked, bookId == books.get(position).getId() ? View.VISIBLE : View.GONE);
                            }

                            @Override
                            public int getViewType(int viewType) {
                                return R.layout.item_dialog_ketang_bottom;
                            }

                            @Override
                            public boolean isClickEnabled() {
                                return true;
                            }

                            @Override
                            public void onItemClick(View v, int position) {
                                // Choosing a book runs selectBook. Dismissing the dialog then
                                // fires the dismiss listener below, which puts the collapsed arrow
                                // back.
                                selectBook(position);
                                dialog.getDialog().dismiss();
                            }

                            @Override
                            public int getItemCount() {
                                return books.size();
                            }
                        })
                        .build();
                dialog.setOutsideCancelable(true);
                dialog.showAt(leftBottomLayout);
                dialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        updateBookTitle(false);
                    }
                });
                // Shows the open-state indicator while the dialog is up; the dismiss listener
                // undoes it.
                updateBookTitle(true);
            }
        });
    }

    /**
     * Reads the saved book id from the book-list cache row's extra, which must parse as an
     * integer, and returns its index in the list. For example, extra "42" with ids [10, 42, 7]
     * gives 1. With no row, an empty extra or no matching id, the result is 0.
     */
    private int findSelectedBookIndex(List<ListTreeVersionModel.ListEntity> list) {
        int index = 0;
        HttpCacheModel cacheModel = DbUtil.getHttpCacheService().query(cacheKey);
        if (cacheModel != null && !TextUtils.isEmpty(cacheModel.getExtra())) {
            int selectedBookId = Integer.valueOf(cacheModel.getExtra());
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getId() == selectedBookId) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Does nothing if the position is unchanged. Otherwise it records the new book, clears all
     * right-pane state and download progress, drops the node selection, and reloads the tree. If
     * the position is past the end of the list, the previous name and id are kept but the reset
     * still happens.
     */
    private void selectBook(int position) {
        if (position != selectedBookIndex) {
            selectedBookIndex = position;
            if (books != null && books.size() > position) {
                bookName = books.get(position).getName();
                bookId = books.get(position).getId();
            }
            // reset right data
            rightLoading = false;
            downloadProgress.clear();
            resources.clear();
            questionPackage = null;
            questionPackageClasses.clear();
            refreshRightAdapter();
            selectedNodeId = -1;
            selectedNodeName = "";
            // The existing adapter still holds the old book's tree key, so its expanded nodes are
            // saved before loadLeftTree replaces it. The tree loads whether or not that save
            // succeeds.
            if (leftAdapter != null) {
                leftAdapter.saveExpandedNodes().subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Boolean value) {
                        onExpandedNodesSaved(value);
                    }

                    public void onExpandedNodesSaved(Boolean saved) {
                        loadLeftTree();
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadLeftTree();
                    }
                });
            } else {
                loadLeftTree();
            }
        }
    }

    /**
     * Puts the current book name in the bottom bar and switches the arrow drawable to match
     * whether the picker is open.
     */
    private void updateBookTitle(boolean expand) {
        leftBottomTitle.setText(bookName);
        if (expand) {
            leftBottomIndicator.setBackgroundResource(R.drawable.rotate_ic_drop_down);
        } else {
            leftBottomIndicator.setBackgroundResource(R.drawable.ic_arrow_drop_down_red);
        }
    }

    /**
     * Same cache-then-network pattern as loadBookList. The key is built from courseId and bookId,
     * so each book's tree is cached separately. treeKey is final so the callbacks below can
     * capture it.
     */
    private void loadLeftTree() {
        final String treeKey = ResourceKeys.courseStandardTreeKey(courseId, bookId);
        try {
            List<KeTangItemModel> cacheItems = (List<KeTangItemModel>) HttpCacheManager.parseString2Object(
                    HttpCacheManager.getInstance().queryFinal(treeKey));
            if (cacheItems != null && cacheItems.size() > 0) {
                leftItems.clear();
                leftItems.addAll(cacheItems);
                showLeftTree(treeKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Single.create(new SingleOnSubscribe<List<KeTangItemModel>>() {
            @Override
            public void subscribe(final SingleEmitter<List<KeTangItemModel>> emitter) throws Exception {
                if (Utils.hasNetworkAccess()) {
                    HttpRequestFactory.createRawRequest(getActivity(), "teaching/resource/course_standard_tree")
                            .addHeader("k12av", "1.1")
                            .addParams("book_id", bookId + "")
                            .build().execute(new NormalCallBack<BaseModel<KeTangLeftIndexModel>>() {

                        @Override
                        public void onSuccess(BaseModel<KeTangLeftIndexModel> response) {
                            handleLeftTree(response);
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                        }

                        @Override
                        public void onFail(ws_ret fail_response) {
                            emitter.onError(new Throwable(fail_response.getMsg()));
                        }

                        @Override
                        public void onNoData(ws_ret no_data_response) {
                            onFail(no_data_response);
                        }


                        // Turns the response into flat tree items with KeTangItemBuilder. The
                        // existing cache row's extra and extra2 values are carried into the new
                        // save, so rewriting the items keeps them. Any exception, including a
                        // missing data object, becomes an error on the Single.
                        public void handleLeftTree(BaseModel<KeTangLeftIndexModel> response) {
                            try {
                                KeTangItemBuilder keTangItemBuilder = new KeTangItemBuilder();
                                List<KeTangItemModel> items = keTangItemBuilder.buildItems(response.getData());
                                HttpCacheModel httpCacheModel = DbUtil.getHttpCacheService().query(treeKey);
                                HttpCacheManager.getInstance().save(ResourceKeys.courseStandardTreeKey(courseId, bookId), items,
                                        httpCacheModel == null ? "" : httpCacheModel.getExtra(),
                                        httpCacheModel == null ? "" : httpCacheModel.getExtra2(), "").subscribe();
                                emitter.onSuccess(items);
                            } catch (Exception e) {
                                emitter.onError(e);
                            }
                        }
                    });
                } else {
                    emitter.onError(new Throwable(getString(R.string.net_cannot_available)));
                }
            }
        }).compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<KeTangItemModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<KeTangItemModel> value) {
                        showLeftItems(value);
                    }

                    public void showLeftItems(List<KeTangItemModel> list) {

                        leftItems.clear();
                        leftItems.addAll(list);
                        showLeftTree(treeKey);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Same rule as for books: a toast only when no cached tree is already
                        // showing.
                        if (null != leftItems && leftItems.size() != 0) {
                            LogUtil.logVerbose("ketang index fragment getLeftData error:" + e.toString());
                        } else {
                            String msg = e.getMessage();
                            showToast(msg);
                        }
                    }
                });
    }

    /**
     * Builds a new adapter every time it runs, so cached and network trees each get a fresh
     * adapter bound to treeKey. An empty item list leaves the previous adapter in place.
     */
    private void showLeftTree(String treeKey) {
        if (null == leftItems || leftItems.size() == 0) {
            return;
        }
        try {
            leftRecycler.setLoadMoreEnabled(false);
            leftAdapter = new TreeRecyclerViewIndexAdapter(getActivity(), treeKey, leftItems) {
                @Override
                public void onBindItem(BaseViewHolder holder, final int position) {
                    RelativeLayout relativeLayout = (RelativeLayout) holder.findView(R.id.item_ketang_left_bg);
                    TextView textView = (TextView) holder.findView(R.id.item_ketang_index_left_title);
                    IconTextView iconTextView = (IconTextView) holder.findView(R.id.item_ketang_index_left_indicator);
                    ImageView imageView = (ImageView) holder.findView(R.id.item_ketang_index_left_floder);
                    IconTextView bookTextView = (IconTextView) holder.findView(R.id.item_ketang_index_left_book);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
                    // Indents titles by 13dp for each level; for example, level 2 gives a 26dp
                    // left margin before the leaf adjustment below.
                    layoutParams.leftMargin = DisplayUtil.dpToPx(getActivity(),
                            getVisibleNodes().get(position).getLevel() * 13);
                    textView.setLayoutParams(layoutParams);
                    // Only root rows show the expand arrow and book icon. Deeper rows use
                    // INVISIBLE for the arrow so that the space it takes is kept and titles stay
                    // aligned.
                    if (getVisibleNodes().get(position).getLevel() == 0) {
                        iconTextView.setVisibility(View.VISIBLE);
                        bookTextView.setVisibility(View.VISIBLE);
                        if (getVisibleNodes().get(position).isExpand()) {
                            iconTextView.setText(getResources().getString(R.string.icon_down));
                        } else {
                            iconTextView.setText(getResources().getString(R.string.icon_right));
                        }
                    } else {
                        bookTextView.setVisibility(View.GONE);
                        iconTextView.setVisibility(View.INVISIBLE);
                    }
                    // The highlight follows selectedNodeId, which is why onNodeClicked calls
                    // notifyDataSetChanged after it changes.
                    if (selectedNodeId == getVisibleNodes().get(position).getServer_id()) {
                        relativeLayout.setBackgroundColor(getResources().getColor(R.color._f1f1f1));
                    } else {
                        relativeLayout.setBackgroundResource(R.drawable.bgselect_transparent);
                    }

                    // A row counts as a leaf when it has no child list, or when it has an empty
                    // one and is not a root. A leaf moves the level indent from its title to the
                    // folder image and keeps only a 2dp gap before the text.
                    if (getVisibleNodes().get(position).getChildren() == null ||
                            (getVisibleNodes().get(position).getChildren().size() == 0 && getVisibleNodes().get(position).getLevel() != 0)) {
                        imageView.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) textView.getLayoutParams();
                        layoutParams2.leftMargin = DisplayUtil.dpToPx(getActivity(), 2.0f);
                        textView.setLayoutParams(layoutParams2);
                        textView.setText(getVisibleNodes().get(position).getName());
                        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                        imageParams.leftMargin = DisplayUtil.dpToPx(getActivity(),
                                getVisibleNodes().get(position).getLevel() * 13);
                        imageView.setLayoutParams(imageParams);
                    } else {
                        imageView.setVisibility(View.GONE);
                        textView.setText(getVisibleNodes().get(position).getName());
                    }
                }

                @Override
                public int getViewType(int position) {
                    return R.layout.item_ketang_index_left;
                }

                @Override
                public boolean isClickEnabled() {
                    return true;
                }
            };
            leftRecycler.setup(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false),
                    leftAdapter, true);

            leftRecycler.setViewState(MultiRecyclerView.ViewState.CONTENT);
            // Only nodes below the root level load content; a click on a root never reaches
            // onNodeClicked.
            leftAdapter.setOnNodeClickListener(new TreeRecyclerViewIndexAdapter.OnNodeClickListener() {
                @Override
                public void onNodeClick(Node node, int position) {
                    if (node.getLevel() > 0) {
                        onNodeClicked(node);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Proceeds only when at least one of the two right-pane loads has finished and the node
     * differs from the current one. Setting rightLoading first keeps refreshRightAdapter from
     * drawing until a loader clears it. The old question package is dropped now, but the old
     * resources are cleared inside loadResources.
     */
    private void onNodeClicked(Node node) {
        if ((resourceReady || questionPackageReady) &&
                selectedNodeId != node.getServer_id()) {
            rightLoading = true;
            selectedNodeId = node.getServer_id();
            selectedNodeName = node.getName();
            questionPackage = null;
            questionPackageClasses.clear();
            leftAdapter.notifyDataSetChanged();
            LogUtil.logVerbose("left tree item clicked id:" + selectedNodeId);
            loadResources(true);
        }
    }

    /**
     * Fetches the class list for the selected node and merges it with the stored
     * QuestionPackageModel, whose module id is built from course, book and node. Network failure
     * falls back to the stored model. An empty server list prunes the stored model or removes it.
     * The result replaces questionPackageClasses and redraws the right list.
     */
    private void loadQuestionPackage() {
        Single.create(new SingleOnSubscribe<QuestionPackageModel>() {
            @Override
            public void subscribe(final SingleEmitter<QuestionPackageModel> emitter) throws InterruptedException {
                // Waits a second on the io thread before marking the package as not ready. Until
                // then, questionPackageReady keeps its previous value.
                Thread.sleep(1000);
                questionPackageReady = false;
                if (Utils.hasNetworkAccess()) {
                    HttpRequestFactory.createRawRequest(getActivity(), "teaching/resource/question_period_list_new")
                            .addHeader("k12av", "1.1")
                            .addParams("course_standard_id", selectedNodeId + "")
                            .execute(new NormalCallBack<BaseModel<QuestionPackageParentModel>>() {

                                @Override
                                public void onSuccess(BaseModel<QuestionPackageParentModel> response) {
                                    handleQuestionPackage(response);
                                }

                                @Override
                                public void onAfter() {
                                    super.onAfter();
                                }

                                // Failure serves the stored model if one exists, so previously
                                // downloaded classes stay reachable.
                                @Override
                                public void onFail(ws_ret fail_response) {
                                    QuestionPackageModel cacheModel = DbUtil.getQuestionPackageService()
                                            .query(ResourceKeys.questionPackageModuleId(courseId, bookId, selectedNodeId));
                                    if (cacheModel == null) {
                                        emitter.onError(new Throwable(fail_response.getMsg()));
                                    } else {
                                        emitter.onSuccess(cacheModel);
                                    }
                                }

                                // With no data from the server, the stored model is kept only if
                                // both its path and jsonpath parse to non-empty lists. Its class
                                // list is then cut down to the downloaded ones; for example,
                                // stored classes [3, 5, 8] with a jsonpath entry only for 5 keep
                                // just class 5. Otherwise the stored row is deleted.
                                @Override
                                public void onNoData(ws_ret no_data_response) {
                                    QuestionPackageModel cacheModel = DbUtil.getQuestionPackageService()
                                            .query(ResourceKeys.questionPackageModuleId(courseId, bookId, selectedNodeId));
                                    if (cacheModel == null) {
                                        emitter.onError(new Throwable("暂无数据"));
                                    } else if (!TextUtils.isEmpty(cacheModel.getPath()) &&
                                            !TextUtils.isEmpty(cacheModel.getJsonpath())) {
                                        List<QuestionPackageJsonPathParentModel> jsonpath;
                                        try {
                                            jsonpath = OkHttpTask.getInstance().getmGson().fromJson(cacheModel.getJsonpath(),
                                                    new TypeToken<List<QuestionPackageJsonPathParentModel>>() {
                                                    }.getType());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            jsonpath = new ArrayList<>();
                                        }
                                        QuestionPackageParentModel path;
                                        try {
                                            path = OkHttpTask.getInstance().getmGson().fromJson(cacheModel.getPath(),
                                                    QuestionPackageParentModel.class);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            path = null;
                                        }
                                        if (jsonpath == null || jsonpath.size() == 0) {
                                            DbUtil.getQuestionPackageService().delete(cacheModel);
                                            emitter.onError(new Throwable("暂无数据"));
                                            return;
                                        }
                                        if (path == null || path.getList() == null || path.getList().size() == 0) {
                                            DbUtil.getQuestionPackageService().delete(cacheModel);
                                            emitter.onError(new Throwable("暂无数据"));
                                            return;
                                        }
                                        // Removal shifts the next element into index i, so i is
                                        // stepped back to check that element too.
                                        for (int i = 0; i < path.getList().size(); i++) {
                                            if (!containsQuestionClass(path.getList().get(i).getId(), jsonpath)) {
                                                path.getList().remove(i);
                                                i--;
                                            }
                                        }
                                        cacheModel.setPath(OkHttpTask.getInstance().getmGson().toJson(path));
                                        DbUtil.getQuestionPackageService().saveOrUpdate(cacheModel);
                                        emitter.onSuccess(cacheModel);
                                    } else {
                                        DbUtil.getQuestionPackageService().delete(cacheModel);
                                        emitter.onError(new Throwable("暂无数据"));
                                    }
                                }

                                // An empty server list removes a stored model that has nothing
                                // downloaded. A stored model that has downloads keeps them, but
                                // its path is cleared, so no class rows appear.
                                public void handleQuestionPackage(BaseModel<QuestionPackageParentModel> response) {
                                    if (response.getData().getList() == null ||
                                            response.getData().getList().size() == 0) {
                                        QuestionPackageModel model = DbUtil
                                                .getQuestionPackageService()
                                                .query(ResourceKeys.questionPackageModuleId(courseId, bookId, selectedNodeId));
                                        if (model != null && TextUtils.isEmpty(model.getJsonpath())) {
                                            DbUtil.getQuestionPackageService().delete(model);
                                            emitter.onError(new Throwable("暂无数据"));
                                            return;
                                        } else if (model != null) {
                                            model.setPath("");
                                            DbUtil.getQuestionPackageService().update(model);
                                        }
                                        emitter.onSuccess(model);
                                        return;
                                    }
                                    // Loads the stored model or creates one under the module id.
                                    // The count set here is only what mergeQuestionPackage
                                    // receives when nothing was stored; after the merge it is
                                    // replaced by the merged total.
                                    QuestionPackageModel model = DbUtil.getQuestionPackageService()
                                            .query(ResourceKeys.questionPackageModuleId(courseId, bookId, selectedNodeId));
                                    if (model == null) {
                                        model = new QuestionPackageModel();
                                        model.setModule_id(ResourceKeys.questionPackageModuleId(courseId, bookId, selectedNodeId));
                                    }
                                    model.setTitle(selectedNodeName + "习题包");
                                    model.setCount(response.getData().getList().size());
                                    List<QuestionPackageJsonPathParentModel> jsonpath = null;
                                    QuestionPackageParentModel path = null;
                                    if (!TextUtils.isEmpty(model.getJsonpath())) {
                                        try {
                                            jsonpath = OkHttpTask.getInstance().getmGson().fromJson(model.getJsonpath(),
                                                    new TypeToken<List<QuestionPackageJsonPathParentModel>>() {
                                                    }.getType());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            jsonpath = new ArrayList<>();
                                        }
                                    }

                                    if (!TextUtils.isEmpty(model.getPath())) {
                                        try {
                                            path = OkHttpTask.getInstance().getmGson().fromJson(model.getPath(),
                                                    QuestionPackageParentModel.class);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Result slots are fixed: index 0 is the merged class list
                                    // JSON, 1 is the updated jsonpath JSON, and 2 is the question
                                    // total as text.
                                    String results[] = mergeQuestionPackage(path,
                                            response.getData(), jsonpath, model.getCount());
                                    model.setPath(results[0]);
                                    model.setJsonpath(results[1]);
                                    model.setCount(Integer.valueOf(results[2]));
                                    model.setPlan_id(selectedNodeId);
                                    DbUtil.getQuestionPackageService().saveOrUpdate(model);
                                    emitter.onSuccess(model);
                                }
                            });
                } else {
                    // Offline, only a stored model can be shown; without one the load ends in an
                    // error.
                    LogUtil.logVerbose("net can not available in getQuestionPackage");
                    QuestionPackageModel model = DbUtil.getQuestionPackageService()
                            .query(ResourceKeys.questionPackageModuleId(courseId, bookId, selectedNodeId));
                    if (model == null) {
                        emitter.onError(new Throwable("data is null"));
                    } else {
                        emitter.onSuccess(model);
                    }
                }
            }
        }).compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<QuestionPackageModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(QuestionPackageModel value) {
                        showQuestionPackage(value);
                    }

                    // Parses the stored path back into class rows. Clearing rightLoading here lets
                    // the list draw the package even while the resource load is still running.
                    public void showQuestionPackage(QuestionPackageModel item) {
                        questionPackage = item;
                        QuestionPackageParentModel questionPackageParentModel = OkHttpTask.getInstance().getmGson().fromJson(
                                questionPackage.getPath(), QuestionPackageParentModel.class);
                        questionPackageClasses.clear();
                        if (questionPackageParentModel != null && questionPackageParentModel.getList() != null) {
                            questionPackageClasses.addAll(questionPackageParentModel.getList());
                        }
                        questionPackageReady = true;
                        rightLoading = false;
                        refreshRightAdapter();
                    }

                    // Failure still marks the package as ready and clears rightLoading, so the
                    // resource rows can be drawn without a package header.
                    @Override
                    public void onError(Throwable e) {
                        if (questionPackage == null) {

                        }
                        questionPackageReady = true;
                        rightLoading = false;
                        questionPackageClasses.clear();
                        refreshRightAdapter();
                        LogUtil.logInfo("ketang index fragment getQuestionPackage error:" + e.getMessage());
                    }
                });
    }

    /**
     * Linear search of the downloaded class entries by id.
     */
    private boolean containsQuestionClass(int id, List<QuestionPackageJsonPathParentModel> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Merges the stored classes with the server's. A class with a changed uuid_hash takes the new
     * hash, count and id and loses its download, which also removes its entry from jsonPaths, a
     * list this method changes. A class with an unchanged hash keeps its download flag. A class
     * missing from the server is kept, marked deleted, only if it was downloaded. New ids are
     * appended. For example, stored A(id 1, downloaded) and B(id 2), with server A(id 1, new hash,
     * 4) and C(id 3, 2), give A not downloaded plus C, total 6.
     */
    private String[] mergeQuestionPackage(QuestionPackageParentModel oldModel,
                                          QuestionPackageParentModel newModel,
                                          List<QuestionPackageJsonPathParentModel> jsonPaths, int count) {
        QuestionPackageParentModel modelResult = new QuestionPackageParentModel();
        List<QuestionPackageClassNetModel> classes = new ArrayList<>();
        modelResult.setList(classes);
        // Nothing stored yet: the server list is returned as it is, with the caller's count and
        // jsonpath.
        if (oldModel == null) {
            return new String[]{OkHttpTask.getInstance().getmGson().toJson(newModel),
                    OkHttpTask.getInstance().getmGson().toJson(jsonPaths), String.valueOf(count)};
        }

        for (int i = 0; i < oldModel.getList().size(); i++) {
            QuestionPackageClassNetModel oldClass = new QuestionPackageClassNetModel();
            oldClass.setUuid_hash(oldModel.getList().get(i).getUuid_hash());
            oldClass.setId(oldModel.getList().get(i).getId());
            oldClass.setDeleted(false);
            oldClass.setCount(oldModel.getList().get(i).getCount());
            oldClass.setDownloaded(false);
            oldClass.setTitle(oldModel.getList().get(i).getTitle());
            int index = indexOfPackageClass(oldModel.getList().get(i), newModel);
            if (index > -1) {
                oldClass.setTitle(newModel.getList().get(index).getTitle());
                if (!oldModel.getList().get(i).getUuid_hash().equals(newModel.getList().get(index).getUuid_hash())) {
                    // uuid not match
                    oldClass.setUuid_hash(newModel.getList().get(index).getUuid_hash());
                    oldClass.setCount(newModel.getList().get(index).getCount());
                    oldClass.setId(newModel.getList().get(index).getId());
                    oldClass.setDeleted(false);
                    removeDownloadedClass(oldModel.getList().get(i).getId(), jsonPaths);
                } else {
                    if (hasDownloadedClass(oldModel.getList().get(i).getId(), jsonPaths)) {
                        // already downloaded
                        oldClass.setDownloaded(true);
                    }
                }
                classes.add(oldClass);
            } else {
                // index id not exist in new list
                oldClass.setDeleted(true);
                if (hasDownloadedClass(oldModel.getList().get(i).getId(), jsonPaths)) {
                    // already downloaded
                    oldClass.setDownloaded(true);
                    classes.add(oldClass);
                }
            }
        }

        // The classes list already holds every id matched above, so only ids new to this response
        // are appended. They start not downloaded and not deleted.
        if (newModel.getList().size() != 0) {
            // has new class
            for (int i = 0; i < newModel.getList().size(); i++) {
                if (!containsPackageClass(newModel.getList().get(i).getId(), classes)) {
                    QuestionPackageClassNetModel item = new QuestionPackageClassNetModel();
                    item.setUuid_hash(newModel.getList().get(i).getUuid_hash());
                    item.setId(newModel.getList().get(i).getId());
                    item.setDeleted(false);
                    item.setCount(newModel.getList().get(i).getCount());
                    item.setTitle(newModel.getList().get(i).getTitle());
                    classes.add(item);
                }
            }
        }
        // The total is recounted from the merged rows, so kept deleted classes still add their
        // counts.
        int modelCount = 0;
        for (int i = 0; i < classes.size(); i++) {
            modelCount += classes.get(i).getCount();
        }
        return new String[]{OkHttpTask.getInstance().getmGson().toJson(modelResult),
                OkHttpTask.getInstance().getmGson().toJson(jsonPaths), modelCount + ""};
    }

    /**
     * Returns false for a null or empty list.
     */
    private boolean hasDownloadedClass(int id, List<QuestionPackageJsonPathParentModel> jsonPaths) {
        if (jsonPaths != null && jsonPaths.size() != 0) {
            for (int i = 0; i < jsonPaths.size(); i++) {
                if (jsonPaths.get(i).getId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean containsPackageClass(int id, List<QuestionPackageClassNetModel> classes) {
        if (classes != null && classes.size() != 0) {
            for (int i = 0; i < classes.size(); i++) {
                if (classes.get(i).getId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Position of the class with the same id in the server list, or -1 when the server no longer
     * has it.
     */
    private int indexOfPackageClass(QuestionPackageClassNetModel oldModel,
                                    QuestionPackageParentModel newModel) {
        for (int i = 0; i < newModel.getList().size(); i++) {
            if (newModel.getList().get(i).getId() == oldModel.getId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes only the first entry with the id; the method returns right after the removal.
     */
    private void removeDownloadedClass(int id, List<QuestionPackageJsonPathParentModel> jsonPaths) {
        if (jsonPaths != null && jsonPaths.size() != 0) {
            for (int i = 0; i < jsonPaths.size(); i++) {
                if (jsonPaths.get(i).getId() == id) {
                    jsonPaths.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Starts the question package load and the resource load together. showDialog is true for node
     * clicks: it clears the old resources and brings up the activity's waiting dialog, which only
     * the resource observer dismisses. The resource list comes from ResourceSyncHelper, which
     * merges a network result into local data or, on an HTTP error, returns only local data.
     */
    private void loadResources(final boolean showDialog) {
        downloadProgress.clear();
        if (showDialog) {
            navActivity.showWaitingDialog();
            resources.clear();
        }
        loadQuestionPackage();
        rightRecycler.setViewState(MultiRecyclerView.ViewState.LOADING);
        Single.create(new SingleOnSubscribe<ResourceListModel>() {
            @Override
            public void subscribe(final SingleEmitter<ResourceListModel> emitter) throws InterruptedException {
                // Same one-second wait as loadQuestionPackage before the resource flag drops.
                Thread.sleep(1000);
                resourceReady = false;
                if (Utils.hasNetworkAccess()) {
                    HttpRequestFactory.createRawRequest(getActivity(), "teaching/resource/list_new")
                            .addHeader("k12av", "1.1")
                            .addParams("course_standard_id", selectedNodeId + "")
                            .build().execute(new NormalCallBack<BaseModel<ResourceListModel>>() {

                        @Override
                        public void onSuccess(BaseModel<ResourceListModel> response) {
                            handleResources(response);
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                        }

                        // Failures and missing network are not errors here. They are marked with
                        // httpError so that the next step reads only local records; a no-data
                        // reply is passed on as an empty, non-error model.
                        @Override
                        public void onFail(ws_ret fail_response) {
                            emitter.onSuccess(new ResourceListModel().setHttpError(true));
                        }

                        @Override
                        public void onNoData(ws_ret no_data_response) {
                            emitter.onSuccess(new ResourceListModel());
                        }

                        public void handleResources(BaseModel<ResourceListModel> response) {
                            emitter.onSuccess(response.getData());
                        }
                    });
                } else {
                    LogUtil.logVerbose("net can not available in getRightData");
                    emitter.onSuccess(new ResourceListModel().setHttpError(true));
                }
            }
        }).flatMap(new Function<ResourceListModel, SingleSource<List<ResourceModel>>>() {
            @Override
            public SingleSource<List<ResourceModel>> apply(final ResourceListModel model) {
                return Single.create(new SingleOnSubscribe<List<ResourceModel>>() {
                    @Override
                    public void subscribe(SingleEmitter<List<ResourceModel>> emitter) throws Exception {
                        // courseId must be numeric here, because Integer.valueOf throws otherwise
                        // and the Single would end in onError.
                        ResourceSyncHelper syncHelper = new ResourceSyncHelper(Integer.valueOf(courseId),
                                bookId, selectedNodeId);
                        List<ResourceModel> results;
                        if (model.isHttpError()) {
                            results = syncHelper.getResources();
                        } else {
                            results = syncHelper.syncResources(model);
                        }
                        // An empty merged list is treated as an error, so showResources never runs
                        // with nothing to show.
                        if (results == null || results.size() == 0) {
                            emitter.onError(new Throwable("暂无数据"));
                        } else {
                            emitter.onSuccess(results);
                        }
                    }
                });
            }
        }).compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<ResourceModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<ResourceModel> value) {
                        showResources(value);
                    }

                    // Replaces the whole resource list and marks both loading flags done before
                    // redrawing.
                    public void showResources(List<ResourceModel> list) {
                        if (showDialog) {
                            navActivity.dismissProgressDialog();
                        }
                        resources.clear();
                        resources.addAll(list);
                        resourceReady = true;
                        rightLoading = false;
                        refreshRightAdapter();
                    }

                    // The dialog and flags are only reset when this load showed the dialog; a load
                    // without the dialog leaves them as they were.
                    @Override
                    public void onError(Throwable e) {
                        if (null != resources && resources.size() == 0) {

                        }
                        LogUtil.logVerbose("ketang index fragment getRightData error:" + e.toString());
                        if (showDialog) {
                            navActivity.dismissProgressDialog();
                            rightLoading = false;
                            resourceReady = true;
                            refreshRightAdapter();
                        }
                    }
                });
    }

    /**
     * Skips redraws while a node load is still pending and neither loader has finished. Otherwise
     * it builds the adapter once and later only notifies it. Rows run in this order: package
     * header at 0, then the classes if expanded, then resources. For example, a package with 3
     * expanded classes and 4 resources gives 8 rows, and row 5 is resource 1.
     */
    private void refreshRightAdapter() {
        if (rightLoading || (!questionPackageReady && !resourceReady)) {
            return;
        }
        if (null != rightAdapter) {
            rightAdapter.notifyDataSetChanged();
        } else {
            rightAdapter = new BaseAdapter() {
                @Override
                public void onBindItem(BaseViewHolder helper, final int position) {
                    CProgressButton cProgressButton = (CProgressButton) helper.findView(R.id.item_resource_right3);
                    ImageView iconImageView = (ImageView) helper.findView(R.id.item_resource_icon);
                    IconTextView arrowTextView = (IconTextView) helper.findView(R.id.item_resource_right_arrow);
                    // The header row shows the package title, the question total computed from the
                    // loaded classes, and an arrow that expands or collapses the class rows.
                    if (questionPackage != null && position == 0) {
                        // bind question package
                        helper.setText(R.id.item_resource_title, questionPackage.getTitle())
                                .setVisibility(R.id.item_resource_deleted, View.GONE)
                                .setText(R.id.item_resource_size, totalQuestionCount() + "题");
                        iconImageView.setImageResource(R.mipmap.icon_question_package);
                        cProgressButton.setVisibility(View.GONE);
                        arrowTextView.setVisibility(View.VISIBLE);
                        if (questionPackageExpanded) {
                            arrowTextView.setText(getString(R.string.icon_up));
                        } else {
                            arrowTextView.setText(getString(R.string.icon_down));
                        }
                        arrowTextView.setClickable(true);
                        // Expanding or collapsing changes the item count, so the whole list is
                        // redrawn instead of a single row.
                        arrowTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                questionPackageExpanded = !questionPackageExpanded;
                                refreshRightAdapter();
                            }
                        });
                    } else if (questionPackageClasses != null && position > 0 &&
                            position < (questionPackageExpanded ? questionPackageClasses.size() + 1 : 1)) {
                        arrowTextView.setVisibility(View.GONE);
                        cProgressButton.setVisibility(View.VISIBLE);
                        helper.setText(R.id.item_resource_title, questionPackageClasses.get(position - 1).getTitle())
                                .setVisibility(R.id.item_resource_deleted, View.GONE)
                                .setText(R.id.item_resource_size, questionPackageClasses.get(position - 1).getCount() + "题");
                        iconImageView.setImageResource(R.mipmap.icon_question_package);
                        if (!questionPackageClasses.get(position - 1).isDownloaded()) {
                            cProgressButton.setState(0, false);
                        } else {
                            cProgressButton.setState(5, false);
                        }
                        cProgressButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toggleQuestionClass(questionPackageClasses.get(position - 1));
                            }
                        });
                    } else {
                        arrowTextView.setVisibility(View.GONE);
                        // Maps the row to a resource index by subtracting the header and any
                        // expanded class rows; for example, row 6 with a header and 3 expanded
                        // classes gives resource 2.
                        final int resourcePosition = position - (questionPackage != null ? 1 : 0) -
                                (questionPackageExpanded ? questionPackageClasses.size() : 0);
                        cProgressButton.setVisibility(View.VISIBLE);
                        TextView titleTextView = (TextView) helper.findView(R.id.item_resource_title);
                        // Keeps the title to one line with an ellipsis, because the row is reused
                        // for long resource titles.
                        titleTextView.setLines(1);
                        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
                        titleTextView.setText(resources.get(resourcePosition).getTitle());

                        // remote_deleted == 1 shows the deleted marker. The size field must parse
                        // as a long before it is formatted.
                        helper.setVisibility(R.id.item_resource_deleted, resources.get(resourcePosition).getRemote_deleted() == 1 ? View.VISIBLE : View.GONE)
                                .setText(R.id.item_resource_size, Formatter.formatFileSize(getActivity(), Long.valueOf(resources.get(resourcePosition).getSize())));
                        iconImageView.setImageResource(Utils.getFileIconRes(resources.get(resourcePosition).getType()));

                        // For resources marked deleted on the server, the button removes the local
                        // copy and the record instead of downloading.
                        if (resources.get(resourcePosition).getRemote_deleted() == 1) {
                            cProgressButton.setState(5, false);
                            cProgressButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteResource(resourcePosition);
                                }
                            });
                        } else {
                            // Progress that is still being reported takes priority over stored
                            // state. Without it, a saved local path, then the downloading flag,
                            // then neither, pick the button state in that order.
                            if (downloadProgress.get(buildCacheKey(resources.get(resourcePosition).getUuid())) != null) {
                                cProgressButton.setProgress(downloadProgress
                                        .get(buildCacheKey(resources.get(resourcePosition).getUuid())).intValue());
                            } else {
                                if (!TextUtils.isEmpty(resources.get(resourcePosition).getPath())) {
                                    cProgressButton.setState(5, false);
                                } else if (resources.get(resourcePosition).getDownloading() == 1) {
                                    cProgressButton.setState(1, false);
                                } else {
                                    cProgressButton.setState(0, false);
                                }
                            }
                            cProgressButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    downloadResource(position, resources.get(resourcePosition), selectedNodeId);
                                }
                            });
                        }

                    }
                }

                @Override
                public int getViewType(int position) {
                    return R.layout.item_resource_layout;
                }

                @Override
                public boolean isClickEnabled() {
                    return true;
                }

                // With a package present, rows after the class rows open resources, class rows
                // open the preview when downloaded, and row 0 does nothing. For example, with 3
                // expanded classes, row 4 opens resource 0; when collapsed, row 1 opens resource
                // 0. Without a package, the row number is the resource index.
                @Override
                public void onItemClick(View v, int position) {
                    if (questionPackage != null) {
                        if (position > (questionPackageExpanded ? questionPackageClasses.size() : 0)) {
                            openResource(position - (questionPackageExpanded ? questionPackageClasses.size() : 0) - 1);
                        } else if (position - 1 >= 0) {
                            if (questionPackageClasses.get(position - 1).isDownloaded()) {
                                QPreviewActivity_.intentBuilder(KeTangIndexFragment.this)
                                        .extra("title", questionPackageClasses.get(position - 1).getTitle())
                                        .extra("mBottomId", bookId)
                                        .extra("course_id", courseId)
                                        .extra("id", questionPackageClasses.get(position - 1).getId())
                                        .extra("course_standard_id", selectedNodeId)
                                        .start();
                            } else {
                                showToast("请先下载习题包");
                            }
                        }
                    } else {
                        openResource(position);
                    }
                }

                // Must agree with the offsets used in onBindItem and onItemClick; collapsed
                // classes add nothing.
                @Override
                public int getItemCount() {
                    return resources.size() + (questionPackage == null ? 0 : 1) +
                            (questionPackageExpanded ? questionPackageClasses.size() : 0);
                }
            };
            rightRecycler.setLoadMoreEnabled(false);
            rightLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            rightRecycler.setup(rightLayoutManager, rightAdapter, true);
            ((SimpleItemAnimator) rightRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        rightRecycler.setViewState(MultiRecyclerView.ViewState.CONTENT);

    }

    /**
     * Sums the counts of the currently loaded classes, giving "0" when there are none, so the
     * header follows merges and pruning rather than the stored model count.
     */
    private String totalQuestionCount() {
        String count;
        if (questionPackageClasses.size() == 0) {
            count = "0";
        } else {
            int total = 0;
            for (int i = 0; i < questionPackageClasses.size(); i++) {
                total += questionPackageClasses.get(i).getCount();
            }
            count = String.valueOf(total);
        }
        return count;
    }

    /**
     * Type 5 opens its url in the photo pager as a single page. Types 6 and 7 open their url in
     * the video screen. Every other type needs a downloaded local path before openFile can run.
     */
    private void openResource(int position) {
        ResourceModel resourceModel = resources.get(position);
        if (resourceModel.getType() == 5) {
            ArrayList<String> photoList = new ArrayList<>();
            photoList.add(resourceModel.getUrl());
            PhotoPagerActivity_.intentBuilder(this)
                    .extra("files", photoList)
                    .extra("position", 0)
                    .start();
        } else if (resourceModel.getType() == 7 || resourceModel.getType() == 6) {
            VideoActivity_.intentBuilder(this)
                    .extra("url", resourceModel.getUrl())
                    .extra("title", resourceModel.getTitle())
                    .extra("type", resourceModel.getType())
                    .start();
        } else {
            if (TextUtils.isEmpty(resourceModel.getPath())) {
                showToast("文件未下载，无法预览");
            } else {
                openFile(resourceModel.getPath(), resourceModel.getType());
            }
        }
    }

    /**
     * Only types 1 to 4 are passed to FileOpener; any other type shows a toast.
     */
    private void openFile(String filePath, Integer type) {
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
                FileOpener.open(getActivity(), new File(filePath));
                break;
            default:
                showToast("不支持该类型文件预览");
        }
    }

    /**
     * Clears the local file and its unzip directory on an io thread. Then, on the main thread, it
     * removes the database record and the list entry whether or not the file removal succeeded.
     * The position is the resource index captured when the row was bound.
     */
    private void deleteResource(final int position) {
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) throws Exception {
                try {
                    AppFileManager.getInstance().clearPath(resources.get(position).getPath());
                    AppFileManager.getInstance().clearPath(resources.get(position).getUnzippath());
                    emitter.onSuccess("1");
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String value) {
                        showDeleted(value);
                    }

                    public void showDeleted(String result) {
                        ResourceManager.getInstance().delete(resources.get(position));
                        resources.remove(position);
                        refreshRightAdapter();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ResourceManager.getInstance().delete(resources.get(position));
                        resources.remove(position);
                        refreshRightAdapter();
                    }
                });
    }

    /**
     * Works as a toggle. A resource with a local path has the file cleared and the path reset, and
     * no download starts. A resource without one is downloaded through DatabaseManager, with the
     * cache key passed as the url key that the StatCallback methods use. A positive progress entry
     * means a download is already running, so a repeat click is ignored.
     */
    private void downloadResource(int position, ResourceModel resourceModel, int nodeId) {
        if (resourceModel == null) {
            LogUtil.logInfo("resourceModel = null ");
            return;
        }
        String url = resourceModel.getUrl();
        if (downloadProgress.get(buildCacheKey(resourceModel.getUuid())) != null &&
                downloadProgress.get(buildCacheKey(resourceModel.getUuid())) > 0) {
            return;
        }

        if (!TextUtils.isEmpty(resourceModel.getPath())) {
            AppFileManager.getInstance().clearPath(resourceModel.getPath());
            resourceModel.setPath("");
            DbUtil.getResourceService().saveOrUpdate(resourceModel);
            downloadProgress.remove(buildCacheKey(resourceModel.getUuid()));
            notifyResourceChanged(buildCacheKey(resourceModel.getUuid()), true);
        } else {
            if (Utils.hasNetworkAccess()) {
                // Stores downloading as 0 so that, until progress arrives, the row binds from
                // downloadProgress rather than the stored flag.
                resourceModel.setDownloading(0);
                DbUtil.getResourceService().saveOrUpdate(resourceModel);
                String savePath = AppFileManager.getInstance().getFileDir(getActivity().getApplicationContext()).toString()
                        + "/" + resourceDirectory(nodeId) + "/";
                // The file name is the last url segment; for example, ".../a/b/c.pdf" gives
                // "c.pdf".
                String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                LogUtil.logVerbose("download resource: " + url + " fileName:" + savePath + fileName);
                // Progress 1 marks the download as started before any callback arrives. The row
                // shows progress at once, and a second click is blocked by the check above.
                downloadProgress.put(buildCacheKey(resourceModel.getUuid()), 1);
                notifyResourceChanged(buildCacheKey(resourceModel.getUuid()), true);
                DatabaseManager.getInstance(getActivity()).download(url, buildCacheKey(resourceModel.getUuid()), savePath, fileName);
            } else {
                showToast("网络连接失败");
            }
        }
    }

    /**
     * Plain concatenation; for example, uuid "ab", course "12" and node 7 give "ab127". Because it
     * uses the current selectedNodeId, a callback for a download started under another node
     * matches no row after the node changes.
     */
    public String buildCacheKey(String uuid) {
        return uuid + courseId + selectedNodeId;
    }

    /**
     * Joins the course id, the selected node id and the given node id; downloadResource passes
     * selectedNodeId, so for course "12" and node 7 the directory is "1277".
     */
    private String resourceDirectory(int nodeId) {
        return courseId + String.valueOf(selectedNodeId) + String.valueOf(nodeId);
    }

    /**
     * Finds the row for a key and redraws only that row on the main thread. The package url maps
     * to row 0. Resources are offset by the header and any expanded classes, and when several
     * resources match, the last one wins. Unforced calls made less than a second after the last
     * refresh are dropped.
     */
    private void notifyResourceChanged(String uuid, boolean force) {
        // unforced refreshes are throttled to one per second
        if (!force && System.currentTimeMillis() - lastNotifyTime < 1000) {
            return;
        }
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        int index = -1;
        if (questionPackage != null) {
            if (uuid.equals(questionPackage.getUrl())) {
                index = 0;
            } else {
                for (int i = 0; i < resources.size(); i++) {
                    if (buildCacheKey(resources.get(i).getUuid()).equals(uuid)) {
                        index = i + 1 + (questionPackageExpanded ? questionPackageClasses.size() : 0);
                        Log.i("KeTangIndexFragment", "notifyRightAdapter: " + resources.get(i).getPath());
                    }
                }
            }
        } else {
            for (int i = 0; i < resources.size(); i++) {
                if (buildCacheKey(resources.get(i).getUuid()).equals(uuid)) {
                    index = i;
                    Log.i("KeTangIndexFragment", "notifyRightAdapter: " + resources.get(i).getPath());
                }
            }
        }
        Log.i("KeTangIndexFragment", "notifyRightAdapter: " + index);
        if (index > -1) {
            // The throttle time is only updated when a row is actually found, so calls with
            // unmatched keys do not delay later ones.
            lastNotifyTime = System.currentTimeMillis();
            final int position = index;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (rightLayoutManager != null && rightAdapter != null) {
                        rightAdapter.notifyItemChanged(position);
                    }
                }
            });
        }
    }

    /**
     * A class that is not downloaded is fetched into the questions directory under the package's
     * module id, which requires network. A downloaded class has its jsonpath entries removed and
     * its flag cleared. Both JSON fields are then written back and the list is redrawn half a
     * second later.
     */
    private void toggleQuestionClass(QuestionPackageClassNetModel model) {
        if (questionPackage == null) {
            LogUtil.logInfo("mQuestionPackageModel = null ");
            return;
        }
        if (!model.isDownloaded()) {
            if (Utils.hasNetworkAccess()) {
                String savePath = AppFileManager.getInstance().getQuestionsDir(getActivity().getApplicationContext()).toString()
                        + "/" + questionPackage.getModule_id() + "/";
                downloadQuestionPackage(savePath, model);
            } else {
                showToast("网络连接失败");
            }
        } else {
            List<QuestionPackageJsonPathParentModel> jsonpath = parseJsonPath(questionPackage.getJsonpath());
            if (jsonpath != null) {
                for (int i = 0; i < jsonpath.size(); i++) {
                    if (jsonpath.get(i).getId() == model.getId()) {
                        jsonpath.remove(i);
                    }
                }
            }
            model.setDownloaded(false);
            questionPackage.setJsonpath(OkHttpTask.getInstance().getmGson().toJson(jsonpath));
            String result = serializeQuestionPackage();
            questionPackage.setPath(result);
            DbUtil.getQuestionPackageService().saveOrUpdate(questionPackage);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshRightAdapter();
                }
            }, 500);
        }
    }

    /**
     * Serializes the live questionPackageClasses list, so any downloaded flag just changed on one
     * of its entries is saved with it.
     */
    private String serializeQuestionPackage() {
        QuestionPackageParentModel questionPackageParentModel = new QuestionPackageParentModel();
        questionPackageParentModel.setList(questionPackageClasses);
        return OkHttpTask.getInstance().getmGson().toJson(questionPackageParentModel);
    }

    /**
     * Gson returns null for null JSON; callers that add or remove entries check for that.
     */
    private List<QuestionPackageJsonPathParentModel> parseJsonPath(String json) {
        return OkHttpTask.getInstance().getmGson().fromJson(json,
                new TypeToken<List<QuestionPackageJsonPathParentModel>>() {
                }.getType());
    }

    /**
     * Runs in two stages. First it fetches the question details for one class and turns each item
     * into a jsonpath entry with a local file key, collecting the remote urls. Then
     * onQuestionPackageFiles downloads those urls and records the class as downloaded. The
     * progress dialog stays up from here until either stage fails or the last file completes.
     */
    private void downloadQuestionPackage(final String savePath, final QuestionPackageClassNetModel classModel) {
        showProgress(null, "下载中...");
        final Set<String> downloadedUrl = new HashSet<>();
        Flowable.create(new FlowableOnSubscribe<QuestionPackageClassNetModel>() {
            @Override
            public void subscribe(FlowableEmitter<QuestionPackageClassNetModel> emitter) throws Exception {
                if (classModel != null) {
                    emitter.onNext(classModel);
                    emitter.onComplete();
                } else {
                    emitter.onError(new Throwable("data is null"));
                }
            }
        }, BackpressureStrategy.BUFFER)
                .flatMap(new Function<QuestionPackageClassNetModel, Publisher<QuestionPackageJsonPathParentModel>>() {
                    @Override
                    public Publisher<QuestionPackageJsonPathParentModel> apply(final QuestionPackageClassNetModel model) {
                        return Flowable.create(new FlowableOnSubscribe<QuestionPackageJsonPathParentModel>() {
                            @Override
                            public void subscribe(final FlowableEmitter<QuestionPackageJsonPathParentModel> emitter) throws Exception {
                                HttpRequestFactory.createRawRequest(getActivity(), "teaching/resource/question_period_details_new")
                                        .addHeader("k12av", "1.1")
                                        .addParams("course_standard_id", String.valueOf(selectedNodeId))
                                        .addParams("question_period_id", String.valueOf(model.getId()))
                                        .focusCallBack(true)
                                        .execute(new NormalCallBack<BaseModel<QuestionPackageDetailParentModel>>() {
                                            @Override
                                            public void onSuccess(BaseModel<QuestionPackageDetailParentModel> response) {
                                                handleDetails(response);
                                            }

                                            @Override
                                            public void onFail(ws_ret fail_response) {
                                                emitter.onError(new Throwable(fail_response.getMsg()));
                                            }

                                            @Override
                                            public void onNoData(ws_ret no_data_response) {
                                                emitter.onError(new Throwable("该课时暂无数据"));
                                            }

                                            public void handleDetails(BaseModel<QuestionPackageDetailParentModel> response) {
                                                QuestionPackageJsonPathParentModel questionPackageJsonPathParentModel
                                                        = new QuestionPackageJsonPathParentModel();
                                                questionPackageJsonPathParentModel.setId(model.getId());
                                                questionPackageJsonPathParentModel.setTitle(model.getTitle());
                                                List<QuestionPackageJsonPathModel> pathModels = new ArrayList<>();
                                                // Any item without a key stops the whole class with
                                                // an error, because its file cannot be downloaded
                                                // yet. The local key is the save directory plus the
                                                // last url segment, and the full url is the file
                                                // base address plus the key.
                                                for (int i = 0; i < response.getData().getList().size(); i++) {
                                                    QuestionPackageJsonPathModel questionPackageJsonPathModel
                                                            = new QuestionPackageJsonPathModel();
                                                    String url = response.getData().getList().get(i).getKey();
                                                    if (TextUtils.isEmpty(url)) {
                                                        emitter.onError(new Throwable("数据正在处理中，请稍后下载"));
                                                        return;
                                                    }
                                                    int type = response.getData().getList().get(i).getSource_id();
                                                    String fullUrl = HttpRequestFactory.getFileUrl(getActivity()) + url;
                                                    questionPackageJsonPathModel.setUuid(response.getData().getList().get(i).getUuid());
                                                    questionPackageJsonPathModel.setKey(savePath + url.substring(url.lastIndexOf("/") + 1, url.length()));
                                                    questionPackageJsonPathModel.setSource_id(type);
                                                    pathModels.add(questionPackageJsonPathModel);
                                                    // A set, so a file shared by several questions is
                                                    // downloaded only once.
                                                    downloadedUrl.add(fullUrl);
                                                }
                                                questionPackageJsonPathParentModel.setLists(pathModels);
                                                emitter.onNext(questionPackageJsonPathParentModel);
                                                emitter.onComplete();
                                            }
                                        });
                            }
                        }, BackpressureStrategy.BUFFER);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FlowableSubscriber<QuestionPackageJsonPathParentModel>() {
                    // Only one jsonpath model is expected, so a single request is enough and the
                    // last value received is held for onComplete.
                    Subscription s;
                    QuestionPackageJsonPathParentModel mJsonPath = null;

                    @Override
                    public void onSubscribe(Subscription s) {
                        this.s = s;
                        this.s.request(1);
                    }

                    @Override
                    public void onNext(QuestionPackageJsonPathParentModel value) {
                        onPathLoaded(value);
                    }

                    public void onPathLoaded(QuestionPackageJsonPathParentModel value) {
                        mJsonPath = value;
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(e.getMessage());
                        dismissProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        // Passes the questionPackage field as it is at completion time, not the
                        // one current when the download started.
                        onQuestionPackageFiles(downloadedUrl, savePath, questionPackage, classModel, mJsonPath);
                    }
                });
    }

    /**
     * Downloads every collected url into the save directory. Any single failure ends with a toast
     * and leaves the class marked as not downloaded. Only after every file has arrived is the
     * class's jsonpath entry appended and the model saved.
     */
    private void onQuestionPackageFiles(final Set<String> sets, final String savePath, final QuestionPackageModel questionPackageModel,
                                        final QuestionPackageClassNetModel model, final QuestionPackageJsonPathParentModel parentModel) {
        if (sets == null || sets.size() == 0) {
            showToast("暂无习题包下载");
            dismissProgressDialog();
            return;
        }
        String[] strings = new String[sets.size()];
        sets.toArray(strings);
        // flatMap subscribes to the inner downloads itself. The subscriber's request of one name
        // at a time only paces delivery, and onComplete comes after all inner downloads have
        // completed.
        Flowable.fromArray(strings)
                .flatMap(new Function<String, Publisher<String>>() {
                    @Override
                    public Publisher<String> apply(final String s) {
                        return Flowable.create(new FlowableOnSubscribe<String>() {
                            @Override
                            public void subscribe(final FlowableEmitter<String> emitter) throws Exception {
                                final String fileName = s.substring(s.lastIndexOf("/") + 1, s.length());
                                new OkHttpRequest.Builder()
                                        .url(s)
                                        .path(savePath)
                                        .fileName(fileName)
                                        .downLoad(new NormalCallBack<Object>() {
                                            @Override
                                            public void onProgress(long progress) {
                                            }

                                            @Override
                                            public void onFail(ws_ret fail_response) {
                                                emitter.onError(new Exception(fail_response.getMsg()));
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
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FlowableSubscriber<String>() {
                    Subscription s;

                    @Override
                    public void onSubscribe(Subscription s) {
                        this.s = s;
                        this.s.request(1);
                    }

                    @Override
                    public void onNext(String value) {
                        onFileDone(value);
                    }

                    public void onFileDone(String value) {
                        s.request(1);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(e.getMessage());
                        dismissProgressDialog();
                    }

                    // The class model passed in is one of the questionPackageClasses entries, so
                    // flagging it and serializing the list persists the download.
                    @Override
                    public void onComplete() {
                        dismissProgressDialog();
                        List<QuestionPackageJsonPathParentModel> paths = parseJsonPath(questionPackageModel.getJsonpath());
                        if (paths == null) {
                            paths = new ArrayList<>();
                        }
                        paths.add(parentModel);
                        model.setDownloaded(true);
                        questionPackageModel.setJsonpath(OkHttpTask.getInstance().getmGson().toJson(paths));
                        String result = serializeQuestionPackage();
                        questionPackageModel.setPath(result);
                        DbUtil.getQuestionPackageService().saveOrUpdate(questionPackageModel);
                        refreshRightAdapter();
                    }
                });
    }

    @Override
    protected void lazyLoad() {
    }

    /**
     * Gives the activity an exit check. The check always saves the selected book first. It emits
     * false when no tree adapter exists yet and true once the expanded nodes are saved; a failed
     * save is passed on as an error.
     */
    public void bindNavigation() {
        ((LeftNavigationActivity) getActivity()).setExitChecker(new LeftNavigationActivity.ExitChecker() {
            @Override
            public Single<Boolean> canExit() {
                return Single.create(new SingleOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(final SingleEmitter<Boolean> emitter) throws Exception {
                        saveSelectedBook();
                        if (leftAdapter == null) {
                            emitter.onSuccess(false);
                        } else {
                            leftAdapter.saveExpandedNodes().subscribe(new SingleObserver<Boolean>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onSuccess(Boolean value) {
                                    onSaved(value);
                                }

                                public void onSaved(Boolean saved) {
                                    emitter.onSuccess(true);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    emitter.onError(e);
                                }
                            });
                        }
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        });

    }

    /**
     * Writes bookId into the book-list cache row's extra, which findSelectedBookIndex reads on the
     * next start. Nothing is written if the book list was never cached.
     */
    private void saveSelectedBook() {
        try {
            HttpCacheModel cacheModel = DbUtil.getHttpCacheService().query(cacheKey);
            if (cacheModel != null) {
                cacheModel.setExtra(bookId + "");
                DbUtil.getHttpCacheService().saveOrUpdate(cacheModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Failure callback. The url argument is the key given to DatabaseManager.download, so for
     * resources it is a buildCacheKey value. Its progress entry is removed and the row is forced
     * to redraw so that the button shows its stored state again.
     */
    @Override
    public void reportMessage(String url, String fileName) {
        LogUtil.logVerbose("down load fail url:" + url + " :" + fileName);
        if (resources.size() != 0 || questionPackage != null) {
            if (questionPackage != null && url.equals(questionPackage.getUrl())) {
                downloadProgress.remove(questionPackage.getUrl());
                notifyResourceChanged(questionPackage.getUrl(), true);
                showToast("下载失败,请重试");
            } else if (resources.size() != 0) {
                resetFailedResource(url);
            }
        }
    }

    /**
     * Handles only the first resource whose cache key matches, then stops.
     */
    private void resetFailedResource(String url) {
        for (ResourceModel resourceModel : resources) {
            if (url.equals(buildCacheKey(resourceModel.getUuid()))) {
                showToast("下载失败,请重试");
                downloadProgress.remove(url);
                notifyResourceChanged(url, true);
                break;
            }
        }
    }

    /**
     * Progress callback. For resources it goes through recordProgress, which does an unforced,
     * throttled redraw, while package progress always redraws.
     */
    @Override
    public void reportCode(String url, int code) {
        if (resources.size() != 0 || questionPackage != null) {
            if (questionPackage != null && url.equals(questionPackage.getUrl())) {
                downloadProgress.put(questionPackage.getUrl(), code);
                notifyResourceChanged(questionPackage.getUrl(), true);
            } else if (resources.size() != 0) {
                recordProgress(url, code);
            }
        }
    }

    /**
     * Stores the code even when the redraw is throttled, so the next bind of the row still shows
     * the latest value.
     */
    private void recordProgress(String url, int code) {
        LogUtil.logVerbose(url + ":" + code);
        downloadProgress.put(url, code);
        notifyResourceChanged(url, false);
    }

    /**
     * Success callback. It records the downloaded file's full path and removes the progress entry,
     * so the row falls back to its downloaded state.
     */
    @Override
    public void reportDetail(String url, String path, String fileName) {
        LogUtil.logVerbose("down load success url:" + url);
        if (resources.size() != 0 || questionPackage != null) {
            if (questionPackage != null && url.equals(questionPackage.getUrl())) {
                questionPackage.setPath(path + fileName);
                DbUtil.getQuestionPackageService().saveOrUpdate(questionPackage);
                downloadProgress.remove(questionPackage.getUrl());
                notifyResourceChanged(questionPackage.getUrl(), true);
            } else if (resources.size() != 0) {
                updateResourcePath(url, path, fileName);
            }
        }
    }

    /**
     * Saves the path on the matched record and copies it to any other list entries with the same
     * uuid, so duplicate rows also show the download. The forced notify then redraws the matched
     * row.
     */
    private void updateResourcePath(String url, String path, String fileName) {
        for (ResourceModel resourceModel : resources) {
            if (url.equals(buildCacheKey(resourceModel.getUuid()))) {
                resourceModel.setPath(path + fileName);
                DbUtil.getResourceService().saveOrUpdate(resourceModel);
                for (int i = 0; i < resources.size(); i++) {
                    if (resources.get(i).getUuid().equals(resourceModel.getUuid())) {
                        resources.get(i).setPath(resourceModel.getPath());
                    }
                }
                downloadProgress.remove(url);
                notifyResourceChanged(url, true);
                break;
            }
        }
    }

    /**
     * Mirrors the register call in onActivityCreated, so no more download callbacks reach this
     * fragment once it is destroyed.
     */
    @Override
    public void onDestroy() {
        DatabaseManager.getInstance(null).unregister(this);
        super.onDestroy();
    }
}
