/*
 * Holds the fixed values of one new-design choice, set once in the constructor and only read after
 * that.
 */
package app.template.list;

/**
 * A choice of the new-design list: its title, canvas size and type (1 a blank canvas, 45 the
 * special canvas, 101 logo templates, any other the server's templates of that type).
 */
public class TemplateInfo {
    private final String title;
    private final int width;
    private final int height;
    /**
     * LogoMakerActivity.showNewDesign builds these, such as 1280 by 720 with type 1 for a wide
     * blank canvas, and hands them to CanvasListAdapter.
     */
    private final int type;

    public TemplateInfo(String title, int width, int height, int type) {
        this.title = title;
        this.width = width;
        this.height = height;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getType() {
        return type;
    }
}
