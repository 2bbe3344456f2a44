// Stand-in for the maker's utility library (xyz.belretra), which cannot be had: only the members this project calls.
package xyz.belretra.collection;

/**
 * Функция без аргументов
 * @param <R> тип результата
 */
public interface Func0<R> {
    R apply();
}
