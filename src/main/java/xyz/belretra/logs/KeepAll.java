/*
 * A retention rule that keeps everything: both lookups ignore their input and return an empty
 * immutable list, so a caller finds nothing to delete.
 */
package xyz.belretra.logs;

import java.util.Collections;

import xyz.belretra.fs.File;

/**
 * Хранитель всех файлов: устаревших файлов и каталогов нет
 */
public class KeepAll {
    public Iterable<File> getObsoleteFiles(Iterable<File> files) {
        return Collections.emptyList();
    }

    public Iterable<File> getObsoleteDirectories(Iterable<File> directories) {
        return Collections.emptyList();
    }

    @Override
    public KeepAll clone() {
        return new KeepAll();
    }
}
