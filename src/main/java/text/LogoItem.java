/*
 * Immutable record of one logo, keeping three of the five values its constructor receives.
 */
package text;

/**
 * A logo of the account ("my logos"): its id, the address of its SVG and of its PNG preview; the
 * server's PNG and SVG preview addresses are not used.
 */
public class LogoItem {
    private final int id;
    private final String svg;
    private final String pngPreview;

    /**
     * Argument order matters: the second argument is the dropped png and the third the kept svg,
     * so swapping them stores the wrong address.
     */
    public LogoItem(int id, String png, String svg, String pngPreview, String svgPreview) {
        this.id = id;
        this.svg = svg;
        this.pngPreview = pngPreview;
    }

    public int getId() {
        return id;
    }

    public String getSvg() {
        return svg;
    }

    public String getPngPreview() {
        return pngPreview;
    }
}
