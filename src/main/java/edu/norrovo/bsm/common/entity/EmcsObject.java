/*
 * Models one addressed object that turns queued request attributes into an outgoing Packet and
 * decodes a received Packet into response attributes. Callers add attributes with addSimpleAtt,
 * addComplexAtt or addAttribute, then createPacket writes them in insertion order into a packet
 * addressed to a copy of the object ID. parsePacket rewinds a packet, empties respAttVector and
 * refills it, and hasAttribute, getSimpleAttribute and getComplexAttribute read only that response
 * list. Both directions share one framing: a tag marked as a triple carries one typed value, and
 * any other tag opens a group whose children run until the same tag appears again. Equality and
 * hashing use just the three ID parts, while compareTo orders by acronym names and display
 * sequence.
 */
package edu.norrovo.bsm.common.entity;

import edu.norrovo.bsm.common.comm.AttributeTags;
import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.util.Attribute;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

public class EmcsObject implements Serializable, Cloneable, Comparable<EmcsObject> {

	private static final long serialVersionUID = -5343100915749700340L;

	// Object types, as returned by getEmcsObjectType (the Protocol.OBJ_* numbers).
	public static final int OBJECTTYPE_AI = Protocol.OBJ_AI;
	public static final int OBJECTTYPE_AO = Protocol.OBJ_AO;
	public static final int OBJECTTYPE_DI = Protocol.OBJ_DI;
	public static final int OBJECTTYPE_DO = Protocol.OBJ_DO;
	public static final int OBJECTTYPE_PID = Protocol.OBJ_LOOP;
	public static final int OBJECTTYPE_SCHEDULE = Protocol.OBJ_CBK;
	public static final int OBJECTTYPE_HARDWARE = Protocol.OBJ_HW;
	public static final int OBJECTTYPE_HISTORYFILE = Protocol.OBJ_HISTORY;
	public static final int OBJECTTYPE_USER = Protocol.OBJ_USER;
	public static final int OBJECTTYPE_GRAPHIC = Protocol.OBJ_GRAPHIC;
	public static final int OBJECTTYPE_ALARM = Protocol.OBJ_ALARM;

	/**
	 * Destination of every packet built by createPacket and the sole input to equals and hashCode.
	 */
	private EmcsObjectID emcsObjectID;
	private EmcsAcronym emcsAcronym;

	private int emcsObjectType;
	private int euPrimary;
	private int euSecondary;
	private int displayPriority;
	private int displaySequence;
	private String displayFormat;
	private int trendInterval;
	private String biography;
	private int packetSequence; //sequence number in packet
	private int scheduleType = 0;
	private int isVirtual = 0;

	/**
	 * Outgoing attributes, appended by the add methods and encoded in this order by createPacket;
	 * emptied by clear().
	 */
	private Vector<Attribute> reqAttVector;
	/**
	 * Emptied and refilled by each parsePacket call, so the attributes of an earlier response are
	 * lost.
	 */
	private Vector<Attribute> respAttVector;  // attribute response vector

	private boolean errorCondition = false;

	public EmcsObject() {
		this.emcsAcronym = new EmcsAcronym();
		this.emcsObjectID = new EmcsObjectID();
		reqAttVector = new Vector<Attribute>();
		respAttVector = new Vector<Attribute>();

	}

	/**
	 * The ID is cloned so later changes to the caller's instance do not move this object; the
	 * acronym keeps all four names null, so they must be set before compareTo is used.
	 */
	public EmcsObject (final EmcsObjectID objID) {
		this.emcsAcronym = new EmcsAcronym();
		setEmcsObjectID((EmcsObjectID) objID.clone());
		reqAttVector = new Vector<Attribute>();
		respAttVector = new Vector<Attribute>();
	}

	/**
	 * The acronym is cloned and the ID starts as 0.0.0, so equals treats every such object as
	 * equal until an ID is set.
	 */
	public EmcsObject (final EmcsAcronym acronym) {
		this.emcsAcronym = (EmcsAcronym) acronym.clone();
		setEmcsObjectID(new EmcsObjectID());
		reqAttVector = new Vector<Attribute>();
		respAttVector = new Vector<Attribute>();
	}

