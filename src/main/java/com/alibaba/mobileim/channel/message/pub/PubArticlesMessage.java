package com.alibaba.mobileim.channel.message.pub;

import com.alibaba.mobileim.channel.message.BaseMessage;
import com.alibaba.mobileim.channel.message.MessageExtension;

import java.util.List;

/**
 *
 * 公众号消息，可以带有一到多个消息内容
 *
 */
public interface PubArticlesMessage extends BaseMessage, MessageExtension {



    /**
     *
     * 获取消息的所有内容
     *
     */
    List<PubContent> getArticles();


}
