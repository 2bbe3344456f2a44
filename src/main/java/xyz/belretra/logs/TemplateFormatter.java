/*
 * Formats each log record by evaluating a BasicTemplate against a LogRecordHelper that wraps the
 * record. The result can then have its trailing empty lines handled and a line ending appended.
 * The template text is compiled into a context lazily and cached; setTemplate discards the cache
 * so the next format recompiles. Fields are read and written under one instance lock, and format
 * holds that lock across compilation, evaluation and post-processing. Like SelectiveFormatter, it
 * is a childless LogNode that stores only its parent link.
 */
package xyz.belretra.logs;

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
import xyz.belretra.text.EndLine;
import xyz.belretra.text.Text;
import xyz.belretra.text.template.BasicTemplate;

/**
 * Форматирование лог записей согласно настроенного шаблона
 */
public class TemplateFormatter extends Formatter implements LogNode {

    // java.util.logging Logger
    //<editor-fold defaultstate="collapsed" desc="logger:private static void log(level)">
    private static void logFine(String message, Object ... args ){
        java.util.logging.Logger.getLogger(TemplateFormatter.class.getName()).log(Level.FINE, message, args);
    }
    private static void logFiner(String message, Object ... args ){
        java.util.logging.Logger.getLogger(TemplateFormatter.class.getName()).log(Level.FINER, message, args);
    }
    private static void logFinest(String message, Object ... args ){
        java.util.logging.Logger.getLogger(TemplateFormatter.class.getName()).log(Level.FINEST, message, args);
    }
    private static void logInfo(String message, Object ... args ){
        java.util.logging.Logger.getLogger(TemplateFormatter.class.getName()).log(Level.INFO, message, args);
    }
    private static void logWarning(String message, Object ... args ){
        java.util.logging.Logger.getLogger(TemplateFormatter.class.getName()).log(Level.WARNING, message, args);
    }
    private static void logSevere(String message, Object ... args ){
        java.util.logging.Logger.getLogger(TemplateFormatter.class.getName()).log(Level.SEVERE, message, args);
    }
    private static void logException(Throwable ex){
        java.util.logging.Logger.getLogger(TemplateFormatter.class.getName()).log(Level.SEVERE, null, ex);
    }
    //</editor-fold>

    private final Lock lock = new ReentrantLock();

    //<editor-fold defaultstate="collapsed" desc="Template">
    private String template;
    /**
     * The field is null after setTemplate(null) or after the copy constructor got a null source;
     * the default below is then stored and returned, so callers never see null.
     */
    public String getTemplate(){
        try {
            lock.lock();
            if (template != null) return template;
            template = "${loggerName} ${messageText}";
            return template;
        }finally{
            lock.unlock();
        }
    }

    public void setTemplate(String template) {
        try{
            lock.lock();
            this.template = template;
            // Clearing the cached context forces getContextTemplate to recompile from the new
            // text; without it format would keep evaluating the old template.
            contextTemplate = null;
        }finally{
            lock.unlock();
        }
    }

    /**
     * Compiled form of the template, built on demand with LogRecordHelper as the evaluation
     * context type, and reset to null by setTemplate.
     */
    private BasicTemplate.Context<LogRecordHelper> contextTemplate = null;
    
    public BasicTemplate.Context<LogRecordHelper> getContextTemplate(){
        try{
            lock.lock();
            if( contextTemplate!=null )return contextTemplate;
            // Compiled from getTemplate(), so a null template field compiles the stored default
            // rather than failing.
            contextTemplate = new BasicTemplate(getTemplate()).context(LogRecordHelper.class).align().build();
            return contextTemplate;
        }finally{
            lock.unlock();
        }
    }
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="appendEndLine">
    private boolean appendEndLine = true;

    /**
     * When true, format adds one getEndLine() string after the text, after any trailing-line
     * handling.
     */
    public boolean isAppendEndLine() {
        try {
            lock.lock();
            return appendEndLine;
        }finally{
            lock.unlock();
        }
    }

