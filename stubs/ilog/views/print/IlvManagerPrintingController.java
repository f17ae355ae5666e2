// Stand-in of the graphics library class ilog.views.print.IlvManagerPrintingController, written from the project's callers.
package ilog.views.print;

import ilog.views.IlvManagerView;
import ilog.views.util.print.IlvPrintPreviewPanel;

import java.awt.Frame;
import java.awt.Window;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JDialog;

/** Prints a manager view: page setup, print preview and printing through the Java print service. */
public class IlvManagerPrintingController {

    /** The preview shows one page at a time. */
    public static final int ONE_PAGE = 0;

    private final IlvManagerPrintableDocument document;

    public IlvManagerPrintingController(IlvManagerView view) {
        document = new IlvManagerPrintableDocument(view, PrinterJob.getPrinterJob().defaultPage());
    }

    public IlvManagerPrintableDocument getDocument() {
        return document;
    }

    public int getPreviewMode() {
        return ONE_PAGE;
    }

    /** Shows the page setup dialog and keeps the page format chosen. */
    public void setupDialog(Frame owner, boolean pageSetup, boolean printerSetup) {
        document.setPageFormat(PrinterJob.getPrinterJob().pageDialog(document.getPageFormat(0)));
    }

    /** Prints the document, after the print dialog if asked (nothing is printed if it is cancelled). */
    public void print(boolean showPrintDialog) throws PrinterException {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(document, document.getPageFormat(0));
        if (document.getName() != null) {
            job.setJobName(document.getName());
        }
        if (showPrintDialog && !job.printDialog()) {
            return;
        }
        job.print();
    }

    /** Shows the print preview window. */
    public void printPreview(Frame owner) {
        Window window = createPrintPreviewWindow(owner);
        window.pack();
        window.setVisible(true);
    }

    /** Makes the window of the print preview; a dialog with the preview panel. */
    protected Window createPrintPreviewWindow(Window owner) {
        JDialog dialog = new JDialog(owner, String.valueOf(IlvPrintPreviewPanel.getPrintPreviewTitle()));
        dialog.getContentPane().add(new IlvPrintPreviewPanel(this, getPreviewMode()));
        return dialog;
    }
}
