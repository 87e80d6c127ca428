/*
 * An unchecked exception carrying a message and, optionally, the underlying parser error as its
 * cause.
 */
package others;

/**
 * Thrown by svg.SvgRenderer when a logo's text is not an SVG it can draw. Unchecked, so callers
 * catch it only where they can go on without the render.
 */
public class SVGParseException extends RuntimeException {

    public SVGParseException(String message) {
        super(message);
    }

    public SVGParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
