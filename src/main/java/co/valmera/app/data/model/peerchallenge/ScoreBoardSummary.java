/*
 * Read-only section holder that pairs a title with its card. Either may be null when absent.
 */
package co.valmera.app.data.model.peerchallenge;

/** The batch overview's challenges section: its title and scoreboard card. */
public class ScoreBoardSummary {
    private String title;
    private ScoreBoardCard scoreboardCard;

    public String getTitle() {
        return title;
    }

    public ScoreBoardCard getScoreboardCard() {
        return scoreboardCard;
    }
}
