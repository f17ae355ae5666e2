/*
 * A wizard page that lists the current group's behavior-backed properties in a seven-column table
 * and lets the user create, rename, retype, revalue, hide, bind, link and delete them. Every edit
 * goes either through PropertiesTableModel.setValueAt or through one of the page's action methods,
 * and each one adds or removes behaviors on getGroup(). After such a change the model is
 * invalidated, so that its cached name list is rebuilt the next time the table reads it. The
 * toolbar buttons, the Delete key and two button cell editors route into newProperty,
 * deleteProperties, exportProperties, setValue and setLinks. enterPage refreshes the table before
 * it is shown, and leavePage must commit any open cell edit before the wizard moves on.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.WizardPage;
import ilog.views.composer.prototypes.choosers.ChooserDialog;
import ilog.views.composer.prototypes.choosers.SubpropertyChooser;
import ilog.views.composer.prototypes.choosers.ValueTester;
import ilog.views.prototypes.IlvBehavior;
import ilog.views.prototypes.IlvExportBehavior;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvOutputBehavior;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvSingleBehavior;
import ilog.views.prototypes.IlvValueBehavior;
import ilog.views.prototypes.IlvValueConverter;
import ilog.views.prototypes.IlvValueException;
import ilog.views.util.swing.SwingFactories;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.JTextComponent;

/**
 * This page lets you add, remove, and edit your prototype's properties.
 */
