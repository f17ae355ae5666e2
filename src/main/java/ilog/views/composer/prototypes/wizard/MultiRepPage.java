/*
 * Edits the "representations" wizard parameter as a table where each row is a state and each
 * further column holds one element path shown for that state. StatesTableModel caches the
 * parameter and always shows one blank row and one blank column for appending. It writes each edit
 * back through setStates, which stores the parameter and reloads the cache. Selecting a cell
 * drives the element chooser and the Delete button label, and picking an element in the chooser
 * writes its path into the selected cell and moves the selection on. enterPage reloads the cache
 * on each visit, so parameters set on other pages are picked up.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.choosers.ElementChooser;
import ilog.views.composer.prototypes.choosers.ElementEvent;
import ilog.views.composer.prototypes.choosers.ElementListener;
import ilog.views.prototypes.IlvGroupElement;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

class MultiRepPage
        extends PrototypeWizardPage
        implements ActionListener,
        ListSelectionListener,
        ElementListener,
        TableColumnModelListener {

    private static final long serialVersionUID = 7L;

    /**
     * One model instance is kept for the page's life; enterPage invalidates it and reattaches it
     * on each visit.
     */
    private StatesTableModel _model;

    private JTable _table;

    private JScrollPane _scroller;

    private JButton _deleteStateButton;

    private ElementChooser _elementChooser;

    public void init() {
        _model = new StatesTableModel();
        _table = new JTable(_model);
        _scroller = new JScrollPane(_table);
        _table.getSelectionModel().addListSelectionListener(this);
        _table.getColumnModel().addColumnModelListener(this);
        // On the Delete key, removeEditor discards any edit in progress instead of committing it,
        // so a half-typed value is not written into a row or element that the deletion then
        // removes.
        _table.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    if (_table.isEditing()) {
                        _table.removeEditor();
                    }
                    deleteStates();
                }
            }
        });
        vspace();
        add(I18N.Get("MultiRepPage_1694_Here_are_the_elements_that_will_be_shown_for_each_"));
        add(I18N.Get("MultiRepPage_1695_of_the_property_"),
                getPropertyName(this),
                I18N.Get("MultiRepPage_p_666__"));
        vspace(1);
        add(_scroller);
        vspace();
        Box hbox = BoxUtils.hbox();
        _deleteStateButton = new JButton(I18N.Get("MultiRepPage_1697_Delete_State"));
        _deleteStateButton.addActionListener(this);
        _deleteStateButton.setEnabled(false);
        hbox.add(_deleteStateButton);
        BoxUtils.hspace(hbox);
        add(hbox);
        vspace();
        add(I18N.Get("MultiRepPage_1698_Select_a_cell_in_the_table_above,_and_select_an_el"));
        vspace(1);
        // The chooser is rooted at the page's group; doSelect and elementSelected resolve table
        // paths against that same group.
        _elementChooser = new ElementChooser(this, getGroup());
        _elementChooser.addElementListener(this);
        add(_elementChooser);
        setNextEnabled(false);
        require("representations");
    }

    /**
     * Table model over an array of states, each a String[] of element paths. Column 0 shows the
     * row index and cannot be edited; a column c > 0 maps to names[c - 1].
     */
    class StatesTableModel extends AbstractTableModel {

        private static final long serialVersionUID = 7L;

        /**
         * True while _states matches the parameter; invalidate clears it so the next getStates
         * reloads.
         */
        boolean _valid;

        Object[] _states;

        public void invalidate() {
            _valid = false;
            fireTableDataChanged();
        }

        public int getRowCount() {
            // One row beyond the stored states is the blank row, where entering a path creates a
            // new state.
            return getStates().length + 1;
        }

        public int getColumnCount() {
            Object[] states = getStates();
            // Two columns beyond the longest state: the index column and a blank column for
            // appending. Example: states {"a","b"} and {"c"} give 2 + 2 = 4 columns.
            int max = 0;
            for (int i = 0; i < states.length; i++) {
                max = Math.max(max, ((String[]) states[i]).length);
            }
            return max + 2;
        }

        public Object getValueAt(int row, int column) {
            if (column == 0) {
                // The index column shows the row number, including for the trailing blank row.
                return String.valueOf(row);
            }
            column--;
            Object[] states = getStates();
            // The blank row and cells past the end of a state read as empty strings; doSelect and
            // deleteStates treat "" as an empty cell.
            if (row >= states.length) {
                return "";
            }
            String[] names = (String[]) states[row];
            if (column < names.length) {
                return names[column];
            }
            return "";
        }

        public void setValueAt(Object newValue, int row, int column) {
            String path = (String) newValue;
            // Null or blank input is ignored, so clearing a cell never removes an element; removal
            // goes through deleteState instead.
            if (path == null || path.trim().equals("")) {
                return;
            }
            Object[] states = getStates();
            // Editing the blank row appends a new empty state to a copy of the array; the copy is
            // stored only if setStates is reached below.
            if (row >= states.length) {
                Object[] newstates = new Object[states.length + 1];
                for (int i = 0; i < states.length; i++) {
                    newstates[i] = states[i];
                }
                newstates[states.length] = new String[0];
                states = newstates;
            }
            if (path != null && column > 0) {
                String[] names = (String[]) states[row];
                // A cell at or beyond the end of the state's names appends the path at the end
                // rather than at that column index, which keeps names contiguous. For example,
                // typing into column 4 of a state with one name stores the path as names[1].
                if (column - 1 >= names.length) {
                    int i;
                    for (i = 0; i < names.length; i++) {
                        // Duplicates are checked only when appending. On a match the dialog shows
                        // and the method returns before setStates, so nothing changes, not even a
                        // new row created above.
                        if (names[i].equals(path)) {
                            JOptionPane.showMessageDialog(getWizard(),
                                    I18N.Get("MultiRepPage_1715_This_element_is_already_contained_in_state___") +
                                            getValueAt(row, 0) +
                                            I18N.Get("MultiRepPage_1716____"),
                                    I18N.Get("MultiRepPage_1717_Duplicate_Element"),
                                    JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                    }
                    String[] newnames = new String[names.length + 1];
                    for (i = 0; i < names.length; i++) {
                        newnames[i] = names[i];
                    }
                    newnames[names.length] = path;
                    states[row] = newnames;
                    // When the append used the rightmost column, the table gains a column so a
                    // blank one remains on the right for the next append.
                    if (column == _table.getColumnCount() - 1) {
                        fireTableStructureChanged();
                        _table.addColumn(new TableColumn(_table.getColumnCount()));
                        _table.sizeColumnsToFit(-1);
                    }
                } else {
                    // Replacing an existing name writes into the cached array in place; setStates
                    // then stores it.
                    names[column - 1] = path;
                }
            }
            setStates(states);
        }

        public String getColumnName(int column) {
            if (column == 0) {
                return I18N.Get("MultiRepPage_1718_State");
            }
            return I18N.Get("MultiRepPage_1719_Element");
        }

        public Class<?> getColumnClass(int column) {
            return String.class;
        }

        public boolean isCellEditable(int row, int column) {
            return column > 0;
        }

        Object[] getStates() {
            if (!_valid) {
                // The stored value can be null (no states), or a String[] with one element per
                // state, which is wrapped into single-element String[] entries, or an Object[] of
                // String[]. The converted form is written back only on the next setStates.
                _states = (Object[]) getParameter("representations");
                if (_states == null) {
                    _states = new Object[0];
                } else if (_states instanceof String[]) {
                    Object[] newstates = new Object[_states.length];
                    for (int i = 0; i < _states.length; i++) {
                        newstates[i] = new String[1];
                        ((String[]) newstates[i])[0] = (String) _states[i];
                    }
                    _states = newstates;
                }
                _valid = true;
            }
            return _states;
        }

        void setStates(Object[] states) {
            // Each write stores the parameter and invalidates the cache, so later reads reload it
            // and fireTableDataChanged refreshes the view.
            setParameter("representations", states);
            invalidate();
        }

        /**
         * Removes one element path from a state. column is a table column and must be > 0; the
         * blank row and empty cells are ignored.
         */
        void deleteState(int row, int column) {
            Object[] states = getStates();
            if (row >= states.length) {
                return;
            }
            column--;
            String[] names = (String[]) states[row];
            if (column >= names.length) {
                return;
            }
            String[] newnames = new String[names.length - 1];
            int i;
            for (i = 0; i < column; i++) {
                newnames[i] = names[i];
            }
            for (i = column + 1; i < names.length; i++) {
                newnames[i - 1] = names[i];
            }
            states[row] = newnames;
            setStates(states);
        }

        /**
         * Removes a whole state and shifts later states up; the blank row index is ignored.
         */
        void deleteStates(int row) {
            Object[] states = getStates();
            if (row >= states.length) {
                return;
            }
            Object[] newstates = new Object[states.length - 1];
            int i;
            for (i = 0; i < row; i++) {
                newstates[i] = states[i];
            }
            for (i = row + 1; i < states.length; i++) {
                newstates[i - 1] = states[i];
            }
            setStates(newstates);
        }

    }

    public void valueChanged(ListSelectionEvent e) {
        doSelect();
    }

    public void columnSelectionChanged(ListSelectionEvent e) {
        // Needed because moving to another column in the same row does not change the row
        // selection, so valueChanged alone would miss it.
        doSelect();
    }

    public void columnAdded(TableColumnModelEvent e) {
    }

    public void columnMarginChanged(ChangeEvent e) {
    }

    public void columnMoved(TableColumnModelEvent e) {
    }

    public void columnRemoved(TableColumnModelEvent e) {
    }

    /**
     * Updates the Delete button and keeps the chooser in step with the selected cell.
     */
    private void doSelect() {
        int count = _table.getSelectedRowCount();
        int column = _table.getSelectedColumn();
        int row = _table.getSelectedRow();
        if (count > 0) {
            _deleteStateButton.setEnabled(true);
            // A single selected element cell means "Remove Element", disabled when the cell is
            // empty. A selected index cell or several rows mean deleting whole states.
            if (count == 1) {
                if (column > 0 && row >= 0) {
                    if (_table.getValueAt(row, column).equals("")) {
                        _deleteStateButton.setEnabled(false);
                    }
                    _deleteStateButton.setText(I18N.Get("MultiRepPage_1700_Remove_Element"));
                } else {
                    _deleteStateButton.setText(I18N.Get("MultiRepPage_1701_Delete_State"));
                }
            } else {
                _deleteStateButton.setText(I18N.Get("MultiRepPage_1702_Delete_States"));
            }
        } else {
            _deleteStateButton.setEnabled(false);
        }
        if (column > 0 && row >= 0) {
            String path = (String) _table.getValueAt(row, column);
            IlvGroupElement element =
                    GroupUtils.getElement(getGroup(), path, false);
            // The listener is detached while the chooser is updated, so its selection event is not
            // echoed back by elementSelected into the same cell.
            _elementChooser.removeElementListener(this);
            // A path that does not resolve to an element leaves the chooser with no selected
            // element.
            if (element == null) {
                _elementChooser.setElement(getGroup());
                _elementChooser.setElement(null);
            } else {
                _elementChooser.setElement(element);
            }
            _elementChooser.addElementListener(this);
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == _deleteStateButton) {
            deleteStates();
        }
    }

    /**
     * Shared by the Delete key and the button, and branches like doSelect. A single element cell
     * removes that element; otherwise the selected rows are deleted. Either way the user must
     * first confirm a yes/no dialog.
     */
    private void deleteStates() {
        int count = _table.getSelectedRowCount();
        if (count == 0) {
            return;
        }
        if (count == 1 && _table.getSelectedColumn() > 0 &&
                _table.getSelectedRow() >= 0) {
            String state = (String) _table.getValueAt(_table.getSelectedRow(), 0);
            String element = (String) _table.getValueAt(_table.getSelectedRow(),
                    _table.getSelectedColumn());
            if (element.equals("")) {
                return;
            }
            Object[] message = {
                    I18N.Get("MultiRepPage_1703_Do_you_really_want_to_remove_the_element___") +
                            element +
                            I18N.Get("MultiRepPage_1704___"),
                    I18N.Get("MultiRepPage_1705_from__state___") + state + I18N.Get("MultiRepPage_1706___?")
            };
            if (JOptionPane.showConfirmDialog(getWizard(),
                    message,
                    I18N.Get("MultiRepPage_1707_Remove_Element"),
                    JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }
            _model.deleteState(_table.getSelectedRow(), _table.getSelectedColumn());
        } else {
            String y = count == 1 ? "" : I18N.Get("MultiRepPage_1708_s");
            String message = I18N.Get("MultiRepPage_1709_Do_you_really_want_to_delete_the_selected_state") +
                    y +
                    I18N.Get("MultiRepPage_1710__?");
            if (JOptionPane.showConfirmDialog(getWizard(),
                            message,
                            I18N.Get("MultiRepPage_1711_Delete_State") + y,
                            JOptionPane.YES_NO_OPTION) !=
                    JOptionPane.YES_OPTION) {
                return;
            }
            int[] rows = _table.getSelectedRows();
            // Rows are removed from the highest index down so that earlier removals do not shift
            // rows still to be removed. For example, selected rows {3,1} are sorted to {1,3}, and
            // row 3 goes first.
            Arrays.sort(rows);
            for (int i = count - 1; i >= 0; i--) {
                _model.deleteStates(rows[i]);
            }
        }
    }

    public void elementSelected(ElementEvent e) {
        if (e.getNewElement() != null) {
            int row = _table.getSelectedRow();
            int column = _table.getSelectedColumn();
            if (column > 0 && row >= 0) {
                String path = GroupUtils.getPath(getGroup(), e.getNewElement(), false);
                if (path == null) {
                    path = "";
                }
                // Goes through the table so the view column is mapped to the model and
                // setValueAt's checks apply.
                _table.setValueAt(path, row, column);
                // If the model rejected the value, as for a duplicate or an empty path, the
                // selection stays where it is.
                if (!_table.getValueAt(row, column).equals(path)) {
                    return;
                }
                // With at most three columns every state holds at most one element, so the
                // selection moves down to the next state; otherwise it moves right to the next
                // element cell.
                if (_table.getColumnCount() <= 3) {
                    row++;
                } else {
                    column++;
                }
                // The new cell is selected, put into edit mode and scrolled into view, ready for
                // the next pick in the chooser.
                _table.setRowSelectionInterval(row, row);
                _table.setColumnSelectionInterval(column, column);
                _table.editCellAt(row, column);
                _table.scrollRectToVisible(_table.getCellRect(row, column, true));
            } else {
                JOptionPane.showMessageDialog(getWizard(),
                        I18N.Get("MultiRepPage_1712_Select_an_element_cell_in_the_table_first_"),
                        I18N.Get("MultiRepPage_1713_No_Element_Cell_Selected"),
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    public void enterPage() {
        // Reloads the states because other pages may have changed the parameter, and setModel
        // rebuilds the columns for the current count. Row 0 and column 1 always exist, because the
        // blank row and the index and blank columns are always present.
        _model.invalidate();
        _table.setModel(_model);
        _table.sizeColumnsToFit(-1);
        _table.setRowSelectionInterval(0, 0);
        _table.setColumnSelectionInterval(1, 1);
        _table.editCellAt(0, 1);
        validate();
        repaint();
    }

    public String getNextPageName() {
        return "ConfirmAddBehavior";
    }

    public boolean wantsEnter() {
        return true;
    }

}
