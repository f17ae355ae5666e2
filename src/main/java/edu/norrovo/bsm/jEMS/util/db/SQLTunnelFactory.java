/*
 * Maintains SSH tunnels to database hosts, one per trimmed host name, and authenticates with a
 * per-site private key. instance() remembers the tunnel server address and port in static fields,
 * which getTunnel(dbHost) reuses. It builds a new factory with an empty cache when that address or
 * port changes, and rejects different credentials for the same server. getTunnel reconnects
 * tunnels whose SSH session has dropped and forwards a local port to the host's JDBC port.
 * destroyTunnel and destroyAllTunnels disconnect sessions and clear their cache entries.
 */
package edu.norrovo.bsm.jEMS.util.db;

import com.obvovel.exceptions.ProfilesConnectionException;
import com.obvovel.util.sql.SQLFormatterManager;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.JemsMDI;

import java.io.File;
import java.util.Hashtable;
import java.util.TreeMap;

import javax.swing.JOptionPane;

public class SQLTunnelFactory {

    String shellUser = null;
    String shellPass = null;
    String mainDBHost = null;
    TreeMap<String, TunnelInfo> tunnelMap = new TreeMap<>();
    public final static short MAX_TUNNEL_TRIES = 10;
    public static SQLTunnelFactory instance = null;
    /**
     * Static, so it keeps its value when instance() replaces the factory; it only grows, by one
     * per failed bind.
     */
    public static int portNumber = 54171;
    int numTries = 0;
    /**
     * Server address and port from the call that last built the factory; null and 0 mean none has
     * been recorded yet.
     */
    private static String curServerAddr;
    private static int curServerPort;


    private SQLTunnelFactory(String username, String password, String host) {
        this.shellUser = username;
        this.shellPass = password;
        this.mainDBHost = host;
    }

    private boolean isSame(String username, String password, String host) {
        return (this.shellUser.equals(username)
                && this.shellPass.equals(password)
                && this.mainDBHost.equals(host));
    }

    public static SQLTunnelFactory instance(String username, String password, String host, String serverAddress, int serverPort) throws ProfilesConnectionException {
        // Example: a factory made for server port 22 is replaced, with an empty tunnel cache, when
        // instance() is next called with port 2222; with the same address and port it is reused.
        if (instance == null || ((curServerAddr != null && !curServerAddr.equals(serverAddress)) || (curServerPort != 0 && curServerPort != serverPort) )) {
            instance = new SQLTunnelFactory(username, password, host);
            curServerAddr = serverAddress;
            curServerPort = serverPort;
        } else if (!instance.isSame(username, password, host)) {
            throw new ProfilesConnectionException("Tunnel already created with other settings");
        }
        return instance;
    }

    
    /**
     * Relies on instance() having stored a server address and port; before that, it passes null
     * and 0 on.
     */
    public synchronized int getTunnel(String dbHost) throws ProfilesConnectionException {
        return getTunnel(dbHost, SQLTunnelFactory.curServerAddr, SQLTunnelFactory.curServerPort);
    }
    
    
    public synchronized int getTunnel(String dbHost, String serverHostName, int serverPort) throws ProfilesConnectionException {
        int returnValue;
        dbHost = dbHost.trim();
        TunnelInfo port = tunnelMap.get(dbHost);
        // a tunnel whose SSH connection dropped (the site server restarted) is made again
        if (port != null && !port.getSession().isConnected()) {
            // Disconnects the old session and removes its entry, so setting port to null sends
            // control into the rebuild branch below.
            destroyTunnel(dbHost);
            port = null;
        }

        if (port == null) {
            JSch jsch = new JSch();
            Session session = null;
            try {
                // The key file sits next to the selected site path, with ".key" appended to that
                // path.
                String keyFilePath = UserSettings.instance().getSelectedSitePath() + ".key";
                if(!new File(keyFilePath).exists()){
                    // DEFAULT_OPTION shows a single acknowledge button, and the modal dialog
                    // blocks until it is dismissed, so exit runs only afterwards.
                    JOptionPane.showConfirmDialog(null, "Missing key file : " + keyFilePath + ". Exiting program" , "Fatal Error", JOptionPane.DEFAULT_OPTION);
                    JemsMDI.exit(-1);
                }
                // The shell password is used as the passphrase for the private key, not as a login
                // password.
                jsch.addIdentity(keyFilePath , shellPass);
                session = jsch.getSession(this.shellUser, serverHostName, serverPort);
                java.util.Hashtable<String, String> config = new java.util.Hashtable<String, String>();
                config.put("StrictHostKeyChecking", "no");
                session.setConfig(config);
                session.connect();
            } catch (JSchException ex) {
                throw new ProfilesConnectionException("Failed creating a tunnel", ex);
            }
            try {
                // The remote port comes from the active SQL formatter, so the same forward serves
                // whichever JDBC backend is configured.
                session.setPortForwardingL(portNumber, dbHost.trim(), SQLFormatterManager.instance().getJDBCPort());
            } catch (JSchException ex) {
                // On a busy port it moves to the next port and calls getTunnel again; after ten
                // retries the next failure (numTries 11) throws and clears the counter.
                portNumber++;
                numTries++;
                if (numTries > MAX_TUNNEL_TRIES) {
                    numTries = 0;
                    throw new ProfilesConnectionException("Could not bind to a local port. Try again.", ex);
                } else {
                    getTunnel(dbHost, serverHostName, serverPort);
                }
            }
            TunnelInfo info = new TunnelInfo();
            info.setPortNum(portNumber);
            info.setSession(session);
            // Stores the entry under the trimmed host, which is the same key that the lookup and
            // destroyTunnel use.
            tunnelMap.put(dbHost.trim(), info);
            numTries = 0;

            returnValue = portNumber;
        } else {
            synchronized (port) { // "wait" of more threads asked at the same time
                if (port != null) {
                    // This branch is reached only when the cached session passed the isConnected
                    // check above.
                    returnValue = port.getPortNum();
                } else {
                    returnValue = getTunnel(dbHost, serverHostName, serverPort);
                }
            }
        }
        return returnValue;
    }

    /**
     * Not synchronized, unlike getTunnel; a host with no entry is ignored.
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
     * Disconnects every cached session and then empties the map; the static portNumber and the
     * recorded server address and port are left unchanged.
     */
    public void destroyAllTunnels() {
        tunnelMap
                .entrySet()
                .stream()
                .map(entry -> entry.getValue())
                .filter(ti -> ti != null)
                .forEach(ti -> ti.session.disconnect());
        tunnelMap.clear();
    }

    /**
     * Pairs a forwarded local port with the SSH session that owns it; getTunnel checks that
     * session's isConnected to decide whether to rebuild the tunnel.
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

    public static class MyUserInfo
            implements UserInfo {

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
            return true;
        }

        public boolean promptPassword(String message) {
            passwd = "nobody";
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
