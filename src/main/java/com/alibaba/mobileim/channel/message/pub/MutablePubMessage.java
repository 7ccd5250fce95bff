/*
 * Writable form of PubArticlesMessage; PubMessagePacker.unpackData fills it through these setters,
 * choosing a type code and setting whichever content, picture, location, audio or article fields
 * fit that type.
 */
package com.alibaba.mobileim.channel.message.pub;

import java.util.List;

/**
 *
 * 公众号消息，可以带有一到多个消息内容
 *
 */
public interface MutablePubMessage extends PubArticlesMessage{

    void setFileSize(int size);

    void setArticles(List<PubContent> articles);

    void setContent(String title);

    void setType(int type);

    void setPicWidth(int picWidth);

    void setPicHeight(int picHeight);

    void setPicUrl(String picUrl);

    void setLatitude(double latitude);

    void setLongitude(double longitude);

    void setDuration(int duration);

    void setUserTrack(String userTrack);



}
