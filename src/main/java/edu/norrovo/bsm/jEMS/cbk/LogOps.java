/*
 * Registers nine stack-machine operators with the shared ControlBlock: six comparisons under codes
 * 30–35 and three boolean operators under 36–38. Each operator is an inner dispatcher stored in
 * cb.opCodeMap. Every binary dispatcher pops the right operand, then the left, tests left against
 * right, and pushes a new result of type 2 whose intVal is 1 for true and 0 for false; NotOp pops
 * and negates a single operand. Comparisons read floatVal for type 0, intVal for types 1 and 2,
 * and longVal for types 3 and 4, with wholeVal choosing the integer field in mixed-type cases. All
 * dispatchers share and overwrite the same two operand fields of the enclosing instance.
 */
package edu.norrovo.bsm.jEMS.cbk;

public class LogOps {
	
	//TODO: more thorough checking beyond operands to see if the
	//actual values for disparately typed variables make sense
	//yet.
	
	private ControlBlock cb;
	/**
	 * Operands of whichever dispatcher ran last: logOp1 is the left operand (pushed earlier) and
	 * logOp2 the right (top of stack). NotOp writes only logOp2 and leaves logOp1 as it was.
	 */
	private ControlBlockVariable logOp1;
	private ControlBlockVariable logOp2;
	
	/**
	 * Constructing a LogOps is what makes codes 30–38 dispatchable. Each put stores a new
	 * dispatcher bound to this instance, so all of them pop from and push to this one
	 * ControlBlock's stack.
	 */
	public LogOps(ControlBlock cb){
		this.cb = cb;
		this.cb.opCodeMap.put((short)30, new EqOp());
		this.cb.opCodeMap.put((short)31, new NeqOp());
		this.cb.opCodeMap.put((short)32, new LtOp());
		this.cb.opCodeMap.put((short)33, new GteOp());
		this.cb.opCodeMap.put((short)34, new LteOp());
		this.cb.opCodeMap.put((short)35, new GtOp());
		this.cb.opCodeMap.put((short)36, new AndOp());
		this.cb.opCodeMap.put((short)37, new OrOp());
		this.cb.opCodeMap.put((short)38, new NotOp());
	}
	
	/**
	 * Reads the integer field of a non-float operand: longVal for types 3 and 4, otherwise intVal
	 * widened to long. Only mixed-type branches call it, and never on a type 0 operand, because
	 * those cases are tested first. A type 4 operand with longVal 7 yields 7, and a type 2 operand
	 * with intVal 7 also yields 7.
	 */
	private long wholeVal(ControlBlockVariable v){
		return (v.type == 3 || v.type == 4) ? v.longVal : v.intVal;
	}
	
	//Handles equality statements.  Floats are compared for exact
	//equality; mixed int/float operands are compared after
	//conversion.
	
