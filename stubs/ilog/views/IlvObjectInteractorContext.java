/*
 * Stand-in of the graphics library interface ilog.views.IlvObjectInteractorContext, written
 * from the project's callers (ilog/views/composer). What an object interactor sees of the view.
 */
package ilog.views;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;

public interface IlvObjectInteractorContext {
    IlvTransformer getTransformer();

    Graphics getGraphics();

    Color getDefaultGhostColor();

    Color getDefaultXORColor();

    void setCursor(Cursor cursor);
}
