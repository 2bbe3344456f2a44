/*
 * Node wrapping one expression together with the source text it came from and the name of the
 * parser used. All three are required, and the constructor makes itself the operand's parent.
 */
package xyz.belretra.logs.ast;

public class Source extends AstNode
{
    public final AstNode operand;
    public final String source;
    public final String parser;
    
    public Source( AstNode operand, String src, String parser ){
        if( operand==null )throw new IllegalArgumentException("operand==null");
        if( src==null )throw new IllegalArgumentException("src==null");
        if( parser==null )throw new IllegalArgumentException("parser==null");
        
        this.operand = operand;
        this.operand.setParent(this);
        
        this.source = src;
        this.parser = parser;
    }

    @Override
    public AstNode[] getChildren(){
        return children( operand );
    }  
}
