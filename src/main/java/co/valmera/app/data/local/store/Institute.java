/*
 * With no members and a private constructor, it can be named as a type but never instantiated.
 */
package co.valmera.app.data.local.store;

/** The institute (the organisation using the app), the subject of a DataStore. */
public final class Institute {
    private Institute() {
    }
}
