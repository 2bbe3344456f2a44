// Stand-in for the maker's utility library (xyz.belretra), which cannot be had: only the members this project calls.
package xyz.belretra.collection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Построение последовательностей
 */
public class Iterators {
    public static <T> Iterable<T> single(T item){
        return Collections.singletonList(item);
    }

    /**
     * The source is read once, when called; the result is a list of the converted items.
     */
    public static <F,T> Iterable<T> convert(Iterable<F> source, Convertor<F,T> conv){
        List<T> res = new ArrayList<T>();
        for( F f : source ){
            res.add(conv.convert(f));
        }
        return res;
    }
}
