package xyz.belretra.logs.ast;

import xyz.belretra.text.parser.lex.NumberConst;

/**
 * Числовая константа
 */
public class ConstNumber extends Const 
{
    /**
     * Конструктор
     * @param token числовая лексема
     */
    public ConstNumber(NumberConst token) {
        super(token);
    }
    
    /**
     * Возвращает число
     * @return число
     */
    public Number getNumber() { 
        // The cast holds because the only constructor takes a NumberConst and token is final.
        return ((NumberConst)token).getNumber();
    }
}
