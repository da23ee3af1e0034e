/*
 * Represents one node of the user tree, with its parent link, its children, the bean it was built
 * from and an expanded flag used when listing visible rows. TreeUtils sets the parent and the
 * children separately, so setParent alone does not add the node to the parent's children.
 */
package com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * 树列表的某个节点
 * 树结构保存着父节点以及子节点
 */
public class TreeNode {
    private String label;
    private int groupId;
    private TreeNode parent;
    private Object data;
    /**
     * Set only by the constructor from the organization flag; TreeUtils.linkParents adds children
     * only to checked nodes.
     */
    private boolean checked = false; //是否是组织
    private boolean expanded = false;
    private List<TreeNode> children = new ArrayList<TreeNode>();
    
    public TreeNode(String label,int groupId, boolean isArea) {
        this.label = label;
        this.groupId = groupId;
        this.checked = isArea;
    }

    public String getLabel() {
        return label;
    }

    public int getGroupId() {
        return groupId;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Walks parent links up to the root, so a direct child of a root has depth 1.
     */
    public int getDepth() {
        return isRoot() ? 0 : parent.getDepth() + 1;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * 这里对于树处于不展开的状态，所有的孩子都不应该展开才对
     *
     * @param expanded
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        if (!expanded) {
            for (TreeNode child : children) {
                child.setExpanded(false);
            }
        }
    }

    public void setParent(TreeNode parent) {
        this.parent = parent;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isParentExpanded() {
        if (isRoot()) {
            return false;
        }
        return parent.isExpanded();
    }

    public boolean isLeaf() {
        return children.size() == 0;
    }
}
