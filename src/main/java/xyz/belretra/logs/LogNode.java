package xyz.belretra.logs;

import xyz.belretra.collection.tree.TreeNode;
import xyz.belretra.collection.tree.TreeNodeSetParent;

/**
 * Узел
 */
public interface LogNode extends TreeNode<LogNode>, TreeNodeSetParent<LogNode> {
}
