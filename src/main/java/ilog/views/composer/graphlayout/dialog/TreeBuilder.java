/*
 * Builds a random sample tree in a grapher from three user parameters: node count and minimum and
 * maximum children per node. getParametersPanel creates the text fields that buildSample later
 * reads, so the panel must be built before any sample. The public buildSample normalizes the
 * inputs, switches the grapher to the tree layout and hands off to the private overload. That
 * overload creates every node at a seeded random position, then addSons links them level by level,
 * recursing with each new level as the parents. The shared _progress counter advances once per
 * node and once per link, which is why the bar's maximum is 2n - 1.
 */
package ilog.views.composer.graphlayout.dialog;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.graphlayout.GraphLayoutPerformer;
import ilog.views.composer.graphlayout.LayoutDescription;
import ilog.views.composer.graphlayout.LayoutDescriptionSet;
import ilog.views.composer.graphlayout.LayoutUtilitiesView;
import ilog.views.composer.graphlayout.util.EasyGridBagConstraints;
import ilog.views.composer.util.swing.SwingFactories;
import ilog.views.graphic.IlvPolylineLinkImage;
import ilog.views.graphlayout.tree.IlvTreeLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.util.Random;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

// --------------------------------------------------------------------------
/**
 * The builder for the Trees Samples.
 */
final class TreeBuilder extends SampleGraphBuilder
{
    /**
     * One layout instance per builder, reused each time the parameters panel is rebuilt.
     */
    private GridBagLayout _gridbag;
    /**
     * Created in getParametersPanel; buildSample reads its text, so it is null until the panel has
     * been built.
     */
    private JTextField _nNodes;
    private JTextField _minChildren;
    private JTextField _maxChildren;
    /**
     * Shared across the recursive addSons calls so node and link steps keep counting on one
     * progress bar.
     */
    private int _progress;

    // ----------------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------------
    /**
     * Construct an instance of this TreeBuilder.
     */
    TreeBuilder(LayoutUtilitiesView owner)
    {
        super(owner);
        _gridbag = new GridBagLayout();
    }

