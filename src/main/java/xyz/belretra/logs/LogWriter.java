package xyz.belretra.logs;

import java.util.logging.LogRecord;

/**
 * Интерфейс записи протоко
 */
public interface LogWriter {
    /**
     * Публикация записи протокола
     * @param rec запись протокола
     */
    void publish( LogRecord rec );

    /**
     * Сброс (запись насильно)
     */
    void flush();

    /**
     * Функционирует ли сейчас
     * @return true - да
     */
    boolean isRunning();

    /**
     * Установка режима функционирования
     * @param running режим
     */
    void setRunning( boolean running );

}
