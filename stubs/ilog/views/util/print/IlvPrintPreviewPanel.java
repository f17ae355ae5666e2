/*
 * Stand-in of the graphics library class ilog.views.util.print.IlvPrintPreviewPanel, written from
 * the project's callers (ilog/views/composer). The panel previewing what a printing controller
 * prints, in a preview mode. The stand-in draws no page; its Close button, like the closing of
 * its window, hides the window it is in (the Composer's preview frame then gives its place back).
 */
package ilog.views.util.print;

import ilog.views.print.IlvManagerPrintingController;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class IlvPrintPreviewPanel extends JPanel {
    private final IlvManagerPrintingController controller;
    private final int previewMode;

    public IlvPrintPreviewPanel(IlvManagerPrintingController controller, int previewMode) {
        super(new BorderLayout());
        this.controller = controller;
        this.previewMode = previewMode;
        JButton close = new JButton("Close");
        close.addActionListener(e -> close());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(close);
        add(buttons, BorderLayout.NORTH);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        SwingUtilities.getWindowAncestor(this).addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
    }

    /** Hides and releases the window of the preview. */
    private void close() {
        Window window = SwingUtilities.getWindowAncestor(this);
        window.setVisible(false);
        window.dispose();
    }

    /** The title of preview windows. */
    public static String getPrintPreviewTitle() {
        return "Print Preview";
    }
}
