/*
 * A call record that keeps all its fields, including type and a numeric duration, and sets them
 * only through the constructor.
 */
package com.quanelix.row.calls.model2;

public final class CallRecord {
    public String name;
    public String phoneNumber;
    public String dateTime;
    public int id;
    public int type;
    public int duration;
    public String imageUrl;

    /**
     * The arguments are assigned as given, with no check for null or range.
     */
    public CallRecord(String name, String phoneNumber, String dateTime, int id, int type, int duration, String imageUrl) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.dateTime = dateTime;
        this.id = id;
        this.type = type;
        this.duration = duration;
        this.imageUrl = imageUrl;
    }

}
