/*
 * Holds a return record as four strings (id, update time, status and type) with plain accessors
 * and a toString that lists all four.
 */
package com.android.pba.entity;

public class MoneyBackEntity {
    private String return_id;
    /**
     * Kept as text; no date parsing happens here.
     */
    private String update_time;
    private String return_status;
    private String return_type;

    public String getReturn_id() {
        return return_id;
    }

    public void setReturn_id(String return_id) {
        this.return_id = return_id;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getReturn_status() {
        return return_status;
    }

    public void setReturn_status(String return_status) {
        this.return_status = return_status;
    }

    public String getReturn_type() {
        return return_type;
    }

    public void setReturn_type(String return_type) {
        this.return_type = return_type;
    }

    @Override
    public String toString() {
        // Concatenation prints unset fields as the text null, so a fresh object gives
        // return_id=null, update_time=null and so on.
        return "MoneyBackEntity [return_id=" + return_id + ", update_time="
                + update_time + ", return_status=" + return_status
                + ", return_type=" + return_type + "]";
    }


}
