/*
 * Holds the filter settings of a grid display view and stores them as XML in the view's settings.
 * These settings are building, system, subsystem, object, display priority, the field-view and
 * all-types flags, and the selected object type numbers. saveAsView writes every field into a
 * UIViewGridDisplay document and saves the view. The constructors that take a name or a UIView
 * read that document back through readSettingsFromDB. Each constructor ends by setting the view
 * type to the grid display constant, and any field absent from the stored XML keeps its initial
 * value.
 */
package edu.norrovo.bsm.jEMS.util;

import edu.norrovo.bsm.common.util.ConstantTable;

import java.io.Serializable;
import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class GridDisplayView extends UIView implements Serializable {

	private static final long serialVersionUID = 7L;
	
	private String building = "";
	private String system = "";
	private String subSystem = "";
	private String object = "";
	private String displayPriority = "DISPLAY_NORMAL";
	private boolean fieldView = true;
	private boolean doAll;
	private Vector<Integer> selectedObjectTypes = new Vector<Integer>();
	
	public GridDisplayView()
	{
		// A new view starts with every constant number that lookupConstantNumbersByRegEx returns
		// for the OBJ_ pattern as its selected object types.
		setSelectedObjectTypes(ConstantTable.instance().lookupConstantNumbersByRegEx("OBJ_*", 10));
		super.setViewType(ConstantTable.reverseLookup("UIVIEW_GRID_DISPLAY"));
	}

	public GridDisplayView(String viewName) throws Exception
	{
		// The settings are read after getUIView(viewName) and parsed into the fields; a failed
		// lookup or malformed XML leaves the constructor as an exception.
		this.getUIView(viewName);
		StringBuffer settings = this.getSettings();
		this.readSettingsFromDB(settings);
		super.setViewType(ConstantTable.reverseLookup("UIVIEW_GRID_DISPLAY"));
	}
	
	public GridDisplayView(UIView view) throws Exception
	{
		this.setViewID(view.getViewID());
		this.setViewDescription(view.getViewDescription());
		this.setViewName(view.getViewName());
		// The type copied here is replaced by the grid display type at the end of the constructor.
		this.setViewType(view.getViewType());
		this.setOwnerID(view.getOwnerID());
		this.readSettingsFromDB(view.getSettings());
		super.setViewType(ConstantTable.reverseLookup("UIVIEW_GRID_DISPLAY"));
	}
	
	/**
	 * Copies each known element into its field by tag name. For single-valued tags the last
	 * matching element that has a child wins. An empty element such as <Building/> has no first
	 * child and leaves the field unchanged.
	 */
	private void readSettingsFromDB(StringBuffer sb) throws Exception
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// stored settings never carry a DOCTYPE; refusing it blocks external entities
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder docBuilder = dbf.newDocumentBuilder();
		// Malformed XML or a DOCTYPE makes parse throw, and the constructors pass that exception
		// on.
		Document doc = docBuilder.parse(new InputSource(new StringReader(sb.toString())));
		NodeList nodeList = doc.getElementsByTagName("ObjectType");
		Node node = null;
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			node = nodeList.item(i);
			node = node.getFirstChild();
			if (node != null)
			{
				String objectType = node.getNodeValue();
				// Each ObjectType is appended to the current list rather than replacing it. Text
				// that is not a whole number, such as "x", throws NumberFormatException and aborts
				// the whole read.
				this.selectedObjectTypes.add(new Integer(objectType));
			}
		}
		nodeList = doc.getElementsByTagName("Building");
		node = null;
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			node = nodeList.item(i);
			node = node.getFirstChild();
			if (node != null)
			{
				this.building = node.getNodeValue();
			}
		}
		nodeList = doc.getElementsByTagName("System");
		node = null;
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			node = nodeList.item(i);
			node = node.getFirstChild();
			if (node != null)
			{
				this.system = node.getNodeValue();
			}
		}
		nodeList = doc.getElementsByTagName("SubSystem");
		node = null;
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			node = nodeList.item(i);
			node = node.getFirstChild();
			if (node != null)
			{
				this.subSystem = node.getNodeValue();
			}
		}
		nodeList = doc.getElementsByTagName("Object");
		node = null;
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			node = nodeList.item(i);
			node = node.getFirstChild();
			if (node != null)
			{
				this.object = node.getNodeValue();
			}
		}
		nodeList = doc.getElementsByTagName("DisplayPriority");
		node = null;
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			node = nodeList.item(i);
			node = node.getFirstChild();
			if (node != null)
			{
				this.displayPriority = node.getNodeValue();
			}
		}
		nodeList = doc.getElementsByTagName("AllObjectTypes");
		node = null;
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			node = nodeList.item(i);
			node = node.getFirstChild();
			if (node != null)
			{
				// parseBoolean gives true only for "true" in any letter case, so "yes" reads as
				// false.
				this.doAll = Boolean.parseBoolean(node.getNodeValue());
			}
		}
		nodeList = doc.getElementsByTagName("FieldView");
		node = null;
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			node = nodeList.item(i);
			node = node.getFirstChild();
			if (node != null)
			{
				this.fieldView = Boolean.parseBoolean(node.getNodeValue());
			}
		}
	}
	/**
	 * Stores the given vector itself as the selection, not a copy.
	 */
	public GridDisplayView(Vector<Integer> selectedObjectTypes)
	{
		this.setSelectedObjectTypes(selectedObjectTypes);
		super.setViewType(ConstantTable.reverseLookup("UIVIEW_GRID_DISPLAY"));
	}
	
	/**
	 * @return the building
	 */
	public String getBuilding() {
		return building;
	}
	/**
	 * @param building the building to set
	 */
	public void setBuilding(String building) {
		this.building = building;
	}
	/**
	 * @return the system
	 */
	public String getSystem() {
		return system;
	}
	/**
	 * @param system the system to set
	 */
	public void setSystem(String system) {
		this.system = system;
	}
	/**
	 * @return the subSystem
	 */
	public String getSubSystem() {
		return subSystem;
	}
	/**
	 * @param subSystem the subSystem to set
	 */
	public void setSubSystem(String subSystem) {
		this.subSystem = subSystem;
	}

	/**
	 * @return the object
	 */
	public String getObject() {
		return object;
	}

	/**
	 * @param object the object to set
	 */
	public void setObject(String object) {
		this.object = object;
	}
	
	/**
	 * @return the displayPriority
	 */
	public String getDisplayPriority() {
		return displayPriority;
	}

	/**
	 * @param displayPriority the displayPriority to set
	 */
	public void setDisplayPriority(String displayPriority) {
		this.displayPriority = displayPriority;
	}

	/**
	 * @return the doAll
	 */
	public boolean isDoAll() {
		return doAll;
	}

	/**
	 * @param doAll the doAll to set
	 */
	public void setDoAll(boolean doAll) {
		this.doAll = doAll;
	}

	public boolean isFieldView() {
		return fieldView;
	}

	public void setFieldView(boolean fieldView) {
		this.fieldView = fieldView;
	}

	/**
	 * @return whether or not an object type is selected
	 */
	public boolean isObjectTypeSelected (int objType) {
		// The int is boxed and indexOf compares with equals, so 5 matches a stored Integer 5.
		if (this.selectedObjectTypes.indexOf(objType) != -1)
			return true;
		return false;
	}
	
	/**
	 * @return the selectedObjectTypes
	 */
	public Vector<Integer> getSelectedObjectTypes() {
		// Returns the live vector, so changes made by the caller alter this view's selection and
		// what saveAsView writes.
		return selectedObjectTypes;
	}

	/**
	 * @param selectedObjectTypes the selectedObjectTypes to set
	 */
	public void setSelectedObjectTypes(Vector<Integer> selectedObjectTypes) {
		this.selectedObjectTypes = selectedObjectTypes;
	}

	/**
	 * Escapes markup characters so a value stays plain text inside the settings XML.
	 */
	private static String escapeXml(String value) {
		if (value == null)
			return null;
		// "&" is replaced first so the entities added afterwards are not escaped again. For
		// example, "a<b&c" becomes "a&lt;b&amp;c".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	public void saveAsView() throws Exception {
		// Element order here need not match the reader, which looks up each tag by name.
		StringBuffer setting = new StringBuffer ("<?xml version=\"1.0\" ?>");
		setting.append("<UIViewGridDisplay>");
		setting.append("<Building>");
		setting.append(escapeXml(this.getBuilding()));
		setting.append("</Building>");
		setting.append("<System>");
		setting.append(escapeXml(this.getSystem()));
		setting.append("</System>");
		setting.append("<SubSystem>");
		setting.append(escapeXml(this.getSubSystem()));
		setting.append("</SubSystem>");
		setting.append("<Object>");
		setting.append(escapeXml(this.getObject()));
		setting.append("</Object>");
		setting.append("<DisplayPriority>");
		setting.append(escapeXml(this.getDisplayPriority()));
		setting.append("</DisplayPriority>");
		setting.append("<FieldView>");
		// Flags are written as literal true or false so that parseBoolean reads them back
		// unchanged.
		if (this.isFieldView())
			setting.append("true");
		else
			setting.append("false");
		setting.append("</FieldView>");
		setting.append("<AllObjectTypes>");
		if (this.isDoAll())
			setting.append("true");
		else
			setting.append("false");
		setting.append("</AllObjectTypes>");
		// Writes one ObjectType element per selected number, in vector order. An empty selection
		// writes none, and a reload then starts with an empty list.
		for (Integer type : this.selectedObjectTypes) {
			setting.append("<ObjectType>");
			setting.append(type);
			setting.append("</ObjectType>");
		}
		setting.append("</UIViewGridDisplay>");
		// The settings are set on the view before saveViewToDB is called.
		this.setSettings(setting);
		this.saveViewToDB();
	}
	

}
