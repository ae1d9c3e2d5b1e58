/*
 * Variant of the drag editor whose items are read back as FastLianXiTiXingModel copies.
 */
package cn.alvarel.k12cloudslv1.widget.fast;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import cn.alvarel.k12cloudslv1.response.FastCeYanTiXingModel;
import cn.alvarel.k12cloudslv1.response.FastLianXiTiXingModel;

/**
 * 自建练习的编辑区。练习不计分，列表项只取题型、题数和大题名。
 */
public class DragViewGroup extends BaseDragViewGroup {

    public DragViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 第 0 项是标题行，其后每项是一题
     */
    public List<FastLianXiTiXingModel> getTopicStructure() {
        // A new list is built on each call, title row included, so editing the returned models
        // leaves the helper's items untouched; every field other than type, count and datiTitle is
        // dropped.
        List<FastLianXiTiXingModel> list = new ArrayList<>();
        for (FastCeYanTiXingModel item : helper.items) {
            FastLianXiTiXingModel model = new FastLianXiTiXingModel();
            model.setType(item.getType());
            model.setCount(item.getCount());
            model.setDatiTitle(item.getDatiTitle());
            list.add(model);
        }
        return list;
    }

    public void refresh() {
        helper.refresh();
    }
}
