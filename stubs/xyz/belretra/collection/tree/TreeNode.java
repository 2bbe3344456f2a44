// Stand-in for the maker's utility library (xyz.belretra), which cannot be had: only the members this project calls.
package xyz.belretra.collection.tree;

/**
 * Узел дерева
 * @param <T> тип узлов
 */
public interface TreeNode<T> {
    T getParent();
    T[] getChildren();
    T getSibling(int offset);
    T getNextSibling();
    T getPreviousSibling();
}
