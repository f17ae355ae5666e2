package edu.norrovo.bsm.common.util;

import com.obvovel.emcs.EmcsObjectCache;

import edu.norrovo.bsm.common.derby.ProfileDB;
import edu.norrovo.bsm.common.entity.EmcsAcronym;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;

import java.io.IOException;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class is responsible for doing lookup from the OBJECTS table. It uses a
 * cache at runtime since it saves an in memory treemap of all the acronyms in
 * the table. The modelView class and the other views which read data from the
 * profiles instantiate this Object and use the data, it then filters it using a
 * regex and returns the data to the respective views.
 */
public class ObjectsTable implements Serializable {
    private static final long serialVersionUID = -5114034765476851671L;

    private static final String RESOURCE_BUNDLE = "edu/norrovo/bsm/jEMS/model/ArchiveDataTableModel";

    /** Log4j logger */
    private static final Logger log = Logger.getLogger(ObjectsTable.class
            .getName());

    private static ObjectsTable instance = null;

    /**
     * Levels are building, system, subsystem and object name. Only the keys carry data; every
     * object value is null.
     */
    private TreeMap<String, TreeMap<String, TreeMap<String, TreeMap<String, EmcsObject>>>> buildingTree;

    /**
     * Level selectors for lookupRegex; only their being distinct matters.
     */
    public static final short BUILDING_LIST = 10;
    public static final short SYSTEM_LIST = 20;
    public static final short SUBSYSTEM_LIST = 30;
    public static final short OBJECT_LIST = 40;
    private static final ResourceBundle language;
    private static String currentDBName;
    static {
        // Set the logging level for the log4j logger
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(
                UserSettings.SettingItem.LOGGING_LEVEL)));
        // Loading this class reads the logging level from UserSettings, so the first use of
        // ObjectsTable also creates the UserSettings singleton, with its directory checks and
        // possible VPN connect.
        language = ResourceBundle.getBundle(RESOURCE_BUNDLE);
    }

    /**
     * Creates the instance on first call. The constructor loads the tree on the calling thread, so
     * the first call lasts as long as reading every profile row.
     */
    public static ObjectsTable instance() {
        if (instance == null) {
            instance = new ObjectsTable();
        }
        return instance;
    }

    /**
     * Always builds a new instance, which reloads the whole tree from the database before
     * returning.
     */
    public static ObjectsTable reinstance() {
        instance = new ObjectsTable();
        return instance;
    }

    /**
     * This method clears the emcsObjects table.
     */
    public void clearTable() {
        log.info("Calling clearTable");
        ProfileDB.instance().clearEmcsObjectsTable();
    }

    /**
     * This method inserts the EmcsObject given to this method into the
     * emcsObjects database.
     * 
     * @param insertObject
     *            the given EmcsObject
     * @throws IOException
     */
    public void insertIntoTable(EmcsObject insertObject) throws IOException {
        // The tree is updated only after the database call returns normally, so an exception from
        // the insert leaves the tree unchanged.
        ProfileDB.instance().insertEmcsObject(insertObject);
        insertIntoTreeMap(insertObject.getEmcsAcronym(),
                insertObject.getEmcsObjectType());
    }

    /**
     * This method returns the EmcsObject that matches the objID that is passed
     * in.
     * 
     * @param givenObjID
     *            the objID to lookup; if null, a placeholder object is returned
     * @return EmcsObject the object found for the given objID
     */
    public static EmcsObject lookup(EmcsObjectID givenObjID) {
        // A null ID yields a new placeholder whose acronym is the localized "not in profiles"
        // text, never null. Otherwise this behaves as lookup(givenObjID, false).
        EmcsObject result;
        if (givenObjID == null) {
            result = new EmcsObject(new EmcsAcronym(
                    language.getString("Object.Not.In.Profiles")));
        } else {
            result = EmcsObjectCache.lookup(givenObjID, false);
        }

        return result;
    }

    /**
     * This method returns the EmcsObject that matches the objID that is passed
     * in.
     * 
     * @param givenObjID
     *            the objID to lookup; if null, a placeholder object is returned
     * @param useCache
     *            passed on to the object cache lookup
     * @return EmcsObject the object found for the given objID
     */
    public static EmcsObject lookup(EmcsObjectID givenObjID, boolean useCache) {
        EmcsObject result;
        if (givenObjID == null) {
            result = new EmcsObject(new EmcsAcronym(
                    language.getString("Object.Not.In.Profiles")));
        } else {
            result = EmcsObjectCache.lookup(givenObjID, useCache);
        }

        return result;
    }
    
    /**
     * @return tree map with all objID mapped to the EmcsOject values.
     */
    public TreeMap<EmcsObjectID, EmcsObject> getObjIDTree(){
        log.info("Calling getObjIDTree");
        return ProfileDB.instance().getObjIDTree();
    }

    /**
     * This method deletes the object that is passed in from the emcsObjects
     * database.
     * 
     * @param objID
     *            the objId of EmcsObject that needs to be deleted from the
     *            database
     */
    public void delete(EmcsObjectID objID) {
        log.info("Calling delete");
        ProfileDB.instance().deleteEmcsObject(objID);
    }

    /**
     * This method returns the FC of this Controller.
     * 
     * @param objID
     *            any data point including the FC and itself
     * @return EmcsObject the EmcsObject of the FC for a controller
     */
    public EmcsObject getFC(EmcsObjectID objID) {
        log.info("Calling getFC");
        return ProfileDB.instance().getFC(objID);
    }

    /**
     * This method returns the Controller of this FC.
     * 
     * @param objID
     *            any data point including the FC (but not a controller)
     * @return EmcsObject the EmcsObject of the Controller for an FC
     */
    public EmcsObject getController(EmcsObjectID objID) {
        log.info("Calling getController");
        return ProfileDB.instance().getController(objID);
    }

    /**
     * This method returns all the FCs in the profiles database; assumes that
     * the emcsObjects database is already loaded.
     * 
     * @return Vector<EmcsObject> a collection of all the FCs.
     */
    public Vector<EmcsObject> getAllFCs() {
        log.info("Calling getAllFCs");
        return ProfileDB.instance().getAllFCs();
    }

    /**
     * This method returns all the controllers of this FC.
     * 
     * @param objID
     *            any data point including the FC (but not a controller)
     * @return Vector<EmcsObject> all the controllers of this FC.
     */
    public Vector<EmcsObject> getAllControllers(EmcsObjectID objID) {
        log.info("Calling getAllControllers");
        return ProfileDB.instance().getAllControllers(objID);
    }

    /**
     * This method returns the EmcsObject that matches the Acronym that is
     * passed in.
     * 
     * @param lookupAcronym
     *            the string Acronym to lookup in the emcsObjects database
     * @return EmcsObject the object that is returned from the emcsObjects
     *         database
     */
    public static EmcsObject lookupExact(EmcsAcronym lookupAcronym) {
        log.info("Calling lookupExact");
        return ProfileDB.instance().getEmcsObject(lookupAcronym);
    }

    /**
     * This method returns a vector of string which satisfy the regex of the
     * acronym of the format "building.system.subsystem.object"
     * 
     * @param lookupAcronym
     *            the acronym to lookup in the emcsObjects database
     * @param objectType
     *            the object type (not used for filtering)
     * @param listType
     *            which level of names to return (BUILDING_LIST, SYSTEM_LIST,
     *            SUBSYSTEM_LIST or OBJECT_LIST)
     * @return the matching names at the requested level; empty if the pattern
     *         is invalid
     */
    public synchronized Vector<String> lookupRegex(EmcsAcronym lookupAcronym,
            int objectType, short listType) {
        log.info("Calling lookupRegex");

        // Names are collected in a set so that a name found under several parents is returned
        // once. For example, system "AHU" under two matching buildings gives a single entry. For
        // the same reason the returned vector is not sorted.
        HashSet<String> resultSet = new HashSet<String>();
        Vector<String> result = new Vector<String>();
        // The four parts of the evaluated acronym are used below as regular expressions, one per
        // level.
        lookupAcronym = ProfileDB.instance().evalAcronym(lookupAcronym);

        try {
            // Only the building level is compiled once and matched case-insensitively. The system,
            // subsystem and object levels use String.matches, which compiles the pattern again for
            // every key and is case-sensitive. At every level the pattern must match the whole
            // name, not just a part of it.
            Pattern pBuilding = Pattern.compile(
                    lookupAcronym.getBuildingName(), Pattern.CASE_INSENSITIVE);
            Set<String> bldgSet = buildingTree.keySet();

            for (Iterator<String> pos = bldgSet.iterator(); pos.hasNext();) {
                String buildingAcr = pos.next();
                Matcher buildingMatcher = pBuilding.matcher(buildingAcr);

                if (buildingMatcher.matches()) {
                    // Each level checks listType again: the matching case stops there and any
                    // other value descends one level. A listType that is none of the first three
                    // constants therefore behaves like OBJECT_LIST.
                    switch (listType) {
                    case BUILDING_LIST:
                        resultSet.add(buildingAcr);
                        break;
                    default:
                        TreeMap<String, TreeMap<String, TreeMap<String, EmcsObject>>> sysTree = buildingTree
                                .get(buildingAcr);
                        Set<String> systemSet = sysTree.keySet();

                        for (Iterator<String> sysPos = systemSet.iterator(); sysPos
                                .hasNext();) {
                            String systemAcr = sysPos.next();
                            if (systemAcr.matches(lookupAcronym
                                    .getSystemName())) {
                                switch (listType) {
                                case SYSTEM_LIST:
                                    resultSet.add(systemAcr);
                                    break;
                                default:
                                    TreeMap<String, TreeMap<String, EmcsObject>> subSysTree = sysTree
                                            .get(systemAcr);
                                    Set<String> subSystemSet = subSysTree
                                            .keySet();

                                    for (Iterator<String> subsysPos = subSystemSet
                                            .iterator(); subsysPos.hasNext();) {
                                        String subsystemAcr = subsysPos.next();
                                        if (subsystemAcr
                                                .matches(lookupAcronym
                                                        .getSubsystemName())) {
                                            switch (listType) {
                                            case SUBSYSTEM_LIST:
                                                resultSet.add(subsystemAcr);
                                                break;
                                            default:
                                                TreeMap<String, EmcsObject> objectTree = subSysTree
                                                        .get(subsystemAcr);
                                                Set<String> objectSet = objectTree
                                                        .keySet();

                                                for (Iterator<String> objectPos = objectSet
                                                        .iterator(); objectPos
                                                        .hasNext();) {
                                                    String objectAcr = objectPos
                                                            .next();
                                                    if (objectAcr
                                                            .matches(lookupAcronym
                                                                    .getObjectName())) {
                                                        resultSet
                                                                .add(objectAcr);
                                                    }
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }
            }
        } catch (PatternSyntaxException e) {
            log.error("PatternSyntaxException caught", e.getCause());
            return result;
        }

        result.addAll(resultSet);
        return result;
    }

    /**
     * This method inserts into the emcsObjects as well as the tree map from the
     * EmcsObject set from the profiles database
     * 
     * @param rs
     *            the resultSet from the profiles database
     */
    public void insertEmcsObjects(final ResultSet rs) {
        // The database insert finishes before this returns, but the in-memory tree is rebuilt on a
        // separate thread. The rebuild and lookupRegex both lock this instance. A lookupRegex that
        // starts after the rebuild has taken the lock waits for it to finish. One that runs before
        // the thread takes the lock still sees the old tree.
        log.info("Calling insertEmcsObjects");
        // insert into Derby database
        ProfileDB.instance().insertEmcsObjects(rs);

        // populate the object acronyms onto the treeMap in background
        Thread runner = new Thread() {
            @Override
            public void run() {
                Thread.currentThread().setName("PopulateAcronymsInMem");
                populateAcronymsInMemory();
            }
        };
        runner.setPriority(Thread.MIN_PRIORITY);
        runner.start();
    }

    /**
     * This method inserts the EmcsAcronym given to this method into the nested
     * tree map; the method does not insert redundant entries
     * 
     * @param acronym
     *            the acronym to insert into the tree map
     */
    public synchronized void insertIntoTreeMap(EmcsAcronym acronym, int objType) {
        // Intermediate maps are created on first use. Putting an existing object name again only
        // rewrites the same key, so repeated inserts leave one entry.
        if (!buildingTree.containsKey(acronym.getBuildingName())) {
            buildingTree.put(acronym.getBuildingName(),
                    new TreeMap<String, TreeMap<String, TreeMap<String, EmcsObject>>>());
        }

        insertSystem(acronym, buildingTree.get(acronym.getBuildingName()),
                objType);
    }

    private void insertSystem(
            EmcsAcronym acronym,
            TreeMap<String, TreeMap<String, TreeMap<String, EmcsObject>>> systemTree,
            int objType) {
        if (!systemTree.containsKey(acronym.getSystemName())) {
            systemTree.put(acronym.getSystemName(),
                    new TreeMap<String, TreeMap<String, EmcsObject>>());
        }

        insertSubSystem(acronym, systemTree.get(acronym.getSystemName()),
                objType);
    }

    private void insertSubSystem(EmcsAcronym acronym,
            TreeMap<String, TreeMap<String, EmcsObject>> subSystemTree,
            int objType) {
        if (!subSystemTree.containsKey(acronym.getSubsystemName())) {
            subSystemTree.put(acronym.getSubsystemName(),
                    new TreeMap<String, EmcsObject>());
        }

        insertObject(acronym, subSystemTree.get(acronym.getSubsystemName()),
                objType);
    }

    private void insertObject(EmcsAcronym acronym,
            TreeMap<String, EmcsObject> objectTreeMap, int objType) {
        // The value is left null; lookupRegex reads only the keys.
        objectTreeMap.put(acronym.getObjectName(), null);
    }

    /**
     * Replaces the whole tree with a fresh map before reading, so names added only through
     * insertIntoTreeMap and absent from the profile result set are dropped. If an SQLException
     * occurs part way, the tree keeps only the rows read so far.
     */
    private synchronized void populateAcronymsInMemory() {
        log.info("Calling populateAcronymsInMemory");
        // initialize the nested treeMaps
        buildingTree = new TreeMap<String, TreeMap<String, TreeMap<String, TreeMap<String, EmcsObject>>>>();

        // One acronym object is reused for every row. This works because the insert methods copy
        // its four name strings into map keys and keep no reference to the acronym itself.
        EmcsAcronym acronym = new EmcsAcronym();
        ResultSet rs = ProfileDB.instance().getProfileResultSet();
        int objectType;

        try {
            while (rs.next()) {
                acronym.setBuildingName(rs.getString("BLDG"));
                acronym.setSystemName(rs.getString("SYSTEM"));
                acronym.setSubsystemName(rs.getString("SUBSYSTEM"));
                acronym.setObjectName(rs.getString("OBJECT"));
                objectType = rs.getInt("OBJ_TYPE");

                // populate the treeMaps with objects
                insertIntoTreeMap(acronym, objectType);
            }
            rs.close();
        } catch (SQLException ex) {
            log.error(
                    "SQLException occured while populating acronyms in memory: ",
                    ex.getCause());
        }
    }

    private ObjectsTable() {
        populateAcronymsInMemory();
    }
}
