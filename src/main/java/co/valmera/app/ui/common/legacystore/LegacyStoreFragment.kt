/*
 * A StoreFragment built through its withArgs with a null first argument, the given tab id and
 * false; all its behavior comes from StoreFragment.
 */
package co.valmera.app.ui.common.legacystore

import co.valmera.app.ui.common.store.StoreFragment
import co.valmera.app.ui.common.store.StoreFragment.Companion.withArgs

/** The tutor home's older store tab (SCREEN_STORE_OLD): the store's courses. */
class LegacyStoreFragment : StoreFragment() {
    companion object {
        @JvmStatic
        fun newInstance(tabId: String?) = LegacyStoreFragment().withArgs(null, tabId, false)
    }
}
