/*
 * One report record: type, date, video URI string and the owning user's id; absent fields stay
 * null after mapping.
 */
package com.velnevio.violationapp;

public class videoModel {

    private String type, date, video, user;

    public videoModel() {
    }

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public String getVideo() {
        return video;
    }

    public String getUser() {
        return user;
    }
}
