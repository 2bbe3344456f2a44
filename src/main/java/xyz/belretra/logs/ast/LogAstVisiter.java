/*
 * Dispatches the nodes of a log filter expression tree to typed begin/end hooks as a BasicVisitor
 * walks it. enter calls the matching begin hook before deferring to the base class, and exit calls
 * the matching end hook before the base class. Every hook is empty here, so a subclass overrides
 * only the node types it cares about. A Source node matches none of the checks and gets only the
 * base behaviour.
 */
package xyz.belretra.logs.ast;

import xyz.belretra.collection.BasicVisitor;

public class LogAstVisiter extends BasicVisitor<AstNode>
{
    private static void logFine(String message, Object... args){
        java.util.logging.Logger.getLogger( LogAstVisiter.class.getName() ).log(java.util.logging.Level.FINE, message, args);
    }
    private static void logFiner(String message, Object... args){
        java.util.logging.Logger.getLogger( LogAstVisiter.class.getName() ).log(java.util.logging.Level.FINER, message, args);
    }
    private static void logFinest(String message, Object... args){
        java.util.logging.Logger.getLogger( LogAstVisiter.class.getName() ).log(java.util.logging.Level.FINEST, message, args);
    }
    private static void logInfo(String message, Object... args){
        java.util.logging.Logger.getLogger( LogAstVisiter.class.getName() ).log(java.util.logging.Level.INFO, message, args);
    }
    private static void logWarning(String message, Object... args){
        java.util.logging.Logger.getLogger( LogAstVisiter.class.getName() ).log(java.util.logging.Level.WARNING, message, args);
    }
    private static void logSevere(String message, Object... args){
        java.util.logging.Logger.getLogger( LogAstVisiter.class.getName() ).log(java.util.logging.Level.SEVERE, message, args);
    }
    private static void logException(Throwable ex){
        java.util.logging.Logger.getLogger( LogAstVisiter.class.getName() ).log(java.util.logging.Level.SEVERE, null, ex);
    }    
    //<editor-fold defaultstate="collapsed" desc="Visiting">
    @Override
    public void exit(AstNode obj){
        // The checks are independent rather than chained with else, so a node whose class passes
        // more than one instanceof test gets every matching hook, in this order.
        if( obj instanceof And  ) end((And)obj);
        if( obj instanceof Or   ) end((Or)obj);
        if( obj instanceof Not  ) end((Not)obj);
        
        if( obj instanceof ConstString ) end((ConstString)obj);        
        if( obj instanceof ConstNumber ) end((ConstNumber)obj);
        if( obj instanceof ConstBool )   end((ConstBool)obj);
        if( obj instanceof FieldRef )    end((FieldRef)obj);
        if( obj instanceof Compare )     end((Compare)obj);
        
        // The end hook runs before the base class finishes the exit, so a subclass sees the node
        // while the base visitor still treats it as current.
        super.exit(obj);
    }
    
    @Override
    public boolean enter(AstNode obj){        
        if( obj instanceof And  ) begin((And)obj);
        if( obj instanceof Or   ) begin((Or)obj);
        if( obj instanceof Not  ) begin((Not)obj);
        
        if( obj instanceof ConstString ) begin((ConstString)obj);        
        if( obj instanceof ConstNumber ) begin((ConstNumber)obj);
        if( obj instanceof ConstBool )   begin((ConstBool)obj);
        if( obj instanceof FieldRef )    begin((FieldRef)obj);
        if( obj instanceof Compare )     begin((Compare)obj);
        
        // The begin hook has already run when the base class decides the result, so it cannot
        // change what is returned.
        return super.enter(obj);
    }
    //</editor-fold>

    public void begin( And and ){}
    public void end( And and ){}
    
    public void begin( Or or ){}
    public void end( Or or ){}
    
    public void begin( Not not ){}
    public void end( Not not ){}
    
    public void begin( ConstNumber num ){}
    public void end( ConstNumber num ){}
    
    public void begin( ConstBool bool ){}
    public void end( ConstBool bool ){}
    
    public void begin( ConstString str ){}
    public void end( ConstString str ){}
    
    public void begin( FieldRef fref ){}
    public void end( FieldRef fref ){}
    
    public void begin( Compare cmp ){}
    public void end( Compare cmp ){}
}
