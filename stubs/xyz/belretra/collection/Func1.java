// Stand-in for the maker's utility library (xyz.belretra), which cannot be had: only the members this project calls.
package xyz.belretra.collection;

/**
 * Функция одного аргумента, тип результата первым
 * @param <R> тип результата
 * @param <A> тип аргумента
 */
public interface Func1<R,A> {
    R apply(A arg);
}
