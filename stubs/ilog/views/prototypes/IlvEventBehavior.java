/*
 * Stand-in of the graphics library class ilog.views.prototypes.IlvEventBehavior, written from the
 * project's callers (ilog/views/composer). Sets a value of the group when an element receives a mouse or key event; the stand-in keeps the parameters.
 */
package ilog.views.prototypes;

public class IlvEventBehavior extends IlvSingleBehavior {
    private String elementName;
    private int eventID;
    private String filterExpression;
    private String dataExpression;

    public IlvEventBehavior(String name, String elementName, int eventID, String filterExpression,
                            String dataExpression) {
        super(name);
        this.elementName = elementName;
        this.eventID = eventID;
        this.filterExpression = filterExpression;
        this.dataExpression = dataExpression;
    }

    public String getElementName() {
        return elementName;
    }

    public void setElementName(String elementName) {
        this.elementName = elementName;
    }

    public int getEventID() {
        return eventID;
    }

    public void setEventID(int eventID) {
        this.eventID = eventID;
    }

    public String getFilterExpression() {
        return filterExpression;
    }

    public void setFilterExpression(String expression) {
        filterExpression = expression;
    }

    public String getDataExpression() {
        return dataExpression;
    }

    public void setDataExpression(String expression) {
        dataExpression = expression;
    }
}
