/*
 * Writes the graphics of an IlvManager as an SDM-style XML document, or, when built without a
 * stream, runs the same traversal only to record which property names each graphic class produces.
 * write emits the header and SDM root, then writeObj walks the manager, writing the nodes of a
 * grapher before its other objects so that links can refer to node ids, and recursing into nested
 * managers. For each graphic, the class name, center position and size (or the link orientation),
 * then its readable bean properties of supported types, go through the writeProperty overloads.
 * These overloads share avoid and registerProperty, which skip repeats within one graphic and
 * filter names through the writer parameters. Output is buffered, so flush must follow write.
 */
package ilog.views.composer.util;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicBag;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvLinkImage;
import ilog.views.IlvManager;
import ilog.views.IlvRect;

import java.awt.Color;
import java.awt.Paint;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;

class IlvXMLOutputStream {

    /**
     * Supplies the tag names, the output switches and the mustWrite filter that avoid consults.
     */
    IlvXMLCSSWriter     _parameters;
    // package
    DataOutputStream  _out;
    /**
     * Nesting depth; each level indents two spaces, and it is raised around a graphic's content.
     */
    int       _indent;
    /**
     * Holds the next id to hand out, not the highest one used; the node, link and other counters
     * run separately and are never reset, so ids stay unique across nested managers, e.g. the
     * first node gets the node tag followed by 0.
     */
    int       _maxNodeId;
    int       _maxLinkId;
    int       _maxOtherId;
    /**
     * Maps each node written so far to its id string; links look up their endpoints here, and an
     * endpoint not recorded yet is written as the text null.
     */
    HashMap<IlvGraphic, String> _nodes;
    HashMap<Class<?>, PropertyDescriptor[]> _beanInfoMap;
    /**
     * For each graphic class, the union of property names registered for any of its instances;
     * exposed through getGraphicsPropertyMap.
     */
    HashMap<Class<?>, HashSet<String>> _graphicToProperties;
    boolean           _simulate;
    /**
     * Names already written for the graphic being emitted; replaced at each graphic.
     */
    transient HashSet<String> _writtenProperties;
    transient HashSet<String> _currentGraphicPropertySet;

    /**
     * Sentinel returned by invoke on failure; callers compare it by reference, so a getter that
     * returns null stays distinguishable from a failed call.
     */
    final static String INVOKATION_ERROR = "IlvXMLOutputStream.Error".intern();

    /**
     * Writing mode: the stream is wrapped in a 1024-byte buffer, so bytes reach it only on flush;
     * the simulation flag set by the delegated constructor is switched off afterwards.
     */
    IlvXMLOutputStream(OutputStream stream, IlvXMLCSSWriter params) {
        this(params);
        _out = new DataOutputStream(new BufferedOutputStream(stream, 1024));
        _simulate = false;
    }

    /**
     * Simulation mode: no stream is set, so writeBytes and flush do nothing and the traversal only
     * fills the property map.
     */
    IlvXMLOutputStream(IlvXMLCSSWriter params) {
        _parameters = params;
        _indent = 0;
        _maxNodeId = 0;
        _maxLinkId = 0;
        _maxOtherId = 0;
        _nodes = new HashMap<>();
        _beanInfoMap = new HashMap<>();
        _graphicToProperties = new HashMap<>();
        _simulate = true;
    }
    
    HashMap<Class<?>, HashSet<String>> getGraphicsPropertyMap() {
        return _graphicToProperties;
    }

    void indent() throws IOException {
        for (int i = 0; i < _indent; i++) {
            writeBytes("  ");
        }
    }

    /**
     * Encodes as UTF-8, matching the encoding declared in the XML header.
     */
    void writeBytes(String s) throws IOException {
        if (_out == null) {
            return;
        }
        if (_simulate) {
            return;
        }
        _out.write(s.getBytes(StandardCharsets.UTF_8));
    }

