// Stand-in for the maker's utility library (xyz.belretra), which cannot be had: only the members this project calls.
package xyz.belretra.collection.tree;

/**
 * Узел дерева, которому можно указать родителя
 */
public interface TreeNodeSetParent<T> {
    void setParent(T parent);
}
