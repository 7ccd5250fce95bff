package com.alibaba.mobileim.channel.message.pub;

/**
 * 音乐消息，用于承载公众号的音乐消息
 */
public interface MusicItem extends PubContent {
    /**
     * 音乐消息的标题
     */
    String getTitle();

    /**
     * 音乐消息的描述内容
     */
    String getDescription();

    /**
     * 音乐消息的链接
     */
    String getMusicUrl();

    /**
     * 音乐消息的高清链接
     */
    String getHqMusicUrl();

    /**
     * 音乐消息的播放时长
     */
    long getPlayTime();

    /**
     * 音乐消息的缩略图
     */
    String getCover();

    /**
     * 音乐消息点击跳转链接
     */
    String getLink();
}
