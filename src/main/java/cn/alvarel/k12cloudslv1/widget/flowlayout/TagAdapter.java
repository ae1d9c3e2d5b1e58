/*
 * Supplies the data list and the tag views for a TagFlowLayout, and asks the layout it is attached
 * to to rebuild.
 */
package cn.alvarel.k12cloudslv1.widget.flowlayout;

import android.view.View;

import java.util.List;

/**
 * TagFlowLayout 的数据源，每项由 getView 生成一个标签
 */
public abstract class TagAdapter<T> {

    private final List<T> data;
    private TagFlowLayout layout;

    public TagAdapter(List<T> data) {
        this.data = data;
    }

    int getCount() {
        // A null list counts as empty.
        return data == null ? 0 : data.size();
    }

    T getItem(int position) {
        return data.get(position);
    }

    void attach(TagFlowLayout layout) {
        this.layout = layout;
    }

    /**
     * 数据变化后重新生成全部标签
     */
    public void notifyDataChanged() {
        // Does nothing until setAdapter has attached a layout.
        if (layout != null) {
            layout.populate();
        }
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
