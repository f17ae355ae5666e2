/*
 * Builds a scrollable Swing tab whose buttons and check boxes act on the selected nodes or links
 * of the grapher returned by getCurrentGrapherAdapter. It can install or remove link connectors on
 * nodes, strip intermediate link points, rebuild links as another link class, give links random
 * colors, and select or delete self-links. Most buttons carry an action command that
 * actionPerformed routes to one handler, while the replace button calls replaceLinks directly.
 * Each handler returns quietly when there is no adapter or grapher, and wraps its edits in
 * setContentsAdjusting(true) and setContentsAdjusting(false) before an optional reDraw.
 * ChangeApplier holds that shared loop for the node and link edits, and _linkType carries the
 * check box choice to createLink.
 */
package ilog.views.composer.graphlayout.dialog;

import ilog.views.IlvApplyObject;
import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicBag;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvGraphicVector;
import ilog.views.IlvLinkConnector;
import ilog.views.IlvLinkImage;
import ilog.views.IlvManager;
import ilog.views.IlvPoint;
import ilog.views.composer.graphlayout.LayoutUtilitiesView;
import ilog.views.composer.graphlayout.graphic.BorderPolylineLinkImage;
import ilog.views.composer.graphlayout.util.EasyGridBagConstraints;
import ilog.views.composer.graphlayout.util.SameSizeJComponents;
import ilog.views.graphic.IlvPolylineLinkImage;
import ilog.views.graphic.IlvSplineLinkImage;
import ilog.views.graphlayout.IlvGrapherAdapter;
import ilog.views.linkconnector.IlvCenterLinkConnector;
import ilog.views.linkconnector.IlvClippingLinkConnector;
import ilog.views.linkconnector.IlvFreeLinkConnector;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * This panel contains the "Link utilities" panel.
 */
