// Stand-in for the maker's utility library (xyz.belretra), which cannot be had: only the members this project calls.
package xyz.belretra.typeconv;

/**
 * Преобразование значения к типу
 */
public interface TypeCastGraph {
    /**
     * @throws IllegalArgumentException нет преобразования
     */
    <T> T cast(Object value, Class<T> type);
}
