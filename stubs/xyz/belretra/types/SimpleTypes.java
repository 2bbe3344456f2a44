// Stand-in for the maker's utility library (xyz.belretra), which cannot be had: only the members this project calls.
package xyz.belretra.types;

/**
 * Проверки простых типов: и класс-обертка, и примитивный класс
 */
public class SimpleTypes {
    public static boolean isByte(Class c){ return c==Byte.class || c==Byte.TYPE; }
    public static boolean isShort(Class c){ return c==Short.class || c==Short.TYPE; }
    public static boolean isInt(Class c){ return c==Integer.class || c==Integer.TYPE; }
    public static boolean isLong(Class c){ return c==Long.class || c==Long.TYPE; }
    public static boolean isFloat(Class c){ return c==Float.class || c==Float.TYPE; }
    public static boolean isDouble(Class c){ return c==Double.class || c==Double.TYPE; }
}
