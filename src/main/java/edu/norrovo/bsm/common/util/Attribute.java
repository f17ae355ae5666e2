package edu.norrovo.bsm.common.util;

import com.obvovel.util.Util;

import java.io.Serializable;
import java.util.Vector;

/**
 * Atribute class is a container class that allows holding attribute information from EndPoint
 * objects. The structure of the attribute follows that of the EnCompass communications protocol.
 * 
 * Top level attributes will have a data member that is null and have a non-zero length vector.
 * 
 */
@SuppressWarnings("unchecked")
public class Attribute implements Cloneable, Serializable {

  // Instance variables
  private static final long serialVersionUID = 100L;

  /** Attribute number (1,2,..) */
  public short aTag;

  /** Data type, (0,1,2,3,...) */
  public short dTag;

  /** For this attribute always (0,1,2, ...). Store it as a String! */
  public String data;

  /** Vector holding children attributes */
  public Vector<Attribute> attVector;
  
  
  
  public Attribute() {
    super();
    // 255 serves as the unset value for both tags; a top level attribute keeps null data and
    // collects its children in attVector.
    aTag = (short) 255;
    dTag = (short) 255;
    data = null;
    attVector = new Vector<Attribute>();
  }

  public Attribute(short aTag) {
    super();
    this.aTag = aTag;
    dTag = (short) 255;
    data = null;
    attVector = new Vector<Attribute>();
  }

  public Attribute(short aTag, short dTag) {
    super();
    this.aTag = aTag;
    this.dTag = dTag;
    data = null;
    attVector = new Vector<Attribute>();
  }

  public Attribute(short aTag, short dTag, String data) {
    super();
    this.aTag = aTag;
    this.dTag = dTag;
    this.data = data;
    attVector = new Vector<Attribute>();
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#clone()
   */
  @Override
  public Object clone() {
    Attribute att = null;

    try {
      att = (Attribute) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new Error("This should never happen!");
    }

    // since the fields are immutable, a simple assignment works just as well
    // as a clone. Not quite so useful for the vector!!!

    att.aTag = this.aTag;
    att.dTag = this.dTag;
    att.data = this.data;

    // Only the vector is copied. The child Attribute objects are shared with the original, so
    // changing a child through the clone also changes it in the original.
    att.attVector = Util.cast(this.attVector.clone());

    return att;
  }


  /**
   * This returns the live vector, so callers that change it change this attribute.
   */
  public Vector<Attribute> getContainedAttributes() {
    return attVector;
  }

  public void addAttribute(Attribute att) {
    attVector.add(att);
  }
}
