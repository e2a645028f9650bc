/*
 * Lets a reports tab hear when the socket connects or drops.
 */
package co.valmera.app.ui.shared.profile.reports.list;

/** The host of a profile's reports section: whether the live connection (chat socket) is up. */
public interface ReportsTabListener {
    void onSocketStatusChanged(boolean isSocketConnected);
}
