/*
 * Implements the arithmetic, time and date opcodes of a control block's stack machine: the
 * constructor registers one dispatcher per opcode, 10 to 21, in the block's opCodeMap, and each
 * dispatcher pops its operands from cb.stack and pushes a single result. Operand kinds are codes
 * in the variable's type field: 0 is FLOAT, 1 is INT16, 3 a packed time and 4 a packed date.
 * Binary operations accept two operands of equal type or a FLOAT/INT16 mix, which yields FLOAT; a
 * bad type is reported through cb.errorCondition and nothing is pushed in that branch. Times are
 * packed as hours<<16 | minutes<<8 | seconds, the layout addTime and subTime unpack byte by byte.
 */
package edu.norrovo.bsm.jEMS.cbk;

/*
 * Registers the arithmetic, time and date opcodes with a control block.
 */
public class MathOps {

  /**
   * The control block whose stack, opCodeMap and errorCondition every dispatcher in this class
   * uses; it is set once in the constructor.
   */
  private ControlBlock cb;
  /**
   * Scratch slots for the most recently popped operands, shared by all dispatchers; every dispatch
   * overwrites them, so their values mean nothing between calls.
   */
  private ControlBlockVariable mathOp1;
  private ControlBlockVariable mathOp2;

  /**
   * Each opcode gets its own dispatcher instance, but all of them share this object's cb and its
   * two scratch operand fields.
   */
  public MathOps(ControlBlock cb) {
    this.cb = cb;
    this.cb.opCodeMap.put(new Short((short) 10), new AddOp());
    this.cb.opCodeMap.put(new Short((short) 11), new SubOp());
    this.cb.opCodeMap.put(new Short((short) 12), new MulOp());
    this.cb.opCodeMap.put(new Short((short) 13), new DivOp());
    this.cb.opCodeMap.put(new Short((short) 14), new ModOp());
    this.cb.opCodeMap.put(new Short((short) 15), new NegOp());
    this.cb.opCodeMap.put(new Short((short) 16), new PosOp());
    this.cb.opCodeMap.put(new Short((short) 17), new ExpOp());
    this.cb.opCodeMap.put(new Short((short) 18), new IncOp());
    this.cb.opCodeMap.put(new Short((short) 19), new DecOp());
    this.cb.opCodeMap.put(new Short((short) 20),new TimeOp());
    this.cb.opCodeMap.put(new Short((short) 21),new DateOp());
  }

  protected class AddOp implements OpCodeDispatcher {

    public void dispatch() {
      ControlBlockVariable mathOpResult = new ControlBlockVariable();

      // Pop the operands from the stack, second operand first
      mathOp2 = (ControlBlockVariable)cb.stack.pop();
      mathOp1 = (ControlBlockVariable)cb.stack.pop();

      // TIME (3) is accepted here only by AddOp and SubOp; MulOp, DivOp and ExpOp take FLOAT and
      // INT16 alone.
      if(mathOp2.type == mathOp1.type) {
        // Both operands are the same type, generate the correct result based on the type
        switch(mathOp1.type) {
          case 0:
            mathOpResult.floatVal = mathOp1.floatVal + mathOp2.floatVal;
            mathOpResult.type = 0;
            break;
          case 1:
            mathOpResult.intVal = mathOp1.intVal + mathOp2.intVal;
            mathOpResult.type = 1;
            break;
          case 3:
            // Time plus time goes through addTime, so seconds and minutes carry and hours wrap;
            // e.g. 23:59:30 plus 0:00:45 gives 0:00:15.
            mathOpResult.longVal = addTime(mathOp1.longVal,mathOp2.longVal);
            mathOpResult.type = 3;
            break;
          default: // Illegal operand type
            cb.errorCondition("ERR_CB_BAD_OPERAND");
            return;
        }
      }
      else {
        // Mixed FLOAT and INT16 operands
        if(mathOp2.type != 0 && mathOp2.type != 1) {
          cb.errorCondition("ERR_CB_BAD_OPERAND");
          return;
        }
        // The types differ and mathOp2 is 0 or 1, so an accepted case here always has one FLOAT
        // and one INT16; e.g. FLOAT 2.5 plus INT16 3 pushes FLOAT 5.5. A TIME or DATE first
        // operand is rejected.
        switch(mathOp1.type) {
          case 0:
            mathOpResult.floatVal = mathOp1.floatVal + mathOp2.intVal;
            break;
          case 1:
            mathOpResult.floatVal = mathOp1.intVal + mathOp2.floatVal;
            break;
          default: // Illegal operand type
            cb.errorCondition("ERR_CB_BAD_OPERAND");
            return;
        }
        // A mixed result is always FLOAT, whichever side held the float.
        mathOpResult.type = 0;
      }
      cb.stack.push(mathOpResult);
    }
  }


