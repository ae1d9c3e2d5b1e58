/*
 * The same tree behaviour, but this adapter builds its own nodes from KeTangItemModel roots. The
 * constructor asks NodeFlattener to build Node trees for the url and then flattens them into the
 * first visible list. Clicking a non-leaf row flips its expand flag, re-flattens and refreshes,
 * and the listener then gets the node at the clicked position. saveExpandedNodes stores the
 * slash-joined server ids of expanded visible branches in the cache row's extra field on an io
 * thread and reports on the main thread.
 */
package cn.alvarel.k12cloudslv1.adapter;

import android.content.Context;
import android.view.View;

import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.cache.HttpCacheModel;
import cn.alvarel.k12cloudslv1.response.KeTangItemModel;
import cn.alvarel.k12cloudslv1.response.Node;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.widget.tree.NodeFlattener;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.List;

public abstract class TreeRecyclerViewIndexAdapter extends BaseAdapter {
    protected Context context;
    protected List<Node> nodes;
    protected List<Node> visibleNodes;
    /**
     * One flattener both builds the tree and re-flattens it on each toggle.
     */
    private final NodeFlattener flattener;
    private OnNodeClickListener listener;
    private String url;

    @Override
    public int getItemCount() {
        return visibleNodes.size();
    }

    public void setOnNodeClickListener(OnNodeClickListener listener) {
        this.listener = listener;
    }

    public TreeRecyclerViewIndexAdapter(Context context, String url, List<KeTangItemModel> roots) {
        this.context = context;
        this.url = url;

        flattener = new NodeFlattener();
        // The nodes must be built before flatten runs, because visibleNodes is derived from them.
        nodes = flattener.buildNodes(roots, url, 1);
        visibleNodes = flattener.flatten(nodes);
    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);

        // toggleNode may replace visibleNodes, so the node the listener gets below comes from the
        // new list.
        toggleNode(position);
        if (listener != null) {
            listener.onNodeClick(visibleNodes.get(position), position);
        }
    }

    public void toggleNode(int position) {
        Node node = visibleNodes.get(position);
        // Null entries and leaves are skipped with no refresh; the listener is still told.
        if (node != null && !node.isLeaf()) {
            node.setExpand(!node.isExpand());
            // Re-flattening the whole tree lets the new expand flag decide which descendants
            // appear.
            visibleNodes = flattener.flatten(nodes);
            notifyDataSetChanged();
        }
    }

    public Single<Boolean> saveExpandedNodes() {
        // Deferred until subscription; the work runs on the io scheduler and the result comes back
        // on the main thread.
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) {
                if (visibleNodes != null) {
                    try {
                        StringBuffer stringBuffer = new StringBuffer();
                        for (int i = 0; i < visibleNodes.size(); i++) {
                            // Only visible branches with children that are currently expanded are
                            // recorded.
                            if (visibleNodes.get(i).getChildren() != null && visibleNodes.get(i).getChildren().size() != 0 && visibleNodes.get(i).isExpand()) {
                                stringBuffer.append(visibleNodes.get(i).getServer_id()).append("/");
                            }
                        }

                        // Example: expanded ids 4 and 9 build "4/9/", and trimming the trailing
                        // slash gives "4/9"; none expanded gives "".
                        String result = stringBuffer.length() == 0 ? "" : stringBuffer.substring(0, stringBuffer.length() - 1).toString();
                        LogUtil.logVerbose("result:" + result + " : url:" + url);
                        HttpCacheModel query = DbUtil.getHttpCacheService().query(url);
                        // Written to extra, while the other tree adapter uses extra2 for its
                        // value.
                        query.setExtra(result);
                        DbUtil.getHttpCacheService().saveOrUpdate(query);
                        e.onSuccess(true);
                    } catch (Exception exception) {
                        // Failures in the lookup or save go to the subscriber instead of being
                        // thrown.
                        e.onError(exception);
                    }
                } else {
                    // A null visible list is reported as an error.
                    e.onError(new Throwable("node is null"));
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public interface OnNodeClickListener {
        void onNodeClick(Node node, int position);
    }

    /**
     * Returns the current list; each toggle replaces it with a new one.
     */
    public List<Node> getVisibleNodes() {
        return visibleNodes;
    }
}
