package co.valmera.app.ui.common.videostore.batchdetail

import android.content.DialogInterface
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.gca.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.analytics.AnalyticsHelper
import co.valmera.app.ui.common.dialogs.message.MessageDialog
import java.util.HashMap

class OnlineBatchDetailActivity {

    /**
     * Expands the sheet of the dialog given at construction; the interface passed to onShow is
     * ignored.
     */
    class BottomSheetExpandListener(private val dialog: BottomSheetDialog) : DialogInterface.OnShowListener {
        override fun onShow(dialogInterface: DialogInterface?) {
            val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
            // R.id.design_bottom_sheet is the Material sheet container; if it is absent, the sheet
            // is left in its default state.
            val behavior = if (bottomSheet != null) BottomSheetBehavior.from(bottomSheet) else null
            behavior?.let {
                // Open the sheet fully expanded
                behavior.setState(3)
            }
        }
    }

    /**
     * Shared singleton with no state, so one instance can serve every sheet. It must only be
     * attached to a BottomSheetDialog, or the cast throws ClassCastException.
     */
    object SharedBottomSheetExpandListener : DialogInterface.OnShowListener {
        override fun onShow(dialogInterface: DialogInterface) {
            val bottomSheet = (dialogInterface as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val behavior = if (bottomSheet != null) BottomSheetBehavior.from(bottomSheet) else null
            // Open the sheet fully expanded
            behavior?.setState(3)
        }
    }

    /**
     * Rebuilds the options sheet on every show from the activity's current metadata, so rows and
     * click handlers always match the latest snapshot.
     */
    class CourseOptionsShowListener(val activity: OnlineBatchDetailActivity,
                                    private val publishView: TextView,
                                    private val editView: TextView,
                                    private val deleteView: TextView,
                                    private val featuredView: TextView,
                                    private val permissionsView: TextView,
                                    private val sharePaymentLinkView: TextView,
                                    private val tncView: TextView) : DialogInterface.OnShowListener {
        override fun onShow(dialogInterface: DialogInterface?) {
            // With no metadata, nothing is touched and the views keep whatever visibility, text
            // and listeners they had before.
            activity.getMetaData()?.also {
                // Each permission flag must equal exactly 1 for its row to show; 0, any other
                // number or a missing value hides it.
                publishView.visibility = if (it.canPublishCourse == 1) View.VISIBLE else View.GONE
                editView.visibility = if (it.canEditCourse == 1) View.VISIBLE else View.GONE
                deleteView.visibility = if (it.canDeleteCourse == 1) View.VISIBLE else View.GONE
                featuredView.visibility = if (it.canMarkAsFeatured == 1) View.VISIBLE else View.GONE
                permissionsView.visibility = if (it.canEditPermissions == 1) View.VISIBLE else View.GONE
                // Shown only for a non-empty link; the row text below is fixed and does not
                // include the link.
                sharePaymentLinkView.visibility = if (it.singlePaymentLink.isNullOrEmpty().not()) View.VISIBLE else View.GONE
                tncView.visibility = if (it.getTncUrl().isNullOrEmpty().not()) View.VISIBLE else View.GONE

                // A published course (isPublished == 1) gets the "unpublish" label and icon; any
                // other value offers "publish".
                if (it.isPublished == 1) {
                    publishView.apply {
                        text = activity.getText(R.string.label_course_unpublish).toString()
                        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unpublish_course, 0, 0, 0)
                    }
                } else {
                    publishView.apply {
                        text = activity.getText(R.string.label_course_publish).toString()
                        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_publish_course, 0, 0, 0)
                    }
                }

                // Handlers capture this metadata snapshot; they read it again at click time, not
                // the latest server state.
                publishView.setOnClickListener(PublishToggleClickListener(it, this))

                if (it.isFeatured == 1) {
                    featuredView.apply {
                        text = activity.getText(R.string.label_course_unmark_featured).toString()
                        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unfeatured_course, 0, 0, 0)
                    }
                } else {
                    featuredView.apply {
                        text = activity.getText(R.string.label_course_mark_featured).toString()
                        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_featured_course, 0, 0, 0)
                    }
                }

