package edu.norrovo.bsm.jEMS.cbk;

import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.ResponseHandler;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsObject;

/**
 * Registers the analog-input opcode handlers on a shared ControlBlock; constructing it replaces
 * any handler already mapped to 0x82.
 */
public class AiOps {
	private ControlBlock cb;
	
	public AiOps(ControlBlock cb) {
		this.cb = cb;
		
		this.cb.opCodeMap.put((short)0x82, new AiGetValOp());
	}
	
	/**
	 * Implement the AI Get Value Op Code.
	 *
	 */
	protected class AiGetValOp implements OpCodeDispatcher {

		@Override
		public void dispatch() {
			// Get the recipient ID that has been pushed onto the stack.
			ControlBlockVariable recipientID = AiOps.this.cb.stack.pop();
						
			AiOps.this.cb.displayMessage("Sending AI read request to: " + recipientID.idVal.toString());
			// TODO: need to verify that it is properly sized.
			try {
				final EmcsObject obj = new EmcsObject(recipientID.idVal);
				obj.addSimpleAtt((short) 0x47);
				// The send returns before the reply arrives, so the result is pushed later from
				// the handler, not by dispatch itself.
				Session.instance().sendPacket(obj.createPacket(Protocol.AI_READ), new ResponseHandler() {

					@Override
					public void handleResponse(Packet packet) {
						ControlBlockVariable value = new ControlBlockVariable();
						value.type = 0;
						// Default value pushed when the read fails.
						value.floatVal = 1.2676506E30F;
						
						// Test if the response message is an error.
						if (packet.cmd == Protocol.ERR_WRITE) {
							AiOps.this.cb.errorCondition("Error on AI read response.");
							// On an error reply, the error code is read from attribute 0x40 of the
							// parsed reply; the default value is still pushed if that fails.
							try {
								obj.parsePacket(packet);
								String errorString = obj.getSimpleAttribute((short) 0x40);
								AiOps.this.cb.ioErrorFlag = Integer.parseInt(errorString);
							} catch (EmcsObject.EmcsObjectException | NumberFormatException e) {
								AiOps.this.cb.errorCondition("Error in parsing error response on AI read.");
							}
						} else {
							try {
								obj.parsePacket(packet);
						
								// Runs only after a successful parse; the default value is kept
								// otherwise.
								float readValue = Float.parseFloat(obj.getSimpleAttribute((short)0x47));
								value.floatVal = readValue;
							} catch (EmcsObject.EmcsObjectException e) {
								AiOps.this.cb.errorCondition("Error in parsing response packet on AI read.");
							}
						}
						AiOps.this.cb.stack.push(value);
					}
					
				});
			} catch (EmcsObject.EmcsObjectException e) {
				// No value is pushed on this path, so the stack is one entry shorter than on a
				// reply.
				AiOps.this.cb.errorCondition("Error in creating packet for AI read.");
			}
		}
		
	}

}
