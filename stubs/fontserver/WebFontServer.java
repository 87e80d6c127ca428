package fontserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Font;
import java.awt.FontFormatException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Stand-in for the web font server (its catalogue and font files), which can't be had here: it
 * serves the fonts this machine has, every .ttf and .otf file under /usr/share/fonts, over HTTP on
 * 127.0.0.1. GET /fonts.json gives the catalogue as the app's FontItem objects (the family and the
 * language subsets are read from each font with java.awt.Font), GET /files/&lt;fileName&gt; the
 * bytes of a font of the catalogue, and anything else is 404.
 */
public final class WebFontServer {
    private static final Path FONTS_DIR = Paths.get("/usr/share/fonts");
    private static final Pattern FONT_FILE = Pattern.compile("(?i).+\\.(ttf|otf)");
    private static final Pattern HANDWRITING =
            Pattern.compile("(?i)script|hand|brush|cursive|calligra|chancery|marker");
    // a language subset and a few letters of its script that a font covering it draws
    private static final String[][] SUBSETS = {
        {"arabic", "\u0627\u0628\u062A\u0633\u0645"},
        {"bengali", "\u0985\u0995\u0996\u0997"},
        {"cyrillic", "\u0411\u0414\u0416\u0431\u0434\u0436"},
        {"devanagari", "\u0905\u0915\u0916\u0917"},
        {"greek", "\u0391\u0392\u0393\u03B1\u03B2\u03B3"},
        {"gujarati", "\u0A85\u0A95\u0A96\u0A97"},
        {"hebrew", "\u05D0\u05D1\u05D2\u05E9"},
        {"korean", "\uAC00\uB098\uB2E4\uD55C"},
        {"latin", "AZaz\u00C9\u00E9"},
        {"tamil", "\u0B85\u0B95\u0B99\u0B9A"},
        {"telugu", "\u0C05\u0C15\u0C16\u0C17"},
        {"thai", "\u0E01\u0E02\u0E04\u0E2D"},
        {"vietnamese", "\u0103\u01A1\u01B0\u0111\u1EC7\u1EA1"},
    };

    private static HttpServer server;

    private WebFontServer() {
    }

    /** Starts the server on 127.0.0.1:port; while it runs, later calls do nothing. */
    public static synchronized void start(int port) {
        if (server != null) {
            return;
        }
        Map<String, Path> files = new TreeMap<>();
        Map<String, Font> fonts = new TreeMap<>();
        findFonts(files, fonts);
        try {
            HttpServer created = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            byte[] catalogue = catalogue(fonts, created.getAddress().getPort());
            created.createContext("/", exchange -> handle(exchange, files, catalogue));
            // the server's dispatcher thread is a daemon when the thread that starts it is one
            Thread starter = new Thread(created::start, "WebFontServer");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = created;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Fills files and fonts, by file name, with the font files that java.awt.Font can read. */
    private static void findFonts(Map<String, Path> files, Map<String, Font> fonts) {
        if (!Files.isDirectory(FONTS_DIR)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(FONTS_DIR)) {
            for (Path path : (Iterable<Path>) paths.sorted()::iterator) {
                String fileName = path.getFileName().toString();
                if (!Files.isRegularFile(path) || !FONT_FILE.matcher(fileName).matches()
                        || files.containsKey(fileName)) {
                    continue;
                }
                try {
                    fonts.put(fileName, Font.createFont(Font.TRUETYPE_FONT, path.toFile()));
                    files.put(fileName, path);
                } catch (FontFormatException | IOException e) {
                    // not a font that can be read: not served
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static byte[] catalogue(Map<String, Font> fonts, int port) {
        List<Entry> entries = new ArrayList<>();
        for (Map.Entry<String, Font> font : fonts.entrySet()) {
            String fileName = font.getKey();
            Entry entry = new Entry();
            entry.id = entries.size();
            entry.name = fileName.substring(0, fileName.lastIndexOf('.'));
            entry.fileName = fileName;
            entry.source = "http://127.0.0.1:" + port + "/files/" + fileName;
            entry.family = family(font.getValue());
            entry.styles = subsets(font.getValue());
            entries.add(entry);
        }
        return new Gson().toJson(entries).getBytes(StandardCharsets.UTF_8);
    }

    private static String family(Font font) {
        String name = font.getFamily(Locale.ENGLISH) + " " + font.getFontName(Locale.ENGLISH);
        if (name.contains("Mono")) {
            return "monospace";
        } else if (name.contains("Serif") && !name.contains("Sans")) {
            return "serif";
        } else if (name.contains("Sans")) {
            return "sans-serif";
        } else if (HANDWRITING.matcher(name).find()) {
            return "handwriting";
        }
        return "display";
    }

    private static String[] subsets(Font font) {
        List<String> subsets = new ArrayList<>();
        for (String[] subset : SUBSETS) {
            if (font.canDisplayUpTo(subset[1]) == -1) {
                subsets.add(subset[0]);
            }
        }
        return subsets.toArray(new String[0]);
    }

    private static void handle(HttpExchange exchange, Map<String, Path> files, byte[] catalogue)
            throws IOException {
        try (exchange) {
            String path = String.valueOf(exchange.getRequestURI().getPath());
            String fileName = path.startsWith("/files/") ? path.substring("/files/".length()) : "";
            boolean get = "GET".equals(exchange.getRequestMethod());
            if (get && path.equals("/fonts.json")) {
                send(exchange, 200, "application/json; charset=utf-8", catalogue);
            } else if (get && files.containsKey(fileName)) {
                String type = fileName.toLowerCase(Locale.ROOT).endsWith(".otf") ? "font/otf" : "font/ttf";
                send(exchange, 200, type, Files.readAllBytes(files.get(fileName)));
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "Not found\n".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    /** A font of the catalogue, with the fields of the app's FontItem. */
    private static class Entry {
        int id;
        String name;
        String fileName;
        String source;
        String family;
        String[] styles;
    }
}
