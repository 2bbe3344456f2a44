/*
 * Formats log records by walking filter-to-formatter pairs held in a FormattersMap in the map's
 * entry order. The formatter of the first filter that accepts the record and returns non-null text
 * wins. When no pair produces text, a default formatter does the work; it is a TemplateFormatter
 * unless another is given. Mutable fields sit behind one instance lock, and format also
 * synchronizes on the map's sync object while iterating. The class is a leaf in a LogNode tree: it
 * stores a parent link, has no children, and hands index, sibling, walk and visit requests to
 * AbstractTreeNode helpers.
 */
package xyz.belretra.logs;

import java.util.Map;
import java.util.Stack;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import xyz.belretra.collection.Func1;
import xyz.belretra.collection.iterators.TreeWalk;
import xyz.belretra.collection.iterators.TreeWalkType;
import xyz.belretra.collection.tree.AbstractTreeNode;
import xyz.belretra.common.Reciver;

/**
 * Форматирование лог записей через подбор (фильтр) + форматирование
 */
public class SelectiveFormatter extends Formatter implements Cloneable, LogNode {
    // java.util.logging Logger
    //<editor-fold defaultstate="collapsed" desc="logger:private static void log(level)">
    private static void logFine(String message, Object... args) {
        java.util.logging.Logger.getLogger(SelectiveFormatter.class.getName()).log(Level.FINE, message, args);
    }

    private static void logFiner(String message, Object... args) {
        java.util.logging.Logger.getLogger(SelectiveFormatter.class.getName()).log(Level.FINER, message, args);
    }

    private static void logFinest(String message, Object... args) {
        java.util.logging.Logger.getLogger(SelectiveFormatter.class.getName()).log(Level.FINEST, message, args);
    }

    private static void logInfo(String message, Object... args) {
        java.util.logging.Logger.getLogger(SelectiveFormatter.class.getName()).log(Level.INFO, message, args);
    }

    private static void logWarning(String message, Object... args) {
        java.util.logging.Logger.getLogger(SelectiveFormatter.class.getName()).log(Level.WARNING, message, args);
    }

    private static void logSevere(String message, Object... args) {
        java.util.logging.Logger.getLogger(SelectiveFormatter.class.getName()).log(Level.SEVERE, message, args);
    }

    private static void logException(Throwable ex) {
        java.util.logging.Logger.getLogger(SelectiveFormatter.class.getName()).log(Level.SEVERE, null, ex);
    }

    //</editor-fold>

    private final Lock lock = new ReentrantLock();

    /**
     * Null until getMap first runs; the copy constructor reads this field directly, so copying a
     * source with no map does not create one in the source.
     */
    private FormattersMap map;
    /**
     * Returns the existing map or creates an empty one on the first call; because creation happens
     * under the lock, concurrent callers get the same instance.
     */
    public FormattersMap getMap(){
        try{
            lock.lock();
            if( map!=null )return map;
            map = new FormattersMap();
            return map;
        }finally{
            lock.unlock();
        }
    }
    /**
     * Accepts null; the next getMap then creates a fresh empty map, and format goes through
     * getMap, so it never iterates a null map.
     */
    public void setMap(FormattersMap map){
        try{
            lock.lock();
            this.map = map;
        }finally{
            lock.unlock();
        }
    }

    //<editor-fold defaultstate="collapsed" desc="constructors">
    public SelectiveFormatter() {
        this(new TemplateFormatter());
    }

    /**
     * Rejects a null default formatter; the map stays null until first use.
     */
    public SelectiveFormatter(Formatter defFormatter) {
        if (defFormatter == null) {
            throw new IllegalArgumentException("defFormatter==null");
        }
        this.defFormatter = defFormatter;
    }

    public SelectiveFormatter(Formatter defFormatter, Map<java.util.logging.Filter, Formatter> sample) {
        if (defFormatter == null) {
            throw new IllegalArgumentException("defFormatter==null");
        }
        this.defFormatter = defFormatter;
        // A null sample means no pairs. Entries with a null filter or a null formatter are
        // skipped, so a sample of three entries where one maps a filter to null yields a map of
        // two.
        if (sample != null) {
            for (Map.Entry<java.util.logging.Filter, Formatter> e : sample.entrySet()) {
                java.util.logging.Filter fl = e.getKey();
                Formatter fr = e.getValue();
                if (fl == null || fr == null) {
                    continue;
                }
                getMap().put(fl, fr);
            }
        }
    }

    public SelectiveFormatter(SelectiveFormatter src) {
        if (src != null) {
            try {
                src.lock.lock();
                // A Cloneable default formatter is copied through clone(); any other formatter
                // instance is shared between source and copy.
                defFormatter = src.defFormatter instanceof Cloneable ? (Formatter) ((Cloneable) src.defFormatter).clone() : src.defFormatter;
                if (src.map != null) {
                    // The copy gets its own map object, filled from src.map.clone(). The parent
                    // link is not copied, so the copy starts detached.
                    getMap().putAll(src.map.clone());
                }
            } finally {
                src.lock.unlock();
            }
        } else {
            // A null source gets a fresh TemplateFormatter as default and no map.
            defFormatter = new TemplateFormatter();
        }
    }
    //</editor-fold>