  protected class SubOp implements OpCodeDispatcher {

    public void dispatch() {
      ControlBlockVariable mathOpResult = new ControlBlockVariable();

      // Pop the operands, second operand first
      mathOp2 = (ControlBlockVariable)cb.stack.pop();
      mathOp1 = (ControlBlockVariable)cb.stack.pop();

      if(mathOp2.type == mathOp1.type) {
        // Both operands are the same type
        switch(mathOp1.type) {
          case 0:
            mathOpResult.floatVal = mathOp1.floatVal - mathOp2.floatVal;
            mathOpResult.type = 0;
            break;
          case 1:
            mathOpResult.intVal = mathOp1.intVal - mathOp2.intVal;
            mathOpResult.type = 1;
            break;
          case 3:
            // subTime borrows across fields and wraps below midnight; e.g. 0:00:10 minus 0:00:20
            // gives 23:59:50.
            mathOpResult.longVal = subTime(mathOp1.longVal,mathOp2.longVal);
            mathOpResult.type = 3;
            break;
          default:
            cb.errorCondition("ERR_CB_BAD_OPERAND");
            return;
        }
      }
      else {
        // Mixed FLOAT and INT16 operands
        if(mathOp2.type != 0 && mathOp2.type != 1) {
          cb.errorCondition("ERR_CB_BAD_OPERAND");
          return;
        }
        switch(mathOp1.type) {
          case 0:
            mathOpResult.floatVal = mathOp1.floatVal - mathOp2.intVal;
            break;
          case 1:
            mathOpResult.floatVal = mathOp1.intVal - mathOp2.floatVal;
            break;
          default:
            cb.errorCondition("ERR_CB_BAD_OPERAND");
            return;
        }
        mathOpResult.type = 0;
      }
      cb.stack.push(mathOpResult);
    }
  }


  protected class MulOp implements OpCodeDispatcher {

    public void dispatch() {
      ControlBlockVariable mathOpResult = new ControlBlockVariable();

      // Pop the operands, second operand first
      mathOp2 = (ControlBlockVariable)cb.stack.pop();
      mathOp1 = (ControlBlockVariable)cb.stack.pop();

      // Unlike addition and subtraction, there is no TIME case, so a TIME operand falls to the
      // default branch.
      if(mathOp2.type == mathOp1.type) {
        // Both operands are the same type, generate the correct result based on the type
        switch(mathOp1.type) {
          case 0:
            mathOpResult.floatVal = mathOp1.floatVal * mathOp2.floatVal;
            mathOpResult.type = 0;
            break;
          case 1:
            mathOpResult.intVal = mathOp1.intVal * mathOp2.intVal;
            mathOpResult.type = 1;
            break;
          default: // Illegal operand type
            cb.errorCondition("ERR_CB_BAD_OPERAND");
            return;
        }
      }
      else {
        // Mixed FLOAT and INT16 operands
        if(mathOp2.type != 0 && mathOp2.type != 1) {
          cb.errorCondition("ERR_CB_BAD_OPERAND");
          return;
        }
        switch(mathOp1.type) {
          case 0:
            mathOpResult.floatVal = mathOp1.floatVal * mathOp2.intVal;
            break;
          case 1:
            mathOpResult.floatVal = mathOp1.intVal * mathOp2.floatVal;
            break;
          default: // Illegal operand type
            cb.errorCondition("ERR_CB_BAD_OPERAND");
            return;
        }
        mathOpResult.type = 0;
      }
      cb.stack.push(mathOpResult);
    }
  }


  protected class DivOp implements OpCodeDispatcher {

