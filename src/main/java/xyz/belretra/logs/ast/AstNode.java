package xyz.belretra.logs.ast;

import xyz.belretra.collection.BasicVisitor;

/**
 * Узел абстрактного синтаксического дерева фильтра
 */
public abstract class AstNode
{
    private AstNode parent;

    public AstNode getParent(){
        return parent;
    }

    public void setParent( AstNode parent ){
        this.parent = parent;
    }

    /**
     * Дочерние узлы по порядку
     * @return дочерние узлы
     */
    public abstract AstNode[] getChildren();

    protected AstNode[] children( AstNode... nodes ){
        return nodes;
    }

    /**
     * Обход в глубину: дочерние узлы посещаются по порядку, если visitor.enter(node) вернул true,
     * затем visitor.exit(node)
     * @param root корень
     * @param visitor посетитель
     */
    public static void visit( AstNode root, BasicVisitor<AstNode> visitor ){
        if( visitor.enter(root) ){
            for( AstNode child : root.getChildren() ){
                visit(child, visitor);
            }
        }
        visitor.exit(root);
    }
}
