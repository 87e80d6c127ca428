/*
 * Drives the account dialog end to end in one ordered scenario: two registrations, a failed and a
 * successful login, a password reset, the logo list and account deletion. Later steps depend on
 * earlier ones, since the first address must be registered before it can log in, reset or delete.
 * Each form action goes through call, which clears the toast record, taps, waits for a toast and
 * compares its text.
 */
package com.dravidex.logoplus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.logoplus.R;
import com.dravidex.logoplus.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountTest {
    private LogoMakerActivity editor;
    private View account;

    @Test
    public void usersRegisterLogInResetSeeTheirLogosAndLeave() throws Exception {
        editor = (LogoMakerActivity) StartApp.startEditor();
        Ui.click(editor, R.id.tab_save);
        Ui.click(editor, R.id.open_store);
        // The neutral button of the store menu opens the account dialog; idling lets it show
        // before its custom view is read.
        editor.currentMenu.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        account = editor.currentDialog.getCustomView();

        // two users register; the same address twice is refused
        call(R.id.accountRegister, "ann@example.com", "secret1", R.string.account_done);
        call(R.id.accountRegister, "bob@example.com", "secret2", R.string.account_done);
        call(R.id.accountRegister, "ann@example.com", "secret3", R.string.signup_error_1);

        // a wrong password, then the right one: nothing was bought, so nothing unlocks
        call(R.id.accountLogin, "ann@example.com", "wrong", R.string.login_error_1);
        call(R.id.accountLogin, "ann@example.com", "secret1", R.string.account_done);
        // Logging into a fresh account must leave all four purchase flags false.
        assertFalse(LogoMakerActivity.premiumIconsPurchased || LogoMakerActivity.resellerLicensePurchased
                || LogoMakerActivity.goldenRatioPurchased || LogoMakerActivity.noAdsPurchased);
        // A reset request needs only the address, so the password is left empty.
        call(R.id.accountForgot, "ann@example.com", "", R.string.password_reset_sent);

        // my logos: the account's list, empty
        account.findViewById(R.id.accountLogos).performClick();
        RecyclerView logos = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerViewMyLogos);
        View loading = ShadowDialog.getLatestDialog().findViewById(R.id.loadingBar);
        // The list fills asynchronously; the hidden loading bar marks the end.
        Ui.waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals(0, logos.getAdapter().getItemCount());
        // The reset message is still the latest toast, so opening the list showed none.
        assertEquals(editor.getString(R.string.password_reset_sent), ShadowToast.getTextOfLatestToast());

        // the account goes, and its login with it
        ShadowToast.reset();
        account.findViewById(R.id.accountDelete).performClick();
        Ui.waitFor(() -> editor.getString(R.string.account_done).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Fills the form, taps the button and waits for the message. */
    private void call(int button, String email, String password, int message) throws InterruptedException {
        // Cleared first so the wait below cannot pass on the previous call's toast.
        ShadowToast.reset();
        ((EditText) account.findViewById(R.id.accountEmail)).setText(email);
        ((EditText) account.findViewById(R.id.accountPassword)).setText(password);
        account.findViewById(button).performClick();
        Ui.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(editor.getString(message), ShadowToast.getTextOfLatestToast());
    }
}
