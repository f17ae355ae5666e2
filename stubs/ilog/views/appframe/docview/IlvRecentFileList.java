// Stand-in of the graphics library class ilog.views.appframe.docview.IlvRecentFileList, written from the project's callers.
package ilog.views.appframe.docview;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** The files opened last, most recent first, up to a maximum number. */
public class IlvRecentFileList {

    private final List<URL> urls = new ArrayList<>();
    private int maximum = 4;

    public void addRecentFileURL(URL url) {
        urls.remove(url);
        urls.add(0, url);
        while (urls.size() > maximum) {
            urls.remove(urls.size() - 1);
        }
    }

    public void removeRecentFileURL(URL url) {
        urls.remove(url);
    }

    public URL[] getRecentFileURLs() {
        return urls.toArray(new URL[0]);
    }

    public int getMaximum() {
        return maximum;
    }

    public void setMaximum(int maximum) {
        this.maximum = maximum;
        while (urls.size() > maximum) {
            urls.remove(urls.size() - 1);
        }
    }
}
