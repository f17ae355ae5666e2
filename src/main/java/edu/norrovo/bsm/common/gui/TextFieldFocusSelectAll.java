/*
 * Focus listener that selects all text in a JTextField whenever it gains focus, so typing replaces
 * the old contents; focus events from any other kind of component are ignored.
 */
package edu.norrovo.bsm.common.gui;

import edu.norrovo.bsm.common.util.UserSettings;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 *  Used to select all text in a text box when the focus enters that box.
 */

public class TextFieldFocusSelectAll extends FocusAdapter {

  // Class variables
  static private final Logger log = Logger.getLogger(TextFieldFocusSelectAll.class.getName());
  static 
  {
    // The log level is read once from the user settings when the class loads; log4j's
    // Level.toLevel falls back to DEBUG for an unrecognised name.
    log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
  }
  
  
  public TextFieldFocusSelectAll() {
    super();
    log.info("TextFieldFocusSelectAll created");
  }

  /* (non-Javadoc)
   * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
   */
  @Override
  public void focusGained(FocusEvent evt) {
    // The instanceof check lets one listener be attached to mixed components without a
    // ClassCastException.
    if (evt.getSource() instanceof JTextField) {
      if (log.isInfoEnabled()) {
        log.info("Focus gained by: " + evt.getSource().toString());
      }
      ((JTextField)evt.getSource()).selectAll();
    }
  }

}