	/**
	 * Build an EmcsObject from another
	 * @param obj 
	 */
	public EmcsObject(final EmcsObject obj) {
		// Copies only acronym, ID, scheduleType and isVirtual; display settings, engineering
		// units, type and biography fall back to defaults, and both attribute lists start empty.
		this.emcsAcronym = (EmcsAcronym) obj.emcsAcronym.clone();
		setEmcsObjectID((EmcsObjectID) obj.getEmcsObjectID().clone());
		this.scheduleType = obj.scheduleType;
		this.isVirtual = obj.isVirtual;
		this.reqAttVector = new Vector<Attribute> ();
		this.respAttVector = new Vector<Attribute> ();
	}

	/**
	 * Each add method appends to the request list and returns this, so calls can be chained before
	 * createPacket.
	 */
	public EmcsObject addSimpleAtt(final short aTag) {
		this.reqAttVector.add(new Attribute(aTag));
		return this;
	}

	public EmcsObject addSimpleAtt(final short aTag, final short dTag) {
		this.reqAttVector.add(new Attribute(aTag, dTag));

		return this;
	}

	public EmcsObject addSimpleAtt(final short aTag, final short dTag, final String data) {
		this.reqAttVector.add(new Attribute(aTag, dTag, data));

		return this;
	}

	/**
	 * 判断是否包含某属性
	 * @param aTag 属性标签
	 * @return
	 */
	public boolean hasAttribute(final short aTag) {
		// Looks only at the response list; a group attribute has null data and so never counts,
		// even when its tag is present.
		Iterator<Attribute> iterator = this.respAttVector.iterator();
		Attribute att;
		boolean returnValue = false;
		while (iterator.hasNext()) {
			att = (Attribute) iterator.next();
			if (aTag == att.aTag && att.data != null) {
				returnValue = true;
			}

		}

		return returnValue;
	}

	public EmcsObject addComplexAtt(final Attribute complexAtt) {
		this.reqAttVector.add(complexAtt);
		return this;
	}

	public EmcsObject addAttribute(final Attribute att) {
		this.reqAttVector.add(att);
		return this;
	}

	public int numberOfRequestAttributes () {
		return reqAttVector.size();
	}


	/**
	 *
	 * @param command 命令标签 Command tag
	 * @return the packet addressed to this object
	 * @throws EmcsObjectException the exception
	 */

	public Packet createPacket(final short command) throws EmcsObjectException {
		// The request list is read but not cleared, so calling this twice without clear() sends
		// the same attributes again.
		Packet p = new Packet();

		// A copy, so changing this object's ID afterwards does not readdress a packet already
		// built.
		p.to = (EmcsObjectID) this.getEmcsObjectID().clone();
		p.cmd = command;

		if (!reqAttVector.isEmpty()) {
			Attribute att;
			Iterator<Attribute> iterator = reqAttVector.iterator();
			while (iterator.hasNext()) {
				att = (Attribute) iterator.next();
				addAttributeToPayload(p, att);
			}

		}

		return p;
	}

	/**
	 * wraps the Object.clone() method
	 * @return	clone of this EmcsObject
	 */
	@Override
	public EmcsObject clone() {
		// super.clone already copies every field shallowly; the steps below replace the shared
		// acronym and ID with copies and give the clone its own empty request and response lists,
		// so the two objects never share attribute state.
		EmcsObject newClone = null;
		try {
			newClone = (EmcsObject) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new Error("This should never happen!");
		}
		newClone.emcsAcronym = (EmcsAcronym) emcsAcronym.clone();
		newClone.setEmcsObjectID((EmcsObjectID) getEmcsObjectID().clone());
		newClone.displayPriority = displayPriority;
		newClone.displaySequence = displaySequence;
		newClone.euPrimary = euPrimary;
		newClone.euSecondary = euSecondary;
		newClone.displayFormat = displayFormat;
		newClone.scheduleType = scheduleType;
		newClone.isVirtual = isVirtual;
		newClone.trendInterval = trendInterval;
		newClone.biography = biography;
		newClone.reqAttVector = new Vector<Attribute> ();
		newClone.respAttVector = new Vector<Attribute> ();
		return newClone;
	}

