/*
 * Keeps the files that fit a total byte budget and marks the rest obsolete, optionally after
 * ordering them by modification time. Empty directories are obsolete only when removeEmptyDirs is
 * set. Settings are plain unsynchronized fields, and clone copies all four.
 */
package xyz.belretra.logs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import xyz.belretra.fs.File;

/**
 * Хранитель по размеру: файлы сохраняются, пока их суммарный размер не больше maxSummarySize,
 * начиная с первого превысившего - все устарели.
 */
public class KeepBySize {
    private long maxSummarySize;
    private boolean removeEmptyDirs = false;
    private boolean sortByModifyTime = true;
    private boolean reveseSortByModifyTime = false;

    public KeepBySize() {
        // The default budget is 268435456 bytes, which is 256 MiB.
        this(268435456L);
    }

    public KeepBySize(long maxSummarySize) {
        this.maxSummarySize = maxSummarySize;
    }

    @Override
    public KeepBySize clone() {
        KeepBySize c = new KeepBySize(maxSummarySize);
        c.removeEmptyDirs = removeEmptyDirs;
        c.sortByModifyTime = sortByModifyTime;
        c.reveseSortByModifyTime = reveseSortByModifyTime;
        return c;
    }

    //<editor-fold defaultstate="collapsed" desc="properties">
    public long getMaxSummarySize() {
        return maxSummarySize;
    }

    public void setMaxSummarySize(long maxSummarySize) {
        this.maxSummarySize = maxSummarySize;
    }

    /**
     * Удалять пустые каталоги
     * @return признак
     */
    public boolean isRemoveEmptyDirs() {
        return removeEmptyDirs;
    }

    public void setRemoveEmptyDirs(boolean removeEmptyDirs) {
        this.removeEmptyDirs = removeEmptyDirs;
    }

    /**
     * Сортировать по дате модификации: сначала новые
     * @return признак
     */
    public boolean isSortByModifyTime() {
        return sortByModifyTime;
    }

    public void setSortByModifyTime(boolean sortByModifyTime) {
        this.sortByModifyTime = sortByModifyTime;
    }

    /**
     * Сортировать по дате модификации в обратном порядке: сначала старые
     * @return признак
     */
    public boolean isReveseSortByModifyTime() {
        return reveseSortByModifyTime;
    }

    public void setReveseSortByModifyTime(boolean reveseSortByModifyTime) {
        this.reveseSortByModifyTime = reveseSortByModifyTime;
    }
    //</editor-fold>

    public Iterable<File> getObsoleteFiles(Iterable<File> files) {
        List<File> list = new ArrayList<File>();
        for( File f : files )list.add(f);
        // Without sorting, the caller's order decides which files count first. The comparator puts
        // newer files first; reveseSortByModifyTime flips this to oldest first and has no effect
        // when sorting is off.
        if( sortByModifyTime ){
            Collections.sort(list, new Comparator<File>() {
                @Override public int compare(File f1, File f2) {
                    int r = Long.compare(f2.getModifyDate().getTime(), f1.getModifyDate().getTime());
                    return reveseSortByModifyTime ? -r : r;
                }
            });
        }
        List<File> res = new ArrayList<File>();
        long summary = 0;
        for( File f : list ){
            // Lengths are summed only until the first file pushes the total over the budget; that
            // file and every later one are obsolete, even small ones. With budget 100 and sizes
            // 40, 50, 30, 5, the totals are 40 and 90 (both kept), then 120, so the last two files
            // are obsolete.
            if( res.isEmpty() ){
                summary += f.getLength();
                if( summary <= maxSummarySize )continue;
            }
            res.add(f);
        }
        return res;
    }

    public Iterable<File> getObsoleteDirectories(Iterable<File> directories) {
        List<File> res = new ArrayList<File>();
        if( !removeEmptyDirs )return res;
        for( File d : directories ){
            // A directory counts as empty when listing it yields no entries; its age plays no
            // part.
            if( !d.listFiles().iterator().hasNext() )res.add(d);
        }
        return res;
    }
}