    // ----------------------------------------------------------------------
    /**
     * @see SampleGraphBuilder#getParametersPanel
     */
    public JPanel getParametersPanel()
    {
        // Each call builds new fields, so buildSample reads whichever panel was built most
        // recently; defaults are 100 nodes, 1 to 4 children.
        _nNodes = new JTextField(SwingFactories.
                                 createDecimalNumberDocument(), "100", 5);

        _minChildren = new JTextField(SwingFactories.createDecimalNumberDocument(), "1", 3);
        _maxChildren = new JTextField(SwingFactories.createDecimalNumberDocument(), "4", 3);

        JLabel nNodesLabel = new JLabel(getMessage("glplugin.treebuilder.nrnodes.label"));
        JLabel minChildrenLabel = new JLabel(getMessage("glplugin.treebuilder.minnrchildren.label"));
        JLabel maxChildrenLabel = new JLabel(getMessage("glplugin.treebuilder.maxnrchildren.label"));

        // Each tooltip is set on both the label and its field, so hovering either one shows the
        // same help.
        String s = getMessage("glplugin.treebuilder.nrnodes.tooltip");
        _nNodes.setToolTipText(s);
        nNodesLabel.setToolTipText(s);

        s = getMessage("glplugin.treebuilder.minnrchildren.tooltip");
        _minChildren.setToolTipText(s);
        minChildrenLabel.setToolTipText(s);

        s = getMessage("glplugin.treebuilder.maxnrchildren.tooltip");
        _maxChildren.setToolTipText(s);
        maxChildrenLabel.setToolTipText(s);

        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEADING, 1, 1));
        panel.setBorder(BorderFactory.createEmptyBorder());

        JPanel interm = new JPanel();
        interm.setBorder(BorderFactory.createEmptyBorder());
        interm.setLayout(_gridbag);

        // Labels go in column 0 and fields in column 1, one parameter per row (rows 0 to 2).
        EasyGridBagConstraints.constrain(interm, nNodesLabel,    0, 0, 1, 1);
        EasyGridBagConstraints.constrain(interm, _nNodes,        1, 0, 1, 1);

        EasyGridBagConstraints.constrain(interm, minChildrenLabel,   0, 1, 1, 1);
        EasyGridBagConstraints.constrain(interm, _minChildren,       1, 1, 1, 1);

        EasyGridBagConstraints.constrain(interm, maxChildrenLabel,   0, 2, 1, 1);
        EasyGridBagConstraints.constrain(interm, _maxChildren,       1, 2, 1, 1);

        panel.add(interm);

        JPanel result = new JPanel();
        result.setLayout(new BorderLayout(0, 0));
        result.setBorder(BorderFactory.createEmptyBorder());
        result.add(panel, BorderLayout.CENTER);
        return result;
    } // getParametersPanel

    // ----------------------------------------------------------------------
    /**
     * @see SampleGraphBuilder#buildSample
     */
    public void buildSample(IlvGrapher grapher)
    {
        // An empty field makes parseInt throw; a negative entry such as "-5" is turned into 5 and
        // written back so the field shows the value actually used.
        int nNumberOfNodes =  Math.abs(Integer.parseInt(_nNodes.getText().trim()));
        _nNodes.setText("" + nNumberOfNodes);
        int absMinNumberOfNodes = 1;
        int absMaxNumberOfNodes = 1;

        int nMinNumberOfChildren = Math.abs(Integer.parseInt(_minChildren.getText().trim()));
        _minChildren.setText("" + nMinNumberOfChildren);
        int nMaxNumberOfChildren = Math.abs(Integer.parseInt(_maxChildren.getText().trim()));
        _maxChildren.setText("" + nMaxNumberOfChildren);

        // Set the layout to Tree Layout
        GraphLayoutExtension mainExtension = getMainExtension();
        // Looks up the tree layout's description in this grapher's set and passes its command to
        // the current performer, so the new sample is laid out as a tree.
        LayoutDescriptionSet layoutSet =
            mainExtension.getLayoutDescriptionSet(grapher);

        LayoutDescription layoutDescription =
            layoutSet.getLayoutDescription(IlvTreeLayout.class);

        String command = layoutDescription.getCommand();

        GraphLayoutPerformer layoutPerformer =
            mainExtension.getCurrentGraphLayoutPerformer();

        layoutPerformer.setGraphLayout(grapher, command);
        // Refreshes the layout actions so they match the layout just selected.
        mainExtension.updateLayoutActions();

        buildSample(grapher, nNumberOfNodes,
                    absMinNumberOfNodes, absMaxNumberOfNodes,
                    nMinNumberOfChildren, nMaxNumberOfChildren);
    }

    // ----------------------------------------------------------------------
    /**
     * @see SampleGraphBuilder#buildSample
     */
    private final void buildSample(IlvGrapher grapher,
                                   int nNumberOfNodes,
                                   int absMinNumberOfNodes,
                                   int absMaxNumberOfNodes,
                                   int nMinNumberOfChildren,
                                   int nMaxNumberOfChildren)
    {
        GraphLayoutExtension mainExtension = getMainExtension();

        // Display the parameters of the graph to generate
        mainExtension.rawMessage(getMessage("glplugin.treebuilder.nrnodes.message") +
                                 nNumberOfNodes +
                                 getMessage("glplugin.general.newline") +
                                 getMessage("glplugin.treebuilder.minnrchildren.message") +
                                 nMinNumberOfChildren +
                                 getMessage("glplugin.general.newline") +
                                 getMessage("glplugin.treebuilder.maxnrchildren.message") +
                                 nMaxNumberOfChildren);

        // Display the progress bar
        startProgressBar(getMessage("glplugin.treebuilder.progress"), 2 * nNumberOfNodes - 1);
        // Starts at 1, so n nodes plus at most n - 1 links fit the 0..2n-1 range of the bar.
        _progress = 1;

        // Code to generate the sample tree
        Random rnd = new Random(0);
        int indiceNode;

        // Create all the nodes at random positions
        // Store the nodes in a vector to access them later
        Vector<IlvGraphic> vectNodes = new Vector<IlvGraphic>(nNumberOfNodes);
        // Labels run 0..n-1 in creation order, so a node's label equals its index in vectNodes.
        int intLabel = 0;
        for (indiceNode=0; indiceNode < nNumberOfNodes; indiceNode++)
        {
            IlvGraphic newNode = createNewNode(rnd, intLabel);
            // Passing false skips redrawing each node; the single reDraw after the tree is built
            // repaints everything at once.
            grapher.addNode(newNode, NODES_INSERTION_LAYER, false);
            mainExtension.rawMessage(getMessage("glplugin.treebuilder.nodecreated.message", "" + indiceNode));
            setProgress(_progress++);
            vectNodes.addElement(newNode);

            intLabel++;
        }

        // Use the first node as the root and create a tree with the others
        if (!vectNodes.isEmpty())
        {
            // The first node (label 0) becomes the root and is removed, leaving vectNodes as the
            // pool of children still to attach.
            Vector<IlvGraphic> parentNodes = new Vector<IlvGraphic>(1);
            parentNodes.addElement(vectNodes.elementAt(0));
            vectNodes.removeElementAt(0);

            addSons(mainExtension, grapher, nMinNumberOfChildren, nMaxNumberOfChildren,
                    parentNodes, vectNodes, rnd, true);
        }

        // Closes the bar before the final redraw and the done message.
        stopProgressBar();
        grapher.reDraw();
        mainExtension.rawMessage(getMessage("glplugin.samplebuilder.done.message"));
    }

    // ----------------------------------------------------------------------
    /**
     * @see #buildSample
     */
    private void addSons(GraphLayoutExtension mainExtension,
                         IlvGrapher grapher,
                         int nMinNumberOfChildren,
                         int nMaxNumberOfChildren,
                         Vector<IlvGraphic> parentNodes, Vector<IlvGraphic> childNodes,
                         Random rnd,
                         boolean rootTree)
    {
        // Reports how many parents this level has and how many nodes are still unattached.
        mainExtension.rawMessage(getMessage("glplugin.treebuilder.addsons.message",
                                            "" + parentNodes.size(), "" + childNodes.size()));

        int nNumberOfSons;

        // Ends the recursion once a level has no parents or no nodes are left; with zero sons per
        // parent the remaining nodes stay unlinked.
        if (parentNodes.size() == 0 || childNodes.size() == 0)
            return;

        // This vector will be passed as the ParentNodes vector for
        // the recursive call
        Vector<IlvGraphic> vectChildren = new Vector<IlvGraphic>(parentNodes.size() * nMaxNumberOfChildren);

        // Destined to store reference on the link created
        IlvPolylineLinkImage     newLink = null;
        nNumberOfSons = 0;

        // For all the parent, create a new tree
        int i = 0;
        // The parent count is read once; vectChildren collects the next level and is handed on as
        // the parents of the recursive call.
        int nParents = parentNodes.size();
        // Stops early when the pool empties, so later parents of this level get no sons.
        while (i < nParents && childNodes.size() != 0)
        {
            // find the parent as a node.
            IlvGraphic parentNode = parentNodes.elementAt(i);

            // Compute a certain number of sons for this parent
            nNumberOfSons = rootTree ?
                nMaxNumberOfChildren :
                nMinNumberOfChildren +
                ((int) (rnd.nextFloat() * (nMaxNumberOfChildren - nMinNumberOfChildren + 1)));

            int nSon = 0;
            IlvGraphic sonNode = null;
            // The root level always takes the maximum; other parents take min + floor(r * (max -
            // min + 1)), e.g. min 1, max 4, r = 0.6 gives 1 + 2 = 3 sons, so counts fall between
            // min and max.
            while (nSon < nNumberOfSons && childNodes.size() > 0)
            {
                // find a son
                sonNode = childNodes.elementAt(0);
                // Sons are taken from the front of the pool, so nodes attach breadth-first in
                // label order: with max 4 the root gets 1 to 4, and node 1 takes the next ones.
                childNodes.removeElementAt(0);

                // Add the sonNode to the children of this parent Node
                vectChildren.addElement(sonNode);

                // link these two nodes
                newLink = new IlvPolylineLinkImage(parentNode, sonNode, true, null);

                // One progress step per link, continuing from the node-creation steps.
                setProgress(_progress++);
                grapher.addLink(newLink, LINKS_INSERTION_LAYER, false);

                ++nSon; // Next Son
            } // while nSon

            // After every parent is served, the recursion repeats with this level's sons as
            // parents and the shrunken pool as children.
            ++i; // Next Parent
        } // while i

        // At this point, all the son for all the parent are create. We
        // can now loop with this list of childen
        addSons(mainExtension, grapher, nMinNumberOfChildren, nMaxNumberOfChildren,
                vectChildren, childNodes, rnd, false);
    } // addSons

    // ----------------------------------------------------------------------
}
