package sitestub;

import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.util.SiteInfo;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * The site server stand-in the tests work against: started once per test JVM on free ports, with
 * a site pointing at it selected in the client's settings and the site's key where the client
 * looks for it, as the README's steps set up a site for a user.
 */
public final class TestSite {

    public static SiteServer server;
    public static int packetPort, sshPort, httpPort;

    private TestSite() {
    }

    /** Starts the stand-in once and (again) selects its site in the current settings. */
    public static synchronized SiteServer start() throws Exception {
        if (server == null) {
            // The packet port is taken with its next port free as well, so the port after it is
            // also unused when the server starts.
            packetPort = freePort(2);
            sshPort = freePort(1);
            httpPort = freePort(1);
            server = new SiteServer("--data-dir=" + Files.createTempDirectory("sitestub"), "--packet-port=" + packetPort,
                    "--ssh-port=" + sshPort, "--http-port=" + httpPort);
            server.start();
            // The server is kept for the whole JVM, so it is stopped only at JVM exit.
            Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
            System.setProperty("javax.net.ssl.trustStore", server.getTls().trustStore().toString());
            System.setProperty("javax.net.ssl.trustStorePassword", server.get("store-password"));
        }
        UserSettings settings = UserSettings.instance();
        // a settings file left under target/ by an earlier run names the ports of that run's stand-in
        settings.getSiteInfos().removeIf(s -> s.getSiteName().equals("Test_Site"));
        settings.addSiteInfo(new SiteInfo("Test_Site", "localhost", String.valueOf(packetPort), String.valueOf(sshPort),
                "localhost:" + httpPort));
        // After the removeIf above there is exactly one Test_Site entry, the one just added.
        for (int i = 0; i < settings.getSiteInfos().size(); i++) {
            if (settings.getSiteInfos().get(i).getSiteName().equals("Test_Site")) {
                settings.setSelectedSiteIndex(i);
            }
        }
        // This must follow the selection, because the key's path is built from the selected site's
        // path. An older key is overwritten.
        Files.copy(server.getTunnelServer().clientKey(), Path.of(settings.getSelectedSitePath() + ".key"),
                StandardCopyOption.REPLACE_EXISTING);
        return server;
    }

    /** Starts the stand-in and logs the client's session in as the seed user. */
    public static void logIn() throws Exception {
        start();
        // Repeated calls keep the session that is already logged in.
        if (!Session.instance().isLoggedIn()) {
            Session.instance().logIn("admin", "admin");
        }
    }

    /** A free port p whose next count - 1 ports are free as well. */
    static int freePort(int count) throws Exception {
        for (int tries = 0; ; tries++) {
            int port;
            // Port 0 lets the system pick a free port. The socket is closed at once so that the
            // server can bind that port later.
            try (ServerSocket first = new ServerSocket(0)) {
                port = first.getLocalPort();
            }
            // With count 1 the resource is null, which try-with-resources skips. Otherwise binding
            // port + 1 fails when that port is taken, and a new port is picked.
            try (ServerSocket next = count > 1 ? new ServerSocket(port + 1) : null) {
                return port;
            } catch (Exception taken) {
                // Gives up after 22 failed tries and rethrows the last bind failure.
                if (tries > 20) {
                    throw taken;
                }
            }
        }
    }
}
