/*
 * Marks as obsolete the files, or the empty directories, whose modification time lies more than a
 * configured age before now. The age is the sum of five unsynchronized int fields, and clone
 * copies all five.
 */
package xyz.belretra.logs;

import java.util.ArrayList;
import java.util.List;

import xyz.belretra.fs.File;

/**
 * Хранитель по дате: устарели файлы, измененные раньше, чем (сейчас - возраст),
 * и такие же пустые каталоги. Возраст - сумма свойств; 0 - ничего не устарело.
 */
public class KeepByDate {
    private int milliSeconds = 0;
    private int seconds = 0;
    private int minutes = 0;
    private int hours = 0;
    private int days = 0;

    //<editor-fold defaultstate="collapsed" desc="properties">
    public int getMilliSeconds() {
        return milliSeconds;
    }

    public void setMilliSeconds(int milliSeconds) {
        this.milliSeconds = milliSeconds;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getHours() {
        return hours;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }
    //</editor-fold>

    @Override
    public KeepByDate clone() {
        KeepByDate c = new KeepByDate();
        c.milliSeconds = milliSeconds;
        c.seconds = seconds;
        c.minutes = minutes;
        c.hours = hours;
        c.days = days;
        return c;
    }

    /**
     * Файлы (или пустые каталоги) старше возраста
     */
    private Iterable<File> older(Iterable<File> files, boolean emptyOnly) {
        List<File> res = new ArrayList<File>();
        // Each int is widened by its long factor before multiplying, so large values do not
        // overflow int; 30 days is 2,592,000,000 ms, above Integer.MAX_VALUE. A total of zero or
        // less disables expiry.
        long age = milliSeconds + seconds * 1000L + minutes * 60000L + hours * 3600000L + days * 86400000L;
        if( age <= 0 )return res;
        long border = System.currentTimeMillis() - age;
        for( File f : files ){
            // An entry is kept when modified at or after the border. With hours=2 the border is
            // now minus 7,200,000 ms, so a file last changed 3 hours ago is obsolete and one
            // changed 1 hour ago is kept. In directory mode, a directory with any entry is also
            // kept.
            if( f.getModifyDate().getTime() >= border )continue;
            if( emptyOnly && f.listFiles().iterator().hasNext() )continue;
            res.add(f);
        }
        return res;
    }

    public Iterable<File> getObsoleteFiles(Iterable<File> files) {
        return older(files, false);
    }

    public Iterable<File> getObsoleteDirectories(Iterable<File> directories) {
        return older(directories, true);
    }
}
