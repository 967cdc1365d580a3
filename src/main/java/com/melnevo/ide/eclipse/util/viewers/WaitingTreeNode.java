package com.melnevo.ide.eclipse.util.viewers;

import org.eclipse.jface.viewers.TreeNode;

/**
 * A {@link TreeNode} that a viewer can display as a waiting placeholder while the actual children are being loaded.
 */
public class WaitingTreeNode extends TreeNode {

	/**
	 * Constructor, sets the tree node's value
	 */
	public WaitingTreeNode(Object value) {
		super(value);
	}
}
