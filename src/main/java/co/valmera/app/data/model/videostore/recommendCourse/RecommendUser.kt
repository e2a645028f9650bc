/*
 * Extends GsonParcelable with a @JvmField CREATOR, which Java sees as a static field, and is also
 * Serializable, so either form can carry it.
 */
package co.valmera.app.data.model.videostore.recommendCourse

import co.valmera.app.data.model.GsonParcelable
import java.io.Serializable

/** A student a course can be recommended to (a "students" record); it travels in intents both ways. */
class RecommendUser(val id: Int, val name: String?, val mobile: String?) : GsonParcelable(), Serializable {
    companion object {
        @JvmField
        val CREATOR = creator(RecommendUser::class.java)
    }
}
