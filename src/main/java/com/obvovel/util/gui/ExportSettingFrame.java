/*
 * Builds an internal desktop window where the user picks which users, sites, setting attributes
 * and the VPN handle from the UserSettings singleton go into one SettingBundle file. The
 * constructor lays out the widgets, reads the four sources from UserSettings, sizes the selection
 * arrays to match, and then adds one checkbox per entry. Each checkbox's listener records its
 * state at its index in those arrays. The OK handler reads the arrays back, copies the checked
 * items into a fresh bundle and writes that bundle to the chosen path with Java object
 * serialization.
 */
package com.obvovel.util.gui;

import com.obvovel.util.vpn.VPNConnectable;

import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.JemsMDI;
import edu.norrovo.bsm.jEMS.util.IconList;
import edu.norrovo.bsm.jEMS.util.SiteInfo;
import edu.norrovo.bsm.jEMS.util.UserInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * Holds the selection state in arrays beside the Swing checkboxes, so export reads the arrays and
 * not the widgets; every path that changes a checkbox must update the matching array too.
 */
public class ExportSettingFrame extends JInternalFrame {

	private static final long serialVersionUID = 897892637459L;

	private final JemsMDI mainWin;

	/**
	 * Parallel to users, sites and attrs: index i of each array answers whether entry i of that
	 * list is checked. Elements are boxed Booleans that start null until poplateData sets them to
	 * false, and okButtonActionPerformed unboxes them.
	 */
	private final Boolean userChecks[], siteChecks[], attrChecks[];
	/**
	 * Single-element holder for the VPN checkbox state, written by the VPN lambda and by the
	 * attribute "Select All".
	 */
	private final boolean vpnCheck[];
	private final List<UserInfo> users;
	private final List<SiteInfo> sites;
	/**
	 * The attributes map flattened to a list so that each entry has a fixed index matching
	 * attrChecks and its checkbox listener.
	 */
	private final List<Map.Entry<UserSettings.SettingItem, String>> attrs;
	private VPNConnectable vpn;
	/**
	 * Per-item checkboxes, kept so the "Select All" handlers can change their visible state;
	 * vpnCheckBox is not in any of these lists.
	 */
	private final List<JCheckBox> userCheckBoxs, siteCheckBoxs, attrCheckBoxs;

	private JCheckBox vpnCheckBox;
	private JCheckBox allAttrsCheckBox;
	private JCheckBox allSitesCheckBox;
	private JCheckBox allUsersCheckBox;
	private JFileChooser settingFileChooser;
	private JPanel attrsPanel;
	private JPanel attrsPanel1;
	private JPanel attrsPanel2;
	private JPanel backgroundPanel;
	private JButton browseButton;
	private JPanel buttonPanel;
	private JButton jButton1;
	private JLabel jLabel1;
	private JScrollPane jScrollPane1;
	private JScrollPane jScrollPane2;
	private JScrollPane jScrollPane3;
	private JTabbedPane jTabbedPane1;
	private JButton okButton;
	private JPanel pathPanel;
	private JTextField pathTextField;
	private JPanel sitesPanel;
	private JPanel sitesPanel1;
	private JPanel sitesPanel2;
	private JPanel usersPanel;
	private JPanel usersPanel1;
	private JPanel usersPanel2;

	/**
	 * initComponents must run before poplateData, because poplateData adds boxes to usersPanel2,
	 * sitesPanel2 and attrsPanel2, which are created there. The arrays and lists must also exist
	 * before poplateData fills them.
	 */
	public ExportSettingFrame() {
		initComponents();

		users = UserSettings.instance().getUserInfos();
		sites = UserSettings.instance().getSiteInfos();
		// The entry order fixed here decides every attribute index. It must not change while the
		// frame is open, or the checkboxes would map to the wrong entries.
		attrs = UserSettings.instance().getAttributes().entrySet().stream().collect(Collectors.toList());
		vpn = UserSettings.instance().getVpnHandle();

		userChecks = new Boolean[users.size()];
		siteChecks = new Boolean[sites.size()];
		attrChecks = new Boolean[attrs.size()];
		vpnCheck = new boolean[1];

		userCheckBoxs = new LinkedList<>();
		siteCheckBoxs = new LinkedList<>();
		attrCheckBoxs = new LinkedList<>();

		// Runs after every array and list is allocated; calling it earlier would index into null.
		poplateData();

		this.mainWin = JemsMDI.instance();
		setFrameIcon(IconList.ICON_IMPORT_16);
		// Adds the frame to the main window's desktop; no code here makes it visible.
		mainWin.getDesktopPane().add(this);
	}

