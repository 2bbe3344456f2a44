/*
 * Forwards text to another FileWriter that is found by name in the logging configuration of this
 * node, so several parts of the configuration can share one file writer. The target is looked up
 * lazily on the first write, cached after a successful lookup, and failed lookups are counted
 * against a limit. One lock guards the reference name, the cached target, the counter and the
 * parent link, and setRef clears the cache and counter so that a new name is looked up from
 * scratch. As a tree node it is a leaf, and its index, sibling, walk and visit methods hand this
 * node to the AbstractTreeNode helpers.
 */
package xyz.belretra.logs;

import java.util.Stack;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import xyz.belretra.collection.Func1;
import xyz.belretra.collection.iterators.TreeWalk;
import xyz.belretra.collection.iterators.TreeWalkType;
import xyz.belretra.collection.tree.AbstractTreeNode;
import xyz.belretra.common.Reciver;

/**
 * LogFileWriter описанный в другом месте конфигурации протоколирования по его ситыли.
 */
public class RefLogFileWriter implements FileWriter, LogNode {
    //region log 
    private static void logFine(String message, Object... args) {
        Logger.getLogger(RefLogFileWriter.class.getName()).log(Level.FINE, message, args);
    }

    private static void logFiner(String message, Object... args) {
        Logger.getLogger(RefLogFileWriter.class.getName()).log(Level.FINER, message, args);
    }
 
    private static void logFinest(String message, Object... args) {
        Logger.getLogger(RefLogFileWriter.class.getName()).log(Level.FINEST, message, args);
    }

    private static void logInfo(String message, Object... args) {
        Logger.getLogger(RefLogFileWriter.class.getName()).log(Level.INFO, message, args);
    }

    private static void logWarning(String message, Object... args) {
        Logger.getLogger(RefLogFileWriter.class.getName()).log(Level.WARNING, message, args);
    }

    private static void logSevere(String message, Object... args) {
        Logger.getLogger(RefLogFileWriter.class.getName()).log(Level.SEVERE, message, args);
    }

    private static void logException(Throwable ex) {
        // Passes a null message so the record carries only the exception.
        Logger.getLogger(RefLogFileWriter.class.getName()).log(Level.SEVERE, null, ex);
    }
    //endregion
    
    /**
     * Защелка
     */
    protected final Lock lock = new ReentrantLock();
    
    /**
     * Конструктор
     */
    public RefLogFileWriter(){}
    
    /**
     * Конструктор копирования
     * @param src RefLogFileWriter
     */
    public RefLogFileWriter(RefLogFileWriter src){
        if( src!=null ){
            try{
                // The source's lock is held while its name is read. Only the name is copied, so
                // the copy starts with no cached target and an unused lookup budget.
                src.lock.lock();
                this.ref = src.ref;
            } finally {
                src.lock.unlock();
            }
        }
    }
    
    private String ref;
    
