/*
 * Shows a login window inside the main desktop and, in a separate admin mode, lets users, servers
 * and user-to-server assignments be edited. The content area is a card layout with three cards:
 * "cardUser" for credentials, "cardSite" for choosing a server, and "cardAdmin" for editing users,
 * servers and assignments. A login goes from the credentials card, through the server card (which
 * connects on its own when exactly one server is listed), to tryLogin, which covers the frame with
 * a busy overlay and starts a thread whose body is run(). run() asks the shared Session to log in,
 * restores the form on failure, and on success hides the frame, refreshes shared tables, checks
 * the database and profiles in the background, and registers server message handlers. The selected
 * server is passed through UserSettings as an index into its site list, and the remember-me state
 * is saved to and loaded from UserSettings.
 */
package edu.norrovo.bsm.jEMS.gui;

import com.obvovel.exceptions.DBException;
import com.obvovel.exceptions.ProfilesConnectionException;
import com.obvovel.util.Util;

import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.derby.ProfileDB;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.gui.SiteInfoDialog;
import edu.norrovo.bsm.common.util.AttributesTable;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.HardwareTable;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.model.SiteInfoListModel;
import edu.norrovo.bsm.jEMS.model.UserInfoListModel;
import edu.norrovo.bsm.jEMS.util.SiteInfo;
import edu.norrovo.bsm.jEMS.util.UserInfo;
import edu.norrovo.bsm.jEMS.util.db.EmcsDBConnectionFactory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;

/**
 * A single shared instance is built through instance(). It implements Runnable so that tryLogin
 * can hand this object to a new Thread, which runs the login off the event thread.
 */
public class PortfolioLoginFrame extends JInternalFrame implements Runnable, Serializable
{
	private static final long serialVersionUID = -1970505416764940336L;
	/**
	 * Its level is set from user settings by the static block below, when the class is loaded.
	 */
	private static final Logger log = Logger.getLogger(PortfolioLoginFrame.class.getName());
	/**
	 * Looked up once and used for every dialog text, menu label and thread name in this class.
	 */
	private static final ResourceBundle language = ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/PortfolioLoginFrame");
	/**
	 * Created lazily by the synchronized instance() and never cleared, so isInitialized() stays
	 * true after the first call.
	 */
	private static PortfolioLoginFrame instance = null;
	/**
	 * The desktop host: dialogs are centred on it, and the constructor adds this frame to its
	 * desktop pane.
	 */
	private final JemsMDI mainWin;
	/**
	 * The shared session that run() logs in and out and that logoutButtonActionPerformed logs out.
	 */
	private final Session thisSession;

	/**
	 * Each model below is taken from its component just after setModel in initComponents, so the
	 * field and the component always share one object.
	 */
	private SiteInfoListModel siteInfoListModel;
	private UserInfoListModel userInfoListModel;
	/**
	 * Feeds the server card; filled by giveawayAll when the Login button is pressed in user mode.
	 */
	private AssignListModel assignListModel;
	/**
	 * Its row and column counts come straight from siteInfoListModel and userInfoListModel, so it
	 * must be told of a structure change whenever a user or server is added or removed.
	 */
	private AssignTableModel assignTableModel;
	/**
	 * Updated only by userListValueChanged. It keeps the last selected user even after the
	 * selection is cleared, and removeUserAt removes this object, not an index.
	 */
	private UserInfo currentUserInfo;
	/**
	 * Once set by isAdminCodePassed it is never reset, so the code is asked for at most once while
	 * the frame exists.
	 */
	private boolean isAdminMode;
	/**
	 * isAdminCodePassed compares the typed code with this text by exact, case-sensitive equality.
	 */
	private static final String ADMIN_CODE = "admin";

	private static final boolean checkAssignSites = false;


	/**
	 * Shows the credentials card first, which matches the user-mode radio button being selected by
	 * default. It must run after initComponents because it reads contentPanel's layout.
	 */
	private void postInit()
	{
		CardLayout cl = (CardLayout) contentPanel.getLayout();
		cl.show(contentPanel, "cardUser");
	}


