package edu.norrovo.bsm.common.gui;

/**
 * One entry of the constant selector: the constant's number, the name shown beside its checkbox and
 * whether it is chosen.
 */
public class ConstantSelectorStruct
{
	/**
	 * An Integer, so it is null until setNumber is called; unboxing it before then throws
	 * NullPointerException.
	 */
	private Integer number;
	private String displayName;
	/**
	 * Starts unchecked.
	 */
	private boolean checked;

	public Integer getNumber()
	{
		return number;
	}

	public void setNumber(Integer number)
	{
		this.number = number;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public boolean isChecked()
	{
		return checked;
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}
}
