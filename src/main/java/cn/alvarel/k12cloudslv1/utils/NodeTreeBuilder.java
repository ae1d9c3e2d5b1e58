/*
 * Prunes a list of catalogue nodes down to those that have local content or still have children,
 * then returns them in depth-first order under each root. Nodes are sorted by id descending and
 * checked one by one. A node without a local resource or question package is dropped only while it
 * is a leaf, so when children carry larger ids than their parents, emptied parents are reached
 * later and removed too.
 */
package cn.alvarel.k12cloudslv1.utils;

import android.text.TextUtils;

import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.questionpackage.QuestionPackageModel;
import cn.alvarel.k12cloudslv1.db.recource.ResourceConnectModel;
import cn.alvarel.k12cloudslv1.response.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NodeTreeBuilder {
    private int bookId;
    private String courseId;
    private List<Node> allNodes = new ArrayList<>();
    private List<Node> sortedNodes = new ArrayList<>();

    public NodeTreeBuilder(String courseId, int bookId){
        this.bookId = bookId;
        this.courseId = courseId;
    }

    /** 构建不包含空叶子节点的目录树列表
     * 该过程会先进行倒叙排列，然后逐个剔除空叶子节点，最后再顺序排列
     */
    public List<Node> buildTree(List<Node> nodes){
        allNodes.clear();
        allNodes.addAll(nodes);
        // A new list is made on each call, so a previously returned result is not altered.
        sortedNodes = new ArrayList<>();
        sortByIdDesc();
        for (int i = 0; i < allNodes.size(); i++) {
            // Content lookup uses the server id, while leaf checks use the local id and pId.
            if(!hasLocalResource(allNodes.get(i).getServer_id())){
                if(removeLeaf(allNodes.get(i).getId(), allNodes.get(i).getServer_id())){
                    // Stepping back re-examines the index the next node has shifted into. E.g.
                    // node 2 (child of 1) and node 1 both lack content: 2 is removed, then 1, now
                    // at the same index and a leaf, is removed as well.
                    i --;
                }
            }
        }

        sortByParent();

        return sortedNodes;
    }

    private void sortByParent() {
        Collections.sort(allNodes, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByParent((Node) o1, (Node) o2);
            }

            public int compareByParent(Node a, Node b) {
                int ret;
                // Orders by pId ascending, then by id ascending, returning -1, 0 or 1.
                if (a.getpId() <= b.getpId()) {
                    if (a.getpId() == b.getpId()) {
                        if (a.getId() <= b.getId())
                            ret = a.getId() == b.getId() ? 0 : -1;
                        else
                            ret = 1;
                    } else
                        ret = -1;
                } else
                    ret = 1;
                return ret;
            }
        });

        // Nodes whose pId chain never reaches a pId 0 node are not appended to the result.
        for (int i = 0; i < allNodes.size(); i++) {
            if(allNodes.get(i).getpId() == 0){
                List<Node> children = new ArrayList<>();
                children.add(allNodes.get(i));
                collectChildren(children, allNodes, allNodes.get(i).getId());
                sortedNodes.addAll(children);
            }
        }
    }

    /**
     * The list scanned is allNodes, already ordered by pId then id, so siblings come out in
     * ascending id order, each followed by its own subtree.
     */
    private void collectChildren(List<Node> children, List<Node> sortedNodes, long pid){
        for (int j = 0; j < sortedNodes.size(); j++) {
            if (sortedNodes.get(j).getpId() == pid) {
                children.add(sortedNodes.get(j));
                collectChildren(children, sortedNodes, sortedNodes.get(j).getId());
            }
        }
    }


    /** 按节点id倒序排列
     *
     */
    private void sortByIdDesc(){
        Collections.sort(allNodes, new Comparator() {
            @Override
            public int compare(Object o1, Object o2){
                return compareByIdDesc((Node)o1, (Node)o2);
            }

            public int compareByIdDesc(Node a, Node b){
                int ret;
                if( a.getId() > b.getId()){
                    ret = -1;
                }else if(a.getId() == b.getId()){
                    ret = 0;
                }else {
                    ret = 1;
                }
                return ret;
            }
        });
    }


    private boolean hasLocalResource(int node_id){
        boolean isExist = false;

        //本地资源获取
        List<ResourceConnectModel> cmodels = DbUtil.getResourceConnectService().query(" where module_id=? and book_id=? and course_id=? ", ""+node_id, ""+bookId, ""+courseId);
        if(cmodels != null && cmodels.size() > 0){
            for (int i = 0; i < cmodels.size(); i++) {
                // One linked resource with a non-empty path is enough. Otherwise a question
                // package counts only if its jsonpath is non-null and is neither "[]" nor "null".
                if(!TextUtils.isEmpty(cmodels.get(i).getResourceModel().getPath())){
                    return true;
                }
            }
        }

        //习题集获取
        QuestionPackageModel model = DbUtil.getQuestionPackageService().query(ResourceKeys.questionPackageModuleId(courseId, bookId, node_id));
        if (model != null && model.getJsonpath() != null && !model.getJsonpath().equals("[]") && !model.getJsonpath().equals("null")){
            isExist = true;
        }

        return isExist;
    }

    private boolean removeLeaf(long node_id, int serverId){
        boolean isOk = false;
        for (int j = 0; j < allNodes.size(); j++) {
            // Local id and server id must both match, and the node must have no children at that
            // moment; otherwise nothing is removed and false is returned.
            if (allNodes.get(j).getId() == node_id && isLeaf(allNodes, node_id) && allNodes.get(j).getServer_id() == serverId) {
                allNodes.remove(j);
                isOk = true;
                break;
            }
        }
        return isOk;
    }

    /** 判断某个子节点在节点列表中是否是叶子节点
     *
     * @param nodes 节点列表
     * @param node_id 子节点id
     */
    private boolean isLeaf(List<Node> nodes, long node_id) {
        // True when no node names node_id as its pId, which includes an empty list.
        boolean flag = true;
        for (int k = 0; k < nodes.size(); k++) {
            if (nodes.get(k).getpId() == node_id) {
                flag = false;
                break;
            }
        }
        return flag;
    }
}
