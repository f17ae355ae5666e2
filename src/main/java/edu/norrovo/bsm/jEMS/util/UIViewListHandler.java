/*
 * Handles mouse presses on a string selector panel that lists saved views by name. A press with
 * exactly one name selected loads that view from the database and passes it to the display
 * component. A right click also opens a popup whose single item deletes the selected view after an
 * ownership check and a confirmation dialog, then asks the display component to refresh its list.
 * setStringSelector and setDisplayComponent must both be called before any mouse event arrives,
 * since the handlers use both without checking for null.
 */
package edu.norrovo.bsm.jEMS.util;

import com.obvovel.util.sql.SQLFormatterManager;

import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.gui.StringSelectorPanel;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.util.EmcsScrollOptionPane;
import edu.norrovo.bsm.jEMS.util.db.EmcsDBConnectionFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class UIViewListHandler implements MouseListener {

    /**
     * Menu and dialog texts come from this bundle through the keys Delete_Selected_View,
     * Sure_Delete and Confirm_Deletion.
     */
    private static final String RESOURCE_BUNDLE = "edu/norrovo/bsm/jEMS/gui/GridDisplayFrame";

    private static final ResourceBundle language = ResourceBundle.getBundle(RESOURCE_BUNDLE);

    private static final Logger log = Logger.getLogger(UIViewListHandler.class.getName());

    /**
     * Shared by getViewList and deleteView; each opens a fresh connection here and closes it
     * before returning normally.
     */
    Connection conn = null;

    JPopupMenu popupMenu = new JPopupMenu();

    StringSelectorPanel ssp = null;

    UIViewDisplayComponent displayComponent = null;

    UIView selectedUIView = null;

    JMenuItem mItemDelete = new JMenuItem(language.getString("Delete_Selected_View"));

    public static final short DELETE_ACTION = 10;

    public static final short VIEW_DETAILS_ACTION = 20;

    static {
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }

    /**
     * The delete item is wired with DELETE_ACTION and added once, so every popup this handler
     * shows offers that same single item.
     */
    public UIViewListHandler() {
        mItemDelete.addActionListener(new PopUpEventHandler(DELETE_ACTION));
        popupMenu.add(mItemDelete);
    }

    public void setStringSelector(StringSelectorPanel ssp) {
        this.ssp = ssp;
    }

    /**
     * Returns view names in the order the query yields them, or an empty vector when no view
     * matches the type and owner.
     */
    public Vector<String> getViewList(int viewType, int ownerID) throws Exception {
        conn = EmcsDBConnectionFactory.instance().getMainDBConnection();
        Vector<String> result = new Vector<String>();
        String sql = SQLFormatterManager.instance().createGetViewListQuery(viewType, ownerID);

        Statement stmt = conn.createStatement();
        ResultSet rs = stmt.executeQuery(sql);
        while (rs.next()) {
            String value = rs.getString("VIEW_NAME");
            result.add(value);
        }

        // clean up
        rs.close();
        stmt.close();
        conn.close();
        return result;
    }

    public void mouseClicked(MouseEvent e) {

    }

    public void mousePressed(MouseEvent e) {
        // The selection is read on the press, so the panel must already reflect the new selection
        // when this listener runs.
        String[] selectedStrings = ssp.getSelectedStrings();

        if (selectedStrings.length == 1) {
            UIView view = null;
            try {

                // UIView is abstract, so an anonymous subclass with an empty saveAsView is created
                // just to load a row.
                view = new UIView() {
                    void saveAsView() throws Exception {

                    }
                };
                view.getUIView(selectedStrings[0]);
            } catch (Exception ex) {
                log.error("Exception caught", ex.getCause());
            }
            displayComponent.setView(view);
        }

        // The right button opens the popup at the pointer; a left press while it is open hides it.
        if (SwingUtilities.isRightMouseButton(e)) {
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
        } else if (SwingUtilities.isLeftMouseButton(e) && popupMenu.isVisible()) {
            popupMenu.setVisible(false);

        }

    }

    /**
     * Runs the popup action chosen by the type given at construction; only DELETE_ACTION does
     * anything, and any other type falls through to default.
     */
    class PopUpEventHandler implements ActionListener {
        int type;

        PopUpEventHandler(int type) {
            this.type = type;
        }

        public void actionPerformed(ActionEvent actionEvent) {
            JMenuItem menuItem = (JMenuItem) actionEvent.getSource();

            // The selection is read again when the item is chosen, so the deleted view is the one
            // selected at that moment. A load failure is logged and ends the action.
            String[] selected = ssp.getSelectedStrings();

            UIView view = null;
            String selectedView = null;

            if (selected.length == 1) {
                selectedView = selected[0];
                try {
                    view = new UIView() {
                        void saveAsView() throws Exception {

                        }
                    };
                    view.getUIView(selectedView);

                } catch (Exception ex) {
                    log.error("Exception caught", ex.getCause());
                    return;
                }
            }

            if (menuItem.isEnabled()) {
                switch (type) {
                case DELETE_ACTION: {

                    // nothing to delete unless exactly one view is selected
                    if (view == null) {
                        return;
                    }
                    // Only the view's owner, matched against the session user's top object id, or
                    // an admin may delete; anyone else returns silently with no message.
                    if (view.getOwnerID() != Session.instance().userObjID.getObjIdTop() && !Session.instance().getAdminFlag()) {
                        return;
                    }
                    String question = language.getString("Sure_Delete") + selectedView + " ?";
                    int mychoice = 0;
                    EmcsScrollOptionPane op = new EmcsScrollOptionPane(language.getString("Confirm_Deletion"), question,
                            (short) 1, true);
                    op.setVisible(true);
                    // Only a choice of 1 from the dialog triggers deletion; any other value leaves
                    // the view in place.
                    mychoice = op.getActionPerformed();

                    if (mychoice == 1) {
                        try {
                            deleteView(view.getViewID());
                        } catch (Exception ex) {
                            log.error("Exception caught", ex.getCause());
                        }
                    }
                }
                    break;

                default:
                    break;
                }
            }
        }
    }

    public void mouseReleased(MouseEvent e) {

    }

    public void mouseEntered(MouseEvent e) {

    }

    public void mouseExited(MouseEvent e) {

    }

    /**
     * Deletes the row by id and then refreshes the display list, so displayComponent must be set.
     * If the delete throws, no refresh happens.
     */
    public void deleteView(int viewID) throws Exception {

        conn = EmcsDBConnectionFactory.instance().getMainDBConnection();
        String sql = SQLFormatterManager.instance().createDeleteViewQuery(viewID);

        Statement stmt = conn.createStatement();
        stmt.executeUpdate(sql);

        // clean up
        stmt.close();
        conn.close();

        displayComponent.refreshViewList();

    }

    public void setDisplayComponent(UIViewDisplayComponent component) {
        displayComponent = component;
    }
}
