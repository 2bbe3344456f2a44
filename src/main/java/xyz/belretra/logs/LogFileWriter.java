/*
 * Appends text to log files supplied by a LogFilePolicy. It switches to a new file when none is
 * open yet or the current one has reached maxFileSize, and at each switch deletes what the policy
 * reports as obsolete. Calls to write are serialized by one ReentrantLock, so two of them never
 * rotate at once or mix their bytes. The writer is also a leaf LogNode that can be attached under
 * a configuration.
 */
package xyz.belretra.logs;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import xyz.belretra.collection.tree.AbstractTreeNode;
import xyz.belretra.fs.File;

/**
 * Запись в лог файлы политики: новый файл по достижении размера, удаление устаревших
 */
public class LogFileWriter implements FileWriter, LogNode {
    //region log 
    private static void logFine(String message, Object... args) {
        Logger.getLogger(LogFileWriter.class.getName()).log(Level.FINE, message, args);
    }

    private static void logFiner(String message, Object... args) {
        Logger.getLogger(LogFileWriter.class.getName()).log(Level.FINER, message, args);
    }
 
    private static void logFinest(String message, Object... args) {
        Logger.getLogger(LogFileWriter.class.getName()).log(Level.FINEST, message, args);
    }

    private static void logInfo(String message, Object... args) {
        Logger.getLogger(LogFileWriter.class.getName()).log(Level.INFO, message, args);
    }

    private static void logWarning(String message, Object... args) {
        Logger.getLogger(LogFileWriter.class.getName()).log(Level.WARNING, message, args);
    }

    private static void logSevere(String message, Object... args) {
        Logger.getLogger(LogFileWriter.class.getName()).log(Level.SEVERE, message, args);
    }

    private static void logException(Throwable ex) {
        Logger.getLogger(LogFileWriter.class.getName()).log(Level.SEVERE, null, ex);
    }
    //endregion
    
    /**
     * Защелка
     */
    protected final Lock lock = new ReentrantLock();
    
    private final LogFilePolicy policy;
    
    /**
     * Текущий лог файл, null - еще не создан
     */
    private File currentFile;
    
    /**
     * Конструктор
     * @param policy именование и хранение лог файлов
     */
    public LogFileWriter(LogFilePolicy policy){
        if( policy==null )throw new IllegalArgumentException("policy==null");
        this.policy = policy;
    }
    
    /**
     * The default threshold is 10485760 bytes, i.e. 10 MiB.
     */
    private long maxFileSize = 10485760L;
    
    /**
     * Размер файла, с которого пишется новый файл
     * @return размер в байтах
     */
    public long getMaxFileSize(){
        try{
            lock.lock();
            return maxFileSize;
        } finally {
            lock.unlock();
        }
    }
    
    public void setMaxFileSize(long maxFileSize){
        try{
            lock.lock();
            this.maxFileSize = maxFileSize;
        } finally {
            lock.unlock();
        }
    }
    
    //region FileWriter
    /**
     * Дописывает текст (UTF-8) в текущий файл; нет файла или он достиг maxFileSize - создается
     * новый и удаляются устаревшие файлы и каталоги
     * @param text строка
     */
    @Override
    public void write(String text) {
        // A null text is ignored silently and does not trigger rotation.
        if( text==null )return;
        
        try{
            lock.lock();
            // The size is checked before writing, so a file can end above the limit by one write.
            // With a 100 byte limit and 90 bytes present, a 50 byte write leaves 140 bytes, and
            // the next call rotates.
            if( currentFile==null || currentFile.getLength()>=maxFileSize ){
                // The new file is created before the search, so it is among the files handed to
                // getObsoleteFiles.
                currentFile = policy.createNewLogFile();
                for( File f : policy.getObsoleteFiles(policy.searchLogFiles()) )f.delete();
                // Runs after all obsolete files are deleted, so directories emptied by those
                // deletions are already empty when the policy inspects them.
                for( File d : policy.getObsoleteDirectories(policy.searchLogDirectories()) )d.delete();
            }
            // The stream is opened and closed on each call, so no handle stays open between writes
            // and a rotated-away file is not held.
            OutputStream out = currentFile.openAppend();
            try{
                out.write(text.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
        } catch (IOException ex) {
            // I/O failures are only printed to standard error and not rethrown, so the caller gets
            // no sign that the text was lost. currentFile stays set.
            System.err.println("can't write log file "+currentFile+": "+ex);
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
        // Always a leaf: a new empty array on each call, without taking the lock.
        return new LogNode[0];
    }

    @Override
    public LogNode getSibling(int i) {
        try{
            lock.lock();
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
        return getSibling(1);
    }

    @Override
    public LogNode getPreviousSibling() {
        return getSibling(-1);
    }
    //endregion
}
