/*
 * Reads a three-object batch XML file with CreateBatchIOFrame.read and checks each BatchEntry. A
 * valid object gives a packet and no error; a bad one gives an error and no packet. The session
 * opened first supplies the controller and the constant table that the reader resolves names
 * against.
 */
package com.obvovel.util.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import edu.norrovo.bsm.jEMS.gui.SiteSession;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvovel.util.xml.CreateBatchIOFrame.BatchEntry;

import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.util.ConstantTable;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;


/**
 * A batch file read into the create packets the object definition frame would send, one per
 * valid object; an invalid one is reported and gets no packet.
 */
class CreateBatchIOFrameTest {

	@Test
	void twoObjectsGiveTwoCreatePacketsAndABadOneNone(@TempDir Path home) throws Exception {
		SiteSession.open(); // the seed's controller LIBRARY.HVAC.AHU1.CTRL1 (1.100.0) and constants

		Path xml = home.resolve("batch.xml");
		// Names in the XML such as DISPLAY_NORMAL or EU_OFF are constant names; the packet carries
		// the numbers ConstantTable.reverseLookup gives for them, as the DI checks below compare.
		Files.writeString(xml, "<objects>\n"
				+ "<object type='DI' controller='LIBRARY.HVAC.AHU1.CTRL1' acronym='library.hvac.ahu1.fan_sts'"
				+ " priority='DISPLAY_NORMAL' format='#' eu0='EU_OFF' eu1='EU_ON' modbusRegister='1F'/>\n"
				+ "<object type='AI' controller='LIBRARY.HVAC.AHU1.CTRL1' acronym='LIBRARY.HVAC.AHU1.RAT'"
				+ " priority='DISPLAY_NORMAL' format='##.#' eu='EU_DEG_F' euBase='0' euRange='100'"
				+ " voltsAtBase='0' voltsAtRange='10' gainCorrection='1' offsetCorrection='0'/>\n"
				+ "<object type='DO' controller='LIBRARY.HVAC.AHU1.CTRL1' acronym='LIBRARY.HVAC.AHU1.FAN'"
				+ " priority='DISPLAY_NORMAL' format='#' eu0='EU_OFF' eu1='EU_ON' lock='DISPLAY_NORMAL'"
				+ " modbusRegister='10000'/>\n"
				+ "</objects>\n");

		List<BatchEntry> entries = CreateBatchIOFrame.read(xml.toFile());
		// The bad object still yields an entry, so the list holds one entry per object, in file
		// order.
		assertEquals(3, entries.size());

		BatchEntry di = entries.get(0);
		assertEquals(24, di.packet.cmd);
		assertEquals(Session.instance().dbMgrID, di.packet.to);
		EmcsObject sent = new EmcsObject();
		sent.parsePacket(di.packet);
		assertEquals("1.100.0", sent.getSimpleAttribute((short) 6));
		// The acronym is given in lower case with its full path, yet the packet holds only
		// FAN_STS, which is the last part upper-cased.
		assertEquals("FAN_STS", sent.getSimpleAttribute((short) 5));
		assertEquals(String.valueOf(ConstantTable.reverseLookup("DISPLAY_NORMAL")), sent.getSimpleAttribute((short) 31));
		assertEquals(String.valueOf(ConstantTable.reverseLookup("EU_OFF")), sent.getSimpleAttribute((short) 26));
		assertEquals(String.valueOf(ConstantTable.reverseLookup("EU_ON")), sent.getSimpleAttribute((short) 27));
		// The register '1F' arrives as "31", its value read as hexadecimal.
		assertEquals("31", sent.getSimpleAttribute((short) 68));

		assertNull(entries.get(1).error);
		assertEquals(8, entries.get(1).packet.cmd);

		BatchEntry bad = entries.get(2);
		assertNull(bad.packet);
		// The error text is passed as the failure message, so a wrong reason shows up in the
		// report.
		assertTrue(bad.error.startsWith("modbusRegister:"), bad.error);
	}
}
