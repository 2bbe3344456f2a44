// Stand-in for the maker's utility library (xyz.belretra), which cannot be had: only the members this project calls.
package xyz.belretra.text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import xyz.belretra.collection.BasicPair;
import xyz.belretra.collection.Pair;
import xyz.belretra.collection.Predicate;

/**
 * Функции над текстом
 */
public class Text {
    private static final Pattern newLine = Pattern.compile("\r\n|\n|\r");

    /**
     * Разбивка на строки по \r\n, \n или \r; пустые строки, в том числе последние, сохраняются
     */
    public static String[] splitNewLines(String text){
        return newLine.split(text, -1);
    }

    /**
     * Удаляет пустые (или из одних пробелов) строки в конце
     */
    public static String[] dropLastEmptyLines(String[] lines){
        int n = lines.length;
        while( n>0 && lines[n-1].trim().length()==0 )n--;
        String[] res = new String[n];
        System.arraycopy(lines, 0, res, 0, n);
        return res;
    }

    public static String join(String[] parts, String separator){
        StringBuilder sb = new StringBuilder();
        for( int i=0; i<parts.length; i++ ){
            if( i>0 )sb.append(separator);
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    /**
     * Следующий перевод строки начиная с from
     * @return смещение сразу после перевода строки и его текст, null - нет перевода строки
     */
    public static Pair<Integer,String> nextNewLine(String text, int from){
        Matcher m = newLine.matcher(text);
        if( !m.find(from) )return null;
        return new BasicPair<Integer,String>(m.end(), m.group());
    }

    /**
     * Маска: * - любые символы, ? - один символ, остальное как есть; сравнивается все значение
     */
    public static Pattern wildcard(String mask, boolean ignoreCase, boolean dotAll){
        StringBuilder sb = new StringBuilder();
        for( char c : mask.toCharArray() ){
            if( c=='*' ){
                sb.append(".*");
            }else if( c=='?' ){
                sb.append('.');
            }else{
                sb.append(Pattern.quote(String.valueOf(c)));
            }
        }
        int flags = (ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0) | (dotAll ? Pattern.DOTALL : 0);
        return Pattern.compile(sb.toString(), flags);
    }

    /**
     * Проверки строк; null значение не проходит ни одну
     */
    public static class Predicates {
        public static Predicate<String> equals(final String sample){
            return new Predicate<String>() {
                @Override public boolean validate(String value) {
                    return value!=null && value.equals(sample);
                }
            };
        }

        public static Predicate<String> equalsIgnoreCase(final String sample){
            return new Predicate<String>() {
                @Override public boolean validate(String value) {
                    return value!=null && value.equalsIgnoreCase(sample);
                }
            };
        }

        public static Predicate<String> matchRegex(final Pattern pattern){
            return new Predicate<String>() {
                @Override public boolean validate(String value) {
                    return value!=null && pattern.matcher(value).matches();
                }
            };
        }
    }
}
