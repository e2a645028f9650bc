/*
 * An immutable pair of a player speed and its menu label; the speed is a boxed Float and may be
 * null.
 */
package co.valmera.app.ui.common.offline.player;

/** A playback speed of the players' speed menu and its label ("1.25X"). */
public class SpeedOption {
    private final Float speed;
    private final String label;

    public SpeedOption(Float speed, String label) {
        this.speed = speed;
        this.label = label;
    }

    public Float getSpeed() {
        return speed;
    }

    public String getLabel() {
        return label;
    }
}
