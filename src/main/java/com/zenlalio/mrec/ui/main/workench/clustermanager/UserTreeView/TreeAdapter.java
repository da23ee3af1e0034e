/*
 * Base RecyclerView adapter that shows a flat list of items as a collapsible tree. rebuildTree
 * converts the items into TreeNodes through TreeUtils, links them, expands them to a given depth
 * and keeps only the nodes that should be visible. Positions in the RecyclerView are indexes into
 * that visible list. Subclasses supply view holders, binding and click handling, and a click on a
 * row also flips its node between expanded and collapsed.
 */
package com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.tree.TreeNode;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.tree.TreeUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.List;

public abstract class TreeAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    /**
     * Subset of treeNodes that is currently shown. Every adapter position indexes this list, and
     * it is recomputed whenever expansion changes.
     */
    protected List<TreeNode> visibleNodes;
    protected List<T> items;
    protected List<TreeNode> treeNodes;

    public TreeAdapter(Context context, List<T> items, int rootLevel) throws IllegalAccessException,
            IllegalArgumentException {
        this.context = context;
        this.items = items;
        rebuildTree(rootLevel, this.items);
    }

    public void setItems(List<T> items, int rootLevel) throws IllegalAccessException,
            IllegalArgumentException {
        this.items = items;
        rebuildTree(rootLevel, this.items);
    }

    public abstract void bindItem(RecyclerView.ViewHolder holder, int position, T data, boolean isLeaf, boolean isExpanded, int depth);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public abstract RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The node's data is cast back to T. The unchecked cast holds as long as the nodes were
        // built from this adapter's items.
        final T data = (T) visibleNodes.get(position).getData();
        bindItem(holder, position, data, visibleNodes.get(position).isLeaf(),
                visibleNodes.get(position).isExpanded(), visibleNodes.get(position).getDepth());

        // Listeners are set again on every bind and capture the position at bind time. The
        // subclass click handling runs before the node toggles.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogHelper.logError("onclick onUserClick");
                onItemClick(v, data);
                toggleNode(position);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LogHelper.logError("onclick onLongClick");
                onItemLongClick(v, data);
                // Returning true consumes the long press, so it does not also fire the click
                // listener.
                return true;
            }
        });
    }

    protected abstract void onItemClick(View v, T data);

    protected abstract void onItemLongClick(View v, T data);

    @Override
    public int getItemCount() {
        return visibleNodes.size();
    }

    public synchronized void rebuildTree(int rootLevel, List<T> items) throws IllegalAccessException,
            IllegalArgumentException {
        // Nodes are rebuilt from scratch, so expansion states set by earlier toggles are replaced
        // by expandToDepth with rootLevel.
        treeNodes = TreeUtils.buildTree(TreeUtils.toTreeNodes(items));
        TreeUtils.expandToDepth(treeNodes, rootLevel);
        visibleNodes = TreeUtils.filterVisible(treeNodes);
        notifyDataSetChanged();
    }

    public void reloadData() {
        try {
            // Rebuilds from the stored items with a fixed depth of 2.
            rebuildTree(2, items);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    protected void toggleNode(int visiblePos) {
        TreeNode toggleNode = visibleNodes.get(visiblePos);
        if (toggleNode == null)
            return;
        if (toggleNode.isLeaf()) // 是叶子节点不做响应
            return;
        // Only the node's flag changes here. The visible list is then recomputed from the whole
        // tree, so descendants appear or disappear along with the node.
        toggleNode.setExpanded(!toggleNode.isExpanded());
        visibleNodes = TreeUtils.filterVisible(treeNodes);
        notifyDataSetChanged();
    }

    /**
     * Refreshes every visible row whose label matches name, ignoring case. name must be non-null,
     * and hidden rows are not touched.
     */
    public synchronized void selectByName(String name) {
        for (int i = 0; i < visibleNodes.size(); i++) {
            if (name.equalsIgnoreCase(visibleNodes.get(i).getLabel())) {
                notifyItemChanged(i);
            }
        }
    }
}
