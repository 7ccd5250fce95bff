/*
 * Common read view of one public-account content item: type code, content text, tracking string.
 */
package com.alibaba.mobileim.channel.message.pub;

public interface PubContent {
    /**
     * 获取消息类型
     */
    int getType();

    /**
     * 获取消息内容
     */
    String getContent();

    /**
     * 资讯消息的点击统计信息
     * @return
     *      返回统计信息字符串
     */
    String getUserTrack();
}
