/*
 * Supplies bean introspection data for the default manager frame. getPropertyDescriptors builds
 * one descriptor per name in the properties list, all against the same bean class, and attaches a
 * special editor to the justification entry. Any introspection failure is rethrown as an Error, so
 * callers never see a checked exception.
 */
package ilog.views.composer.beaninfo;

import ilog.views.IlvDefaultManagerFrame;
import ilog.views.graphic.beans.editor.JustificationDirectionEditor;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * A <code>BeanInfo</code> class for the <code>IlvDefaultManagerFrame</code>
 * class.
 */
public class IlvDefaultManagerFrameBeanInfo extends SimpleBeanInfo {

    /**
     * Returns the descriptors of this bean.
     *
     * @return  The descriptors of this bean.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // A fresh array of new descriptors is built on every call.
            PropertyDescriptor[] props = new PropertyDescriptor[properties.length];
            for (int i = 0; i < properties.length; i++) {
                PropertyDescriptor d = new PropertyDescriptor(properties[i], beanClass);
                props[i] = d;
            }
            // Index 10 depends on the order of the properties list: counting from "opaque" at 0,
            // entry 10 is "titleJustification", so inserting or removing a name before it would
            // attach the editor to the wrong property.
            props[10].setPropertyEditorClass(JustificationDirectionEditor.class);
            return props;
        } catch (IntrospectionException e) {
            throw new Error(e.toString());
        }
    }
    
    /**
     * Each name needs matching getter and setter methods on the bean class, or the
     * PropertyDescriptor constructor throws IntrospectionException.
     */
    private static final String[] properties = { "opaque",
     "rightMargin",
     "leftMargin",
     "topMargin",
     "bottomMargin",
     "titleColor",
     "font",
     "background",
     "foreground",
     "showingTitle",
     "titleJustification",
     "maxTitleZoomFactor",
     "minTitleZoomFactor"
    };

    private static final Class<?> beanClass = IlvDefaultManagerFrame.class;

}
