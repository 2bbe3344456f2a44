// Stand-in for the maker's utility library (xyz.belretra), which cannot be had: only the members this project calls.
package xyz.belretra.fs;

/**
 * Доступ к файлам
 */
public class FileSystems {
    /**
     * Локальный файл или каталог по пути
     */
    public static File get(String path){
        return new File(new java.io.File(path));
    }
}
