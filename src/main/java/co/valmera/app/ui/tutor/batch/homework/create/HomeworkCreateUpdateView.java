/*
 * The homework form's view adds nothing to the base view's calls.
 */
package co.valmera.app.ui.tutor.batch.homework.create;

import co.valmera.app.ui.base.BaseView;

public interface HomeworkCreateUpdateView extends BaseView {
}
