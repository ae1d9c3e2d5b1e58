/*
 * Builds a course screen: a vertical list of navigation rows on the left and a content area that
 * shows one fragment per row. The course id and name come from the launching intent. initViews
 * fills navModels, and setupAdapter binds the list and starts loadFragments, which creates one
 * fragment per model in list order. A row tap updates currentIndex and previousIndex, then
 * showCurrentFragment hides the old fragment and adds or shows the new one. Back presses can be
 * held until an optional ExitChecker answers.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.support.annotation.UiThread;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.BaseFragment;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.fragment.DaoXueIndexFragment;
import cn.alvarel.k12cloudslv1.fragment.KeTangIndexFragment_;
import cn.alvarel.k12cloudslv1.fragment.LianXiIndexFragment;
import cn.alvarel.k12cloudslv1.fragment.WJDCFragment;
import cn.alvarel.k12cloudslv1.fragment.XiTiJiangJieFragment;
import cn.alvarel.k12cloudslv1.fragment.XiTiKuIndexFragment;
import cn.alvarel.k12cloudslv1.response.LeftNavModel;
import cn.alvarel.k12cloudslv1.utils.stats.DatabaseManager;
import cn.alvarel.k12cloudslv1.widget.IconTextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_left_nav)
public class LeftNavigationActivity extends BaseActivity {
    /**
     * Row order here sets each row's adapter position and the index of its fragment in fragments.
     */
    private List<LeftNavModel> navModels = new ArrayList<>();
    /**
     * Filled in navModels order, so index i holds the fragment for row i; it stays shorter than
     * navModels until loadFragments has emitted every model.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    private int currentIndex = 0;
    /**
     * A value of -1 means no fragment has been shown yet, and switchFragment then takes its
     * replace path.
     */
    private int previousIndex = -1;
    private int courseId;
    /**
     * Static, so other classes can read it without a reference to the activity; it is overwritten
     * each time initViews runs.
     */
    public static String currentCourseName; //课程名称
    private String courseName;

    @ViewById(R.id.left_nav_rv)
    RecyclerView recyclerView;
    @ViewById(R.id.normal_topbar_back)
    IconTextView backView;
    @ViewById(R.id.normal_topbar_title)
    TextView titleView;

    @AfterViews
    void initViews() {
        // The course id is stored here and handed to every fragment that createFragment builds.
        courseId = getIntent().getExtras().getInt("course_id");
        courseName = getIntent().getExtras().getString("course_name");
        currentCourseName = courseName;
        titleView.setText(courseName + "备课资源-下载");
        backView.setClickable(true);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Each model carries a display name, an id that createFragment maps to a fragment type,
        // and icon text; with this order, position 0 holds id 35 and position 2 holds id 40.
        navModels.add(new LeftNavModel("课堂互动", 35, getString(R.string.icon_classroom)));
        navModels.add(new LeftNavModel("习题库", 38, getString(R.string.icon_xitiku)));
        navModels.add(new LeftNavModel(getResources().getString(R.string.menu_xiti), 40, getResources().getString(R.string.icon_explain)));
        navModels.add(new LeftNavModel("导学预习", 34, getString(R.string.icon_daoxue)));
        setupAdapter();
    }

    private void setupAdapter() {
        // The adapter and fragments are set up only on the first call; later calls just redraw the
        // rows.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(new BaseAdapter() {
                @Override
                public void onBindItem(BaseViewHolder holder, int position) {
                    // The selected row gets the highlight text color, a shaded background and a
                    // visible line, while other rows get default colors with the line gone; this
                    // runs on every bind, so the notifyDataSetChanged after a tap moves the
                    // highlight.
                    int color = position == currentIndex ? getResources().getColor(R.color._f73f2f) : getResources().getColor(R.color._4a4a4a);
                    int bgColor = position == currentIndex ? getResources().getColor(R.color._f1f1f1) : getResources().getColor(R.color._ffffff);
                    int visible = position == currentIndex ? View.VISIBLE : View.GONE;
                    holder.setText(R.id.item_left_nav_icon, navModels.get(position).getIconName())
                            .setText(R.id.item_left_nav_name, navModels.get(position).getName())
                            .setTextColor(R.id.item_left_nav_icon, color)
                            .setTextColor(R.id.item_left_nav_name, color)
                            .setVisibility(R.id.item_left_nav_line, visible)
                            .setBackgroundColor(R.id.item_index_left_root, bgColor);
                }

                @Override
                public int getViewType(int position) {
                    return R.layout.item_left_nav;
                }

                @Override
                public boolean isClickEnabled() {
                    return true;
                }

                @Override
                public void onItemClick(View itemView, int position) {
                    // Tapping the row that is already selected does nothing; from row 0, tapping
                    // row 2 sets previousIndex 0 and currentIndex 2, hides fragment 0, shows the
                    // id 40 fragment, and redraws.
                    if (currentIndex != position) {
                        previousIndex = currentIndex;
                        currentIndex = position;
                        showCurrentFragment();
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }

                @Override
                public int getItemCount() {
                    return navModels.size();
                }
            });
            loadFragments();
        } else {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    private void loadFragments() {
        // Each model is mapped to a fragment and appended in list order on the main thread;
        // onComplete then shows the fragment at currentIndex.
        Observable.fromIterable(navModels)
                .map(new Function<LeftNavModel, BaseFragment>() {
                    @Override
                    public BaseFragment apply(LeftNavModel leftNavModel) {
                        return createFragment(leftNavModel.getId());
                    }
                })
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseFragment>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseFragment fragment) {
                        addFragment(fragment);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // With no tap before completion, previousIndex is still -1, so the first
                        // fragment is put in with replace.
                        showCurrentFragment();
                    }

                    public void addFragment(BaseFragment fragment) {
                        fragments.add(fragment);
                    }
                });
    }

    @UiThread
    private BaseFragment createFragment(int id) {
        BaseFragment fragment;
        // Ids 34, 35, 36, 38, 39 and 40 each pick a fragment type, and any other id falls back to
        // KeTangIndexFragment_; only XiTiKuIndexFragment takes the id as an int, while the others
        // get it as a string.
        switch (id) {
            case 34:
                fragment = DaoXueIndexFragment.newInstance("" + courseId);
                break;
            case 35:
                fragment = KeTangIndexFragment_.newInstance("" + courseId);
                break;
            case 36:
                fragment = LianXiIndexFragment.newInstance("" + courseId);
                break;
            case 38:
                fragment = XiTiKuIndexFragment.newInstance(courseId);
                break;
            case 39:
                fragment = WJDCFragment.newInstance("" + courseId);
                break;
            case 40:
                fragment = XiTiJiangJieFragment.newInstance("" + courseId);
                break;
            default:
                fragment = KeTangIndexFragment_.newInstance("" + courseId);
                break;
        }
        return fragment;
    }

    private void showCurrentFragment() {
        // Until the fragment for currentIndex has been appended, nothing is switched; the call
        // from onComplete shows it once the list is full.
        if (fragments.size() > currentIndex) {
            BaseFragment fragment = previousIndex >= 0 ? fragments.get(previousIndex) : null;
            BaseFragment current = fragments.get(currentIndex);
            switchFragment(fragment, current);
        }
    }

    public void switchFragment(BaseFragment fragment, BaseFragment current) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // On the first display, whatever is in the container is replaced by current.
        if (fragment == null) {
            if (current == null) return;
            transaction.replace(R.id.id_content, current);
            transaction.commit();
            return;
        }

        // Each fragment is added only the first time it is shown and after that is hidden or
        // shown, so it stays in the manager with its state instead of being rebuilt.
        if (!current.isAdded()) {
            transaction.hide(fragment).add(R.id.id_content, current).commit();
        } else {
            transaction.hide(fragment).show(current).commit();
        }
    }

    /**
     * Set from outside through setExitChecker; while it is null, back behaves normally once the
     * dialog is hidden.
     */
    private ExitChecker exitChecker;

    public void setExitChecker(ExitChecker exitChecker) {
        this.exitChecker = exitChecker;
    }

    @Override
    public void onBackPressed() {
        //加载本地数据库里缓存的统计数据
        DatabaseManager.getInstance(this).loadCachedStats();
        // Cached stats are loaded on every back press before any exit decision; progressDialog
        // comes from BaseActivity, and while it is showing, the press is ignored.
        if (progressDialog == null) {
            super.onBackPressed();
        } else if (!progressDialog.isShowing()) {
            if (exitChecker != null) {
                // Exit waits for the checker's Single: any success value finishes the activity
                // through handleResult, and an error shows its message as a toast and then
                // finishes.
                exitChecker.canExit()
                        .subscribe(new SingleObserver<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                handleResult(aBoolean);
                            }

                            public void handleResult(Boolean shouldExit) {
                                finish();
                            }

                            @Override
                            public void onError(Throwable e) {
                                showToast(e.getMessage());
                                finish();
                            }
                        });
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Supplies the asynchronous answer that onBackPressed waits for before finishing.
     */
    public interface ExitChecker {
        Single<Boolean> canExit();
    }
}
