/*
 * Receives a selected view and reloads its view list after a deletion.
 */
package edu.norrovo.bsm.jEMS.util;

public interface UIViewDisplayComponent {

    public abstract void setView(UIView view);

    public abstract void refreshViewList();

}
