package com.android.pba.wkvideoplayer.model;

/**
 * 清晰度: a name such as "高清" and the stream url.
 */
public class VideoDefinition {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
