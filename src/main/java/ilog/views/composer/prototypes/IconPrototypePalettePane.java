package ilog.views.composer.prototypes;

import ilog.views.IlvGrapher;
import ilog.views.event.ManagerSelectionChangedEvent;
import ilog.views.event.ManagerSelectionListener;
import ilog.views.prototypes.IlvGroupBag;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvPrototypeLibrary;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;

// +----------------------------------------------------------------------------
// | IconPrototypePalettePane
// +----------------------------------------------------------------------------

/**
 * An implementation of PrototypePalettePane that displays icons representing the prototypes.
 * This pane is meant to be displayed in the palette of prototypes, when the user wants to view the palette
 * as a set of icons.
 */
class IconPrototypePalettePane
  extends JPanel
  implements PrototypePalettePane
{
  private static final long serialVersionUID = 7L;

  PrototypePalette _palette;
  IlvGroupBag      _groupBag;
  /**
   * The two tables are kept as inverses of each other; autoArrange fills both and removeFrames
   * clears both.
   */
  Hashtable<JLabel, IlvPrototype> _labelToProto   = new Hashtable<JLabel, IlvPrototype>();
  Hashtable<IlvPrototype, JLabel> _protoToLabel   = new Hashtable<IlvPrototype, JLabel>();
  /**
   * These borders are shared by every label, so the border of the selected label is swapped
   * instead of being restyled.
   */
  static Border                  _selectedBorder   = BorderFactory.createEtchedBorder();
  static Border                  _unselectedBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);

  // +-------------------------------------------------------------------------
  // | Construction
  // +-------------------------------------------------------------------------

  /**
   * Creates the pane and associates it with the palette.
   * @param palette the palette displaying the prototypes
   * @param library the library containing the prototypes
   */
  IconPrototypePalettePane(PrototypePalette palette,
                           IlvPrototypeLibrary library)
  {
    super(new FlowLayout(FlowLayout.LEFT, 10, 10));
    _palette = palette;
    // The group bag gets a grapher of its own that is never displayed. Its selection state is what
    // stands for the palette selection.
    IlvGrapher grapher = new IlvGrapher();
    _groupBag = new IlvGroupBag(grapher);
    _groupBag.addLibrary(library);

    // A press on an icon label goes to the label's own listener, so only clicks on the empty
    // background reach this one.
    addMouseListener(
      new MouseAdapter() {
        // a click on the background deselects the selected prototype
        public void mouseClicked(MouseEvent e) {
          IlvPrototype proto = _palette.getSelectedPrototype();
          if (proto != null) {
            IlvGroupBag groupBag = proto.getGroupBag();
            if (groupBag != null) {
              groupBag.deSelectGroup(proto, false);
            }
          }
        }
      }
    );
    // All selection bookkeeping happens here. Mouse handlers only select or deselect groups, and
    // this listener moves the border and tells the palette.
    grapher.addManagerSelectionListener(
      new ManagerSelectionListener() {
        public void selectionChanged(ManagerSelectionChangedEvent event) {
          // The border is taken off the previously selected prototype before the new selection is
          // read, so at most one label is bordered at a time.
          IlvPrototype proto = _palette.getSelectedPrototype();
          if (proto != null) {
            JLabel label = _protoToLabel.get(proto);
            if (label != null) {
              label.setBorder(_unselectedBorder);
            }
          }
          Enumeration groups = _groupBag.getSelectedGroups();
          // Only the first selected group is used. Selection is single because every select call
          // first deselects the old prototype.
          if (groups.hasMoreElements()) {
            proto = (IlvPrototype) groups.nextElement();
            _palette.selectPrototype(proto);
            JLabel label = _protoToLabel.get(proto);
            if (label != null) {
              label.setBorder(_selectedBorder);
            }
          } else {
            // With nothing selected, the palette is told to clear its selection so that it matches
            // the group bag.
            _palette.selectPrototype(null);
          }
        }
      }
    );
  }

  // +-------------------------------------------------------------------------
  // | API
  // +-------------------------------------------------------------------------

  /**
   * @return this pane
   */
  public Component getPane() {
    return this;
  }

  /**
   * Returns the library currently displayed.
   * Since this pane contains only one library, this forwards the call to the GroupBag.
   */
  public IlvPrototypeLibrary getLibrary() {
    // This assumes the constructor added exactly one library. An empty bag would make nextElement
    // throw.
    return (IlvPrototypeLibrary) _groupBag.getLibraries().nextElement();
  }

  /**
   * Returns the GroupBag.
   */
  public IlvGroupBag getGroupBag() {
    return _groupBag;
  }

  /**
   * Called when the pane becomes the selected pane.
   * The default behaviour is to rebuild the icons of the prototypes.
   * @see #autoArrange()
   */
  public void select() {
    autoArrange();
  }

  /**
   * Called when the pane is unselected.
   * Default behaviour is to deselect the prototypes.
   * @see #removeFrames()
   */
  public void deselect() {
    removeFrames();
  }
  
  /**
   * Removes the frames.
   * Default behaviour is to deselect all the prototypes.
   */
  public void removeFrames() {
    // Deselecting goes through the grapher listener, so the palette selection is cleared before
    // the labels are discarded.
    _groupBag.deSelectAllGroups(false);
    removeAll();
    _protoToLabel.clear();
    _labelToProto.clear();
  }

  /**
   * Creates an icon label for each prototype of the library.
   * The labels flow in rows; the number of icons per row depends on the width of the pane.
   */
  public void autoArrange() {
    // The maps are not cleared here, so entries from an earlier arrange stay behind until
    // removeFrames runs.
    removeAll();
    Enumeration<IlvPrototype> protos = getLibrary().getPrototypes();
    while (protos.hasMoreElements()) {
      final IlvPrototype proto = protos.nextElement();
      Icon icon = GroupUtils.getIcon(proto);
      JLabel label = new JLabel(icon);
      label.setBorder(_unselectedBorder);
      // Registering with the shared ToolTipManager makes the tooltip show even though the label
      // gets no other setup.
      javax.swing.ToolTipManager.sharedInstance().registerComponent(label);
      label.setToolTipText(proto.getName());
      label.addMouseListener(new MouseAdapter() {

        public void mousePressed(MouseEvent e) {
          // A double press edits the prototype. The first press of the pair has already selected
          // it.
          if (e.getClickCount() == 2) {
            _palette.editPrototype();
          } else {
            IlvPrototype oldp = _palette.getSelectedPrototype();
            // The prototype is looked up from the event source, not from the captured proto, so
            // the map has to contain this label.
            IlvPrototype newp = _labelToProto.get(e.getSource());
            if (oldp != null) {
              IlvGroupBag groupBag = oldp.getGroupBag();
              if (groupBag != null) {
                groupBag.deSelectGroup(oldp, false);
              }
            }
            if (newp != null) {
              // This only changes the group bag selection; the grapher listener then updates the
              // border and the palette.
              _groupBag.selectGroup(newp, false);
            }
          }
        }
      });
      _protoToLabel.put(proto, label);
      _labelToProto.put(label, proto);
      add(label);
    }
    validate();
    repaint();
  }

  /**
   * Sets the cursor on this Pane and all its children.
   */
  public void setCursor(Cursor cursor) {
    super.setCursor(cursor);
    // Children are labels created after earlier cursor calls, so the cursor is pushed down to each
    // of them explicitly.
    for (int i =0; i< getComponentCount(); i++) {
      getComponent(i).setCursor(cursor);
    }
  }
}
