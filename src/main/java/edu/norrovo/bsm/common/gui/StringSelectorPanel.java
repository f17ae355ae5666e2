/*
 * Shows a sorted list of strings under a search field that narrows it as the user types.
 * setSelectionStringList keeps a sorted master copy and shows all of it. Each key release builds a
 * case-insensitive pattern from the query and shows only the master entries it matches, leaving
 * the master unchanged. Selection mode and mouse listeners are passed through to the list.
 */
package edu.norrovo.bsm.common.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

public class StringSelectorPanel extends JPanel {
    private static final long           serialVersionUID = 100L;
    private static final String         RESOURCE_BUNDLE  = "edu/norrovo/bsm/jEMS/gui/GridDisplayFrame";
    /**
     * Loaded once when the class is initialised; getBundle throws MissingResourceException if the
     * bundle is absent, and its "Search" key titles the search box.
     */
    private static final ResourceBundle language         = ResourceBundle.getBundle(RESOURCE_BUNDLE);

    public StringSelectorPanel() {

        this.initComponents();
    }

    /**
     * Returns selected items in list order from the filtered list now shown, or an empty array
     * when nothing is selected. Each filter step replaces the list data, and replacing a JList's
     * model clears its selection.
     */
    public String[] getSelectedStrings() {
        List<String> selectedObjects = listSelection.getSelectedValuesList();
        String[]     selectedStrings = new String[selectedObjects.size()];
        int i = 0;
        for (String obj : selectedObjects)
            selectedStrings[i++] = obj;
        return (selectedStrings);
    }


    /**
     * The array must be non-null. Sorting uses String natural order, so uppercase sorts before
     * lowercase ("Zeta" before "alpha"). The full list is shown even if the search field holds
     * text.
     */
    public void setSelectionStringList(String[] selectionStringList) {
        this.selectionStringVector = new Vector<String>();
        for (int i = 0; i < selectionStringList.length; i++) {
            this.selectionStringVector.add(selectionStringList[i]);
        }
        Collections.sort(this.selectionStringVector);
        this.listSelection.setListData(this.selectionStringVector);
    }


    public void setMultipleSelection(boolean multipleSelection) {
        if (multipleSelection) {
            this.listSelection.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        }
        else {
            this.listSelection.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }
    }


    /**
     * Listeners go to the list rather than to the panel, so clicks on list items reach them.
     */
    public void addMouseListener(MouseListener listener) {
        this.listSelection.addMouseListener(listener);
    }


    private void initComponents() {
        this.textQuery = new JTextField();
        this.jScrollPane1 = new JScrollPane();
        this.listSelection = new JList<String>();

        this.setLayout(new BorderLayout());

        this.textQuery.setBorder(BorderFactory.createTitledBorder(null,
                                                                  language.getString("Search"),
                                                                  TitledBorder.DEFAULT_JUSTIFICATION,
                                                                  TitledBorder.DEFAULT_POSITION,
                                                                  new Font("Dialog", 2, 11),
                                                                  new Color(102, 102, 153)));
        this.textQuery.setPreferredSize(new Dimension(4, 40));
        this.textQuery.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                textQueryKeyReleased(evt);
            }
        });

        this.add(this.textQuery, BorderLayout.NORTH);

        this.listSelection.setFont(new Font("Dialog", 0, 12));
        this.jScrollPane1.setViewportView(this.listSelection);

        this.add(this.jScrollPane1, BorderLayout.CENTER);
    }


    private void textQueryKeyReleased(KeyEvent evt) {
        this.processKey(evt);
    }


    /**
     * Does nothing until a non-empty list has been set.
     */
    private void processKey(KeyEvent evt) {
        if (this.selectionStringVector == null) {
            return;
        }
        if (this.selectionStringVector.size() == 0) {
            return;
        }

        String query = this.textQuery.getText().trim();
        // treat '*' as a wildcard
        query = query.replaceAll("\\*", ".*");
        // An empty query matches every entry.
        if (query.length() == 0) {
            query = ".*";
        }
        else {
            query = query + ".*";
        }

        Vector<String> newVector = new Vector<String>();

        for (String s1 : this.selectionStringVector) {
            try {
                // Case-insensitive, so "LAB" and "lab" filter alike.
                if (Pattern.compile(query, Pattern.CASE_INSENSITIVE).matcher(s1).matches()) {
                    newVector.add(s1);
                }
            }
            catch (PatternSyntaxException ex) {
                this.listSelection.setListData(this.selectionStringVector);
                return;
            }
        }

        this.listSelection.setListData(newVector);
    }

    private JScrollPane   jScrollPane1;
    private JList<String> listSelection;
    private JTextField    textQuery;

    /**
     * Master list from setSelectionStringList; filtering builds new vectors and never edits this
     * one.
     */
    private Vector<String>  selectionStringVector;
    private Pattern alphaNumeric = Pattern.compile("_|[0-9]|[aA-zZ]");
}
