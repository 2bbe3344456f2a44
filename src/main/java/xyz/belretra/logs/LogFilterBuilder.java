package xyz.belretra.logs;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.regex.Pattern;

import xyz.belretra.collection.Func0;
import xyz.belretra.collection.Predicate;
import xyz.belretra.logs.ast.AstNode;
import xyz.belretra.logs.ast.LogAstFilterBuilder;
import xyz.belretra.logs.ast.Source;
import xyz.belretra.text.Text;
import xyz.belretra.typeconv.BaseCastGraph;
import xyz.belretra.typeconv.TypeCastGraph;

/**
 * Построитель фильтра
 */
public class LogFilterBuilder {

    // region equals string
    /**
     * Проверяет что значение равно указанному образцу
     * @param sample образец
     * @return проверка
     */
    public static Predicate<String> equalsString( String sample ){
        // The sample is captured once, when the predicate is built; use the Func0 overload if the
        // sample can change later.
        return Text.Predicates.equals(sample);
    }

    /**
     * Проверяет что значение равно указанному образцу
     * @param lazySample образец
     * @return проверка
     */
    public static Predicate<String> equalsString( final Func0<String> lazySample ){
        // The sample is fetched from lazySample on every check, so the predicate follows later
        // changes of its source. A missing supplier, a null sample or a null value always gives
        // false, and the match is case-sensitive.
        return new Predicate<String>() {
            @Override
            public boolean validate(String value) {
                if( lazySample==null )return false;
                String sample = lazySample.apply();
                if( sample==null )return false;
                if( value==null )return false;

                return sample.equals(value);
            }
        };
    }
    // endregion
    // region equalsIgnoreCase
    /**
     * Проверяет что значение равно указанному образцу с игнорированием регистра символов.
     * @param sample образец
     * @return проверка
     */
    public static Predicate<String> equalsIgnoreCaseString( String sample ){
        return Text.Predicates.equalsIgnoreCase(sample);
    }

    /**
     * Проверяет что значение равно указанному образцу с игнорированием регистра символов.
     * @param lazySample образец
     * @return проверка
     */
    public static Predicate<String> equalsIgnoreCaseString( final Func0<String> lazySample ){
        // Same null rules as the lazy equalsString above; only the comparison ignores letter case.
        return new Predicate<String>() {
            @Override
            public boolean validate(String value) {
                if( lazySample==null )return false;
                String sample = lazySample.apply();
                if( sample==null )return false;
                if( value==null )return false;

                return sample.equalsIgnoreCase(value);
            }
        };
    }

    // endregion
    // region mask

    /**
     * Сравнение по маске
     * @param mask маска
     * @return проверка
     */
    public static Predicate<String> mask( String mask ){
        // A null mask is replaced by a pattern that accepts any string: (?s) lets the dot cross
        // line breaks, so multi-line values match too, and (?i) ignores case.
        Pattern fptrn = mask==null ? Pattern.compile("(?is).*") : Text.wildcard(mask,true,true);
        return Text.Predicates.matchRegex(fptrn);
    }

    /**
     * Сравнение по маске
     * @param lazySample маска
     * @return проверка
     */
    public static Predicate<String> mask( final Func0<String> lazySample){
        // The mask is read and compiled into a Pattern again on every check, so each record pays
        // the compile cost. In exchange, a changed mask takes effect at once.
        return new Predicate<String>() {
            @Override
            public boolean validate(String value) {
                if( lazySample==null )return false;
                String sample = lazySample.apply();
                if( sample==null )return false;
                if( value==null )return false;

                Pattern fptrn = Text.wildcard(sample,true,true);
                Predicate<String> pred = Text.Predicates.matchRegex(fptrn);
                return pred.validate(value);
            }
        };
    }

    // endregion
    // region regex

    /**
     * Сравнивает по регулярному выражению
     * @param regexPattern регулярное выражение
     * @return проверка
     */
    public static Predicate<String> regex( Pattern regexPattern ){
        return Text.Predicates.matchRegex(regexPattern);
    }

