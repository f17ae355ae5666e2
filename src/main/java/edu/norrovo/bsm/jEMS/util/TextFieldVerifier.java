/*
 * Checks the text of a Swing text field as an integer or a float, optionally within an inclusive
 * range, for use as an InputVerifier. verify trims the text and parses it by the type code given
 * to the constructor, showing an error dialog when parsing fails. The range is applied only to a
 * value that parsed. Components that are not JTextField always pass.
 */
package edu.norrovo.bsm.jEMS.util;

import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.JemsMDI;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TextFieldVerifier extends InputVerifier {

    private static final Logger log = Logger.getLogger(TextFieldVerifier.class.getName());
    String label;
    /**
     * Set true only by the four-argument constructor; when false, lowLimit and hiLimit are
     * ignored.
     */
    boolean checkRange;
    float lowLimit;
    float hiLimit;
    /**
     * Holds INTEGER or FLOAT; with any other value verify returns false for every text field,
     * because the default branch leaves result false.
     */
    short type;

    public static final short INTEGER = 10;
    public static final short FLOAT = 20;

    static {
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }

    public TextFieldVerifier(String label, short type) {
        this.label = label;
        this.type = type;
        checkRange = false;
    }

    public TextFieldVerifier(String label, short type, float lowLimit, float hiLimit) {
        this.label = label;
        this.type = type;
        checkRange = true;
        this.lowLimit = lowLimit;
        this.hiLimit = hiLimit;
    }

    @Override
    public boolean verify(JComponent input) {
        boolean result = false;

        // Non-text components are accepted, so the verifier never blocks focus on them.
        if (!(input instanceof JTextField)) {
            return true;
        }

        JTextField txt = (JTextField) input;
        // Leading and trailing blanks are trimmed, so " 42 " parses as 42.
        String str = txt.getText().trim();
        int tempInt = 0;
        float tempFloat = 0.0f;

        switch (type) {

        case INTEGER:
            try {
                tempInt = Integer.parseInt(str);
                result = true;
            } catch (NumberFormatException e) {
                log.error("NumberFormatException caught", e.getCause());
                JOptionPane.showMessageDialog(JemsMDI.instance(), "Please enter a valid input for " + label,
                        ". Expecting an Integer value", JOptionPane.ERROR_MESSAGE);
                result = false;
            }

            // The range is inclusive at both ends and compared as float: with limits 1 and 10,
            // "10" passes, while "11" fails with no dialog shown.
            if (checkRange && result) {
                if (tempInt > hiLimit || tempInt < lowLimit) {
                    result = false;
                } else {
                    result = true;
                }
            }
            break;

        case FLOAT:
            try {
                tempFloat = Float.parseFloat(str);
                result = true;
            } catch (NumberFormatException e) {
                log.error("NumberFormatException caught", e.getCause());
                JOptionPane.showMessageDialog(JemsMDI.instance(), "Please enter a valid input for " + label,
                        ". Expecting a Float value", JOptionPane.ERROR_MESSAGE);
                result = false;
            }

            // The same inclusive test applies to floats: with limits 0.5 and 2.5, "2.5" passes and
            // "2.51" fails.
            if (checkRange && result) {
                if (tempFloat <= hiLimit && tempFloat >= lowLimit) {
                    result = true;
                } else {
                    result = false;
                }
            }
            break;

        default:
            break;
        }

        return result;
    }

}