    public void setAppendEndLine(boolean appendEndLine) {
        try {
            lock.lock();
            this.appendEndLine = appendEndLine;
        }finally{
            lock.unlock();
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="dropLastEmptyLines">
    private boolean dropLastEmptyLines = true;

    /**
     * When true, format splits the text into lines, applies Text.dropLastEmptyLines and rejoins
     * the lines with getEndLine(). Line separators inside the text are therefore rewritten to the
     * configured end line, not just the trailing ones.
     */
    public boolean isDropLastEmptyLines() {
        try {
            lock.lock();
            return dropLastEmptyLines;
        }finally{
            lock.unlock();
        }
    }

    public void setDropLastEmptyLines(boolean dropLastEmptyLines) {
        try {
            lock.lock();
            this.dropLastEmptyLines = dropLastEmptyLines;
        }finally{
            lock.unlock();
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="endLine">
    private EndLine endLine = EndLine.Default;

    /**
     * A null field falls back to EndLine.Default, which is also stored, so format never calls
     * get() on a null EndLine.
     */
    public EndLine getEndLine() {
        try {
            lock.lock();
            if (endLine != null) return endLine;
            endLine = EndLine.Default;
            return endLine;
        }finally{
            lock.unlock();
        }
    }

    public void setEndLine(EndLine endLine) {
        try {
            lock.lock();
            this.endLine = endLine;
        }finally{
            lock.unlock();
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="constructors">
    public TemplateFormatter(){
        // Delegates to the one-argument constructor with a template over loggerName and message.
        this("${loggerName} ${message}");
    }
    
    public TemplateFormatter(String template){
        // Null is rejected here, though a null can still reach the field later through
        // setTemplate.
        if( template==null )throw new IllegalArgumentException("template==null");
        this.template = template;
    }
    
    public TemplateFormatter(TemplateFormatter src){
        // With a null source the template field stays null, so getTemplate supplies its default on
        // first use.
        if( src!=null ){
            try{
                src.lock.lock();
                // Only the template is copied; appendEndLine, dropLastEmptyLines and endLine start
                // at their field defaults, and the cached context is rebuilt on the first format.
                // src.getTemplate() reacquires the already-held reentrant lock and may store the
                // default in src.
                template = src.getTemplate();
            }finally{
                src.lock.unlock();
            }
        }
    }
    //</editor-fold>

    @Override
    public TemplateFormatter clone(){
        return new TemplateFormatter(this);
    }

    //<editor-fold defaultstate="collapsed" desc="tree walking">
    private LogNode parentLogWriter;
    
    @Override
    public LogNode getParent() {
        try {
            lock.lock();
            return parentLogWriter;
        }finally{
            lock.unlock();
        }
    }

    @Override
    public void setParent(LogNode node) {
        try {
            lock.lock();
            parentLogWriter = node;
        }finally{
            lock.unlock();
        }
    }

    @Override
    public LogNode[] getChildren() {
        // Formatters are leaves; each call returns a new empty array.
        return new LogNode[0];
    }

    public int getIndex() {
        try {
            lock.lock();
            // -1 marks a detached node; otherwise AbstractTreeNode.getIndex computes the position
            // among the parent's children.
            if (parentLogWriter == null) return -1;
            return AbstractTreeNode.getIndex(this);
        }finally{
            lock.unlock();
        }
    }

    @Override
    public LogNode getSibling(int i) {
        try {
            lock.lock();
            // Detached nodes have no siblings for any offset; getNextSibling and
            // getPreviousSibling pass 1 and -1.
            if (parentLogWriter == null) return null;
            return AbstractTreeNode.getSibling(this, i);
        }finally{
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
        // The single receiver is wrapped as an enter callback returning true, paired with an exit
        // callback that does nothing.
        AbstractTreeNode.visit(new Func1<Boolean,Stack<LogNode>>(){
            @Override public Boolean apply(Stack<LogNode> arg) {
                visiter.recive(arg);
                return true;
            }
        }, new Func1<Object,Stack<LogNode>>(){
            @Override public Object apply(Stack<LogNode> arg) {
                return null;
            }
        }, this);
    }
    public void visit( Func1<Boolean,Stack<LogNode>> visiterEnter, Func1<Object,Stack<LogNode>> visiterExit ) {
        AbstractTreeNode.visit(visiterEnter, visiterExit, this);
    }
    public void visit(final Reciver<Stack<LogNode>> visiterEnter, final Reciver<Stack<LogNode>> visiterExit) {
        AbstractTreeNode.visit(new Func1<Boolean,Stack<LogNode>>(){
            @Override public Boolean apply(Stack<LogNode> arg) {
                visiterEnter.recive(arg);
                return true;
            }
        }, new Func1<Object,Stack<LogNode>>(){
            @Override public Object apply(Stack<LogNode> arg) {
                visiterExit.recive(arg);
                return null;
            }
        }, this);
    }
    //</editor-fold>
    
    @Override
    public String format(LogRecord record) {
        try{
            lock.lock();
            
            // The cached context is fetched under the same lock that setTemplate uses, so the
            // template cannot be swapped mid-evaluation.
            BasicTemplate.Context<LogRecordHelper> ctx = getContextTemplate();
            // A new LogRecordHelper wraps the record on each call. A null result from eval skips
            // both post-processing steps and is returned as null.
            String text = ctx.eval(new LogRecordHelper(record));
            if( text!=null ){
                if( dropLastEmptyLines ) {
                    String[] lines = Text.splitNewLines(text);
                    lines = Text.dropLastEmptyLines(lines);
                    // The lines are rejoined with the configured end line: if getEndLine().get()
                    // is "\n", the kept lines "a" and "b" become "a\nb".
                    text = Text.join(lines, getEndLine().get());
                }
                // Applied after the rejoin, so the appended end line follows the last kept line:
                // "a\nb" becomes "a\nb\n" with the same end line.
                if( appendEndLine ) text += getEndLine().get();
            }
            return text;
        }finally{
            lock.unlock();
        }
    }
}