    /**
     * Сравнивает по регулярному выражению
     * @param lazySample регулярное выражение
     * @return проверка
     */
    public static Predicate<String> regex( final Func0<Pattern> lazySample ){
        // The Pattern is fetched on every check; a missing supplier, a null pattern or a null
        // value gives false.
        return new Predicate<String>() {
            @Override
            public boolean validate(String value) {
                if( lazySample==null )return false;
                Pattern sample = lazySample.apply();
                if( sample==null )return false;
                if( value==null )return false;

                Predicate<String> pred = Text.Predicates.matchRegex(sample);
                return pred.validate(value);
            }
        };
    }

    // endregion
    // region less

    /**
     * Значение должно быть меньше <code>value</code>
     * @param sample проверяемое значение - значение с которым происходит сравнение
     * @return проверка
     */
    public static Predicate<Integer> lessInt( final int sample ){
        // The bound is fixed at build time. A null value never passes.
        return new Predicate<Integer>() {
            @Override
            public boolean validate(Integer value) {
                // Checked first because value<sample unboxes value and would throw
                // NullPointerException on null.
                if( value==null )return false;
                return value<sample;
            }
        };
    }

    /**
     * Значение должно быть меньше <code>value</code>
     * @param lazySample проверяемое значение - значение с которым происходит сравнение
     * @return проверка
     */
    public static Predicate<Integer> lessInt( final Func0<Integer> lazySample ){
        return new Predicate<Integer>() {
            @Override
            public boolean validate(Integer value) {
                if( lazySample==null )return false;
                Integer sample = lazySample.apply();
                if( sample==null )return false;
                if( value==null )return false;
                return value<sample;
            }
        };
    }

    /**
     * Значение должно быть меньше или равно <code>value</code>
     * @param sample проверяемое значение - значение с которым происходит сравнение
     * @return проверка
     */
    public static Predicate<Integer> lessOrEqualsInt( final int sample ){
        // Fixed inclusive bound; for example, with sample 800 the values 800 and 700 pass and 900
        // fails. Null never passes.
        return new Predicate<Integer>() {
            @Override
            public boolean validate(Integer value) {
                if( value==null )return false;
                return value<=sample;
            }
        };
    }

    /**
     * Значение должно быть меньше или равно <code>value</code>
     * @param lazySample проверяемое значение - значение с которым происходит сравнение
     * @return проверка
     */
    public static Predicate<Integer> lessOrEqualsInt( final Func0<Integer> lazySample ){
        return new Predicate<Integer>() {
            @Override
            public boolean validate(Integer value) {
                if( lazySample==null )return false;
                Integer sample = lazySample.apply();
                if( sample==null )return false;
                if( value==null )return false;
                return value<=sample;
            }
        };
    }

    /**
     * Значение должно быть больше <code>value</code>
     * @param sample проверяемое значение - значение с которым происходит сравнение
     * @return проверка
     */
    public static Predicate<Integer> moreInt( final int sample ){
        // Fixed exclusive bound; for example, with sample 800 only values above 800 pass. Null
        // never passes.
        return new Predicate<Integer>() {
            @Override
            public boolean validate(Integer value) {
                if( value==null )return false;
                return value>sample;
            }
        };
    }

    /**
     * Значение должно быть больше <code>value</code>
     * @param lazySample проверяемое значение - значение с которым происходит сравнение
     * @return проверка
     */
    public static Predicate<Integer> moreInt( final Func0<Integer> lazySample ){
        return new Predicate<Integer>() {
            @Override
            public boolean validate(Integer value) {
                if( lazySample==null )return false;
                Integer sample = lazySample.apply();
                if( sample==null )return false;
                if( value==null )return false;
                return value>sample;
            }
        };
    }

    /**
     * Значение должно быть больше или равно <code>value</code>
     * @param sample проверяемое значение - значение с которым происходит сравнение
     * @return проверка
     */
    public static Predicate<Integer> moreOrEqualsInt( final int sample ){
        // Fixed inclusive bound; for example, with sample 800 the values 800 and 900 pass. Null
        // never passes.
        return new Predicate<Integer>() {
            @Override
            public boolean validate(Integer value) {
                if( value==null )return false;
                return value>=sample;
            }
        };
    }

    /**
     * Значение должно быть больше или равно <code>value</code>
     * @param lazySample проверяемое значение - значение с которым происходит сравнение
     * @return проверка
     */
    public static Predicate<Integer> moreOrEqualsInt( final Func0<Integer> lazySample ){
        return new Predicate<Integer>() {
            @Override
            public boolean validate(Integer value) {
                if( lazySample==null )return false;
                Integer sample = lazySample.apply();
                if( sample==null )return false;
                if( value==null )return false;
                return value>=sample;
            }
        };
    }

