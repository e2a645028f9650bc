/*
 * A DialogFragment that builds an AlertDialog from texts kept in its arguments bundle, so they
 * outlast recreation, and passes the pressed button to a ConfirmDialogListener. A second listener,
 * set through an overload of setListener, hears every dismissal, whether it comes from a button or
 * another way of closing. Both listeners are plain fields rather than arguments, so after
 * recreation they are null until set again, which is why every call on them is null-checked.
 */
package co.valmera.app.ui.common.helpers.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import co.valmera.app.ui.common.widgets.listeners.ConfirmDialogListener;

/** A question with a cancel and a confirm button; the answer goes to the listener. */
public class ConfirmDialog extends DialogFragment {
    /**
     * The simple class name, usable as the tag when the dialog is shown through a fragment
     * manager.
     */
    public static final String TAG = ConfirmDialog.class.getSimpleName();

    private ConfirmDialogListener listener;

    /** The title may be null (no title). */
    public static ConfirmDialog newInstance(String cancelText, String confirmText, String message, String title) {
        // All four texts go into the arguments as given; a null title is stored and later skipped.
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString("PARAM_CANCEL_TEXT", cancelText);
        args.putString("PARAM_CONFIRM_TEXT", confirmText);
        args.putString("PARAM_MESSAGE", message);
        args.putString("PARAM_TITLE", title);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setMessage(args.getString("PARAM_MESSAGE"))
                .setPositiveButton(args.getString("PARAM_CONFIRM_TEXT"), (d, which) -> {
                    // With no listener, as after recreation, a button only closes the dialog.
                    if (listener != null) listener.onConfirm();
                })
                .setNegativeButton(args.getString("PARAM_CANCEL_TEXT"), (d, which) -> {
                    if (listener != null) listener.onCancel();
                });
        String title = args.getString("PARAM_TITLE");
        // TextUtils.isEmpty treats null and "" alike, so either leaves the dialog without a title.
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        return builder.create();
    }

    // Players (A19): a dialog whose closing (by its button or otherwise) is all that matters.
    public interface Listener {
        void onDismiss();
    }

    private Listener dismissListener;

    /**
     * An overload of the ConfirmDialogListener setter; the static type of the argument picks which
     * one runs, and the two fields are separate, so both listeners can be set.
     */
    public void setListener(Listener listener) {
        dismissListener = listener;
    }

    @Override
    public void onDismiss(@NonNull android.content.DialogInterface dialog) {
        // super runs first so the fragment's own dismissal handling happens before the listener
        // hears; a button press reaches both this and the button listener.
        super.onDismiss(dialog);
        if (dismissListener != null) dismissListener.onDismiss();
    }
}
