/*
 * Builds, once at construction, a non-cancelable alert that lists each permission's title and
 * description, with Allow and Deny buttons that call the matching callback. show() displays it.
 */
package co.valmera.app.ui.common.permissions.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import co.valmera.app.data.model.base.Permissions;

/** Explains the permissions the app is about to ask for; Allow goes on to the system's request. */
public class PermissionsDialog {
    private final AlertDialog dialog;

    public PermissionsDialog(Context context, String title, List<Permissions> permissions, Callback callback) {
        StringBuilder text = new StringBuilder();
        for (Permissions permission : permissions) {
            // A blank line separates entries. Two permissions give T1, newline, D1, blank line,
            // T2, newline, D2, and an empty list gives an empty message.
            if (text.length() > 0) text.append("\n\n");
            text.append(permission.getTitle()).append('\n').append(permission.getDescription());
        }
        // Not cancelable, so back presses and outside taps cannot close it; it closes only through
        // a button or code.
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton("Allow", (d, which) -> callback.onAllow())
                .setNegativeButton("Deny", (d, which) -> callback.onDeny())
                .create();
    }

    public void show() {
        dialog.show();
    }

    public interface Callback {
        void onAllow();

        void onDeny();
    }
}
