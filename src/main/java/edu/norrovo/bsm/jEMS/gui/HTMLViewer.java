/*
 * Shows HTML pages read-only inside an internal frame and keeps browser-style back and forward
 * history. The hyperlink listener loads activated links and records them through manageNavigation.
 * Links that target an HTML frame go to the document without touching history. currentUrl is the
 * page on display, backStack and forwardStack hold the pages around it, and each Back or Forward
 * button is enabled only while its stack is non-empty.
 */
package edu.norrovo.bsm.jEMS.gui;

import edu.norrovo.bsm.common.util.UserSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.util.Stack;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class HTMLViewer extends JInternalFrame {

	private static final long serialVersionUID = 7L;
	private static final Logger log = Logger.getLogger(HTMLViewer.class.getName());
	static{
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
	}
	
	// Functioning variables
	Stack<URL> backStack;
	/**
	 * Pages left by Back and taken again by Forward; cleared when a link leads anywhere but its
	 * top entry.
	 */
	Stack<URL> forwardStack;
	URL currentUrl;

	private JButton buttonBack;
	private JButton buttonForward;
	private JScrollPane mainScroll;
	private JTextPane mainTextPane;
	private JToolBar toolBar;

	public HTMLViewer(final URL startUrl) {

		log.info("Calling HTMLViewer");
		initComponents();
		HTMLEditorKit kit = new HTMLEditorKit();
		final HTMLDocument doc =  (HTMLDocument)kit.createDefaultDocument();
		
		backStack = new Stack<URL>();
		forwardStack = new Stack<URL>(); 
		buttonBack.setEnabled(false);
		buttonForward.setEnabled(false);
			
		mainTextPane.setEditorKit(kit);
		mainTextPane.setDocument(doc);
		mainTextPane.setContentType("text/html");
		
		
		// Start loading the specific page
		if (startUrl != null) {
			currentUrl = startUrl;
			try {
				mainTextPane.setPage(startUrl);
			} catch (IOException e) {
				log.error("Attempted to read a bad URL: " + startUrl);
			}
		} else {
			// With no start URL the pane stays empty and currentUrl stays null.
			log.error("Couldn't find file: " + startUrl);
		}

		// Now we add our method to process links
		mainTextPane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				// Only clicks are acted on; hover enter and exit events are ignored.
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					
					JEditorPane pane = (JEditorPane) e.getSource();
					// Links that target an HTML frame are applied by the document in place and are
					// not added to the history.
					if (e instanceof HTMLFrameHyperlinkEvent) {
						HTMLFrameHyperlinkEvent  evt = (HTMLFrameHyperlinkEvent)e;
						HTMLDocument doc = (HTMLDocument)pane.getDocument();
						doc.processHTMLFrameHyperlinkEvent(evt);
					} else {
						try {
							URL url = e.getURL();
							// The page is loaded before the history is updated, so a URL that
							// fails to load throws past manageNavigation and leaves the history
							// unchanged.
							pane.setPage(url);
							manageNavigation(url);
						} catch (Throwable t) {
							log.error("Throwable caught",t.getCause());
						}
					}
				}
			}
		});				

		JemsMDI.instance().getDesktopPane().add(this);

	}
	
	/**
	 * Returns the displayed document as HTML markup, since the pane's content type is text/html.
	 */
	public String getTextPaneContent(){
		log.info("Calling getTextPaneContent");
		return mainTextPane.getText();
	}
	
	/**
	 * Pushes the page being left onto backStack and makes nextUrl current. If nextUrl is the top
	 * of forwardStack, the visit counts as going forward and that entry is popped; otherwise all
	 * forward history is discarded. Example: back [A], current B, forward [C]; a link to C gives
	 * back [A, B], current C, forward empty, Forward disabled.
	 */
	private void manageNavigation(URL nextUrl){
		log.info("Calling manageNavigation");
		backStack.push(currentUrl);
		buttonBack.setEnabled(true);
				
		currentUrl = nextUrl;
		if (!forwardStack.isEmpty()) {
			if (nextUrl.equals(forwardStack.peek())) {
				forwardStack.pop();
				if (forwardStack.isEmpty()) {
					buttonForward.setEnabled(false);
				}
			} else {
				forwardStack.clear();
				buttonForward.setEnabled(false);
			}
		}
	}

	private void buttonBackPressed() {
		log.info("Calling buttonBackPressed");
		if (backStack.isEmpty()) {
			return;
		}

		// Stack.add appends at the top, the same as push, so Forward pops this page first.
		forwardStack.add(currentUrl);
		currentUrl = backStack.pop();
		buttonForward.setEnabled(true);
		
		try {
			mainTextPane.setPage(currentUrl);
		} catch (Throwable t) {
			log.error("Throwable caught",t.getCause());
		}
		
		if (backStack.isEmpty()) {
			buttonBack.setEnabled(false);
		}
	}
		
	private void buttonForwardPressed() {
		log.info("Calling buttonForwardPressed");
		if (forwardStack.isEmpty()) {
			return;
		}

		// Mirrors buttonBackPressed: the page being left goes to the other stack before the move.
		backStack.add(currentUrl);
		buttonBack.setEnabled(true);
		
		currentUrl = forwardStack.pop();
		try {
			mainTextPane.setPage(currentUrl);
		} catch (Throwable t) {
			log.error("Throwable caught",t.getCause());
		}
		
		if (forwardStack.isEmpty()) {
			buttonForward.setEnabled(false);
		}
	}
	
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		mainScroll = new JScrollPane();
		mainTextPane = new JTextPane();
		toolBar = new JToolBar();
		buttonBack = new JButton();
		buttonForward = new JButton();

		setClosable(true);
		setIconifiable(true);
		setMaximizable(true);
		setResizable(true);
		setFrameIcon(null);
		mainTextPane.setEditable(false);
		mainScroll.setViewportView(mainTextPane);

		getContentPane().add(mainScroll, java.awt.BorderLayout.CENTER);

		buttonBack.setIcon(new ImageIcon(getClass().getResource("/edu/norrovo/bsm/jEMS/images/toolbarIcons/HTMLViewer/Back24.gif")));
		buttonBack.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				buttonBackActionPerformed(evt);
			}
		});

		toolBar.add(buttonBack);

		buttonForward.setIcon(new ImageIcon(getClass().getResource("/edu/norrovo/bsm/jEMS/images/toolbarIcons/HTMLViewer/Forward24.gif")));
		buttonForward.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				buttonForwardActionPerformed(evt);
			}
		});

		toolBar.add(buttonForward);

		getContentPane().add(toolBar, java.awt.BorderLayout.NORTH);

		pack();
	}

	private void buttonForwardActionPerformed(java.awt.event.ActionEvent evt) {
		buttonForwardPressed();
	}

	private void buttonBackActionPerformed(java.awt.event.ActionEvent evt) {
		buttonBackPressed();
	}

}
