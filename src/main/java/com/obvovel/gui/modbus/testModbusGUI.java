/*
 * Starts a manual test window that shows the Modbus configuration panels in tabs. PointFactory
 * makes the points from bare EmcsObject records that carry only an object type, and each result is
 * cast to the class expected for that type. The message dialog cannot sit inside a tab, so
 * addDialog puts a button in its place that opens the dialog on demand through
 * ActivateDialogButtonListener.
 */
package com.obvovel.gui.modbus;

import com.obvovel.emcs.AI;
import com.obvovel.emcs.AO;
import com.obvovel.emcs.DI;
import com.obvovel.emcs.DO;
import com.obvovel.emcs.HW;
import com.obvovel.emcs.ModBusPoint;
import com.obvovel.emcs.PointFactory;

import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.entity.EmcsObject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

public class testModbusGUI {
    /**
     * Each accessor of this anonymous ModBusPoint throws UnsupportedOperationException, so any
     * read or write of Modbus settings through it fails at run time.
     */
    private static ModBusPoint point = new ModBusPoint() {

        @Override
        public String getModbusReadRepeat() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void setModbusReadRepeat(String value) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public String getModbusReadFunctionCode() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void setModbusReadFunctionCode(String value) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public String getModbusReadRegister() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void setModbusReadRegister(String value) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public String getModbusDeviceAddress() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void setModbusDeviceAddress(String value) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public String getModbusPoint() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void setModbusPoint(String value) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public String getModbusReadOffset() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void setModbusReadOffset(String value) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    };

    public static void main(String[] args) {
        JDialog dialog = new JDialog();
        JTabbedPane testPanels = new JTabbedPane();
        EmcsObject object;

        // Each point gets a fresh EmcsObject with only its type set. The cast on the factory
        // result throws ClassCastException if the factory returns a different class for that type.
        object = new EmcsObject();
        object.setEmcsObjectType(Protocol.OBJ_HW);
        HW hw = (HW) PointFactory.getPoint(object);

        object = new EmcsObject();
        object.setEmcsObjectType(Protocol.OBJ_AI);
        AI ai = (AI) PointFactory.getPoint(object);

        object = new EmcsObject();
        object.setEmcsObjectType(Protocol.OBJ_AO);
        AO ao = (AO) PointFactory.getPoint(object);

        object = new EmcsObject();
        object.setEmcsObjectType(Protocol.OBJ_DI);
        DI di = (DI) PointFactory.getPoint(object);

        object = new EmcsObject();
        object.setEmcsObjectType(Protocol.OBJ_DO);
        DO doPoint = (DO) PointFactory.getPoint(object);

        dialog.setTitle("Configure Modbus");
        testPanels.add("AO Modbus Config", new ModBusMainPanel(ao));
        testPanels.add("DO Modbus Config", new ModBusMainPanel(doPoint));
        testPanels.add("HW", new ModbusHWPanel());
        // ModbusMessagePanel is a JDialog, a top-level window, so addDialog wraps it instead of
        // adding it as a tab directly.
        testPanels.add("Message", addDialog(new ModbusMessagePanel(hw)));
        dialog.add(testPanels);
        // pack sizes the dialog to the preferred sizes of the tabs before it is shown.
        dialog.pack();
        dialog.setVisible(true);
        // The close operation only applies when the window is closed, so setting it after
        // setVisible still takes effect.
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

    }

    /**
     * Returns a panel holding one button that opens the given dialog; the dialog itself is never
     * added to the panel.
     */
    private static JPanel addDialog(JDialog dialog) {
        JPanel panel = new JPanel();
        JButton activateDialogButton = new JButton("Activate Dialog");
        activateDialogButton.addActionListener(new ActivateDialogButtonListener(dialog));
        panel.add(activateDialogButton);
        return panel;
    }

    /**
     * Holds the dialog to open. ModbusMessagePanel disposes itself after Send, or after a
     * successful send, and after Cancel. Calling pack and setVisible on each click makes the same
     * instance displayable and visible again.
     */
    private static class ActivateDialogButtonListener implements ActionListener {

        JDialog dialog;
        private ActivateDialogButtonListener(JDialog dialog) {
            this.dialog = dialog;
        }

        public void actionPerformed(ActionEvent e) {
            dialog.pack();
            dialog.setVisible(true);
            dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        }
    }
}
