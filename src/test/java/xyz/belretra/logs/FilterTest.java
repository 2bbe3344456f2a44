/*
 * Tests record filters: text parsed by FilterParser and compiled by LogFilterBuilder (also reached
 * through LogFrame.buildFilter), the fluent builder methods, the integer comparison predicates,
 * and the offsets reported for syntax errors. Each test builds LogRecords with rec and checks
 * isLoggable on records placed on either side of a condition.
 */
package xyz.belretra.logs;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Filter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

import xyz.belretra.collection.Func0;
import xyz.belretra.collection.Predicate;
import xyz.belretra.logs.swing.LogFrame;

public class FilterTest {
    /**
     * Record helper shared with the other test classes; only level, logger name and message are
     * set.
     */
    public static LogRecord rec(Level level, String logger, String message) {
        LogRecord r = new LogRecord(level, message);
        r.setLoggerName(logger);
        return r;
    }

    @Test
    void textFilterMasksTheLoggerName() {
        Filter f = LogFrame.buildFilter("name mask \"sun.net.www.protocol.http.HttpURLConnection*\"");
        assertTrue(f.isLoggable(rec(Level.INFO, "sun.net.www.protocol.http.HttpURLConnection", "x")));
        // The upper-case SUN prefix and the extra .sub tail both pass, so the mask ignores case
        // and the trailing * covers any tail.
        assertTrue(f.isLoggable(rec(Level.FINE, "SUN.net.www.protocol.http.HttpURLConnection.sub", "x")));
        assertFalse(f.isLoggable(rec(Level.INFO, "sun.net.www.MessageHeader", "x")));
    }

    @Test
    void levelComparisonsIncludeTheBoundary() {
        // With the standard values INFO 800, WARNING 900, SEVERE 1000 and CONFIG 700, ">=
        // level.warning" accepts 900 and 1000 and rejects 800.
        Filter atLeast = LogFrame.buildFilter("level.value >= level.warning");
        assertTrue(atLeast.isLoggable(rec(Level.WARNING, "a", "x")));
        assertTrue(atLeast.isLoggable(rec(Level.SEVERE, "a", "x")));
        assertFalse(atLeast.isLoggable(rec(Level.INFO, "a", "x")));

        // Keywords work in upper case, and a number can be the bound: 800 <= 800 passes, 900 does
        // not.
        Filter atMost = LogFrame.buildFilter("LEVEL.VALUE <= 800");
        assertTrue(atMost.isLoggable(rec(Level.INFO, "a", "x")));
        assertFalse(atMost.isLoggable(rec(Level.WARNING, "a", "x")));

        Filter below = LogFrame.buildFilter("level.value < level.info");
        assertFalse(below.isLoggable(rec(Level.INFO, "a", "x")));
        assertTrue(below.isLoggable(rec(Level.CONFIG, "a", "x")));
    }

    @Test
    void logicWithParenthesesAndMessageRegex() {
        // Mixes both spellings of each operator (= and ==, OR and or, && and and) and both quote
        // styles; not negates the regex comparison after it.
        Filter f = LogFrame.buildFilter("(name = 'a' OR name == \"b\") && not message regex '.*timeout.*'");
        assertTrue(f.isLoggable(rec(Level.INFO, "a", "ok")));
        assertTrue(f.isLoggable(rec(Level.INFO, "b", "ok")));
        assertFalse(f.isLoggable(rec(Level.INFO, "c", "ok")));
        assertFalse(f.isLoggable(rec(Level.INFO, "a", "a timeout here")));

        // and binds tighter than or
        Filter p = LogFrame.buildFilter("name = 'a' or name = 'b' and level.value > 900");
        // Read as a or (b and level > 900): a passes at INFO, b at INFO (800) fails the right
        // side, and b at SEVERE (1000) passes.
        assertTrue(p.isLoggable(rec(Level.INFO, "a", "x")));
        assertFalse(p.isLoggable(rec(Level.INFO, "b", "x")));
        assertTrue(p.isLoggable(rec(Level.SEVERE, "b", "x")));
    }

    @Test
    void errorTypeReadsTheThrownException() {
        Filter f = LogFrame.buildFilter("error.type == 'java.io.IOException' and error.text != \"skip\"");
        LogRecord r = rec(Level.SEVERE, "a", "x");
        // With no thrown exception, error.type does not equal the class name, so the record is
        // rejected. The last case changes only the exception class and is also rejected.
        assertFalse(f.isLoggable(r));
        r.setThrown(new IOException("disk"));
        assertTrue(f.isLoggable(r));
        r.setThrown(new IOException("skip"));
        assertFalse(f.isLoggable(r));
        r.setThrown(new IllegalStateException("disk"));
        assertFalse(f.isLoggable(r));

        // error.text is null without an exception: no ordering comparison accepts it
        LogRecord none = rec(Level.SEVERE, "a", "x");
        for (String op : new String[]{"<", "<=", ">=", ">"}) {
            assertFalse(LogFrame.buildFilter("error.text " + op + " 'm'").isLoggable(none), op);
        }
    }

