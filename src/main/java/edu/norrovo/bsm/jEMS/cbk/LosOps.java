package edu.norrovo.bsm.jEMS.cbk;

import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.ResponseHandler;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.util.Attribute;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/*
 * Registers the load, store and external variable opcodes with a control block.
 */
public class LosOps {

  /**
   * Shared with every handler registered below; all of them read and write this control block's
   * stack and segments.
   */
  private ControlBlock cb;

  /**
   * Registering puts entries into the control block's opcode map, so a handler already mapped to
   * one of these opcodes is replaced.
   */
  public LosOps(ControlBlock cb) {
    this.cb = cb;
    this.cb.opCodeMap.put(new Short((short) 50), new PcOp());
    this.cb.opCodeMap.put(new Short((short) 51), new PvaOp());
    this.cb.opCodeMap.put(new Short((short) 52), new PaOp());
    this.cb.opCodeMap.put(new Short((short) 53), new PviOp());
    this.cb.opCodeMap.put(new Short((short) 54), new IxaOp());
    this.cb.opCodeMap.put(new Short((short) 55), new EpvaOp());
    this.cb.opCodeMap.put(new Short((short) 56), new StoOp());
    this.cb.opCodeMap.put(new Short((short) 57), new EstoOp());
  }


  /**
   * Pushes the operand read from the code segment as it stands, with no lookup in the data
   * segment.
   */
  protected class PcOp implements OpCodeDispatcher {

    public void dispatch() {
      // push the next current variable on the stack. Extract it from the
      // code segment.
      cb.stack.push(cb.codeSegment.getVariable());
    }
  }


  protected class PvaOp implements OpCodeDispatcher {

    public void dispatch() {
      // the variable type is read but not used
      cb.codeSegment.getVarType();
      // The address is read as an unsigned 16-bit operand right after the type, so the type must
      // still be consumed to keep the code segment in step.
      int addr = cb.codeSegment.getINT16U();
      pushValueAtAddress(addr);
    }
  }


  /**
   * Pushes the operand itself; a later indirect load or store treats its intVal as the data
   * segment key.
   */
  protected class PaOp implements OpCodeDispatcher {

    public void dispatch() {
      // Push the address of the next operand.
      // This is not the value of the next operand,
      // but rather where the operand is shelved on the heap.
      ControlBlockVariable addrVar = cb.codeSegment.getVariable();
      cb.stack.push(addrVar);
    }
  }


  /**
   * Expects an address on top of the stack, such as one pushed by the address or index opcodes.
   */
  protected class PviOp implements OpCodeDispatcher {

    public void dispatch() {
      //pop the address off the stack
      ControlBlockVariable addrVar = cb.stack.pop();
      //push the value at the address
      pushValueAtAddress(addrVar.intVal);
    }
  }


  /**
   * Computes the address of an array element from a base address and an index.
   */
  protected class IxaOp implements OpCodeDispatcher {

    public void dispatch() {
      // The index is on top, so it is popped before the base; swapping these pops swaps their
      // roles.
      ControlBlockVariable index = cb.stack.pop();
      ControlBlockVariable base = cb.stack.pop();

      // Find out the array size, which is located at the base.
      ControlBlockVariable maxIndex = (ControlBlockVariable)cb.internalDataSegment.get(new Integer(base.intVal));
      // A missing entry at the base means no array was laid out there, so it is reported as out of
      // bounds.
      if (maxIndex == null) {
        cb.errorCondition("ERR_CB_ARRAY_OUT_OF_BOUNDS");
        return;
      }

      // Verify that the index is >= 0 and <= the maximum index,
      // which is the array size-1. Thus, we check that index is <= maxIndex.
      if (index.intVal < 0 || index.intVal > maxIndex.intVal) {
        cb.errorCondition("ERR_CB_ARRAY_OUT_OF_BOUNDS");
        return;
      }

      // find the type of the first element of the array, for example INT16U, FLOAT
      ControlBlockVariable firstValue = (ControlBlockVariable)cb.internalDataSegment.get(new Integer(base.intVal + 5));
      // Elements start 5 slots past the base, so an array with no element stored there is treated
      // as out of bounds.
      if (firstValue == null) {
        cb.errorCondition("ERR_CB_ARRAY_OUT_OF_BOUNDS");
        return;
      }
      ControlBlockVariable addr = new ControlBlockVariable();
      // Type 5 marks the result as an address, the same type pushValueAtAddress follows as a
      // pointer.
      addr.type = 5;

      switch (firstValue.type) {
        // simple types
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
          // Element stride is 5 for these types; with base 100 and index 2, the address is 100 + 5
          // * 3 = 115.
          addr.intVal = base.intVal + 5 * (index.intVal + 1);
          break;

        // complex types
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
          // Element stride is 7 for these types; with base 100 and index 2, the address is 100 + 7
          // * 3 = 121.
          addr.intVal = base.intVal + 7 * (index.intVal + 1);
          break;
        default:
          // The address is still pushed after this error, with intVal left at its default.
          cb.errorCondition("ERR_CB_BAD_VARTYPE");
          break;
      }

      cb.stack.push(addr);
    }
  }


  /**
   * Requests the value of an external variable and pushes it when the response arrives.
   */
  protected class EpvaOp implements OpCodeDispatcher {

