/*
 * Hands out combo box UIs whose drop-down list can be wider than the box itself. A single lazily
 * created factory reads the look-and-feel setting once and picks a Metal, Synth or Basic UI
 * subclass to match; each subclass only swaps in WideComboPopup. The popup sizes itself on every
 * show from the longest String item, never narrower than the combo.
 */
package edu.norrovo.bsm.common.gui;

import edu.norrovo.bsm.common.util.UserSettings;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Rectangle;

import javax.swing.JComboBox;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;
import javax.swing.plaf.synth.SynthComboBoxUI;

public class SteppedComboBoxUIFactory {
    private static SteppedComboBoxUIFactory instance = null;
    /**
     * Read once when the single instance is built, so later changes to the setting do not change
     * which UI this factory returns.
     */
    private final String laf = UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOOK_AND_FEEL);

    private SteppedComboBoxUIFactory() {
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static SteppedComboBoxUIFactory getInstance() {
        if (instance == null)
            instance = new SteppedComboBoxUIFactory();
        return (instance);
    }


    public BasicComboBoxUI createSteppedComboBoxUI() {
        BasicComboBoxUI steppedComboBoxUI;

        // Exact, case-sensitive names; any other value gets the Basic UI. Switching on a null
        // String throws NullPointerException, so the setting must be present.
        switch (laf) {
            case "Metal":
                steppedComboBoxUI = new SteppedMetalComboBoxUI();
                break;
            case "Nimbus":
                steppedComboBoxUI = new SteppedSynthComboBoxUI();
                break;
            default:
                steppedComboBoxUI = new SteppedBasicComboBoxUI();
                break;
        }
        return (steppedComboBoxUI);
    }

    protected class SteppedMetalComboBoxUI extends MetalComboBoxUI {
        @Override
        protected ComboPopup createPopup() {
            // All three UIs build the popup this way; setting the accessible parent ties the popup
            // to its combo box for accessibility tools.
            WideComboPopup wPopup = new WideComboPopup(comboBox);
            wPopup.getAccessibleContext().setAccessibleParent(comboBox);
            return (wPopup);
        }
    }

    protected class SteppedSynthComboBoxUI extends SynthComboBoxUI {
        @Override
        protected ComboPopup createPopup() {
            WideComboPopup wPopup = new WideComboPopup(comboBox);
            wPopup.getAccessibleContext().setAccessibleParent(comboBox);
            return (wPopup);
        }
    }

    protected class SteppedBasicComboBoxUI extends BasicComboBoxUI {
        @Override
        protected ComboPopup createPopup() {
            WideComboPopup wPopup = new WideComboPopup(comboBox);
            wPopup.getAccessibleContext().setAccessibleParent(comboBox);
            return (wPopup);
        }
    }

    protected class WideComboPopup extends BasicComboPopup {
        private static final long serialVersionUID = 100L;

        public WideComboPopup(JComboBox<?> combo) {
            super((JComboBox<Object>) combo);
        }

        @Override
        public void show() {
            Dimension popupSize = getPopupSize(comboBox);
            popupSize.setSize(popupSize.width, getPopupHeightForRowCount(comboBox.getMaximumRowCount()));
            Rectangle popupBounds = computePopupBounds(0, comboBox.getBounds().height, popupSize.width, popupSize.height);
            // Pinning minimum, preferred and maximum to one size keeps the scroller at exactly the
            // computed bounds.
            scroller.setMaximumSize(popupBounds.getSize());
            scroller.setPreferredSize(popupBounds.getSize());
            scroller.setMinimumSize(popupBounds.getSize());
            list.invalidate();
            int selectedIndex = comboBox.getSelectedIndex();
            if (selectedIndex == -1) {
                list.clearSelection();
            } else {
                list.setSelectedIndex(selectedIndex);
            }
            list.ensureIndexIsVisible(list.getSelectedIndex());
            setLightWeightPopupEnabled(comboBox.isLightWeightPopupEnabled());
            show(comboBox, popupBounds.x, popupBounds.y);
        }

        /**
         * Width is 0.8 times the longest String item's length times the width of 'W' in the
         * combo's font, but never less than the combo's width. For example, 20 characters with a
         * 10-pixel 'W' give 160, so a 120-pixel combo gets a 160-pixel popup and a 200-pixel combo
         * keeps 200.
         */
        public Dimension getPopupSize(JComboBox<?> cb) {
            int numChars = 0;

            FontMetrics fm = getFontMetrics(cb.getFont());
            int width = fm.charWidth('W');

            for (int i = 0; i < cb.getItemCount(); i++) {
                // Items that are not Strings do not count toward the width.
                if (cb.getItemAt(i) instanceof String) {
                    String item = (String) cb.getItemAt(i);
                    if (numChars < item.length()) {
                        numChars = item.length();
                    }
                }
            }

            Dimension size = cb.getSize();
            int popupWidth = (int) ((0.8 * numChars) * width); // scale down by some factor
            if (popupWidth < size.width) {
                popupWidth = size.width;
            }

            // The height returned here is the combo's own; show replaces it with the row-count
            // height.
            return (new Dimension(popupWidth, size.height));
        }
    }


}
