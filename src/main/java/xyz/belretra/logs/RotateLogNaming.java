/*
 * Names and rotates log files whose paths come from a template carrying an index, where the
 * index-0 file is the one handed out as the current log and older ones take higher indexes.
 * createNewLogFile lists the search directory, keeps the paths matching the search pattern, sorts
 * them by index, and when index 0 is taken shifts every found file up by one, from the highest
 * index down, before emptying or creating the index-0 file. The parsed BasicTemplate, the
 * evaluable name template, the search pattern and the search directory are built lazily from the
 * template and the shared LogName, and are dropped when either of those two is replaced. One
 * reentrant lock guards all of this state, so the lazy getters can call one another while holding
 * it.
 */
package xyz.belretra.logs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import xyz.belretra.collection.Convertor;
import xyz.belretra.collection.Iterators;
import xyz.belretra.fs.File;
import xyz.belretra.fs.FileSystems;
import xyz.belretra.fs.OpenMode;
import xyz.belretra.io.IOFun;
import xyz.belretra.logs.rotate.OsSpecSearchPatternBuilder;
import xyz.belretra.logs.rotate.SearchPattern;
import xyz.belretra.text.template.BasicTemplate;

/**
 * Ротация логов с индексом в имени файла
 */
public class RotateLogNaming implements LogFileNaming, TemplateVars {
    private static void logFine(String message, Object ... args){
        Logger.getLogger(RotateLogNaming.class.getName()).log(Level.FINE, message, args);    
    }
    
    private static void logFiner(String message, Object ... args){
        Logger.getLogger(RotateLogNaming.class.getName()).log(Level.FINER, message, args);    
    }    
    
    private static void logFinest(String message, Object ... args){
        Logger.getLogger(RotateLogNaming.class.getName()).log(Level.FINEST, message, args);    
    }    
    
    private static void logInfo(String message, Object ... args){
        Logger.getLogger(RotateLogNaming.class.getName()).log(Level.INFO, message, args);    
    }        
    
    private static void logWarning(String message, Object ... args){
        Logger.getLogger(RotateLogNaming.class.getName()).log(Level.WARNING, message, args);    
    }            
    
    private static void logSevere(String message, Object ... args){
        Logger.getLogger(RotateLogNaming.class.getName()).log(Level.SEVERE, message, args);    
    }            
    
    private static void logException(Throwable ex){
        Logger.getLogger(RotateLogNaming.class.getName()).log(Level.SEVERE, null, ex);
    }
    
    /**
     * Guards every mutable field; being reentrant, it lets getSearchPattern call getBasicTemplate
     * and getLogName, and rotateLogs call searchFileDesc and move, while the lock is already held.
     */
    private final Lock lock = new ReentrantLock();
    
    /**
     * Turns the parsed template and the current LogName into a SearchPattern; searchFileDesc uses
     * its pattern against full paths and its optional indexGroup to read each file's index.
     */
    public static interface SearchPatternBuilder {
        public SearchPattern buildSearchPattern(BasicTemplate template, LogName logName);
    }

    /**
     * Имя лог файла
     */
    private LogName logName;
        
    /**
     * Шаблон имени лог файла (файлов будет больше одного, из-за ротации)
     */
    private String template;
    
    /**
     * Lazily built caches, all cleared together by setTemplate and setLogName so they are rebuilt
     * from the new template or name on next use.
     */
    private BasicTemplate basicTemplate;
    private BasicTemplate.Context<LogName> nameTemplate;
    
    private SearchPatternBuilder searchPatternBuilder;
    private SearchPattern searchPattern;
    private File searchDir;
        
    /**
     * Pairs a listed file with the index parsed from its path; the index stays 0 when the search
     * pattern has no index group.
     */
    public class FileDesc implements Comparable<FileDesc> {
        public File file;
        public int index;

