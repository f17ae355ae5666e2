package com.obvovel.util.gui;

import edu.norrovo.bsm.common.util.UserSettings;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * 
 * Create class, extends FileFilter to help us help you with saving files. 
 */
public class DtlFileFilter extends FileFilter
{

	private static final Logger log = Logger.getLogger(DtlFileFilter.class.getName());

	static {

		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(
		    UserSettings.SettingItem.LOGGING_LEVEL)));
	}

	/**
	 * Keep track of the file extention
	 */
	private final String extention;

	/**
	 * Keep track of the file description
	 */
	private final String description;

	/**
	 * Constructor that accepts the file type desription
	 * to accompany the file extention type.
	 */
	public DtlFileFilter(String extention, String description)
	{
		log.info("Calling class constructor for DtlFileFilter");
		this.extention = extention;
		this.description = description;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean accept(File file)
	{
		log.info("Calling accept");
		// Directories always pass, so the chooser can still navigate into them.
		if (file.isDirectory())
			return true;

		String fileName = file.getName();
		// The match is case-sensitive and has no dot check, so an extension "txt" also accepts
		// "filetxt".
		boolean result = fileName.endsWith(extention);

		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDescription()
	{
		log.info("Calling getDescription");
		return description;
	}

	public String getEnds()
	{
		log.info("Calling getEnds");
		return extention;
	}
}
