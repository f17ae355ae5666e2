/*
 * Implements the control-block interpreter's built-in operations: math helpers, a delay, report
 * building, reading and writing object status, and clock and calendar queries. The constructor
 * registers one dispatcher per opcode in cb.opCodeMap. Each dispatcher pops its operands from
 * cb.stack and pushes a ControlBlockVariable tagged by a type code: 0 float, 1 int, 2 bool, 3
 * time, 4 date. A report is built across several opcodes, with RBEG resetting the shared payload,
 * TEXTARG and NUMARG appending to it, and REND storing or sending it. Operations aimed at another
 * object send packets through Session, and their response handlers set cb.ioErrorFlag, which ERR
 * reads and clears.
 */
package edu.norrovo.bsm.jEMS.cbk;

import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.ResponseHandler;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsObject;

import java.util.Calendar;

//		This class is for the operations which require special access and do part of their work in
//			the BuiltInOps section of the control block.
public class BuiltInOps
{
	/**
	 * Shared interpreter state: the operand stack, the code segment, the payload and status
	 * fields, and the opcode table this class fills.
	 */
	private ControlBlock cb;
	/**
	 * Set by RBegOp from the top of the stack when a report begins.
	 */
	private ControlBlockVariable reportSeverity;
	/**
	 * Target object of the report in progress. RBegOp sets it and REndOp reads it, so an REND with
	 * no earlier RBEG has no target to send to.
	 */
	private ControlBlockVariable reportObjID;	

	public BuiltInOps( ControlBlock cb )
	{
		this.cb = cb; // Get reference to passed control block values.
		
		// Each put keys a dispatcher by its opcode as a Short. Map.put replaces any dispatcher
		// already held under the same key, so these entries win over earlier registrations of the
		// same numbers.
		cb.opCodeMap.put(new Short( (short) 80 ), new ErrOp());
		cb.opCodeMap.put(new Short( (short) 81 ), new AbsOp());
		cb.opCodeMap.put(new Short( (short) 82 ), new MaxOp());
		cb.opCodeMap.put(new Short( (short) 83 ), new MinOp());
		cb.opCodeMap.put(new Short( (short) 84 ), new LnOp());
		cb.opCodeMap.put(new Short( (short) 85 ), new DelOp());
		cb.opCodeMap.put(new Short( (short) 86 ), new RndOp());
		
		cb.opCodeMap.put(new Short( (short) 87 ), new RBegOp());
		cb.opCodeMap.put(new Short( (short) 88 ), new TextArgOp());
		cb.opCodeMap.put(new Short( (short) 89 ), new NumArgOp());
		cb.opCodeMap.put(new Short( (short) 90 ), new REndOp());
		cb.opCodeMap.put(new Short( (short) 91 ), new GetStatusOp());
		cb.opCodeMap.put(new Short( (short) 92 ), new SetStatusOp());
		cb.opCodeMap.put(new Short( (short) 100 ), new DateOp());
		cb.opCodeMap.put(new Short( (short) 101 ), new YearOp());
		cb.opCodeMap.put(new Short( (short) 102 ), new MonthOp());
		cb.opCodeMap.put(new Short( (short) 103 ), new DayOp());
		cb.opCodeMap.put(new Short( (short) 104 ), new TimeOp());
		cb.opCodeMap.put(new Short( (short) 105 ), new HourOp());
		cb.opCodeMap.put(new Short( (short) 106 ), new MinuteOp());
		cb.opCodeMap.put(new Short( (short) 108 ), new SundayOp());
		cb.opCodeMap.put(new Short( (short) 109 ), new MondayOp());
		cb.opCodeMap.put(new Short( (short) 110 ), new TuesdayOp());
		cb.opCodeMap.put(new Short( (short) 111 ), new WednesdayOp());
		cb.opCodeMap.put(new Short( (short) 112 ), new ThursdayOp());
		cb.opCodeMap.put(new Short( (short) 113 ), new FridayOp());
		cb.opCodeMap.put(new Short( (short) 114 ), new SaturdayOp());
		cb.opCodeMap.put(new Short( (short) 115 ), new RangeOp());
	}
	