        /**
         * Orders by index ascending, then by modification time with a missing file counted as -1,
         * then by path, so two files with the same index put the older one first. A null argument,
         * or a descriptor with a null file, sorts after one that has a file.
         */
        @Override
        public int compareTo(FileDesc fd) {
            if( fd==null )return -1;
            
            if( file==null && fd.file==null )return -1;
            if( file==null && fd.file!=null )return 1;
            if( file!=null && fd.file==null )return -1;
            
            if ( index < fd.index )return -1;
            if ( index > fd.index )return 1;
            
            long m1 = file.isExists() ? file.getModifyDate().getTime() : -1;
            long m2 = fd.file.isExists() ? fd.file.getModifyDate().getTime() : -1;
            if ( m1 < m2 )return -1; 
            if ( m1 > m2 )return 1; 
            
            String p1 = file.getPath(); 
            String p2 = fd.file.getPath();
            return p1.compareTo(p2);
        }
    }
    
    public RotateLogNaming() {
    }
        
    public RotateLogNaming( String filePathTemplate ){
        if( filePathTemplate==null )throw new IllegalArgumentException( "filePathTemplate==null" );
        this.template = filePathTemplate;
    }
        
    /**
     * A searchDir given here is returned by getSearchDir as is instead of being derived from the
     * template, until setTemplate or setLogName clears it.
     */
    public RotateLogNaming(String filePathTemplate, File searchDir, LogName nameContext) {        
        if( filePathTemplate==null )throw new IllegalArgumentException( "filePathTemplate==null" );
        this.template = filePathTemplate;
        this.searchDir = searchDir;
        this.logName = nameContext;
    }      

    /**
     * Copies field references under the source's lock, so the copy shares the source's LogName
     * object, templates and search pattern but gets its own lock; a null source leaves every field
     * at its default.
     */
    public RotateLogNaming( RotateLogNaming src ){
        if( src != null ){
            try{
                src.lock.lock();
                
                this.logName = src.logName;
                this.reverseLogFiles = src.reverseLogFiles;
                this.searchPatternBuilder = src.searchPatternBuilder;
                this.template = src.template;
                this.basicTemplate = src.basicTemplate;
                this.searchPattern = src.searchPattern;
                this.searchDir = src.searchDir;
                this.nameTemplate = src.nameTemplate;
            } finally {
                src.lock.unlock();
            }            
        }
    }

    @Override
    public RotateLogNaming clone(){
        // Because the copy constructor copies references, the clone shares the LogName object:
        // setting an index through one changes the name seen by the other.
        return new RotateLogNaming(this);
    }
        
    /**
     * Values the name template is evaluated against: the rotation index, offered plain and
     * zero-padded to two through six digits, plus an optional context object. One instance is
     * shared and getLogNameByIndex overwrites its index, so a name holds only until the next such
     * call.
     */
    public static class LogName {
        private int index = 0;
        private Object context;
        
        public int getIndex() {
            return index;
        }
        public void setIndex(int index) {
            this.index = index;
        }
        
        public String getI(){
            return Integer.toString(index);
        }
        
        public String getIi(){
            // Pads to two digits: 7 gives "07", while 12 and 123 come back unchanged.
            String s = Integer.toString(index);
            if( s.length()<2 ){
                s = "0"+s;
            }
            return s;
        }
        
        public String getIii(){
            // Pads only one- and two-digit strings: 7 gives "007", 42 gives "042", and 1234 stays
            // as it is.
            String s = Integer.toString(index);
            if( s.length()==1 ){
                s = "00"+s;
            }else if( s.length()==2 ){
                s = "0"+s;
            }
            return s;
        }
        
        public String getIiii(){
            // Same scheme for four digits: 5 gives "0005" and 305 gives "0305".
            String s = Integer.toString(index);
            if( s.length()==1 ){
                s = "000"+s;
            }else if( s.length()==2 ){
                s = "00"+s;
            }else if( s.length()==3 ){
                s = "0"+s;
            }
            return s;
        }
        
        public String getIiiii(){
            // Five digits: 42 gives "00042"; strings of five or more characters are not changed.
            String s = Integer.toString(index);
            if( s.length()==1 ){
                s = "0000"+s;
            }else if( s.length()==2 ){
                s = "000"+s;
            }else if( s.length()==3 ){
                s = "00"+s;
            }else if( s.length()==4 ){
                s = "0"+s;
            }
            return s;
        }        
        