	protected class EqOp implements OpCodeDispatcher{
		/**
		 * Pushes 1 when left equals right, else 0. The float comparison uses Java ==, so NaN never
		 * equals itself and 0.0 equals -0.0.
		 */
		public void dispatch() {
			ControlBlockVariable logOpResult = 
				new ControlBlockVariable();
			logOpResult.type = 2;
			
			// The right operand is on top of the stack, so it comes off first and logOp1 holds the
			// value pushed earlier.
			logOp2 = cb.stack.pop();
			logOp1 = cb.stack.pop();
			
			// Same-type operands are compared through the one field that type uses: types 1 and 2
			// share intVal, and types 3 and 4 share longVal.
			if (logOp2.type == logOp1.type){
				switch (logOp1.type){
					case 0:
						if (logOp1.floatVal == logOp2.floatVal){
							logOpResult.intVal = 1;
						} else {
							logOpResult.intVal = 0;
						}
						break;
					case 1:
						if (logOp1.intVal == logOp2.intVal){
							logOpResult.intVal = 1;
						} else {
							logOpResult.intVal = 0;
						}
						break;
					case 2:
						if (logOp1.intVal == logOp2.intVal){
							logOpResult.intVal = 1;
						} else {
							logOpResult.intVal = 0;
						}
						break;
					case 3: case 4:
						if (logOp1.longVal == logOp2.longVal){
							logOpResult.intVal = 1;
						} else {
							logOpResult.intVal = 0;
						}
						break;
					// A shared type outside 0–4 reports the error and returns before the push, so
					// both operands stay popped and the stack ends two entries shorter.
					default:
						cb.errorCondition("ERR_CB_BAD_OPERAND");
						return;
				}
			} else {
				// Mixed types are handled only when the left operand is type 0, 1 or 2; a type 3
				// or 4 left operand reaches the default error. For example, left type 1 with
				// intVal 5 against right type 3 with longVal 5 pushes 1, but the same pair in the
				// other order errors.
				switch (logOp1.type){
					// With a float on the left, every other right type is compared by its intVal,
					// or by its longVal for a type 3 or 4 right operand.
					case 0:
						// Java promotes intVal to the floating type of floatVal before comparing.
						if (logOp2.type == 1){
							if (logOp1.floatVal == logOp2.intVal){
								logOpResult.intVal = 1;
							} else {
								logOpResult.intVal = 0;
							}
						} else {
							if (logOp1.floatVal == wholeVal(logOp2)){
								logOpResult.intVal = 1;
							} else {
								logOpResult.intVal = 0;
							}
						}
						break;
					case 1:
						if (logOp2.type == 0){
							if (logOp1.intVal == logOp2.floatVal){
								logOpResult.intVal = 1;
							} else {
								logOpResult.intVal = 0;
							}
						} else {
							// Any non-float right type lands here, including types outside 0–4,
							// which wholeVal reads through intVal without raising an error.
							if (logOp1.intVal == wholeVal(logOp2)){
								logOpResult.intVal = 1;
							} else {
								logOpResult.intVal = 0;
							}						
						}
						break;
					case 2:
						if (logOp2.type == 0){
							if (logOp1.intVal == logOp2.floatVal){
								logOpResult.intVal = 1;
							} else {
								logOpResult.intVal = 0;
							}
						} else {
							if (logOp1.intVal == wholeVal(logOp2)){
								logOpResult.intVal = 1;
							} else {
								logOpResult.intVal = 0;
							}						
						}
						break;
					default:
						cb.errorCondition("ERR_CB_BAD_OPERAND");
						return;
				}
			}
			// Reached only when a case matched. The result is a fresh object, so it never aliases
			// either operand.
			cb.stack.push(logOpResult);
		}
	}
	
