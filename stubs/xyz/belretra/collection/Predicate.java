// Stand-in for the maker's utility library (xyz.belretra), which cannot be had: only the members this project calls.
package xyz.belretra.collection;

/**
 * Проверка значения
 * @param <T> тип значения
 */
public interface Predicate<T> {
    boolean validate(T value);
}
