/*
 * A RecyclerView row holder that keeps the Context given at construction, so bind code can show
 * short toasts and hide the soft keyboard without reaching back to the screen. showMessage is an
 * alias for showToast. hideKeyboard asks the input method manager to close the keyboard for the
 * window the row's view is attached to.
 */
package co.valmera.app.ui.base;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

/** A list row that knows its context, for the toasts its bind code shows. */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final Context holderContext;

    public BaseViewHolder(Context context, View itemView) {
        super(itemView);
        this.holderContext = context;
    }

    public void showToast(String message) {
        Toast.makeText(holderContext, message, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String message) {
        showToast(message);
    }

    public void hideKeyboard() {
        android.view.inputmethod.InputMethodManager manager = (android.view.inputmethod.InputMethodManager) holderContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(itemView.getWindowToken(), 0);
    }
}
