// Stand-in for the maker's utility library (xyz.belretra), which cannot be had: only the members this project calls.
package xyz.belretra.collection.iterators;

/**
 * Порядок обхода дерева
 */
public enum TreeWalkType {
    /** В глубину, дочерние узлы по порядку */
    ByBranchForward
}
