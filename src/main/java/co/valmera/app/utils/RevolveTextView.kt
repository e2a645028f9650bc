/*
 * Draws a shared text and moves it around a grid of positions on timers. The first line is drawn
 * large and a second line smaller, split on ':'. The text and the animationEnabled flag live in
 * the companion object, so every instance reads the same values. onMeasure stores the size and
 * rebuilds the grid. refreshText starts a loop in which advanceCoordinate, every four seconds,
 * moves to the next point, redraws and shows the text for three seconds before it is hidden.
 * clearText stops both timers.
 */
package co.valmera.app.utils

import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import co.valmera.gca.R

class RevolveTextView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    /**
     * Baseline of the first line, set to (30, 54) on each measure and then taken from
     * xyCoordinates.
     */
    private var textX = 0f
    private var textY = 0f

    private var viewHeight = 0f
    private var viewWidth = 0f

    private var cycleHandler: Handler? = Handler(Looper.getMainLooper())
    private var clearHandler: Handler? = Handler(Looper.getMainLooper())

    /**
     * Grid rebuilt on every measure; counter indexes the next point and is not reset by a rebuild.
     */
    private val xyCoordinates = ArrayList<Pair<Float, Float>>()
    private var counter = 0

    private var displayText: String = ""

    private fun resetPosition() {
        val currentOrientation = context.resources.configuration.orientation
        val textViewPadding = 30f
        val firstLineYOffset = 54f
        textX = textViewPadding
        textY = firstLineYOffset
        buildCoordinates(currentOrientation, viewWidth, viewHeight, firstLineYOffset)
    }

    // Shows the current text and hides it again after three seconds
    private fun scheduleClear() {
        // Cancelling first keeps a single pending hide, so each move restarts the full
        // three-second window.
        clearHandler?.removeCallbacksAndMessages(null)
        displayText = text
        clearHandler?.postDelayed({
            displayText = ""
            invalidate()
        }, 3000)
    }

    // Moves the text to its next position after four seconds
    private fun scheduleAdvance() {
        cycleHandler?.removeCallbacksAndMessages(null)
        cycleHandler?.postDelayed({
            advanceCoordinate()
        }, 4 * 1000L)
    }

    fun clearText() {
        // Clears the text of the view
        displayText = ""
        // Remove any pending callbacks
        cycleHandler?.removeCallbacksAndMessages(null)
        clearHandler?.removeCallbacksAndMessages(null)
        invalidate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drop the handlers once the view is detached
        cycleHandler = null
        clearHandler = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // This tests the shared text, not displayText, so after a hide drawText still runs and
        // draws an empty first line.
        if (!TextUtils.isEmpty(text)) {
            drawText(canvas)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        viewWidth = MeasureSpec.getSize(widthMeasureSpec).toFloat()
        viewHeight = MeasureSpec.getSize(heightMeasureSpec).toFloat()

        resetPosition()
    }

    private fun advanceCoordinate() {
        // Wraps around: with 9 points, once counter reaches 9 the text returns to point 0.
        if (counter < xyCoordinates.size) {
            val (newX, newY) = xyCoordinates[counter]
            textX = newX
            textY = newY
            counter++
        } else {
            counter = 0
            val (newX, newY) = xyCoordinates[counter]
            textX = newX
            textY = newY
            counter++
        }
        // The next move is queued before the redraw, so the cycle continues on its own until
        // clearText or a detach.
        scheduleAdvance()
        invalidate()
        scheduleClear()
    }

    private fun drawText(canvas: Canvas) {
        val lines = splitText(displayText)

        val initialTextSize = 35f
        val subsequentTextSize = 25f
        // The second line's baseline sits 35 px below the first, which matches the first line's
        // text size.
        val subsequentYOffset = initialTextSize

        val textPaintInitial = createTextPaint(initialTextSize)
        canvas.drawText(lines[0], textX, textY, textPaintInitial)

        if (lines.size > 1) {
            val textPaintSubsequent = createTextPaint(subsequentTextSize)
            canvas.drawText(lines[1], textX, textY + subsequentYOffset, textPaintSubsequent)
        }
    }

    private fun splitText(text: String): List<String> {
        // Text without ':' gives one line. "a:b:c" gives three, and only the first two are drawn.
        return text.split(":")
    }

    private fun createTextPaint(textSize: Float): Paint {
        return Paint().apply {
            this.textSize = textSize
            style = Paint.Style.FILL
            setShadowLayer(4f, 1f, 1f, ContextCompat.getColor(context, R.color.colorText_Black_Alpha_99))
            color = ContextCompat.getColor(context, R.color.white)
        }
    }

    private fun buildCoordinates(currentOrientation: Int, width: Float, height: Float, firstLineY: Float) {

        xyCoordinates.clear()
        // The width comes from the shared text's widest line at size 35, so it sets the centre and
        // right columns.
        val textWidth = measureTextWidth()
        val textPadding = 30f
        val xAlignLeft = textPadding
        // For width 1080 and textWidth 200, the centre x is 440 and the right x is 880, which has
        // no padding.
        val xAlignCenter = (width / 2f) - (textWidth / 2)
        val xAlignRight = width - textWidth
        val yPositionFirst = firstLineY
        // For height 1920 and firstLineY 54, the rows are at 54, 1014 and 1866.
        val yPositionSecond = (height / 2f) + firstLineY
        val yPositionThird = height - firstLineY
        // Portrait uses all nine points. Landscape skips the middle row and leaves six.
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait mode: 9 coordinates
            xyCoordinates.apply {
                add(Pair(xAlignLeft, yPositionFirst))
                add(Pair(xAlignCenter, yPositionFirst))
                add(Pair(xAlignRight, yPositionFirst))
                add(Pair(xAlignLeft, yPositionSecond))
                add(Pair(xAlignCenter, yPositionSecond))
                add(Pair(xAlignRight, yPositionSecond))
                add(Pair(xAlignLeft, yPositionThird))
                add(Pair(xAlignCenter, yPositionThird))
                add(Pair(xAlignRight, yPositionThird))
            }
        } else {
            // Other orientations: 6 coordinates, without the middle row
            xyCoordinates.apply {
                add(Pair(xAlignLeft, yPositionFirst))
                add(Pair(xAlignCenter, yPositionFirst))
                add(Pair(xAlignRight, yPositionFirst))
                add(Pair(xAlignLeft, yPositionThird))
                add(Pair(xAlignCenter, yPositionThird))
                add(Pair(xAlignRight, yPositionThird))
            }
        }
    }

    private fun measureTextWidth(): Float {
        val lines = splitText(text)
        val paint = createTextPaint(35f)
        var maxWidth = paint.measureText(lines[0])
        if (lines.size > 1) {
            val secondLineWidth = paint.measureText(lines[1])
            if (maxWidth < secondLineWidth) {
                maxWidth = secondLineWidth
            }
        }
        return maxWidth
    }

    companion object {
        var text = ""
        var animationEnabled = false
    }

    fun refreshText() {
        // Does nothing unless animationEnabled is true. The first move comes four seconds later,
        // and until then the text stays at its current position.
        if (animationEnabled) {
            displayText = text
            scheduleAdvance() // Schedule the first text change
            invalidate()
        }
    }
}
