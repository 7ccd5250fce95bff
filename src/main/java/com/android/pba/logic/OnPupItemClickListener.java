/*
 * Callback interface: implementations receive the ShareCategory passed to onPupItemClick.
 */
package com.android.pba.logic;

import com.android.pba.entity.ShareCategory;

public interface OnPupItemClickListener {

    public void onPupItemClick(ShareCategory category);
}