	/**
	 * Read-and-reset: pushes the current I/O error code as an int and then clears it. A second ERR
	 * therefore yields 0 unless a response handler has set a new error in between.
	 */
	protected class ErrOp implements OpCodeDispatcher
	{
		public void dispatch()
		{
			ControlBlockVariable err = new ControlBlockVariable();
			err.type = 1; // int
			err.intVal = cb.ioErrorFlag;
			cb.stack.push(err);
			cb.ioErrorFlag = 0;
		}
	}
	
	/**
	 * Changes the popped variable in place and pushes that same object back. On a type other than
	 * float or int, the operand stays consumed and nothing is pushed.
	 */
	protected class AbsOp implements OpCodeDispatcher
	{
		public void dispatch()
		{
			ControlBlockVariable abs = cb.stack.pop();

			// switch over types
			switch ( abs.type )
			{
				case 0:
					abs.floatVal = Math.abs( abs.floatVal );
					break;
				case 1:
					abs.intVal = Math.abs( abs.intVal );
					break;
				default:
					cb.errorCondition("ERR_CB_BAD_OPERAND");
					return;
			}
			
			// push result back on stack
			cb.stack.push( abs );
			return;
		}
	}
	
	protected class MaxOp implements OpCodeDispatcher
	{
		public void dispatch()
		{
			// op1 is the top of the stack and op2 the one under it. When the two are equal, op2's
			// value is taken, which gives the same number.
			ControlBlockVariable op1 = cb.stack.pop();
			ControlBlockVariable op2 = cb.stack.pop();
			ControlBlockVariable result = new ControlBlockVariable();

			// switch over types
			if( op1.type == op2.type )
			{
				switch ( op1.type )
				{
					case 0:
						if(op1.floatVal > op2.floatVal)
							result.floatVal = op1.floatVal;
						else
							result.floatVal = op2.floatVal;
						result.type = 0;
						break;
					case 1:
						if(op1.intVal > op2.intVal)
							result.intVal = op1.intVal;
						else
							result.intVal = op2.intVal;
						result.type = 1;
						break;
					default:
						cb.errorCondition("ERR_CB_BAD_OPERAND");
						return;
				}
			}
			else // take advantage of static ordering of floats & ints in switch statements
			{
				// Mixed operands always give a float. For example, op1 int 3 and op2 float 2.5
				// compare as 3 > 2.5, so the result is float 3.0. Any type other than 0 or 1 in
				// op1 goes to the error branch, and both popped operands are lost.
				result.type = 0;
				switch ( op1.type )
				{
					case 0:
						if(op1.floatVal > op2.intVal)
							result.floatVal = op1.floatVal;
						else
							result.floatVal = op2.intVal;
						break;
					case 1:
						if(op1.intVal > op2.floatVal)
							result.floatVal = op1.intVal;
						else
							result.floatVal = op2.floatVal;
						break;
					default:
						cb.errorCondition("ERR_CB_BAD_OPERAND");
						return;
				}
			}
						
			// push result back on stack
			cb.stack.push( result );
			return;
		}
	}
	
	protected class MinOp implements OpCodeDispatcher
	{
		public void dispatch()
		{
			// Mirrors MaxOp with the comparison reversed. Equal types keep their type, and mixed
			// int/float gives a float; for example, int 3 and float 2.5 give float 2.5.
			ControlBlockVariable op1 = cb.stack.pop();
			ControlBlockVariable op2 = cb.stack.pop();
			ControlBlockVariable result = new ControlBlockVariable();

			// switch over types
			if( op1.type == op2.type )
			{
				switch ( op1.type )
				{
					case 0:
						if(op1.floatVal < op2.floatVal)
							result.floatVal = op1.floatVal;
						else
							result.floatVal = op2.floatVal;
						result.type = 0;
						break;
					case 1:
						if(op1.intVal < op2.intVal)
							result.intVal = op1.intVal;
						else
							result.intVal = op2.intVal;
						result.type = 1;
						break;
					default:
						cb.errorCondition("ERR_CB_BAD_OPERAND");
						return;
				}
			}
			else // take advantage of static ordering of floats & ints in switch statements
			{
				result.type = 0;
				switch ( op1.type )
				{
					case 0:
						if(op1.floatVal < op2.intVal)
							result.floatVal = op1.floatVal;
						else
							result.floatVal = op2.intVal;
						break;
					case 1:
						if(op1.intVal < op2.floatVal)
							result.floatVal = op1.intVal;
						else
							result.floatVal = op2.floatVal;
						break;
					default:
						cb.errorCondition("ERR_CB_BAD_OPERAND");
						return;
				}
			}
						
			// push result back on stack
			cb.stack.push( result );
			return;
		}
	}
	
