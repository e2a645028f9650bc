package co.valmera.app.utils.constants

/** The user types as the server numbers them. */
enum class UserType(val value: Int) { STUDENT(1), PARENT(2), TUTOR(3), GUEST(4) }
