package contentserver;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * The templates of the content server stand-in (see ContentServer), made from plain data: the file
 * stubs/contentserver/templates.json lists the page size and the templates, each with an id, a
 * type, a canvas size, a background colour, a text with its colour and font file (one of the
 * fonts the server serves under /files/), a picture (a photo or sticker of stickers.json, served
 * under /stickers/files/) and a logo (an SVG file of the app's src/main/assets/logos).
 * <ul>
 * <li>POST /templates/list with the form fields template_type and page: that page of the type's
 * templates, as {"logos": [{"id", "data": the template's URL, "preview": its preview's URL}]};
 * <li>GET /templates/data/&lt;id&gt;: the template as the app's template format: the canvas and
 * background fields and "templateObjects", the text on top, the picture in the middle, the logo
 * below (a template with an empty text is its background alone, without "templateObjects");
 * <li>GET /templates/previews/&lt;id&gt;.png: the background with the text, 120 px wide.
 * </ul>
 * Both JSON answers are AES-encrypted (ECB, PKCS5 padding) with the key of the app's
 * template_json_key string (read from src/main/res/values/strings.xml) and sent in Base64, as the
 * app's protocol reads them. Paths are relative to the working directory, the repository root.
 */
final class TemplateServer {
    static final String PREFIX = "/templates/";
    private static final File DATA = new File("stubs/contentserver/templates.json");
    private static final File STRINGS = new File("src/main/res/values/strings.xml");
    private static final File LOGOS = new File("src/main/assets/logos");
    private static final Pattern KEY = Pattern.compile("<string name=\"template_json_key\">([^<]*)</string>");

    private final Data data;
    private final Map<String, Path> fonts;
    private final String base;
    private final SecretKeySpec key;

    TemplateServer(int port, Map<String, Path> fonts) {
        this.fonts = fonts;
        this.base = "http://127.0.0.1:" + port;
        try (Reader reader = Files.newBufferedReader(DATA.toPath(), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, Data.class);
            Matcher matcher = KEY.matcher(Files.readString(STRINGS.toPath()));
            if (!matcher.find()) {
                throw new IllegalStateException(STRINGS + " has no template_json_key");
            }
            key = new SecretKeySpec(matcher.group(1).getBytes(StandardCharsets.UTF_8), "AES");
        } catch (IOException e) {
            throw new UncheckedIOException("can't read " + DATA.getAbsolutePath() + " or " + STRINGS, e);
        } catch (JsonParseException e) {
            throw new IllegalStateException(DATA + ": not the JSON expected: " + e.getMessage());
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            byte[] answer = null;
            String type = "text/plain; charset=utf-8";
            if ("POST".equals(method) && path.equals(PREFIX + "list")) {
                Map<String, String> form = ContentServer.query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                answer = encrypt(list(form.get("template_type"), form.get("page")));
            } else if ("GET".equals(method) && path.startsWith(PREFIX + "data/")) {
                Template template = find(path.substring((PREFIX + "data/").length()));
                answer = template == null ? null : encrypt(template(template));
            } else if ("GET".equals(method) && path.startsWith(PREFIX + "previews/") && path.endsWith(".png")) {
                Template template = find(path.substring((PREFIX + "previews/").length(), path.length() - ".png".length()));
                answer = template == null ? null : preview(template);
                type = "image/png";
            }
            if (answer == null) {
                ContentServer.send(exchange, 404, "text/plain; charset=utf-8", "Not found\n".getBytes(StandardCharsets.UTF_8));
            } else {
                ContentServer.send(exchange, 200, type, answer);
            }
        }
    }

    private Template find(String id) {
        for (Template template : data.templates) {
            if (String.valueOf(template.id).equals(id)) {
                return template;
            }
        }
        return null;
    }

    /** A page of the type's templates; an unknown type or a page past the end is empty. */
    private String list(String templateType, String page) {
        List<Map<String, Object>> logos = new ArrayList<>();
        int index = 0;
        int first;
        try {
            first = Integer.parseInt(page) * data.pageSize;
        } catch (NumberFormatException e) {
            first = -1;
        }
        for (Template template : data.templates) {
            if (String.valueOf(template.type).equals(templateType)) {
                if (first >= 0 && index >= first && index < first + data.pageSize) {
                    Map<String, Object> entry = new LinkedHashMap<>();
                    entry.put("id", template.id);
                    entry.put("data", base + PREFIX + "data/" + template.id);
                    entry.put("preview", base + PREFIX + "previews/" + template.id + ".png");
                    logos.add(entry);
                }
                index++;
            }
        }
        return new Gson().toJson(Map.of("logos", logos));
    }

    /** The template in the app's format. */
    private String template(Template template) throws IOException {
        int w = template.width;
        int h = template.height;
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("canvas_width", w);
        answer.put("canvas_height", h);
        answer.put("bg_color", Color.decode(template.background).getRGB());
        answer.put("bg_texture_drawable", 0);
        answer.put("bg_custom_texture_drawable", "");
        answer.put("bg_texture_scale", 0);
        answer.put("bg_texture_tile_mode", 0);
        answer.put("bg_texture_blend_drawable", 0);
        answer.put("bg_custom_texture_blend_drawable", "");
        answer.put("bg_texture_filter_adjuster", 50);
        answer.put("bg_texture_filter_type", "");
        answer.put("bg_gradient", "");
        answer.put("bg_opacity", 255);
        for (String corner : new String[]{"top_right", "top_left", "bottom_left", "bottom_right"}) {
            answer.put("bg_border_radius_" + corner, 0);
        }
        if (template.text.isEmpty()) {
            return new Gson().toJson(answer);
        }
        List<Map<String, Object>> objects = new ArrayList<>();
        Map<String, Object> text = object(w / 2, h / 5);
        text.put("txt", template.text);
        text.put("text_size", String.valueOf(w / 10));
        text.put("color", Color.decode(template.textColor).getRGB());
        text.put("custom_typeface", fonts.containsKey(template.font) ? base + "/files/" + template.font : "");
        for (String field : new String[]{"typeface", "bold", "italic", "letter_spacing", "line_height",
                "curve_height", "wave_height", "circular_degree", "align_text", "underline"}) {
            text.put(field, 0);
        }
        text.put("gradient", "");
        objects.add(text);
        Map<String, Object> picture = object(w / 2, h / 2);
        picture.put("file", base + "/stickers/files/" + template.picture + ".png");
        picture.put("scale", String.valueOf(w / 2 / 400f));
        objects.add(picture);
        Map<String, Object> logo = object(w / 2, h * 4 / 5);
        logo.put("svg_data", Files.readString(new File(LOGOS, template.logo).toPath()));
        logo.put("svg_size", String.valueOf(w / 3));
        logo.put("svg_version", "1");
        objects.add(logo);
        answer.put("templateObjects", objects);
        return new Gson().toJson(answer);
    }

    /** The fields that every object of a template has, at x, y, plain. */
    private static Map<String, Object> object(int x, int y) {
        Map<String, Object> object = new LinkedHashMap<>();
        for (String field : new String[]{"file", "custom_texture_drawable", "custom_texture_blend_drawable",
                "custom_typeface", "txt", "svg_data", "texture_filter_type"}) {
            object.put(field, "");
        }
        for (String field : new String[]{"stroke_color", "stroke_width", "stroke_only", "shadow_x", "shadow_y",
                "shadow_color", "texture_drawable", "rotation_3d_x", "rotation_3d_y", "depth_size_3d",
                "texture_scale", "texture_tile_mode", "blend_with_color", "texture_blend_drawable", "locked",
                "flip_horizontal", "flip_vertical"}) {
            object.put(field, 0);
        }
        for (String field : new String[]{"rotation", "shadow_radius", "skew_x", "skew_y"}) {
            object.put(field, "0");
        }
        object.put("position", x + "," + y);
        object.put("scale", "1");
        object.put("width_ratio", "1");
        object.put("height_ratio", "1");
        object.put("opacity", 255);
        object.put("texture_filter_adjuster", 50);
        return object;
    }

    /** The background with the text in its colour, 120 px wide, as PNG. */
    private static byte[] preview(Template template) {
        BufferedImage image = new BufferedImage(120, 120 * template.height / template.width, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(Color.decode(template.background));
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.setColor(Color.decode(template.textColor));
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));
            FontMetrics metrics = g.getFontMetrics();
            g.drawString(template.text, (image.getWidth() - metrics.stringWidth(template.text)) / 2, image.getHeight() / 5 + metrics.getAscent() / 2);
        } finally {
            g.dispose();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    private byte[] encrypt(String json) {
        return encrypt(json, key);
    }

    /** The JSON, AES-encrypted (ECB, PKCS5 padding) with the key, in Base64. */
    static byte[] encrypt(String json, SecretKeySpec key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.getEncoder().encode(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** templates.json. */
    private static class Data {
        int pageSize;
        List<Template> templates;
    }

    /** A template of templates.json. */
    private static class Template {
        int id;
        int type;
        int width;
        int height;
        String background;
        String text;
        String textColor;
        String font;
        String picture;
        String logo;
    }
}
