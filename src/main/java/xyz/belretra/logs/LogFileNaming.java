package xyz.belretra.logs;

import xyz.belretra.fs.File;

/**
 * Именование лог файлов: поиск существующих и создание нового
 */
public interface LogFileNaming {
    /**
     * Каталоги с лог файлами
     * @return каталоги
     */
    Iterable<File> searchLogDirectories();

    /**
     * Существующие лог файлы
     * @return лог файлы
     */
    Iterable<File> searchLogFiles();

    /**
     * Создает новый лог файл
     * @return лог файл
     */
    File createNewLogFile();
}
