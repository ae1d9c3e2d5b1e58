/*
 * Variant of the drag editor that loads FastCeYanTiXingModel items into the helper and gives them
 * back unchanged, plus renumbering and scrolling.
 */
package cn.alvarel.k12cloudslv1.widget.fast;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import cn.alvarel.k12cloudslv1.response.FastCeYanTiXingModel;

/**
 * 自建测验的编辑区
 */
public class CeYanDragViewGroup extends BaseDragViewGroup {

    public CeYanDragViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTopicList(List<FastCeYanTiXingModel> topics) {
        helper.setItems(topics);
        // 报出模板里已有的题数和总分
        helper.updateTotals(0, 0);
    }

    /**
     * 第 0 项是标题行，其后每项是一题
     */
    public List<FastCeYanTiXingModel> getTopicStructure() {
        // Returns the helper's own list rather than a copy, so changes to it change the editor's
        // items.
        return helper.items;
    }

    public void refreshTopicNumbers() {
        helper.refresh();
    }

    public void scrollToItem(int position) {
        helper.scrollToPosition(position);
    }
}
