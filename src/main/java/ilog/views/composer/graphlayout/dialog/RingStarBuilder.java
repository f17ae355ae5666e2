/*
 * Generates a sample graph of random ring and star clusters joined into a tree, for the circular
 * layout. buildSample reads and normalizes the five counts from the parameter fields and makes the
 * circular layout current for the grapher. It then clears the grapher and creates every cluster,
 * each registering its nodes with the layout under its cluster number. addSons links the clusters
 * level by level, with the first cluster as root. saveClusteringInfo finally copies each node's
 * cluster ids, indexes and star-center flag from the layout into a named property.
 */
package ilog.views.composer.graphlayout.dialog;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.graphlayout.GraphLayoutPerformer;
import ilog.views.composer.graphlayout.LayoutDescription;
import ilog.views.composer.graphlayout.LayoutDescriptionSet;
import ilog.views.composer.graphlayout.LayoutUtilitiesView;
import ilog.views.composer.graphlayout.util.EasyGridBagConstraints;
import ilog.views.composer.util.swing.SwingFactories;
import ilog.views.graphic.IlvPolylineLinkImage;
import ilog.views.graphic.IlvReliefLabel;
import ilog.views.graphlayout.circular.IlvCircularLayout;
import ilog.views.graphlayout.circular.IlvClusterId;
import ilog.views.graphlayout.circular.IlvClusterInfoProperty;
import ilog.views.graphlayout.circular.IlvClusterNumber;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class RingStarBuilder extends SampleGraphBuilder {

  GridBagLayout gridbag = new GridBagLayout();

  /**
   * Next value passed to setProgress; it is shared by cluster creation and linking, so the bar
   * runs through both phases.
   */
  int _progress;
  /**
   * These fields are created by getParametersPanel and read by buildSample, so the panel must be
   * built before a sample.
   */
  JTextField nClusters;
  JTextField minNodes;
  JTextField maxNodes;
  JTextField minChildren;
  JTextField maxChildren;

  RingStarBuilder(LayoutUtilitiesView layoutUtilitiesView) {
    super(layoutUtilitiesView);
  }

  /**
   * Defaults are 50 clusters, 4 to 8 nodes per cluster, and 1 to 4 child clusters per non-root
   * parent. Labels sit in column 0, with their field beside them in column 1.
   */
  public JPanel getParametersPanel() {
    JPanel panel = new JPanel();
    nClusters = new JTextField(SwingFactories.createDecimalNumberDocument(),
        "50", 5);
    minNodes = new JTextField(SwingFactories.createDecimalNumberDocument(),
        "4", 5);
    maxNodes = new JTextField(SwingFactories.createDecimalNumberDocument(),
        "8", 5);
    minChildren = new JTextField(
        SwingFactories.createDecimalNumberDocument(), "1", 5);
    maxChildren = new JTextField(
        SwingFactories.createDecimalNumberDocument(), "4", 5);

    JLabel nClustersLabel = new JLabel(
        getMessage("glplugin.ringstarbuilder.nrclusters.label"));
    JLabel minNodesLabel = new JLabel(
        getMessage("glplugin.ringstarbuilder.minnrnodes.label"));
    JLabel maxNodesLabel = new JLabel(
        getMessage("glplugin.ringstarbuilder.maxnrnodes.label"));
    JLabel minChildrenLabel = new JLabel(
        getMessage("glplugin.ringstarbuilder.minnrchildren.label"));
    JLabel maxChildrenLabel = new JLabel(
        getMessage("glplugin.ringstarbuilder.maxnrchildren.label"));

    String tooltip = getMessage("glplugin.ringstarbuilder.nrclusters.tooltip");
    nClusters.setToolTipText(tooltip);
    tooltip = getMessage("glplugin.ringstarbuilder.minnrnodes.tooltip");
    minNodes.setToolTipText(tooltip);
    minNodesLabel.setToolTipText(tooltip);
    tooltip = getMessage("glplugin.ringstarbuilder.maxnrnodes.tooltip");
    maxNodes.setToolTipText(tooltip);
    maxNodesLabel.setToolTipText(tooltip);
    tooltip = getMessage("glplugin.ringstarbuilder.minnrchildren.tooltip");
    minChildren.setToolTipText(tooltip);
    minChildrenLabel.setToolTipText(tooltip);
    tooltip = getMessage("glplugin.ringstarbuilder.maxnrchildren.tooltip");
    maxChildren.setToolTipText(tooltip);
    maxChildrenLabel.setToolTipText(tooltip);

    JPanel panelBuildSample = new JPanel();
    panelBuildSample.setLayout(gridbag);
    EasyGridBagConstraints.constrain(panelBuildSample, nClustersLabel, 0, 0,
        1, 1);
    EasyGridBagConstraints
        .constrain(panelBuildSample, nClusters, 1, 0, 1, 1);
    EasyGridBagConstraints.constrain(panelBuildSample, minNodesLabel, 0, 1,
        1, 1);
    EasyGridBagConstraints.constrain(panelBuildSample, minNodes, 1, 1, 1, 1);
    EasyGridBagConstraints.constrain(panelBuildSample, maxNodesLabel, 0, 2,
        1, 1);
    EasyGridBagConstraints.constrain(panelBuildSample, maxNodes, 1, 2, 1, 1);
    EasyGridBagConstraints.constrain(panelBuildSample, minChildrenLabel, 0,
        3, 1, 1);
    EasyGridBagConstraints.constrain(panelBuildSample, minChildren, 1, 3, 1,
        1);
    EasyGridBagConstraints.constrain(panelBuildSample, maxChildrenLabel, 0,
        4, 1, 1);
    EasyGridBagConstraints
        .constrain(panelBuildSample, maxChildren, 1, 4, 1, 1);

    panel.setLayout(new BorderLayout(0, 0));
    panel.add(panelBuildSample, BorderLayout.CENTER);
    return panel;
  }

  public void buildSample(IlvGrapher grapher) {
    // Negative entries become positive and the normalized value is written back to the field.
    // Empty or non-numeric text makes parseInt throw before the grapher is touched.
    int numberOfClusters = Math.abs(Integer.parseInt(nClusters.getText()
        .trim()));
    nClusters.setText("" + numberOfClusters);

    int minNumberOfNodes = Math.abs(Integer.parseInt(minNodes.getText()
        .trim()));
    minNodes.setText("" + minNumberOfNodes);

    int maxNumberOfNodes = Math.abs(Integer.parseInt(maxNodes.getText()
        .trim()));
    maxNodes.setText("" + maxNumberOfNodes);

    int minNumberOfChildren = Math.abs(Integer.parseInt(minChildren.getText()
        .trim()));
    minChildren.setText("" + minNumberOfChildren);

    int maxNumberOfChildren = Math.abs(Integer.parseInt(maxChildren.getText()
        .trim()));
    maxChildren.setText("" + maxNumberOfChildren);

    GraphLayoutExtension mainExtension = getMainExtension();

    // Makes the circular layout the grapher's current layout and refreshes the layout actions. It
    // then keeps that same layout object, so the cluster ids set during building belong to it.
    LayoutDescriptionSet layoutSet = mainExtension
        .getLayoutDescriptionSet(grapher);
    LayoutDescription layoutDescription = layoutSet
        .getLayoutDescription(IlvCircularLayout.class);
    String layoutCommand = layoutDescription.getCommand();
    GraphLayoutPerformer layoutPerformer = mainExtension
        .getCurrentGraphLayoutPerformer();
    layoutPerformer.setGraphLayout(grapher, layoutCommand);
    mainExtension.updateLayoutActions();
    IlvCircularLayout layout = (IlvCircularLayout) layoutDescription
        .getGraphLayout();

    buildSample(grapher, layout, numberOfClusters, minNumberOfNodes,
        maxNumberOfNodes, minNumberOfChildren, maxNumberOfChildren);

    // Must follow the build, since it reads the cluster ids and star centers that the clusters
    // just registered in the layout.
    saveClusteringInfo(grapher, layout);
  }

  /**
   * For each node with at least one cluster id, records in parallel arrays each id and the node's
   * index in that cluster, plus whether it is a star center. Nodes without ids are skipped and get
   * no property. The arrays are sized from getClusterIdsCount, so the enumeration is expected to
   * yield exactly that many ids.
   */
  public void saveClusteringInfo(IlvGrapher grapher,
      IlvCircularLayout layout) {
    IlvGraphicEnumeration en = grapher.getObjects();
    for (; en.hasMoreElements();) {
      IlvGraphic obj = en.nextElement();

      if (grapher.isNode(obj)) {
        int count;
        if ((count = layout.getClusterIdsCount(obj)) < 1)
          continue;

        IlvClusterId[] clusterIds = new IlvClusterId[count];
        int[] indexes = new int[count];
        Enumeration clusterIdsEnum = layout.getClusterIds(obj);
        int k = 0;
        while (clusterIdsEnum.hasMoreElements()) {
          IlvClusterId clusterId = (IlvClusterId) clusterIdsEnum
              .nextElement();
          int index = layout.getIndex(obj, clusterId);
          clusterIds[k] = clusterId;
          indexes[k] = index;
          k++;
        }
        boolean isStarCenter = layout.isStarCenter(obj);
        obj.setNamedProperty(new IlvClusterInfoProperty(clusterIds, indexes,
            isStarCenter));
      }
    }
  }

  private void buildSample(IlvGrapher grapher, IlvCircularLayout layout,
      int nClusters, int minNodes, int maxNodes, int minChildren,
      int maxChildren) {

    // Clears the grapher first, so a rebuild replaces the previous sample.
    grapher.deleteAll(false);
    grapher.reDraw();

    // Seed 0 makes the same parameters produce the same cluster sizes, shapes, positions and links
    // on every build.
    Random random = new Random(0);
    Vector<Cluster> vectClusters = new Vector<Cluster>(nClusters);
    GraphLayoutExtension mainExtension = this.getMainExtension();
    // The bar has 2n-1 steps: one per cluster created plus one per link between clusters, since
    // every cluster except the root gets one parent link. For example, 50 clusters give 99 steps.
    startProgressBar(
        getMessage("glplugin.ringstarbuilder.progress"),
        2 * nClusters - 1);
    _progress = 1;
    int intLabel = 0;
    int nNodes;
    Cluster cluster;

    for (int i = 0; i < nClusters; i++) {

      // Picks a size from minNodes to maxNodes inclusive. With 4 and 8, nextFloat()*5 truncates to
      // 0..4, giving 4..8 nodes.
      nNodes = minNodes + (int) (random.nextFloat() * (maxNodes - minNodes + 1));

      // Gives even odds of a ring or a star.
      if (random.nextFloat() < 0.5) {
        cluster = new Ring(layout, i, nNodes, intLabel, random);
        mainExtension.rawMessage(getMessage(
            "glplugin.ringstarbuilder.ringcreated.message", "" + i,
            "" + nNodes));
      } else {
        cluster = new Star(layout, i, nNodes, intLabel, random);
        mainExtension.rawMessage(getMessage(
            "glplugin.ringstarbuilder.starcreated.message", "" + i,
            "" + nNodes));
      }
      vectClusters.addElement(cluster);
      // Advances the starting label by this cluster's size, so the next cluster's labels follow
      // on.
      intLabel += nNodes;
      setProgress(_progress++);
    }
    // The first cluster created becomes the root; the rest wait in creation order to be attached.
    Vector<Cluster> parentClusters = new Vector<Cluster>(1);
    parentClusters.addElement(vectClusters.elementAt(0));
    vectClusters.removeElementAt(0);

    addSons(mainExtension, grapher, minChildren, maxChildren, parentClusters,
        vectClusters, random, true);

    stopProgressBar();
    grapher.reDraw();
    mainExtension.rawMessage(getMessage("glplugin.samplebuilder.done.message"));
  }

  /**
   * Attaches clusters breadth-first. Each parent in turn takes children from the front of
   * childClusters, and the children gathered at this level become the parents of the next
   * recursive call. Recursion stops when no parents or no children remain, and childClusters is
   * consumed in place.
   */
  private void addSons(GraphLayoutExtension mainExtension, IlvGrapher grapher,
      int minChildren, int maxChildren, Vector<Cluster> parentClusters,
      Vector<Cluster> childClusters, Random random, boolean rootCluster) {

    mainExtension.rawMessage(getMessage(
        "glplugin.ringstarbuilder.addsons.message", ""
            + parentClusters.size(), "" + childClusters.size()));

    if (parentClusters.size() == 0 || childClusters.size() == 0)
      return;

    Vector<Cluster> vectChildren = new Vector<Cluster>(parentClusters.size()
        * maxChildren);
    for (int i = 0; i < parentClusters.size(); i++) {
      if (childClusters.size() == 0)
        break;

      int numberOfChildren;
      Cluster parent = parentClusters.elementAt(i);

      // The root takes up to 15 children. Other parents take a random count from minChildren to
      // maxChildren, for example 1..4 with the defaults. Fewer are taken when the pool runs out.
      if (rootCluster)
        numberOfChildren = 15; // fixed number of children for the root cluster
      else
        numberOfChildren = minChildren
            + (int) (random.nextFloat() * (maxChildren - minChildren + 1));

      for (int childrenCount = 0; childrenCount < numberOfChildren
          && childClusters.size() > 0; childrenCount++) {
        Cluster child = (Cluster) childClusters.elementAt(0);
        childClusters.removeElementAt(0);
        vectChildren.addElement(child);

        // Each link between clusters joins a randomly chosen node of the parent to a randomly
        // chosen node of the child.
        IlvGraphic nodeOnParent = parent.getOneNode();
        IlvGraphic nodeOnChild = child.getOneNode();

        IlvLinkImage link = new IlvPolylineLinkImage(nodeOnParent,
            nodeOnChild, false, null);

        grapher.addLink(link, false);
        setProgress(_progress++);
      }
      // Drops the parent's node list once its children are attached. The parent is never visited
      // again, but getOneNode must not be called on it after this.
      parent.dispose();
    }
    addSons(mainExtension, grapher, minChildren, maxChildren, vectChildren,
        childClusters, random, false);

  }

  /**
   * A group of nodes under one cluster number. The constructor creates the nodes and links at once
   * in the layout's grapher.
   */
  abstract class Cluster {
    protected Vector<IlvGraphic> _vectNodes;
    protected IlvCircularLayout _layout;
    protected IlvGrapher _grapher;
    protected Dimension _dimension;
    protected IlvClusterNumber _clusterNumber;
    protected int _startingIntLabel;
    protected int _numberOfNodes;
    protected Random _random;
    protected int _layerNodes = 2;
    protected int _layerLinks = 1;

    Cluster(IlvCircularLayout layout, int clusterNumberInt, int numberOfNodes,
        int startingIntLabel, Random random) {
      _layout = layout;
      _grapher = layout.getGrapher();
      _dimension = new Dimension(5000, 5000);
      _random = random;
      _vectNodes = new Vector<IlvGraphic>(numberOfNodes);
      _startingIntLabel = startingIntLabel;
      _numberOfNodes = numberOfNodes;
      _clusterNumber = new IlvClusterNumber(clusterNumberInt);
      // Called from the superclass constructor, so a subclass createLinks runs before the subclass
      // constructor body and may rely only on Cluster fields.
      create();
    }

    public void dispose() {
      _vectNodes = null;
    }

    protected void create() {
      createNodes();
      createLinks();
    }

    public IlvGraphic getOneNode() {
      // nextFloat is below 1, so the index falls in 0..numberOfNodes-1; for example, 5 nodes and
      // 0.7 give index 3.
      int index = (int) (_numberOfNodes * _random.nextFloat());
      return (IlvGraphic) _vectNodes.elementAt(index);
    }

    protected void createNodes() {
      int counter = _startingIntLabel;
      for (int i = 0; i < _numberOfNodes; i++) {
        IlvGraphic node = createNewNode(counter++);
        _vectNodes.addElement(node);
        _grapher.addNode(node, _layerNodes, false);
        // Position i within the cluster is the index that saveClusteringInfo later reads back with
        // getIndex.
        _layout.setClusterId(node, _clusterNumber, i);
      }
    }

    protected abstract void createLinks();

    private IlvGraphic createNewNode(int counter) {

      // Places the node at a random point in a 5000 by 5000 area.
      float x = _dimension.width * _random.nextFloat();
      float y = _dimension.height * _random.nextFloat();

      IlvGraphic node = new IlvReliefLabel(new IlvPoint(x, y), "n", 3);
      node.setBackground(BACKGROUND_NODES_COLOR);

      return node;
    }
  }

  class Ring extends Cluster {

    Ring(IlvCircularLayout layout, int clusterNumberInt, int numberOfNodes,
        int startingIntLabel, Random random) {

      super(layout, clusterNumberInt, numberOfNodes, startingIntLabel, random);
    }

    /**
     * Chains consecutive nodes, then closes the loop between the first and last; 4 nodes give
     * links 0-1, 1-2, 2-3 and 0-3.
     */
    protected void createLinks() {

      for (int i = 0; i < _numberOfNodes - 1; i++) {
        IlvLinkImage link = new IlvLinkImage(
            (IlvGraphic) _vectNodes.elementAt(i), (IlvGraphic) _vectNodes
                .elementAt(i + 1), false);
        _grapher.addLink(link, false);
      }
      IlvLinkImage link = new IlvLinkImage((IlvGraphic) _vectNodes
          .elementAt(0), (IlvGraphic) _vectNodes.elementAt(_numberOfNodes - 1),
          false);
      _grapher.addLink(link, false);
    }
  }

  class Star extends Cluster {
    Star(IlvCircularLayout layout, int clusterNumberInt, int numberOfNodes,
        int startingIntLabel, Random random) {

      super(layout, clusterNumberInt, numberOfNodes, startingIntLabel, random);
    }

    protected void createLinks() {

      // The first node is the hub and is flagged as star center in the layout, which
      // saveClusteringInfo later records. Every other node gets one link to it, so n nodes give
      // n-1 links.
      IlvGraphic starCenter = (IlvGraphic) _vectNodes.elementAt(0);
      _layout.setStarCenter(starCenter, true);
      for (int i = 1; i < _numberOfNodes; i++) {
        IlvLinkImage link = new IlvLinkImage(starCenter, (IlvGraphic) _vectNodes
            .elementAt(i), false);
        _grapher.addLink(link, false);
      }
    }
  }
}
