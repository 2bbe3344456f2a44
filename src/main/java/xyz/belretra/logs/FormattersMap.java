/*
 * An insertion-ordered map from log filters to formatters, whose mutating methods lock a private
 * sync object. Reads and iteration take no lock here, so callers iterating while others change the
 * map must synchronize on getSyncObj themselves.
 */
package xyz.belretra.logs;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Filter;
import java.util.logging.Formatter;

/**
 * Фильтр -> форматирование, в порядке добавления.
 * Изменения синхронизированы по getSyncObj(); по нему же синхронизируется перебор.
 */
public class FormattersMap extends LinkedHashMap<Filter, Formatter> {
    private final Object syncObj = new Object();

    /**
     * Объект синхронизации изменений и перебора
     * @return объект синхронизации
     */
    public Object getSyncObj() {
        return syncObj;
    }

    @Override
    public Formatter put(Filter key, Formatter value) {
        synchronized (syncObj) {
            return super.put(key, value);
        }
    }

    @Override
    public void putAll(Map<? extends Filter, ? extends Formatter> m) {
        synchronized (syncObj) {
            super.putAll(m);
        }
    }

    @Override
    public Formatter remove(Object key) {
        synchronized (syncObj) {
            return super.remove(key);
        }
    }

    @Override
    public void clear() {
        synchronized (syncObj) {
            super.clear();
        }
    }

    @Override
    public FormattersMap clone() {
        synchronized (syncObj) {
            // Built through the constructor rather than inherited cloning, which would copy the
            // field and make the copy share this sync object. The copy is filled while this map's
            // lock is held.
            FormattersMap copy = new FormattersMap();
            copy.putAll(this);
            return copy;
        }
    }
}
