/*
 * Turns SVG text into an SvgRenderResult by reading the same string twice. androidsvg parses it
 * for drawing and for the document size. The platform's DOM parser reads it again to collect the
 * gradients, which are resolved through href chains and converted to the percent units of the
 * gradient editor. When a stroke is wanted, that pass also writes an outline copy whose
 * placeholder widths the result fills in at render time. An SVG androidsvg can't use throws, while
 * XML the DOM parser rejects only leaves the gradients empty and the stroke off.
 */
package svg;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.caverock.androidsvg.SVG;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import others.SVGParseException;

/**
 * Renders the SVG of a logo or shape with the style of an SvgLogoObject. androidsvg parses and
 * draws the SVG; the shadow, stroke, opacity and texture are laid on in
 * SvgRenderResult.renderPicture, and the gradients are read from the SVG's XML for the gradient
 * panel.
 */
public class SvgRenderer {

    /** The size used for an SVG that gives neither width, height nor viewBox. */
    private static final float DEFAULT_SIZE = 512f;

    /**
     * Stand for the stroke width in the outline copy until the pixel size is known: in canvas
     * pixels for shapes, and in the SVG's units for text, which androidsvg always strokes in user
     * units.
     */
    static final String STROKE_WIDTH = "STROKE_WIDTH_PX";
    static final String TEXT_STROKE_WIDTH = "STROKE_WIDTH_USER";

    // Each shape of the outline copy is drawn as a stroke only. Shapes stroke in canvas pixels
    // (non-scaling-stroke), so transforms inside the SVG don't change the width.
    private static final String OUTLINE_STYLE = "fill:none;stroke:#000000;stroke-opacity:1;stroke-dasharray:none;stroke-linejoin:round;stroke-linecap:round;stroke-width:";

    private static final Set<String> SHAPES = new HashSet<>(Arrays.asList(
            "path", "rect", "circle", "ellipse", "line", "polyline", "polygon"));
    private static final Set<String> TEXT = new HashSet<>(Arrays.asList("text", "tspan", "textPath"));
    // their content is geometry or paint for other elements, not drawn shapes
    private static final Set<String> KEPT = new HashSet<>(Arrays.asList("clipPath", "mask", "pattern", "marker"));

    /**
     * Matches one number as SVG writes it, signed, with an optional fraction and exponent:
     * "-1.5e2", ".5" and "3." all match, and from "10px" only "10" is taken.
     */
    private static final Pattern NUMBER = Pattern.compile("[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");
    /**
     * One transform function: its name and the arguments up to the closing parenthesis, as in
     * "rotate(45 10 10)".
     */
    private static final Pattern TRANSFORM = Pattern.compile("([a-zA-Z]+)\\s*\\(([^)]*)\\)");
    private static final Pattern CSS_RULE = Pattern.compile("([^{}]+)\\{([^}]*)\\}");

    /**
     * A linearGradient or radialGradient of the SVG as the gradient panel shows it. Coordinates
     * are percentages (0 to 100) of the area the gradient spans, the units of the gradient
     * editor: the shape's box, or the viewBox for a userSpaceOnUse gradient.
     */
    public static class GradientDef {
        public boolean linear;
        /** Stop colors as ARGB with stop-opacity, and their offsets from 0 to 1. */
        public ArrayList<Integer> colors = new ArrayList<>();
        public ArrayList<Float> positions = new ArrayList<>();
        /** The radius r of a radial gradient, in percent of the area's width; 0 when linear. */
        public float radius;
        /** Whether gradientTransform is set; matrix holds it in the percent units. */
        public boolean hasTransform;
        public Matrix matrix = new Matrix();
        /** Linear: x1, y1, x2, y2. Radial: the circle's box. Both before the transform. */
        public float rectLeft, rectTop, rectRight, rectBottom;
        /** The same points after the transform. */
        public float boundsLeft, boundsTop, boundsRight, boundsBottom;
        /**
         * Radial only, after the transform: the centre, then the point at the radius in the
         * direction of the focus (to the right when the focus is the centre).
         */
        public float radialLeft, radialTop, radialRight, radialBottom;
    }

