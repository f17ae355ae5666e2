package ilog.views.composer.prototypes;

import java.beans.PropertyEditorSupport;

/**
 * Property editor of the "state" value of a value source. The state is an int offered as a choice
 * of tags, the tag's index being the state: 0 while the source runs, 1 once it is stopped (as
 * GroupBuffer stops a source it deletes).
 */
public class ValueSourceStateEditor extends PropertyEditorSupport
{
	private static final String[] TAGS = { "running", "stopped" };

	public String[] getTags() {
		// A copy, so a caller that changes the array cannot change the tags matched by setAsText.
		return TAGS.clone();
	}

	/**
	 * A state without a tag is shown as its number.
	 */
	public String getAsText() {
		Object value = getValue();
		if (value instanceof Integer) {
			int state = (Integer) value;
			if (state >= 0 && state < TAGS.length)
				return TAGS[state];
		}
		// Also covers null, which is shown as "null".
		return String.valueOf(value);
	}

	public void setAsText(String text) {
		for (int i = 0; i < TAGS.length; i++) {
			if (TAGS[i].equals(text)) {
				setValue(Integer.valueOf(i));
				return;
			}
		}
		// Any other text must parse as an int or a NumberFormatException is thrown; "5" gives
		// state 5, shown back as "5".
		setValue(Integer.valueOf(text));
	}
}
