package ilog.views.composer.util;

import ilog.views.IlvLinkImage;
import ilog.views.IlvManager;
import ilog.views.composer.Composer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JDialog;

public class IlvXMLCSSWriter
{
    private HashMap<Class<?>, HashSet<String>> _graphicToProperties;

    private String _nodeTag = "node";
    private String _linkTag = "link";
    private String _xtag = "x";
    private String _ytag = "y";
    private String _wtag = "width";
    private String _htag = "height";
    private boolean _writeClass = true;
    private boolean _writePosition = true;
    private boolean _writeSize = true;
    
    private HashSet<String> _propertiesToWrite = new HashSet<String>();
    
    private String _xmlFileName = "test.xml";
    private String _cssFileName = "test.css";
    
    private boolean _writeCSS = false;
    private boolean _okay = true;
    
    public IlvXMLCSSWriter() {
    }

    public void setWriteClass(boolean flag) {
        _writeClass = flag;
    }
    
    public boolean isWriteClass() {
        return _writeClass;
    }
    
    public void setWritePosition(boolean flag) {
        _writePosition = flag;
    }
    
    public boolean isWritePosition() {
        return _writePosition;
    }
    
    public void setWriteSize(boolean flag) {
        _writeSize = flag;
    }
    
    public boolean isWriteSize() {
        return _writeSize;
    }
    
    public void setNodeTag(String tag) {
        _nodeTag = tag;
    }
    
    public String getNodeTag() {
        return _nodeTag;
    }
    
    public void setLinkTag(String tag) {
        _linkTag = tag;
    }
    
    public String getLinkTag() {
        return _linkTag;
    }
    
    public void setXTag(String tag) {
        _xtag = tag;
    }
    
    public String getXTag() {
        return _xtag;
    }
    
    public void setYTag(String tag) {
        _ytag = tag;
    }
    
    public String getYTag() {
        return _ytag;
    }
    
    public void setWTag(String tag) {
        _wtag = tag;
    }
    
    public String getWTag() {
        return _wtag;
    }
    
    public void setHTag(String tag) {
        _htag = tag;
    }
    
    public String getHTag() {
        return _htag;
    }
    
    public void writeXML(IlvManager manager, OutputStream stream) throws IOException {
        IlvXMLOutputStream s = new IlvXMLOutputStream(stream, this);
        s.write(manager);
        s.flush();
        // The property map is taken only after the write, and writeCSS depends on it.
        _graphicToProperties = s.getGraphicsPropertyMap();
    }
    
    public void writeCSS(OutputStream stream) throws IOException {
        // writeCSS uses the properties collected by the last writeXML call, so the order of the
        // two calls matters.
        if (_graphicToProperties == null)
            throw new RuntimeException("writeXML must be called before writeCSS");
        PrintStream out = new PrintStream(stream);
        // The generic node and link rules come first so the per-class rules that follow override
        // them.
        out.println(getNodeTag() + " {");
        out.println("    class: \"ilog.views.sdm.graphic.IlvGeneralNode\";");
        out.println("}");
        out.println("");
        out.println(getLinkTag() + " {");
        out.println("    class: \"ilog.views.sdm.graphic.IlvGeneralLink\";");
        out.println("}");
        out.println("");
        Iterator<Class<?>> iter = _graphicToProperties.keySet().iterator();
        while (iter.hasNext()) {
            Class<?> clazz = iter.next();
            // Link classes are matched against the link tag and every other class against the node
            // tag, using the class selector written into the XML.
            if (IlvLinkImage.class.isAssignableFrom(clazz))
                out.println(_linkTag +"[class=\"" + clazz.getName() + "\"] {");
            else
                out.println(_nodeTag +"[class=\"" + clazz.getName() + "\"] {");
            out.println("    class: \"" + clazz.getName() + "\";");
            HashSet<String> properties = (HashSet<String>)_graphicToProperties.get(clazz);
            Iterator<String> iter2 = properties.iterator();
            while (iter2.hasNext()) {
                String property = iter2.next();
                // "class" is already written as a declaration just above, so it is skipped to
                // avoid a duplicate.
                if (property.equals("class")) continue;
                // Each property maps to the model attribute of the same name through the "@"
                // reference, for example "fill: \"@fill\";".
                out.println("    " + property + ": \"@" + property + "\";");
                
            }
            out.println("}");
            out.println("");
        }
        out.flush();
    }
    
    public void showDialog(Composer.Application context, IlvManager manager) {
        IlvXMLOutputStream s = new IlvXMLOutputStream(this);
        // Write failures are swallowed; the dialog is then shown with whatever properties were
        // collected before the failure.
        try {
            s.write(manager);
        } catch (Exception e) {
        }
        JDialog dialog = new IlvXMLCSSWriterDialog(context, this, s.getGraphicsPropertyMap());
        dialog.setVisible(true);
    }

    /**
     * Checks if the ok button was pressed.
     * @return A true value is returned if the ok button was pressed.
     */
    public boolean isOkay() {
        return _okay;
    }
    
    /**
     * Sets if the ok button was pressed.
     * @param flag A true value is returned if the ok button was pressed.
     */
    void setOkay(boolean flag) {
        _okay = flag;
    }
    
    /**
     * Checks if the .css file must be written.
     * @return A true value is returned if the .css file must be written.
     */
    public boolean isWriteCSS() {
        return _writeCSS;
    }
    
    /**
     * Sets if the .css file must be written.
     * @param flag A true value is returned if the .css file must be written.
     */
    void setWriteCSS(boolean flag) {
        _writeCSS = flag;
    }
    
    /**
     * Returns the name of the .xml file.
     * @return The name of the .xml file.
     */
    public String getXMLFileName() {
        return _xmlFileName;
    }
    
    /**
     * Sets the name of the .xml file.
     * @param s The name of the .xml file.
     */
    void setXMLFileName(String s) {
        // A null name keeps the previous one, so the defaults "test.xml" and "test.css" stay in
        // effect.
        if (s == null) return;
        _xmlFileName = s;
    }
    
    /**
     * Returns the name of the .css file.
     * @return The name of the .css file.
     */
    public String getCSSFileName() {
        return _cssFileName;
    }
    
    /**
     * Sets the name of the .css file.
     * @param s The name of the .css file.
     */
    void setCSSFileName(String s) {
        if (s == null) return;
        _cssFileName = s;
    }
    
    /**
     * States if a property must be written to the .xml file or not.
     * @param propertyName The name of the property.
     * @return A true value is returned if the property must be written
     * to the .xml file.
     */
    boolean mustWrite(String propertyName) {
        // Only properties explicitly enabled are written; nothing is written by default because
        // the set starts empty.
        if (_propertiesToWrite != null)
            return _propertiesToWrite.contains(propertyName);
        return false;
    }
    
    /**
     * States if a property must be written to the .xml file.
     * @param propertyName The name of the property.
     * @param flag A true value will cause the property to be written to the
     * .xml file.
     */
    void setMustWrite(String propertyName, boolean flag) {
        if (_propertiesToWrite == null && flag)
            _propertiesToWrite = new HashSet<String>();
        if (flag)
            _propertiesToWrite.add(propertyName);
        else
            _propertiesToWrite.remove(propertyName);
    }
}
