/*
 * Helpers used while editing prototype groups: they turn dotted paths into group elements and
 * property names, sort parameter strings into constants, expressions and properties, and read or
 * write behavior parameters through JavaBeans introspection. Renaming an element rewrites every
 * behavior parameter that names it, asking the user to confirm each change, and records each
 * change as an undoable edit. That rewrite uses two shared static fields, _answer and
 * _undoableEdit, so callers must run startUpdateBehaviorParameters, then updateBehaviorParameters,
 * then endUpdateBehaviorParameters, and only then read the edit. Other helpers center a group in a
 * view, cache prototype icons, create temporary files and make icon image locations absolute.
 */
package ilog.views.composer.prototypes;

import ilog.views.IlvGraphic;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.composer.Composer;
import ilog.views.composer.prototypes.choosers.ChooserContext;
import ilog.views.graphic.IlvIcon;
import ilog.views.prototypes.IlvBehavior;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvGroupException;
import ilog.views.prototypes.IlvGroupTraverser;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvSingleBehavior;
import ilog.views.prototypes.IlvValueConverter;
import ilog.views.prototypes.IlvValueException;
import ilog.views.prototypes.beans.IlvPrototypeBeanGenerator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.SystemColor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

public class GroupUtils {
	/**
	 * Characters that make isExpression treat a string as an expression; "a+1" qualifies through
	 * '+', and so does "-3" through '-'.
	 */
	public static String expressionChars = "()+-*/%&|^!<>=?:";

	/**
	 * The group itself maps to "" with a dot or "this" without one; any other element gets its
	 * path relative to group, such as "sub.rect", or "sub.rect." when withDot is set. Returns null
	 * for a null element or when the path cannot be resolved.
	 */
	public static String getPath(IlvGroup group, IlvGroupElement element,
			boolean withDot) {
		if (element == null)
			return null;
		else if (element == group)
			return withDot ? "" : "this";
		else {
			try {
				String path = element.getRelativePath(group);
				if (withDot)
					path = path + ".";
				return path;
			} catch (IlvGroupException e) {
				return null;
			}
		}
	}

	/**
	 * Reverses getPath. With isProperty the last segment is a property and is dropped, so
	 * "sub.rect.x" looks up "sub.rect", and a path with no dot names a property of the group
	 * itself. Returns null for uninitialized paths, unknown properties or failed lookups.
	 */
	public static IlvGroupElement getElement(IlvGroup group, String path,
			boolean isProperty) {
		if (path == null || !isInitialized(path))
			return null;

		if (isProperty) {
			if (!isProperty(group, path))
				return null;
			int dot = path.lastIndexOf('.');
			if (dot < 0)
				return group;
			path = path.substring(0, dot);
		} else {
			if (path.equals("this"))
				return group;
		}

		try {
			return group.findElement(path);
		} catch (IlvGroupException e) {
			return null;
		}
	}

	/**
	 * Returns the text after the last dot, so "sub.rect.x" gives "x", but only when isProperty
	 * confirms that the value exists.
	 */
	public static String getProperty(IlvGroup group, String path) {
		if (path == null || !isInitialized(path))
			return null;
		if (!isProperty(group, path))
			return null;
		int dot = path.lastIndexOf('.');
		if (dot >= 0)
			path = path.substring(dot + 1);
		return path;
	}

	/**
	 * Loaded by name so that isPropertyOfType can accept Paint values when Color is asked for; it
	 * stays null if the class cannot be loaded.
	 */
	private static Class<?> _paintClass;

	static {
		try {
			_paintClass = Class.forName("java.awt.Paint");
		} catch (ClassNotFoundException e) {
			_paintClass = null;
		}
	}

	/**
	 * Decides from the first character only: a quote, a decimal digit or a minus sign, or else the
	 * whole string is true or false in any case. Empty and "uninitialized" strings are never
	 * constants.
	 */
	public static boolean isConstant(String p) {
		if (p == null || p.equals("") || !isInitialized(p))
			return false;
		char c = p.charAt(0);
		return c == '\"' || Character.getType(c) == Character.DECIMAL_DIGIT_NUMBER
				|| c == '-' || p.equalsIgnoreCase("true")
				|| p.equalsIgnoreCase("false");
	}

