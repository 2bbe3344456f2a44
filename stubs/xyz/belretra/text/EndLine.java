// Stand-in for the maker's utility library (xyz.belretra), which cannot be had: only the members this project calls.
package xyz.belretra.text;

/**
 * Перевод строки
 */
public enum EndLine {
    /** Перевод строки системы */
    Default;

    public String get(){
        return System.lineSeparator();
    }
}
