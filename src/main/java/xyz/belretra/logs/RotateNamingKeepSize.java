/*
 * Combines a RotateLogNaming with a KeepBySize behind the LogFilePolicy interface. The
 * RotateLogNaming builds names for new log files from a path template and searches existing files
 * and directories. The KeepBySize picks obsolete files and directories against a summary size
 * limit. Each accessor and policy method takes the one instance lock and delegates to one of the
 * two parts; the obsolete-file and obsolete-directory queries call both parts in sequence under
 * that lock. Template variable queries go to the naming part when it implements TemplateVars.
 * Copies take both parts from clone() while holding the source's lock.
 */
package xyz.belretra.logs;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import xyz.belretra.fs.File;

/**
 * Размер логов
 */
public class RotateNamingKeepSize implements LogFilePolicy, TemplateVars {

    private static void logFine(String message, Object... args) {
        Logger.getLogger(RotateNamingKeepSize.class.getName()).log(Level.FINE, message, args);
    }

    private static void logFiner(String message, Object... args) {
        Logger.getLogger(RotateNamingKeepSize.class.getName()).log(Level.FINER, message, args);
    }

    private static void logFinest(String message, Object... args) {
        Logger.getLogger(RotateNamingKeepSize.class.getName()).log(Level.FINEST, message, args);
    }

    private static void logInfo(String message, Object... args) {
        Logger.getLogger(RotateNamingKeepSize.class.getName()).log(Level.INFO, message, args);
    }

    private static void logWarning(String message, Object... args) {
        Logger.getLogger(RotateNamingKeepSize.class.getName()).log(Level.WARNING, message, args);
    }

    private static void logSevere(String message, Object... args) {
        Logger.getLogger(RotateNamingKeepSize.class.getName()).log(Level.SEVERE, message, args);
    }

    private static void logException(Throwable ex) {
        Logger.getLogger(RotateNamingKeepSize.class.getName()).log(Level.SEVERE, null, ex);
    }

    /**
     * Single lock for both parts, so a search on the naming part and the size check that consumes
     * its result cannot interleave with a template, log name or limit change from another thread.
     */
    private final Lock lock = new ReentrantLock();

    /**
     * Target of every naming, search and template call below; the constructors give it the
     * template and, in the longer forms, the search directory and log name context.
     */
    private final RotateLogNaming rotateLogNaming;
    /**
     * Target of the size limit and empty-directory settings and of obsolete-item selection; every
     * constructor turns its sort by modify time off right after creating it.
     */
    private final KeepBySize keepBySize;

    //<editor-fold defaultstate="collapsed" desc="constructors">
    public RotateNamingKeepSize() {
        // Default setup: naming from its no-argument constructor, limit 268435456 and sort by
        // modify time off. The null-source branch of the copy constructor repeats the same three
        // steps.
        rotateLogNaming = new RotateLogNaming();
        keepBySize = new KeepBySize(268435456L);
        keepBySize.setSortByModifyTime(false);
    }

    public RotateNamingKeepSize( String filePathTemplate ){
        // A null template is rejected before either part is built, so no half-constructed parts
        // are left behind.
        if( filePathTemplate==null )throw new IllegalArgumentException("filePathTemplate==null");
        rotateLogNaming = new RotateLogNaming(filePathTemplate);
        keepBySize = new KeepBySize(268435456L);
        keepBySize.setSortByModifyTime(false);
    }

    public RotateNamingKeepSize( String filePathTemplate, long maxSummarySize ){
        if( filePathTemplate==null )throw new IllegalArgumentException("filePathTemplate==null");
        rotateLogNaming = new RotateLogNaming(filePathTemplate);
        keepBySize = new KeepBySize(maxSummarySize);
        keepBySize.setSortByModifyTime(false);
    }

    public RotateNamingKeepSize( String filePathTemplate, RotateLogNaming.LogName logNameContext, long maxSummarySize ){
        if( filePathTemplate==null )throw new IllegalArgumentException("filePathTemplate==null");
        // No search directory is passed here; only the four-argument constructor below supplies
        // one.
        rotateLogNaming = new RotateLogNaming(filePathTemplate,null,logNameContext);
        keepBySize = new KeepBySize(maxSummarySize);
        keepBySize.setSortByModifyTime(false);
    }

    public RotateNamingKeepSize( String filePathTemplate, File searchDir, RotateLogNaming.LogName logNameContext, long maxSummarySize ){
        if( filePathTemplate==null )throw new IllegalArgumentException("filePathTemplate==null");
        rotateLogNaming = new RotateLogNaming(filePathTemplate,searchDir,logNameContext);
        keepBySize = new KeepBySize(maxSummarySize);
        keepBySize.setSortByModifyTime(false);
    }

