/*
 * Holds one music content item as plain fields: PubMessagePacker fills it through the setters
 * while parsing a music reply and reads it back through the MusicItem getters when building music
 * JSON.
 */
package com.alibaba.mobileim.channel.message.pub;

/**
 * 音乐消息的具体实现
 */
/*package*/
class MusicItemImpl extends PubRawItem implements MusicItem {
    /**
     * String fields start as empty strings so a reply that omits an optional key still leaves
     * non-null values.
     */
    private String title = "";
    private String description = "";
    private String musicUrl = "";
    private String hqMusicUrl = "";
    private String cover = "";
    private String link = "";
    /**
     * -1 marks an unknown play time and stays so when the reply has no playTime key.
     */
    private long playTime = -1;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public void setHqMusicUrl(String hqMusicUrl) {
        this.hqMusicUrl = hqMusicUrl;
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
    public String getMusicUrl() {
        return musicUrl;
    }

    @Override
    public String getHqMusicUrl() {
        return hqMusicUrl;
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
