/*
 * Holds one row of the graphic effects wizard: a target property behavior, the condition or
 * trigger behavior that drives it, the condition text, the true and false expressions, and a
 * property type code. The static method taking a group and one of its single behaviors fills these
 * fields by matching names and targets against the group's other behaviors. It then derives the
 * type from the matched behavior's target. Equality and hashing use the target behavior, the texts
 * and the type, but not the linked condition or trigger behavior.
 */
package ilog.views.composer.prototypes;

import ilog.views.prototypes.IlvBehavior;
import ilog.views.prototypes.IlvConditionBehavior;
import ilog.views.prototypes.IlvEventBehavior;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvOutputBehavior;
import ilog.views.prototypes.IlvSingleBehavior;
import ilog.views.prototypes.IlvTriggerBehavior;
import ilog.views.prototypes.IlvValueBehavior;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Objects;

/**
 * The class GraphicEffect is the model used by the GraphicEffects Wizard
 *  1 GraphicEffect == 1 row in the list of Behaviors.
 */
public class GraphicEffect {
	/**
	 * The behavior whose property is modified; it stays null for value, output and event
	 * behaviors.
	 */
	IlvSingleBehavior _behavior;
	IlvConditionBehavior _conditionBehavior;
	IlvTriggerBehavior _triggerBehavior;
	String _property;
	String _condition;
	String _expression;
	String _elseExpression;
	/**
	 * One of SetAny, SetColor or SetVisible, and it keeps SetAny (0) when no target is found.
	 */
	int _propertyType;

	public boolean equals(Object other) {
		if (!(other instanceof GraphicEffect))
			return false;
		GraphicEffect oge = (GraphicEffect) other;
		return Objects.equals(_behavior, oge._behavior) &&
		Objects.equals(_property, oge._property) &&
		Objects.equals(_condition, oge._condition) &&
		Objects.equals(_expression, oge._expression) &&
		Objects.equals(_elseExpression, oge._elseExpression) &&
		_propertyType == oge._propertyType;
	}

	public int hashCode() {
		// Sums exactly the fields that equals compares, so equal effects get equal hashes.
		return Objects.hashCode(_behavior) +
		Objects.hashCode(_property) +
		Objects.hashCode(_condition) +
		Objects.hashCode(_expression) +
		Objects.hashCode(_elseExpression) + _propertyType;
	}

	public final static int SetAny = 0;
	public final static int SetColor = 1;
	public final static int SetVisible = 2;
	/**
	 * The literal "_" tested in the method below plays this role for internal behavior names.
	 */
	public static final String internalPropertyPrefix = "_";

	public IlvSingleBehavior getBehavior() {
		return _behavior;
	}

	public IlvConditionBehavior getConditionBehavior() {
		return _conditionBehavior;
	}

	public IlvTriggerBehavior getTriggerBehavior() {
		return _triggerBehavior;
	}

	public String getProperty() {
		return _property;
	}

	public String getCondition() {
		return _condition;
	}

	public String getExpression() {
		return _expression;
	}

	public String getElseExpression() {
		return _elseExpression;
	}

	public int getPropertyType() {
		return _propertyType;
	}

