/*
 * Comparison node of the filter syntax tree: an operator between two non-null operand nodes, each
 * of which gets this node as parent. AstNode.visit walks the left operand before the right one;
 * the operator is a plain field, not a child.
 */
package xyz.belretra.logs.ast;

/**
 * Сравнение двух операндов
 */
public class Compare extends AstNode
{
    /**
     * Оператор сравнения
     */
    public static enum Operator {
        Equals, NotEquals, Less, EqualsOrLess, More, EqualsOrMore, Mask, Regex
    }
    
    public final AstNode left;
    public final Operator operator;
    public final AstNode right;
    
    /**
     * All three arguments are required; the operands' parent is set to this node.
     */
    public Compare( AstNode left, Operator operator, AstNode right ){
        if( left==null )throw new IllegalArgumentException("left==null");
        if( operator==null )throw new IllegalArgumentException("operator==null");
        if( right==null )throw new IllegalArgumentException("right==null");
        this.left = left;
        this.left.setParent(this);
        this.operator = operator;
        this.right = right;
        this.right.setParent(this);
    }

    @Override
    public AstNode[] getChildren(){
        return children( left, right );
    }  
}
