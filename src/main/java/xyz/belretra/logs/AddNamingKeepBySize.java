/*
 * Joins naming with size-based retention into a single log-file policy: an AddLogNaming searches
 * for log files and directories and creates new files, and a KeepBySize chooses the obsolete ones.
 * Nothing is stored in this class; naming properties go to the naming component, while the size
 * limit, the empty-directory flag and the two modify-time sort flags go to KeepBySize. A typical
 * use sets both groups, lists files through the search methods, then hands that list to
 * getObsoleteFiles or getObsoleteDirectories.
 */
package xyz.belretra.logs;

import java.util.logging.Level;
import java.util.logging.Logger;

import xyz.belretra.fs.File;
import xyz.belretra.logs.addn.LogFile;
import xyz.belretra.text.template.BasicTemplate;

public class AddNamingKeepBySize implements LogFilePolicy {
    //<editor-fold defaultstate="collapsed" desc="Logger">
    private static final Logger logger = Logger.getLogger(AddNamingKeepBySize.class.getName());
    /**
     * Taken once when the class initialises; changing the logger level at runtime leaves the flags
     * as they were.
     */
    private static final Level logLevel = logger.getLevel();
    /**
     * When the logger has no level of its own every flag is true. With a level set, a flag is true
     * only if the threshold is at or below that level: at FINE (500), isLogFine is true while
     * isLogFiner is false, because 500 <= 400 fails.
     */
    private static final boolean isLogSevere  = logLevel==null ? true : logLevel.intValue() <= Level.SEVERE.intValue();
    private static final boolean isLogWarning = logLevel==null ? true : logLevel.intValue() <= Level.WARNING.intValue();
    private static final boolean isLogInfo    = logLevel==null ? true : logLevel.intValue() <= Level.INFO.intValue();
    private static final boolean isLogFine    = logLevel==null ? true : logLevel.intValue() <= Level.FINE.intValue();
    private static final boolean isLogFiner   = logLevel==null ? true : logLevel.intValue() <= Level.FINER.intValue();
    private static final boolean isLogFinest  = logLevel==null ? true : logLevel.intValue() <= Level.FINEST.intValue();
    /**
     * The args array is handed to Logger.log as the record's parameters; the record is dropped by
     * the logger itself when FINE is not enabled.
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
     * A SEVERE record carrying just the throwable, with a null message.
     */
    @SuppressWarnings("unused") private static void logException(Throwable ex){
        logger.log(Level.SEVERE, null, ex);
    }
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="private fields">
    protected final KeepBySize keepBySize;
    /**
     * Assigned once per constructor; all accessors below read through one of these two fields.
     */
    protected final AddLogNaming addLogNaming;
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="constructor & clone">
    public AddNamingKeepBySize(){
        keepBySize = new KeepBySize();
        addLogNaming = new AddLogNaming();
    }

    public AddNamingKeepBySize(AddNamingKeepBySize src){
        // A null source is treated like the no-argument constructor. A non-null source has each
        // component copied via that component's clone(), in the same order as the fields are
        // declared.
        keepBySize = src==null ? new KeepBySize() : src.keepBySize.clone();
        addLogNaming = src==null ? new AddLogNaming() : src.addLogNaming.clone();
    }

    @Override
    public AddNamingKeepBySize clone(){
        // Clone is built on the copy constructor, so both follow the same rules.
        return new AddNamingKeepBySize(this);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="context : Object">
    public Object getContext(){
        // Context is kept only by the naming component; the getter returns its current value.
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

    //<editor-fold defaultstate="collapsed" desc="ctxNewFileTemplate : BasicTemplate.Context<LogFile>">
    public BasicTemplate.Context<LogFile> getCtxNewFileTemplate(){
        // Returns the template context object exposed by the naming component, not a value held in
        // this class.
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
        // Files found by the naming component are returned without any size filtering; that is
        // done by getObsoleteFiles.
        return addLogNaming.searchLogFiles();
    }

    @Override public Iterable<File> searchLogDirectories() {
        return addLogNaming.searchLogDirectories();
    }

    @Override public File createNewLogFile() {
        return addLogNaming.createNewLogFile();
    }


    //<editor-fold defaultstate="collapsed" desc="keep by size stuff">
    
    public long getMaxSummarySize(){
        // The limit is a long, so totals beyond the int range can be set; it is stored only in
        // KeepBySize, with no copy here.
        return keepBySize.getMaxSummarySize();
    }
    
    public void setMaxSummarySize(long maxSummarySize){
        keepBySize.setMaxSummarySize(maxSummarySize);
    }
    
    /**
     * The flag lives in KeepBySize, which also answers getObsoleteDirectories.
     */
    public boolean isRemoveEmptyDirs(){
        return keepBySize.isRemoveEmptyDirs();
    }
    
    public void setRemoveEmptyDirs(boolean removeEmptyDirs){
        keepBySize.setRemoveEmptyDirs(removeEmptyDirs);
    }
    
    /**
     * Сортировать по дате модификации в обратном порядке
     * @return признак того, что нужно сортировать
     */
    public boolean isReveseSortByModifyTime(){
        return keepBySize.isReveseSortByModifyTime();
    }
    
    /**
     * Сортировать по дате модификации в обратном порядке
     * @param reveseSortByModifyTime признак того, что нужно сортировать
     */
    public void setReveseSortByModifyTime(boolean reveseSortByModifyTime){
        this.keepBySize.setReveseSortByModifyTime(reveseSortByModifyTime);
    }
    
    /**
     * This class forwards each sort flag to its own setter and does not reconcile the plain and
     * reverse flags; any interplay between them is up to KeepBySize.
     */
    public boolean isSortByModifyTime(){
        return keepBySize.isSortByModifyTime();
    }
    
    public void setSortByModifyTime(boolean sortByModifyTime){
        keepBySize.setSortByModifyTime(sortByModifyTime);
    }
    
    @Override
    public Iterable<File> getObsoleteFiles(Iterable<File> files) {
        // The files are passed to KeepBySize as given, so its size limit and sort flags, set
        // through this class, apply to them.
        return keepBySize.getObsoleteFiles(files);
    }

    @Override
    public Iterable<File> getObsoleteDirectories(Iterable<File> directories) {
        return keepBySize.getObsoleteDirectories(directories);
    }

    //</editor-fold>
}
