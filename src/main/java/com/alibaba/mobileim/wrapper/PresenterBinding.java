/*
 * Stores an account with the channel and tribe managers it returns. They are set at construction
 * and replaced together by rebind.
 */
package com.alibaba.mobileim.wrapper;

import com.alibaba.mobileim.channel.ChannelManager;
import com.alibaba.mobileim.gingko.presenter.tribe.TribeManager;
import com.alibaba.mobileim.lib.presenter.account.Account;

public class PresenterBinding implements Bindable {
    private Account presenter;
    private ChannelManager channel;
    private TribeManager tribe;

    public PresenterBinding(Account presenter) {
        this.presenter = presenter;
        channel = presenter.getChannelManager();
        tribe = presenter.getTribeManager();
    }

    public void rebind(Account presenter) {
        // rebind repeats the constructor's steps, so both managers always come from the account
        // held in presenter.
        this.presenter = presenter;
        channel = presenter.getChannelManager();
        tribe = presenter.getTribeManager();
    }
}
