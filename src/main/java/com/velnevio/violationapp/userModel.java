/*
 * One account record with name, email, phone and uniform; the empty constructor lets records be
 * mapped in, and absent fields stay null.
 */
package com.velnevio.violationapp;

public class userModel {

    private String name, email, phone, uniform;

    public userModel() {
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getUniform() {
        return uniform;
    }
}
