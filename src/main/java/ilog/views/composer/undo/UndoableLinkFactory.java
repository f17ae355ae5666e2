package ilog.views.composer.undo;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;
import ilog.views.composer.Composer;
import ilog.views.interactor.IlvLinkImageFactory;

/**
 * This class is used to handle UndoableLink creation.
 */

public class UndoableLinkFactory
	implements IlvLinkImageFactory
{
	private IlvLinkImageFactory _wrappedFactory;
	private Composer.Application	 _context;
	private short _count = 0;
	
	public UndoableLinkFactory(IlvLinkImageFactory factory, Composer.Application context) {
		_wrappedFactory = factory;
		_context = context;
	}
	
	public UndoableLinkFactory(Composer.Application context) {
	   this(null, context);
	}

	/**
	* Creates a link
	* @param from source object
	* @param to dest object 
	* @param points points that define the link
	* @param oriented to know if it's an arrow link
	*/
	public IlvLinkImage createObject(IlvGraphic from,
			                           IlvGraphic to,
			                           IlvPoint[] points,
			                           boolean oriented) {
		IlvLinkImage tmp;
		if(_wrappedFactory != null)
			tmp = _wrappedFactory.createObject(from,to,points,oriented);
		else
			tmp = new IlvLinkImage(from,to,oriented);
		
		// setEndCap is called before the null check, so a wrapped factory returning null fails
		// here.
		tmp.setEndCap(0);
		
		// In opaque edition mode an edit is recorded only on every second call, and the counter
		// then restarts at zero.
		_count ++;
		
		if(tmp != null) {
			if((!_context.isOpaqueEditionModeOn() || _count == 2))	{
				_context.getActiveUndoManager().addEdit(new UndoableMakeEdit(tmp));
				_count = 0;
			}
		}
		return tmp;
	}
	
	/**
	* Returns an instance of the IlvLinkImage class or of a subclass.
	*/
	public Class<?> getLinkImageClass()	{
		if(_wrappedFactory != null)
			return _wrappedFactory.getLinkImageClass();
		return IlvLinkImage.class;
	}
}
