/*
 * Stand-in of the site server: its SQL proxy on the packet port + 1. TLS, one request per
 * connection: it reads one packet (cmd 108 read or 110 write, the SQL as triples 64, or a group 69
 * whose triple 67 names the database), runs each query on PostgreSQL and writes one reply packet
 * (109 or 111, or 94 with an error code) before closing.
 */
package sitestub;

import edu.norrovo.bsm.common.comm.AttributeTags;
import edu.norrovo.bsm.common.comm.Packet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/** Answers the client's SQL requests. */
public class SqlProxy extends TlsListener {

    private static final Logger log = Logger.getLogger(SqlProxy.class.getName());

    /** Commands: SQL read and write, the error reply. */
    static final short SQL_READ = 108, SQL_WRITE = 110, ERR_WRITE = 94;
    /** Attribute tags of an SQL request and of its reply. */
    private static final short aSQL = 64, aDB_NAME = 67, aDB_HOST = 68, aSQL_GROUP = 69, aRESULT_SET = 65, aROW = 66;

    SqlProxy(SiteServer server) {
        super(server);
    }

    void start() throws Exception {
        start(server.getInt("packet-port") + 1, "SQL proxy");
    }

    @Override
    protected void serve(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        Packet request = new Packet();
        request.read(in);
        answer(request).write(out);
    }

    /** One query of a request and the database the client named for it. */
    private record Query(String database, String sql) {
    }

    /**
     * The reply to an SQL request: for a read (108) one result set per query, each the group 65
     * holding one triple 66 per row (the column texts joined by commas, NULL as an empty text);
     * for a write (110) the bare 111; 94 with an error code when a query fails.
     */
    public Packet answer(Packet request) {
        Packet reply = replyTo(request);
        List<Query> queries;
        try {
            queries = queries(request);
        } catch (IllegalArgumentException e) {
            log.warn("Bad SQL request: " + e.getMessage());
            return error(request, "ERR_BAD_REQUEST");
        }
        if (request.cmd != SQL_READ && request.cmd != SQL_WRITE) {
            return error(request, "ERR_BAD_REQUEST");
        }
        try {
            for (Query query : queries) {
                try (Connection c = server.getDatabases().open(query.database()); Statement st = c.createStatement()) {
                    boolean hasRows = st.execute(query.sql());
                    if (request.cmd == SQL_READ) {
                        reply.putAttribute(aRESULT_SET);
                        if (hasRows) {
                            putRows(reply, st.getResultSet());
                        }
                        reply.putAttribute(aRESULT_SET);
                    }
                }
            }
        } catch (SQLException e) {
            log.warn("SQL failed: " + e.getMessage());
            return error(request, "ERR_SQL_FAILED");
        }
        reply.cmd = (short) (request.cmd + 1);
        return reply;
    }

    private static void putRows(Packet reply, ResultSet rs) throws SQLException {
        int columns = rs.getMetaData().getColumnCount();
        while (rs.next()) {
            StringBuilder row = new StringBuilder();
            for (int i = 1; i <= columns; i++) {
                String value = rs.getString(i);
                row.append(i > 1 ? "," : "").append(value == null ? "" : value);
            }
            reply.putAttribute(AttributeTags.makeTriple(aROW));
            reply.putSTRING(row.toString());
        }
    }

    /** The queries of a request, in order: bare triples 64 go to GREEDO, a group 69 names its database. */
    private static List<Query> queries(Packet request) {
        List<Query> queries = new ArrayList<>();
        String database = SiteDatabases.GREEDO;
        boolean inGroup = false;
        request.rewind();
        while (request.position() < request.length) {
            short tag = request.getINT8U();
            if (tag == aSQL_GROUP) {
                inGroup = !inGroup;
                database = SiteDatabases.GREEDO;
                continue;
            }
            if (!AttributeTags.isTriple(tag) || request.getINT8U() != 0) {
                throw new IllegalArgumentException("attribute " + tag + " is not a text triple");
            }
            short aTag = AttributeTags.readTriple(tag);
            String value = request.getSTRING();
            if (aTag == aSQL) {
                queries.add(new Query(database, value));
            } else if (aTag == aDB_NAME && inGroup) {
                database = value;
            } else if (aTag != aDB_HOST || !inGroup) {
                throw new IllegalArgumentException("unexpected attribute " + aTag);
            }
        }
        return queries;
    }

    /** An empty reply to request: seq echoed, from the object addressed. */
    static Packet replyTo(Packet request) {
        Packet reply = new Packet();
        reply.seq = request.seq;
        reply.to = request.from;
        reply.from = request.to;
        return reply;
    }

    /** The error reply 94 to request, carrying the number of the named error constant. */
    Packet error(Packet request, String constantName) {
        Packet reply = replyTo(request);
        reply.cmd = ERR_WRITE;
        reply.putAttribute(AttributeTags.makeTriple((short) 64));
        reply.putINT16U(constant(constantName));
        return reply;
    }

    /** The number of a constant, from the site's CONSTANTS table. */
    int constant(String constantName) {
        try (Connection c = server.getDatabases().open(SiteDatabases.GREEDO);
                PreparedStatement ps = c.prepareStatement("SELECT MAJOR_NUM + MINOR_NUM FROM CONSTANTS WHERE CONSTANT_NAME = ?")) {
            ps.setString(1, constantName);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return rs.getInt(1);
                }
            }
        } catch (SQLException e) {
            log.error("Reading the constant " + constantName, e);
        }
        return 0xffff;
    }
}
