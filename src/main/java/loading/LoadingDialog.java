/*
 * A ProgressDialog subclass that adds no behaviour and is built only from a Context.
 */
package loading;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog shown while long work runs (message, title, a cancel button).
 */
public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context) {
        super(context);
    }
}
