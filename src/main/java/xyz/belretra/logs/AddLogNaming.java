/*
 * Picks a fresh log file path on every call from two templates, evaluated against a snapshot of
 * the current time plus a mutable index, and finds existing log files and directories under the
 * evaluated root by wildcard. One ReentrantLock guards every setting and the two compiled-template
 * caches. createNewLogFile and search hold that lock while calling the cache getters, which lock
 * it again, so the lock must stay reentrant. Setting either template clears its cache, and the
 * next getter call rebuilds it. The copy constructor copies settings only, so a copy compiles its
 * own templates on first use.
 */
package xyz.belretra.logs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import xyz.belretra.fs.File;
import xyz.belretra.fs.FileSystems;
import xyz.belretra.logs.addn.LogFile;
import xyz.belretra.text.Text;
import xyz.belretra.text.template.BasicTemplate;

/**
 * Именование: новый файл на каждый вызов, имя по дате/времени и индексу.
 * Шаблоны rootTemplate и template вычисляются над LogFile текущего времени.
 */
public class AddLogNaming implements LogFileNaming {
    private final Lock lock = new ReentrantLock();

    private String rootTemplate = "logs";
    /**
     * The default name is built from date, time and index parts. The index part is what lets
     * createNewLogFile move past a name that is already taken when the time parts alone would
     * repeat.
     */
    private String template = "${yyyy}-${MM}-${dd}_${hh}-${mm}-${ss}_${i}.log";
    /**
     * When creating, this is placed between the evaluated root and the name. When searching, it
     * joins the directory levels of the relative path that the masks are matched against.
     */
    private String nameSeparator = "/";
    private String searchPattern = "*.log";
    private String searchDirPattern = "*";
    /**
     * When true, createNewLogFile creates the file empty on disk, so it exists before the first
     * write.
     */
    private boolean touch = true;
    /**
     * Passed into each FileName and exposed to templates through getContext.
     */
    private Object context = null;

    /**
     * Caches built from rootTemplate and template; their setters drop them.
     */
    private BasicTemplate.Context<LogFile> ctxRootTemplate;
    private BasicTemplate.Context<LogFile> ctxNewFileTemplate;

    //<editor-fold defaultstate="collapsed" desc="constructor & clone">
    public AddLogNaming() {
    }

    /**
     * Copies every setting under the source's lock.
     */
    public AddLogNaming(AddLogNaming src) {
        // A null source leaves the defaults. The caches are not copied because they derive from
        // the templates and are rebuilt lazily.
        if( src!=null ){
            try{
                src.lock.lock();
                rootTemplate = src.rootTemplate;
                template = src.template;
                nameSeparator = src.nameSeparator;
                searchPattern = src.searchPattern;
                searchDirPattern = src.searchDirPattern;
                touch = src.touch;
                context = src.context;
            }finally{
                src.lock.unlock();
            }
        }
    }

