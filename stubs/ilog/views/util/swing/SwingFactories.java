/*
 * Stand-in of the graphics library class ilog.views.util.swing.SwingFactories, written from the
 * project's callers (ilog/views/composer, whose own SwingFactories extends it). Makers of
 * common Swing components: combo box models of looks and feels, locales, fonts and colors,
 * number documents, a URL field and a file chooser.
 */
package ilog.views.util.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class SwingFactories {
    /** Whether init has run. */
    protected static boolean init;
    private static final List<Locale> availableLocales = new ArrayList<>();
    private static File lastDirectory;

    protected SwingFactories() {
    }

    /** Prepares the factories. */
    protected static synchronized void init() {
        init = true;
    }

    /** Collects the locales offered by the locale combo box model. */
    protected static synchronized void initAvailableLocales() {
        availableLocales.clear();
        for (Locale l : Locale.getAvailableLocales()) {
            if (!l.getCountry().isEmpty()) {
                availableLocales.add(l);
            }
        }
    }

    public static int getBoxLayoutLineAxis() {
        return BoxLayout.LINE_AXIS;
    }

    public static int getBoxLayoutPageAxis() {
        return BoxLayout.PAGE_AXIS;
    }

    public static JTabbedPane createTabbedPane() {
        return new JTabbedPane();
    }

    /** A combo box of the basic colors. */
    public static JComboBox createColorComboBox() {
        return new JComboBox<>(new Color[] {Color.black, Color.white, Color.gray, Color.red, Color.green,
            Color.blue, Color.yellow, Color.orange});
    }

    /** The first panel of a Swing color chooser. */
    public static AbstractColorChooserPanel createColorChooserPanel() {
        return new JColorChooser().getChooserPanels()[0];
    }

    /** The names of the font families of the platform. */
    public static ComboBoxModel createFontListComboBoxModel() {
        return new DefaultComboBoxModel<>(GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getAvailableFontFamilyNames());
    }

    public static Document createDecimalNumberDocument() {
        return createDecimalNumberDocument(true, true);
    }

    /** A document that accepts only a decimal number (a sign and a fraction when allowed). */
    public static Document createDecimalNumberDocument(boolean negativeAllowed, boolean fractionAllowed) {
        String pattern = (negativeAllowed ? "-?" : "") + "\\d*" + (fractionAllowed ? "(\\.\\d*)?" : "");
        return new PlainDocument() {
            @Override
            public void insertString(int offset, String text, AttributeSet a) throws BadLocationException {
                String now = getText(0, getLength());
                if ((now.substring(0, offset) + text + now.substring(offset)).matches(pattern)) {
                    super.insertString(offset, text, a);
                }
            }
        };
    }

    public static LnFComboBoxModel createLnFComboBoxModel() {
        return new LnFComboBoxModel();
    }

    public static LocaleComboBoxModel createLocaleComboBoxModel() {
        return new LocaleComboBoxModel();
    }

    /**
     * Asks for a file (to save or to open) with a file chooser; with trackDirectory it starts
     * in the directory of the last choice. Returns null when cancelled.
     */
    public static File chooseFile(String title, boolean save, boolean trackDirectory, String extension,
                                  String description, File defaultFile, JFrame parent, String mimeType) {
        JFileChooser chooser = new JFileChooser(trackDirectory && lastDirectory != null ? lastDirectory : null);
        chooser.setDialogTitle(title);
        if (extension != null) {
            chooser.setFileFilter(new FileNameExtensionFilter(description == null ? extension : description, extension));
        }
        if (defaultFile != null) {
            chooser.setSelectedFile(defaultFile);
        }
        int answer = save ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
        if (answer != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        lastDirectory = chooser.getCurrentDirectory();
        return chooser.getSelectedFile();
    }

    /** The installed looks and feels, by name, with "System" first. */
    public static class LnFComboBoxModel extends DefaultComboBoxModel<String> {
        private final List<String> classNames = new ArrayList<>();

        public LnFComboBoxModel() {
            addElement("System");
            classNames.add(UIManager.getSystemLookAndFeelClassName());
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                addElement(info.getName());
                classNames.add(info.getClassName());
            }
        }

        /** The class name of the selected look and feel. */
        public String getSelectedLnFClassName() {
            int i = getIndexOf(getSelectedItem());
            return i < 0 ? null : classNames.get(i);
        }
    }

    /** "System" and the available locales. */
    public static class LocaleComboBoxModel extends DefaultComboBoxModel<Object> {
        public LocaleComboBoxModel() {
            addElement("System");
            synchronized (SwingFactories.class) {
                for (Locale l : availableLocales) {
                    addElement(l);
                }
            }
        }

        public Locale getSelectedLocale() {
            Object o = getSelectedItem();
            return o instanceof Locale ? (Locale) o : Locale.getDefault();
        }

        public void setSelectedLocale(Locale locale) {
            if (getIndexOf(locale) < 0) {
                addElement(locale);
            }
            setSelectedItem(locale);
        }
    }

    /** A text field holding a URL. */
    public static class URLStringChooser extends JPanel {
        private final JTextField textField;

        public URLStringChooser(String url) {
            super(new BorderLayout());
            textField = new JTextField(url);
            add(textField, BorderLayout.CENTER);
        }

        public JTextField getTextField() {
            return textField;
        }

        public String getURLString() {
            return textField.getText();
        }

        public void setURLString(String url) {
            textField.setText(url);
        }
    }
}
