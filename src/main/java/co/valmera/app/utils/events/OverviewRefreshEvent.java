package co.valmera.app.utils.events;

/** The batch overview should load again. */
public class OverviewRefreshEvent {
}
