package edu.norrovo.bsm.jEMS.cbk;

import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.util.ConstantTable;

import java.util.HashMap;
import java.util.Stack;
import java.util.TreeMap;

/**
 * Interprets a loaded code segment through the opcode dispatchers held in opCodeMap, and tracks a
 * state machine for its active, resume, deactive, shutdown, stop and restart blocks.
 */
public class ControlBlock extends EmcsObject {

	private static final long serialVersionUID = 100L;

	public ControlBlock(EmcsObject cb, Debugger debugger) {

		super(cb);

		this.debugger = debugger;
		status = ConstantTable.reverseLookup("STATUS_NORMAL");
		state = ConstantTable.reverseLookup("STATE_ACTIVE");
		key = ConstantTable.reverseLookup("LK_NORMAL");
		activeFlag = true;
		ioErrorFlag = 0;
		payloadString = "";
		report = "";
		instReg = 0;
		stack = new CBStack();
		opCodeMap = new TreeMap<Short, OpCodeDispatcher>();
		
		// instantiate the opcode instruction classes -- this fills in the opCodeMap with
		// dispatch routines for each instruction class and keyed on the instruction class
	    new AiOps(this);
	    // Each ops constructor registers its dispatchers in opCodeMap, so opCodeMap must be
	    // created before these calls.
	    new BuiltInOps(this);
	    new FcOps(this);
	    new LogOps(this);
	    new LosOps(this);
	    new MathOps(this);
	    
		stateActive = ConstantTable.reverseLookup("STATE_ACTIVE");
		stateResumed = ConstantTable.reverseLookup("STATE_RESUME");
		stateDeactive = ConstantTable.reverseLookup("STATE_DEACTIVE");
		stateShutdown = ConstantTable.reverseLookup("STATE_SHUTDOWN");
		stateStopped = ConstantTable.reverseLookup("STATE_STOPPED");
		stateRestarted = ConstantTable.reverseLookup("STATE_RESTARTED");

	}
	
	/**
	* Runs the loaded code segment from the start, dispatching every
	* leading instruction with opcode 70, and stops in front of the first
	* other instruction.  This method does not set the state machine
	* to any specific state.
	* @return position of the first instruction that is not opcode 70
	*/
	public int runToFirstInstruction(){
		codeSegment.rewind();
		instReg = 0;
		// At least one byte is read, so an empty code segment throws BufferUnderflowException.
		instReg = codeSegment.getInstruction();	
		
		while (instReg == 70){
			OpCodeDispatcher d = opCodeMap.get(new Short(instReg));
			d.dispatch();
			instReg = codeSegment.getInstruction();
		}
		
		// The loop has already read one instruction too many; stepping back one byte leaves it to
		// be fetched by step().
		codeSegment.position(codeSegment.position()-1); // reset the program counter
		
		return codeSegment.position();		
	}
	
	/**
	* Fetches the next instruction from the loaded code segment and
	* dispatches it.
	*/
	public void step() {
		instReg = codeSegment.getInstruction();
		// An opcode with no registered dispatcher returns null here, and dispatch() then throws
		// NullPointerException.
		OpCodeDispatcher d = opCodeMap.get(new Short(instReg));
		d.dispatch(); // Call the OpCodeDispatcher
	}

	/**
	* Get the next instruction without incrementing the program counter
	*/
	public short peekAtNextInstruction(){
		int currentPosition = codeSegment.position();
		short nextInstruction = codeSegment.getInstruction();
		codeSegment.position(currentPosition); // put the code segment back in its place
		
		return nextInstruction;
	}
	
