package edu.norrovo.bsm.jEMS.cbk;

/**
* Handler for a single control block opcode.
*/
public interface OpCodeDispatcher {

  /**
   * Runs one opcode against the state captured by the handler; there is no return value, so
   * failures are reported through the control block.
   */
  public void dispatch();
}
