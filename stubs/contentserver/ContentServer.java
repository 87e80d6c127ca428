package contentserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

/**
 * Stand-in for the app's content server (web fonts, royalty-free photos and stickers, ...), which
 * can't be had here: it serves over HTTP on 127.0.0.1, for GET requests and the POST requests of the
 * template list and /account, and anything else is 404.
 *
 * <p>Web fonts are the fonts this machine has, every .ttf and .otf file under /usr/share/fonts.
 * GET /fonts.json gives the catalogue as the app's FontItem objects (the family and the language
 * subsets are read from each font with java.awt.Font), GET /files/&lt;fileName&gt; the bytes of a
 * font of the catalogue, GET /font_previews/&lt;name&gt;.png its preview: the catalogue name drawn
 * in that font (404 for a font that can't draw it).
 *
 * <p>HEAD / answers 200: the app's check that the server answers plain HTTP. The templates are
 * TemplateServer's, under /templates/; the accounts are AccountServer's, at /account.
 *
 * <p>GET /textures/texture_&lt;n&gt;.webp gives a texture: the app's own textures are served, the
 * files under src/main/assets/textures, read relative to the working directory.
 *
 * <p>Photos and stickers are drawn from plain data, the file stubs/contentserver/stickers.json next
 * to this source (stubs/ is a source root, so it is not on the class path: it is read relative to
 * the working directory, which is the repository root under Maven). For each type, "photo" and
 * "sticker", it lists categories in order, each with its items: a unique name (letters, digits,
 * '-' and '_'), a shape (circle, square, triangle, star, diamond, heart, ring or arrow), a fill
 * colour "#RRGGBB", for a photo its background colour, and optionally a rotation in degrees,
 * clockwise. A photo is an opaque 400x300 PNG, the shape on its coloured ground; a sticker a
 * 256x256 PNG, the shape on a transparent ground. Each image is drawn with java.awt, anti-aliased,
 * on its first request, and its bytes are kept.
 * <ul>
 * <li>GET /stickers/categories?type=photo|sticker: a JSON array of the type's category names;
 * <li>GET /stickers/list?type=photo|sticker&amp;category=&lt;name&gt;: a JSON array of the
 * category's items, as objects {"source": the full image's URL, "thumbnail": the thumbnail's URL,
 * "fileName": the item's name} (the app numbers them from 0, and which are premium is its choice);
 * <li>GET /stickers/files/&lt;name&gt;.png: the full image;
 * <li>GET /stickers/thumbs/&lt;name&gt;.png: the same drawing, 96 px wide.
 * </ul>
 * An unknown type, category or name is 404.
 */
public final class ContentServer {
    private static final Path FONTS_DIR = Paths.get("/usr/share/fonts");
    private static final Pattern FONT_FILE = Pattern.compile("(?i).+\\.(ttf|otf)");
    // the textures are the app's own, under src/main/assets/textures, relative to the working directory
    private static final Path TEXTURES_DIR = Paths.get("src/main/assets/textures");
    private static final Pattern TEXTURE_FILE = Pattern.compile("/textures/texture_\\d+\\.webp");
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

    private ContentServer() {
    }

