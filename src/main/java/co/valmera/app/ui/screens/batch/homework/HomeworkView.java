/*
 * Declares the callback through which a homework screen receives date-grouped homework items page
 * by page, either replacing or extending what it shows.
 */
package co.valmera.app.ui.screens.batch.homework;

import java.util.ArrayList;

import co.valmera.app.data.model.homework.HomeworkDateItem;
import co.valmera.app.ui.base.BaseView;

public interface HomeworkView extends BaseView {
    /** A page of the list (month headers included); clear: the first page, in place of what was shown. */
    void onHomeworkLoaded(ArrayList<HomeworkDateItem> items, boolean clear);
}
