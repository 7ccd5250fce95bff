package com.android.pba.logic;

/**
 * Receives the age picked in the age popup.
 */
public interface PupItemClickListener {

    public void onPupItemClick(Integer result);
}
