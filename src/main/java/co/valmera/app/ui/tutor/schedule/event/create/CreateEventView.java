package co.valmera.app.ui.tutor.schedule.event.create;

import co.valmera.app.ui.base.BaseView;

/** A screen that schedules something at a date and time. */
public interface CreateEventView extends BaseView {
}
