/*
 * Holds one font's data for the font lists. The activity builds built-in entries with an empty
 * file name, while the web catalogue is read from JSON by Gson straight into the private fields,
 * which have no setters. Identity rests on the file name alone, and the selection flag stays out
 * of serialization.
 */
package app.fonts;

/**
 * A font of a font list: a bundled or imported file (fileName is its path), or a web font with
 * its download source, family and styles. Two items are the same font when their files are.
 */
public class FontItem {
    /**
     * Boxed, so a catalogue entry without an id reads as null rather than 0.
     */
    private Integer id;
    private String name;
    private String fileName;
    private String source;
    private String family;
    private String[] styles;
    /**
     * Gson skips transient fields by default, so the selection neither comes from nor goes into
     * JSON.
     */
    private transient boolean selected;

    public FontItem(int id, String name, String fileName) {
        this.id = id;
        this.name = name;
        this.fileName = fileName;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }

    public String getSource() {
        return source;
    }

    public String getFamily() {
        return family;
    }

    public String[] getStyles() {
        return styles;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object other) {
        // String.valueOf turns a null file name into "null", so two items without a file name
        // count as equal; the built-in entries, which all share the empty name, are equal to one
        // another as well.
        return other instanceof FontItem && String.valueOf(fileName).equals(String.valueOf(((FontItem) other).fileName));
    }

    @Override
    public int hashCode() {
        // Hashes the same string that equals compares, so equal items always land in the same
        // bucket.
        return String.valueOf(fileName).hashCode();
    }
}
