package edu.norrovo.bsm.jEMS.util;

import edu.norrovo.bsm.common.gui.MDIDesktopPane;

import java.beans.PropertyVetoException;
import java.util.ResourceBundle;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.log4j.Logger;

/**
 * The main window's Windows menu: each time it opens it lists the frames on the desktop, the
 * selected one checked, and choosing one brings it to front (restoring it if iconified) and
 * selects it.
 */
public class WindowMenu extends JMenu {

    private static final long serialVersionUID = 1L;
    private static final Logger log = Logger.getLogger(WindowMenu.class.getName());
    private static final ResourceBundle language = ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/util/WindowMenu");

    private final MDIDesktopPane desktop;

    public WindowMenu(MDIDesktopPane desktop) {
        super(language.getString("Windows"));
        this.desktop = desktop;
        addMenuListener(new MenuListener() {
            @Override
            public void menuSelected(MenuEvent e) {
                // Rebuilt on every opening, so the list matches frames opened, closed or retitled
                // since the last time.
                buildItems();
            }

            @Override
            public void menuDeselected(MenuEvent e) {
            }

            @Override
            public void menuCanceled(MenuEvent e) {
            }
        });
    }

    /**
     * One item per frame that is showing or iconified; frames hidden on close are left out.
     */
    private void buildItems() {
        // Drops every earlier item, the "no windows" placeholder included.
        removeAll();
        for (final JInternalFrame frame : desktop.getAllFrames()) {
            // A frame that is neither visible nor iconified is not listed.
            if (!frame.isVisible() && !frame.isIcon()) {
                continue;
            }
            JCheckBoxMenuItem item = new JCheckBoxMenuItem(frame.getTitle(), frame.getFrameIcon(), frame.isSelected());
            item.addActionListener(e -> activate(frame));
            add(item);
        }
        // The disabled placeholder keeps the menu from opening empty.
        if (getMenuComponentCount() == 0) {
            JMenuItem none = new JMenuItem(language.getString("No_Windows"));
            none.setEnabled(false);
            add(none);
        }
    }

    private void activate(JInternalFrame frame) {
        log.info("Calling activate " + frame.getTitle());
        try {
            // An iconified frame is restored before it is brought to front and selected.
            if (frame.isIcon()) {
                frame.setIcon(false);
            }
            frame.moveToFront();
            frame.setSelected(true);
        } catch (PropertyVetoException e) {
            log.error("Frame refused to be restored or selected: " + frame.getTitle());
        }
    }
}
