// Stand-in for the maker's utility library (xyz.belretra), which cannot be had: only the members this project calls.
package xyz.belretra.collection.iterators;

import java.util.List;

/**
 * Шаг обхода дерева: узел и путь к нему (от начала обхода до узла включительно)
 */
public class TreeWalk<T> {
    public final T node;
    public final List<T> path;

    public TreeWalk(T node, List<T> path){
        this.node = node;
        this.path = path;
    }
}
