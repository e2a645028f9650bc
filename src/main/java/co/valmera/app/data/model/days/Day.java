/*
 * Describes a week day for class scheduling and helps read its times. getDaysList builds the seven
 * days in NAMES order, with dayNumber equal to the index. getHour and getMinute split a "HH:mm:ss"
 * time through part and fall back on bad input. Instances are parcelable through GsonParcelable's
 * creator.
 */
package co.valmera.app.data.model.days;

import java.util.ArrayList;

import co.valmera.app.data.model.GsonParcelable;

/** A week day of a batch's classes: its name, whether classes are held then, and their start and end ("HH:mm:ss"). */
public class Day extends GsonParcelable {
    public static final Creator<Day> CREATOR = creator(Day.class);
    /**
     * The index is the day number, 0 Sunday through 6 Saturday, and getDaysList relies on that
     * order.
     */
    public static final String[] NAMES = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    private String dayText;
    private int dayNumber;
    private boolean isSelected;
    /**
     * A new day starts with a 09:00 to 10:00 slot until the setters change it.
     */
    private String dayStartTime = "09:00:00";
    private String dayEndTime = "10:00:00";

    public Day(String dayText, int dayNumber, boolean isSelected) {
        this.dayText = dayText;
        this.dayNumber = dayNumber;
        this.isSelected = isSelected;
    }

    /** The seven days, Sunday first, none selected (all selected when {@code selected}). */
    public static ArrayList<Day> getDaysList(boolean selected) {
        ArrayList<Day> days = new ArrayList<>();
        for (int i = 0; i < NAMES.length; i++) days.add(new Day(NAMES[i], i, selected));
        return days;
    }

    /** The hour of a "HH:mm:ss" time (9 when there is none). */
    public static int getHour(String time) {
        return part(time, 0, 9);
    }

    /**
     * The minute of a "HH:mm:ss" time, or 0 when it is missing or can't be parsed; "09:30:00"
     * gives 30.
     */
    public static int getMinute(String time) {
        return part(time, 1, 0);
    }

    /**
     * Splits on colons and parses the part at index. Any failure (a null time, too few parts, or
     * non-digits) returns fallback. For example, part("9", 1, 0) returns 0 because there is no
     * second part.
     */
    private static int part(String time, int index, int fallback) {
        try {
            return Integer.parseInt(time.split(":")[index]);
        } catch (Exception e) {
            return fallback;
        }
    }

    public String getDayText() {
        return dayText;
    }

    public int getDayNumber() {
        return dayNumber;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getDayStartTime() {
        return dayStartTime;
    }

    public void setDayStartTime(String dayStartTime) {
        this.dayStartTime = dayStartTime;
    }

    public String getDayEndTime() {
        return dayEndTime;
    }

    public void setDayEndTime(String dayEndTime) {
        this.dayEndTime = dayEndTime;
    }
}
