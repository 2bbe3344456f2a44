/*
 * Reads a constant token as true or false from its matched text.
 */
package xyz.belretra.logs.ast;

import xyz.belretra.text.parser.Token;

/**
 * Boolean константа
 */
public class ConstBool extends Const
{
    /**
     * Конструктор
     * @param token лексема 'TRUE' or 'FALSE'
     */
    public ConstBool(Token token) {
        super(token);
    }
    
    public boolean getBoolean()
    {
        String txt = token.getMatchedText();
        // The text is trimmed and compared ignoring case, and only true, on, yes and 1 give true,
        // so " YES " is true while "no" or "2" is false.
        if( txt.trim().equalsIgnoreCase("true") )return true;
        if( txt.trim().equalsIgnoreCase("on") )return true;
        if( txt.trim().equalsIgnoreCase("yes") )return true;
        if( txt.trim().equalsIgnoreCase("1") )return true;
        return false;
    }
}
