package edu.norrovo.bsm.jEMS.gui.objdef;

import edu.norrovo.bsm.common.entity.EmcsObject;

/**
 * Interface for Panels used within the ObjectDefinitionDialog
 */
public interface ObjectDefHandler {

   /**
    * Shared constant for implementing panels; it has no use within this interface.
    */
   static final int IS_NEW = 2000;

   // simply add our parameters to the read_def
   void setReadRequest(EmcsObject readDefObject);

   // parse defObject as it fits our panel.
   void parseReadResponse(EmcsObject readDefObject);

   // simply add our parameters to the write_def
   void setWriteRequest(EmcsObject writeDefObject);

   // check our input
   boolean isInputVerified();

   // set the CurrentEngineering units
   void getEU(EmcsObject workingObject);

   //All CODE added to this function will be performed after the READ has been completed successfully 
    void postProcessRead();
    
    //All CODE added to this function will be performed after the WRITE has been completed successfully 
    void postProcessWrite(EmcsObject newObject);

}
