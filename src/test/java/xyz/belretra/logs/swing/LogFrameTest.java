/*
 * Tests the LogFrame window and TextComponentWriter with the Swing event thread. Components are
 * found by exact class in the container tree, filter text is entered by firing focusLost on the
 * field's listeners, and the pane text is read after queued inserts have run. The window test
 * checks which records appear while started, after stop and after dispose.
 */
package xyz.belretra.logs.swing;

import static org.junit.jupiter.api.Assertions.*;
import static xyz.belretra.logs.FilterTest.rec;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.junit.jupiter.api.Test;

class LogFrameTest {
    private static final String NL = System.lineSeparator();

    static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            // Matches the exact class, not subclasses, and searches depth first, returning the
            // first hit.
            if (child.getClass() == type) return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for the inserts queued on the event thread, then reads the text. */
    static String text(final JTextPane pane) throws Exception {
        final String[] text = new String[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override public void run() {
                Document doc = pane.getDocument();
                try {
                    text[0] = doc.getText(0, doc.getLength());
                } catch (Exception ex) {
                    throw new IllegalStateException(ex);
                }
            }
        });
        return text[0];
    }

    static int count(String text, String part) {
        // Counts occurrences by splitting on the quoted part. The -1 limit keeps empty trailing
        // pieces, so a match at the very end still counts.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    static void enterFilter(JTextField field, String text) {
        field.setText(text);
        // Calls each focus listener directly instead of moving focus, so an exception thrown by a
        // listener reaches the caller.
        for (FocusListener l : field.getFocusListeners()) l.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
    }

    @Test
    void windowShowsAcceptedRecordsAndOneIgnoreLinePerLogger() throws Exception {
        final LogFrame[] frame = new LogFrame[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override public void run() {
                frame[0] = new LogFrame();
                enterFilter(find(frame[0].getContentPane(), JTextField.class), "name mask 'test.shown*'");
            }
        });
        JTextPane pane = find(frame[0].getContentPane(), JTextPane.class);
        JTextField field = find(frame[0].getContentPane(), JTextField.class);
        // text that does not parse keeps the old filter and is parsed again on the next focus loss
        for (int i = 0; i < 2; i++) {
            try {
                enterFilter(field, "name mask");
                fail("no syntax error");
            } catch (IllegalArgumentException expected) {
            }
        }
        Logger shown = Logger.getLogger("test.shown");
        Logger hidden = Logger.getLogger("test.hidden");
        try {
            // Records are shown only between start and stop. Start after stop resumes, but dispose
            // leaves the frame not running, so neither "after stop" nor "after close" appears.
            frame[0].start();
            shown.info("first");
            hidden.info("h1");
            // The two rejected test.hidden records together yield a single ignore line for that
            // logger, as counted below.
            hidden.fine("h2");
            shown.fine("second");
            frame[0].stop();
            shown.info("after stop");
            frame[0].start();
            frame[0].dispose();
            assertFalse(frame[0].isRunning());
            shown.info("after close");

            String text = text(pane);
            assertTrue(text.contains("first" + NL) && text.contains("second" + NL), text);
            assertEquals(1, count(text, "ignore logger test.hidden" + NL), text);
            assertFalse(text.contains("h1") || text.contains("h2") || text.contains("after stop") || text.contains("after close"), text);
        } finally {
            frame[0].stop();
            frame[0].dispose();
        }
    }

    @Test
    void writerKeepsMaxLinesAndEndsHeaderRecords() throws Exception {
        JTextPane pane = new JTextPane();
        TextComponentWriter w = new TextComponentWriter();
        w.setOutput(pane);
        w.setMaxLines(3);
        // With maxLines 3, five records leave the last three, each ended by a line separator.
        for (int i = 1; i <= 5; i++) w.publish(rec(Level.INFO, "app", "line" + i));
        assertEquals("line3" + NL + "line4" + NL + "line5" + NL, text(pane));

        pane = new JTextPane();
        w.setOutput(pane);
        // A FINE record from the HttpURLConnection logger whose message is a MessageHeader dump is
        // shown as its braced pairs, one per line, each ended by a separator before the next
        // record.
        w.publish(rec(Level.FINE, "sun.net.www.protocol.http.HttpURLConnection",
            "sun.net.www.MessageHeader@1 pairs: {GET / HTTP/1.1: null}{Host: example}"));
        w.publish(rec(Level.INFO, "app", "next"));
        assertEquals("GET / HTTP/1.1: null" + NL + "Host: example" + NL + "next" + NL, text(pane));

        // The writer's own level filters publish: FINE is below WARNING, so the record is not
        // appended.
        w.setLevel(Level.WARNING);
        w.publish(rec(Level.FINE, "app", "below the level"));
        assertFalse(text(pane).contains("below the level"), text(pane));
    }
}
