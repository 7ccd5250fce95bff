/*
 * Defines the special-detail view contract: it supplies request parameters and receives either
 * parsed detail data or an error message.
 */
package com.android.pba.module.special.contract;

import com.android.pba.entity.SpecialDetailBean;
import com.android.pba.module.base.ParamsProvider;

public interface SpecialContract {

  interface SpecialView extends ParamsProvider {

    void onSpecialSuccess(int tag, SpecialDetailBean data);

    void onSpecialFailed(int tag, String msg);

  }
}
