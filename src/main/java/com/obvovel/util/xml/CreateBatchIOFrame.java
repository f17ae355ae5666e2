package com.obvovel.util.xml;

import com.obvovel.emcs.AI;
import com.obvovel.emcs.AO;
import com.obvovel.emcs.DI;
import com.obvovel.emcs.DO;
import com.obvovel.emcs.GenericPoint;
import com.obvovel.emcs.ModBusPoint;
import com.obvovel.emcs.PointFactory;
import com.obvovel.util.StringValidator;

import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.ResponseHandler;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsAcronym;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.JemsMDI;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Creates many I/O objects (AI, AO, DI, DO) at once from an XML file. The user picks the file;
 * each object in it is created on the server with the same create packet the object definition
 * frame sends for one new object (sent to the database manager with the type's create command:
 * AI 8, AO 16, DI 24, DO 32), and the result of each is shown in the table. An entry that is not
 * valid is reported there and not sent.
 *
 * <p>The file holds one {@code <object>} element per object inside a root element of any name;
 * every value is an XML attribute of the element:
 *
 * <pre>
 * &lt;objects&gt;
 *   &lt;object type="DI" controller="BLDG1.HVAC.AHU1.CTRL1" acronym="BLDG1.HVAC.AHU1.FAN_STS"
 *           description="Supply fan status" priority="DISPLAY_NORMAL" format="#"
 *           eu0="OFF" eu1="ON" modbusDevice="1" modbusRegister="1F" modbusFunction="2"/&gt;
 *   &lt;object type="AI" controller="BLDG1.HVAC.AHU1.CTRL1" acronym="BLDG1.HVAC.AHU1.SAT"
 *           priority="DISPLAY_NORMAL" format="##.#" eu="DEG_C" euBase="0" euRange="100"
 *           voltsAtBase="0" voltsAtRange="10" gainCorrection="1" offsetCorrection="0"/&gt;
 * &lt;/objects&gt;
 * </pre>
 *
 * <ul>
 * <li>All types: {@code type} (AI, AO, DI or DO), {@code controller} (acronym of an existing
 * controller), {@code acronym} (building.system.subsystem.object, each part letters, digits or _,
 * at most 15, not yet in the profiles), {@code priority} (a DISPLAY constant name) and
 * {@code format} are required; {@code description}, {@code biography} (default empty),
 * {@code sequence} (default 9), {@code trendFrequency} (minutes, 1..65000, default 10),
 * {@code purgeDays} (30..65000, default 30) and {@code trendEnable} (0 or 1, default 0) are
 * optional.</li>
 * <li>AI: {@code eu} (constant name), {@code euBase}, {@code euRange}, {@code voltsAtBase},
 * {@code voltsAtRange}, {@code gainCorrection}, {@code offsetCorrection} (numbers).</li>
 * <li>AO: as AI, plus {@code euAt0}, {@code euAt100} (numbers) and {@code lock} (constant name).</li>
 * <li>DI: {@code eu0} and {@code eu1}, the constant names of the two states.</li>
 * <li>DO: as DI, plus {@code lock}.</li>
 * <li>Modbus, optional: {@code modbusDevice} (0..255, default 0), {@code modbusRegister} (hex
 * 0..FFFF, default 0), {@code modbusFunction} (AI/AO 3 or 4, default 3; DI/DO 1..4, default 1),
 * {@code modbusRepeat} (AI/AO 1, 2, 3 or 8, default 3) and {@code modbusOffset} (DI/DO 0..15,
 * default 0).</li>
 * </ul>
 */
public class CreateBatchIOFrame extends JInternalFrame {

	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(CreateBatchIOFrame.class.getName());
	private static final ResourceBundle language = ResourceBundle.getBundle("com/obvovel/util/xml/CreateBatchIOFrame");
	/**
	 * createPacket adds the index in this array to Protocol.OBJ_AI, so this order must match the
	 * order of the type codes that follow OBJ_AI.
	 */
	private static final String[] TYPE_NAMES = { "AI", "AO", "DI", "DO" };
	/**
	 * The column that the reply handlers write each entry's result into.
	 */
	private static final int RESULT_COLUMN = 2;

	static {
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
	}

	/**
	 * One object of the file: its create packet, or the reason it cannot be sent, and the object
	 * put into the local profiles once the server has created it.
	 */
	static class BatchEntry {
		String acronym;
		String type;
		Packet packet;
		String error;
		/**
		 * Set only together with packet. It is the local copy that gets the server's object ID and
		 * is then put into the profiles.
		 */
		EmcsObject created;
	}

