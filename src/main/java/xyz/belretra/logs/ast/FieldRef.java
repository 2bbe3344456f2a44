/*
 * Holds a field access path as a syntax tree leaf, and supplies shared functions that each read
 * one part of a LogRecord. LogAstFilterBuilder checks a node's path with match against its table
 * of paths such as logger.name. The reader function registered for that path is then applied to
 * every record the built filter checks. Readers for exception details return null when the record
 * has no thrown exception, so comparisons receive null instead of an error.
 */
package xyz.belretra.logs.ast;

import java.util.logging.Level;
import java.util.logging.LogRecord;

import xyz.belretra.collection.Func1;
import xyz.belretra.text.parser.lex.FieldAccess;

/**
 * Ссылка на поле
 */
public class FieldRef extends AstNode 
{
    //<editor-fold defaultstate="collapsed" desc="loggerNameRef">
    public static final Func1<String,LogRecord> loggerNameRef = new Func1<String, LogRecord>() {
        @Override public String apply(LogRecord arg) {
            return arg.getLoggerName();
        }
    };
    //</editor-fold>    

    //<editor-fold defaultstate="collapsed" desc="messageRef">
    public static final Func1<String,LogRecord> messageRef = new Func1<String, LogRecord>() {
        @Override public String apply(LogRecord arg) {
            return arg.getMessage();
        }
    };
    //</editor-fold>    
    
    //<editor-fold defaultstate="collapsed" desc="resourceBundleNameRef">
    public static final Func1<String,LogRecord> resourceBundleNameRef = new Func1<String, LogRecord>() {
        @Override public String apply(LogRecord arg) {
            return arg.getResourceBundleName();
        }
    };
    //</editor-fold>    

    //<editor-fold defaultstate="collapsed" desc="sourceClassNameRef">
    public static final Func1<String,LogRecord> sourceClassNameRef = new Func1<String, LogRecord>() {
        @Override public String apply(LogRecord arg) {
            return arg.getSourceClassName();
        }
    };
    //</editor-fold>    

    //<editor-fold defaultstate="collapsed" desc="sourceMethodNameRef">
    public static final Func1<String,LogRecord> sourceMethodNameRef = new Func1<String, LogRecord>() {
        @Override public String apply(LogRecord arg) {
            return arg.getSourceMethodName();
        }
    };
    //</editor-fold>    

    //<editor-fold defaultstate="collapsed" desc="levelRef">
    public static final Func1<Level,LogRecord> levelRef = new Func1<Level, LogRecord>() {
        @Override public Level apply(LogRecord arg) {
            return arg.getLevel();
        }
    };
    //</editor-fold>    

    //<editor-fold defaultstate="collapsed" desc="levelNameRef">
    public static final Func1<String,LogRecord> levelNameRef = new Func1<String, LogRecord>() {
        @Override public String apply(LogRecord arg) {
            // Gives the level as text, such as "INFO", so a level can be compared by name.
            return arg.getLevel().getName();
        }
    };
    //</editor-fold>    

    //<editor-fold defaultstate="collapsed" desc="levelValueRef">
    public static final Func1<Integer,LogRecord> levelValueRef = new Func1<Integer, LogRecord>() {
        @Override public Integer apply(LogRecord arg) {
            // Gives the level as its int value, for example 800 for INFO, so levels can be
            // compared as numbers.
            return arg.getLevel().intValue();
        }
    };
    //</editor-fold>    

    //<editor-fold defaultstate="collapsed" desc="thrownRef">
    public static final Func1<Throwable,LogRecord> thrownRef = new Func1<Throwable, LogRecord>() {
        @Override public Throwable apply(LogRecord arg) {
            return arg.getThrown();
        }
    };
    //</editor-fold>    

    //<editor-fold defaultstate="collapsed" desc="thrownClassNameRef">
    public static final Func1<String,LogRecord> thrownClassNameRef = new Func1<String, LogRecord>() {
        @Override public String apply(LogRecord arg) {
            Throwable t = arg.getThrown();
            // A record without an exception gives null here instead of failing.
            if( t==null )return null;
            return t.getClass().getName();
        }
    };
    //</editor-fold>    

    //<editor-fold defaultstate="collapsed" desc="thrownMessageRef">
    public static final Func1<String,LogRecord> thrownMessageRef = new Func1<String, LogRecord>() {
        @Override public String apply(LogRecord arg) {
            Throwable t = arg.getThrown();
            // Same null guard as the class name reader; an exception created without a message
            // also gives null.
            if( t==null )return null;
            return t.getMessage();
        }
    };
    //</editor-fold>    

    //<editor-fold defaultstate="collapsed" desc="threadIdRef">
    public static final Func1<Integer,LogRecord> threadIdRef = new Func1<Integer, LogRecord>() {
        @Override public Integer apply(LogRecord arg) {
            // getThreadID returns an int, which is boxed to Integer here.
            return arg.getThreadID();
        }
    };
    //</editor-fold>    
    
    //<editor-fold defaultstate="collapsed" desc="token">
    /**
     * лексема
     */
    public final FieldAccess token;
    //</editor-fold>
    
    public FieldRef( FieldAccess token ){
        // The token is not checked for null here, unlike in Const; match and toString dereference
        // it.
        this.token = token;
    }

    @Override
    public AstNode[] getChildren() {
        return children();
    }
    
    /**
     * Compares the token's access path with the given segments one position at a time. The lengths
     * must be equal, so the path logger.name does not match the single segment name.
     */
    public boolean match( boolean ignoreCase, String ... field ){
        String[] fa = token.getAccessPath();
        if( fa.length!=field.length )return false;
        for( int i=0; i<fa.length; i++ ){
            // A null path segment matches only a null expected segment.
            if( fa[i]==null ){
                if( field[i]!=null )return false;
            }else{
                // A non-null path segment compared with a null expected segment gives false,
                // because equals and equalsIgnoreCase return false for null.
                boolean r = ignoreCase ?
                    fa[i].equalsIgnoreCase(field[i]) : fa[i].equals(field[i]);
                    
                if( !r )return false;
            }
        }
        // Reached only when every position matched; an empty path matches an empty list of
        // segments.
        return true;
    }
    
    @Override
    public String toString(){
        return "FieldRef " + token.toString();
    }
}
