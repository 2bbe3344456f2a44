/*
 * Shows the java.util.logging records of the running process in a Swing text pane, with a spinner
 * for the line limit and a text field for a filter expression. The constructor connects a
 * TextComponentWriter to the pane and installs a filter built from the field's text. Losing focus
 * on the field reparses the text through FilterParser and LogAstFilterBuilder and replaces the
 * handler's filter. start attaches the handler to the root logger and starts a timer that keeps
 * the view scrolled to the end; stop undoes both, and dispose calls stop.
 */
package xyz.belretra.logs.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.logging.Filter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JScrollBar;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import xyz.belretra.logs.FilterParser;
import xyz.belretra.logs.ast.AstNode;
import xyz.belretra.logs.ast.LogAstFilterBuilder;

public class LogFrame extends javax.swing.JFrame
{
    private static void logFine(String message, Object... args){
        java.util.logging.Logger.getLogger( LogFrame.class.getName() ).log(java.util.logging.Level.FINE, message, args);
    }
    private static void logFiner(String message, Object... args){
        java.util.logging.Logger.getLogger( LogFrame.class.getName() ).log(java.util.logging.Level.FINER, message, args);
    }
    private static void logFinest(String message, Object... args){
        java.util.logging.Logger.getLogger( LogFrame.class.getName() ).log(java.util.logging.Level.FINEST, message, args);
    }
    private static void logInfo(String message, Object... args){
        java.util.logging.Logger.getLogger( LogFrame.class.getName() ).log(java.util.logging.Level.INFO, message, args);
    }
    private static void logWarning(String message, Object... args){
        java.util.logging.Logger.getLogger( LogFrame.class.getName() ).log(java.util.logging.Level.WARNING, message, args);
    }
    private static void logSevere(String message, Object... args){
        java.util.logging.Logger.getLogger( LogFrame.class.getName() ).log(java.util.logging.Level.SEVERE, message, args);
    }
    private static void logException(Throwable ex){
        java.util.logging.Logger.getLogger( LogFrame.class.getName() ).log(java.util.logging.Level.SEVERE, null, ex);
    }
    
    protected final TextComponentWriter textComponentHandler;
    protected final Timer autoScrollTimer;
    
    public LogFrame(){
        initComponents();
        
        textComponentHandler = new TextComponentWriter();
        textComponentHandler.setOutput(logTextPane);
        // The handler accepts every level, so which records appear is decided by the filter alone.
        textComponentHandler.setLevel(Level.ALL);
        
        // The spinner starts at the handler's current limit, so the first change event reflects a
        // real edit.
        maxLinesSpinner.setValue( textComponentHandler.getMaxLines() );
        // The timer is created here but does not run until start; as a Swing timer it fires on the
        // event dispatch thread every 500 ms, where touching the scroll bar is allowed.
        autoScrollTimer = new Timer(500, new ActionListener() { @Override public void actionPerformed(ActionEvent e) {
            scrollToEnd();
        }});
        
        maxLinesSpinner.addChangeListener(new ChangeListener() { @Override public void stateChanged(ChangeEvent e) {
            Object o = maxLinesSpinner.getValue();
            // Only numeric spinner values are applied; a fractional value is truncated by
            // intValue.
            if( o instanceof Number ){
                textComponentHandler.setMaxLines(((Number)o).intValue());
            }
        }});        
        
        filterTextField.addFocusListener( new FocusAdapter() { @Override public void focusLost(FocusEvent e) {
            checkChangedFilterValue();
        }});
        // This replaces the placeholder text set in initComponents. Field initializers run before
        // the constructor body, so filterValue already holds its default here.
        filterTextField.setText(filterValue);
        
        // The filter is installed before start, so records are filtered from the moment the
        // handler is first attached.
        getHandler().setFilter( getFilter() );
    }
    
    /**
     * Default filter expression; it is parsed the first time getFilter runs, in the constructor.
     */
    private String filterValue = "name mask \"sun.net.www.protocol.http.HttpURLConnection*\"";
    
    private Filter filter = null;
    /**
     * Built lazily and cached. checkChangedFilterValue replaces it with the filter built from the
     * new text.
     */
    private Filter getFilter(){
        if( filter!=null )return filter;
        filter = buildFilter(filterValue);
        return filter;
    }
    
    private void checkChangedFilterValue(){
        String fv = filterTextField.getText();
        // Unchanged text keeps the cached Filter, so losing focus without an edit does no parsing.
        // Text that does not parse throws before anything is stored, so the old filter stays and
        // the next focus loss parses the text again.
        if( !fv.equals(filterValue) ){
            filter = buildFilter(fv);
            filterValue = fv;
            // getFilter returns the filter just assigned, because the cache is no longer null.
            getHandler().setFilter( getFilter() );
        }
    }
    
