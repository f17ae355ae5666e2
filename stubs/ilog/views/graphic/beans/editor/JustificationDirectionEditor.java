/*
 * Stand-in of the graphics library class ilog.views.graphic.beans.editor.JustificationDirectionEditor,
 * written from the project's callers (ilog/views/composer uses it for the title justification of a
 * manager frame). Edits a justification direction (a SwingConstants value) by name.
 */
package ilog.views.graphic.beans.editor;

import java.beans.PropertyEditorSupport;
import javax.swing.SwingConstants;

public class JustificationDirectionEditor extends PropertyEditorSupport {
    private static final String[] TAGS = {"Left", "Center", "Right"};
    private static final int[] VALUES = {SwingConstants.LEFT, SwingConstants.CENTER, SwingConstants.RIGHT};

    public JustificationDirectionEditor() {
    }

    @Override
    public String[] getTags() {
        return TAGS.clone();
    }

    @Override
    public String getAsText() {
        for (int i = 0; i < VALUES.length; i++) {
            if (Integer.valueOf(VALUES[i]).equals(getValue())) {
                return TAGS[i];
            }
        }
        return String.valueOf(getValue());
    }

    @Override
    public void setAsText(String text) {
        for (int i = 0; i < TAGS.length; i++) {
            if (TAGS[i].equals(text)) {
                setValue(VALUES[i]);
                return;
            }
        }
        throw new IllegalArgumentException(text);
    }
}
