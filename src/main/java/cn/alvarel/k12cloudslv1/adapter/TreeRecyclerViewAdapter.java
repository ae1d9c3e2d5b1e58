/*
 * A tree-style list: it shows only the nodes that a NodeFlattener yields from the full node list.
 * Clicking a branch flips its expand flag and re-flattens the list to update what is visible.
 * Clicks arrive through BaseAdapter's onItemClick, so they toggle nodes only when the subclass
 * returns true from isClickEnabled. The node listener is told after the toggle. saveExpandedNodes
 * writes the server ids of expanded visible branches into the HTTP cache row for the adapter's
 * url, off the main thread.
 */
package cn.alvarel.k12cloudslv1.adapter;

import android.content.Context;
import android.view.View;

import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.cache.HttpCacheModel;
import cn.alvarel.k12cloudslv1.response.Node;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.widget.tree.NodeFlattener;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.List;

/**
 * 类似于TreeView功能，实现有层级关系的树状布局
 */
public abstract class TreeRecyclerViewAdapter extends BaseAdapter {
    /**
     * The rows on screen. toggleNode replaces this list, so a list obtained earlier from
     * getVisibleNodes goes stale.
     */
    protected List<Node> visibleNodes;
    /**
     * The full tree from the caller; expand flags live on these nodes and survive re-flattening.
     */
    protected List<Node> nodes;
    protected Context context;
    private NodeFlattener flattener;
    private OnNodeClickListener listener;
    /**
     * Cache key used by saveExpandedNodes.
     */
    private String url;

    public void setOnNodeClickListener(OnNodeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return visibleNodes.size();
    }

    public TreeRecyclerViewAdapter(Context context, List<Node> nodes, List<Node> visibleNodes, String url) {
        this.context = context;
        this.nodes = nodes;
        // The caller's visible list is used as given until the first toggle re-flattens from
        // nodes.
        this.visibleNodes = visibleNodes;
        this.url = url;
        flattener = new NodeFlattener();
    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);

        toggleNode(position);
        if (listener != null) {
            // This reads visibleNodes after toggleNode has re-flattened it, so the node passed is
            // whatever now sits at that position in the new list.
            listener.onNodeClick(visibleNodes.get(position), position);
        }
    }

    public void toggleNode(int position) {
        Node node = visibleNodes.get(position);
        // A null entry or a leaf changes nothing and causes no refresh, but the listener is still
        // called.
        if (node != null && !node.isLeaf()) {
            node.setExpand(!node.isExpand());
            visibleNodes = flattener.flatten(nodes);
            notifyDataSetChanged();
        }
    }

    public List<Node> getVisibleNodes() {
        return visibleNodes;
    }


    /**
     * 保存展开的Node的id
     */
    public Single<Boolean> saveExpandedNodes() {
        // Nothing runs until subscription; the work runs on the io scheduler and the result is
        // delivered on the Android main thread.
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) {
                if (visibleNodes != null) {
                    try {
                        StringBuffer stringBuffer = new StringBuffer();
                        for (int i = 0; i < visibleNodes.size(); i++) {
                            // Only visible nodes that have at least one child and are expanded are
                            // recorded.
                            if (visibleNodes.get(i).getChildren() != null && visibleNodes.get(i).getChildren().size() != 0 && visibleNodes.get(i).isExpand()) {
                                stringBuffer.append(visibleNodes.get(i).getServer_id()).append("/");
                            }
                        }

                        // Example: expanded ids 3 and 7 build "3/7/", and dropping the last
                        // character gives "3/7"; with none expanded the result is "".
                        String result = stringBuffer.length() == 0 ? "" : stringBuffer.substring(0, stringBuffer.length() - 1).toString();
                        LogUtil.logVerbose("result:" + result + " : url:" + url);
                        // Any exception thrown by the lookup, the field update or the save is
                        // caught below and delivered to onError.
                        HttpCacheModel query = DbUtil.getHttpCacheService().query(url);
                        // Stored in extra2, while the index adapter writes extra, so the two
                        // adapters keep separate values for the same url.
                        query.setExtra2(result);
                        DbUtil.getHttpCacheService().saveOrUpdate(query);
                        e.onSuccess(true);
                    } catch (Exception exception) {
                        e.onError(exception);
                    }
                } else {
                    // A null visible list is reported as an error instead of saving an empty
                    // value.
                    e.onError(new Throwable("node is null"));
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public interface OnNodeClickListener {
        void onNodeClick(Node node, int position);
    }
}