    /**
     * Значение должно быть равно <code>value</code>
     * @param sample проверяемое значение - значение с которым происходит сравнение
     * @return проверка
     */
    public static Predicate<Integer> equalsInt( final int sample ){
        return new Predicate<Integer>() {
            @Override
            public boolean validate(Integer value) {
                // Must stay before the comparison, since sample==value unboxes value.
                if( value==null )return false;
                return sample==value;
            }
        };
    }

    /**
     * Значение должно быть равно <code>value</code>
     * @param lazySample проверяемое значение - значение с которым происходит сравнение
     * @return проверка
     */
    public static Predicate<Integer> equalsInt( final Func0<Integer> lazySample ){
        return new Predicate<Integer>() {
            @Override
            public boolean validate(Integer value) {
                // Unlike the other lazy predicates, a missing supplier or a null sample does not
                // reject everything: it matches exactly a null value, so null equals null.
                if( lazySample==null )return value==null;
                Integer sample = lazySample.apply();
                if( sample==null )return value==null;
                if( value==null )return false;
                return sample.equals(value);
            }
        };
    }

    /**
     * Логическое выражение
     */
    public static class Expr {
        /**
         * May be null if the Expr was built with a null filter. AND and OR then treat that side as
         * rejecting, and NOT of it also rejects. and, or and not never change f; they always
         * return a new Expr, so one Expr can be shared by several expressions.
         */
        private java.util.logging.Filter f = null;

        /**
         * Конструктор
         * @param filter фильтра логирования
         */
        public Expr(java.util.logging.Filter filter){
            f=filter;
        }

        /**
         * Возвращает фильтр логирования
         * @return фильтр логирования
         */
        public java.util.logging.Filter build(){ return f; }

        /**
         * AND
         * @param exp выражение
         * @return новое выражение
         */
        public Expr and( Expr exp ){
            // exp must not be null. Its filter is taken now, at combine time, not when records are
            // checked.
            return new Expr(AND(f, exp.build()));
        }

        /**
         * OR
         * @param exp выражение
         * @return новое выражение
         */
        public Expr or( Expr exp ){
            return new Expr(OR(f, exp.build()));
        }

        /**
         * NOT
         * @return новое выражение
         */
        public Expr not(){
            return new Expr(NOT(f));
        }
    }

    /**
     * Логическое <code>И</code>
     * @param exp1 первое выражение
     * @param exp2 второе выражение
     * @return новое выражение
     */
    public Expr and(Expr exp1, Expr exp2){
        return exp1.and(exp2);
    }

    /**
     * Логическое <code>И</code>
     * @param first первый фильтр
     * @param second второй фильтр
     * @return фильтр
     */
    public static java.util.logging.Filter AND(final java.util.logging.Filter first, final java.util.logging.Filter second){
        return new java.util.logging.Filter() {
            @Override
            public boolean isLoggable(LogRecord record) {
                // Short-circuits, so second is not consulted once first rejects a record. A null
                // filter on either side makes every record fail.
                return first!=null && first.isLoggable(record) && second!=null && second.isLoggable(record);
            }
        };
    }

    /**
     * Логическое <code>ИЛИ</code>
     * @param exp1 первое выражение
     * @param exp2 второе выражение
     * @return новое выражение
     */
    public Expr or(Expr exp1, Expr exp2){
        return exp1.or(exp2);
    }

    /**
     * Логическое <code>ИЛИ</code>
     * @param first первый фильтр
     * @param second второй фильтр
     * @return фильтр
     */
    public static java.util.logging.Filter OR(final java.util.logging.Filter first, final java.util.logging.Filter second){
        return new java.util.logging.Filter() {
            @Override
            public boolean isLoggable(LogRecord record) {
                // Accepts as soon as first accepts. A null side counts as rejecting, so OR(null,
                // null) rejects every record.
                return (first!=null && first.isLoggable(record)) || (second!=null && second.isLoggable(record));
            }
        };
    }

    /**
     * Логическое <code>отрицание</code>
     * @param expr выражение
     * @return новое выражение
     */
    public Expr not(Expr expr){
        return expr.not();
    }

