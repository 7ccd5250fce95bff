package com.alibaba.mobileim.channel.message.pub;

/**
 * 视频消息，用于承载公众号的视频消息
 */
public interface VideoItem extends PubContent {
    /**
     * 视频消息的标题
     */
    String getTitle();

    /**
     * 视频消息的描述内容
     */
    String getDescription();

    /**
     * 视频消息的链接
     */
    String getVideoUrl();

    /**
     * 视频消息的播放时长
     */
    long getPlayTime();

    /**
     * 视频消息的缩略图
     */
    String getCover();

    /**
     * 视频消息点击跳转链接
     */
    String getLink();
}
