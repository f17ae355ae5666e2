/*
 * Wraps a java.beans PropertyEditor in one Swing widget chosen by setEditor: the editor's custom
 * component if it supports one, a combo box of its tags if it has tags, and a text field
 * otherwise. Each widget is created lazily and reused across setEditor calls, and only the current
 * one sits in the panel. Edits flow from the widget into the editor through updateValue, driven by
 * combo action events and text document events, while propertyChange pushes editor changes back
 * into the widget. Values the editor rejects turn the text red.
 */
package ilog.views.composer.prototypes;

import ilog.views.composer.Composer;
import ilog.views.util.psheet.CustomPropertyEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Property editor component for use in inspectors.
 */
public class PropertyEditorComponent
  extends JPanel
  implements PropertyChangeListener,
             ActionListener,
             DocumentListener
{
  private static final long serialVersionUID = 7L;

  private PropertyEditor editor;
  private JComponent editorComponent;

  // An editor doing setTags, for example, used with boolean type.
  private JComboBox<String> tagsEditor;

  // An editor with a text field.
  private JTextField stringEditor;

  // For custom property editory.
  private CustomPropertyEditor customEditor;

  // For coloring value with error.
  private Color _color;

  // +-------------------------------------------------------------------------
  // | Construction
  // +-------------------------------------------------------------------------

  /**
   * Creates the pane.
   */
  public PropertyEditorComponent() {
    super(new BorderLayout());
  }

  public Object getValue() {
    // Text widgets yield a String; any other non-null component is the custom editor, whose value
    // object is returned as is.
    if (editorComponent instanceof JTextField) {
      return ((JTextField)editorComponent).getText() ;
    }
    if (editorComponent instanceof JComboBox) {
      return ((JComboBox)editorComponent).getSelectedItem().toString();
    }
    if (editorComponent != null) {
      return ((CustomPropertyEditor)editorComponent).getValue();
    }
    return null;
  }

  public void updateValue() {
    if (editorComponent == null) {
      return;
    }
    try {
      Object value = getValue();

      // Text from the field or combo goes through setAsText so the editor parses it, whereas the
      // custom editor already holds an object and uses setValue.
      if (editorComponent instanceof JTextField ||
          editorComponent instanceof JComboBox) {
        editor.setAsText((String)value);
      } else {
        editor.setValue(value);
      }
      // Puts back the colour saved in setEditor, clearing the red left by an earlier rejected
      // value.
      editorComponent.setForeground(_color);
    }
    catch (Exception e) {
      // A value the editor rejects marks the widget red; for text widgets the raw string is then
      // handed over with setValue.
      editorComponent.setForeground(Color.red);
      if (editorComponent instanceof JTextField ||
          editorComponent instanceof JComboBox) {
        editor.setValue(getValue());
      }
    }

  }

  // +-------------------------------------------------------------------------
  // | Setting editor
  // +-------------------------------------------------------------------------

  /**
   * <code>editor</code> setter
   **/
  public void setEditor(PropertyEditor editor, Frame frame) {
    this.editor = editor;
    // The previous widget is removed before a new one is chosen; the branch order gives a custom
    // editor priority over tags.
    if (editorComponent != null) {
      remove(editorComponent);
      editorComponent = null;
    }

    if (editor.supportsCustomEditor()) {
      // Has Custom Editor.
      if (customEditor == null) {
        customEditor =
          new CustomPropertyEditor(frame, Composer.CONTEXT.getResourceBundleManager());
      }
      customEditor.setEditor(editor);
      editorComponent = customEditor;
    } else if (editor.getTags() != null) {
      if (tagsEditor == null) {
        tagsEditor = new JComboBox<>();
        // The listener is added only when the combo is first built, so reusing it for later
        // editors does not register it again.
        tagsEditor.addActionListener(this);
      }
      String[] tags = editor.getTags();
      if (tagsEditor.getItemCount() > 0) {
        tagsEditor.removeAllItems();
      }
      for (int i=0; i<tags.length; i++) {
        tagsEditor.addItem(tags[i]);
      }
      // Shows the entry matching the editor's current text.
      tagsEditor.setSelectedItem(editor.getAsText());
      editorComponent = tagsEditor;
    } else {
      // Default, is a text field.
      if (stringEditor == null) {
        stringEditor = new JTextField();
        stringEditor.getDocument().addDocumentListener(this);
      }
      // setText fires document events, which run updateValue and pass the same text back to the
      // editor.
      stringEditor.setText(editor.getAsText());
      editorComponent = stringEditor;
    }
    // Lets propertyChange mirror changes made by the editor into the visible widget.
    editor.addPropertyChangeListener(this);
    // Store the first editorComponent color for the propertyChange.
    if (_color == null) {
      _color = editorComponent.getForeground();
    }
    add(editorComponent);
  }

  // +-------------------------------------------------------------------------
  // | Getting editor
  // +-------------------------------------------------------------------------

  /**
   * <code>editor</code> getter
   **/
  public PropertyEditor getEditor() {
    return editor;
  }

  /**
   * From PropertyChangeListener.
   */
  public void propertyChange(PropertyChangeEvent e) {
    // Each branch copies the editor's current text into the widget only when it differs, so an
    // update does not fire document or action events that would loop back through updateValue.
    if (editorComponent == customEditor) {
      customEditor.repaint();
    } else if (editorComponent == stringEditor) {
      String s = editor.getAsText();
      if (! ((JTextField)editorComponent).getText().equals(s)) {
        try {
          ((JTextField)editorComponent).setText(s);
        }
        catch (Exception err) {
        }
      }
    } else if (editorComponent == tagsEditor) {
      String s = editor.getAsText();
      if (tagsEditor.getSelectedItem() == null ||
          ! tagsEditor.getSelectedItem().equals(s)) {
        try {
          tagsEditor.setSelectedItem(s);
        }
        catch (Exception err) {
        }
      }
    }
  }
	
  /**
   * From DocumentListener.
   */
  public void insertUpdate(DocumentEvent e) {
    updateValue();
  }

  /**
   * From DocumentListener.
   */
  public void removeUpdate(DocumentEvent e) {
    updateValue();
  }
  
  
  /**
   * From DocumentListener.
   */
  public void changedUpdate(DocumentEvent e) {
    updateValue();
  }

  /**
   * From ActionListener.
   */
  public void actionPerformed(ActionEvent e) {
    updateValue();
  }

  private static JButton button;

  /**
   * Recurses into nested containers so every descendant, including the custom editor's inner
   * controls, follows the enabled state.
   */
  private void setEnabled(Container c, boolean enabled) {
    Component[] children = c.getComponents();
    for(int i = 0; i < children.length; ++i) {
      children[i].setEnabled(enabled);
      if (children[i] instanceof Container) {
        setEnabled((Container)children[i], enabled);
      }
    }
  }

  /**
   * From JComponent.
   */
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    setEnabled(this, enabled);
  }

  /**
   * From java.awt.Component.
   */
  public Dimension getMaximumSize() {
    // The shared button is built once, only to measure a one-line button height; that height caps
    // the panel's maximum height while the width keeps the panel's own maximum.
    if (button == null) {
      button = new JButton(I18N.Get("PropertyEditorComponent_p_159____"));
      button.setMargin(new Insets(0, 0, 0, 0));
    }
    return new
      Dimension(super.getMaximumSize().width,
                button.getPreferredSize().height);
  }
  
}
