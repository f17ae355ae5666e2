package edu.norrovo.bsm.common.comm;

/**
 * Classes that request information from the application host can implement this
 * interface and pass it as an argument to sendPacket() so that handleResponse
 * is called with the reply packet when it comes back from the host.
 */
public interface ResponseHandler {
    /**
     * Runs on the reply-reading or timer thread, not on the sender's thread.
     */
    void handleResponse(Packet pkt);
}
