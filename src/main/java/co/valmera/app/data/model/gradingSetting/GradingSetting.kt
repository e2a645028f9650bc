/*
 * Maps the JSON keys "A" to "F" onto six nullable ranges, so a grade missing from the JSON stays
 * null.
 */
package co.valmera.app.data.model.gradingSetting

import com.google.gson.annotations.SerializedName

/** A tutor's custom grades: each grade's marks range (percent), A at the top, F from 0. */
class GradingSetting {
    @SerializedName("A") val gradeA: Range? = null
    @SerializedName("B") val gradeB: Range? = null
    @SerializedName("C") val gradeC: Range? = null
    @SerializedName("D") val gradeD: Range? = null
    @SerializedName("E") val gradeE: Range? = null
    @SerializedName("F") val gradeF: Range? = null

    /**
     * Both bounds are nullable Ints. Nothing here checks that min is at most max, or that ranges
     * don't overlap.
     */
    class Range {
        val min: Int? = null
        val max: Int? = null
    }
}