                featuredView.setOnClickListener(FeaturedToggleClickListener(featuredView, it, this))
                deleteView.setOnClickListener(RemoveCourseClickListener(this))
                sharePaymentLinkView.apply {
                    text = "Share Single payment link"
                    setOnClickListener(ShareSinglePaymentLinkClickListener(it, this@CourseOptionsShowListener))
                }
            }
        }
    }

    class RemoveCourseClickListener(val courseOptionsListener: CourseOptionsShowListener) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Analytics is logged on the first tap, before confirmation, so cancelled removals are
            // counted too.
            val map: HashMap<String, Any> = hashMapOf(
                    "ACTION" to "Remove course",
                    "courseId" to courseOptionsListener.activity.getCourseId(),
                    "courseName" to courseOptionsListener.activity.getCourseName().toString()
            )
            AnalyticsHelper.logEvent(courseOptionsListener.activity, map)
            // The options sheet is dismissed before the confirmation dialog opens, so only one
            // dialog is visible at a time.
            courseOptionsListener.activity.getCourseOptionsDialog()?.dismiss()
            MessageDialog(courseOptionsListener.activity, 2,
                    R.drawable.ic_delete_dialog, "Remove Confirmation",
                    "You are about to remove “${courseOptionsListener.activity.getOverviewModel()?.overViewCourseModel?.details?.name}”. " +
                            "All the data will be deleted forever. Are you sure you want to proceed ?",
                    "REMOVE", RemoveCourseConfirmListener(this)).show()
        }
    }

    /**
     * The course is removed only on confirmation; cancelling does nothing.
     */
    class RemoveCourseConfirmListener(private val removeCourseClickListener: RemoveCourseClickListener) : MessageDialog.ConfirmListener {
        override fun onConfirm(buttonId: Int) {
            removeCourseClickListener.courseOptionsListener.activity.getPresenter()
                    .removeCourse(removeCourseClickListener.courseOptionsListener.activity.getCourseId())
        }

        override fun onCancel(buttonId: Int) {

        }
    }

    class FeaturedToggleClickListener(private val featuredView: TextView, private val data: GetOverviewModel.MetaData,
                                      private val courseOptionsListener: CourseOptionsShowListener) : View.OnClickListener {
        override fun onClick(v: View?) {
            // The analytics label follows the text shown, which onShow set from the same
            // isFeatured value used for the request below.
            if (featuredView.text == courseOptionsListener.activity.getText(R.string.label_course_unmark_featured).toString()) {
                val map: HashMap<String, Any> = hashMapOf(
                        "ACTION" to "Unmark as featured",
                        "courseId" to courseOptionsListener.activity.getCourseId(),
                        "courseName" to courseOptionsListener.activity.getCourseName().toString()
                )
                AnalyticsHelper.logEvent(courseOptionsListener.activity, map)
            } else {
                val map: HashMap<String, Any> = hashMapOf(
                        "ACTION" to "Mark as featured",
                        "courseId" to courseOptionsListener.activity.getCourseId(),
                        "courseName" to courseOptionsListener.activity.getCourseName().toString()
                )
                AnalyticsHelper.logEvent(courseOptionsListener.activity, map)
            }
            // Sends the opposite of the shown flag: 1 becomes 0 and 0 becomes 1. This works only
            // while isFeatured is 0 or 1; a 2 would send -1.
            courseOptionsListener.activity.getCourseOptionsDialog()?.dismiss()
            // Toggle the featured flag
            courseOptionsListener.activity.getPresenter()
                    .markFeature(courseOptionsListener.activity.getCourseId(), 1 - data.isFeatured)
        }
    }

    class PublishToggleClickListener(private val data: GetOverviewModel.MetaData, private val courseOptionsListener: CourseOptionsShowListener) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Dismissed first in both branches; the confirmation dialog that follows is the only
            // place the publish state changes.
            courseOptionsListener.activity.getCourseOptionsDialog()?.dismiss()

            // Branches on the captured isPublished, not on the row text: confirming sends 0 to
            // unpublish and 1 to publish.
            if (data.isPublished == 1) {
                val map: HashMap<String, Any> = hashMapOf(
                        "ACTION" to "Unpublish course",
                        "courseId" to courseOptionsListener.activity.getCourseId(),
                        "courseName" to courseOptionsListener.activity.getCourseName().toString()
                )
                AnalyticsHelper.logEvent(courseOptionsListener.activity, map)
                MessageDialog(
                        courseOptionsListener.activity, 2,
                        R.drawable.ic_unpublish_dialog, "Unpublish Confirmation",
                        "You are about to unpublish “${courseOptionsListener.activity.getOverviewModel()?.overViewCourseModel?.details?.name}”. " +
                                "This course will remain hidden unless you re-publish it. Are you sure you want to proceed ?",
                        "UNPUBLISH", object : MessageDialog.ConfirmListener {
                    override fun onConfirm(buttonId: Int) {
                        courseOptionsListener.activity.getPresenter()
                                .publishCourse(courseOptionsListener.activity.getCourseId(), 0)
                    }

                    override fun onCancel(buttonId: Int) {

                    }
                }
                ).show()
            } else {
                val map: HashMap<String, Any> = hashMapOf(
                        "ACTION" to "Publish course",
                        "courseId" to courseOptionsListener.activity.getCourseId(),
                        "courseName" to courseOptionsListener.activity.getCourseName().toString()
                )
                AnalyticsHelper.logEvent(courseOptionsListener.activity, map)
                MessageDialog(
                        courseOptionsListener.activity, 2,
                        R.drawable.ic_publish_dialog, "Publish Confirmation",
                        "You are about to publish “${courseOptionsListener.activity.getOverviewModel()?.overViewCourseModel?.details?.name}”. " +
                                "Are you sure you want to proceed?",
                        "PUBLISH", object : MessageDialog.ConfirmListener {
                    override fun onConfirm(buttonId: Int) {
                        courseOptionsListener.activity.getPresenter()
                                .publishCourse(courseOptionsListener.activity.getCourseId(), 1)
                    }

                    override fun onCancel(buttonId: Int) {

                    }
                }
                ).show()
            }
        }
    }

    class ShareSinglePaymentLinkClickListener(private val data: GetOverviewModel.MetaData,
                                              private val courseOptionsListener: CourseOptionsShowListener) : View.OnClickListener {
        override fun onClick(v: View?) {
        }
    }

}
