// Stand-in for the maker's utility library (xyz.belretra), which cannot be had: only the members this project calls.
package xyz.belretra.text.parser.lex;

import xyz.belretra.text.parser.Token;

/**
 * Число
 */
public class NumberConst extends Token {
    public NumberConst(String source, int begin, int end){
        super(source, begin, end);
    }

    /**
     * Integer если помещается, иначе Long; Double - с дробной частью или экспонентой
     */
    public Number getNumber(){
        String txt = getMatchedText();
        if( txt.matches(".*[.eE].*") )return Double.valueOf(txt);
        long l = Long.parseLong(txt);
        if( l>=Integer.MIN_VALUE && l<=Integer.MAX_VALUE )return (int)l;
        return l;
    }
}