    /**
     * Возвращает имя ссылки
     * @return имя ссылки
     */
    public String getRef(){
        try{
            lock.lock();
            return this.ref;
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Указывает имя ссылки(элемента конфигурации протоколирования)
     * @param r ссылка
     */
    public void setRef( String r ){
        try{
            lock.lock();
            this.ref=r;
            // Both are reset so that the next write looks up the new name with the full number of
            // attempts instead of reusing the old target.
            this.resolveCount = 0;
            this.resolvedFileWriter = null;
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Counts lookups that actually ran. With maxResolveCount 10, lookups run while the count is 0
     * to 9, which is 10 attempts, and then stop returning a target for good. A maxResolveCount of
     * 0 or less removes the limit.
     */
    protected int resolveCount = 0;
    protected int maxResolveCount = 10;
    /**
     * Once set, this is returned without checking the name or the counter, until setRef clears it.
     */
    protected FileWriter resolvedFileWriter;
    
    /**
     * Возвращает разрешенная ссылка
     * @return Файловый записыватель
     */
    protected FileWriter getTargetFileWriter(){
        try{
            lock.lock();
            if( this.resolvedFileWriter!=null )return this.resolvedFileWriter;
            if( ref==null ) {
                return null;
            } 
            // With the default limit of 10, a count of 10 returns null here. With a limit of 0 the
            // second test is false, so lookups continue without end.
            if( resolveCount>=maxResolveCount && maxResolveCount>0 ) {
                return null;
            }
            // The count is raised before the lookup, so an attempt uses up the budget whether the
            // configuration is missing, the name is unknown or the node has the wrong type.
            resolveCount ++ ;
        
            LogConfig lc = LogConfig.getLogConfig(this);
            if( lc!=null ){
                final LogNode ln = lc.getByName(ref);
                // A node found under the name that is not a FileWriter counts as a failed lookup.
                if( ln instanceof FileWriter ){
                    this.resolvedFileWriter = (FileWriter)ln;
                }
            }
            
            if( this.resolvedFileWriter==null ){
                // Printed once per failed attempt, so with the default limit at most 10 such lines
                // appear per name.
                System.err.println("can't resolve log FileWriter by name = \""+ref+"\"");
            }
            
            return this.resolvedFileWriter;
        } finally {
            lock.unlock();
        }
    }
    
    //region FileWriter
    /**
     * Записывает текст в файл с учетом ограничений файла
     * @param forWrite строка
     */
    @Override
    public void write(String forWrite) {
        // Null text is dropped before locking. Text is also dropped silently when no target can be
        // resolved.
        if( forWrite==null )return;
        
        try{
            lock.lock();
            // The lock is held across both the lookup and the target's write, so writes through
            // this reference run one at a time. The lock is reentrant, so the nested locking
            // inside getTargetFileWriter does not block.
            final FileWriter fw = getTargetFileWriter();
            if( fw==null ) {
                return;
            }
            fw.write(forWrite);
        } finally {
            lock.unlock();
        }
    }
    //endregion
    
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
        // A leaf node, so each call returns a new empty array.
        return new LogNode[0];
    }
    //endregion

    //region index, sibling
    public int getIndex() {
        try{
            lock.lock();
            // A node without a parent has no position, so -1 is returned without calling the
            // helper.
            if( parentNode == null ){
                return -1;
            }
            return AbstractTreeNode.getIndex(this);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public LogNode getSibling(int i) {
        try{
            lock.lock();
            // Without a parent there are no siblings, so null is returned for any offset.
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
        // An offset of 1 from this node gives the next sibling, and -1 gives the previous one.
        return getSibling(1);
    }

    @Override
    public LogNode getPreviousSibling() {
        return getSibling(-1);
    }
    //endregion

    //region walk , tree , visit
    public Iterable<LogNode> walk() {
        return AbstractTreeNode.walk(this);
    }

    public Iterable<TreeWalk<LogNode>> tree() {
        // The walk order is ByBranchForward.
        return AbstractTreeNode.tree(this, TreeWalkType.ByBranchForward);
    }

    public void visit(final Reciver<Stack<LogNode>> visiter) {
        // The receiver is wrapped so that the enter callback returns true after each call and the
        // exit callback does nothing.
        AbstractTreeNode.visit(
            new Func1<Boolean, Stack<LogNode>>(){
                @Override
                public Boolean apply(Stack<LogNode> arg) {
                    visiter.recive(arg);
                    return true;
                }
            }
            ,
            new Func1<Object, Stack<LogNode>>(){
                @Override
                public Object apply(Stack<LogNode> arg) {
                    return null;
                }
            }
            ,
            this);
    }

    public void visit(final Func1<Boolean, Stack<LogNode>> visiterEnter, final Func1<Object, Stack<LogNode>> visiterExit) {
        AbstractTreeNode.visit(
            visiterEnter,
            visiterExit,
            this);
    }

    public void visit(final Reciver<Stack<LogNode>> visiterEnter, final Reciver<Stack<LogNode>> visiterExit) {
        // The two receivers are wrapped in the same way: enter returns true after notifying, and
        // exit notifies and returns null.
        AbstractTreeNode.visit(
            new Func1<Boolean, Stack<LogNode>>(){
                @Override
                public Boolean apply(Stack<LogNode> arg) {
                    visiterEnter.recive(arg);
                    return true;
                }
            },
            new Func1<Object, Stack<LogNode>>(){
                @Override
                public Object apply(Stack<LogNode> arg) {
                    visiterExit.recive(arg);
                    return null;
                }
            },
            this);
    }
    //endregion
}
