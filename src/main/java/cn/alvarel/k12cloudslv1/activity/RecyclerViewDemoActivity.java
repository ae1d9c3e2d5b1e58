/*
 * Demo screen for MultiRecyclerView. Four buttons switch the list among loading, content, error
 * and empty states. A pull-to-refresh stops its spinner and shows content after 2000 ms, and
 * load-more completes after 2000 ms; no data is fetched in either case. One Handler carries both
 * delayed tasks, and every pending task is removed in onDestroy.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;

import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.MultiRecyclerView;
import cn.alvarel.k12cloudslv1.widget.listener.Action;

import org.androidannotations.annotations.EActivity;

@EActivity
public class RecyclerViewDemoActivity extends BaseActivity implements View.OnClickListener {
    private Button loadingButton;
    private Button contentButton;
    private Button errorButton;
    private Button emptyButton;
    private SwipeRefreshLayout refreshLayout;
    private MultiRecyclerView recyclerView;

    /**
     * Created with the activity, so posted runnables run on the thread that built it (normally the
     * main thread), where touching views is allowed.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recyclerview_demo);

        // Must run before the listener setup below, because refreshLayout and recyclerView are
        // null until initViews assigns them.
        initViews();

        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each refresh queues its own runnable, so pulling twice within 2000 ms runs the
                // reset twice.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        recyclerView.setViewState(MultiRecyclerView.ViewState.CONTENT);
                    }
                }, 2000);
            }
        });

        // Load-more is switched on here; the listener below only answers it by calling
        // completeLoadMore after 2000 ms.
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setOnLoadMoreListener(new Action() {
            @Override
            public void perform() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.completeLoadMore();
                    }
                }, 2000);
            }
        });
    }

    private void initViews() {
        loadingButton = findView(R.id.demo_loading);
        contentButton = findView(R.id.demo_content);
        errorButton = findView(R.id.demo_error);
        emptyButton = findView(R.id.demo_empty);
        refreshLayout = findView(R.id.demo_refresh);
        recyclerView = findView(R.id.demo_recyclerview);

        loadingButton.setOnClickListener(this);
        contentButton.setOnClickListener(this);
        errorButton.setOnClickListener(this);
        emptyButton.setOnClickListener(this);
    }

    /**
     * Unchecked generic cast: the type is inferred from the assigned field, and a mismatch throws
     * ClassCastException at that assignment.
     */
    private <T> T findView(int resource) {
        return (T) findViewById(resource);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null clears every pending runnable and message, so no delayed task touches the
        // views of a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        // A click from any view other than the four buttons falls through every branch and changes
        // nothing.
        if(v.equals(loadingButton)) {
            recyclerView.setViewState(MultiRecyclerView.ViewState.LOADING);
        } else if(v.equals(contentButton)) {
            recyclerView.setViewState(MultiRecyclerView.ViewState.CONTENT);
        } else if(v.equals(errorButton)) {
            recyclerView.setViewState(MultiRecyclerView.ViewState.ERROR);
        } else if(v.equals(emptyButton)) {
            recyclerView.setViewState(MultiRecyclerView.ViewState.EMPTY);
        }
    }
}
