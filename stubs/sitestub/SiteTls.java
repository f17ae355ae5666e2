/*
 * Stand-in of the site server: its TLS certificate. At first start it makes a self-signed
 * certificate for the host names the client connects to (localhost, 127.0.0.1) with the JDK's
 * keytool, and a trust store holding it that the client's JVM is started with.
 */
package sitestub;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;

import org.apache.log4j.Logger;

/** The stand-in's key store (server certificate) and the client's trust store. */
public class SiteTls {

    private static final Logger log = Logger.getLogger(SiteTls.class.getName());

    private static final String ALIAS = "sitestub";

    private final SiteServer server;

    SiteTls(SiteServer server) {
        this.server = server;
    }

    Path keyStore() {
        return server.dataDir().resolve("tls").resolve("server.p12");
    }

    /** The trust store the client is started with (-Djavax.net.ssl.trustStore). */
    public Path trustStore() {
        return server.dataDir().resolve("tls").resolve("truststore.p12");
    }

    /** Makes the certificate and the trust store when either is missing. */
    void createWhenMissing() throws IOException, InterruptedException {
        if (Files.exists(keyStore()) && Files.exists(trustStore())) {
            return;
        }
        Path dir = Files.createDirectories(keyStore().getParent());
        Files.deleteIfExists(keyStore());
        Files.deleteIfExists(trustStore());
        StringBuilder san = new StringBuilder();
        for (String name : server.get("tls-names").split(",")) {
            name = name.trim();
            san.append(san.length() == 0 ? "SAN=" : ",").append(name.matches("[0-9.]+|.*:.*") ? "ip:" : "dns:").append(name);
        }
        String pass = server.get("store-password");
        String cn = server.get("tls-names").split(",")[0].trim();
        Path cert = dir.resolve("server.cer");
        keytool("-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + cn, "-ext", san.toString(),
                "-keystore", keyStore().toString(), "-storetype", "PKCS12", "-storepass", pass, "-keypass", pass);
        keytool("-exportcert", "-alias", ALIAS, "-keystore", keyStore().toString(), "-storepass", pass, "-file", cert.toString());
        keytool("-importcert", "-noprompt", "-alias", ALIAS, "-file", cert.toString(),
                "-keystore", trustStore().toString(), "-storetype", "PKCS12", "-storepass", pass);
        log.info("Made the TLS certificate for " + server.get("tls-names") + " and the trust store " + trustStore());
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(List.of(args));
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }

    /** A server socket factory that presents the stand-in's certificate. */
    SSLServerSocketFactory serverSocketFactory() throws IOException, GeneralSecurityException {
        char[] pass = server.get("store-password").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore())) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context.getServerSocketFactory();
    }
}
