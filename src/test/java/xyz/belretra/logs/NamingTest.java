/*
 * Tests the log naming strategies. RotateNamingKeepAll and RotateNamingKeepSize put the newest
 * file at index 0 and shift older files up. The AddNaming family adds a new file per call under a
 * root directory and marks files obsolete by age or total size. Helpers write and read UTF-8
 * files, list paths and move modification times into the past.
 */
package xyz.belretra.logs;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xyz.belretra.fs.File;

class NamingTest {
    static void write(File f, String text) throws IOException {
        Files.write(Paths.get(f.getPath()), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    static List<String> paths(Iterable<File> files) {
        List<String> res = new ArrayList<String>();
        for (File f : files) res.add(f.getPath());
        return res;
    }

    /**
     * Moves the modification time the given number of seconds back; setLastModified returns false
     * if the file system refuses.
     */
    static void age(String path, long seconds) {
        assertTrue(new java.io.File(path).setLastModified(System.currentTimeMillis() - seconds * 1000));
    }

    @Test
    void rotateNamingMovesFilesUpAnIndex(@TempDir Path dir) throws IOException {
        String logs = dir + "/logs/app-";
        RotateNamingKeepAll naming = new RotateNamingKeepAll(logs + "${i}.log");
        // Each call shifts existing files up and returns an empty file at index 0, so after three
        // rounds third is at 0 and first at 2.
        for (String text : new String[]{"first", "second", "third"}) {
            File f = naming.createNewLogFile();
            assertEquals(logs + "0.log", f.getPath());
            assertEquals(0, f.getLength());
            write(f, text);
        }
        assertEquals(Arrays.asList(logs + "0.log", logs + "1.log", logs + "2.log"), paths(naming.searchLogFiles()));
        assertEquals("third", read(logs + "0.log"));
        assertEquals("first", read(logs + "2.log"));
        assertFalse(naming.getObsoleteFiles(naming.searchLogFiles()).iterator().hasNext());

        assertArrayEquals(new String[]{"i"}, naming.getTemplateVariables());
        // Only an index variable used in the template yields a regex, as a capturing digit group;
        // ii is not in this template, so the result is null.
        assertEquals("(\\d+)", naming.getTemplateVarRegex("i"));
        assertNull(naming.getTemplateVarRegex("ii"));

        // a plain file name lives in the current directory
        RotateNamingKeepAll here = new RotateNamingKeepAll("naming-test-${i}.log");
        try {
            write(here.createNewLogFile(), "old");
            assertEquals(0, here.createNewLogFile().getLength());
            assertEquals("old", read("naming-test-1.log"));
        } finally {
            new java.io.File("naming-test-0.log").delete();
            new java.io.File("naming-test-1.log").delete();
        }
    }

    @Test
    void rotateNamingKeepSizeObsoletesFilesPastTheTotal(@TempDir Path dir) throws IOException {
        RotateNamingKeepSize naming = new RotateNamingKeepSize(dir + "/app-${iii}.log", 10);
        // Three four-byte files total 12 bytes against a limit of 10. The newest two (000 and 001)
        // fit in 8, but adding 002, the oldest, would make 12, so only it is obsolete; ${iii} pads
        // the index to three digits.
        for (int i = 0; i < 3; i++) write(naming.createNewLogFile(), "1234");
        assertEquals(Arrays.asList(dir + "/app-002.log"), paths(naming.getObsoleteFiles(naming.searchLogFiles())));
        assertArrayEquals(new String[]{"iii"}, naming.getTemplateVariables());
    }

    @Test
    void addNamingCreatesANewFileEachCall(@TempDir Path dir) {
        AddNamingKeepAll naming = new AddNamingKeepAll();
        naming.setRootTemplate(dir.toString());
        File a = naming.createNewLogFile();
        File b = naming.createNewLogFile();
        assertTrue(a.isExists() && b.isExists());
        // The default template names files by date and time with an index suffix. The two calls
        // give distinct paths, listed in creation order.
        assertTrue(a.getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d_0\\.log"), a.getName());
        assertNotEquals(a.getPath(), b.getPath());
        assertEquals(Arrays.asList(a.getPath(), b.getPath()), paths(naming.searchLogFiles()));

        naming.setTemplate("sub/fixed.log");
        File c = naming.createNewLogFile();
        // With a fixed template and no variables, every call returns the same path, and the sub
        // directory shows up in the directory search.
        assertEquals(c.getPath(), naming.createNewLogFile().getPath());
        assertEquals(Arrays.asList(dir + "/sub"), paths(naming.searchLogDirectories()));
    }

    @Test
    void addNamingKeepByDateObsoletesOldFilesAndEmptyDirectories(@TempDir Path dir) {
        AddNamingKeepByDate naming = new AddNamingKeepByDate();
        naming.setRootTemplate(dir.toString());
        naming.setTemplate("${ii}.log");
        File old = naming.createNewLogFile();
        File fresh = naming.createNewLogFile();
        // ${ii} pads the index to two digits, so the second file is 01.
        assertEquals("01.log", fresh.getName());
        age(old.getPath(), 7200);
        new java.io.File(dir + "/empty").mkdir();
        new java.io.File(dir + "/full").mkdir();
        new java.io.File(dir + "/full/x.txt").mkdir();
        age(dir + "/empty", 7200);
        age(dir + "/full", 7200);

        // Before setHours(1), nothing is obsolete despite a two-hour-old file. With a one-hour
        // limit the aged file goes, and only the aged empty directory is obsolete, not full, which
        // holds a subdirectory.
        assertFalse(naming.getObsoleteFiles(naming.searchLogFiles()).iterator().hasNext());
        naming.setHours(1);
        assertEquals(Arrays.asList(old.getPath()), paths(naming.getObsoleteFiles(naming.searchLogFiles())));
        assertEquals(Arrays.asList(dir + "/empty"), paths(naming.getObsoleteDirectories(naming.searchLogDirectories())));
    }

    @Test
    void addNamingKeepBySizeKeepsTheNewestWithinTheTotal(@TempDir Path dir) throws IOException {
        AddNamingKeepBySize naming = new AddNamingKeepBySize();
        naming.setRootTemplate(dir.toString());
        naming.setTemplate("${i}.log");
        naming.setMaxSummarySize(10);
        List<File> files = new ArrayList<File>();
        for (int i = 0; i < 3; i++) {
            File f = naming.createNewLogFile();
            write(f, "12345");
            // Ages of 3000, 2000 and 1000 seconds make the first file the oldest. Three five-byte
            // files total 15 against 10: by default the oldest is dropped, and with the reversed
            // sort by modification time the newest is dropped instead.
            age(f.getPath(), 3000 - i * 1000);
            files.add(f);
        }
        assertEquals(Arrays.asList(files.get(0).getPath()), paths(naming.getObsoleteFiles(naming.searchLogFiles())));
        naming.setReveseSortByModifyTime(true);
        assertEquals(Arrays.asList(files.get(2).getPath()), paths(naming.getObsoleteFiles(naming.searchLogFiles())));

        // Empty directories are offered for removal only after setRemoveEmptyDirs(true).
        new java.io.File(dir + "/empty").mkdir();
        assertFalse(naming.getObsoleteDirectories(naming.searchLogDirectories()).iterator().hasNext());
        naming.setRemoveEmptyDirs(true);
        assertEquals(Arrays.asList(dir + "/empty"), paths(naming.getObsoleteDirectories(naming.searchLogDirectories())));
    }
}
