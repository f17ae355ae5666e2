package com.obvovel.util.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvovel.util.xml.CreateBatchIOFrame.BatchEntry;

import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.derby.ProfileDB;
import edu.norrovo.bsm.common.derby.ProfileSeed;
import edu.norrovo.bsm.common.entity.EmcsAcronym;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;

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
		System.setProperty("user.home", home.toString());
		ProfileSeed.constant(921, "DISPLAY_NORMAL");
		ProfileSeed.constant(922, "BATCH_OFF");
		ProfileSeed.constant(923, "BATCH_ON");
		ProfileSeed.constant(924, "BATCH_DEG_C");
		EmcsObject controller = new EmcsObject(new EmcsAcronym("BATCH.HVAC.AHU1.CTRL"));
		controller.setEmcsObjectID(new EmcsObjectID(7, 8, 0));
		controller.setEmcsObjectType(1007);
		ProfileDB.instance().insertEmcsObject(controller);
		Session.instance().dbMgrID = new EmcsObjectID(100, 20, 0);

		Path xml = home.resolve("batch.xml");
		Files.writeString(xml, "<objects>\n"
				+ "<object type='DI' controller='BATCH.HVAC.AHU1.CTRL' acronym='batch.hvac.ahu1.fan_sts'"
				+ " priority='DISPLAY_NORMAL' format='#' eu0='BATCH_OFF' eu1='BATCH_ON' modbusRegister='1F'/>\n"
				+ "<object type='AI' controller='BATCH.HVAC.AHU1.CTRL' acronym='BATCH.HVAC.AHU1.SAT'"
				+ " priority='DISPLAY_NORMAL' format='##.#' eu='BATCH_DEG_C' euBase='0' euRange='100'"
				+ " voltsAtBase='0' voltsAtRange='10' gainCorrection='1' offsetCorrection='0'/>\n"
				+ "<object type='DO' controller='BATCH.HVAC.AHU1.CTRL' acronym='BATCH.HVAC.AHU1.FAN'"
				+ " priority='DISPLAY_NORMAL' format='#' eu0='BATCH_OFF' eu1='BATCH_ON' lock='DISPLAY_NORMAL'"
				+ " modbusRegister='10000'/>\n"
				+ "</objects>\n");

		List<BatchEntry> entries = CreateBatchIOFrame.read(xml.toFile());
		assertEquals(3, entries.size());

		BatchEntry di = entries.get(0);
		assertEquals(24, di.packet.cmd);
		assertEquals("100.20.0", di.packet.to.toString());
		EmcsObject sent = new EmcsObject();
		sent.parsePacket(di.packet);
		assertEquals("7.8.0", sent.getSimpleAttribute((short) 6));
		assertEquals("FAN_STS", sent.getSimpleAttribute((short) 5));
		assertEquals("921", sent.getSimpleAttribute((short) 31));
		assertEquals("922", sent.getSimpleAttribute((short) 26));
		assertEquals("923", sent.getSimpleAttribute((short) 27));
		assertEquals("31", sent.getSimpleAttribute((short) 68));

		assertEquals(8, entries.get(1).packet.cmd);

		BatchEntry bad = entries.get(2);
		assertNull(bad.packet);
		assertTrue(bad.error.startsWith("modbusRegister:"), bad.error);
	}
}
