/*
 * Holds one WebShareEntity per share target, set and read through plain getters and setters. Any
 * target stays null until it is set. toString prints every target through WebShareEntity's own
 * toString.
 */
package com.android.pba.entity;

public class WebSpecialEntity {
    private WebShareEntity weibo;//微博
    /**
     * This field is separate from weixin_friends below. The two names differ only by the trailing
     * s, and each is stored and exposed on its own.
     */
    private WebShareEntity weixin_friend;
    private WebShareEntity qq_space;//qq空间
    private WebShareEntity qq_friend;//qq好友
    private WebShareEntity weixin_friends;

    public WebShareEntity getWeibo() {
        return weibo;
    }

    public void setWeibo(WebShareEntity weibo) {
        this.weibo = weibo;
    }

    public WebShareEntity getWeixin_friend() {
        return weixin_friend;
    }

    public void setWeixin_friend(WebShareEntity weixin_friend) {
        this.weixin_friend = weixin_friend;
    }

    public WebShareEntity getQq_space() {
        return qq_space;
    }

    public void setQq_space(WebShareEntity qq_space) {
        this.qq_space = qq_space;
    }

    public WebShareEntity getQq_friend() {
        return qq_friend;
    }

    public void setQq_friend(WebShareEntity qq_friend) {
        this.qq_friend = qq_friend;
    }

    public WebShareEntity getWeixin_friends() {
        return weixin_friends;
    }

    public void setWeixin_friends(WebShareEntity weixin_friends) {
        this.weixin_friends = weixin_friends;
    }

    @Override
    public String toString() {
        // String concatenation calls each entity's toString, so a null field prints as the text
        // null and does not throw.
        return "WebSpecialEntity{" +
                "weibo=" + weibo +
                ", weixin_friend=" + weixin_friend +
                ", qq_space=" + qq_space +
                ", qq_friend=" + qq_friend +
                ", weixin_friends=" + weixin_friends +
                '}';
    }
}
