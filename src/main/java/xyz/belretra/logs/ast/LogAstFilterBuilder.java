/*
 * Turns a filter expression tree into a java.util.logging Filter by visiting its nodes and keeping
 * partial expressions on a stack. Each constant and field reference pushes a placeholder True
 * expression. It registers that expression in convFn with a function that reads a value from the
 * LogRecord, and records the function's result type in funRes. AND, OR, NOT and comparisons pop
 * their operands and push the combined expression. A comparison's filter applies the registered
 * functions to each record, converts the values through the TypeCastGraph and compares them. Each
 * call to build clears the stack and both maps first, so a builder can be reused one tree at a
 * time.
 */
package xyz.belretra.logs.ast;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Filter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import xyz.belretra.collection.BasicPair;
import xyz.belretra.collection.Func1;
import xyz.belretra.collection.Pair;
import xyz.belretra.logs.LogFilterBuilder;
import xyz.belretra.logs.LogFilterBuilder.Expr;
import xyz.belretra.typeconv.BaseCastGraph;
import xyz.belretra.typeconv.TypeCastGraph;
import xyz.belretra.types.SimpleTypes;

/**
 * Генератор фильтра на базы Abstract Syntax Tree
 * @see AstNode
 */
public class LogAstFilterBuilder extends LogAstVisiter 
{
    //<editor-fold defaultstate="collapsed" desc="logs">
    private static void logFine(String message, Object ... args) {
        // Each helper logs through this class's logger at one fixed level, substituting the
        // arguments into the message.
        Logger.getLogger(LogAstFilterBuilder.class.getName()).log(Level.FINE, message, args);
    }
    private static void logFiner(String message, Object ... args){
        Logger.getLogger(LogAstFilterBuilder.class.getName()).log(Level.FINER, message, args);
    }
    private static void logFinest(String message, Object... args) {
        Logger.getLogger(LogAstFilterBuilder.class.getName()).log(Level.FINEST, message, args);
    }
    private static void logInfo(String message, Object ... args) {
        Logger.getLogger(LogAstFilterBuilder.class.getName()).log(Level.INFO, message, args);
    }
    private static void logWarning(String message, Object ... args) {
        Logger.getLogger(LogAstFilterBuilder.class.getName()).log(Level.WARNING, message, args);
    }
    private static void logSevere(String message, Object ... args) {
        Logger.getLogger(LogAstFilterBuilder.class.getName()).log(Level.SEVERE, message, args);
    }
    private static void logException(Throwable ex) {
        // Logs the throwable at SEVERE with no message text.
        Logger.getLogger(LogAstFilterBuilder.class.getName()).log(Level.SEVERE, null, ex);
    }
    //</editor-fold>

    /**
     * Конструктор
     */
    public LogAstFilterBuilder(){
        // Without an explicit graph, conversions go through a BaseCastGraph.
        cast = new BaseCastGraph();
    }
    
    /**
     * Конструктор
     * @param cast Граф конвертации типов
     */
    public LogAstFilterBuilder( TypeCastGraph cast ){
        // A null graph is refused because comparisons convert their operands through it.
        if( cast==null )throw new IllegalArgumentException("cast==null");
        this.cast = cast;
    }
    
    /**
     * Разбор абстрактного синтаксического дерева и конструирование фильтра
     * @param root Корень дерева
     * @return Гототовый фильтр
     */
    public Filter build( AstNode root ){
        if( root==null )throw new IllegalArgumentException("root==null");
        
        // Clears the state left by a previous build, so the new tree starts with an empty stack
        // and no registered functions.
        exps.clear();
        convFn.clear();
        funRes.clear();
                
        // After the visit, the finished expression sits on top of the stack; for a AND b, a and b
        // are pushed and then replaced by one combined expression.
        AstNode.visit(root, this);
        
        // An empty stack, for example when no visited node pushed anything, gives null instead of
        // a filter; entries below the top are ignored.
        if( !exps.empty() )return exps.pop().build();
        return null;
    }
    
    /**
     * Граф преобразования из одного типа в другой
     */
    private TypeCastGraph cast = null;
    
