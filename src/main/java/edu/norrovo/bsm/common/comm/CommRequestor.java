package edu.norrovo.bsm.common.comm;

/**
 * Provides an interface to allow an object to receive notification from the
 * CommClient that the communication has started and that it has completed.
 *
 *
 */
public interface CommRequestor {

    /**
     * Called by the communications routings when communication has started.
     */
    void communicationStarted();
    
    /**
     * Called by the communications routines when communication is completed.
     * 
     * @param comResult The result of the communication.
     */
    void communicationCompleted(Object comResult);
}
