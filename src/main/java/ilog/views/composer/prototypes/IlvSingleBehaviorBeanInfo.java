package ilog.views.composer.prototypes;

import ilog.views.prototypes.IlvSingleBehavior;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean info class for prototype single behaviors.
 */
public class IlvSingleBehaviorBeanInfo
  extends SimpleBeanInfo
{

  /**
   * Returns a description of "name" hidden property.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // The name property is described only so that it can be hidden from property sheets built by
      // introspection.
      PropertyDescriptor[] descs = new PropertyDescriptor[1];
      descs[0] =
        new PropertyDescriptor("name", IlvSingleBehavior.class);
      descs[0].setHidden(true);
      return descs;
    } catch (IntrospectionException ex) {
      // With null, the Introspector falls back to its default analysis.
      return null;
    }
  }
}