	/**
	 * For each source list, creates one checkbox whose listener holds that list index and records
	 * its state in the array at the same position. Each array slot is set to false to match the
	 * unchecked box. Example: two sites give boxes 0 and 1 with listeners for index 0 and 1, and
	 * siteChecks becomes {false, false}.
	 */
	private void poplateData() {

		for (int i = 0; i < users.size(); i++) {
			JCheckBox tmpBox = new JCheckBox(users.get(i).getUserName());
			tmpBox.addActionListener(new UserCheckItemActionListener(i));
			tmpBox.setBackground(new Color(255, 255, 255));
			usersPanel2.add(tmpBox);
			userCheckBoxs.add(tmpBox);
			userChecks[i] = false;
		}

		for (int i = 0; i < sites.size(); i++) {
			JCheckBox tmpBox = new JCheckBox(sites.get(i).getSiteName());
			tmpBox.addActionListener(new SiteCheckItemActionListener(i));
			tmpBox.setBackground(new Color(255, 255, 255));
			sitesPanel2.add(tmpBox);
			siteCheckBoxs.add(tmpBox);
			siteChecks[i] = false;
		}

		for (int i = 0; i < attrs.size(); i++) {
			// Label is the setting key, " - ", then its current value.
			JCheckBox tmpBox = new JCheckBox(attrs.get(i).getKey().toString() + " - " + attrs.get(i).getValue());
			tmpBox.addActionListener(new AttrCheckItemActionListener(i));
			tmpBox.setBackground(new Color(255, 255, 255));
			attrsPanel2.add(tmpBox);
			attrCheckBoxs.add(tmpBox);
			attrChecks[i] = false;
		}
		// The VPN box sits in the attributes tab below the attribute boxes, but has its own state
		// in vpnCheck and is left out of attrCheckBoxs.
		vpnCheckBox = new JCheckBox("VPN - " + vpn.toString());
		vpnCheckBox.addActionListener(e -> vpnCheck[0] = ((JCheckBox) e.getSource()).isSelected());
		vpnCheckBox.setBackground(new Color(255, 255, 255));
		attrsPanel2.add(vpnCheckBox);
		vpnCheck[0] = false;
	}

