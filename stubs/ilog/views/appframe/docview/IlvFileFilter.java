// Stand-in of the graphics library class ilog.views.appframe.docview.IlvFileFilter, written from the project's callers.
package ilog.views.appframe.docview;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** A file type of a document template: a description and an extension. */
public class IlvFileFilter extends FileFilter {

    public static final int READ_MODE = 1;
    public static final int WRITE_MODE = 2;
    public static final int READ_WRITE_MODE = READ_MODE | WRITE_MODE;

    private final IlvFileDocumentTemplate template;
    private final String description;
    private final String extension;
    private int accessMode = READ_WRITE_MODE;

    public IlvFileFilter(IlvFileDocumentTemplate template, String description, String extension) {
        this.template = template;
        this.description = description;
        this.extension = extension;
    }

    public IlvFileDocumentTemplate getDocumentTemplate() {
        return template;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public String getExtension() {
        return extension;
    }

    /** Sets whether files of this type can be read, written, or both. */
    public void setAccessMode(int mode) {
        accessMode = mode;
    }

    public int getAccessMode() {
        return accessMode;
    }

    @Override
    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith("." + extension.toLowerCase());
    }
}
