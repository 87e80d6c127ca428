/*
 * Provides startEditor to the other activity tests and, through start, saves the editor as a PNG.
 * startEditor starts the content server first, then creates the launcher activity and reads the
 * intent it started. It then builds the activity that intent names and drains the main looper.
 * NATIVE graphics mode lets the decor view draw real pixels, and the qualifiers fix the screen
 * size.
 */
package com.dravidex.logoplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: it starts the stand-in content server on this machine, then Robolectric
 * starts the launcher activity as Android would and follows it to the editor, and a screenshot of
 * the editor is written to target/screenshot.png. Its name keeps it out of a plain "mvn test".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity editor = startEditor();
        View screen = editor.getWindow().getDecorView();
        // createBitmap throws if the decor view has a zero width or height, as it would without
        // layout.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory; FileOutputStream fails if the target
        // directory does not exist.
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of the editor: " + file.getAbsolutePath());
    }

    /** The port of the web_fonts_url and stickers_url settings. */
    public static final int CONTENT_SERVER_PORT = 8765;

    /** Starts the launcher and then the activity that it starts, as Android does. */
    public static Activity startEditor() throws ClassNotFoundException {
        ContentServer.start(CONTENT_SERVER_PORT);
        Robolectric.buildActivity(LogoMakerActivity.class).setup();
        // Robolectric records the launcher's startActivity instead of running it; null here would
        // mean the launcher started nothing.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends Activity> editorClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // The recorded intent is passed on so the editor receives the launcher's extras.
        Activity editor = Robolectric.buildActivity(editorClass, next).setup().get();
        // Runs work posted to the main looper during setup so callers get a settled editor.
        ShadowLooper.idleMainLooper();
        return editor;
    }
}