	public static boolean isExpression(String p) {
		for (int i = 0; i < p.length(); i++) {
			if (expressionChars.indexOf(p.charAt(i)) >= 0)
				return true;
		}
		return false;
	}

	public static boolean isProperty(IlvGroup group, String p) {
		return isProperty(group, p, false);
	}

	/**
	 * Resolves the part before the last dot as an element and checks the part after it against
	 * that element's value names. Because && binds tighter than ||, userParam adds a second test:
	 * the element must be an IlvGroup that reports the name as a behavior value.
	 */
	public static boolean isProperty(IlvGroup group, String p, boolean userParam) {
		IlvGroupElement e = group;
		int dot = p.lastIndexOf('.');
		if (dot >= 0) {
			String path = p.substring(0, dot);
			try {
				e = group.findElement(path);
			} catch (IlvGroupException ex) {
				return false;
			}
			p = p.substring(dot + 1);
		}
		if (!(propertyExists(e, p))
				|| userParam
				&& !(e instanceof IlvGroup && ((IlvGroup) e).isABehaviorValue(
						p, false)))
			return false;
		else
			return true;
	}

	/**
	 * Linear scan of the element's value names; an IlvValueException counts as not found.
	 */
	public static boolean propertyExists(IlvGroupElement e, String p) {
		try {
			String[] names = e.getValueNames(false);
			for (int i = 0; i < names.length; i++) {
				if (p.equals(names[i]))
					return true;
			}
		} catch (IlvValueException exc) {
		}
		return false;
	}

	/**
	 * Tests the runtime class of the current value, so a null value gives false whatever the
	 * declared type; a request for Color also accepts any Paint implementation.
	 */
	public static boolean isPropertyOfType(IlvGroupElement e, String p,
			Class<?> type) {
		try {
			Object v = e.get(p);
			if (v == null)
				return false;
			else
				return type.isAssignableFrom(v.getClass())
						|| (type == Color.class && _paintClass != null
								&& _paintClass.isAssignableFrom(v.getClass()));
		} catch (IlvValueException exc) {
		}
		return false;
	}

	/**
	 * Non-strings count as initialized when they are non-null; strings must be non-empty and
	 * differ from "uninitialized", the marker that setParameter stores for a null String.
	 */
	public static boolean isInitialized(Object value) {
		if (!(value instanceof String))
			return value != null;
		String s = (String) value;
		return s != null && !s.equals("") && !s.equals("uninitialized");
	}

	public static String getFirstAcceptableProperty(IlvGroup group,
			IlvGroupElement element, ChooserContext context,
			Component parent) {
		return null;
	}

	public static IlvGroupElement getFirstAcceptableGraphicElement(
			IlvGroup group, ChooserContext context, Component parent) {
		return null;
	}

	/**
	 * Only siblings under the same parent are compared, and the element itself is skipped; an
	 * element without a parent is always unique.
	 */
	private static boolean nameIsUnique(IlvGroupElement e, String name) {
		IlvGroup parent = e.getParent();
		if (parent == null)
			return true;
		Enumeration<IlvGroupElement> en = parent.getElements();
		while (en.hasMoreElements()) {
			IlvGroupElement e2 = en.nextElement();
			if (e == e2)
				continue;
			if (name.equals(e2.getName()))
				return false;
		}
		return true;
	}

	/**
	 * Appends _1, _2 and so on until no sibling has the name; "rect" with a sibling "rect_1"
	 * becomes "rect_2", and a rejected "rect_1" becomes "rect_1_1".
	 */
	private static String makeUniqueName(IlvGroupElement e, String oldname) {
		int i = 0;
		String newname;
		do {
			i++;
			newname = oldname + "_" + i;
		} while (!nameIsUnique(e, newname));
		return newname;
	}