    public RotateNamingKeepSize( RotateNamingKeepSize src ){
        // The source lock is held while both parts are cloned, so the copy's template and limit
        // come from the same moment. A null source yields the same defaults as the no-argument
        // constructor.
        if( src!=null ){
            try{
                src.lock.lock();
                // Each part comes from clone() on the source's part rather than being taken by
                // reference.
                rotateLogNaming = src.rotateLogNaming.clone();
                keepBySize = src.keepBySize.clone();
            }finally{
                src.lock.unlock();
            }
        }else{
            rotateLogNaming = new RotateLogNaming();
            keepBySize = new KeepBySize(268435456L);
            keepBySize.setSortByModifyTime(false);
        }
    }
    //</editor-fold>

    @Override
    public RotateNamingKeepSize clone(){
        // Delegates to the copy constructor, so the clone's parts are taken under this object's
        // lock.
        return new RotateNamingKeepSize(this);
    }

    @Override
    public String[] getTemplateVariables() {
        lock.lock();
        try{
            // Variables come only from the naming part; when it does not implement TemplateVars
            // the result is an empty array, not null.
            if( rotateLogNaming instanceof TemplateVars ){
                return ((TemplateVars)rotateLogNaming).getTemplateVariables();
            }
            return new String[0];
        }finally{
            lock.unlock();
        }
    }

    @Override
    public String getTemplateVarRegex(String var) {
        lock.lock();
        try{
            // Counterpart of getTemplateVariables: with a naming part that is not TemplateVars,
            // any variable name gets null.
            if( ! (rotateLogNaming instanceof TemplateVars) )return null;
            return ((TemplateVars)rotateLogNaming).getTemplateVarRegex(var);
        }finally{
            lock.unlock();
        }
    }

    //<editor-fold defaultstate="collapsed" desc="delegates KeepBySize">
    public long getMaxSummarySize(){
        lock.lock();
        try{
            return keepBySize.getMaxSummarySize();
        }finally{
            lock.unlock();
        }
    }

    public void setMaxSummarySize( long maxSummarySize ){
        lock.lock();
        try{
            keepBySize.setMaxSummarySize(maxSummarySize);
        }finally{
            lock.unlock();
        }
    }

    public boolean isRemoveEmptyDirs(){
        lock.lock();
        try{
            return keepBySize.isRemoveEmptyDirs();
        }finally{
            lock.unlock();
        }
    }

    public void setRemoveEmptyDirs( boolean removeEmptyDirs ){
        lock.lock();
        try{
            keepBySize.setRemoveEmptyDirs(removeEmptyDirs);
        }finally{
            lock.unlock();
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="impl LogFilePolicy">
    @Override
    public Iterable<File> searchLogDirectories() {
        lock.lock();
        try{
            return rotateLogNaming.searchLogDirectories();
        }finally{
            lock.unlock();
        }
    }

    public List<RotateLogNaming.FileDesc> searchFileDesc(){
        lock.lock();
        try{
            return rotateLogNaming.searchFileDesc();
        }finally{
            lock.unlock();
        }
    }

    @Override
    public Iterable<File> searchLogFiles() {
        lock.lock();
        try{
            return rotateLogNaming.searchLogFiles();
        }finally{
            lock.unlock();
        }
    }

    /**
     * Returns only the name string for the given log name context; createNewLogFile below is the
     * call that returns a File.
     */
    public String generateFileName( RotateLogNaming.LogName name ){
        lock.lock();
        try{
            return rotateLogNaming.generateFileName(name);
        }finally{
            lock.unlock();
        }
    }

    @Override
    public File createNewLogFile() {
        lock.lock();
        try{
            return rotateLogNaming.createNewLogFile();
        }finally{
            lock.unlock();
        }
    }

    @Override
    public Iterable<File> getObsoleteFiles(Iterable<File> files) {
        lock.lock();
        try{
            // Candidates come from a fresh searchLogFiles() on the naming part and go to the size
            // keeper inside the same locked section, so the list it judges matches the current
            // template and log name.
            return keepBySize.getObsoleteFiles(rotateLogNaming.searchLogFiles());
        }finally{
            lock.unlock();
        }
    }

    @Override
    public Iterable<File> getObsoleteDirectories(Iterable<File> directories) {
        lock.lock();
        try{
            // Same pattern for directories: searchLogDirectories() feeds getObsoleteDirectories()
            // under one lock.
            return keepBySize.getObsoleteDirectories(rotateLogNaming.searchLogDirectories());
        }finally{
            lock.unlock();
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="delegates LogName">
    public RotateLogNaming.LogName getLogName(){
        try{
            lock.lock();
            return rotateLogNaming.getLogName();
        }finally{
            lock.unlock();
        }
    }

    public void setLogName(RotateLogNaming.LogName name){
        try{
            lock.lock();
            rotateLogNaming.setLogName(name);
        }finally{
            lock.unlock();
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="delegates tamplate">
    public void setTemplate( String template ){
        try{
            lock.lock();
            rotateLogNaming.setTemplate(template);
        }finally{
            lock.unlock();
        }
    }

    public String getTemplate(){
        try{
            lock.lock();
            return rotateLogNaming.getTemplate();
        }finally{
            lock.unlock();
        }
    }
    //</editor-fold>

}
