package co.valmera.app.ui.common.utils

import android.content.Context
import co.valmera.gca.R

/** The organisation this build of the app belongs to. */
fun Context.getAppIdentifier(): Int = getString(R.string.valmera_org_id).toInt()

/** True when there is no value (a position the pager did not find is -1, not null). */
fun Any?.isNull(): Boolean = this == null
