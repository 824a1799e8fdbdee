/*
 * Builds and shows, straight from its constructor, a dialog with the connection_error message
 * whose Close button calls System.exit(1), ending the whole process; callers create it only for
 * that effect and keep no reference.
 */
package com.fentatra.officialdec;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * The connection-problem dialog shown when a request fails. Its button ends the app.
 */
public class ErrorDialog {

    public ErrorDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.connection_error)
                .setCancelable(true)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(1);
                    }
                })
                .show();
    }
}
