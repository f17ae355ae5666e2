/*
 * Opens a DCL editor frame for one object, a list of objects, or none. A single object is copied
 * and handed to the editor at once. A non-empty list is copied on this thread, and the frame is
 * then built on the Swing event thread.
 */
package edu.norrovo.bsm.jEMS.gui;

import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.util.UserSettings;

import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class DCLEditorDispatch extends Thread{
    private static final org.apache.log4j.Logger log = Logger.getLogger(DCLEditorDispatch.class.getName());
    /**
     * List passed to the vector constructor; it is assigned before start(), so run() sees it.
     */
    Vector<EmcsObject> cbkVector;
    EmcsObject currentObject;
    boolean isSchedule;
    static{
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }
    public DCLEditorDispatch(EmcsObject cbk) {
        log.info("Calling DCLEditorDispatch");
        // A null object opens an empty editor and leaves the other fields unset.
        if(cbk==null){
            Vector<EmcsObject> v = new Vector<>();
            DclEditorFrame dclEditor = new DclEditorFrame(v); //empty editor
            return;
        }
        currentObject = (EmcsObject)cbk.clone(); 
        Vector<EmcsObject> v = new Vector<>();
        v.add(currentObject);
        DclEditorFrame dclEditor = new DclEditorFrame(v);        

    }

    public DCLEditorDispatch(Vector<EmcsObject> v) {
        log.info("Calling DCLEditorDispatch");
        cbkVector = v;
        // An empty list opens the editor straight away with that same list, and the thread is
        // never started.
        if(cbkVector.isEmpty()){  //returns an empty editor frame
            DclEditorFrame dclEditor = new DclEditorFrame(cbkVector);
            return; //exit constructor method
        }
        //launch helper thread for opening the editor based on the vector
        start();
    }
    @Override
    public void run(){
     log.info("Calling run");
       Vector<EmcsObject> v = new Vector<>();
       for(int i = 0;i< cbkVector.size();i++){
           // Each entry is cloned, so currentObject ends up as the last copy.
           currentObject = (EmcsObject)cbkVector.get(i).clone();
           v.add(currentObject);
       }
       if(!v.isEmpty()){
           final Vector<EmcsObject> finalV = v;
           // The frame is created on the event thread, as Swing requires.
           SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                   DclEditorFrame dclEditor2 = new DclEditorFrame(finalV);
               }
           });
       }
    }
    //Wakes up all threads waiting on this dispatcher
    private synchronized void releaseWait(){
        log.info("Calling releaseWait");
        notifyAll();
    }
    
}
