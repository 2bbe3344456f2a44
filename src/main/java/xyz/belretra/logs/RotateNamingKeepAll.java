/*
 * Pairs index-rotated log naming with a keep-all retention policy: each naming, search and
 * creation call goes to one wrapped RotateLogNaming, and a KeepAll instance is asked which of that
 * rotator's files and directories are obsolete. Every public method takes this object's reentrant
 * lock before calling the rotator, which then takes its own, so the order is always outer lock
 * first. A copy gets a cloned rotator, which shares the source's LogName and cached templates, and
 * a new KeepAll.
 */
package xyz.belretra.logs;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import xyz.belretra.fs.File;

public class RotateNamingKeepAll implements LogFilePolicy, TemplateVars {
    private static void logFine(String message, Object ... args){
        Logger.getLogger(RotateNamingKeepAll.class.getName()).log(Level.FINE, message, args);    
    }
    
    private static void logFiner(String message, Object ... args){
        Logger.getLogger(RotateNamingKeepAll.class.getName()).log(Level.FINER, message, args);    
    }    
    
    private static void logFinest(String message, Object ... args){
        Logger.getLogger(RotateNamingKeepAll.class.getName()).log(Level.FINEST, message, args);    
    }    
    
    private static void logInfo(String message, Object ... args){
        Logger.getLogger(RotateNamingKeepAll.class.getName()).log(Level.INFO, message, args);    
    }        
    
    private static void logWarning(String message, Object ... args){
        Logger.getLogger(RotateNamingKeepAll.class.getName()).log(Level.WARNING, message, args);    
    }            
    
    private static void logSevere(String message, Object ... args){
        Logger.getLogger(RotateNamingKeepAll.class.getName()).log(Level.SEVERE, message, args);    
    }            
    
    private static void logException(Throwable ex){
        Logger.getLogger(RotateNamingKeepAll.class.getName()).log(Level.SEVERE, null, ex);
    }    
    
    private final Lock lock = new ReentrantLock();
    
    /**
     * Does all naming, searching and file creation; each wrapper method holds this object's lock
     * while the rotator also locks its own.
     */
    private final RotateLogNaming rotateLogNaming;
    /**
     * Asked which files and directories are obsolete; each instance, including each copy, creates
     * its own.
     */
    private final KeepAll keepAll;
    
    public RotateNamingKeepAll() {
        rotateLogNaming = new RotateLogNaming();
        
        keepAll = new KeepAll();
    }
    
    public RotateNamingKeepAll( String filePathTemplate ){
        // Rejects a null template up front, as the RotateLogNaming constructor also does.
        if( filePathTemplate==null )throw new IllegalArgumentException("filePathTemplate==null");
        
        rotateLogNaming = new RotateLogNaming(filePathTemplate);
        
        keepAll = new KeepAll();
    }
           
    public RotateNamingKeepAll( RotateNamingKeepAll src ){
        // The copy clones the source's rotator but always gets a new KeepAll; a null source yields
        // a default rotator with no template set.
        keepAll = new KeepAll(); 
        
        if( src != null ){
            rotateLogNaming = src.rotateLogNaming.clone();
        }else{
            rotateLogNaming = new RotateLogNaming();
        }
    }
        
    @Override
    public RotateNamingKeepAll clone(){
        try{
            lock.lock();            
            // Holding this lock keeps other wrapper calls on the source from running while the
            // copy is made; the rotator's fields are read under the rotator's own lock.
            return new RotateNamingKeepAll(this);
        }finally{
            lock.unlock();
        }
    } 
    
    //<editor-fold defaultstate="collapsed" desc="impl TemplateVars">    
    
    @Override
    public String[] getTemplateVariables() {
        try{
            lock.lock();
            if( rotateLogNaming instanceof TemplateVars ){
                return ((TemplateVars)rotateLogNaming).getTemplateVariables();
            }
            return new String[]{};
        }finally{
            lock.unlock();
        }
    }        

    @Override
    public String getTemplateVarRegex(String var) {
        try{
            lock.lock();
            if( !(rotateLogNaming instanceof TemplateVars) )return null;
            return ((TemplateVars)rotateLogNaming).getTemplateVarRegex(var);
        }finally{
            lock.unlock();
        }
    }    
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="impl LogFileNaming">
    
    @Override
    public Iterable<File> searchLogDirectories() {
        try{
            lock.lock();
            return rotateLogNaming.searchLogDirectories();
        }finally{
            lock.unlock();
        }
    }

    public List<RotateLogNaming.FileDesc> searchFileDesc(){
        try{
            lock.lock();
            return rotateLogNaming.searchFileDesc();
        }finally{
            lock.unlock();
        }
    }
    
    @Override
    public Iterable<File> searchLogFiles() {
        try{
            lock.lock();
            return rotateLogNaming.searchLogFiles();
        }finally{
            lock.unlock();
        }
    }

    public String generateFileName(RotateLogNaming.LogName name){
        try{
            lock.lock();
            // Exposes the rotator's protected generateFileName; a null name makes it throw
            // IllegalArgumentException.
            return rotateLogNaming.generateFileName(name);
        }finally{
            lock.unlock();
        }
    } 
    
    @Override
    public File createNewLogFile() {
        try{
            lock.lock();
            // Rotation, when index 0 is taken, and creation both happen inside the rotator; this
            // lock only keeps other wrapper calls out meanwhile.
            return rotateLogNaming.createNewLogFile();
        }finally{
            lock.unlock();
        }
    }

    //</editor-fold>    
    
    //<editor-fold defaultstate="collapsed" desc="impl LogFilePolicy">
    
    @Override
    public Iterable<File> getObsoleteFiles(Iterable<File> files) {
        try{
            lock.lock();
            // KeepAll judges the rotator's own freshly searched files, in index order.
            return keepAll.getObsoleteFiles(rotateLogNaming.searchLogFiles());
        }finally{
            lock.unlock();
        }
    }

    @Override
    public Iterable<File> getObsoleteDirectories(Iterable<File> directories) {
        try{
            lock.lock();
            // Likewise, KeepAll judges the rotator's single search directory.
            return keepAll.getObsoleteDirectories(rotateLogNaming.searchLogDirectories());
        }finally{
            lock.unlock();
        }
    }
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="properties">
    
    public RotateLogNaming.LogName getLogName() {
        try{
            lock.lock();
            // Returns the rotator's shared LogName, created on first use; changing its index or
            // context here changes what the rotator's templates are evaluated with.
            return rotateLogNaming.getLogName();
        }finally{
            lock.unlock();
        }
    }

    public void setLogName(RotateLogNaming.LogName name) {
        try{
            lock.lock();
            // Replacing the name makes the rotator drop its cached templates, search pattern and
            // search directory.
            rotateLogNaming.setLogName(name);
        }finally{
            lock.unlock();
        }
    }
    
    public void setTemplate(String template) { 
        try{
            lock.lock();    
            rotateLogNaming.setTemplate(template);
        }finally{
            lock.unlock();
        }
    }
    
    public String getTemplate() {
        try{
            lock.lock();
            return rotateLogNaming.getTemplate();
        }finally{
            lock.unlock();
        }
    }
    
    //</editor-fold>
}
