package net.lorronix.android.irplus.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

/**
 * An input dialog for one line of text; OK hands the text to the activity, which must be a
 * DialogResultListener, under the given id.
 */
public class MetadataEditor {
    public MetadataEditor(final Activity activity, final Object inputId, String title, String hint, String text) {
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setHint(hint);
        input.setText(text);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        ((DialogResultListener) activity).onInputDialogResult(input.getText().toString(), inputId, dialog))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