    @Override
    public AddLogNaming clone() {
        return new AddLogNaming(this);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="properties">
    public String getRootTemplate() {
        try{
            lock.lock();
            return rootTemplate;
        }finally{
            lock.unlock();
        }
    }

    public void setRootTemplate(String rootTemplate) {
        try{
            lock.lock();
            this.rootTemplate = rootTemplate;
            ctxRootTemplate = null;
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
            this.template = template;
            ctxNewFileTemplate = null;
        }finally{
            lock.unlock();
        }
    }

    public String getNameSeparator() {
        try{
            lock.lock();
            return nameSeparator;
        }finally{
            lock.unlock();
        }
    }

    public void setNameSeparator(String nameSeparator) {
        try{
            lock.lock();
            this.nameSeparator = nameSeparator;
        }finally{
            lock.unlock();
        }
    }

    public String getSearchPattern() {
        try{
            lock.lock();
            return searchPattern;
        }finally{
            lock.unlock();
        }
    }

    public void setSearchPattern(String searchPattern) {
        try{
            lock.lock();
            this.searchPattern = searchPattern;
        }finally{
            lock.unlock();
        }
    }

    public String getSearchDirPattern() {
        try{
            lock.lock();
            return searchDirPattern;
        }finally{
            lock.unlock();
        }
    }

    public void setSearchDirPattern(String searchDirPattern) {
        try{
            lock.lock();
            this.searchDirPattern = searchDirPattern;
        }finally{
            lock.unlock();
        }
    }

    public boolean isTouch() {
        try{
            lock.lock();
            return touch;
        }finally{
            lock.unlock();
        }
    }

    public void setTouch(boolean touch) {
        try{
            lock.lock();
            this.touch = touch;
        }finally{
            lock.unlock();
        }
    }

    public Object getContext() {
        try{
            lock.lock();
            return context;
        }finally{
            lock.unlock();
        }
    }

    public void setContext(Object context) {
        try{
            lock.lock();
            this.context = context;
        }finally{
            lock.unlock();
        }
    }

    public BasicTemplate.Context<LogFile> getCtxNewFileTemplate() {
        try{
            lock.lock();
            if( ctxNewFileTemplate==null ){
                // Compiled once per template value; setTemplate sets the field back to null to
                // force this rebuild.
                ctxNewFileTemplate = new BasicTemplate(template).context(LogFile.class).build();
            }
            return ctxNewFileTemplate;
        }finally{
            lock.unlock();
        }
    }

    private BasicTemplate.Context<LogFile> getCtxRootTemplate() {
        try{
            lock.lock();
            if( ctxRootTemplate==null ){
                ctxRootTemplate = new BasicTemplate(rootTemplate).context(LogFile.class).build();
            }
            return ctxRootTemplate;
        }finally{
            lock.unlock();
        }
    }
    //</editor-fold>

    /**
     * Дата и время одного чтения Calendar, индекс и контекст
     */
    private static class FileName implements LogFile {
        /**
         * Read once at construction, so every date and time part of one name comes from the same
         * instant and cannot roll over between, say, the minute and second fields. Index
         * increments in createNewLogFile reuse this instant.
         */
        private final Calendar cal = Calendar.getInstance();
        private final RotateLogNaming.LogName name = new RotateLogNaming.LogName();

        FileName(Object context) {
            name.setContext(context);
        }

        @Override public Integer getYear() { return cal.get(Calendar.YEAR); }
        @Override public String getYyyy() { return String.format("%04d", getYear()); }
        /**
         * Calendar months are zero-based, so January reads 0 here and is returned as 1 and by
         * getMM as 01.
         */
        @Override public Integer getMonth() { return cal.get(Calendar.MONTH) + 1; }
        @Override public String getMM() { return String.format("%02d", getMonth()); }
        @Override public Integer getDate() { return cal.get(Calendar.DAY_OF_MONTH); }
        @Override public String getDd() { return String.format("%02d", getDate()); }
        /**
         * Raw Calendar day-of-week constant, with no offset or padding applied.
         */
        @Override public Integer getDay() { return cal.get(Calendar.DAY_OF_WEEK); }
        @Override public Integer getHour() { return cal.get(Calendar.HOUR_OF_DAY); }
        @Override public String getHh() { return String.format("%02d", getHour()); }
        @Override public Integer getMinute() { return cal.get(Calendar.MINUTE); }
        @Override public String getMm() { return String.format("%02d", getMinute()); }
        @Override public Integer getSecond() { return cal.get(Calendar.SECOND); }
        @Override public String getSs() { return String.format("%02d", getSecond()); }
        @Override public Object getContext() { return name.getContext(); }
        @Override public Integer getIndex() { return name.getIndex(); }
        @Override public String getI() { return name.getI(); }
        @Override public String getIi() { return name.getIi(); }
        @Override public String getIii() { return name.getIii(); }
        @Override public String getIiii() { return name.getIiii(); }
        @Override public String getIiiii() { return name.getIiiii(); }
        @Override public String getIiiiii() { return name.getIiiiii(); }
    }

    /**
     * root + nameSeparator + имя; пока файл есть, индекс растет. Если имя не зависит от индекса,
     * возвращается существующий файл.
     */
    @Override
    public File createNewLogFile() {
        try{
            lock.lock();
            // One FileName is reused for the whole probe loop, so only the index changes between
            // candidates.
            FileName fn = new FileName(context);
            // The separator is appended here rather than taken from rootTemplate, so the candidate
            // path is root, separator and evaluated name.
            String root = getCtxRootTemplate().eval(fn) + nameSeparator;
            String name = getCtxNewFileTemplate().eval(fn);
            File file = FileSystems.get(root + name);
            // Each taken name bumps the index and re-evaluates the template. If the new name
            // equals the old one, the template ignores the index and the loop could never end, so
            // the existing file is returned instead, skipping mkdirs and touch. A template such as
            // app.log evaluates to app.log again after the bump, and that existing file comes
            // back.
            while( file.isExists() ){
                fn.name.setIndex(fn.name.getIndex() + 1);
                String next = getCtxNewFileTemplate().eval(fn);
                if( next.equals(name) )return file;
                name = next;
                file = FileSystems.get(root + name);
            }

            File dir = file.getParent();
            // Creates missing parent directories first, so the touch below has a directory to
            // create the file in.
            if( dir!=null && !dir.isExists() )dir.mkdirs();
            if( touch ){
                try{
                    // Opening for writing and closing at once leaves an empty file. An IOException
                    // here becomes an Error that carries it as the cause.
                    file.openWrite().close();
                }catch( IOException ex ){
                    throw new Error("can't create log file "+file, ex);
                }
            }
            return file;
        }finally{
            lock.unlock();
        }
    }

    @Override
    public Iterable<File> searchLogFiles() {
        return search(getSearchPattern(), false);
    }

    @Override
    public Iterable<File> searchLogDirectories() {
        return search(getSearchDirPattern(), true);
    }

    /**
     * Файлы (каталоги) под корнем на любой глубине, чей путь от корня (через nameSeparator)
     * подходит под маску; по порядку этого пути
     */
    private Iterable<File> search(String mask, boolean directories) {
        try{
            lock.lock();
            // The root is evaluated with the time of this call, so when rootTemplate contains date
            // parts only the current root is searched, not the roots of earlier periods.
            File root = FileSystems.get(getCtxRootTemplate().eval(new FileName(context)));
            // Keying a TreeMap by the relative path orders the result by that path string, and
            // each path appears once.
            Map<String,File> found = new TreeMap<String,File>();
            collect(root, "", Text.wildcard(mask, false, true), directories, found);
            return new ArrayList<File>(found.values());
        }finally{
            lock.unlock();
        }
    }

    private void collect(File dir, String prefix, Pattern mask, boolean directories, Map<String,File> found) {
        // Runs under the lock taken by search. Every subdirectory is descended into whether or not
        // it matched, so a file can match deep below directories that do not. Each entry is
        // matched by its whole path relative to the root, e.g. sub/a.log for a.log inside sub,
        // with levels joined by nameSeparator.
        for( File f : dir.listFiles() ){
            String path = prefix + f.getName();
            if( f.isDirectory()==directories && mask.matcher(path).matches() )found.put(path, f);
            if( f.isDirectory() )collect(f, path + nameSeparator, mask, directories, found);
        }
    }
}
