// Stand-in for the maker's utility library (xyz.belretra), which cannot be had: only the members this project calls.
package xyz.belretra.collection;

/**
 * Неизменяемая пара значений
 */
public class BasicPair<A,B> implements Pair<A,B> {
    private final A a;
    private final B b;

    public BasicPair(A a, B b){
        this.a = a;
        this.b = b;
    }

    @Override public A A(){ return a; }
    @Override public B B(){ return b; }
}
