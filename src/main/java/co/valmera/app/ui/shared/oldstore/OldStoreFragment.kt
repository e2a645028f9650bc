/*
 * Creates a store fragment with the given tab id through the shared StoreFragment arguments and
 * adds no behaviour of its own.
 */
package co.valmera.app.ui.shared.oldstore

import co.valmera.app.ui.common.store.StoreFragment
import co.valmera.app.ui.common.store.StoreFragment.Companion.withArgs

/** The student home's older store tab (SCREEN_STORE_OLD): the store's courses. */
class OldStoreFragment : StoreFragment() {
    companion object {
        @JvmStatic
        fun newInstance(tabId: String?) = OldStoreFragment().withArgs(null, tabId, false)
    }
}
