package ilog.views.composer.prototypes;

import ilog.views.IlvManager;
import ilog.views.appframe.docview.IlvDocument;
import ilog.views.appframe.swing.IlvPanelView;
import ilog.views.appframe.swing.docking.IlvDockingArea;
import ilog.views.composer.Composer;
import ilog.views.composer.prototypes.choosers.ChooserDialog;
import ilog.views.composer.prototypes.choosers.PrototypeChooser;
import ilog.views.composer.prototypes.choosers.PrototypeEvent;
import ilog.views.composer.prototypes.choosers.PrototypeListener;
import ilog.views.io.IlvReadFileException;
import ilog.views.prototypes.IlvFileValueException;
import ilog.views.prototypes.IlvGroupBag;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvGroupTraverser;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvPrototypeInstance;
import ilog.views.prototypes.IlvPrototypeLibrary;
import ilog.views.prototypes.IlvPrototypeLibraryEditor;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The class that manages the palette of prototypes. Every prototype library
 * is displayed in a tab that shows all prototypes that are inside that
 * library.
 */
public class PrototypePalette implements IlvPrototypeLibraryEditor {
    IlvPanelView _frame;
    JTabbedPane _tabbedPane;
    int _currentIndex = -1;

    IlvPrototype _currentPrototype = null;

    boolean _autoLoadEnabled = true;
    boolean _useIcons = true;

    boolean _lock;

    // used to keep track of prototypes whose name was changed in the
    // Prototype Palette
    private Hashtable<String, IlvPrototype> _renamedPrototypes =
        new Hashtable<String, IlvPrototype>();

    PrototypePalette() {
        _tabbedPane = new DebugTabbedPane();
        _tabbedPane.addChangeListener(new ChangeListener() {
          /**
           * Deselects the previously selected panel, and selects the new
           * one.
           */
          public void stateChanged(ChangeEvent e) {
            if (_lock)
              return;
            int i = _tabbedPane.getSelectedIndex();
            // _currentIndex is the tab this listener last selected; closeLibrary shifts it past a
            // removed tab, or sets it to -1 when it removes that very tab.
            if (_currentIndex >= 0)
              getPane(_currentIndex).deselect();
            _currentIndex = i;
            if (i >= 0)
              getPane(_currentIndex).select();
          }
        });
        _tabbedPane.addComponentListener(new ComponentAdapter() {
          public void componentResized(ComponentEvent e) {
            // No panes are arranged while no tab is selected, for example before the first library
            // is added.
            if (_tabbedPane.getSelectedIndex() >= 0)
              autoArrange();
          }
        });
        createFrame();
    }

    /**
     * Creates the frame of the palette.
     */
    public void createFrame() {
      if (_frame != null)
        return;
      _frame = new IlvPanelView();
      _frame.setLayout(new BorderLayout());
      _frame.add(_tabbedPane, BorderLayout.CENTER);
      _frame.setVisible(true);

      Composer appli = (Composer)Composer.CONTEXT.getMainWindow();
      appli.registerStaticView("PrototypePalette", _frame);

      IlvDockingArea da = Composer.CONTEXT.getDockingArea();
      da.setDockableComponent("PrototypePalette", _frame);
      da.setDockableVisibilityAction(
          "PrototypePalette",
          "PrototypePalette");
    }

    /**
     * @return true when prototype libraries are automatically added to the palette.
     */
    public boolean isAutoLoadEnabled() {
        return _autoLoadEnabled;
    }

    /**
     * @param b true to automatically add the prototype libraries to the palette.
     */
    public void setAutoLoadEnabled(boolean b) {
      _autoLoadEnabled = b;
    }

    /**
     * Displays every prototype with either its icon (using less panel space) or with its
     * real appearance.
     * @param icons true to display every prototype with its icon.
     */
    public void useIcons(boolean icons) {
      if (_useIcons == icons)
        return;
      IlvPrototypeLibrary[] libs = getLibraries();
      IlvPrototypeLibrary cur = getCurrentLibrary();
      // While locked, the change listener ignores tab events, so removing and re-adding tabs does
      // not call select or deselect on panes that are being thrown away.
      _lock = true;
      for (int i = 0; i < libs.length; i++) {
        // The index is looked up for every library instead of reusing i, because each removal
        // shifts the tabs that follow.
        int j = getLibraryIndex(libs[i]);
        removeFrames(j);
        _tabbedPane.removeTabAt(j);
      }
      _useIcons = icons;
      for (int i = 0; i < libs.length; i++)
        makePane(libs[i]);
      _lock = false;
      // The selection is restored only after unlocking, so the listener runs once for the restored
      // tab.
      setCurrentLibrary(cur);
    }

