/*
 * A LinearLayoutManager that only forwards the three-argument constructor and adds no behavior of
 * its own.
 */
package cn.alvarel.k12cloudslv1.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 快速练习题目列表的布局管理器
 */
public class CustomLayoutManager extends LinearLayoutManager {

    public CustomLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
