package com.dravidex.logoplus.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.dravidex.logoplus.R;
import com.dravidex.logoplus.designobjects.TextObject;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** What a user does on the editor's screen, for the tests. */
final class Ui {
    private Ui() {
    }

    /** Adds a text from the Text tab and returns it. */
    static TextObject addText(LogoMakerActivity editor, String words) {
        editor.findViewById(R.id.tab_text).performClick();
        editor.findViewById(R.id.add_text).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        firstEditText(dialog.getWindow().getDecorView()).setText(words);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return (TextObject) editor.logoEditor.state.items.lastElement();
    }

    static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the main looper and background work run until the condition holds (at most 10 s). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    static void click(LogoMakerActivity editor, int id) {
        editor.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }
}