    public void dispatch() {
      // The following attributes should be contained
      // in the extVarRead packet request:

      // 1. OBJECT_ID

      // 2. extVarName
      String varName = cb.codeSegment.getSTRING();

      // Package up the attributes for the packet

      Attribute cbVar = new Attribute((short)73);
      Attribute externVar = new Attribute((short)76, (short)0, varName);
      cbVar.addAttribute(externVar);
      // The control block's attributes are cleared so the packet carries only this request.
      cb.clear();
      cb.addAttribute(cbVar);

      // now, try to send the external variable read request...
      cb.displayMessage("Sending extVar read request to: " + cb.getEmcsObjectID().toString());

      try {
        Session session = Session.instance();
        // The response comes back through the handler, so the value is pushed only once it
        // arrives, not when dispatch returns.
        session.sendPacket(cb.createPacket(Protocol.CB_READ), new ResponseHandler() {

          public void handleResponse(Packet resPacket) {
            //parse the packet
            try {
              cb.parsePacket(resPacket);
            }
            catch(EmcsObject.EmcsObjectException eoe) {
              cb.errorCondition("Error in parsing response packet on externVar read.");
              return;
            }
            // check if we have an error response
            if(resPacket.cmd == Protocol.ERR_WRITE) {
              cb.errorCondition("Error on externVar read response");
              String errorString = cb.getSimpleAttribute((short)64);
              cb.ioErrorFlag = Integer.parseInt(errorString);
              return;
            }
            // access the value attribute .
            Vector attributes = cb.getComplexAttribute((short)73);
            ControlBlockVariable cbVar = new ControlBlockVariable();
            // Only the first nested attribute under 73 is pushed; an empty vector throws here.
            cb.stack.push(new ControlBlockVariable((Attribute)attributes.get(0)));
          }

        });
      }
      catch(EmcsObject.EmcsObjectException eoe) {
        cb.errorCondition("Error in creating packet for externVar read.");
      }
    }
  }


  protected class StoOp implements OpCodeDispatcher {

    public void dispatch() {
      // The value is on top and the address below it, so the address must be pushed first.
      ControlBlockVariable value = cb.stack.pop();
      ControlBlockVariable addr = cb.stack.pop();
      // load the attribute from the internal data segment using it's address field
      ControlBlockVariable variable = (ControlBlockVariable)cb.internalDataSegment.get(new Integer(addr.intVal));
      if (variable == null) {
        cb.errorCondition("ERR_CB_BAD_OPERAND");
        return;
      }
      // regardless of the existing variable type (if any), the new variable value
      // will overwrite the existing value.
      variable.setValue(value.getValue());
    }
  }


  /**
   * Sends the popped value as a write request for an external variable.
   */
  protected class EstoOp implements OpCodeDispatcher {

    public void dispatch() {
      // The following attributes should be contained
      // in the extVarWrite packet request:

      // 1. value
      ControlBlockVariable value = cb.stack.pop();

      // 2. OBJECT_ID

      // 3. extVarName
      String varName = cb.codeSegment.getSTRING();

      // Package up the attributes for the packet
      Attribute cbVar = new Attribute((short)73);
      Attribute externVarName = new Attribute((short)76, (short)0, varName);
      Attribute externVarValue = value.createAttribute((short)77);

      cbVar.addAttribute(externVarName);
      cbVar.addAttribute(externVarValue);
      // Clearing first keeps attributes from an earlier request out of this packet.
      cb.clear();
      cb.addAttribute(cbVar);

      // now, try to send the external variable write request...
      cb.displayMessage("Sending extVar write request to: " + cb.getEmcsObjectID().toString());

      try {
        Session session = Session.instance();
        // Success replies push nothing onto the stack, unlike the read request.
        session.sendPacket(cb.createPacket(Protocol.CB_WRITE), new ResponseHandler() {

          public void handleResponse(Packet resPacket) {
            //parse the packet
            try {
              cb.parsePacket(resPacket);
            }
            catch(EmcsObject.EmcsObjectException eoe) {
              cb.errorCondition("Error in parsing response packet on externVar write.");
              return;
            }
            // check if we have an error response
            if(resPacket.cmd == Protocol.ERR_WRITE) {
              cb.errorCondition("Error on externVar write response");
              String errorString = cb.getSimpleAttribute((short)64);
              cb.ioErrorFlag = Integer.parseInt(errorString);
              return;
            }
          }

        });
      }
      catch(EmcsObject.EmcsObjectException eoe) {
        cb.errorCondition("Error in creating packet for externVar write.");
      }
    }
  }


  /**
   * Pushes the variable at the given address, following pointer variables.
   */
  private void pushValueAtAddress(int addr) {
    // A fresh visited set per load, so each top-level load detects its own cycles.
    pushValueAtAddress(addr, new HashSet());
  }

  private void pushValueAtAddress(int addr, Set visited) {
    ControlBlockVariable variable = (ControlBlockVariable)cb.internalDataSegment.get(new Integer(addr));
    // Revisiting an address means the pointers form a loop, which is reported as a bad operand
    // instead of recursing forever.
    if(variable == null || !visited.add(new Integer(addr))) {
      cb.errorCondition("ERR_CB_BAD_OPERAND");
      return;
    }
    // For a pointer only the target is pushed, not the pointer itself.
    if(variable.type == 5) {
      pushValueAtAddress(variable.intVal, visited);
      return;
    }
    cb.stack.push(variable);
  }
}
