// Stand-in for the maker's utility library (xyz.belretra), which cannot be had: only the members this project calls.
package xyz.belretra.collection;

/**
 * Посетитель узлов дерева: enter - вход в узел (true - обойти дочерние), exit - выход из узла
 */
public class BasicVisitor<T> {
    public boolean enter(T node){
        return true;
    }

    public void exit(T node){
    }
}
