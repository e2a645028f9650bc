/*
 * Backs the first wizard steps. The time checks are worked out locally from Calendar copies and
 * the percentage check is a range test, while the coupon lookup and the code check go to the
 * server. Every result reaches the screen through CouponView callbacks, and nothing is kept
 * between calls.
 */
package co.valmera.app.ui.tutor.couponManagement.createCoupon

import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.common.videostore.call
import co.valmera.app.ui.common.videostore.token
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import co.valmera.app.ui.tutor.coupons.couponByCode
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import java.util.Calendar
import javax.inject.Inject

/** The coupon wizard's checks: validity times, the percentage, whether a code is free; the coupon being edited. */
class CouponPresenter<V : CouponView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    /**
     * Wraps the found coupon for the view; any failure of the lookup, including no coupon having
     * that code, reaches onCouponDetailsFetched as null.
     */
    fun fetchCouponDetails(code: String?) {
        call(couponByCode(code).map { CouponBaseModel(it) }, "API_COUPON", { view.onCouponDetailsFetched(null) }) {
            view.onCouponDetailsFetched(it)
        }
    }

    /** The day of [calendar] at that time is already past. */
    fun isBeforeCurrentTime(calendar: Calendar, hourOfDay: Int, minute: Int) =
        at(calendar, hourOfDay, minute) < System.currentTimeMillis()

    /** The day of [calendar] at that time is not after the start. */
    fun isBeforeStartTime(calendar: Calendar, start: Calendar, hourOfDay: Int, minute: Int) =
        at(calendar, hourOfDay, minute) <= start.timeInMillis

    /**
     * Works on a clone so the caller's date is untouched; seconds and milliseconds stay as they
     * were in calendar, so two picks on the same minute can still compare unequal.
     */
    private fun at(calendar: Calendar, hourOfDay: Int, minute: Int): Long {
        val time = calendar.clone() as Calendar
        time.set(Calendar.HOUR_OF_DAY, hourOfDay)
        time.set(Calendar.MINUTE, minute)
        return time.timeInMillis
    }

    /** A percentage discount is 1 to 100. */
    fun validatePercentageDiscount(percentage: Int) {
        // Inclusive range: 0 and 101 fail, 1 and 100 pass.
        view.onPercentageDiscountValidated(percentage in 1..100)
    }

    /** A code is free when no stored coupon has it. */
    fun checkCouponCode(code: String) {
        call(dataManager.getCouponsByCode(token, code), "API_CHECK_COUPON_CODE") { reply ->
            val taken = reply.data.firstOrNull()
            // Only the first stored match is looked at; when there is none, the view hears that
            // the code is available, with a null id.
            if (taken == null) view.onCouponCodeAvailable(null) else view.onCouponCodeUnavailable(CouponBaseModel(taken))
        }
    }
}
