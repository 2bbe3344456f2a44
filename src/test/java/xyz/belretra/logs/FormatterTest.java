/*
 * Tests TemplateFormatter line layout and how SelectiveFormatter picks a formatter from filters
 * mapped to formatters, including a clone whose map stays separate.
 */
package xyz.belretra.logs;

import static org.junit.jupiter.api.Assertions.*;
import static xyz.belretra.logs.FilterTest.rec;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

class FormatterTest {
    private static final String NL = System.lineSeparator();

    @Test
    void templateFormatterAlignsAndEndsTheRecord() {
        LogRecord r = rec(Level.INFO, "app", "value {0}\nnext\r\n\n");
        r.setParameters(new Object[]{42});

        TemplateFormatter tf = new TemplateFormatter();
        // The default template gives the logger name and the raw message. Parameters stay
        // unsubstituted, trailing line breaks are dropped, the next line is indented to the
        // message column (four spaces, the width of "app "), and one line separator ends the
        // record.
        assertEquals("app value {0}" + NL + "    next" + NL, tf.format(r));

        tf.setTemplate("[${loggerName}] ${messageText}");
        assertEquals("[app] value 42" + NL + "      next" + NL, tf.format(r));

        tf.setAppendEndLine(false);
        assertEquals("[app] value 42" + NL + "      next", tf.format(r));
    }

    @Test
    void selectiveFormatterUsesTheFirstAcceptingFilter() {
        LogFilterBuilder b = new LogFilterBuilder();
        SelectiveFormatter sf = new SelectiveFormatter(new TemplateFormatter("D ${message}"));
        // The db record has an exception too, so both filters accept it, yet it gets DB, from the
        // filter put first.
        sf.getMap().put(b.logger().mask("db*").build(), new TemplateFormatter("DB ${message}"));
        sf.getMap().put(LogFilterBuilder.hasErrorFilter(), new TemplateFormatter("ERR ${message}"));

        LogRecord db = rec(Level.INFO, "db.pool", "m");
        db.setThrown(new IOException());
        LogRecord err = rec(Level.INFO, "app", "m");
        err.setThrown(new IOException());
        assertEquals("DB m" + NL, sf.format(db));
        assertEquals("ERR m" + NL, sf.format(err));
        assertEquals("D m" + NL, sf.format(rec(Level.INFO, "app", "m")));

        // The clone keeps its own map: clearing the original leaves the copy's DB entry, and the
        // emptied original falls back to its default.
        SelectiveFormatter copy = sf.clone();
        sf.getMap().clear();
        assertEquals("DB m" + NL, copy.format(db));
        assertEquals("D m" + NL, sf.format(db));
    }
}
