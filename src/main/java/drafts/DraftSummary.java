/*
 * Holds one saved draft's listing data; everything but the name is fixed at construction.
 */
package drafts;

/**
 * A saved draft as the drafts list shows it: its id, name, canvas size, and when it was saved
 * (seconds since the epoch as text; null for drafts saved before that was kept).
 */
public class DraftSummary {
    private final int id;
    private String name;
    private final int width;
    private final int height;
    private final String date;

    public DraftSummary(int id, String name, int width, int height, String date) {
        this.id = id;
        this.name = name;
        this.width = width;
        this.height = height;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The only mutable field, so a list entry can show a rename without being rebuilt.
     */
    public void setName(String name) {
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getDate() {
        return date;
    }
}
