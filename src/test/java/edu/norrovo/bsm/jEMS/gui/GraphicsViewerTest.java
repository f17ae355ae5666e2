/*
 * One login runs before all tests, with a default uncaught-exception handler that records the
 * first exception thrown on any thread; the tests take it to be the licence refusal raised while
 * opening the default graphic. The first test checks what that login left in place. The two point
 * tests wait on the same future, then rebuild by hand what the viewer does with a symbol. A
 * prototype instance names an object ID, an input or button dialog sets its value, the object's
 * point writes it, and a read reply is parsed and its values pushed back into the prototype. Each
 * server exchange goes through answer, which completes a future from the response handler and
 * checks the reply's sequence and error state. The tab icon test does not depend on the login.
 */
package edu.norrovo.bsm.jEMS.gui;

import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.button;
import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.components;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvovel.emcs.GenericPoint;
import com.obvovel.emcs.PointFactory;
import com.obvovel.util.PacketList;
import com.obvovel.util.PacketUtil;
import com.obvovel.util.gui.ButtonControlUI;
import com.obvovel.util.gui.ValueInputUI;

import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.ResponseHandler;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.derby.ProfileDB;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.ObjectsTable;

import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvPrototypeInstance;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sitestub.TestSite;

/**
 * The graphics viewer stops at the graphics library's licence check, which refuses. These tests
 * begin behind it: the login that opens the default graphic, and what the viewer's code does with
 * a displayed point, through the classes it uses after the check, against the site stand-in.
 */
class GraphicsViewerTest {

    /**
     * Only the first completion takes effect, so every test waiting on it sees the same throwable,
     * whichever thread threw it.
     */
    private static final CompletableFuture<Throwable> refusal = new CompletableFuture<>();

    /** Logs in through the login frame, as the user does; the seed site has a graphic to show by default. */
    @BeforeAll
    static void logInWithDefaultGraphic() throws Exception {
        GuiTestSupport.reloadUserSettings(true);
        TestSite.start();
        // The handler is installed before both logins, so an exception on a thread without its own
        // handler is recorded here.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> refusal.complete(e));
        // the first login fills the profile cache; the next one finds it in step and opens the default graphic
        LoginFrameLogIn.logIn();
        ProfileDB.instance().setDefaultGraphic(ObjectsTable.lookup(new EmcsObjectID("1.65.4")));
        LoginFrameLogIn.logIn();
    }

    @Test
    void licenceRefusalLeavesTheLoginComplete() throws Exception {
        // This waits up to 120 seconds, and a timeout fails the test; the class is compared
        // exactly, so a subclass of IllegalStateException would also fail.
        Throwable refused = refusal.get(120, TimeUnit.SECONDS);
        assertEquals(IllegalStateException.class, refused.getClass(), String.valueOf(refused));
        Session session = Session.instance();
        assertTrue(session.isLoggedIn());
        // False means the local profile matches the session's update date, time and user, so the
        // cache is current after the login.
        assertFalse(ProfileDB.instance().isUpdateNeeded(session.getProfileUpdateDate(), session.getProfileUpdateTime(),
                session.getUserName()));
        // The session's private handler list is read by reflection, to confirm that the alarm and
        // messaging frames were registered despite the refusal.
        Field handlers = Session.class.getDeclaredField("unsolicitedPacketHandlerVector");
        handlers.setAccessible(true);
        List<?> registered = (List<?>) handlers.get(session);
        assertTrue(registered.contains(AlarmDisplayFrame.instance()) && registered.contains(MessagingFrame.instance()));
        // No graphics viewer frame may be left on the desktop after the refusal.
        for (JInternalFrame f : JemsMDI.instance().getDesktopPane().getAllFrames()) {
            assertFalse(f instanceof GraphicsViewerFrame);
        }
    }

    /** A symbol of the cooling valve: the prototype instance and the element showing its commanded value. */
    private static IlvPrototypeInstance valve(IlvGroup shown) throws Exception {
        IlvPrototype prototype = new IlvPrototype("AO");
        // Every property the code below sets, gets or pushes is declared with an empty initial
        // value.
        for (String name : new String[] { "objectID", "acronym", "visible", "value", "cmdValueEU", "fbValueEU" }) {
            prototype.addInitialValue(name, "");
        }
        IlvPrototypeInstance instance = new IlvPrototypeInstance(prototype, "VLV");
        instance.set("objectID", "1.100.2");
        // Subscribing label to cmdValueEU makes a value pushed into that property appear in the
        // group's label, which the test checks at the end.
        shown.subscribe(instance, "cmdValueEU", "label");
        return instance;
    }

