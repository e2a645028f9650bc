/*
 * Fans events out through an RxJava PublishSubject: send pushes each event to all current
 * subscribers, and a subscriber that joins later gets only later events.
 */
package co.valmera.app.data.model.chatV2.events;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/** The bus on which the chat socket's events reach the screens. */
public class SocketEventRxBus {
    private final PublishSubject<BaseSocketEvent> bus = PublishSubject.create();

    public void send(BaseSocketEvent event) {
        bus.onNext(event);
    }

    /**
     * Returns the subject itself, typed as an Observable.
     */
    public Observable<BaseSocketEvent> toObservable() {
        return bus;
    }
}