	protected class LnOp implements OpCodeDispatcher
	{
		public void dispatch()
		{
			ControlBlockVariable abs = cb.stack.pop();

			// switch over types
			switch ( abs.type )
			{
				case 0:
					// Zero passes this check, and Math.log(0) gives negative infinity, which is
					// stored as the result.
					if(abs.floatVal < 0)
						cb.errorCondition("ERR_CB_NEGATIVE_LOG");
					else
						abs.floatVal = (float)Math.log(abs.floatVal);
					break;
				case 1:
					if(abs.intVal < 0)
						cb.errorCondition("ERR_CB_NEGATIVE_LOG");
					else
						abs.floatVal = (float)Math.log(abs.intVal);
					break;
				default:
					cb.errorCondition("ERR_CB_BAD_OPERAND");
					return;
			}
			// Both the int and float paths leave a float. An int input such as 1 becomes float
			// 0.0.
			abs.type = 0; // float
			
			// push result back on stack
			cb.stack.push( abs );
			return;
		}
	}
	
	protected class DelOp implements OpCodeDispatcher
	{
		public void dispatch()
		{
			// The duration is in seconds, and float and int are both accepted.
			ControlBlockVariable value = cb.stack.pop();	
			float duration;
			switch ( value.type )
			{
				case 0:
					duration = value.floatVal;
					break;
				case 1:
					duration = value.intVal;
					break;
				default:
					cb.errorCondition( "ERR_CB_BAD_OPERAND" );
					return;
			}
			
			cb.displayMessage( "Delaying execution for " + duration + " seconds." );
			// Converts seconds to milliseconds, so 1.5 gives 1500 ms, and then spins on the clock
			// until that instant. The calling thread runs the loop for the whole delay. A zero or
			// negative duration ends the loop at once.
			long futureTime = System.currentTimeMillis() + (long)(duration*1000);
			while ( System.currentTimeMillis() < futureTime ); // Burn some CPU cycles
		}
	}
	
	protected class RndOp implements OpCodeDispatcher
	{
		public void dispatch()
		{
			ControlBlockVariable rnd = cb.stack.pop();

			// switch over types
			switch ( rnd.type )
			{
				case 0:
					// Adding 0.5 and casting to int rounds values. The cast truncates toward zero,
					// so 2.5 gives 3, while -1.7 gives (int)(-1.2) = -1. The result keeps type 0
					// and holds the whole number as a float. Ints pass through unchanged.
					rnd.intVal = (int) (rnd.floatVal + 0.5);
					rnd.floatVal = (float)rnd.intVal;
					break;
				case 1:
					break;
				default:
					cb.errorCondition("ERR_CB_BAD_OPERAND");
					return;
			}
			// push result back on stack
			cb.stack.push( rnd );
			return;
		}
	}
	
	protected class RBegOp implements OpCodeDispatcher
	{
		public void dispatch()
		{
			// The severity is on top, so the program pushes the object ID first and the severity
			// after it. Clearing payloadString here starts each report empty.
			reportSeverity = cb.stack.pop();
			reportObjID = cb.stack.popObjID();
			cb.payloadString = "";
		}
	}
	
	protected class TextArgOp implements OpCodeDispatcher
	{
		public void dispatch()
		{
			// Unlike NumArgOp, the text comes inline from the code segment, not from the stack.
			cb.payloadString = cb.payloadString + cb.codeSegment.getSTRING();
		}
	}
	
