/*
 * Decides for each string whether to draw it with drawText by scanning its code points once. The
 * scan stops at the first code point that is outside the Basic Multilingual Plane or that belongs
 * to a fixed set of joining or reordering scripts.
 */
package scripts;

import java.util.EnumSet;
import java.util.Set;

/**
 * Tells whether a text must be drawn with Canvas.drawText rather than as a glyph outline path:
 * scripts whose letters join or reorder need the text shaper, and emoji keep their colours only
 * when drawn as text.
 */
public final class ScriptDetector {
    private static final Set<Character.UnicodeScript> SHAPED_SCRIPTS = EnumSet.of(
            Character.UnicodeScript.ARABIC, Character.UnicodeScript.HEBREW, Character.UnicodeScript.SYRIAC,
            Character.UnicodeScript.THAANA, Character.UnicodeScript.DEVANAGARI, Character.UnicodeScript.BENGALI,
            Character.UnicodeScript.GURMUKHI, Character.UnicodeScript.GUJARATI, Character.UnicodeScript.ORIYA,
            Character.UnicodeScript.TAMIL, Character.UnicodeScript.TELUGU, Character.UnicodeScript.KANNADA,
            Character.UnicodeScript.MALAYALAM, Character.UnicodeScript.SINHALA, Character.UnicodeScript.THAI,
            Character.UnicodeScript.LAO, Character.UnicodeScript.TIBETAN, Character.UnicodeScript.MYANMAR,
            Character.UnicodeScript.KHMER);

    private ScriptDetector() {
    }

    public static boolean requiresDrawText(String text) {
        // Steps by code point, not by char, so a surrogate pair is read as one character; an empty
        // string gives false.
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            // Every supplementary code point counts, emoji or not, so "Hi" followed by an emoji
            // returns true while plain Latin text returns false.
            if (Character.isSupplementaryCodePoint(codePoint)
                    || SHAPED_SCRIPTS.contains(Character.UnicodeScript.of(codePoint))) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }
}
