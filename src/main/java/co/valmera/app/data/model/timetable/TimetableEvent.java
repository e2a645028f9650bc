/*
 * Holds one timetable item that cannot change: the constructor sets every field and only getters
 * follow. The type field carries one of the TYPE_ constants, and the deeplink model is kept as
 * passed, for use on a tap.
 */
package co.valmera.app.data.model.timetable;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

/**
 * An item of the day's timetable: a class of a batch (type 1), an event (type 2) or a test (type 3), with its
 * name, batch, start and end ("HH:mm:ss") and the deeplink a tap opens.
 */
public class TimetableEvent {
    /**
     * Values to compare with getType(); the constructor does not check type, so any int is stored.
     */
    public static final int TYPE_CLASS = 1;
    public static final int TYPE_EVENT = 2;
    public static final int TYPE_TEST = 3;

    private int id;
    private int type;
    private String name;
    private String batchName;
    /**
     * Stored as given; nothing here parses the date or checks it against startTime and endTime.
     */
    private String date;
    private String startTime;
    private String endTime;
    /**
     * Kept as the caller's object, not a copy, and null if null was passed.
     */
    private DeeplinkModel deeplinkModel;

    public TimetableEvent(int id, int type, String name, String batchName, String date, String startTime, String endTime,
                          DeeplinkModel deeplinkModel) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.batchName = batchName;
        this.date = date;
        this.startTime = startTime;
        this.endTime = endTime;
        this.deeplinkModel = deeplinkModel;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getBatchName() {
        return batchName;
    }

    public String getDate() {
        return date;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public DeeplinkModel getDeeplinkModel() {
        return deeplinkModel;
    }
}
