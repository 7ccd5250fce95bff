/*
 * Describes a single mall tag: display name, a numeric id, sort order, icon, link, three int flags
 * for open, hot and new, the URL called on pull-to-refresh, and extension and effective-time
 * strings. A tag is built either empty through the no-argument constructor and then filled by
 * setters, or all at once through the eleven-argument constructor. Being Serializable, the whole
 * tag can be written out and read back as one object.
 */
package com.android.pba.entity;

import java.io.Serializable;

/**
 * 商城标签
 */
public class ShopTagEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;  // 标签的名字
    private int type;    // 标签的id 或者年货的ID
    private int order; // 标签的排序
    private String icon;  // 标签的icon
    private String link;
    /**
     * is_open, is_hot and is_new are plain ints with no range check; their setters accept any
     * value.
     */
    private int is_open;  // 是否开启标签
    private int is_hot;   // 标签是否热门推荐
    private int is_new;  // 标签是否新上
    private String refresh_url;  // 标签下拉刷新时调用的URL
    private String extension;
    private String effective_time;

    /**
     * Leaves every String null and every int 0 until the setters run.
     */
    public ShopTagEntity() {
        super();
    }

    /**
     * Two runs of same-typed ints sit side by side: type and order, then is_open, is_hot and
     * is_new. Swapping two of them still compiles and silently stores the wrong value.
     */
    public ShopTagEntity(String name, int type, int order, String icon, String link, int is_open, int is_hot, int is_new, String refresh_url, String extension, String effective_time) {
        this.name = name;
        this.type = type;
        this.order = order;
        this.icon = icon;
        this.link = link;
        this.is_open = is_open;
        this.is_hot = is_hot;
        this.is_new = is_new;
        this.refresh_url = refresh_url;
        this.extension = extension;
        this.effective_time = effective_time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getIs_open() {
        return is_open;
    }

    public void setIs_open(int is_open) {
        this.is_open = is_open;
    }

    public int getIs_hot() {
        return is_hot;
    }

    public void setIs_hot(int is_hot) {
        this.is_hot = is_hot;
    }

    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public String getRefresh_url() {

        return refresh_url;
    }

    public void setRefresh_url(String refresh_url) {
        this.refresh_url = refresh_url;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getEffective_time() {
        return effective_time;
    }

    public void setEffective_time(String effective_time) {
        this.effective_time = effective_time;
    }

    @Override
    public String toString() {
        // Includes all eleven fields, quoting the String values and printing ints bare, so a null
        // string shows as 'null' inside quotes.
        return "ShopTagEntity{" +
                "name='" + name + '\'' +
                ", type=" + type +
                ", order=" + order +
                ", icon='" + icon + '\'' +
                ", link='" + link + '\'' +
                ", is_open=" + is_open +
                ", is_hot=" + is_hot +
                ", is_new=" + is_new +
                ", refresh_url='" + refresh_url + '\'' +
                ", extension='" + extension + '\'' +
                ", effective_time='" + effective_time + '\'' +
                '}';
    }
}
