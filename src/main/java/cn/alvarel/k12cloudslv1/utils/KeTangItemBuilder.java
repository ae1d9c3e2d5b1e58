/*
 * Flattens a nested classroom index into a list of KeTangItemModel records, each carrying its own
 * id and its parent's id so the tree can be rebuilt. Top-level entries get ids 1 to n with parent
 * id 0 and come first. All descendants follow in depth-first order; they are collected in the
 * items field, which is cleared at the start of each build.
 */
package cn.alvarel.k12cloudslv1.utils;

import cn.alvarel.k12cloudslv1.response.KeTangItemModel;
import cn.alvarel.k12cloudslv1.response.KeTangLeftIndexModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类用于把树状的课堂列表转成两个子级包含父级的层级列表
 */
public class KeTangItemBuilder {
    //用来存放重新树状结构后所有二级子列表数据集
    private List<KeTangItemModel> items = new ArrayList<>();

    //下一个可用的id,避免冲突
    private long nextId;

    public List<KeTangItemModel> buildItems(KeTangLeftIndexModel ketangLeftIndexModel){

        items.clear();
        List<KeTangItemModel> models = new ArrayList<>();
        nextId = ketangLeftIndexModel.getList().size();
        //父级Item的数量
        int parentCount = ketangLeftIndexModel.getList().size();
        //计算父级item id值
        long parentId;
        for (int i = 0; i < parentCount; i++) {
            //取出父item实体
            KeTangLeftIndexModel.KeTangData keTangData = ketangLeftIndexModel.getList().get(i);
            //计算父item的Id
            parentId = i + 1;
            //创建父item的KeTangItemModel对象,备用
            KeTangItemModel parent = new KeTangItemModel(parentId, 0, keTangData.getDescription(), keTangData.getId());
            models.add(parent);
            addChildNode(keTangData.getChild(), nextId, parentId);
        }
        models.addAll(items);
        return models;
    }

    /**
     *
     * @param child
     * @param id 当前Item的数据库主键
     * @param parentId 父项的主键id
     */
    private void addChildNode(List<KeTangLeftIndexModel.KeTangData> child, long id, long parentId){
        //当前item为叶子节点,则无需继续递归
        if(child == null || child.size() == 0){
            return;
        }
        int count = child.size();
        for (int j = 0; j < count; j++) {
            //取到当前的子项
            KeTangLeftIndexModel.KeTangData child_temp = child.get(j);
            id += 1;
            nextId = nextId + 100;
            KeTangItemModel model  = new KeTangItemModel(id, parentId, child_temp.getDescription(), child_temp.getId());
            items.add(model);
            // With two top-level entries, nextId starts at 2; the first child of entry 1 gets id 3
            // and nextId jumps to 102. That child's own children then count from 103, so the first
            // of them gets 104.
            addChildNode(child.get(j).getChild(), nextId = nextId + 1, id);
        }
    }
}
