/*
 * Turns flat tree items into Node objects linked to their children, then orders and filters them
 * for display. convert builds the nodes, links each to its parent by id, and sets leaf and level.
 * buildNodes puts them in depth-first order from the roots, and flatten keeps only the nodes whose
 * ancestors are all expanded. Expanded state is restored from a cached record as a set of server
 * ids.
 */
package cn.alvarel.k12cloudslv1.widget.tree;

import android.text.TextUtils;

import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.cache.HttpCacheModel;
import cn.alvarel.k12cloudslv1.response.KeTangItemModel;
import cn.alvarel.k12cloudslv1.response.Node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 课堂目录树：把条目转成节点，并把树展开成列表里可见的行
 */
public class NodeFlattener {

    /**
     * 条目转成节点（原顺序），层级、叶子和子节点已算好。展开状态从 url 的缓存记录里恢复：
     * extraField 为 1 读 extra，否则读 extra2（两个 Tree 适配器保存展开节点的字段）。
     */
    public List<Node> toNodes(List<KeTangItemModel> items, String url, int extraField) throws IllegalAccessException {
        return convert(items, url, extraField);
    }

    /**
     * 同 toNodes，结果按先序排列：每个根节点后面跟着它的全部子孙
     */
    public List<Node> buildNodes(List<KeTangItemModel> items, String url, int extraField) {
        List<Node> sorted = new ArrayList<>();
        for (Node node : convert(items, url, extraField)) {
            // A pId of 0 marks a root; a node whose parent is missing from the items cannot be
            // reached from a root, so it is left out.
            if (node.getpId() == 0) {
                addWithChildren(node, sorted);
            }
        }
        return sorted;
    }

    /**
     * 只留下祖先全部展开的节点，顺序不变
     */
    public List<Node> flatten(List<Node> nodes) {
        Map<Long, Node> byId = new HashMap<>();
        for (Node node : nodes) {
            byId.put(node.getId(), node);
        }
        List<Node> visible = new ArrayList<>();
        for (Node node : nodes) {
            boolean shown = true;
            Node parent = byId.get((long) node.getpId());
            // Example: root A collapsed, B under A, C under B. B's walk stops at A, so B is
            // hidden; C is hidden whether or not B is expanded, because its walk reaches A. Roots,
            // and nodes whose parent is not in the list, are always kept.
            while (parent != null && node.getpId() != 0) {
                if (!parent.isExpand()) {
                    shown = false;
                    break;
                }
                parent = parent.getpId() == 0 ? null : byId.get((long) parent.getpId());
            }
            if (shown) {
                visible.add(node);
            }
        }
        return visible;
    }

    private List<Node> convert(List<KeTangItemModel> items, String url, int extraField) {
        Set<String> expandedIds = readExpandedIds(url, extraField);
        List<Node> nodes = new ArrayList<>();
        Map<Long, Node> byId = new HashMap<>();
        for (KeTangItemModel item : items) {
            Node node = new Node();
            node.setId(item.getId());
            node.setpId((int) item.getpId());
            node.setName(item.getName());
            // An empty server id becomes 0, and server ids are matched against the saved ones as
            // decimal strings.
            node.setServer_id(TextUtils.isEmpty(item.getServer_id()) ? 0 : Integer.parseInt(item.getServer_id()));
            node.setChildren(new ArrayList<Node>());
            node.setExpand(expandedIds.contains(String.valueOf(node.getServer_id())));
            nodes.add(node);
            byId.put(node.getId(), node);
        }
        for (Node node : nodes) {
            // Children are appended in item order, which is the order buildNodes emits them in.
            Node parent = byId.get((long) node.getpId());
            if (node.getpId() != 0 && parent != null) {
                parent.getChildren().add(node);
            }
        }
        for (Node node : nodes) {
            node.setLeaf(node.getChildren().isEmpty());
            // The level counts the ancestors found: a root, or a node whose parent is missing, is
            // level 0, and a grandchild of a root is level 2.
            int level = 0;
            Node parent = byId.get((long) node.getpId());
            while (node.getpId() != 0 && parent != null) {
                level++;
                parent = parent.getpId() == 0 ? null : byId.get((long) parent.getpId());
            }
            node.setLevel(level);
        }
        return nodes;
    }

    private Set<String> readExpandedIds(String url, int extraField) {
        Set<String> ids = new HashSet<>();
        HttpCacheModel cache = TextUtils.isEmpty(url) ? null : DbUtil.getHttpCacheService().query(url);
        if (cache != null) {
            String saved = extraField == 1 ? cache.getExtra() : cache.getExtra2();
            if (!TextUtils.isEmpty(saved)) {
                // Saved ids are joined by /; for example "12/40" marks the nodes with server ids
                // 12 and 40 as expanded.
                ids.addAll(Arrays.asList(saved.split("/")));
            }
        }
        return ids;
    }

    private void addWithChildren(Node node, List<Node> sorted) {
        sorted.add(node);
        for (Node child : node.getChildren()) {
            addWithChildren(child, sorted);
        }
    }
}
