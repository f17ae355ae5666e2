/*
 * Stand-in of the graphics library class ilog.views.util.print.IlvPrintPreviewPanel, written from
 * the project's callers (ilog/views/composer). The panel previewing what a printing controller
 * prints, in a preview mode.
 */
package ilog.views.util.print;

import ilog.views.print.IlvManagerPrintingController;
import java.awt.BorderLayout;
import javax.swing.JPanel;

public class IlvPrintPreviewPanel extends JPanel {
    private final IlvManagerPrintingController controller;
    private final int previewMode;

    public IlvPrintPreviewPanel(IlvManagerPrintingController controller, int previewMode) {
        super(new BorderLayout());
        this.controller = controller;
        this.previewMode = previewMode;
    }

    /** The title of preview windows. */
    public static String getPrintPreviewTitle() {
        return "Print Preview";
    }
}
