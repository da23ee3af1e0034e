/*
 * Turns annotated beans into TreeNode objects and flattens them into the row list of the user
 * tree. toTreeNodes builds unlinked nodes, and buildTree links parents and children and lists them
 * depth first. expandToDepth and filterVisible read the parent links, so they only give useful
 * results after buildTree. Expanded flags live on the shared node objects, and the selection
 * helpers at the end keep only non-organization nodes.
 */
package com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.tree;

import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.annotation.NodeArea;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.annotation.NodeId;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.annotation.NodeParentId;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class TreeUtils {

	/**
	 * 实体对象转成节点对象
	 * 
	 * @param bean
	 * @return
	 * @throws IllegalAccessException
	 */
	public static <T> TreeNode toTreeNode(T bean) throws IllegalAccessException {
		// These defaults stay when the bean has no matching annotated field; getDeclaredFields
		// covers only the bean's own class, so inherited annotated fields are ignored.
		String id = "";
		int parentId = -1;
		boolean isArea = false;

		// 获取对象的所有字段
		Class beanClass = bean.getClass();
		Field[] fields = beanClass.getDeclaredFields();
		for (Field field : fields) {
			if (field.getAnnotation(NodeId.class) != null) {
				// 设置为true后就可以访问任意修饰符修饰的变量和方法，包括私有属性或者方法
				field.setAccessible(true);
				id = (String) field.get(bean);
			}
			if (field.getAnnotation(NodeParentId.class) != null) {
				field.setAccessible(true);
				// 父节点ID为空时，将该节点标记为组织
				if (field.get(bean) == null) {
					isArea = true;
				} else {
					// A String parent id is parsed, and a non-numeric one throws
					// NumberFormatException; any other value is read with getInt, as for
					// UserBean's int pid.
					parentId = field.get(bean).getClass().equals(String.class) ? Integer.parseInt(field.get(bean).toString())
							: field.getInt(bean);
				}
			}
			if (field.getAnnotation(NodeArea.class) != null) {
				field.setAccessible(true);
				if (field.get(bean) != null) {
					if (field.get(bean).getClass().equals(String.class)) {
						isArea = Boolean.parseBoolean(field.get(bean).toString());
					} else {
						isArea = field.getBoolean(bean);
					}
				} else {
					isArea = false;
				}
			}
		}

		TreeNode treeNode = new TreeNode(id, parentId, isArea);
		treeNode.setData(bean);
		return treeNode;
	}

	/**
	 * 关联该树中的所有节点
	 * 
	 * @param nodes
	 */
	public static void linkParents(List<TreeNode> nodes) {
		for (TreeNode parent : nodes) {
			for (TreeNode node : nodes) {
				// Compares every pair of nodes. If the outer node is an organization whose numeric
				// label equals the inner node's group id, the inner node becomes its child;
				// otherwise, if the inner node is such an organization for the outer node, it
				// becomes the outer node's parent. Example: area "5" and a user with group id 5
				// get the child link in the (area, user) pass and the parent link in the (user,
				// area) pass.
				if (parent.isChecked()&&node.getGroupId()==(Integer.valueOf(parent.getLabel()))&&!parent.getChildren().contains(node)) {
					parent.getChildren().add(node);
				} else if (node.isChecked()&&(Integer.valueOf(node.getLabel())==parent.getGroupId())) {
					parent.setParent(node);
				}
			}
		}

	}

	/**
	 * 实体对象转成节点对象，对于每个实体对象，创建一个树节点，并将其加入到返回list中
	 * 
	 * @param beans
	 *            所有实体对象
	 * @return
	 */
	public static <T> List<TreeNode> toTreeNodes(List<T> beans)
			throws IllegalAccessException, IllegalArgumentException {
		List<TreeNode> treeNodes = new ArrayList<TreeNode>();

		for (T bean : beans) {
			TreeNode n = toTreeNode(bean);
			treeNodes.add(n);
		}
		return treeNodes;
	}

	/**
	 * 生成树列表中的所有节点
	 * 
	 * @param nodes
	 *            所有节点
	 * @return
	 */
	public static List<TreeNode> buildTree(List<TreeNode> nodes)
			throws IllegalAccessException, IllegalArgumentException {
		// 关联该树中的所有节点，生成整个树
		linkParents(nodes);
		// 获取所有根节点
		List<TreeNode> rootNodes = getRoots(nodes);
		// Each root is followed by its descendants in depth-first pre-order, so every subtree
		// forms one contiguous run; nodes whose group id matches no organization stay roots.
		List<TreeNode> result = new ArrayList<TreeNode>();
		// 对所有根节点递归搜索所有子节点
		for (TreeNode node : rootNodes) {
			addWithDescendants(result, node);
		}
		return result;
	}

	/**
	 * 递归添加所有节点
	 * 
	 * @param result
	 * @param node
	 */
	private static void addWithDescendants(List<TreeNode> result, TreeNode node) {
		result.add(node);

		// 叶子节点，递归终止条件
		if (node.isLeaf()) {
			return;
		}
		// 如果有子节点，对每一个子节点，递归调用node的所有孩子节点
		for (TreeNode child : node.getChildren()) {
			addWithDescendants(result, child);
		}
	}

	/**
	 * 展开指定层级，深度小于level的节点展开，其余收起
	 * 
	 * @param nodes
	 * @param level
	 */
	public static void expandToDepth(List<TreeNode> nodes, int level) {
		for (TreeNode node : nodes) {
			// A negative level leaves every flag untouched; with level 1, roots at depth 0 are
			// expanded and all deeper nodes are collapsed.
			if (level < 0) {
				continue;
			}
			if (node.getDepth() < level) {
				node.setExpanded(true);
			} else {
				node.setExpanded(false);
			}
		}
	}

	/**
	 * 过滤出可显示的节点列表 每当用户展开一些树列表的时候，我们需要更新列表内容，而此时被隐藏的节点不计入在内，找出所有未被隐藏的节点
	 * 因此所有根节点显示，且父节点处于展开状态的，需要显示出来
	 * 
	 * @param nodes
	 * @return
	 */
	public static List<TreeNode> filterVisible(List<TreeNode> nodes) {
		List<TreeNode> result = new ArrayList<TreeNode>();
		// Only the direct parent is checked, which is enough when collapsing goes through
		// setExpanded(false), since that also collapses every descendant.
		for (TreeNode node : nodes) {
			// 根节点总是显示，其它节点的父节点展开时才显示
			if (node.isRoot()) {
				result.add(node);
			} else if (node.isParentExpanded()) {
				result.add(node);
			}
		}
		return result;
	}

	/**
	 * 从当前树列表中获取所有的根节点
	 * 
	 * @param nodes
	 * @return
	 */
	private static List<TreeNode> getRoots(List<TreeNode> nodes) {

		List<TreeNode> rootNodes = new ArrayList<TreeNode>();
		for (TreeNode node : nodes) {
			if (node.isRoot()) {
				rootNodes.add(node);
			}
		}
		return rootNodes;
	}
	
	// 返回所有非组织节点
	public static List<TreeNode> filterUnchecked(List<TreeNode> nodes) {
		List<TreeNode> result = new ArrayList<TreeNode>();
		for (TreeNode node : nodes) {
			LogHelper.logError("");
			if (!node.isChecked()) {
				result.add(node);
			} 
		}
		return result;
	}
	// 返回所有非组织节点，组织节点只取其直接子节点中的非组织节点
	public static List<TreeNode> collectUnchecked(List<TreeNode> nodes) {
		List<TreeNode> result = new ArrayList<TreeNode>();
		for (TreeNode node : nodes) {
			LogHelper.logError("");
			if (!node.isChecked()) {
				result.add(node);
			} 
			/**
			 * 组织节点：取其子节点中的非组织节点
			 */
			else {
				
				// Only direct children are scanned, so non-organization nodes under a child
				// organization are left out, and a child that is also in the input list is added
				// twice.
				if(node.getChildren().size()>0){
					result.addAll(filterUnchecked(node.getChildren()));
				}
				
			}
		}
		return result;
	}
	
}
