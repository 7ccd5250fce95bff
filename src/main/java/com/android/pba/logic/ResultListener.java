package com.android.pba.logic;

import com.android.pba.entity.QuesiontAdd2Entiy;

/**
 * Receives the skin type picked in the skin popup.
 */
public interface ResultListener {

    public void onResult(QuesiontAdd2Entiy entiy);
}
