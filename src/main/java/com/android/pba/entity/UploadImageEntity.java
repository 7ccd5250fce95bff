/*
 * Maps String keys to Photo objects in a LinkedHashMap, so iteration follows insertion order.
 * setImages replaces this map with whatever map is given, and that map's own ordering then
 * applies.
 */
package com.android.pba.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class UploadImageEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<String, Photo> images = new LinkedHashMap<String, Photo>();

    public Map<String, Photo> getImages() {
        return images;
    }

    public void setImages(Map<String, Photo> images) {
        this.images = images;
    }

    @Override
    public String toString() {
        return "UploadImageEntity [images=" + images + "]";
    }


}
