/*
 * Only the XML-inflation constructor exists, so the button is declared in layouts; all behaviour,
 * the icon included, comes from AppCompatTextView and its attributes.
 */
package co.valmera.app.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A text button with an icon beside its label (the icon is the text view's compound drawable). */
public class CommonTextWithIconButton extends AppCompatTextView {
    public CommonTextWithIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
