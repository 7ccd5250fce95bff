/*
 * Wraps one list of Question2Entiy items under listdata; the list is null until setListdata runs,
 * and toString prints it through the list's own toString.
 */
package com.android.pba.entity;

import java.util.List;

public class QuestionListEntiy {
    private List<Question2Entiy> listdata;

    public List<Question2Entiy> getListdata() {
        return listdata;
    }

    public void setListdata(List<Question2Entiy> listdata) {
        this.listdata = listdata;
    }

    @Override
    public String toString() {
        return "QuestionListEntiy [listdata=" + listdata + "]";
    }

}
