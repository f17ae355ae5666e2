package edu.norrovo.bsm.jEMS.util;

import com.obvovel.util.sql.SQLFormatterManager;

import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.jEMS.util.db.EmcsDBConnectionFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

/**
 *
 * This is a helper class to make it easy to deterine what objects depend on a
 * given object.
 *
 */
public class ObjectDependency
{

    public ObjectDependency()
    {
    }

    /**
     *
     * @param workingObject is the object being checked for dependencies on it.
     * @return a list of EmcsObjectIDs that depend on the working object. This
     * will return an empty ArrayList if there are no dependencies.
     *
     */
    public static ArrayList<EmcsObjectID> getDependencyList(EmcsObject workingObject)
            throws Exception
    {
        // The list is built from every query that runs, so duplicates across queries are kept.
        ArrayList<EmcsObjectID> depList = new ArrayList<EmcsObjectID>();
        Connection conn = null;

        // The connection is obtained before the try block. If getting it fails, the exception
        // propagates with nothing to close.
        conn = EmcsDBConnectionFactory.instance().getMainDBConnection();

        try
        {
            // Only type 1007 is checked for hardware dependencies. Every other type gets both the
            // loop query and the CB query, with loop results first and CB results after.
            switch (workingObject.getEmcsObjectType())
            {
                // object type 1007 is checked for hardware dependencies
                case Protocol.OBJ_HW:
                    String hwQuery = SQLFormatterManager.instance().createGetHardwareQuery(
                            workingObject.getEmcsObjectID());
                    depList.addAll(getQueryList(hwQuery, conn));
                    break;
                default:
                    String loopQuery = SQLFormatterManager.instance().createGetLoopsQuery(
                            workingObject.getEmcsObjectID());
                    depList.addAll(getQueryList(loopQuery, conn));
                    String cbQuery = SQLFormatterManager.instance().createGetCBsQuery(
                            workingObject.getEmcsObjectID());
                    depList.addAll(getQueryList(cbQuery, conn));
                    break;
            }
        }
        catch (Exception ex)
        {
            // The connection is closed before rethrowing, so it does not leak on a query failure.
            // A close that itself throws would replace the original exception.
            conn.close();
            throw (ex);
        }
        conn.close();
        return depList;
    }

    /**
     * Runs one query and maps each row to an ID from its three OBJ_ID columns. Any query passed
     * here must return those column names. It returns an empty list when there are no rows. The
     * connection stays open for the caller to close.
     */
    private static ArrayList<EmcsObjectID> getQueryList(String sql, Connection conn)
            throws Exception
    {
        ArrayList<EmcsObjectID> list = new ArrayList<EmcsObjectID>();
        ResultSet rs = null;

        Statement stmt = conn.createStatement();
        rs = stmt.executeQuery(sql);
        while (rs.next())
        {
            EmcsObjectID id = new EmcsObjectID();
            id.setObjIdTop(rs.getInt("OBJ_ID_TOP"));
            id.setObjIdMiddle(rs.getInt("OBJ_ID_MIDDLE"));
            id.setObjIdBottom(rs.getInt("OBJ_ID_BOTTOM"));
            list.add(id);
        }
        // The result set and statement are closed only when every row is read without an
        // exception.
        rs.close();
        stmt.close();
        return list;
    }
}
