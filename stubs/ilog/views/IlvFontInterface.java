/*
 * Stand-in of the graphics library interface ilog.views.IlvFontInterface, written from the
 * project's callers (ilog/views/composer).
 */
package ilog.views;

import java.awt.Font;

public interface IlvFontInterface {
    void setFont(Font font);
}