    public void dispatch() {
      ControlBlockVariable mathOpResult = new ControlBlockVariable();

      // Pop the operands, second operand first
      mathOp2 = (ControlBlockVariable)cb.stack.pop();
      mathOp1 = (ControlBlockVariable)cb.stack.pop();

      if(mathOp2.type == mathOp1.type) {
        // Both operands are the same type, generate the correct result based on the type
        switch(mathOp1.type) {
          case 0:
            mathOpResult.floatVal = mathOp1.floatVal / mathOp2.floatVal;
            mathOpResult.type = 0;
            break;
          case 1:
            // INT16 division truncates toward zero: 7 / 2 gives 3 and -7 / 2 gives -3. A zero int
            // divisor makes Java throw ArithmeticException.
            mathOpResult.intVal = mathOp1.intVal / mathOp2.intVal;
            mathOpResult.type = 1;
            break;
          default: // Illegal operand type
            cb.errorCondition("ERR_CB_BAD_OPERAND");
            return;
        }
      }
      else {
        // Mixed FLOAT and INT16 operands
        if(mathOp2.type != 0 && mathOp2.type != 1) {
          cb.errorCondition("ERR_CB_BAD_OPERAND");
          return;
        }
        switch(mathOp1.type) {
          case 0:
            // The int operand is promoted to float, so 7.0 / 2 gives 3.5 rather than 3.
            mathOpResult.floatVal = mathOp1.floatVal / mathOp2.intVal;
            break;
          case 1:
            mathOpResult.floatVal = mathOp1.intVal / mathOp2.floatVal;
            break;
          default: // Illegal operand type
            cb.errorCondition("ERR_CB_BAD_OPERAND");
            return;
        }
        mathOpResult.type = 0;
      }
      cb.stack.push(mathOpResult);
    }
  }


  protected class ModOp implements OpCodeDispatcher {

    public void dispatch() {
      ControlBlockVariable mathOpResult = new ControlBlockVariable();

      // Pop the operands from the stack, second operand first
      mathOp2 = (ControlBlockVariable)cb.stack.pop();
      mathOp1 = (ControlBlockVariable)cb.stack.pop();

      // Both operands must be INT16 and are read as ints; a zero
      // divisor throws ArithmeticException.
      if(mathOp1.type != 1 || mathOp2.type != 1) {
        cb.errorCondition("ERR_CB_BAD_OPERAND");
        return;
      }
      // Java's % takes the sign of the dividend, so -7 % 3 gives -1 and 7 % -3 gives 1.
      mathOpResult.intVal = mathOp1.intVal % mathOp2.intVal;
      mathOpResult.type = 1;
      cb.stack.push(mathOpResult);
    }
  }


  protected class NegOp implements OpCodeDispatcher {

    public void dispatch() {
      // The popped object itself is changed and pushed back; no new variable is created, unlike
      // the binary operations.
      mathOp2 = (ControlBlockVariable)cb.stack.pop();
      switch(mathOp2.type) {
        case 0:
          mathOp2.floatVal = -mathOp2.floatVal;
          break;
        case 1:
          mathOp2.intVal = -mathOp2.intVal;
          break;
        default: // Illegal operand type
          cb.errorCondition("ERR_CB_BAD_OPERAND");
          return;
      }
      cb.stack.push(mathOp2);
    }
  }


  protected class PosOp implements OpCodeDispatcher {

    public void dispatch() {
      // The popped object is pushed back unchanged in value; only FLOAT and INT16 are let through.
      mathOp2 = (ControlBlockVariable)cb.stack.pop();
      switch(mathOp2.type) {
        case 0:
          mathOp2.floatVal = mathOp2.floatVal;
          break;
        case 1:
          mathOp2.intVal = mathOp2.intVal;
          break;
        default: // Illegal operand type
          cb.errorCondition("ERR_CB_BAD_OPERAND");
          return;
      }
      cb.stack.push(mathOp2);
    }
  }


  protected class ExpOp implements OpCodeDispatcher {

