/*
 * Builds and maintains a Swing tree of one control block's variables, lets a user with control
 * permission edit their values, and refreshes the visible values from the server. The constructor
 * checks permission and then calls init, which builds the root and blocks on two database queries:
 * one for internal variables and one for external variables. Each parsed row becomes a node under
 * a scope node. Expanding any node starts a background refresh that queues read requests for
 * expanded variables, sends them in batches and writes each reply into the matching node. Edits go
 * back to the server through updateVariable. All request building shares the single cb object and
 * this object's monitor, with wait()/notifyAll() pairing each request with its reply.
 */
package edu.norrovo.bsm.jEMS.cbk;

import com.obvovel.util.sql.SQLFormatterManager;

import edu.norrovo.bsm.common.comm.AttributeTags;
import edu.norrovo.bsm.common.comm.CommRequestor;
import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.ResponseHandler;
import edu.norrovo.bsm.common.comm.SQLProxySession;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.Attribute;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class FieldControlBlockVariableTree extends JTree implements TreeExpansionListener,
    ControlBlockVariableUpdater
{
    static private final Logger log = Logger.getLogger(FieldControlBlockVariableTree.class.getName());
    static {
        // Runs once at class load, so a later change to the logging-level user setting does not
        // affect this logger.
        log.setLevel(Level.toLevel(edu.norrovo.bsm.common.util.UserSettings.instance().
                                    getUserSetting(edu.norrovo.bsm.common.util.UserSettings.SettingItem.
                                                   LOGGING_LEVEL)));
    }

    private static final long serialVersionUID = 100L;
    /**
     * Scratch request object for every read and write. Each request path clears it before adding
     * attributes, so only one request can be built in it at a time.
     */
    private EmcsObject cb;
    private CommRequestor requestor;
    private DefaultTreeModel cbVarTreeModel;
    /**
     * Kept in a field after init so the installed editor stays reachable.
     */
    private ControlBlockVariableTreeCellEditor editor;

    /**
     * Creator
     * @param cb
     */
    public FieldControlBlockVariableTree(EmcsObject cb, CommRequestor requestor) {
        // Without control permission the method returns before init, so no model, listener or
        // editor is installed and the requestor is never told that communication started.
        if (!Session.instance().getUserPerm().control) {
            String errorMessage = "You do not have control privileges on control block: ";
            errorMessage += cb.getEmcsAcronym().toString();
            edu.norrovo.bsm.jEMS.util.ErrorDialog.showErrorMessage(errorMessage);
            return;
        }
        this.cb = cb.clone();
        this.requestor = requestor;
        // Brackets init, which does not return until both database replies have arrived.
        this.requestor.communicationStarted();
        this.init();
        this.requestor.communicationCompleted(null);
    }

    /**
     * Collects one read request per visible variable: every child of an expanded scope, or every
     * member of an expanded array. It sends them in batches through addReadReqAttribute and
     * sendRefreshAllPackets. The refreshRunning flag stays set until the last batch's reply calls
     * refreshDone.
     */
    public synchronized void refreshAllNodes() {
        // A later refresh waits until the earlier one has received its final reply.
        while (refreshRunning) {
            try {
                // Releases the monitor while waiting. Batch replies call requestDone, whose
                // notifyAll also wakes this loop, so the flag is tested again rather than assumed
                // clear.
                this.wait();
            } catch (InterruptedException ex) {
                log.error("InterruptedException caught", ex.getCause());
            }
        }
        refreshRunning = true;
        requestor.communicationStarted();
        cb.clear();
        internalNodeUpdateVector.clear();
        // Resets the request, the node list and the batch counter so that reply positions line up
        // from zero.
        numReadVariables = 0;
        Iterator<String> keySet = scopeTable.keySet().iterator();
        // loop through all scopes
        while (keySet.hasNext()) {
            // The root is stored in scopeTable under the acronym, so variables placed directly
            // under the root (input, output and GLOBAL-scope rows) are refreshed as well. The
            // scope nodes under the root hold String user objects and are skipped by the
            // instanceof check.
            DefaultMutableTreeNode scopeNode = (DefaultMutableTreeNode) scopeTable.get(keySet.next());
            TreePath path = new TreePath(cbVarTreeModel.getPathToRoot(scopeNode));
            if (isExpanded(path)) {
                // loop through all supposed children - check for expansion further
                for (int i = 0; i < scopeNode.getChildCount(); i++) {
                    DefaultMutableTreeNode varNode = (DefaultMutableTreeNode) scopeNode.getChildAt(i);
                    if (varNode.getUserObject() instanceof ControlBlockVariable) {
                        ControlBlockVariable var = (ControlBlockVariable) varNode.getUserObject();
                        // An array's own node is never read. Only its member nodes are, and only
                        // while the array node is expanded.
                        if (var.isArray) {
                            // if the array node is expanded, updated the members
                            path = new TreePath(cbVarTreeModel.getPathToRoot(varNode));
                            if (isExpanded(path)) {
                                // loop through the "members"
                                for (int j = 0; j < varNode.getChildCount(); j++) {
                                    DefaultMutableTreeNode arrayNode = (DefaultMutableTreeNode)
                                        varNode.getChildAt(j);
                                    ControlBlockVariable arrayVar = (ControlBlockVariable) arrayNode
                                        .getUserObject();
                                    // Nodes are appended in the same order as their read
                                    // attributes, so reply result i belongs to
                                    // internalNodeUpdateVector element i.
                                    internalNodeUpdateVector.add(arrayNode);
                                    addReadReqAttribute(arrayVar);
                                }
                            }
                        } else {
                            internalNodeUpdateVector.add(varNode);
                            addReadReqAttribute(var);
                        }
                    }
                }
            }
        }

        // Sends whatever is left after the last full batch, marked as final. If nothing is queued,
        // either because nothing is expanded or because the count ended on a batch boundary, the
        // refresh is finished here without a final reply.
        if (cb.numberOfRequestAttributes() > 0) {
            sendRefreshAllPackets(true);
        } else {
            refreshDone();
            requestor.communicationCompleted(null);
        }

    }

    /**
     * Sends the queued CB_READ request. The reply handler copies each returned value into the
     * matching node and calls requestDone to wake a waiting addReadReqAttribute. When lastPacket
     * is true it also ends the refresh with refreshDone and communicationCompleted.
     */
    private void sendRefreshAllPackets(boolean lastPacket) {
        Packet req = null;
        try {
            req = cb.createPacket(Protocol.CB_READ);
        } catch (EmcsObject. EmcsObjectException e1) {
            log.error("EmcsObjectException caught", e1.getCause());
        }

        // Captured as a final local so the anonymous handler can read it after this method has
        // returned.
        final boolean lastFlag = lastPacket;

        Session.instance().sendPacket(req, new ResponseHandler() {
            public void handleResponse(Packet pkt) {
                // On an error reply the batch is still marked done, so a thread blocked in
                // addReadReqAttribute's wait() is woken.
                if (pkt.cmd == Protocol.ERR_WRITE) {
                    edu.norrovo.bsm.jEMS.util.ErrorDialog.showErrorMessage(pkt);
                    requestDone();
                    if (lastFlag) {
                        refreshDone();
                        requestor.communicationCompleted(null);
                    }
                    return;
                }

                try {
                    // On a parse failure the error is only logged, and processing continues with
                    // whatever results cb then holds.
                    cb.parsePacket(pkt);
                } catch (EmcsObject.EmcsObjectException e) {
                    log.error("EmcsObjectException caught", e.getCause());
                }

                // Each element is the value list for one read request attribute, in the order the
                // requests were added.
                Vector<Vector<Attribute>> attVector = cb.getComplexAttribute((short) 73);
                for (int i = 0; i < attVector.size(); i++) {
                    Vector<Attribute> valVector = attVector.get(i);
                    // Each read result must hold exactly one value. On any other count the rest
                    // of the reply is abandoned, but the batch is still marked done.
                    if (valVector.size() != 1) {
                        edu.norrovo.bsm.jEMS.util.ErrorDialog.showErrorMessage(
                            "Bad variable read req response");
                        requestDone();
                        if (lastFlag) {
                            refreshDone();
                            requestor.communicationCompleted(null);
                        }
                        return;
                    }

                    // update node value
                    DefaultMutableTreeNode varNode = null;
                    try {
                        Attribute value = valVector.get(0);
                        // Uses the reply position as the index into the node list, relying on the
                        // ordering kept by refreshAllNodes and on the list being cleared between
                        // batches.
                        varNode = internalNodeUpdateVector.get(i);
                        ControlBlockVariable var = (ControlBlockVariable) varNode.getUserObject();
                        var.setValue(value.data);
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        log.error("ArrayIndexOutOfBoundsException | NumberFormatException caught", ex.getCause());
                    } catch (NumberFormatException ex) {
                        log.error("ArrayIndexOutOfBoundsException | NumberFormatException caught", ex.getCause());                        
                    }
                    // Fires a model change for that node so the tree repaints its new value.
                    cbVarTreeModel.reload(varNode);
                }

                // Wakes the refresh thread blocked in addReadReqAttribute, which then clears cb
                // and the node list for the next batch.
                requestDone();
                if (lastFlag)
                {
                    refreshDone();
                    requestor.communicationCompleted(null);
                }
            }
        });
    }

    /**
     * treeCollapsed
     *
     * @param event TreeExpansionEvent
     */
    public void treeCollapsed(TreeExpansionEvent event) {
    }

    /**
     * treeExpanded
     *
     * @param event TreeExpansionEvent
     */
    public void treeExpanded(TreeExpansionEvent event) {
        // The refresh runs on its own thread because refreshAllNodes blocks in wait() for server
        // replies. Doing that in this listener would stall the Swing event thread. Each expansion
        // triggers a full refresh, and overlapping ones queue on refreshRunning.
        Thread refreshRunner = new Thread() {
            @Override
            public void run() {
                refreshAllNodes();
            }
        };
        refreshRunner.setPriority(Thread.MIN_PRIORITY);
        refreshRunner.start();
    }

    /**
     * maximum number of variables to read at one time
     */
    private final int MAX_READ_VARIABLES = 5;

    /**
     * number of variables polled at one time
     */
    private int numReadVariables;

    /**
     * what this really means is, that for parsing the headers for the internal
     * variables, we expect 5 tokens.
     */
    private final int INTERNAL_VAR_PARAMETER_NUMBER = 5;

    /**
     * the same goes for these, except that they expect 2.
     */
    private final int EXTERNAL_VAR_PARAMETER_NUMBER = 2;

    /**
     * arranges scopes and their variables
     */
    private HashMap<String, DefaultMutableTreeNode> scopeTable = new HashMap<String, DefaultMutableTreeNode>();

    /**
     * vector of nodes to update
     */
    private Vector<DefaultMutableTreeNode> internalNodeUpdateVector = new Vector<DefaultMutableTreeNode>();

    /**
     * true while a refresh has batches outstanding
     */
    private boolean refreshRunning = false;

    /**
     * initialize the object
     */
    private void init() {
        // add this class as tree expansion listener
        this.addTreeExpansionListener(this);

        DefaultMutableTreeNode root = new
            DefaultMutableTreeNode(cb.getEmcsAcronym().toString());
        // Registering the root under the acronym lets addTreeNode place variables whose scope
        // equals the acronym directly under the root, without creating a scope node.
        scopeTable.put(cb.getEmcsAcronym().toString(), root);
        cbVarTreeModel = new DefaultTreeModel(root);
        setModel(cbVarTreeModel);
        // Both loaders block until their reply arrives, so the tree order is input, output,
        // internal rows, then external rows.
        loadInternalVariables();
        loadExternalVariables();
        setShowsRootHandles(true);

        this.setCellRenderer(new ControlBlockVariableTreeCellRenderer());

        // add a new custom node editor
        editor = new ControlBlockVariableTreeCellEditor(this);
        setCellEditor(editor);
        // make the tree editable
        setEditable(true);
        getSelectionModel().setSelectionMode(TreeSelectionModel.
                                             SINGLE_TREE_SELECTION);
    }

    /**
     * update the value of a variable on the server
     *
     * @param node DefaultMutableTreeNode
     */
    public synchronized void updateVariable(DefaultMutableTreeNode node) {
        // Builds a CB_WRITE request for this node's variable and current value in the shared cb.
        // It is synchronized on the same monitor as refresh and the loaders.
        cb.clear();
        ControlBlockVariable var = (ControlBlockVariable) node.getUserObject();
        addWriteReqAttribute(var);
        Packet req = null;
        try {
            req = cb.createPacket(Protocol.CB_WRITE);
        } catch (EmcsObject. EmcsObjectException e1) {
            log.error("EmcsObjectException caught", e1.getCause());
        }
        Session.instance().sendPacket(req, new ResponseHandler() {
            public void handleResponse(Packet pkt) {
                // The handler only reports an error reply. On success nothing in the tree changes,
                // because the node already shows the edited value.
                if (pkt.cmd == Protocol.ERR_WRITE) {
                    edu.norrovo.bsm.jEMS.util.ErrorDialog.showErrorMessage(pkt);
                    return;
                }
                return;
            }
        });
    }

    /**
     * add an attribute to the read request
     *
     * @param var ControlBlockVariable
     */
    private void addReadReqAttribute(ControlBlockVariable var) {
        // A read request is one complex attribute 73. An internal variable is identified by its
        // offset as a string in sub-attribute 74, and an external one by its name in sub-attribute
        // 76.
        Attribute cbVarAtt = new Attribute((short) 73);
        if (!var.isExternal) {
            cbVarAtt.addAttribute(new Attribute((short) 74,
                                                (short) 36, String.valueOf(var.offset)));
            cb.addComplexAtt(cbVarAtt);
        } else {
            cbVarAtt.addAttribute(new Attribute((short) 76,
                                                (short) 0, var.name));
            cb.addComplexAtt(cbVarAtt);
        }

        // increment the number of variables
        numReadVariables++;
        // Example: with eight visible variables, the sixth call sends reads one to six with
        // lastPacket false and blocks. After the reply it clears everything, and refreshAllNodes
        // later sends reads seven and eight as the final batch.
        if (numReadVariables > MAX_READ_VARIABLES) {
            sendRefreshAllPackets(false);
            try {
                // The caller refreshAllNodes holds the monitor. wait() releases it so the reply
                // handler's synchronized requestDone can run its notifyAll.
                this.wait();
            } catch (InterruptedException ex) {
                log.error("InterruptedException caught", ex.getCause());
            }
            // Discards the batch just answered, so the next reply indexes from zero again.
            this.cb.clear();
            this.internalNodeUpdateVector.clear();
            this.numReadVariables = 0;
        }
    }

    /**
     * add a write req attribute
     *
     * @param var ControlBlockVariable
     */
    private void addWriteReqAttribute(ControlBlockVariable var) {
        // Every write carries simple attribute 28 with the string "65535", as new
        // Integer(0xFFFF).toString() produces, ahead of the variable attribute.
        cb.addSimpleAtt((short) 28,
                        (short) 36,
                        new Integer(0xFFFF).toString());

        Attribute cbVarAtt = new Attribute((short) 73);
        if (!var.isExternal) {
            cbVarAtt.addAttribute(new Attribute((short) 74,
                                                (short) 36, String.valueOf(var.offset)));
        } else {
            cbVarAtt.addAttribute(new Attribute((short) 76,
                                                (short) 0, var.name));
        }
        // The variable type selects the data tag for the value sub-attribute 77: type 0 uses 40, 1
        // uses 39, 2 uses 38, 3 uses 4 and 4 uses 3. Any other type sends the identifier with no
        // value.
        switch (var.type) {
            case 0:
                cbVarAtt.addAttribute(new Attribute((short) 77,
                                                    (short) 40, var.getValue()));
                break;

            case 1:
                cbVarAtt.addAttribute(new Attribute((short) 77,
                                                    (short) 39, var.getValue()));
                break;

            case 2:
                cbVarAtt.addAttribute(new Attribute((short) 77,
                                                    (short) 38, var.getValue()));
                break;

            case 3:
                cbVarAtt.addAttribute(new Attribute((short) 77,
                                                    (short) 4, var.getValue()));
                break;

            case 4:
                cbVarAtt.addAttribute(new Attribute((short) 77,
                                                    (short) 3, var.getValue()));
                break;

            default:
                break;
        }
        cb.addComplexAtt(cbVarAtt);
    }

    /**
     * load the input, output and all internal variables for this control block
     */
    private synchronized void loadInternalVariables() {
        Packet req = new Packet();

        // The input and output variables are added before the query at fixed offsets 0 and 5 with
        // type 0. Their scope is the acronym, so they sit directly under the root.
        ControlBlockVariable inputVar = new ControlBlockVariable();
        inputVar.isExternal = false;
        inputVar.name = "input";
        inputVar.scope = cb.getEmcsAcronym().toString();
        inputVar.offset = 0;
        inputVar.type = 0;
        addTreeNode(inputVar);

        ControlBlockVariable outputVar = new ControlBlockVariable();
        outputVar.isExternal = false;
        outputVar.name = "output";
        outputVar.scope = cb.getEmcsAcronym().toString();
        outputVar.offset = 5;
        outputVar.type = 0;
        addTreeNode(outputVar);

        EmcsObjectID objID = cb.getEmcsObjectID();
        // The query is built from the three parts of the control block's object id. Its rows are
        // parsed by parseInternalVariableRow.
        String sql = SQLFormatterManager.instance().
            createIntVariableQuery(objID.getObjIdTop(),
            objID.getObjIdMiddle(), objID.getObjIdBottom());

        req.putAttribute(AttributeTags.makeTriple((short) 64));
        req.putSTRING(sql);
        req.to = (edu.norrovo.bsm.common.entity.EmcsObjectID)
            Session.instance().dbMgrID.clone();
        req.cmd = Protocol.SQL_READ;
        new SQLProxySession().sendPacket(req, new ResponseHandler() {
            public void handleResponse(Packet pkt) {
                // Only reply command 109 is parsed. Any other reply is shown as an error, and
                // requestDone still runs so the constructor thread resumes.
                if (pkt.cmd == 109) {
                    String rowString = new String();
                    // Each record opens with byte 65. The bytes up to the next 65 are read as
                    // triples, and a triple 66 followed by data tag 0 carries one comma-separated
                    // row string. A record that does not start with 65 is reported and reading
                    // continues with the next byte.
                    while (pkt.position() < pkt.length) {
                        // load next attribute triple (should be field value)
                        short aTag = pkt.getINT8U();
                        if (aTag != 65) {
                            edu.norrovo.bsm.jEMS.util.ErrorDialog.showErrorMessage(
                                "Bad attribute tag on CBK variable lookup");
                            continue;
                        }
                        aTag = pkt.getINT8U();
                        while (aTag != 65) {
                            aTag = AttributeTags.readTriple(aTag);
                            if (aTag == 66) {
                                short dTag = pkt.getINT8U();
                                if (dTag == 0) {
                                    // get the row
                                    rowString = pkt.getSTRING();
                                    try {
                                        // A malformed row is reported and skipped, and later rows
                                        // are still parsed.
                                        parseInternalVariableRow(rowString);
                                    } catch (NumberFormatException ex) {
                                        edu.norrovo.bsm.jEMS.util.ErrorDialog.showErrorMessage(
                                            "Bad DB query result on internal variable load.");
                                    } catch (NoSuchElementException ex) {
                                        edu.norrovo.bsm.jEMS.util.ErrorDialog.showErrorMessage(
                                            "Bad DB query result on internal variable load.");
                                    }
                                } else {
                                    edu.norrovo.bsm.jEMS.util.ErrorDialog.
                                        showErrorMessage(
                                        "Bad data tag on CBK variable lookup");
                                }
                            } else {
                                edu.norrovo.bsm.jEMS.util.ErrorDialog.
                                    showErrorMessage(
                                    "Bad attribute tag on CBK variable lookup");
                            }
                            aTag = pkt.getINT8U();
                        }
                    }
                } else {
                    edu.norrovo.bsm.jEMS.util.ErrorDialog.showErrorMessage(pkt);
                }
                // Always runs at the end of the handler, even after errors, so the wait() below
                // always has a matching notify.
                requestDone();
            }
        });
        try {
            // Blocks init until the handler has added every row to the tree. The synchronized
            // requestDone cannot notify from another thread until this wait releases the monitor.
            this.wait();
        } catch (InterruptedException ex) {
            log.error("InterruptedException caught", ex.getCause());
        }
    }

    /**
     * load all external variable for this control block
     */
    private synchronized void loadExternalVariables() {
        Packet req = new Packet();

        // Same request and reply layout as the internal load, but rows go to
        // parseExternalVariableRow.
        String sql = SQLFormatterManager.instance().createLoadExternalVariablesQuery(cb.getEmcsObjectID().getObjIdTop(),
            cb.getEmcsObjectID().getObjIdMiddle(),
            cb.getEmcsObjectID().getObjIdBottom());

        req.putAttribute(AttributeTags.makeTriple((short) 64));
        req.putSTRING(sql);
        req.to = (edu.norrovo.bsm.common.entity.EmcsObjectID)
            Session.instance().dbMgrID.clone();
        req.cmd = Protocol.SQL_READ;
        new SQLProxySession().sendPacket(req, new ResponseHandler() {
            public void handleResponse(Packet pkt) {
                if (pkt.cmd == 109) {
                    String rowString = new String();
                    while (pkt.position() < pkt.length) {
                        // load next attribute triple (should be field value)
                        short aTag = pkt.getINT8U();
                        if (aTag != 65) {
                            edu.norrovo.bsm.jEMS.util.ErrorDialog.showErrorMessage(
                                "Bad attribute tag on CBK variable lookup");
                            continue;
                        }
                        aTag = pkt.getINT8U();
                        while (aTag != 65) {
                            aTag = AttributeTags.readTriple(aTag);
                            if (aTag == 66) {
                                short dTag = pkt.getINT8U();
                                if (dTag == 0) {
                                    // get the row
                                    rowString = pkt.getSTRING();
                                    try {
                                        // Only NumberFormatException is caught here, because the
                                        // external row parser does no second tokenizing that could
                                        // throw NoSuchElementException.
                                        parseExternalVariableRow(rowString);
                                    } catch (NumberFormatException ex) {
                                        edu.norrovo.bsm.jEMS.util.ErrorDialog.showErrorMessage(
                                            "Bad DB query result on external variable load.");
                                    }
                                } else {
                                    edu.norrovo.bsm.jEMS.util.ErrorDialog.
                                        showErrorMessage(
                                        "Bad data tag on CBK variable lookup");
                                }
                            } else {
                                edu.norrovo.bsm.jEMS.util.ErrorDialog.
                                    showErrorMessage(
                                    "Bad attribute tag on CBK variable lookup");
                            }
                            aTag = pkt.getINT8U();
                        }
                    }
                } else {
                    edu.norrovo.bsm.jEMS.util.ErrorDialog.showErrorMessage(pkt);
                }
                requestDone();
            }
        });
        try {
            this.wait();
        } catch (InterruptedException ex) {
            log.error("InterruptedException caught", ex.getCause());
        }
    }

    /**
     * this function is called when a communication is completed. basically, a
     * requesting thread calls wait(), and this notifys that thread that it is
     * done.
     */
    private synchronized void requestDone() {
        // Wakes every waiter on this object. That includes refresh threads waiting to start, which
        // is why refreshAllNodes retests its flag in a loop.
        this.notifyAll();
    }

    /**
     * marks the running refresh as finished and wakes any refresh waiting to start
     */
    private synchronized void refreshDone() {
        // Clears the flag under the monitor before notifying, so a woken refreshAllNodes sees it
        // false and can start.
        refreshRunning = false;
        this.notifyAll();
    }

    /**
     * parse a row into a variable
     *
     * @param row String
     */
    private void parseInternalVariableRow(String row) {
        // Expects five fields: scope:name, type, offset, an array flag where any non-zero value
        // means array, and maxArrayIndex. StringTokenizer skips empty fields, so "a,,b" counts as
        // two tokens and is rejected here. Example: "PID:gain, 2, 15, 1, 3" gives scope PID, name
        // gain, type 2, offset 15 and an array with maxArrayIndex 3.
        StringTokenizer st = new StringTokenizer(row, ",");
        if (st.countTokens() != INTERNAL_VAR_PARAMETER_NUMBER) {
            edu.norrovo.bsm.jEMS.util.ErrorDialog.showErrorMessage(
                "Bad DB query result on internal variable load.");
            return;
        }
        ControlBlockVariable var = new
            ControlBlockVariable();
        var.isExternal = false;
        ArrayList<String> list = new ArrayList<String> ();
        while (st.hasMoreTokens()) {
            list.add(st.nextToken().trim());
        }
        String fullName = list.get(0);
        var.type = Short.parseShort(list.get(1));
        var.offset = Integer.parseInt(list.get(2));

        int number = Integer.parseInt(list.get(3));
        if (number == 0) {
            var.isArray = false;
        } else {
            var.isArray = true;
        }
        var.maxArrayIndex = Integer.parseInt(list.get(4));

        // A name without ':' makes the second nextToken throw NoSuchElementException, which
        // loadInternalVariables catches and reports.
        StringTokenizer nameTok = new StringTokenizer(fullName, ":");
        var.scope = nameTok.nextToken();
        // GLOBAL-scope variables are moved to the acronym scope, so they attach directly to the
        // root.
        if (var.scope.equals("GLOBAL")) {
            var.scope = cb.getEmcsAcronym().toString();
        }
        var.name = nameTok.nextToken();
        addTreeNode(var);
    }

    /**
     * parse an external variable row
     *
     * @param row String
     */
    private void parseExternalVariableRow(String row) {
        // Expects two fields, name and type. External variables have no offset and are always
        // placed in the acronym scope, directly under the root.
        StringTokenizer st = new StringTokenizer(row, ",");
        if (st.countTokens() != EXTERNAL_VAR_PARAMETER_NUMBER) {
            edu.norrovo.bsm.jEMS.util.ErrorDialog.showErrorMessage(
                "Bad DB query result on external variable load.");
            return;
        }

        ControlBlockVariable var = new
            ControlBlockVariable();
        var.isExternal = true;
        // Only external rows set wrPriv here. Internal variables keep whatever default
        // ControlBlockVariable gives.
        var.wrPriv = true;
        ArrayList<String> list = new ArrayList<String> ();
        while (st.hasMoreTokens()) {
            list.add(st.nextToken().trim());
        }
        var.name = list.get(0);
        var.type = Short.parseShort(list.get(1));
        var.scope = cb.getEmcsAcronym().toString();

        addTreeNode(var);
    }

    /**
     * add a tree node to our controlblock branch
     *
     * @param var ControlBlockVariable
     */
    private void addTreeNode(ControlBlockVariable var) {
        // Inserts through the model, not by calling add on the node, so an already displayed tree
        // is notified. The first variable in a new scope creates that scope's node, appended under
        // the root.
        DefaultMutableTreeNode varNode = new DefaultMutableTreeNode(var);
        if (!scopeTable.containsKey(var.scope)) {
            DefaultMutableTreeNode scopeNode = new DefaultMutableTreeNode(var.
                scope + "()");
            DefaultMutableTreeNode root = (DefaultMutableTreeNode)
                scopeTable.get(cb.getEmcsAcronym().toString());

            cbVarTreeModel.insertNodeInto(scopeNode, root, root.getChildCount());
            cbVarTreeModel.insertNodeInto(varNode, scopeNode,
                                          scopeNode.getChildCount());
            scopeTable.put(var.scope, scopeNode);
        } else {
            DefaultMutableTreeNode scopeNode = (DefaultMutableTreeNode)
                scopeTable.get(var.scope);
            cbVarTreeModel.insertNodeInto(varNode, scopeNode,
                                          scopeNode.getChildCount());
        }
        // Adds maxArrayIndex + 1 member nodes, numbered 0 to maxArrayIndex. With offset 15 and
        // maxArrayIndex 3, the members get offsets 20, 25, 30 and 35, five apart after the base.
        // Members keep the array's name and type, but their scope and external flag are not set.
        if (var.isArray) {
            for (int i = 0; i < var.maxArrayIndex + 1; i++) {
                ControlBlockVariable arrayMember = new
                    ControlBlockVariable();
                arrayMember.name = var.name;
                arrayMember.isArray = true;
                arrayMember.type = var.type;
                arrayMember.offset = var.offset + 5 * (i + 1);
                arrayMember.arrayIndex = i;
                cbVarTreeModel.insertNodeInto(new DefaultMutableTreeNode(
                    arrayMember), varNode, varNode.getChildCount());
            }
        }
    }
}
