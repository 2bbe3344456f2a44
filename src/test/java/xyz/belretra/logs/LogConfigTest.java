/*
 * Tests RefLogFileWriter. Its writes go to the LogFileWriter registered in LogConfig under the
 * referenced name, and an unknown name is looked up only a limited number of times.
 */
package xyz.belretra.logs;

import static org.junit.jupiter.api.Assertions.*;
import static xyz.belretra.logs.NamingTest.read;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogConfigTest {
    @Test
    void refWriterWritesThroughTheNamedLogFileWriter(@TempDir Path dir) throws Exception {
        String app = dir + "/app-";
        // Rotation keeps 25 bytes in total. A write goes to a new file only once the current file
        // has passed 10 bytes: "один\n" is 9 bytes (two UTF-8 bytes per Cyrillic letter plus the
        // newline), ten more make 19, and the next write rotates.
        LogFileWriter main = new LogFileWriter(new RotateNamingKeepSize(app + "${i}.log", 25));
        main.setMaxFileSize(10);
        RefLogFileWriter ref = new RefLogFileWriter();
        ref.setRef("main");
        LogConfig config = new LogConfig();
        config.put("main", main);
        config.put("ref", ref);

        ref.write("один\n");
        assertEquals("один\n", read(app + "0.log"));
        ref.write("abcdefghij");
        assertEquals("один\nabcdefghij", read(app + "0.log"));
        ref.write("klmnopqrst");
        assertEquals("klmnopqrst", read(app + "0.log"));
        assertEquals("один\nabcdefghij", read(app + "1.log"));
        // the next file: app-1 (19 bytes) moves to app-2, past the 25 bytes in all, and is deleted
        ref.write("uvwxyz0123");
        ref.write("after");
        assertEquals("after", read(app + "0.log"));
        assertEquals("uvwxyz0123", read(app + "1.log"));
        assertEquals("klmnopqrst", read(app + "2.log"));
        assertFalse(new java.io.File(app + "3.log").exists());
    }

    @Test
    void refToAnUnknownNameStopsLookingAfterMaxResolveCount(@TempDir Path dir) {
        LogConfig config = new LogConfig();
        RefLogFileWriter ref = new RefLogFileWriter();
        ref.setRef("late");
        config.put("ref", ref);

        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buf, true));
        try {
            for (int i = 0; i < 12; i++) ref.write("lost");
            config.put("late", new LogFileWriter(new RotateNamingKeepAll(dir + "/late-${i}.log")));
            ref.write("lost");
        } finally {
            System.setErr(err);
        }
        // Twelve failed writes report only ten resolve errors, and the write made after "late" is
        // registered still goes nowhere, so the directory stays empty.
        assertEquals(10, buf.toString().split("can't resolve", -1).length - 1);
        assertArrayEquals(new String[0], dir.toFile().list());
    }
}
