package co.valmera.app.ui.tutor.batch.tests;

/** A row of the batch's tests list (each is a test, TestBaseModel). */
public interface TestListItem {
}