    /**
     * @return true when prototypes are displayed using their icons.
     */
    public boolean useIcons() {
      return _useIcons;
    }

    /**
     * Adds a pane dedicated to the specified library in this palette.
     * @param library The libray
     */
    public void makePane(IlvPrototypeLibrary library) {
      PrototypePalettePane pane;
      if (_useIcons)
        pane = new IconPrototypePalettePane(this, library);
      else
        pane = new ViewPrototypePalettePane(this, library);

      _tabbedPane.addTab(library.getName(),
                         pane.getPane());
      // The index is looked up by library identity because addTab appends, so the new tab is
      // normally the last one.
      getPane(getLibraryIndex(library)).autoArrange();
    }

    /**
     * This method is called whenever a library is loaded.
     * @param library The libray
     * @param groupBag The bag of groups that contains the prototypes, and the
     * graphic frames inside which they are drawn.
     */
    public void libraryLoaded(IlvPrototypeLibrary library,
                              IlvGroupBag groupBag) {
        if (isAutoLoadEnabled() == false)
            return;
        // The bag should not keep the library while the palette decides whether it may add it; a
        // duplicate name aborts the load below.
        groupBag.removeLibrary(library);
        String name = library.getName();
        IlvPrototypeLibrary oldLib = getLibrary(name);
        if (oldLib != null) {
          // the user is only warned once the extension is initialized
          if (PrototypesExtension.Get().isInitialized()) {
            String[] message = {
              I18N.Get("PrototypePalette_398_The_palette_already_contains_a_prototype_library_n")
              + name
              + I18N.Get("PrototypePalette_p_161____"),
              I18N.Get("PrototypePalette_400_you_must_close_that_library_first_before_loading_t")
            };
            JOptionPane.showMessageDialog((JFrame)Composer.CONTEXT.getMainWindow(),
                message, I18N.Get("PrototypePalette_401_Library_Already_Loaded"),
                JOptionPane.ERROR_MESSAGE);
          }
            // The incoming library is renamed to null first and the old one is given back its
            // name, so the name lookup keeps resolving to the library already in the palette; the
            // exception then aborts the load.
            library.setName(null);
            oldLib.setName(name);
            throw new RuntimeException(I18N.Get("PrototypePalette_402_Operation_cancelled_"));
        }
        makePane(library);
        createFrame();
    }

    /**
     * @param library The libray
     */
    public void setCurrentLibrary(IlvPrototypeLibrary library) {
      int i = getLibraryIndex(library);
      if (i >= 0) {
        _tabbedPane.setSelectedIndex(i);
        _tabbedPane.validate();
        _tabbedPane.repaint();
        autoArrange();
      }
    }

  private PrototypePalettePane getPane(int i) {
      return (PrototypePalettePane)_tabbedPane.getComponentAt(i);
    }

    /**
     * @return the selected library
     */
    IlvPrototypeLibrary getCurrentLibrary() {
        int i = _tabbedPane.getSelectedIndex();
        if (i >= 0)
          return getLibrary(i);
        else
          return null;
    }

    private IlvPrototypeLibrary getLibrary(int i) {
      return getPane(i).getLibrary();
    }

    private IlvGroupBag getGroupBag(int i) {
      return getPane(i).getGroupBag();
    }

    /**
     * @param name The name of the alibrary
     * @return the library named <code>name</code>, or null if the palette does
     * not contain such a lirbary.
     */
    IlvPrototypeLibrary getLibrary(String name) {
        for (int i = 0; i < _tabbedPane.getTabCount(); i++) {
            if (getLibrary(i).getName().equals(name))
                return getLibrary(i);
        }
        return null;
    }

