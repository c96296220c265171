/*
 * Plain data holder for one report entry, with eleven fields all stored as strings, including
 * people_num and shop_times, so any parsing into numbers or dates happens in calling code. It
 * offers a getter and setter for each field, a full constructor, an empty one and a toString.
 */
package com.lannonex.tugoureport.entity;

public class ReportCentralEntity {
    private String id;
    private String img_path;
    private String name;
    private String times;
    private String short_name;
    /**
     * Distinct from times; the two are set and read through separate accessors.
     */
    private String time;
    private String people_num;
    private String traval_name;
    private String shop_times;
    private String states;
    private String path;

    /**
     * Set through setPath or as the last constructor argument.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImg_path() {
        return img_path;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getShort_name() {
        return short_name;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPeople_num() {
        return people_num;
    }

    public void setPeople_num(String people_num) {
        this.people_num = people_num;
    }

    public String getTraval_name() {
        return traval_name;
    }

    public void setTraval_name(String traval_name) {
        this.traval_name = traval_name;
    }

    public String getShop_times() {
        return shop_times;
    }

    public void setShop_times(String shop_times) {
        this.shop_times = shop_times;
    }

    public String getStates() {
        return states;
    }

    public void setStates(String states) {
        this.states = states;
    }

    /**
     * Parameters are not in field order: id, shop_times, states, traval_name, people_num,
     * short_name, time, times, name, img_path, path. Every one is a String, so a swapped argument
     * compiles without error, and callers must match this exact order.
     */
    public ReportCentralEntity(String id, String shop_times, String states, String traval_name,
                               String people_num, String short_name, String time, String times,
                               String name, String img_path, String path) {
        this.id = id;
        this.shop_times = shop_times;
        this.states = states;
        this.traval_name = traval_name;
        this.people_num = people_num;
        this.short_name = short_name;
        this.time = time;
        this.times = times;
        this.name = name;
        this.img_path = img_path;
        this.path = path;
    }

    /**
     * Leaves every field null until a setter assigns it.
     */
    public ReportCentralEntity() {
    }

    @Override
    public String toString() {
        // Printed fields follow declaration order, each wrapped in single quotes, so a null field
        // prints as 'null'.
        return "ReportCentralEntity{" +
                "id='" + id + '\'' +
                ", img_path='" + img_path + '\'' +
                ", name='" + name + '\'' +
                ", times='" + times + '\'' +
                ", short_name='" + short_name + '\'' +
                ", time='" + time + '\'' +
                ", people_num='" + people_num + '\'' +
                ", traval_name='" + traval_name + '\'' +
                ", shop_times='" + shop_times + '\'' +
                ", states='" + states + '\'' +
                '}';
    }
}
