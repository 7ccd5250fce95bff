/*
 * Exposes two public, pre-filled empty collections of Photo, a set and a list of lists, which
 * callers edit directly.
 */
package com.android.pba.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SdImage {
    public Set<Photo> types = new HashSet<Photo>();
    public List<List<Photo>> photos = new ArrayList<List<Photo>>();

}
