package ilog.views.composer.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvUtil;
import ilog.views.composer.Composer;
import ilog.views.composer.undo.UndoableRectangleFactory;
import ilog.views.interactor.IlvRectangularObjectFactory;
import ilog.views.util.swing.SwingFactories;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * An interactor used for drawing an image.
 * This interactor produces { @ UndoableObject} instances.
 */
public class ComposerMakeIconInteractor
    extends ComposerMakeRectangleInteractor
{
    private static final long serialVersionUID = 7L;
    
    /**
     *         Creates a <code>ComposerMakeIconInteractor</code>object
     *   The user will be able to start an Icon drawing.
     */
    public ComposerMakeIconInteractor(Composer.Application context) {
        super(context);
	((UndoableRectangleFactory)getObjectFactory()).setIgnore(true);
    }

    protected IlvRectangularObjectFactory createFactory() {
        return new IlvRectangularObjectFactory() {
                public IlvGraphic createObject(IlvRect bbox) {
		    ilog.views.graphic.IlvIcon icon;
		    java.net.URL  url = null;
		    try
		      {
			// Default image location.
			String filesep = System.getProperty("file.separator");
			String fileName = System.getProperty("user.dir") +
			filesep + "images" +
			filesep + "ilog.gif";

			// Construct an URL to this file.
			String monStr = null;
			// A second character ':' marks a drive-letter path such as "C:\work", giving
			// "file:/C:\work". A path starting with '/' gives "file:/...". The path always
			// contains "images", so charAt(1) is in range.
			if (fileName.charAt(1) == ':')
			  monStr = "file:/" + fileName;
			else
			  monStr = "file:" + fileName;

			// if we pass a zero size, it means we have any size and
			// the dialog box must be displayed
			if ( bbox.width  == 0 &&
                             (bbox.height) == 0) {
                            URLStringChooserDialog chooser =
                                new URLStringChooserDialog(IlvUtil.GetFrame(getManagerView()),
			                                       monStr);
                            // The dialog is modal, so this call blocks until the dialog is
                            // dismissed.
                            chooser.setVisible(true);
                            // An empty string means the window was closed without applying. url
                            // stays null and no icon is created.
                            if(!chooser.getURLString().equals("")) {
				url  = new URL(chooser.getURLString());
				chooser = null;
				java.awt.MediaTracker tracker
				    = new java.awt.MediaTracker(getManagerView());
       
				java.awt.Toolkit tk = java.awt.Toolkit
				    .getDefaultToolkit();

				java.awt.Image image = tk.getImage(url);
				tracker.addImage(image, 0);
				try
				    {
					// Blocks until the image is loaded, so the width and height read below are the
					// real ones; Image returns -1 while they are still unknown.
					tracker.waitForAll();
				    }
				catch (InterruptedException e)
				    {
				    }
				bbox.width
				    = image.getWidth(getManagerView());
				bbox.height
				    = image.getHeight(getManagerView());
			      }
			}
			else {	
			    url  = new URL(monStr);
			}
			if(url != null)
			    icon =new ilog.views.graphic.IlvIcon(url, bbox);
			else
			    return null;
		      }
		    catch (MalformedURLException e)
		      {
			// A malformed URL, whether typed or the default, creates no object.
			return null;
		      }
		    return icon;
                }
            };
    }

    // Internal class used for displaying a Dialog box asking for an URL string.
    class URLStringChooserDialog
	extends JDialog
	implements ActionListener  {
	private static final long serialVersionUID = 7L;

	private SwingFactories.URLStringChooser chooser = null;

	public URLStringChooserDialog(Frame parentFrame, String def) {
	    // Call the base class constructor, passing in a Frame reference,
	    // and set modality to true
	    super(parentFrame, true) ;
	    this.setTitle(context.getString("image.title"));

	    addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent evt) {
		    // action if the user presses the [X] button on the title 
		    // bar or the Dialog's close menu item :

		    chooser.setURLString("");
		    evt.getWindow().dispose();
		}
	    });
	    getContentPane().setLayout(new BorderLayout());
	    getContentPane().add(chooser = new SwingFactories.URLStringChooser(def), BorderLayout.CENTER);
	    
	    JPanel south = new JPanel();
	    south.setBorder(BorderFactory.createEtchedBorder());
	    JButton doneButton;

	    south.add(doneButton = new JButton(context.getString("apply")));
	    doneButton.addActionListener(this);
	    getContentPane().add(south, BorderLayout.SOUTH);

	    //  Place the Dialog in the center of it's parent
	    Point p = parentFrame.getLocationOnScreen();
	    Dimension size = parentFrame.getSize();
	    setLocation(p.x + size.width/2 - 180,
			p.y + size.height/2 - 140);


	    // Packing after setLocation sets the size and keeps the chosen location.
	    pack();
	}

	// Called if the user presses the apply button
	public void actionPerformed(ActionEvent evt) {

	    // Hide the Dialog
	    setVisible(false); 
	    dispose(); // release the dialog resources

	}

	String getURLString() {
	    return chooser.getURLString();
	}
    }
}
