// Stand-in for the maker's utility library (xyz.belretra), which cannot be had: only the members this project calls.
package xyz.belretra.text.template;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Шаблон текста с переменными ${name}; значение переменной - public getter get+Name (или is+Name)
 */
public class BasicTemplate {
    private static final Pattern variable = Pattern.compile("\\$\\{([^}]*)\\}");

    /**
     * Часть шаблона: текст как есть или имя переменной
     */
    public static class Piece {
        public final String text;
        public final boolean variable;

        public Piece(String text, boolean variable){
            this.text = text;
            this.variable = variable;
        }
    }

    private final List<Piece> pieces = new ArrayList<Piece>();

    public BasicTemplate(String text){
        Matcher m = variable.matcher(text);
        int off = 0;
        while( m.find() ){
            if( m.start()>off )pieces.add(new Piece(text.substring(off, m.start()), false));
            pieces.add(new Piece(m.group(1), true));
            off = m.end();
        }
        if( off<text.length() )pieces.add(new Piece(text.substring(off), false));
    }

    /**
     * Части шаблона по порядку
     */
    public List<Piece> getPieces(){
        return Collections.unmodifiableList(pieces);
    }

    public <T> Builder<T> context(Class<T> type){
        return new Builder<T>(type);
    }

    public class Builder<T> {
        private final Class<T> type;
        private boolean align = false;

        private Builder(Class<T> type){
            this.type = type;
        }

        /**
         * Следующие строки многострочного значения выравниваются пробелами по колонке, с которой началось значение
         */
        public Builder<T> align(){
            align = true;
            return this;
        }

        /**
         * @throws IllegalArgumentException у типа нет getter'а для переменной
         */
        public Context<T> build(){
            Method[] getters = new Method[pieces.size()];
            for( int i=0; i<getters.length; i++ ){
                if( pieces.get(i).variable )getters[i] = getter(type, pieces.get(i).text);
            }
            return new Context<T>(getters, align);
        }
    }

    private static Method getter(Class<?> type, String name){
        String n = name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for( String prefix : Arrays.asList("get", "is") ){
            try{
                return type.getMethod(prefix + n);
            }catch( NoSuchMethodException ex ){
                // next prefix
            }
        }
        throw new IllegalArgumentException("unknown template variable "+name+" of "+type.getName());
    }

    public class Context<T> {
        private final Method[] getters;
        private final boolean align;

        private Context(Method[] getters, boolean align){
            this.getters = getters;
            this.align = align;
        }

        /**
         * Вычисление шаблона; null значение переменной - пустой текст
         */
        public String eval(T value){
            StringBuilder sb = new StringBuilder();
            for( int i=0; i<getters.length; i++ ){
                if( getters[i]==null ){
                    sb.append(pieces.get(i).text);
                    continue;
                }
                Object v;
                try{
                    v = getters[i].invoke(value);
                }catch( IllegalAccessException ex ){
                    throw new IllegalStateException(ex);
                }catch( InvocationTargetException ex ){
                    throw new IllegalStateException(ex.getCause());
                }
                String s = v==null ? "" : String.valueOf(v);
                if( align ){
                    int column = sb.length() - Math.max(sb.lastIndexOf("\n"), sb.lastIndexOf("\r")) - 1;
                    char[] indent = new char[column];
                    Arrays.fill(indent, ' ');
                    s = s.replaceAll("(\r\n|\n|\r)", "$1" + new String(indent));
                }
                sb.append(s);
            }
            return sb.toString();
        }
    }
}
