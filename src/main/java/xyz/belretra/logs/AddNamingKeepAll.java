/*
 * Assembles a log-file policy from two parts: an AddLogNaming that locates existing log files and
 * directories and creates new ones, and a KeepAll that decides which of them are obsolete. Every
 * LogFilePolicy call and every property accessor forwards to one of those two objects, so all
 * state lives in them and this class holds none of its own. Callers configure naming through the
 * setters, then use the search and create methods, while the obsolete-file queries receive only
 * the files passed in.
 */
package xyz.belretra.logs;

import java.util.logging.Level;
import java.util.logging.Logger;

import xyz.belretra.fs.File;
import xyz.belretra.logs.addn.LogFile;
import xyz.belretra.text.template.BasicTemplate;

/**
 * Хранитель - хранит все файлы журнала.
 * Добавляет файл в соответствии с именем/шаблоном/локацией
 */
public class AddNamingKeepAll implements LogFilePolicy {
    //<editor-fold defaultstate="collapsed" desc="Logger">
    private static final Logger logger = Logger.getLogger(AddNamingKeepAll.class.getName());
    /**
     * Read once when the class loads, so a later change of this logger's level does not update the
     * flags below.
     */
    private static final Level logLevel = logger.getLevel();
    /**
     * A null level means the logger inherits from its parent, and every flag is then true.
     * Otherwise a flag is true when the logger's own threshold is at or below that level: a level
     * of INFO (800) gives isLogInfo true and isLogFine false, since 800 > 500.
     */
    private static final boolean isLogSevere  = logLevel==null ? true : logLevel.intValue() <= Level.SEVERE.intValue();
    private static final boolean isLogWarning = logLevel==null ? true : logLevel.intValue() <= Level.WARNING.intValue();
    private static final boolean isLogInfo    = logLevel==null ? true : logLevel.intValue() <= Level.INFO.intValue();
    private static final boolean isLogFine    = logLevel==null ? true : logLevel.intValue() <= Level.FINE.intValue();
    private static final boolean isLogFiner   = logLevel==null ? true : logLevel.intValue() <= Level.FINER.intValue();
    private static final boolean isLogFinest  = logLevel==null ? true : logLevel.intValue() <= Level.FINEST.intValue();
    /**
     * Passes args as the parameter array of Logger.log, so the message may use {0}, {1}
     * placeholders; the logger still filters by its current level at call time.
     */
    @SuppressWarnings("unused") private static void logFine(String message, Object ... args){
        logger.log(Level.FINE, message,args);
    }
    @SuppressWarnings("unused") private static void logFiner(String message, Object ... args){
        logger.log(Level.FINER, message,args);
    }
    @SuppressWarnings("unused") private static void logFinest(String message, Object ... args){
        logger.log(Level.FINEST, message,args);
    }
    @SuppressWarnings("unused") private static void logInfo(String message, Object ... args){
        logger.log(Level.INFO, message,args);
    }
    @SuppressWarnings("unused") private static void logWarning(String message, Object ... args){
        logger.log(Level.WARNING, message,args);
    }
    @SuppressWarnings("unused") private static void logSevere(String message, Object ... args){
        logger.log(Level.SEVERE, message,args);
    }
    /**
     * Logs only the throwable at SEVERE, with no message text.
     */
    @SuppressWarnings("unused") private static void logException(Throwable ex){
        logger.log(Level.SEVERE, null, ex);
    }
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="private fields">
    protected final KeepAll keepAll;
    /**
     * Both components are assigned once in a constructor and cannot be replaced afterwards; every
     * property below is stored in one of them.
     */
    protected final AddLogNaming addLogNaming;
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="constructor & clone">
    public AddNamingKeepAll(){
        keepAll = new KeepAll();
        addLogNaming = new AddLogNaming();
    }

    public AddNamingKeepAll(AddNamingKeepAll src){
        // A null source yields the same defaults as the no-argument constructor; otherwise each
        // component is obtained through its own clone() rather than by assigning the source's
        // field.
        keepAll = src==null ? new KeepAll() : src.keepAll.clone();
        addLogNaming = src==null ? new AddLogNaming() : src.addLogNaming.clone();
    }

    @Override
    public AddNamingKeepAll clone(){
        // Goes through the copy constructor, so cloning follows the same component-by-component
        // rules.
        return new AddNamingKeepAll(this);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="context : Object">
    public Object getContext(){
        // The context object is held by the naming component; get and set here read and write it
        // there.
        return addLogNaming.getContext();
    }

    public void setContext(Object context){
        addLogNaming.setContext(context);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="template : String">
    public String getTemplate(){
        return addLogNaming.getTemplate();
    }

    /**
     * Template, root template, search patterns, separator and touch flag all land in the naming
     * component, so only the search and create methods, which go to that same component, can
     * depend on them.
     */
    public void setTemplate(String newFileTemplate){
        addLogNaming.setTemplate(newFileTemplate);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="ctxNewFileTemplate : BasicTemplate.Context<LogFile>">
    public BasicTemplate.Context<LogFile> getCtxNewFileTemplate(){
        return addLogNaming.getCtxNewFileTemplate();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="rootTemplate : String">
    public String getRootTemplate(){
        return addLogNaming.getRootTemplate();
    }

    public void setRootTemplate(String rootTemplate){
        addLogNaming.setRootTemplate(rootTemplate);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="searchPattern : String">
    public String getSearchPattern(){
        return addLogNaming.getSearchPattern();
    }

    public void setSearchPattern(String searchPattern){
        addLogNaming.setSearchPattern(searchPattern);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="searchDirPattern : String">
    public String getSearchDirPattern(){
        return addLogNaming.getSearchDirPattern();
    }

    public void setSearchDirPattern(String searchDirPattern){
        addLogNaming.setSearchDirPattern(searchDirPattern);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="nameSeparator : String">
    public String getNameSeparator(){
        return addLogNaming.getNameSeparator();
    }

    public void setNameSeparator(String nameSeparator){
        addLogNaming.setNameSeparator(nameSeparator);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="touch : boolean">
    public boolean isTouch(){
        return addLogNaming.isTouch();
    }

    public void setTouch(boolean touch){
        addLogNaming.setTouch(touch);
    }
    //</editor-fold>

    @Override public Iterable<File> searchLogFiles() {
        // The result comes straight from the naming component; no keep rule is applied here, since
        // that is a separate step through getObsoleteFiles.
        return addLogNaming.searchLogFiles();
    }

    @Override public Iterable<File> searchLogDirectories() {
        return addLogNaming.searchLogDirectories();
    }

    @Override public File createNewLogFile() {
        return addLogNaming.createNewLogFile();
    }

    //<editor-fold defaultstate="collapsed" desc="keep All stuff">
    
    @Override
    public Iterable<File> getObsoleteFiles(Iterable<File> files) {
        // The caller's iterable is passed through unchanged to KeepAll and its result is returned
        // as is.
        return keepAll.getObsoleteFiles(files);
    }

    @Override
    public Iterable<File> getObsoleteDirectories(Iterable<File> directories) {
        return keepAll.getObsoleteDirectories(directories);
    }
    
    //</editor-fold>
}
