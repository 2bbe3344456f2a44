// Stand-in for the maker's utility library (xyz.belretra), which cannot be had: only the members this project calls.
package xyz.belretra.collection;

/**
 * Пара значений
 */
public interface Pair<A,B> {
    A A();
    B B();
}
