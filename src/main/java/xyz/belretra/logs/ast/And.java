/*
 * Binary AND node of the filter syntax tree: it holds two non-null operands, makes itself their
 * parent, and hands them to the tree walk left first.
 */
package xyz.belretra.logs.ast;

public class And extends AstNode
{
    public final AstNode left;
    public final AstNode right;
    
    /**
     * Both operands are required; their parent is set to this node.
     */
    public And( AstNode left, AstNode right ){
        if( left==null )throw new IllegalArgumentException("left==null");
        if( right==null )throw new IllegalArgumentException("right==null");
        this.left = left;
        this.left.setParent(this);
        this.right = right;
        this.right.setParent(this);
    }

    @Override
    public AstNode[] getChildren(){
        return children( left, right );
    }  
}
