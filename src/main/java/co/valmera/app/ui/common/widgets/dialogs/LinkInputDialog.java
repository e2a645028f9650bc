/*
 * A DialogFragment asking for one piece of text, built by newInstance from arguments so its texts
 * are kept in the fragment's arguments when it is recreated. onCreateView reads those arguments
 * into the title, the input and both buttons, and wires the buttons to the listener given by
 * setListener. setInputText writes to the input once it exists, and otherwise into the arguments
 * that onCreateView will read. Closing the dialog is left to the listener whenever one is set.
 */
package co.valmera.app.ui.common.widgets.dialogs;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import co.valmera.app.ui.common.widgets.listeners.LinkInputListener;
import co.valmera.gca.R;

/** A dialog with a title, one input and two buttons; the listener gets the text on either. */
public class LinkInputDialog extends DialogFragment {
    public static final String TAG = "LinkInputDialog";

    private LinkInputListener listener;
    private EditText input;

    /**
     * Any of the texts may be null; they are only stored here and read back in onCreateView.
     */
    public static LinkInputDialog newInstance(String title, String negativeText, String positiveText, String hint,
                                              boolean multiline, String text) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("negative", negativeText);
        args.putString("positive", positiveText);
        args.putString("hint", hint);
        args.putBoolean("multiline", multiline);
        args.putString("text", text);
        LinkInputDialog dialog = new LinkInputDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(LinkInputListener listener) {
        this.listener = listener;
    }

    public void setInputText(String text) {
        // Before onCreateView there is no input yet, so the text is stored in the arguments and
        // shown once the view is built.
        if (input != null) input.setText(text);
        else if (getArguments() != null) getArguments().putString("text", text);
    }

    public String getInputText() {
        // Empty until the view has been created.
        return input == null ? "" : input.getText().toString();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_link_input, container, false);
        Bundle args = requireArguments();
        ((TextView) view.findViewById(R.id.tv_dialog_title)).setText(args.getString("title"));
        input = view.findViewById(R.id.et_link_input);
        input.setHint(args.getString("hint"));
        input.setText(args.getString("text"));
        // Multi-line only when asked; otherwise the input type from the layout stays.
        if (args.getBoolean("multiline")) input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        Button negative = view.findViewById(R.id.b_link_negative);
        Button positive = view.findViewById(R.id.b_link_positive);
        negative.setText(args.getString("negative"));
        positive.setText(args.getString("positive"));
        // Cancel passes the text untrimmed; with no listener it simply closes the dialog.
        negative.setOnClickListener(v -> {
            if (listener != null) listener.onCancel(getInputText());
            else dismiss();
        });
        // Submit trims surrounding spaces, e.g. "  link " becomes "link"; with no listener nothing
        // happens and the dialog stays open.
        positive.setOnClickListener(v -> {
            if (listener != null) listener.onSubmit(getInputText().trim());
        });
        return view;
    }
}
