package com.alibaba.mobileim.channel.message.pub;

/**
 * 资讯消息，用于承载公众号的资讯列表消息
 *
 */
public interface NewsItem extends PubContent{

    /**
     * 资讯消息的描述
     */
    String getItemDesc();

    /**
     * 资讯消息的图片链接
     */
    String getItemPicUrl();

    /**
     * 资讯消息的点击跳转链接
     */
    String getItemLinkUrl();

    /**
     * 资讯消息的标题
     */
    String getItemTitle();

    /**
     * 资讯消息的宝贝ID
     */
    long getItemId();

    /**
     * 资讯消息的宝贝价格
     */
    String getItemPrice();

    /**
     * 资讯图片的宽度
     */
    int getItemImageWidth();

    /**
     * 资讯图片的高度
     */
    int getItemImageHeight();
}
