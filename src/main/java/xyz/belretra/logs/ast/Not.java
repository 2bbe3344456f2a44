/*
 * Logical negation node with one required operand; the constructor rejects null and makes itself
 * that operand's parent.
 */
package xyz.belretra.logs.ast;

public class Not extends AstNode
{
    public final AstNode operand;
    
    public Not( AstNode operand ){
        if( operand==null )throw new IllegalArgumentException("operand==null");
        this.operand = operand;
        this.operand.setParent(this);
    }

    @Override
    public AstNode[] getChildren(){
        return children( operand );
    }  
}
