/*
 * Shows java.util.logging records in a Swing text component by appending each one as blue text to
 * the component's document and trimming the oldest lines to a limit. publish reads the output
 * component, the line limit and the ignored-logger switch under one reentrant lock. It then hands
 * text to static writeMessage helpers that insert on the event dispatch thread, followed by
 * limitOutputLines. A record that the level or filter rejects can instead produce one gray "ignore
 * logger" line per logger name, and changing the filter or level clears that memory. Message text
 * comes from the first matching special builder, or else from the raw record message.
 */
package xyz.belretra.logs.swing;

import java.awt.Color;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import xyz.belretra.collection.Func0;
import xyz.belretra.collection.Func1;
import xyz.belretra.collection.Pair;
import xyz.belretra.logs.LogFilterBuilder;
import xyz.belretra.text.EndLine;
import xyz.belretra.text.Text;

/**
 * Nothing is shown until setOutput supplies a component, and with maxLines at zero or less old
 * lines are never trimmed.
 */
public class TextComponentWriter extends Handler {
  /**
   * Each of these helpers logs to this class's own logger at the level it is named for;
   * logException logs at SEVERE with no message.
   */
  private static void logFine(String message, Object... args) {
    Logger.getLogger(TextComponentWriter.class.getName()).log(Level.FINE, message, args);
  }

  private static void logFiner(String message, Object... args) {
    Logger.getLogger(TextComponentWriter.class.getName()).log(Level.FINER, message, args);
  }

  private static void logFinest(String message, Object... args) {
    Logger.getLogger(TextComponentWriter.class.getName()).log(Level.FINEST, message, args);
  }

  private static void logInfo(String message, Object... args) {
    Logger.getLogger(TextComponentWriter.class.getName()).log(Level.INFO, message, args);
  }

  private static void logWarning(String message, Object... args) {
    Logger.getLogger(TextComponentWriter.class.getName()).log(Level.WARNING, message, args);
  }

  private static void logSevere(String message, Object... args) {
    Logger.getLogger(TextComponentWriter.class.getName()).log(Level.SEVERE, message, args);
  }

  private static void logException(Throwable ex) {
    Logger.getLogger(TextComponentWriter.class.getName()).log(Level.SEVERE, null, ex);
  }

  /**
   * Guards output, maxLines, logIgnoredLoggers and ignoreLogger. It is reentrant, so publish can
   * call the locking getters while it already holds the lock.
   */
  private Lock lock;

  public TextComponentWriter() {
    lock = new ReentrantLock();
  }

  private JTextComponent output = null;

  public JTextComponent getOutput() {
    try {
      if( lock!=null )lock.lock();
      return output;
    } finally {
      if( lock!=null )lock.unlock();
    }
  }

  public void setOutput(JTextComponent output) {
    try {
      if( lock!=null )lock.lock();
      this.output = output;
    } finally {
      if( lock!=null )lock.unlock();
    }
  }

  /**
   * Number of lines kept in the document; zero or less turns trimming off, as limitOutputLines
   * shows.
   */
  private int maxLines = 1000;

  public int getMaxLines() {
    try {
      if( lock!=null )lock.lock();
      return maxLines;
    } finally {
      if( lock!=null )lock.unlock();
    }
  }

  public void setMaxLines(int maxLines) {
    try {
      if( lock!=null )lock.lock();
      this.maxLines = maxLines;
    } finally {
      if( lock!=null )lock.unlock();
    }
  }

  /**
   * When true, a record rejected by level or filter makes its logger name appear once as a gray
   * line.
   */
  private boolean logIgnoredLoggers = true;

  public boolean isLogIgnoredLoggers() {
    try {
      if( lock!=null )lock.lock();
      return logIgnoredLoggers;
    } finally {
      if( lock!=null )lock.unlock();
    }
  }

  public void setLogIgnoredLoggers(boolean logIgnoredLoggers) {
    try {
      if( lock!=null )lock.lock();
      this.logIgnoredLoggers = logIgnoredLoggers;
    } finally {
      if( lock!=null )lock.unlock();
    }
  }

