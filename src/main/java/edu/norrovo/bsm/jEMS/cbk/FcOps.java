/*
 * Registers opcodes 70 to 76 in the control block's opcode map, each as an inner dispatcher. The
 * dispatchers act on that block's code segment, stack, active flag and state. The jump dispatchers
 * take their target from the code stream or from the stack. Any target whose type is not 5 raises
 * ERR_CB_BAD_CODE_ADDRESS without jumping.
 */
package edu.norrovo.bsm.jEMS.cbk;

import edu.norrovo.bsm.common.util.ConstantTable;

public class FcOps {

	public FcOps(ControlBlock cb) {
		
		this.cb = cb;
		
		this.cb.opCodeMap.put((short)70, new UjpOp());
		this.cb.opCodeMap.put((short)71, new UjpiOp());
		this.cb.opCodeMap.put((short)72, new FjpOp());
		this.cb.opCodeMap.put((short)73, new TjpOp());
		this.cb.opCodeMap.put((short)74, new StOp());
		this.cb.opCodeMap.put((short)75, new StpOp());
		this.cb.opCodeMap.put((short)76, new RetOp());
	}

	protected class UjpOp implements OpCodeDispatcher {

		@Override
		public void dispatch() {
			
			ControlBlockVariable addr = cb.codeSegment.getVariable();
			
			if (addr.type != 5) {
				cb.errorCondition("ERR_CB_BAD_CODE_ADDRESS");
				return;
			}
			
			cb.codeSegment.jump(addr.intVal);
		}
	}
	
	protected class UjpiOp implements OpCodeDispatcher {

		@Override
		public void dispatch() {
			
			ControlBlockVariable addr = cb.stack.pop();
			
			if (addr.type != 5) {
				cb.errorCondition("ERR_CB_BAD_CODE_ADDRESS");
				return;
			}
			
			cb.codeSegment.jump(addr.intVal);
		}
	}

	protected class FjpOp implements OpCodeDispatcher {

		@Override
		public void dispatch() {
			
			ControlBlockVariable addr = cb.codeSegment.getVariable();
			
			if (addr.type != 5) {
				cb.errorCondition("ERR_CB_BAD_CODE_ADDRESS");
				return;
			}
			
			// The condition is popped only after the address passes the type check, so a bad
			// address leaves it on the stack. A value of zero triggers this jump.
			ControlBlockVariable conditional = cb.stack.pop();
			
			if (conditional.intVal == 0) {
				cb.codeSegment.jump(addr.intVal);
			}
		}
	}
	
	protected class TjpOp implements OpCodeDispatcher {

		@Override
		public void dispatch() {
			
			ControlBlockVariable addr = cb.codeSegment.getVariable();
			
			if (addr.type != 5) {
				cb.errorCondition("ERR_CB_BAD_CODE_ADDRESS");
				return;
			}
			
			ControlBlockVariable conditional = cb.stack.pop();
			
			// Any nonzero value triggers this jump.
			if (conditional.intVal != 0) {
				cb.codeSegment.jump(addr.intVal);
			}
		}
	}	
	
	protected class StOp implements OpCodeDispatcher {

		@Override
		public void dispatch() {
			// Halts the block and records the stopped state; unlike StpOp, it leaves the code
			// position where it is.
			cb.activeFlag = false;
			cb.state = ConstantTable.reverseLookup("STATE_STOPPED");
		}
	}

	protected class StpOp implements OpCodeDispatcher {

		@Override
		public void dispatch() {
			// Deactivates the block and rewinds it to address 0 without touching state.
			cb.activeFlag = false;
			cb.codeSegment.jump(0);
		}
	}
	
	protected class RetOp implements OpCodeDispatcher {

		@Override
		public void dispatch() {
			
			// Expects the return value on top of the stack with the return address below it. The
			// value is pushed back after the jump, so the caller finds it on top.
			ControlBlockVariable retValue = cb.stack.pop();
			ControlBlockVariable retAddr = cb.stack.pop();
			cb.codeSegment.jump(retAddr.intVal);
			cb.stack.push(retValue);
		}
	}	
	
	private ControlBlock cb;
	
}
