/*
 * Shows log records and plain messages in a read-only text area inside a panel, with a popup menu
 * to clear the text or close the console. A single Handler is attached to each logger named
 * through addLogger. Each record it publishes is formatted, given a trailing newline and appended;
 * records above FINE also ask the application to show the console. Showing and closing both send
 * the same application action command: popup sends it only while the dockable is hidden, and off
 * always sends it.
 */
package ilog.views.composer.util;

import ilog.views.appframe.IlvApplication;
import ilog.views.composer.Composer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.Position;

/**
 * A panel which displays messages (info, warnings and errors) as first appears
 * in the Composer to the user.
 */
public class IlvMessageConsole
    extends JPanel
{
    private static final long serialVersionUID = 100L;

    /**
     * Used both as the dockable's name in the docking area and as the action command that shows or
     * closes the console.
     */
    public static final String SETTINGS_NAME = "MessageConsole";
    public static final String SETTINGS_POPUP_CMD = SETTINGS_NAME;
    
    private JTextArea _text;
    /**
     * Swing keeps this position at the document's end as text grows, so its offset minus one is
     * always the current text length.
     */
    private Position _end;
    private Handler _handler;
    
    private IlvApplication _application;

    /**
     * Constructs an IlvMessageConsole object for this application.
     * @param application The current application context.
     */
    public IlvMessageConsole(IlvApplication application)
    {
        _application = application;
        IlvMessageConsole.MessageConsoleHandler handler = new MessageConsoleHandler();
        _handler = handler;
        // Formatter.formatMessage only localizes and fills in the record's message parameters, so
        // level, logger name and stack trace are not printed.
        _handler.setFormatter(new Formatter() {
            public String format(LogRecord record) {
                return formatMessage(record);
            }
        });
        
        setLayout(new BorderLayout());
        _text = new JTextArea();
        _text.setEditable(false);
        _end = _text.getDocument().getEndPosition();
        
        JScrollPane _scroller = new JScrollPane() {
            private static final long serialVersionUID = 100L;

            @Override
            public Dimension getPreferredSize() {
                // Fixed at 250 by 100 whatever the text holds; the layout may still stretch the
                // scroller.
                return new Dimension(250, 100);
            }           
        };
        _scroller.getViewport().add(_text);
        add(_scroller, BorderLayout.CENTER);
        
        JPopupMenu menu = new JPopupMenu();
        JMenuItem item;
        menu.add(item = new JMenuItem(application.getString("console.clear")));
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                _text.setText("");
            }
        });
        menu.add(item = new JMenuItem(application.getString("console.close")));
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                off();
            }
        });
        // The popup trigger is tested on both press and release because platforms differ on which
        // mouse event carries it.
        _text.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger())
                    menu.show(_text, e.getX(), e.getY());
            }
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger())
                    menu.show(_text, e.getX(), e.getY());
            }
        });
    }
    
    /**
     * Records logged to child loggers also reach this handler through the parent; adding the same
     * name twice registers the handler twice, so each record then appears twice.
     */
    public void addLogger(String pack) {
        Logger l = Logger.getLogger(pack);
        l.addHandler(_handler);
    }
    
    private void popup() {
        // Requires the application to be a Composer.Application, otherwise the cast throws
        // ClassCastException.
        if (!((Composer.Application)_application).getDockingArea().isDockableVisible(SETTINGS_NAME))
            _application.sendActionEvent(SETTINGS_POPUP_CMD);
    }
    
    private void off() {
        _application.sendActionEvent(SETTINGS_POPUP_CMD);
    }
    
    private void addLogMessage(String msg, boolean focus) {
        addMessage(msg + "\n", focus);
    }
    
    /**
     * Once the text holds more than 1000 lines, all of it is dropped before appending, so a
     * 1001-line console shows only the new message.
     */
    public synchronized final void addMessage(String msg, boolean focus) {
        if (_text.getLineCount() > 1000)
            _text.setText("");
        _text.append(msg);
        // Moving the caret to the end makes the scroll pane follow the newest text.
        _text.setCaretPosition(_end.getOffset() - 1);
        if (focus)
            popup();
    }

    // Custom handler (can be used when console not visible).
    private class MessageConsoleHandler
        extends Handler {

        /**
         * Publishes the specified record to the console.
         * 
         * @param rec
         *            The record to publish
         */
        public void publish(LogRecord rec) {
            String msg = getFormatter().format(rec);
            int intValue = rec.getLevel().intValue();
            // Only levels above FINE (500), that is CONFIG, INFO, WARNING and SEVERE, bring the
            // console up; FINE and lower are appended silently.
            addLogMessage(msg, intValue > Level.FINE.intValue());
        }

        /**
         * Returns an empty string for a null throwable, otherwise the full printed stack trace
         * collected through a PrintWriter over a StringWriter.
         */
        private String getThrownBacktrace(Throwable thrown) {
            if (thrown == null)
                return "";
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            thrown.printStackTrace(pw);
            pw.close();
            return sw.getBuffer().toString();
        }
        
        /**
         * Does nothing: messages are written directly to the console.
         */
        public void flush() {
        }

        /**
         * Does nothing.
         */
        public void close() {
        }
    }
}
