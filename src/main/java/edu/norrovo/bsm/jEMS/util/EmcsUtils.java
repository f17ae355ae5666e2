package edu.norrovo.bsm.jEMS.util;

import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.HardwareTable;

import java.awt.Component;
import java.awt.Container;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;

/**
 * This contains utility procedures for working with code.
 */
public class EmcsUtils
{
    static DateFormat dfIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
    
    /**
     * Adds backslash escape prefixes to single and double quotes in text.
     * @param s String text to be escaped
     * @return String escaped input string
     */
    public static String addEscapeChars( String s )
    {
        // Do nothing, so as to avoid having to reallocate a buffer if
        // the line does not contain quote characters.
        if( s.indexOf( '\'' ) < 0 && s.indexOf( '\"' ) < 0 )
            return s;
        
        // Our line must have some double-quotes or single-quotes in it -
        // do the full conversion and escape them.
        StringBuffer b = new StringBuffer( s.length() + 10 );
        char[] characters = s.toCharArray();
        for( int j = 0; j < characters.length; j++ )
        {
            if( characters[j] == '\'' )
                b.append( '\\' );
            if( characters[j] == '"' )
                b.append( '\\' );
            b.append( characters[j] );
        }
        return b.toString();
    }
    
    /**
     * Removes first part of a constant, in essence stripping the category field
     * such as "CONTROL_" or "HW_", etc., and returning the name of the constant
     * without the category prefix;
     * 
     * @param constName generic name of a constant
     * @return string name of a constant with category prefix removed.
     */
    public static String stripConstantPrefix( String constName ) {
        String refinedName = new String();

        // Only an underscore after the first character counts as a prefix; a leading "_" or no "_"
        // returns the name unchanged.
        if (constName.indexOf("_") > 0) {
            StringTokenizer st = new StringTokenizer(constName, "_");
            ArrayList<String> myList = new ArrayList<String>();

            // StringTokenizer skips empty tokens, so repeated underscores collapse. Example:
            // "HW_NANOSTAT_V9" becomes "NANOSTAT_V9".
            while (st.hasMoreTokens())
                myList.add(st.nextToken());

            for (int i = 1; i < myList.size(); i++)
                refinedName = refinedName + myList.get(i) + "_";

            // Removes the trailing "_" added after the last token. If only one token remains, e.g.
            // "HW_", the result is empty.
            refinedName = refinedName.substring(0, refinedName.length() - 1);

            return refinedName;
        } else {
            return constName;
        }
    }
    
    /**
     * Converts time stamp in string format yyyy-MM-dd HH:mm:ss followed by a
     * zone offset in hours to Java Date object.
     *
     * @param  timeStamp String containing time stamp; "00" is appended before
     *         parsing with the format yyyy-MM-dd HH:mm:ssZ
     * @return Java date object representing time stamp
     */
    public static Date parseTimeStamp( String timeStamp ) throws Exception {
        Date dIn;
        // The zone in the input is whole hours such as "-06"; appending "00" gives "-0600", which
        // the Z pattern accepts. The shared SimpleDateFormat is not thread-safe.
        dIn = dfIn.parse(timeStamp + "00");
        return (dIn);
    }
    
    /**
     * Taking a container, the components inside are disabled,
     * and we search recursively inside of them disabling all of them.
     * @param c A Container whose subcomponents will be disabled.
     */
    public static void disableContainer(Container c) {
        Component [] components = c.getComponents();
        // Each component is disabled before its own children, which are processed recursively; the
        // container itself stays enabled.
        for(int i = 0 ; i < components.length; i++) {
            components[i].setEnabled(false);
            if(components[i] instanceof Container)
                disableContainer((Container)components[i]);
        }
    }
    
    /**
     * Fetches the correct image to reflect the online status and type of the
     * given emcsObject.
     * @param emcsObject the object to fetch the icon off of.
     * @return icon corresponding to online status and type of the emcsObject.
     */
    public static ImageIcon getHardwareIcon( EmcsObject emcsObject )
    {
        ImageIcon icon;
        boolean hwOnlineFlag = HardwareTable.instance().getOnlineFlag(
                emcsObject.getEmcsObjectID() );
        
        // FIELD CONTROLLER ICON
        if( emcsObject.getEmcsObjectID().getObjIdMiddle() == 0 )
        {
            if( hwOnlineFlag )
                icon = IconList.ICON_FC_16;
            else
                icon = IconList.ICON_FC_OFF_16;
        }
        // HARDWARE LOOPS 
        else
        {
            int hwType = HardwareTable.instance().getHWType(
                    emcsObject.getEmcsObjectID() );
            
            // NANO
            if( hwType == ConstantTable.reverseLookup( "HW_NANOSTAT_OLD" )
                    || hwType == ConstantTable.reverseLookup( "HW_NANOSTAT_V9" )
                    || hwType == ConstantTable.reverseLookup( "HW_LAB_VENT_CTRL" )
                    || hwType == ConstantTable.reverseLookup( "HW_NANOSTAT_V11" ) ) {
                if( hwOnlineFlag )
                    icon = IconList.ICON_NANO_16;
                else
                    icon = IconList.ICON_NANO_OFF_16;
            }
            // FUME HOOD CONTROLLER ICON
            else if( hwType == ConstantTable.reverseLookup( "HW_FUME_HOOD_CTRL" ) ) {
                if( hwOnlineFlag )
                    icon = IconList.ICON_FHC_16;
                else
                    icon = IconList.ICON_FHC_OFF_16;
            }
            // PHYSICAL MODEL CONTROLLER ICON
            else {
                if( hwOnlineFlag )
                    icon = IconList.ICON_PMC_16;
                else
                    icon = IconList.ICON_PMC_OFF_16;
            }
        }
        
        return icon;
    }
}
