/*
 * Groups a student's first and last attempts, as StudentTestStats, with the leaderboard settings
 * and the challenge cards, all read-only through getters.
 */
package co.valmera.app.data.model.tests.student;

import co.valmera.app.data.model.peerchallenge.FooterCard;
import co.valmera.app.data.model.peerchallenge.ScoreBoardSummary;

/**
 * A student's result of a batch test: the first and last attempts, the result label, the leaderboard's test id and
 * size (limit 0: none), and the challenge cards.
 */
public class StudentTestStatsv2 {
    /**
     * Each attempt stays null if it is not given.
     */
    private StudentTestStats firstAttempt;
    private StudentTestStats lastAttempt;
    private String resultLabel;
    /**
     * Stays -1 unless filled, so callers can tell an unset id from 0.
     */
    private int testId = -1;
    /**
     * A primitive int, so an absent limit reads as 0.
     */
    private int limit;
    /**
     * The three cards stay null when they are not given, so callers check them before reading.
     */
    private ScoreBoardSummary challengesCard;
    private FooterCard canWinCard;
    private FooterCard challengeFriendCTA;
    /** The attempts made so far (a store course's test). */
    private int attempts;

    public int getAttempts() {
        return attempts;
    }

    public StudentTestStats getFirstAttempt() {
        return firstAttempt;
    }

    public StudentTestStats getLastAttempt() {
        return lastAttempt;
    }

    public String getResultLabel() {
        return resultLabel;
    }

    public int getTestId() {
        return testId;
    }

    public int getLimit() {
        return limit;
    }

    public ScoreBoardSummary getChallengesCard() {
        return challengesCard;
    }

    public FooterCard getCanWinCard() {
        return canWinCard;
    }

    public FooterCard getChallengeFriendCTA() {
        return challengeFriendCTA;
    }
}
