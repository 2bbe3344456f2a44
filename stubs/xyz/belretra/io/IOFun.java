// Stand-in for the maker's utility library (xyz.belretra), which cannot be had: only the members this project calls.
package xyz.belretra.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Функции ввода/вывода
 */
public class IOFun {
    /**
     * Копирует весь поток in в out; потоки не закрываются
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while( (n = in.read(buf))>=0 ){
            out.write(buf, 0, n);
        }
    }
}
