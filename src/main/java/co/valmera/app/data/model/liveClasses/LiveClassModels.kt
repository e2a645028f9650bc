/*
 * Shapes the server's live class replies: CreateLiveSessionResponseModel wraps the session to join
 * after a create or change, LiveDataResponseModel the tutor's minutes, and LiveSessionResponse a
 * stored session. Every field is nullable with a null default, so a field the reply leaves out
 * stays null.
 */
package co.valmera.app.data.model.liveClasses

import com.google.gson.annotations.SerializedName

/** The reply to a new or changed live session: refused (not eligible: live minutes ran out) or the session to join. */
class CreateLiveSessionResponseModel {
    var message: String = ""
    var data: LiveSessionData? = null

    class LiveSessionData {
        var isLiveClassEliglible: Int? = null
        var showRechargeButton: Int? = null
        /**
         * Gson fills this from either "liveSessionId" or "id", so both reply shapes land in one
         * field; if both names appear, the one read last wins.
         */
        @SerializedName(value = "liveSessionId", alternate = ["id"])
        var liveSessionId: Int? = null
        var uid: Int? = null
        var channelName: String? = null
        var appId: String? = null
        var agoraId: String? = null
        var chatId: String? = null
        var title: String? = null
        var tutorName: String? = null
        var expectedDuration: Long? = null
        /**
         * Likewise filled from "entityType" or "type".
         */
        @SerializedName(value = "entityType", alternate = ["type"])
        var entityType: Int? = null
        var entityId: Int? = null
        var batchCode: String? = null
        var showVideo: Int? = null
        var orientationMode: Int? = null
        var lowQuality: Int? = null
        var cameraProfileMobile: Int? = null
    }
}

/** The tutor's live minutes: allotted, left (as the server words them), the share used and the most students a class takes. */
class LiveDataResponseModel(val data: LiveData?) {
    class LiveData {
        /**
         * The minutes and the share are kept as the server's strings, not numbers, so code that
         * computes with them must parse them first.
         */
        var durationAlloted: String? = null
        var durationLeft: String? = null
        var percentage: String? = null
        var maxStudents: String? = null
    }
}

/** A live session as stored: what the form shows when it is rescheduled, and what the live tab lists. */
class LiveSessionResponse {
    var id: Int? = null
    var title: String? = null
    var expectedStudents: Long? = null
    var isSchedule: Int? = null
    var scheduleTime: Long? = null
    var isWeb: Int? = null
    var showVideoOnWeb: Int? = null
    var entityId: Int? = null
    var type: Int? = null
    var expectedDuration: Long? = null
    var status: String? = null
    var tutorName: String? = null
}
