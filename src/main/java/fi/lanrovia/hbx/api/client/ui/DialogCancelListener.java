/*
 * Click listener that cancels the dialog it is attached to, for Cancel buttons.
 */
package fi.lanrovia.hbx.api.client.ui;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
