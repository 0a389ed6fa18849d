/*
 * Adds nothing to AlertDialog.Builder; dialogs are built and shown through the methods it
 * inherits.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's confirmation dialog.
 */
public class PrivacyDialog {

    public static class PrivacyDialogBuilder extends AlertDialog.Builder {

        public PrivacyDialogBuilder(Context context) {
            super(context);
        }
    }
}
