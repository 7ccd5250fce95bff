/*
 * Holds two config strings, config_remark and config_content, with plain accessors; both stay null
 * until set, and no check ties one to the other.
 */
package com.android.pba.entity;

public class VipInfoEntity {
    private String config_remark;
    private String config_content;

    public String getConfig_remark() {
        return config_remark;
    }

    public void setConfig_remark(String config_remark) {
        this.config_remark = config_remark;
    }

    public String getConfig_content() {
        return config_content;
    }

    public void setConfig_content(String config_content) {
        this.config_content = config_content;
    }
}