  /**
   * Built on first use. It is volatile, so a thread that sees the reference also sees the filled
   * map. Two threads may both build it and the last one stored wins, but both copies hold the same
   * entries.
   */
  private volatile Map<Filter,Func1<String,LogRecord>> messageBuilders = null;
  private Map<Filter,Func1<String,LogRecord>> getMessageBuilders(){
    if( messageBuilders!=null )return messageBuilders;
    // Insertion order is kept, so the first filter that accepts a record picks its builder. The
    // map is filled before it is stored, so another publishing thread never sees it half built.
    Map<Filter,Func1<String,LogRecord>> messageBuilders = new LinkedHashMap<Filter, Func1<String, LogRecord>>();

    LogFilterBuilder bl = new LogFilterBuilder();

    // Records whose logger name and message both match these masks are split into their brace
    // groups instead of being shown whole.
    messageBuilders.put(
      bl.and(
        bl.logger().mask("sun.net.www.protocol.http.HttpURLConnection*"),
        bl.message().mask("sun.net.www.MessageHeader*pairs*")
      ).build(),
      new Func1<String, LogRecord>() {
        // Each {...} group becomes one line. For "x {a: 1}{b: 2}" the result is "a: 1", a line
        // end, then "b: 2" and a line end, as on the default path.
        final Pattern ptrn = Pattern.compile("\\{([^\\}]*)\\}");
        @Override
        public String apply(LogRecord rec) {
          StringBuilder sb = new StringBuilder();
          String message = rec.getMessage();
          Matcher m = ptrn.matcher(message);
          while( m.find() ){
            if( sb.length()>0 )sb.append(EndLine.Default.get());
            sb.append( m.group(1) );
          }
          sb.append(EndLine.Default.get());
          return sb.toString();
        }
      }
    );

    this.messageBuilders = messageBuilders;
    return messageBuilders;
  }

  /**
   * Returns the text of the first builder whose filter accepts the record. Otherwise it returns
   * the raw message, unformatted and with parameters not filled in, plus a line end, so a null
   * message yields just a line end.
   */
  private String buildMessage(LogRecord record){
    Map<Filter,Func1<String,LogRecord>> mesBuilders = getMessageBuilders();
    for( Map.Entry<Filter,Func1<String,LogRecord>> en : mesBuilders.entrySet() ){
      Filter f = en.getKey();
      if( f.isLoggable(record) ){
        Func1<String,LogRecord> b = en.getValue();
        return b.apply(record);
      }
    }

    StringBuilder sb = new StringBuilder();

    String mess = record.getMessage();
    if( mess!=null )sb.append(mess);
    sb.append(EndLine.Default.get());
    return sb.toString();
  }

  /**
   * Logger names already announced as ignored. Guarded by lock and cleared on a filter or level
   * change, so each name is announced again under the new settings.
   */
  private Set<String> ignoreLogger = new HashSet<String>();

  /**
   * Besides storing the filter, this forgets which loggers were announced, since a new filter can
   * reject a different set.
   */
  @Override
  public synchronized void setFilter(Filter newFilter) throws SecurityException {
    super.setFilter(newFilter);
    try {
      if( lock!=null )lock.lock();
      ignoreLogger.clear();
    } finally {
      if( lock!=null )lock.unlock();
    }
  }

  /**
   * The stored formatter is not read by buildMessage, so it does not change the shown text.
   */
  @Override
  public synchronized void setFormatter(Formatter newFormatter) throws SecurityException {
    super.setFormatter(newFormatter);
  }

  /**
   * Clears the announced names for the same reason as setFilter.
   */
  @Override
  public synchronized void setLevel(Level newLevel) throws SecurityException {
    super.setLevel(newLevel);
    try {
      if( lock!=null )lock.lock();
      ignoreLogger.clear();
    } finally {
      if( lock!=null )lock.unlock();
    }
  }

  private SimpleAttributeSet ignoredLoggersStyle = null;
  /**
   * Created lazily without the lock, because it is only reached through the insert task, which
   * runs on the event dispatch thread.
   */
  private SimpleAttributeSet getIgnoredLoggersStyle(){
    if( ignoredLoggersStyle!=null )return ignoredLoggersStyle;
    ignoredLoggersStyle = new SimpleAttributeSet();
    ignoredLoggersStyle.addAttribute(StyleConstants.Foreground, Color.gray);
    return ignoredLoggersStyle;
  }

  private SimpleAttributeSet defaultStyle = null;
  /**
   * Blue style for accepted records, created lazily on the event thread like the gray one.
   */
  private SimpleAttributeSet getDefaultStyle(){
    if( defaultStyle!=null )return defaultStyle;
    defaultStyle = new SimpleAttributeSet();
    defaultStyle.addAttribute(StyleConstants.Foreground, Color.blue);
    return defaultStyle;
  }

