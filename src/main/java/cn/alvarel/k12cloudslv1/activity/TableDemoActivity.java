/*
 * Shows an AdaptiveTableLayout filled by TableAdapter. This activity is registered for the
 * adapter's click and long-click callbacks on cells, row headers, column headers and the top-left
 * header.
 */
package cn.alvarel.k12cloudslv1.activity;

import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.adapter.TableAdapter;

import com.cleveroad.adaptivetablelayout.AdaptiveTableLayout;
import com.cleveroad.adaptivetablelayout.LinkedAdaptiveTableAdapter;
import com.cleveroad.adaptivetablelayout.OnItemClickListener;
import com.cleveroad.adaptivetablelayout.OnItemLongClickListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_table_demo)
public class TableDemoActivity extends BaseActivity implements OnItemClickListener, OnItemLongClickListener {

    @ViewById(R.id.tableLayout)
    AdaptiveTableLayout tableLayout;

    /**
     * The Adapter.
     */
    private LinkedAdaptiveTableAdapter adapter;

    @AfterViews
    void setupTable() {
        // Runs once the layout's views are bound, so tableLayout is already set here. Both
        // listeners go onto the adapter before setAdapter, and dragging in the table is turned
        // off.
        adapter = new TableAdapter(this);
        adapter.setOnItemClickListener(this);
        tableLayout.setDragAble(false);
        adapter.setOnItemLongClickListener(this);
        tableLayout.setAdapter(adapter);
    }


    @Override
    public void onRowHeaderClick(int row) {

    }

    @Override
    public void onItemClick(int row, int column) {

    }

    @Override
    public void onLeftTopHeaderClick() {

    }

    @Override
    public void onLeftTopHeaderLongClick() {

    }

    @Override
    public void onColumnHeaderClick(int column) {

    }

    @Override
    public void onItemLongClick(int row, int column) {

    }
}
