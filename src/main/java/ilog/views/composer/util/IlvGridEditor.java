/*
 * Dialog that edits the visibility, active state, spacing and origin of the grid of an
 * IlvManagerView, with all labels taken from application string resources. The constructor builds
 * the form, fills it from the grid and centers the dialog over the view. OK writes the values
 * back, repaints the view and disposes the dialog. Cancel and the window close button dispose it
 * without changes, while Escape only hides it.
 */
package ilog.views.composer.util;

import ilog.views.IlvGrid;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.appframe.IlvApplication;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class IlvGridEditor extends JDialog
{
    private static final long serialVersionUID = 7L;

    private IlvManagerView mgrview = null;

    private JCheckBox visibilityCheckBox;
    private JCheckBox activeCheckBox;
    private JTextField hSpacing;
    private JTextField vSpacing;
    private JTextField xOrigin;
    private JTextField yOrigin;
    private IlvApplication application;

    public IlvGridEditor(Frame parent,
                         boolean modal,
                         IlvManagerView mgrview,
                         IlvApplication application)
    {
        // The title is read from the resources, so application must be non-null.
        super(parent, application.getString("grid.title"), modal);
        ((JComponent)getContentPane()).registerKeyboardAction(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setVisible(false);
                }
            }, "close", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), 
            JComponent.WHEN_IN_FOCUSED_WINDOW);
            
        this.application = application;
        this.mgrview = mgrview;
        // getLocationOnScreen throws IllegalComponentStateException unless the view is showing on
        // screen.
        Point p = mgrview.getLocationOnScreen();
        Dimension size = mgrview.getSize();
        // init ends with pack, so getSize afterward returns the packed size used to center the
        // dialog.
        init();
        Dimension size2 = getSize();
        setLocation(p.x + size.width / 2 -  size2.width / 2,
                    p.y + size.height / 2 - size2.height / 2);
        addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    cancel();
                }
            });
        setResizable(false);
    }

    private void init()
    {
        JButton button;
        JPanel buttons;

        buttons = new JPanel();
        getContentPane().add(buttons, BorderLayout.SOUTH);

        buttons.add(button = new JButton(application.getString("ok")));
        // charAt(0) requires every mnemonic resource string to be non-empty.
        button.setMnemonic(application.getString("ok.mnemo").charAt(0));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
                {
                    apply();
                }
        });
        buttons.add(button =
                    new JButton(application.getString("cancel")));
        button.setMnemonic(application.getString("cancel.mnemo").charAt(0));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
                {
                    cancel();
                }
        });

        JPanel main;
        getContentPane().add(main = new JPanel(), BorderLayout.CENTER);
        main.setBorder(BorderFactory.createTitledBorder(application.getString("grid.border")));
        // Six rows: two check boxes, then labeled fields for horizontal spacing, vertical spacing,
        // origin x and origin y.
        main.setLayout(new GridLayout(6, 1, 7, 7));
        main.add(visibilityCheckBox =
                 new JCheckBox(application.getString("grid.visible")));
        visibilityCheckBox.
                setMnemonic(application.getString("grid.visible.mnemo").charAt(0));

        main.add(activeCheckBox =
                 new JCheckBox(application.getString("grid.active")));
        activeCheckBox.setMnemonic(application.getString("grid.active.mnemo").charAt(0));

        JPanel xspacing = new JPanel();
        xspacing.setLayout(new BorderLayout());
        xspacing.add(new JLabel(application.getString("grid.hspace")),
                     BorderLayout.LINE_START);
        xspacing.add(hSpacing = new JTextField(5), BorderLayout.LINE_END);
        main.add(xspacing);

        JPanel yspacing = new JPanel();
        yspacing.setLayout(new BorderLayout());
        yspacing.add(new JLabel(application.getString("grid.vspace")),
                     BorderLayout.LINE_START);
        yspacing.add(vSpacing = new JTextField(5), BorderLayout.LINE_END);
        main.add(yspacing);

        JPanel xorig = new JPanel();
        xorig.setLayout(new BorderLayout());
        xorig.add(new JLabel(application.getString("grid.origx")),
                  BorderLayout.LINE_START);
        xorig.add(xOrigin = new JTextField(5), BorderLayout.LINE_END);
        main.add(xorig);

        JPanel yorig = new JPanel();
        yorig.setLayout(new BorderLayout());
        yorig.add(new JLabel(application.getString("grid.origy")),
                  BorderLayout.LINE_START);
        yorig.add(yOrigin = new JTextField(5), BorderLayout.LINE_END);
        main.add(yorig);

        initValues();
        pack();
    }

    /**
     * Leaves the fields empty when the view has no grid; being public, it can refill the form from
     * the current grid.
     */
    public void initValues()
    {
        IlvGrid grid = mgrview.getGrid();
        if (grid == null) return;
        visibilityCheckBox.setSelected(grid.isVisible());
        activeCheckBox.setSelected(grid.isActive());
        hSpacing.setText(Float.toString(grid.getHorizontalSpacing()));
        vSpacing.setText(Float.toString(grid.getVerticalSpacing()));
        IlvPoint origin = grid.getOrigin();
        xOrigin.setText(Float.toString(origin.x));
        yOrigin.setText(Float.toString(origin.y));

    }

    /**
     * Each number is parsed on its own, so an unparsable field leaves only that grid property
     * unchanged while the others still apply. The origin needs both coordinates to parse.
     */
    public void apply()
    {
        IlvGrid grid = mgrview.getGrid();
        if (grid == null) return;
        grid.setVisible(visibilityCheckBox.isSelected());
        grid.setActive(activeCheckBox.isSelected());
        try {
            grid.setHorizontalSpacing(Float.parseFloat(hSpacing.getText()));
        } catch (NumberFormatException e) {
        }
        try {
            grid.setVerticalSpacing(Float.parseFloat(vSpacing.getText()));
        } catch (NumberFormatException e) {
        }
        try {
            IlvPoint p = new IlvPoint(Float.parseFloat(xOrigin.getText()),
                                      Float.parseFloat(yOrigin.getText()));
            grid.setOrigin(p);
        } catch (NumberFormatException e) {
        }
        mgrview.repaint();
        cancel();
    }

    /**
     * Hides and disposes the dialog; edits not yet applied are discarded.
     */
    public void cancel()
    {
        setVisible(false);
        dispose();
    }
}
