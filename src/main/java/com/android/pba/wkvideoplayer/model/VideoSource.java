/*
 * Holds one video's title and its list of definitions, which SuperVideoPlayer reads to fill the
 * switch list and choose a stream.
 */
package com.android.pba.wkvideoplayer.model;

import java.util.ArrayList;

/**
 * One video with its definitions; the first definition plays first.
 */
public class VideoSource {
    private String title;
    /**
     * Starts empty rather than null; getDefinitions returns this same list, not a copy.
     */
    private ArrayList<VideoDefinition> definitions = new ArrayList<VideoDefinition>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<VideoDefinition> getDefinitions() {
        return definitions;
    }

    public void setDefinitions(ArrayList<VideoDefinition> definitions) {
        this.definitions = definitions;
    }
}
