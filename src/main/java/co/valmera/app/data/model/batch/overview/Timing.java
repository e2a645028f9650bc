/*
 * Read-only: no constructor or setters are declared, so code in this class cannot change a slot
 * after it is built.
 */
package co.valmera.app.data.model.batch.overview;

import co.valmera.app.data.model.GsonParcelable;

/**
 * One class slot of a batch's timetable: its subject and faculty and its start and end times
 * ("HH:mm:ss") on its week day. classId names the class held in that slot (0 when none).
 */
public class Timing extends GsonParcelable {
    public static final Creator<Timing> CREATOR = creator(Timing.class);

    /**
     * id names the slot itself, while batchId, subjectId and facultyId point to its batch, subject
     * and faculty. All are ints that stay 0 when not filled.
     */
    private int id;
    private int classId;
    private int batchId;
    private int day;
    private int subjectId;
    private String subjectName;
    private int facultyId;
    private String facultyName;
    /**
     * Kept as text; in the zero-padded "HH:mm:ss" form, "09:30:00" also sorts before "14:00:00" as
     * a plain string.
     */
    private String start;
    private String end;

    public int getId() {
        return id;
    }

    public int getClassId() {
        return classId;
    }

    public int getBatchId() {
        return batchId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public int getFacultyId() {
        return facultyId;
    }

    public String getFacultyName() {
        return facultyName;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    /** The week day of the class: 0 Sunday .. 6 Saturday (batch timings, A05). */
    public int getDay() {
        return day;
    }
}
