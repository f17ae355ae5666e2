/*
 * Builds the sample-graph panel. It is a tabbed pane with one tab for a tree builder and one for a
 * ring-and-star builder, each wrapped in the inner GraphBuilderPanel. That panel shows the
 * builder's own parameter panel above a build button. Pressing the button opens a new document,
 * takes its grapher and hands it to the builder. While the build runs, both the main extension and
 * the owning view show a busy cursor, and any exception is reported and logged instead of
 * propagating.
 */
package ilog.views.composer.graphlayout.dialog;

import ilog.views.IlvGrapher;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.graphlayout.LayoutUtilitiesView;
import ilog.views.composer.graphlayout.util.EasyGridBagConstraints;
import ilog.views.composer.graphlayout.util.Utilities;
import ilog.views.composer.util.swing.SwingFactories;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class LayoutSamplesBuilderPanel extends JPanel {
  private static final long serialVersionUID = 7L;
  private static final int NODES_INSERTION_LAYER = 2;
  private static final int LINKS_INSERTION_LAYER = 1;

  /**
   * One layout instance, used as the layout of the inner panel of every GraphBuilderPanel created
   * by this panel.
   */
  private GridBagLayout _gridbag = new GridBagLayout();
  private LayoutUtilitiesView _layoutUtilitiesView;

  public LayoutSamplesBuilderPanel(LayoutUtilitiesView owner) {

    _layoutUtilitiesView = owner;

    JTabbedPane tabbedPane = SwingFactories.createTabbedPane();
    tabbedPane.addTab(getMessage("glplugin.samplebuilder.tree.tab.label"),
        null, new GraphBuilderPanel(new TreeBuilder(owner)),
        getMessage("glplugin.samplebuilder.tree.tab.tooltip"));
    tabbedPane.addTab(getMessage("glplugin.samplebuilder.ring.tab.label"),
        null, new GraphBuilderPanel(new RingStarBuilder(owner)),
        getMessage("glplugin.samplebuilder.ring.tab.tooltip"));
    this.setLayout(new BorderLayout(0, 0));

    add(tabbedPane, BorderLayout.CENTER);
  }

  public String getMessage(String key) {
    return _layoutUtilitiesView.getMessage(key);
  }

  /**
   * Wraps one SampleGraphBuilder in a scroll pane: the builder's parameters on grid row 0 and the
   * build button on row 1.
   */
  final class GraphBuilderPanel extends JPanel {

    private static final long serialVersionUID = 7L;

    GraphBuilderPanel(final SampleGraphBuilder samplesBuilder) {
      JButton buildSample = new JButton(
          getMessage("glplugin.samplebuilder.build.button"));
      buildSample.setToolTipText(
         getMessage("glplugin.samplebuilder.build.button.tooltip"));
      
      JPanel panel = new JPanel();
      JPanel intermPanel = new JPanel();
        
      // A left-aligned FlowLayout keeps the grid at its preferred size in the top-left of the
      // scroll pane instead of stretching it.
      panel.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 1));
      panel.setBorder(BorderFactory.createEmptyBorder());
      
      intermPanel.setLayout(_gridbag);      
      intermPanel.setBorder(BorderFactory.createEmptyBorder());
      
      EasyGridBagConstraints.constrain(intermPanel, samplesBuilder
          .getParametersPanel(), 0, 0, 1, 1);
      EasyGridBagConstraints.constrain(intermPanel, buildSample, 0, 1, 1, 1);
      panel.add(intermPanel);
      
      JScrollPane scrollPane = new JScrollPane(panel);
      this.setLayout(new BorderLayout(0, 0));
      this.setBorder(BorderFactory.createEmptyBorder());
      this.add(scrollPane, BorderLayout.CENTER);
      // Captured for the listener so the view's own cursor can be saved and switched to busy,
      // separately from the extension's cursor.
      final Component owner = _layoutUtilitiesView;
      buildSample.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          IlvGrapher grapher = createGrapher();
          // With a null grapher nothing is built and no cursor changes.
          if (grapher != null) {
            GraphLayoutExtension mainExtension = 
              _layoutUtilitiesView.getMainExtension();
            mainExtension.setBusyCursor();
            Cursor oldOwnerCursor = owner.getCursor();
            owner.setCursor(GraphLayoutExtension.BUSY_CURSOR);
            try {
              samplesBuilder.buildSample(grapher);
            }catch(Exception ex){
              mainExtension.message("glplugin.samplebuilder.exceptionduringbuild");
              mainExtension.rawMessage(ex.getMessage());
              mainExtension.logException
                (mainExtension.getMessage("glplugin.samplebuilder.exceptionduringbuild"), ex); 
            } finally {
              mainExtension.restoreCursor();
              owner.setCursor(oldOwnerCursor);
            }
          }
        }
      });
    }

    /**
     * Each click opens a new document, so every sample goes into a fresh grapher rather than the
     * current one.
     */
    private IlvGrapher createGrapher() {
      GraphLayoutExtension mainExtension = _layoutUtilitiesView
          .getMainExtension();
      IlvGrapher grapher = Utilities.GetGrapher(mainExtension
          .getApplication().newDocument());
      return grapher;
    }
  }

}
