// Stand-in of the graphics library class ilog.views.appframe.settings.IlvSettings, written from the project's callers.
package ilog.views.appframe.settings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/** A tree of settings elements, read from and written to XML. */
public class IlvSettings {

    private final IlvSettingsElement root;

    public IlvSettings(String rootName) {
        root = new IlvSettingsElement(rootName);
    }

    public IlvSettingsElement getRoot() {
        return root;
    }

    /** Returns the element the query leads to, or null. */
    public IlvSettingsElement selectElement(IlvSettingsQuery query) {
        IlvSettingsElement element = root;
        for (String name : query.getPath()) {
            element = element.getChild(name, null, null);
            if (element == null) {
                return null;
            }
        }
        return element;
    }

    /** Returns the element the query leads to, making the missing elements on the way. */
    public IlvSettingsElement ensureElement(IlvSettingsQuery query) {
        IlvSettingsElement element = root;
        for (String name : query.getPath()) {
            element = element.ensureChildElement(name);
        }
        return element;
    }

    /** Adds the elements of an XML document under the root (the document element stands for the root). */
    public void read(InputStream in) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = factory.newDocumentBuilder().parse(in);
            copy(doc.getDocumentElement(), root);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e);
        }
    }

    private static void copy(Element from, IlvSettingsElement to) {
        NamedNodeMap attributes = from.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            to.setString(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        StringBuilder text = new StringBuilder();
        NodeList nodes = from.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n instanceof Element) {
                IlvSettingsElement child = new IlvSettingsElement(n.getNodeName());
                copy((Element) n, child);
                to.add(child);
            } else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(n.getNodeValue());
            }
        }
        if (text.toString().trim().length() > 0) {
            to.setText(text.toString().trim());
        }
    }

    /** Writes the settings as an XML document. */
    public void write(OutputStream out) throws IOException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            doc.appendChild(copy(doc, root));
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.transform(new DOMSource(doc), new StreamResult(out));
        } catch (ParserConfigurationException | TransformerException e) {
            throw new IOException(e);
        }
    }

    private static Element copy(Document doc, IlvSettingsElement from) {
        Element e = doc.createElement(from.getName());
        for (String attribute : from.getAttributeNames()) {
            e.setAttribute(attribute, from.getString(attribute));
        }
        if (from.getText() != null) {
            e.appendChild(doc.createTextNode(from.getText()));
        }
        for (IlvSettingsElement child : from.getChildren()) {
            e.appendChild(copy(doc, child));
        }
        return e;
    }
}