        public String getIiiiii(){
            // Six digits: 7 gives "000007", and 123456 or longer comes back unchanged.
            String s = Integer.toString(index);
            if( s.length()==1 ){
                s = "00000"+s;
            }else if( s.length()==2 ){
                s = "0000"+s;
            }else if( s.length()==3 ){
                s = "000"+s;
            }else if( s.length()==4 ){
                s = "00"+s;
            }else if( s.length()==5 ){
                s = "0"+s;
            }
            return s;
        }               
        
        public Object getContext() {
            return context;
        }

        /**
         * Установка дополнительного контекта - который может потребоваться для генерации имени файла
         * @param context Контекст / переменные
         */
        public void setContext(Object context) {
            this.context = context;
        }
    }    
    
    public LogName getLogName() { 
        try{
            lock.lock();
            
            // Creates the shared LogName on first use, so callers never get null here;
            // setLogName(null) only defers that creation to the next call.
            if( logName==null ){
                logName = new LogName();
            }
            return logName; 
        }finally{
            lock.unlock();
        }        
    }
    
    public void setLogName(LogName logName) { 
        try{
            lock.lock();
            
            // Every derived cache depends on the name, so all are dropped, including a searchDir
            // that was passed to the constructor.
            this.logName = logName;
            basicTemplate = null;
            searchPattern = null;
            searchDir = null;
            nameTemplate = null;
        }finally{
            lock.unlock();
        }        
    }

    protected LogName getLogNameByIndex(int idx){
        try{
            lock.lock();
            
            // The shared LogName gets the index and is returned itself, not a copy; a later call
            // changes the name already returned.
            LogName name = getLogName();
            name.setIndex(idx);
            return name;
        }finally{
            lock.unlock();
        }
    }

    public String getTemplate() {
        try{
            lock.lock();
            
            return template;
        }finally{
            lock.unlock();
        }
    }
    
    public void setTemplate(String template) {
        try{
            lock.lock();
            
            // Dropping the caches makes the next lookup rebuild the parsed template, name
            // template, search pattern and search directory from the new template.
            this.template = template;
            basicTemplate = null;
            searchPattern = null;
            searchDir = null;
            nameTemplate = null;
        }finally{
            lock.unlock();
        }        
    }
    
    public BasicTemplate getBasicTemplate(){
        try{
            lock.lock();
            
            if( basicTemplate!=null )return basicTemplate;
            // A plain file name is taken in the current directory, so the names, the search
            // pattern and the listed files all start with "./" and the search directory is ".".
            String tmpl = getTemplate();
            if( FileSystems.get(tmpl).getParent()==null )tmpl = "." + java.io.File.separator + tmpl;
            basicTemplate = new BasicTemplate(tmpl);
            return basicTemplate;
        }finally{
            lock.unlock();
        }        
    }
    
    public BasicTemplate.Context<LogName> getNameTemplate(){
        try{
            lock.lock();
            
            if( nameTemplate!=null )return nameTemplate;
            // The context is built for the runtime class of the current LogName, so a LogName
            // subclass set through setLogName is used as the context type.
            LogName n = getLogName();
            Class c = n!=null ? n.getClass() : LogName.class;
            nameTemplate = getBasicTemplate().<LogName>context(c).build();
            return nameTemplate;
        }finally{
            lock.unlock();
        }        
    }
    
    public SearchPatternBuilder getSearchPatternBuilder() {
        try{
            lock.lock();
            
            if( searchPatternBuilder != null )return searchPatternBuilder;
            
            // Default builder on first use; it is kept until setSearchPatternBuilder replaces it.
            searchPatternBuilder = new OsSpecSearchPatternBuilder();
            return searchPatternBuilder;
        }finally{
            lock.unlock();
        }
    }
    
    public void setSearchPatternBuilder(SearchPatternBuilder searchPatternBuilder) {
        try{
            lock.lock();
            
            // A searchPattern already built is kept, so a new builder affects only patterns built
            // after setTemplate or setLogName clears the cache.
            this.searchPatternBuilder = searchPatternBuilder;
        }finally{
            lock.unlock();
        }
    }