	protected class NeqOp implements OpCodeDispatcher{
		/**
		 * Mirrors EqOp with != in every branch. For each operand pair EqOp accepts it pushes the
		 * opposite value, and it errors on the same pairs; a NaN float compared with itself pushes
		 * 1.
		 */
		public void dispatch() {
			ControlBlockVariable logOpResult = 
				new ControlBlockVariable();
			logOpResult.type = 2;
			
			logOp2 = cb.stack.pop();
			logOp1 = cb.stack.pop();
			
			if (logOp2.type == logOp1.type){
				switch (logOp1.type){
					case 0:
						if (logOp1.floatVal != logOp2.floatVal){
							logOpResult.intVal = 1;
						} else {
							logOpResult.intVal = 0;
						}
						break;
					case 1:
						if (logOp1.intVal != logOp2.intVal){
							logOpResult.intVal = 1;
						} else {
							logOpResult.intVal = 0;
						}
						break;
					case 2:
						if (logOp1.intVal != logOp2.intVal){
							logOpResult.intVal = 1;
						} else {
							logOpResult.intVal = 0;
						}
						break;
					case 3: case 4:
						if (logOp1.longVal != logOp2.longVal){
							logOpResult.intVal = 1;
						} else {
							logOpResult.intVal = 0;
						}
						break;
					default:
						cb.errorCondition("ERR_CB_BAD_OPERAND");
						return;
				}
			} else {
				switch (logOp1.type){
					case 0:
						if (logOp2.type == 1){
							if (logOp1.floatVal != logOp2.intVal){
								logOpResult.intVal = 1;
							} else {
								logOpResult.intVal = 0;
							}
						} else {
							if (logOp1.floatVal != wholeVal(logOp2)){
								logOpResult.intVal = 1;
							} else {
								logOpResult.intVal = 0;
							}
						}
						break;
					case 1:
						if (logOp2.type == 0){
							if (logOp1.intVal != logOp2.floatVal){
								logOpResult.intVal = 1;
							} else {
								logOpResult.intVal = 0;
							}
						} else {
							if (logOp1.intVal != wholeVal(logOp2)){
								logOpResult.intVal = 1;
							} else {
								logOpResult.intVal = 0;
							}						
						}
						break;
					case 2:
						if (logOp2.type == 0){
							if (logOp1.intVal != logOp2.floatVal){
								logOpResult.intVal = 1;
							} else {
								logOpResult.intVal = 0;
							}
						} else {
							if (logOp1.intVal != wholeVal(logOp2)){
								logOpResult.intVal = 1;
							} else {
								logOpResult.intVal = 0;
							}						
						}
						break;
					default:
						cb.errorCondition("ERR_CB_BAD_OPERAND");
						return;
				}
			}
			cb.stack.push(logOpResult);
		}
	}
	
	protected class LtOp implements OpCodeDispatcher{
		/**
		 * Pushes 1 when left < right, else 0; any comparison involving NaN gives 0.
		 */
		public void dispatch() {
			ControlBlockVariable logOpResult = 
				new ControlBlockVariable();
			logOpResult.type = 2;
			
			// The pop order decides the direction here. Pushing 2 and then 5 leaves logOp2 = 5 and
			// logOp1 = 2, so 2 < 5 pushes 1; popping them the other way round would push 0.
			logOp2 = cb.stack.pop();
			logOp1 = cb.stack.pop();
			
			if (logOp2.type == logOp1.type){
				switch (logOp1.type){
					case 0:
						if (logOp1.floatVal < logOp2.floatVal){
							logOpResult.intVal = 1;
						} else {
							logOpResult.intVal = 0;
						}
						break;
					case 1:
						if (logOp1.intVal < logOp2.intVal){
							logOpResult.intVal = 1;
						} else {
							logOpResult.intVal = 0;
						}
						break;
					case 2:
						if (logOp1.intVal < logOp2.intVal){
							logOpResult.intVal = 1;
						} else {
							logOpResult.intVal = 0;
						}
						break;
					case 3: case 4:
						if (logOp1.longVal < logOp2.longVal){
							logOpResult.intVal = 1;
						} else {
							logOpResult.intVal = 0;
						}
						break;
					default:
						cb.errorCondition("ERR_CB_BAD_OPERAND");
						return;
				}
			} else {
				switch (logOp1.type){
					case 0:
						if (logOp2.type == 1){
							if (logOp1.floatVal < logOp2.intVal){
								logOpResult.intVal = 1;
							} else {
								logOpResult.intVal = 0;
							}
						} else {
							if (logOp1.floatVal < wholeVal(logOp2)){
								logOpResult.intVal = 1;
							} else {
								logOpResult.intVal = 0;
							}
						}
						break;
					case 1:
						if (logOp2.type == 0){
							if (logOp1.intVal < logOp2.floatVal){
								logOpResult.intVal = 1;
							} else {
								logOpResult.intVal = 0;
							}
						} else {
							if (logOp1.intVal < wholeVal(logOp2)){
								logOpResult.intVal = 1;
							} else {
								logOpResult.intVal = 0;
							}						
						}
						break;
					case 2:
						if (logOp2.type == 0){
							if (logOp1.intVal < logOp2.floatVal){
								logOpResult.intVal = 1;
							} else {
								logOpResult.intVal = 0;
							}
						} else {
							if (logOp1.intVal < wholeVal(logOp2)){
								logOpResult.intVal = 1;
							} else {
								logOpResult.intVal = 0;
							}						
						}
						break;
					default:
						cb.errorCondition("ERR_CB_BAD_OPERAND");
						return;
				}
			}
			cb.stack.push(logOpResult);
		}
	}
	
