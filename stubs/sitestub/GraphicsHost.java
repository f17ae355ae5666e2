/*
 * Stand-in of the site server: its graphics host (HTTP). It serves a folder of the stand-in -
 * EMCSGraphics/dsft_splash.jpg (the login background), EMCSGraphics/<BLDG>/ for each building,
 * EMCSGraphics/prototypes/, alarmSounds/ with a listing, beep.wav and the sounds the site's
 * alarms name - and fills what is missing with blank placeholders at start.
 */
package sitestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.apache.log4j.Logger;

/** Serves the graphics folder over HTTP, with an HTML listing for each folder. */
public class GraphicsHost {

    private static final Logger log = Logger.getLogger(GraphicsHost.class.getName());

    private final SiteServer server;
    private HttpServer http;

    GraphicsHost(SiteServer server) {
        this.server = server;
    }

    void start() throws IOException, SQLException {
        makePlaceholders();
        http = HttpServer.create(new InetSocketAddress(server.get("bind"), server.getInt("http-port")), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            Path root = server.wwwDir().toRealPath();
            String path = URI.create(exchange.getRequestURI().getRawPath()).getPath();
            Path file = root.resolve(path.substring(1)).normalize();
            if (!"GET".equals(exchange.getRequestMethod()) && !"HEAD".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
            } else if (!file.startsWith(root) || !Files.exists(file)) {
                exchange.sendResponseHeaders(404, -1);
            } else if (Files.isDirectory(file)) {
                send(exchange, "text/html; charset=utf-8", listing(path, file));
            } else {
                send(exchange, Files.probeContentType(file), Files.readAllBytes(file));
            }
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(200, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** An HTML listing of a folder, one link a line. */
    private static byte[] listing(String path, Path dir) throws IOException {
        StringBuilder html = new StringBuilder("<html><head><title>Index of ").append(path)
                .append("</title></head><body><h1>Index of ").append(path).append("</h1>\n");
        try (Stream<Path> entries = Files.list(dir)) {
            entries.sorted().forEach(p -> {
                String name = p.getFileName() + (Files.isDirectory(p) ? "/" : "");
                html.append("<a href=\"").append(name).append("\">").append(name).append("</a><br>\n");
            });
        }
        return html.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Creates the folders and blank images and sounds the client fetches, where missing. */
    private void makePlaceholders() throws IOException, SQLException {
        Path graphics = Files.createDirectories(server.wwwDir().resolve("EMCSGraphics"));
        Files.createDirectories(graphics.resolve("prototypes"));
        Path sounds = Files.createDirectories(server.wwwDir().resolve("alarmSounds"));
        Path splash = graphics.resolve("dsft_splash.jpg");
        if (!Files.exists(splash)) {
            ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", splash.toFile());
        }
        silence(sounds.resolve("beep.wav"));
        try (Connection c = server.getDatabases().open(SiteDatabases.GREEDO); Statement st = c.createStatement()) {
            try (ResultSet rs = st.executeQuery("SELECT DISTINCT BLDG FROM OBJECTS WHERE BLDG <> ''")) {
                while (rs.next()) {
                    Files.createDirectories(graphics.resolve(rs.getString(1)));
                }
            }
            try (ResultSet rs = st.executeQuery("SELECT DISTINCT SOUND_FILE FROM OBJ_ALARM WHERE SOUND_FILE LIKE '%.wav'")) {
                while (rs.next()) {
                    silence(sounds.resolve(Path.of(rs.getString(1)).getFileName().toString()));
                }
            }
        }
    }

    /** Writes a quarter second of silence as a WAV file, unless the file exists. */
    private static void silence(Path file) throws IOException {
        if (Files.exists(file)) {
            return;
        }
        AudioFormat format = new AudioFormat(8000f, 16, 1, true, false);
        byte[] samples = new byte[4000];
        try (AudioInputStream in = new AudioInputStream(new ByteArrayInputStream(samples), format, samples.length / 2)) {
            AudioSystem.write(in, AudioFileFormat.Type.WAVE, file.toFile());
        }
        log.info("Blank placeholder " + file);
    }
}
