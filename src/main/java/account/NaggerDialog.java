/*
 * Shows a full-width dialog asking the user to open the app's store listing. It offers three
 * choices. Yes opens the store page and Never store the "naggingDismissed" flag in the given
 * preferences before closing. Later only closes the dialog and leaves the flag unset.
 */
package account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.dravidex.logoplus.R;
import com.dravidex.logoplus.activity.LogoMakerActivity;

public class NaggerDialog extends Dialog {
    private final SharedPreferences prefs;

    public NaggerDialog(Context context, SharedPreferences prefs) {
        super(context);
        this.prefs = prefs;
    }

    private void onYesClicked(View v) {
        // The static flag is set before the activity starts, so it is already true even if the
        // launch fails.
        LogoMakerActivity.openingOtherApp = true;
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.dravidex.logoplus"));
        // With no app to handle the market URI, startActivity throws; that is caught, and the
        // dialog is still marked dismissed.
        try {
            getContext().startActivity(marketIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        markDismissed();
    }

    private void onLaterClicked(View v) {
        dismiss();
    }

    private void onNeverClicked(View v) {
        markDismissed();
    }

    private void markDismissed() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("naggingDismissed", true);
        // apply() writes to disk in the background and does not block the click.
        editor.apply();
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nagger);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Starting from the window's current attributes keeps its other settings while widening
        // the dialog to the screen width.
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        this.findViewById(R.id.button_yes).setOnClickListener(this::onYesClicked);
        this.findViewById(R.id.button_later).setOnClickListener(this::onLaterClicked);
        this.findViewById(R.id.button_never).setOnClickListener(this::onNeverClicked);
    }
}
