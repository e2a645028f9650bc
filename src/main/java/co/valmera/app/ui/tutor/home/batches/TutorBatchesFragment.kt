/*
 * Reuses the student BatchesFragment unchanged for the tutor, adding only a factory that builds
 * the fragment with its arguments.
 */
package co.valmera.app.ui.tutor.home.batches

import co.valmera.app.ui.student.home.batcheslist.BatchesFragment
import co.valmera.app.ui.student.home.batcheslist.BatchesFragment.Companion.withArgs

/** The tutor's batches on a stand-alone screen: the batches tab, whose FAB adds a batch. */
class TutorBatchesFragment : BatchesFragment() {

    /** The host of the tutor's batches. */
    interface TutorBatchesListener

    companion object {
        /**
         * JvmStatic lets Java call newInstance directly, and withArgs sets the batch code, the tab
         * name and the flag.
         */
        @JvmStatic
        fun newInstance(batchCode: String?, tabName: String?, toPerform: Boolean) =
            TutorBatchesFragment().withArgs(batchCode, tabName, toPerform)
    }
}