	/**
	 * Creates and lays out every widget. The three tabs share one structure: a scroll pane wraps a
	 * panel with a "Select All" box at the top and, in the center, a vertical BoxLayout panel that
	 * poplateData fills later.
	 */
	private void initComponents() {

		settingFileChooser = new JFileChooser();
		backgroundPanel = new JPanel();
		pathPanel = new JPanel();
		jLabel1 = new JLabel();
		browseButton = new JButton();
		pathTextField = new JTextField();
		buttonPanel = new JPanel();
		jButton1 = new JButton();
		okButton = new JButton();
		jTabbedPane1 = new JTabbedPane();
		usersPanel = new JPanel();
		jScrollPane1 = new JScrollPane();
		usersPanel1 = new JPanel();
		allUsersCheckBox = new JCheckBox();
		usersPanel2 = new JPanel();
		sitesPanel = new JPanel();
		jScrollPane2 = new JScrollPane();
		sitesPanel1 = new JPanel();
		allSitesCheckBox = new JCheckBox();
		sitesPanel2 = new JPanel();
		attrsPanel = new JPanel();
		jScrollPane3 = new JScrollPane();
		attrsPanel1 = new JPanel();
		allAttrsCheckBox = new JCheckBox();
		attrsPanel2 = new JPanel();

		setBackground(new Color(255, 255, 255));
		setClosable(true);
		setTitle("Export Settings");
		// Maximum, minimum and preferred size are all 300x400, so the frame's size is fixed.
		setMaximumSize(new Dimension(300, 400));
		setMinimumSize(new Dimension(300, 400));
		setPreferredSize(new Dimension(300, 400));

		backgroundPanel.setBackground(new Color(255, 255, 255));

		pathPanel.setBackground(new Color(255, 255, 255));

		jLabel1.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel1.setText("Export To");

		browseButton.setText(". . .");
		browseButton.setIconTextGap(2);
		browseButton.setMargin(new Insets(1, 7, 1, 7));
		browseButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				browseButtonActionPerformed(evt);
			}
		});

		// Read-only, so the path only comes from the browse dialog.
		pathTextField.setEditable(false);

		GroupLayout pathPanelLayout = new GroupLayout(pathPanel);
		pathPanel.setLayout(pathPanelLayout);
		pathPanelLayout.setHorizontalGroup(pathPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(pathPanelLayout.createSequentialGroup().addComponent(jLabel1, GroupLayout.PREFERRED_SIZE,
						60, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(pathTextField)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(browseButton)
						.addContainerGap()));
		pathPanelLayout.setVerticalGroup(pathPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
						pathPanelLayout.createSequentialGroup().addGap(0, 12, Short.MAX_VALUE).addGroup(
								pathPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 20,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(pathTextField, GroupLayout.PREFERRED_SIZE, 20,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(browseButton, GroupLayout.PREFERRED_SIZE, 20,
												GroupLayout.PREFERRED_SIZE))));

		buttonPanel.setBackground(new Color(255, 255, 255));

		jButton1.setText("Cancel");
		jButton1.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				jButton1ActionPerformed(evt);
			}
		});

		okButton.setText("OK");
		okButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});

		GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
		buttonPanel.setLayout(buttonPanelLayout);
		buttonPanelLayout.setHorizontalGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
						buttonPanelLayout.createSequentialGroup().addContainerGap(120, Short.MAX_VALUE).addComponent(
								okButton)
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jButton1)
								.addContainerGap()));

		// Gives OK and Cancel the same width.
		buttonPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { jButton1, okButton });

		buttonPanelLayout.setVerticalGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(buttonPanelLayout.createSequentialGroup()
						.addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jButton1).addComponent(okButton))
						.addContainerGap(-1, Short.MAX_VALUE)));

		usersPanel.setBackground(new Color(255, 255, 255));
		usersPanel.setAutoscrolls(true);
		usersPanel.setLayout(new BorderLayout());

		// Only vertical scrolling, so long lists grow downward.
		jScrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		usersPanel1.setLayout(new BorderLayout());

		allUsersCheckBox.setText("Select All");
		allUsersCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				allUsersCheckBoxActionPerformed(evt);
			}
		});
		usersPanel1.add(allUsersCheckBox, BorderLayout.NORTH);

		usersPanel2.setBackground(new Color(255, 255, 255));
		usersPanel2.setLayout(new BoxLayout(usersPanel2, BoxLayout.Y_AXIS));
		usersPanel1.add(usersPanel2, BorderLayout.CENTER);

		jScrollPane1.setViewportView(usersPanel1);

		usersPanel.add(jScrollPane1, BorderLayout.CENTER);

		jTabbedPane1.addTab("Users", usersPanel);

		sitesPanel.setBackground(new Color(255, 255, 255));
		sitesPanel.setAutoscrolls(true);
		sitesPanel.setLayout(new BorderLayout());

		jScrollPane2.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		sitesPanel1.setLayout(new BorderLayout());

		allSitesCheckBox.setText("Select All");
		allSitesCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				allSitesCheckBoxActionPerformed(evt);
			}
		});
		sitesPanel1.add(allSitesCheckBox, BorderLayout.NORTH);

		sitesPanel2.setBackground(new Color(255, 255, 255));
		sitesPanel2.setLayout(new BoxLayout(sitesPanel2, BoxLayout.Y_AXIS));
		sitesPanel1.add(sitesPanel2, BorderLayout.CENTER);

		jScrollPane2.setViewportView(sitesPanel1);

		sitesPanel.add(jScrollPane2, BorderLayout.CENTER);

		jTabbedPane1.addTab("Sites", sitesPanel);

		attrsPanel.setBackground(new Color(255, 255, 255));
		attrsPanel.setLayout(new BorderLayout());

		jScrollPane3.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		attrsPanel1.setLayout(new BorderLayout());

		allAttrsCheckBox.setText("Select All");
		allAttrsCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				allAttrsCheckBoxActionPerformed(evt);
			}
		});
		attrsPanel1.add(allAttrsCheckBox, BorderLayout.NORTH);

		attrsPanel2.setBackground(new Color(255, 255, 255));
		attrsPanel2.setLayout(new BoxLayout(attrsPanel2, BoxLayout.Y_AXIS));
		attrsPanel1.add(attrsPanel2, BorderLayout.CENTER);

		jScrollPane3.setViewportView(attrsPanel1);

		attrsPanel.add(jScrollPane3, BorderLayout.CENTER);

		jTabbedPane1.addTab("Atrributes", attrsPanel);

		GroupLayout backgroundPanelLayout = new GroupLayout(backgroundPanel);
		backgroundPanel.setLayout(backgroundPanelLayout);
		backgroundPanelLayout.setHorizontalGroup(backgroundPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(pathPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(jTabbedPane1).addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		backgroundPanelLayout.setVerticalGroup(backgroundPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(backgroundPanelLayout.createSequentialGroup()
						.addComponent(pathPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 282, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, 35,
								GroupLayout.PREFERRED_SIZE)));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(backgroundPanel,
				GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(backgroundPanel,
				GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

		// Sizes the frame from the layout before any checkboxes exist; poplateData adds them
		// afterwards.
		pack();
	}

	/**
	 * Cancel closes the frame without writing anything.
	 */
	private void jButton1ActionPerformed(ActionEvent evt) {
		this.dispose();
	}

	/**
	 * Checks the path, creates missing parent directories, builds a bundle from the checked
	 * indices and serializes it. The frame is disposed only on success, so after any failure the
	 * user can change the choices and try again.
	 */
	private void okButtonActionPerformed(ActionEvent evt) {

		// An empty path means no file was chosen yet; nothing is written.
		if (pathTextField.getText().length() == 0) {
			JOptionPane.showMessageDialog(mainWin, "Choose Export File Path First");
			return;
		}

		File file = new File(pathTextField.getText());

		// Creates the whole missing directory chain; if mkdirs returns false, export stops before
		// any bundle is built.
		if (!file.getParentFile().exists()) {
			if (!file.getParentFile().mkdirs()) {
				JOptionPane.showMessageDialog(mainWin, "Could Not Create File", "Failed", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}

		// SettingBundle is an inner class of UserSettings, so it is created through the singleton
		// instance. Its three collections are cleared so the bundle holds only what is checked
		// here.
		UserSettings.SettingBundle sb = UserSettings.instance().new SettingBundle();
		sb.getAttributes().clear();
		sb.getUsersInfos().clear();
		sb.getSitesInfos().clear();
		for (int i = 0; i < users.size(); i++) {
			if (userChecks[i])
				sb.getUsersInfos().add(users.get(i));
		}
		for (int i = 0; i < sites.size(); i++) {
			if (siteChecks[i]) {
				// Clears the last update time on the selected site object before it is added to
				// the bundle.
				sites.get(i).setLastUpdateTime(null);
				sb.getSitesInfos().add(sites.get(i));
			}
		}
		for (int i = 0; i < attrs.size(); i++) {
			if (attrChecks[i])
				sb.getAttributes().put(attrs.get(i).getKey(), attrs.get(i).getValue());
		}

		// The VPN handle is set on the bundle only when its box is checked; otherwise the bundle
		// keeps whatever it had after construction.
		if (vpnCheck[0]) {
			sb.setVpnHandle(vpn);
		}

		// try-with-resources closes the stream on success and on failure. writeObject needs the
		// bundle and all it holds to be serializable; if not, it throws NotSerializableException,
		// an IOException, which shows the failure dialog.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(pathTextField.getText()))) {
			out.writeObject(sb);
			JOptionPane.showMessageDialog(mainWin, "File \"" + file.toString() + "\" Created", "Success",
					JOptionPane.INFORMATION_MESSAGE);
			this.dispose();
		} catch (FileNotFoundException ex) {
			JOptionPane.showMessageDialog(mainWin, "Could Not Create File", "Failed", JOptionPane.ERROR_MESSAGE);
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(mainWin, "Could Not Create File", "Failed", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Calling setSelected on the item boxes does not fire their ActionListeners, so userChecks is
	 * also set directly. Example: with three users, checking "Select All" ticks all three boxes
	 * and sets userChecks to {true, true, true}.
	 */
	private void allUsersCheckBoxActionPerformed(ActionEvent evt) {
		boolean shouldSelect = ((JCheckBox) evt.getSource()).isSelected();
		userCheckBoxs.forEach(box -> box.setSelected(shouldSelect));

		for (int i = 0; i < userChecks.length; i++) {
			userChecks[i] = shouldSelect;
		}

	}

	/**
	 * Same pattern for sites: updates the visible boxes, then siteChecks, because setSelected
	 * fires no action events.
	 */
	private void allSitesCheckBoxActionPerformed(ActionEvent evt) {
		boolean shouldSelect = ((JCheckBox) evt.getSource()).isSelected();
		siteCheckBoxs.forEach(box -> box.setSelected(shouldSelect));

		for (int i = 0; i < siteChecks.length; i++) {
			siteChecks[i] = shouldSelect;
		}
	}

	/**
	 * Copies the chosen file's full path into the read-only path field. The dialog's return value
	 * is not checked, so the decision rests only on getSelectedFile.
	 */
	private void browseButtonActionPerformed(ActionEvent evt) {
		settingFileChooser.showSaveDialog(mainWin);
		File file = settingFileChooser.getSelectedFile();
		// nothing is selected when the dialog is cancelled
		if (file != null) {
			pathTextField.setText(file.toString());
		}
	}

	/**
	 * Besides the attribute boxes this also sets vpnCheck; vpnCheckBox itself is not in
	 * attrCheckBoxs, so its visible state is set here separately.
	 */
	private void allAttrsCheckBoxActionPerformed(ActionEvent evt) {
		boolean shouldSelect = ((JCheckBox) evt.getSource()).isSelected();
		attrCheckBoxs.forEach(box -> box.setSelected(shouldSelect));

		for (int i = 0; i < attrChecks.length; i++) {
			attrChecks[i] = shouldSelect;
		}

		vpnCheckBox.setSelected(shouldSelect);
		vpnCheck[0] = shouldSelect;
	}

	/**
	 * Inner and non-static, so each instance writes into the enclosing frame's userChecks at the
	 * index fixed when it was created.
	 */
	public class UserCheckItemActionListener implements ActionListener {

		private final int index;

		public UserCheckItemActionListener(int index) {
			this.index = index;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			userChecks[index] = ((JCheckBox) e.getSource()).isSelected();
		}
	}

	/**
	 * Same as the user listener, writing siteChecks at its fixed index.
	 */
	public class SiteCheckItemActionListener implements ActionListener {

		private final int index;

		public SiteCheckItemActionListener(int index) {
			this.index = index;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			siteChecks[index] = ((JCheckBox) e.getSource()).isSelected();
		}
	}

	/**
	 * Same as the user listener, writing attrChecks at its fixed index.
	 */
	public class AttrCheckItemActionListener implements ActionListener {

		private final int index;

		public AttrCheckItemActionListener(int index) {
			this.index = index;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			attrChecks[index] = ((JCheckBox) e.getSource()).isSelected();
		}
	}
}
