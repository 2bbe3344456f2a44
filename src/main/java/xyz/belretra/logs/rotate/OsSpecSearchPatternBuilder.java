/*
 * Turns a rotation file-name template into one regular expression over whole log file paths for
 * RotateLogNaming. Literal pieces are quoted. The first index variable becomes capture group 1,
 * matching digits. Any other variable is evaluated against the given LogName and quoted as fixed
 * text. Where the separator is a backslash, either slash in literal text matches either separator,
 * and the whole pattern ignores case.
 */
package xyz.belretra.logs.rotate;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import xyz.belretra.logs.RotateLogNaming;
import xyz.belretra.text.template.BasicTemplate;

/**
 * Шаблон поиска с учетом ОС: где разделитель пути '\', регистр не важен и '/' равен '\'
 */
public class OsSpecSearchPatternBuilder implements RotateLogNaming.SearchPatternBuilder {
    private static final List<String> indexVariables = Arrays.asList("i", "ii", "iii", "iiii", "iiiii", "iiiiii", "index");

    private static final boolean windows = File.separatorChar == '\\';

    /**
     * Текст как есть
     */
    private static String quote(String text) {
        if( !windows )return Pattern.quote(text);
        StringBuilder sb = new StringBuilder();
        // The -1 limit keeps empty trailing parts, so a path that ends in a separator still gets
        // its separator class: "a\b/" splits into a, b and an empty part, and yields quoted a,
        // class, quoted b, class.
        for( String part : text.split("[/\\\\]", -1) ){
            if( sb.length()>0 )sb.append("[/\\\\]");
            if( part.length()>0 )sb.append(Pattern.quote(part));
        }
        return sb.toString();
    }

    public static boolean isIndexVariable(String name) {
        return indexVariables.contains(name);
    }

    /**
     * Regex значения переменной (без группы): индекс - \d+, иначе значение переменной для logName как есть
     */
    @SuppressWarnings("unchecked")
    public static String variableRegex(String name, RotateLogNaming.LogName logName) {
        if( isIndexVariable(name) )return "\\d+";
        BasicTemplate.Context<RotateLogNaming.LogName> ctx =
            new BasicTemplate("${"+name+"}").<RotateLogNaming.LogName>context((Class)logName.getClass()).build();
        return quote(ctx.eval(logName));
    }

    @Override
    public SearchPattern buildSearchPattern(BasicTemplate template, RotateLogNaming.LogName logName) {
        StringBuilder sb = new StringBuilder();
        Integer indexGroup = null;
        for( BasicTemplate.Piece p : template.getPieces() ){
            if( !p.variable ){
                sb.append(quote(p.text));
            }else if( indexGroup==null && isIndexVariable(p.text) ){
                sb.append("(").append(variableRegex(p.text, logName)).append(")");
                indexGroup = 1;
            }else{
                sb.append(variableRegex(p.text, logName));
            }
        }
        int flags = windows ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0;
        return new SearchPattern(Pattern.compile(sb.toString(), flags), indexGroup);
    }
}
