/*
 * Wraps a fixed-size byte buffer as a code segment whose cursor is the program counter. Each get
 * method reads at the cursor and advances it, so operands must be read in the order they follow
 * the instruction byte. Integers are built low byte first, while getFP32 uses getFloat and so the
 * buffer's default big-endian order. Callers move the cursor with jump or position.
 */
package edu.norrovo.bsm.jEMS.cbk;

import java.nio.ByteBuffer;

public class CodeBuffer {
	
	public CodeBuffer(int size) {
		this.codeBuffer = ByteBuffer.allocate(size);
		this.codeBuffer.limit(this.codeBuffer.capacity());
		this.isFilled = false;
	}

	public int size() {
		return codeBuffer.limit();
	}
	
	public void clear() {
		this.codeBuffer.clear();
	}
	
	public void rewind() {
		this.codeBuffer.rewind();
	}
	
	public int position() {
		return this.codeBuffer.position();
	}
	
	public void position(int newPos) {
		this.codeBuffer.position(newPos);
	}
	
	/**
	* Load the next instruction from the code segment
	*/
	public short getInstruction(){
		// Masking turns the signed byte into 0..255, so byte 0xC8 gives 200, not -56.
		return (short) (this.codeBuffer.get() & 0xFF);
	}
	
	/**
	* Load next data type from code segment
	*/
	public short getVarType(){
		return (short) (this.codeBuffer.get() & 0xFF);
	}
	
	public int getINT16U() {
	    int value = 0;
	    
	    value = this.codeBuffer.get() & 0xFF;
	    // Bytes 0x34 then 0x12 give 0x1234, which is 4660.
	    value |= (this.codeBuffer.get() & 0xFF) << 8;
	    
	    return value;
	}
	
	public long getINT32U() {
	    long value = 0;
	    
	    value = this.codeBuffer.get() & 0xFF;
	    value |= (this.codeBuffer.get() & 0xFF) << 8;
	    value |= (this.codeBuffer.get() & 0xFF) << 16;
	    // The cast to long before the shift keeps a top byte of 0x80 or more positive, up to
	    // 4294967295.
	    value |= (long) (this.codeBuffer.get() & 0xFF) << 24;
	    
	    return value;
	}
	
	public int getINT32S() {
	    int value = 0;
	    
	    value = this.codeBuffer.get() & 0xFF;
	    value |= (this.codeBuffer.get() & 0xFF) << 8;
	    value |= (this.codeBuffer.get() & 0xFF) << 16;
	    // With no cast, a top byte of 0x80 or more makes the result negative: bytes FF FF FF FF
	    // give -1.
	    value |= (this.codeBuffer.get() & 0xFF) << 24;
	    
	    return value;
	}
	
	public float getFP32() {	    
	    float value = this.codeBuffer.getFloat();
	    
	    return value;
	}
	
	public String getSTRING() {
		String s = "";
		
		// The first byte is dropped unchecked. Later bytes are appended as chars until a '"' byte,
		// which is consumed but not kept. With no closing quote, get throws
		// BufferUnderflowException at the limit.
		short ch = (short) (this.codeBuffer.get() & 0xFF); // open quote
		
		ch = (short) (this.codeBuffer.get() & 0xFF); // character
		while ((char) ch != '"'){
			s += (char) ch;
			ch = (short) (this.codeBuffer.get() & 0xFF);
		}
		
		return s;
	}
	

	public ControlBlockVariable getVariable() {
		ControlBlockVariable var = new ControlBlockVariable();
		
		var.type = getVarType();
		
		// FLOAT, INT, BOOL, TIME and DATE read 4 bytes and ADDR reads 2. Any other type reads
		// nothing and leaves the value fields at their defaults.
		switch(var.type) {
		
			case ControlBlockVariable.FLOAT :
				var.floatVal = getFP32();
			    break;
			case ControlBlockVariable.INT :
				var.intVal = getINT32S();
			    break;
			case ControlBlockVariable.BOOL :
				var.intVal = (int) getINT32U();
			    break;
			case ControlBlockVariable.TIME :
				var.longVal = getINT32U();
			    break;
			case ControlBlockVariable.DATE :
				var.longVal = getINT32U();
			    break;
			case ControlBlockVariable.ADDR :
				var.intVal = getINT16U();
			    break;
			
		}
		
		return var;
	}
	
	public int getPC(){
	    return this.codeBuffer.position();
	}
	
	/**
	* Jump to location in code segment.
	*/
	public void jump(int location) {
		// A location past capacity parks the cursor at the limit, so the next read throws. A
		// negative location makes position throw IllegalArgumentException.
		if (location > this.codeBuffer.capacity())
			this.codeBuffer.position(this.codeBuffer.limit());
		else
			this.codeBuffer.position(location);
	}
		
	boolean isFilled;
	protected ByteBuffer codeBuffer;

}
