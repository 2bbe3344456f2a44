// Stand-in for the maker's utility library (xyz.belretra), which cannot be had: only the members this project calls.
package xyz.belretra.text.parser;

/**
 * Лексема: участок [begin, end) исходного текста
 */
public class Token {
    protected final String source;
    protected final int begin;
    protected final int end;

    public Token(String source, int begin, int end){
        this.source = source;
        this.begin = begin;
        this.end = end;
    }

    public String getMatchedText(){
        return source.substring(begin, end);
    }

    public int getBegin(){
        return begin;
    }

    public int getEnd(){
        return end;
    }

    @Override
    public String toString(){
        return getClass().getSimpleName()+" "+begin+".."+end+" "+getMatchedText();
    }
}
