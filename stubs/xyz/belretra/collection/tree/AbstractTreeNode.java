// Stand-in for the maker's utility library (xyz.belretra), which cannot be had: only the members this project calls.
package xyz.belretra.collection.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import xyz.belretra.collection.Func1;
import xyz.belretra.collection.iterators.TreeWalk;
import xyz.belretra.collection.iterators.TreeWalkType;

/**
 * Обход дерева из узлов TreeNode
 */
public abstract class AbstractTreeNode {
    @SuppressWarnings("unchecked")
    private static <T> TreeNode<T> node(Object node){
        return (TreeNode<T>)node;
    }

    /**
     * Позиция узла среди дочерних узлов родителя, -1 - нет родителя или узла среди них
     */
    public static <T> int getIndex(TreeNode<T> node){
        T parent = node.getParent();
        if( parent==null )return -1;
        T[] children = AbstractTreeNode.<T>node(parent).getChildren();
        for( int i=0; i<children.length; i++ ){
            if( children[i]==node )return i;
        }
        return -1;
    }

    /**
     * Дочерний узел родителя со смещением offset от узла, null - вне списка
     */
    public static <T> T getSibling(TreeNode<T> node, int offset){
        int idx = getIndex(node);
        if( idx<0 )return null;
        T[] children = AbstractTreeNode.<T>node(node.getParent()).getChildren();
        idx += offset;
        return idx>=0 && idx<children.length ? children[idx] : null;
    }

    /**
     * Узел start, затем его потомки в глубину
     */
    public static <T> Iterable<T> walk(TreeNode<T> start){
        final List<T> res = new ArrayList<T>();
        visit(new Func1<Boolean, Stack<T>>() {
            @Override public Boolean apply(Stack<T> path) {
                res.add(path.peek());
                return true;
            }
        }, null, start);
        return res;
    }

    /**
     * Шаги обхода: узел и путь к нему от start
     */
    public static <T> Iterable<TreeWalk<T>> tree(TreeNode<T> start, TreeWalkType type){
        final List<TreeWalk<T>> res = new ArrayList<TreeWalk<T>>();
        visit(new Func1<Boolean, Stack<T>>() {
            @Override public Boolean apply(Stack<T> path) {
                res.add(new TreeWalk<T>(path.peek(), new ArrayList<T>(path)));
                return true;
            }
        }, null, start);
        return res;
    }

    /**
     * Обход в глубину; стек - путь от start до текущего узла (текущий сверху).
     * enter вернул false - дочерние узлы пропускаются; exit - после дочерних
     */
    @SuppressWarnings("unchecked")
    public static <T> void visit(Func1<Boolean, Stack<T>> enter, Func1<Object, Stack<T>> exit, TreeNode<T> start){
        Stack<T> path = new Stack<T>();
        path.push((T)start);
        visit(enter, exit, path);
    }

    private static <T> void visit(Func1<Boolean, Stack<T>> enter, Func1<Object, Stack<T>> exit, Stack<T> path){
        if( Boolean.TRUE.equals(enter.apply(path)) ){
            for( T child : AbstractTreeNode.<T>node(path.peek()).getChildren() ){
                path.push(child);
                visit(enter, exit, path);
                path.pop();
            }
        }
        if( exit!=null )exit.apply(path);
    }
}
