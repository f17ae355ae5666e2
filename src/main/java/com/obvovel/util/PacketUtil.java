package com.obvovel.util;

import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;

/**
 * Helpers for reply packets.
 */
public final class PacketUtil {

	private PacketUtil() {
	}

	/** @return true if the packet is an error reply (command ERR_WRITE, 94) */
	public static boolean isError(Packet packet) {
		// Only the command is compared; the contents of the reply are not looked at.
		return packet.cmd == Protocol.ERR_WRITE;
	}
}