  @Override
  public void publish(LogRecord record) {
    if( record==null )return;

    // Settings are copied under the lock, and the lock is released before any Swing call, so no
    // document work happens while it is held.
    JTextComponent out = null;
    int maxlines=0;
    boolean logIgn = false;
    try {
      if( lock!=null )lock.lock();

      out = getOutput();
      maxlines=getMaxLines();
      logIgn = isLogIgnoredLoggers();
    } finally {
      if( lock!=null )lock.unlock();
    }

    // Without a component the record is dropped, and so is any ignore notice for it.
    if( out == null )return;
    // Handler.isLoggable checks the handler's level, then the filter.
    if( !isLoggable(record) ){
      if( logIgn ){
        String ln = record.getLoggerName();
        // Checking and adding under one lock means only one thread announces a new name. A null
        // logger name is stored too and shown as "ignore logger null".
        boolean isnew=false;
        try{
          if( lock!=null )lock.lock();

          if( !ignoreLogger.contains(ln) ){
            ignoreLogger.add(ln);
            isnew = true;
          }
        }finally {
          if( lock!=null )lock.unlock();
        }
        if( isnew ){
          writeMessage(out,
            "ignore logger "+ln+EndLine.Default.get(),
            new Func0<AttributeSet>() {
              @Override
              public AttributeSet apply() {
                return getIgnoredLoggersStyle();
              }
            }
          );
        }
      }
      return;
    }

    // Off the event thread, the insert and the trim are both queued with invokeLater, so the trim
    // runs after this insert.
    String newLine = buildMessage(record);

    writeMessage(out,
      newLine,
      new Func0<AttributeSet>() {
        @Override
        public AttributeSet apply() {
          return getDefaultStyle();
        }
      }
    );

    limitOutputLines(maxlines, out);
  }

  /**
   * Inserts a sequence of text pieces at the document end, each with its own attributes, and the
   * pieces are produced by lazyMessage inside the insert task. The end offset is read once and
   * advanced by each piece's length, so the pieces stay in order. Null or empty text is skipped,
   * and a BadLocationException is logged and stops the remaining pieces.
   */
  protected static void writeMessage( final JTextComponent out, final Func0<Iterable<Pair<String,AttributeSet>>> lazyMessage ){
    Runnable rIns = new Runnable() {
      @Override
      public void run() {
        Document doc = out.getDocument();
        int docLen = doc.getLength();
        try {
          int off = 0;
          Iterable<Pair<String,AttributeSet>> message = lazyMessage.apply();
          for( Pair<String,AttributeSet> m : message ){
            String txt = m.A();
            AttributeSet attr = m.B();
            if( txt == null)continue;
            if( txt.length()<1 )continue;

            doc.insertString(docLen+off,txt,attr);
            off += txt.length();
          }
        } catch( BadLocationException ex ) {
          Logger.getLogger(TextComponentWriter.class.getName()).log(Level.SEVERE, null, ex);
        }
      }
    };

    // Off the event dispatch thread the caller blocks until the insert finishes. If the wait is
    // interrupted or the task throws, the error is logged and the text may not have been added;
    // an interrupt is set again on the calling thread.
    if( SwingUtilities.isEventDispatchThread() ){
      rIns.run();
    }else{
      try {
        SwingUtilities.invokeAndWait(rIns);
      } catch( InterruptedException ex ) {
        Thread.currentThread().interrupt();
        Logger.getLogger(TextComponentWriter.class.getName()).log(Level.SEVERE, null, ex);
      } catch( InvocationTargetException ex ) {
        Logger.getLogger(TextComponentWriter.class.getName()).log(Level.SEVERE, null, ex);
      }
    }
  }

  /**
   * Works like the lazy variant, except that the pieces are built by the caller and only iterated
   * on the event thread.
   */
  protected static void writeMessage( final JTextComponent out, final Iterable<Pair<String,AttributeSet>> message){
    Runnable rIns = new Runnable() {
      @Override
      public void run() {
        Document doc = out.getDocument();
        int docLen = doc.getLength();
        try {
          int off = 0;
          for( Pair<String,AttributeSet> m : message ){
            String txt = m.A();
            AttributeSet attr = m.B();
            if( txt == null)continue;
            if( txt.length()<1 )continue;

            doc.insertString(docLen+off,txt,attr);
            off += txt.length();
          }
        } catch( BadLocationException ex ) {
          Logger.getLogger(TextComponentWriter.class.getName()).log(Level.SEVERE, null, ex);
        }
      }
    };

    if( SwingUtilities.isEventDispatchThread() ){
      rIns.run();
    }else{
      try {
        SwingUtilities.invokeAndWait(rIns);
      } catch( InterruptedException ex ) {
        Thread.currentThread().interrupt();
        Logger.getLogger(TextComponentWriter.class.getName()).log(Level.SEVERE, null, ex);
      } catch( InvocationTargetException ex ) {
        Logger.getLogger(TextComponentWriter.class.getName()).log(Level.SEVERE, null, ex);
      }
    }
  }

