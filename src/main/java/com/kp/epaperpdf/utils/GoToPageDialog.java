/*
 * Shows a dialog with a number-only field and passes the entered text to the listener when OK is
 * pressed.
 */
package com.kp.epaperpdf.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

/** Asks for a page number. */
public class GoToPageDialog {
    public interface PageInputListener {
        void onPageEntered(String page);
    }

    public static void showGoToPageDialog(Context context, PageInputListener listener) {
        EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(context)
                .setTitle("Go to Page")
                .setView(input)
                .setPositiveButton("OK", (dialog, which) -> {
                    String page = input.getText().toString();
                    // An empty or blank entry closes the dialog without calling the listener. The
                    // page is passed on as text, unparsed and not checked against any page count.
                    if (!NewsUtils.isNullOrBlank(page)) listener.onPageEntered(page);
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