    @Override
    public SelectiveFormatter clone() {
        return new SelectiveFormatter(this);
    }

    private Formatter defFormatter;

    /**
     * Recreates a TemplateFormatter if setDefFormatter(null) cleared the field, so format always
     * has a fallback.
     */
    public Formatter getDefFormatter() {
        try {
            lock.lock();
            if (defFormatter != null) {
                return defFormatter;
            }
            defFormatter = new TemplateFormatter();
            return defFormatter;
        } finally {
            lock.unlock();
        }
    }

    public void setDefFormatter(Formatter defFormatter) {
        try {
            lock.lock();
            this.defFormatter = defFormatter;
        } finally {
            lock.unlock();
        }
    }

    //<editor-fold defaultstate="collapsed" desc="tree walking">
    private LogNode parentLogWriter;

    @Override
    public LogNode getParent() {
        try {
            lock.lock();
            return parentLogWriter;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void setParent(LogNode node) {
        try {
            lock.lock();
            parentLogWriter = node;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public LogNode[] getChildren() {
        // Formatters are leaves; a new empty array is returned on each call.
        return new LogNode[0];
    }

    /**
     * -1 means detached; otherwise the position among the parent's children comes from
     * AbstractTreeNode.getIndex.
     */
    public int getIndex() {
        try {
            lock.lock();
            if (parentLogWriter == null) {
                return -1;
            }
            return AbstractTreeNode.getIndex(this);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public LogNode getSibling(int i) {
        try {
            lock.lock();
            if (parentLogWriter == null) {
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

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="walk tree">
    public Iterable<LogNode> walk() {
        return AbstractTreeNode.walk(this);
    }

    public Iterable<TreeWalk<LogNode>> tree() {
        return AbstractTreeNode.tree(this, TreeWalkType.ByBranchForward);
    }

    public void visit(final Reciver<Stack<LogNode>> visiter) {
        // The receiver becomes an enter callback that always returns true; the exit callback does
        // nothing and returns null.
        AbstractTreeNode.visit(new Func1<Boolean, Stack<LogNode>>() {
            @Override
            public Boolean apply(Stack<LogNode> arg) {
                visiter.recive(arg);
                return true;
            }
        }, new Func1<Object, Stack<LogNode>>() {
            @Override
            public Object apply(Stack<LogNode> arg) {
                return null;
            }
        }, this);
    }

    public void visit(Func1<Boolean, Stack<LogNode>> visiterEnter, Func1<Object, Stack<LogNode>> visiterExit) {
        AbstractTreeNode.visit(visiterEnter, visiterExit, this);
    }

    public void visit(final Reciver<Stack<LogNode>> visiterEnter, final Reciver<Stack<LogNode>> visiterExit) {
        // Both receivers are wrapped: the enter callback returns true after calling visiterEnter,
        // and the exit callback returns null after calling visiterExit.
        AbstractTreeNode.visit(new Func1<Boolean, Stack<LogNode>>() {
            @Override
            public Boolean apply(Stack<LogNode> arg) {
                visiterEnter.recive(arg);
                return true;
            }
        }, new Func1<Object, Stack<LogNode>>() {
            @Override
            public Object apply(Stack<LogNode> arg) {
                visiterExit.recive(arg);
                return null;
            }
        }, this);
    }
    //</editor-fold>

    @Override
    public String format(LogRecord record) {
        try {
            lock.lock();

            if (record == null) {
                // A null record skips the filters entirely and goes straight to the default
                // formatter.
                return getDefFormatter().format(record);
            }

            String res = null;
            boolean formatted = false;

            // Lock order is this formatter's lock, then the map's sync object; code elsewhere that
            // takes them in the reverse order could deadlock against format.
            synchronized (getMap().getSyncObj()) {
                for (Map.Entry<java.util.logging.Filter, Formatter> e : getMap().entrySet()) {
                    java.util.logging.Filter fl = e.getKey();
                    if (fl == null) {
                        continue;
                    }

                    Formatter fr = e.getValue();
                    if (fr == null) {
                        continue;
                    }

                    // A filter that accepts the record wins only if its formatter returns
                    // non-null; a null result moves on to the next entry. Example: entries A
                    // (accepts, returns null) then B (accepts, returns "x") give "x".
                    if (fl.isLoggable(record)) {
                        res = fr.format(record);
                        if (res != null) {
                            formatted = true;
                            break;
                        }
                    }
                }
            }

            if (formatted && res != null) {
                return res;
            }

            // No pair produced text, so the default formatter, recreated if it was cleared,
            // formats the record.
            return getDefFormatter().format(record);

        } finally {
            lock.unlock();
        }
    }

}
