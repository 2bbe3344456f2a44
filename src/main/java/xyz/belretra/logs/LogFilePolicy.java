package xyz.belretra.logs;

import xyz.belretra.fs.File;

/**
 * Именование лог файлов и выбор устаревших (подлежащих удалению)
 */
public interface LogFilePolicy extends LogFileNaming {
    /**
     * Устаревшие файлы
     * @param files лог файлы
     * @return устаревшие из них
     */
    Iterable<File> getObsoleteFiles(Iterable<File> files);

    /**
     * Устаревшие каталоги
     * @param directories каталоги
     * @return устаревшие из них
     */
    Iterable<File> getObsoleteDirectories(Iterable<File> directories);
}
