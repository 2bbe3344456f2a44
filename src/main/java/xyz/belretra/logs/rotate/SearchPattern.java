package xyz.belretra.logs.rotate;

import java.util.regex.Pattern;

/**
 * Шаблон поиска лог файлов по пути
 */
public class SearchPattern {
    /**
     * Шаблон всего пути файла
     */
    public final Pattern pattern;

    /**
     * Номер группы с индексом файла, null - индекса в шаблоне нет
     */
    public final Integer indexGroup;

    public SearchPattern(Pattern pattern, Integer indexGroup) {
        if( pattern==null )throw new IllegalArgumentException("pattern==null");
        this.pattern = pattern;
        this.indexGroup = indexGroup;
    }
}
