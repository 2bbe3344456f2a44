package xyz.belretra.logs;

/**
 * Объект с публичным копированием
 */
public interface Cloneable {
    /**
     * Создает копию
     * @return копия
     */
    Object clone();
}
