/*
 * Keeps SSH tunnels from this machine to MySQL hosts, one per trimmed database host name, and
 * owned by a single factory. instance() fixes the shell user, password and host on its first call
 * and rejects later calls that differ. getTunnel opens a password-authenticated JSch session to
 * the shell host and forwards a local port to the database host's port 3306. It caches the port
 * and session in tunnelMap. destroyTunnel disconnects a session and drops its entry.
 */
package edu.norrovo.bsm.jEMS.util.db;

import com.obvovel.exceptions.DBException;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import java.util.Hashtable;
import java.util.TreeMap;

public class MysqlTunnelFactory {

    String shellUser = null;
    String shellPass = null;
    String mainDBHost = null;
    /**
     * Keyed by trimmed database host; the TreeMap compares keys case-sensitively.
     */
    TreeMap<String, TunnelInfo> tunnelMap = new TreeMap<>();
    public final static short MAX_TUNNEL_TRIES = 10;
    public static MysqlTunnelFactory instance = null;
    /**
     * Static and shared by every tunnel; it only moves upward, by one per failed bind, and is
     * never reset.
     */
    public static int portNumber = 54171;
    /**
     * Counts consecutive bind failures for the current tunnel; reset to zero on success and when
     * giving up.
     */
    int numTries = 0;


    private MysqlTunnelFactory(String username, String password, String host) {
        this.shellUser = username;
        this.shellPass = password;
        this.mainDBHost = host;
    }

    private boolean isSame(String username, String password, String host) {
        // All three values must match exactly; case and whitespace count.
        return (this.shellUser.equals(username)
                && this.shellPass.equals(password)
                && this.mainDBHost.equals(host));
    }

    /**
     * The first call decides the credentials for the life of the process, and later calls must
     * pass equal values or get a DBException.
     */
    public static MysqlTunnelFactory instance(String username, String password, String host) throws DBException {
        if (instance == null) {
            instance = new MysqlTunnelFactory(username, password, host);
        } else if (!instance.isSame(username, password, host)) {
            throw new DBException("Tunnel already created with other settings");
        }
        return instance;
    }

    
    /**
     * Synchronized on the factory, so only one caller at a time checks the cache or builds a
     * tunnel.
     */
    public synchronized int getTunnel(String dbHost, String shellHostName, int shellPort) throws DBException {
        int returnValue;
        // Trimming makes " db1" and "db1" share one cache entry.
        dbHost = dbHost.trim();
        TunnelInfo port = tunnelMap.get(dbHost);

        if (port == null) {
            JSch jsch = new JSch();
            Session session = null;
            try {
                session = jsch.getSession(this.shellUser, shellHostName, shellPort);
                java.util.Hashtable<String, String> config = new java.util.Hashtable<String, String>();
                // Lets connect() go ahead without a known_hosts entry for the shell host.
                config.put("StrictHostKeyChecking", "no");
                session.setConfig(config);
                // JSch reads the shell password from this object during password authentication.
                MyUserInfo ui = new MyUserInfo();
                ui.setPassword(shellPass);
                session.setUserInfo(ui);
                session.connect();
            } catch (JSchException ex) {
                throw new DBException("Failed creating a tunnel", ex);
            }
            try {
                // The forward's far side is resolved by the SSH server, so dbHost must be
                // reachable from there, not from this machine.
                session.setPortForwardingL(portNumber, dbHost.trim(), 3306);
            } catch (JSchException ex) {
                // Example: if 54171 is busy, portNumber becomes 54172 and getTunnel is called
                // again; after ten retries the next failure (numTries 11) throws and clears the
                // counter.
                portNumber++;
                numTries++;
                if (numTries > MAX_TUNNEL_TRIES) {
                    numTries = 0;
                    throw new DBException("Could not bind to a local port. Try again.", ex);
                } else {
                    getTunnel(dbHost, shellHostName, shellPort);
                }
            }
            // Records portNumber as it stands after any retries, along with the session of this
            // call.
            TunnelInfo info = new TunnelInfo();
            info.setPortNum(portNumber);
            info.setSession(session);
            tunnelMap.put(dbHost.trim(), info);
            numTries = 0;

            returnValue = portNumber;
        } else {
            // The cached port is returned without checking that its session is still connected.
            synchronized (port) { // "wait" of more threads asked at the same time
                if (port != null) {
                    returnValue = port.getPortNum();
                } else {
                    returnValue = getTunnel(dbHost, shellHostName, shellPort);
                }
            }
        }
        return returnValue;
    }

    /**
     * Unknown hosts are ignored; the host is trimmed the same way getTunnel trims it, so both find
     * the same key.
     */
    public void destroyTunnel(String dbHost) {
        dbHost = dbHost.trim();
        TunnelInfo port = tunnelMap.get(dbHost);

        if (port != null) {
            port.session.disconnect();
            tunnelMap.remove(dbHost.trim());
        }
    }

    /**
     * Pairs a forwarded local port with the SSH session that owns it, so the forward can be closed
     * by disconnecting the session.
     */
    class TunnelInfo {

        private int portNum;
        private Session session;

        public TunnelInfo() {
        }

        public int getPortNum() {
            return portNum;
        }

        public void setPortNum(int portNum) {
            this.portNum = portNum;
        }

        public Session getSession() {
            return session;
        }

        public void setSession(Session session) {
            this.session = session;
        }
    }

    /**
     * Callback object that JSch queries during authentication; it answers prompts without user
     * interaction.
     */
    public static class MyUserInfo
            implements UserInfo {

        /**
         * Used only until setPassword is called.
         */
        String passwd = "nobody";

        public MyUserInfo() {
        }

        public String getPassword() {
            return passwd;
        }

        public void setPassword(String pass) {
            this.passwd = pass;
        }

        public String getPassphrase() {
            return null;
        }

        public boolean promptPassphrase(String message) {
            // Returning true tells JSch to go ahead and use getPassword() without asking anyone.
            return true;
        }

        public boolean promptPassword(String message) {
            return true;
        }

        public boolean promptYesNo(String arg0) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void showMessage(String arg0) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