  /**
   * Appends one string with the given attributes at the document end; the lazy-style and plain
   * variants both end up here.
   */
  protected static void writeMessage( final JTextComponent out, final String message, final AttributeSet textAttributes ){
    Runnable rIns = new Runnable() {
      @Override
      public void run() {
        Document doc = out.getDocument();
        int docLen = doc.getLength();
        try {
          doc.insertString(docLen, message, textAttributes);
        } catch( BadLocationException ex ) {
          Logger.getLogger(TextComponentWriter.class.getName()).log(Level.SEVERE, null, ex);
        }
      }
    };

    // Blocks off the event thread in the same way as the piece variants.
    if( SwingUtilities.isEventDispatchThread() ){
      rIns.run();
    }else{
      try {
        SwingUtilities.invokeAndWait(rIns);
      } catch( InterruptedException ex ) {
        Thread.currentThread().interrupt();
        Logger.getLogger(TextComponentWriter.class.getName()).log(Level.SEVERE, null, ex);
      } catch( InvocationTargetException ex ) {
        Logger.getLogger(TextComponentWriter.class.getName()).log(Level.SEVERE, null, ex);
      }
    }
  }

  /**
   * The style is resolved inside the task, so lazy style getters run on the event thread, and a
   * null supplier passes null attributes.
   */
  protected static void writeMessage( final JTextComponent out, final String message, final Func0<AttributeSet> lazyTextAttributes ){
    Runnable rIns = new Runnable() {
      @Override
      public void run() {
        writeMessage(out,message,lazyTextAttributes == null ? null : lazyTextAttributes.apply());
      }
    };

    // Off the event thread the insert is queued, not awaited: the toolkit thread logs while it
    // holds the AWT lock, which the event thread may be waiting for.
    if( SwingUtilities.isEventDispatchThread() ){
      rIns.run();
    }else{
      SwingUtilities.invokeLater(rIns);
    }
  }

  /**
   * Waits for the task off the event thread. Inside the task the nested calls already run on the
   * event thread, so the insert is done when this returns rather than queued.
   */
  protected static void writeMessage( final JTextComponent out, final String message ){
    Runnable rIns = new Runnable() {
      @Override
      public void run() {
        writeMessage(out,message,(Func0<AttributeSet>)null);
      }
    };

    if( SwingUtilities.isEventDispatchThread() ){
      rIns.run();
    }else{
      try {
        SwingUtilities.invokeAndWait(rIns);
      } catch( InterruptedException ex ) {
        Thread.currentThread().interrupt();
        Logger.getLogger(TextComponentWriter.class.getName()).log(Level.SEVERE, null, ex);
      } catch( InvocationTargetException ex ) {
        Logger.getLogger(TextComponentWriter.class.getName()).log(Level.SEVERE, null, ex);
      }
    }
  }

  /**
   * Removes whole lines from the start of the document so that at most maxlines remain; zero or
   * less does nothing.
   */
  protected static void limitOutputLines( final int maxlines, final JTextComponent out ){
    if( maxlines>0 ){
      Runnable rRemOld = new Runnable() {
        @Override
        public void run() {
          try {
            // Each range runs from off to the offset Text.nextNewLine reports, and that offset
            // starts the next range. Any text after the last reported offset becomes a final
            // range, so a trailing partial line counts as a line.
            List<int[]> linesRange = new ArrayList<int[]>();
            Document doc = out.getDocument();
            int docLen = doc.getLength();
            String text = doc.getText(0, docLen);

            int off = 0;
            while( true ){
              Pair<Integer, String> pn = Text.nextNewLine(text, off);
              if( pn == null ){
                if( off < docLen ){
                  linesRange.add(new int[]{off, docLen});
                }
                break;
              } else {
                linesRange.add(new int[]{off, pn.A()});
              }

              off = pn.A();
            }

            if( linesRange.size()>maxlines ){
              // With 5 line ranges and maxlines 3, toLine is 2, and the text from offset 0 up to
              // the end of range 1 is removed in one call.
              int toLine = linesRange.size()-maxlines;
              int[] lineRange = linesRange.get(toLine-1);
              int endLine = lineRange[1];
              // Removing from offset 0 in one edit drops all the surplus lines at once and keeps
              // the newest text intact.
              doc.remove(0,endLine);
            }
          } catch( BadLocationException ex ) {
            Logger.getLogger(TextComponentWriter.class.getName()).log(Level.SEVERE, null, ex);
          }
        }
      };

      // Queued after the inserts for the same reason as in writeMessage.
      if( SwingUtilities.isEventDispatchThread() ){
        rRemOld.run();
      }else{
        SwingUtilities.invokeLater(rRemOld);
      }
    }
  }

  /**
   * Nothing is buffered here: each record is inserted, or queued for insertion, inside publish.
   */
  @Override
  public void flush() {
  }

  /**
   * The component stays attached, so records published later still write to it.
   */
  @Override
  public void close() throws SecurityException {
  }
}