    public SearchPattern getSearchPattern(){
        try{
            lock.lock();
            
            // Built once from the parsed template and the shared LogName as they are at that
            // moment, then reused by every searchFileDesc call until a cache reset.
            if( searchPattern!=null )return searchPattern;
            
            BasicTemplate tmpl = getBasicTemplate();
            LogName logname = getLogName();
            
            searchPattern = getSearchPatternBuilder().buildSearchPattern(tmpl, logname);
            return searchPattern;
        }finally{
            lock.unlock();
        }
    }    
    
    public File getSearchDir() {
        try{
            lock.lock();
            
            if( searchDir != null )return searchDir;
            
            // The directory is the parent of the index-0 file name; evaluating it leaves the
            // shared LogName's index set to 0.
            String path = getNameTemplate().eval(getLogNameByIndex(0));
            File f = FileSystems.get(path);
            searchDir = f.getParent();
            return searchDir;
        }finally{
            lock.unlock();
        }
    }
    
    //<editor-fold defaultstate="collapsed" desc="impl TemplateVars">
    @Override
    public String[] getTemplateVariables() {
        // Collects the variable pieces of the parsed template in template order; a variable used
        // twice appears twice.
        List<String> names = new ArrayList<>();
        for( BasicTemplate.Piece p : getBasicTemplate().getPieces() ){
            if( p.variable )names.add(p.text);
        }
        return names.toArray(new String[0]);
    }

    /**
     * The same rule as the search pattern: an index variable is digits, any other its value for
     * the current LogName; null for a name not in the template.
     */
    @Override
    public String getTemplateVarRegex( String name ){
        if( !Arrays.asList(getTemplateVariables()).contains(name) )return null;
        // The parentheses make the expression a capturing group of its own, from which the
        // variable's value can be read.
        return "(" + OsSpecSearchPatternBuilder.variableRegex(name, getLogName()) + ")";
    }
    //</editor-fold>
    
    @Override
    public Iterable<File> searchLogDirectories() {
        // Only one directory is searched: the one from getSearchDir.
        return Iterators.single(getSearchDir());
    }
    
    /**
     * Lists the search directory without filtering; searchFileDesc does the matching, and a
     * subclass can override this to supply a different listing.
     */
    protected Iterable<File> listNotFilteredFiles(){
        return getSearchDir().listFiles();
    }
    
    public List<FileDesc> searchFileDesc(){
        try{
            lock.lock();
        
            Iterable<File> itr = listNotFilteredFiles();

            List<FileDesc> res = new ArrayList<>();

            for( File f : itr ){
                String path = f.getPath();
                // The whole listed path, not just the file name, must match the whole pattern.
                Matcher m = getSearchPattern().pattern.matcher(path);
                if( m.matches() ){
                    FileDesc fd = new FileDesc();
                    
                    Integer grpIdx = getSearchPattern().indexGroup;
                    if( grpIdx != null ){
                        String indexStr = m.group(grpIdx);                    
                        // A captured index that is not a number, or does not fit an int, makes
                        // parseInt throw NumberFormatException out of this method.
                        fd.index = Integer.parseInt(indexStr);
                    }
                    
                    fd.file = f;
                    res.add(fd);
                }
            }

            // Sorting puts the lowest index first, which createNewLogFile checks, and the highest
            // last, where rotateLogs starts.
            Collections.sort(res);
            
            return res;
        }finally{
            lock.unlock();
        }
    }
    
    /**
     * Maps each descriptor to its file, so searchLogFiles yields files in the sorted order.
     */
    private Convertor<FileDesc,File> conv = new Convertor<FileDesc, File>() {
        @Override public File convert(FileDesc from) {
            return from.file;
        }
    };
    
    private boolean reverseLogFiles = false;

    public boolean isReverseLogFiles() {
        try{
            lock.lock();
            
            return reverseLogFiles;
        }finally{
            lock.unlock();
        }
    }

    public void setReverseLogFiles(boolean reverseLogFiles) {
        try{
            lock.lock();
            
            this.reverseLogFiles = reverseLogFiles;
        }finally{
            lock.unlock();
        }
    }    
    
