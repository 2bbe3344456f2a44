// Stand-in for the maker's utility library (xyz.belretra), which cannot be had: only the members this project calls.
package xyz.belretra.fs;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Локальный файл или каталог
 */
public class File {
    private final java.io.File file;

    File(java.io.File file){
        this.file = file;
    }

    public String getPath(){
        return file.getPath();
    }

    public String getName(){
        return file.getName();
    }

    /**
     * @return родительский каталог, null - его нет
     */
    public File getParent(){
        java.io.File p = file.getParentFile();
        return p==null ? null : new File(p);
    }

    public File getChild(String name){
        return new File(new java.io.File(file, name));
    }

    public boolean isExists(){
        return file.exists();
    }

    public boolean isDirectory(){
        return file.isDirectory();
    }

    public long getLength(){
        return file.length();
    }

    public Date getModifyDate(){
        return new Date(file.lastModified());
    }

    /**
     * Содержимое каталога, пусто для файла
     */
    public Iterable<File> listFiles(){
        List<File> res = new ArrayList<File>();
        java.io.File[] files = file.listFiles();
        if( files!=null ){
            for( java.io.File f : files )res.add(new File(f));
        }
        return res;
    }

    public boolean mkdirs(){
        return file.mkdirs();
    }

    public boolean delete(){
        return file.delete();
    }

    public boolean renameTo(File dest){
        return file.renameTo(dest.file);
    }

    public InputStream openRead() throws IOException {
        return new FileInputStream(file);
    }

    /**
     * Запись с начала, содержимое удаляется
     */
    public OutputStream openWrite() throws IOException {
        return new FileOutputStream(file);
    }

    /**
     * Запись в конец файла
     */
    public OutputStream openAppend() throws IOException {
        return new FileOutputStream(file, true);
    }

    public RandomAccessFile openReadWrite(OpenMode mode) throws IOException {
        return new RandomAccessFile(file, mode.getMode());
    }

    @Override
    public String toString(){
        return getPath();
    }
}
