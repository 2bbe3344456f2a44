// Stand-in for the maker's utility library (xyz.belretra), which cannot be had: only the members this project calls.
package xyz.belretra.collection;

/**
 * Преобразование значения
 * @param <F> из какого типа
 * @param <T> в какой тип
 */
public interface Convertor<F,T> {
    T convert(F from);
}
