/*
 * Shows counts, a bounding box and a zoomable overview for the manager view of the current
 * document, in a dockable named "InfoView". setManagerView makes this panel a transformer listener
 * and tree content listener of the reference view, aims a magnifier interactor in the small
 * overview at it, and refreshes the counters through update. Zoom changes come from the slider,
 * the two buttons and the reference view's own transformer. All three go through setSliderValue or
 * zoom, and the _disabled flag stops each change from echoing back through the others. The slider
 * maps to zoom nonlinearly through _a and _c, which are rescaled whenever the overview's own zoom
 * changes.
 */
package ilog.views.composer.docview;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.appframe.IlvApplication;
import ilog.views.appframe.docview.IlvDocument;
import ilog.views.appframe.docview.IlvDocumentView;
import ilog.views.appframe.docview.IlvViewContainer;
import ilog.views.appframe.event.MessageEvent;
import ilog.views.appframe.util.IlvResourceClassResolver;
import ilog.views.composer.Composer;
import ilog.views.event.ManagerContentChangedEvent;
import ilog.views.event.ManagerContentChangedListener;
import ilog.views.event.TransformerChangedEvent;
import ilog.views.event.TransformerListener;
import ilog.views.interactor.IlvManagerMagViewInteractor;
import ilog.views.util.swing.SwingFactories;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class IlvManagerInfoView
    extends JPanel
    implements ManagerContentChangedListener,
               TransformerListener,
               ChangeListener,
               IlvDocumentView
{
    private static final long serialVersionUID = 100L;
    /**
     * The four counter labels exist only when the showNumbers property is true; update checks
     * nbobjs for null before touching any of them.
     */
    private JLabel nbobjs;
    private JLabel nbnodes;
    private JLabel nblinks;
    private JLabel gbbox;
    /**
     * Small overview view that shares the reference view's manager; it is given an empty
     * IlvManager when there is no reference.
     */
    private IlvManagerView internal;
    /**
     * Magnifier interactor in the overview whose target is the reference view, so dragging its
     * ghost rectangle moves or zooms the main view.
     */
    private IlvManagerMagViewInteractor inter;
    
    private Composer.Application _application;
    private IlvManagerView _reference;
    private JLabel _zoomPercentLabel;
    private JButton _b1;
    private JButton _b2;
    /**
     * Multipliers applied to the current zoom by the zoom-in and zoom-out buttons: 1.0 becomes 1.5
     * or 0.75.
     */
    private double _zoomInFactor  = 1.5;
    private double _zoomOutFactor = 0.75;
    private JSlider _slider;
    /**
     * Set while this class changes the slider or the target's transformer itself, so stateChanged
     * and transformerChanged ignore the events those changes fire.
     */
    private boolean _disabled = false;
    /**
     * Scale coefficient of the slider mapping; the start value equals 3 * 1 * 57.142857 / 50, what
     * the overview listener computes at an overview zoom of 1.
     */
    private double _a = 3.42857142;
    /**
     * Offset of the slider mapping: slider position 0 corresponds to zoom _c.
     */
    private double _c = 0.;
    
    public IlvManagerInfoView(Composer.Application application)
    {
        super();
        _application = application;
        // Lets resource paths such as the button images be resolved relative to this class.
        _application.addURLResolver(new IlvResourceClassResolver(getClass()));
        
	setLayout(new BorderLayout());
        
        // Each counter row puts a caption in the centre and its value label at the line end,
        // stacked vertically.
        if (application.getBooleanProperty("infoViewDefaults", "showNumbers", true)) {
            JPanel sub = new JPanel();
            sub.setLayout(new BoxLayout(sub, SwingFactories.getBoxLayoutPageAxis()));
            JPanel tmp = new JPanel();
            tmp.setLayout(new BorderLayout());
            tmp.add(new JLabel(_application.getString("info.objects")), BorderLayout.CENTER);
            nbobjs = new JLabel();
            tmp.add(nbobjs, BorderLayout.LINE_END);
            sub.add(tmp);
            tmp = new JPanel();
            tmp.setLayout(new BorderLayout());
            tmp.add(new JLabel(_application.getString("info.nodes")),
                    BorderLayout.CENTER);
            nbnodes = new JLabel();
            tmp.add(nbnodes, BorderLayout.LINE_END);
            sub.add(tmp);
            tmp = new JPanel();
            tmp.setLayout(new BorderLayout());
            tmp.add(new JLabel(_application.getString("info.links")), BorderLayout.CENTER);
            nblinks = new JLabel();
            tmp.add(nblinks, BorderLayout.LINE_END);
            sub.add(tmp);
            tmp = new JPanel();
            tmp.setLayout(new BorderLayout());
            tmp.add(new JLabel(_application.getString("info.bbox")), BorderLayout.CENTER);
            gbbox = new JLabel();
            tmp.add(gbbox, BorderLayout.LINE_END);
            sub.add(tmp);
            add(sub, BorderLayout.NORTH);
        }

        JPanel sub = new JPanel();
        sub.setBorder(BorderFactory.createTitledBorder(_application.getString("overview")));
        sub.setLayout(new BorderLayout());
        internal = new IlvManagerView();
        // Preferred size 100x100 keeps the overview small inside the dock.
        internal.setPreferredSize(new Dimension(100, 100));
        sub.add(internal, BorderLayout.CENTER);
        add(sub, BorderLayout.CENTER);

        JPanel controlPanel = new JPanel(new BorderLayout());
        _zoomPercentLabel = new JLabel();
        _zoomPercentLabel.setText("     ");                
        
        controlPanel.add(createZoomOutButton(), BorderLayout.LINE_START);
        controlPanel.add(createSlider(), BorderLayout.CENTER);
        controlPanel.add(createZoomInButton(), BorderLayout.LINE_END);
        // Controls start disabled and are enabled only once setManagerView receives a view with a
        // manager.
        _slider.setEnabled(false);
        _b1.setEnabled(false);
        _b2.setEnabled(false);


        JPanel statusPanel = new JPanel(new BorderLayout());
        statusPanel.add(_zoomPercentLabel, BorderLayout.LINE_START);
        statusPanel.add(controlPanel, BorderLayout.CENTER);
        add(statusPanel, BorderLayout.SOUTH);

        inter = new IlvManagerMagViewInteractor();
        inter.setXORGhost(false);
        inter.setBoundedByView(application
                               .getBooleanProperty("infoViewDefaults",
                                                   "boundedByView",
                                                   false));

        inter.setAutoTranslating(application
                                 .getBooleanProperty("infoViewDefaults",
                                                     "autoTranslate",
                                                     false));
        inter.setAutoZooming(application
                             .getBooleanProperty("infoViewDefaults",
                                                 "autoZooming",
                                                 false));
        // The overview fits itself to the contents only when the interactor is not auto-zooming,
        // so the two never both drive its transformer.
        internal.setAutoFitToContents(!application.getBooleanProperty("infoViewDefaults",
                                                                     "autoZooming", false));
        inter.setAutoZoomConstrained(application
                                     .getBooleanProperty("infoViewDefaults",
                                                         "autoZoomConstrained",
                                                         false));
        inter.setDrawingStyle(1);
        inter.setResizingAllowed(true);
        internal.setKeepingAspectRatio(true);
        // Translucent pale yellow ghost for the magnifier rectangle; XOR ghost drawing is turned
        // off above.
        internal.setDefaultGhostColor(new Color(255, 255, 225, 180));
        internal.pushInteractor(inter);
        
        // Listens to the overview's own transformer, not the reference's: when the overview zoom z
        // changes, _a and _c scale with z (z = 2 gives _a ≈ 6.857, _c = 0.12) and the slider is
        // repositioned for the unchanged main-view zoom.
        internal.addTransformerListener(new TransformerListener() {
                public void transformerChanged(TransformerChangedEvent evt) {
                    if (isDockableVisible()) {
                        // Set _a
                        _a = 3. * evt.getNewValue().zoomFactor() * 57.142857 / 50.; 
                        
                        // Set _c
                        _c = 3. * evt.getNewValue().zoomFactor() / 50.;
                        
                        setSliderValue(getZoomRatio());
                    }
                }
            });
    }

    /**
     * Returns false until the "Application" property has been set, so no refresh work happens
     * before the view is wired into the application.
     */
    private boolean isDockableVisible()
    {
    	if (getApplication() != null)
    	    return _application.getDockingArea().isDockableVisible("InfoView");
    	else
            return false;
    }
    

    /**
     * Properties live in Swing client properties; the previous value, or null, is returned.
     */
    public Object setProperty(String key, Object value)
    {
        Object previous = getProperty(key);
        putClientProperty(key, value);
        return previous;
    }
    
    public Object getProperty(String key)
    {
        return getClientProperty(key);
    }
    
    
    public boolean isProcessingAction(String cmd)
    {
	return false;
    }
    
    public boolean updateAction(Action action)
    {
	return false;
    }
    
    public void actionPerformed(ActionEvent e)
    {
    }
    
    public void receiveMessage(MessageEvent event)
    {
    }
    
    /**
     * Detaches from the reference view and manager so no listeners stay registered after the view
     * closes.
     */
    public void viewClosing()
    {
        initializeView(null);
    }
    
    public void viewClosed()
    {
    }
    
    public IlvApplication getApplication()
    {
	return (IlvApplication) getProperty("Application");
    }
    
    public IlvDocument getDocument()
    {
        return (IlvDocument) getProperty("Document");
    }
    
    public IlvViewContainer getViewContainer()
    {
        return (IlvViewContainer) getProperty("ViewContainer");
    }
    
    
    /**
     * Uses the manager view of the first IlvJDocumentManagerView among the document's views; if
     * there is none, or the document is null, the panel is detached.
     */
    public void initializeView(IlvDocument document)
    {
        if (document != null) {
            IlvManagerView v = null;
            for (int i = 0; i < document.getViewCount(); i++) {
                IlvDocumentView view = document.getView(i);
                if (view instanceof IlvJDocumentManagerView) {
                    v = ((IlvJDocumentManagerView) view).getManagerView();
                    break;
                }
            }
            setManagerView(v);
            return;
        }
        setManagerView(null);
    }

    private JSlider createSlider() 
    {
        _slider = new JSlider(0, 100);
        _slider.addChangeListener(this);
        return _slider;
    }

    private JButton createZoomInButton() 
    {
        _b2 = createButton("images/bigMountain.gif", 
                           _application.getString("over.zoom.in"));
        _b2.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The target ratio is computed from the current zoom before zooming, e.g. 1.0
                    // becomes 1.5; the slider moves first under _disabled, so it does not fire a
                    // second zoom.
                    setSliderValue(_zoomInFactor*getZoomRatio());
                    zoom(_zoomInFactor*getZoomRatio());
                }
            });
        return _b2;
    }

    private JButton createZoomOutButton() 
    {
        _b1 = createButton("images/littleMountain.gif", 
                           _application.getString("over.zoom.out"));
        _b1.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setSliderValue(_zoomOutFactor*getZoomRatio());
                    zoom(_zoomOutFactor*getZoomRatio());
                }
            });
        return _b1;
    }

    /**
     * Inverse of getSliderValue: position = 107.142857 * (v - c) / (a + v - c), truncated. With a
     * = 3.42857142 and c = 0, zoom 1.0 gives 107.142857 / 4.42857142 ≈ 24.19, so position 24.
     */
    private void setSliderValue(double newValue) 
    {
        updateLabel(newValue);
        _disabled = true;
        // Truncation makes the round trip lossy: position 24 maps back to about 0.99, not 1.0.
        _slider.setValue((int)(107.142857*(newValue-_c)/(_a + newValue - _c)));
        _disabled = false;
    }

    /**
     * Maps position s to zoom a * s / (107.142857 - s) + c; s = 0 gives c, and s = 100 with the
     * initial a gives 3.42857142 * 100 / 7.142857 = 48.
     */
    private double getSliderValue() 
    {
        int sliderValue = _slider.getValue();
        return _a*(sliderValue)/(107.142857-sliderValue) + _c;
    }
    
    /**
     * Falls back to 1.0 when the interactor has no target.
     */
    private double getZoomRatio() 
    {
        if (inter.getTarget() != null)
            return inter.getTarget().getTransformer().zoomFactor(); 
        else
            return 1.0;
    }

    /**
     * Zooms the target about its centre by ratio / current zoom, so the resulting zoom factor
     * equals ratio; _disabled keeps transformerChanged from moving the slider in response.
     */
    private void zoom(double ratio) 
    {        
        updateLabel(ratio); 
        _disabled = true;
        Dimension size = inter.getTarget().getSize();
        inter.getTarget().zoom(new IlvPoint(size.width/2, size.height/2), 
                               ratio/getZoomRatio(), 
                               ratio/getZoomRatio(), 
                               true);
        _disabled = false;        
    }
    
    /**
     * Pads the percentage to a similar width: 1.5 shows " 150% ", 0.05 shows "   5% ", and below
     * 1% two decimals are kept, so 0.005 shows " 0.5% ".
     */
    private void updateLabel(double ratio)
    {
        int ivalue = (int)(ratio*100.);
        if (ivalue > 99)
            _zoomPercentLabel.setText(" " + ivalue + "% ");
        else if (ivalue > 9)
            _zoomPercentLabel.setText("  "+ivalue+"% ");        
        else if (ivalue > 0.99)
            _zoomPercentLabel.setText("   "+ivalue+"% ");  
        else
            _zoomPercentLabel.setText(" " + ((int)(ratio*10000.))/100.0+"% ");
    }
    
    private JButton createButton(String pathOfIcon, String toolTip)
    {
        JButton button =  new JButton(_application.getImageIcon(pathOfIcon));
        // The border is painted only while the mouse hovers over an enabled button, and is hidden
        // again on press, release and exit.
        button.addMouseListener(new MouseAdapter() {
                public void mouseEntered(MouseEvent e) {
                    JButton b = (JButton)e.getComponent();
                    if (b.isEnabled()) 
                        b.setBorderPainted(true);
                }
                public void mouseExited(MouseEvent e) {
                    JButton b = (JButton)e.getComponent();
                    b.setBorderPainted(false);
                }
                public void mousePressed(MouseEvent e) {
                    JButton b = (JButton)e.getComponent();
                    b.setBorderPainted(false);
                }
                public void mouseReleased(MouseEvent e) {
                    JButton b = (JButton)e.getComponent();
                    b.setBorderPainted(false);
                }
            });
        button.setToolTipText(toolTip);
        button.setBorder(ilog.views.composer.util.swing.SwingFactories.getThinBevelBorder());
        button.setMargin(new Insets(0,0,0,0));
        button.setPreferredSize(new Dimension(19,12));
        button.setFocusPainted(false);
        button.setBorderPainted(false);
        return button;
    }
    
    /**
     * Listeners are removed from the old reference before the new one is stored, so only one view
     * and manager feed this panel at a time.
     */
    public void setManagerView(IlvManagerView view)
    {
        IlvManagerView oldReference = _reference;
	if (oldReference != null) {
            oldReference.removeTransformerListener(this);
	    if (oldReference.getManager() != null)
		oldReference.getManager().removeManagerTreeContentChangedListener(this);
	}
	_reference = view;
	if (_reference != null && _reference.getManager() != null) {
	    internal.setManager(_reference.getManager());
	    // Refits the overview to the new contents when auto-fit is on, for both a real and an
	    // empty manager.
	    if (internal.isAutoFitToContents())
		internal.fitTransformerToContent();
            _slider.setEnabled(true);
            _b1.setEnabled(true);
            _b2.setEnabled(true);
	    _reference.getManager().addManagerTreeContentChangedListener(this);
	}
	else {
	    internal.setManager(new IlvManager());
	    if (internal.isAutoFitToContents())
		internal.fitTransformerToContent();
            _slider.setEnabled(false);
            _b1.setEnabled(false);
            _b2.setEnabled(false);
	}
	inter.setTarget(_reference);
	if (_reference != null) {
            _reference.addTransformerListener(this);
	    // Hides in the overview the layer whose index equals the reference manager's layer count.
	    internal.setVisible(_reference.getManager().getLayersCount(), false);
            setSliderValue(_reference.getTransformer().zoomFactor());
	}
	// Type -1 makes update recompute every counter and the bounding box.
	update(-1);
    }
    
    /**
     * Invoked when the target of the change listener's data must change its state. 
     * Usually, however, the event parameter is used to query the event source.
     */
    public void stateChanged(ChangeEvent evt) 
    {
        // Slider changes made by setSliderValue are skipped; only user drags zoom the target.
        if (!_disabled) {
            zoom(getSliderValue());
        }
    }
    
    public void contentsChanged(ManagerContentChangedEvent event)
    {
        // Events fired mid-adjustment, or while the dock is hidden, are ignored.
        if (event.isAdjusting() || !isDockableVisible())
            return;
        
	update(event.getType());
    }
    
    public void transformerChanged(TransformerChangedEvent event)
    {
        if (!_disabled && isDockableVisible()) {
            // Keeps the slider and label in step with zooming done in the main view; zooms started
            // here are skipped through _disabled.
            setSliderValue(event.getNewValue().zoomFactor());
        }
    }
    
    public void update(int type)
    {
        if (nbobjs == null || !isDockableVisible())
            return;
        
	// Types -1, 32, 1 and 2 recompute every counter and the bounding box; types 4 and 8 refresh
	// only the bounding box; other types change nothing.
	if (_reference != null && _reference.getManager() != null) {
	    if (type == -1 || 
		type == 32 ||
		type == 1 ||
		type == 2) {
		nbobjs.setText(String.valueOf(_reference.getManager().getCardinal(true)));
		int nbn = 0;
		int nbl = 0;
		// Nodes and links are counted only when the top manager is a grapher; each object from the
		// recursive enumeration is checked against the grapher that contains it, so nested
		// graphers count too.
		if (_reference.getManager() instanceof IlvGrapher) {
		    IlvGraphicEnumeration allObjects = 
                        _reference.getManager().getObjects(true);
		    while(allObjects.hasMoreElements()) {
			IlvGraphic obj = allObjects.nextElement();
			if (obj.getGraphicBag() instanceof IlvGrapher) {
			    if (((IlvGrapher)obj.getGraphicBag()).isNode(obj))
				nbn++;
			    else if (((IlvGrapher)obj.getGraphicBag()).isLink(obj))
				nbl++;
			}
		    }
		}
		nbnodes.setText(String.valueOf(nbn));
		nblinks.setText(String.valueOf(nbl));
		gbbox.setText(_reference.getManager().computeBBox(null).toString());
	    } else if (type == 4 ||
		       type == 8) {
		gbbox.setText(_reference.getManager().computeBBox(null).toString());
	    }
	}
	else {
	    // Placeholder text shown when there is no reference view or manager.
	    nbobjs.setText("##");
	    nbnodes.setText("##");
	    nblinks.setText("##");
	    gbbox.setText("## ## ## ##");
	}
    }    
}
