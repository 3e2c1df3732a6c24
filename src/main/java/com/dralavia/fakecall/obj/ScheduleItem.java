/*
 * Plain holder for one schedule-list row, with a getter and setter per field and no logic; type
 * starts at 0 and the strings at "", so an item built without setters reads as a call row with
 * empty text.
 */
package com.dralavia.fakecall.obj;

/**
 * One row of the schedule list: type 0 a call, 1 a message, 2 a row that cannot be deleted.
 */
public class ScheduleItem {

    /**
     * Nothing here limits type to 0, 1 or 2; any int is stored as given.
     */
    private int type;
    private long id;
    private String name = "";
    private String number = "";
    private String message = "";
    private long time;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
