/*
 * Shows the source of an included control block, read-only, in an internal frame on the main
 * desktop. The constructor builds the workspace, registers a close listener, puts the frame on the
 * desktop and then calls load(). load() sends a CB_READ request to the component manager and
 * handles the reply on a low-priority thread, which fills the workspace. close() marks the close
 * as editor-driven, so only a close by the user collapses the launching label.
 */
package edu.norrovo.bsm.jEMS.cbk;

import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.ResponseHandler;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsAcronym;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.DclEditorFrame;
import edu.norrovo.bsm.jEMS.gui.DclWorkspacePanel;
import edu.norrovo.bsm.jEMS.gui.JemsMDI;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * IncludeTextFrame is a JInternalFrame used to display the source of an include CB in the editor.
 */
public class IncludeTextFrame extends JInternalFrame {
	
	private static final Logger log = Logger.getLogger(IncludeTextFrame.class.getName());
	static {
		// The level comes from the user's logging setting once, when the class is loaded.
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
	}
	
	private static final long serialVersionUID = 100L;
	

	
	private DclEditorFrame editor;
	@SuppressWarnings("unused")
	private DclWorkspacePanel parentWorkspace;
	private DclWorkspacePanel workspace;
	private EmcsObject cb;
	private boolean editorCloseRequest; // Need to know whether or not the editor has issued a close command, or if 
														// the user has manually closed the editor

	public IncludeTextFrame(EmcsObject c, DclEditorFrame e, IncludeLabel lab) {
		super();
		cb = c;
		editor = e;
		parentWorkspace = parentWorkspace;
		workspace = new DclWorkspacePanel(editor, cb);
		

		// The included source is only displayed, never edited here.
		workspace.setEditable(false);
		
		getContentPane().add(workspace);

		setResizable(true);
		setIconifiable(true);
		setMaximizable(true);
		editorCloseRequest = false;
		setClosable(true);
		final IncludeLabel launchLabel = lab;
		// dispose() fires internalFrameClosed, so the label collapses only when the frame was not
		// closed through close().
		addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosed(InternalFrameEvent e) {
				if (!editorCloseRequest)
					launchLabel.externalCollapse();
			}
		});
		setTitle(cb.getEmcsAcronym().toString() + " Source Code");
		pack();
		
		// The frame is shown before the request is sent, so it appears empty until the reply fills
		// it.
		JemsMDI.instance().getDesktopPane().add(this);
		setVisible(true);
		load();

	}

	/**
	 * @return a reference to the source pane
	 */
	public DclWorkspacePanel getWorkspace() {
		return workspace;
	}

	public void close() {
		// Set before dispose() so the close listener sees it and leaves the launching label alone.
		editorCloseRequest = true;
		workspace.close();
		dispose();
	}

	/**
	 * sends a cmd44 packet to the ComponentManager to retrieve the source code of an included Control Block.
	 */
	private void load() {
		final EmcsObject cbObject = cb.clone(); // don't want to change the
														// namespace of the
														// type for the cb we manipulate
		final EmcsAcronym acronym = cbObject.getEmcsAcronym();
		// Adds attribute 68, the same attribute read back as the source code once the reply is
		// parsed.
		cbObject.addSimpleAtt((short) 9, (short) 2, cbObject.getEmcsObjectID().toString());
		cbObject.addSimpleAtt((short) 68, (short) 0);
		Packet req = null;
		try {
			req = cbObject.createPacket(Protocol.CB_READ);
		} catch (EmcsObject.EmcsObjectException e) {
			// If the request packet cannot be built, nothing is sent and the frame stays empty.
			log.error("EmcsObjectException caught", e.getCause());
			return;
		}
		req.to = Session.instance().compMgrID;

		Session.instance().sendPacket(req, new ResponseHandler() {
			Packet p;

			public void handleResponse(Packet packet) {
				// The packet is copied because it is parsed later on a separate thread.
				p = (Packet) packet.clone();
				Thread parseRunner = new Thread() {
					public void run() {
						// Any reply command other than 45 is treated as an error and shown to the
						// user.
						if (p.cmd != 45) {
							ErrorDialog.showErrorMessage(p);
							return;
						}
						try {
							cbObject.parsePacket(p);
						} catch (EmcsObject.EmcsObjectException e) {
							log.error("EmcsObjectException caught", e.getCause());
							ErrorDialog.showErrorMessage("Bad packet");
							return;
						}
						String sourceCode = cbObject.getSimpleAttribute((short) 68);

						// The font is set to the editor's base font before the code is loaded.
						workspace.updateFont(editor.getBaseFont());
						try {
							workspace.setCode(sourceCode);
						} catch (SecurityException e) {
							log.error("SecurityException caught", e.getCause());
							ErrorDialog.showErrorMessage("Unable to open " + acronym
									+ ".  It is a protected control block.");
							log.error("Protected Control Block");
							IncludeTextFrame.this.dispose();
						}
						// Loading the text is not a user change, so the workspace is marked
						// unmodified.
						workspace.setModifiedState(false);
					}
				};
				parseRunner.setPriority(Thread.MIN_PRIORITY);
				parseRunner.start();
			}
		});

	}

}
