package co.valmera.app.ui.common.helpers

import co.valmera.app.utils.Analytics

/** YES (1) for true, NO (0) for false. */
fun toYesNo(value: Boolean): Int = if (value) Analytics.YesNo.YES.value else Analytics.YesNo.NO.value
