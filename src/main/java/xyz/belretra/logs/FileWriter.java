package xyz.belretra.logs;

/**
 * Запись текста в лог файл
 */
public interface FileWriter {
    /**
     * Записывает текст
     * @param text текст
     */
    void write(String text);
}
