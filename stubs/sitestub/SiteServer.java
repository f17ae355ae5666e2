/*
 * Stand-in of the site server (the server the client logs in to, not rebuilt here): one program
 * that runs, on this machine, the services the client talks to - the PostgreSQL databases GREEDO
 * and ARCHIVE_DB (created and seeded when missing), the packet port (login, objects, control
 * blocks, hardware, alarms, messages), the SQL proxy (packet port + 1), the SSH server for the
 * JDBC tunnel and the graphics host (HTTP).
 */
package sitestub;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * Starts and stops the stand-in's services. Settings come as arguments
 * {@code --name=value}; see {@link #DEFAULTS} for the names and defaults.
 */
public class SiteServer {

    private static final Logger log = Logger.getLogger(SiteServer.class.getName());

    /** Setting names and their defaults. */
    static final Map<String, String> DEFAULTS = new LinkedHashMap<>();
    static {
        DEFAULTS.put("bind", "127.0.0.1");                 // address the services listen on
        DEFAULTS.put("tls-names", "localhost,127.0.0.1");  // host names and addresses in the certificate
        DEFAULTS.put("packet-port", "6768");               // the SQL proxy listens on packet-port + 1
        DEFAULTS.put("ssh-port", "2212");
        DEFAULTS.put("http-port", "8080");
        DEFAULTS.put("db-host", "127.0.0.1");              // PostgreSQL, as the stand-in and the tunnel reach it
        DEFAULTS.put("db-port", "5432");
        DEFAULTS.put("db-user", "postgres");
        DEFAULTS.put("db-password", "");
        DEFAULTS.put("ssh-user", "emcs");
        DEFAULTS.put("key-passphrase", "sitestub");
        DEFAULTS.put("store-password", "changeit");        // of the TLS key store and trust store
        DEFAULTS.put("data-dir", Path.of(System.getProperty("user.home"), ".sitestub").toString());
        DEFAULTS.put("www-dir", "");                        // empty: <data-dir>/www
        DEFAULTS.put("site", "");                           // when set, the client key is put in ~/.digisft730/<site>.key
    }

    private final Map<String, String> settings = new LinkedHashMap<>(DEFAULTS);
    private SiteDatabases databases;
    private SiteTls tls;
    private SqlProxy sqlProxy;
    private PacketPort packetPort;
    private TunnelServer tunnelServer;
    private GraphicsHost graphicsHost;

    /** @param args settings as {@code --name=value} */
    public SiteServer(String... args) {
        for (String arg : args) {
            int eq = arg.indexOf('=');
            String name = arg.startsWith("--") && eq > 2 ? arg.substring(2, eq) : null;
            if (name == null || !DEFAULTS.containsKey(name)) {
                throw new IllegalArgumentException("Unknown argument " + arg + "; settings are " + DEFAULTS.keySet());
            }
            settings.put(name, arg.substring(eq + 1));
        }
    }

    String get(String name) {
        return settings.get(name);
    }

    int getInt(String name) {
        return Integer.parseInt(settings.get(name));
    }

    Path dataDir() {
        return Path.of(get("data-dir"));
    }

    Path wwwDir() {
        return get("www-dir").isEmpty() ? dataDir().resolve("www") : Path.of(get("www-dir"));
    }

    public SiteDatabases getDatabases() {
        return databases;
    }

    public SiteTls getTls() {
        return tls;
    }

    public TunnelServer getTunnelServer() {
        return tunnelServer;
    }

    /** Creates what is missing (databases, certificate, keys, graphics folder) and starts the services. */
    public void start() throws Exception {
        Files.createDirectories(dataDir());
        databases = new SiteDatabases(this);
        databases.createWhenMissing();
        tls = new SiteTls(this);
        tls.createWhenMissing();
        sqlProxy = new SqlProxy(this);
        sqlProxy.start();
        packetPort = new PacketPort(this, sqlProxy);
        packetPort.start();
        tunnelServer = new TunnelServer(this);
        tunnelServer.start();
        graphicsHost = new GraphicsHost(this);
        graphicsHost.start();
        if (!get("site").isEmpty()) {
            tunnelServer.installClientKey(get("site"));
        }
    }

    public void stop() {
        if (graphicsHost != null) {
            graphicsHost.stop();
        }
        if (tunnelServer != null) {
            tunnelServer.stop();
        }
        if (packetPort != null) {
            packetPort.stop();
        }
        if (sqlProxy != null) {
            sqlProxy.stop();
        }
    }

    public static void main(String[] args) throws Exception {
        BasicConfigurator.configure();
        SiteServer server = new SiteServer(args);
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        log.info("Site server stand-in running: packet port " + server.get("bind") + ":" + server.get("packet-port")
                + ", SQL proxy " + (server.getInt("packet-port") + 1) + ", SSH " + server.get("ssh-port")
                + ", graphics host http://" + server.get("bind") + ":" + server.get("http-port")
                + ". Start the client with -Djavax.net.ssl.trustStore=" + server.getTls().trustStore()
                + " -Djavax.net.ssl.trustStorePassword=" + server.get("store-password")
                + "; its SSH key is " + server.getTunnelServer().clientKey());
        Thread.currentThread().join();
    }
}
