/*
 * Read-only holder with no setters. batchTestId stays 0 when the incoming data lacks it, so 0 then
 * means no test id was given.
 */
package co.valmera.app.data.model.peerchallenge;

/** What the peer-challenge page hands the app when the student attempts a test: the batch test's id. */
public class BatchDetailModel {
    private int batchTestId;

    public int getBatchTestId() {
        return batchTestId;
    }
}
