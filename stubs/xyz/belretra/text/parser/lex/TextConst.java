// Stand-in for the maker's utility library (xyz.belretra), which cannot be had: only the members this project calls.
package xyz.belretra.text.parser.lex;

import xyz.belretra.text.parser.Token;

/**
 * Строка в кавычках " или ' с экранированием \
 */
public class TextConst extends Token {
    public TextConst(String source, int begin, int end){
        super(source, begin, end);
    }

    /**
     * Текст между кавычками, \\ \" \' \n \r \t раскрыты
     */
    public String getDecodedText(){
        String txt = getMatchedText();
        StringBuilder sb = new StringBuilder();
        for( int i=1; i<txt.length()-1; i++ ){
            char c = txt.charAt(i);
            if( c=='\\' && i<txt.length()-2 ){
                c = txt.charAt(++i);
                switch( c ){
                    case 'n': c = '\n'; break;
                    case 'r': c = '\r'; break;
                    case 't': c = '\t'; break;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