	private final DefaultTableModel tableModel = new DefaultTableModel(
			new Object[] { language.getString("Acronym"), language.getString("Type"), language.getString("Result") }, 0) {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int column) {
			// The table is read-only; rows change only through chooseFile and the reply handlers.
			return false;
		}
	};
	private final JLabel labelFile = new JLabel();

	/** Shows the frame and asks for the file at once. */
	public CreateBatchIOFrame() {
		super(language.getString("Create_Batch_Object"), true, true, true, true);
		log.info("Calling CreateBatchIOFrame");
		JButton buttonOpen = new JButton(language.getString("Open"));
		buttonOpen.addActionListener(e -> chooseFile());
		JButton buttonClose = new JButton(language.getString("Close"));
		buttonClose.addActionListener(e -> dispose());

		JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		topPanel.add(buttonOpen);
		topPanel.add(labelFile);
		JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		bottomPanel.add(buttonClose);
		JScrollPane scrollPane = new JScrollPane(new JTable(tableModel));
		scrollPane.setPreferredSize(new Dimension(600, 300));
		getContentPane().add(topPanel, BorderLayout.NORTH);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		getContentPane().add(bottomPanel, BorderLayout.SOUTH);
		pack();

		JemsMDI.instance().getDesktopPane().add(this);
		toFront();
		setVisible(true);
		// Asks for the file at once. Cancelling leaves the empty frame open, and Open asks again.
		chooseFile();
	}

	private void chooseFile() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileNameExtensionFilter("XML", "xml"));
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = chooser.getSelectedFile();
		labelFile.setText(file.getPath());
		// Clears the rows of an earlier file.
		tableModel.setRowCount(0);
		try {
			// read parses the whole file before the first send, so a file that is not well-formed
			// XML sends nothing.
			for (BatchEntry entry : read(file)) {
				tableModel.addRow(new Object[] { entry.acronym, entry.type,
						entry.error != null ? entry.error : language.getString("Waiting_for_Response") });
				if (entry.packet != null) {
					// The index of the row just added, where this entry's reply result will go.
					send(entry, tableModel.getRowCount() - 1);
				}
			}
		} catch (IOException | SAXException | ParserConfigurationException e) {
			log.error("Cannot read " + file, e);
			ErrorDialog.showErrorMessage(language.getString("Cannot_read_file") + " " + e.getMessage());
		}
	}

	/**
	 * Sends one create packet; the reply carries the new object ID (attribute 9), and the object
	 * then goes into the local profiles as the object definition frame does.
	 */
	private void send(final BatchEntry entry, final int row) {
		// Taken before sending, because a successful reply carries the create command plus one.
		final int command = entry.packet.cmd;
		Session.instance().sendPacket(entry.packet, new ResponseHandler() {
			@Override
			public void handleResponse(Packet packet) {
				String result;
				// For example, the AI create command 8 is answered with 9 on success. Any other
				// command is treated as a failure.
				if (packet.cmd == command + 1) {
					try {
						EmcsObject reply = new EmcsObject();
						reply.parsePacket(packet);
						// The object gets its server-assigned ID before it is inserted into the
						// profiles.
						entry.created.setEmcsObjectID(new EmcsObjectID(reply.getSimpleAttribute((short) 9)));
						ObjectsTable.instance().insertIntoTable(entry.created);
						result = language.getString("Created") + " " + entry.created.getEmcsObjectID();
					} catch (EmcsObject.EmcsObjectException | IOException e) {
						log.error("Exception caught", e);
						result = language.getString("Bad_packet");
					}
				} else {
					result = language.getString("Not_created");
					// Every failed entry opens its own error dialog.
					ErrorDialog.showErrorMessage(packet);
				}
				tableModel.setValueAt(result, row, RESULT_COLUMN);
			}
		});
	}

	/**
	 * Reads every object element of the file; each entry holds either its create packet or the
	 * reason it is not valid.
	 */
	static List<BatchEntry> read(File file) throws IOException, SAXException, ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// With secure processing on and DOCTYPE declarations refused, a file that contains a
		// DOCTYPE fails to parse, so no external entities or entity definitions are read.
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		// Finds object elements at any depth, under a root element of any name.
		NodeList nodes = factory.newDocumentBuilder().parse(file).getElementsByTagName("object");
		List<BatchEntry> entries = new ArrayList<>();
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);
			BatchEntry entry = new BatchEntry();
			// Taken as written, before any check, so the row of a bad entry still shows what the
			// file held.
			entry.acronym = element.getAttribute("acronym");
			entry.type = element.getAttribute("type");
			try {
				createPacket(element, entry);
			} catch (IllegalArgumentException e) {
				entry.error = e.getMessage();
				// An entry with an error never keeps a packet, so chooseFile does not send it.
				entry.packet = null;
			}
			entries.add(entry);
		}
		return entries;
	}

	/**
	 * Builds the create packet of one element, with the attributes in the order the object
	 * definition frame adds them; throws IllegalArgumentException naming the first bad value.
	 */
	private static void createPacket(Element e, BatchEntry entry) {
		// The type is case-sensitive, so "ai" is refused.
		int typeIndex = Arrays.asList(TYPE_NAMES).indexOf(entry.type);
		if (typeIndex < 0) {
			throw new IllegalArgumentException("type: " + language.getString("must_be_AI_AO_DI_or_DO"));
		}
		int type = Protocol.OBJ_AI + typeIndex;
		// Upper-cased before the check and for the new object, so "bldg1.hvac.ahu1.sat" is created
		// as "BLDG1.HVAC.AHU1.SAT".
		String acronymText = required(e, "acronym").toUpperCase();
		// Four parts of 1 to 15 word characters. Without flags, \w covers only ASCII letters,
		// digits and _.
		if (!acronymText.matches("\\w{1,15}(\\.\\w{1,15}){3}")) {
			throw new IllegalArgumentException("acronym: " + language.getString("Bad_acronym"));
		}
		EmcsAcronym acronym = new EmcsAcronym(acronymText);
		// Only objects already in the local profiles count. An entry goes into the profiles only
		// when its reply arrives, so the same acronym twice in one file passes here both times.
		if (ObjectsTable.lookupExact(acronym) != null) {
			throw new IllegalArgumentException("acronym: " + language.getString("Acronym_exists"));
		}
		// The controller acronym is looked up as written; unlike the new acronym, it is not
		// upper-cased.
		EmcsObject controller = ObjectsTable.lookupExact(new EmcsAcronym(required(e, "controller")));
		// The controller must be a hardware object.
		if (controller == null || controller.getEmcsObjectType() != Protocol.OBJ_HW) {
			throw new IllegalArgumentException("controller: " + language.getString("Not_a_controller"));
		}

		// The create request is addressed to the database manager object.
		EmcsObject writeDefObject = new EmcsObject(Session.instance().dbMgrID);
		EmcsObject created = new EmcsObject(acronym);
		created.setEmcsObjectType(type);
		// The attributes are added in the same order as the object definition frame adds them;
		// keep that order when adding more.
		writeDefObject.addSimpleAtt((short) 6, (short) 2, controller.getEmcsObjectID().toString());
		writeDefObject.addSimpleAtt((short) 2, (short) 0, acronym.getBuildingName());
		writeDefObject.addSimpleAtt((short) 3, (short) 0, acronym.getSystemName());
		writeDefObject.addSimpleAtt((short) 4, (short) 0, acronym.getSubsystemName());
		writeDefObject.addSimpleAtt((short) 5, (short) 0, acronym.getObjectName());
		// description and biography are optional, since getAttribute gives "" when the attribute
		// is absent.
		writeDefObject.addSimpleAtt((short) 7, (short) 0, e.getAttribute("description").trim());
		created.setDisplayPriority(constant(e, "priority"));
		// The priority is sent as its constant number, not its name.
		writeDefObject.addSimpleAtt((short) 31, (short) 36, String.valueOf(created.getDisplayPriority()));
		// The upper bound is Integer.MAX_VALUE, so the parseInt below cannot overflow.
		String sequence = integer(e, "sequence", "9", 0, Integer.MAX_VALUE);
		created.setDisplaySequence(Integer.parseInt(sequence));
		writeDefObject.addSimpleAtt((short) 32, (short) 36, sequence);
		created.setDisplayFormat(required(e, "format"));
		writeDefObject.addSimpleAtt((short) 33, (short) 0, created.getDisplayFormat());
		writeDefObject.addSimpleAtt((short) 8, (short) 0, e.getAttribute("biography").trim());
		writeDefObject.addSimpleAtt((short) 36, (short) 36, integer(e, "trendFrequency", "10", 1, 65000));
		writeDefObject.addSimpleAtt((short) 37, (short) 36, integer(e, "purgeDays", "30", 30, 65000));
		writeDefObject.addSimpleAtt((short) 38, (short) 36, integer(e, "trendEnable", "0", 0, 1));

		// The type is set before getPoint, and the branches below depend on the class getPoint
		// returns.
		writeDefObject.setEmcsObjectType(type);
		GenericPoint point = PointFactory.getPoint(writeDefObject);
		if (point instanceof AI) {
			AI ai = (AI) point;
			ai.setEUBase(number(e, "euBase"));
			ai.setEURange(number(e, "euRange"));
			ai.setGainCorrection(number(e, "gainCorrection"));
			ai.setOffsetCorrection(number(e, "offsetCorrection"));
			ai.setVoltsAtBaseEU(number(e, "voltsAtBase"));
			ai.setVoltsAtRangeEU(number(e, "voltsAtRange"));
			created.setEuPrimary(constant(e, "eu"));
			// The same constant number goes to the local object, and as text into the packet.
			ai.setEUPrimary(String.valueOf(created.getEuPrimary()));
		} else if (point instanceof AO) {
			AO ao = (AO) point;
			ao.setVoltsAtBaseEU(number(e, "voltsAtBase"));
			ao.setVoltsAtRangeEU(number(e, "voltsAtRange"));
			ao.setGainCorrection(number(e, "gainCorrection"));
			ao.setOffsetCorrection(number(e, "offsetCorrection"));
			ao.setEUBase(number(e, "euBase"));
			ao.setEURange(number(e, "euRange"));
			ao.setEUAt0(number(e, "euAt0"));
			ao.setEUAt100(number(e, "euAt100"));
			ao.setReceiverLock(String.valueOf(constant(e, "lock")));
			created.setEuPrimary(constant(e, "eu"));
			ao.setEUPrimary(String.valueOf(created.getEuPrimary()));
		} else {
			// DI and DO take two state constants here instead of one engineering unit.
			created.setEuPrimary(constant(e, "eu0"));
			created.setEuSecondary(constant(e, "eu1"));
			point.setEUPrimary(String.valueOf(created.getEuPrimary()));
			point.setEUSecondary(String.valueOf(created.getEuSecondary()));
			if (point instanceof DO) {
				point.setReceiverLock(String.valueOf(constant(e, "lock")));
			}
		}

		ModBusPoint modbus = PointFactory.getModbusPoint(writeDefObject);
		modbus.setModbusPoint("1");
		modbus.setModbusDeviceAddress(integer(e, "modbusDevice", "0", 0, 255));
		// The register is written in hex without a prefix, so "1F" is sent as "31", and "0x1F" is
		// refused.
		String register = value(e, "modbusRegister", "0");
		// Checked as hex before parseInt, so the parse below cannot fail, and FFFF fits in an int.
		check("modbusRegister", StringValidator.validateInt(register, 0L, 0xFFFFL, 16));
		modbus.setModbusReadRegister(String.valueOf(Integer.parseInt(register, 16)));
		// DI and DO take an offset; AI and AO take a repeat count instead.
		if (point instanceof DI || point instanceof DO) {
			modbus.setModbusReadFunctionCode(oneOf(e, "modbusFunction", "1", new int[] { 1, 2, 3, 4 }));
			modbus.setModbusReadOffset(integer(e, "modbusOffset", "0", 0, 15));
		} else {
			modbus.setModbusReadFunctionCode(oneOf(e, "modbusFunction", "3", new int[] { 3, 4 }));
			modbus.setModbusReadRepeat(oneOf(e, "modbusRepeat", "3", new int[] { 1, 2, 3, 8 }));
		}

		try {
			// The packet is built only after every check has passed, so an entry with a bad value
			// never gets one.
			entry.packet = writeDefObject.createPacket(point.getCreateCommand());
		} catch (EmcsObject.EmcsObjectException ex) {
			throw new IllegalArgumentException(language.getString("Bad_packet"), ex);
		}
		// Set only once a packet exists, because the reply handler uses it.
		entry.created = created;
	}

	private static String required(Element e, String name) {
		// An attribute that is present but blank counts as missing.
		String text = e.getAttribute(name).trim();
		if (text.isEmpty()) {
			throw new IllegalArgumentException(name + ": " + language.getString("missing"));
		}
		return text;
	}

	private static String value(Element e, String name, String defaultValue) {
		// Only an absent attribute gets the default. A present but empty one is checked as "" and
		// fails.
		return e.hasAttribute(name) ? e.getAttribute(name).trim() : defaultValue;
	}

	private static void check(String name, String message) {
		if (message != null) {
			throw new IllegalArgumentException(name + ": " + message);
		}
	}

	private static String integer(Element e, String name, String defaultValue, long min, long max) {
		String text = value(e, name, defaultValue);
		// The trimmed text is returned as written, so "007" passes and is sent as "007".
		check(name, StringValidator.validateInt(text, min, max));
		return text;
	}

	private static String oneOf(Element e, String name, String defaultValue, int[] allowed) {
		String text = value(e, name, defaultValue);
		check(name, StringValidator.validateInt(text, allowed));
		return text;
	}

	private static String number(Element e, String name) {
		String text = required(e, name);
		try {
			// The number is only checked; the text itself is passed on, so "1e3" and "NaN" pass as
			// well.
			Float.parseFloat(text);
		} catch (NumberFormatException ex) {
			throw new IllegalArgumentException(name + ": " + language.getString("not_a_number"));
		}
		return text;
	}

	/**
	 * @return the number of the named constant; a name the constant table does not know is an error
	 */
	private static int constant(Element e, String name) {
		String text = required(e, name);
		int number = ConstantTable.reverseLookup(text);
		// 0 or less means the constant table does not know the name.
		if (number <= 0) {
			throw new IllegalArgumentException(name + ": " + language.getString("Unknown_constant") + " " + text);
		}
		return number;
	}
}
