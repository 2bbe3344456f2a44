package xyz.belretra.logs;

import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * Значения записи протокола для шаблона TemplateFormatter
 */
public class LogRecordHelper {
    private final LogRecord record;

    /**
     * Конструктор
     * @param record запись протокола, null - все значения null
     */
    public LogRecordHelper(LogRecord record) {
        this.record = record;
    }

    public String getLoggerName() {
        return record==null ? null : record.getLoggerName();
    }

    /**
     * Сообщение как есть, без подстановки параметров
     * @return сообщение
     */
    public String getMessage() {
        return record==null ? null : record.getMessage();
    }

    /**
     * Сообщение с подставленными параметрами, как Formatter.formatMessage
     * @return текст сообщения
     */
    public String getMessageText() {
        return record==null ? null : new SimpleFormatter().formatMessage(record);
    }
}
