/*
 * Unit tests for TreeUtils. toTreeNodes turns rows into TreeNode objects, and buildTree puts them
 * in depth-first order with a depth for each node. expandToDepth and setExpanded then decide what
 * filterVisible returns. The rows are given out of order, so the tree's order can only come from
 * their parent links.
 */
package com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.annotation.NodeId;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.annotation.NodeParentId;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.bean.UserBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The user tree built from the flat area and user rows of the cluster server. */
public class TreeUtilsTest {

    /**
     * Builds a UserBean from its id, its numeric parent id and whether it is an area.
     */
    private static UserBean row(String id, int pid, boolean isArea) {
        UserBean bean = new UserBean();
        bean.id = id;
        bean.pid = pid;
        bean.isArea = isArea;
        return bean;
    }

    /**
     * Prints each node as label@depth, separated by spaces.
     */
    private static String describe(List<TreeNode> nodes) {
        StringBuilder sb = new StringBuilder();
        for (TreeNode node : nodes) sb.append(node.getLabel()).append('@').append(node.getDepth()).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void buildsAreasWithTheirUsersAndShowsTheFirstLevel() throws Exception {
        List<TreeNode> tree = TreeUtils.buildTree(TreeUtils.toTreeNodes(Arrays.asList(
                row("11", 1, false), row("1", 0, true), row("21", 2, false), row("2", 1, true), row("12", 1, false))));
        // Children keep their input order under their parent: 11, area 2 and 12 under area 1, with
        // 21 placed right after area 2 at depth 2.
        assertEquals("1@0 11@1 2@1 21@2 12@1", describe(tree));

        // Expanding to depth 1 opens only the root, so 21 stays hidden until area 2 is expanded.
        TreeUtils.expandToDepth(tree, 1);
        assertEquals("1@0 11@1 2@1 12@1", describe(TreeUtils.filterVisible(tree)));
        tree.get(2).setExpanded(true);
        assertEquals("1@0 11@1 2@1 21@2 12@1", describe(TreeUtils.filterVisible(tree)));
        // Collapsing the root hides every descendant, even though area 2 is still expanded.
        tree.get(0).setExpanded(false);
        assertEquals("1@0", describe(TreeUtils.filterVisible(tree)));
    }

    /**
     * Uses the id and parent annotations on String fields instead of a UserBean.
     */
    static class Row {
        @NodeId String id;
        @NodeParentId String parent;
        Row(String id, String parent) { this.id = id; this.parent = parent; }
    }

    @Test
    public void aNullStringParentMarksAnAreaAndANumericOneLinksToIt() throws Exception {
        List<TreeNode> tree = TreeUtils.buildTree(TreeUtils.toTreeNodes(new ArrayList<>(Arrays.asList(
                new Row("5", "7"), new Row("7", null)))));
        // The row with a null parent becomes the root and starts checked; the child's parent "7"
        // is read as group id 7.
        assertEquals("7@0 5@1", describe(tree));
        assertTrue(tree.get(0).isChecked());
        assertEquals(7, tree.get(1).getGroupId());
    }
}