	protected class NumArgOp implements OpCodeDispatcher
	{
		public void dispatch()
		{
			ControlBlockVariable var = cb.stack.pop();	
			String temp = "";
			// switch over types
			switch ( var.type )
			{
				case 0:
					temp = new Float(var.floatVal).toString();
					break;
				case 1:
					temp = new Integer(var.intVal).toString();
					break;
				// Bools are stored as 0 or 1 in intVal, so they print as "0" or "1".
				case 2:
					temp = new Integer(var.intVal).toString();
					break;
				case 3:
					// Unpacks the time layout built by TimeOp. Hours, minutes and seconds are
					// printed without padding, so 14:05:09, packed as (14<<16)|(5<<8)|9, prints as
					// "14:5:9".
					temp = new Integer((int)(var.longVal >> 16)).toString() + ":";
					temp = temp + new Integer((int)(var.longVal >> 8 & 0xFF)).toString() + ":";
					temp = temp + new Integer((int)(var.longVal & 0xFF)).toString() ;
					break;
				case 4:
					// Unpacks the DateOp layout as year/month/day. The month field holds
					// Calendar.MONTH, which counts from 0, so January prints as 0.
					temp = new Integer((int)var.longVal >> 16).toString() + "/";
					temp = temp + new Integer((int)(var.longVal >> 8) & 0xFF).toString() + "/";
					temp = temp + new Integer((int)(var.longVal & 0xFF)).toString() ;
					break;
				default:
					cb.errorCondition("ERR_CB_BAD_type");
					return;
			}
			
			// An unsupported type returns before this line, and the payload is left as it was.
			cb.payloadString = cb.payloadString + temp;
			
		}
	}
	
	protected class REndOp implements OpCodeDispatcher
	{
		public void dispatch()
		{
			// A report addressed to this control block's own object is stored locally in
			// cb.report, and nothing is sent.
			if( reportObjID.idVal.equals(cb.getEmcsObjectID()) )
			{
				cb.report = cb.payloadString;
			}
			else
			{
				EmcsObject recipient;
				recipient = new EmcsObject(reportObjID.idVal);

				// Packs the current date and time in the same year/month/day and
				// hour/minute/second layouts as DateOp and TimeOp. The packed fields do not
				// overlap, so adding them gives the same value as OR-ing them.
				Calendar cal = Calendar.getInstance();
				
				long date = cal.get(Calendar.YEAR) << 16;
				date += cal.get(Calendar.MONTH) << 8;
				date += cal.get(Calendar.DAY_OF_MONTH) & 0xff;
				
				long time = cal.get(Calendar.HOUR_OF_DAY) << 16;
				time += cal.get(Calendar.MINUTE) << 8;
				time += cal.get(Calendar.SECOND) & 0xff;
				
				// Sends three attributes as decimal strings: 34 holds the packed date, 35 the
				// packed time, and 16 the payload text.
				recipient.addSimpleAtt( (short) 34, (short) 3, new Long(date).toString() );
				recipient.addSimpleAtt( (short) 35, (short) 4, new Long(time).toString() );
				recipient.addSimpleAtt( (short) 16, (short) 0, cb.payloadString );
				
				cb.displayMessage( "Sending object write report request to: " + reportObjID.getValue() );
				
				try
				{
					final EmcsObject obj = recipient.clone();
					Session.instance().sendPacket( obj.createPacket(Protocol.OBJ_WRITE), new ResponseHandler()
					{
						public void handleResponse( Packet packet )
						{
							// Only an ERR_WRITE reply is acted on, and any other reply is ignored.
							// After the error is reported, attribute 64 of the parsed reply
							// supplies the numeric error code.
							if( packet.cmd == Protocol.ERR_WRITE )
							{
								// Handle error on response packet
								cb.errorCondition("Error on report read response");
								try
								{
									obj.parsePacket(packet);
								}
								catch( EmcsObject.EmcsObjectException e )
								{
									cb.errorCondition("Error in parsing response packet on object write report.");
								}
								String errorString = obj.getSimpleAttribute((short) 64);
								// Setting the flag here lets a later ERR opcode see the failure,
								// but only after this handler has run.
								cb.ioErrorFlag = Integer.parseInt(errorString);
							}
						} 			
					});
				}
				catch( EmcsObject.EmcsObjectException e )
				{
					cb.errorCondition("Error in creating packet for object write report.");
				}
			}
		}
	}
	
