/*
 * Stand-in of the graphics library class ilog.views.prototypes.IlvPrototypeLibrary, written from the
 * project's callers (ilog/views/composer, GraphicsViewerFrame). A named set of prototypes, with the list of places libraries are looked up and the libraries already known. Its files are in the stand-in's own form (that of IlvManager.write), not the library's.
 */
package ilog.views.prototypes;

import ilog.views.IlvManager;
import ilog.views.io.IlvReadFileException;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IlvPrototypeLibrary implements Serializable {
    private static final List<URL> path = new ArrayList<>();
    private static final Map<String, IlvPrototypeLibrary> known = new LinkedHashMap<>();
    private static IlvPrototypeLibraryEditor editor;

    private String name;
    private URL url;
    private final List<IlvPrototype> prototypes = new ArrayList<>();

    /** A new empty library, known from now on under its name. */
    public IlvPrototypeLibrary(String name) {
        this.name = name;
        synchronized (known) {
            known.put(name, this);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        synchronized (known) {
            known.remove(this.name, this);
            this.name = name;
            known.put(name, this);
        }
    }

    public URL getURL() {
        return url;
    }

    public void setURL(URL url) {
        this.url = url;
    }

    public void addPrototype(IlvPrototype prototype) {
        prototypes.add(prototype);
        prototype.library = this;
    }

    public void removePrototype(IlvPrototype prototype) {
        if (prototypes.remove(prototype)) {
            prototype.library = null;
        }
    }

    public void replacePrototype(IlvPrototype oldPrototype, IlvPrototype newPrototype) {
        int i = prototypes.indexOf(oldPrototype);
        if (i < 0) {
            addPrototype(newPrototype);
            return;
        }
        oldPrototype.library = null;
        prototypes.set(i, newPrototype);
        newPrototype.library = this;
    }

    public Enumeration<IlvPrototype> getPrototypes() {
        return Collections.enumeration(new ArrayList<>(prototypes));
    }

    /** The prototype called name in this library, or null. */
    public IlvPrototype getPrototype(String prototypeName) {
        for (IlvPrototype p : prototypes) {
            if (prototypeName.equals(p.getName())) {
                return p;
            }
        }
        return null;
    }

    /** Adds a place to look libraries up in: a URL, or a directory name. */
    public static void addToPath(String location) throws MalformedURLException {
        addToPath(location.contains(":/") ? new URL(location) : new File(location).toURI().toURL());
    }

    public static void addToPath(URL location) {
        synchronized (path) {
            if (!path.contains(location)) {
                path.add(location);
            }
        }
    }

    /** The known library called name; one not yet known would have to be read from the path. */
    public static IlvPrototypeLibrary getLibrary(String name) throws IlvReadFileException {
        synchronized (known) {
            IlvPrototypeLibrary lib = known.get(name);
            if (lib != null) {
                return lib;
            }
        }
        // A library not yet known always throws in this stub, unlike the library, which reads it
        // from the path.
        List<URL> places;
        synchronized (path) {
            places = new ArrayList<>(path);
        }
        throw new IlvReadFileException("Library " + name + " is not loaded; the graphics-library stand-in "
                + "cannot read it from " + places);
    }

    public static IlvPrototype getPrototype(String libraryName, String prototypeName) throws IlvReadFileException {
        return getLibrary(libraryName).getPrototype(prototypeName);
    }

    /** Reads the libraries of a file (see write): each is known from then on and given to the editor. */
    public static IlvPrototypeLibrary[] read(String fileName) throws IlvReadFileException, IOException {
        return read(new File(fileName).toURI().toURL());
    }

    public static IlvPrototypeLibrary[] read(URL url) throws IlvReadFileException, IOException {
        IlvManager manager = new IlvManager();
        IlvGroupBag bag = new IlvGroupBag(manager);
        manager.read(url);
        List<IlvPrototypeLibrary> libraries = Collections.list(bag.getLibraries());
        for (IlvPrototypeLibrary library : libraries) {
            library.url = url;
            synchronized (known) {
                known.put(library.name, library);
            }
            if (editor != null) {
                editor.libraryLoaded(library, bag);
            }
        }
        return libraries.toArray(new IlvPrototypeLibrary[0]);
    }

    /** Writes the library with its prototypes to a file, which becomes its URL. */
    public void write(String fileName) throws IOException {
        IlvManager manager = new IlvManager();
        new IlvGroupBag(manager).addLibrary(this);
        manager.write(fileName);
        url = new File(fileName).toURI().toURL();
    }

    /** The editor the libraries use to show and save prototypes. */
    public static void registerEditor(IlvPrototypeLibraryEditor libraryEditor) {
        editor = libraryEditor;
    }
}