    /**
     * @return the list of all libraries handles by this component.
     */
    public IlvPrototypeLibrary[] getLibraries() {
      Vector<IlvPrototypeLibrary> v = new Vector<IlvPrototypeLibrary>();
        for (int i = 0; i < _tabbedPane.getTabCount(); i++) {
            v.addElement(getLibrary(i));
        }
        IlvPrototypeLibrary[] libs = new IlvPrototypeLibrary[v.size()];
        v.copyInto(libs); 
        return libs;
    }

    private int getLibraryIndex(IlvPrototypeLibrary lib) {
        for (int i = 0; i < _tabbedPane.getTabCount(); i++) {
            if (getLibrary(i) == lib)
                return i;
        }
        return -1;
    }

    /**
     * @return the selected prototype, or null if none is selected.
     */
    IlvPrototype getSelectedPrototype() {
        return _currentPrototype;
    }

    /**
     * Selects the specified prototype.
     * @param proto The prototype
     */
    void selectPrototype(IlvPrototype proto) {
        _currentPrototype = proto;
        PrototypesExtension.Get().setCurrentPrototype(proto);
    }

    /**
     * Opens the Prototype Editor and sets the selected library and prototype
     * as the edited one.
     */
    void editPrototype() {
        if (_currentPrototype != null)
            PrototypesExtension.Get().editPrototype();
    }