    void write(IlvManager manager) throws IOException {
        indent();
        writeBytes("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        writeBytes("<!DOCTYPE SDM>\n\n");
        writeBytes("<SDM metadata=\"true\" "
            + "xmlns:sdm=\"http://www.ilog.com/JViews/SDM/\" "
            + "xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\""
            + ">\n");
        _indent++;
        writeObj(manager);
        _indent--;
        indent();
        writeBytes("</SDM>\n");
    }

    void writeObj(IlvManager manager) throws IOException {
        // Nodes are written in a first pass so that _nodes holds every node id of this grapher
        // before any link writes its from and to references.
        if (manager instanceof IlvGrapher) {
            IlvGrapher grapher = (IlvGrapher)manager;
            IlvGraphic g;
            IlvGraphicEnumeration e = grapher.getObjects();
            while (e.hasMoreElements()) {
                g = e.nextElement();
                if (grapher.isNode(g)) {
                    writeObj(g);
                }
            }
            e = grapher.getObjects();
            while (e.hasMoreElements()) {
                g = e.nextElement();
                if (!grapher.isNode(g)) {
                    writeObj(g);
                }
            }
        } else {
            IlvGraphicEnumeration e = manager.getObjects();
            while (e.hasMoreElements()) {
                writeObj(e.nextElement());
            }
        }
    }

    /**
     * Nodes take the node tag and links the link tag; anything else becomes "other", and each kind
     * is numbered from its own counter.
     */
    void writeObj(IlvGraphic g) throws IOException {
        String  tag = null;
        boolean isLink = false;
        int     id = -1;
        IlvGraphicBag gb = g.getGraphicBag();
        if (gb != null && (gb instanceof IlvGrapher)) {
            IlvGrapher grapher = (IlvGrapher)gb;
            if (grapher.isNode(g)) {
                tag = _parameters.getNodeTag();
                id = _maxNodeId;
                _maxNodeId++;
                _nodes.put(g, tag + id);
            }
            if (grapher.isLink(g)) {
                tag = _parameters.getLinkTag();
                isLink = true;
                id = _maxLinkId;
                _maxLinkId++;
            }
        }


        if (tag == null) {
            tag = "other";
            id = _maxOtherId;
            _maxOtherId ++;
        }
            
        indent();
        writeBytes("<" + tag + " id=\"" + tag + id + "\"");
        if (isLink) {
            IlvLinkImage link = (IlvLinkImage)g;
            String from = _nodes.get(link.getFrom());
            String to = _nodes.get(link.getTo());
            writeBytes(" islink=\"true\" from=\"" + from + "\" to=\"" + to + "\"");
        }

        writeBytes(">\n");
        _indent++;

        // Nested manager contents go inside this element before its own properties; this must come
        // before the reset of _writtenProperties and _currentGraphicPropertySet below, because
        // each child replaces them.
        if (g instanceof IlvManager) {
            writeObj((IlvManager)g);
        }

        _writtenProperties = new HashSet<>();
        _currentGraphicPropertySet = _graphicToProperties.get(g.getClass());
        if (_currentGraphicPropertySet == null) {
            _currentGraphicPropertySet = new HashSet<>();
            _graphicToProperties.put(g.getClass(), _currentGraphicPropertySet);
        }


        IlvRect rect = g.boundingBox();

        if (_parameters.isWriteClass()) {
            if (!(g instanceof IlvManager)) {
                // skipped while simulating
                if (!_simulate) {
                    writeProperty("class", g.getClass().getName());
                }
            }
        }

        // Links get only the oriented flag besides their bean properties; position and size apply
        // to other graphics.
        if (isLink) {
            IlvLinkImage link = (IlvLinkImage)g;
            writeProperty("oriented", link.isOriented());
        } else {

            if (_parameters.isWritePosition()) {
                // skipped while simulating
                if (!_simulate) {
                    // Position is the box center: x 10 and width 20 give 10 + 0.5 * 20 = 20.0.
                    writeProperty(_parameters.getXTag(), rect.x + 0.5f * rect.width);
                    writeProperty(_parameters.getYTag(), rect.y + 0.5f * rect.height);
                }
            }

            if (_parameters.isWriteSize()) {
                // skipped while simulating
                if (!_simulate) {
                    writeProperty(_parameters.getWTag(), rect.width);
                    writeProperty(_parameters.getHTag(), rect.height);
                }
            }
        }

        writeBeanProperties(g);
            
        _indent--;
        indent();
        writeBytes("</" + tag + ">\n");
    }


    void writeBeanProperties(IlvGraphic g) throws IOException {
        // Descriptors are null when introspection failed, leaving only the fixed properties above.
        PropertyDescriptor[] descs = getPropertyDescriptors(g.getClass());
        if (descs == null) {
            return;
        }
        for (int i = 0; i < descs.length; i++) {
            writeOneBeanProperty(g, descs[i]);
        }
    }

    void writeOneBeanProperty(IlvGraphic g, PropertyDescriptor desc)
        throws IOException {

        if (desc == null) {
            return;
        }

        Object value;
        Class<?> ptype = desc.getPropertyType();
        String name = desc.getName();
        Method readMethod = desc.getReadMethod();
        // Only int, boolean, float, double, String, Color and Paint properties are written; Paint
        // values count only when they are Colors. A null boxed Integer, Boolean, Float or Double
        // result is skipped.
        if (ptype.equals(Integer.TYPE) || ptype.equals(Integer.class)) {
            value = invoke(g, readMethod);
            if (value != INVOKATION_ERROR && value != null) {
                writeProperty(name, ((Integer)value).intValue());
            }
        } else if (ptype.equals(Boolean.TYPE) || ptype.equals(Boolean.class)) {
            value = invoke(g, readMethod);
            if (value != INVOKATION_ERROR && value != null) {
                writeProperty(name, ((Boolean)value).booleanValue());
            }
        } else if (ptype.equals(Float.TYPE) || ptype.equals(Float.class)) {
            value = invoke(g, readMethod);
            if (value != INVOKATION_ERROR && value != null) {
                writeProperty(name, ((Float)value).floatValue());
            }
        } else if (ptype.equals(Double.TYPE) || ptype.equals(Double.class)) {
            value = invoke(g, readMethod);
            if (value != INVOKATION_ERROR && value != null) {
                writeProperty(name, ((Double)value).doubleValue());
            }
        } else if (ptype.equals(String.class)) {
            value = invoke(g, readMethod);
            // A null String or Color is passed on, and the writeProperty overload drops it.
            if (value != INVOKATION_ERROR) {
                writeProperty(name, (String)value);
            }
        } else if (ptype.equals(Color.class)) {
            value = invoke(g, readMethod);
            if (value != INVOKATION_ERROR) {
                writeProperty(name, (Color)value);
            }
        } else if (ptype.equals(Paint.class)) {
            value = invoke(g, readMethod);
            if (value != INVOKATION_ERROR && value instanceof Color) {
                writeProperty(name, (Color)value);
            }
        }

    }

    /**
     * A null target, a property with no read method, an access or argument failure, or an
     * exception thrown by the getter itself all map to the sentinel.
     */
    Object invoke(IlvGraphic g, Method m) {
        if (g == null) {
            return INVOKATION_ERROR;
        }
        if (m == null) {
            return INVOKATION_ERROR;
        }
        try {
            return m.invoke(g);
        } catch (IllegalAccessException e) {
            return INVOKATION_ERROR;
        } catch (IllegalArgumentException e) {
            return INVOKATION_ERROR;
        } catch (InvocationTargetException e) {
            return INVOKATION_ERROR;
        }
    }


    /**
     * Records the name for this graphic, to skip later duplicates, and for its class, building the
     * map reported after simulation.
     */
    void registerProperty(String name) {
        _writtenProperties.add(name);
        _currentGraphicPropertySet.add(name);
    }

    /**
     * In writing mode, class and the four position and size tags always pass, so a bean property
     * with the same name as a position tag is written after the computed value; any other name is
     * skipped once written for this graphic or when mustWrite rejects it.
     */
    boolean avoid(String name) {
        
        // while simulating, every property is registered
        if (_simulate) {
            return false;
        }

        // never avoid classes
        if (name.equals("class")) {
            return false;
        }

        // never avoid position or size
        if (name.equals(_parameters.getXTag())) {
            return false;
        }
        if (name.equals(_parameters.getYTag())) {
            return false;
        }
        if (name.equals(_parameters.getWTag())) {
            return false;
        }
        if (name.equals(_parameters.getHTag())) {
            return false;
        }

        if (_writtenProperties.contains(name)) {
            return true;
        }
        if (!_parameters.mustWrite(name)) {
            return true;
        }
        return false;
    }


    void writeProperty(String name, String value)
        throws IOException {

        // A null value writes and registers nothing.
        if (value == null) {
            return;
        }
        if (avoid(name)) {
            return;
        }
        registerProperty(name);

        indent();
        // Ampersands are replaced first in the next step, so the entities it creates for < and >
        // are not escaped a second time; the name is written unescaped.
        writeBytes("<property name=\"" + name + "\">");
        // escape markup characters so the value stays element text
        writeBytes(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        writeBytes("</property>\n");
    }

    void writeProperty(String name, boolean value)
        throws IOException {

        if (avoid(name)) {
            return;
        }
        registerProperty(name);

        indent();
        writeBytes("<property name=\"" + name + "\">");
        writeBytes(value ? "true" : "false");
        writeBytes("</property>\n");
    }

    void writeProperty(String name, int value)
        throws IOException {
        if (avoid(name)) {
            return;
        }
        registerProperty(name);

        indent();
        writeBytes("<property name=\"" + name + "\">");
        writeBytes(Integer.toString(value));
        writeBytes("</property>\n");
    }

    void writeProperty(String name, double value)
        throws IOException {
        if (avoid(name)) {
            return;
        }
        registerProperty(name);

        indent();
        writeBytes("<property name=\"" + name + "\">");
        writeBytes(Double.toString(value));
        writeBytes("</property>\n");
    }

    void writeProperty(String name, float value)
        throws IOException {
        // The float is widened to double, so the text is Double.toString of its exact value: 0.5f
        // gives 0.5, while 0.1f gives 0.10000000149011612.
        writeProperty(name, (double)value);
    }


    void writeProperty(String name, Color value)
        throws IOException {

        if (value == null) {
            return;
        }
        if (avoid(name)) {
            return;
        }
        registerProperty(name);

        // Alpha is masked off and the hex is padded to six digits: Color(0, 0, 204) has RGB
        // 0xFF0000CC, which is masked to cc, padded to 0000cc and written as #0000cc.
        String s = Integer.toHexString(value.getRGB() & 0x00FFFFFF);
        while (s.length() < 6) {
            s = "0" + s;
        }

        indent();
        writeBytes("<property name=\"" + name + "\">");
        writeBytes("#" + s);
        writeBytes("</property>\n");
    }

    /**
     * Pushes the buffered bytes to the stream without closing it.
     */
    void flush() throws IOException {

        if (_out == null) {
            return;
        }

        if (_simulate) {
            return;
        }
        _out.flush();
    }

    /**
     * Successful introspection is cached per class; a failure returns null and is not cached, so
     * the next graphic of that class tries again.
     */
    PropertyDescriptor[] getPropertyDescriptors(Class<?> clazz) {
        PropertyDescriptor[] result = _beanInfoMap.get(clazz);
        if (result == null) {

            try {
                BeanInfo beanInfo = Introspector.getBeanInfo(clazz);
                result = beanInfo.getPropertyDescriptors();
                _beanInfoMap.put(clazz, result);
            } catch (IntrospectionException e) {
                // no bean properties are written for this class
            }
        }
        return result;
    }
}
