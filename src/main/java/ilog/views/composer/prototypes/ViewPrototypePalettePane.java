/*
 * Shows the prototypes of one library as a grid of framed thumbnails in a scrollable manager view
 * and reports selection and double clicks to the owning palette. The constructor builds a grapher
 * with a group bag holding the library and installs a select interactor that allows selection
 * only. A single click or a selection change selects a prototype on the palette, and a double
 * click asks the palette to edit. select lays the grid out through autoArrange, which adds frames
 * sized to the largest prototype and places them in rows; deselect clears the selection and
 * removes the frames.
 */
package ilog.views.composer.prototypes;

import ilog.views.IlvApplyObject;
import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.event.ManagerSelectionChangedEvent;
import ilog.views.event.ManagerSelectionListener;
import ilog.views.interactor.IlvSelectInteractor;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupBag;
import ilog.views.prototypes.IlvGroupFrame;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvPrototypeLibrary;
import ilog.views.swing.IlvJScrollManagerView;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

    class ViewPrototypePalettePane
        extends     IlvJScrollManagerView 
        implements  PrototypePalettePane
    {
        private static final long serialVersionUID = 7L;

        PrototypePalette  _palette;
        IlvGroupBag     _groupBag;
        /**
         * Gap in manager units between frames and along the top and left edges of the grid.
         */
        static final int _margin = 10;

        ViewPrototypePalettePane(PrototypePalette palette,
                                 IlvPrototypeLibrary library)
            {
                super();

                _palette = palette;
                IlvJScrollManagerView mgrView = this;
                final IlvGrapher grapher = new IlvGrapher();
                mgrView.getView().setManager(grapher);
                _groupBag     = new IlvGroupBag(grapher);
                _groupBag.addLibrary(library);
                IlvRect bbox = grapher.computeBBox(null);
                // The view starts translated by the top-left corner of the grapher's bounding box;
                // autoArrange later replaces this with the identity.
                IlvTransformer t = new IlvTransformer(new IlvPoint(bbox.x,
                                                                    bbox.y));
                mgrView.getView().setTransformer(t);
                mgrView.getView().setAntialiasing(true);
                IlvSelectInteractor inter = new IlvSelectInteractor();
                // Moving, dragging, editing and multiple selection are turned off so that
                // thumbnails can be picked but not changed.
                inter.setMoveAllowed(false);
                inter.setDragAllowed(false);
                inter.setEditionAllowed(false);
                inter.setMultipleSelectionMode(false);
                mgrView.getView().pushInteractor(inter);
                inter.addMouseListener(new MouseAdapter() { 
                        public void mouseClicked(MouseEvent event) {
                            // A double click edits the prototype the palette has selected, with no
                            // hit test at the click point; a single click looks up the graphic
                            // under the mouse.
                            if (event.getClickCount() == 2) {
                                _palette.editPrototype();
                            } else {
                                IlvGraphic obj = grapher.getObject(new IlvPoint(event.getX(), event.getY()), mgrView.getView());
                                if (obj != null && 
                                    obj instanceof PrototypeFrame) {
                                    // Only a click on a PrototypeFrame selects its prototype; a
                                    // click elsewhere leaves the palette's selection unchanged.
                                    IlvPrototype proto = (IlvPrototype)((PrototypeFrame)obj).getGroup();
                                    _palette.selectPrototype(proto);
                                }
                            }
                        }  
                    }
                    );
                        
                grapher.addManagerSelectionListener(new ManagerSelectionListener() {
                        public void selectionChanged(ManagerSelectionChangedEvent event) {
                            IlvPrototype proto = null;
                            // The first selected prototype found is reported; if none is selected,
                            // null is passed to the palette.
                            Enumeration groups = _groupBag.getSelectedGroups();
                            while (groups.hasMoreElements()) {
                                IlvGroup group = (IlvGroup)groups.nextElement();
                                if (group instanceof IlvPrototype &&
                                    _groupBag.isSelected(group)) {
                                    proto = (IlvPrototype)group;
                                    break;
                                }
                            }
                            _palette.selectPrototype(proto);
                        }  
                    }
                    );
            }

        public Component getPane() {
            return this;
        }

        public IlvPrototypeLibrary getLibrary() {
            // The constructor adds a single library, so the first library enumerated is taken as
            // the palette's library.
            return (IlvPrototypeLibrary)_groupBag.getLibraries().nextElement();
        }

        /**
         * Gets the group bag for the palette.
         */
        public IlvGroupBag getGroupBag() {
            return _groupBag;
        }

        public void select() {
            autoArrange();
        }

        public void deselect() {
            _groupBag.deSelectAllGroups(true);
            removeFrames();
        }

        /**
         * Gives each prototype that has no frame a new PrototypeFrame of size w by h and adds it
         * to the manager, while existing frames are kept. It returns the bounding box of the last
         * prototype's frame, or null for an empty library, and autoArrange uses that box as the
         * cell size for every frame.
         */
        public IlvRect addFrames(float w, float h) {
            IlvPrototypeLibrary lib = getLibrary();
            IlvGroupBag         groupBag = getGroupBag();
            IlvRect             bbox = null;

            Enumeration<IlvPrototype> protos = lib.getPrototypes();
            while (protos.hasMoreElements()) {
                IlvPrototype prototype = (IlvPrototype)protos.nextElement();
                IlvGroupFrame frame = prototype.getGroupFrame();
                if (frame == null) {
                    frame = new PrototypeFrame(prototype, w, h);
                    groupBag.getManager().addObject(frame, true);
                }
                bbox = frame.boundingBox(null);
            }
            return bbox;
        }

        public void removeFrames() {
            IlvPrototypeLibrary lib = getLibrary();
            IlvGroupBag         groupBag = getGroupBag();

            Enumeration<IlvPrototype> protos = lib.getPrototypes();
            while (protos.hasMoreElements()) {
                IlvPrototype prototype = (IlvPrototype)protos.nextElement();
                IlvGroupFrame frame = prototype.getGroupFrame();
                if (frame != null) {
                    groupBag.getManager().removeObject(frame, true);
                }
            }
        }

        public void autoArrange() {
            IlvPrototypeLibrary lib = getLibrary();
            if (lib == null)
                return;

            float maxw = 0.0f;
            float maxh = 0.0f;
            Enumeration<IlvPrototype> protos = lib.getPrototypes();
            // An empty library returns here, which also keeps addFrames from returning null
            // further down.
            if (!protos.hasMoreElements()) return;
        
            // The widest and the tallest prototype in the library set the frame size.
            while (protos.hasMoreElements()) {
                IlvPrototype prototype = (IlvPrototype)protos.nextElement();
                IlvRect bbox = prototype.boundingBox(null, false);
                maxw = Math.max(maxw, bbox.width);
                maxh = Math.max(maxh, bbox.height);
            }

            IlvJScrollManagerView scrollview = this;

            IlvManagerView view = scrollview.getView();
            IlvManager manager = view.getManager();
        
            // Size of the visible rectangle.
            Rectangle bounds = view.getParent().getBounds();
            // The cell size is taken from the frame's bounding box, not from the measured
            // maximums.
            IlvRect bbox = addFrames(maxw, maxh);
            maxw = bbox.width;
            maxh = bbox.height;
        
            // Number of columns
            int columns = bounds.width / (int)(maxw + _margin);
        
            if (columns == 0)
                columns = 1;
        
            int row = 0;
            int column = 0;
            protos = lib.getPrototypes();
            while (protos.hasMoreElements()) {
                IlvPrototype p = (IlvPrototype)protos.nextElement();
                IlvGroupFrame frame = p.getGroupFrame();
                bbox = frame.boundingBox(null);

                final int _column = column;
                final int _row = row;
                // Each frame moves to its cell's corner plus half the spare space, which centres
                // it; column 2 with maxw 90 and a frame 70 wide gives x = 10 + 200 + 10 = 220.
                // Redraw is off for each move.
                manager.applyToObject(frame,
                                      new IlvApplyObject() {
                                              public void apply(IlvGraphic obj, Object arg) {
                                                  obj.move((IlvPoint)arg);
                                              }
                                          },
                                      new IlvPoint(_margin + _column * (maxw + _margin) +
                                                   (maxw - bbox.width) / 2, _margin +
                                                   _row * (maxh + _margin)+
                                                   (maxh - bbox.height) / 2), false);

                column++;
                if (column >= columns) {
                    row++;
                    column = 0;
                }
            }
            // The identity transformer makes grid coordinates map directly to view pixels, and one
            // redraw then shows all the moves together.
            view.setTransformer(new IlvTransformer());
            view.getManager().reDraw();
        }

        public void setCursor(Cursor cursor) {
            super.setCursor(cursor);
        }
    }
