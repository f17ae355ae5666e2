/*
 * Defines the instruction codes as short constants, grouped into families. Each family starts at a
 * base value and counts up by one, and the base constant equals the first opcode of its family.
 * The bases sit at decimal 10, 30, 50, 70, 80, 100, 130, 140, 160, 170, 180, 200 and 220. Every
 * family ends before the next base, so no two opcodes share a value. The private constructor
 * leaves the class as a holder of constants only.
 */
package edu.norrovo.bsm.jEMS.cbk;

// Instruction set
public class OpCodes {		
	private OpCodes() {
		// prevent instantiation of this class
	}	
	
	// Program Control
	public final static short NOOP	= 0x0;
	
	// Math
	public final static short MATH		= 0xa;
	/**
	 * ADD shares its value 10 with MATH, so a switch cannot list both as case labels; the family
	 * runs from ADD 10 to EDATE 21.
	 */
	public final static short ADD		= MATH;
	/**
	 * MATH+1 is an int constant expression, and Java narrows it to short without a cast because
	 * the value, 11, fits.
	 */
	public final static short SUB		= MATH+1;
	public final static short MUL		= MATH+2;
	public final static short DIV		= MATH+3;
	public final static short MOD		= MATH+4;	
	public final static short NEG		= MATH+5;
	public final static short POS		= MATH+6;
	public final static short EXP		= MATH+7;	
	public final static short INC		= MATH+8;
	public final static short DEC		= MATH+9;	
	public final static short ETIME		= MATH+10;
	public final static short EDATE		= MATH+11;

	// Logic
	public final static short LOGICAL	= 0x1e;	
	/**
	 * The comparison and boolean codes run from EQ 30 to NOT 38.
	 */
	public final static short EQ		= LOGICAL;
	public final static short NEQ		= LOGICAL+1;
	public final static short LT		= LOGICAL+2;
	public final static short GT_EQ		= LOGICAL+3;
	public final static short LT_EQ		= LOGICAL+4;
	public final static short GT		= LOGICAL+5;
	public final static short AND		= LOGICAL+6;
	public final static short OR		= LOGICAL+7;
	public final static short NOT		= LOGICAL+8;	

	// Local Store
	public final static short LS		= 0x32;
	/**
	 * The local store codes run from PC 50 to ESTO 57, and PC shares 50 with LS.
	 */
	public final static short PC		= LS;
	public final static short PVA		= LS+1;
	public final static short PA		= LS+2;
	public final static short PVI		= LS+3;
	public final static short IXA		= LS+4;
	public final static short EPVA		= LS+5;
	public final static short STO		= LS+6;
	public final static short ESTO		= LS+7;
	
	// Flow Control/Stack Manipulation
	public final static short FC		= 0x46;
	/**
	 * The flow codes run from UJP 70 to RET 76, which leaves 77 to 79 unassigned before BI starts
	 * at 80.
	 */
	public final static short UJP		= FC;
	public final static short UJPI		= FC+1;
	public final static short FJP		= FC+2;
	public final static short TJP		= FC+3;
	public final static short ST		= FC+4;
	public final static short STP		= FC+5;
	public final static short RET		= FC+6;

	// Boolean Indicator Functions
	public final static short BI	= 0x50;
	/**
	 * This family runs from ERR 80 to ROUND 86, and the text-range and status codes below continue
	 * the same BI count.
	 */
	public final static short ERR		= BI;
	public final static short ABS		= BI+1;
	public final static short MAX		= BI+2;
	public final static short MIN		= BI+3;
	public final static short LN		= BI+4;
	public final static short DEL		= BI+5;
	public final static short ROUND		= BI+6;
	
	// Range of text () commands
	public final static short R_BEG		= BI+7;
	/**
	 * R_BEG takes 87, so TEXT_ARG is 88, NUM_ARG is 89 and R_END is 90.
	 */
	public final static short TEXT_ARG	= BI+8;
	public final static short NUM_ARG	= BI+9;
	public final static short R_END		= BI+10;

	/**
	 * GET_STATUS is BI+11, which is 91, and SET_STATUS follows at 92.
	 */
	public final static short GET_STATUS	= BI+11;