    /**
     * Логическое <code>отрицание</code>
     * @param filter фильтр
     * @return фильтр
     */
    public static java.util.logging.Filter NOT(final java.util.logging.Filter filter){
        return new java.util.logging.Filter() {
            @Override
            public boolean isLoggable(LogRecord record) {
                // A null filter rejects every record, so NOT(null) rejects as well rather than
                // inverting to accept all.
                if( filter==null )return false;
                return !filter.isLoggable(record);
            }
        };
    }
    // endregion

    // region true - false

    /**
     * ИСТИНА
     * @return ИСТИНА
     */
    public Expr True(){
        return new Expr(new java.util.logging.Filter() {
            @Override
            public boolean isLoggable(LogRecord record) {
                return true;
            }
        });
    }

    /**
     * ЛОЖЬ
     * @return ЛОЖЬ
     */
    public Expr False(){
        return new Expr(new java.util.logging.Filter() {
            @Override
            public boolean isLoggable(LogRecord record) {
                return false;
            }
        });
    }

    /**
     * Есть исключение
     * @return фильтр
     */
    public Expr hasError(){ return new Expr(hasErrorFilter()); }

    /**
     * Возвращает фильтр по наличию исключению в записи лога
     * @return фильтр
     */
    public static java.util.logging.Filter hasErrorFilter(){
        return new java.util.logging.Filter() {
            @Override
            public boolean isLoggable(LogRecord record) {
                // Only records that carry a Throwable pass; a null record never passes.
                if( record==null )return false;
                return record.getThrown()!=null;
            }
        };
    }
    //endregion

    // region logger

    /**
     * Билдер для имени логгера
     */
    public class Logger {
        public Expr name(Predicate<String> namePredicate){
            return new Expr(loggerName(namePredicate));
        }

        public Expr mask(String mask){
            return new Expr(loggerName(LogFilterBuilder.mask(mask)));
        }

        public Expr regex(Pattern pattern){
            return new Expr(loggerName(LogFilterBuilder.regex(pattern)));
        }
        public Expr regex(String pattern){
            // Pattern.compile throws PatternSyntaxException on bad syntax here, when the Expr is
            // built, not later when records are checked.
            return new Expr(loggerName(LogFilterBuilder.regex(Pattern.compile(pattern))));
        }
    }

    /**
     * Возвращает <code>Logger</code> билдер
     * @return Logger билдер
     */
    public Logger logger(){
        // Logger is an inner class, so every Logger builder is tied to this LogFilterBuilder
        // instance.
        return new Logger();
    }

    /**
     * По имени логгера
     * @param namePredicate Предикат для имени логгера
     * @return фильтр
     */
    public static java.util.logging.Filter loggerName(final Predicate<String> namePredicate){
        return new java.util.logging.Filter() {
            @Override
            public boolean isLoggable(LogRecord record) {
                if( record==null ) return false;
                String loggerName = record.getLoggerName();
                // namePredicate must not be null; it is only dereferenced when the first record
                // arrives. The logger name may be null, and it is passed on as is.
                return namePredicate.validate(loggerName);
            }
        };
    }
    // endregion

    // region message
    /**
     * Текст сообщения
     */
    public class Message {
        public Expr predicate(Predicate<String> predicate){
            return new Expr(message(predicate));
        }
        public Expr regex(Pattern pattern){
            return new Expr(message(LogFilterBuilder.regex(pattern)));
        }
        public Expr regex(String pattern){
            return new Expr(message(LogFilterBuilder.regex(Pattern.compile(pattern))));
        }
        public Expr mask(String mask){
            return new Expr(message(LogFilterBuilder.mask(mask)));
        }
    }

    public Message message(){
        return new Message();
    }

    public static java.util.logging.Filter message(final Predicate<String> messagePredicate){
        return new java.util.logging.Filter() {
            @Override
            public boolean isLoggable(LogRecord record) {
                if( record==null ) return false;
                // getMessage gives the raw message before parameter substitution or localization,
                // so patterns must match the unformatted text.
                String mess = record.getMessage();
                return messagePredicate.validate(mess);
            }
        };
    }
    // endregion

