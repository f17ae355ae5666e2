/*
 * Text field that shows a value shared by several objects. When the values differ it is flagged
 * non-uniform and draws its text in light grey. While disabled or not editable it gets a grey
 * background.
 */
package ilog.views.composer.graphlayout.util;

import ilog.views.composer.graphlayout.parameters.IlvLayoutPanelSet;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;
import javax.swing.text.Document;

public final class JComfortTextField extends JTextField
{
	private static final long serialVersionUID = 7L;
private static Color _uneditableColor = new Color(230,230,230);
  private static Color _multiValueColor = Color.lightGray;

  private Color _normalBackgoundColor = Color.white;
  /**
   * Read after the JTextField constructor has run, so it holds the default foreground that
   * setNonUniform(false) and focus gain restore.
   */
  private Color _normalForegroundColor = getForeground();
  private boolean _nonUniform = false;

  public JComfortTextField(Document doc, String text, int columns)
  {
    super(doc, text, columns);

    // While focused the text uses the normal colour. On focus loss the grey returns if the field
    // is still flagged non-uniform, because typing does not clear the flag.
    addFocusListener(new FocusListener()
    {
      public void focusGained(FocusEvent e)
      {
	if (isEditable())
	  setForeground(_normalForegroundColor);
      }
      public void focusLost(FocusEvent e)
      {
	if (isEditable() && _nonUniform)
	  setForeground(_multiValueColor);
      }
    });
  }

  public JComfortTextField(Document doc, String text, int columns, final IlvLayoutPanelSet panelSet)
  {
    this(doc, text, columns);
    addActionListener(new ActionListener()
      {
	public void actionPerformed(ActionEvent e)
	{
	  panelSet.updateGUI();
	}
      });
  }

  public void setEnabled(boolean flag)
  {
    if (flag)
      setBackground(_normalBackgoundColor);
    else
      setBackground(_uneditableColor);
    super.setEnabled(flag);
  }

  public void setEditable(boolean flag)
  {
    if (flag)
      _normalBackgoundColor = Color.white;
    else
      _normalBackgoundColor = _uneditableColor;

    // A disabled field keeps the uneditable background; setEnabled(true) applies the stored colour
    // later.
    if (isEnabled())
      setBackground(_normalBackgoundColor);

    super.setEditable(flag);
  }

  public void setText(String text)
  {
    setText(text, false);
  }

  public void setText(String text, boolean setColorDependingOnPreviousText)
  {
    // With the flag set, the text is never replaced and the mark can only be added: "40.0" shown
    // and "55.0" passed marks it non-uniform. Without the flag, the mark is cleared and the text
    // replaced.
    if (setColorDependingOnPreviousText) {
      if (! getText().equals(text)) {
	setNonUniform(true);
      }
    }
    else {
      setNonUniform(false);
      super.setText(text);
    }
  }

  public void setNonUniform(boolean flag)
  {
    if (flag)
      setForeground(_multiValueColor);
    else
      setForeground(_normalForegroundColor);

    _nonUniform = flag;
  }

  public boolean isNonUniform()
  {
    return _nonUniform;
  }
}
