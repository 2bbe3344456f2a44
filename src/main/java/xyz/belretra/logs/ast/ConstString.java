package xyz.belretra.logs.ast;

import xyz.belretra.text.parser.lex.TextConst;

/**
 * Строчная константа
 */
public class ConstString extends Const 
{
    /**
     * Конструктор
     * @param token строчная лексема
     */
    public ConstString(TextConst token) {
        super(token);
    }
    
    /**
     * Возвращает значение
     * @return строчное значение
     */
    public String getString() { 
        // The cast holds because the only constructor takes a TextConst and token is final.
        return ((TextConst)token).getDecodedText();
    }
}
