/*
 * Holds one video content item as plain fields: PubMessagePacker.packVideo fills it through the
 * setters from a video reply, and buildVideoJson reads it back through the VideoItem getters.
 */
package com.alibaba.mobileim.channel.message.pub;

/**
 * 视频消息的具体实现
 */
/*package*/
class VideoItemImpl extends PubRawItem implements VideoItem {
    /**
     * Empty-string defaults keep optional fields non-null when the reply leaves them out.
     */
    private String title = "";
    private String description = "";
    private String videoUrl = "";
    private String cover = "";
    private String link = "";
    /**
     * -1 stands for an unknown play time and remains when no playTime key is present.
     */
    private long playTime = -1;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getVideoUrl() {
        return videoUrl;
    }

    @Override
    public long getPlayTime() {
        return playTime;
    }

    @Override
    public String getCover() {
        return cover;
    }

    @Override
    public String getLink() {
        return link;
    }
}