    /**
     * Стэк фильтров<br>
     * Через стек, реализуется взаимодействие с посетителями (visitors)
     */
    private final Stack<LogFilterBuilder.Expr> exps = new Stack<LogFilterBuilder.Expr>();
    
    /**
     * Строитель фильтров
     */
    private final LogFilterBuilder lf = new LogFilterBuilder();

    /**
     * Фильтр <-> функции преобразователи
     * <br>
     * Ключ - фильтр,<br>
     * значение - функция получения данных из LogRecord
     */
    private final WeakHashMap<Object, Func1> convFn = new WeakHashMap<Object, Func1>();

    /**
     * Функция -> возвращаемый тип
     */
    private final WeakHashMap<Func1,Class> funRes = new WeakHashMap<Func1, Class>();
    
    /**
     * Таблица соответствие ссылки на поле и функцией доступа к этому полю
     */
    private Map<String[],Pair<Func1,Class>> exportFuns = null;
    
    /**
     * Возвращает таблицу соответствие ссылки на поле и функцией доступа к этому полю 
     * @return таблица соответствие ссылки на поле и функцией доступа к этому полю 
     */
    private Map<String[],Pair<Func1,Class>> exportFuns(){
        // The table is built once per builder and then reused. Its keys are arrays, which hash by
        // identity, so the table is only iterated and never looked up by key; LinkedHashMap keeps
        // the order in which begin(FieldRef) checks the paths.
        if( exportFuns!=null )return exportFuns;
        exportFuns = new LinkedHashMap<String[], Pair<Func1,Class>>();
        
        BasicPair<Func1,Class> name = new BasicPair<Func1,Class>(FieldRef.loggerNameRef,String.class);
        BasicPair<Func1,Class> level = new BasicPair<Func1,Class>(FieldRef.levelValueRef,Integer.class);
        BasicPair<Func1,Class> levelName = new BasicPair<Func1,Class>(FieldRef.levelNameRef,String.class);
        BasicPair<Func1,Class> message = new BasicPair<Func1,Class>(FieldRef.messageRef,String.class);
        
        BasicPair<Func1,Class> errorText = new BasicPair<Func1,Class>(FieldRef.thrownMessageRef,String.class);
        BasicPair<Func1,Class> errorClassName = new BasicPair<Func1,Class>(FieldRef.thrownClassNameRef,String.class);
        
        BasicPair<Func1,Class> threadId = new BasicPair<Func1,Class>(FieldRef.threadIdRef,Integer.class);
        
        BasicPair<Func1,Class> sourceClass = new BasicPair<Func1,Class>(FieldRef.sourceClassNameRef,String.class);
        BasicPair<Func1,Class> sourceMethod = new BasicPair<Func1,Class>(FieldRef.sourceMethodNameRef,String.class);
        
        // The level.* entries ignore the record and return fixed numbers, so level.value >=
        // level.info compares the record's level with 800; all and off give the smallest and
        // largest int.
        BasicPair<Func1,Class> levelAll = new BasicPair<Func1, Class>(new Func1() {
            @Override
            public Object apply(Object arg) {
                return Integer.MIN_VALUE;
            }
        }, Integer.class);
        
        BasicPair<Func1,Class> levelConfig = new BasicPair<Func1, Class>(new Func1() {
            @Override
            public Object apply(Object arg) {
                return Level.CONFIG.intValue();
            }
        }, Integer.class);
        
        BasicPair<Func1,Class> levelFine = new BasicPair<Func1, Class>(new Func1() {
            @Override
            public Object apply(Object arg) {
                return Level.FINE.intValue();
            }
        }, Integer.class);
        
        BasicPair<Func1,Class> levelFiner = new BasicPair<Func1, Class>(new Func1() {
            @Override
            public Object apply(Object arg) {
                return Level.FINER.intValue();
            }
        }, Integer.class);
        
        BasicPair<Func1,Class> levelFinest = new BasicPair<Func1, Class>(new Func1() {
            @Override
            public Object apply(Object arg) {
                return Level.FINEST.intValue();
            }
        }, Integer.class);
        
        BasicPair<Func1,Class> levelInfo = new BasicPair<Func1, Class>(new Func1() {
            @Override
            public Object apply(Object arg) {
                return Level.INFO.intValue();
            }
        }, Integer.class);
        
        BasicPair<Func1,Class> levelOff = new BasicPair<Func1, Class>(new Func1() {
            @Override
            public Object apply(Object arg) {
                return Integer.MAX_VALUE;
            }
        }, Integer.class);
        
        BasicPair<Func1,Class> levelSevere = new BasicPair<Func1, Class>(new Func1() {
            @Override
            public Object apply(Object arg) {
                return Level.SEVERE.intValue();
            }
        }, Integer.class);
        
        BasicPair<Func1,Class> levelWarning = new BasicPair<Func1, Class>(new Func1() {
            @Override
            public Object apply(Object arg) {
                return Level.WARNING.intValue();
            }
        }, Integer.class);
        
        // Several paths share one pair, so name and logger.name both read the logger name, and
        // level.value and logger.level.value both read the numeric level.
        exportFuns.put( new String[]{"error","text"}, errorText );
        exportFuns.put( new String[]{"error","type"}, errorClassName );
        
        exportFuns.put( new String[]{"thread"}, threadId );
        
        exportFuns.put( new String[]{"source","class"}, sourceClass );
        exportFuns.put( new String[]{"source","method"}, sourceMethod );
        
        exportFuns.put( new String[]{"name"}, name );
        exportFuns.put( new String[]{"logger","name"}, name );
        
        exportFuns.put( new String[]{"message"}, message );
        exportFuns.put( new String[]{"logger","message"}, message );
        
        exportFuns.put( new String[]{"level","value"}, level );
        exportFuns.put( new String[]{"logger","level","value"}, level );
        
        exportFuns.put( new String[]{"level","name"}, levelName );
        exportFuns.put( new String[]{"logger","level","name"}, levelName );
        
        exportFuns.put( new String[]{"level","all"}, levelAll );
        exportFuns.put( new String[]{"level","config"}, levelConfig );
        exportFuns.put( new String[]{"level","fine"}, levelFine );
        exportFuns.put( new String[]{"level","finer"}, levelFiner );
        exportFuns.put( new String[]{"level","finest"}, levelFinest );
        exportFuns.put( new String[]{"level","off"}, levelOff );
        exportFuns.put( new String[]{"level","info"}, levelInfo );
        exportFuns.put( new String[]{"level","severe"}, levelSevere );
        exportFuns.put( new String[]{"level","warning"}, levelWarning );

        return exportFuns;
    }
    
