/*
 * Stand-in of the site server: its two PostgreSQL databases. GREEDO and ARCHIVE_DB are created
 * when missing (or made anew when made from another schema or seed), given the schema shipped with
 * the client (src/main/resources/db/) and loaded with the stand-in's seed site (SiteSeed).
 */
package sitestub;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/** Creates, seeds and opens the stand-in's databases. */
public class SiteDatabases {

    private static final Logger log = Logger.getLogger(SiteDatabases.class.getName());

    /** The names the client uses for the two databases. */
    public static final String GREEDO = "GREEDO", ARCHIVE_DB = "ARCHIVE_DB";

    /** Key of the advisory lock that keeps two stand-ins from creating the same database at once. */
    private static final long CREATE_LOCK = 0x5175_5ab0L;

    private final SiteServer server;

    SiteDatabases(SiteServer server) {
        this.server = server;
    }

    /** Opens a connection to the database the client names ("GREEDO" or "ARCHIVE_DB"). */
    public Connection open(String clientName) throws SQLException {
        if (!GREEDO.equals(clientName) && !ARCHIVE_DB.equals(clientName)) {
            throw new SQLException("No database " + clientName);
        }
        return connect(clientName);
    }

    private Connection connect(String database) throws SQLException {
        String url = "jdbc:postgresql://" + server.get("db-host") + ":" + server.get("db-port") + "/" + database;
        return DriverManager.getConnection(url, server.get("db-user"), server.get("db-password"));
    }

    /** Creates each database that is missing, or was made from another schema or seed, with its schema and seed. */
    void createWhenMissing() throws SQLException, IOException {
        try (Connection admin = connect("postgres")) {
            try (PreparedStatement lock = admin.prepareStatement("SELECT pg_advisory_lock(?)")) {
                lock.setLong(1, CREATE_LOCK);
                lock.execute();
            }
            try {
                create(admin, GREEDO, "db/greedo.sql", SiteSeed.GREEDO);
                create(admin, ARCHIVE_DB, "db/archive_db.sql", SiteSeed.ARCHIVE_DB);
            } finally {
                try (PreparedStatement unlock = admin.prepareStatement("SELECT pg_advisory_unlock(?)")) {
                    unlock.setLong(1, CREATE_LOCK);
                    unlock.execute();
                }
            }
        }
    }

    private void create(Connection admin, String database, String schemaResource, String seed) throws SQLException, IOException {
        String schema = resource(schemaResource);
        // the database's comment names the schema and seed it was made from; one made from others is made anew
        String made = "sitestub " + Integer.toHexString((schema + seed).hashCode());
        String quoted = "\"" + database.replace("\"", "\"\"") + "\"";
        try (PreparedStatement ps = admin.prepareStatement("SELECT shobj_description(oid, 'pg_database') FROM pg_database WHERE datname = ?")) {
            ps.setString(1, database);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    if (made.equals(rs.getString(1))) {
                        return;
                    }
                    log.info("Database " + database + " was made from another schema or seed: making it anew");
                    try (Statement st = admin.createStatement()) {
                        st.execute("DROP DATABASE " + quoted + " WITH (FORCE)");
                    }
                }
            }
        }
        log.info("Creating database " + database);
        try (Statement st = admin.createStatement()) {
            st.execute("CREATE DATABASE " + quoted);
        }
        try (Connection c = connect(database); Statement st = c.createStatement()) {
            c.setAutoCommit(false);
            st.execute(schema);
            st.execute(seed);
            c.commit();
        } catch (SQLException e) {
            try (Statement st = admin.createStatement()) {
                st.execute("DROP DATABASE " + quoted);
            }
            throw e;
        }
        try (Statement st = admin.createStatement()) {
            st.execute("COMMENT ON DATABASE " + quoted + " IS '" + made + "'");
        }
    }

    private static String resource(String name) throws IOException {
        try (InputStream in = SiteDatabases.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("Missing resource " + name);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
