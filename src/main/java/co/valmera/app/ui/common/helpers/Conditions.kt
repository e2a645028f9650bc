package co.valmera.app.ui.common.helpers

/** A server flag (1 on; 0, another number or none off). */
fun isTrue(flag: Int?): Boolean = flag == 1