    /**
     * Развор константы(boolean)
     * @param bool константа
     */
    @Override
    public void begin( ConstBool bool ){
        // A boolean constant registers no reader function and is pushed as a plain True or False
        // expression; a comparison treats an operand with no registered function as a boolean
        // filter to evaluate.
        exps.push(bool.getBoolean() ? lf.True() : lf.False());
    }
    
    /**
     * Разбор конструкции AND
     * @param and конструкция
     */
    @Override    
    public void end( And and ){
        // The last child visited is on top, so e0 is the right operand and e1 the left.
        Expr e0 = exps.pop();
        Expr e1 = exps.pop();
        exps.push( lf.and(e0,e1) );
    }
    
    /**
     * Разбор конструкции OR 
     * @param or конструкция
     */
    @Override    
    public void end( Or or ){
        // Same pop order as AND: the right operand comes off first.
        Expr e0 = exps.pop();
        Expr e1 = exps.pop();
        exps.push( lf.or(e0,e1) );
    }
    
    /**
     * Разбор конструкции NOT
     * @param not конструкция
     */
    @Override    
    public void end( Not not ){
        // NOT has one operand, so exactly one entry is popped and replaced.
        Expr e0 = exps.pop();
        exps.push( lf.not(e0) );
    }    

    @Override
    public void begin(FieldRef fref) {
        // The placeholder True expression stands in for the field; it is the key that ties the
        // field to its reader function in convFn.
        Expr tmp = lf.True();
        
        for( Map.Entry<String[], Pair<Func1,Class>> e : exportFuns().entrySet() ){
            // Segments match ignoring case. If no path matches, nothing is registered, and the
            // field acts as a constant True filter when compared.
            if( fref.match(true, e.getKey() ) ){
                // The pair's function goes into convFn, keyed by the placeholder, and its result
                // type goes into funRes, keyed by the function.
                convFn.put(tmp, e.getValue().A());
                funRes.put(e.getValue().A(),e.getValue().B());
            }
        }
        
        exps.push(tmp);
    }
    
