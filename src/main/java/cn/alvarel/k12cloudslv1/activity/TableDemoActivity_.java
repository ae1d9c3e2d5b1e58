package cn.alvarel.k12cloudslv1.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.k12cloudslv1.R;

import com.cleveroad.adaptivetablelayout.AdaptiveTableLayout;

import org.androidannotations.api.b.a;
import org.androidannotations.api.b.b;
import org.androidannotations.api.b.c;

public final class TableDemoActivity_ extends TableDemoActivity implements a, b {
    private final c onViewChangedNotifier_ =
            new c();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        c previousNotifier =
                c.a(this.onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        c.a(previousNotifier);
        // The layout is set only after super.onCreate has run and the earlier notifier value has
        // been restored. setContentView then binds tableLayout and runs setupTable.
        setContentView(R.layout.activity_table_demo);
    }

    @Override
    public <T extends View> T b(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        c.a((b) this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.onViewChangedNotifier_.a((a) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.onViewChangedNotifier_.a((a) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.onViewChangedNotifier_.a((a) this);
    }

    @Override
    public void a(a hasViews) {
        // setupTable dereferences tableLayout without a null check, so the layout must contain
        // R.id.tableLayout.
        tableLayout = (AdaptiveTableLayout) hasViews.b(R.id.tableLayout);
        setupTable();
    }

}