	protected class GetStatusOp implements OpCodeDispatcher
	{
		public void dispatch()
		{
			final ControlBlockVariable status = new ControlBlockVariable();
			status.type = 1 ; // int
			
			// Pops the target object ID, so the caller pushes it before this opcode runs.
			ControlBlockVariable recipientID = cb.stack.popObjID();
			
			// For its own object, the status is pushed right away from cb.status.
			if( recipientID.idVal.equals(cb.getEmcsObjectID()) )
			{
				status.intVal = cb.status;
				cb.stack.push(status);
			}
			else
			{
				cb.displayMessage( "Sending object read status request to: " + recipientID.idVal.toString() );
				try
				{
					final EmcsObject obj = new EmcsObject( recipientID.idVal );
					// Requests attribute 18, the status, from the remote object.
					obj.addSimpleAtt( (short) 18 );
					Session.instance().sendPacket( obj.createPacket(Protocol.OBJ_READ), new ResponseHandler()
					{
						public void handleResponse( Packet packet )
						{
							int errorCode = 0;
							ControlBlockVariable status = new ControlBlockVariable();
							status.type = 1; // int
							// The default status Integer.MAX_VALUE is pushed when the reply is an
							// error or cannot be parsed. This lets the program tell a failed read
							// from a real status.
							status.intVal = Integer.MAX_VALUE;
							if( packet.cmd == Protocol.ERR_WRITE )
							{
								// Handle error on reply packet
								cb.errorCondition("Error on status read response.");
								try
								{
									obj.parsePacket(packet);
								}
								catch( EmcsObject.EmcsObjectException e )
								{
									cb.errorCondition("Error in parsing response packet on status read.");
								}
								String errorString = obj.getSimpleAttribute( (short) 64 );
								cb.ioErrorFlag = Integer.parseInt(errorString);
							}
									
							else
							{
								try
								{
									// The attribute is read only after a successful parse; the
									// default status is pushed otherwise.
									obj.parsePacket(packet);
									status.intVal = Integer.parseInt(obj.getSimpleAttribute((short) 18));
								}
								catch( EmcsObject.EmcsObjectException e )
								{
									cb.errorCondition("Error in parsing response packet on status read.");
								}
							}
							
							// In the remote case the value is pushed inside the handler, so it
							// reaches the stack only when the reply is handled, not when dispatch
							// returns.
							cb.stack.push(status);
						} 			
					});
				}
				catch( EmcsObject.EmcsObjectException e )
				{
					cb.errorCondition("Error in creating packet for object read status.");
				}
			}
		}
	}
	
	protected class SetStatusOp implements OpCodeDispatcher
	{
		public void dispatch()
		{
			// The status value is on top, with the object ID under it, so the program pushes the
			// ID first.
			ControlBlockVariable status = cb.stack.pop();
			ControlBlockVariable recipientID = cb.stack.popObjID();
			
			if( recipientID.idVal.equals(cb.getEmcsObjectID()) )
			{
				// Only intVal is copied, whatever the popped value's type tag.
				cb.status = status.intVal;
			}
			else
			{
				cb.displayMessage( "Sending object write status request to: " + recipientID.idVal.toString() );
				try
				{
					final EmcsObject obj = new EmcsObject( recipientID.idVal );
					// Writes the status as attribute 18, with type code 36 and a decimal string
					// value.
					obj.addSimpleAtt( (short) 18, (short) 36, new Integer(status.intVal).toString() );
					Session.instance().sendPacket( obj.createPacket(Protocol.OBJ_WRITE), new ResponseHandler()
					{
						public void handleResponse( Packet packet )
						{
							if( packet.cmd == Protocol.ERR_WRITE )
							{
								// Handle error on response packet
								cb.errorCondition("Error on status write response.");
								try
								{
									obj.parsePacket(packet);
								}
								catch( EmcsObject.EmcsObjectException e )
								{
									cb.errorCondition("Error in parsing response packet on status write.");
								}
								String errorString = obj.getSimpleAttribute( (short) 64 );
								// Records the remote error code so that ERR can report the failed
								// write.
								cb.ioErrorFlag = Integer.parseInt(errorString);
							}
						} 			
					});
				}
				catch( EmcsObject.EmcsObjectException e )
				{
					cb.errorCondition("Error in creating packet for object write status.");
				}
			}
		}
	}
	