    @Override
    public void begin( ConstString str ){
        // The decoded string is captured once, so the function returns the same value for every
        // record, with String as its registered type.
        Expr tmp = lf.True();
        final String r = str.getString();
        Func1 fn = new Func1() {
            @Override
            public Object apply(Object arg) {
                return r;
            }
        };
        convFn.put(tmp, fn);
        funRes.put(fn, String.class);
        
        exps.push(tmp);
    }
    
    @Override
    public void begin( ConstNumber str ){
        Expr tmp = lf.True();
        final Number r = str.getNumber();
        Func1 fn = new Func1() {
            @Override
            public Object apply(Object arg) {
                return r;
            }
        };
        convFn.put(tmp, fn);
        // The registered type is Number, not the runtime class of the value, so ordering
        // comparisons choose their conversion from Number.
        funRes.put(fn, Number.class);
        
        exps.push(tmp);
    }
    
    @Override
    public void end( Compare cmp ){
        // The right operand was pushed last and comes off first, so e0 and e1 end up in source
        // order.
        Expr e1 = exps.pop();
        Expr e0 = exps.pop();
        // The reader functions are looked up now, while the filter is built, not each time it
        // runs.
        Filter f = buildFilter(cast, convFn, funRes, cmp, e0, e1);
        exps.push( new Expr(f) );
    }
    
    /**
     * Построение фильтра
     * @param typeCast конвертор
     * @param convFn Сопоставление LogRecord и значений
     * @param funRes Сопоставление функции и возвращаемого типа
     * @param cmp сравнение
     * @param e0 параметр 1
     * @param e1 параметр 2
     * @return фильтр
     */
    private Filter buildFilter(
            final TypeCastGraph typeCast,
            final WeakHashMap<Object, Func1> convFn,
            final WeakHashMap<Func1,Class> funRes,    
            final Compare cmp, final Expr e0, final Expr e1)
    {
        // A missing entry means the operand is a boolean expression, such as a comparison, AND, a
        // TRUE constant or an unmatched field, so it is evaluated as a filter instead of read as a
        // value.
        final Func1 fe0 = convFn.get(e0);
        final Class fe0t = funRes.get(fe0);        
        final Func1 fe1 = convFn.get(e1);
        final Class fe1t = funRes.get(fe1);
        
        return new Filter() {
            @Override
            public boolean isLoggable(LogRecord record) {
                // Both sides are values; for example level.value > 800 reads the record's level,
                // then the constant, and compares the two.
                if( fe0!=null && fe1!=null ){
                    Object o0 = fe0.apply(record);
                    Object o1 = fe1.apply(record);
                    return cmp(typeCast,cmp,o0,fe0t,o1,fe1t);
                }else if(fe0==null && fe1!=null){
                    // Only the right side is a value: the left filter's result is compared with
                    // the right value converted to boolean.
                    boolean b0 = e0.build().isLoggable(record);
                    Object o1 = fe1.apply(record);
                    return cmp(typeCast,cmp,b0,o1,fe1t);
                }else if(fe0!=null && fe1==null){
                    // Only the left side is a value: the right filter's result is converted to the
                    // left value's type before comparing.
                    Object o0 = fe0.apply(record);
                    boolean b1 = e1.build().isLoggable(record);
                    return cmp(typeCast,cmp,o0,fe0t,b1);
                }
                
                // Neither side has a reader, so both are run as filters and their results are
                // compared as booleans.
                boolean b0 = e0.build().isLoggable(record);
                boolean b1 = e1.build().isLoggable(record);
                return cmp( cmp, b0, b1 );
            }
        };
    }
    
    /**
     * Регулярного выражение - кеш 
     */
    private WeakHashMap<String,Pattern> regexMap = new WeakHashMap<String, Pattern>();
    /**
     * Guards regexMap, which is shared by every filter this builder creates and by every logging
     * thread that calls them.
     */
    private final Lock regexLock = new ReentrantLock();
    
