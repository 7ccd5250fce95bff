package com.android.pba.logic;

import com.android.pba.entity.QuesiontAdd3Entiy;

/**
 * Receives the question category picked in the category popup.
 */
public interface CategorySelectListener {

    public void onSelect(QuesiontAdd3Entiy entiy);
}
