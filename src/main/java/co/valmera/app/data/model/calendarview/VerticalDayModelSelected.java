/*
 * One cell of a date strip. The four display values are fixed by the constructor, and
 * alreadyMarked is the only field that is not final.
 */
package co.valmera.app.data.model.calendarview;

/** A day of the timetable's date strip: its date (the app's date format), weekday, day of month and month. */
public class VerticalDayModelSelected {
    private final String date;
    private final String dayText;
    private final int dateNumber;
    private final String monthText;
    /**
     * No constructor argument or setter fills it here, so a day made through the constructor
     * reports false unless the field is set by other means.
     */
    private boolean alreadyMarked;

    public VerticalDayModelSelected(String date, String dayText, int dateNumber, String monthText) {
        this.date = date;
        this.dayText = dayText;
        this.dateNumber = dateNumber;
        this.monthText = monthText;
    }

    public String getDate() {
        return date;
    }

    public String getDayText() {
        return dayText;
    }

    public int getDateNumber() {
        return dateNumber;
    }

    public String getMonthText() {
        return monthText;
    }

    public boolean isAlreadyMarked() {
        return alreadyMarked;
    }
}