	/**
	 * Puts a translucent overlay over the frame while the login runs. The login itself runs on a
	 * new thread whose body is run(), and run() hides the overlay again whether or not the login
	 * succeeds.
	 */
	private void tryLogin()
	{
		log.info("Calling tryLogin");
		JPanel p = new JPanel()
		{
			private static final long serialVersionUID = 874036435690L;

			@Override
			public void paintComponent(Graphics g)
			{
				// An alpha of 100 out of 255 gives a black tint of about 39 percent, so the form
				// shows faintly through it.
				g.setColor(new Color(0, 0, 0, 100));
				g.fillRect(0, 0, getWidth(), getHeight());
			}
		};
		// If this were left opaque, Swing would treat the panel as hiding what lies beneath, and
		// the translucent fill would not work as an overlay.
		p.setOpaque(false);
		// Consuming mouse presses on the glass pane keeps clicks from reaching the buttons and
		// lists under it during a login.
		p.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				e.consume();
			}
		});
		p.setLayout(new BorderLayout());
		p.add(new JLabel(new ImageIcon(getClass().getResource("/edu/norrovo/bsm/jEMS/images/ring.gif"))));
		setGlassPane(p);
		p.setVisible(true);
		// This object is the Runnable, so the thread runs run() and reads the username and
		// password fields as they are when it starts.
		Thread loginThread = new Thread(this);
		loginThread.setName(language.getString("login_Thread"));
		loginThread.start();
	}


	/**
	 * Runs once, when the class is loaded, before any instance is built. It turns the stored
	 * logging-level text into a log4j Level.
	 */
	static
	{
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
	}

	/**
	 * Initialize the login form
	 */
	private PortfolioLoginFrame()
	{
		// The session and desktop are read first, then the components are built, then postInit
		// picks the first card (it needs contentPanel from initComponents), and then the packed
		// frame is added to the desktop pane.
		log.info("Calling PortfolioLoginFrame");
		thisSession = Session.instance();
		mainWin = JemsMDI.instance();
		initComponents();
		postInit();
		pack();
		mainWin.getDesktopPane().add(this);
	}

	/**
	 * Synchronized so that two callers cannot build two frames. The first call builds every
	 * component and adds the frame to the desktop, so it should be made where Swing components may
	 * be created.
	 */
	public static synchronized PortfolioLoginFrame instance()
	{
		if (instance == null)
		{
			instance = new PortfolioLoginFrame();
		}
		return instance;
	}

	/**
	 * Lets callers check whether the frame exists without causing it to be built, since instance()
	 * would build it.
	 */
	public static boolean isInitialized()
	{
		return instance != null;
	}


	/**
	 * Builds the frame: a header row with the splash image and the two mode radio buttons, and
	 * under it contentPanel, whose card layout holds the user, server and admin panels. Form
	 * fields, checkboxes, buttons and lists are wired to the handler methods further down.
	 */
	private void initComponents()
	{
		bindingGroup = new BindingGroup();
		modebuttonGroup = new ButtonGroup();
		backgroundPanel = new JPanel();
		labelSplash = new JLabel();
		modePanel = new JPanel();
		userModeRadioButton = new JRadioButton();
		adminModeRadioButton = new JRadioButton();
		contentPanel = new JPanel();
		userPanel = new JPanel();
		jPanel1 = new JPanel();
		usernameTextField = new JTextField();
		jPanel2 = new JPanel();
		passwordField = new JPasswordField();
		remIDCheckBox = new JCheckBox();
		remPassCheckBox = new JCheckBox();
		getSiteButton = new JButton();
		assignSitesPanel = new JPanel();
		jScrollPane1 = new JScrollPane();
		assignSiteList = new JList<>();
		logoutButton = new JButton();
		connectButton = new JButton();
		adminPanel = new JPanel();
		jScrollPane5 = new JScrollPane();
		usersPanel = new JPanel();
		userList = new JList<>();
		jScrollPane6 = new JScrollPane();
		sitesPanel = new JPanel();
		siteList = new JList<>();
		assignPanel = new JPanel();
		jScrollPane2 = new JScrollPane();
		assignTable = new JTable();

		setClosable(true);
		// Hiding instead of disposing keeps the single instance usable, so it can be shown again
		// later.
		setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
		java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/PortfolioLoginFrame");
		setTitle(bundle.getString("Login_Window"));
		setFrameIcon(new javax.swing.ImageIcon(getClass().getResource("/edu/norrovo/bsm/jEMS/images/toolbarIcons/mdi/new/login.png")));
		setMinimumSize(new java.awt.Dimension(300, 150));
		// Only the opened event (focus and reloading saved credentials) and the closed event
		// (saving them) do any work; the other callbacks are empty.
		addInternalFrameListener(new javax.swing.event.InternalFrameListener()
		{
			public void internalFrameActivated(javax.swing.event.InternalFrameEvent evt)
			{
			}

			public void internalFrameClosed(javax.swing.event.InternalFrameEvent evt)
			{
				formInternalFrameClosed(evt);
			}

			public void internalFrameClosing(javax.swing.event.InternalFrameEvent evt)
			{
			}

			public void internalFrameDeactivated(javax.swing.event.InternalFrameEvent evt)
			{
			}

			public void internalFrameDeiconified(javax.swing.event.InternalFrameEvent evt)
			{
			}

			public void internalFrameIconified(javax.swing.event.InternalFrameEvent evt)
			{
			}

			public void internalFrameOpened(javax.swing.event.InternalFrameEvent evt)
			{
				formInternalFrameOpened(evt);
			}
		});

		backgroundPanel.setBackground(new java.awt.Color(255, 255, 255));
		backgroundPanel.setPreferredSize(new java.awt.Dimension(281, 330));

		labelSplash.setBackground(new java.awt.Color(255, 255, 255));
		labelSplash.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		labelSplash.setIcon(new javax.swing.ImageIcon(getClass().getResource("/edu/norrovo/bsm/jEMS/images/splash.gif"))); // NOI18N
		labelSplash.setMaximumSize(new java.awt.Dimension(420, 189));
		labelSplash.setOpaque(true);

		modePanel.setBackground(new java.awt.Color(255, 255, 255));

		userModeRadioButton.setBackground(new java.awt.Color(255, 255, 255));
		modebuttonGroup.add(userModeRadioButton);
		// The user mode starts selected, which matches postInit showing "cardUser".
		userModeRadioButton.setSelected(true);
		userModeRadioButton.setText(bundle.getString("Login"));
		userModeRadioButton.setFocusPainted(false);
		userModeRadioButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				userModeRadioButtonActionPerformed(evt);
			}
		});
		adminModeRadioButton.setBackground(new java.awt.Color(255, 255, 255));
		modebuttonGroup.add(adminModeRadioButton);
		adminModeRadioButton.setText(bundle.getString("admin"));
		adminModeRadioButton.setFocusPainted(false);
		adminModeRadioButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				adminModeRadioButtonActionPerformed(evt);
			}
		});

		GroupLayout modePanelLayout = new GroupLayout(modePanel);
		modePanel.setLayout(modePanelLayout);
		modePanelLayout.setHorizontalGroup(
				modePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(modePanelLayout.createSequentialGroup()
								.addContainerGap(-1, Short.MAX_VALUE)
								.addGroup(modePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(userModeRadioButton)
										.addComponent(adminModeRadioButton))
								.addContainerGap())
		);
		modePanelLayout.setVerticalGroup(
				modePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(modePanelLayout.createSequentialGroup()
								.addContainerGap()
								.addComponent(userModeRadioButton)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
								.addComponent(adminModeRadioButton)
								.addContainerGap())
		);

		contentPanel.setLayout(new java.awt.CardLayout());

		userPanel.setBackground(new java.awt.Color(255, 255, 255));

		jPanel1.setBackground(new java.awt.Color(255, 255, 255));
		jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("UserName_"))); // NOI18N
		jPanel1.setLayout(new java.awt.BorderLayout());

		usernameTextField.setFont(new java.awt.Font("Consolas", 0, 14)); // NOI18N
		// Tab order from the username goes to the password and then to the Login button, which
		// also reacts to Enter through its key listener.
		usernameTextField.setNextFocusableComponent(passwordField);
		jPanel1.add(usernameTextField, java.awt.BorderLayout.CENTER);
		usernameTextField.getAccessibleContext().setAccessibleParent(jPanel1);

		jPanel2.setBackground(new java.awt.Color(255, 255, 255));
		jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createTitledBorder(""), bundle.getString("Password_"))); // NOI18N
		jPanel2.setLayout(new java.awt.BorderLayout());
		passwordField.setNextFocusableComponent(getSiteButton);
		jPanel2.add(passwordField, java.awt.BorderLayout.CENTER);

		remIDCheckBox.setBackground(new java.awt.Color(255, 255, 255));
		remIDCheckBox.setText(bundle.getString("rememberMe"));
		remIDCheckBox.setFocusPainted(false);
		remIDCheckBox.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
		remIDCheckBox.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				remIDCheckBoxActionPerformed(evt);
			}
		});

		remPassCheckBox.setBackground(new java.awt.Color(255, 255, 255));
		remPassCheckBox.setText(bundle.getString("savePassword"));
		remPassCheckBox.setFocusPainted(false);
		remPassCheckBox.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
		// "Save password" is enabled only while "remember me" is ticked.
		// remIDCheckBoxActionPerformed also unticks it, so a password is never saved without an
		// ID.
		Binding<JCheckBox, Object, JCheckBox, Object> binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, remIDCheckBox, ELProperty.create("${selected}"), remPassCheckBox, BeanProperty.create("enabled"));
		bindingGroup.addBinding(binding);

		getSiteButton.setMnemonic('g');
		getSiteButton.setText(bundle.getString("Login"));
		getSiteButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				getSiteButtonActionPerformed(evt);
			}
		});
		// Pressing Enter while the Login button has focus runs the same handler as clicking it,
		// which lets the form be sent from the keyboard.
		getSiteButton.addKeyListener(new java.awt.event.KeyAdapter()
		{
			public void keyReleased(java.awt.event.KeyEvent evt)
			{
				getSiteButtonKeyReleased(evt);
			}
		});

		GroupLayout userPanelLayout = new GroupLayout(userPanel);
		userPanel.setLayout(userPanelLayout);
		userPanelLayout.setHorizontalGroup(
				userPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(userPanelLayout.createSequentialGroup()
								.addGroup(userPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)
										.addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
								.addGroup(userPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
										.addComponent(remIDCheckBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(remPassCheckBox, GroupLayout.DEFAULT_SIZE, 128, Short.MAX_VALUE)))
						.addGroup(GroupLayout.Alignment.TRAILING, userPanelLayout.createSequentialGroup()
								.addContainerGap(-1, Short.MAX_VALUE)
								.addComponent(getSiteButton)
								.addContainerGap())
		);
		userPanelLayout.setVerticalGroup(
				userPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(userPanelLayout.createSequentialGroup()
								.addContainerGap()
								.addGroup(userPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(remIDCheckBox, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(jPanel1, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(userPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
										.addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(remPassCheckBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addGap(18, 18, 18)
								.addComponent(getSiteButton)
								.addGap(124, 124, 124))
		);

		// The card names given here must match the strings passed to CardLayout.show throughout
		// the class; a name that doesn't match makes show do nothing.
		contentPanel.add(userPanel, "cardUser");

		assignSitesPanel.setBackground(new java.awt.Color(255, 255, 255));

		jScrollPane1.setBorder(null);

		assignSiteList.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("available_servers"))); // NOI18N
		assignSiteList.setModel(new AssignListModel());
		assignSiteList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		// The cast works because the model was just set to an AssignListModel. It also ties the
		// field to the instance the list actually shows.
		assignListModel = (AssignListModel) assignSiteList.getModel();
		assignSiteList.addMouseListener(new java.awt.event.MouseAdapter()
		{
			public void mouseClicked(java.awt.event.MouseEvent evt)
			{
				assignSiteListMouseClicked(evt);
			}
		});
		jScrollPane1.setViewportView(assignSiteList);

		logoutButton.setMnemonic('s');
		logoutButton.setText(bundle.getString("Signout"));
		logoutButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				logoutButtonActionPerformed(evt);
			}
		});

		connectButton.setMnemonic('c');
		connectButton.setText(bundle.getString("Connect"));
		connectButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				connectButtonActionPerformed(evt);
			}
		});

		GroupLayout assignSitesPanelLayout = new GroupLayout(assignSitesPanel);
		assignSitesPanel.setLayout(assignSitesPanelLayout);
		assignSitesPanelLayout.setHorizontalGroup(
				assignSitesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 356, Short.MAX_VALUE)
						.addGroup(GroupLayout.Alignment.TRAILING, assignSitesPanelLayout.createSequentialGroup()
								.addContainerGap(-1, Short.MAX_VALUE)
								.addComponent(connectButton)
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(logoutButton)
								.addContainerGap())
		);
		assignSitesPanelLayout.setVerticalGroup(
				assignSitesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(assignSitesPanelLayout.createSequentialGroup()
								.addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 243, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(assignSitesPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(logoutButton)
										.addComponent(connectButton))
								.addGap(0, 1, Short.MAX_VALUE))
		);

		// The server-choosing card, shown by getSiteButtonActionPerformed in user mode and left
		// again through logout or a failed login.
		contentPanel.add(assignSitesPanel, "cardSite");

		adminPanel.setBackground(new java.awt.Color(255, 255, 255));

		jScrollPane5.setBackground(new java.awt.Color(255, 255, 255));
		jScrollPane5.setBorder(null);

		usersPanel.setBackground(new java.awt.Color(255, 255, 255));
		usersPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Users"));
		usersPanel.addMouseListener(new java.awt.event.MouseAdapter()
		{
			public void mouseClicked(java.awt.event.MouseEvent evt)
			{
				usersPanelMouseClicked(evt);
			}
		});
		usersPanel.setLayout(new java.awt.BorderLayout());

		userList.setModel(new UserInfoListModel());
		userList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		userInfoListModel = (UserInfoListModel) userList.getModel();
		userList.addMouseListener(new java.awt.event.MouseAdapter()
		{
			public void mouseClicked(java.awt.event.MouseEvent evt)
			{
				userListMouseClicked(evt);
			}
		});
		userList.addListSelectionListener(new javax.swing.event.ListSelectionListener()
		{
			public void valueChanged(javax.swing.event.ListSelectionEvent evt)
			{
				userListValueChanged(evt);
			}
		});
		// The list sits at the top of its panel, so a right-click on the empty space below the
		// last user reaches usersPanel and opens its add-only menu instead of the list's menu.
		usersPanel.add(userList, java.awt.BorderLayout.NORTH);

		jScrollPane5.setViewportView(usersPanel);

		jScrollPane6.setBackground(new java.awt.Color(255, 255, 255));
		jScrollPane6.setBorder(null);

		sitesPanel.setBackground(new java.awt.Color(255, 255, 255));
		sitesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("Servers"))); // NOI18N
		sitesPanel.addMouseListener(new java.awt.event.MouseAdapter()
		{
			public void mouseClicked(java.awt.event.MouseEvent evt)
			{
				sitesPanelMouseClicked(evt);
			}
		});
		sitesPanel.setLayout(new java.awt.BorderLayout());

		siteList.setModel(new SiteInfoListModel());
		siteList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		siteInfoListModel = (SiteInfoListModel) siteList.getModel();
		siteList.addMouseListener(new java.awt.event.MouseAdapter()
		{
			public void mouseClicked(java.awt.event.MouseEvent evt)
			{
				siteListMouseClicked(evt);
			}
		});
		siteList.addListSelectionListener(new javax.swing.event.ListSelectionListener()
		{
			public void valueChanged(javax.swing.event.ListSelectionEvent evt)
			{
				siteListValueChanged(evt);
			}
		});
		// Like the users list, so a right-click on the empty space below the servers opens the
		// add-only menu in sitesPanel.
		sitesPanel.add(siteList, java.awt.BorderLayout.NORTH);

		jScrollPane6.setViewportView(sitesPanel);

		assignPanel.setBackground(new java.awt.Color(255, 255, 255));
		assignPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("auth"))); // NOI18N

		jScrollPane2.setBorder(null);

		// The table has one row per server and one column per user, plus a first column of server
		// names; a ticked cell means that user is assigned that server.
		assignTable.setModel(new AssignTableModel());
		assignTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		assignTableModel = (AssignTableModel) assignTable.getModel();
		jScrollPane2.setViewportView(assignTable);

		GroupLayout assignPanelLayout = new GroupLayout(assignPanel);
		assignPanel.setLayout(assignPanelLayout);
		assignPanelLayout.setHorizontalGroup(
				assignPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
		);
		assignPanelLayout.setVerticalGroup(
				assignPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 126, Short.MAX_VALUE)
		);

		GroupLayout adminPanelLayout = new GroupLayout(adminPanel);
		adminPanel.setLayout(adminPanelLayout);
		adminPanelLayout.setHorizontalGroup(
				adminPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(assignPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(adminPanelLayout.createSequentialGroup()
								.addComponent(jScrollPane5, GroupLayout.PREFERRED_SIZE, 165, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jScrollPane6, GroupLayout.DEFAULT_SIZE, 185, Short.MAX_VALUE))
		);
		adminPanelLayout.setVerticalGroup(
				adminPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(adminPanelLayout.createSequentialGroup()
								.addGroup(adminPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
										.addComponent(jScrollPane5, GroupLayout.DEFAULT_SIZE, 121, Short.MAX_VALUE)
										.addComponent(jScrollPane6))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(assignPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		contentPanel.add(adminPanel, "cardAdmin");

		GroupLayout backgroundPanelLayout = new GroupLayout(backgroundPanel);
		backgroundPanel.setLayout(backgroundPanelLayout);
		backgroundPanelLayout.setHorizontalGroup(
				backgroundPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(backgroundPanelLayout.createSequentialGroup()
								.addComponent(labelSplash, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(modePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addComponent(contentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		backgroundPanelLayout.setVerticalGroup(
				backgroundPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(backgroundPanelLayout.createSequentialGroup()
								.addGroup(backgroundPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
										.addComponent(labelSplash, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(modePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(contentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(backgroundPanel, GroupLayout.DEFAULT_SIZE, 356, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(backgroundPanel, GroupLayout.DEFAULT_SIZE, 362, Short.MAX_VALUE)
		);

		// Starts the binding between the two checkboxes; until bind() is called, the enabled state
		// of "save password" does not follow "remember me".
		bindingGroup.bind();

		pack();
	}// </editor-fold>//GEN-END:initComponents


	/**
	 * The index is used only by the assertions. What gets removed is currentUserInfo, the user
	 * last picked in the list. The table structure is then rebuilt because the column count is the
	 * user count plus one.
	 */
	private void removeUserAt(int index)
	{
		assert (!userList.isSelectionEmpty());
		assert (userList.getModel().getSize() > index);
		userInfoListModel.removeElement(currentUserInfo);
		assignTableModel.fireTableStructureChanged();
	}

	/**
	 * A new listener is built on each call and shared by both "Add user" menus. A null answer
	 * means the dialog was cancelled and nothing happens.
	 */
	private ActionListener getUserAddActionListener()
	{
		return evt -> {
			String answer = JOptionPane.showInputDialog(mainWin, language.getString("Enter_a_User_Name"), language.getString("Add_a_User"), JOptionPane.QUESTION_MESSAGE);
			if (answer != null)
			{
				List<UserInfo> tmpList = Util.cast(Arrays.asList(userInfoListModel.toArray()));
				// Existing names are compared with the trimmed answer. For example, with "bob"
				// already listed, typing " bob " is refused, while "bob2" is added exactly as
				// typed.
				if (tmpList.stream().anyMatch(s -> s.getUserName().equals(answer.trim())))
					JOptionPane.showMessageDialog(mainWin, language.getString("User_Name_Already_Exists"));
				else
				{
					userInfoListModel.addElement(new UserInfo(answer));
					// Adding a user adds a table column, so a structure change is needed rather
					// than a data change.
					assignTableModel.fireTableStructureChanged();
				}
			}
		};
	}


	private void userListMouseClicked(java.awt.event.MouseEvent evt)
	{//GEN-FIRST:event_userListMouseClicked
		// The menu opens only for a right-click on the row that is already selected; a right-click
		// on any other row does nothing.
		if ((SwingUtilities.isRightMouseButton(evt)) && (!userList.isSelectionEmpty()) && (userList.locationToIndex(evt.getPoint()) == userList.getSelectedIndex()))
		{
			final int index = userList.getSelectedIndex();
			Rectangle r = userList.getCellBounds(index, index);
			JPopupMenu jpm = new JPopupMenu();
			JMenuItem delItem = new JMenuItem(language.getString("Remove_User"));
			// The index is captured when the menu is built; removeUserAt checks it only in its
			// assertions.
			delItem.addActionListener(evt1 -> removeUserAt(index));
			jpm.add(delItem);
			JMenuItem addItem = new JMenuItem(language.getString("Add_User"));
			addItem.addActionListener(getUserAddActionListener());
			jpm.add(addItem);
			// The menu's vertical position is the middle of the row. For example, a cell at y=40
			// with height 18 places it at y=49.
			jpm.show(userList, evt.getX(), r.y + (r.height / 2));
		}
	}//GEN-LAST:event_userListMouseClicked

	private void siteListMouseClicked(java.awt.event.MouseEvent evt)
	{//GEN-FIRST:event_siteListMouseClicked
		if ((SwingUtilities.isRightMouseButton(evt)) && (!siteList.isSelectionEmpty()) && (siteList.locationToIndex(evt.getPoint()) == siteList.getSelectedIndex()))
		{
			final int index = siteList.getSelectedIndex();
			Rectangle r = siteList.getCellBounds(index, index);
			JPopupMenu jpm = new JPopupMenu();
			JMenuItem delItem = new JMenuItem(language.getString("Remove_Site"));
			delItem.addActionListener(evt1 -> {
				// The index is read again when the item is chosen. The confirmation text shows the
				// selected server inside square brackets.
				int i = siteList.getSelectedIndex();
				assert (i != -1);
				int opt = JOptionPane.showConfirmDialog(null, language.getString("Are_You_Sure_to_Delete_Site") + " [" + siteList.getSelectedValue() + "] ?", language.getString("Confirm_to_Delete"), JOptionPane.OK_CANCEL_OPTION);
				if (opt == JOptionPane.OK_OPTION)
				{
					try
					{
						// Deletes the folder at UserSettings' selected site path.
						// siteListValueChanged keeps that selection equal to this list's
						// selection, so it is the folder of the server being removed.
						Util.deleteDir(UserSettings.instance().getSelectedSitePath());
					}
					catch (IOException ex)
					{
						// A failed folder delete is only logged; the server is still removed from
						// the lists below.
						log.error("Can not delete site folder " + UserSettings.instance().getSelectedSiteName(), ex.getCause());
					}
					// Every user's assignments lose this server before the model removes it,
					// because siteInfoListModel.get(i) must still return the server while the
					// users are updated.
					Enumeration<UserInfo> elements = userInfoListModel.elements();
					while (elements.hasMoreElements())
					{
						UserInfo ui = elements.nextElement();
						ui.getAssignments().remove(siteInfoListModel.get(i));
					}
					siteInfoListModel.remove(i);
					// The table rows are the servers, so removing one changes the table's shape.
					assignTableModel.fireTableStructureChanged();
				}
			});
			jpm.add(delItem);
			JMenuItem addItem = new JMenuItem(language.getString("Add_Site"));
			addItem.addActionListener(evt12 -> {
				SiteInfo toBeCreatedInfo = new SiteInfo();
				// The dialog is given the list model and a callback that rebuilds the table after
				// the server is added. The edit dialog below has no such callback, because editing
				// doesn't change the number of rows.
				new SiteInfoDialog(mainWin, true, toBeCreatedInfo, true, siteInfoListModel, evt1 -> assignTableModel.fireTableStructureChanged()).setVisible(true);
			});
			jpm.add(addItem);
			JMenuItem editItem = new JMenuItem(language.getString("Edit_Site"));
			editItem.addActionListener(evt13 -> {
				assert (siteList.getSelectedIndex() != -1);
				new SiteInfoDialog(mainWin, true, (SiteInfo) siteList.getSelectedValue(), false, siteInfoListModel).setVisible(true);
			});
			jpm.add(editItem);
			jpm.show(siteList, evt.getX(), r.y + (r.height / 2));
		}
	}//GEN-LAST:event_siteListMouseClicked

	/**
	 * Both radio buttons go to switchMode, which decides the card from the button that is now
	 * selected.
	 */
	private void adminModeRadioButtonActionPerformed(java.awt.event.ActionEvent evt)
	{//GEN-FIRST:event_adminModeRadioButtonActionPerformed
		switchMode();
	}//GEN-LAST:event_adminModeRadioButtonActionPerformed

	private void userModeRadioButtonActionPerformed(java.awt.event.ActionEvent evt)
	{//GEN-FIRST:event_userModeRadioButtonActionPerformed
		switchMode();
	}//GEN-LAST:event_userModeRadioButtonActionPerformed

	/**
	 * Unticking "remember me" also clears "save password"; the binding has already disabled it.
	 */
	private void remIDCheckBoxActionPerformed(java.awt.event.ActionEvent evt)
	{//GEN-FIRST:event_remIDCheckBoxActionPerformed
		if (!remIDCheckBox.isSelected())
			remPassCheckBox.setSelected(false);
	}//GEN-LAST:event_remIDCheckBoxActionPerformed

	/**
	 * Skips events that are still adjusting and cleared selections (index -1), so currentUserInfo
	 * keeps the last real user.
	 */
	private void userListValueChanged(javax.swing.event.ListSelectionEvent evt)
	{//GEN-FIRST:event_userListValueChanged
		if ((!evt.getValueIsAdjusting()) && (userList.getSelectedIndex() >= 0))
			currentUserInfo = (UserInfo) userList.getSelectedValue();
	}//GEN-LAST:event_userListValueChanged

	private void usersPanelMouseClicked(java.awt.event.MouseEvent evt)
	{//GEN-FIRST:event_usersPanelMouseClicked
		// Clicks in the panel around the list offer only "Add user", because there is no selected
		// user to remove.
		if (SwingUtilities.isRightMouseButton(evt))
		{
			JPopupMenu jpm = new JPopupMenu();
			JMenuItem addItem = new JMenuItem(language.getString("Add_User"));
			addItem.addActionListener(getUserAddActionListener());
			jpm.add(addItem);
			jpm.show(userList, evt.getX(), evt.getY());
		}
	}//GEN-LAST:event_usersPanelMouseClicked

	private void sitesPanelMouseClicked(java.awt.event.MouseEvent evt)
	{//GEN-FIRST:event_sitesPanelMouseClicked
		if (SwingUtilities.isRightMouseButton(evt))
		{
			JPopupMenu jpm = new JPopupMenu();
			JMenuItem addItem = new JMenuItem(language.getString("Add_Site"));
			addItem.addActionListener(evt1 -> {
				SiteInfo toBeCreatedInfo = new SiteInfo();
				new SiteInfoDialog(mainWin, true, toBeCreatedInfo, true, siteInfoListModel, evt11 -> assignTableModel.fireTableStructureChanged()).setVisible(true);
			});
			jpm.add(addItem);
			jpm.show(siteList, evt.getX(), evt.getY());
		}
	}//GEN-LAST:event_sitesPanelMouseClicked

	/**
	 * Deferred with invokeLater so that it runs after the frame has finished opening. The saved
	 * credentials are reloaded each time the frame opens, replacing whatever is in the fields.
	 */
	private void formInternalFrameOpened(javax.swing.event.InternalFrameEvent evt)
	{//GEN-FIRST:event_formInternalFrameOpened

		SwingUtilities.invokeLater(() -> {
			getSiteButton.requestFocusInWindow();
			loadLastUser();
		});
	}//GEN-LAST:event_formInternalFrameOpened

	/**
	 * Both fields must be non-empty; whitespace counts as content, so a single space passes.
	 */
	private boolean isInfoProvided()
	{
		return (usernameTextField.getText().length() != 0
				&& passwordField.getPassword().length != 0);
	}

	private void assignSiteListMouseClicked(java.awt.event.MouseEvent evt)
	{//GEN-FIRST:event_assignSiteListMouseClicked
		// A double-click connects at once. The selected server is turned into its index in
		// UserSettings' site list by indexOf, which gives -1 if it is not found there.
		if (evt.getClickCount() == 2)
		{
			if (isInfoProvided())
			{
				SiteInfo selectedSite = (SiteInfo) assignSiteList.getSelectedValue();
				int index = UserSettings.instance().getSiteInfos().indexOf(selectedSite);
				UserSettings.instance().setSelectedSiteIndex(index);
				tryLogin();
			}
			else
				JOptionPane.showMessageDialog(mainWin, language.getString("Password_is_Empty"), language.getString("Login_to_Site_Failed"), JOptionPane.ERROR_MESSAGE);
		}
	}//GEN-LAST:event_assignSiteListMouseClicked

	private void formInternalFrameClosed(javax.swing.event.InternalFrameEvent evt)
	{//GEN-FIRST:event_formInternalFrameClosed
		// Saves the remember-me choices and any remembered values whenever the frame closes.
		saveLastUser();
	}//GEN-LAST:event_formInternalFrameClosed

	private void siteListValueChanged(javax.swing.event.ListSelectionEvent evt)
	{//GEN-FIRST:event_siteListValueChanged
		// Copies the admin list's selection into UserSettings; a cleared selection stores -1. The
		// server-delete action reads the folder path through this index.
		if (!evt.getValueIsAdjusting())
			UserSettings.instance().setSelectedSiteIndex(siteList.getSelectedIndex());
	}//GEN-LAST:event_siteListValueChanged

	private void getSiteButtonActionPerformed(java.awt.event.ActionEvent evt)
	{//GEN-FIRST:event_getSiteButtonActionPerformed
		// Saving comes before the empty-field check, so the checkbox choices are kept even when
		// the login is refused.
		saveLastUser();

		if (isInfoProvided())
		{
			CardLayout cl = (CardLayout) contentPanel.getLayout();

			// In admin mode nothing beyond saving happens. In user mode the server card replaces
			// the form, and the mode buttons are locked until logout or a failed login.
			if (userModeRadioButton.isSelected())
			{
				cl.show(contentPanel, "cardSite");
				// Fills the server card with every configured server, sorted, and not only those
				// assigned to the typed user.
				assignListModel.giveawayAll();
				userModeRadioButton.setEnabled(false);
				adminModeRadioButton.setEnabled(false);

				// With no servers the card stays empty. With exactly one, that server is selected
				// and the login starts at once; with two or more, the first is only pre-selected.
				if (assignListModel.getSize() >= 1)
				{
					assignSiteList.setSelectedIndex(0);
					if (assignListModel.getSize() == 1)
					{
						SiteInfo selectedSite = (SiteInfo) assignSiteList.getSelectedValue();
						int index = UserSettings.instance().getSiteInfos().indexOf(selectedSite);
						UserSettings.instance().setSelectedSiteIndex(index);
						tryLogin();
					}
				}
			}
		}
		else
			JOptionPane.showMessageDialog(mainWin, language.getString("Username_and_password_can_not_be_empty"), "", JOptionPane.ERROR_MESSAGE);

	}//GEN-LAST:event_getSiteButtonActionPerformed

	private void logoutButtonActionPerformed(java.awt.event.ActionEvent evt)
	{//GEN-FIRST:event_logoutButtonActionPerformed
		// Logs out only when a session is active, so Sign out can be used before a login has
		// finished.
		if (thisSession.isLoggedIn())
			thisSession.logOut();
		CardLayout cl = (CardLayout) contentPanel.getLayout();
		// In admin mode the card stays as it is. In user mode the form comes back with the saved
		// credentials, which replace whatever was typed.
		if (userModeRadioButton.isSelected())
		{
			cl.show(contentPanel, "cardUser");
			loadLastUser();
			userModeRadioButton.setEnabled(true);
			adminModeRadioButton.setEnabled(true);
		}
	}//GEN-LAST:event_logoutButtonActionPerformed

	private void connectButtonActionPerformed(java.awt.event.ActionEvent evt)
	{//GEN-FIRST:event_connectButtonActionPerformed
		// Without a selection an informational message appears. Otherwise the server is mapped to
		// its UserSettings index the same way a double-click is.
		if (assignSiteList.getSelectedIndex() == -1)
			JOptionPane.showMessageDialog(this, language.getString("Select_a_site_first"), "", JOptionPane.INFORMATION_MESSAGE);
		else
		{
			SiteInfo selectedSite = (SiteInfo) assignSiteList.getSelectedValue();
			int index = UserSettings.instance().getSiteInfos().indexOf(selectedSite);
			UserSettings.instance().setSelectedSiteIndex(index);
			tryLogin();
		}

	}//GEN-LAST:event_connectButtonActionPerformed

	private void getSiteButtonKeyReleased(java.awt.event.KeyEvent evt)
	{//GEN-FIRST:event_getSiteButtonKeyReleased
		if (evt.getKeyCode() == KeyEvent.VK_ENTER)
		{
			// Passes null because getSiteButtonActionPerformed never reads its event.
			getSiteButtonActionPerformed(null);
		}
	}//GEN-LAST:event_getSiteButtonKeyReleased


	private void loadLastUser()
	{
		// Clears everything first, so fields whose remember flag is off end up blank instead of
		// keeping earlier text.
		remIDCheckBox.setSelected(false);
		remPassCheckBox.setSelected(false);
		usernameTextField.setText("");
		passwordField.setText("");

		UserSettings.LastUserInfo lui = UserSettings.instance().getLastUserInfo();
		remIDCheckBox.setSelected(lui.getSavingID());
		remPassCheckBox.setSelected(lui.getSavingPass());
		// The ID and password are filled in only when their flags are set.
		if (lui.getSavingID()) usernameTextField.setText(lui.getSavedID());
		if (lui.getSavingPass()) passwordField.setText(lui.getSavedPass());
	}

	private void saveLastUser()
	{
		// Starts from a new LastUserInfo each time, so a value whose flag is off is not copied
		// from the form.
		UserSettings.LastUserInfo lui = new UserSettings.LastUserInfo();
		lui.setSavingID(remIDCheckBox.isSelected());
		lui.setSavingPass(remPassCheckBox.isSelected());
		if (lui.getSavingID()) lui.setSavedID(usernameTextField.getText());
		// The password characters are turned into a String for storage.
		if (lui.getSavingPass()) lui.setSavedPass(String.valueOf(passwordField.getPassword()));
		UserSettings.instance().setLastUserInfo(lui);
	}


	private boolean isAdminCodePassed()
	{
		// Once the code has been accepted, the dialog is skipped and true is returned.
		if (!isAdminMode)
		{
			JPanel p = new JPanel(new GridLayout(0, 1, 3, 3));
			p.add(new JLabel(language.getString("Enter_Admin_Code_to_Proceed") + ":"));
			JPasswordField pass = new JPasswordField(10);
			p.add(pass);
			String[] options = new String[]{language.getString("OK"), language.getString("Cancel")};
			// The options are passed as an array, so the result is the index of the button
			// pressed: 0 for OK, which equals OK_OPTION, 1 for Cancel, and -1 when the dialog is
			// closed. Only 0 goes on to check the code.
			int option = JOptionPane.showOptionDialog(mainWin, p, language.getString("Require_Admin_Code"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);

			if (option == JOptionPane.OK_OPTION)
			{
				String answer = String.valueOf(pass.getPassword());
				// String.valueOf on a char array returns the characters, so answer is not null
				// here. An empty entry simply doesn't match.
				if (answer != null && answer.equals(ADMIN_CODE))
				{
					isAdminMode = true;
				}
				else
					JOptionPane.showMessageDialog(mainWin, language.getString("Invalid_Admin_Code"), language.getString("Require_Admin_Code"), JOptionPane.ERROR_MESSAGE);
			}
		}
		return isAdminMode;

	}

	/**
	 * Shows the card for the selected mode. Entering admin mode requires the code; if it is
	 * refused, the selection goes back to user mode and the card does not change.
	 */
	private void switchMode()
	{
		CardLayout cl = (CardLayout) contentPanel.getLayout();

		if (userModeRadioButton.isSelected())
			cl.show(contentPanel, "cardUser");
		else if (adminModeRadioButton.isSelected())
			if (isAdminCodePassed())
			{
				cl.show(contentPanel, "cardAdmin");
				// Saves the remember-me state when switching into admin mode.
				saveLastUser();
			}
			else
			{
				userModeRadioButton.setSelected(true);
				adminModeRadioButton.setSelected(false);
			}
	}

	/**
	 * Runs on the login thread started by tryLogin. It logs out of any active session and pauses
	 * 1000 ms first, then logs in with the current field values. Each failure type shows its own
	 * message, but all of them fall through to the same check below.
	 */
	public void run()
	{
		log.info("Calling run");
		if (thisSession.isLoggedIn())
		{
			thisSession.logOut();
			Util.sleep(1000);
		}

		try
		{
			thisSession.logIn(usernameTextField.getText(), String.valueOf(passwordField.getPassword()));
		}
		catch (Session.LoginException e)
		{
			log.error("LoginException thrown", e.getCause());
			JOptionPane.showMessageDialog(null, e.getMessage(), "", JOptionPane.ERROR_MESSAGE);
		}
		catch (UnknownHostException e)
		{
			log.error("UnknownHostException thrown", e.getCause());
			JOptionPane.showMessageDialog(null, language.getString("Unkown_host_and_port.__Please_check_your_server_and_port_settings"), "", JOptionPane.ERROR_MESSAGE);
		}
		catch (IOException e)
		{
			log.error(language.getString("Unable_to_connect_to_EMCS_server._Server_or_network_problems"), e.getCause());
			JOptionPane.showMessageDialog(null, language.getString("Unable_to_connect_to_EMCS_server._Server_or_network_problems"), "", JOptionPane.ERROR_MESSAGE);
		}
		// Removes the overlay after any outcome, before the result is looked at.
		getGlassPane().setVisible(false);

		// On failure the form returns to the credentials card and the mode buttons are enabled
		// again, undoing what getSiteButtonActionPerformed locked.
		if (!(thisSession.isLoggedIn()))
		{
			CardLayout cl = (CardLayout) contentPanel.getLayout();
			cl.show(contentPanel, "cardUser");
			userModeRadioButton.setEnabled(true);
			adminModeRadioButton.setEnabled(true);
			return;
		}

		// From here on the login has succeeded, and the frame is hidden.
		setVisible(false);

		// Load the desktop background image from the graphics host
		if (UserSettings.instance().getSiteInfos().size() != 1)
		{
			// The image is fetched on a SwingWorker background thread, and done() then hands it to
			// the desktop.
			new SwingWorker<BufferedImage, Object>()
			{
				protected BufferedImage doInBackground()
						throws Exception
				{
					String graphicsHost = UserSettings.instance().getUserSetting(UserSettings.SettingItem.GRAPHIC_HOST_ADDRESS);
					// The URL is the graphics-host setting placed between a fixed scheme and a
					// fixed path.
					String splashUrlString = "http://" + graphicsHost + "/EMCSGraphics/dsft_splash.jpg";

					try
					{
						// ImageIO.read returns null when no reader can decode the data. A
						// malformed URL or a read error also gives null, through the catch blocks.
						return ImageIO.read(new URL(splashUrlString));
					}
					catch (MalformedURLException e)
					{
						// do nothing
					}
					catch (IOException ex)
					{
						log.error("could not load bg img");
					}
					return null;
				}

				@Override
				protected void done()
				{
					try
					{
						// get() gives the image or null; anything thrown inside doInBackground
						// would arrive here as an ExecutionException.
						JemsMDI.instance().getDesktopPane().setImg(get());
					}
					catch (InterruptedException e)
					{
						// do nothing
					}
					catch (ExecutionException ex)
					{
						log.error("could not load bg img");
					}
					// The desktop is redrawn even when no image was set.
					JemsMDI.instance().getDesktopPane().updateUI();
				}
			}.execute();
		}
		// These reinstance calls run on the login thread before the pre-connect thread starts, so
		// they have already been made when that thread calls ProfileDB.instance().
		ProfileDB.reinstance();
		ConstantTable.reinstance();
		AttributesTable.reinstance();
		HardwareTable.reinstance();
		ObjectsTable.reinstance();
		MessagingFrame.reinstance();

		// Opens and at once closes the main and archive database connections as a connectivity
		// check. It then compares the session's profile update date, time and user with the
		// profile store, and shows the default graphic. A failure among the listed exceptions is
		// logged and skips the rest of the thread.
		new Thread(() -> {
			try
			{
				EmcsDBConnectionFactory.instance().getMainDBConnection().close();
				EmcsDBConnectionFactory.instance().getArchiveDBConnection().close();
				System.out.println("pre-connect to EmcsDB succeeded");

				if (ProfileDB.instance().isUpdateNeeded(thisSession.getProfileUpdateDate(),
						thisSession.getProfileUpdateTime(), thisSession.getUserName()))
				{
					System.out.println("detected profiles not in sync, auto updating profiles");
					// null while a profile frame is already open (and updating)
					java.util.Optional.ofNullable(ProfileFrame.getInstance()).ifPresent(ProfileFrame::getProfiles);
				}
				showDefaultGraphic();
			}
			catch (ProfilesConnectionException | DBException | NullPointerException | java.sql.SQLException ex)
			{
				log.error("pre-connect to EmcsDB failed");
			}
		}).start();

		// Register for alarms from the server
		thisSession.addUnsolicitedPacketHandler(AlarmDisplayFrame.instance());

		// Register for messages from the server.
		thisSession.addUnsolicitedPacketHandler(MessagingFrame.instance());

		// Register for reports from the server.
		thisSession.addUnsolicitedPacketHandler(ReportDisplayFrame.instance());

	}

	/**
	 * Static, so it can be called from other places as well as after login. Nothing is shown
	 * unless the setting is exactly "true" and a default graphic exists; the viewer is then built
	 * with a one-element vector.
	 */
	public static void showDefaultGraphic()
	{
		Vector<EmcsObject> graphicObjects = new Vector<>();
		EmcsObject defaultGraphic = ProfileDB.instance().getDefaultGraphic();
		if (UserSettings.instance().getUserSetting(UserSettings.SettingItem.SHOW_DEFAULT_GRAPHIC).equals("true"))
		{
			if (defaultGraphic != null)
			{
				graphicObjects.add(defaultGraphic);
				GraphicsViewerFrame gvf = new GraphicsViewerFrame(graphicObjects);
			}
		}
	}

	/**
	 * Exact, case-sensitive comparison with the username field as typed, with no trimming.
	 */
	private boolean isTypedUser(UserInfo userInfo)
	{
		return userInfo.getUserName().equals(usernameTextField.getText());
	}


	/**
	 * A list model whose size and elements come from the private assigned list. The
	 * DefaultListModel storage is refilled with the same items so that the usual add and remove
	 * events reach the JList.
	 */
	private class AssignListModel extends DefaultListModel<SiteInfo>
	{
		/**
		 * Starts empty, so the server card shows nothing until update or giveawayAll runs.
		 */
		private List<SiteInfo> assigned = new ArrayList<>();

		public int getSize()
		{
			return assigned.size();
		}

		public SiteInfo getElementAt(int index)
		{
			return assigned.get(index);
		}

		/**
		 * Collects the servers assigned to every user whose name equals the typed username, then
		 * sorts them by SiteInfo's natural order. For example, assignments B and A give A, B.
		 */
		public void update()
		{
			Object[] uia = userInfoListModel.toArray();
			List<UserInfo> uis = Util.cast(Arrays.asList(uia));
			assigned = uis.stream().filter(
					ui -> ui.getUserName().equals(usernameTextField.getText()))
					.flatMap(ui -> ui.getAssignments().stream())
					.sorted()
					.collect(Collectors.toList());
			// assigned is replaced before the events fire, so listeners that call getSize or
			// getElementAt during removal or addition already see the new contents.
			removeAllElements();
			assigned.forEach(this::addElement);
		}

		/**
		 * Lists every configured server, sorted, whatever the user's assignments are.
		 */
		public void giveawayAll()
		{
			Object[] sia = siteInfoListModel.toArray();
			List<SiteInfo> sis = Util.cast(Arrays.asList(sia));
			assigned = sis.stream().sorted().collect(Collectors.toList());
			removeAllElements();
			assigned.forEach(this::addElement);
		}
	}


	/**
	 * A live view with no data of its own: every call reads the server and user list models. Any
	 * structural change to either model needs fireTableStructureChanged.
	 */
	private class AssignTableModel extends AbstractTableModel
	{
		public int getRowCount()
		{
			return siteInfoListModel.getSize();
		}

		public int getColumnCount()
		{
			// One column per user plus the first column of server names; for example, 3 users give
			// 4 columns.
			return userInfoListModel.getSize() + 1;
		}

		public Object getValueAt(int rowIndex, int columnIndex)
		{
			// Column 0 is the server name. Any other column is true when that user has an
			// assignment with the same server name, so the match is by name and not by object.
			if (columnIndex == 0)
				return siteInfoListModel.get(rowIndex).getSiteName();
			else
				return userInfoListModel.get(columnIndex - 1).getAssignments().stream().anyMatch(site -> site.getSiteName().equals(siteInfoListModel.get(rowIndex).getSiteName()));
		}

		public Class<?> getColumnClass(int columnIndex)
		{
			if (columnIndex == 0)
				return String.class;
			else
				return Boolean.class;
		}

		public String getColumnName(int column)
		{
			if (column == 0)
				return "Servers\\Users";
			else
				return userInfoListModel.get(column - 1).getUserName();
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex)
		{
			if (columnIndex != 0)
			{
				// Ticking adds the row's server to that user's assignments and unticking removes
				// it. The cell is then redrawn, and the user's entry in the list model is updated.
				if ((Boolean) aValue)
					userInfoListModel.get(columnIndex - 1).getAssignments().add(siteInfoListModel.get(rowIndex));
				else
					userInfoListModel.get(columnIndex - 1).getAssignments().remove(siteInfoListModel.get(rowIndex));
				fireTableCellUpdated(rowIndex, columnIndex);
				userInfoListModel.updateElement(userInfoListModel.get(columnIndex - 1));
			}
		}

		/**
		 * Only the assignment checkboxes can be edited; the server-name column is read-only.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			return columnIndex != 0;
		}
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JRadioButton adminModeRadioButton;
	private JPanel adminPanel;
	private JPanel assignPanel;
	/**
	 * Declared without a type parameter, so getSelectedValue returns Object and callers cast it to
	 * SiteInfo.
	 */
	private JList assignSiteList;
	private JPanel assignSitesPanel;
	private JTable assignTable;
	private JPanel backgroundPanel;
	private JButton connectButton;
	/**
	 * Holds the three cards; every mode or stage change casts its layout to CardLayout and shows
	 * one card by name.
	 */
	private JPanel contentPanel;
	private JButton getSiteButton;
	/**
	 * Wraps the username field to give it a titled border; jPanel2 does the same for the password
	 * field.
	 */
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JScrollPane jScrollPane1;
	private JScrollPane jScrollPane2;
	private JScrollPane jScrollPane5;
	private JScrollPane jScrollPane6;
	private JLabel labelSplash;
	private JButton logoutButton;
	private JPanel modePanel;
	private ButtonGroup modebuttonGroup;
	private JPasswordField passwordField;
	private JCheckBox remIDCheckBox;
	private JCheckBox remPassCheckBox;
	private JList siteList;
	private JPanel sitesPanel;
	private JList userList;
	private JRadioButton userModeRadioButton;
	private JPanel userPanel;
	private JTextField usernameTextField;
	private JPanel usersPanel;
	/**
	 * Holds the single checkbox binding; it is started by bind() at the end of initComponents.
	 */
	private BindingGroup bindingGroup;
// End of variables declaration//GEN-END:variables

}
