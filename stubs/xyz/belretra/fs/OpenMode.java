// Stand-in for the maker's utility library (xyz.belretra), which cannot be had: only the members this project calls.
package xyz.belretra.fs;

/**
 * Режим открытия файла на чтение/запись
 */
public enum OpenMode {
    /** Чтение и запись, содержимое и метаданные пишутся сразу */
    ReadWriteSync("rws");

    private final String mode;

    private OpenMode(String mode){
        this.mode = mode;
    }

    /**
     * Режим для java.io.RandomAccessFile
     */
    public String getMode(){
        return mode;
    }
}