	/**
	 * String representation
	 * 
	 * @return		emcs acronym
	 */
	@Override
	public String toString()  {
		// For example, an acronym with names B1, AHU, FAN and SF1 yields "B1.AHU.FAN.SF1".
		return emcsAcronym.toString();
	}

	/**
	 * Two objects are the same if their object IDs (top, middle and bottom) are the same.
	 * 
	 */
	@Override
	public boolean equals(final Object newObj) {

		// The acronym is ignored, so two objects with different names but the same ID, including
		// the default 0.0.0, are equal.
		if (newObj instanceof EmcsObject) {
			EmcsObject obj = (EmcsObject) newObj;

			if (this.getEmcsObjectID().getObjIdTop() == obj.getEmcsObjectID().getObjIdTop()
					&& this.getEmcsObjectID().getObjIdMiddle() == obj.getEmcsObjectID().getObjIdMiddle()
					&& this.getEmcsObjectID().getObjIdBottom() == obj.getEmcsObjectID().getObjIdBottom()) {

				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	/**
	 * Hash code built from the same three ID parts that equals compares.
	 */
	@Override
	public int hashCode() {
		// Combines the same three parts that equals compares; for ID 1.2.3 this gives 31 * (31 * 1
		// + 2) + 3 = 1026.
		return 31 * (31 * this.getEmcsObjectID().getObjIdTop()
				+ this.getEmcsObjectID().getObjIdMiddle())
				+ this.getEmcsObjectID().getObjIdBottom();
	}

	/**
	 * 解析数据包
	 * @param packet
	 */
	public void parsePacket(final Packet packet) throws EmcsObjectException{
		//复位 Resets this packet's position.
		packet.rewind();
		// 清空
		this.respAttVector.clear();

		// Each pass decodes one top-level attribute; a group consumes everything up to its closing
		// tag, so the loop resumes at the next sibling.
		while (packet.position() < packet.length) {
			Attribute att = new Attribute();
			short aTag = packet.getINT8U();

			// if a tag is a triple, split it up into the aTag and dTag portions
			if (AttributeTags.isTriple(aTag)) {
				// The triple marking is stripped to leave the plain tag, and the byte after it
				// selects the value type used by parseTripleAttribute.
				att.aTag = AttributeTags.readTriple(aTag);
				att.dTag = packet.getINT8U();
				this.parseTripleAttribute(packet, att);

			} else {
				att.aTag = aTag;
				// Any tag that is not a triple is treated as a group opener, and its children are
				// collected into att.attVector.
				this.parseComplexAttribute(packet, att);
			}
			this.respAttVector.add(att);
		}

	}

	/**
	 * 根据aTag取得对应的数据
	 * @param aTag 属性标签
	 */
	public String getSimpleAttribute(final short aTag) {

		//取得所有属性
		Iterator<Attribute> iterator = this.respAttVector.iterator();
		// Returns the data of the first matching response attribute; a missing tag and a matching
		// group both give "", so hasAttribute is needed to tell them apart from a real value.
		Attribute att;
		while (iterator.hasNext()) {
			att = (Attribute)iterator.next();

			if (aTag == att.aTag) {
				if (att.data != null) {
					return att.data;
				} else {
					return "";
				}

			}

		}

		return "";
	}

	/**
	 * 根据aTag取得对应的数据
	 * @param aTag 属性标签
	 */
	public Vector<Vector<Attribute>> getComplexAttribute(final short  aTag){
		// Collects the child list of every matching response attribute, one entry per match in
		// arrival order, and returns an empty outer vector when nothing matches.
		Vector<Vector<Attribute>> v = new Vector<Vector<Attribute>>();
		//取得所有属性
		Iterator<Attribute> iterator = this.respAttVector.iterator();
		Attribute att;
		while (iterator.hasNext()) {
			att = (Attribute)iterator.next();

			if (aTag == att.aTag) {
				v.add(att.attVector);
			}

		}
		return v;
	}

	/**
	 * Clear the request vector
	 */
	public void clear() {
		// Leaves the response list untouched, so parsed results stay readable after the request is
		// reset.
		reqAttVector.clear();
	}

	/**
	 * The EmcsObjectException.
	 */
	public static class EmcsObjectException extends RuntimeException  {

		private static final long serialVersionUID = 100;

		/**
		 * As a RuntimeException it need not be caught, and the package-private constructors mean
		 * only code in this package creates it.
		 */
		EmcsObjectException () {
			super();
		}

		EmcsObjectException(final String description) {
			super(description);
		}
	}

	/**
	 * 把属性数据写入数据包
	 * @param p
	 * @param att
	 */
	private void fillPayloadWithTriple(final Packet p, final Attribute att) throws EmcsObjectException {
		// Add the combined a/dTag triple, then add the parameters to the payload.
		String parsing = "";

		// The tag is written before the value is checked, so a bad data tag or number leaves the
		// tag already in the packet when the exception is thrown.
		p.putAttribute(AttributeTags.makeTriple(att.aTag));

		try {
			// The data tag must be one of the nine handled codes; the text in data is trimmed,
			// then parsed into the wire type.
			switch (att.dTag) {
			case 0:
				parsing = "dSTRING";
				p.putSTRING(att.data.trim());
				break;

			case 2:
				parsing = "dOBJ_ID";
				p.putObjectID(new EmcsObjectID(att.data.trim()));
				break;

			case 3:
				parsing = "dDATE";
				p.putDATE(att.data.trim());
				break;

			case 4:
				parsing = "dTIME";
				p.putTIME(att.data.trim());
				break;

			case 33:
				parsing = "dINT8U";
				p.putINT8U(Short.parseShort(att.data.trim()));
				break;

			case 36:
				parsing = "dINT16U";
				p.putINT16U(Integer.parseInt(att.data.trim()));
				break;

			case 38:
				parsing = "dINT32U";
				// Parsed as long because unsigned 32-bit values such as 4000000000 exceed the int
				// range.
				p.putINT32U(Long.parseLong(att.data.trim()));
				break;

			case 39:
				parsing = "dINT32S";
				p.putINT32S(Integer.parseInt(att.data.trim()));
				break;

			case 40:
				parsing = "dFP32";
				p.putFP32(Float.parseFloat(att.data.trim()));
				break;

			default:
				throw new EmcsObjectException("Bad data tag in attribute to be sent expecting type " + parsing + " value " + att.data.trim());
			}
			return;
		} catch (NumberFormatException ex) {
			// parsing holds the type being attempted, so for data "12a" with dTag 36 the message
			// names dINT16U and value 12a.
			throw new EmcsObjectException("Bad number format in packet to be sent expecting type " + parsing + " value " + att.data.trim());
		}
	}

	/**
	 * 解析三元属性的数据
	 * @param packet 数据包
	 * @param att 属性标签
	 */
	private void parseTripleAttribute(final Packet packet, final Attribute att) throws EmcsObjectException{
		// Mirrors the codes in fillPayloadWithTriple, and every value is stored back in its string
		// form, so response data is always text.
		switch (att.dTag) {
		case 0: // dSTRING
			att.data = packet.getSTRING();
			break;					
		case 2: // dOBJ_ID
			att.data = packet.getObjectID().toString();
			break;
		case 3: // dDATE
			att.data = packet.getDATE();
			break;
		case 4: // dTIME
			att.data = packet.getTIME();
			break;
		case 33: // dINT8U
			att.data = Short.toString(packet.getINT8U());
			break;
		case 36: // dINT16U
			att.data = Integer.toString(packet.getINT16U());
			break;
		case 38: // dINT32U
			att.data = Long.toString(packet.getINT32U());
			break;
		case 39: // dINT32S
			att.data = Integer.toString(packet.getINT32S());
			break;
		case 40: // dFP32
			att.data = Float.toString(packet.getFP32());
			break;
		default:
			// Decoding stops here; attributes already added to the response list stay, and the one
			// in progress is dropped.
			throw new EmcsObjectException("Unrecognized data tag in packet received");
		}
	}

	/**
	 * 解析复合属性，直到遇到相同的结束标签
	 * @param packet 数据包
	 * @param complexAtt 复合属性
	 */
	private void parseComplexAttribute(final Packet packet, final Attribute complexAtt) throws EmcsObjectException{
		short aTag; 
		Attribute newAtt;

		// Reads children until the group's own tag reappears; that closing tag is consumed and
		// discarded, and running out of packet ends the group without an error.
		while(packet.position() < packet.length) {

			// get the aTag
			aTag = packet.getINT8U();		
			newAtt = new Attribute();
			if (aTag == complexAtt.aTag) {
				break; //旧标签相同，故循环结束
			} else {
				// if aTag is a triple, split it up into the aTag and dTag portions
				if (AttributeTags.isTriple(aTag)) {
					newAtt.aTag = AttributeTags.readTriple(aTag);
					newAtt.dTag = packet.getINT8U(); //第二字节(类型) 属性组名或属性的数据类型
					this.parseTripleAttribute(packet, newAtt);
				} else {
					newAtt.aTag = aTag;
					this.parseComplexAttribute(packet, newAtt);
				}
				complexAtt.attVector.add(newAtt);
			}
		}
	}

	/**
	 *  compare to other emcsObject for Sorting
	 *  if this building name > other one, means this object is always bigger than other one, and vice versa
	 *  
	 *  if two objects have the same building name, go to compare sysName. System name follows the same step...
	 *  
	 */
	@Override
	public int compareTo(EmcsObject obj) {
		// Keys in order: building, system, display sequence, subsystem, object name, each name
		// compared with String.compareTo and the result clamped to -1, 0 or 1; all names must be
		// non-null.
		int result = 0, retBuilding = 0;

		retBuilding  = this.emcsAcronym.getBuildingName().compareTo(obj.emcsAcronym.getBuildingName());
		if (retBuilding == 0) {

			int retSystem  = this.emcsAcronym.getSystemName().compareTo(obj.emcsAcronym.getSystemName());			
			if (retSystem == 0) {

				// Display sequence ranks above subsystem, so with equal building and system a
				// sequence of 2 sorts before 5 whatever the subsystem names are.
				if (this.displaySequence == obj.displaySequence) {

					int retSubSystem  = this.emcsAcronym.getSubsystemName().compareTo(obj.emcsAcronym.getSubsystemName());
					if (retSubSystem == 0) {

						// Plain string order, so object "TLS9" sorts after "TLS10" because '9' is
						// greater than '1'.
						int retObject  = this.emcsAcronym.getObjectName().compareTo(obj.emcsAcronym.getObjectName());

						if (retObject > 0) result = 1;
						else if (retObject < 0) result = -1;
					}
					else if (retSubSystem > 0) result = 1;
					else result = -1;

				} else if (this.displaySequence > obj.displaySequence) {
					result = 1;
				} else {
					result = -1;
				}
			} else if (retSystem > 0) {
				result = 1;

			} else { 
				result = -1;
			}
		} else if (retBuilding > 0) {
			result = 1;

		} else {
			result = -1;
		}
		return result;
	}

	/**
	 * Writes an attribute to the payload. A triple is written directly;
	 * otherwise the tag is written and, if it has children, they follow
	 * with the tag repeated as terminator.
	 * @param p
	 * @param att
	 */
	private void addAttributeToPayload(final Packet p, final Attribute att) throws EmcsObjectException {
		// Null data marks a group: its tag is written, then its children, then the tag again as
		// terminator; non-null data is written as a single typed value.
		if (att.data == null) {
			p.putAttribute(att.aTag);
			if (!att.attVector.isEmpty()) {
				Iterator<Attribute> iterator = att.attVector.iterator();
				while (iterator.hasNext()) {
					addAttributeToPayload(p, iterator.next());
				}
				// This closing tag is what parseComplexAttribute stops on; a group with no
				// children is written as a lone tag without it.
				p.putAttribute(att.aTag);
			}
		} else {
			fillPayloadWithTriple(p, att);
		}
	}

	public EmcsObjectID getEmcsObjectID() {
		return emcsObjectID;
	}

	/**
	 * Stores the reference as given; the constructors and clone pass a copy so instances do not
	 * share an ID.
	 */
	public void setEmcsObjectID(final EmcsObjectID emcsObjectID) {
		this.emcsObjectID = emcsObjectID;
	}

	public EmcsAcronym getEmcsAcronym() {
		return emcsAcronym;
	}

	/**
	 * Stores the given instance without copying, unlike the constructors, so later changes to it
	 * alter this object's ordering and toString.
	 */
	public void setEmcsAcronym(final EmcsAcronym emcsAcronym) {
		this.emcsAcronym = emcsAcronym;
	}

	public int getEmcsObjectType() {
		return emcsObjectType;
	}

	public void setEmcsObjectType(final int emcsObjectType) {
		this.emcsObjectType = emcsObjectType;
	}

	public int getEuPrimary() {
		return euPrimary;
	}

	public void setEuPrimary(final int euPrimary) {
		this.euPrimary = euPrimary;
	}

	public int getEuSecondary() {
		return euSecondary;
	}

	public void setEuSecondary(final int euSecondary) {
		this.euSecondary = euSecondary;
	}

	public int getDisplayPriority() {
		return displayPriority;
	}

	public void setDisplayPriority(final int displayPriority) {
		this.displayPriority = displayPriority;
	}

	public int getDisplaySequence() {
		return displaySequence;
	}

	public void setDisplaySequence(final int displaySequence) {
		this.displaySequence = displaySequence;
	}

	public String getDisplayFormat() {
		return displayFormat;
	}

	public void setDisplayFormat(final String displayFormat) {
		this.displayFormat = displayFormat;
	}

	public int getPacketSequence() {
		return packetSequence;
	}

	public void setPacketSequence(final int packetSequence) {
		this.packetSequence = packetSequence;
	}

	public int getScheduleType() {
		return scheduleType;
	}

	public void setScheduleType(final int scheduleType) {
		this.scheduleType = scheduleType;
	}

	public int getIsVirtual() {
		return isVirtual;
	}

	public int getTrendInterval() {
		return trendInterval;
	}

	public void setTrendInterval(final int trendInterval) {
		this.trendInterval = trendInterval;
	}

	public String getBiography() {
		return biography;
	}

	public void setBiography(final String biography) {
		this.biography = biography;
	}

	public void setIsVirtual(final int isVirtual) {
		this.isVirtual = isVirtual;
	}

	/**
	 * 请求属性列表
	 */
	public Vector<Attribute> getReqAttVector() {
		// The live list; adding to it directly has the same effect as addAttribute.
		return reqAttVector;
	}

	public void setReqAttVector(final Vector<Attribute> reqAttVector) {
		this.reqAttVector = reqAttVector;
	}

	/**
	 * 响应属性列表
	 */
	public Vector<Attribute> getRespAttVector() {
		return respAttVector;
	}

	/**
	 * parsePacket clears whichever list is set here, including one still held by the caller.
	 */
	public void setRespAttVector(final Vector<Attribute> respAttVector) {
		this.respAttVector = respAttVector;
	}

	public boolean isErrorCondition() {
		return errorCondition;
	}

	public void setErrorCondition(final boolean errorCondition) {
		this.errorCondition = errorCondition;
	}

}