    /**
     * Оператор сравнения
     * @param typeCast конвертор
     * @param cmp сравнение
     * @param o0 параметр 1
     * @param c0 тип параметра 1
     * @param o1 параметр 2
     * @param c1 тип параметра 2
     * @return результат сравнения
     */
    private boolean cmp(TypeCastGraph typeCast, Compare cmp, Object o0, Class c0, Object o1, Class c1){
        // Operators without a case here make the comparison false.
        switch( cmp.operator ){
            default:
                return false;
            case Mask:
            {
                // Null operands become empty strings before matching; the right operand is the
                // mask.
                String s0 = o0==null ? "" : typeCast.cast(o0, String.class);
                String s1mask = o1==null ? "" : typeCast.cast(o1, String.class);
                
                return LogFilterBuilder.mask(s1mask).validate(s0);
            }                
            case Regex:
            {
                String s0 = o0==null ? "" : typeCast.cast(o0, String.class);
                String s1regex = o1==null ? "" : typeCast.cast(o1, String.class);
                
                // Patterns are cached by their text; the cache is weak, so an entry can be dropped
                // and the pattern compiled again. Filters are called from any logging thread, so
                // the cache is used under regexLock.
                Pattern ptrn;
                try{
                    regexLock.lock();
                    ptrn = regexMap.get(s1regex);
                    if( ptrn==null ){
                        // A pattern that does not compile throws PatternSyntaxException, which
                        // reaches the caller of isLoggable.
                        ptrn = Pattern.compile(s1regex);
                        regexMap.put(s1regex, ptrn);
                    }
                }finally{
                    regexLock.unlock();
                }
                
                return LogFilterBuilder.regex(ptrn).validate(s0);
            } 
            case Equals:
                // Equality uses the left value's equals with no type conversion, so Integer 800
                // and Long 800 are not equal. Two nulls are equal.
                if( o0==null ){
                    if( o1==null )return true;
                    return false;
                }else{
                    return o0.equals(o1);
                }
            case NotEquals:
                // The mirror of Equals: two nulls give false, and a single null gives true.
                if( o0==null ){
                    if( o1==null )return false;
                    return true;
                }else{
                    return !o0.equals(o1);
                }
            // A null value has no order, so an ordering comparison with it fails.
            case Less:
            {
                return o0!=null && o1!=null && cmpLess(typeCast, o0, c0, o1, c1);
            }
            case EqualsOrLess:
                // <= is computed as not greater, and >= as not less, so only the two strict
                // comparisons do the real work.
                return o0!=null && o1!=null && !cmpMore(typeCast, o0, c0, o1, c1);
            case EqualsOrMore:
                return o0!=null && o1!=null && !cmpLess(typeCast, o0, c0, o1, c1);
            case More:
            {
                return o0!=null && o1!=null && cmpMore(typeCast, o0, c0, o1, c1);
            }
        }
    }
    
    private int simpleNumT(Class c0){
        // Ranks numeric types, with integers 0 to 3 by width, Float 10, Double 11 and -1 for
        // anything else. The gap keeps the integer and floating families apart in extend.
        return SimpleTypes.isByte(c0) ? 0 :
                    SimpleTypes.isShort(c0) ? 1 :
                        SimpleTypes.isInt(c0) ? 2 :
                            SimpleTypes.isLong(c0) ? 3 : 
                                SimpleTypes.isFloat(c0) ? 10 :
                                    SimpleTypes.isDouble(c0) ? 11 : -1;
    }
    
