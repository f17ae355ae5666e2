package ilog.views.composer.undo;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.composer.Composer;
import ilog.views.interactor.IlvPolyPointsObjectFactory;

/**
 * This class is used for polyline like object.
 */
public class UndoablePolyPointsFactory
	implements IlvPolyPointsObjectFactory
{

	private IlvPolyPointsObjectFactory _wrappedFactory;
	private Composer.Application _context;
	private short _count = 0;
	
	public UndoablePolyPointsFactory(IlvPolyPointsObjectFactory factory,
			Composer.Application context) {
		_wrappedFactory = factory;
		_context = context;
	}
	
	/**
    * Creates an object which dims are defined by the array pt.
    */
	public IlvGraphic createObject (IlvPoint[] pt) {
		// A wrapped factory is required here; it is called without a null check.
		IlvGraphic tmp = _wrappedFactory.createObject(pt);
		_count ++;
		if(tmp != null) {
			// In opaque mode a make edit is recorded only on every second call, with the counter
			// reset afterwards; otherwise each call records one.
			if((!_context.isOpaqueEditionModeOn() || _count == 2))	{
				_context.getActiveUndoManager().addEdit(new UndoableMakeEdit(tmp));
				_count = 0;
			}
		}
		return tmp;
	}
}
