/*
 * Forwards send-status and incoming-message callbacks to the channel sender of the account passed
 * to setPresenter. Until setPresenter has been called, both callbacks are dropped without error.
 */
package com.alibaba.mobileim.callback;

import com.alibaba.mobileim.channel.result.ChannelResult;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.channel.ChannelSender;

public class DefaultMessageCallback implements MessageCallback {
    private Account presenter;
    private ChannelSender connection;

    public void setPresenter(Account presenter) {
        this.presenter = presenter;
        // The sender is read once here, and both callbacks use this stored reference.
        connection = presenter.getChannelSender();
    }

    @Override
    public void onStatus(boolean success, ChannelResult res) {
        if (connection != null) {
            connection.notifyStatus(success, res);
        }
    }

    @Override
    public void onMessage(String uid, ChannelResult res) {
        if (connection != null) {
            connection.notifyMessage(uid, res);
        }
    }

}