    // region level
    public class Level {
        public Expr value(final Predicate<Integer> predicate){
            return new Expr( new java.util.logging.Filter(){

                @Override
                public boolean isLoggable(LogRecord record) {
                    if( record==null ) return false;
                    // Compares the numeric level; in java.util.logging, for example, INFO is 800
                    // and WARNING is 900. The record must carry a level.
                    return predicate.validate(record.getLevel().intValue());
                }});
        }

        public Expr name(final Predicate<String> predicate){
            return new Expr( new java.util.logging.Filter(){

                @Override
                public boolean isLoggable(LogRecord record) {
                    if( record==null ) return false;
                    // Uses the plain level name, such as "INFO", not the localized one.
                    return predicate.validate(record.getLevel().getName());
                }});
        }
    }
    // endregion

    // region string filter parser

    public java.util.logging.Filter buildFilter(String filterString){
        // Null text gives no filter at all.
        if( filterString==null ){
            return null;
        }

        final LogFilterBuilder lfBuilder = new LogFilterBuilder();

        Expr expression = null;

        // Entries are separated by line breaks or by ';' with any surrounding spaces, and blank
        // entries are skipped. Each entry is a logger-name mask, and all entries are joined with
        // OR. So "m1; m2" on one line, or m1 and m2 on two lines, accepts a logger whose name
        // matches either mask.
        for( String filterLine : Text.splitNewLines(filterString) ){
            for( String filterEntry : filterLine.split("\\s*;\\s*") ){
                filterEntry = filterEntry.trim();
                if( filterEntry.length()>0 ){
                    Expr exp = lfBuilder.logger().name(mask(filterEntry));
                    expression = expression==null ? exp : expression.or(exp);
                }
            }
        }

        final java.util.logging.Filter ff = expression == null ? null : expression.build();
        return new java.util.logging.Filter() {
            @Override
            public boolean isLoggable(LogRecord record) {
                // Text with no entries gives no expression, and like a null filter in AND and OR it
                // rejects every record.
                return ff!=null && ff.isLoggable(record);
            }

            @Override
            public String toString() {
                // Shows the source text, so a listed filter can be traced back to the string it
                // was built from.
                return "filter "+filterString;
            }
        };
    }
    // endregion

    // region
    public java.util.logging.Filter build( AstNode root ){
        // Passing null makes the two-argument build fall back to a fresh BaseCastGraph.
        return build(root, null);
    }

    /**
     * Sends every check to the wrapped filter unchanged. The metadata only describes how the
     * filter was built.
     */
    public static class MetaDataFilter implements java.util.logging.Filter {
        private final java.util.logging.Filter filter;
        private final Map<String,String> meta;

        public MetaDataFilter(java.util.logging.Filter filter, Map<String,String> metaData) {
            if( filter == null ){ throw new IllegalArgumentException( "filter==null" ); }
            this.filter = filter;

            // The entries are copied into a new map that keeps insertion order and drops any null
            // key or value. Later changes to the caller's map do not show here. metaData itself
            // must not be null. getMetaData hands out this internal map directly.
            this.meta = new LinkedHashMap<>();

            for( Map.Entry<String,String> e : metaData.entrySet() ){
                String k = e.getKey();
                String v = e.getValue();
                if( k!=null && v!=null ) this.meta.put(k,v);
            }
        }

        public Map<String, String> getMetaData() {
            return meta;
        }

        @Override
        public boolean isLoggable(LogRecord record) {
            return filter.isLoggable(record);
        }
    }

    public java.util.logging.Filter build( AstNode root, TypeCastGraph typeCast ){
        if( root == null ){ throw new IllegalArgumentException( "root==null" ); }
        if( typeCast == null ){ typeCast = new BaseCastGraph(); }

        java.util.logging.Filter f = new LogAstFilterBuilder(typeCast).build(root);

        Map<String,String> meta = new LinkedHashMap<>();
        // Records the builder class, the cast graph class and, for a Source root, the parser and
        // source text. A null parser or source is dropped by MetaDataFilter.
        meta.put("builder", getClass().getName());
        meta.put("typeCast", typeCast.getClass().getName());
        if( root instanceof Source ){
            Source src = (Source)root;
            meta.put("parser", src.parser);
            meta.put("source", src.source);
        }

        return new MetaDataFilter(f, meta);
    }
    // endregion
}