	protected class GteOp implements OpCodeDispatcher{
		/**
		 * Pushes 1 when left >= right. With a NaN operand both LtOp and GteOp push 0, so this is
		 * not always the negation of LtOp.
		 */
		public void dispatch() {
			ControlBlockVariable logOpResult = 
				new ControlBlockVariable();
			logOpResult.type = 2;
			
			logOp2 = cb.stack.pop();
			logOp1 = cb.stack.pop();
			
			if (logOp2.type == logOp1.type){
				switch (logOp1.type){
					case 0:
						if (logOp1.floatVal >= logOp2.floatVal){
							logOpResult.intVal = 1;
						} else {
							logOpResult.intVal = 0;
						}
						break;
					case 1:
						if (logOp1.intVal >= logOp2.intVal){
							logOpResult.intVal = 1;
						} else {
							logOpResult.intVal = 0;
						}
						break;
					case 2:
						if (logOp1.intVal >= logOp2.intVal){
							logOpResult.intVal = 1;
						} else {
							logOpResult.intVal = 0;
						}
						break;
					case 3: case 4:
						if (logOp1.longVal >= logOp2.longVal){
							logOpResult.intVal = 1;
						} else {
							logOpResult.intVal = 0;
						}
						break;
					default:
						cb.errorCondition("ERR_CB_BAD_OPERAND");
						return;
				}
			} else {
				switch (logOp1.type){
					case 0:
						if (logOp2.type == 1){
							if (logOp1.floatVal >= logOp2.intVal){
								logOpResult.intVal = 1;
							} else {
								logOpResult.intVal = 0;
							}
						} else {
							if (logOp1.floatVal >= wholeVal(logOp2)){
								logOpResult.intVal = 1;
							} else {
								logOpResult.intVal = 0;
							}
						}
						break;
					case 1:
						if (logOp2.type == 0){
							if (logOp1.intVal >= logOp2.floatVal){
								logOpResult.intVal = 1;
							} else {
								logOpResult.intVal = 0;
							}
						} else {
							// An intVal on the left is widened to long to match wholeVal's result;
							// left intVal 3 against right longVal 3 pushes 1.
							if (logOp1.intVal >= wholeVal(logOp2)){
								logOpResult.intVal = 1;
							} else {
								logOpResult.intVal = 0;
							}						
						}
						break;
					case 2:
						if (logOp2.type == 0){
							if (logOp1.intVal >= logOp2.floatVal){
								logOpResult.intVal = 1;
							} else {
								logOpResult.intVal = 0;
							}
						} else {
							if (logOp1.intVal >= wholeVal(logOp2)){
								logOpResult.intVal = 1;
							} else {
								logOpResult.intVal = 0;
							}						
						}
						break;
					default:
						cb.errorCondition("ERR_CB_BAD_OPERAND");
						return;
				}
			}
			cb.stack.push(logOpResult);
		}
	}
	
