package cn.alvarel.k12cloudslv1.activity;

import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.adapter.TableAdapter;

import com.cleveroad.adaptivetablelayout.AdaptiveTableLayout;
import com.cleveroad.adaptivetablelayout.j;
import com.cleveroad.adaptivetablelayout.l;
import com.cleveroad.adaptivetablelayout.m;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_table_demo)
public class TableDemoActivity extends BaseActivity implements l, m {

    @ViewById(R.id.tableLayout)
    AdaptiveTableLayout tableLayout;

    /**
     * The Adapter.
     */
    private j adapter;

    /**
     * Both listener roles are registered on the adapter before it is handed to the table, and
     * dragging is turned off. Every callback below is empty, so table events have no effect.
     */
    @AfterViews
    void setupTable() {
        adapter = new TableAdapter(this);
        adapter.a((l) this);
        tableLayout.setDragAble(false);
        adapter.a((m) this);
        tableLayout.setAdapter(adapter);
    }


    @Override
    public void a_(int i) {

    }

    @Override
    public void a(int i, int i1) {

    }

    @Override
    public void f() {

    }

    @Override
    public void g() {

    }

    @Override
    public void c(int i) {

    }

    @Override
    public void b(int i, int i1) {

    }
}