	public final static short SET_STATUS	= BI+12;

		
	// Boolean Temporal Functions
	public final static short BI_TEMP	= 0x64;
	/**
	 * The temporal codes run from DATE 100 to SEC 107.
	 */
	public final static short DATE		= BI_TEMP;
	public final static short YR		= BI_TEMP+1;
	public final static short MONTH		= BI_TEMP+2;
	public final static short DAY		= BI_TEMP+3;	
	public final static short TIME		= BI_TEMP+4;
	public final static short HOUR		= BI_TEMP+5;
	public final static short MINUTE	= BI_TEMP+6;	
	public final static short SEC		= BI_TEMP+7;
	/**
	 * The weekday codes go Sunday first, from SUN 108 to SAT 114, and RANGE takes the next value,
	 * 115.
	 */
	public final static short SUN		= BI_TEMP+8;
	public final static short MON		= BI_TEMP+9;
	public final static short TUE		= BI_TEMP+10;
	public final static short WED		= BI_TEMP+11;
	public final static short THU		= BI_TEMP+12;
	public final static short FRI		= BI_TEMP+13;
	public final static short SAT		= BI_TEMP+14;

	// Range
	public final static short	RANGE 	=	BI_TEMP+15;

	
	// Analog Input Methods
	public final static short AI      = 0x82;	
	/**
	 * The analog input family holds a single code, 130.
	 */
	public final static short AI_GET_VAL    = AI;

	// Analog Output Methods
	public final static short AO      = 0x8c;
	/**
	 * The analog output codes run from AO_GET_P_VAL 140 to AO_SET_LOCK 147.
	 */
	public final static short AO_GET_P_VAL = AO;
	public final static short AO_GET_EU_VAL = AO+1;
	public final static short AO_GET_P_CMD = AO+2;
	public final static short AO_GET_EU_CMD = AO+3;
	public final static short AO_SET_P_CMD = AO+4;
	public final static short AO_SET_EU_CMD = AO+5;
	public final static short AO_GET_LOCK = AO+6;
	public final static short AO_SET_LOCK = AO+7;

	// Digital Input Methods
	public final static short DI     = 0xa0;	
	/**
	 * The digital input family holds a single code, 160.
	 */
	public final static short DI_GET_VAL   = DI;

	// Digital Output Methods
	public final static short DO     = 0xaa;	
	/**
	 * The digital output codes run from DO_GET_VAL 170 to DO_SET_LOCK 174.
	 */
	public final static short DO_GET_VAL   = DO;	
	public final static short DO_GET_CMD   = DO+1;
	public final static short DO_SET_CMD   = DO+2;	
	public final static short DO_GET_LOCK   = DO+3;
	public final static short DO_SET_LOCK   = DO+4;	

	// Control Block Methods
	public final static short CB  = 0xb4;	
	/**
	 * The control block codes run from CB_GET_STATE 180 to CB_SHUTDOWN 191.
	 */
	public final static short CB_GET_STATE  = CB;	
	public final static short CB_GET_INPUT  = CB+1;
	public final static short CB_SET_INPUT  = CB+2;	
	public final static short CB_GET_OUTPUT = CB+3;	
	public final static short CB_GET_LOCK  = CB+4;
	public final static short CB_SET_LOCK  = CB+5;
	public final static short CB_GET_KEY  = CB+6;	
	public final static short CB_SET_KEY  = CB+7;	
	public final static short CB_ACTIVATE  = CB+8;	
	public final static short CB_RESUME  = CB+9;
	public final static short CB_DEACTIVATE  = CB+10;
	public final static short CB_SHUTDOWN  = CB+11;

	// Control Loop Methods
	public final static short LOOP  = 0xc8;	
	/**
	 * LOOP repeats the twelve CB operations in the same order, so each LOOP code is its CB
	 * counterpart plus 20; for example, CB_ACTIVATE is 188 and LOOP_ACTIVATE is 208.
	 */
	public final static short LOOP_GET_STATE  = LOOP;	
	public final static short LOOP_GET_INPUT  = LOOP+1;
	public final static short LOOP_SET_INPUT  = LOOP+2;	
	public final static short LOOP_GET_OUTPUT = LOOP+3;	
	public final static short LOOP_GET_LOCK  = LOOP+4;
	public final static short LOOP_SET_LOCK  = LOOP+5;
	public final static short LOOP_GET_KEY  = LOOP+6;	
	public final static short LOOP_SET_KEY  = LOOP+7;	
	public final static short LOOP_ACTIVATE  = LOOP+8;	
	public final static short LOOP_RESUME  = LOOP+9;
	public final static short LOOP_DEACTIVATE  = LOOP+10;
	public final static short LOOP_SHUTDOWN  = LOOP+11;
	
	// History Methods
	public final static short HIST      = 0xdc;	
	/**
	 * HIST_SEND is 220, the highest code defined here.
	 */
	public final static short HIST_SEND    = HIST;
}
