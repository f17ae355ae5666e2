package ilog.views.composer.prototypes;

import ilog.views.prototypes.IlvGroupBag;
import ilog.views.prototypes.IlvPrototypeLibrary;

import java.awt.Component;
import java.awt.Cursor;

/**
 * One tab of the prototype palette: shows the prototypes of one library, held in a group bag of
 * its own.
 */
interface PrototypePalettePane {

  /**
   * Returns the component shown in the palette's tab.
   */
  Component getPane();

  /**
   * Returns the library shown by this pane.
   */
  IlvPrototypeLibrary getLibrary();

  /**
   * Returns the group bag that holds the library's prototypes.
   */
  IlvGroupBag getGroupBag();

  /**
   * Called when the pane's tab becomes the selected one.
   */
  void select();

  /**
   * Called when another tab is selected.
   */
  void deselect();

  /**
   * Lays out the prototypes of the library again.
   */
  void autoArrange();

  /**
   * Removes the pane's prototype frames and clears its selection.
   */
  void removeFrames();

  /**
   * Sets the cursor shown over this pane, so the palette can change it on every tab at once.
   */
  void setCursor(Cursor cursor);
}
