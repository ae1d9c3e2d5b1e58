/*
 * Builds a horizontal editor: a column of question-type labels on the left, and the helper's
 * RecyclerView filling the rest. A long press on a label starts a drag that carries the type as
 * local state. While the drag moves, the list's drag listener reports the point to the helper; on
 * drop it adds a question of that type, and it cancels the pending addition when the drag leaves
 * the list or ends without a drop. The helper is created first because the labels' texts and icons
 * come from it, and reset runs once the list is in place.
 */
package cn.alvarel.k12cloudslv1.widget.fast;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 自建练习、测验的编辑区：左边是题型栏，把题型拖到右边的列表里即在松手处加入一题；
 * 列表的排序、编辑和计数由 CeYanRecyclerViewHelper 完成。
 */
abstract class BaseDragViewGroup extends LinearLayout {

    /** 题型栏里的题型：选择题、判断题、主观题 */
    private static final int[] TYPES = {0, 1, 2};

    protected final CeYanRecyclerViewHelper helper;

    BaseDragViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        helper = CeYanRecyclerViewHelper.create(this);

        LinearLayout palette = new LinearLayout(context);
        palette.setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        // 12 dp converted to pixels; at density 2 this is 24 px.
        int padding = (int) (12 * density);
        for (final int type : TYPES) {
            TextView typeView = new TextView(context);
            typeView.setText(helper.getTypeName(type));
            typeView.setTextColor(Color.parseColor("#4a4a4a"));
            typeView.setGravity(Gravity.CENTER);
            typeView.setPadding(padding, padding, padding, padding);
            typeView.setCompoundDrawablesWithIntrinsicBounds(0, helper.getTypeIcon(type), 0, 0);
            typeView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The boxed type goes in as local state, which ACTION_DROP reads back; the
                    // ClipData carries the same type as text.
                    return v.startDrag(ClipData.newPlainText("type", String.valueOf(type)),
                            new DragShadowBuilder(v), type, 0);
                }
            });
            palette.addView(typeView);
        }
        addView(palette, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        RecyclerView recyclerView = helper.createRecyclerView();
        recyclerView.setOnDragListener(new OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        // Returning true here is what makes Android send this view the rest of the
                        // drag's events.
                        return true;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        // During ACTION_DRAG_LOCATION the coordinates are relative to the list
                        // itself.
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        helper.onLocationChanged(new int[]{x, y, y, y});
                        return true;
                    case DragEvent.ACTION_DROP:
                        helper.addQuestion((Integer) event.getLocalState());
                        return true;
                    case DragEvent.ACTION_DRAG_EXITED:
                        helper.cancelAdding();
                        helper.clearAddingState();
                        return true;
                    case DragEvent.ACTION_DRAG_ENDED:
                        // A drop this listener handled returned true, so the result is true and
                        // the added question stays; only a drag that ended without an accepted
                        // drop is cancelled.
                        if (!event.getResult()) {
                            helper.cancelAdding();
                            helper.clearAddingState();
                        }
                        return true;
                    default:
                        return true;
                }
            }
        });
        addView(recyclerView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        helper.reset();
    }

    public void setCountScoreListener(RecyclerViewHelper.CountScoreListener listener) {
        helper.setListener(listener);
    }

    public String getSubjectTitle() {
        return helper.getTitle();
    }
}