	/**
	 * This methods returns a GraphicEffect bean based on a IlvSingleBehavior.
	 * It looks in the behaviors of the group for the related target, condition
	 * or trigger behaviors and stores the information about them in the
	 * associated GraphicEffect bean.
	 */
	public static GraphicEffect decompile(IlvGroup group,
			IlvSingleBehavior behavior) {
		GraphicEffect ge = new GraphicEffect();
		// Value, output and event behaviors only record their name, and _behavior stays null, so
		// the type code keeps its default.
		if (behavior instanceof IlvValueBehavior
				|| behavior instanceof IlvOutputBehavior
				|| behavior instanceof IlvEventBehavior) {
			ge._property = behavior.getName();
		} else {
			ge._behavior = behavior;
			ge._property = behavior.getName();
			// Case one is a condition behavior, or a trigger whose name is public but whose target
			// starts with "_". For example, a trigger named alarm that targets _alarm records its
			// source as the expression. The loop below then makes the group's single behavior
			// named _alarm the target. If no behavior matches, the trigger itself stays as
			// _behavior.
			if ((behavior instanceof IlvConditionBehavior)
					|| ((behavior instanceof IlvTriggerBehavior)
							&& !((IlvTriggerBehavior) behavior).getName()
									.startsWith("_") && ((IlvTriggerBehavior) behavior)
									.getTarget().startsWith("_"))) {
				String target;
				if (behavior instanceof IlvConditionBehavior) {
					target = ((IlvConditionBehavior) behavior).getTarget();
					ge._condition = ((IlvConditionBehavior) behavior)
							.getExpression();
					ge._expression = ((IlvConditionBehavior) behavior).getIfTrue();
					ge._elseExpression = ((IlvConditionBehavior) behavior)
							.getIfFalse();
					ge._conditionBehavior = (IlvConditionBehavior) behavior;
				} else {
					target = ((IlvTriggerBehavior) behavior).getTarget();
					ge._expression = ((IlvTriggerBehavior) behavior).getSource();
					ge._triggerBehavior = (IlvTriggerBehavior) behavior;
				}
				Enumeration<IlvBehavior> en = group.getBehaviors();
				while (en.hasMoreElements()) {
					IlvBehavior b = en.nextElement();
					if (b instanceof IlvSingleBehavior) {
						if (((IlvSingleBehavior) b).getName().equals(target)) {
							ge._behavior = (IlvSingleBehavior) b;
							break;
						}
					}
				}
			} else if (behavior.getName().startsWith("_")) {
				Enumeration<IlvBehavior> en = group.getBehaviors();
				while (en.hasMoreElements()) {
					IlvBehavior b = en.nextElement();
					if (b instanceof IlvConditionBehavior) {
						if (((IlvConditionBehavior) b).getTarget().equals(ge._property)) {
							ge._property = ((IlvConditionBehavior) b).getName();
							ge._condition = ((IlvConditionBehavior) b).getExpression();
							ge._expression = ((IlvConditionBehavior) b).getIfTrue();
							ge._elseExpression = ((IlvConditionBehavior) b).getIfFalse();
							ge._conditionBehavior = ((IlvConditionBehavior) b);
							break;
						}
					} else if (b instanceof IlvTriggerBehavior) {
						if (((IlvTriggerBehavior) b).getTarget().equals(ge._property)) {
							ge._property = ((IlvTriggerBehavior) b).getName();
							ge._expression = ((IlvTriggerBehavior) b).getSource();
							ge._triggerBehavior = ((IlvTriggerBehavior) b);
							break;
						}
					}
				}
			} else if ((behavior instanceof IlvTriggerBehavior)
					&& !behavior.getName().startsWith("_")
					&& !((IlvTriggerBehavior) behavior).getTarget().startsWith("_")
					&& !((IlvTriggerBehavior) behavior).getSource().startsWith("_")) {
				ge._expression = ((IlvTriggerBehavior) behavior).getSource();
				ge._triggerBehavior = (IlvTriggerBehavior) behavior;
			}
		}
		// Find out the type of the modified property
		String target = null;
		// The type follows the target of whatever ended up in _behavior, so a condition or trigger
		// left there uses its own target.
		if (ge._behavior instanceof IlvTriggerBehavior) {
			IlvTriggerBehavior tb = (IlvTriggerBehavior) ge._behavior;
			target = tb.getTarget();
		} else if (ge._behavior instanceof IlvConditionBehavior) {
			IlvConditionBehavior cb = (IlvConditionBehavior) ge._behavior;
			target = cb.getTarget();
		}
		if (target != null) {
			// A Color-typed target takes precedence over the visible check, which compares the
			// result of GroupUtils.getProperty with "visible".
			if (GroupUtils.isPropertyOfType(group, target, Color.class))
				ge._propertyType = GraphicEffect.SetColor;
			else if (GroupUtils.getProperty(group, target) != null &&
					GroupUtils.getProperty(group, target).equals("visible"))
				ge._propertyType = GraphicEffect.SetVisible;
			else
				ge._propertyType = GraphicEffect.SetAny;
		}
		return ge;
	}
}
