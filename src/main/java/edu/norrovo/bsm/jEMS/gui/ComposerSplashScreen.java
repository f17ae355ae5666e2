/*
 * Shows, as soon as it is constructed, an undecorated startup window owned by the main MDI frame,
 * holding an image above a wait message and raised above other windows; close() hides and releases
 * it.
 */
package edu.norrovo.bsm.jEMS.gui;

import edu.norrovo.bsm.common.util.UserSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ComposerSplashScreen extends JWindow  {

  private static final long serialVersionUID = 7L;
  private static final Logger log = Logger.getLogger(ComposerSplashScreen.class.getName());

  static {
    // The logging level comes from the user settings; log4j maps a level name it does not
    // recognise to DEBUG.
    log.setLevel(Level.toLevel(UserSettings.instance().
                               getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
  }

  public ComposerSplashScreen() {
    super(JemsMDI.instance());
    log.info("Calling ComposerSplashScreen");

    int x, y;
    int width  = 200;
    int height = 100;

    JPanel content = (JPanel)this.getContentPane();
    content.setBackground(Color.white);

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Centres a 200 by 100 box: on a 1920 by 1080 screen, x = (1920 - 200) / 2 = 860 and y = (1080
    // - 100) / 2 = 490.
    x = (screenSize.width  - width)/2;
    y = (screenSize.height - height)/2;

    setBounds(x, y, width, height);
    JLabel label = new JLabel();
    label.setIcon(new ImageIcon(getClass().getResource("/edu/norrovo/bsm/jEMS/images/splash.gif")));
    JLabel copyrt = new JLabel("Starting EMCS Graphics Composer - Please Wait");

    content.add(label, BorderLayout.NORTH);
    content.add(copyrt, BorderLayout.CENTER); 
    // pack() then resizes the window to its labels' preferred size, keeping the top-left corner
    // computed for 200 by 100.
    pack();
    setVisible(true);
    toFront();
  }


  public void close() {
    log.info("Calling close");
    this.setVisible(false);
    this.dispose();
  }
}
