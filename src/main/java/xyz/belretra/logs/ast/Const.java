/*
 * Wraps one token as a leaf of the syntax tree; subclasses read that token as a boolean, a number
 * or a string.
 */
package xyz.belretra.logs.ast;

import xyz.belretra.text.parser.Token;

/**
 * Константа
 */
public class Const extends AstNode 
{
    //<editor-fold defaultstate="collapsed" desc="token">
    /**
     * лексема
     */
    public final Token token;
    //</editor-fold>
    
    /**
     * Конструктор
     * @param token лексема
     */
    public Const(Token token){
        // The token is rejected if null, so subclasses can read it without checking.
        if( token==null )throw new IllegalArgumentException("token==null");
        this.token = token;
    }
    
    @Override
    public AstNode[] getChildren() {
        return children();
    }
}
