/*
 * Shows a one- or two-button message dialog and reports the pressed button with the dialogType it
 * was built with, so one listener can tell several dialogs apart. JvmOverloads lets Java callers
 * leave out the trailing negative-button and cancel options.
 */
package co.valmera.app.ui.common.dialogs.message

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import co.valmera.gca.R

/**
 * A message with an image, a title, a text and one or two buttons; the listener hears which was pressed, with
 * [dialogType] handed back.
 */
class MessageDialog @JvmOverloads constructor(
    context: Context,
    private val dialogType: Int,
    private val imgId: Int,
    private val title: String?,
    private val desc: String?,
    private val positiveText: String?,
    private val callback: ConfirmListener?,
    private val showNegative: Boolean = false,
    private val negativeText: String? = null,
    private val isCancelable: Boolean = true
) : Dialog(context) {

    interface ConfirmListener {
        fun positiveBtnClick(which: Int)

        fun negativeBtnClick(which: Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_message)
        // With isCancelable false, neither back nor a tap outside closes it; only a button does.
        setCancelable(isCancelable)
        findViewById<ImageView>(R.id.iv_message_image).setImageResource(imgId)
        findViewById<TextView>(R.id.tv_message_title).text = title
        findViewById<TextView>(R.id.tv_message_desc).text = desc
        findViewById<Button>(R.id.b_message_positive).apply {
            text = positiveText
            setOnClickListener {
                // Each button closes the dialog before calling back, so a callback that opens
                // another dialog finds this one already gone; with a null callback, the button
                // only closes.
                dismiss()
                callback?.positiveBtnClick(dialogType)
            }
        }
        findViewById<Button>(R.id.b_message_negative).apply {
            visibility = if (showNegative) View.VISIBLE else View.GONE
            text = negativeText
            setOnClickListener {
                dismiss()
                callback?.negativeBtnClick(dialogType)
            }
        }
    }
}