    @Test
    void valueEnteredIsWrittenAndTheReadValueIsPushedIntoThePrototype() throws Exception {
        // Only the wait matters here: once the refusal has come, the session and the object table
        // are ready.
        refusal.get(120, TimeUnit.SECONDS);
        IlvGroup label = new IlvGroup("label");
        IlvPrototypeInstance instance = valve(label);
        SwingUtilities.invokeAndWait(() -> {
            ValueInputUI input = new ValueInputUI(instance);
            for (Component c : components(input.getContentPane())) {
                if (c instanceof JTextField) {
                    ((JTextField) c).setText("42.5");
                }
            }
            // Set stores the 42.5 typed into the field into the instance's value property, which
            // write then sends.
            button(input.getContentPane(), "Set").doClick();
        });
        write(instance, "value");

        // the viewer's read of an analog output, with its outstanding packets and error check
        EmcsObject object = ObjectsTable.lookup(new EmcsObjectID("1.100.2"));
        // The tags registered here are read by the packet built next, and its reply is expected as
        // command 21, one more than the request's 20.
        for (short tag : new short[] { 18, 16, 76, 75, 73, 74 }) {
            object.addSimpleAtt(tag);
        }
        Packet reply = answer(h -> Session.instance().sendPacket(60, object.createPacket((short) 20), h));
        assertEquals(21, reply.cmd);
        object.parsePacket(reply);
        // The same display format is applied to both read values, so the 42.5 written earlier must
        // come back as the same string through tags 75 and 73.
        DecimalFormat df = new DecimalFormat(object.getDisplayFormat());
        instance.pushValue("cmdValueEU", df.format(Float.parseFloat(object.getSimpleAttribute((short) 75))));
        instance.pushValue("fbValueEU", df.format(Float.parseFloat(object.getSimpleAttribute((short) 73))));
        // label is filled through the subscription made in valve, not by a direct push.
        assertEquals(df.format(42.5f), label.get("label"));
        assertEquals(df.format(42.5f), instance.get("fbValueEU"));
    }

    @Test
    void startButtonTurnsTheDigitalOutputOn() throws Exception {
        refusal.get(120, TimeUnit.SECONDS);
        IlvPrototype prototype = new IlvPrototype("DO");
        for (String name : new String[] { "objectID", "acronym", "value", "ONStatus", "OFFStatus" }) {
            prototype.addInitialValue(name, "");
        }
        IlvPrototypeInstance instance = new IlvPrototypeInstance(prototype, "FANCMD");
        instance.set("objectID", "1.100.4");
        // ONStatus holds "Start", the same text as the button clicked below.
        instance.set("ONStatus", "Start");
        SwingUtilities.invokeAndWait(() -> button(new ButtonControlUI(instance).getContentPane(), "Start").doClick());
        write(instance, "value");

        EmcsObject object = ObjectsTable.lookup(new EmcsObjectID("1.100.4"));
        object.addSimpleAtt((short) 66);
        object.parsePacket(answer(h -> Session.instance().sendPacket(60, object.createPacket((short) 36), h)));
        // The value read back for attribute 66 must equal the object's secondary EU value.
        assertEquals(String.valueOf(object.getEuSecondary()), object.getSimpleAttribute((short) 66));
    }

    @Test
    void aClickOnTheTabsCloseIconHitsThatTab() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JTabbedPane tabs = new JTabbedPane();
            tabs.addTab("A", new CloseTabIcon(null), new JPanel());
            tabs.addTab("B", new CloseTabIcon(null), new JPanel());
            tabs.setSize(300, 200);
            tabs.doLayout();
            // The tabs are painted into an off-screen image first, because the icon's bounds are
            // read afterwards.
            tabs.paint(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB).getGraphics());
            Rectangle icon = ((CloseTabIcon) tabs.getIconAt(1)).getBounds();
            // The centre of the second tab's close icon must map to tab index 1, so a click on the
            // icon counts for its own tab.
            assertEquals(1, tabs.getUI().tabForCoordinate(tabs, (int) icon.getCenterX(), (int) icon.getCenterY()));
        });
    }

    /** What the viewer's watcher does with a changed property: the point of the symbol's object writes it. */
    private static void write(IlvPrototypeInstance subject, String property) throws Exception {
        // The object ID is read back from the instance as the dotted string set in the test.
        GenericPoint point = PointFactory.getPoint(ObjectsTable.lookup(new EmcsObjectID((String) subject.get("objectID"))));
        point.setProperty(property, String.valueOf(subject.get(property)));
        // The point sends its change through update, and answer waits for and checks the reply.
        answer(handler -> point.update(60, handler));
    }

    /** Sends through sender and waits for the reply, tracked and checked as the viewer does. */
    private static Packet answer(Function<ResponseHandler, Integer> sender) throws Exception {
        // The response handler completes this future on whichever thread delivers the reply.
        CompletableFuture<Packet> reply = new CompletableFuture<>();
        PacketList pending = new PacketList();
        // The integer the sender returns is added to the pending list; the reply's seq must then
        // be found there and removed, which ties the reply to this request.
        pending.addPacket(sender.apply(reply::complete));
        Packet packet = reply.get(30, TimeUnit.SECONDS);
        assertTrue(pending.removePacket(packet.seq));
        // On an error reply, the message names the request command, taken as the reply command
        // minus one.
        assertFalse(PacketUtil.isError(packet), "error reply to " + (packet.cmd - 1));
        return packet;
    }
}
