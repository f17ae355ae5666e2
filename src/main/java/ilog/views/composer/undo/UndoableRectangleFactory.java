package ilog.views.composer.undo;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.composer.Composer;
import ilog.views.graphic.IlvRectangle;
import ilog.views.interactor.IlvRectangularObjectFactory;

/**
 * This class is used for rectangular like object.
 */

public class UndoableRectangleFactory
	implements IlvRectangularObjectFactory
{

	private IlvRectangularObjectFactory _wrappedFactory;
	private Composer.Application	 _context;
	private boolean _ignore = false;
	
	public UndoableRectangleFactory(IlvRectangularObjectFactory factory,
			Composer.Application context) {
		_wrappedFactory = factory;
		_context = context;
	}
	
	public void setIgnore(boolean ignore) {
		_ignore = ignore;
	}
	/**
    * Creates an object which dims are defined by the rectangle rect.
    * @param rect An IlvRect which defines the dimensions of the object.
    * @return The created object.
    */
	public IlvGraphic createObject(IlvRect rect) {
		// Unless ignore is set, a zero-size rectangle, for example from a click without a drag, is
		// given a default size of 100 by 75.
		if(!_ignore) {
			if((rect.width == 0) && (rect.height == 0)) {
				rect.width = 100;
				rect.height = 75;
			}
		}
		IlvGraphic tmp;

		if(_wrappedFactory != null)
			tmp = (IlvGraphic)_wrappedFactory.createObject(rect);
		else
			tmp = new IlvRectangle(rect);
		// Every non-null created object gets a make edit, so its creation can be undone.
		if(tmp != null)	{
			_context.getActiveUndoManager().addEdit(new UndoableMakeEdit(tmp));
		}
		return tmp;
		
	}	
}
