package ilog.views.composer.graphlayout.dialog;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.appframe.util.IlvProgressMonitor;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.graphlayout.LayoutUtilitiesView;
import ilog.views.graphic.IlvReliefLabel;

import java.awt.Color;
import java.util.Random;

import javax.swing.JPanel;

// --------------------------------------------------------------------------
/**
 * Abstract the ancestor for all the sample graphs builders.
 */
abstract class SampleGraphBuilder
{
    /** The color for each node. */
    protected static final Color BACKGROUND_NODES_COLOR = new Color(0xadd8e6);

    /**
     * The layer to insert the nodes
     */
    protected static final int NODES_INSERTION_LAYER      = 2;

    /**
     * The layer to insert the links
     */
    protected static final int LINKS_INSERTION_LAYER      = 1;

    /**
     * Set once by the constructor; all message and extension lookups go through this owner.
     */
    private LayoutUtilitiesView _layoutUtilitiesView    = null;
    private IlvProgressMonitor _progressMonitor         = null;

    // ----------------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------------
    /**
     * Construct an instance of this SampleGraphBuilder.
     */
    SampleGraphBuilder (LayoutUtilitiesView owner)
    {
        _layoutUtilitiesView = owner;
    }

    // ----------------------------------------------------------------------
    /**
     * Getter to access the Parameters Panel associate to this builder.
     * Write the control needed to capture specific parameters of each
     * builder.
     * @return JPanel The panel to show in the dialog
     */
    public abstract JPanel getParametersPanel();

    // ----------------------------------------------------------------------
    /**
     * Build the sample graph attached to the specified graph.
     */
    public abstract void buildSample(IlvGrapher grapher);

    // ----------------------------------------------------------------------
    /**
     * @return The main graph layout extension.
     */
    protected GraphLayoutExtension getMainExtension()
    {
        // Throws a NullPointerException if the builder was constructed with a null owner; every
        // message lookup below depends on the same owner.
        return _layoutUtilitiesView.getMainExtension();
    }

    // ----------------------------------------------------------------------
    /**
     * @return A Node at a random position for use in a Graph
     */
    protected IlvGraphic createNewNode(Random rnd, int label)
    {
        // Coordinates fall in [0, 1000) on each axis, so the initial placement is random and the
        // layout applied later decides the final positions.
        float dx = 1000 * rnd.nextFloat();
        float dy = 1000 * rnd.nextFloat();
        IlvGraphic node = new IlvReliefLabel
            (new IlvPoint(dx, dy), "" + label, 3);

        node.setBackground(BACKGROUND_NODES_COLOR);
        return node;
    } // createNewNode

    // ----------------------------------------------------------------------
    protected void startProgressBar(String message, int max)
    {
        // Replaces any monitor already held without closing it, so each start should be paired
        // with stopProgressBar.
        _progressMonitor =
            new IlvProgressMonitor(_layoutUtilitiesView.getMainExtension().getApplication(), message, null, 0, max);
    }

    // ----------------------------------------------------------------------
    protected void stopProgressBar()
    {
        // Safe to call repeatedly or without a prior start; the field is always cleared so later
        // setProgress calls become no-ops.
        if (_progressMonitor != null)
            _progressMonitor.close();
        _progressMonitor = null;
    }

    // ----------------------------------------------------------------------
    protected void setProgress(int progress)
    {
        // Progress updates are dropped silently when no monitor is active.
        if (_progressMonitor != null)
            _progressMonitor.setProgress(progress);
    }

    // ----------------------------------------------------------------------
    /**
     * @return the formated message for the given key.
     */
    public String getMessage(String key)
    {
        return _layoutUtilitiesView.getMessage(key);
    } // getMessage

    // ----------------------------------------------------------------------
    /**
     * @return the formated message for the given key.
     */
    public String getMessage(String key, String replaceString1)
    {
        return _layoutUtilitiesView.getMessage(key, replaceString1);
    }// getMessage

    // ----------------------------------------------------------------------
    /**
     * @return the formated message for the given key.
     */
    public String getMessage(String key, String replaceString1, String replaceString2)
    {
        return _layoutUtilitiesView.getMessage(key,
                                               replaceString1,
                                               replaceString2);
    } // getMessage

}