    public void dispatch() {
      ControlBlockVariable mathOpResult = new ControlBlockVariable();

      // Pop the operands, second operand first
      mathOp2 = (ControlBlockVariable)cb.stack.pop();
      mathOp1 = (ControlBlockVariable)cb.stack.pop();

      if(mathOp2.type == mathOp1.type) {
        // Both operands are the same type
        switch(mathOp1.type) {
          case 0:
            mathOpResult.floatVal = (float)Math.pow(mathOp1.floatVal,mathOp2.floatVal);
            break;
          case 1:
            // INT16 operands go through Math.pow as doubles and the result is narrowed to float,
            // so 2 ^ 3 pushes FLOAT 8.0, not INT16 8.
            mathOpResult.floatVal = (float)Math.pow((float)mathOp1.intVal,(float)mathOp2.intVal);
            break;
          default:
            cb.errorCondition("ERR_CB_BAD_OPERAND");
            return;
        }
      }
      else {
        // Mixed FLOAT and INT16 operands
        if(mathOp2.type != 0 && mathOp2.type != 1) {
          cb.errorCondition("ERR_CB_BAD_OPERAND");
          return;
        }
        switch(mathOp1.type) {
          case 0:
            mathOpResult.floatVal = (float)Math.pow(mathOp1.floatVal,(float)mathOp2.intVal);
            break;
          case 1:
            mathOpResult.floatVal = (float)Math.pow((float)mathOp1.intVal,mathOp2.floatVal);
            break;
          default:
            cb.errorCondition("ERR_CB_BAD_OPERAND");
            return;
        }
      }
      // Set after both paths, so every exponentiation that gets this far yields FLOAT.
      mathOpResult.type = 0;
      cb.stack.push(mathOpResult);
    }
  }


  protected class IncOp implements OpCodeDispatcher {

    public void dispatch() {

      mathOp2 = (ControlBlockVariable)cb.stack.pop();
      switch(mathOp2.type) {
        case 0:
          // As in NegOp, the same object is changed in place and pushed back.
          mathOp2.floatVal += (float)1.0;
          break;
        case 1:
          mathOp2.intVal++;
          break;
        default: // Illegal operand type
          cb.errorCondition("ERR_CB_BAD_OPERAND");
          return;
      }
      cb.stack.push(mathOp2);
    }
  }


  protected class DecOp implements OpCodeDispatcher {

    public void dispatch() {

      mathOp2 = (ControlBlockVariable)cb.stack.pop();
      switch(mathOp2.type) {
        case 0:
          mathOp2.floatVal -= (float)1.0;
          break;
        case 1:
          mathOp2.intVal--;
          break;
        default: // Illegal operand type
          cb.errorCondition("ERR_CB_BAD_OPERAND");
          return;
      }
      cb.stack.push(mathOp2);
    }
  }

  /**
   * Packs seconds, minutes and hours from the stack into a time value.
   */
  protected class TimeOp implements OpCodeDispatcher {

    /**
     * Seconds are on top of the stack, so a program pushes hours, then minutes, then seconds; e.g.
     * 13, 45, 30 packs to (13<<16)|(45<<8)|30 = 863518. The longVal field of each operand is read.
     */
    public void dispatch() {

      ControlBlockVariable mathOpResult = new ControlBlockVariable();

      mathOpResult.type = 3;

      // extract the seconds value from the stack
      mathOp2 = (ControlBlockVariable)cb.stack.pop();
      // Only an upper bound is checked for each field.
      if( mathOp2.longVal > 59 ) {
        cb.errorCondition("ERR_CB_TIME_OUT_OF_RANGE");
      }
      mathOpResult.longVal = mathOp2.longVal;

      // minutes next
      mathOp2 = (ControlBlockVariable)cb.stack.pop();
      if( mathOp2.longVal > 59 ) {
        cb.errorCondition("ERR_CB_TIME_OUT_OF_RANGE");
      }
      mathOpResult.longVal |= (mathOp2.longVal << 8);

      // Now the hours
      mathOp2 = (ControlBlockVariable)cb.stack.pop();
      if( mathOp2.longVal > 23 ) {
        cb.errorCondition("ERR_CB_TIME_OUT_OF_RANGE");
      }
      mathOpResult.longVal |= (mathOp2.longVal << 16);

      cb.stack.push(mathOpResult);
    }
  }

  /**
   * Packs year, day and month from the stack into a date value.
   */
  protected class DateOp implements OpCodeDispatcher {

