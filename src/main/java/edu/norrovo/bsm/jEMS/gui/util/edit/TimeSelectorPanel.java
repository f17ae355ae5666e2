/*
 * Edits a time of day with three number spinners: hours from 0 to 23, and minutes and seconds from
 * 0 to 59. getValue joins the spinner values as unpadded text such as 7:5:0, and setValue reads
 * text of the same form back through SimpleDateFormat, so the two round-trip. Key presses on the
 * spinners are passed on to listeners given to addKeyListener, which a hosting TableCellEditWindow
 * relies on.
 */
package edu.norrovo.bsm.jEMS.gui.util.edit;

import java.awt.FlowLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class TimeSelectorPanel extends EditorPanel {
    
    public TimeSelectorPanel() {
    	initComponents();
        // The models are installed before any key listener is added. JSpinner.setModel puts in a
        // new editor for the new model, so a listener attached to the earlier editor would be
        // lost.
        spinnerHour.setModel(new SpinnerNumberModel (0,0,23,1));
        spinnerMinute.setModel(new SpinnerNumberModel (0,0,59,1));
        spinnerSecond.setModel(new SpinnerNumberModel (0,0,59,1));
		// The hour listener is attached to the spinner's editor component, while the minute and
		// second listeners are attached to the spinners themselves.
		spinnerHour.getEditor().addKeyListener(new KeyAdapter () {
			public void keyPressed (KeyEvent evt) {
				for (int i=0;i<keyListenerVector.size();i++) {
					(keyListenerVector.elementAt(i)).keyPressed(evt);
				}
			}
		});
		spinnerMinute.addKeyListener(new KeyAdapter () {
			public void keyPressed (KeyEvent evt) {
				for (int i=0;i<keyListenerVector.size();i++) {
					(keyListenerVector.elementAt(i)).keyPressed(evt);
				}
			}
		});
		spinnerSecond.addKeyListener(new KeyAdapter () {
			public void keyPressed (KeyEvent evt) {
				for (int i=0;i<keyListenerVector.size();i++) {
					(keyListenerVector.elementAt(i)).keyPressed(evt);
				}
			}
		});
		
		
    }
    
	public TimeSelectorPanel(String label) {
		this();
		// Replaces the default caption, Transition Time, that initComponents sets; the no-argument
		// constructor keeps that caption.
		this.jLabel3.setText(label);
	}
	public void addKeyListener(KeyListener l){
		keyListenerVector.addElement(l);
	}
	/////////////////////////////////////////////////////////////////////////// 
	// Private
	Vector<KeyListener> keyListenerVector = new Vector<KeyListener>();
	
    private void initComponents() {//GEN-BEGIN:initComponents
        jLabel3 = new JLabel();
        spinnerHour = new JSpinner();
        jLabel1 = new JLabel();
        spinnerMinute = new JSpinner();
        jLabel2 = new JLabel();
        spinnerSecond = new JSpinner();
        jLabel5 = new JLabel();

        setLayout(new FlowLayout(FlowLayout.LEFT));

        jLabel3.setFont(new java.awt.Font("Dialog", 0, 12));
        jLabel3.setForeground(new java.awt.Color(102, 102, 153));
        jLabel3.setText("Transition Time");
        add(jLabel3);

        add(spinnerHour);

        jLabel1.setForeground(new java.awt.Color(102, 102, 153));
        jLabel1.setText(":");
        jLabel1.setAlignmentY(0.0F);
        add(jLabel1);

        add(spinnerMinute);

        jLabel2.setForeground(new java.awt.Color(102, 102, 153));
        jLabel2.setText(":");
        add(jLabel2);

        add(spinnerSecond);

        jLabel5.setFont(new java.awt.Font("Dialog", 0, 12));
        jLabel5.setForeground(new java.awt.Color(102, 102, 153));
        jLabel5.setText("Hr:Min:Sec");
        add(jLabel5);

    }//GEN-END:initComponents
    /////////////////////////////////////////////////////////////////////////// 
    // Public
    public Object getValue() {
    	// Spinner models built from int arguments hold Integer values, so these casts succeed. No
    	// zero padding is added: for example, 9, 5 and 30 give 9:5:30.
    	String timeText = ((Integer)spinnerHour.getValue()).toString()+":";
    	timeText += ((Integer)spinnerMinute.getValue()).toString()+":";
    	timeText += ((Integer)spinnerSecond.getValue()).toString();
    	return timeText;
    }
    /////////////////////////////////////////////////////////////////////////// 
    // Public
    public void setValue (Object value) {
    	// Time is given as hr:min:sec
    	try {
	    	SimpleDateFormat df = new SimpleDateFormat ("H:m:s");
    		// The pattern accepts one or two digits per field, so both 9:5:30 and 09:05:30 parse.
    		// The format is lenient by default, so out-of-range text rolls over: 25:00:00 reads
    		// back as hour 1.
    		Date d = df.parse((String)value);
	    	GregorianCalendar c = new GregorianCalendar();
	    	c.setTime(d);
	    	spinnerHour.setValue(new Integer (c.get(Calendar.HOUR_OF_DAY)));
	    	spinnerMinute.setValue(new Integer (c.get(Calendar.MINUTE)));
	    	spinnerSecond.setValue(new Integer (c.get(Calendar.SECOND)));
    	} catch (ParseException ex) {
    		spinnerHour.setValue(new Integer (0));
	    	spinnerMinute.setValue(new Integer (0));
	    	spinnerSecond.setValue(new Integer (0));
    	}
    	
    }
    /////////////////////////////////////////////////////////////////////////// 
    // Public
    public void setEnabled (boolean enable) {
    	// Only the spinners change state. The labels and the panel's own enabled flag stay as they
    	// were, because super.setEnabled is not called.
    	if (enable) {
    		spinnerHour.setEnabled(true);
    		spinnerMinute.setEnabled(true);
    		spinnerSecond.setEnabled(true);
    	} else {
    		spinnerHour.setEnabled(false);
    		spinnerMinute.setEnabled(false);
    		spinnerSecond.setEnabled(false);
    	} 
    }
    /////////////////////////////////////////////////////////////////////////// 
    // Private


    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel5;
    private JSpinner spinnerHour;
    private JSpinner spinnerMinute;
    private JSpinner spinnerSecond;
	private static final long serialVersionUID = 100L;

    
    
}
