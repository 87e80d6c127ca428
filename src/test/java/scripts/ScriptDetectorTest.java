/*
 * Checks that ScriptDetector.requiresDrawText is false for plain Latin with digits and true once a
 * string holds joined-script letters or an emoji written as a surrogate pair.
 */
package scripts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScriptDetectorTest {

    @Test
    public void joinedScriptsAndEmojiAreDrawnAsTextAndLatinAsOutlines() {
        assertFalse(ScriptDetector.requiresDrawText("Logo Plus 2024"));
        assertTrue(ScriptDetector.requiresDrawText("Logo \u0634\u0639\u0627\u0631"));
        assertTrue(ScriptDetector.requiresDrawText("\u0932\u094b\u0917\u094b"));
        assertTrue(ScriptDetector.requiresDrawText("Star \uD83C\uDF1F"));
    }
}
