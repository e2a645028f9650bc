/*
 * A text view that shows only the first TRIM_LENGTH characters of its text until toggle() flips it
 * to the full text, and back again on the next call. Every setText stores the full text, so
 * toggle() only has to set that text again for setText to re-apply the cut.
 */
package co.valmera.app.ui.common.videostore.coursedetail

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text shown cut to TRIM_LENGTH characters until toggled to the whole (and back). */
class ReadMoreTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    private var original: CharSequence = ""
    private var trimmed = true

    override fun setText(text: CharSequence?, type: BufferType?) {
        original = text ?: ""
        // The cut applies only while trimmed and only when the text is longer than TRIM_LENGTH; a
        // 200-character text shows its first 150 characters.
        super.setText(if (trimmed && original.length > TRIM_LENGTH) original.subSequence(0, TRIM_LENGTH) else original, type)
    }

    /**
     * A 200-character text gives 150 and an 80-character text gives 80.
     */
    fun getTrimLength() = minOf(TRIM_LENGTH, original.length)

    fun getOriginalLength() = original.length

    fun isTrimmed() = trimmed

    fun toggle() {
        trimmed = !trimmed
        text = original
    }

    companion object {
        const val TRIM_LENGTH = 150
    }
}