    /**
     * Pops year, then day, then month, so a program pushes month, day, year; the packing is
     * year<<16 | month<<8 | day, e.g. year 100, month 7, day 4 gives 6553600 + 1792 + 4 = 6555396.
     */
    public void dispatch() {

      ControlBlockVariable mathOpResult = new ControlBlockVariable();

      mathOpResult.type = 4;

      // extract the years value from the stack
      mathOp2 = (ControlBlockVariable)cb.stack.pop();
      if( mathOp2.longVal > 9999 ) {
        cb.errorCondition("ERR_CB_DATE_OUT_OF_RANGE");
      }
      // A year up to 9999 needs 14 bits, so it sits entirely above the month and day bytes.
      mathOpResult.longVal = (mathOp2.longVal << 16);

      // days next
      mathOp2 = (ControlBlockVariable)cb.stack.pop();
      if( mathOp2.longVal > 31 ) {
        cb.errorCondition("ERR_CB_DATE_OUT_OF_RANGE");
      }
      mathOpResult.longVal |= mathOp2.longVal;

      // Now the months
      mathOp2 = (ControlBlockVariable)cb.stack.pop();
      if( mathOp2.longVal > 12 ) {
        cb.errorCondition("ERR_CB_DATE_OUT_OF_RANGE");
      }
      mathOpResult.longVal |= (mathOp2.longVal << 8);

      cb.stack.push(mathOpResult);
    }
  }

  /*
   * Adds two packed time values, wrapping around at 24 hours.
   */
  private long addTime(long t1, long t2) {
    // Fields are added lowest first so each carry feeds the next field before that field is itself
    // reduced.
    short carry = 0;
    short hr    = 0;
    short min   = 0;
    short sec   = 0;

    // With both inputs in range, seconds sum to at most 118, so carry is 0 or 1 and one
    // subtraction of 60 suffices.
    sec = (short)((t1 & 0xFF) + (t2 & 0xFF));
    carry = (short)(sec / 60);
    if(carry > 0) {
      sec = (short)(sec-60);
      min = carry;
    }

    // min starts at the seconds carry, so 30s + 45s adds one minute here.
    min = (short)(min+(t1 >> 8 & 0xFF) + (t2 >> 8 & 0xFF));
    carry = (short)(min / 60);
    if(carry > 0) {
      min = (short)(min-60);
      hr = carry;
    }

    // Any minute carry was already placed in hr, and a sum of 24 or more wraps once into the next
    // day.
    hr = (short)(hr+(t1 >> 16 & 0xFF) + (t2 >> 16 & 0xFF));
    if(hr >= 24) {
      hr = (short)(hr-24);
    }
    // The sum is computed in int and widened to long; with fields in range it never exceeds 23<<16
    // + 59<<8 + 59.
    return (hr << 16) + (min << 8) + sec;
  }


  /*
   * Subtracts two packed time values, wrapping around at 24 hours.
   */
  private long subTime(long t1, long t2) {
    int min;
    int hr;
    int sec;

    // Copies of t1's minute and hour are decremented as borrows are taken, leaving t1 itself
    // untouched.
    int t1_min  = (int)(t1 >> 8 & 0xFF);
    int t1_hr   = (int)(t1 >> 16 & 0xFF);

    sec = (int)((t1 & 0xFF) - (t2 & 0xFF));
    if(sec < 0) {
      sec += 60;
      // A seconds borrow takes one minute from t1; if that minute was 0 it becomes 59 and the
      // borrow moves to the hour, which may drop to -1 until the last step.
      if(--t1_min == -1) {
        t1_min = 59;
        t1_hr--;
      }
    }

    min = (int)(t1_min - (t2 >> 8 & 0xFF));
    if(min < 0) {
      min += 60;
      // A minute borrow takes one hour; an hour of 0 wraps straight to 23, covering subtraction
      // past midnight.
      if(--t1_hr == -1) {
        t1_hr = 23;
      }
    }

    hr  = (int)(t1_hr  - (t2 >> 16 & 0xFF));
    // A negative hour difference wraps into the previous day; e.g. 1:00:00 minus 3:00:00 gives
    // 22:00:00.
    if(hr < 0) {
      hr += 24;
    }
    return (hr << 16) + (min << 8) + sec;
  }
}
