/*
 * Modal date-range picker shown over the main application window: the constructor fills a start
 * and an end selector and titles the dialog for trend or history use, and the caller reads the
 * result after the dialog closes. OK sets a flag before disposing, while Cancel or the window
 * close button only dispose, so a caller checks okPressed() before reading getStartDateTime,
 * getEndDateTime or getDuration. The stored time zone is applied only when the start and end times
 * are read back as DateTime values.
 */
package edu.norrovo.bsm.jEMS.gui;

import edu.norrovo.bsm.common.gui.DateTimeSelector;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;

public class ObjectTrendPlotWindowDialog extends javax.swing.JDialog {

	private static final long serialVersionUID = 7L;
    
	private static final ResourceBundle language =
		ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/ObjectTrendPlotWindowDialog");

    /**
     * Zone from the constructor; the start and end getters convert it to a Joda DateTimeZone on
     * each call.
     */
    TimeZone timeZone;

    /** Creates new form ObjectTrendPlotWindowDialog */
    public ObjectTrendPlotWindowDialog(DateTime startDateTime, DateTime endDateTime, boolean isTrend, TimeZone timeZone) {
        // The JemsMDI instance is the parent, and true makes the dialog modal, so showing it
        // blocks the caller until OK or Cancel disposes it.
        super(JemsMDI.instance(), true);
        this.timeZone = timeZone;
        // Builds the selectors, so the setDateTime calls below must follow it or they would hit
        // null fields.
        initComponents();

        dateTimeSelectorStart.setDateTime(startDateTime);
        dateTimeSelectorEnd.setDateTime(endDateTime);

        if (isTrend)
        	setTitle(language.getString("Object_Trend_Plot_Window"));
        else
        	setTitle(language.getString("Object_History_Plot_Window"));
            
        // Sizing comes before centering because setLocationRelativeTo uses the dialog's current
        // size.
        pack();
        setResizable(false);
        setLocationRelativeTo(JemsMDI.instance());
        
    }

    private void initComponents() {

        panelContent = new javax.swing.JPanel();
        dateTimeSelectorStart = new DateTimeSelector();
        dateTimeSelectorEnd = new DateTimeSelector();
        panelBottom = new javax.swing.JPanel();
        panelButton = new javax.swing.JPanel();
        buttonOK = new javax.swing.JButton();
        buttonCancel = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        panelContent.setLayout(new BorderLayout());

        dateTimeSelectorStart.setTitleString(language.getString("Start_Date_/_Time"));
        panelContent.add(dateTimeSelectorStart, BorderLayout.WEST);
        
        dateTimeSelectorEnd.setTitleString(language.getString("End_Date_/_Time"));
        panelContent.add(dateTimeSelectorEnd, BorderLayout.EAST);

        getContentPane().add(panelContent, java.awt.BorderLayout.CENTER);

		panelBottom.setLayout(new BorderLayout());

        buttonOK.setMnemonic('O');
		buttonOK.setText(language.getString("Ok"));
		buttonOK.setMaximumSize(new Dimension(73, 26));
		buttonOK.setMinimumSize(new Dimension(73, 26));
		buttonOK.setPreferredSize(new Dimension(80, 26));
		buttonOK.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent evt) { 
				buttonOKActionPerformed(evt);
			}
		});

		panelButton.add(buttonOK);

		buttonCancel.setMnemonic('C');
		buttonCancel.setText(language.getString("Cancel"));
		buttonCancel.setPreferredSize(new Dimension(80, 26));
		buttonCancel.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent evt) { 
				buttonCancelActionPerformed(evt);
			}
		});

		panelButton.add(buttonCancel);
		
		panelBottom.add(panelButton, BorderLayout.EAST);

		getContentPane().add(panelBottom, java.awt.BorderLayout.SOUTH);
		pack();
		
    }

	private DateTimeSelector dateTimeSelectorStart;

	private DateTimeSelector dateTimeSelectorEnd;

	private javax.swing.JButton buttonOK;

	private javax.swing.JButton buttonCancel;

	private javax.swing.JPanel panelContent;

	private javax.swing.JPanel panelButton;

	private javax.swing.JPanel panelBottom;

	private void buttonCancelActionPerformed(ActionEvent evt) {
		dispose();
	}

	private void buttonOKActionPerformed(ActionEvent evt) {
		okPressed = true;
		dispose();
	}

	/**
	 * Stays false unless OK was clicked; Cancel and closing the window leave it false.
	 */
	boolean okPressed = false;

	public boolean okPressed() {
		return okPressed;
	}
	
	/**
	 * Length of the chosen range as end millis minus start millis, read without the stored zone;
	 * for example, a start at 1000 ms and an end at 4600 ms give 3600 ms.
	 */
	public Duration getDuration() {
		return new Duration(dateTimeSelectorStart.getDateTime().getMillis(),
				    		dateTimeSelectorEnd.getDateTime().getMillis());
	}
	
	/**
	 * Reads the start selector's value expressed in the zone passed to the constructor.
	 */
	public DateTime getStartDateTime() {
		return dateTimeSelectorStart.getDateTime(DateTimeZone.forTimeZone(timeZone));
	}

	public DateTime getEndDateTime() {
		return dateTimeSelectorEnd.getDateTime(DateTimeZone.forTimeZone(timeZone));
	}
}