    /**
     * Parses svgData and returns its render with the given style. The SVG keeps its own size,
     * which the result's drawable reports; renderPicture draws it at any size. The texture, when
     * given, fills the shapes and is laid out over width x height, the unstretched size of the
     * object. logoId and svgVersion only name the logo in the exception.
     *
     * @throws SVGParseException when svgData is not an SVG that androidsvg can draw
     */
    public static SvgRenderResult render(String svgData, float shadowRadius, int shadowX, int shadowY, int shadowColor, int opacity, Bitmap texture, int textureScale, int tileMode, float sizeOffset, int strokeWidth, int strokeColor, boolean strokeOnly, int width, int height, int logoId, int svgVersion) {
        SVG svg;
        RectF viewBox;
        float docWidth, docHeight;
        try {
            svg = SVG.getFromString(svgData);
            // these throw when the document has no svg root
            viewBox = svg.getDocumentViewBox();
            docWidth = svg.getDocumentWidth();
            docHeight = svg.getDocumentHeight();
        } catch (com.caverock.androidsvg.SVGParseException | RuntimeException e) {
            throw new SVGParseException("Logo " + logoId + " (SVG version " + svgVersion + ") is not a usable SVG: " + e.getMessage(), e);
        }

        // The SVG's own size: width and height, or what the viewBox gives for the missing ones.
        boolean hasBox = viewBox != null && viewBox.width() > 0 && viewBox.height() > 0;
        // With no width, height 50 and a 200 x 100 viewBox, the width is 50 * 200 / 100 = 100 and
        // the height 50. With neither width nor height the viewBox's 200 x 100 is used, and
        // without a usable viewBox each missing side is 512.
        float svgWidth = docWidth > 0 ? docWidth
                : hasBox ? (docHeight > 0 ? docHeight * viewBox.width() / viewBox.height() : viewBox.width())
                : DEFAULT_SIZE;
        float svgHeight = docHeight > 0 ? docHeight
                : hasBox ? (docWidth > 0 ? docWidth * viewBox.height() / viewBox.width() : viewBox.height())
                : DEFAULT_SIZE;

        SvgRenderResult result = new SvgRenderResult(svg, svgWidth, svgHeight);
        // Without a viewBox, one unit is one pixel of the SVG's own size.
        result.unitsWidth = hasBox ? viewBox.width() : svgWidth;
        result.unitsHeight = hasBox ? viewBox.height() : svgHeight;
        result.shadowRadius = shadowRadius;
        result.shadowX = shadowX;
        result.shadowY = shadowY;
        result.shadowColor = shadowColor;
        // Clamped so renderPicture can compare with 255 and pass the value straight to
        // saveLayerAlpha.
        result.opacity = Math.max(0, Math.min(255, opacity));
        result.texture = texture;
        result.textureScale = textureScale;
        result.tileMode = tileMode;
        // Before the caller knows its size, it is the one SvgLogoObject works out from sizeOffset.
        result.textureWidth = width > 0 ? width : svgWidth + sizeOffset;
        // For a 100 x 50 SVG with sizeOffset 20 and no size given, the box is 120 wide and 50 + 20
        // * 50 / 100 = 60 high, keeping the aspect.
        result.textureHeight = height > 0 ? height : svgHeight + sizeOffset * svgHeight / svgWidth;
        result.strokeWidth = strokeWidth;
        result.strokeColor = strokeColor;
        result.strokeOnly = strokeOnly;

        // androidsvg keeps its model to itself, so gradients and the outline come from the XML.
        Document doc = parseXml(svgData);
        if (doc != null) {
            Map<String, String> classes = classRules(doc);
            // User-space gradients are measured against the viewBox, or against the SVG's own size
            // when it has no viewBox.
            result.gradients = readGradients(doc, hasBox ? viewBox : new RectF(0, 0, svgWidth, svgHeight), classes);
            // The outline copy is built only when a stroke is asked for; it edits the parsed
            // document in place, after the gradients have been read from it.
            if (strokeWidth > 0) result.outlineSvg = outlineSvg(doc, classes);
        }
        return result;
    }