    @Override
    public Iterable<File> searchLogFiles() {
        // The descriptor list is searched and sorted when this is called, not when the result is
        // iterated.
        return Iterators.convert(searchFileDesc(), conv);
    }
    
    /**
     * Shifts every found file up one index and returns false if any move failed and was resolved
     * without an error. Walking the sorted list from its end turns files at indexes 0, 1 and 2
     * into 2 to 3, then 1 to 2, then 0 to 1, so each target name has already been vacated.
     */
    protected boolean rotateLogs(){
        try{
            lock.lock();
        
            List<FileDesc> fileDesc = searchFileDesc();
            boolean succ = true;
            
            // с переименованием старых файлов
            for( int i=fileDesc.size()-1; i >= 0; i-- ){
                FileDesc fd = fileDesc.get(i);
                
                File logFile = fd.file;
                
                LogName name = getLogNameByIndex(fd.index + 1);
                String renamePath = generateFileName(name);                
                File rlogFile = FileSystems.get(renamePath);
                
                // Looked up again by name in the parent directory, so the check after the move
                // asks whether anything is still at the source path.
                File fOriginal = logFile.getParent().getChild(logFile.getName());
                
                move(logFile, rlogFile);
                 
                // A move counts as failed when the source path still exists or the target does
                // not.
                if( fOriginal.isExists() || !rlogFile.isExists() ){
                    succ = false;
                    
                    ResolveRenameFailed r = resolveRenameFailed(logFile, rlogFile);
                    switch( r ){
                        case throwError:
                            throw new Error("can't rename "+logFile+" to "+rlogFile);
                        case truncateSource:
                            // Truncating keeps the file in place but empty, so it stops growing;
                            // the loop then goes on with the lower indexes.
                            try( RandomAccessFile raf = logFile.openReadWrite(OpenMode.ReadWriteSync) ){
                                raf.setLength(0);
                            } catch (IOException ex) {
                                throw new Error("can't truncate "+logFile,ex);
                            }
                    }
                }
            }
            
            return succ;
        }finally{
            lock.unlock();
        }
    }
    
    /** 
     * Возможные способы устранения проблемы с переименованием файлов
     */
    protected static enum ResolveRenameFailed {
        /** Выбросить ошибку */
        throwError, 
        
        /** Очистить файл */
        truncateSource
    }
    
    /**
     * Разрешение проблемы с переименованием старого файла - новым
     * @param src Старый файл
     * @param dest Новый файл
     * @return Варианты решения проблемы
     */
    protected ResolveRenameFailed resolveRenameFailed(File src,File dest){
        // по умолчанию очистить файл - ротации файлов не получится - 
        // но как минимум не будет разрастаться старый файл
        return ResolveRenameFailed.truncateSource;
    }
    
    /**
     * Перемещает файл от src к dest: 
     * сначала стандартное переименование, 
     * при неудаче - копирование содержимого и удаление src
     * 
     * @param src исходный файл
     * @param dest конечный файл (переименованный src)
     */
    protected void move( File src, File dest ){
        try{
            lock.lock();
        
            // A fresh handle on the source path, checked after renameTo just as rotateLogs checks
            // it.
            File fsrc = src.getParent().getChild(src.getName());
            
            try{
                moveStd(src, dest);
            } catch(Throwable err){
                // ignored: the check below decides
            }
            
            // The rename is judged by the files on disk, not by what renameTo did: success needs
            // the source gone and the target present.
            boolean stdFailed = fsrc.isExists() || !dest.isExists();
            if( stdFailed ){
                // перемещение копированием
                try {
                    moveCustom(src, dest);
                } catch (IOException ex) {
                    // A failed copy is only printed to standard error; rotateLogs then finds the
                    // source still present and applies resolveRenameFailed.
                    System.err.println(ex.toString());
                }
            }
        }finally{
            lock.unlock();
        }
    }
    