class AddRemoveProperties
        extends PrototypeWizardPage
        implements ActionListener,
        ListSelectionListener,
        ItemListener {
    private static final long serialVersionUID = 7L;

    /**
     * Shared by every action on this page; whatever changes the group's behaviors must call
     * invalidate() on it, or the table keeps showing the old names.
     */
    private PropertiesTableModel _model;
    private JTable _table;
    private JScrollPane _scroller;
    private JButton _newPropertyButton;
    private JButton _deletePropertyButton;
    private JButton _exportPropertyButton;
    private JCheckBox _graphicEffectBox;

    /**
     * Builds the page. The column indices given to the editors (1 type, 2 value, 5 links) must
     * match the column order used by PropertiesTableModel.
     */
    public void init() {
        _model = new PropertiesTableModel();
        _table = new JTable(_model);
        _scroller = new JScrollPane(_table);

        // These entries are mapped to java.lang or java.awt class names in setValueAt column 1, so
        // each one must be the simple name of a class in one of those packages.
        String[] types = new String[]{
                "Integer", "Short", "Long", "Byte", "Float", "Double",
                "Boolean", "String", "Color", "Font"
        };
        _table.getColumnModel().getColumn(1).
                setCellEditor(new DefaultCellEditor(new JComboBox(types)));
        _table.getColumnModel().getColumn(2).
                setCellEditor(new ValueCellEditor());
        _table.getColumnModel().getColumn(5).
                setCellEditor(new LinksCellEditor());

        _table.getSelectionModel().addListSelectionListener(this);
        // The Delete key takes the same path as the Delete button, including the confirmation
        // dialog.
        _table.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DELETE)
                    deleteProperties();
            }
        });

        // Inherited rows allow editing only in the value column, so double-clicking any other cell
        // of such a row opens an explanation instead of an editor. Non-editable cells of rows that
        // are not inherited show no message.
        _table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() >= 2) {
                    int row = _table.rowAtPoint(e.getPoint());
                    int col = _table.columnAtPoint(e.getPoint());
                    if (row >= 0 && col >= 0) {
                        String property = (String) _table.getValueAt(row, 0);
                        if (_model.isInherited(property)
                                && !_table.isCellEditable(row, col)) {
                            String[] message = new String[]{
                                    I18N.Get("AddRemoveProperties_934_This_field_cannot_be_edited_because_the_selected_p"),
                                    I18N.Get("AddRemoveProperties_935_is_inherited_from_another_prototype_"),
                                    I18N.Get("AddRemoveProperties_936_You_can_only_set_the_value_of_inherited_properties"),
                            };
                            JOptionPane.showMessageDialog
                                    (getWizard(), message,
                                            I18N.Get("AddRemoveProperties_937_Field_Not_Editable"),
                                            JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }
        });

        _table.setPreferredScrollableViewportSize(new Dimension(400, 100));

        add(I18N.Get("AddRemoveProperties_938_This_page_lets_you_edit_the_"),
                I18N.Get("AddRemoveProperties_939_properties"),
                I18N.Get("AddRemoveProperties_940__of_your_prototype_"));
        vspace(1);

        add(I18N.Get("AddRemoveProperties_941_Here_are_the_properties_currently_defined_"));
        vspace(1);

        add(_scroller);
        add(I18N.Get("AddRemoveProperties_942_You_can_directly_edit_the_existing_properties_by_c"));
        vspace();

        add(I18N.Get("AddRemoveProperties_943_Click_one_of_the_buttons_below_to_create_a_new_pro"));
        add(I18N.Get("AddRemoveProperties_944_or_to_delete_the_selected_property_"));
        vspace(1);
        // getAlignmentX of 0 keeps the button row left-aligned with the page text, and capping the
        // maximum size at the preferred size stops the box layout from stretching the buttons.
        Box hbox = new Box(SwingFactories.getBoxLayoutLineAxis()) {
            private static final long serialVersionUID = 7L;

            public float getAlignmentX() {
                return 0.0f;
            }

            public Dimension getMaximumSize() {
                return getPreferredSize();
            }
        };
        Insets insets = new Insets(2, 2, 2, 2);
        _newPropertyButton =
                new JButton(I18N.Get("AddRemoveProperties_945_New_Property"));
        _newPropertyButton.setMargin(insets);
        _newPropertyButton.addActionListener(this);
        hbox.add(_newPropertyButton);
        BoxUtils.hspace(hbox);
        _deletePropertyButton =
                new JButton(I18N.Get("AddRemoveProperties_946_Delete_Property"));
        _deletePropertyButton.setMargin(insets);
        _deletePropertyButton.addActionListener(this);
        // Stays disabled until valueChanged sees at least one selected row.
        _deletePropertyButton.setEnabled(false);
        hbox.add(_deletePropertyButton);
        BoxUtils.alignCenterY(hbox);
        add(hbox);
        vspace();

        add(I18N.Get("AddRemoveProperties_947_You_can_use_the_button_below_to_quickly_create_sev"));
        vspace(1);
        _exportPropertyButton =
                new JButton(I18N.Get("AddRemoveProperties_948_New_Linked_Properties___"));
        _exportPropertyButton.setMargin(insets);
        _exportPropertyButton.addActionListener(this);
        add(_exportPropertyButton);
        vspace();
        add(I18N.Get("AddRemoveProperties_949_Click___Finish___to_apply_your_changes_to_the_prop"));
        vspace(1);
        add(I18N.Get("AddRemoveProperties_950_Click___Next___to_define_what_the_properties_will_"));
        add(I18N.Get("AddRemoveProperties_951_this_will_let_you_attach_graphic_effects_that_will"));
        add(I18N.Get("AddRemoveProperties_952_when_properties_are_set_"));
        vspace(5);
        BoxUtils.glue(this);
        setNextEnabled(true);
        setFinishEnabled(true);
    }

    /**
     * Remembers the first selected row's property through setProperty, so enterPage can reselect
     * it on a later visit. The delete button label is also switched between the singular and
     * plural forms.
     */
    public void valueChanged(ListSelectionEvent e) {
        int count = _table.getSelectedRowCount();
        if (count > 0) {
            setProperty((String) _table.getValueAt(_table.getSelectedRow(), 0));
            if (count == 1) {
                _deletePropertyButton.setText
                        (I18N.Get("AddRemoveProperties_953_Delete_Property"));
            } else {
                _deletePropertyButton.setText
                        (I18N.Get("AddRemoveProperties_954_Delete_Properties"));
            }
            _deletePropertyButton.setEnabled(true);
        } else {
            _deletePropertyButton.setEnabled(false);
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == _newPropertyButton)
            newProperty();
        else if (e.getSource() == _deletePropertyButton)
            deleteProperties();
        else if (e.getSource() == _exportPropertyButton)
            exportProperties();
    }

    /**
     * Next is enabled only while the graphic effect check box is ticked.
     */
    public void itemStateChanged(ItemEvent e) {
        setNextEnabled(_graphicEffectBox.isSelected());
    }

    /**
     * Picks the first free name in the sequence newProperty, newProperty_1, newProperty_2 and so
     * on. For example, if newProperty and newProperty_1 already exist, the loop ends with
     * newProperty_2. It then adds a Double value behavior and opens the name editor on the last
     * table row.
     */
    private void newProperty() {
        String basename = "newProperty";
        String name = basename;
        int i = 1;
        while (GroupUtils.propertyExists(getGroup(), name)) {
            name = basename + "_" + i;
            i++;
        }
        getGroup().addBehavior(new IlvValueBehavior(name, Double.class));
        setModified(true);
        _model.invalidate();
        edit(_model.getRowCount() - 1, 0);
    }

    /**
     * Starts editing the cell and selects all of its text, so the first keystroke replaces the
     * suggested name instead of adding to it.
     */
    private void edit(int row, int col) {
        _table.editCellAt(row, col);
        _table.requestFocus();
        Component editor = _table.getEditorComponent();
        if (editor != null) {
            if (editor instanceof JTextComponent) {
                ((JTextComponent) editor).selectAll();
            }
            setFocus(editor);
        }
    }

    /**
     * Returns at once when nothing is selected. The suffix chosen here makes the dialog text
     * singular for one row and plural for several.
     */
    private void deleteProperties() {
        int count = _table.getSelectedRowCount();
        if (count == 0)
            return;
        String y = (count == 1) ?
                I18N.Get("AddRemoveProperties_957_y") : I18N.Get("AddRemoveProperties_958_ies");
        String message =
                I18N.Get("AddRemoveProperties_959_Do_you_really_want_to_delete_the_selected_propert") +
                        y + I18N.Get("AddRemoveProperties_960__?");
        // Only an explicit Yes deletes; closing the dialog returns CLOSED_OPTION, which is not
        // YES_OPTION, so deletion is cancelled.
        if (JOptionPane.showConfirmDialog(getWizard(),
                message,
                I18N.Get("AddRemoveProperties_961_Delete_Propert") + y,
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return;
        // The model is not invalidated until the loop has finished, so the selection and the
        // cached row-to-name mapping stay stable while behaviors are being removed.
        for (int i = 0; i < count; i++) {
            int row = _table.getSelectedRows()[i];
            String property = (String) _table.getValueAt(row, 0);
            // An inherited property has no single behavior of its own in this group, so after the
            // error dialog the removal loop below finds nothing to remove for it.
            if (_model.isInherited(property)) {
                String[] message2 = new String[]{
                        I18N.Get("AddRemoveProperties_962_Cannot_remove_the_inherited_property___") +
                                property + I18N.Get("AddRemoveProperties_963____"),
                        "",
                        I18N.Get("AddRemoveProperties_964_To_remove_inherited_properties,_you_must_exit_the_"),
                        I18N.Get("AddRemoveProperties_965_and_delete_the___inherit___item_in_the_Prototype_I"),
                };
                JOptionPane.showMessageDialog(getWizard(),
                        message2,
                        I18N.Get("AddRemoveProperties_966_Cannot_Remove"),
                        JOptionPane.ERROR_MESSAGE);
            }
            boolean done = false;
            // The enumeration is restarted after each removal rather than continued past a change
            // to the group. This removes every IlvSingleBehavior with the name (value, export,
            // output), and the loop stops once a full pass finds none.
            while (!done) {
                Enumeration<IlvBehavior> behaviors =
                        getGroup().getBehaviors();
                done = true;
                while (behaviors.hasMoreElements()) {
                    IlvBehavior behavior = behaviors.nextElement();
                    if (behavior instanceof IlvSingleBehavior &&
                            ((IlvSingleBehavior) behavior).getName().
                                    equals(property)) {
                        getGroup().removeBehavior(behavior);
                        setModified(true);
                        done = false;
                        break;
                    }
                }
            }
        }
        // One refresh for the whole batch; the full data change also clears the table selection.
        _model.invalidate();
    }

    /**
     * Lets the user choose element properties and creates one linked (export) property for each of
     * them. Nothing changes unless the dialog ends with OK.
     */
    private void exportProperties() {
        SubpropertyChooser chooser =
                new SubpropertyChooser(this, getGroup(), true, true);
        String[] message = {
                I18N.Get("AddRemoveProperties_967_Select_an_element,_then_select_the_properties_of_t"),
                I18N.Get("AddRemoveProperties_968_that_you_want_to_link_to_new_properties_of_your_pr"),
        };
        ChooserDialog dialog =
                new ChooserDialog(this, chooser,
                        I18N.Get("AddRemoveProperties_969_Link_Properties"),
                        message);
        dialog.setSize(400, 400);
        dialog.setVisible(true);
        if (dialog.isOK()) {
            String[] properties = chooser.getProperties();
            for (int i = 0; i < properties.length; i++) {
                IlvGroupElement element =
                        GroupUtils.getElement(getGroup(), properties[i], true);
                String elementName = GroupUtils.getPath(getGroup(), element,
                        false);
                String elementProperty =
                        GroupUtils.getProperty(getGroup(), properties[i]);
                // Builds the name from the element path, with dots turned into underscores,
                // followed by the element property with its first letter capitalized. For example,
                // path a.b and property value give a_bValue, or a_bValue_1 if that name is already
                // taken.
                String name = elementName.replace('.', '_');
                name += Character.toUpperCase(elementProperty.charAt(0)) + elementProperty.substring(1);
                String basename = name;
                int j = 1;
                while (GroupUtils.propertyExists(getGroup(), name)) {
                    name = basename + "_" + j;
                    j++;
                }
                IlvExportBehavior b = new IlvExportBehavior
                        (name, elementName, elementProperty);
                // The behavior is added only when findBehavior returns null for it. Each added
                // property then gets its name cell opened for editing, so after several additions
                // the editor ends up on the last one.
                if (findBehavior(b) == null) {
                    getGroup().addBehavior(b);
                    setModified(true);
                    _model.invalidate();
                    edit(_model.getRowCount() - 1, 0);
                }
            }
        }
    }

    /**
     * Works only when exactly one row is selected. The value is chosen through the ValueTester
     * dialog.
     */
    private void setValue() {
        if (_table.getSelectedRowCount() != 1)
            return;
        int row = _table.getSelectedRows()[0];
        String property = (String) _table.getValueAt(row, 0);

        IlvGroup group = getGroup();
        ValueTester tester =
                new ValueTester(this, this, group, property, true);
        Object v = tester.testValue
                (this,
                        I18N.Get("AddRemoveProperties_971_Set_Property_Value"),
                        I18N.Get("AddRemoveProperties_972_Property_") +
                                property + I18N.Get("AddRemoveProperties_973__"));
        // When a value came back and the group is a prototype, the value is also recorded as that
        // prototype's initial value for the property.
        if (v != null && group instanceof IlvPrototype && tester.getValue() != null)
            ((IlvPrototype) group).addInitialValue(property, v);
        // Repaints so that the value column shows what the dialog set.
        _table.repaint();
    }

    /**
     * Links the selected property to a single element property, or removes its link when the
     * chooser returns none. Works only with exactly one selected row.
     */
    private void setLinks() {
        if (_table.getSelectedRowCount() != 1)
            return;
        int row = _table.getSelectedRows()[0];
        String property = (String) _table.getValueAt(row, 0);

        SubpropertyChooser chooser =
                new SubpropertyChooser(this, getGroup(), true);
        String[] links = _model.getLinks(property);
        // Preselects the first existing link. Only one link can be chosen here, even when getLinks
        // reports several.
        if (links != null)
            chooser.setProperty(links[0]);

        String[] message = {
                I18N.Get("AddRemoveProperties_974_Select_the_element_property_that_you_want_to_link"),
                I18N.Get("AddRemoveProperties_975_to_the_property___") + property +
                        I18N.Get("AddRemoveProperties_976____of_your_prototype_"),
        };
        ChooserDialog dialog =
                new ChooserDialog(this, chooser,
                        I18N.Get("AddRemoveProperties_977_Link_Property"),
                        message);
        dialog.setSize(400, 400);
        dialog.setVisible(true);
        if (dialog.isOK()) {
            String linkedProperty = chooser.getProperty();
            // The type is kept for the case where the link is removed. It defaults to Double and
            // is taken from the current value's class when that value can be read and is non-null.
            Class<?> type = Double.class;
            try {
                Object v = getGroup().get(property);
                if (v != null) type = v.getClass();
            } catch (IlvValueException e) {
            }
            boolean done = false;
            // Removes every export and value behavior with the property's name, restarting the
            // enumeration after each removal. Output behaviors are left in place, so a bound
            // property stays bound.
            while (!done) {
                done = true;
                Enumeration<IlvBehavior> behaviors =
                        getGroup().getBehaviors();
                while (behaviors.hasMoreElements()) {
                    IlvBehavior behavior = behaviors.nextElement();
                    if ((behavior instanceof IlvExportBehavior ||
                            behavior instanceof IlvValueBehavior) &&
                            ((IlvSingleBehavior) behavior).getName().
                                    equals(property)) {
                        getGroup().removeBehavior(behavior);
                        done = false;
                        break;
                    }
                }
            }

            // A chosen link replaces the removed behaviors with an export behavior. With no link,
            // the property falls back to a plain value behavior of the remembered type.
            if (linkedProperty != null) {
                IlvGroupElement element =
                        GroupUtils.getElement(getGroup(), linkedProperty, true);
                String elementName = GroupUtils.getPath(getGroup(), element, false);
                String elementProperty = GroupUtils.getProperty(getGroup(), linkedProperty);
                getGroup().addBehavior
                        (new IlvExportBehavior(property,
                                elementName,
                                elementProperty));
            } else
                getGroup().addBehavior
                        (new IlvValueBehavior(property, type));
            setModified(true);
            _model.invalidate();
        }
        // Runs even when the dialog was cancelled, so the links column is redrawn in every case.
        _table.repaint();
    }

    /**
     * Invalidates first, so behaviors changed on other pages appear, and drops any stale selection
     * and open editor. An empty list gets a fresh property straight away. Otherwise the property
     * remembered through setProperty is reselected, and the search stops at its first match.
     */
    public void enterPage() {
        _model.invalidate();
        _table.clearSelection();
        _table.removeEditor();
        if (_model.getProperties().length == 0) {
            newProperty();
        } else {
            if (getProperty() != null) {
                for (int i = 0; i < _model.getProperties().length; i++) {
                    if (_model.getProperties()[i].equals(getProperty())) {
                        _table.setRowSelectionInterval(i, i);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Turns interaction off on the wizard and then commits any open cell editor. The editor's
     * stopCellEditing result is returned, which is false when the edit could not be committed.
     */
    public boolean leavePage() {
        ((PrototypeWizard) getWizard()).setInteraction(false);
        CellEditor editor = _table.getCellEditor();
        if (editor != null)
            return editor.stopCellEditing();
        return true;
    }

    /**
     * Each call creates a new page and registers it with the wizard before returning it.
     */
    public WizardPage getNextPage() {
        WizardPage page = new GraphicEffectOrInteraction();
        getWizard().addPage(page);
        return page;
    }

    public boolean wantsEnter() {
        return true;
    }

    /**
     * Table model for the current group properties
     */
    class PropertiesTableModel
            extends AbstractTableModel {

        private static final long serialVersionUID = 7L;
        /**
         * False means _properties is stale; getProperties rebuilds it on the next read.
         */
        boolean _valid;
        String[] _properties;

        PropertiesTableModel() {
        }

        /**
         * Only marks the cache stale and fires a full data change. The list itself is rebuilt
         * lazily when the table asks for rows, and the event also clears the table selection.
         */
        public void invalidate() {
            _valid = false;
            fireTableDataChanged();
        }

        public int getRowCount() {
            return getProperties().length;
        }

        /**
         * The columns are name, type, value, hidden, bound, linked to and inherited. These indices
         * are hard-coded in init, in getValueAt, setValueAt, getColumnName and getColumnClass, and
         * in isCellEditable.
         */
        public int getColumnCount() {
            return 7;
        }

        public Object getValueAt(int row, int column) {
            String property = getProperties()[row];
            switch (column) {
                case 0:
                    return property;

                // Shows the simple class name of the current value, so java.lang.Double becomes
                // Double and matches an entry of the type combo box. A null or unreadable value
                // shows an empty cell.
                case 1:
                    try {
                        Object v = getGroup().get(property);
                        if (v == null) return "";
                        String className = v.getClass().getName();
                        int dot = className.lastIndexOf('.');
                        if (dot >= 0)
                            className = className.substring(dot + 1);
                        return className;
                    } catch (IlvValueException ex) {
                    }
                    return "";

                // A value that cannot be read shows the localized Error text instead of a value.
                case 2:
                    try {
                        Object v = getGroup().get(property);
                        return IlvValueConverter.convertToString(v);
                    } catch (IlvValueException ex) {
                    }
                    return I18N.Get("AddRemoveProperties_978_Error");

                case 3:
                    return new Boolean(getGroup().isPrivate(property));

                case 4:
                    return new Boolean(getGroup().isOutput(property));

                // Joins all distinct links with the localized separator, or shows an empty cell
                // when the property has no export behavior.
                case 5:
                    String[] links = getLinks(property);
                    if (links != null) {
                        String s = links[0];
                        for (int i = 1; i < links.length; i++) {
                            s += I18N.Get("AddRemoveProperties_p_403_,") + links[i];
                        }
                        return s;
                    }
                    return "";

                case 6:
                    return new Boolean(isInherited(property));
            }
            return null;
        }

        /**
         * Every edit that is not rejected ends in invalidate(), because a rename changes the
         * cached name list. The rejected cases return early without a refresh.
         */
        public void setValueAt(Object newValue, int row, int column) {
            String property = getProperties()[row];
            switch (column) {
                case 0:
                    // A rename is refused when the new name matches an existing value name. If the
                    // lookup itself throws, the check is skipped and the rename goes ahead anyway.
                    String name = (String) newValue;
                    if (name.equals(property)) return;
                    try {
                        String[] props =
                                getGroup().getValueNames(false);
                        for (int i = 0; i < props.length; i++) {
                            if (props[i].equals(name)) {
                                String[] errmsg = new String[]{
                                        I18N.Get("AddRemoveProperties_980_This_property_already_exists_"),
                                        I18N.Get("AddRemoveProperties_981_please_choose_another_name"),
                                };
                                JOptionPane.showMessageDialog(getWizard(),
                                        errmsg,
                                        I18N.Get("AddRemoveProperties_982_Error"),
                                        JOptionPane.ERROR_MESSAGE);
                                return;
                            }
                        }
                    } catch (Exception ex) {
                    }
                    // After renaming the value, behavior parameters that refer to the old name are
                    // rewritten inside a start/end bracket. setProperty keeps the page's
                    // remembered property in step with the new name.
                    getGroup().renameValue(property, name);
                    GroupUtils.startUpdateBehaviorParameters(false);
                    GroupUtils.updateBehaviorParameters
                            (getGroup(), property, name);
                    GroupUtils.endUpdateBehaviorParameters();
                    setProperty(name);
                    setModified(true);
                    break;

                case 1:
                    String typeName = (String) newValue;
                    String className;
                    // Maps the combo entry to a class name: Color and Font go to java.awt, and all
                    // other entries to java.lang, so Integer becomes java.lang.Integer.
                    if (typeName.equals("Color") || typeName.equals("Font"))
                        className = "java.awt." + typeName;
                    else
                        className = "java.lang." + typeName;
                    Enumeration<IlvBehavior> en =
                            getGroup().getBehaviors();
                    boolean found = false;
                    // Retypes every value behavior with this name. The property is marked modified
                    // only when the type really changes.
                    while (en.hasMoreElements()) {
                        IlvBehavior b = en.nextElement();
                        if (b instanceof IlvValueBehavior) {
                            if (((IlvValueBehavior) b).getName().equals(property)) {
                                if (!((IlvValueBehavior) b).getType().
                                        equals(className)) {
                                    ((IlvValueBehavior) b).setType(className);
                                    setModified(true);
                                }
                                found = true;
                            }
                        }
                    }
                    // With no value behavior (for example, a property provided only by an export
                    // behavior), a new value behavior of the chosen type is added. A class that
                    // cannot be loaded produces an error dialog instead.
                    if (!found) {
                        try {
                            Class<?> type = Class.forName(className);
                            getGroup().addBehavior(new IlvValueBehavior(property, type));
                        } catch (ClassNotFoundException ex) {
                            JOptionPane.showMessageDialog(getWizard(),
                                    I18N.Get("AddRemoveProperties_987_The_class_") + className +
                                            I18N.Get("AddRemoveProperties_988__does_not_exist_"),
                                    I18N.Get("AddRemoveProperties_989_Error"),
                                    JOptionPane.ERROR_MESSAGE);
                        }
                    }
                    // If the group still reports a value of another class, another behavior is
                    // imposing that type. The user is told which type is required, but the
                    // behaviors are not changed back.
                    try {
                        Object v = getGroup().get(property);
                        if (v != null && !v.getClass().getName().equals(className)) {
                            String reqType = v.getClass().getName();
                            int dot = reqType.lastIndexOf('.');
                            if (dot >= 0)
                                reqType = reqType.substring(dot + 1);
                            String[] errmsg = new String[]{
                                    I18N.Get("AddRemoveProperties_990_Sorry,_the_type_of_this_property_cannot_be_changed") +
                                            typeName + I18N.Get("AddRemoveProperties_p_408_,"),
                                    I18N.Get("AddRemoveProperties_992_because_the_graphic_effects_attached_to_the_proper"),
                                    I18N.Get("AddRemoveProperties_993_require_the_type_") + reqType +
                                            I18N.Get("AddRemoveProperties_994__"),
                                    I18N.Get("AddRemoveProperties_995_To_change_the_type_of_this_property__to_") +
                                            typeName + I18N.Get("AddRemoveProperties_996_,"),
                                    I18N.Get("AddRemoveProperties_997_remove_it_completely_and_re-create_it_"),
                            };
                            JOptionPane.showMessageDialog(getWizard(),
                                    errmsg,
                                    I18N.Get("AddRemoveProperties_998_Error"),
                                    JOptionPane.ERROR_MESSAGE);
                        }
                    } catch (IlvValueException ex) {
                    }
                    break;

                // The edited text is converted to the class of the current value, so a Double
                // property receives a Double. When there is no current value, the raw editor value
                // is stored. A conversion or set failure only beeps, and the old value stays.
                case 2:
                    try {
                        Object v = getGroup().get(property);
                        if (v != null)
                            newValue = IlvValueConverter.convert(newValue, v.getClass());
                        getGroup().set(property, newValue);
                    } catch (IlvValueException ex) {
                        Toolkit.getDefaultToolkit().beep();
                    }
                    break;

                case 3:
                    getGroup().setPrivate
                            (property, ((Boolean) newValue).booleanValue());
                    setModified(true);
                    break;

                // Ticking adds an output behavior. Unticking removes the first output behavior
                // with this name; if the group still reports the property as output, the warning
                // is shown and the method returns without refreshing.
                case 4:
                    boolean output = ((Boolean) newValue).booleanValue();
                    if (output) {
                        getGroup().addBehavior
                                (new IlvOutputBehavior(property));
                        setModified(true);
                    } else {
                        en = getGroup().getBehaviors();
                        while (en.hasMoreElements()) {
                            IlvBehavior b = en.nextElement();
                            if (b instanceof IlvOutputBehavior) {
                                if (((IlvOutputBehavior) b).getName().equals(property)) {
                                    getGroup().removeBehavior(b);
                                    setModified(true);
                                    break;
                                }
                            }
                        }
                        if (getGroup().isOutput(property)) {
                            String[] errmsg = new String[] {
                                    I18N.Get("AddRemoveProperties_999_Sorry,_this_property_must_be_a_bound_property,"),
                                    I18N.Get("AddRemoveProperties_1000_because_its_has_interactions_attached_to_it_"),
                                    I18N.Get("AddRemoveProperties_1001_To_make_this_property_an_input-only_property,_you_"),
                                    I18N.Get("AddRemoveProperties_1002_remove_it_completely_and_re-create_it_"),
                            };
                            JOptionPane.showMessageDialog(getWizard(),
                                    errmsg,
                                    I18N.Get("AddRemoveProperties_1003_Error"),
                                    JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                    }
                    break;
            }
            invalidate();
        }

        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return I18N.Get("AddRemoveProperties_1004_Name");
                case 1:
                    return I18N.Get("AddRemoveProperties_1005_Type");
                case 2:
                    return I18N.Get("AddRemoveProperties_1006_Value");
                case 3:
                    return I18N.Get("AddRemoveProperties_1007_Hidden");
                case 4:
                    return I18N.Get("AddRemoveProperties_1008_Bound");
                case 5:
                    return I18N.Get("AddRemoveProperties_1009_Linked_to");
                case 6:
                    return I18N.Get("AddRemoveProperties_1010_Inherited");
            }
            return null;
        }

        /**
         * Boolean columns get check box rendering and editing from JTable. The value column is
         * Object, so it uses the custom ValueCellEditor installed in init.
         */
        public Class<?> getColumnClass(int column) {
            switch (column) {
                case 0:
                    return String.class;
                case 1:
                    return String.class;
                case 2:
                    return Object.class;
                case 3:
                    return Boolean.class;
                case 4:
                    return Boolean.class;
                case 5:
                    return String.class;
                case 6:
                    return Boolean.class;
            }
            return null;
        }

        /**
         * The inherited column is never editable. Inherited rows can be edited only in the value
         * column, and all other cells are editable.
         */
        public boolean isCellEditable(int row, int column) {
            if (column == 6) return false;
            String property = getProperties()[row];
            if (isInherited(property)) {
                return column == 2;
            }
            return true;
        }

        /**
         * Collects the value names of the group that are behavior values. Names starting with the
         * internal prefix and duplicates are skipped. If the lookup throws, whatever was gathered
         * up to then is cached. The result is reused until invalidate() is called.
         */
        String[] getProperties() {
            if (!_valid) {
                Vector<String> v = new Vector<String>();
                try {
                    String[] names =
                            getGroup().getValueNames(false);
                    for (int i = 0; i < names.length; i++) {
                        String n = names[i];
                        if (getGroup().isABehaviorValue(n, false) &&
                                !n.startsWith(getInternalPropertyPrefix()) &&
                                !v.contains(n))
                            v.addElement(n);
                    }
                } catch (IlvValueException ex) {
                }
                _properties = new String[v.size()];
                v.copyInto(_properties);
                _valid = true;
            }
            return _properties;
        }

        /**
         * A property counts as inherited when no IlvSingleBehavior in this group carries its name.
         * The behaviors are scanned on every call, and isCellEditable and column 6 call this for
         * each cell they are asked about.
         */
        private boolean isInherited(String property) {
            Enumeration<IlvBehavior> behaviors =
                    getGroup().getBehaviors();
            while (behaviors.hasMoreElements()) {
                IlvBehavior behavior = behaviors.nextElement();
                if (behavior instanceof IlvSingleBehavior &&
                        ((IlvSingleBehavior) behavior).getName().equals(property))
                    return false;
            }
            return true;
        }

        /**
         * Builds distinct element-and-property strings from the export behaviors with this name.
         * It returns null rather than an empty array, and callers test for null.
         */
        private String[] getLinks(String property) {
            Vector<String> v = new Vector<String>();
            Enumeration<IlvBehavior> behaviors =
                    getGroup().getBehaviors();
            while (behaviors.hasMoreElements()) {
                IlvBehavior behavior = behaviors.nextElement();
                if (behavior instanceof IlvExportBehavior) {
                    if (((IlvExportBehavior) behavior).getName().equals(property)) {
                        String prop = ((IlvExportBehavior) behavior).getElementName() +
                                I18N.Get("AddRemoveProperties_1011__") +
                                ((IlvExportBehavior) behavior).getElementProperty();
                        if (!v.contains(prop))
                            v.addElement(prop);
                    }
                }
            }
            if (v.isEmpty())
                return null;
            String[] props = new String[v.size()];
            v.copyInto(props);
            return props;
        }

    }

    /**
     * A cell editor made of a read-only text field with a small button beside it. A single click
     * starts editing, and each subclass's actionPerformed decides what the button opens.
     */
    abstract class ButtonCellEditor
            extends DefaultCellEditor
            implements ActionListener {

        JButton _button;
        JPanel _panel;

        ButtonCellEditor() {
            super(new JTextField());
            JTextField text = (JTextField) getComponent();
            text.setEditable(false);
            _button = new JButton(I18N.Get("AddRemoveProperties_p_409____"));
            _button.setMargin(new Insets(0, 0, 0, 0));
            _button.addActionListener(this);
            _panel = new JPanel(new BorderLayout());
            _panel.add("Center", text);
            _panel.add("East", _button);
            setClickCountToStart(1);
        }

        /**
         * The superclass call loads the cell value into the text field. The surrounding panel is
         * returned so that the button shows in the cell.
         */
        public Component getTableCellEditorComponent
                (JTable table, Object value, boolean isSelected,
                 int row, int column) {
            super.getTableCellEditorComponent(table, value, isSelected,
                    row, column);
            return _panel;
        }
    }

    class ValueCellEditor extends ButtonCellEditor {
        private static final long serialVersionUID = 7L;

        ValueCellEditor() {
            super();
        }

        /**
         * The row is read before stopCellEditing. Stopping writes the text back through
         * setValueAt, whose invalidate fires a full data change that clears the selection, so the
         * row is selected again because setValue acts only on exactly one selected row.
         */
        public void actionPerformed(ActionEvent e) {
            int row = _table.getSelectedRow();
            stopCellEditing();
            if (row >= 0)
                _table.setRowSelectionInterval(row, row);
            setValue();
        }
    }

    class LinksCellEditor extends ButtonCellEditor {
        private static final long serialVersionUID = 7L;

        LinksCellEditor() {
            super();
        }

        /**
         * Same order as ValueCellEditor. Here setValueAt has no case for column 5, so it only
         * invalidates, which still clears the selection before setLinks needs it.
         */
        public void actionPerformed(ActionEvent e) {
            int row = _table.getSelectedRow();
            stopCellEditing();
            if (row >= 0)
                _table.setRowSelectionInterval(row, row);
            setLinks();
        }
    }

}
