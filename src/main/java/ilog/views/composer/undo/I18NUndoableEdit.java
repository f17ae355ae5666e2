/*
 * Prefixes undo and redo presentation names with localized words, read once from the composer
 * context when the class loads; subclasses supply only getPresentationName.
 */
package ilog.views.composer.undo;

import ilog.views.composer.Composer;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * A wrapper around <code>AbstractUndoableEdit</code> that provides
 * I18N names for undo/redo.
 */
public class I18NUndoableEdit
    extends AbstractUndoableEdit
{
    private static final long serialVersionUID = 7L;

    private static final String _i18nUndoName =
        Composer.CONTEXT.getString("undo");

    private static final String _i18nRedoName =
        Composer.CONTEXT.getString("redo");

    @Override
    public String getUndoPresentationName() {
	String name = getPresentationName();
	// An empty presentation name gives the bare localized word with no trailing space; otherwise
	// the result is the word, one space, then the name.
	if (!"".equals(name))
	    name = _i18nUndoName + " " + name;
	else
	    name = _i18nUndoName;

        return name;
    }

    @Override
    public String getRedoPresentationName() {
	String name = getPresentationName();
	if (!"".equals(name))
	    name = _i18nRedoName + " " + name;
	else
	    name = _i18nRedoName;

        return name;
    }
}