	protected class LteOp implements OpCodeDispatcher{
		/**
		 * Pushes 1 when left <= right, else 0, with the same type rules and error cases as the
		 * other comparisons.
		 */
		public void dispatch() {
			ControlBlockVariable logOpResult = 
				new ControlBlockVariable();
			logOpResult.type = 2;
			
			logOp2 = cb.stack.pop();
			logOp1 = cb.stack.pop();
			
			if (logOp2.type == logOp1.type){
				switch (logOp1.type){
					case 0:
						if (logOp1.floatVal <= logOp2.floatVal){
							logOpResult.intVal = 1;
						} else {
							logOpResult.intVal = 0;
						}
						break;
					case 1:
						if (logOp1.intVal <= logOp2.intVal){
							logOpResult.intVal = 1;
						} else {
							logOpResult.intVal = 0;
						}
						break;
					case 2:
						if (logOp1.intVal <= logOp2.intVal){
							logOpResult.intVal = 1;
						} else {
							logOpResult.intVal = 0;
						}
						break;
					case 3: case 4:
						if (logOp1.longVal <= logOp2.longVal){
							logOpResult.intVal = 1;
						} else {
							logOpResult.intVal = 0;
						}
						break;
					default:
						cb.errorCondition("ERR_CB_BAD_OPERAND");
						return;
				}
			} else {
				switch (logOp1.type){
					case 0:
						if (logOp2.type == 1){
							if (logOp1.floatVal <= logOp2.intVal){
								logOpResult.intVal = 1;
							} else {
								logOpResult.intVal = 0;
							}
						} else {
							if (logOp1.floatVal <= wholeVal(logOp2)){
								logOpResult.intVal = 1;
							} else {
								logOpResult.intVal = 0;
							}
						}
						break;
					case 1:
						if (logOp2.type == 0){
							if (logOp1.intVal <= logOp2.floatVal){
								logOpResult.intVal = 1;
							} else {
								logOpResult.intVal = 0;
							}
						} else {
							if (logOp1.intVal <= wholeVal(logOp2)){
								logOpResult.intVal = 1;
							} else {
								logOpResult.intVal = 0;
							}						
						}
						break;
					case 2:
						if (logOp2.type == 0){
							if (logOp1.intVal <= logOp2.floatVal){
								logOpResult.intVal = 1;
							} else {
								logOpResult.intVal = 0;
							}
						} else {
							if (logOp1.intVal <= wholeVal(logOp2)){
								logOpResult.intVal = 1;
							} else {
								logOpResult.intVal = 0;
							}						
						}
						break;
					default:
						cb.errorCondition("ERR_CB_BAD_OPERAND");
						return;
				}
			}
			cb.stack.push(logOpResult);
		}
	}
	
	protected class GtOp implements OpCodeDispatcher{
		/**
		 * Pushes 1 when left > right, else 0.
		 */
		public void dispatch() {
			ControlBlockVariable logOpResult = 
				new ControlBlockVariable();
			logOpResult.type = 2;
			
			logOp2 = cb.stack.pop();
			logOp1 = cb.stack.pop();
			
			if (logOp2.type == logOp1.type){
				switch (logOp1.type){
					case 0:
						if (logOp1.floatVal > logOp2.floatVal){
							logOpResult.intVal = 1;
						} else {
							logOpResult.intVal = 0;
						}
						break;
					case 1:
						if (logOp1.intVal > logOp2.intVal){
							logOpResult.intVal = 1;
						} else {
							logOpResult.intVal = 0;
						}
						break;
					case 2:
						if (logOp1.intVal > logOp2.intVal){
							logOpResult.intVal = 1;
						} else {
							logOpResult.intVal = 0;
						}
						break;
					case 3: case 4:
						if (logOp1.longVal > logOp2.longVal){
							logOpResult.intVal = 1;
						} else {
							logOpResult.intVal = 0;
						}
						break;
					default:
						cb.errorCondition("ERR_CB_BAD_OPERAND");
						return;
				}
			} else {
				switch (logOp1.type){
					case 0:
						if (logOp2.type == 1){
							if (logOp1.floatVal > logOp2.intVal){
								logOpResult.intVal = 1;
							} else {
								logOpResult.intVal = 0;
							}
						} else {
							// Example: left type 0 with floatVal 2.5 against right type 3 with
							// longVal 2. wholeVal gives 2, the long is promoted to floating point,
							// and 2.5 > 2 pushes 1.
							if (logOp1.floatVal > wholeVal(logOp2)){
								logOpResult.intVal = 1;
							} else {
								logOpResult.intVal = 0;
							}
						}
						break;
					case 1:
						if (logOp2.type == 0){
							if (logOp1.intVal > logOp2.floatVal){
								logOpResult.intVal = 1;
							} else {
								logOpResult.intVal = 0;
							}
						} else {
							if (logOp1.intVal > wholeVal(logOp2)){
								logOpResult.intVal = 1;
							} else {
								logOpResult.intVal = 0;
							}						
						}
						break;
					case 2:
						if (logOp2.type == 0){
							if (logOp1.intVal > logOp2.floatVal){
								logOpResult.intVal = 1;
							} else {
								logOpResult.intVal = 0;
							}
						} else {
							if (logOp1.intVal > wholeVal(logOp2)){
								logOpResult.intVal = 1;
							} else {
								logOpResult.intVal = 0;
							}						
						}
						break;
					default:
						cb.errorCondition("ERR_CB_BAD_OPERAND");
						return;
				}
			}
			cb.stack.push(logOpResult);
		}
	}

