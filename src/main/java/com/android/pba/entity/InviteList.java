/*
 * Serializable holder for an invite-reward result: a list of reward entries plus the
 * invited-friend count, kept as text.
 */
package com.android.pba.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的邀请有礼实体
 */
public class InviteList implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Starts as an empty list, so reads see null only if setAward_list is given null. The setter
     * stores the caller's list itself.
     */
    private List<InviteEntity> award_list = new ArrayList<InviteEntity>();
    private String invite_total;//邀请好友个数

    public List<InviteEntity> getAward_list() {
        return award_list;
    }

    public void setAward_list(List<InviteEntity> award_list) {
        this.award_list = award_list;
    }

    public String getInvite_total() {
        return invite_total;
    }

    public void setInvite_total(String invite_total) {
        this.invite_total = invite_total;
    }
}
