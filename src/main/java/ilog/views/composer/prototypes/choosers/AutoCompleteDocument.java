package ilog.views.composer.prototypes.choosers;

import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvValueException;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * Auto-completion document.
 */
class AutoCompleteDocument
		extends PlainDocument {

	private static final long serialVersionUID = 7L;
	private IlvGroup _group;
	private JTextComponent _text;
	private String[] _choices;
	private int _completionStart;
	private int _completionEnd;
	private String _removedCompletion;
	private static final String[] _builtinChoices = {
			"true", "false"
	};
	
	AutoCompleteDocument(IlvGroup group, JTextComponent text,
			String[] choices) {
		_group = group;
		_text = text;
		_choices = choices;
	}

	public void insertString(int offset, String str, AttributeSet a)
			throws BadLocationException {
		// Only a one-character insert at the very end triggers completion; pastes and edits inside
		// the text go straight to the superclass.
		if (str.length() == 1 && // Single insert?
			offset == getEndPosition().getOffset()-1 && // At end of doc?
			autoComplete(offset, str, a)) { // Try completion
			return; // Completion succeeded: no insert
		}
		super.insertString(offset, str, a); // Regular insertion
	}

	private boolean autoComplete(int offset, String str, AttributeSet a)
			throws BadLocationException {
		String separators = GroupUtils.expressionChars + 
						    I18N.Get("AutoCompleteDocument_p_254___t_n");
		// A completion removed by the previous keystroke is put back when the next key is a
		// separator, so deleting the selection and typing a separator still accepts it.
		if (_removedCompletion != null) { // Completion just rejected?
			if (str.length() == 1) {
				int c = (int)str.charAt(0);
				if (separators.indexOf(c) >= 0) { // Accept on c
					// Restore completion
					super.insertString(_completionStart, _removedCompletion, a);
					// Space and tab only accept the completion; other separators are also inserted
					// after it.
					if (c != ' ' && c != '\t') {
						// Insert separator (if not blank)
						super.insertString(offset+_removedCompletion.length(), str, a);
					}
					_removedCompletion = null;
					return true;
				}
			}
		}
		// Any other key discards the rejected completion for good.
		_removedCompletion = null;
		String text = getText(0, offset) + str;
		int start;
		// Scans back from the end to the last separator; the word runs from just after it to the
		// end, including the new character.
		for (start = text.length()-1; start >= 0; start--) {
			if (separators.indexOf(text.charAt(start)) >= 0)
				break;
		}
		start++;
		String word = text.substring(start);
		if (word.equals(""))
			return false;

		// An exact element or property name is already complete, so nothing is proposed.
		if (GroupUtils.getElement(_group, word, false) != null) {
			return false; // Word is an element name: don't complete it
		}
		if (GroupUtils.getProperty(_group, word) != null)
			return false; // Word is a property: don't complete it

		String path; // Element path
		IlvGroupElement element;
		String prop; // Element property
		// Search final .'s and property name (if any)
		int i = word.lastIndexOf('.');
		// "a.b.pr" splits into path "a.b" and prefix "pr"; the path must name an existing element
		// or no completion is tried.
		if (i >= 0) {
			// Element.property
			path = word.substring(0, i);
			element = GroupUtils.getElement(_group, path, false);
			if (element == null)
				return false; // No such element
			path = path + ".";
			prop = word.substring(i+1);
		} else {
			// property
			path = "";
			element = _group;
			prop = word;
		}
		// Search element properties with this root
		String completion = null;
		try {
			// Exceptions from reading value names are ignored, so completion falls back to child
			// elements and choices.
			String[] props = element.getValueNames(false);
			completion = complete(prop, props);
			if (completion != null) {
				completion = path + completion;
			}
		} catch (IlvValueException e) {}
		// Search child elements with this root
		if (completion == null && element instanceof IlvGroup) {
			Vector<String> v = new Vector<String>();
			Enumeration<IlvGroupElement> en = ((IlvGroup)element).getElements();
			while (en.hasMoreElements())
				v.addElement(en.nextElement().getName());
			String[] names = new String[v.size()];
			v.copyInto(names);
			completion = complete(prop, names);
			if (completion != null)
				completion = path + completion;
			// A child that resolves as an element gets a trailing dot, ready for a property name.
			if (completion != null && GroupUtils.getElement(_group, completion, false) != null)
				completion = completion + ".";
		}
		// Search choices with this root
		if (completion == null && _choices != null) {
			// Choices and the builtins match the whole word, path included, not just the last
			// segment.
			completion = complete(word, _choices);
		}
		// Search builtin values (true, false) with this root
		if (completion == null) {
			completion = complete(word, _builtinChoices);
		}
		if (completion != null) {
			int wordlen = word.length();
			int strlen = str.length();
			// A case-insensitive match may differ in case from what was typed; then the typed word
			// is removed and replaced so the text takes the choice's case.
			if (completion.startsWith(word)) {
				// Insert the already typed text and complete the word
				super.insertString(offset, str+completion.substring(wordlen),  a);
			} else {
				// The case of the completion is different: replace
				// the word by the completion
				remove(start, wordlen - strlen);
				super.insertString(start, completion, a);
				// A quoted choice adds a leading quote character, which shifts the start of the
				// selected suffix by one.
				if (completion.charAt(0) == '"')
					offset++;
			}
			// The selection covers only the added characters, from just after the typed key to the
			// end of the document.
			_completionStart = offset + strlen;
			_completionEnd = getEndPosition().getOffset()-1;
			_text.select(_completionStart, _completionEnd);
			return true;
		}
		// -1 marks that no completion is pending, so remove() cannot match it.
		_completionStart = _completionEnd = -1;
		return false;
	}

	public void remove(int offset, int len)
			throws BadLocationException {
		// Removing exactly the selected completion is recorded, so autoComplete can restore it
		// when a separator follows.
		if (offset == _completionStart &&
			offset+len == _completionEnd) {
			// This remove corresponds to a removal of the current completion
			_removedCompletion = getText(offset, len);
		} else
			_removedCompletion = null;
		super.remove(offset, len);
	}

	/**
	 * Returns the first choice matching the prefix; when later choices also match, shortens it to
	 * the longest prefix they share. Example: "re" against "red" and "rest" gives "re", which only
	 * restores the typed text.
	 */
	private String complete(String start, String[] choices) {
		String completion = null;
		for (int i = 0; i < choices.length; i++) {
			String choice = choices[i];
			if (choice.length() == 0)
				continue;
			boolean quoted = choice.charAt(0) == '"';
			if (matches(choice, start, quoted)) {
				if (completion == null) {
					completion = choice;
					continue;
				}
				// A quoted result is compared with an unquoted choice without its quote.
				if (!quoted && completion.startsWith("\""))
					completion = completion.substring(1);
				// Ends at the latest when the result equals the typed prefix, which every matching
				// choice starts with.
				for(;;) {
					if (matches(choice, completion, quoted) ||
						completion.equalsIgnoreCase(start))
						break;
					completion = completion.substring(0,
									completion.length()-1);
				}
			}
		}
		return completion;
	}

	/**
	 * Case-insensitive prefix test; a quoted choice also matches with its opening quote skipped.
	 */
	private boolean matches(String choice, String start, boolean quoted) {
		return choice.regionMatches(true, 0, start, 0, start.length()) ||
			   (quoted && choice.regionMatches(true, 1, start, 0, start.length()));
	}

}
