package edu.norrovo.bsm.common.comm;

import edu.norrovo.bsm.common.entity.EmcsObjectID;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A packet exchanged with the application host: a fixed header followed by a payload of
 * attributes (tag bytes, triples of tag, data tag and value, and groups; see EmcsObject).
 *
 * <p>Byte order: every number, in the header and in the payload, is little-endian (low byte
 * first).
 *
 * <p>Header, 26 bytes:
 * <pre>
 *  offset size field
 *   0     4    length of the payload in bytes (signed, 0 .. MAX_LENGTH)
 *   4     2    cmd
 *   6     4    seq
 *  10     6    to   (top, middle, bottom, 2 bytes each)
 *  16     6    from (top, middle, bottom, 2 bytes each)
 *  22     2    ack flag (1: the sender waits for a reply)
 *  24     2    controller-find flag
 *  26     -    payload
 * </pre>
 *
 * <p>Values in the payload (each put writes the data tag byte first, each get reads the value
 * only):
 * <ul>
 * <li>STRING: 4-byte byte count, then the UTF-8 bytes (no terminator).</li>
 * <li>OBJ_ID: top, middle, bottom, 2 bytes each.</li>
 * <li>DATE: 4 bytes, the number (year &lt;&lt; 16) | (month &lt;&lt; 8) | day, packed as the
 * control blocks pack dates. putDATE takes "Y/M/D", "Y-M-D" or that number in decimal (which is
 * sent as it is); getDATE gives "YYYY-MM-DD".</li>
 * <li>TIME: 4 bytes, the number (hour &lt;&lt; 16) | (minute &lt;&lt; 8) | second. putTIME takes
 * "H:M:S" or that number in decimal; getTIME gives "HH:MM:SS".</li>
 * <li>INT8U 1 byte, INT16U 2 bytes, INT32U and INT32S 4 bytes, FP32 4 bytes (IEEE 754).</li>
 * </ul>
 *
 * <p>Writers append to the payload; the read cursor ({@link #position()}) starts at the start of
 * the payload and is moved by the getters.
 */
public class Packet implements Cloneable {

	/** Size of the header in bytes. */
	public static final int HEADER_SIZE = 26;

	/** Largest payload read from the wire; a larger length means the stream is corrupt. */
	public static final int MAX_LENGTH = 16 * 1024 * 1024;

	public short cmd;
	public int seq;
	public EmcsObjectID to = new EmcsObjectID();
	public EmcsObjectID from = new EmcsObjectID();
	/** Payload length in bytes. */
	public int length;

	/**
	 * Defaults to 1, so a new packet asks for a reply unless setAckFlag is called.
	 */
	private short ackFlag = 1;
	private short doControllerFind;

	/**
	 * Payload capacity starts at 64 bytes and grows in ensure(); only the first length bytes are
	 * data.
	 */
	private byte[] payload = new byte[64];
	private int cursor;

	/**
	 * Writes header and payload and flushes the stream.
	 */
	public void write(DataOutputStream out) throws IOException {
		byte[] header = new byte[HEADER_SIZE];
		// Only length bytes of the payload are sent, whatever its capacity.
		setLE(header, 0, length, 4);
		setLE(header, 4, cmd, 2);
		setLE(header, 6, seq, 4);
		setID(header, 10, to);
		setID(header, 16, from);
		setLE(header, 22, ackFlag, 2);
		setLE(header, 24, doControllerFind, 2);
		out.write(header);
		out.write(payload, 0, length);
		out.flush();
	}

	/**
	 * Reads one whole packet; the cursor is left at the start of the payload.
	 */
	public void read(DataInputStream in) throws IOException {
		byte[] header = new byte[HEADER_SIZE];
		in.readFully(header);
		// The field is read unsigned and then cast, so a count with the top bit set becomes
		// negative and fails the check below, as any count over MAX_LENGTH does.
		int len = (int) getLE(header, 0, 4);
		if (len < 0 || len > MAX_LENGTH) {
			throw new IOException("Bad packet length " + len);
		}
		cmd = (short) getLE(header, 4, 2);
		seq = (int) getLE(header, 6, 4);
		to = getID(header, 10);
		from = getID(header, 16);
		ackFlag = (short) getLE(header, 22, 2);
		doControllerFind = (short) getLE(header, 24, 2);
		// Capacity is at least 16 so puts after a read have room; only the first len bytes come
		// from the stream.
		payload = new byte[Math.max(len, 16)];
		// readFully throws EOFException if the stream ends before len bytes arrive.
		in.readFully(payload, 0, len);
		length = len;
		cursor = 0;
	}

	public int position() {
		return cursor;
	}

	public void rewind() {
		cursor = 0;
	}

	/** One raw byte of the payload. */
	public byte get() {
		return payload[take(1)];
	}

	public short getINT8U() {
		// getLE is unsigned, so this gives 0 to 255.
		return (short) getLE(payload, take(1), 1);
	}

	public int getINT16U() {
		return (int) getLE(payload, take(2), 2);
	}

	public long getINT32U() {
		// Gives 0 to 4294967295 in a long.
		return getLE(payload, take(4), 4);
	}

	public int getINT32S() {
		// The cast keeps the bits, so 0xFFFFFFFF reads as -1.
		return (int) getLE(payload, take(4), 4);
	}

	public float getFP32() {
		return Float.intBitsToFloat(getINT32S());
	}

	public EmcsObjectID getObjectID() {
		return getID(payload, take(6));
	}

	public String getSTRING() {
		int count = getINT32S();
		// Checked before take so a negative or oversized count throws; the four count bytes have
		// already been consumed by then.
		if (count < 0 || count > length - cursor) {
			throw new BufferUnderflowException();
		}
		return new String(payload, take(count), count, StandardCharsets.UTF_8);
	}

	/** @return the date as "YYYY-MM-DD" */
	public String getDATE() {
		long v = getINT32U();
		// The year is not masked, so every bit above 16 goes into it; month and day are one byte
		// each.
		return String.format("%d-%02d-%02d", v >> 16, (v >> 8) & 0xff, v & 0xff);
	}

	/** @return the time as "HH:MM:SS" */
	public String getTIME() {
		long v = getINT32U();
		// For example, 925189 = (14 << 16) | (30 << 8) | 5 gives "14:30:05".
		return String.format("%02d:%02d:%02d", v >> 16, (v >> 8) & 0xff, v & 0xff);
	}

	/**
	 * Finds the first INT16U triple with attribute aTag, searching from the start of the payload.
	 * The cursor is left on the value, so a following getINT16U() reads it again.
	 * @throws NoSuchFieldException if the payload has no such triple before a value whose size
	 *             is unknown
	 */
	public int getINT16U(short aTag) throws NoSuchFieldException {
		int p = 0;
		while (p < length) {
			// A byte that is not a triple tag is passed over alone, and the scan goes on with the
			// next byte.
			short tag = (short) (payload[p++] & 0xff);
			if (!AttributeTags.isTriple(tag)) {
				continue; // a group tag: its children follow
			}
			// A triple tag in the last byte has no data tag after it.
			if (p >= length) {
				break;
			}
			short dTag = (short) (payload[p++] & 0xff);
			// A match whose two value bytes run past length is not taken; the scan then steps past
			// the end and stops.
			if (AttributeTags.readTriple(tag) == aTag && dTag == Protocol.dINT16U && p + 2 <= length) {
				// The cursor moves only when a match is found.
				cursor = p;
				return (int) getLE(payload, p, 2);
			}
			// An unknown data tag can't be skipped, so the search ends there even if the attribute
			// comes later.
			int size = valueSize(dTag, p);
			if (size < 0) {
				break;
			}
			p += size;
		}
		throw new NoSuchFieldException("No INT16U attribute " + aTag + " in packet");
	}

	/** Writes one attribute tag byte. */
	public Packet putAttribute(short tag) {
		return putByte(tag);
	}

	public Packet putSTRING(String s) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		putByte(Protocol.dSTRING);
		// The count is in UTF-8 bytes, not characters: "é" is sent as 2.
		putLE(b.length, 4);
		ensure(b.length);
		System.arraycopy(b, 0, payload, length, b.length);
		length += b.length;
		return this;
	}

	public Packet putObjectID(EmcsObjectID id) {
		putByte(Protocol.dOBJ_ID);
		ensure(6);
		setID(payload, length, id);
		length += 6;
		return this;
	}

	/** @param date "Y/M/D", "Y-M-D" or the packed number in decimal */
	public Packet putDATE(String date) {
		return putByte(Protocol.dDATE).putLE(pack(date, "[/-]"), 4);
	}

	/** @param time "H:M:S" or the packed number in decimal */
	public Packet putTIME(String time) {
		return putByte(Protocol.dTIME).putLE(pack(time, ":"), 4);
	}

	public Packet putINT8U(short v) {
		return putByte(Protocol.dINT8U).putLE(v, 1);
	}

	public Packet putINT16U(int v) {
		return putByte(Protocol.dINT16U).putLE(v, 2);
	}

	public Packet putINT32U(long v) {
		return putByte(Protocol.dINT32U).putLE(v, 4);
	}

	public Packet putINT32S(int v) {
		return putByte(Protocol.dINT32S).putLE(v, 4);
	}

	public Packet putFP32(float v) {
		return putByte(Protocol.dFP32).putLE(Float.floatToIntBits(v), 4);
	}

	public short getAckFlag() {
		return ackFlag;
	}

	public void setAckFlag(short ackFlag) {
		this.ackFlag = ackFlag;
	}

	public void setDoControllerFind(short doControllerFind) {
		this.doControllerFind = doControllerFind;
	}

	/** A deep copy: the payload and both IDs are copied. */
	@Override
	public Object clone() {
		Packet p;
		try {
			p = (Packet) super.clone();
		} catch (CloneNotSupportedException e) {
			// Packet implements Cloneable, so super.clone() does not throw here.
			throw new Error("This should never happen!");
		}
		// super.clone() already copied length, cursor and the flags; the arrays and IDs are copied
		// here so the copy can be changed alone.
		p.payload = payload.clone();
		p.to = (EmcsObjectID) to.clone();
		p.from = (EmcsObjectID) from.clone();
		return p;
	}

	/** Header fields and the payload in hex (up to 256 bytes). */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Packet cmd=").append(cmd).append(" seq=").append(seq).append(" to=").append(to)
				.append(" from=").append(from).append(" ack=").append(ackFlag)
				.append(" find=").append(doControllerFind).append(" length=").append(length)
				.append(" position=").append(cursor).append('\n');
		// Long payloads are cut to 256 bytes so a log line stays readable.
		int shown = Math.min(length, 256);
		for (int i = 0; i < shown; i++) {
			sb.append(String.format("%02x", payload[i] & 0xff)).append((i % 16 == 15) ? '\n' : ' ');
		}
		if (shown < length) {
			sb.append("... (").append(length - shown).append(" more)");
		}
		return sb.toString();
	}

	/**
	 * Packs "a?b?c" (separators matching sep) as (a << 16) | (b << 8) | c, or parses a decimal
	 * number that is already packed.
	 * @throws NumberFormatException if the text is neither
	 */
	private static long pack(String text, String sep) {
		// Trimming lets " 925189 " parse as a single number.
		String[] parts = text.trim().split(sep);
		if (parts.length == 1) {
			// Only the low 4 bytes of the number are sent, and putLE drops the rest.
			return Long.parseLong(parts[0]);
		}
		if (parts.length != 3) {
			throw new NumberFormatException("Expecting three fields: " + text);
		}
		// Month and day are masked to a byte and the year is not. For example, "1:2:3" packs to
		// 65536 + 512 + 3 = 66051.
		return (Long.parseLong(parts[0].trim()) << 16) | ((Long.parseLong(parts[1].trim()) & 0xff) << 8)
				| (Long.parseLong(parts[2].trim()) & 0xff);
	}

	/** Size of a value of data tag dTag starting at p, or -1 if it can't be told. */
	private int valueSize(short dTag, int p) {
		switch (dTag) {
		case Protocol.dSTRING:
			// A string's size is its 4-byte count plus that many bytes, or unknown when the count
			// itself is cut off.
			return p + 4 <= length ? 4 + (int) getLE(payload, p, 4) : -1;
		case Protocol.dOBJ_ID:
			return 6;
		case Protocol.dDATE:
		case Protocol.dTIME:
		case Protocol.dINT32U:
		case Protocol.dINT32S:
		case Protocol.dFP32:
			return 4;
		case Protocol.dBOOLEAN:
		case Protocol.dINT8U:
		case Protocol.dBYTE:
		case Protocol.dINT8S:
			return 1;
		case Protocol.dINT16U:
		case Protocol.dINT16S:
			return 2;
		case Protocol.dFP64:
			return 8;
		default:
			return -1;
		}
	}

	/** Moves the cursor over n bytes and returns where they start. */
	private int take(int n) {
		// Written as a subtraction so a large n cannot overflow cursor + n.
		if (n > length - cursor) {
			throw new BufferUnderflowException();
		}
		int p = cursor;
		cursor += n;
		return p;
	}

	private Packet putByte(short b) {
		return putLE(b, 1);
	}

	private Packet putLE(long v, int size) {
		ensure(size);
		setLE(payload, length, v, size);
		length += size;
		return this;
	}

	private void ensure(int more) {
		if (length + more > payload.length) {
			// Doubling keeps appends cheap; the max covers one put larger than the doubled size.
			payload = Arrays.copyOf(payload, Math.max(payload.length * 2, length + more));
		}
	}

	private static void setLE(byte[] b, int off, long v, int size) {
		for (int i = 0; i < size; i++) {
			// Only the low size bytes are kept: putINT16U(70000) sends 4464.
			b[off + i] = (byte) (v >> (8 * i));
		}
	}

	/** Unsigned little-endian number of size bytes. */
	private static long getLE(byte[] b, int off, int size) {
		long v = 0;
		for (int i = 0; i < size; i++) {
			// Masking stops sign extension, and the cast makes the shift 64-bit, so a 4-byte value
			// never comes out negative.
			v |= (long) (b[off + i] & 0xff) << (8 * i);
		}
		return v;
	}

	private static void setID(byte[] b, int off, EmcsObjectID id) {
		setLE(b, off, id.getObjIdTop(), 2);
		setLE(b, off + 2, id.getObjIdMiddle(), 2);
		setLE(b, off + 4, id.getObjIdBottom(), 2);
	}

	private static EmcsObjectID getID(byte[] b, int off) {
		return new EmcsObjectID((int) getLE(b, off, 2), (int) getLE(b, off + 2, 2), (int) getLE(b, off + 4, 2));
	}
}
