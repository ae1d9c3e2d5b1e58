/*
 * Grid adapter for picking students. Each cell shows a name, and tapping it toggles that model in
 * the inherited selection list and then rebinds the whole grid. When a SelectionInterceptor is
 * set, it is asked before each toggle and can block it. Clickability depends on the current
 * selection size and is recomputed on every bind.
 */
package cn.alvarel.k12cloudslv1.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.db.student.StudentDbModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学生筛选
 */

public class StudentGridAdapter extends SelectableAdapter {
    private Context context;
    private LayoutInflater inflater;
    private Map<Integer, Boolean> checkedStates;
    private StudentViewHolder lastHolder;
    private SelectionInterceptor listener = null;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns a StudentViewHolder.
        StudentViewHolder viewHolder = (StudentViewHolder) holder;
        bindViewHolder(viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStudentViewHolder(parent, viewType);
    }

    public StudentGridAdapter(Context context, List<StudentDbModel> items) {
        // The caller's list is kept by reference, so changes the caller makes to it show up after
        // the next notify.
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        checkedStates = new HashMap<Integer, Boolean>();

        for (int i = 0; i < items.size(); i++) {
            checkedStates.put(i, false);
        }
    }

    public StudentViewHolder createStudentViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every cell inflates the same layout.
        View v = inflater.inflate(R.layout.item_studentselector, parent, false);
        lastHolder = new StudentViewHolder(v);
        return lastHolder;
    }

    public void bindViewHolder(final StudentViewHolder holder, final int position) {
        final StudentDbModel model = (StudentDbModel) items.get(position);
        // selected is fixed at bind time and passed to the interceptor; notifyDataSetChanged after
        // a toggle rebinds every cell, so the limit below reaches cells already bound.
        final boolean selected = isSelected(model);
        holder.nameView.setText(((StudentDbModel) items.get(position)).getName());

        // Once more than 10 students are selected, names not selected no longer react to clicks
        if (selectedItems.size() > 10 && !selected) {
            // With 11 selected, unselected cells come here and ignore taps; at exactly 10 the test
            // fails, so a tap can still add an eleventh.
            holder.nameView.setClickable(false);
        } else {
            // Selected cells always stay clickable, so they can be deselected even when past the
            // limit.
            holder.nameView.setClickable(true);
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time rather than captured at bind, so the
                    // interceptor gets the current position; RecyclerView reports NO_POSITION
                    // while an update is pending.
                    int adapterPosition = holder.getAdapterPosition();
                    // With no interceptor, every tap toggles; the count passed is the live
                    // selection size.
                    boolean isSelect = listener != null ? listener.canSelect(adapterPosition, model, selected, getSelectedItems().size()) : true;
                    if (isSelect) {
                        toggleSelection(model);
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the items list as it is now.
        return this.items.size();
    }

    public void setSelectionListener(SelectionInterceptor listener) {
        this.listener = listener;
    }

    public static class StudentViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public StudentViewHolder(View v) {
            super(v);

            nameView = (TextView) v.findViewById(R.id.studentName);
        }
    }

    public List<StudentDbModel> getSelection() {
        // Returns the same live list as getSelectedItems, so changing the returned list changes
        // the selection.
        return selectedItems;
    }
}
