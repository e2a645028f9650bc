/*
 * A Serializable week day whose times are a list of slots. It starts with one 09:00 to 10:00 slot,
 * so a day can hold more than one class time.
 */
package co.valmera.app.data.model.days

import java.io.Serializable

/** A week day picked for a batch's classes (0 Sunday .. 6 Saturday) with its class times ("HH:mm:ss"). */
class DayV2(val dayString: String, val dayNumber: Int, var isSelected: Boolean) : Serializable {
    val timingList = arrayListOf(DayTiming())

    class DayTiming(var dayStartTime: String = "09:00:00", var dayEndTime: String = "10:00:00") : Serializable
}
