package co.valmera.app.utils.constants

/** The screens a help video belongs to, as the help videos' "type" names them. */
enum class HelpVideoType(val value: String) { CHAT("CHAT") }
