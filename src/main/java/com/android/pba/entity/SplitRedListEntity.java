/*
 * Describes one split wallet offer: activity and wallet end times, face value, number of shares,
 * remaining count, participation status and two wallet ids. Every field is a String with no
 * parsing or checks, so times and amounts must be converted by whoever reads them.
 */
package com.android.pba.entity;

public class SplitRedListEntity {
    private String activity_end_time; //活动结束时间
    private String wallet_end_time; //钱包有效期结束时间
    private String face_value; //单个拼利用额
    private String split_people; //份数
    private String collect_remain_num; //可拼
    /**
     * Held as a String, so callers must match "1", "2" or "3" as text; any other value, including
     * null, fits none of the three listed states.
     */
    private String status; // 1 初始状态，可立即参与 2 已参与，未中奖 3 已中奖
    private String wallet_id; //钱包ID
    /**
     * Separate from wallet_id, since this one identifies the split entry; mixing the two up when
     * passing them on targets the wrong record.
     */
    private String split_wallet_id; //钱包ID splitId拼利用ID
    public String getActivity_end_time() {
        return activity_end_time;
    }
    public void setActivity_end_time(String activity_end_time) {
        this.activity_end_time = activity_end_time;
    }
    public String getWallet_end_time() {
        return wallet_end_time;
    }
    public void setWallet_end_time(String wallet_end_time) {
        this.wallet_end_time = wallet_end_time;
    }
    public String getFace_value() {
        return face_value;
    }
    public void setFace_value(String face_value) {
        this.face_value = face_value;
    }
    public String getSplit_people() {
        return split_people;
    }
    public void setSplit_people(String split_people) {
        this.split_people = split_people;
    }
    public String getCollect_remain_num() {
        return collect_remain_num;
    }
    public void setCollect_remain_num(String collect_remain_num) {
        this.collect_remain_num = collect_remain_num;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getWallet_id() {
        return wallet_id;
    }
    public void setWallet_id(String wallet_id) {
        this.wallet_id = wallet_id;
    }
    public String getSplit_wallet_id() {
        return split_wallet_id;
    }
    public void setSplit_wallet_id(String split_wallet_id) {
        this.split_wallet_id = split_wallet_id;
    }
    
    
}
