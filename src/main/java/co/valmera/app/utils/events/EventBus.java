/*
 * Wraps one PublishSubject: send pushes an event, and toObservable exposes that same subject for
 * subscribing.
 */
package co.valmera.app.utils.events;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/** An app-wide bus: what is sent is handed to every current subscriber. */
public class EventBus {
    private final PublishSubject<Object> bus = PublishSubject.create();

    /**
     * Delivered on the caller's thread to observers subscribed at that moment; an event sent with
     * no subscriber is lost, not queued.
     */
    public void send(Object event) {
        bus.onNext(event);
    }

    public Observable<Object> toObservable() {
        return bus;
    }
}
