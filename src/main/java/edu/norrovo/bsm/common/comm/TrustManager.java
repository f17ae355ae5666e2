package edu.norrovo.bsm.common.comm;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager for the TLS connections to the application host. It checks certificates
 * against the JVM's default trust store (the same check SSLContext.init(null, null, ...) makes),
 * so it trusts no certificate the JVM would refuse.
 */
public class TrustManager implements X509TrustManager {

	private final X509TrustManager jvmDefault;

	public TrustManager() {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the JVM's default trust store.
			tmf.init((KeyStore) null);
			X509TrustManager found = null;
			// The factory can return several managers; the first X509 one is used.
			for (javax.net.ssl.TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					found = (X509TrustManager) tm;
					break;
				}
			}
			if (found == null) {
				throw new IllegalStateException("No X509 trust manager in the JVM");
			}
			jvmDefault = found;
		} catch (java.security.GeneralSecurityException e) {
			// Failure to load surfaces as an unchecked exception from the constructor.
			throw new IllegalStateException("Cannot load the JVM trust store", e);
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// Throws CertificateException when the JVM's store does not trust the chain.
		jvmDefault.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		jvmDefault.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return jvmDefault.getAcceptedIssuers();
	}
}
