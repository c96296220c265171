/*
 * Holds a teacher's id, name and phone as given to the constructor and returns each one unchanged
 * through its getter.
 */
package com.lannonex.tugoureport.entity;

public class TeacherEntity {
    private String id;
    private String name;
    private String phone;

    public TeacherEntity(String id, String name, String phone) {
        this.id = id;
        this.name = name;
        this.phone = phone;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
