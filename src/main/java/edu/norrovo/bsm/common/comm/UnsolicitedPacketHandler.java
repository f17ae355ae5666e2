package edu.norrovo.bsm.common.comm;

/**
 * This is the interface that classes that want to receive
 * unsolicited packets from the application host must implement.
 * This interface provides the call-back method the dispatcher
 * uses to pass the unsolicited packet on to the high-level
 * classes.
 */

public interface UnsolicitedPacketHandler {
    /**
     * Called by the dispatcher for packets that answer no request.
     */
    public void handleUnsolicitedPacket(Packet pkt);
}
