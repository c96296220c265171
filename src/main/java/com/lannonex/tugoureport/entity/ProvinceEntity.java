/*
 * Plain data holder for a region entry with an id, son, name and dicpath, all kept as strings; its
 * getters and setters only read and write these fields.
 */
package com.lannonex.tugoureport.entity;

public class ProvinceEntity {
    private String id;
    private String son;
    private String name;
    private String dicpath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDicpath() {
        return dicpath;
    }

    public void setDicpath(String dicpath) {
        this.dicpath = dicpath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSon() {
        return son;
    }

    public void setSon(String son) {
        this.son = son;
    }

    /**
     * Arguments follow the order id, son, name, dicpath, which differs from the order toString
     * prints them in.
     */
    public ProvinceEntity(String id, String son, String name, String dicpath) {
        this.id = id;
        this.son = son;
        this.name = name;
        this.dicpath = dicpath;
    }

    /**
     * Leaves every field null.
     */
    public ProvinceEntity() {
    }

    @Override
    public String toString() {
        // A null field prints as null inside its quotes.
        return "ProvinceEntity{" +
                "id='" + id + '\'' +
                ", dicpath='" + dicpath + '\'' +
                ", name='" + name + '\'' +
                ", son='" + son + '\'' +
                '}';
    }
}