    @Test
    void builderKeepsParserAndSourceInMetadata() {
        String text = "message mask '*disk*' or false";
        // Parses and builds in two steps. The result is cast to MetaDataFilter, whose metadata
        // carries the parser and builder class names and the source text.
        Filter f = new LogFilterBuilder().build(new FilterParser().parse(text));
        Map<String, String> meta = ((LogFilterBuilder.MetaDataFilter) f).getMetaData();
        assertEquals(FilterParser.class.getName(), meta.get("parser"));
        assertEquals(text, meta.get("source"));
        assertEquals(LogFilterBuilder.class.getName(), meta.get("builder"));
        // "Disk full" passes *disk*, so the message mask also ignores case.
        assertTrue(f.isLoggable(rec(Level.INFO, "a", "Disk full")));
        assertFalse(f.isLoggable(rec(Level.INFO, "a", "memory full")));
    }

    @Test
    void syntaxErrorsNameTheOffsetAndWhatWasFound() {
        // Each row holds the input, the expected offset wording and the expected found token.
        // Offsets count characters from zero: in "name mask )" the ')' sits at index 10, and three
        // spaces fail at 3, the end of text.
        String[][] cases = {
            {"name mask )", "offset 10", "')'"},
            {"name mask", "offset 9", "end of text"},
            {"   ", "offset 3", "end of text"},
            {"(name = 'a'", "offset 11", "')'"},
            {"name = 'a' 'b'", "offset 11", "'b'"},
            {"name # 1", "offset 5", "#"},
        };
        for (String[] c : cases) {
            try {
                new FilterParser().parse(c[0]);
                fail(c[0]);
            } catch (IllegalArgumentException ex) {
                assertTrue(ex.getMessage().contains(c[1]) && ex.getMessage().contains(c[2]), ex.getMessage());
            }
        }
    }

    @Test
    void fluentBuilderCombinesPredicates() {
        LogFilterBuilder b = new LogFilterBuilder();
        // Builds (logger mask app.* and message regex start.*) or hasError. Started under app.db
        // passes the first branch; lib with an exception passes only through hasError.
        Filter f = b.or(b.and(b.logger().mask("app.*"), b.message().regex("start.*")), b.hasError()).build();
        assertTrue(f.isLoggable(rec(Level.INFO, "app.db", "started")));
        assertFalse(f.isLoggable(rec(Level.INFO, "app.db", "stopped")));
        assertFalse(f.isLoggable(rec(Level.INFO, "lib", "started")));
        LogRecord err = rec(Level.INFO, "lib", "x");
        err.setThrown(new IOException());
        assertTrue(f.isLoggable(err));

        Filter n = b.not(b.logger().mask("app.*")).build();
        assertFalse(n.isLoggable(rec(Level.INFO, "app.x", "x")));
        assertTrue(n.isLoggable(rec(Level.INFO, "lib", "x")));

        Func0<Integer> bound = new Func0<Integer>() {
            @Override public Integer apply() {
                return 800;
            }
        };
        // The bound comes from a Func0 returning 800. less accepts 700 and rejects 800 and 900,
        // while the OrEquals variants also accept 800.
        Predicate<Integer> less = LogFilterBuilder.lessInt(bound);
        assertTrue(less.validate(700));
        assertFalse(less.validate(800));
        assertFalse(less.validate(900));
        assertTrue(LogFilterBuilder.lessOrEqualsInt(bound).validate(800));
        assertFalse(LogFilterBuilder.lessOrEqualsInt(bound).validate(900));
        assertTrue(LogFilterBuilder.moreInt(bound).validate(900));
        assertFalse(LogFilterBuilder.moreInt(bound).validate(700));
        assertTrue(LogFilterBuilder.moreOrEqualsInt(bound).validate(800));
        assertFalse(LogFilterBuilder.moreOrEqualsInt(bound).validate(700));
        // An inner Level builder of b applies the predicate to the level value: CONFIG is 700,
        // under 800, so the record passes.
        assertTrue(b.new Level().value(less).build().isLoggable(rec(Level.CONFIG, "a", "x")));
    }

    @Test
    void maskListAcceptsAnyOfItsMasks() {
        // Masks are split on semicolons and newlines, and surrounding spaces are ignored. A list
        // of only separators and blanks matches no logger.
        Filter f = new LogFilterBuilder().buildFilter("app.*; lib.*\nextra");
        assertTrue(f.isLoggable(rec(Level.INFO, "app.x", "m")));
        assertTrue(f.isLoggable(rec(Level.INFO, "lib.y", "m")));
        assertTrue(f.isLoggable(rec(Level.INFO, "extra", "m")));
        assertFalse(f.isLoggable(rec(Level.INFO, "other", "m")));
        assertFalse(new LogFilterBuilder().buildFilter(" ; \n").isLoggable(rec(Level.INFO, "app.x", "m")));
    }
}