	/**
	* Change the state of the control block.  Changing state invalidates the stack and
	* sets up the premise for the new block to be executed.
	*/
	public void changeState(int newState) {
				
		if (newState == this.stateActive) {
			// Non-short-circuit | is used on plain booleans, so the result is the same as with ||.
			if ((this.state == this.stateShutdown) | (this.state == this.stateDeactive)
					| (this.state == this.stateStopped)) {
				this.state = this.stateActive;
				// Only a move out of a stopped, shutdown or deactive state jumps to the entry
				// block and clears the stack; any other request is ignored.
				this.codeSegment.position(ControlBlock.ACTIVE_LOC);
				this.activeFlag = true;
				this.stack.clear();
			}
		}
		else if (newState == this.stateResumed) {
			if ((this.state == this.stateShutdown) | (this.state == this.stateDeactive)
					| (this.state == this.stateStopped)) {
				this.state = this.stateResumed;
				this.codeSegment.position(ControlBlock.RESUME_LOC);
				this.activeFlag = true;					
				this.stack.clear();
			}
		}
		else if (newState == this.stateDeactive) {
			if ((this.state == this.stateActive) | (this.state == this.stateResumed)
					| (this.state == this.stateRestarted)) {
				this.state = this.stateDeactive;
				this.codeSegment.position(ControlBlock.DEACTIVE_LOC);
				this.activeFlag = true;					
				this.stack.clear();
			}
		}
		else if (newState == this.stateShutdown) {
			if ((this.state == this.stateActive) | (this.state == this.stateResumed)
					| (this.state == this.stateRestarted)) {
				this.state = this.stateShutdown;
				this.codeSegment.position(ControlBlock.SHUTDOWN_LOC);
				this.activeFlag = true;					
				this.stack.clear();
			}
		}
		else if (newState == this.stateStopped) {
			// Stopped is accepted from every state and leaves the program counter and stack
			// untouched.
			this.state = this.stateStopped;
			this.activeFlag = false;
		}
		else if (newState == this.stateRestarted) {
			// Restart only flips the state and flag; the position and stack stay as they were when
			// stopped.
			if (this.state == this.stateStopped) {
				this.state = this.stateRestarted;
				this.activeFlag = true;					
			}	
		}
		// It should never get here
		else {
			this.activeFlag = false;
			this.status = ConstantTable.reverseLookup("STATUS_INVALID_STATE");
		}		
		
	}
	
	public void setState(int state) {
		
	}
	
	int getProgramCounter() {
	    return codeSegment.position();
	}
	
	public ControlBlockVariable getVariable(int offset) {
		// Get the variable from control block table.
		return this.internalDataSegment.get(offset);
	}
	
	public ControlBlockVariable getVariable(String name) {
		// Get the variable from control block table.
		return this.externalDataSegment.get(name);
	}
	
	public void setVariable(int offset, ControlBlockVariable var){
		this.internalDataSegment.put(offset, var);
	}
	
	public void setVariable(String name, ControlBlockVariable var){
		this.externalDataSegment.put(name, var);
	}

	/**
	 * Put the control block into a failed STOP state and report the error
	 * @param description
	 */
	public void errorCondition(String description){
		this.state = ConstantTable.reverseLookup("STATE_STOPPED");
		// The description is also the key looked up for the status, so it must name a
		// ConstantTable entry.
		this.status = ConstantTable.reverseLookup(description);
		this.activeFlag = false;
		this.debugger.displayMessage("CB Stopped on Error: " + description);
		
	}
	
	public void displayMessage(String message){
		this.debugger.displayMessage(message);
	}

	public class CBStack extends Stack<ControlBlockVariable> {

		private static final long serialVersionUID = 100L;

		/**
		 * Pops three entries to build one object ID: the top of stack holds the top part, then the
		 * middle part, then the bottom part. An EmptyStackException follows if fewer than three
		 * are present.
		 */
		public ControlBlockVariable popObjID() {
			
			ControlBlockVariable var = new ControlBlockVariable();
			ControlBlockVariable tos;
			tos = this.pop();
			var.idVal.setObjIdTop(tos.intVal);
			tos = this.pop();
			var.idVal.setObjIdMiddle(tos.intVal);
			tos = this.pop();
			var.idVal.setObjIdBottom(tos.intVal);

			return(var);
		}
	}

	protected final short SUCCESS = 0;
	protected final short FAILURE = -1;
	
	// entry points of the state blocks in the code segment
	protected static final int ACTIVE_LOC = 0;
	/**
	 * Entry blocks sit 4 bytes apart at the start of the segment.
	 */
	protected static final int RESUME_LOC = 4;
	protected static final int MAIN_LOC = 8;
	protected static final int DEACTIVE_LOC = 12;
	protected static final int SHUTDOWN_LOC = 16;
	protected static final int STOP_LOC = 20;
	protected static final int INPUT_LOC = 0;
	protected static final int OUTPUT_LOC = 5;
	
	protected int stateActive;
	protected int stateResumed;
	protected int stateDeactive;
	protected int stateShutdown;
	protected int stateStopped;
	protected int stateRestarted;
	protected int status;
	protected int state;
	protected int key;
	protected boolean activeFlag; // CB controller
	protected int ioErrorFlag; // 0 = no I/O problems
	protected String payloadString;
	protected String report;
	protected short instReg; // instruction register for control block (maps to
							// Short class rather than opcode value directly).
	protected CodeBuffer codeSegment; // program code must be loaded here
	protected CBStack stack;
    protected HashMap<Integer, ControlBlockVariable> internalDataSegment;
    protected HashMap<String, ControlBlockVariable> externalDataSegment; //variables that are somewhere else in the environment
	private Debugger debugger;

	protected TreeMap<Short, OpCodeDispatcher> opCodeMap;

}