	protected class AndOp implements OpCodeDispatcher{
		/**
		 * Reads only intVal whatever the operand types, and rejects no type. A value counts as
		 * true only when intVal is strictly positive, so 1 AND 3 pushes 1, while 1 AND -1 pushes
		 * 0.
		 */
		public void dispatch(){
			ControlBlockVariable logOpResult = new ControlBlockVariable();
			logOpResult.type = 2;
			
			// Both operands are popped before the test, so the && short-circuit skips no stack
			// work.
			logOp2 = cb.stack.pop();
			logOp1 = cb.stack.pop();
			
			if (logOp1.intVal > 0 && logOp2.intVal > 0){
				logOpResult.intVal = 1;
			} else {
				logOpResult.intVal = 0;
			}
			
			cb.stack.push(logOpResult);
		}
	}
	
	protected class OrOp implements OpCodeDispatcher{
		/**
		 * Uses the same truth rule as AndOp: pushes 1 if either intVal is above zero, so -1 OR 0
		 * pushes 0 and 0 OR 2 pushes 1.
		 */
		public void dispatch(){
			ControlBlockVariable logOpResult = new ControlBlockVariable();
			logOpResult.type = 2;
			
			logOp2 = cb.stack.pop();
			logOp1 = cb.stack.pop();
			
			if (logOp1.intVal > 0 || logOp2.intVal > 0){
				logOpResult.intVal = 1;
			} else {
				logOpResult.intVal = 0;
			}
			
			cb.stack.push(logOpResult);
		}
	}
	
	protected class NotOp implements OpCodeDispatcher{
		/**
		 * Unary form: only one operand is popped, and logOp1 keeps the value from an earlier
		 * dispatch.
		 */
		public void dispatch(){
			ControlBlockVariable logOpResult = new ControlBlockVariable();
			logOpResult.type = 2;
			
			logOp2 = cb.stack.pop();
		
			// Here any nonzero value counts as true, negatives included, so NOT of intVal -1
			// pushes 0, unlike AndOp's rule. A float 0.0 or -0.0 pushes 1, and NaN pushes 0.
			switch (logOp2.type){
				case 0:
					if (logOp2.floatVal == 0){
						logOpResult.intVal = 1;
					} else {
						logOpResult.intVal = 0;
					}
					break;
				case 1: case 2:
					if (logOp2.intVal == 0){
						logOpResult.intVal = 1;
					} else {
						logOpResult.intVal = 0;
					}
					break;
				// Types 3 and 4 are rejected here even though the comparisons accept them. The
				// popped operand is not put back, so the stack is one entry shorter after the
				// error.
				default:
					cb.errorCondition("ERR_CB_BAD_OPERAND");
					return;
			}
			
			// A successful NOT leaves stack depth unchanged (one pop, one push), while each binary
			// dispatcher reduces it by one.
			cb.stack.push(logOpResult);
		}
	}
	
}