public class LinkUtilitiesPanel
        extends NodeLinkUtilitiesPanel
        implements ActionListener {

    private static final long serialVersionUID = 7L;

    /**
     * The four link type codes, 0 to 3, are the only values setLinkType accepts and createLink can
     * build. Their numeric order differs from the display order of the check boxes, which is
     * straight, polyline, border polyline, spline.
     */
    private static final int STRAIGHT_LINE_LINK = 0;

    private static final int SPLINE_LINK = 1;

    private static final int POLYLINE_LINK = 2;

    private static final int BORDER_POLYLINE_LINK = 3;

    /**
     * Starts as POLYLINE_LINK, so the polyline check box is the one preselected. It is written
     * only by setLinkType, from the check box listeners, and read when the replace button runs
     * createLink.
     */
    private int _linkType = POLYLINE_LINK;

    /**
     * Fills five titled sub-panels (connectors, link points, link type, colors, self-links) and
     * places them on one grid bag panel inside a scroll pane. Each plain button is registered with
     * sameSize before ensureSameWidth runs, so all of them end up with one common width.
     */
    public LinkUtilitiesPanel(LayoutUtilitiesView owner) {
        super(owner);

        // The panel of this tab
        JPanel panel = new JPanel();
        // _gridbag is inherited from NodeLinkUtilitiesPanel and is reused as the layout of this
        // panel and of each sub-panel below.
        panel.setLayout(_gridbag);

        // Collects every action button so that ensureSameWidth, called after the last one is
        // added, can size them all alike.
        SameSizeJComponents sameSize = new SameSizeJComponents();

        // The Link Connector panel

        JPanel linkConnectorsPanel = new JPanel();
        linkConnectorsPanel.setBorder(
            BorderFactory.
            createTitledBorder(
                getMessage("glplugin.linkutil.connectors.border"))
                           );
        linkConnectorsPanel.setLayout(_gridbag);

        JButton button = new JButton(
                getMessage("glplugin.linkutil.connectors.center.button")
                                    );
        button.setToolTipText(
            getMessage("glplugin.linkutil.connectors.center.tooltip")
        );
        button.addActionListener(this);
        // Each action command string must match one tested in actionPerformed exactly; an
        // unmatched string makes actionPerformed throw a RuntimeException.
        button.setActionCommand("installCenterLinkConnectors");
        sameSize.addElement(button);
        // The connector buttons differ only in the fourth argument, 0 to 3, so they stack in the
        // order center, any point, clipped, remove.
        EasyGridBagConstraints.constrain(linkConnectorsPanel, button, 0, 0, 1,
                                         1);

        button =
                new JButton(
                    getMessage("glplugin.linkutil.connectors.anypoint.button")
                           );
        button.setToolTipText(
            getMessage("glplugin.linkutil.connectors.anypoint.tooltip")
        );
        button.addActionListener(this);
        button.setActionCommand("installFreeLinkConnectors");
        sameSize.addElement(button);
        EasyGridBagConstraints.constrain(linkConnectorsPanel, button, 0, 1, 1,
                                         1);

        button =
                new JButton(
                    getMessage("glplugin.linkutil.connectors.clipped.button")
                           );
        button.setToolTipText(
            getMessage("glplugin.linkutil.connectors.clipped.tooltip")
        );
        button.addActionListener(this);
        button.setActionCommand("installClipLinkConnectors");
        sameSize.addElement(button);
        EasyGridBagConstraints.constrain(linkConnectorsPanel, button, 0, 2, 1,
                                         1);

        button =
                new JButton(
                    getMessage("glplugin.linkutil.connectors.remove.button")
                           );
        button.setToolTipText(
            getMessage("glplugin.linkutil.connectors.remove.tooltip")
        );
        button.addActionListener(this);
        button.setActionCommand("removeLinkConnectors");
        sameSize.addElement(button);
        EasyGridBagConstraints.constrain(linkConnectorsPanel, button, 0, 3, 1,
                                         1);

        // The panel of link points
        JPanel linkPointsPanel = new JPanel();
        linkPointsPanel.setBorder(
            BorderFactory.
            createTitledBorder(getMessage("glplugin.linkutil.links.border"))
                                 );
        linkPointsPanel.setLayout(_gridbag);
        button =
                new JButton(
                    getMessage("glplugin.linkutil.links.remove.button")
                           );
        button.setToolTipText(
            getMessage("glplugin.linkutil.links.remove.tooltip")
        );
        button.addActionListener(this);
        // This command leads to deleteIntermediatePointsOnLinks, which acts on the selected links
        // rather than on nodes.
        button.setActionCommand("removeIntermediatePoints");
        sameSize.addElement(button);
        EasyGridBagConstraints.constrain(linkPointsPanel, button, 0, 0, 1, 1);

        // The linkType panel
        JPanel linkTypePanel = new JPanel();
        linkTypePanel.setBorder(
            BorderFactory.
            createTitledBorder(
                getMessage("glplugin.linkutil.linktype.border"))
                               );
        linkTypePanel.setLayout(_gridbag);

        // The group makes the four check boxes mutually exclusive, so selecting one clears
        // whichever was selected before.
        ButtonGroup linkTypeGroup = new ButtonGroup();
        JCheckBox[] linkType = new JCheckBox[4];
        // Read once here only to choose the initially checked box; later changes flow the other
        // way, from the boxes into _linkType.
        final int currentType = getLinkType();

        // Check boxes in display order: straight, polyline, border polyline, spline
        linkType[0] =
                new JCheckBox(
                    getMessage("glplugin.linkutil.linktype.straight.checkbox"),
                    currentType == STRAIGHT_LINE_LINK);
        linkType[1] =
                new JCheckBox(
                    getMessage("glplugin.linkutil.linktype.polyline.checkbox"),
                    currentType == POLYLINE_LINK);
        linkType[2] =
                new JCheckBox(
                    getMessage(
                        "glplugin.linkutil.linktype.borderline.checkbox"),
                    currentType == BORDER_POLYLINE_LINK);
        linkType[3] =
                new JCheckBox(
                    getMessage("glplugin.linkutil.linktype.spline.checkbox"),
                    currentType == SPLINE_LINK);

        for (int i = 0; i < linkType.length; i++) {
            linkTypeGroup.add(linkType[i]);
        }
        // Each listener reacts only to SELECTED. Without that test, the DESELECTED event of the
        // previously checked box would also call setLinkType with its own code and could overwrite
        // the new choice.
        linkType[0].addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        setLinkType(STRAIGHT_LINE_LINK);
                    }
                }
            });
        linkType[1].addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        setLinkType(POLYLINE_LINK);
                    }
                }
            });
        linkType[2].addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        setLinkType(BORDER_POLYLINE_LINK);
                    }
                }
            });
        linkType[3].addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        setLinkType(SPLINE_LINK);
                    }
                }
            });

        linkType[0].setToolTipText(
                getMessage("glplugin.linkutil.linktype.straight.tooltip")
                );
        linkType[1].setToolTipText(
                getMessage("glplugin.linkutil.linktype.polyline.tooltip")
                );
        linkType[2].setToolTipText(
                getMessage("glplugin.linkutil.linktype.borderline.tooltip")
                );
        linkType[3].setToolTipText(
            getMessage("glplugin.linkutil.linktype.spline.tooltip")
        );

        JButton replaceLinks = new JButton(
                getMessage("glplugin.linkutil.linktype.replace.button")
                                          );
        replaceLinks.setToolTipText(
            getMessage("glplugin.linkutil.linktype.replace.tooltip"));
        // The replace button uses its own listener instead of an action command, so
        // actionPerformed has no branch for it. It is also not registered with sameSize and keeps
        // its natural width.
        replaceLinks.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    replaceLinks();
                }

            });

        EasyGridBagConstraints.constrain(linkTypePanel, linkType[0], 0, 0, 1,
                                         1);
        EasyGridBagConstraints.constrain(linkTypePanel, linkType[1], 0, 1, 1,
                                         1);
        EasyGridBagConstraints.constrain(linkTypePanel, linkType[2], 0, 2, 1,
                                         1);
        EasyGridBagConstraints.constrain(linkTypePanel, linkType[3], 0, 3, 1,
                                         1);
        EasyGridBagConstraints.constrain(linkTypePanel, replaceLinks, 0, 4, 1,
                                         1);

        // The color panel
        JPanel linkColorPanel = new JPanel();
        linkColorPanel.setBorder(
            BorderFactory.
            createTitledBorder(getMessage("glplugin.linkutil.colors.border"))
                                  );
        linkColorPanel.setLayout(_gridbag);
        button =
                new JButton(getMessage("glplugin.linkutil.colors.random.button"
                                      ));
        button.setToolTipText(
                getMessage("glplugin.linkutil.colors.random.tooltip")
                             );
        button.addActionListener(this);
        // Leads to randomLinkColors, which hands the selected links, subgraph items included, to
        // the inherited randomColors.
        button.setActionCommand("randomLinkColors");
        sameSize.addElement(button);
        EasyGridBagConstraints.constrain(linkColorPanel, button, 0, 0, 1, 1);



        // The panel of self-links
        JPanel selfLinkPanel = new JPanel();
        selfLinkPanel.setBorder(
            BorderFactory.
            createTitledBorder(
                getMessage("glplugin.linkutil.selflinks.border"))
                                );
        selfLinkPanel.setLayout(_gridbag);
        button =
                new JButton(
                    getMessage("glplugin.linkutil.selflinks.selectall.button"));
        button.setToolTipText(
            getMessage("glplugin.linkutil.selflinks.selectall.tooltip")
                             );
        button.addActionListener(this);
        // Selecting self-links first clears the whole selection; removing them deletes every
        // self-link whether or not it was selected.
        button.setActionCommand("selectSelfLinks");
        sameSize.addElement(button);
        EasyGridBagConstraints.constrain(selfLinkPanel, button, 0, 0, 1, 1);
        button =
                new JButton(
                    getMessage("glplugin.linkutil.selflinks.removeall.button"));
        button.setToolTipText(
            getMessage("glplugin.linkutil.selflinks.removeall.tooltip")
                             );
        button.addActionListener(this);
        button.setActionCommand("removeSelfLinks");
        sameSize.addElement(button);
        EasyGridBagConstraints.constrain(selfLinkPanel, button, 0, 1, 1, 1);


        // Must follow the last sameSize.addElement call, because a button registered afterwards
        // would not be included in the common width.
        sameSize.ensureSameWidth();

        // Add panels to main panel
        EasyGridBagConstraints.constrain(
            panel, linkConnectorsPanel, 0, 0, 1, 4
                                        );
        // Read as column, row, width and height, the left column holds connectors (rows 0 to 3),
        // link points (rows 4 to 5) and self-links (rows 6 to 8); the right column holds link
        // types (rows 0 to 5) and colors (rows 6 to 7).
        EasyGridBagConstraints.constrain(panel, linkPointsPanel, 0, 4, 1, 2
                                        );
        EasyGridBagConstraints.constrain(panel, linkTypePanel, 1, 0, 1, 6
                                        );

        EasyGridBagConstraints.constrain(panel, selfLinkPanel, 0, 6, 1, 3
                                        );

        EasyGridBagConstraints.constrain(panel, linkColorPanel, 1, 6, 1, 2
                                        );

        // The main panel is added to a scrollPane
        JPanel intermPanel = new JPanel();

        // The FlowLayout wrapper keeps the grid panel at its preferred size in the leading corner
        // instead of letting the scroll pane viewport stretch it.
        intermPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 1, 1));
        intermPanel.add(panel);

        JScrollPane scrollPane = new JScrollPane(intermPanel);
        this.setLayout(new BorderLayout(0, 0));

        this.add(scrollPane, BorderLayout.CENTER);

    }

    /**
     * Dispatches the button commands by string comparison, always with redraw true. Each branch
     * fetches the current adapter at click time, and each target method returns without effect
     * when that adapter or its grapher is null. Any other command throws a RuntimeException whose
     * message ends with the command text.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("removeLinkConnectors")) {
            removeLinkConnectors(getCurrentGrapherAdapter(), true);
        } else if (e.getActionCommand().equals("installCenterLinkConnectors")) {
            installCenterLinkConnectors(getCurrentGrapherAdapter(), true);
        } else if (e.getActionCommand().equals("installClipLinkConnectors")) {
            installClipLinkConnectors(getCurrentGrapherAdapter(), true);
        } else if (e.getActionCommand().equals("installFreeLinkConnectors")) {
            installFreeLinkConnectors(getCurrentGrapherAdapter(), true);
        } else if (e.getActionCommand().equals("removeIntermediatePoints")) {
            deleteIntermediatePointsOnLinks(getCurrentGrapherAdapter(), true);
        } else if (e.getActionCommand().equals("randomLinkColors")) {
            randomLinkColors(getCurrentGrapherAdapter(), true);
        } else if (e.getActionCommand().equals("selectSelfLinks")) {
            selectSelfLinks(getCurrentGrapherAdapter(), true);
        } else if (e.getActionCommand().equals("removeSelfLinks")) {
            removeSelfLinks(getCurrentGrapherAdapter(), true);
        } else {
            throw new RuntimeException(
                getMessage("glplugin.linkutil.error.unsupportedcommand") +
                e.getActionCommand());
        }
    }

    /**
     * Works on the selected links, including those inside subgraphs. A link with more than two
     * points has intermediate points, and clearing them keeps only the two end points; for
     * example, a link with 5 points ends with 2. Links that already have exactly 2 points are left
     * untouched.
     */
    private void deleteIntermediatePointsOnLinks(
            IlvGrapherAdapter grapherAdapter, boolean redraw) {
        ChangeApplier changeApplier = new ChangeApplier() {
                protected void applyChange(IlvGraphic linkObj) {
                    IlvLinkImage link = (IlvLinkImage) linkObj;
                    if (link.getPointsCardinal() > 2) {
                        link.setIntermediateLinkPoints(null, 0, 0);
                    }
                }
            };

        // Passing false tells the driver to enumerate selected links instead of selected nodes.
        changeApplier.applyChange(grapherAdapter, false /* links */, redraw);
    }

    /**
     * Rebuilds each selected link, subgraph links included, as the class chosen by the check
     * boxes. The links are first copied into a vector, and the loop then walks that copy while
     * replaceObject swaps graphics in their graphers.
     */
    private void replaceLinks() {
        IlvGrapherAdapter adapter = getCurrentGrapherAdapter();
        if (adapter == null) {
            return;
        }

        IlvGrapher topGrapher = adapter.getGrapher();
        if (topGrapher == null) {
            return;
        }

        final IlvGraphicVector vectLinks = getSelectedLinksVector(topGrapher, true                     /*
                                                                       *
                                                                       *
                                                                       *
                                                                       addSubgraphItems
                                                                       */);
        // An empty or missing selection ends here, before contents adjusting starts or any redraw
        // happens.
        if ((vectLinks == null) || (vectLinks.size() < 1)) {
            return;
        }

        // Contents adjusting is switched on once for the whole batch, and the finally block
        // switches it off even if a replacement throws.
        topGrapher.setContentsAdjusting(true);
        try {
            for (int i = 0; i < vectLinks.size(); i++) {
                final IlvLinkImage oldLink =
                        (IlvLinkImage) vectLinks.elementAt(i);
                final IlvGraphicBag bag = oldLink.getGraphicBag();
                // Each link is replaced in its own owning grapher, which can be a nested subgraph
                // rather than topGrapher. Links whose bag is not an IlvGrapher are skipped.
                if (bag instanceof IlvGrapher) {
                    final IlvGrapher grapher = (IlvGrapher) bag;
                    // The new link takes the old link's end nodes, orientation and intermediate
                    // points from createLink, then the line attributes from copyLinkAttributes,
                    // before it takes the old link's place.
                    final IlvLinkImage newLink = createLink(oldLink);
                    copyLinkAttributes(oldLink, newLink);
                    grapher.replaceObject(oldLink, newLink, false);
                }
            }
        } finally {
            topGrapher.setContentsAdjusting(false);
        }
        // A single redraw covers every replacement. It runs even though replaceObject was called
        // with false, and it is skipped when an exception leaves the loop early.
        topGrapher.reDraw();
    }

    /**
     * Copy the most significant line attributes from source to target.
     */
    private final void copyLinkAttributes(IlvLinkImage source,
                                          IlvLinkImage target) {
        // Only these six properties carry over; anything else the old link held stays at the new
        // link's defaults.
        target.setForeground(source.getForeground());
        target.setLineWidth(source.getLineWidth());
        target.setLineJoin(source.getLineJoin());
        target.setMaximumLineWidth(source.getMaximumLineWidth());
        target.setEndCap(source.getEndCap());
        target.setLineStyle(source.getLineStyle());
    }

    /**
     * Return a new link image of type determined by this panel.
     */
    private IlvLinkImage createLink(IlvLinkImage oldLink) {
        // Every case keeps the old from node, to node and orientation. Straight links drop all
        // bends. The other three types receive the old inner points; for example, old points [A,
        // p1, p2, B] give intermediate points [p1, p2]. The final throw can only be reached if
        // _linkType is outside the four codes, which setLinkType refuses to store.
        switch (getLinkType()) {
        case STRAIGHT_LINE_LINK:
            return new IlvLinkImage(oldLink.getFrom(), oldLink.getTo(),
                                    oldLink.isOriented());
        case SPLINE_LINK:
            return new IlvSplineLinkImage(oldLink.getFrom(), oldLink.getTo(),
                                          oldLink.isOriented(),
                                          getIntermediatePoints(oldLink.getLinkPoints(null)));
        case POLYLINE_LINK:
            return new IlvPolylineLinkImage(oldLink.getFrom(), oldLink.getTo(),
                                            oldLink.isOriented(),
                                            getIntermediatePoints(oldLink.getLinkPoints(null)));
        case BORDER_POLYLINE_LINK:
            return new BorderPolylineLinkImage(oldLink.getFrom(), oldLink.getTo(),
                                               oldLink.isOriented(),
                                               getIntermediatePoints(oldLink.getLinkPoints(null)));
        }
        throw new RuntimeException(
            getMessage("glplugin.linkutil.error.unsupportedlinktype") +
            getLinkType());
    }


    /**
     * Returns the intermediate points of an IlvPoint array
     */
    private IlvPoint[] getIntermediatePoints(IlvPoint[] p) {

        // Strips the first and last entries, which are the end points. A null array and any array
        // of length 2 or less both give null, not an empty array. Length n above 2 gives a new
        // array of n - 2 entries copied from index 1; for example, 5 points give 3.
        if (p == null) {
            return null;
        }
        IlvPoint[] pts = null;
        if (p.length > 2) {
            pts = new IlvPoint[p.length - 2];
            System.arraycopy(p, 1, pts, 0, p.length - 2);
        }
        return pts;
    }

    /**
     * Sets the default linkType.
     * @param type <code>STRAIGHT_LINE_LINK</code>, <code>POLYLINE_LINK</code>,
     * <code>BORDER_POLYLINE_LINK</code> or <code>SPLINE_LINK</code>
     */
    private void setLinkType(int type) {
        // Any value outside the four codes throws before _linkType changes, so the field only ever
        // holds a code that createLink can build.
        if (type != STRAIGHT_LINE_LINK && type != SPLINE_LINK &&
            type != POLYLINE_LINK && type != BORDER_POLYLINE_LINK) {
            throw new IllegalArgumentException(
                getMessage("glplugin.linkutil.error.unsupportedlinktype") + type
                                              );
        }
        _linkType = type;
    }

    /**
     * Returns the linkType.
     * @see #setLinkType
     */
    private int getLinkType() {
        return _linkType;
    }

    // ------------------------------------------------
    private void installCenterLinkConnectors(IlvGrapherAdapter grapherAdapter,
                                             boolean redraw) {
        // The connector object is not kept; the code relies on its constructor attaching it to
        // node. Unlike the clipping and free variants, this one does not record or restore the
        // link end positions.
        ChangeApplier changeApplier = new ChangeApplier() {
                protected void applyChange(IlvGraphic node) {
                    // IlvLinkConnector installation
                    new IlvCenterLinkConnector(node);
                }
            };
        changeApplier.applyChange(grapherAdapter, true /* nodes */, redraw);
        notifyLinkConnectorChanged(grapherAdapter);
    }

    private void installClipLinkConnectors(IlvGrapherAdapter grapherAdapter,
                                           boolean redraw) {
        // Records where each attached link currently touches node, attaches the clipping
        // connector, then moves every recorded link end back to its saved point. The recording
        // must happen before the connector is created, because that is the moment the attachment
        // changes.
        ChangeApplier changeApplier = new ChangeApplier() {
                protected void applyChange(IlvGraphic node) {
                    // IlvLinkConnector installation
                    ArrayList<HashMap<IlvLinkImage, IlvPoint>> connPoints =
                            storeConnectionPoints(node);
                    new IlvClippingLinkConnector(node);
                    connectConnectionPoints(node, connPoints);
                }
            };

        changeApplier.applyChange(grapherAdapter, true /* nodes */, redraw);
        notifyLinkConnectorChanged(grapherAdapter);
    }

    private void installFreeLinkConnectors(IlvGrapherAdapter grapherAdapter,
                                           boolean redraw) {
        // Follows the same record, attach and restore sequence as the clipping variant, but with a
        // free connector.
        ChangeApplier changeApplier = new ChangeApplier() {
                protected void applyChange(IlvGraphic node) {
                    // IlvLinkConnector installation
                    ArrayList<HashMap<IlvLinkImage, IlvPoint>> connPoints =
                            storeConnectionPoints(node);
                    new IlvFreeLinkConnector(node);
                    connectConnectionPoints(node, connPoints);
                }
            };

        changeApplier.applyChange(grapherAdapter, true /* nodes */, redraw);
        notifyLinkConnectorChanged(grapherAdapter);
    }

    private void removeLinkConnectors(IlvGrapherAdapter grapherAdapter,
                                      boolean redraw) {
        ChangeApplier changeApplier = new ChangeApplier() {
                protected void applyChange(IlvGraphic node) {
                    // Nodes without an attached connector make GetAttached return null and are
                    // skipped, so running removal twice is harmless.
                    IlvLinkConnector lc =
                            IlvLinkConnector.GetAttached(node);
                    if (lc != null) {
                        lc.detach(false);
                    }
                }
            };

        changeApplier.applyChange(grapherAdapter, true /* nodes */, redraw);

        notifyLinkConnectorChanged(grapherAdapter);
    }

    /**
     * Returns two maps: index 0 maps each link whose visible origin is node to its current origin
     * connection point, and index 1 maps each link whose visible destination is node to its
     * destination point. A self-link appears in both enumerations and is written twice with the
     * same values. The node's bag is cast to IlvGrapher, so a node held by a plain manager throws
     * ClassCastException.
     */
    private static ArrayList<HashMap<IlvLinkImage, IlvPoint>> storeConnectionPoints(IlvGraphic node) {
        ArrayList<HashMap<IlvLinkImage, IlvPoint>> result =
                new ArrayList<HashMap<IlvLinkImage, IlvPoint>>(2);
        result.add(new HashMap<IlvLinkImage, IlvPoint>());
        result.add(new HashMap<IlvLinkImage, IlvPoint>());
        IlvGrapher grapher = (IlvGrapher)node.getGraphicBag();
        IlvGraphicEnumeration e = grapher.getLinksFrom(node);
        while (e.hasMoreElements()) {
            storeLinkConnectionPoints(node,
                                      (IlvLinkImage)e.nextElement(),
                                      result);
        }
        e = grapher.getLinksTo(node);
        while (e.hasMoreElements()) {
            storeLinkConnectionPoints(node,
                                      (IlvLinkImage)e.nextElement(),
                                      result);
        }
        // A collapsed grapher also shows the inter-graph links of its nested graphers as attached
        // to itself, so those links are gathered by a recursive walk that keeps g as the node to
        // match.
        if (node instanceof IlvGrapher) {
            IlvGrapher g = (IlvGrapher)node;
            if (g.isCollapsed())
                storeIntergraphLinkConnectionPoints(g, g, result);
        }
        return result;
    }

    /**
     * Walks current and then, depth first, every manager nested in it. At each IlvGrapher it
     * visits the external inter-graph links, while node stays fixed as the collapsed grapher whose
     * visible ends are being matched.
     */
    private static void storeIntergraphLinkConnectionPoints(IlvManager current,
                                                            IlvGraphic node,
                                                            ArrayList<HashMap<IlvLinkImage, IlvPoint>> result) {
        if (current instanceof IlvGrapher) {
            IlvGrapher g = (IlvGrapher)current;
            if (g.getExternalInterGraphLinksCount() > 0) {
                IlvGraphicEnumeration e = g.getExternalInterGraphLinks();
                while (e.hasMoreElements()) {
                    IlvLinkImage link = (IlvLinkImage)e.nextElement();
                    storeLinkConnectionPoints(node, link, result);
                }
            }
        }
        if (current.getManagersCount() != 0) {
            IlvGraphicEnumeration e = current.getManagers();
            while (e.hasMoreElements()) {
                IlvManager manager = (IlvManager)e.nextElement();
                storeIntergraphLinkConnectionPoints(manager, node, result);
            }
        }
    }

    private static void storeLinkConnectionPoints(IlvGraphic node,
                                                  IlvLinkImage link,
                                                  ArrayList<HashMap<IlvLinkImage, IlvPoint>> result) {
        // Matching is by identity against the visible ends, so a link whose real end lies inside a
        // collapsed grapher can still match that grapher. Links that match neither end add
        // nothing.
        boolean fromSide = link.getVisibleFrom() == node;
        boolean toSide   = link.getVisibleTo()   == node;
        if (fromSide || toSide) {
            IlvPoint src = new IlvPoint();
            IlvPoint dst = new IlvPoint();
            // One call fills src and dst with both connection points; only the side or sides
            // belonging to node are stored.
            link.getConnectionPoints(src, dst, null);
            if (fromSide)
                result.get(0).put(link, src);
            if (toSide)
                result.get(1).put(link, dst);
        }
    }

    /**
     * Repeats exactly the traversal of storeConnectionPoints, with the same enumerations and the
     * same visible-end tests. That is what lets each map lookup below find the point recorded for
     * the same link and side.
     */
    private static void connectConnectionPoints(IlvGraphic node,
                                                ArrayList<HashMap<IlvLinkImage, IlvPoint>> points) {
        IlvGrapher grapher = (IlvGrapher)node.getGraphicBag();
        IlvGraphicEnumeration e = grapher.getLinksFrom(node);
        while (e.hasMoreElements()) {
            connectLinkConnectionPoints(node,
                                        (IlvLinkImage)e.nextElement(),
                                        points);
        }
        e = grapher.getLinksTo(node);
        while (e.hasMoreElements()) {
            connectLinkConnectionPoints(node,
                                        (IlvLinkImage)e.nextElement(),
                                        points);
        }
        // The recursive pass over nested inter-graph links runs only for a collapsed grapher,
        // mirroring the recording pass.
        if (node instanceof IlvGrapher) {
            IlvGrapher g = (IlvGrapher)node;
            if (g.isCollapsed())
                connectIntergraphLinkConnectionPoints(g, g, points);
        }
    }

    /**
     * Mirrors storeIntergraphLinkConnectionPoints, reaching the same inter-graph links in the same
     * nested managers so that each one gets its recorded point back.
     */
    private static void connectIntergraphLinkConnectionPoints(IlvManager current,
                                                              IlvGraphic node,
                                                              ArrayList<HashMap<IlvLinkImage, IlvPoint>> points) {
        if (current instanceof IlvGrapher) {
            IlvGrapher g = (IlvGrapher)current;
            if (g.getExternalInterGraphLinksCount() > 0) {
                IlvGraphicEnumeration e = g.getExternalInterGraphLinks();
                while (e.hasMoreElements()) {
                    IlvLinkImage link = (IlvLinkImage)e.nextElement();
                    connectLinkConnectionPoints(node, link, points);
                }
            }
        }
        if (current.getManagersCount() != 0) {
            IlvGraphicEnumeration e = current.getManagers();
                while (e.hasMoreElements()) {
                IlvManager manager = (IlvManager)e.nextElement();
                connectIntergraphLinkConnectionPoints(manager, node, points);
            }
        }
    }

    private static void connectLinkConnectionPoints(IlvGraphic node,
                                                    IlvLinkImage link,
                                                    ArrayList<HashMap<IlvLinkImage, IlvPoint>> points) {
        boolean toSide = link.getVisibleTo() == node;
        if (link.getVisibleFrom() == node) {
            // Point 0 is the origin end, so the link's origin is moved back to the position
            // recorded in map 0.
            IlvPoint p = points.get(0).get(link);
            link.movePoint(0,
                           p.x,
                           p.y,
                           null);
        }
        if (link.getVisibleTo() == node) {
            // The last point index is the point count minus one; for a link of 4 points, index 3
            // is set from map 1. A self-link passes both tests and gets both of its ends restored.
            IlvPoint p = points.get(1).get(link);
            link.movePoint(link.getPointsCardinal() - 1,
                           p.x,
                           p.y,
                           null);
        }
    }

    /**
     * Encapsulate a change applied on nodes or links.
     */
    private abstract class ChangeApplier {
        /**
         * Chooses selected nodes or selected links, including subgraph items, and returns early on
         * a null adapter, a null grapher or an empty selection, in each case before adjusting
         * starts. Each object is then passed to the one-argument applyChange through its own bag's
         * applyToObject. The finally block always switches adjusting off and redraws only when
         * redraw is true.
         */
        private void applyChange(IlvGrapherAdapter grapherAdapter,
                                 boolean nodes,
                                 boolean redraw) {
            if (grapherAdapter == null) {
                return;
            }
            IlvGrapher topGrapher = grapherAdapter.getGrapher();
            if (topGrapher == null) {
                return;
            }

            IlvGraphicEnumeration objects =
                    nodes ? getSelectedNodes(topGrapher, true /*
                                                               * addSubgraphItems
                                                               */
                                             ) : getSelectedLinks(topGrapher,
                                                                  true);

            if (objects == null || !objects.hasMoreElements()) {
                return;
            }

            topGrapher.setContentsAdjusting(true);
            try {
                while (objects.hasMoreElements()) {
                    final IlvGraphic obj = objects.nextElement();
                    final IlvGraphicBag bag = obj.getGraphicBag();
                    // The callback ignores arg and forwards the object handed back by
                    // applyToObject to the subclass hook.
                    bag.applyToObject(obj, new IlvApplyObject() {
                            public void apply(IlvGraphic obj, Object arg) {
                                applyChange(obj);
                            }
                        }, null, false
                                     );
                }
            } finally {
                topGrapher.setContentsAdjusting(false);
                if (redraw) {
                    topGrapher.reDraw();
                }
            }
        }

        /**
         * Apply change to the given graphic object.
         */
        protected abstract void applyChange(IlvGraphic obj);
    }

    private void randomLinkColors(IlvGrapherAdapter grapherAdapter,
                                  boolean redraw) {
        if (grapherAdapter == null) {
            return;
        }
        IlvGrapher grapher = grapherAdapter.getGrapher();
        if (grapher == null) {
            return;
        }
        // Only selected links are recolored, nested ones included; how colors are chosen and
        // applied is up to the inherited randomColors.
        randomColors(getSelectedLinks(grapher, true /* addSubgraphItems */),
                     grapher, redraw);
    }

    /**
     * Replaces the current selection with every self-link in the grapher and all its subgraphs,
     * selected or not. deSelectAll always redraws, whatever value redraw holds.
     */
    private void selectSelfLinks(IlvGrapherAdapter grapherAdapter,
                                 boolean redraw) {
        if (grapherAdapter == null) {
            return;
        }
        IlvGrapher grapher = grapherAdapter.getGrapher();
        if (grapher == null) {
            return;
        }
        grapher.deSelectAll(true /* addSubgraphItems */, true /* redraw */);
        IlvGraphicEnumeration en = grapher.getObjects(true /* addSubGraphItems */);
        grapher.setContentsAdjusting(true);
        try {
            while (en.hasMoreElements()) {
                IlvGraphic obj = en.nextElement();
                IlvGraphicBag bag = obj.getGraphicBag();
                if (bag instanceof IlvGrapher) {
                    IlvGrapher gr = (IlvGrapher)bag;
                    if (gr.isLink(obj)) {
                        IlvLinkImage link = ((IlvLinkImage)obj);
                        // A self-link is detected through getFrom and getTo, the real ends rather
                        // than the visible ones, so a link between two different nodes inside a
                        // collapsed grapher does not count. Selection is set through the grapher
                        // that owns the link.
                        if (link.getFrom() == link.getTo()) {
                            gr.setSelected(link, true /*selected*/, false /* redraw */);
                        }
                    }
                }
            }
        } finally {
            grapher.setContentsAdjusting(false);
            if (redraw) {
                grapher.reDraw();
            }
        }
    }

    /**
     * Deletes every self-link in the grapher and its subgraphs, whether or not it is selected. The
     * links are first gathered in a vector, and then removed, so no removal happens while the
     * getObjects enumeration is being read.
     */
    private void removeSelfLinks(IlvGrapherAdapter grapherAdapter,
                                 boolean redraw) {
        if (grapherAdapter == null) {
            return;
        }
        IlvGrapher grapher = grapherAdapter.getGrapher();
        if (grapher == null) {
            return;
        }
        IlvGraphicEnumeration en = grapher.getObjects(true /* addSubGraphItems */);
        // 200 is only the starting capacity; the vector grows as more self-links are found.
        IlvGraphicVector vect = new IlvGraphicVector(200);
        while (en.hasMoreElements()) {
            IlvGraphic obj = en.nextElement();
            IlvGraphicBag bag = obj.getGraphicBag();
            if (bag instanceof IlvGrapher) {
                IlvGrapher gr = (IlvGrapher)bag;
                if (gr.isLink(obj)) {
                    IlvLinkImage link = ((IlvLinkImage)obj);
                    if (link.getFrom() == link.getTo()) {
                        vect.addElement(link);
                    }
                }
            }
        }
        grapher.setContentsAdjusting(true);
        try {
            for (int i = 0; i < vect.size(); i++) {
                IlvGraphic obj = vect.elementAt(i);
                IlvGraphicBag bag = obj.getGraphicBag();
                // Each link is removed from its own owning grapher, which can be a nested one,
                // with no redraw per link; the finally block redraws once if asked to.
                if (bag instanceof IlvGrapher) {
                    IlvGrapher gr = (IlvGrapher)bag;
                    gr.removeObject(obj, false /* redraw */);
                }
            }
        } finally {
            grapher.setContentsAdjusting(false);
            if (redraw) {
                grapher.reDraw();
            }
        }
    }

    private void notifyLinkConnectorChanged(IlvGrapherAdapter grapherAdapter) {
    }

}