	/**
	 * Does nothing when the name is already unique among siblings. With dialogs the user confirms,
	 * edits a generated proposal and may cancel with an empty or closed input; without dialogs the
	 * generated name is used directly. Behavior parameters are then rewritten, and !withDialogs
	 * presets "Yes to All", so silent runs never prompt and dialog runs prompt for each change.
	 */
	public static void unicizeName(IlvGroup group, IlvGroupElement element,
			boolean withDialogs) {
		if (nameIsUnique(element, element.getName()))
			return;
		if (withDialogs) {
			String[] message = {
					I18N.Get("GroupUtils_360_The_name_of_this_element_is_not_unique_"),
					I18N.Get("GroupUtils_361_Do_you_want_to_rename_the_element_?") };
			if (JOptionPane.showConfirmDialog(
					(JFrame) Composer.CONTEXT.getMainWindow(), message,
					I18N.Get("GroupUtils_362_Rename_Element?"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				return;
		}
		String oldname = element.getName();
		String newname = makeUniqueName(element, oldname);
		while (true) {
			if (withDialogs) {
				newname = (String) JOptionPane
						.showInputDialog(
								(JFrame) Composer.CONTEXT.getMainWindow(),
								I18N.Get("GroupUtils_363_Enter_the_new_name_of_the_element_"),
								I18N.Get("GroupUtils_364_Element_Name"), JOptionPane.PLAIN_MESSAGE, null,
								null, newname);
				if (newname == null || newname.trim().equals(""))
					return;
			}
			// Without dialogs the name came from makeUniqueName and is already unique, so no check
			// is needed.
			if (!withDialogs || nameIsUnique(element, newname))
				break;
			JOptionPane
					.showMessageDialog(
							(JFrame) Composer.CONTEXT.getMainWindow(),
							I18N.Get("GroupUtils_365_This_name_is_already_used__choose_another_name_"),
							I18N.Get("GroupUtils_366_Error"), JOptionPane.ERROR_MESSAGE);
			// The next proposal is derived from the rejected name, not from the original.
			newname = makeUniqueName(element, newname);
		}
		element.setName(newname);
		startUpdateBehaviorParameters(!withDialogs);
		updateBehaviorParameters(group, oldname, newname);
		endUpdateBehaviorParameters();
	}

	// Last answer of the confirm dialog; 1 is the index of "Yes to All"
	private static int _answer = -1;
	/**
	 * Collects the UndoableReplace edits of one start/end session; startUpdateBehaviorParameters
	 * replaces it, so a session's edit must be read before the next session starts.
	 */
	private static CompoundEdit _undoableEdit = new CompoundEdit();

	/**
	 * For each behavior, visits bean properties other than name that have both a getter and a
	 * setter, and rewrites whole-identifier uses of old in String values (through the setter), in
	 * String[] values and in Object[] values holding String[] (both changed in place). Each
	 * confirmed change is logged with its indexes j and k, where -1 means unused. A null newname
	 * makes replace return null at the first use, so the method returns true without changing
	 * anything and can serve as a test of whether old is referenced.
	 */
	public static boolean updateBehaviorParameters(IlvGroup group, String old,
			String newname) {
		boolean replaced = false;
		// A null argument array is accepted by Method.invoke for getters, which take no
		// parameters.
		Object[] dummy = null;
		Object[] args = new Object[1];
		Enumeration<IlvBehavior> en = group.getBehaviors();
		while (en.hasMoreElements()) {
			IlvBehavior bobj = en.nextElement();
			String behaviorName = (bobj instanceof IlvSingleBehavior) ? ((IlvSingleBehavior) bobj)
					.getName() : bobj.toString();
			try {
				BeanInfo bi = Introspector.getBeanInfo(bobj.getClass());
				PropertyDescriptor[] descs = bi.getPropertyDescriptors();
				for (int i = 0; i < descs.length; i++) {
					String paramName = descs[i].getName();
					if (paramName.equals("name") || descs[i].getReadMethod() == null
							|| descs[i].getWriteMethod() == null)
						continue;
					Object v;
					try {
						v = descs[i].getReadMethod().invoke(bobj, dummy);
					} catch (Exception exc) {
						v = null;
					}
					if (v instanceof String) {
						String value = (String) v;
						String newvalue = replace(value, old, newname);
						if (newvalue == null)
							return true;
						else if (!newvalue.equals(value)
								&& confirm(paramName, behaviorName, value, newvalue)) {
							try {
								args[0] = newvalue;
								descs[i].getWriteMethod().invoke(bobj, args);
								replaced = true;
								_undoableEdit.addEdit(new UndoableReplace(bobj,
										descs[i], value, newvalue, -1, -1));
							} catch (Exception exc) {
							}
						}
					} else if (v instanceof java.lang.String[]) {
						String[] states = (String[]) v;
						for (int j = 0; j < states.length; j++) {
							String value = states[j];
							String newvalue = replace(value, old, newname);
							if (newvalue == null)
								return true;
							else if (!newvalue.equals(value)
									&& confirm(paramName, behaviorName, value, newvalue)) {
								// No setter is called here, so the change reaches the behavior
								// only if the getter returned the behavior's own array.
								states[j] = newvalue;
								replaced = true;
								_undoableEdit.addEdit(new UndoableReplace(bobj,
										descs[i], value, newvalue, j, -1));
							}
						}
					} else if (v instanceof Object[]) {
						Object[] reps = (Object[]) v;
						for (int k = 0; k < reps.length; k++) {
							if (reps[k] instanceof java.lang.String[]) {
								String[] states = (String[]) reps[k];
								for (int j = 0; j < states.length; j++) {
									String value = states[j];
									String newvalue = replace(value, old, newname);
									if (newvalue == null)
										return true;
									else if (!newvalue.equals(value)
											&& confirm(paramName, behaviorName, value,
													newvalue)) {
										states[j] = newvalue;
										replaced = true;
										_undoableEdit.addEdit(new UndoableReplace(bobj,
												descs[i], value, newvalue, j, k));
									}
								}
							}
						}
					}
				}
			} catch (IntrospectionException exc) {
			}
		}
		return replaced;
	}

	/**
	 * Replaces a match only when the characters on both sides are neither letters, digits nor
	 * underscores, with string ends counting as spaces. For "rect.x+rect2" with old "rect" and new
	 * "box": index 0 is replaced, giving "box.x+rect2", and start moves to 3; the next match at 6
	 * is followed by '2' and is skipped.
	 */
	private static String replace(String value, String old, String newname) {
		String newvalue = value;
		int start = 0;
		while ((start = value.indexOf(old, start)) >= 0) {
			if (newname == null)
				return null;
			char before = ' ';
			String begin;
			if (start > 0) {
				before = value.charAt(start - 1);
				begin = value.substring(0, start);
			} else
				begin = "";
			char after = (value.length() > start + old.length()) ? value
					.charAt(start + old.length())
					: ' ';
			if (!Character.isLetterOrDigit(before) && before != '_'
					&& !Character.isLetterOrDigit(after) && after != '_') {
				newvalue = begin + newname + value.substring(start + old.length());
				value = newvalue;
				// Skipping past the inserted text keeps a new name that contains old from being
				// matched again.
				start += newname.length();
			} else
				start++;
		}
		return newvalue;
	}

	/**
	 * Passing true presets _answer to 1, the "Yes to All" index, so confirm accepts every change
	 * without a dialog; false leaves prompts on. A fresh CompoundEdit starts each session.
	 */
	public static void startUpdateBehaviorParameters(boolean yes) {
		_answer = yes ? 1 : -1;
		_undoableEdit = new CompoundEdit();
	}

	/**
	 * end() closes the compound edit so it undoes as one unit and accepts no further edits.
	 */
	public static void endUpdateBehaviorParameters() {
		_answer = -1;
		_undoableEdit.end();
	}

	public static UndoableEdit getUpdateBehaviorParametersUndoableEdit() {
		return _undoableEdit;
	}

	/**
	 * Once _answer is 1, from a preset or from the user choosing "Yes to All", every later call
	 * returns true without a dialog. Otherwise index 0 or 1 accepts, and "No" or closing the
	 * dialog rejects only this change; because _answer then holds 2 or -1, the next call prompts
	 * again.
	 */
	private static boolean confirm(String paramName, String behaviorName,
			String oldvalue, String newvalue) {
		if (_answer == 1)
			return true;
		String[] message = {
				I18N.Get("GroupUtils_368_The_name_you_just_changed_is_used_in_the_parameter") + paramName
				+ I18N.Get("GroupUtils_369____of_the_behavior_object___") + behaviorName
				+ I18N.Get("GroupUtils_p_143____"),
				I18N.Get("GroupUtils_371_Do_you_want_to_replace_the_current_parameter_value") + oldvalue
				+ I18N.Get("GroupUtils_372____by___") + newvalue + I18N.Get("GroupUtils_373____?") };
		String[] options = { I18N.Get("GroupUtils_374_Yes"), I18N.Get("GroupUtils_375_Yes_to_All"), I18N.Get("GroupUtils_376_No") };
		_answer = JOptionPane
				.showOptionDialog((JFrame) Composer.CONTEXT.getMainWindow(), message,
						I18N.Get("GroupUtils_377_Replace_Name_?"), JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE, null, options, I18N
						.Get("GroupUtils_378_Yes"));
		// 2 is the index of "No" in the options
		return _answer != 2 && _answer != JOptionPane.CLOSED_OPTION;
	}

	/**
	 * If the bounding box is larger than the view, the view is first fitted to its content and the
	 * box is measured under that transformer. A translation then centers the box: for a 400x300
	 * view and a 100x100 box at (50,20), x = 50 - 150 = -100 and y = 20 - 100 = -80, which moves
	 * the box to (150,100). When the box fits, the result is a pure translation that replaces any
	 * zoom.
	 */
	public static void centerGroupInView(IlvGroup group, IlvManagerView view) {
		if (group != null) {
			Dimension viewSize = view.getSize();
			IlvRect bbox = group.boundingBox(null);
			IlvTransformer t = new IlvTransformer();
			if (bbox.width > viewSize.width || bbox.height > viewSize.height) {
				view.fitTransformerToContent();
				t.compose(view.getTransformer());
				bbox = group.boundingBox(t);
			}
			float x = bbox.x - (viewSize.width - bbox.width) / 2f;
			float y = bbox.y - (viewSize.height - bbox.height) / 2f;
			t.compose(new IlvTransformer(new IlvPoint(-x, -y)));
			view.setTransformer(t);
		}
	}

	/**
	 * A name without a dot is taken from the ilog.views.prototypes package; returns null if the
	 * class is not found.
	 */
	public static String[] getParameterNames(String className) {
		try {
			if (className.indexOf('.') < 0) {
				className = "ilog.views.prototypes." + className;
			}
			Class<?> targetClass = Class.forName(className);
			return getParameterNames(targetClass);
		} catch (ClassNotFoundException exc) {
			return null;
		}
	}

	/**
	 * Lists readable and writable bean properties, minus name, private, output, readable and
	 * writable, sorted alphabetically; returns null if introspection fails.
	 */
	public static String[] getParameterNames(Class<?> targetClass) {
		String[] names = null;
		try {
			BeanInfo beanInfo = Introspector
					.getBeanInfo(targetClass);
			PropertyDescriptor[] descs = beanInfo
					.getPropertyDescriptors();
			Vector<String> v = new Vector<String>();
			for (int i = 0; i < descs.length; i++) {
				String name = descs[i].getName();
				if (name.equals("name") || name.equals("private")
						|| name.equals("output") || name.equals("readable")
						|| name.equals("writable")
						|| descs[i].getReadMethod() == null
						|| descs[i].getWriteMethod() == null)
					continue;
				v.addElement(name);
			}
			names = new String[v.size()];
			v.copyInto(names);
			Arrays.sort(names);
		} catch (IntrospectionException exc) {
		}
		return names;
	}

	/**
	 * A null value for a String parameter becomes the "uninitialized" marker. If conversion fails,
	 * the unconverted value is passed on; returns false when the setter invocation throws.
	 */
	public static boolean setParameter(Object target, String name, Object value) {
		PropertyDescriptor desc = getPropertyDescriptor(target, name);
		Method setter = desc.getWriteMethod();
		Class<?> type = setter.getParameterTypes()[0];
		if (value == null &&  type == String.class)
			value = "uninitialized";
		try {
			value = IlvValueConverter.convert(value, type);
		} catch (IlvValueException exc) {
		}
		Object[] args = { value };
		try {
			setter.invoke(target, args);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Calls the getter with no arguments; any exception gives null.
	 */
	public static Object getParameter(Object target, String name) {
		PropertyDescriptor desc = getPropertyDescriptor(target, name);
		Method getter = desc.getReadMethod();
		Object[] args = new Object[] {};
		try {
			return getter.invoke(target, args);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Falls back to defaultValue when the value is null, an empty string or "uninitialized".
	 */
	public static Object getParameter(Object target, String name,
			Object defaultValue) {
		Object value = getParameter(target, name);
		if (GroupUtils.isInitialized(value))
			return value;
		else
			return defaultValue;
	}

	/**
	 * Returns the first behavior of exactly the same class. A single behavior must also carry the
	 * same name when the template's name is initialized. Every initialized template parameter must
	 * be initialized and equal in the candidate, while uninitialized template parameters match
	 * anything.
	 */
	public static IlvBehavior findBehavior(IlvGroup group, IlvBehavior behavior) {
		Enumeration<IlvBehavior> behaviors = group.getBehaviors();
		while (behaviors.hasMoreElements()) {
			IlvBehavior b = behaviors.nextElement();
			if (b.getClass() == behavior.getClass()) {
				if (b instanceof IlvSingleBehavior) {
					String behaviorName = ((IlvSingleBehavior) behavior).getName();
					String bName = ((IlvSingleBehavior) b).getName();
					if (GroupUtils.isInitialized(behaviorName)
							&& !behaviorName.equals(bName))
						continue;
				}
				String[] parameters = getParameterNames(b.getClass());
				if (parameters == null)
					continue;
				boolean ok = true;
				for (int i = 0; i < parameters.length; i++) {
					Object p = getParameter(behavior, parameters[i]);
					if (isInitialized(p)) {
						Object pp = getParameter(b, parameters[i]);
						if (!isInitialized(pp) || !equals(p, pp)) {
							ok = false;
							break;
						}
					}
				}
				if (ok)
					return b;
			}
		}
		return null;
	}

	/**
	 * Tries identity, then equals, then element-wise recursion over Object arrays of equal length;
	 * primitive arrays fall back to equals only.
	 */
	private static boolean equals(Object o1, Object o2) {
		if (o1 == o2)
			return true;
		else if (o1 == null || o2 == null)
			return false;
		if (o1.equals(o2))
			return true;
		if (o1 instanceof Object[] && o2 instanceof Object[]) {
			Object[] a1 = (Object[]) o1;
			Object[] a2 = (Object[]) o2;
			if (a1.length == a2.length) {
				for (int i = 0; i < a1.length; i++) {
					if (!equals(a1[i], a2[i]))
						return false;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null when no property has this name or introspection fails.
	 */
	private static PropertyDescriptor getPropertyDescriptor(Object target,
			String name) {
		try {
			BeanInfo bi = Introspector.getBeanInfo(target.getClass());
			PropertyDescriptor[] descs = bi.getPropertyDescriptors();
			for (int i = 0; i < descs.length; i++) {
				if (descs[i].getName().equals(name))
					return descs[i];
			}
		} catch (IntrospectionException exc) {
		}
		return null;
	}

	/**
	 * Leaves the element's name as it is and rewrites behavior parameters of the top-level
	 * prototype that use its full path, swapping the last segment: "sub.rect" with "box" becomes
	 * "sub.box". Prompts are on because false is passed. Returns null when there is no parent, the
	 * top group is not an IlvPrototype or the path cannot be resolved.
	 */
	public static UndoableEdit renameElement(IlvGroupElement e,
			String newName) {
		try {
			IlvGroup parent = e.getParent();
			if (parent == null)
				return null;
			parent = parent.getTopGroup();
			if (!(parent instanceof IlvPrototype))
				return null;
			String path = e.getRelativePath(parent);
			int dot = path.lastIndexOf('.');
			String newpath = null;
			if (dot < 0)
				newpath = newName;
			else
				newpath = path.substring(0, dot) + "." + newName;
			startUpdateBehaviorParameters(false);
			updateBehaviorParameters(parent, path, newpath);
			endUpdateBehaviorParameters();
			return getUpdateBehaviorParametersUndoableEdit();
		} catch (IlvGroupException exc) {
		}
		return null;
	}

	private static IlvPrototypeBeanGenerator _beanGenerator;
	/**
	 * Created together with _beanGenerator on the first getIcon call; removeIcon relies on it
	 * being null until then.
	 */
	private static Hashtable<IlvPrototype, Icon> _icons;

	/**
	 * Icons are cached per prototype. Images inside the prototype are loaded first so that the
	 * 32-pixel rendering includes them. A null image is not cached, so the next call tries again.
	 */
	public static Icon getIcon(IlvPrototype prototype) {
		if (_beanGenerator == null) {
			_beanGenerator = new IlvPrototypeBeanGenerator();
			_beanGenerator.setIconHints(4);
			_beanGenerator.setIconMargin(2);
			_beanGenerator.setIconShadowThickness(2);
			_icons = new Hashtable<IlvPrototype, Icon>();
		}

		Icon icon = _icons.get(prototype);
		if (icon != null)
			return icon;

		waitForImages(prototype);
		Image image = _beanGenerator.getIcon(prototype, 32,
				SystemColor.controlHighlight);
		if (image != null) {
			icon = new ImageIcon(image);
			_icons.put(prototype, icon);
			return icon;
		} else
			return null;
	}

	/**
	 * Tries the directory of the URL's file path, then the current directory (empty prefix), then
	 * /tmp, or c:\tmp when the separator is a backslash. Any exception becomes a RuntimeException.
	 */
	public static File createTempFile(URL url) {
		try {
			File tmpFile = null;
			if (url != null) {
				String filename = url.getFile();
				String dir = new File(filename).getParent() + File.separator;
				tmpFile = makeTempFile(dir);
			}
			if (tmpFile == null) {
				tmpFile = makeTempFile("");
				if (tmpFile == null) {
					String tmpdir = File.separator + "tmp" + File.separator;
					if (File.separator.equals("\\"))
						tmpdir = "c:" + tmpdir;
					tmpFile = makeTempFile(tmpdir);
				}
			}
			return tmpFile;
		} catch (Exception exc) {
			throw new RuntimeException(I18N.Get("GroupUtils_390_Cannot_create_temporary_file"));
		}
	}

	/**
	 * Takes the first name tmp0, tmp1, ... that does not exist in dir and creates it empty;
	 * returns null if creation fails or the file is not writable.
	 */
	private static File makeTempFile(String dir) {
		int counter = 0;
		String filename = "tmp" + (counter++);
		File tmpFile = new File(dir + filename);
		while (tmpFile.exists()) {
			filename = "tmp" + (counter++);
			tmpFile = new File(dir + filename);
		}
		try {
			new FileOutputStream(tmpFile).close();
			if (!tmpFile.canWrite())
				return null;
			return tmpFile;
		} catch (IOException exc) {
			return null;
		}
	}

	/**
	 * Gives each tracked image its own ID; waitForImages resets it on every call.
	 */
	private static int _imageID = 0;

	/**
	 * A preorder traversal registers the image of every IlvIcon graphic with a MediaTracker built
	 * on the main window, then blocks until all have loaded; an interrupt ends the wait silently.
	 */
	private static void waitForImages(IlvGroup group) {
		final MediaTracker tracker = new MediaTracker((JFrame) Composer.CONTEXT
				.getMainWindow());
		_imageID = 0;
		group.traverse(new IlvGroupTraverser() {
			public boolean preOrder(IlvGroupElement e) {
				if (e instanceof IlvGraphicElement
						&& ((IlvGraphicElement) e).getGraphic() instanceof IlvIcon) {
					IlvIcon icon = (IlvIcon) ((IlvGraphicElement) e)
					.getGraphic();
					Image image = icon.getImage();
					if (image != null)
						tracker.addImage(image, _imageID++);
				}
				return true;
			}

			public boolean postOrder(IlvGroupElement e) {
				return true;
			}
		});
		try {
			tracker.waitForAll();
		} catch (InterruptedException exc) {
		}
	}

	/**
	 * A null prototype clears the whole cache; removing an entry makes getIcon render that
	 * prototype again.
	 */
	public static void removeIcon(IlvPrototype proto) {
		if (_icons == null)
			return;
		if (proto != null)
			_icons.remove(proto);
		else
			_icons.clear();
	}

	/**
	 * Resolves each icon's image location against url and stores the result as a string, so
	 * relative locations become absolute. Malformed locations are left unchanged, and a null url
	 * does nothing.
	 */
	public static void setAbsoluteImageLocations(IlvGroup group, final URL url) {
		if (url == null)
			return;
		group.traverse(new IlvGroupTraverser() {
			public boolean preOrder(IlvGroupElement e) {
				if (e instanceof IlvGraphicElement) {
					IlvGraphic g = ((IlvGraphicElement) e).getGraphic();
					if (g instanceof IlvIcon) {
						String location = ((IlvIcon) g).getImageLocation();
						if (location != null) {
							try {
								URL imageURL = new URL(url, location);
								((IlvIcon) g).setImageLocation(imageURL.toString());
							} catch (MalformedURLException exc) {
							}
						}
					}
				}
				return true;
			}

			public boolean postOrder(IlvGroupElement e) {
				return true;
			}
		});
	}
}
