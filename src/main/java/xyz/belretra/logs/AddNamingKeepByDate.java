/*
 * Combines naming and date-based retention into one log-file policy: an AddLogNaming finds
 * existing log files and directories and makes new ones, while a KeepByDate picks out the obsolete
 * ones. The class stores nothing itself; file-name settings are forwarded to the naming component
 * and the millisecond-to-day values to KeepByDate. A caller sets both groups, searches or creates
 * files through the naming side, then passes the found files to getObsoleteFiles or
 * getObsoleteDirectories to learn which are obsolete.
 */
package xyz.belretra.logs;

import java.util.logging.Level;
import java.util.logging.Logger;

import xyz.belretra.fs.File;

public class AddNamingKeepByDate implements LogFilePolicy {
    //<editor-fold defaultstate="collapsed" desc="Logger">
    private static final Logger logger = Logger.getLogger(AddNamingKeepByDate.class.getName());
    /**
     * Captured a single time at class initialisation, so the flags reflect the level configured
     * then and not any later one.
     */
    private static final Level logLevel = logger.getLevel();
    /**
     * Level values grow with severity, from FINEST 300 up to SEVERE 1000. A flag is set when the
     * logger's threshold does not exceed that level, and all flags are set when the logger has no
     * level of its own. For a WARNING (900) logger, isLogSevere and isLogWarning are true and
     * isLogInfo is false, because 900 <= 800 fails.
     */
    private static final boolean isLogSevere  = logLevel==null ? true : logLevel.intValue() <= Level.SEVERE.intValue();
    private static final boolean isLogWarning = logLevel==null ? true : logLevel.intValue() <= Level.WARNING.intValue();
    private static final boolean isLogInfo    = logLevel==null ? true : logLevel.intValue() <= Level.INFO.intValue();
    private static final boolean isLogFine    = logLevel==null ? true : logLevel.intValue() <= Level.FINE.intValue();
    private static final boolean isLogFiner   = logLevel==null ? true : logLevel.intValue() <= Level.FINER.intValue();
    private static final boolean isLogFinest  = logLevel==null ? true : logLevel.intValue() <= Level.FINEST.intValue();
    /**
     * The varargs array becomes the log record's parameters, so MessageFormat-style {n}
     * placeholders in the message are filled in when the record is formatted.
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
     * A null message leaves the exception as the only content of the record.
     */
    @SuppressWarnings("unused") private static void logException(Throwable ex){
        logger.log(Level.SEVERE, null, ex);
    }
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="private fields">
    protected final KeepByDate keepByDate;
    /**
     * Each component is set exactly once, by one of the two constructors.
     */
    protected final AddLogNaming addLogNaming;
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="constructor & clone">
    public AddNamingKeepByDate(){
        keepByDate = new KeepByDate();
        addLogNaming = new AddLogNaming();
    }

    public AddNamingKeepByDate(AddNamingKeepByDate src){
        // With src null the object starts from fresh defaults, the same as the no-argument
        // constructor. Otherwise both components come from clone() calls on the source's
        // components, not from the source fields themselves.
        keepByDate = src==null ? new KeepByDate() : src.keepByDate.clone();
        addLogNaming = src==null ? new AddLogNaming() : src.addLogNaming.clone();
    }

    @Override
    public AddNamingKeepByDate clone(){
        // Delegates to the copy constructor so clone and copy behave alike.
        return new AddNamingKeepByDate(this);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="context : Object">
    public Object getContext(){
        // Context, templates, patterns, separator and touch flag live only in addLogNaming;
        // reading them here returns that component's current value.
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

    public void setTemplate(String newFileTemplate){
        addLogNaming.setTemplate(newFileTemplate);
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
        // Search results come from the naming component unchanged; obsolescence is judged
        // separately.
        return addLogNaming.searchLogFiles();
    }

    @Override public Iterable<File> searchLogDirectories() {
        return addLogNaming.searchLogDirectories();
    }

    @Override public File createNewLogFile() {
        return addLogNaming.createNewLogFile();
    }


    //<editor-fold defaultstate="collapsed" desc="keep by date stuff">
    public int getMilliSeconds(){
        // Each of the five time-unit accessors reads or writes one int in keepByDate; this class
        // does not combine them, so how they are combined is left to KeepByDate.
        return keepByDate.getMilliSeconds();
    }
    
    public void setMilliSeconds(int milliseconds){
        keepByDate.setMilliSeconds(milliseconds);
    }
    
    public int getSeconds(){
        return keepByDate.getSeconds();
    }
    
    public void setSeconds(int seconds){
        keepByDate.setSeconds(seconds);
    }
    
    public int getMinutes(){
        return keepByDate.getMinutes();
    }
    
    public void setMinutes(int minutes){
        keepByDate.setMinutes(minutes);
    }
    
    public int getHours(){
        return keepByDate.getHours();
    }
    
    public void setHours(int hours){
        keepByDate.setHours(hours);
    }
    
    public int getDays(){
        return keepByDate.getDays();
    }
    
    public void setDays(int days){
        keepByDate.setDays(days);
    }
    
    @Override
    public Iterable<File> getObsoleteFiles(Iterable<File> files) {
        // The caller's files go to KeepByDate as given and its result is returned as is; the
        // naming settings play no part in this decision.
        return keepByDate.getObsoleteFiles(files);
    }

    @Override
    public Iterable<File> getObsoleteDirectories(Iterable<File> directories) {
        return keepByDate.getObsoleteDirectories(directories);
    }
    //</editor-fold>
}
