/*
 * Represents a saved user-interface view stored as a database row: name, numeric id, owner id,
 * description, type and a settings text. getUIView loads a row by name or by id into this object
 * and returns it. saveViewToDB writes the object back, inserting a new row while viewID is still
 * negative and updating the existing row otherwise. Each database method opens its own connection
 * from the main connection factory, keeps it in conn, and closes it before returning normally.
 * Subclasses supply saveAsView.
 */
package edu.norrovo.bsm.jEMS.util;

import com.obvovel.util.sql.SQLFormatterManager;

import edu.norrovo.bsm.jEMS.util.db.EmcsDBConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public abstract class UIView {

    private String viewName = null;

    /**
     * -1 marks a view with no database row yet; saveViewToDB inserts while the id is below 0.
     */
    private int viewID = -1;

    private int ownerID = -1;

    private String viewDescription = "";

    /**
     * Holds the VIEW_DETAILS text; it must be set before saveViewToDB, which calls toString on it.
     */
    private StringBuffer settings = null;

    private int viewType = -1;

    /**
     * Shared by the load and save methods; each replaces it with a fresh connection and closes it
     * at the end.
     */
    Connection conn = null;

    public UIView() {
    }

    /**
     * Returns this object, so a caller can create a view and load it in one expression.
     */
    public UIView getUIView(String name) throws Exception {
        String sql = SQLFormatterManager.instance().createGetUIViewByNameQuery(name);

        getViewDetails(sql);
        return this;
    }

    /**
     * Runs the given query and copies only the first row into the fields. When no row matches,
     * every field keeps its previous value, so a fresh object still reports viewID -1.
     */
    private void getViewDetails(String sql) throws Exception {

        conn = EmcsDBConnectionFactory.instance().getMainDBConnection();

        Statement stmt = conn.createStatement();
        ResultSet rs = stmt.executeQuery(sql);

        if (rs.next()) {
            setOwnerID(rs.getInt("OWNER_OBJ_ID_TOP"));
            setSettings(new StringBuffer(rs.getString("VIEW_DETAILS")));
            setViewDescription(rs.getString("VIEW_DESCRIPTION"));
            setViewName(rs.getString("VIEW_NAME"));
            setViewID(rs.getInt("VIEW_ID"));
            setViewType(rs.getInt("VIEW_TYPE"));
        }

        // clean up
        rs.close();
        stmt.close();
        conn.close();
    }

    /**
     * Performs the same load as the name form, keyed by numeric id instead.
     */
    public UIView getUIView(int id) throws Exception {
        String sql = SQLFormatterManager.instance().createGetUIViewByIdQuery(id);

        getViewDetails(sql);
        return this;
    }

    abstract void saveAsView() throws Exception;

    public void saveViewToDB() throws Exception {
        conn = EmcsDBConnectionFactory.instance().getMainDBConnection();

        PreparedStatement ps;

        // An insert sends owner, name, description, type and settings in that parameter order and
        // leaves the id to the database. An update changes only the settings and description of
        // the row with this viewID; name, owner and type stay as stored.
        if (getViewID() < 0) {
            String sql = SQLFormatterManager.instance().createSaveViewToDBByInsertQuery();

            ps = conn.prepareStatement(sql);
            ps.setInt(1, getOwnerID());
            ps.setString(2, getViewName());
            ps.setString(3, getViewDescription());
            ps.setInt(4, getViewType());
            ps.setString(5, getSettings().toString());
        } else {

            String sql = SQLFormatterManager.instance().createSaveViewToDBByUpdateQuery();

            ps = conn.prepareStatement(sql);
            ps.setString(1, getSettings().toString());
            ps.setString(2, getViewDescription());
            ps.setInt(3, getViewID());
        }
        ps.executeUpdate();

        // clean up
        ps.close();
        conn.close();
    }

    /**
     * @return Returns the viewName.
     */
    public String getViewName() {
        return this.viewName;
    }

    /**
     * @param viewNameString
     *            The viewName to set.
     */
    public void setViewName(String viewNameString) {
        viewName = viewNameString;
    }

    /**
     * @return Returns the viewID.
     */
    public int getViewID() {
        return this.viewID;
    }

    /**
     * @param viewIDString
     *            The viewID to set.
     */
    public void setViewID(int viewIDString) {
        viewID = viewIDString;
    }

    /**
     * @return Returns the ownerID.
     */
    public int getOwnerID() {
        return this.ownerID;
    }

    /**
     * @param ownerIDString
     *            The ownerID to set.
     */
    public void setOwnerID(int ownerIDString) {
        ownerID = ownerIDString;
    }

    /**
     * @return Returns the viewDescription.
     */
    public String getViewDescription() {
        return this.viewDescription;
    }

    /**
     * @param viewDescriptionString
     *            The viewDescription to set.
     */
    public void setViewDescription(String viewDescriptionString) {
        viewDescription = viewDescriptionString;
    }

    /**
     * @return Returns the settings.
     */
    public StringBuffer getSettings() {
        return this.settings;
    }

    /**
     * @param settings
     *            The settings to set.
     */
    public void setSettings(StringBuffer settings) {
        this.settings = settings;
    }

    /**
     * @return Returns the viewType.
     */
    public int getViewType() {
        return this.viewType;
    }

    /**
     * @param viewTypeString
     *            The viewType to set.
     */
    public void setViewType(int viewTypeString) {
        viewType = viewTypeString;
    }
}
