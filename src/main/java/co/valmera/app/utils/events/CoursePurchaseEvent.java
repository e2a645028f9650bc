package co.valmera.app.utils.events;

/** A store course was bought: screens that list courses reload. */
public class CoursePurchaseEvent {
}
