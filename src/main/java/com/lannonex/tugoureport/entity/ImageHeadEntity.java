/*
 * Pairs an id with an image path; only the path can be read back from outside.
 */
package com.lannonex.tugoureport.entity;

public class ImageHeadEntity {
    private String id;
    private String path;

    public ImageHeadEntity(String id, String path) {
        this.id = id;
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