    /**
     * The factory is not namespace aware by default, so tag names keep any prefix, which is why
     * localName strips it; any failure yields null.
     */
    private static Document parseXml(String svgData) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // don't go to the network for the DTD of a DOCTYPE
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException e) {
                // Android's parser has no such feature and never loads it
            }
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(svgData)));
        } catch (Exception e) {
            return null;
        }
    }

    /** The declarations of the style sheets' plain class rules, like Illustrator's .st0{fill:none;}, by class. */
    private static Map<String, String> classRules(Document doc) {
        Map<String, String> rules = new HashMap<>();
        NodeList all = doc.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            if (!localName((Element) all.item(i)).equals("style")) continue;
            Matcher rule = CSS_RULE.matcher(all.item(i).getTextContent());
            while (rule.find()) {
                for (String selector : rule.group(1).split(",")) {
                    selector = selector.trim();
                    // Only a lone class selector is kept: ".a, .b" gives both classes, but
                    // "rect.a" or ".a .b" is skipped. A repeated class joins its declarations with
                    // ";" in document order, so, since declared takes the last value, a later rule
                    // wins.
                    if (selector.matches("\\.[\\w-]+")) rules.merge(selector.substring(1), rule.group(2), (a, b) -> a + ";" + b);
                }
            }
        }
        return rules;
    }

    /**
     * Indexes every gradient with an id first, so an href can point to a gradient later in the
     * file. A repeated id keeps the last element, gradients without an id are left out, and a
     * gradient with no stops anywhere in its chain is dropped.
     */
    private static Map<String, GradientDef> readGradients(Document doc, RectF area, Map<String, String> classes) {
        Map<String, Element> byId = new HashMap<>();
        NodeList all = doc.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            String name = localName(e);
            if ((name.equals("linearGradient") || name.equals("radialGradient")) && !e.getAttribute("id").isEmpty()) {
                byId.put(e.getAttribute("id"), e);
            }
        }
        Map<String, GradientDef> gradients = new HashMap<>();
        for (Map.Entry<String, Element> entry : byId.entrySet()) {
            GradientDef def = readGradient(entry.getValue(), byId, area, classes);
            if (def != null) gradients.put(entry.getKey(), def);
        }
        return gradients;
    }

    /**
     * Builds one GradientDef. The stops come from the nearest gradient in the href chain that has
     * any, and every other attribute from the nearest that sets it. Coordinates are then turned
     * into percent of the area, both before and after gradientTransform.
     */
    private static GradientDef readGradient(Element gradient, Map<String, Element> byId, RectF area, Map<String, String> classes) {
        // the gradient and those it takes attributes and stops from through href, nearest first
        List<Element> chain = new ArrayList<>();
        // The contains check ends the walk at a cycle, and an href to an unknown or non-local id
        // gives null and ends it too.
        for (Element e = gradient; e != null && !chain.contains(e); e = byId.get(href(e))) {
            chain.add(e);
        }

        GradientDef def = new GradientDef();
        def.linear = localName(gradient).equals("linearGradient");

        for (Element e : chain) {
            List<Element> stops = new ArrayList<>();
            for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && localName((Element) n).equals("stop")) stops.add((Element) n);
            }
            if (stops.isEmpty()) continue;
            float offset = 0;
            for (Element stop : stops) {
                // offsets never go back
                offset = Math.max(offset, Math.min(1, fraction(stop.getAttribute("offset"), 0)));
                int color = parseColor(property(stop, "stop-color", classes), Color.BLACK);
                float alpha = Math.max(0, Math.min(1, fraction(property(stop, "stop-opacity", classes), 1)));
                // A missing stop-color is black, and stop-opacity scales the colour's own alpha:
                // stop-opacity 0.5 on #ff0000 gives alpha round(127.5) = 128.
                def.colors.add(Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color)));
                def.positions.add(offset);
            }
            // Only the first element with stops contributes; stops are never merged across the
            // chain.
            break;
        }
        // without stops a gradient paints nothing; one stop paints one color, given here as two
        if (def.colors.isEmpty()) return null;
        if (def.colors.size() == 1) {
            def.colors.add(def.colors.get(0));
            // A lone stop at offset 0.4 is repeated, and the pair is placed at 0 and 1.
            def.positions.set(0, 0f);
            def.positions.add(1f);
        }

        // From gradient units to percent: bounding-box fractions times 100, user units by the area.
        boolean userSpace = "userSpaceOnUse".equals(attribute(chain, "gradientUnits"));
        float scaleX = userSpace ? 100 / area.width() : 100;
        float scaleY = userSpace ? 100 / area.height() : 100;
        Matrix toPercent = new Matrix();
        if (userSpace) toPercent.setTranslate(-area.left, -area.top);
        // With a 200 x 100 area at the origin, user x 50 maps to 25 percent; in bounding-box units
        // the fraction 0.25 maps to 25 as well.
        toPercent.postScale(scaleX, scaleY);

        Matrix transform = parseTransform(attribute(chain, "gradientTransform"));
        // A transform that works out to the identity, such as "translate(0)", counts as none.
        def.hasTransform = !transform.isIdentity();
        // the transform in percent units: back to gradient units, transform, to percent again
        toPercent.invert(def.matrix);
        def.matrix.postConcat(transform);
        def.matrix.postConcat(toPercent);

        if (def.linear) {
            float[] points = {
                    coordinate(attribute(chain, "x1"), "0%", userSpace, area.left, area.width()),
                    coordinate(attribute(chain, "y1"), "0%", userSpace, area.top, area.height()),
                    coordinate(attribute(chain, "x2"), "100%", userSpace, area.left, area.width()),
                    coordinate(attribute(chain, "y2"), "0%", userSpace, area.top, area.height())};
            toPercent.mapPoints(points);
            def.rectLeft = points[0];
            def.rectTop = points[1];
            def.rectRight = points[2];
            def.rectBottom = points[3];
            def.matrix.mapPoints(points);
            def.boundsLeft = points[0];
            def.boundsTop = points[1];
            def.boundsRight = points[2];
            def.boundsBottom = points[3];
        } else {
            String cx = attribute(chain, "cx");
            String cy = attribute(chain, "cy");
            String fx = attribute(chain, "fx");
            String fy = attribute(chain, "fy");
            float[] points = {
                    coordinate(cx, "50%", userSpace, area.left, area.width()),
                    coordinate(cy, "50%", userSpace, area.top, area.height()),
                    coordinate(fx != null ? fx : cx, "50%", userSpace, area.left, area.width()),
                    coordinate(fy != null ? fy : cy, "50%", userSpace, area.top, area.height())};
            // The radius is a length, so its origin is 0, and a percentage of it is taken of the
            // area's width only.
            float r = coordinate(attribute(chain, "r"), "50%", userSpace, 0, area.width());
            toPercent.mapPoints(points);
            float rx = r * scaleX;
            // One radius becomes an ellipse in percent when the area isn't square: r 50 in a 200 x
            // 100 user area is 25 wide and 50 high, while in bounding-box units both are r * 100.
            float ry = r * scaleY;
            def.radius = rx;
            RectF box = new RectF(points[0] - rx, points[1] - ry, points[0] + rx, points[1] + ry);
            def.rectLeft = box.left;
            def.rectTop = box.top;
            def.rectRight = box.right;
            def.rectBottom = box.bottom;
            // mapRect gives the axis-aligned box around the transformed box, so a rotation makes
            // the bounds grow.
            def.matrix.mapRect(box);
            def.boundsLeft = box.left;
            def.boundsTop = box.top;
            def.boundsRight = box.right;
            def.boundsBottom = box.bottom;

            float dx = points[2] - points[0];
            float dy = points[3] - points[1];
            float length = (float) Math.hypot(dx, dy);
            if (length > 0) {
                dx /= length;
                dy /= length;
            } else {
                dx = 1;
                dy = 0;
            }
            // A focus 10 right and 10 below the centre gives the direction (0.707, 0.707); with rx
            // 25 and ry 50 the point lies 17.7 right of and 35.4 below the centre.
            float[] radial = {points[0], points[1], points[0] + rx * dx, points[1] + ry * dy};
            def.matrix.mapPoints(radial);
            def.radialLeft = radial[0];
            def.radialTop = radial[1];
            def.radialRight = radial[2];
            def.radialBottom = radial[3];
        }
        return def;
    }

    /**
     * The SVG with every visible shape turned into its outline: no fill, and a black stroke of
     * the placeholder width. Shapes with neither fill nor stroke, like a frame rect with
     * fill="none", stay invisible. Returns null if the copy can't be written.
     */
    private static String outlineSvg(Document doc, Map<String, String> classes) {
        // Starts with fill on and stroke off, the SVG defaults for the root.
        outline(doc.getDocumentElement(), false, true, classes);
        try {
            StringWriter writer = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Walks the tree depth first, carrying the inherited fill and stroke state. An element's own
     * fill or stroke, unless it is inherit, replaces that state for the element and its
     * descendants. Clip paths, masks, patterns and markers are skipped with their whole subtree.
     */
    private static void outline(Element e, boolean noFill, boolean noStroke, Map<String, String> classes) {
        String name = localName(e);
        if (KEPT.contains(name)) return;
        String fill = property(e, "fill", classes);
        String stroke = property(e, "stroke", classes);
        // A g with fill="none" and a child path with no paint gives the path
        // fill:none;stroke:none; a stroke="red" on the path would give it the outline style
        // instead.
        if (fill != null && !fill.equals("inherit")) noFill = isNone(fill);
        if (stroke != null && !stroke.equals("inherit")) noStroke = isNone(stroke);
        if (SHAPES.contains(name) || TEXT.contains(name)) {
            // Shapes get the pixel placeholder with non-scaling-stroke; text gets the user-unit
            // placeholder, which is later divided by pixels per unit.
            String outline = noFill && noStroke ? "fill:none;stroke:none"
                    : SHAPES.contains(name) ? OUTLINE_STYLE + STROKE_WIDTH + ";vector-effect:non-scaling-stroke"
                    : OUTLINE_STYLE + TEXT_STROKE_WIDTH;
            // the style attribute wins over the other attributes, and its last declarations win
            String style = e.getAttribute("style").trim();
            e.setAttribute("style", (style.isEmpty() ? "" : style + ";") + outline);
        }
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) outline((Element) n, noFill, noStroke, classes);
        }
    }

    private static boolean isNone(String paint) {
        // Both none and transparent, in any case, mean no paint; any other value, a url(#id)
        // gradient included, counts as paint.
        return paint.equalsIgnoreCase("none") || paint.equalsIgnoreCase("transparent");
    }

    /** A property as CSS ranks it: from the style attribute, a class rule, or the attribute. */
    private static String property(Element e, String name, Map<String, String> classes) {
        // A style "fill:red", a class rule fill:blue and fill="green" give red; without the style,
        // the first listed class that sets fill wins, and only then the attribute.
        String value = declared(e.getAttribute("style"), name);
        // An empty class attribute splits into one empty name, which finds no rule, since every
        // stored class name has at least one character.
        for (String c : e.getAttribute("class").trim().split("\\s+")) {
            if (value == null) value = declared(classes.get(c), name);
        }
        if (value == null && e.hasAttribute(name)) value = e.getAttribute(name).trim();
        return value;
    }

    // the last value given to name in a list of declarations
    private static String declared(String declarations, String name) {
        if (declarations == null) return null;
        String value = null;
        // "fill:red; fill : blue" gives "blue"; a declaration with nothing before its colon is
        // skipped.
        for (String declaration : declarations.split(";")) {
            int colon = declaration.indexOf(':');
            if (colon > 0 && declaration.substring(0, colon).trim().equals(name)) {
                value = declaration.substring(colon + 1).trim();
            }
        }
        return value;
    }

    private static String attribute(List<Element> chain, String name) {
        for (Element e : chain) {
            // The trimmed value from the nearest element in the chain that sets it to something
            // non-blank, or null, so callers can apply their defaults.
            if (!e.getAttribute(name).trim().isEmpty()) return e.getAttribute(name).trim();
        }
        return null;
    }

    private static String href(Element e) {
        // xlink:href is read before href. Only a local "#id" counts, so "other.svg#id" or an empty
        // link gives null, which ends the chain.
        String link = e.getAttribute("xlink:href").trim();
        if (link.isEmpty()) link = e.getAttribute("href").trim();
        return link.startsWith("#") ? link.substring(1) : null;
    }

    // the name without a namespace prefix, as in svg:stop
    private static String localName(Element e) {
        String name = e.getTagName();
        // indexOf gives -1 when there is no colon, so the whole name comes back.
        return name.substring(name.indexOf(':') + 1);
    }

    /** A gradient coordinate in gradient units; a percentage is of the area when userSpace. */
    private static float coordinate(String value, String fallback, boolean userSpace, float origin, float size) {
        String v = value != null ? value : fallback;
        float n = number(v, 0);
        // A plain number is returned as it is, in user units or as a bounding-box fraction; text
        // without a number reads as 0.
        if (!v.endsWith("%")) return n;
        // "50%" with origin 10 and size 200 gives 110 in user space, and 0.5 in bounding-box
        // units.
        return userSpace ? origin + n / 100 * size : n / 100;
    }

    /** "0.4" and "40%" both give 0.4. */
    private static float fraction(String value, float fallback) {
        if (value == null || value.trim().isEmpty()) return fallback;
        float n = number(value, fallback);
        return value.trim().endsWith("%") ? n / 100 : n;
    }

    private static float number(String value, float fallback) {
        Matcher m = NUMBER.matcher(value);
        // Only the first number is read: "12.5px" gives 12.5, and "none" gives the fallback.
        return m.find() ? Float.parseFloat(m.group()) : fallback;
    }

    /** #rgb, #rrggbb, rgb(r, g, b) in numbers or percentages, and the names Color knows. */
    private static int parseColor(String value, int fallback) {
        if (value == null) return fallback;
        String v = value.trim().toLowerCase(Locale.ROOT);
        try {
            // "#abc" becomes "#aabbcc", because Color.parseColor does not take the short form.
            if (v.matches("#[0-9a-f]{3}")) {
                v = "#" + v.charAt(1) + v.charAt(1) + v.charAt(2) + v.charAt(2) + v.charAt(3) + v.charAt(3);
            }
            if (v.startsWith("rgb")) {
                int[] rgb = new int[3];
                Matcher m = NUMBER.matcher(v);
                // Only the first three numbers are read, so rgba loses its alpha, and missing
                // numbers stay 0; "rgb(100%, 0%, 50%)" gives 255, 0, 128.
                for (int i = 0; i < 3 && m.find(); i++) {
                    float n = Float.parseFloat(m.group());
                    if (v.startsWith("%", m.end())) n = n * 255 / 100;
                    rgb[i] = Math.max(0, Math.min(255, Math.round(n)));
                }
                return Color.rgb(rgb[0], rgb[1], rgb[2]);
            }
            // Unknown names, and values such as url(#g), make Color.parseColor throw, and the
            // fallback is returned.
            return Color.parseColor(v);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /** An SVG transform list: matrix, translate, scale, rotate, skewX and skewY. */
    private static Matrix parseTransform(String value) {
        Matrix matrix = new Matrix();
        if (value == null) return matrix;
        Matcher op = TRANSFORM.matcher(value);
        while (op.find()) {
            List<Float> n = new ArrayList<>();
            Matcher m = NUMBER.matcher(op.group(2));
            while (m.find()) n.add(Float.parseFloat(m.group()));
            // A function with no numbers, such as "scale()", is skipped, and an unknown name
            // leaves its step the identity.
            if (n.isEmpty()) continue;
            Matrix step = new Matrix();
            switch (op.group(1)) {
                case "matrix":
                    // SVG gives matrix(a b c d e f) column by column, while Android's Matrix takes
                    // rows, so the values go in as a c e / b d f / 0 0 1; a matrix without exactly
                    // six numbers stays the identity.
                    if (n.size() == 6) step.setValues(new float[]{n.get(0), n.get(2), n.get(4), n.get(1), n.get(3), n.get(5), 0, 0, 1});
                    break;
                case "translate":
                    step.setTranslate(n.get(0), n.size() > 1 ? n.get(1) : 0);
                    break;
                case "scale":
                    step.setScale(n.get(0), n.size() > 1 ? n.get(1) : n.get(0));
                    break;
                case "rotate":
                    // The rotation centre is used only when all three numbers are given;
                    // "rotate(30 5)" turns about the origin.
                    step.setRotate(n.get(0), n.size() > 2 ? n.get(1) : 0, n.size() > 2 ? n.get(2) : 0);
                    break;
                case "skewX":
                    step.setSkew((float) Math.tan(Math.toRadians(n.get(0))), 0);
                    break;
                case "skewY":
                    step.setSkew(0, (float) Math.tan(Math.toRadians(n.get(0))));
                    break;
            }
            // each transform of the list applies inside the ones before it
            matrix.preConcat(step);
        }
        return matrix;
    }
}