    /** Starts the server on 127.0.0.1:port; while it runs, later calls do nothing. */
    public static synchronized void start(int port) {
        if (server != null) {
            return;
        }
        Map<String, Path> files = new TreeMap<>();
        Map<String, Font> fonts = new TreeMap<>();
        findFonts(files, fonts);
        Map<String, List<Category>> stickers = readStickers();
        try {
            HttpServer created = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            byte[] catalogue = catalogue(fonts, created.getAddress().getPort());
            Stickers stickerServer = new Stickers(stickers, created.getAddress().getPort());
            TemplateServer templateServer = new TemplateServer(created.getAddress().getPort(), files);
            AccountServer accountServer = new AccountServer();
            created.createContext("/", exchange -> {
                if (String.valueOf(exchange.getRequestURI().getPath()).startsWith(Stickers.PREFIX)) {
                    stickerServer.handle(exchange);
                } else if (String.valueOf(exchange.getRequestURI().getPath()).startsWith(TemplateServer.PREFIX)) {
                    templateServer.handle(exchange);
                } else if (AccountServer.PATH.equals(exchange.getRequestURI().getPath())) {
                    accountServer.handle(exchange);
                } else {
                    handle(exchange, files, fonts, catalogue);
                }
            });
            // the server's dispatcher thread is a daemon when the thread that starts it is one
            Thread starter = new Thread(created::start, "ContentServer");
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

    private static void handle(HttpExchange exchange, Map<String, Path> files, Map<String, Font> fonts,
            byte[] catalogue) throws IOException {
        try (exchange) {
            String path = String.valueOf(exchange.getRequestURI().getPath());
            String fileName = path.startsWith("/files/") ? path.substring("/files/".length()) : "";
            boolean get = "GET".equals(exchange.getRequestMethod());
            byte[] preview = get && path.startsWith("/font_previews/") && path.endsWith(".png") ? preview(fonts,
                    path.substring("/font_previews/".length(), path.length() - ".png".length())) : null;
            if ("HEAD".equals(exchange.getRequestMethod()) && path.equals("/")) {
                // the app's check that the server answers plain HTTP
                exchange.sendResponseHeaders(200, -1);
            } else if (get && path.equals("/fonts.json")) {
                send(exchange, 200, "application/json; charset=utf-8", catalogue);
            } else if (get && files.containsKey(fileName)) {
                String type = fileName.toLowerCase(Locale.ROOT).endsWith(".otf") ? "font/otf" : "font/ttf";
                send(exchange, 200, type, Files.readAllBytes(files.get(fileName)));
            } else if (get && TEXTURE_FILE.matcher(path).matches()
                    && Files.isRegularFile(TEXTURES_DIR.resolve(path.substring("/textures/".length())))) {
                send(exchange, 200, "image/webp", Files.readAllBytes(TEXTURES_DIR.resolve(path.substring("/textures/".length()))));
            } else if (preview != null) {
                send(exchange, 200, "image/png", preview);
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "Not found\n".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** A font's catalogue name drawn in it, dark on a transparent ground 64 px high; null if it can't be. */
    private static byte[] preview(Map<String, Font> fonts, String name) throws IOException {
        for (Map.Entry<String, Font> font : fonts.entrySet()) {
            Font drawn = font.getValue().deriveFont(28f);
            if (font.getKey().substring(0, font.getKey().lastIndexOf('.')).equals(name)
                    && drawn.canDisplayUpTo(name) == -1) {
                Rectangle2D bounds = drawn.getStringBounds(name, new FontRenderContext(null, true, true));
                BufferedImage image = new BufferedImage((int) Math.ceil(bounds.getWidth()) + 8, 64,
                        BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = image.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g.setColor(new Color(0x212121));
                g.setFont(drawn);
                g.drawString(name, 4, (float) ((64 - bounds.getHeight()) / 2 - bounds.getY()));
                g.dispose();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ImageIO.write(image, "png", bytes);
                return bytes.toByteArray();
            }
        }
        return null;
    }

    /** The parameters of a raw query string or form body, decoded; the first of a name counts. */
    static Map<String, String> query(String raw) {
        Map<String, String> parameters = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                try {
                    parameters.putIfAbsent(URLDecoder.decode(name, StandardCharsets.UTF_8),
                            URLDecoder.decode(value, StandardCharsets.UTF_8));
                } catch (IllegalArgumentException e) {
                    // a malformed escape: the parameter is left out
                }
            }
        }
        return parameters;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body)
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

    // ---- photos and stickers ----

    /** The data of the photos and stickers, relative to the working directory (see the top). */
    private static final File STICKERS_FILE = new File("stubs/contentserver/stickers.json");
    private static final String PHOTO = "photo";

    /** Reads stickers.json: by type ("photo", then "sticker"), its categories in order. */
    private static Map<String, List<Category>> readStickers() {
        Map<String, List<Category>> types;
        try (Reader reader = Files.newBufferedReader(STICKERS_FILE.toPath(), StandardCharsets.UTF_8)) {
            types = new Gson().fromJson(reader, new TypeToken<LinkedHashMap<String, List<Category>>>() {}.getType());
        } catch (IOException e) {
            throw new UncheckedIOException("can't read " + STICKERS_FILE.getAbsolutePath()
                    + " (the working directory must be the repository root)", e);
        }
        for (Map.Entry<String, List<Category>> type : types.entrySet()) {
            for (Category category : type.getValue()) {
                for (Item item : category.items) {
                    item.photo = type.getKey().equals(PHOTO);
                }
            }
        }
        return types;
    }

    /** The /stickers/ endpoints over the data of stickers.json. */
    private static final class Stickers {
        static final String PREFIX = "/stickers/";
        private static final String FILES = PREFIX + "files/";
        private static final String THUMBS = PREFIX + "thumbs/";
        private static final int THUMBNAIL_WIDTH = 96;

        private final Map<String, List<Category>> types;
        private final Map<String, Item> items = new HashMap<>();
        private final String base;
        /** The PNG bytes drawn so far, by request path. */
        private final Map<String, byte[]> images = new ConcurrentHashMap<>();

        Stickers(Map<String, List<Category>> types, int port) {
            this.types = types;
            this.base = "http://127.0.0.1:" + port + PREFIX;
            for (List<Category> categories : types.values()) {
                for (Category category : categories) {
                    for (Item item : category.items) {
                        items.put(item.name, item);
                    }
                }
            }
        }

        void handle(HttpExchange exchange) throws IOException {
            try (exchange) {
                String path = exchange.getRequestURI().getPath();
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                List<Category> categories = types.get(query.get("type"));
                byte[] json = null;
                byte[] png = null;
                if (!"GET".equals(exchange.getRequestMethod())) {
                    // 404
                } else if (path.equals(PREFIX + "categories") && categories != null) {
                    List<String> names = new ArrayList<>();
                    for (Category category : categories) {
                        names.add(category.name);
                    }
                    json = new Gson().toJson(names).getBytes(StandardCharsets.UTF_8);
                } else if (path.equals(PREFIX + "list") && categories != null) {
                    for (Category category : categories) {
                        if (category.name.equals(query.get("category"))) {
                            json = list(category);
                        }
                    }
                } else if (path.startsWith(FILES) || path.startsWith(THUMBS)) {
                    boolean thumbnail = path.startsWith(THUMBS);
                    String fileName = path.substring((thumbnail ? THUMBS : FILES).length());
                    Item item = fileName.endsWith(".png")
                            ? items.get(fileName.substring(0, fileName.length() - ".png".length())) : null;
                    if (item != null) {
                        png = images.computeIfAbsent(path, p -> png(item, thumbnail));
                    }
                }
                if (json != null) {
                    send(exchange, 200, "application/json; charset=utf-8", json);
                } else if (png != null) {
                    send(exchange, 200, "image/png", png);
                } else {
                    send(exchange, 404, "text/plain; charset=utf-8", "Not found\n".getBytes(StandardCharsets.UTF_8));
                }
            }
        }

        private byte[] list(Category category) {
            List<Map<String, String>> list = new ArrayList<>();
            for (Item item : category.items) {
                Map<String, String> entry = new LinkedHashMap<>();
                entry.put("source", base + "files/" + item.name + ".png");
                entry.put("thumbnail", base + "thumbs/" + item.name + ".png");
                entry.put("fileName", item.name);
                list.add(entry);
            }
            return new Gson().toJson(list).getBytes(StandardCharsets.UTF_8);
        }

        /** Draws an item, full size or as its thumbnail, as PNG. */
        private static byte[] png(Item item, boolean thumbnail) {
            int width = item.photo ? 400 : 256;
            int height = item.photo ? 300 : 256;
            double scale = thumbnail ? (double) THUMBNAIL_WIDTH / width : 1;
            BufferedImage image = new BufferedImage((int) Math.round(width * scale),
                    (int) Math.round(height * scale),
                    item.photo ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            try {
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
                if (item.photo) {
                    g.setColor(Color.decode(item.background));
                    g.fillRect(0, 0, image.getWidth(), image.getHeight());
                }
                g.scale(scale, scale);
                g.translate(width / 2.0, height / 2.0);
                g.rotate(Math.toRadians(item.rotation));
                g.setColor(Color.decode(item.fill));
                // the shape keeps within a circle of this radius, whatever its rotation
                g.fill(shape(item.shape, (item.photo ? 0.35 : 0.42) * Math.min(width, height)));
            } finally {
                g.dispose();
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                if (!ImageIO.write(image, "png", bytes)) {
                    throw new IllegalStateException("no PNG writer");
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return bytes.toByteArray();
        }

        /** A shape centred on 0,0 within the circle of radius r. */
        private static Shape shape(String name, double r) {
            switch (name) {
                case "circle":
                    return new Ellipse2D.Double(-r, -r, 2 * r, 2 * r);
                case "square":
                    return new Rectangle2D.Double(-0.7 * r, -0.7 * r, 1.4 * r, 1.4 * r);
                case "triangle":
                    // equilateral, moved down by a quarter so that it sits in the middle
                    return polygon(r, 0, -0.75, 0.866, 0.75, -0.866, 0.75);
                case "star": {
                    double[] points = new double[20];
                    for (int i = 0; i < 10; i++) {
                        double radius = i % 2 == 0 ? 1 : 0.42;
                        double angle = Math.toRadians(-90 + 36 * i);
                        points[2 * i] = radius * Math.cos(angle);
                        points[2 * i + 1] = radius * Math.sin(angle);
                    }
                    return polygon(r, points);
                }
                case "diamond":
                    return polygon(r, 0, -1, 0.7, 0, 0, 1, -0.7, 0);
                case "heart": {
                    Path2D.Double heart = new Path2D.Double();
                    heart.moveTo(0, 0.85 * r);
                    heart.curveTo(-0.2 * r, 0.6 * r, -r, 0.2 * r, -r, -0.3 * r);
                    heart.curveTo(-r, -0.8 * r, -0.35 * r, -0.95 * r, 0, -0.5 * r);
                    heart.curveTo(0.35 * r, -0.95 * r, r, -0.8 * r, r, -0.3 * r);
                    heart.curveTo(r, 0.2 * r, 0.2 * r, 0.6 * r, 0, 0.85 * r);
                    heart.closePath();
                    return heart;
                }
                case "ring": {
                    Area ring = new Area(new Ellipse2D.Double(-r, -r, 2 * r, 2 * r));
                    ring.subtract(new Area(new Ellipse2D.Double(-0.55 * r, -0.55 * r, 1.1 * r, 1.1 * r)));
                    return ring;
                }
                case "arrow":
                    // pointing right, before its rotation
                    return polygon(r, -0.95, -0.25, 0.15, -0.25, 0.15, -0.65, 0.95, 0,
                            0.15, 0.65, 0.15, 0.25, -0.95, 0.25);
                default:
                    throw new IllegalArgumentException(name);
            }
        }

        /** The polygon through the points x0, y0, x1, y1, ..., given in radii r. */
        private static Shape polygon(double r, double... points) {
            Path2D.Double polygon = new Path2D.Double();
            polygon.moveTo(points[0] * r, points[1] * r);
            for (int i = 2; i < points.length; i += 2) {
                polygon.lineTo(points[i] * r, points[i + 1] * r);
            }
            polygon.closePath();
            return polygon;
        }
    }

    /** A category of stickers.json. */
    private static class Category {
        String name;
        List<Item> items;
    }

    /** An item of stickers.json. */
    private static class Item {
        String name;
        String shape;
        String fill;
        String background;
        double rotation;
        /** Not in the file: whether it is a photo (opaque, 400x300) or a sticker. */
        transient boolean photo;
    }
}
