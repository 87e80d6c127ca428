package text;

/**
 * A logo of the account ("my logos"): its id and the addresses of its PNG and SVG and of their
 * previews.
 */
public class LogoItem {
    private final int id;
    private final String png;
    private final String svg;
    private final String pngPreview;
    private final String svgPreview;

    public LogoItem(int id, String png, String svg, String pngPreview, String svgPreview) {
        this.id = id;
        this.png = png;
        this.svg = svg;
        this.pngPreview = pngPreview;
        this.svgPreview = svgPreview;
    }

    public int getId() {
        return id;
    }

    public String getPng() {
        return png;
    }

    public String getSvg() {
        return svg;
    }

    public String getPngPreview() {
        return pngPreview;
    }

    public String getSvgPreview() {
        return svgPreview;
    }
}
