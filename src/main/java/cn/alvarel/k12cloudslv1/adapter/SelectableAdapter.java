/*
 * Adapter base that keeps the student models and a separate list of selected ones. toggleSelection
 * adds a model when it is absent and removes it when present, and isSelected checks membership.
 * Both rely on StudentDbModel's equals through List.contains.
 */
package cn.alvarel.k12cloudslv1.adapter;

import android.support.v7.widget.RecyclerView;

import cn.alvarel.k12cloudslv1.db.student.StudentDbModel;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected List<StudentDbModel> items = new ArrayList<>();
    protected List<StudentDbModel> selectedItems = new ArrayList<>();

    public boolean isSelected(StudentDbModel model) {
        return getSelectedItems().contains(model);
    }

    public void toggleSelection(StudentDbModel model) {
        // Add happens only when the model is absent, so the selected list holds no duplicates
        // through this method.
        if (selectedItems.contains(model)) {
            selectedItems.remove(model);
        } else {
            selectedItems.add(model);
        }
    }

    public List<StudentDbModel> getSelectedItems() {
        return selectedItems;
    }
}
