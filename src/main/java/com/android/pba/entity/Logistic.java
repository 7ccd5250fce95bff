/*
 * Parcelable shipment detail that pairs a shipping id with a list of tracking entries.
 * writeToParcel and CREATOR must handle the two fields in the same order, the string first and
 * then the list, or the values come back shifted.
 */
package com.android.pba.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 物流详情实体
 */
public class Logistic implements Parcelable {

    private String shipping_id;
    /**
     * Empty by default. createFromParcel replaces it with the list read back from the parcel.
     */
    private List<LogisticEntity> listdata = new ArrayList<LogisticEntity>();

    public String getShipping_id() {
        return shipping_id;
    }

    public void setShipping_id(String shipping_id) {
        this.shipping_id = shipping_id;
    }

    public List<LogisticEntity> getListdata() {
        return listdata;
    }

    public void setListdata(List<LogisticEntity> listdata) {
        this.listdata = listdata;
    }

    @Override
    public String toString() {
        return "Logistic [shipping_id=" + shipping_id + ", listdata=" + listdata + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shipping_id);
        // writeList sends each element through Parcel's generic value path, so every
        // LogisticEntity must be a type Parcel can write, or writing fails at runtime.
        dest.writeList(listdata);
    }

    public static final Creator<Logistic> CREATOR = new Creator<Logistic>() {
        @Override
        public Logistic createFromParcel(Parcel source) {
            Logistic logistic = new Logistic();
            logistic.setShipping_id(source.readString());
            // Uses LogisticEntity's class loader so the entries written by writeList can be
            // rebuilt as that class. The read order mirrors writeToParcel.
            logistic.setListdata(source.readArrayList(LogisticEntity.class.getClassLoader()));
            return logistic;
        }

        @Override
        public Logistic[] newArray(int size) {
            return new Logistic[size];
        }
    };

}
