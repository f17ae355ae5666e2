/*
 * Stand-in of the site server: its SSH server for the client's JDBC tunnel (Apache MINA sshd). It
 * lets the SSH user log in with the stand-in's client key only and forward ports to PostgreSQL
 * only. At first start it makes that key (passphrase-protected, readable by the client's JSch).
 */
package sitestub;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.KeyPair;
import com.obvovel.util.Util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.apache.log4j.Logger;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.util.net.SshdSocketAddress;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.config.keys.AuthorizedKeysAuthenticator;
import org.apache.sshd.server.forward.StaticDecisionForwardingFilter;
import org.apache.sshd.server.forward.TcpForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;

/** The SSH server the client tunnels its JDBC connections through. */
public class TunnelServer {

    private static final Logger log = Logger.getLogger(TunnelServer.class.getName());

    private final SiteServer server;
    private SshServer sshd;

    TunnelServer(SiteServer server) {
        this.server = server;
    }

    private Path sshDir() {
        return server.dataDir().resolve("ssh");
    }

    /** The private key the client logs in with (its passphrase is the setting key-passphrase). */
    public Path clientKey() {
        return sshDir().resolve("client.key");
    }

    private Path authorizedKeys() {
        return sshDir().resolve("authorized_keys");
    }

    void start() throws IOException, JSchException {
        Files.createDirectories(sshDir());
        if (!Files.exists(clientKey()) || !Files.exists(authorizedKeys())) {
            makeClientKey();
        }
        String user = server.get("ssh-user");
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost(server.get("bind"));
        sshd.setPort(server.getInt("ssh-port"));
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(sshDir().resolve("host.key")));
        sshd.setPublickeyAuthenticator(new AuthorizedKeysAuthenticator(authorizedKeys()) {
            @Override
            protected boolean isValidUsername(String username, ServerSession session) {
                return user.equals(username);
            }
        });
        sshd.setForwardingFilter(new StaticDecisionForwardingFilter(false) {
            @Override
            public boolean canConnect(TcpForwardingFilter.Type type, SshdSocketAddress address, Session session) {
                return type == TcpForwardingFilter.Type.Direct && isDatabase(address);
            }
        });
        sshd.start();
    }

    /** True when address is the PostgreSQL server. */
    private boolean isDatabase(SshdSocketAddress address) {
        try {
            return address.getPort() == server.getInt("db-port")
                    && InetAddress.getByName(address.getHostName()).equals(InetAddress.getByName(server.get("db-host")));
        } catch (UnknownHostException e) {
            return false;
        }
    }

    private void makeClientKey() throws IOException, JSchException {
        KeyPair pair = KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 3072);
        try (OutputStream out = Files.newOutputStream(clientKey())) {
            pair.writePrivateKey(out, server.get("key-passphrase").getBytes(StandardCharsets.UTF_8));
        }
        try (OutputStream out = Files.newOutputStream(authorizedKeys())) {
            pair.writePublicKey(out, "sitestub-client");
        }
        pair.dispose();
        log.info("Made the client SSH key " + clientKey());
    }

    /** Copies the client key to where the client looks for it: ~/.digisft730/<site>.key, the site name shrunk as the client does. */
    void installClientKey(String site) throws IOException {
        Path target = Path.of(System.getProperty("user.home"), ".digisft730", Util.shrinkWith(site, "_") + ".key");
        Files.createDirectories(target.getParent());
        Files.copy(clientKey(), target, StandardCopyOption.REPLACE_EXISTING);
        log.info("Client SSH key put at " + target);
    }

    void stop() {
        try {
            sshd.stop(true);
        } catch (IOException e) {
            log.error("Stopping the SSH server", e);
        }
    }
}
