/*
 * A tree node: children holds the subtree, and id, pId and level place the node within it. expand
 * and leaf are per-node flags with setters, so code can build the tree and toggle nodes without
 * reparsing.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Node {
    /**
     * Each node points down through children and back up only by the number pId, never by an
     * object reference, so Gson can serialize a tree by descending children without meeting a
     * cycle.
     */
    @Expose private List<Node> children;
    @Expose private long id;
    @Expose private int level;
    @Expose private String name;
    @Expose private int server_id;
    @Expose private boolean expand;
    @Expose private boolean leaf;
    /**
     * An int, narrower than the long id, so an id above 2147483647 does not fit here without a
     * narrowing cast.
     */
    @Expose private int pId;

    public List<Node> getChildren() {
        return children;
    }

    public long getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public int getServer_id() {
        return server_id;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    /**
     * Stores the given list by reference, so later changes made through it change this node's
     * children.
     */
    public void setChildren(List<Node> children) {
        this.children = children;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setServer_id(int server_id) {
        this.server_id = server_id;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public void setpId(int pId) {
        this.pId = pId;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public int getpId() {
        return pId;
    }
}
