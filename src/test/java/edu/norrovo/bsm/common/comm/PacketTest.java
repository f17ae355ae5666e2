/*
 * Checks Packet encoding in three ways. An EmcsObject's packet is written to a byte stream and
 * read back. A SQL reply packet is split into rows and columns by SQLParse. A tagged INT16U lookup
 * is run on a packet built by hand. Packets are built with putAttribute and the put methods or
 * through EmcsObject.createPacket, and read back with the matching get or parse calls.
 */
package edu.norrovo.bsm.common.comm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.Attribute;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class PacketTest {

	/** An object's request packet, sent over a stream and read back, parses to its attributes. */
	@Test
	void objectPacketSurvivesTheWire() throws Exception {
		EmcsObject sent = new EmcsObject(new EmcsObjectID(3, 40, 7));
		// Each row holds an attribute tag, the second short handed to addSimpleAtt, and the value.
		// The values include non-ASCII text, 65535, 4000000000 (past the signed 32-bit range) and
		// a negative number, and each is expected back as the same string.
		String[][] atts = { { "16", "0", "Zone 3 – Süd" }, { "9", "2", "100.10.0" }, { "34", "3", "2024-03-07" },
				{ "35", "4", "09:05:00" }, { "73", "33", "200" }, { "64", "36", "65535" }, { "65", "38", "4000000000" },
				{ "66", "39", "-7" }, { "75", "40", "21.5" } };
		for (String[] a : atts) {
			sent.addSimpleAtt(Short.parseShort(a[0]), Short.parseShort(a[1]), a[2]);
		}
		Attribute group = new Attribute((short) 69);
		group.addAttribute(new Attribute((short) 67, (short) 0, "ARCHIVE_DB"));
		sent.addComplexAtt(group);
		Packet out = sent.createPacket((short) 14);
		// The sequence number and the sender are set after createPacket, and the test expects both
		// to survive the trip.
		out.seq = 4242;
		out.from = new EmcsObjectID(1, 2, 3);

		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		out.write(new DataOutputStream(wire));
		Packet in = new Packet();
		in.read(new DataInputStream(new ByteArrayInputStream(wire.toByteArray())));

		assertEquals(14, in.cmd);
		assertEquals(4242, in.seq);
		// The destination is the ID the object was created with.
		assertEquals(new EmcsObjectID(3, 40, 7), in.to);
		assertEquals(new EmcsObjectID(1, 2, 3), in.from);
		assertEquals(1, in.getAckFlag());
		EmcsObject received = new EmcsObject();
		received.parsePacket(in);
		for (String[] a : atts) {
			assertEquals(a[2], received.getSimpleAttribute(Short.parseShort(a[0])), "attribute " + a[0]);
		}
		Vector<Vector<Attribute>> groups = received.getComplexAttribute((short) 69);
		assertEquals("ARCHIVE_DB", groups.get(0).get(0).data);
	}

	/** A SQL read reply (cmd 109) of two rows gives each row's columns. */
	@Test
	void sqlReplyRowsSplitIntoColumns() throws Exception {
		Packet reply = new Packet();
		reply.cmd = 109;
		reply.putAttribute((short) 65);
		reply.putAttribute(AttributeTags.makeTriple((short) 66)).putSTRING("12, AHU-1 ,21.5");
		reply.putAttribute(AttributeTags.makeTriple((short) 66)).putSTRING("13,AHU-2,19");
		// Tag 65 is put bare before and after the two rows; the test expects only the two tagged
		// strings between them back as rows.
		reply.putAttribute((short) 65);

		Vector<String> rows = SQLParse.parseSqlResponse(reply);
		assertEquals(2, rows.size());
		// Columns are split on commas and trimmed, so "12, AHU-1 ,21.5" gives 12, AHU-1 and 21.5.
		assertEquals(java.util.Arrays.asList("12", "AHU-1", "21.5"), SQLParse.parseSqlRow(rows.get(0)));
		assertEquals(java.util.Arrays.asList("13", "AHU-2", "19"), SQLParse.parseSqlRow(rows.get(1)));
	}

	/** The tag lookup skips other values, leaves the cursor on the value, and fails on a missing tag. */
	@Test
	void int16TagLookup() throws Exception {
		Packet error = new Packet();
		error.cmd = 94;
		error.putAttribute(AttributeTags.makeTriple((short) 65)).putSTRING("text with \u00c4");
		error.putAttribute(AttributeTags.makeTriple((short) 64)).putINT16U(3003);

		assertEquals(3003, error.getINT16U((short) 64));
		// A second read with no tag gives 3003 again, so the tagged lookup did not consume the
		// value.
		assertEquals(3003, error.getINT16U());
		assertThrows(NoSuchFieldException.class, () -> error.getINT16U((short) 70));
	}
}
