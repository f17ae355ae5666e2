/*
 * Decodes a permission integer into six read-only boolean flags, one per low bit, and provides a
 * preset instance with all six set.
 */
package edu.norrovo.bsm.common.entity;

public class EmcsUserPerm
{
	public final boolean read;
	public final boolean control;
	public final boolean dbModify;
	public final boolean dbDelete;
	public final boolean dbCreate;
	public final boolean cbEdit;

	/**
	 * Bits 0 to 5 map in order to read, control, dbModify, dbDelete, cbEdit, dbCreate, and higher
	 * bits are ignored; 0103 sets only read and control.
	 */
	public EmcsUserPerm(int permByte)
	{
		read = ((permByte & 01) == 01);
		control = ((permByte >> 1 & 01) == 01);
		dbModify = ((permByte >> 2 & 01) == 01);
		dbDelete = ((permByte >> 3 & 01) == 01);
		cbEdit = ((permByte >> 4 & 01) == 01);
		dbCreate = ((permByte >> 5 & 01) == 01);
	}

	@Override
	public String toString()
	{
		return "EmcsUserPerm{" +
				"read=" + read +
				", control=" + control +
				", dbModify=" + dbModify +
				", dbDelete=" + dbDelete +
				", dbCreate=" + dbCreate +
				", cbEdit=" + cbEdit +
				'}';
	}

    /**
     * 077 is octal for binary 111111, so every flag comes out true.
     */
    static final public EmcsUserPerm adminPerm = new EmcsUserPerm(077);
}
