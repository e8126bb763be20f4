package net.lorronix.android.irplus.dialogs;

import android.content.DialogInterface;

/**
 * Receives what the user entered in an input dialog, with the id the dialog was opened under.
 */
public interface DialogResultListener {
    void onInputDialogResult(Object result, Object inputId, DialogInterface d);
}
