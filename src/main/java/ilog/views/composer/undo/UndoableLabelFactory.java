/*
 * Creates label graphics for a label-creating interactor and registers each new graphic as an
 * undoable make edit with the application's active undo manager. If a wrapped factory is given,
 * creation is delegated to it. Otherwise the zoom and fill flags choose the label class.
 */
package ilog.views.composer.undo;

import ilog.views.IlvFontInterface;
import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.composer.Composer;
import ilog.views.graphic.IlvFilledLabel;
import ilog.views.graphic.IlvLabel;
import ilog.views.graphic.IlvText;
import ilog.views.graphic.IlvZoomableLabel;
import ilog.views.interactor.IlvLabeledObjectFactory;

import java.awt.Color;
import java.awt.Font;

/**
 * This class is used to handle UndoableLabel creation.
 */
public class UndoableLabelFactory
	implements IlvLabeledObjectFactory
{
	private IlvLabeledObjectFactory addFactory;
	private boolean zoomMode = false;
	private boolean fillMode = false;
	/**
	 * Must be non-null before createObject is called, because every created object's edit goes to
	 * its undo manager.
	 */
	private Composer.Application _context = null;
	
	public UndoableLabelFactory(IlvLabeledObjectFactory factory, Composer.Application context) {
		addFactory = factory;
		_context = context;
	}
	
	public UndoableLabelFactory(Composer.Application context) {
	   this(null, context);
	}

	/**
	* Sets zoom mode.
	*/
	public void setZoomMode(boolean value) {
		zoomMode = value;
	}
	
	/**
	* Sets fill mode.
	*/
	public void setFillMode(boolean value) {
		fillMode = value;
	}
	
	/**
	* Creates an object whose position defined by
	* the point p with the text label.
	*/
	public IlvGraphic createObject (IlvPoint p,
	                                 String label,
	                                 Font f,
	                                 Color color)
	{
		Object o;
		if(addFactory != null)
			o = addFactory.createObject(p,label,f,color);
		else {
			// The flags choose the class. Zoom with fill gives IlvText, zoom alone gives
			// IlvZoomableLabel, fill alone gives IlvFilledLabel on the application background, and
			// neither gives IlvLabel. Zoom-mode objects are then shifted by (-29, 4).
			if (zoomMode) {
       		 		if(fillMode) {
          			 	o = new IlvText(p, label);
       		 	}
        			else {
        		 		o = new IlvZoomableLabel(p, label, false);
        		 	}
				((IlvGraphic)o).translate(-29.f, 4.f);
			} 
			else {
				if(fillMode) {
        		   		o = new IlvFilledLabel(p, label);
					((IlvGraphic) o).setBackground(_context.getBackground());
				}
				else {
				 	o = new IlvLabel(p, label);
				}
				// Antialiasing is applied only to the two non-zoom label kinds.
				if(_context.isAntialiasingModeOn())
					((IlvLabel) o).setAntialiasing(true);
			}
			((IlvFontInterface) o).setFont(f);
			((IlvGraphic) o).setForeground(color);
		}
		// Null is possible only when the wrapped factory returns it. In that case no edit is
		// recorded and null is returned. The font and color are set only on labels this class
		// builds itself.
		if(o != null)
			_context.getActiveUndoManager().addEdit(new UndoableMakeEdit((IlvGraphic)o));
		return (IlvGraphic)o;
	}
}