	//		0x0064	Date  The year is in the upper bits, the next eight bits are the months since Jan, the lower eight bits are the day of the month 
	protected class DateOp implements OpCodeDispatcher
	{
		public void dispatch()
		{
			ControlBlockVariable date = new ControlBlockVariable();
			date.type = 4; // date
			// Packs the date as year << 16 | month << 8 | day. Month counts from 0 as
			// Calendar.MONTH does, and the day is masked to 8 bits.
			date.longVal = Calendar.getInstance().get(Calendar.YEAR) << 16;
			date.longVal |= Calendar.getInstance().get(Calendar.MONTH) << 8;
			date.longVal |= (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) & 0xFF);
			cb.stack.push( date );
		}
	}
	
	protected class YearOp implements OpCodeDispatcher
	{
		public void dispatch()
		{
			ControlBlockVariable year = new ControlBlockVariable();
			year.type = 1; // int
			year.intVal = Calendar.getInstance().get( Calendar.YEAR) ;
			cb.stack.push( year );
		}
	}
	
	protected class MonthOp implements OpCodeDispatcher
	{
		public void dispatch()
		{
			ControlBlockVariable month = new ControlBlockVariable();
			month.type = 1; // int
			// Calendar.MONTH counts from 0, so January is pushed as 0.
			month.intVal = Calendar.getInstance().get( Calendar.MONTH) ;
			cb.stack.push( month );
		}
	}
	
	protected class DayOp implements OpCodeDispatcher
	{
		public void dispatch()
		{
			ControlBlockVariable day = new ControlBlockVariable();
			day.type = 1; // int
			day.intVal = Calendar.getInstance().get( Calendar.DAY_OF_MONTH) ;
			cb.stack.push( day );
		}
	}
	
	
	//		0x0068	Time  The upper bits are the hour in military time, the next eight bits are the minutes, the lower eight bits are the seconds 
	protected class TimeOp implements OpCodeDispatcher
	{
		public void dispatch()
		{
			ControlBlockVariable time = new ControlBlockVariable();
			time.type = 3; // time
			// Packs the time as hour << 16 | minute << 8 | second on a 24-hour clock. For example,
			// 08:30:15 gives 524288 + 7680 + 15 = 531983.
			time.longVal = (long)Calendar.getInstance().get(Calendar.HOUR_OF_DAY)  << 16;
			time.longVal |= Calendar.getInstance().get(Calendar.MINUTE) << 8;
			time.longVal |= Calendar.getInstance().get(Calendar.SECOND) & 0xFF;
			cb.stack.push( time );
		}
	}
	
	protected class HourOp implements OpCodeDispatcher
	{
		public void dispatch()
		{
			ControlBlockVariable hour = new ControlBlockVariable();
			hour.type = 1; // int
			// HOUR_OF_DAY is on a 24-hour clock, from 0 to 23.
			hour.intVal = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) ;
			cb.stack.push( hour );
		}
	}
	
	protected class MinuteOp implements OpCodeDispatcher
	{
		public void dispatch()
		{
			ControlBlockVariable minute = new ControlBlockVariable();
			minute.type = 1; // int
			minute.intVal = Calendar.getInstance().get(Calendar.MINUTE) ;
			cb.stack.push( minute );
		}
	}
	
	protected class SecondOp implements OpCodeDispatcher
	{
		public void dispatch()
		{
			ControlBlockVariable second = new ControlBlockVariable();
			second.type = 1; // int
			// Pushes the current second, from 0 to 59, as an int.
			second.intVal = Calendar.getInstance().get(Calendar.SECOND) ;
			cb.stack.push( second );
		}
	}
	
	//		0x006c	Sunday (Boolean)  This value is true from midnight Saturday to midnight Sunday 
	protected class SundayOp implements OpCodeDispatcher
	{
		public void dispatch()
		{
			ControlBlockVariable result = new ControlBlockVariable();
			result.type = 2; // bool
			// The weekday comes from the default Calendar, using the default time zone. True and
			// false are stored as 1 and 0 in a bool-typed intVal.
			int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
			if ( day == Calendar.SUNDAY )
			{				
				result.intVal = 1;
			}
			else
			{
				result.intVal = 0;
			}
			cb.stack.push( result );
		}
	}
	
	
	//		0x006d	Monday (Boolean)  This value is true from midnight Sunday to midnight Monday 
	protected class MondayOp implements OpCodeDispatcher
	{
		public void dispatch()
		{
			ControlBlockVariable result = new ControlBlockVariable();
			result.type = 2; // bool
			int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
			if ( day == Calendar.MONDAY )
			{				
				result.intVal = 1;
			}
			else
			{
				result.intVal = 0;
			}
			cb.stack.push( result );
		}
	}
	
	//		0x006e	Tuesday (Boolean)  This value is true from midnight Monday to midnight Tuesday 
	protected class TuesdayOp implements OpCodeDispatcher
	{
		public void dispatch()
		{
			ControlBlockVariable result = new ControlBlockVariable();
			result.type = 2; // bool
			int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
			if ( day == Calendar.TUESDAY )
			{				
				result.intVal = 1;
			}
			else
			{
				result.intVal = 0;
			}
			cb.stack.push( result );
		}
	}
	
	//		0x006f	Wednesday (Boolean)  This value is true from midnight Tuesday to midnight Wednesday 
	protected class WednesdayOp implements OpCodeDispatcher
	{
		public void dispatch()
		{
			ControlBlockVariable result = new ControlBlockVariable();
			result.type = 2; // bool
			int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
			if ( day == Calendar.WEDNESDAY )
			{				
				result.intVal = 1;
			}
			else
			{
				result.intVal = 0;
			}
			cb.stack.push( result );	
		}
	}
	
	//		0x0070	Thursday (Boolean)  This value is true from midnight Wednesday to midnight Thursday 	
	protected class ThursdayOp implements OpCodeDispatcher
	{
		public void dispatch()
		{
			ControlBlockVariable result = new ControlBlockVariable();
			result.type = 2; // bool
			int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
			if ( day == Calendar.THURSDAY )
			{				
				result.intVal = 1;
			}
			else
			{
				result.intVal = 0;
			}
			cb.stack.push( result );
		}
	}
	
	//		0x0071	Friday (Boolean)  This value is true from midnight Thursday to midnight Friday 
	protected class FridayOp implements OpCodeDispatcher
	{
		public void dispatch()
		{
			ControlBlockVariable result = new ControlBlockVariable();
			result.type = 2; // bool
			int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
			if ( day == Calendar.FRIDAY )
			{				
				result.intVal = 1;
			}
			else
			{
				result.intVal = 0;
			}
			cb.stack.push( result );
		}
	}
	
	//		0x0072	Saturday (Boolean)  This value is true from midnight Friday to midnight Saturday 
	protected class SaturdayOp implements OpCodeDispatcher
	{
		public void dispatch()
		{
			ControlBlockVariable result = new ControlBlockVariable();
			result.type = 2; // bool
			int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
			// Same pattern as the other weekday ops, pushing bool 1 only when the day is Saturday.
			if ( day == Calendar.SATURDAY )
			{				
				result.intVal = 1;
			}
			else
			{
				result.intVal = 0;
			}
			cb.stack.push( result );
		}
	}
	
	//		0x0073	Range (Boolean)  True if the current time or date (by the type of the start value) lies between the two values on the stack 
	protected class RangeOp implements OpCodeDispatcher
	{
		public void dispatch()
		{
			// end is on top, so the program pushes start first and end second. Only start's type
			// selects whether the time or the date is compared.
			ControlBlockVariable end = cb.stack.pop();
			ControlBlockVariable start = cb.stack.pop();
			
			ControlBlockVariable result = new ControlBlockVariable();
			result.type = 1; // int
			
			long now = 0;
			
			switch ( start.type )
			{
				case 3: // time
					now = (long)Calendar.getInstance().get(Calendar.HOUR_OF_DAY)  << 16;
					now |= Calendar.getInstance().get(Calendar.MINUTE) << 8;
					now |= Calendar.getInstance().get(Calendar.SECOND) & 0xFF;
					break;
				case 4: // date
					now = Calendar.getInstance().get(Calendar.YEAR) << 16;
					now |= Calendar.getInstance().get(Calendar.MONTH) << 8;
					now |= (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) & 0xFF);
					break;
				default:
					cb.errorCondition("ERR_CB_BAD_type");
					return;
			}

			// Compares packed values inclusive at both ends. For example, start 08:00:00 = 524288,
			// end 17:00:00 = 1114112, and now 12:30:00 = 794112 give 1. A start later than the
			// end, such as a span across midnight, never matches and always gives 0.
			if ( start.longVal <= now && now <= end.longVal )
			{				
				result.intVal = 1;
			}
			else
			{
				result.intVal = 0;
			}
			
			// The result is pushed as an int 1 or 0.
			cb.stack.push(result);
		}
	}
}
