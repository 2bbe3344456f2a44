/*
 * The root node of a logging configuration tree. It holds named child nodes in insertion order,
 * links each added node back to itself as parent, and can itself sit under another node. One
 * ReentrantLock guards the child map and the parent link. getLogConfig walks parent links upward
 * to find the nearest configuration for any node.
 */
package xyz.belretra.logs;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import xyz.belretra.collection.tree.AbstractTreeNode;

/**
 * Корень конфигурации протоколирования: именованные узлы
 */
public class LogConfig implements LogNode {
    //region log 
    private static void logFine(String message, Object... args) {
        // Each helper writes to the java.util.logging logger named after this class, at the level
        // in its name, with args as message parameters.
        Logger.getLogger(LogConfig.class.getName()).log(Level.FINE, message, args);
    }

    private static void logFiner(String message, Object... args) {
        Logger.getLogger(LogConfig.class.getName()).log(Level.FINER, message, args);
    }
 
    private static void logFinest(String message, Object... args) {
        Logger.getLogger(LogConfig.class.getName()).log(Level.FINEST, message, args);
    }

    private static void logInfo(String message, Object... args) {
        Logger.getLogger(LogConfig.class.getName()).log(Level.INFO, message, args);
    }

    private static void logWarning(String message, Object... args) {
        Logger.getLogger(LogConfig.class.getName()).log(Level.WARNING, message, args);
    }

    private static void logSevere(String message, Object... args) {
        Logger.getLogger(LogConfig.class.getName()).log(Level.SEVERE, message, args);
    }

    private static void logException(Throwable ex) {
        Logger.getLogger(LogConfig.class.getName()).log(Level.SEVERE, null, ex);
    }
    //endregion
    
    /**
     * Защелка
     */
    protected final Lock lock = new ReentrantLock();
    
    /**
     * Узлы по именам, в порядке добавления
     */
    private final Map<String,LogNode> nodes = new LinkedHashMap<String,LogNode>();
    
    /**
     * Добавляет именованный узел, конфигурация становится его родителем
     * @param name имя
     * @param node узел
     */
    public void put(String name, LogNode node){
        // The null check runs before locking. Putting an existing name replaces its node but keeps
        // the name's original position, as LinkedHashMap does on re-insertion.
        if( node==null )throw new IllegalArgumentException("node==null");
        try{
            lock.lock();
            nodes.put(name, node);
            // Called with this config's lock held. If the node locks itself in setParent, the lock
            // order is parent lock, then child lock.
            node.setParent(this);
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Возвращает узел по имени
     * @param name имя
     * @return узел или null
     */
    public LogNode getByName(String name){
        try{
            lock.lock();
            return nodes.get(name);
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Ближайшая конфигурация среди узла и его родителей
     * @param node узел
     * @return конфигурация или null
     */
    public static LogConfig getLogConfig(LogNode node){
        // The walk starts at the node itself, so a LogConfig returns itself. A null node, or a
        // chain with no LogConfig, gives null.
        for( LogNode n = node; n != null; n = n.getParent() ){
            if( n instanceof LogConfig )return (LogConfig)n;
        }
        return null;
    }
    
    private LogNode parentNode;
    
    //region Parent / Childs
    @Override
    public LogNode getParent() {
        try{
            lock.lock();
            return this.parentNode;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void setParent(LogNode node) {
        try{
            lock.lock();
            this.parentNode = node;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public LogNode[] getChildren() {
        try{
            lock.lock();
            // Returns a snapshot array, so later put calls do not change an array already handed
            // out.
            return nodes.values().toArray(new LogNode[0]);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public LogNode getSibling(int i) {
        try{
            lock.lock();
            // A config without a parent has no siblings; otherwise the lookup is delegated while
            // this lock is held.
            if( this.parentNode == null ){
                return null;
            }
            return AbstractTreeNode.getSibling(this, i);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public LogNode getNextSibling() {
        return getSibling(1);
    }

    @Override
    public LogNode getPreviousSibling() {
        return getSibling(-1);
    }
    //endregion
}