    /** 
     * Перемещение файлов 
     * 
     * @param src файл чьто перемещается
     * @param dest конечный файл
     * @throws java.io.IOException при ошибке
     */
    private void moveCustom( File src, File dest ) throws IOException {
        // Both streams are closed before the source is deleted, and also when the copy fails.
        try( InputStream fin = src.openRead(); OutputStream fout = dest.openWrite() ){
            IOFun.copy(fin, fout);
            fout.flush();
        }
        
        System.runFinalization();
        System.gc();
        
        // The source is removed through the overridable delete; if it stays, the caller's
        // existence check reports the move as failed.
        delete(src);
    }
    
    /**
     * Удаление файла
     * @param src удаляемый файл
     */
    protected void delete( File src ) {
        // Whatever src.delete reports is discarded; a subclass can override delete to change how
        // sources are removed.
        src.delete();
    }    
    
    /** 
     * Стандартное перемещение файлов 
     * 
     * @param src файл чьто перемещается
     * @param dest конечный файл
     */
    private void moveStd( File src, File dest ) {
        // The outcome of renameTo is not returned; move decides from the files' existence
        // afterwards.
        src.renameTo(dest);
    }
    
    protected String generateFileName( LogName name ){
        if( name == null )throw new IllegalArgumentException( "name==null" );
        // Every call inside this class passes the shared LogName from getLogNameByIndex, with its
        // index just set.
        return getNameTemplate().eval(name);
    }    
    
    /**
     * Answer from resolveOverwrite when the index-0 file already exists at the moment of creation.
     */
    protected enum ResolveOverwrite {
        AllowOverwrite,
        DenyOverwrite
    }
    
    protected ResolveOverwrite resolveOverwrite( File targetFile ){
        // Allowing the overwrite lets touch empty an existing index-0 file, for instance one that
        // a failed rotation left truncated in place.
        return ResolveOverwrite.AllowOverwrite;
    }
            
    @Override
    public File createNewLogFile() {
        try{
            lock.lock();
            //если уже существуют нулевой файл - выполнить ротацию
            //затем создать нулевой файл

            List<FileDesc> fileDesc = searchFileDesc();
            // Only the first sorted entry is checked: it has the lowest index, so rotation runs
            // only when some file holds index 0, while files at 1 and 2 alone are left in place.
            boolean firstIndexBusy = false;
            if( !fileDesc.isEmpty() ){
                FileDesc fd = fileDesc.get(0);
                firstIndexBusy = fd.index == 0;
            }

            if( firstIndexBusy ){
                // The result is ignored here; failed moves were already handled by
                // resolveRenameFailed inside rotateLogs.
                rotateLogs();
            }

            LogName n = getLogNameByIndex(0);
            String path = generateFileName(n);
            File logfile = FileSystems.get(path);
        
            File logdir = logfile.getParent();
            // Missing parent directories are created before the file is opened.
            if( logdir != null && !logdir.isExists() ){
                logdir.mkdirs();
            }
            
            try{
                if( logfile.isExists() ){
                    ResolveOverwrite r = resolveOverwrite(logfile);
                    // Only DenyOverwrite stops creation, with an Error; AllowOverwrite falls
                    // through to touch.
                    switch( r ){
                        case DenyOverwrite:
                            throw new Error("can't overwrite "+logfile);
                    }
                }
                
                touch(logfile);
                
                return logfile;
            } catch (IOException ex) {
                // An IOException from touch is logged and turned into an Error, so the caller gets
                // either the file or an Error.
                Logger.getLogger(RotateLogNaming.class.getName()).log(Level.SEVERE, null, ex);                
                throw new Error("can't create log file "+logfile);
            }
        }finally{
            lock.unlock();
        }
    }
    
    /**
     * Overridable hook; by default it opens the file read-write with ReadWriteSync and sets its
     * length to 0.
     */
    protected void touch(File file) throws IOException {
        touchCustom(file);
    }
    
    /** 
     * Создание пустого файла (существующий файл очищается)
     * 
     * @param file создаваемый файл
     * @throws java.io.IOException при ошибке
     */
    private void touchCustom( File file ) throws IOException {
        try( RandomAccessFile raf = file.openReadWrite(OpenMode.ReadWriteSync) ){
            raf.setLength(0);
        }
        
    }    
}
