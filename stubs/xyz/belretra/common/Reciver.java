// Stand-in for the maker's utility library (xyz.belretra), which cannot be had: only the members this project calls.
package xyz.belretra.common;

/**
 * Получатель значения
 */
public interface Reciver<T> {
    void recive(T value);
}
