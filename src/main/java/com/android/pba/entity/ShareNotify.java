/*
 * Holds one string, config_content, that stays null until its setter is called.
 */
package com.android.pba.entity;

/**
 * 晒单详情 单品分享文案成功提示
 *
 */
public class ShareNotify {
    private String config_content;

    public String getConfig_content() {
        return config_content;
    }

    public void setConfig_content(String config_content) {
        this.config_content = config_content;
    }
}
