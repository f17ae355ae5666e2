package edu.norrovo.bsm.common.gui;

import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * Class that prints a '.' to the textArea every .5 sec to indicate progress.
 *
 */
public class WaitingDots extends Thread {

    JTextArea textArea = null;
    JLabel label = null;
    int maxDots;
    int numberOfDots = 0;

    private boolean doRun;
    /** Need to save the AutoScroll policy so we can restore it
     * when the dots stop. */
    private boolean autoScrollPolicy;

    /**
     * Constructor for Dots Class.
     *
     * @param textArea JTextArea to write dots to.
     */
    public WaitingDots(JTextArea textArea) {
        // The thread starts inside the constructor, so callers get a running thread and must call
        // stopRunning to end it.
        super();

        this.textArea = textArea;
        // Autoscroll is saved before it is turned off so that run can restore it once the dots
        // stop.
        autoScrollPolicy = this.textArea.getAutoscrolls();
        this.textArea.setAutoscrolls(false);
        start();
    }

    /**
     * Constructor for Dots Class.
     *
     * @param label JLabel to write dots to.
     * @param maxDots maximum number of dots to write to the label.
     */
    public WaitingDots(JLabel label, int maxDots) {
        super();

        // With maxDots of 3 the label cycles through ".", "..", "...", then blank, and then starts
        // again.
        this.label = label;
        this.maxDots = maxDots;
        start();
    }

    /**
     * Method which repeatedly prints a '.' to the textarea every .5 sec.
     *
     */
    @Override
    public void run() {
        doRun = true;
        // doRun is not volatile and the loop reads it without synchronization, so a stop request
        // is only certain to be seen through the interrupt path.
        while (doRun) {
            if (textArea != null) {
                textArea.append(". ");
            }
            if (label != null) {
                if (numberOfDots < maxDots) {
                    numberOfDots++;
                    String dotString = "";
                    for (int i = 0; i < numberOfDots; i++) {
                        dotString = dotString + ".";
                    }
                    label.setText(dotString);
                } else {
                    label.setText("");
                    numberOfDots = 0;
                }
            }


            try {
                sleep(500);
            } catch (InterruptedException ex) {
                // An interrupt during the sleep ends the loop the same way stopRunning does.
                doRun = false;
                                
            }

        }
        /** Put back the AutoScroll policy */
        if (textArea != null) {
            // Autoscroll is restored on the dot thread, not on the Swing event thread.
            textArea.setAutoscrolls(autoScrollPolicy);
        }
    }

    /**
     * Call this to stop the dots.
     */
    public synchronized void stopRunning() {
        doRun = false;

    }
}
