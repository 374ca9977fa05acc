/*
 * Builds and immediately shows an AlertDialog with an OK button, adding a Cancel button only for
 * the confirm type, and returns the shown dialog.
 */
package com.ixronix.user.bbdc.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {

    public static int alertTypeDefault = 0;
    public static int alertTypeConfirm = 1;

    public static String positiveText = "OK";
    public static String negativeText = "Cancel";

    public static AlertDialog showDialog(Context context, String title, String message, int type) {


        final AlertDialog dialog = new AlertDialog.Builder(context).create();

        dialog.setTitle(title);
        dialog.setMessage(message);

        // Each button just closes the dialog, so any reaction to the user's choice must be
        // attached by the caller to the returned dialog.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                dialog.dismiss();
            }
        });

        // Any type value other than 1, not only 0, yields a single-button dialog.
        if (type == alertTypeConfirm) {

            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // cancel, unlike dismiss, also fires any OnCancelListener before closing.
                    dialog.cancel();
                }
            });

        }

        dialog.show();
        return dialog;
    }
}
