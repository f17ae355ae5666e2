/*
 * Stand-in of the site server: a TLS port of it (the packet port and the SQL proxy), serving each
 * connection on its own thread.
 */
package sitestub;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/** Accepts TLS connections on a port and hands each to {@link #serve(Socket)} on a thread of its own. */
abstract class TlsListener {

    private static final Logger log = Logger.getLogger(TlsListener.class.getName());

    protected final SiteServer server;
    private ServerSocket serverSocket;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();

    TlsListener(SiteServer server) {
        this.server = server;
    }

    /** Serves one connection; the socket is closed afterwards. */
    protected abstract void serve(Socket socket) throws IOException;

    void start(int port, String name) throws Exception {
        serverSocket = server.getTls().serverSocketFactory().createServerSocket(port, 50, InetAddress.getByName(server.get("bind")));
        Thread acceptor = new Thread(() -> acceptLoop(name), name + " " + port);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Stops listening and closes the open connections. */
    void stop() {
        try {
            serverSocket.close();
            for (Socket socket : open) {
                socket.close();
            }
        } catch (IOException e) {
            log.error("Closing " + serverSocket, e);
        }
    }

    private void acceptLoop(String name) {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                open.add(socket);
                Thread t = new Thread(() -> {
                    try (socket) {
                        socket.setTcpNoDelay(true);
                        serve(socket);
                    } catch (IOException e) {
                        log.debug(name + " connection ended: " + e);
                    } finally {
                        open.remove(socket);
                    }
                }, name + " connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    log.error(name + " accept failed", e);
                }
            }
        }
    }
}