    public void scrollToEnd(){
        JScrollBar sb = logScrollPane.getVerticalScrollBar();
        int v = sb.getValue();
        int maxv = sb.getMaximum();
        // The scroll bar model keeps value plus extent within the maximum, so setting the maximum
        // moves the view to the last line.
        if( v < maxv ){
            sb.setValue(maxv);
        }
    }
    
    private Handler getHandler(){
        return textComponentHandler;
    }
    
    /**
     * The empty name selects the root logger, so the handler sees records from every logger that
     * passes records on to its parents.
     */
    private String getLoggerName(){ return ""; }
    
    private Logger logger = null;
    private Logger getLogger(){
        if( logger!=null )return logger;
        logger = Logger.getLogger(getLoggerName());
        // Setting the root logger to ALL lets every logger that inherits its level produce records
        // at any level, for the whole process.
        logger.setLevel(Level.ALL);
        return logger;
    }
    
    private boolean attached = false;
    
    public void start(){
        // Without this guard a second start would add the handler again, and each record would be
        // written twice.
        if( attached )return;
        getLogger().addHandler( getHandler() );
        autoScrollTimer.start();
        attached = true;
    }
    
    public void stop(){
        // Removing an absent handler is skipped, so stop before start, or stop twice, does
        // nothing.
        if( !attached )return;
        getLogger().removeHandler( getHandler() );
        autoScrollTimer.stop();
        attached = false;
    }
    
    public boolean isRunning(){ return attached; }
    
    /**
     * Closing the window disposes it, so the handler and the timer are released here too.
     */
    @Override
    public void dispose(){
        stop();
        super.dispose();
    }
    
    /**
     * Opens the window and starts showing the records of this process.
     */
    public static void main(String[] args){
        // The window is built and shown on the event dispatch thread, as Swing requires.
        java.awt.EventQueue.invokeLater(new Runnable() { @Override public void run() {
            LogFrame frame = new LogFrame();
            frame.setVisible(true);
            frame.start();
        }});
    }
    
    public static Filter buildFilter( String filterString ){
        // Null input gives a null Filter, which a Handler takes to mean no filtering.
        if( filterString==null )return null;
        FilterParser parser = new FilterParser();
        // The text is parsed into an expression tree, which the builder then turns into a Filter.
        AstNode node = parser.parse(filterString);
        LogAstFilterBuilder lafb = new LogAstFilterBuilder();
        return lafb.build(node);
    }
    
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jCheckBoxMenuItem1 = new javax.swing.JCheckBoxMenuItem();
        logScrollPane = new javax.swing.JScrollPane();
        logTextPane = new javax.swing.JTextPane();
        jPanel1 = new javax.swing.JPanel();
        maxLinesSpinner = new javax.swing.JSpinner();
        filterTextField = new javax.swing.JTextField();
        stopButton = new javax.swing.JButton();
        startButton = new javax.swing.JButton();

        jCheckBoxMenuItem1.setSelected(true);
        jCheckBoxMenuItem1.setText("jCheckBoxMenuItem1");

        // Dispose on close makes closing the window go through the dispose override, which
        // detaches the handler and stops the timer.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Log frame");

        logScrollPane.setViewportView(logTextPane);

        getContentPane().add(logScrollPane, java.awt.BorderLayout.CENTER);

        // All controls share one row; only the filter field stretches, because it alone has
        // weightx and fill set.
        jPanel1.setLayout(new java.awt.GridBagLayout());

        maxLinesSpinner.setPreferredSize(new java.awt.Dimension(80, 24));
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        jPanel1.add(maxLinesSpinner, gridBagConstraints);

        // Placeholder only; the constructor replaces it with filterValue right after
        // initComponents.
        filterTextField.setText("sun.net.www.MessageHeader*");
        filterTextField.setPreferredSize(new java.awt.Dimension(150, 24));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(filterTextField, gridBagConstraints);

        stopButton.setText("stop");
        stopButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stopButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 9;
        gridBagConstraints.gridy = 1;
        jPanel1.add(stopButton, gridBagConstraints);

        startButton.setText("start");
        startButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                startButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 1;
        jPanel1.add(startButton, gridBagConstraints);

        getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);

        pack();
    }

    private void stopButtonActionPerformed(java.awt.event.ActionEvent evt) {
        stop();
    }

    private void startButtonActionPerformed(java.awt.event.ActionEvent evt) {
       start();
    }

    private javax.swing.JTextField filterTextField;
    private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItem1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane logScrollPane;
    private javax.swing.JTextPane logTextPane;
    private javax.swing.JSpinner maxLinesSpinner;
    private javax.swing.JButton startButton;
    private javax.swing.JButton stopButton;

}
