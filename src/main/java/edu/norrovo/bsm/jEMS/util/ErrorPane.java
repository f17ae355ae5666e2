/*
 * Shows error messages in one shared internal frame on the application's MDI desktop. A static
 * initializer builds the shared text area first and then the single instance. sendMessage appends
 * each message to that text area, logs the old and new text at debug level, re-packs the frame and
 * adds it to the desktop. Closing the frame disposes it, which empties the text, so the next
 * message starts a fresh log in the same frame.
 */
package edu.norrovo.bsm.jEMS.util;

import edu.norrovo.bsm.common.gui.MDIDesktopPane;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.JemsMDI;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JInternalFrame;
import javax.swing.JTextArea;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ErrorPane extends JInternalFrame {

    private static final Logger log = Logger.getLogger(ErrorPane.class.getName());
    private static JTextArea text;
    private static ErrorPane instance;
    private static final long serialVersionUID = 1L;

    static {
        // The logger's level comes from the user's logging-level setting.
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
        text = new JTextArea();

        // The text area must exist before this line because the constructor's initializeComponents
        // styles it and adds it to the frame; swapping the two lines would fail on a null text
        // area.
        instance = new ErrorPane();
    }

    public static synchronized void sendMessage(String message) {
        MDIDesktopPane desktop = JemsMDI.instance().getDesktopPane();

        int width = desktop.getWidth();
        int height = desktop.getHeight();
        getInstance();
        log.debug(text.getText());
        log.debug(message);
        text.setText(text.getText() + "\n" + message + "\n");
        // Removing before adding keeps the text area in the frame only once, and pack then sizes
        // the frame to the longer text.
        instance.remove(text);
        instance.add(text);
        instance.pack();
        instance.setVisible(true);
        desktop.add(instance);
        // The desktop only grows: each side becomes the larger of its current size and the packed
        // frame's size. For example, a desktop of 800x600 and a frame of 300x700 give 800x700.
        if (height < instance.getHeight()) {
            height = instance.getHeight();
        }
        if (width < instance.getWidth()) {
            width = instance.getWidth();
        }
        desktop.setSize(width, height);
    }

    /**
     * This is the default constructor
     */
    private ErrorPane() {
        initializeComponents();
    }

    public static synchronized ErrorPane getInstance() {
        if (instance == null) {
            instance = new ErrorPane();
        }
        return instance;
    }

    /**
     * This method initializes this
     */
    private void initializeComponents() {
        text.setBackground(Color.white);
        text.setEditable(false);
        text.setSize(this.getWidth(), 100);
        this.setTitle("Error Messages");
        this.add(text, BorderLayout.CENTER);
        this.setIconifiable(true);
        this.setMaximizable(true);
        this.setResizable(true);
        this.setClosable(true);
        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    }

    @Override
    public void dispose() {
        // The text area is static and outlives the disposed frame, so clearing it here keeps old
        // messages from reappearing when sendMessage shows the frame again.
        text.setText("");
        super.dispose();
    }


}
