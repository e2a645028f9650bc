package co.valmera.app.ui.base

/** Whether a ViewModel's screen is waiting for a page of its list. */
enum class LoadingStatus { IDLE, LOADING }
