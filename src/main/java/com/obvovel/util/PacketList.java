package com.obvovel.util;

import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Session;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The sequence numbers of packets sent and still waiting for their reply. Shared by the sending
 * thread and the reply callbacks, so every method is synchronized.
 */
public class PacketList {

	private final Set<Integer> pending = new HashSet<Integer>();

	public synchronized boolean addPacket(Packet packet) {
		return addPacket(packet.seq);
	}

	public synchronized boolean addPacket(int seq) {
		// Returns false if seq is already listed; each sequence number is held once.
		return pending.add(seq);
	}

	public synchronized boolean removePacket(Packet packet) {
		return removePacket(packet.seq);
	}

	public synchronized boolean removePacket(int seq) {
		return pending.remove(seq);
	}

	public synchronized boolean containsPacket(int seq) {
		return pending.contains(seq);
	}

	public synchronized int size() {
		return pending.size();
	}

	public synchronized void emptyList() {
		pending.clear();
	}

	/**
	 * Drops the entries whose reply will never come: those the Session no longer waits for (the
	 * reply or time-out already went by, or the packet was never sent).
	 */
	public void cleanupDead() {
		List<Integer> seqs;
		synchronized (this) {
			// A snapshot, so the removals below never touch the set while it is being iterated.
			seqs = new ArrayList<Integer>(pending);
		}
		// The Session is asked outside this list's lock: its time-out callbacks remove entries here.
		Session session = Session.instance();
		for (Integer seq : seqs) {
			if (!session.isPacketPending(seq)) {
				// Takes the lock once per entry. An entry added after the snapshot is not looked
				// at until the next cleanup.
				removePacket(seq);
			}
		}
	}
}
