package com.alibaba.mobileim.callback;

import com.alibaba.mobileim.channel.result.ChannelResult;

/**
 * 消息回调
 *
 */
public interface MessageCallback {
	/**
	 * 发送消息回调
	 * @param success 发送结果，true为成功，反之则失败。
	 * @param res 发送的消息
	 */
    void onStatus(boolean success, ChannelResult res);

    /**
     * 接收消息推送。
     * @param uid 目标用户Id
     * @param res 接收的消息
     */
    void onMessage(String uid, ChannelResult res);
}
