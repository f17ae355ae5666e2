package edu.norrovo.bsm.jEMS.gui.fieldinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import edu.norrovo.bsm.jEMS.gui.SiteSession;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.norrovo.bsm.common.comm.AttributeTags;
import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.ConstantTable;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;


/**
 * The digital input and output panels of the field information frame: the read request each adds,
 * a read reply shown in their fields, and the command the output panel writes.
 */
class FieldInfoDigitalPanelsTest {

	/**
	 * Set once by constants() before any test runs; point() reads OFF and ON, so it cannot be
	 * called before then.
	 */
	private static int OFF, ON, LK_NORMAL, LK_HIGH;

	/** The seed site's constants, from the profile cache as the program loads it. */
	@BeforeAll
	static void constants() throws Exception {
		// The session has to be open before the lookups below.
		SiteSession.open();
		OFF = ConstantTable.reverseLookup("EU_OFF");
		ON = ConstantTable.reverseLookup("EU_ON");
		LK_NORMAL = ConstantTable.reverseLookup("LK_NORMAL");
		LK_HIGH = ConstantTable.reverseLookup("LK_HIGH");
	}

	private static EmcsObject point(int type) {
		// The request and the write both use this ID, so the written packet can be compared with
		// the read.
		EmcsObject o = new EmcsObject(new EmcsObjectID(3, 4, 5));
		o.setEmcsObjectType(type);
		o.setEuPrimary(OFF);
		o.setEuSecondary(ON);
		return o;
	}

	/** The bare attribute tags a read request asks for. */
	private static List<Short> requested(EmcsObject request, short command) throws Exception {
		Packet p = request.createPacket(command);
		List<Short> tags = new ArrayList<>();
		// A request holds only bare tags with no values, one unsigned byte each, read until the
		// packet ends.
		while (p.position() < p.length) {
			tags.add(p.getINT8U());
		}
		return tags;
	}

	/** A read reply carrying INT16U values for the tags, then parsed into a fresh object. */
	private static EmcsObject reply(EmcsObject target, short command, int... tagsAndValues) throws Exception {
		// tagsAndValues alternates tag and value, so an odd count fails on the missing value at i
		// + 1.
		Packet p = new Packet();
		p.cmd = command;
		for (int i = 0; i < tagsAndValues.length; i += 2) {
			p.putAttribute(AttributeTags.makeTriple((short) tagsAndValues[i]));
			p.putINT16U(tagsAndValues[i + 1]);
		}
		// The reply is parsed into target itself, the same object the caller passed in, not into a
		// new one.
		target.parsePacket(p);
		return target;
	}

	@Test
	void diAsksForItsStateAndShowsItByName() throws Exception {
		FieldInfoDIPanel panel = new FieldInfoDIPanel();
		EmcsObject request = point(1003);
		panel.setReadRequest(request);
		assertEquals(List.of((short) 65), requested(request, (short) 28));

		panel.parseReadResponse(reply(request, (short) 29, 65, ON));
		assertEquals("EU_ON", panel.labelCurrentValueData.getText());
	}

	@Test
	void doShowsCommandFeedbackAndLockAndWritesTheChosenCommand() throws Exception {
		FieldInfoDOPanel panel = new FieldInfoDOPanel(null);
		EmcsObject request = point(1004);
		panel.setReadRequest(request);
		// The reply below sends its tags in this same order: 65, 66, 29.
		assertEquals(List.of((short) 65, (short) 66, (short) 29), requested(request, (short) 36));

		// Tag 66 comes back OFF and tag 65 ON, so the command combo and the feedback label show
		// different names.
		panel.parseReadResponse(reply(request, (short) 37, 65, ON, 66, OFF, 29, LK_HIGH));
		assertEquals("EU_OFF", panel.comboCommand.getSelectedItem());
		assertEquals("EU_ON", panel.labelFBValueData.getText());
		// LK_HIGH under tag 29 selects the third lock radio. The reply has no tag 28, so the first
		// user-key radio is the one the panel starts with.
		assertTrue(panel.radioLock[2].isSelected());
		assertTrue(panel.radioUserKey[0].isSelected());

		panel.comboCommand.setSelectedItem("EU_ON");
		// The input must pass verification before the write request is filled.
		assertTrue(panel.isInputVerified());
		EmcsObject write = point(1004);
		panel.setWriteRequest(write);
		// The write packet is parsed back into a blank object so its attributes can be read by
		// tag.
		Packet sent = write.createPacket((short) 38);
		EmcsObject written = new EmcsObject();
		written.parsePacket(sent);
		// getSimpleAttribute returns text, so the expected constants are compared as strings.
		assertEquals(String.valueOf(ON), written.getSimpleAttribute((short) 66));
		assertEquals(String.valueOf(LK_HIGH), written.getSimpleAttribute((short) 29));
		// Tag 28 was never in the reply, yet the write sends LK_NORMAL under it.
		assertEquals(String.valueOf(LK_NORMAL), written.getSimpleAttribute((short) 28));
	}
}
