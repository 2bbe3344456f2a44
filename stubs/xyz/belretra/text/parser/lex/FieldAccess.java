// Stand-in for the maker's utility library (xyz.belretra), which cannot be had: only the members this project calls.
package xyz.belretra.text.parser.lex;

import xyz.belretra.text.parser.Token;

/**
 * Обращение к полю: имена через точку
 */
public class FieldAccess extends Token {
    public FieldAccess(String source, int begin, int end){
        super(source, begin, end);
    }

    public String[] getAccessPath(){
        return getMatchedText().split("\\.", -1);
    }
}
