/*
 * Looks up which ports of a controller are taken by which objects and lists them in a read-only
 * text window. getPortNumbers sends four SQL read queries for one container through an SQL proxy
 * session. It then blocks on this frame's monitor until the response handler has parsed each
 * returned row into a PortMap and called portNumQueryDone to wake it. isPortInUse and
 * showConflictPorts both refresh the shared portMapping vector through that call before scanning
 * it or printing it sorted by port number.
 */
package edu.norrovo.bsm.jEMS.gui;

import com.obvovel.util.sql.SQLFormatterManager;

import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.ResponseHandler;
import edu.norrovo.bsm.common.comm.SQLProxySession;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.Attribute;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class PortMapFrame extends javax.swing.JInternalFrame {

    private static final long serialVersionUID = 7L;
    
	private static final ResourceBundle language =
		ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/PortMapFrame"); //$NON-NLS-1$
    
    //
	// Log 4j
	//
	private static final Logger log =
			Logger.getLogger(PortMapFrame.class.getName());
	
	static {
		// Runs once when the class loads, setting this logger's level from the user's stored
		// logging setting.
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(
				UserSettings.SettingItem.LOGGING_LEVEL)));
	}
	
    /**
     * Refilled by each getPortNumbers call and returned by it as the same instance, so a caller's
     * earlier result changes when the frame is queried again.
     */
    private Vector<PortMap> portMapping;
    
    public PortMapFrame() {
    	log.info("Calling PortMapFrame"); //$NON-NLS-1$
        initComponents();
        portMapping = new Vector<PortMap>();
    }
    
    public synchronized Vector<PortMap> getPortNumbers(EmcsObjectID container) {
    	log.info("Calling getPortNumbers"); //$NON-NLS-1$
        // The lock taken by this synchronized method is held from here until wait() releases it,
        // so a handler running on another thread cannot notify before this thread is waiting.
        portMapping.clear();
        EmcsObject cont = ObjectsTable.lookup(container);

        try{
        	// A container missing from ObjectsTable, or one without an acronym, throws here and
        	// falls back to the generic title.
        	setTitle(language.getString("Port_Mapping_for_") + cont.getEmcsAcronym().toString());
        } catch(NullPointerException npe) {
        	setTitle(language.getString("Port_Mapping_"));
        }
        EmcsObject dataObject = new EmcsObject(Session.instance().dbMgrID);

        String aiQuery = SQLFormatterManager.instance().createGetAIObjectsQuery(container.getObjIdTop(), container.getObjIdMiddle());
        String aoQuery = SQLFormatterManager.instance().createGetAOObjectsQuery(container.getObjIdTop(), container.getObjIdMiddle());
        String diQuery = SQLFormatterManager.instance().createGetDIObjectsQuery(container.getObjIdTop(), container.getObjIdMiddle());
        String doQuery = SQLFormatterManager.instance().createGetDOObjectsQuery(container.getObjIdTop(), container.getObjIdMiddle());

        // All four queries go into one request as simple attributes with tag 64.
        dataObject.addSimpleAtt((short) 64, (short) 0, aiQuery);
        dataObject.addSimpleAtt((short) 64, (short) 0, aoQuery);
        dataObject.addSimpleAtt((short) 64, (short) 0, diQuery);
        dataObject.addSimpleAtt((short) 64, (short) 0, doQuery);

        Packet dataRequest = null;
	    try {
	        dataRequest = dataObject.createPacket(Protocol.SQL_READ);
	    } catch (EmcsObject.EmcsObjectException e) {
	    	log.error("EmcsObjectException caught", e.getCause()); //$NON-NLS-1$
	    }

        new SQLProxySession().sendPacket(dataRequest, new ResponseHandler() {
            
            public void handleResponse(Packet packet) {
                
                // 109 is the success reply; any other command is shown as an error, and
                // portNumQueryDone is still called on that path.
                if (packet.cmd == 109) {

                    EmcsObject responseObject = new EmcsObject();
        		    try {
        		                
        		        responseObject.parsePacket(packet);
        		                
        		    } catch (EmcsObject.EmcsObjectException e) {
        		    	log.error("EmcsObjectException caught", e.getCause()); //$NON-NLS-1$
        		    }
        		    
        		    
                    Vector<Attribute> row;
                    // Each element of complex attribute 65 is one result row, itself a vector of
                    // attributes; only tag 66 entries carry port data.
                    Vector<Vector<Attribute>> rowVec = responseObject.getComplexAttribute((short) 65);
                    Iterator<Vector<Attribute>> pos = rowVec.iterator();
                    
                    while (pos.hasNext()) {
                        
                        row = pos.next();
                        
                        Iterator<Attribute> innerPos = row.iterator();
                        while (innerPos.hasNext()) {
                            
                            Attribute currAtt = innerPos.next();
                            
                            switch (currAtt.aTag) {
                            	case 66:
                            		parsePortNumRow(currAtt.data);                            
                            		break;
                            		                            
                            	default:
                            		ErrorDialog.showErrorMessage("Bad AttTag"); //$NON-NLS-1$
                                break;
                            }
                        }
                    }
                    // Wakes the waiting getPortNumbers call after every row has been added to
                    // portMapping.
                    portNumQueryDone();
                } else {
                	portNumQueryDone();
                	ErrorDialog.showErrorMessage(packet);
                }
                    
            }
            
        });
        
        
        try {
            // Returns once portNumQueryDone calls notifyAll; if interrupted, the error is logged
            // and the vector is returned as it stands.
            wait();
        } catch (InterruptedException ex) {
        	log.error("InterruptedException caught", ex.getCause()); //$NON-NLS-1$
        }
        
        return portMapping;
    }
    
    private void parsePortNumRow(String row) {
        
        // Expects at least four comma-separated integers: the three parts of an object ID followed
        // by the port number. For example, "12, 3, 7, 5" maps object (12, 3, 7) to port 5. Fewer
        // fields or a non-numeric field throw from get or parseInt.
        StringTokenizer st = new StringTokenizer(row.trim(), ","); //$NON-NLS-1$
        ArrayList<String> numList = new ArrayList<String>();
        while (st.hasMoreTokens()) {
            numList.add( st.nextElement().toString());
        }
        
        int top = Integer.parseInt(numList.get(0).toString().trim());
        int middle = Integer.parseInt(numList.get(1).toString().trim());
        int bottom = Integer.parseInt(numList.get(2).toString().trim());
        
        EmcsObject object = ObjectsTable.lookup(new EmcsObjectID(top, middle, bottom));
                
        Integer portAdd = new Integer( numList.get(3).toString().trim());
        
        // Rows whose object is not in ObjectsTable are dropped without notice.
        if ( object != null) {
        	portMapping.add(new PortMap(portAdd.intValue(), object));
        }
        
    }
    
    /**
     * Re-queries the controller on every call and returns true on the first mapping with a
     * matching port number.
     */
    public boolean isPortInUse(EmcsObjectID containerID, int portNum) {
    
        getPortNumbers(containerID);
        
        Iterator<PortMap> pos = portMapping.iterator();
        
        while(pos.hasNext()) {
            PortMap obj = pos.next();
            
            if(obj.portNum == portNum) {
                return true;
            }
        }
        return false;
    }
    
    public void showConflictPorts(EmcsObjectID containerID) {
    	log.info("Calling showConflictPorts"); //$NON-NLS-1$
        getPortNumbers(containerID);
        String res;
        if( portMapping.size() > 0) {
            // Sorts ascending by port using PortMap.compareTo, so ports 5 and 2 print as the 2
            // line then the 5 line, each as "port -- acronym" ending in a newline.
            Collections.sort(portMapping);
            res = language.getString("Following_is_the_current_port_mapping_for_this_controller"); //$NON-NLS-1$
            Iterator<PortMap> pos = portMapping.iterator();
            while(pos.hasNext()) {
                PortMap obj = pos.next();
                res = res + obj.portNum + " -- " + obj.object.getEmcsAcronym().toString() + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
            }
                        
            // Appends rather than replaces, so calling this again on the same frame adds a second
            // listing below the first.
            txtResultArea.append(res);
        } else {
            // With no mappings the frame is closed without showing anything.
            dispose();
        }
    }
    
    /**
     * Synchronized because notifyAll requires holding this frame's monitor; it releases the thread
     * blocked in getPortNumbers.
     */
    private synchronized void portNumQueryDone() {
        notifyAll();
    }
    
    /**
     * Pairs a port number with the object using it; as an inner class, each instance is tied to an
     * enclosing PortMapFrame.
     */
    public class PortMap implements Comparable<PortMap> {
        
        int portNum;
        EmcsObject object;
        
        public PortMap(int num, EmcsObject obj) {
            portNum = num;
            object = obj;
        }

		@Override
		public int compareTo(PortMap o) {
            // Uses relational tests rather than subtraction, so the order stays correct even for
            // values whose difference would overflow an int.
            int result = 0;
            if (portNum > o.portNum) {
            	// the other object is less
            	result = 1;
            } else if (portNum < o.portNum) {
            	// the other object is greater
            	result = -1;
            } else {
            	// they are the same
            	result = 0;
            }
            return result;
        }
        
        public int getPortNumber() {
            return portNum;
        }
        
        public EmcsObject getPortObject() {
            return object;
        }
    }
    
    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        txtResultArea = new javax.swing.JTextArea();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        txtResultArea.setEditable(false);
        jScrollPane1.setViewportView(txtResultArea);

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        pack();
    }
    
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea txtResultArea;

}
