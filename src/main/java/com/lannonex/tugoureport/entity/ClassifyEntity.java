/*
 * Holds one entry of the switch list: an id, which the row holder compares to decide the selected
 * mark, and a display name.
 */
package com.lannonex.tugoureport.entity;

public class ClassifyEntity {
    private String id;
    private String name;
    private String third;

    public ClassifyEntity(String id, String name, String third) {
        this.id = id;
        this.name = name;
        this.third = third;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