    /**
     * @param p The file path
     * @return true if the file represented by <code>p</code> can be written.
     */
    private boolean isWritable(String p) {
        // A file that does not exist is created empty to test write access; a file is therefore
        // left on disk even when the save is later cancelled.
        try {
            File f = new File(p);
            if (f.exists()) {
          return f.canWrite();
        } else {
                FileOutputStream os = new FileOutputStream(f);
                os.close();
                return true;
            }
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Saves the prototype into the library file at the specified path.
     * @param oldProto The old prototype
     * @param newProto The new prototype
     * @param path The file path
     * @param protoBuffer The buffer in which the prototype is edited
     * @return the new prototype if save was successful, or null otherwise.
     */
    IlvPrototype savePrototype(IlvPrototype oldProto,
                               IlvPrototype newProto,
                               String path,
                               GroupBuffer protoBuffer)
        throws IOException
    {
        if (isWritable(path) == false) {
            error(I18N.Get("PrototypePalette_403_File_") +
                  path +
                  I18N.Get("PrototypePalette_404__is_not_writable"));
            return null;
        }
        String oldLibName = null;
        String oldProtoName = null;
        URL oldLibURL = null;
        if (oldProto != null && oldProto.getLibrary() != null) {
            oldLibName = oldProto.getLibrary().getName();
            oldProtoName = oldProto.getName();
            oldLibURL = oldProto.getLibrary().getURL();
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // Only an ".ivl" extension is removed, so "shapes.ivl" gives the library name "shapes",
        // while "shapes.txt" stays "shapes.txt".
        if (dot >= 0 && name.substring(dot).equals(".ivl"))
            name = name.substring(0, dot);        
        IlvPrototypeLibrary lib;
        if (oldProto != null) {
            lib = oldProto.getLibrary();
        } else {
            lib = getLibrary(name);
            // A file name with no matching library creates a new library and tab; an existing
            // library with the same name is reused, after confirmation when its file differs from
            // path.
            if (lib == null) {
                lib = new IlvPrototypeLibrary(name);
                makePane(lib);
            } else {
              URL url = lib.getURL();
              if (url != null && url.getProtocol().equals("file")) {
                File libfile = new File(url.getFile().replace('/', File.separatorChar));
                File newfile = new File(path);
                if (!libfile.equals(newfile)) {
                  String[] message = {
                    I18N.Get("PrototypePalette_407_Do_you_really_want_to_add_this_prototype_to_the_li")
                    + name, 
                    I18N.Get("PrototypePalette_408_and_save_that_library_in__"),
                    path + I18N.Get("PrototypePalette_409__?")
                  };
                  if (JOptionPane.showConfirmDialog(
                      (JFrame)Composer.CONTEXT.getMainWindow(),
                      message,
                      I18N.Get("PrototypePalette_410_Are_you_sure_?"), 
                      JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                    return null;
                }
              }
            }
        }        
        int i = getLibraryIndex(lib);
        IlvGroupBag groupBag = getGroupBag(i);
        // deal with library change
        if (name.equals(lib.getName()) == false) {
            IlvPrototypeLibrary newlib = getLibrary(name);
            if (newlib != null) {
                String[] message = {
                    I18N.Get("PrototypePalette_411_Do_you_really_want_to_move_this_prototype_from_the")
                    + lib.getName(),
                    I18N.Get("PrototypePalette_412_to_the_library_") + name, 
                    I18N.Get("PrototypePalette_413_and_save_that_library_in__"),
                    path + I18N.Get("PrototypePalette_414__?")
                };
                if (JOptionPane.showConfirmDialog(
                        (JFrame)Composer.CONTEXT.getMainWindow(),
                        message,
                        I18N.Get("PrototypePalette_415_Are_you_sure_?"), 
                        JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                    return null;
                // A prototype that a prototype of the destination depends on is not moved; the
                // method then returns null without saving.
                if (oldProto != null) {
                    // check that the prototype is not used in other prototypes
                    // of the new destination library before removing the old
                    // one from the old library.
                    java.util.Enumeration<IlvPrototype> protos = newlib.getPrototypes();
                    PrototypesExtension ext = PrototypesExtension.Get();
                    while (protos.hasMoreElements()) {
                        if (ext.dependsOnProto(protos.nextElement(), oldProto))
                            return null;
                    }
                    // remove it from the old library
                    String libpath = null;
                    URL url = lib.getURL();
                    if (url != null && url.getProtocol().equals("file")) {
                        libpath = url.getFile().replace('/', File.separatorChar);
                        if (isWritable(libpath) == false) {
                            error(I18N.Get("PrototypePalette_417_File_") + libpath + I18N.Get("PrototypePalette_418__is_not_writable"));
                            return null;
                        }
                    }
                    // Frames are removed before the library and the bag change, so that no frame
                    // is left drawing a prototype that has been removed.
                    removeFrames(i);
                    lib.removePrototype(oldProto);
                    groupBag.removeGroup(oldProto);
                    // With oldProto cleared, the step below adds newProto to the destination
                    // instead of replacing a prototype that is no longer there.
                    oldProto = null;
                    if (libpath != null)
                        lib.write(libpath);
                }
                lib = newlib;
                i = getLibraryIndex(lib);
                groupBag = getGroupBag(i);
            } else {
                // will be rewritten later, now we just set its URL
                lib.setName(name);
                _tabbedPane.setTitleAt(i, name);
                IlvDocument[] buffers = Composer.CONTEXT.getOpenDocuments();
                // Only the first getOpenedDocumentCount() entries of the array are visited.
                for (int j = 0; j < Composer.CONTEXT.getOpenedDocumentCount(); j++) {
                    if (buffers[j] instanceof GroupBuffer) {
                        GroupBuffer buffer = (GroupBuffer)buffers[j];
                        IlvPrototype prototype = buffer.getOriginalPrototype();
                        if (prototype != null && prototype.getLibrary() == lib) {
                    buffer.setPathName(new File(path).toURI().toURL());
                        }
                    }
                }
            }
        }
        removeFrames(i);
        if (oldProto != null) {
            lib.replacePrototype(oldProto, newProto);
            groupBag.replaceGroup(oldProto, newProto);
        } else {
            lib.addPrototype(newProto);
            groupBag.addGroup(newProto);
        }
        // When the library file moves to another directory, image locations are made absolute
        // against the old URL, so relative images still resolve from the new place; this is done
        // in both the saved and the edited prototype.
        if (oldLibURL != null) {
          String oldDir = new File(
              new File(
                  oldLibURL.getFile().replace('/', File.separatorChar)).getAbsolutePath()).getParent();
          String newDir = new File(
              new File(path).getAbsolutePath()).getParent();
          if (!oldDir.equals(newDir)) {
            GroupUtils.setAbsoluteImageLocations(newProto, oldLibURL);
            GroupUtils.setAbsoluteImageLocations(protoBuffer.getEditedPrototype(),
                                                 oldLibURL);
          }
        }
        lib.write(path);
        
        // remember the old name so that references to it can still be resolved
        if (oldLibName != null && oldProtoName != null
            && (!newProto.getName().equals(oldProtoName) 
                || !newProto.getLibrary().getName().equals(oldLibName))) {
          addRenamedPrototype(oldLibName, oldProtoName, newProto);
        }
        
        if (oldProto != null) {
            reloadLibraries(oldProto);
            // The old prototype's libraries were rebuilt by reloadLibraries, so the library and
            // prototype objects at tab i are new; both are looked up again by index and name so
            // the selection and return value point at live objects.
            lib = getLibrary(i);
            newProto = lib.getPrototype(newProto.getName());
        }
        setCurrentLibrary(lib);
        groupBag.selectGroup(newProto, true);
        return newProto;
    }

    /**
     * Deletes the prototype.
     * @param prototype The prototype
     * @exception java.io.IOException 
     */
    void deletePrototype(IlvPrototype prototype) throws IOException {
        IlvPrototypeLibrary lib = prototype.getLibrary();
        int i = getLibraryIndex(lib);
        IlvGroupBag groupBag = getGroupBag(i);
        URL url = lib.getURL();
        // Only libraries loaded from a "file" URL can be rewritten; others are reported as having
        // no path.
        if (url != null && url.getProtocol().equals("file")) {
            String path = url.getFile().replace('/', File.separatorChar);
            if (isWritable(path) == false) {
                error(I18N.Get("PrototypePalette_422_File_") + path + I18N.Get("PrototypePalette_423__is_not_writable"));
                return;
            }
            removeFrames(i);
            lib.removePrototype(prototype);
            groupBag.removeGroup(prototype);
            lib.write(path);
            setCurrentLibrary(lib);
        } else {
            error(I18N.Get("PrototypePalette_420_Library_") + lib.getName() +
                I18N.Get("PrototypePalette_421__has_no_path_"));            
        }
    }

    /**
     * Closes the specified library and deletes its pane from this palette.
     * @param library The libray
     */
    void closeLibrary(IlvPrototypeLibrary library) {
        int i = getLibraryIndex(library);
        PrototypePalettePane pane = getPane(i);
        removeFrames(i);
        if (_currentIndex == i)
          _currentIndex = -1;
        else if (_currentIndex > i)
          _currentIndex--;
        _tabbedPane.removeTabAt(i);
        // Detaching the manager lets the closed tab's bag stop drawing into it.
        pane.getGroupBag().setManager(null);
        _tabbedPane.validate();
        _tabbedPane.repaint();
        autoArrange();
    }

    /**
     * Ensures that all libraries that may use the specified prototype
     * are recursively reloaded.
     * @param prototype The prototype
     */
    private void reloadLibraries(final IlvPrototype prototype) {
        for (int i = 0; i < _tabbedPane.getTabCount(); i++) {
            IlvPrototypeLibrary lib = getLibrary(i);
            java.util.Enumeration<IlvPrototype> protos = lib.getPrototypes();
            // we check if one prototype of the library uses the update prototype (anywhere in its own sub-prototype)
            while (protos.hasMoreElements()) {
                IlvPrototype proto = protos.nextElement();
                // traverse returns true when the walk finished without preOrder stopping it,
                // meaning no nested instance refers to the updated prototype, so the library is
                // skipped.
                if (proto.traverse(new IlvGroupTraverser() {
                    public boolean preOrder(IlvGroupElement element) {
                        if (element instanceof IlvPrototypeInstance) {
                            if (((IlvPrototypeInstance)element).getPrototype() == prototype)
                                return false;
                        }
                        return true;
                    }
                    public boolean postOrder(IlvGroupElement element) {
                        return true; 
                    }
                })) 
                    continue;
                IlvGroupBag groupBag = getGroupBag(i);
                IlvManager manager = groupBag.getManager();
                File tmpFile = null;
                try {
                    message(I18N.Get("PrototypePalette_424_Reloading_library_") +
                            lib.getName() + I18N.Get("PrototypePalette_p_166____"), false);
                    removeFrames(i);
                    // The manager is written to a temporary file and read back so every instance
                    // is rebuilt against the updated prototype; the file is deleted in the finally
                    // block even when reading fails.
                    tmpFile = GroupUtils.createTempFile(lib.getURL());
                    manager.write(tmpFile.getAbsolutePath());
                    manager.initReDraws();
                    // The library is removed from the bag before clearing it; reading the file
                    // back adds a fresh library to this tab, which is why getLibrary(i) is asked
                    // again for the URL.
                    groupBag.removeLibrary(lib);
                    groupBag.removeAllGroups();
                    manager.deleteAll(true);
                    try {
                        manager.read(tmpFile.getAbsolutePath());
                    } catch (IlvFileValueException e1) {
                        // value errors are ignored here
                    }
                    manager.reDrawViews();
                    // The reloaded library would otherwise have no URL, and later saves and
                    // deletes need a "file" URL to find the path to write.
                    getLibrary(i).setURL(lib.getURL());
                    message(I18N.Get("PrototypePalette_427_done_"), false);
                } catch (IlvReadFileException | IOException e1) {
                    error(I18N.Get("PrototypePalette_428_Error_reloading_library_") +
                          lib.getName() + I18N.Get("PrototypePalette_p_168___n") + e1.getMessage());
                } finally {
                    if (tmpFile != null)
                        tmpFile.delete();
                }
                // Only the first library found to use the prototype is reloaded; the loop then
                // stops, even though other tabs might also refer to it.
                break;
            }
        }
    }

    /**
     * Looks up a prototype that could not be found, first among the renamed
     * prototypes, then by asking the user.
     * @return the prototype, or null if none was chosen.
     */
    public IlvPrototype getPrototype(String libName, String protoName) {
      // An earlier rename, or an earlier choice by the user, is used before the dialog is shown.
      IlvPrototype proto = getRenamedPrototype(libName, protoName);
      if (proto != null) {
        return proto;
      }

      Object[] message = {
          I18N.Get("PrototypePalette_430_Prototype___") + libName
          + "." + protoName + I18N.Get("PrototypePalette_432____not_found_"),
          I18N.Get("PrototypePalette_433_open_the_library_file_containing_this_prototype,"),
          I18N.Get("PrototypePalette_434_or_choose_another_prototype_to_replace_it_"),
          " "};
      proto = (IlvPrototype)choosePrototypeOrLibrary(I18N.Get("PrototypePalette_435_Prototype_Not_Found"),
                                                     message,
                                                     false,
                                                     libName,
                                                     protoName);
      if (proto != null) {
        // The user's choice is remembered under the missing name, so the same missing prototype is
        // asked for only once.
        addRenamedPrototype(libName, protoName, proto);
      }
      return proto;
    }

  class PalettePrototypeChooser extends PrototypeChooser {
    private static final long serialVersionUID = 7L;

    private String _libName;
    private String _protoName;
    
    PalettePrototypeChooser(String libName, String protoName) {
      super(null, null);
      _libName = libName;
      _protoName = protoName;
    }

    public void addLibrary(String filename, boolean selected) {
      try {
        String name = new File(filename).getName();
        IlvPrototypeLibrary lib;
        int dot = name.lastIndexOf('.');
        // Any extension is removed here, unlike in savePrototype where only ".ivl" is.
        if (dot >= 0)
          name = name.substring(0, dot);
        try {
            // A library already known by this name is used; otherwise the file is read, and a file
            // with no libraries is ignored.
            lib = IlvPrototypeLibrary.getLibrary(name);
        } catch (IlvReadFileException ex) {
            IlvPrototypeLibrary[] libs = IlvPrototypeLibrary.read(filename);
            if (libs.length > 0)
            {
            lib = libs[0];
            } else {
            return;
            }
        }
        super.addLibrary(filename, selected);
        // When the loaded library holds the prototype being looked for, it is picked
        // automatically; _forceOK makes choosePrototypeOrLibrary return it although OK was never
        // pressed.
        if (_libName != null && _protoName != null) {
          if (lib.getName().equals(_libName)) {
            Enumeration<IlvPrototype> protos = lib.getPrototypes();
            while (protos.hasMoreElements()) {
              IlvPrototype proto = protos.nextElement();
              if (proto.getName().equals(_protoName)) {
                _result = proto;
                _forceOK = true;
                _dialog.setVisible(false);
                return;
              }
            }
          }
        }
      } catch (IlvReadFileException ex) {
        error(ex.getMessage());
      } catch (IOException ex) {
        error(ex.getMessage());
      }
    }   
  }

  /**
   * These fields are shared by all dialogs and set again on each call; _result and _forceOK are
   * cleared at the start of each call.
   */
  private ChooserDialog _dialog;
  private Object _result;
  private boolean _forceOK;
    
    /**
     * Asks the user to either select a library, a prototype, or none.
     * @param title dialog title.
     * @param message message displayed in the dialog.
     * @param libsAllowed if true then a library may be chosen.
     * @param libName name of the library of the searched prototype.
     * @param protoName name of the searched prototype.
     * @return a <code>IlvPrototypeLibrary</code> for the library that was
     * chosen, or a <code>IlvPrototype</code> for the prototype that was chosen, or null if
     * none was chosen.
     */
    public Object choosePrototypeOrLibrary(
      String title,
      Object[] message,
      final boolean libsAllowed,
      String libName,
      String protoName
    )    
    {
      _result = null;
      _forceOK = false;
      final PalettePrototypeChooser chooser = new PalettePrototypeChooser(libName, protoName);
      _dialog = new ChooserDialog((JFrame)Composer.CONTEXT.getMainWindow(), 
                                  chooser,
                                  title,
                                  message);
      chooser.addPrototypeListener(new PrototypeListener() {
        public void prototypeSelected(PrototypeEvent e) {
          // A prototype is preferred over a library; a library counts only when libsAllowed is
          // true, and anything else disables OK.
          if (chooser.getPrototype() != null) {
            _result = chooser.getPrototype();
            _dialog.setOKEnabled(true);
          } else if (chooser.getLibrary() != null && libsAllowed) {
            _result = chooser.getLibrary();
            _dialog.setOKEnabled(true);
          } else {
            _result = null;
            _dialog.setOKEnabled(false);
          }
        }
      });
      _dialog.setSize(400, 400);
      // The dialog is taken to be modal, since the result is read right after it returns.
      _dialog.setVisible(true);
      if (_dialog.isOK() || _forceOK)
        return _result;
      else
        return null;
    }
    
    private void addRenamedPrototype(String oldLibName, String oldProtoName, IlvPrototype newPrototype) {
      // Keys join the library and prototype names with a dot, so "a.b" and "c" collide with "a"
      // and "b.c".
      _renamedPrototypes.put(oldLibName + "." + oldProtoName, newPrototype);
    }
    private IlvPrototype getRenamedPrototype(String oldLibName, String oldProtoName) {
      IlvPrototype proto = _renamedPrototypes.get(oldLibName + "." + oldProtoName);
      if (proto != null) {
        // An entry whose prototype has no library any more is dropped and treated as not found.
        if (proto.getLibrary() != null) {
          return proto;
        }
        else {
          _renamedPrototypes.remove(oldLibName + "." + oldProtoName);
        }
      }
      return null;
    }
    
    /**
     * Prints a message in the status bar, and, if <code>logToConsole</code>
     * is true, in the console.
     * @param s The message
     * @param logToConsole true to write the message in the console of the application.
     */
    void message(String s, boolean logToConsole) {
        PrototypesExtension gpext = PrototypesExtension.Get();
        gpext.message(s, logToConsole);
    }
    
    /**
     * Reports an error and prints it in the console of the application.
     * @param s The message
     */
    void error(String s) {
        PrototypesExtension gpext = PrototypesExtension.Get();
        gpext.error(s);
    }

    /**
     * @return the current pane.
     */
  PrototypePalettePane getCurrentPane() {
      int i = _tabbedPane.getSelectedIndex();
      if (i >= 0)
        return getPane(i);
      else
        return null;
  }
  
    private void removeFrames(int i) {
      getPane(i).removeFrames();
    }
    
    private void autoArrange() {
      PrototypePalettePane pane = getCurrentPane();
      if (pane != null)
        pane.autoArrange();
    }

  public void setCursor(Cursor c) {
    PrototypePalettePane pane = getCurrentPane();
    if (pane != null)
      pane.setCursor(c);
  }
}
