package com.android.pba.wkvideoplayer.model;

/**
 * The video library's name for a VideoSource: its name is the source's title.
 */
public class VideoGroup extends VideoSource {

    public String getName() {
        return getTitle();
    }

    public void setName(String name) {
        setTitle(name);
    }
}