    /**
     * Расширение типа, на основе двухтипов необходимого для преобразования между ними.<br>
     * 
     * Например: расширение Byte и Long, предпочтительно Long, расширение Byte и Short, предпочтительно Short
     * и тд и тп. Расширение целого и дробного типа не выполняется - возвращает null
     * 
     * @param c0 тип 1
     * @param c1 тип 2
     * @return расширенный тип позволяющий выполнить приведение
     */
    private Class extend( Class c0, Class c1 ){
        // Returns the wider of two different types in the same family; for example Short and Long
        // give Long, and Float and Double give Double.
        int t0 = simpleNumT(c0);
        int t1 = simpleNumT(c1);
        
        // A type that is not ranked as a number gives no widening.
        if( t0<0 || t1<0 )return null;
        // Two equal types need no widening; null sends the caller to its direct comparison.
        if( t0==t1 )return null;
        
        if( t0<t1 && t1 < 10 )switch(t1){
            case 0: return Byte.class;
            case 1: return Short.class;
            case 2: return Integer.class;
            case 3: return Long.class;
        }
        if( t0>t1 && t0 < 10 )switch(t0){
            case 0: return Byte.class;
            case 1: return Short.class;
            case 2: return Integer.class;
            case 3: return Long.class;
        }
        
        // Mixed families, such as Integer and Double, match none of the four branches and fall
        // through to null.
        if( t0<t1 && t1>=10 && t0>=10 )switch(t1){
            case 10: return Float.class;
            case 11: return Double.class;
        }
        if( t1<t0 && t1>=10 && t0>=10 )switch(t0){
            case 10: return Float.class;
            case 11: return Double.class;
        }

        return null;
    }
    
    private boolean cmpLess(TypeCastGraph typeCast, Object o0, Class c0, Object o1, Class c1){
        // When a wider type exists, both values are converted to it first; for example Byte and
        // Long both become Long.
        Class extt = extend(c0, c1);
        
        if( extt != null ){
            Object eo0 = typeCast.cast(o0, extt);
            Object eo1 = typeCast.cast(o1, extt);
            
            Comparable c = (Comparable)eo0;
            return c.compareTo(eo1)<0;
            
        }
        
        // Without a wider type, the right value is converted to the left value's type and compared
        // with the left value's compareTo. The left value must be Comparable, or the cast throws
        // ClassCastException.
        Comparable c = (Comparable)o0;
        return c.compareTo( typeCast.cast(o1, c0) )<0;
    }
    
    private boolean cmpMore(TypeCastGraph typeCast, Object o0, Class c0, Object o1, Class c1){
        // Same steps as cmpLess, with the test on the sign of compareTo reversed.
        Class extt = extend(c0, c1);
        
        if( extt != null ){
            Object eo0 = typeCast.cast(o0, extt);
            Object eo1 = typeCast.cast(o1, extt);
            
            Comparable c = (Comparable)eo0;
            return c.compareTo(eo1)>0;
            
        }
        
        Comparable c = (Comparable)o0;
        return c.compareTo( typeCast.cast(o1, c0) )>0;
    }
    
    private boolean cmp( TypeCastGraph typeCast, Compare cmp, boolean b0, Object o1, Class c1 ){
        // The right value is converted to primitive boolean, then compared under the boolean rules
        // below.
        return cmp(cmp, b0, typeCast.cast(o1, Boolean.TYPE));
    }
    
    private boolean cmp( TypeCastGraph typeCast, Compare cmp, Object o0, Class c0, boolean b1 ){
        // The boolean is converted to the left value's type, so both sides carry c0 and the
        // general value comparison applies.
        return cmp(typeCast,cmp, o0, c0, typeCast.cast(b1, c0), c0);
    }
    
    private boolean cmp( Compare cmp, boolean b0, boolean b1 ){
        // Operators without a case here return the left result unchanged.
        switch( cmp.operator ){
            default:
                return b0;
            case Mask:
            // Mask and Regex have no meaning for two booleans, so they fall back to equality.
            case Regex:
                return Boolean.valueOf(b0).equals(b1);
            case Equals:
                return Boolean.valueOf(b0).equals(b1);
            case NotEquals:
                return !Boolean.valueOf(b0).equals(b1);
            case EqualsOrLess:
                // Boolean.compareTo orders false before true, so false <= true holds and true <
                // false does not.
                return Boolean.valueOf(b0).compareTo(b1) <= 0;
            case Less:
                return Boolean.valueOf(b0).compareTo(b1) < 0;
            case EqualsOrMore:
                return Boolean.valueOf(b0).compareTo(b1) >= 0;
            case More:
                return Boolean.valueOf(b0).compareTo(b1) > 0;
        }
    }
}
